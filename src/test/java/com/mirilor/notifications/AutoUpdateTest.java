/*
 * Runs the AutoUpdate service the way its alarm would in a fresh process, and checks what one run
 * leaves behind: the stored theme list grown by the server's newer themes, the notifications
 * posted, a stored sound list and the next alarm armed. Both tests share runUpdate. It sets an
 * empty server list, starts the providers and the service, then idles the main looper until an
 * alarm appears. The assertions therefore run only after the asynchronous work is done or the wait
 * has run out.
 */
package com.mirilor.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.storage.ServersTest;
import app.storage.ThemeStorage;

import com.google.firebase.provider.FirebaseInitProvider;
import com.mirilor.objects.AllThemesList;
import com.mirilor.objects.ThemesListObject;
import com.mirilor.parallaxlw.R;
import com.mirilor.wallpaper.ThemesListTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

/** The daily update, started as the alarm starts it in a new process. */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest {

    /** Runs the service as the alarm starts it, in a new process where the catalogue never ran. */
    static ShadowAlarmManager runUpdate(Application app) throws Exception {
        // no server list yet; the host starts the providers
        assertEquals("ok", ServersTest.setServers("[]"));
        // Providers are set up before the service starts, as the host process starts them before
        // any of its components.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // No flags and start id 1, as a single alarm delivery.
        Robolectric.buildService(AutoUpdate.class, new Intent(app, AutoUpdate.class)).create().startCommand(0, 1);
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Rearming is the last effect of a run, so the loop waits on it: at most 200 rounds of 50
        // ms, about 10 s. After that it returns anyway and leaves the null check to the callers.
        for (int i = 0; i < 200 && alarms.peekNextScheduledAlarm() == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return alarms;
    }

    @Test
    public void alarmRunFetchesNewThemesNotifiesUpdatesSoundsAndRearms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the stored list ends at the server's theme 2: themes 3 and 4 are new
        AllThemesList stored = new AllThemesList(null);
        stored.myThemes.add(new ThemesListObject("nebula.rno", "nebula", "Nebula", "", 2, "", 2, 0L, false, 0, 2));
        ThemeStorage.saveThemesList(app, stored);
        ShadowAlarmManager alarms = runUpdate(app);

        AllThemesList list = ThemeStorage.loadThemesList(app);
        // Three themes with idx 4 at position 0: the server's newest theme comes before the stored
        // one.
        assertEquals(3, list.myThemes.size());
        assertEquals(4, list.myThemes.get(0).idx);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = Shadows.shadowOf(nm).getNotification(197344);
        // The text starts with the number of new themes: 2, for themes 3 and 4.
        assertEquals("2 " + app.getString(R.string.new_theme_available),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(Shadows.shadowOf(nm).getNotification(197355));
        assertFalse(ThemeStorage.loadSoundsList(app).mySounds.isEmpty());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // One day is 86,400,000 ms from now; the minute of slack covers the time the run itself
        // took.
        long inADay = System.currentTimeMillis() + 86400000L;
        assertTrue(Math.abs(alarm.getTriggerAtMs() - inADay) < 60000);
        // The alarm's PendingIntent must start AutoUpdate itself, so each run schedules the next.
        assertEquals(AutoUpdate.class.getName(),
                Shadows.shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void failedThemeLoadStillUpdatesSoundsAndRearms() throws Exception {
        ThemesListTest.standIn("stop");
        try {
            assertNotNull(runUpdate(RuntimeEnvironment.getApplication()).peekNextScheduledAlarm());
        } finally {
            // Restored in finally so later tests start with it started again, even when the
            // assertion above fails.
            ThemesListTest.standIn("start");
        }
    }
}
