/*
 * Activates a randomly chosen stored theme in the background. It picks a stored file, loads its
 * render data and finds the catalogue entry with the same theme name. It then makes that entry
 * active in the shared settings, saves them and broadcasts a theme-change action. The listener is
 * told when the task ends, whether it completed or was cancelled, and receives no result. The
 * context is held weakly so the task does not keep it alive.
 */
package com.mirilor.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.storage.ThemeState;
import app.storage.ThemeStorage;

import com.mirilor.objects.RenderObject;
import com.mirilor.objects.ThemesListObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Random;

public class RandomThemeTask extends AsyncTask<Void, Void, ThemesListObject> {

    /**
     * get() is called again at each use and returns null once the context has been collected.
     */
    WeakReference<Context> contextRef;
    OnFinishedListener listener;

    public RandomThemeTask(Context context, OnFinishedListener listener) {
        contextRef = new WeakReference<>(context);
        this.listener = listener;
    }

    /**
     * AsyncTask calls either onCancelled or onPostExecute on the main thread. Notifying from both
     * means the listener hears exactly once either way.
     */
    @Override
    protected void onCancelled(ThemesListObject themesListObject) {
        super.onCancelled(themesListObject);
        if (listener != null)
            listener.onFinished();
    }

    @Override
    protected void onPostExecute(ThemesListObject themesListObject) {
        super.onPostExecute(themesListObject);
        if (listener != null)
            listener.onFinished();
    }

    @Override
    protected ThemesListObject doInBackground(Void... voids) {
        return pickRandomTheme();
    }

    public interface OnFinishedListener {
        void onFinished();
    }

    private ThemesListObject pickRandomTheme() {
        ThemesListObject randomTheme = null;
        try {
            File[] list = ThemeStorage.listStoredFiles(contextRef.get());
            // A null list, or one with zero or one file, ends the pick with no change and a null
            // result.
            if (list == null || list.length < 2) return randomTheme;
            // The range is 0 to length - 1: every stored file can be picked.
            int index = new Random().nextInt(list.length);
            RenderObject renderObject = ThemeStorage.loadRenderObject(contextRef.get(),
                    list[index].getName());
            // The first catalogue entry whose themeName equals the loaded render object's name
            // wins. If none matches, randomTheme stays null and nothing is saved or broadcast.
            for (ThemesListObject theme : ThemeStorage.loadThemesList(contextRef.get()).myThemes)
                if (theme.themeName.equals(renderObject.themeName)) {
                    randomTheme = theme;
                    break;
                }

            if (randomTheme != null) {
                ThemeState.settings.setActiveTheme(randomTheme, renderObject, contextRef.get());
                ThemeStorage.saveSettings(contextRef.get(), ThemeState.settings);

                // Any receiver registered for this action learns that the active theme changed.
                Intent changeIntent = new Intent("com.mirilor.wallpaper.change.theme");
                contextRef.get().sendBroadcast(changeIntent);
            }

        } catch (Exception ignored) {
        }
        // Exceptions are swallowed. The result can still be non-null if the failure came after the
        // match, for example while saving or broadcasting.
        return randomTheme;
    }
}
