/*
 * Refreshes the catalogues in the background and shows each of two promo notices at most once. Its
 * progress is kept in the shared ThemeState.settings object and saved through ThemeStorage.
 * onCreate does the work, and onStartCommand adds nothing to the default. Each download task is
 * held in a field so that a restart cancels the one still running. onDestroy cancels both tasks
 * before arming the alarm again one day ahead.
 */
package com.mirilor.notifications;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.util.Log;

import app.storage.Servers;
import app.storage.ThemeState;
import app.storage.ThemeStorage;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mirilor.parallaxlw.R;
import com.mirilor.wallpaper.SoundsListDownloader;
import com.mirilor.wallpaper.ThemesListDownloader;

/**
 * Alarm-started service. The server list is set first, then the theme update runs and the sound
 * update is chained from its result. The daily alarm is re-armed both by the sound listener and
 * on destroy.
 */
public class AutoUpdate extends Service {

    /**
     * The last started sound and theme downloads, kept so that a new start or onDestroy can cancel
     * whichever is still running.
     */
    private SoundsListDownloader soundTask;
    private ThemesListDownloader themeTask;

    /**
     * This is called by the sound listener. Settings can be null in a fresh process, so they are
     * checked. Any exception is swallowed so that the alarm re-arm that follows in the listener
     * still runs.
     */
    final void postDuration() {
        try {
            if (ThemeState.settings != null)
                ThemeState.settings.postDurationFromAutoUpdate(getApplicationContext());
        } catch (Exception e) {}
    }

    /**
     * The shown flag is set and the settings saved right after posting, so later runs skip this
     * notice. The method reads settings without a null check and relies on onCreate's early
     * return.
     */
    private void showPromoNotif() {
        if (!ThemeState.settings.isPromoNotifShown()) {
            PromoNotifier.showPromoNotif(getApplicationContext(), 197355);
            ThemeState.settings.setPromoNotifShown(true);
            ThemeStorage.saveSettings(getApplicationContext(), ThemeState.settings);
        }
    }

    private void showPromoNotif2() {
        if (!ThemeState.settings.isPromoNotifShown2()) {
            PromoNotifier.showPromoNotif2(getApplicationContext(), 197356);
            ThemeState.settings.setPromoNotifShown2(true);
            ThemeStorage.saveSettings(getApplicationContext(), ThemeState.settings);
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("AutoUpdate:", "Started..");
        // Without settings the promo methods would fail, because they read the settings directly.
        if (ThemeState.settings == null) {
            Log.e("AutoUpdate:", "SsettingsObject == null... update canceled");
            return;
        }
        // The server fetch finishes through a callback, so the promo notices below do not wait for
        // it.
        fetchServers();
        showPromoNotif();
        showPromoNotif2();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The process may be new, with no server list yet: it is set from the remote-config defaults as
     * the catalogue sets it, and the theme update starts from its callback.
     */
    private void fetchServers() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        Servers.Companion.setServersFromConfig(this, remoteConfig.getString("servers_json"),
                (int) remoteConfig.getLong("check_timeout"), new AutoUpdateServersListener(this));
    }

    /**
     * Any running theme download is cancelled before a new one replaces it in the field. Failures
     * while cancelling are ignored so that the new task always starts.
     */
    final void startThemeUpdate() {
        if (themeTask != null) {
            try {
                themeTask.cancel(true);
            } catch (Exception e) {}
        }
        themeTask = new ThemesListDownloader(this, 0, true, false, new AutoUpdateThemeListener(this), null);
        themeTask.execute();
    }

    /**
     * AutoUpdateThemeListener calls this after the theme result arrives. Any earlier sound task is
     * cancelled first, in the same way as the theme task.
     */
    final void startSoundUpdate() {
        if (soundTask != null) {
            try {
                soundTask.cancel(true);
            } catch (Exception e) {}
        }
        soundTask = new SoundsListDownloader(this, 0, null, true, new AutoUpdateSoundListener(this));
        soundTask.execute();

    }

    @Override
    public void onDestroy() {
        Log.e("AutoUpdate", "Stopped");
        if (soundTask != null) {
            try {
                soundTask.cancel(true);
            } catch (Exception e) {}
        }
        if (themeTask != null) {
            try {
                themeTask.cancel(true);
            } catch (Exception e) {}
        }
        // scheduleAlarm cancels the pending alarm first. Re-arming here and again in the sound
        // listener therefore still leaves a single alarm.
        AlarmScheduler.scheduleAlarm(getApplicationContext(), DateUtils.DAY_IN_MILLIS);
        super.onDestroy();

    }

}
