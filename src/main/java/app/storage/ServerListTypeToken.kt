/*
 * Gives Gson the generic List<LocaleData> type so it can parse the server list JSON.
 */
package app.storage

import com.google.gson.reflect.TypeToken
import mirilor.com.live.wallpaper.pixel4d.objects.LocaleData

class ServerListTypeToken : TypeToken<List<LocaleData>>()
