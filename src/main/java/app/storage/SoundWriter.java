/*
 * Serializes one NewSound into the caller-named private file that loadSound reads back. saveSound
 * runs it synchronously through run(), so the file is written before that call returns.
 */
package app.storage;

import android.content.Context;

import com.mirilor.objects.NewSound;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

final class SoundWriter extends Thread {
    final NewSound sound;
    final String fileName;
    final Context context;

    SoundWriter(Context context, String fileName, NewSound sound) {
        this.context = context;
        this.fileName = fileName;
        this.sound = sound;
    }

    @Override
    public void run() {
        // MODE_PRIVATE overwrites an existing sound file of the same name; every exception is
        // swallowed, so failures are silent.
        try(FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE)){
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(sound);
            objectOutputStream.close();
        }
        catch (Exception e){

        }
    }
}
