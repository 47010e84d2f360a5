/*
 * Loads a sound asynchronously with SoundLoadTask and hands the result to a SetSoundTaskListener
 * built from the chosen target, the sound and the context. setSound stores the caller's callback
 * in a static field before it starts the task, so only the most recent caller's callback is kept.
 * Exceptions thrown while the task is being started are logged, not propagated.
 */
package com.mirilor.special;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.mirilor.objects.SoundInfo;
import com.mirilor.wallpaper.SoundLoadTask;

public class RingtoneSetter {
    public enum SoundTarget {
        RINGTONE,
        ALARM,
        NOTIFICATION
    }

    public interface SetSoundCallback {
        void onSoundSet(boolean success, Uri uri);
    }

    /**
     * Shared by every call, and each setSound call overwrites it.
     */
    static SetSoundCallback callback;

    public static void setSound(Context context, SoundInfo sound, SoundTarget target, SetSoundCallback callback) {
        // Assigned before the task starts, so a later call replaces the callback of an earlier one
        // that is still running.
        RingtoneSetter.callback = callback;
        try {
            RingtoneSetter.startSetSoundTask(context, sound, target);
        } catch (Exception e) {
            // The exception is only logged, and nothing here invokes the callback on this path.
            Log.e("setSoundAs", e.getMessage());
        }
    }

    private static void startSetSoundTask(Context context, final SoundInfo sound, final SoundTarget target) {
        // The sound goes both into the listener and, through execute, to the task itself.
        SoundLoadTask loader = new SoundLoadTask(context, new SetSoundTaskListener(target, sound, context));
        loader.execute(sound);
    }
}
