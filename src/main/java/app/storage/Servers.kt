/*
 * Picks which configured server the app talks to and builds its request URLs from it.
 * setServersFromConfig parses the server list from JSON, finds the user's location from the
 * default time zone, and sorts the servers nearest first. The URL getters then take the server at
 * the current HTTP or HTTPS index. The check methods probe that server and move the index on when
 * the probe fails. All state lives in the companion object and is shared process-wide, and until
 * sorting has run sortedServers is empty, so the getters fall back to the first config entry.
 */
package app.storage

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.mirilor.parallaxlw.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mirilor.com.live.wallpaper.pixel4d.objects.LocaleData
import java.io.ObjectInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.SecureRandom
import java.util.TimeZone
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class Servers {

    companion object {

        /**
         * Config servers ordered nearest first by distance from currentLocale; empty until
         * setServersFromConfig sorts them.
         */
        private var sortedServers:List<LocaleData> = ArrayList<LocaleData>()

        /**
         * Index into sortedServers for plain HTTP; it moves independently of the HTTPS index, so
         * the two protocols can end up on different servers.
         */
        private var currentServerIndex:Int = 0
        private var currentSslServerIndex:Int = 0
        /**
         * Location that all distances are measured from; setServersFromConfig replaces it with the
         * time zone's entry, and ServerDistanceComparator reads it.
         */
        internal var currentLocale:LocaleData = LocaleData("Undefined",0.0,0.0)

        /**
         * Used as both the connect and the read timeout of each probe, so one probe can wait up to
         * about twice this value.
         */
        private var timeoutMillis: Int = 5000
        private var configServers: List<LocaleData> = ArrayList()

        /**
         * Any exception from indexing, such as an empty list before sorting, falls back to the
         * first config server.
         */
        private fun getHttpServer(): String {
            Log.e("getServer", sortedServers.getOrNull(currentServerIndex)?.ip ?: "config");
            return "http://" + try {
                sortedServers[currentServerIndex].ip
            } catch (e: java.lang.Exception) {
                configServers[0].ip
            }
        }

        /**
         * Plain HTTP with no explicit port. The server is resolved on every call, so a switch made
         * by checkHttpServer shows up in the next URL.
         */
        fun getParallaxWebUrl() = getHttpServer() + "/parallax/webp"

        private fun getHttpsServer(): String {
            Log.e("getServerSSL", sortedServers.getOrNull(currentSslServerIndex)?.ip ?: "config");
            return "https://" + try {
                sortedServers[currentSslServerIndex].ip
            } catch (e: java.lang.Exception) {
                configServers[0].ip
            }
        }

        /**
         * HTTPS endpoints all use port 8443 and follow currentSslServerIndex, not the HTTP index.
         */
        fun getLikesUrl() = getHttpsServer() + ":8443/ParallaxWeb/rs/ParalaxService/likes"

        fun getList4Url() = getHttpsServer() + ":8443/ParallaxWeb/rs/ParalaxService/list4"
        fun getSoundItemUrl() = getHttpsServer() + ":8443/ParallaxWeb/rs/ParalaxService/getSoundItem"
        fun getSoundsListUrl() = getHttpsServer() + ":8443/ParallaxWeb/rs/ParalaxService/soundsList"

        /**
         * Probes the current HTTP server with a GET to test.html on port 80. A non-200 response or
         * any exception moves the index to the next server; the method does not retry. An index at
         * or past the last position is reset to 0 before probing. For example, with 3 servers,
         * failures move the index from 0 to 1 to 2, and the next call starts again at 0.
         */
        fun checkHttpServer() {
            try {
                if (currentServerIndex >= sortedServers.size - 1) currentServerIndex = 0
                val httpURLConnection = URL("http://" + sortedServers.get(currentServerIndex).ip + ":80/test.html").openConnection() as HttpURLConnection
                httpURLConnection.setRequestMethod("GET")
                httpURLConnection.setConnectTimeout(timeoutMillis)
                httpURLConnection.setReadTimeout(timeoutMillis)
                httpURLConnection.connect()
                val responseCode = httpURLConnection.getResponseCode()
                httpURLConnection.disconnect()
                Log.e("switchServers res", responseCode.toString())
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    // Clamped to the last index of the list.
                    currentServerIndex = Math.min(sortedServers.size - 1, currentServerIndex + 1)
                    Log.e("switched server", sortedServers.get(currentServerIndex).ip)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                currentServerIndex = Math.min(sortedServers.size - 1, currentServerIndex + 1)
                Log.e("switched server", sortedServers.get(currentServerIndex).ip)
            }
        }

        /**
         * Same probe as checkHttpServer, but over HTTPS to test.jsp on port 8443, with its own
         * index, hostname verifier and TLSv1.2 socket factory.
         */
        fun checkHttpsServer() {
            try {
                if (currentSslServerIndex >= sortedServers.size - 1) {
                    currentSslServerIndex = 0
                }
                val httpsURLConnection = URL("https://" + sortedServers.get(currentSslServerIndex).ip + ":8443/test.jsp").openConnection() as HttpsURLConnection
                httpsURLConnection.setRequestMethod("GET")
                httpsURLConnection.setConnectTimeout(timeoutMillis)
                httpsURLConnection.setReadTimeout(timeoutMillis)
                httpsURLConnection.setHostnameVerifier(KnownHostVerifier)
                // A new socket factory is built for each probe.
                httpsURLConnection.setSSLSocketFactory(createSslSocketFactory(listOf<String>("TLSv1.2")))
                httpsURLConnection.connect()
                val responseCode: Int = httpsURLConnection.getResponseCode()
                httpsURLConnection.disconnect()
                
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    currentSslServerIndex = Math.min(
                            sortedServers.size - 1,
                            currentSslServerIndex + 1
                    )
                    Log.e("switched server ssl", sortedServers.get(currentSslServerIndex).ip)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                currentSslServerIndex = Math.min(sortedServers.size - 1,
                        currentSslServerIndex + 1
                )
                Log.e("switched server ssl", sortedServers.get(currentSslServerIndex).ip)
            }
        }


        fun getCheckVersionUrl() = getHttpsServer() + ":8443/ParallaxWeb/rs/ParalaxService/checkCurrentItemVersion"


        /**
         * Exact string match against the sorted servers' ip values; returns false while the list
         * is empty.
         */
        fun isKnownHost(hostName: String) = sortedServers.any { it.ip == hostName }

        /**
         * Parses the config and reads the resource on the IO dispatcher, then calls callback on
         * the main thread with "ok" or "error". The order matters. currentLocale must be set
         * before sortByDistance, because the comparator measures from it. The indices are reset
         * after sorting so they point at the nearest servers.
         */
        fun setServersFromConfig(context: Context, json: String, timeout: Int, callback: ServerCallback) {
            timeoutMillis = timeout;
            GlobalScope.launch(Dispatchers.Main) {
                var result = "ok";
                withContext(Dispatchers.IO) {
                    try {
                        // A parse failure keeps the previous configServers and marks the result as
                        // an error.
                        configServers= Gson().fromJson(json, ServerListTypeToken().type);

                    } catch (ex: java.lang.Exception) {
                        Log.e("setServersFromConfig1:",ex.toString());
                        result = "error";
                    }
                    try {
                        // Deserializes a map from time zone id to location. An unknown id makes
                        // the !! throw; that exception is caught and currentLocale stays
                        // unchanged.
                        zoneLocations = context.getResources()
                            .openRawResource(R.raw.tzones)
                            .use { ObjectInputStream(it).readObject() as HashMap<String, LocaleData> };
                        zoneLocations?.also {
                            currentLocale = it[TimeZone.getDefault().id]!!
                            // An entry at 0,0 gets a fixed fallback coordinate. This writes into
                            // the map's own object, so the stored entry stays changed.
                            if (currentLocale.lat == 0.0 && currentLocale.lng == 0.0) {
                                currentLocale.lat =  49.40750
                                currentLocale.lng =  11.16490
                            }
                            Log.e("User zone is:", currentLocale.toString())
                        };
                    } catch (ex: java.lang.Exception) {
                        Log.e("loadServers1", ex.toString())
                        result = "error";
                    }
                    try {
                        // Failures here are ignored and leave result unchanged.
                        sortByDistance();
                        resetIndices();
                    } catch (ex: java.lang.Exception) {
                    }
                }
                callback.onResult(result);
            }
        }

        fun getItemInfoUrl()= getHttpsServer() + ":8443/ParallaxWeb/rs/ParalaxService/getItemInfo";

        private fun resetIndices() {
            currentSslServerIndex = 0;
            currentServerIndex = 0;
        }

        private fun sortByDistance() {
            // Sorts into a new list, so configServers keeps its JSON order; each comparison
            // recomputes both distances.
            sortedServers =  configServers.sortedWith(ServerDistanceComparator())
        }


        private fun createSslSocketFactory(tlsVersions: List<String>): SSLSocketFactory? {
            // Only the first entry of tlsVersions is used, as the protocol name.
            val sslContext = SSLContext.getInstance(tlsVersions[0])
            sslContext.init(null, arrayOf<TrustManager>(PlatformTrustManager()),
                    SecureRandom())
            return sslContext.getSocketFactory()
        }


        /**
         * Great-circle distance in meters between two points given in degrees, using an Earth
         * radius of 6371 km. Example: from (0,0) to (0,1), dLon ≈ 0.017453 rad, a ≈ 7.615e-5, c ≈
         * 0.017453, so the result is about 111,195 m.
         */
        internal fun haversineDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
            val radius = 6371  // Radius of the Earth in kilometers
            val dLat = Math.toRadians(lat2 - lat1)
            val dLon = Math.toRadians(lon2 - lon1)
            val a = sin(dLat / 2) * sin(dLat / 2) +
                    cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
                    sin(dLon / 2) * sin(dLon / 2)
            val c = 2 * atan2(sqrt(a), sqrt(1 - a))
            // Calculate distance in meters
            val distance = radius * c * 1000
            // With zero elevation the returned value equals distance.
            val elevationDifference = 0.0 // Assuming no elevation difference
            return sqrt(distance.pow(2.0) + elevationDifference.pow(2.0))
        }


        /**
         * Filled during setServersFromConfig and read only there.
         */
        private var zoneLocations: HashMap<String, LocaleData>? = null
    }

    /**
     * Receives "ok" when both the config step and the time zone step succeed; otherwise it
     * receives "error".
     */
    interface ServerCallback {
        fun onResult(result: String?)
    }
}
