/*
 * Adapts the server-list callback to AutoUpdate, so the theme update runs only after Servers has
 * reported back.
 */
package com.mirilor.notifications;

import app.storage.Servers;

/**
 * Starts the theme update once the server list is set, whatever its result.
 */
class AutoUpdateServersListener implements Servers.ServerCallback {

    final AutoUpdate owner;

    AutoUpdateServersListener(AutoUpdate owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(String result) {
        owner.startThemeUpdate();
    }
}
