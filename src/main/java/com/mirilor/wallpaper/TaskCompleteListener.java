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
        // Servers are fetched only when task.e() is true; otherwise nothing happens.
        if (task.e()) {
            ThemesList3DMOBI.remoteConfig.a();
            this.activity.fetchServers();
        }
    }
}
