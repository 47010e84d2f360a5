/*
 * Handles a sound download for one list row. Progress updates are posted to the UI thread. The
 * final result either shows an error bar or marks the sound installed and plays a preview.
 * position indexes list.sounds.mySounds and is used unchanged when the result arrives.
 */
package com.mirilor.wallpaper;

import com.mirilor.objects.NewSound;
import com.mirilor.objects.SoundInfo;
import com.mirilor.parallaxlw.R;
import com.mirilor.special.MessageBar;
import com.mirilor.special.SoundPlayer;

class SoundInstallCallback implements SoundDownloadTask.DownloadListener {
    final SoundsList list;
    final SoundInfo soundInfo;
    final int position;

    SoundInstallCallback(SoundsList list, SoundInfo soundInfo, int position) {
        this.list = list;
        this.soundInfo = soundInfo;
        this.position = position;
    }

    @Override
    public void onProgress(int progress) {
        // Progress is handed to a runnable through runOnUiThread, so the UI work runs on the main
        // thread whatever thread reports it.
        list.runOnUiThread(new SoundProgressRunnable(this, progress));
    }

    @Override
    public void onResult(NewSound newSound) {
        if (newSound == null) {
            if (list.dialog != null)
                list.dialog.dismiss();
            MessageBar.show(list, list.coordinator, list.getString(R.string.error_data), MessageBar.MessageType.ERROR);
        } else if (newSound.ex == null) {

            soundInfo.status = SoundInfo.Status.INSTALLED;
            list.sounds.mySounds.get(position).status = SoundInfo.Status.INSTALLED;
            list.adapter.notifyItemChanged(position);

            if (list.dialog != null)
                list.dialog.dismiss();

            // The row is marked as playing before playback starts; PreviewCompletionListener
            // clears the flag when playback ends.
            list.sounds.mySounds.get(position).setPlaying(true);
            list.adapter.notifyItemChanged(position);
            SoundPlayer.play(list, newSound.sound, new PreviewCompletionListener(this));


        } else {
            // A result that carries an exception is ignored once the list activity has been
            // destroyed.
            if (list.destroyed) return;
            list.dialog.dismiss();
            MessageBar.show(list, list.coordinator, list.getString(R.string.error_data), MessageBar.MessageType.ERROR);
        }
    }
}
