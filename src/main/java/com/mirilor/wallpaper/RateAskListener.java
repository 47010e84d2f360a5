/*
 * Handles a dialog button by recording the rate prompt as ASK, with the current time as the last
 * prompt time. It then saves the settings through the application context and finishes the themes
 * list activity.
 */
package com.mirilor.wallpaper;

import app.storage.ThemeState;
import app.storage.ThemeStorage;
import com.mirilor.objects.SettingsObject;

class RateAskListener implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {
    final ThemesList3DMOBI activity;

    RateAskListener(ThemesList3DMOBI activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
        ThemeState.settings.ratePrompt = SettingsObject.RatePrompt.ASK;
        ThemeState.settings.lastRatePrompt = System.currentTimeMillis();
        ThemeStorage.saveSettings(activity.getApplicationContext(), ThemeState.settings);
        activity.finish();
    }
}
