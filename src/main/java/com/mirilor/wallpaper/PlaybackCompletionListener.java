/*
 * When a sound finishes playing, clears the playing flag of the row at the callback's position and
 * redraws that row. It also resets the list's playingPosition to -1.
 */
package com.mirilor.wallpaper;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final SoundPlayCallback callback;

    PlaybackCompletionListener(SoundPlayCallback callback) {
        this.callback = callback;
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        callback.list.sounds.mySounds.get(callback.position).setPlaying(false);
        callback.list.adapter.notifyItemChanged(callback.position);
        callback.list.playingPosition = -1;
    }
}
