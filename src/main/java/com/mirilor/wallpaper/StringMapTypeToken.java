/*
 * A Gson type token for a map from integer keys to string values, holding a reference to its
 * downloader.
 */
package com.mirilor.wallpaper;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class StringMapTypeToken extends TypeToken<Map<Integer, String>> {
    final ThemesListDownloader owner;

    StringMapTypeToken(ThemesListDownloader owner) {
        this.owner = owner;
    }
}
