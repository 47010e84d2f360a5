/*
 * Passes a loaded theme result on to the activity's version check, paired with the theme held in
 * GLPreview's static theme field.
 */
package com.mirilor.wallpaper;

class ThemeSelectListener implements ThemeLoadTask.ThemeLoadCallback {
    final ThemesList3DMOBI activity;

    ThemeSelectListener(ThemesList3DMOBI activity) {
        this.activity = activity;
    }

    @Override
    public void onThemeLoaded(ThemeLoadTask.ThemeLoadResult result) {
        activity.checkThemeVersion(GLPreview.theme, result);
    }
}
