/*
 * Runs once at application start to set up the shared ThemeState before any wallpaper code reads
 * it. It measures the physical screen diagonal from the display metrics and loads the saved
 * settings. A fresh SettingsObject replaces those settings when their parallax, quality and
 * animation values are all zero. New settings are created, tuned and saved when none are present,
 * and then the file-name list is filled and the state is marked enabled.
 */
package com.mirilor.parallaxlw;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import app.storage.ThemeState;
import app.storage.ThemeStorage;

import com.mirilor.objects.SettingsObject;

import java.util.ArrayList;
import java.util.List;

public class AppClass extends Application {

    private long startTime;
    String entryPrefix = "ithgVm";

    @Override
    public void onCreate() {
        super.onCreate();
        startTime = System.currentTimeMillis();

         WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
         DisplayMetrics dm=new DisplayMetrics();
         wm.getDefaultDisplay().getMetrics(dm);

        float mWidthPixels = (float)dm.widthPixels;
        float mHeightPixels = (float)dm.heightPixels;
        float mXdpi = dm.xdpi;
        float mYdpi = dm.ydpi;

        // Each side in inches is its pixel count divided by that axis's dots per inch; for
        // example, 1080 px at 420 dpi gives about 2.57 in.
        double x = mWidthPixels/mXdpi;
        double  y = mHeightPixels/mYdpi;

        // This is the diagonal of the two sides. For example, 2.57 and 5.57 in give about 6.14 in,
        // and the int cast truncates that to screenInches 6.
        double inches = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));


        ThemeState.screenInches = (int)inches;

        Log.e("AppClass", "Screen inches : " + inches);


        ThemeState.settings = ThemeStorage.loadSettings(getApplicationContext());

        if(ThemeState.settings.getParallaxStrenght() == 0
            && ThemeState.settings.getQuality() == 0
            && ThemeState.settings.getAnimStrength() == 0) {
            ThemeState.settings = new SettingsObject(this);
        }


        if(ThemeState.settings == null) {
            ThemeState.settings = new SettingsObject(this);
            // Every density branch, the default included, sets quality 2 before the new settings
            // are saved.
            int density = dm.densityDpi;
            switch (density) {
                case DisplayMetrics.DENSITY_XXXHIGH:
                    ThemeState.settings.setQuality(2);
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    ThemeState.settings.setQuality(2);
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    ThemeState.settings.setQuality(2);
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    ThemeState.settings.setQuality(2);
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    ThemeState.settings.setQuality(2);
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    ThemeState.settings.setQuality(2);
                    break;
                default:
                    ThemeState.settings.setQuality(2);
                    break;
            }

            // Saving right away lets the next start load these settings instead of building them
            // again.
            ThemeStorage.saveSettings(getApplicationContext(), ThemeState.settings);
        }



        List<String> entries = new ArrayList<String>();
        // The single entry is entryPrefix joined with a fixed suffix.
        entries.add(entryPrefix +"NLKPPJ7HRLhLF4blWjdzA=");
        // The cast succeeds because entries was built as an ArrayList.
        ThemeState.fileNames = (ArrayList<String>) entries;
        ThemeState.enabled = true;
    }
}
