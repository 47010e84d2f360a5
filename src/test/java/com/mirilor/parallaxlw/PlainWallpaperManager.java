package com.mirilor.parallaxlw;

import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18.1's own WallpaperManager shadow names a class SDK 35 lacks, so the class cannot
 * load there; this empty shadow (robolectric.properties) lets the framework's code run instead.
 */
@Implements(android.app.WallpaperManager.class)
public class PlainWallpaperManager {}
