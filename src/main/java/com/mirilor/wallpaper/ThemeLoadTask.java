/*
 * Resolves the current theme from a SettingsObject on a background thread. It returns the theme,
 * with a RenderObject where one is loaded from storage, to a callback on the UI thread.
 * doInBackground branches on the theme type, and onPostExecute forwards the result. Both
 * onCancelled overloads clear the callback, so a cancelled task reports nothing. Every branch that
 * fails, and any exception, ends with the change-failed message and with theme and renderObject
 * both null.
 */
package com.mirilor.wallpaper;

import android.content.Context;
import android.os.AsyncTask;

import app.storage.ThemeStorage;
import com.mirilor.objects.MyListObject;
import com.mirilor.objects.RenderObject;
import com.mirilor.objects.SettingsObject;
import com.mirilor.objects.ThemesListObject;

import java.lang.ref.WeakReference;

public class ThemeLoadTask extends AsyncTask<SettingsObject, Void, ThemeLoadTask.ThemeLoadResult> {

    /**
     * Held weakly so the task does not keep the context alive; a collected context reaches the
     * storage loaders as null.
     */
    private final WeakReference<Context> contextRef;


    /**
     * Not final, because the cancel hooks set it to null.
     */
    private ThemeLoadCallback callback;

    public ThemeLoadTask(Context context, ThemeLoadCallback callback) {
        this.contextRef = new WeakReference<>(context);
        this.callback = callback;
    }


    public class ThemeLoadResult {
        public String message;

        public Object theme;
        public RenderObject renderObject;

        public ThemeLoadResult(String message, Object theme, RenderObject renderObject) {
            this.message = message;
            this.renderObject = renderObject;
            this.theme = theme;
        }
    }

    public interface ThemeLoadCallback {
        void onThemeLoaded(ThemeLoadResult result);
    }


    @Override
    protected void onCancelled(ThemeLoadResult result) {
        callback = null;
        super.onCancelled(result);
    }

    @Override
    protected void onPostExecute(ThemeLoadResult result) {
        if (callback != null)
            callback.onThemeLoaded(result);
    }

    @Override
    protected void onCancelled() {
        callback = null;
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected ThemeLoadResult doInBackground(SettingsObject... settings) {
        // The default result. A FROM_LIST entry with a null theme keeps this message, with both
        // fields null.
        ThemeLoadResult result = new ThemeLoadResult("Unable to change theme!", null, null);

        try {

            // settings[0] must exist; an empty call throws inside the try and gives the failure
            // result.
            if (settings[0].getThemeType() == SettingsObject.ThemeType.FROM_LIST) {
                // The first element of the current theme is cast to the type expected for this
                // branch; an object of another type throws ClassCastException, which is caught
                // below as a failure.
                ThemesListObject theme = (ThemesListObject) settings[0].getCurrentTheme().first;
                if (theme == null) {
                    result.renderObject = null;
                    result.theme = null;
                } else {

                    // themeFile is cast to String here. The message becomes "Ok" whatever the
                    // loader returns, as long as it does not throw.
                    RenderObject renderObject = ThemeStorage.loadRenderObject(contextRef.get(), (String) theme.themeFile);
                    result.renderObject = renderObject;
                    result.theme = theme;
                    result.message = "Ok";
                }

            } else if (settings[0].getThemeType() == SettingsObject.ThemeType.PRE_INSTALLED) {
                // Pre-installed themes need no render object, so only the theme itself is
                // returned, even when it is null, with the message "Ok".
                result.theme = settings[0].getCurrentTheme().first;
                result.renderObject = null;
                result.message = "Ok";
            } else if (settings[0].getThemeType() == SettingsObject.ThemeType.MY_THEME) {
                MyListObject theme = (MyListObject) settings[0].getCurrentTheme().first;
                result.theme = theme;
                if (theme == null) {
                    result.message = "Unable to change theme!";
                    result.renderObject = null;
                    result.theme = null;
                } else {
                    // My-theme entries load through loadThemeObject by filename, unlike list
                    // themes, which use loadRenderObject with themeFile.
                    RenderObject renderObject = ThemeStorage.loadThemeObject(contextRef.get(), theme.filename);

                    result.renderObject = renderObject;
                    result.theme = theme;
                    result.message = "Ok";
                }
            } else {
                // Any other theme type, including a null one, fails, because the == checks above
                // never throw.
                result.message = "Unable to change theme!";
                result.renderObject = null;
                result.theme = null;
            }

        } catch (Exception e) {
            result.message = "Unable to change theme!";
            result.renderObject = null;
            result.theme = null;
        }

        return result;
    }


}
