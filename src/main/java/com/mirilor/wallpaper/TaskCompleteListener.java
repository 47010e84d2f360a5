/*
 * Handles completion of a remote config fetch task: on success it activates the fetched values on
 * the shared remoteConfig and then asks the themes list activity to fetch its servers.
 */
package com.mirilor.wallpaper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class TaskCompleteListener implements OnCompleteListener<Void> {
    final ThemesList3DMOBI activity;

    TaskCompleteListener(ThemesList3DMOBI activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<Void> task) {
        // Servers are fetched only when task.isSuccessful() is true; otherwise nothing happens.
        if (task.isSuccessful()) {
            ThemesList3DMOBI.remoteConfig.activateFetched();
            this.activity.fetchServers();
        }
    }
}
