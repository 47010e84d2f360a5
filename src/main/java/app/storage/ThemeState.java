/*
 * Holds process-wide mutable state in static fields that every caller shares: the current theme
 * and its file names, settings, render object, screen size and an enabled flag. Nothing here
 * synchronizes access.
 */
package app.storage;

import com.mirilor.objects.RenderObject;
import com.mirilor.objects.SettingsObject;
import com.mirilor.wallpaper.ThemesList3DMOBI;

import java.util.ArrayList;

public class ThemeState {
    public static String currentTheme;
    public static ArrayList<String> fileNames;
    public static SettingsObject settings;
    public static RenderObject currentObject;
    /**
     * Stays 0 until assigned, so getBigImageSuffix returns the small-screen suffix until the
     * screen size is known.
     */
    public static int screenInches = 0;
    public static boolean enabled = true;

    public static final Class themeClass = ThemesList3DMOBI.class;
    /**
     * Screens below 7 inches get "_big.webp"; 7 inches and above get "_big2.webp".
     */
    public static String getBigImageSuffix(){
        if(screenInches < 7){
            return "_big.webp";
        }
        return "_big2.webp";
    }
}
