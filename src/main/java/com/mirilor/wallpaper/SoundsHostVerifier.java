package com.mirilor.wallpaper;

import app.storage.Servers;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class SoundsHostVerifier implements HostnameVerifier {
    final ThemeDownloadTask owner;
    SoundsHostVerifier(ThemeDownloadTask HttpUtils) {
        this.owner = HttpUtils;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return Servers.Companion.isKnownHost(hostname) && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
