/*
 * Last step of the update chain. Whatever result code the sound list download reports, it posts
 * the duration through the owning service and arms the daily alarm again. Progress reports are
 * ignored.
 */
package com.mirilor.notifications;

import android.text.format.DateUtils;

import com.mirilor.objects.AllSoundsList;
import com.mirilor.wallpaper.SoundsListDownloader;

class AutoUpdateSoundListener implements SoundsListDownloader.SoundsCallback {

    final AutoUpdate owner;

    AutoUpdateSoundListener(AutoUpdate owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int result, AllSoundsList allSoundsList) {
        owner.postDuration();
        AlarmScheduler.scheduleAlarm(owner.getApplicationContext(), DateUtils.DAY_IN_MILLIS);
    }

    @Override
    public void onProgress(int progress) {

    }
}
