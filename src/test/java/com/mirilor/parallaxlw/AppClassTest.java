/*
 * Checks what the application's start leaves in ThemeState: the screen diagonal from the
 * configured display qualifiers, default settings when nothing is stored, and settings saved to
 * storage read back when onCreate runs again.
 */
package com.mirilor.parallaxlw;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.DisplayMetrics;

import app.storage.ThemeState;
import app.storage.ThemeStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppClassTest {

    @Test
    public void startSizesTheScreenLoadsSettingsAndHandsOnTheSignatureList() {
        Application app = RuntimeEnvironment.getApplication();
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        // Width and height in pixels over their dots per inch give inches per side; the hypotenuse
        // is truncated to whole inches by the int cast.
        assertEquals((int) Math.hypot(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi), ThemeState.screenInches);
        // no stored file: defaults
        assertEquals(2, ThemeState.settings.getQuality());
        assertEquals(1, ThemeState.fileNames.size());

        // a stored file is kept
        ThemeState.settings.setQuality(1);
        ThemeStorage.saveSettings(app, ThemeState.settings);
        // onCreate runs a second time on the same Application, so it reads back the file just
        // saved instead of falling back to defaults.
        app.onCreate();
        assertEquals(1, ThemeState.settings.getQuality());
    }
}
