/*
 * Static, process-wide sound preview. play writes the given bytes to one cache file, builds a
 * fresh MediaPlayer on it and starts it; stop tears the player down. Because the player and the
 * file are shared, each play ends the previous sound before overwriting the file it reads.
 */
package com.mirilor.special;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Plays one sound at a time from its bytes. The bytes are written to one file in the cache dir,
 * which each play overwrites, and played by a single MediaPlayer.
 */
public class SoundPlayer {
    /**
     * The cache file name every sound is played from.
     */
    static final String PLAY_FILE = "play.snd";

    /**
     * Null when nothing is loaded; play and stop are the only writers.
     */
    private static MediaPlayer player;

    /**
     * Stops any sound still playing first. The listener runs when the sound ends, and also when it
     * could not be played, so the caller's row does not stay marked as playing.
     */
    public static void play(Context context, byte[] sound, MediaPlayer.OnCompletionListener listener) {
        // Ends the old player before its data file is overwritten.
        stop();
        try {
            File file = new File(context.getCacheDir(), PLAY_FILE);
            FileOutputStream out = new FileOutputStream(file);
            out.write(sound);
            out.close();
            player = new MediaPlayer();
            player.setOnCompletionListener(listener);
            player.setDataSource(file.getAbsolutePath());
            // prepare is synchronous, so the calling thread waits until the file is ready to play.
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.e("playSound", "" + e.getMessage());
            // Releases a player that was created but failed to prepare or start, leaving player
            // null.
            stop();
            // Called with a null MediaPlayer, so listeners must not rely on their argument.
            listener.onCompletion(null);
        }
    }

    public static boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Stops and releases the player; it does not call the completion listener. Does nothing when
     * no sound was started.
     */
    public static void stop() {
        if (player == null)
            return;
        try {
            // stop throws on a player that never reached a prepared or started state; the
            // exception is ignored so that release still runs.
            player.stop();
        } catch (Exception ignored) {
        }
        player.release();
        player = null;
    }
}
