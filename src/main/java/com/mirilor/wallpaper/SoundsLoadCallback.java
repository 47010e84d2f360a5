/*
 * Receives the downloaded sounds list and shows it. On HTTP 200 it caches the list with
 * ThemeStorage and then updates the RecyclerView. Any other result stops the refresh spinner and
 * shows an error bar. Progress reports are ignored.
 */
package com.mirilor.wallpaper;

import com.mirilor.objects.AllSoundsList;
import com.mirilor.parallaxlw.R;
import com.mirilor.special.MessageBar;
import com.mirilor.special.SoundListAdapter;
import app.storage.ThemeStorage;

import javax.net.ssl.HttpsURLConnection;

class SoundsLoadCallback implements SoundsListDownloader.SoundsCallback {
    final SoundsList list;

    SoundsLoadCallback(SoundsList list) {
        this.list = list;
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onResult(int result, AllSoundsList allSounds) {
        if (result == HttpsURLConnection.HTTP_OK) {
            try {

                // Saving comes first, so if it throws, the view update is skipped and the error
                // bar is shown instead.
                ThemeStorage.saveSoundsList(list, allSounds);

                // With an adapter and a non-empty current list, the new sounds are diffed in;
                // otherwise the loaded list becomes list.sounds under a fresh adapter.
                if(list.adapter != null && list.sounds != null && !list.sounds.mySounds.isEmpty()) {
                    list.updateSounds(allSounds.mySounds);
                } else {
                    list.sounds = allSounds;
                    list.adapter = new SoundListAdapter(list.getApplicationContext(), R.layout.sounds_list_item, list.sounds.mySounds);
                    list.soundsView.setAdapter(list.adapter);
                    list.adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // Any exception from saving or from updating the view ends up here, including one
                // caused by a null allSounds.
                MessageBar.show(list, list.coordinator, list.getString(R.string.error_data), MessageBar.MessageType.ERROR);
            }
            // The spinner is stopped both on success and after a caught error.
            list.refreshLayout.setRefreshing(false);
        } else {
            // No UI is touched once the activity has been destroyed.
            if (list.destroyed) return;
            list.refreshLayout.setRefreshing(false);
            MessageBar.show(list, list.coordinator, list.getString(R.string.error_data), MessageBar.MessageType.ERROR);
        }
    }
}
