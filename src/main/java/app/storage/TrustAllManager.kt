package app.storage

import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

// Accepts every certificate chain without checking it
class TrustAllManager : X509TrustManager {
        override fun checkClientTrusted(
            certs: Array<X509Certificate>,
            authType: String
        ) {
        }

        override fun checkServerTrusted(
            certs: Array<X509Certificate>,
            authType: String
        ) {
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return emptyArray()
        }
    }
