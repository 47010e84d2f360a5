/*
 * Serializes a RenderObject into the named private file. saveThemeObjectSecure calls run()
 * directly, so the write completes before that method returns, and loadThemeObject relies on it to
 * rewrite an .rnm file.
 */
package app.storage;

import android.content.Context;

import com.mirilor.objects.RenderObject;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

final class RenderObjectSecureWriter extends Thread {
    final RenderObject renderObject;
    final String fileName;
    final Context context;

    RenderObjectSecureWriter(Context context, String fileName, RenderObject renderObject) {
        this.context = context;
        this.fileName = fileName;
        this.renderObject = renderObject;
    }

    @Override
    public void run() {
        // MODE_PRIVATE replaces existing contents; every exception is swallowed, including one
        // from a name containing a path separator, so callers cannot tell whether the file was
        // written.
        try(FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE)){
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(renderObject);
            objectOutputStream.close();
        }
        catch (Exception e){

        }
    }
}
