/*
 * Handles a dialog button whose effect depends on the action it was built with: for PROMPT_RATE it
 * records NEVER with the current time, saves the settings through the application context and
 * finishes the activity.
 */
package com.mirilor.wallpaper;

import app.storage.ThemeState;
import app.storage.ThemeStorage;
import com.mirilor.objects.SettingsObject;

class RateNeverListener implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {
    final ThemesList3DMOBI activity;
    final ThemesList3DMOBI.DialogAction action;

    RateNeverListener(ThemesList3DMOBI activity, ThemesList3DMOBI.DialogAction action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
        // Every action other than PROMPT_RATE returns without changing settings or closing
        // anything.
        switch (action) {
            case PROMPT_RATE:
                ThemeState.settings.ratePrompt = SettingsObject.RatePrompt.NEVER;
                ThemeState.settings.lastRatePrompt = System.currentTimeMillis();
                ThemeStorage.saveSettings(activity.getApplicationContext(), ThemeState.settings);
                activity.finish();
                return;
            default:
                return;
        }
    }
}
