/*
 * Plays a loaded sound for one row of SoundsList. It marks the row at position as playing,
 * refreshes it, and starts SoundPlayer with a PlaybackCompletionListener built on this callback.
 */
package com.mirilor.wallpaper;

import com.mirilor.special.SoundPlayer;

class SoundPlayCallback implements SoundLoadTask.SoundLoadCallback {
    final SoundsList list;
    final int position;

    SoundPlayCallback(SoundsList list, int position) {
        this.list = list;
        this.position = position;
    }

    @Override
    public void onSoundLoaded(SoundLoadTask.SoundLoadResult result) {
        // A null result or a missing sound does nothing at all, and the row is never marked as
        // playing.
        if (result != null && result.newSound != null && result.newSound.sound != null) {
            // Marked before play, because play may call the completion listener synchronously on
            // failure, and the mark must exist before that runs.
            list.sounds.mySounds.get(position).setPlaying(true);
            list.adapter.notifyItemChanged(position);
            // The list activity serves as the Context, so the play file goes to the app's cache
            // dir.
            SoundPlayer.play(list, result.newSound.sound, new PlaybackCompletionListener(this));
        }
    }
}
