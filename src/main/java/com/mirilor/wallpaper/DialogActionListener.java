/*
 * Routes a confirmed theme-dialog button to the activity. The action chosen when the dialog was
 * built decides which activity method runs, and the stored theme and grid position are passed as
 * arguments. Only the rate prompt touches shared state: it updates ThemeState.settings and saves
 * it before opening the store.
 */
package com.mirilor.wallpaper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.storage.ThemeState;
import app.storage.ThemeStorage;
import com.mirilor.objects.SettingsObject;
import com.mirilor.objects.ThemesListObject;

/**
 * The positive button of the theme dialog: runs the confirmed action for one theme; position
 * identifies its grid row.
 */
class DialogActionListener implements MaterialDialog.SingleButtonCallback {
    final ThemesList3DMOBI activity;
    /**
     * Fixed at construction, so each listener serves exactly one dialog and one action.
     */
    final ThemesList3DMOBI.DialogAction action;
    final ThemesListObject theme;
    /**
     * Passed through unchanged; it is not checked against the current list here.
     */
    final int position;

    DialogActionListener(ThemesList3DMOBI activity, ThemesList3DMOBI.DialogAction action, ThemesListObject theme, int position) {
        this.activity = activity;
        this.action = action;
        this.theme = theme;
        this.position = position;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        switch (action) {
            case DELETE_THEME:
                activity.deleteTheme(theme, position);
                break;
            case DOWNLOAD_THEME:
                // Starts the download with DOWNLOADING as its action argument, not the
                // DOWNLOAD_THEME that led here.
                activity.startThemeDownload(theme, position, ThemesList3DMOBI.DialogAction.DOWNLOADING);
                break;
            case SET_THEME:
                activity.previewTheme(theme, position);
                break;
            case PROMPT_RATE:
                // Rating also stops future prompts: NEVER is stored with the current time before
                // the store opens.
                ThemeState.settings.ratePrompt = SettingsObject.RatePrompt.NEVER;
                ThemeState.settings.lastRatePrompt = System.currentTimeMillis();
                // Saved before openPlayStore, so the choice persists whatever the store launch
                // does.
                ThemeStorage.saveSettings(activity.getApplicationContext(), ThemeState.settings);
                activity.openPlayStore();
                break;
            case PROMPT_PLAY_STORE_INSTALL:
                // Opens the store without touching the rate settings.
                activity.openPlayStore();
                break;
            // Any other action, such as DOWNLOADING, makes the button do nothing.
            default:
                break;
        }
    }
}
