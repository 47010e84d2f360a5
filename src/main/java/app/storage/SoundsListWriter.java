/*
 * Serializes the AllSoundsList to wpsndlst.lst, the file loadSoundsList reads. saveSoundsList
 * calls run() directly, so no separate thread is started.
 */
package app.storage;

import android.content.Context;

import com.mirilor.objects.AllSoundsList;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

final class SoundsListWriter extends Thread {
    final AllSoundsList soundsList;
    final Context context;

    SoundsListWriter(Context context, AllSoundsList soundsList) {
        this.context = context;
        this.soundsList = soundsList;
    }

    @Override
    public void run() {
        // Replaces the previous list file; exceptions are ignored, so callers see no failure when
        // the write does not happen.
        try(FileOutputStream fileOutputStream = context.openFileOutput("wpsndlst.lst", Context.MODE_PRIVATE)){
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(soundsList);
            objectOutputStream.close();
        }
        catch (Exception ex){

        }
    }
}
