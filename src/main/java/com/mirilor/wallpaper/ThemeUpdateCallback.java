/*
 * Acts on the version check for a theme that has just been loaded. A positive newVersion is
 * written into the adapter entry, the load result and the held theme; the theme is then made
 * active and saved, and a download starts as UPDATE_THEME. Zero or a negative value makes the
 * loaded theme active as it is and opens the system live wallpaper picker for the
 * ParallaxWallpaper component.
 */
package com.mirilor.wallpaper;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;

import app.storage.ThemeState;
import app.storage.ThemeStorage;
import com.mirilor.objects.ThemesListObject;
import com.mirilor.parallaxlw.R;
import com.mirilor.special.MessageBar;

class ThemeUpdateCallback implements VersionCheckTask.VersionListener {
    final ThemesList3DMOBI activity;
    final ThemesListObject theme;
    final ThemeLoadTask.ThemeLoadResult result;

    ThemeUpdateCallback(ThemesList3DMOBI activity, ThemesListObject theme, ThemeLoadTask.ThemeLoadResult result) {
        this.activity = activity;
        this.theme = theme;
        this.result = result;
    }

    @Override
    public void onProgress(int progress, int stage) {
    }

    @Override
    public void onResult(int newVersion) {
        if (newVersion > 0) {
            // The theme must still be in the adapter list, since this index is used both to update
            // the entry and to refresh its row.
            int index = this.activity.adapter.getThemes().indexOf(this.theme);
            this.activity.adapter.getThemes().get(index).mVersion = newVersion;
            ((ThemesListObject) this.result.theme).mVersion = newVersion;
            this.result.renderObject.mVersion = newVersion;
            this.theme.mVersion = newVersion;
            ThemeState.settings.setActiveTheme(this.result.theme, this.result.renderObject, this.activity);
            ThemeStorage.saveSettings(this.activity.getApplicationContext(), ThemeState.settings);
            // The render object is saved under the theme's file name after its mVersion was set,
            // so the stored copy carries the new version.
            ThemeStorage.saveThemeObjectSecure(this.activity.getApplicationContext(), this.result.renderObject, (String) ((ThemesListObject) this.result.theme).themeFile);
            this.theme.mVersion = newVersion;
            this.activity.adapter.notifyItemChanged(index);
            if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
                this.activity.progressDialog.hide();
            }
            this.activity.startThemeDownload(this.theme, this.activity.adapter.getThemes().indexOf(this.theme), ThemesList3DMOBI.DialogAction.UPDATE_THEME);
            return;
        }
        // No newer version is available, so the theme from the load result becomes active without
        // a download.
        ThemeState.settings.setActiveTheme(this.result.theme, this.result.renderObject, this.activity);
        ThemeStorage.saveSettings(this.activity.getApplicationContext(), ThemeState.settings);
        WallpaperManager mWallpaperManager = WallpaperManager.getInstance(this.activity);
        if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.hide();
        }
        try {
            // The live wallpaper change intent preselects this app's ParallaxWallpaper service; if
            // starting it throws, the exception is caught and an error message is shown instead.
            Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
            intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(this.activity.getPackageName(), this.activity.getPackageName() + ".ParallaxWallpaper"));
            this.activity.startActivity(intent);
        } catch (Exception e) {
            MessageBar.show(this.activity, this.activity.coordinatorLayout, this.activity.getString(R.string.lwp_changer_error), MessageBar.MessageType.ERROR);
        }
    }
}
