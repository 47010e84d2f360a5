/*
 * Serializes the SettingsObject to parhl.stn, the file loadSettings reads. saveSettings invokes
 * run() on the calling thread, so the write is complete when it returns.
 */
package app.storage;

import android.content.Context;

import com.mirilor.objects.SettingsObject;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

final class SettingsWriter extends Thread {
    final Context context;
    final SettingsObject settings;

    SettingsWriter(Context context, SettingsObject settings) {
        this.context = context;
        this.settings = settings;
    }

    @Override
    public void run() {
        // Replaces any previous settings file; exceptions are dropped, so a failed save leaves
        // callers unaware.
        try(FileOutputStream fileOutputStream = context.openFileOutput("parhl.stn", Context.MODE_PRIVATE)){
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(settings);
            objectOutputStream.close();
        }
        catch (Exception ex){

        }
    }
}
