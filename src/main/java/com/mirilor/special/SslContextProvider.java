/*
 * Builds the TLS context for the app's https connections. Each call makes a fresh TLSv1.2
 * SSLContext whose only trust manager is PlatformTrustManager, seeded with a new SecureRandom.
 */
package com.mirilor.special;

import android.content.Context;

import app.storage.PlatformTrustManager;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * The TLS context of every https request to the app's servers. It trusts as Servers does (PlatformTrustManager);
 * the callers' hostname verifiers keep the connections to the known server list.
 */
public class SslContextProvider {

    /**
     * A new TLSv1.2 context on each call. The context argument is not read.
     */
    public static SSLContext getSslContext(Context context) throws GeneralSecurityException {
        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        // The key manager argument is null, so no key managers are supplied from here; server
        // certificates are judged by the one trust manager in the array.
        sslContext.init(null, new TrustManager[]{new PlatformTrustManager()}, new SecureRandom());
        return sslContext;
    }
}
