/*
 * Routes clicks on theme rows to ThemesAdapter's static listener. Pre-installed themes always
 * preview. Installed themes preview, or are removed when the click comes from the action button.
 * Missing themes are downloaded. The theme comes from the VIEW tag, or from ACTiON for the action
 * button.
 */
package com.mirilor.special;

import android.view.View;

import com.mirilor.objects.ThemesListObject;
import com.mirilor.parallaxlw.R;

class ThemeClickListener implements View.OnClickListener {
    final ThemesAdapter adapter;

    ThemeClickListener(ThemesAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while no listener is set.
        if (ThemesAdapter.listener != null) {

            int index = (int) view.getTag(R.id.IDX);

            ThemesListObject theme = (ThemesListObject) view.getTag(R.id.VIEW);
            boolean isActionClick = false;
            // Only the action button stores its theme under ACTiON, so a missing VIEW tag marks an
            // action-button click.
            if (theme == null) {
                theme = (ThemesListObject) view.getTag(R.id.ACTiON);
                isActionClick = true;
            }


            // Checked first, so a pre-installed theme previews whatever its status.
            if (theme.isPreInstalled) {
                ThemesAdapter.listener.onPreview(theme);
            } else if (theme.status == ThemesListObject.Status.INSTALLED) {
                if (isActionClick) {
                    ThemesAdapter.listener.onRemove(theme, index);
                } else {
                    ThemesAdapter.listener.onPreview(theme);
                }
            } else if (theme.status == ThemesListObject.Status.MISSING) {
                // Title, preview and action button of a missing theme all start the download.
                ThemesAdapter.listener.onDownload(theme, index);
            }
        }
    }
}
