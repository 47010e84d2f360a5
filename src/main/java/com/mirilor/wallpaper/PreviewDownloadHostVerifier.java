package com.mirilor.wallpaper;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import app.storage.Servers;

/**
 * Accepts a hostname exactly when Servers.isKnownHost does; the owner and session are not
 * consulted.
 */
class PreviewDownloadHostVerifier implements HostnameVerifier {
    final PreviewDownloadTask owner;

    PreviewDownloadHostVerifier (PreviewDownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public boolean verify (String hostname, SSLSession session) {
        return Servers.Companion.isKnownHost (hostname) && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
