package app.storage

import mirilor.com.live.wallpaper.pixel4d.objects.LocaleData

class ServerDistanceComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val firstDistance = Servers.haversineDistance((o1 as LocaleData).lat, o1.lng, Servers.currentLocale.lat, Servers.currentLocale.lng)
        val secondDistance = Servers.haversineDistance((o2 as LocaleData).lat, o2.lng, Servers.currentLocale.lat, Servers.currentLocale.lng)
        return compareValues(firstDistance, secondDistance)
    }
}
