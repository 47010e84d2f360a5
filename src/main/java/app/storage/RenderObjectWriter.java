/*
 * Serializes a RenderObject into the named private file. saveThemeObject calls run() directly
 * rather than start(), so the write is synchronous; loadRenderObject uses it to rewrite an .rno
 * file after extracting its layers.
 */
package app.storage;

import android.content.Context;

import com.mirilor.objects.RenderObject;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

final class RenderObjectWriter extends Thread {
    final RenderObject renderObject;
    final String fileName;
    final Context context;

    RenderObjectWriter(Context context, String fileName, RenderObject renderObject) {
        this.context = context;
        this.fileName = fileName;
        this.renderObject = renderObject;
    }

    @Override
    public void run() {
        // MODE_PRIVATE truncates any existing file first, and all exceptions are swallowed, so a
        // failed write gives the caller no signal.
        try(FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE)){
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(renderObject);
            objectOutputStream.close();
        }
        catch (Exception e){

        }
    }
}
