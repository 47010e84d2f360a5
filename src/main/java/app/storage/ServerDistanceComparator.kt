/*
 * Orders servers by great-circle distance from Servers.currentLocale, nearest first, so the order
 * depends on what currentLocale holds when sorting runs.
 */
package app.storage

import mirilor.com.live.wallpaper.pixel4d.objects.LocaleData

class ServerDistanceComparator : Comparator<LocaleData> {
    override fun compare(o1: LocaleData, o2: LocaleData): Int {
        val firstDistance = Servers.haversineDistance(o1.lat, o1.lng, Servers.currentLocale.lat, Servers.currentLocale.lng)
        val secondDistance = Servers.haversineDistance(o2.lat, o2.lng, Servers.currentLocale.lat, Servers.currentLocale.lng)
        return compareValues(firstDistance, secondDistance)
    }
}
