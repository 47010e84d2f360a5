/*
 * Dialog button handler that keeps the rate prompt active: it sets the mode to ASK, records the
 * current time as the last prompt and saves the settings.
 */
package com.mirilor.wallpaper;

import com.mirilor.objects.SettingsObject;

import app.storage.ThemeState;
import app.storage.ThemeStorage;

class RatePromptCallback implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {


    final SoundsList list;

    RatePromptCallback(SoundsList list)
    {
        this.list = list;
    }

    @Override
    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction result) {
        ThemeState.settings.ratePrompt = SettingsObject.RatePrompt.ASK;
        ThemeState.settings.lastRatePrompt = System.currentTimeMillis();
        // The dialog and the result are not read, so every button this handler is attached to has
        // the same effect.
        ThemeStorage.saveSettings(list.getApplicationContext(), ThemeState.settings);

    }
}
