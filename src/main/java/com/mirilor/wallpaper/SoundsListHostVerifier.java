/*
 * Host check for the sounds-list download: a host must be known to Servers and must also pass the
 * platform default verifier.
 */
package com.mirilor.wallpaper;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import app.storage.Servers;

class SoundsListHostVerifier implements HostnameVerifier {
    /**
     * Fetched once when the class loads, so a default set later through setDefaultHostnameVerifier
     * is not seen here, unlike the per-call lookup in the other verifiers.
     */
    private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    final SoundsListDownloader owner;

    SoundsListHostVerifier(SoundsListDownloader owner) {
        this.owner = owner;
    }

    @Override
    public boolean verify(String host, SSLSession session) {
        // The host must be a known server and also pass the platform default check; an unknown
        // host is rejected before the default check runs.
        return Servers.Companion.isKnownHost(host) && DEFAULT_VERIFIER.verify(host, session);
    }
}
