package com.mirilor.notifications;

import com.mirilor.objects.AllSoundsList;
import com.mirilor.wallpaper.SoundsListDownloader;

/**
 * Last step of the update chain: posts the duration, then re-arms the daily alarm.
 */
class AutoUpdateSoundListener implements SoundsListDownloader.SoundsCallback {

    final AutoUpdate owner;

    AutoUpdateSoundListener(AutoUpdate owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int result, AllSoundsList allSoundsList) {
        owner.postDuration();
        // 86,400,000 ms, one day from now.
        AlarmScheduler.scheduleAlarm(owner.getApplicationContext(), 24 * 60 * 60 * 1000L);
    }

    @Override
    public void onProgress(int progress) {

    }
}
