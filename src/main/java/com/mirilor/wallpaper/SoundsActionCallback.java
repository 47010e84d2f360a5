/*
 * Dialog button handler for the sounds list that carries out the action the dialog was opened for,
 * on the given sound and list position.
 */
package com.mirilor.wallpaper;

import com.mirilor.objects.SettingsObject;
import com.mirilor.objects.SoundInfo;

import app.storage.ThemeState;
import app.storage.ThemeStorage;

class SoundsActionCallback implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {
    final SoundsList list;
    final SoundsList.SoundAction action;
    final SoundInfo info;
    final int position;

    SoundsActionCallback(SoundsList list, SoundsList.SoundAction action, SoundInfo info, int position) {
        this.list = list;
        this.action = action;
        this.info = info;
        this.position = position;
    }

    @Override
    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction result) {
        switch (action) {
            case DELETE_SOUND:
                // Each case hands the sound info and its list position to the matching SoundsList
                // method.
                list.deleteSoundFile(info, position);
                break;
            case DOWNLOAD_SOUND:
                list.playSound(info, position);
                break;
            case SET_SOUND:
                list.setAsSound(info, position);
                break;
            // Agreeing to rate also switches future prompts off, records the time and saves the
            // settings before opening the store.
            case PROMPT_RATE: {

                ThemeState.settings.ratePrompt = SettingsObject.RatePrompt.NEVER;
                ThemeState.settings.lastRatePrompt = System.currentTimeMillis();
                ThemeStorage.saveSettings(list.getApplicationContext(), ThemeState.settings);
                list.openMarket();
            }
            break;
            case PROMPT_PLAY_STORE_INSTALL: {
                // There is no break here: control falls into default, which only breaks, so the
                // outcome is the same.
                list.openMarket();
            }
            default:
                break;
        }

    }
}
