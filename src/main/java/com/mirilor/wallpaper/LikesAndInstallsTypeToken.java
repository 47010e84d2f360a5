/*
 * A Gson type token for a map from integer keys to LikesAndInstalls values, holding a reference to
 * its downloader.
 */
package com.mirilor.wallpaper;

import com.google.gson.reflect.TypeToken;
import com.mirilor.objects.LikesAndInstalls;

import java.util.Map;

class LikesAndInstallsTypeToken extends TypeToken<Map<Integer, LikesAndInstalls>> {
    final ThemesListDownloader owner;

    LikesAndInstallsTypeToken(ThemesListDownloader owner) {
        this.owner = owner;
    }
}
