/*
 * Accepts a TLS host name only when Servers lists it as a known host and the platform's default
 * HTTPS verifier also accepts it for the session.
 */
package com.mirilor.wallpaper;

import app.storage.Servers;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class LikeHostVerifier implements HostnameVerifier {
    final LikeUploader owner;
    LikeHostVerifier(LikeUploader owner) {
        this.owner = owner;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return Servers.Companion.isKnownHost(hostname) && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
