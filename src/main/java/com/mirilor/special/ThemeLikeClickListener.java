/*
 * Handles a tap on a theme's like checkbox, which has already toggled when onClick runs. It
 * records the like or unlike in ThemeState.settings, adjusts the holder's counts object and the
 * label, sends +1 or -1 through LikeUploader and saves the settings with ThemeStorage.
 */
package com.mirilor.special;

import android.view.View;

import app.storage.ThemeState;
import app.storage.ThemeStorage;
import com.mirilor.objects.ThemesListObject;
import com.mirilor.wallpaper.LikeUploader;

class ThemeLikeClickListener implements View.OnClickListener {
    final ThemesAdapter adapter;
    final ThemesAdapter.ThemeViewHolder holder;
    final ThemesListObject theme;

    ThemeLikeClickListener(ThemesAdapter adapter, ThemesAdapter.ThemeViewHolder holder, ThemesListObject theme) {
        this.adapter = adapter;
        this.holder = holder;
        this.theme = theme;
    }

    @Override
    public void onClick(View v) {
        // isChecked already holds the new state, so checked means the user just liked the theme.
        if (holder.likeCheck.isChecked()) {
            ThemeState.settings.likethis(theme.idx);
            holder.counts.likes++;
            // The counts object is put into the map, so a theme that started with default zero
            // counts gets an entry here.
            adapter.likesMap.put(theme.idx, holder.counts);
        } else {
            // Never drops below zero: a count of 0 stays 0, although -1 is still sent.
            if (holder.counts.likes > 0) {
                holder.counts.likes = holder.counts.likes - 1;
                adapter.likesMap.put(theme.idx, holder.counts);
            }
            ThemeState.settings.dislikethis(theme.idx);
        }
        holder.likeCheck.setText(" " + holder.counts.likes);
        // Sends 1 for a like and -1 for an unlike, keyed by theme.idx.
        new LikeUploader(adapter.contextRef.get()).execute(theme.idx, holder.likeCheck.isChecked() ? 1 : -1);
        ThemeStorage.saveSettings(adapter.contextRef.get(), ThemeState.settings);
    }
}
