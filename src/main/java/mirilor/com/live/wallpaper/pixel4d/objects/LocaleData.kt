/*
 * Holds a place id and its latitude and longitude as a Java-serializable value; ip is fixed at
 * construction while lat and lng can be reassigned, and toString prints all three.
 */
package mirilor.com.live.wallpaper.pixel4d.objects

import java.io.Serializable

/**
 * A place: a server (ip is its address) or a time zone (ip is the zone id) with its coordinates.
 * Gson reads the remote-config server list into it; R.raw.tzones holds a Java-serialized map of it.
 */
class LocaleData(val ip: String, var lat: Double, var lng: Double) : Serializable {

    override fun toString() = "LocaleData(ip=$ip, lat=$lat, lng=$lng)"

    companion object {
        // Fixed so that R.raw.tzones stays readable when the class changes.
        private const val serialVersionUID: Long = 1L
    }
}
