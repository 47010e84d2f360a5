/*
 * Host check for the sound download. A host must be accepted by Servers.isKnownHost and then by
 * the platform default verifier, in that order.
 */
package com.mirilor.wallpaper;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import app.storage.Servers;

/**
 * Host check for the sound download: a hostname passes only if Servers.isKnownHost accepts it.
 */
class SoundDownloadHostVerifier implements HostnameVerifier {
    final SoundDownloadTask task;
    SoundDownloadHostVerifier(SoundDownloadTask task) {
        this.task = task;
    }
    @Override
    public boolean verify(String hostname, SSLSession session) {
        // The default check compares the hostname with the certificate presented in the session;
        // an unknown host never reaches it.
        return Servers.Companion.isKnownHost(hostname) && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
