/*
 * Click handler for a theme row's share button. It reads the row's theme and the adapter's
 * activity when clicked, then builds a plain-text send intent carrying the theme name and the
 * app's store page built from the package name. The intent is launched through a chooser titled
 * with that name.
 */
package com.mirilor.special;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mirilor.objects.ThemesListObject;

/**
 * Shares the row's theme: its name and the app's store address, through the system chooser.
 */
class ShareClickListener implements View.OnClickListener {
    final ThemesAdapter.ThemeViewHolder holder;
    final ThemesAdapter adapter;

    ShareClickListener(ThemesAdapter.ThemeViewHolder holder, ThemesAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Read at click time, so a recycled holder shares the theme it shows now, not the one it
        // was first bound with.
        ThemesListObject theme = holder.theme;
        Activity activity = adapter.activityRef.get();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, theme.themeName);
        intent.putExtra(Intent.EXTRA_TEXT, theme.themeName + " https://play.google.com/store/apps/details?id="
                + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, theme.themeName));
    }
}
