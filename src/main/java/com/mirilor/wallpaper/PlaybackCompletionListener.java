package com.mirilor.wallpaper;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final SoundPlayCallback download;

    PlaybackCompletionListener(SoundPlayCallback download) {
        this.download = download;
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Clears the playing mark on the row that started playback; -1 records that nothing is
        // playing.
        download.list.sounds.mySounds.get(download.position).setPlaying(false);
        download.list.adapter.notifyItemChanged(download.position);
        download.list.playingPosition = -1;
    }
}
