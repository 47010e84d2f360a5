/*
 * When the preview of a newly installed sound ends, clears the playing flag of its row and redraws
 * that row. Unlike the playback listener, it leaves playingPosition as it is.
 */
package com.mirilor.wallpaper;

import android.media.MediaPlayer;

class PreviewCompletionListener implements MediaPlayer.OnCompletionListener {
    final SoundInstallCallback callback;

    PreviewCompletionListener(SoundInstallCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        callback.list.sounds.mySounds.get(callback.position).setPlaying(false);
        callback.list.adapter.notifyItemChanged(callback.position);
    }
}
