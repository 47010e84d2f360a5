/*
 * Links the theme download to the sound download. Any theme result, success or not, starts the
 * sound update on the owning service. Progress and raw-file callbacks are ignored.
 */
package com.mirilor.notifications;

import com.mirilor.objects.AllThemesList;
import com.mirilor.wallpaper.ThemesListDownloader;

class AutoUpdateThemeListener implements ThemesListDownloader.ThemesCallback {

    final AutoUpdate owner;

    AutoUpdateThemeListener(AutoUpdate owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onResult(int result, AllThemesList allThemesList) {
        owner.startSoundUpdate();
    }

    @Override
    public void onRawResult(String urlToRawFile, String check) {

    }
}
