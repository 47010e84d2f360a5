/*
 * Serializes a MyThemesList into the private file wpmlst.mlst, which loadMyThemesList reads back.
 * ThemeStorage calls run() directly, so the write finishes on the caller's thread.
 */
package app.storage;

import android.content.Context;

import com.mirilor.objects.MyThemesList;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

final class MyThemesListWriter extends Thread {
    final MyThemesList myThemesList;
    final Context context;
    MyThemesListWriter(Context context, MyThemesList myThemesList) {
        this.context = context;
        this.myThemesList = myThemesList;
    }

    @Override
    public void run() {
        // MODE_PRIVATE replaces earlier contents, and any exception is swallowed, so the caller
        // gets no sign of a failed write.
        try(FileOutputStream fileOutputStream = context.openFileOutput("wpmlst.mlst", Context.MODE_PRIVATE)){
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(myThemesList);
            objectOutputStream.close();
        }
        catch (Exception e){

        }
    }
}
