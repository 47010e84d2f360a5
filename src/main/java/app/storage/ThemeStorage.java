/*
 * Persists app data as Java-serialized objects in the app's private files directory: the sound,
 * theme and my-themes lists, settings, single sounds, render objects and byte arrays. Each save
 * hands off to a writer class whose run() is called directly on the caller's thread. Most loads
 * first check the file with fileExists, then deserialize and cast it. Failures turn into defaults,
 * false, MISSING or null instead of exceptions, except in loadSettings. loadRenderObject and
 * loadThemeObject move embedded Base64 layer images into separate files through writeBytes, then
 * rewrite the object without them.
 */
package app.storage;

import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

import com.mirilor.objects.AllSoundsList;
import com.mirilor.objects.AllThemesList;
import com.mirilor.objects.MyThemesList;
import com.mirilor.objects.NewSound;
import com.mirilor.objects.RenderObject;
import com.mirilor.objects.SettingsObject;
import com.mirilor.objects.SoundInfo;
import com.mirilor.objects.ThemesListObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ThemeStorage {
	
	/**
	 * A missing file or any read failure returns the default list, not null, because soundsList is
	 * only replaced once readObject and the cast succeed.
	 */
	public static AllSoundsList loadSoundsList(Context context){
		AllSoundsList soundsList = new AllSoundsList(null);
		try{
			if(ThemeStorage.fileExists(context, "wpsndlst.lst") == false){
				return soundsList;
			}
			FileInputStream fileInputStream = context.openFileInput("wpsndlst.lst");
			ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream); 
			soundsList = (AllSoundsList)objectInputStream.readObject();
			objectInputStream.close();
		}
		catch (Exception e){
			
		}
		return soundsList;
	}
	
	/**
	 * Both names resolve inside the files directory. It does nothing when the source file is
	 * missing, and renameTo's boolean is ignored, so a failed rename goes unreported.
	 */
	public static void renameFile(Context context, String before, String after){
		File rootFolder = context.getFilesDir();
		if(rootFolder.exists() == false){
			return;
		}
		File oldFile = new File(rootFolder, before);
		File newFile = new File(rootFolder, after);
		if(oldFile.exists() == true){
			oldFile.renameTo(newFile);
		}
	}
	
	
	/**
	 * Returns Context.deleteFile's result, which is false when the file was absent or could not be
	 * removed; exceptions are also reported as false.
	 */
	public static Boolean deleteFile(Context context, String fileName){
		try{
			return context.deleteFile(fileName);
		}
		catch (Exception ex){
			return false;
		}
	}
	
	/**
	 * Same default-on-failure pattern as loadSoundsList, reading wplst.lst, which ThemesListWriter
	 * writes.
	 */
	public static AllThemesList loadThemesList(Context context){
		AllThemesList themesList = new AllThemesList(null);
		try{
			if(ThemeStorage.fileExists(context, "wplst.lst") == false){
				return themesList;
			}
			FileInputStream fileInputStream = context.openFileInput("wplst.lst");
			ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream); 			
			themesList = (AllThemesList)objectInputStream.readObject();
			objectInputStream.close();
		}
		catch (Exception e){
			
		}
		return themesList;
	}
	
	
	/**
	 * Reads wpmlst.mlst from MyThemesListWriter; a missing file or any failure yields the empty
	 * default rather than null.
	 */
	public static MyThemesList loadMyThemesList(Context context){
		MyThemesList themesList = new MyThemesList(null);
		try{
			if(ThemeStorage.fileExists(context, "wpmlst.mlst") == false){
				return themesList;
			}
			
			FileInputStream fileInputStream = context.openFileInput("wpmlst.mlst");
			ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream); 
			themesList = (MyThemesList)objectInputStream.readObject();
			
			objectInputStream.close();
		}
		catch (Exception e){
			
		}
		return themesList;
	}
	
	
	/**
	 * Scans the files directory with an exact-name filter. listFiles returns null when the
	 * directory cannot be listed, and that is treated like no match.
	 */
	public static boolean fileExists(Context context, String fileName){
		try{
			ExistsNameFilter filter = new ExistsNameFilter(fileName);
			File[] list = context.getFilesDir().listFiles(filter);	
			
			if(list == null || list.length == 0){
				return false;
			}
			return true;
		}
		catch (Exception ex){
			return false;
		}
	}
	
	/**
	 * INSTALLED only when all four files matched by ThemeFilesFilter exist: for "sea.rno" with one
	 * layer image missing, the list holds 3 entries and the status is MISSING. A themeId without
	 * ".rno" can match at most one file, so it always reports MISSING.
	 */
	public static ThemesListObject.Status getThemeStatus(Context context, String themeId){
		try{
			ThemeFilesFilter filter = new ThemeFilesFilter(themeId);
			File[] list = context.getFilesDir().listFiles(filter);
			if(list == null || list.length < 4){
				return ThemesListObject.Status.MISSING;
			}
			return ThemesListObject.Status.INSTALLED;
		}
		catch (Exception ex){
			return ThemesListObject.Status.MISSING;
		}
	}
	
	/**
	 * INSTALLED when a file with exactly this name exists; a null listing or any exception reports
	 * MISSING.
	 */
	public static SoundInfo.Status getSoundStatus(Context context, String soundFileName){
		try{
			SoundNameFilter filter = new SoundNameFilter(soundFileName);
			File[] list = context.getFilesDir().listFiles(filter);
			
			if(list == null || list.length == 0){
				return SoundInfo.Status.MISSING;
			}
			return SoundInfo.Status.INSTALLED;
		}
		catch (Exception ex){
			return SoundInfo.Status.MISSING;
		}
	}

	
	/**
	 * The same exact-name check as fileExists, but a null listing throws inside the try and comes
	 * back as false through the catch.
	 */
	public static boolean hasThemeFiles(Context context, String name){
		try{
			NameMatchFilter filter = new NameMatchFilter(name);
			File[] list = context.getFilesDir().listFiles(filter);
			if(list.length == 0){
				return false;
			}
			return true;
		}
		catch (Exception ex){
			return false;
		}
	}
	
	/**
	 * Returns whatever FileListFilter accepts, or null on an exception; listFiles itself can also
	 * return null, so callers must handle null.
	 */
	public static File[] listStoredFiles(Context context){
		try{
			FileListFilter filter = new FileListFilter();
			return  context.getFilesDir().listFiles(filter);
		}
		catch (Exception ex){
			return null;
		}
	}
		
	/**
	 * Calls the writer's run() on this thread, so the file is fully written when this returns;
	 * errors stay inside the writer and are not reported.
	 */
	public static void saveSoundsList(Context context, AllSoundsList soundsList){
		new SoundsListWriter(context, soundsList).run();
	}
	
	public static void saveSound(Context context, NewSound sound, String fileName){
		new SoundWriter(context, fileName, sound).run();
	}
	
	public static void saveThemesList(Context context, AllThemesList themesList){
		new ThemesListWriter(context, themesList).run();		
	}
	
	
	/**
	 * loadRenderObject also uses this to rewrite an .rno file after its layers are extracted.
	 */
	public static void saveThemeObject(Context context, RenderObject renderObject, String fileName){
		new RenderObjectWriter(context, fileName, renderObject).run();
	}
	
	public static void saveThemeObjectSecure(Context context, RenderObject renderObject, String fileName){
		
		System.out.println("saveMyObjectInfToSecure: " + fileName);
		
		new RenderObjectSecureWriter(context, fileName, renderObject).run();
	}
	
	public static void saveMyThemesList(Context context, MyThemesList myThemesList){
		new MyThemesListWriter(context, myThemesList).run();
	}
	
	public static void saveSettings(Context context, SettingsObject settings){
		new SettingsWriter(context, settings).run();
		
	}
		
	
	/**
	 * Returns a fresh SettingsObject built from context when the file is missing or reading fails.
	 * Only IOException, ClassNotFoundException and IllegalArgumentException are caught; any other
	 * exception, such as a ClassCastException from a different stored type, reaches the caller.
	 */
	public static SettingsObject loadSettings(Context context){
		SettingsObject settings = new SettingsObject(context);
		try{
			
			if(ThemeStorage.fileExists(context, "parhl.stn") == false){
				return settings;
			}
			FileInputStream fileInputStream = null;
			
			fileInputStream = context.openFileInput("parhl.stn");
			
			ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
			
			settings = (SettingsObject)objectInputStream.readObject();
			objectInputStream.close();
		}   
		catch (IOException ignored) {

		}
		catch (ClassNotFoundException ignored) {

		}
		catch (IllegalArgumentException ill){
			// After an IllegalArgumentException the defaults are returned and the user sees a long
			// toast; the stored file is left unchanged here.
			settings = new SettingsObject(context);
			Toast.makeText(context, "Due to application update your active theme and setting have been resetted to default.", Toast.LENGTH_LONG).show();
		}

        return settings;
	}
	
	/**
	 * themeId carries no extension here, unlike loadThemeObject, which is given the .rnm name.
	 * Example: "sea" removes sea.rnm, sea.back, sea.middle and sea.front. Only the .rnm deletion
	 * decides the result.
	 */
	public static Boolean deleteTheme(Context context, String themeId){
		try{
			boolean rnmRemoved = context.deleteFile(themeId + ".rnm");
			context.deleteFile(themeId + ".back");
			context.deleteFile(themeId + ".middle");
			context.deleteFile(themeId + ".front");
			return rnmRemoved;
		}
		catch (Exception ex){
			return false;
		}
	}
	
	/**
	 * The .rno counterpart: themeId is the full .rno name, the layer names come from the same
	 * replacements as ThemeFilesFilter, and the result is that of the .rno deletion, which runs
	 * last.
	 */
	public static Boolean deleteThemeFiles(Context context, String themeId){
		try{
			context.deleteFile(themeId.replace(".rno", "_back.webp"));
			context.deleteFile(themeId.replace(".rno", "_middle.webp"));
			context.deleteFile(themeId.replace(".rno", "_front.webp"));
			return context.deleteFile(themeId);
		}
		catch (Exception ex){
			return false;
		}
	}
	
	/**
	 * A missing file returns the default NewSound, but any read or cast failure returns null, so
	 * callers must handle both outcomes.
	 */
	public static NewSound loadSound(Context context, String soundFileName){
		
		NewSound sound = new NewSound(null);
		
		try{
			if(ThemeStorage.fileExists(context, soundFileName) == false){
				return sound;
			}
			FileInputStream fileInputStream = null;
			
			fileInputStream = context.openFileInput(soundFileName);
			
			ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
			
			sound = (NewSound)objectInputStream.readObject();
			objectInputStream.close();
		}   
		catch (Exception e) {
			return null;
		}	
		
		return sound;	
	}
	
	/**
	 * Migrates an .rno on load: non-empty Base64 layers are decoded into _back, _middle and _front
	 * .webp files. The object is then rewritten without them, so later loads skip decoding. A null
	 * layer field, invalid Base64 or a failed layer write makes it return null; the last leaves the
	 * file as it was.
	 */
	public static RenderObject loadRenderObject(Context context, String themeId){
		
		RenderObject renderObject = new RenderObject(null);
		
		try(FileInputStream fileInputStream = context.openFileInput(themeId)){
			
			ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
			
			renderObject = (RenderObject)objectInputStream.readObject();
			
			if(renderObject.backLayerImg.equals("") == false){
				if(ThemeStorage.writeBytes(context, Base64.decode(renderObject.backLayerImg, Base64.NO_WRAP), themeId.replace(".rno", "_back.webp")) == false) return null;
			}
			if(renderObject.middleLayerImg.equals("") == false){
				if(ThemeStorage.writeBytes(context, Base64.decode(renderObject.middleLayerImg, Base64.NO_WRAP), themeId.replace(".rno", "_middle.webp")) == false) return null;
			}
			if(renderObject.frontLayerImg.equals("") == false){
				if(ThemeStorage.writeBytes(context, Base64.decode(renderObject.frontLayerImg, Base64.NO_WRAP), themeId.replace(".rno", "_front.webp")) == false) return null;
			}
			
			// Cleared only after the three layer writes succeeded, because the rewrite below
			// overwrites the only file that held the images.
			renderObject.backLayerImg = "";
			renderObject.middleLayerImg = "";
			renderObject.frontLayerImg = "";
			// The object has been read in full before this rewrite opens the same name for writing
			// and truncates it.
			ThemeStorage.saveThemeObject(context, renderObject, themeId);
			
			objectInputStream.close();
		}   
		catch (Exception e) {
			return null;
		}	
		
		// The stripped object is returned even if the rewrite failed, since the writer swallows
		// errors; the layer files were already written.
		return renderObject;	
	}
	
	/**
	 * The .rnm counterpart of loadRenderObject: layers go to .back, .middle and .front files, null
	 * layer fields are skipped, a failed layer write returns null before the rewrite, and the
	 * stripped object is saved through saveThemeObjectSecure.
	 */
	public static RenderObject loadThemeObject(Context context, String themeId){
		
		RenderObject renderObject = new RenderObject(null);
		
		try(FileInputStream fileInputStream = context.openFileInput(themeId)){
			
			ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
			
			renderObject = (RenderObject)objectInputStream.readObject();
			
			if(renderObject.backLayerImg != null && renderObject.backLayerImg.equals("") == false){
				if(ThemeStorage.writeBytes(context, Base64.decode(renderObject.backLayerImg, Base64.NO_WRAP), themeId.replace(".rnm", ".back")) == false) return null;
			}
			if(renderObject.middleLayerImg != null && renderObject.middleLayerImg.equals("") == false){
				if(ThemeStorage.writeBytes(context, Base64.decode(renderObject.middleLayerImg, Base64.NO_WRAP), themeId.replace(".rnm", ".middle")) == false) return null;
			}
			if(renderObject.frontLayerImg != null && renderObject.frontLayerImg.equals("") == false){
				if(ThemeStorage.writeBytes(context, Base64.decode(renderObject.frontLayerImg, Base64.NO_WRAP), themeId.replace(".rnm", ".front")) == false) return null;
			}
			
			renderObject.backLayerImg = "";
			renderObject.middleLayerImg = "";
			renderObject.frontLayerImg = "";
			// As with loadRenderObject, a failed rewrite is silent, so a non-null result shows the
			// layer files were written, not that the .rnm on disk was stripped.
			ThemeStorage.saveThemeObjectSecure(context, renderObject, themeId);
			
			objectInputStream.close();
		}   
		catch (Exception e) {
			return null;
		}	
		
		return renderObject;	
	}
	
	/**
	 * Stores the array as a serialized object, not raw bytes, so only an ObjectInputStream read
	 * such as loadBytes restores it. A false result makes the two loaders stop before they rewrite
	 * the source file.
	 */
	public static boolean writeBytes(Context context,byte[] value ,String fileName){
		 
		try(FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE)){
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
			objectOutputStream.writeObject(value);
			objectOutputStream.close();
			return true;
		}
		catch(Exception e){
			return false;
		} 
	}
	
	/**
	 * Uses the same serialized encoding as writeBytes, but reports nothing when the write fails.
	 */
	public static void saveBytes(Context context,byte[] value ,String fileName){
		 
		try(FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE)){
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
			objectOutputStream.writeObject(value);
			objectOutputStream.close();
		}
		catch(Exception e){
		
		}
	}
	
	/**
	 * Returns null when the file is missing or reading fails before the cast; if only close()
	 * throws, the array already read is still returned.
	 */
	public static byte[] loadBytes(Context context, String fileName){
		byte[] bytes = null;
		try{
			
			if(ThemeStorage.fileExists(context, fileName) == false){
				return null;
			}
			
			
			FileInputStream fileInputStream = context.openFileInput(fileName);
			ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
			bytes = (byte[]) objectInputStream.readObject();
			objectInputStream.close();
			return bytes;
		}
		catch (Exception e){
			return bytes;
		}
	}
	

}
