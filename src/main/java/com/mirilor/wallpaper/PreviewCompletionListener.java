package com.mirilor.wallpaper;

import android.media.MediaPlayer;

class PreviewCompletionListener implements MediaPlayer.OnCompletionListener {
    final SoundInstallCallback task;

    PreviewCompletionListener(SoundInstallCallback task) {
        this.task = task;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only clears the row's playing mark; unlike PlaybackCompletionListener, it leaves
        // playingPosition alone.
        task.list.sounds.mySounds.get(task.position).setPlaying(false);
        task.list.adapter.notifyItemChanged(task.position);
    }
}
