/*
 * Dialog button handler that turns future rate prompts off. For PROMPT_RATE it sets the prompt
 * mode to NEVER, stamps the current time and saves the settings. Every other action does nothing.
 */
package com.mirilor.wallpaper;

import com.mirilor.objects.SettingsObject;

import app.storage.ThemeState;
import app.storage.ThemeStorage;

class RateNeverCallback implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback
{
    final SoundsList list;
    final SoundsList.SoundAction action;

    RateNeverCallback(SoundsList list, SoundsList.SoundAction action)
    {
        this.list= list;
        this.action = action;
    }

    @Override
    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction result) {
        switch (action) {

            case PROMPT_RATE: {
                ThemeState.settings.ratePrompt = SettingsObject.RatePrompt.NEVER;
                // Stores wall-clock milliseconds since the epoch as the time the prompt was last
                // answered.
                ThemeState.settings.lastRatePrompt = System.currentTimeMillis();
                ThemeStorage.saveSettings(list.getApplicationContext(), ThemeState.settings);
            }
            break;
            default:
                break;
        }
    }
}
