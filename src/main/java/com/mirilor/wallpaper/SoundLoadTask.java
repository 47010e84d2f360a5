/*
 * Loads one sound from storage on a background thread and gives the result to a callback on the UI
 * thread. doInBackground reads the file named by the first SoundInfo, and onPostExecute passes the
 * result on. Both cancel hooks drop the callback, so nothing is delivered after cancellation.
 */
package com.mirilor.wallpaper;

import android.content.Context;
import android.os.AsyncTask;

import app.storage.ThemeStorage;
import com.mirilor.objects.NewSound;
import com.mirilor.objects.SoundInfo;

import java.lang.ref.WeakReference;

public class SoundLoadTask extends AsyncTask<SoundInfo, Void, SoundLoadTask.SoundLoadResult> {

    /**
     * Held weakly so a pending task does not keep the context alive; if the context is collected,
     * get() returns null and that null is passed to loadSound.
     */
    private final WeakReference<Context> contextRef;


    private SoundLoadCallback callback;

    public SoundLoadTask(Context context, SoundLoadCallback callback) {
        this.contextRef = new WeakReference<>(context);
        this.callback = callback;
    }


    public class SoundLoadResult {
        public String message;

        public NewSound newSound;

        public SoundLoadResult(String message, NewSound newSound) {
            this.message = message;
            this.newSound = newSound;
        }
    }

    public interface SoundLoadCallback {
        void onSoundLoaded(SoundLoadResult result);
    }


    @Override
    protected void onCancelled(SoundLoadResult result) {
        callback = null;
        super.onCancelled(result);
    }

    @Override
    protected void onPostExecute(SoundLoadResult result) {
        if(callback != null)
            callback.onSoundLoaded(result);

    }

    @Override
    protected void onCancelled() {
        callback = null;
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected SoundLoadResult doInBackground(SoundInfo... infos) {
        // A normal return sets the message to "Ok". Any exception, including one from an empty
        // argument array, gives a null newSound and the change-failed message.
        SoundLoadResult result = new SoundLoadResult("Unable to get Sound!", null);

        try {

            SoundInfo info = infos[0];
            NewSound newSound = ThemeStorage.loadSound(contextRef.get(), info.file_name);

            result.message = "Ok";
            result.newSound = newSound;

        } catch (Exception e) {
            result.message = "Unable to change Sound!";
            result.newSound = null;
        }

        return result;
    }


}
