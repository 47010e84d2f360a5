package com.mirilor.wallpaper;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import app.storage.Servers;

/**
 * Host check for the version request: a hostname passes only if Servers.isKnownHost accepts it and
 * the platform's default check matches it to the server's certificate.
 */
class UpdateHostVerifier implements HostnameVerifier {
    final VersionCheckTask owner;
    UpdateHostVerifier(VersionCheckTask owner) {
        this.owner = owner;
    }
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return Servers.Companion.isKnownHost(hostname) && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
