/*
 * Copies a loaded sound into the shared audio store and makes the new entry the system default for
 * a ringtone, notification or alarm. onSoundLoaded maps the target to a RingtoneManager type, and
 * that type to a public folder. It fills the store columns, then writes the bytes by one of two
 * paths: through the content resolver on Q and later, or to a public file before Q. Every path
 * ends in exactly one call to RingtoneSetter.callback. That call gets true and the new uri only
 * when a row was made and set as default.
 */
package com.mirilor.special;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.mirilor.objects.SoundInfo;
import com.mirilor.wallpaper.SoundLoadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Made by RingtoneSetter for one set request. Once the stored sound is loaded, its bytes are added
 * to the shared audio store, where the system can play them, and made the default sound of the
 * target. The outcome goes to RingtoneSetter.callback.
 */
class SetSoundTaskListener implements SoundLoadTask.SoundLoadCallback {
    /**
     * Fixed at construction, so each listener serves one set request for one sound.
     */
    final RingtoneSetter.SoundTarget target;
    final SoundInfo sound;
    final Context context;

    SetSoundTaskListener(RingtoneSetter.SoundTarget target, SoundInfo sound, Context context) {
        this.target = target;
        this.sound = sound;
        this.context = context;
    }

    @Override
    public void onSoundLoaded(SoundLoadTask.SoundLoadResult result) {
        // A null result, a missing stored sound or any failure while writing reports false.
        if (result == null || result.newSound == null || result.newSound.sound == null) {
            RingtoneSetter.callback.onSoundSet(false, null);
            return;
        }
        // Any target other than ALARM or NOTIFICATION, including a null target, falls through to
        // TYPE_RINGTONE.
        int type = target == RingtoneSetter.SoundTarget.ALARM ? RingtoneManager.TYPE_ALARM
                : target == RingtoneSetter.SoundTarget.NOTIFICATION ? RingtoneManager.TYPE_NOTIFICATION : RingtoneManager.TYPE_RINGTONE;
        // The folder is derived from the type rather than the target, so the two always agree.
        String folder = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
        // Stays null until an insert returns a row; its nullness at the end is the whole success
        // test.
        Uri uri = null;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, sound.theme_name);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, sound.file_name);
            // Every sound is tagged audio/mpeg, whatever its bytes hold.
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            // Exactly one of the three IS_ flags is true, matching the type; the entry is never
            // marked as music.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android Q the store makes the file itself; the bytes go through its stream.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
                uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                // The stream is opened on the row just inserted, so the bytes go into the file the
                // store created for it.
                OutputStream out = context.getContentResolver().openOutputStream(uri);
                out.write(result.newSound.sound);
                out.close();
            } else {
                // Before Q the file is written to the public folder and its path is registered.
                File dir = Environment.getExternalStoragePublicDirectory(folder);
                dir.mkdirs();
                // The file keeps the sound's file_name, so setting the same sound twice overwrites
                // the earlier file.
                File file = new File(dir, sound.file_name);
                FileOutputStream out = new FileOutputStream(file);
                out.write(result.newSound.sound);
                out.close();
                // DATA is added only after the write, so the row points at a file that already
                // holds the bytes.
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                // A row left by an earlier set of the same file is replaced, or the insert fails.
                Uri store = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                context.getContentResolver().delete(store, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
                uri = context.getContentResolver().insert(store, values);
            }
            // A null uri would clear the default, so it counts as a failure.
            if (uri != null)
                RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
        } catch (Exception e) {
            Log.e("setSoundAs", "" + e.getMessage());
            // Any exception resets uri, including one after the row was inserted or the default
            // set, so the callback then reports false with a null uri.
            uri = null;
        }
        // Reached on every path past the early return, so the callback runs once per loaded
        // result.
        RingtoneSetter.callback.onSoundSet(uri != null, uri);
    }
}
