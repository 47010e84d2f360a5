/*
 * Robolectric tests of the SoundsList activity: loading the sound list from the server and storing
 * it, tapping a row to download and play a sound and tapping again to stop it, deleting, merging a
 * refresh into a stored list, setting a sound as ringtone, notification or alarm, and asking for
 * write-settings access. Every test starts from setUp, which sets one server and blocks until its
 * callback runs, because the activity is opened only after servers are set. The open and row
 * helpers drive the UI, and until pumps the main looper so that background results reach it. Tests
 * share state through ThemeStorage files in the app's files and cache dirs and through the static
 * ThemeState.settings, so a test may rely on what earlier steps in it wrote.
 */
package com.mirilor.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.mirilor.mywallpapers.MakeWallpaperTest;
import com.mirilor.objects.AllSoundsList;
import com.mirilor.objects.NewSound;
import com.mirilor.objects.SoundInfo;
import com.mirilor.parallaxlw.R;
import com.mirilor.special.SoundPlayer;

import app.storage.Servers;
import app.storage.ThemeState;
import app.storage.ThemeStorage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The sounds list, from its start (the catalogue's FAB, whose servers are set first). */
@RunWith(RobolectricTestRunner.class)
public class SoundsListTest {
    private Application app;

    /** The host's media store, as far as the app and RingtoneManager use it: the last row written is kept. */
    public static class MediaStore extends ContentProvider {
        /**
         * Static so the test can read, after the app's write, the bytes sent to the row inserted
         * last; each insert swaps in a new stream, so after each ringtone case it holds only that
         * case's file.
         */
        static ByteArrayOutputStream written;
        /**
         * Starts at 0 and is pre-incremented, so the first insert gets id 1 and later ones 2, 3
         * and so on; ids are never reused within one provider instance.
         */
        private int rows;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "audio/mpeg"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // The new id is appended to the uri the caller gave, for example .../media/x becomes
            // .../media/x/1.
            Uri row = ContentUris.withAppendedId(uri, ++rows);
            // Registering the stream with the shadow content resolver makes an openOutputStream on
            // the returned row write into written; it must happen before returning, because the
            // caller opens the stream on that uri.
            shadowOf(getContext().getContentResolver()).registerOutputStream(row, written = new ByteArrayOutputStream());
            return row;
        }
    }

    /**
     * Polls up to 100 times, about 10 seconds, and idles the main looper each round so that
     * callbacks posted by background work can run; the final assertTrue fails the test if the
     * condition never held.
     */
    static void until(BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; i < 100 && !ok.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(ok.getAsBoolean());
    }

    /**
     * Returns the text of every snackbar message in the activity's window, found by walking the
     * whole view tree from the decor view; the list is empty when no bar is shown.
     */
    static List<String> bars(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // Matches on Material's snackbar_text id and casts to TextView, so any view carrying that
        // id must be a TextView.
        if (v.getId() == com.google.android.material.R.id.snackbar_text) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A one-element array is used because the lambda can only capture an effectively final
        // local.
        boolean[] set = {false};
        Servers.Companion.setServersFromConfig(app, "[{\"ip\":\"127.0.0.1\",\"lat\":49.4075,\"lng\":11.1649}]", 5000, r -> set[0] = true);
        until(() -> set[0]);
    }

    /**
     * Builds and sets up the activity, then waits until the adapter exists, at least one row has
     * been laid out and the refresh spinner has stopped, which means the server's list is on
     * screen.
     */
    private SoundsList open() throws InterruptedException {
        SoundsList list = Robolectric.buildActivity(SoundsList.class).setup().get();
        until(() -> list.adapter != null && list.soundsView.getChildCount() > 0 && !list.refreshLayout.isRefreshing());
        return list;
    }

    /**
     * Looks the sound up by file name in the activity's list, scrolls to it so the RecyclerView
     * binds that row, and idles the looper so the layout pass runs before asking the layout
     * manager; gives null only when no entry has that file name.
     */
    private View row(SoundsList list, String file) {
        for (int i = 0; i < list.sounds.mySounds.size(); i++)
            if (list.sounds.mySounds.get(i).file_name.equals(file)) {
                list.soundsView.scrollToPosition(i);
                ShadowLooper.idleMainLooper();
                return list.soundsView.getLayoutManager().findViewByPosition(i);
            }
        return null;
    }

    private void install(String file) {
        // Installs a sound without the server: three known bytes are saved under the file name,
        // and the ringtone test later checks that exactly these bytes reach the media store.
        SoundInfo info = new SoundInfo(2, "Beep", file, "", "", true, false, 0, 0);
        ThemeStorage.saveSound(app, new NewSound(new byte[]{1, 2, 3}, info, null), file);
    }

    @Test
    public void listIsLoadedAndStoredTapDownloadsAndPlaysTapAgainStopsDeleteRemoves() throws Exception {
        SoundsList list = open();
        List<SoundInfo> stored = ThemeStorage.loadSoundsList(app).mySounds;
        assertEquals(list.sounds.mySounds.size(), stored.size());
        // The server's list has three sounds, and the stored copy must match what the activity
        // shows.
        assertEquals(3, stored.size());

        String played = new File(app.getCacheDir(), "play.snd").getAbsolutePath();
        // ShadowMediaPlayer needs media info for a data source before it can prepare it; 60000 ms
        // of duration and no preparation delay keep the sound playing while the test checks it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(played), new ShadowMediaPlayer.MediaInfo(60000, 0));
        assertEquals(SoundInfo.Status.MISSING, ThemeStorage.getSoundStatus(app, "chime.wav"));
        // The play button on a missing sound first downloads it, then plays it from play.snd in
        // the cache dir.
        row(list, "chime.wav").findViewById(R.id.theme_pw).performClick();
        until(SoundPlayer::isPlaying);
        assertEquals(SoundInfo.Status.INSTALLED, ThemeStorage.getSoundStatus(app, "chime.wav"));
        // A standard WAV header is 44 bytes, so a longer file carries sample data.
        assertTrue(new File(played).length() > 44); // the WAV the server made

        row(list, "chime.wav").findViewById(R.id.theme_pw).performClick();
        assertFalse(SoundPlayer.isPlaying());
        // A second tap stops playback, and -1 means no row is marked as playing.
        assertEquals(-1, list.playingPosition);

        // On an installed sound the action button opens a delete confirmation, whose positive
        // button deletes the file.
        row(list, "chime.wav").findViewById(R.id.action).performClick();
        MakeWallpaperTest.noBarUp();
        list.dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(SoundInfo.Status.MISSING, ThemeStorage.getSoundStatus(app, "chime.wav"));
        // The message's themeName placeholder is replaced by the sound's title.
        assertTrue(bars(list).contains(app.getString(R.string.ring_deleted).replace("themeName", "Chime")));

        // the next start within a day shows the stored list and asks the server nothing
        SoundsList again = Robolectric.buildActivity(SoundsList.class).setup().get();
        // Deleting removes only the sound file, so the stored list still has three entries; the
        // new activity shows it without starting a refresh.
        assertEquals(3, again.adapter.getItemCount());
        assertFalse(again.refreshLayout.isRefreshing());
    }

    @Test
    public void refreshPutsOnlyNewerSoundsOnTopOfTheShownRows() throws Exception {
        // Stores a list holding only Chime, so the refresh below must add the server's other two
        // sounds.
        AllSoundsList old = new AllSoundsList(null);
        old.mySounds.add(new SoundInfo(1, "Chime", "chime.wav", "", "", true, false, 0, 0));
        ThemeStorage.saveSoundsList(app, old);
        ThemeState.settings.setTokensCostsUpdated(true); // as an earlier load left it, today
        ThemeState.settings.lastSoundListUpdate = System.currentTimeMillis();
        SoundsList list = Robolectric.buildActivity(SoundsList.class).setup().get();
        // onRefresh is called directly, as a pull-to-refresh would call it, to force a fetch
        // despite the list being marked as fresh.
        new SoundsRefreshCallback(list).onRefresh();
        until(() -> !list.refreshLayout.isRefreshing());
        List<String> files = new ArrayList<>();
        for (SoundInfo s : ThemeStorage.loadSoundsList(app).mySounds) files.add(s.file_name);
        // Newer server sounds come first and the stored Chime stays last, with no duplicate.
        assertEquals(List.of("hum.wav", "beep.wav", "chime.wav"), files);
        assertEquals(3, list.adapter.getItemCount());
        View shown = null;
        // After the loop, shown is the Chime row, which the tap below uses.
        for (String title : new String[]{"Hum", "Beep", "Chime"}) {
            shown = row(list, title.toLowerCase() + ".wav");
            assertEquals(title, ((TextView) shown.findViewById(R.id.theme_title)).getText().toString());
        }
        // a tap on the Chime row plays chime
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(app.getCacheDir(), "play.snd").getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        shown.findViewById(R.id.theme_pw).performClick();
        until(SoundPlayer::isPlaying);
        assertEquals(SoundInfo.Status.INSTALLED, ThemeStorage.getSoundStatus(app, "chime.wav"));
        // Only the tapped sound was downloaded.
        assertEquals(SoundInfo.Status.MISSING, ThemeStorage.getSoundStatus(app, "hum.wav"));
    }

    @Test
    public void setAsRingtoneNotificationAndAlarmSetsTheDefaultAndShowsTheBar() throws Exception {
        // Registers the media store under the media authority so that the app's and
        // RingtoneManager's inserts reach it.
        Robolectric.setupContentProvider(MediaStore.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        install("beep.wav");
        SoundsList list = open();
        // Each case gives the dialog button to press, the RingtoneManager type it must set and the
        // message expected in the bar.
        int[][] cases = {{R.id.set_ringtone, RingtoneManager.TYPE_RINGTONE, R.string.ring_ch},
                {R.id.set_notif, RingtoneManager.TYPE_NOTIFICATION, R.string.notif_ch},
                {R.id.set_alarm, RingtoneManager.TYPE_ALARM, R.string.alarm_ch}};
        for (int[] c : cases) {
            // Each type starts unset, so each case proves that its own button set it.
            assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, c[1]));
            row(list, "beep.wav").findViewById(R.id.set_btn).performClick();
            MakeWallpaperTest.noBarUp();
            // The set button opens a dialog whose custom view holds the three choice buttons.
            list.dialog.getCustomView().findViewById(c[0]).performClick();
            until(() -> RingtoneManager.getActualDefaultRingtoneUri(app, c[1]) != null);
            until(() -> bars(list).contains(app.getString(c[2])));
            assertArrayEquals(new byte[]{1, 2, 3}, MediaStore.written.toByteArray());
        }
        // Setting the sound also records it as the active sound in the stored settings.
        assertEquals("beep.wav", ThemeStorage.loadSettings(app).getactiveSound().file_name);
    }

    @Test
    public void refusedWriteSettingsKeepsTheSoundPending() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        install("beep.wav");
        SoundsList list = open();
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        // With the write-settings app op errored, the app lacks permission to change system
        // settings.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // Captured before the click, so the asserts below show that the set button opens no new
        // dialog while access is refused.
        Object shown = list.dialog; // the rate prompt opens here
        row(list, "beep.wav").findViewById(R.id.set_btn).performClick();
        // Instead of the set dialog, the app asks the system for write-settings access through an
        // activity started for a result.
        Intent ask = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());
        assertEquals(shown, list.dialog);

        // A cancelled result while the op is still refused opens nothing.
        shadowOf(list).receiveResult(ask, Activity.RESULT_CANCELED, null); // still refused
        assertEquals(shown, list.dialog);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Once access is allowed, an OK result goes on to the set dialog for the pending sound.
        shadowOf(list).receiveResult(ask, Activity.RESULT_OK, null);
        assertNotNull(list.dialog.getCustomView().findViewById(R.id.set_ringtone));
        assertEquals("beep.wav", ThemeStorage.loadSettings(app).getactiveSound().file_name);
    }
}
