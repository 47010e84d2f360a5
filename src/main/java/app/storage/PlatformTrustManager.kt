/*
 * Delegates all three X509TrustManager calls to the platform's default trust manager, so
 * certificate chains are judged by the installed certificate authorities.
 */
package app.storage

import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

// Checks every certificate chain with the platform's default trust manager
class PlatformTrustManager : X509TrustManager {
        /**
         * Initialising the default factory with a null KeyStore makes it use the platform's CA
         * store; first throws if the factory gives no X509TrustManager.
         */
        private val platform = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(null as KeyStore?) }.trustManagers.first { it is X509TrustManager } as X509TrustManager

        override fun checkClientTrusted(
            certs: Array<X509Certificate>,
            authType: String
        ) {
            platform.checkClientTrusted(certs, authType)
        }

        override fun checkServerTrusted(
            certs: Array<X509Certificate>,
            authType: String
        ) {
            platform.checkServerTrusted(certs, authType)
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            // Reports the same issuers that the platform manager accepts.
            return platform.acceptedIssuers
        }
    }
