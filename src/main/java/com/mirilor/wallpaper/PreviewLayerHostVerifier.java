/*
 * Host check for ThemePreviewTask's layer requests: Servers.isKnownHost is tested first, then the
 * platform default verifier.
 */
package com.mirilor.wallpaper;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import app.storage.Servers;

/**
 * Accepts a hostname only when Servers lists it as trusted and the platform's default check passes.
 */
class PreviewLayerHostVerifier implements HostnameVerifier {
    final ThemePreviewTask owner;

    PreviewLayerHostVerifier(ThemePreviewTask owner) {
        this.owner = owner;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // An unknown host short-circuits to false; the default verifier is looked up on each call.
        return Servers.Companion.isKnownHost(hostname) && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
