/*
 * Receives the result of the PreviewDownloadTask started for one theme row. A null result clears
 * the row's 3D preview. Otherwise the data goes into the adapter's LRU cache under result.ID, and
 * the row shows the entry read back from the cache. That entry is keyed by themeFile for
 * pre-installed themes and by idx for the others. Themes that are not pre-installed also get their
 * install status refreshed and their action icon updated.
 */
package com.mirilor.special;

import app.storage.ThemeStorage;
import com.mirilor.objects.PreviewData;
import com.mirilor.objects.ThemesListObject;
import com.mirilor.parallaxlw.R;
import com.mirilor.wallpaper.PreviewDownloadTask;

class ThemePreviewCallback implements PreviewDownloadTask.DownloadCallback {
    final ThemesAdapter adapter;
    final ThemesAdapter.ThemeViewHolder holder;
    final ThemesListObject theme;

    ThemePreviewCallback(ThemesAdapter adapter, ThemesAdapter.ThemeViewHolder holder, ThemesListObject theme) {
        this.adapter = adapter;
        this.holder = holder;
        this.theme = theme;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onPreviewReady(PreviewData result) {
        if (result == null) {
            holder.preview3D.clear();
            return;
        }
        adapter.previewCache.put(result.ID, result);
        // Limits the cache to 16 entries, dropping the least recently used first.
        adapter.previewCache.trimToSize(16);
        if (!theme.isPreInstalled) {
            // themeFile is a String for themes that are not pre-installed, and the refreshed
            // status picks the icon below.
            theme.status = ThemeStorage.getThemeStatus(adapter.contextRef.get(), (String) theme.themeFile);
            holder.actionButton.setImageDrawable(adapter.contextRef.get().getResources().getDrawable(
                    theme.status == ThemesListObject.Status.INSTALLED ? R.drawable.ic_delete_72dp : R.drawable.ic_file_download_24dp
            ));
            // The preview is read back by theme.idx, not taken from result, so it matches only
            // when result.ID equals that key.
            holder.preview3D.showPreview(theme, adapter.previewCache.get(theme.idx), adapter.orientationProvider);
        } else {
            // Pre-installed themes use their integer themeFile as the cache key.
            holder.preview3D.showPreview(theme, adapter.previewCache.get((int) theme.themeFile), adapter.orientationProvider);
        }
    }


    @Override
    public void onFinished() {

    }
}
