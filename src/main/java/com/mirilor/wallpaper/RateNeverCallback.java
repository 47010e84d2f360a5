package com.mirilor.wallpaper;

import com.mirilor.objects.SettingsObject;

import app.storage.ThemeState;
import app.storage.ThemeStorage;

class RateNeverCallback implements c.a.a.l.j
{
    final SoundsList list;
    final SoundsList.SoundAction action;

    RateNeverCallback(SoundsList list, SoundsList.SoundAction action)
    {
        this.list= list;
        this.action = action;
    }

    @Override
    public void a(c.a.a.l dialog, c.a.a.c_2 result) {
        // Only PROMPT_RATE changes anything: NEVER is stored with the current time, so the prompt
        // stops, and no market is opened.
        switch (action) {

            case PROMPT_RATE: {
                ThemeState.settings.ratePrompt = SettingsObject.RatePrompt.NEVER;
                ThemeState.settings.lastRatePrompt = System.currentTimeMillis();
                ThemeStorage.saveSettings(list.getApplicationContext(), ThemeState.settings);
            }
            break;
            default:
                break;
        }
    }
}
