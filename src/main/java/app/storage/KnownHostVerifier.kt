/*
 * A host name check for TLS connections that narrows the platform's own check to the servers the
 * app knows.
 */
package app.storage

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

// Accepts only hosts that are in the current server list and match the server's certificate
internal object KnownHostVerifier : HostnameVerifier {
        /**
         * && short-circuits, so the default verifier runs only for hosts that Servers.isKnownHost
         * accepts; a false from either check rejects the connection.
         */
        override fun verify(hostname: String, session: SSLSession?): Boolean =
            Servers.isKnownHost(hostname) && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
    }
