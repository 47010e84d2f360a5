/*
 * Exports a saved theme's three layers to files in the external storage root on a background
 * thread. doInBackground checks that the storage is mounted. Then, for back, middle and front in
 * turn, it loads the layer's bytes through ThemeStorage, writes them with writeFile and records
 * each step's status in a 7x2 table. onPostExecute passes that table to the ResultCallback, but
 * only while the activity is still alive.
 */
package com.mirilor.mywallpapers;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import app.storage.ThemeStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public class LayerSaveTask extends AsyncTask<String, Void, String[][]> {

    /**
     * Weak references keep the running task from holding the context and activity in memory after
     * they are gone.
     */
    WeakReference<Context> contextRef;
    WeakReference<Activity> activityRef;

    ResultCallback callback;

    public LayerSaveTask(Context context, Activity activity, ResultCallback callback){
        super();

        contextRef = new WeakReference<>(context);
        activityRef = new WeakReference<>(activity);
        this.callback = callback;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String[][] result) {
        super.onPostExecute(result);

        // The callback is skipped if the activity was collected, is finishing or is destroyed, so
        // no result reaches a screen that is going away.
        if(activityRef.get() == null || activityRef.get().isFinishing() || activityRef.get().isDestroyed()) return;

        if(callback != null){
            callback.onResult(result);
        }
    }

    @Override
    protected void onCancelled(String[][] result) {
        super.onCancelled(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected String[][] doInBackground(String... fileNames) {
        // Row 0 holds the storage status. Rows 1, 3 and 5 hold the load status of back, middle and
        // front in column 0. Rows 2, 4 and 6 hold writeFile's {status, path}. If storage is not
        // mounted, the method returns at once and every other row is null.
        String[][] result = new String[7][2];

        result[0][0] = checkStorage();

        if (!result[0][0].equals("ok")) return result;

        byte[] bytes;
        // Only fileNames[0] is used: for "a.rnm" this loads "a.back" and later writes
        // "a_back.png".
        bytes = ThemeStorage.loadBytes(contextRef.get(), fileNames[0].replace(".rnm", ".back"));

        result[1][0] = bytes == null ? "Cannot get back layer" : "ok";

        // Runs even when bytes is null. No file is written then, and the row becomes {"error",
        // path}.
        result[2] = writeFile(fileNames[0].replace(".rnm", "_back.png"), bytes);

        bytes = ThemeStorage.loadBytes(contextRef.get(), fileNames[0].replace(".rnm", ".middle"));

        result[3][0] = bytes == null ? "Cannot get middle layer" : "ok";

        result[4] = writeFile(fileNames[0].replace(".rnm", "_middle.png"), bytes);

        bytes = ThemeStorage.loadBytes(contextRef.get(), fileNames[0].replace(".rnm", ".front"));

        result[5][0] = bytes == null ? "Cannot get top layer" : "ok";

        result[6] = writeFile(fileNames[0].replace(".rnm", "_front.png"), bytes);

        return result;
    }

    public String checkStorage() {

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return "ok";
        } else {
            return "Cannot access External Storage";
        }
    }

    private String[] writeFile(String name, byte[] data) {

        File file = new File(Environment.getExternalStorageDirectory(), name);
        if (data == null) return new String[]{"error", file.getAbsolutePath()};
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(data);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return new String[]{"error", file.getAbsolutePath()};
        }

        return new String[]{"ok", file.getAbsolutePath()};
    }

    interface ResultCallback{
        void onResult(String[][] result);
    }
}
