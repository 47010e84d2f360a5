package app.storage;

import android.content.Context;

import com.mirilor.objects.AllThemesList;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

/**
 * Replaces wplst.lst, the file loadThemesList reads. It is run synchronously through run(), and
 * exceptions are ignored, so the caller cannot detect a failed save.
 */
final class ThemesListWriter extends Thread {
    final AllThemesList themesList;
    final Context context;

    ThemesListWriter(Context context, AllThemesList themesList) {
        this.context = context;
        this.themesList = themesList;
    }

    @Override
    public void run() {
        try(FileOutputStream fileOutputStream = context.openFileOutput("wplst.lst", Context.MODE_PRIVATE)){
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(themesList);
            objectOutputStream.close();
        }
        catch (Exception ex){

        }
    }
}
