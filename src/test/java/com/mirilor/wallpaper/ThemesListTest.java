/*
 * Robolectric tests of the ThemesList3DMOBI catalogue against a content server that
 * ContentServerListener starts in the test JVM: filling and storing the list, the error bar when
 * loading fails, sorting, categories and search, likes, downloading and cancelling, deleting, the
 * rate prompt on back, cleaning orphaned layers with the battery dialog, the order of
 * pre-installed themes and reuse of rows. The start helper opens the activity and waits for a
 * filled list, row forces a layout pass so that a row's holder exists, dialog and press act on the
 * newest MaterialDialog, and holdTasks blocks the AsyncTask queue to fix the order of background
 * work. Tests share state through files in the app's files dir and the static ThemeState.settings.
 */
package com.mirilor.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mirilor.mywallpapers.MakeWallpaperTest;
import com.mirilor.objects.PreviewData;
import com.mirilor.objects.SettingsObject;
import com.mirilor.objects.ThemesListObject;
import com.mirilor.parallaxlw.R;
import com.mirilor.special.ThemesAdapter;
import com.mirilor.special.View3D;

import app.storage.Servers;
import app.storage.ThemeState;
import app.storage.ThemeStorage;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** The theme catalogue against the content-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ThemesListTest {

    @Before
    public void setUp() throws Exception {
        // Robolectric creates no manifest providers, so this sets up FirebaseInitProvider, which
        // initializes FirebaseApp before any activity needs it; without it,
        // FirebaseApp.getInstance throws IllegalStateException.
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class);
    }

    /**
     * Idles the main looper every 20 ms until the condition holds, and fails the test after 10
     * seconds.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    static ThemesList3DMOBI start() throws InterruptedException {
        ThemesList3DMOBI a = Robolectric.buildActivity(ThemesList3DMOBI.class).setup().get();
        // Waits for at least one row and for the refresh to end, so the server's list has been
        // shown.
        waitFor(() -> a.adapter.getItemCount() > 0 && !a.refreshLayout.isRefreshing());
        return a;
    }

    static View row(ThemesList3DMOBI a, int pos) {
        RecyclerView rv = a.findViewById(R.id.themes_ls);
        // Robolectric does not lay out views by itself, so the list is measured and laid out at
        // 1080 by 4000 pixels to bind the holders for the rows that fit; a position that was not
        // laid out has no holder, and the next line then throws NullPointerException.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static MaterialDialog dialog() {
        // The cast assumes that the latest dialog is a MaterialDialog; it throws
        // ClassCastException otherwise and gives null when no dialog was shown.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void press(DialogAction which) {
        dialog().getActionButton(which).performClick();
        // Idling after the click lets the work the click posted run before the test checks its
        // result.
        ShadowLooper.idleMainLooper();
    }

    static String bar(ThemesList3DMOBI a) {
        // Returns the first snackbar text found in the coordinator layout, or null when no bar is
        // shown.
        TextView t = a.coordinatorLayout.findViewById(com.google.android.material.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    static String names(List<ThemesListObject> list) {
        // Joins the theme names with spaces and trims the last one off; an empty list gives an
        // empty string.
        StringBuilder b = new StringBuilder();
        for (ThemesListObject t : list) b.append(t.themeName).append(' ');
        return b.toString().trim();
    }

    /** Holds the AsyncTask queue until the latch is counted down. */
    static CountDownLatch holdTasks() {
        // AsyncTask.execute runs tasks one at a time on the serial executor, so every task queued
        // after this one waits until the latch is counted down.
        CountDownLatch hold = new CountDownLatch(1);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... v) {
                try {
                    // If interrupted, the task just ends, which also releases the queue.
                    hold.await();
                } catch (InterruptedException e) {
                }
                return null;
            }
        }.execute();
        return hold;
    }

    static boolean exists(String file) {
        // Checks the app's files dir, where ThemeStorage saves themes and layers.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), file).exists();
    }

    @Test
    public void catalogueFillsFromServerAndFailingServerShowsErrorBar() throws Exception {
        ThemesList3DMOBI a = start();
        // Themes appear in the server's order, and the same four are stored.
        assertEquals("Meadow Skyline Nebula Forest", names(a.adapter.getThemes()));
        assertEquals(4, ThemeStorage.loadThemesList(a).myThemes.size());
        View nebula = row(a, 2);
        assertEquals("Nebula", ((TextView) nebula.findViewById(R.id.theme_title)).getText());
        // allLikes is keyed by a theme's idx, as the popularity check below uses it; the count is
        // shown after a leading space.
        assertEquals(" " + a.allThemes.allLikes.get(2).likes, ((TextView) nebula.findViewById(R.id.like_chk)).getText());
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.new_iv).getVisibility()); // 2 days old
        assertEquals(View.INVISIBLE, nebula.findViewById(R.id.new_iv).getVisibility()); // 60 days old
        // the preview image arrives: its callback gives the row its download button
        waitFor(() -> ((ImageButton) row(a, 2).findViewById(R.id.action)).getDrawable() != null);

        // the server stops answering: pull-to-refresh shows the error bar
        boolean[] set = {false};
        // Switches to a single server at another loopback address that the test expects to leave
        // unanswered, then waits for the switch to finish.
        Servers.Companion.setServersFromConfig(a, "[{\"ip\":\"127.0.0.2\",\"lat\":0,\"lng\":0}]", 500, r -> set[0] = true);
        waitFor(() -> set[0]);
        a.refreshLayout.setRefreshing(false);
        MakeWallpaperTest.noBarUp();
        // onRefresh is called directly, as a pull-to-refresh would call it.
        new RefreshListener(a).onRefresh();
        waitFor(() -> !a.refreshLayout.isRefreshing());
        assertEquals(a.getString(R.string.error_data), bar(a));
    }

    /** Stops or starts the content stand-in; it runs outside Robolectric's sandbox (ContentServerListener). */
    public static void standIn(String call) throws Exception {
        // Goes through the system class loader to reach the server class that the run listener
        // loaded outside Robolectric's sandbox, then calls the named static no-argument method;
        // the tests use stop and start.
        ClassLoader.getSystemClassLoader().loadClass("server.ContentServer").getMethod(call).invoke(null);
    }

    @Test
    public void failedLoadShowsTheStoredListWithTheErrorBar() throws Exception {
        start(); // wplst.lst is written
        // With the server stopped, the next start can only fall back on the stored list.
        standIn("stop");
        try {
            MakeWallpaperTest.noBarUp();
            ThemesList3DMOBI a = Robolectric.buildActivity(ThemesList3DMOBI.class).setup().get();
            waitFor(() -> bar(a) != null && !a.refreshLayout.isRefreshing());
            assertEquals(a.getString(R.string.error_data), bar(a));
            assertEquals("Meadow Skyline Nebula Forest", names(a.adapter.getThemes()));
            assertEquals("Nebula", ((TextView) row(a, 2).findViewById(R.id.theme_title)).getText());
            // The category menu is also rebuilt from the stored list.
            assertEquals("Space", ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(2).getTitle());
        } finally {
            // Restarted in finally, so that later tests in the run still find the server even if
            // an assert fails.
            standIn("start");
        }
    }

    @Test
    public void sortsCategoryAndSearchReorderTheGrid() throws Exception {
        ThemesList3DMOBI a = start();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.popularity));
        List<ThemesListObject> list = a.adapter.getThemes();
        for (int i = 1; i < list.size(); i++)
            assertTrue(a.allThemes.allLikes.get(list.get(i - 1).idx).likes >= a.allThemes.allLikes.get(list.get(i).idx).likes);
        // Marks theme idx 1 as liked in the in-memory settings; the my-likes order then puts
        // Forest, the theme liked here, first.
        ThemeState.settings.likethis(1);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.mylikes));
        assertEquals("Forest", a.adapter.getThemes().get(0).themeName);

        // the server's categories are in the menu and order the grid
        Toolbar bar = a.findViewById(R.id.toolbar);
        assertEquals("Space", bar.getMenu().findItem(2).getTitle());
        // Menu item 2 is a category from the server, and choosing it moves its theme to the top.
        a.onOptionsItemSelected(bar.getMenu().findItem(2));
        assertEquals("Nebula", a.adapter.getThemes().get(0).themeName);

        SearchView search = (SearchView) bar.getMenu().findItem(R.id.app_bar_search).getActionView();
        search.setIconified(false);
        // Submitting the query puts the matching theme first.
        search.setQuery("city", true);
        assertEquals("Skyline", a.adapter.getThemes().get(0).themeName);
        search.setQuery("", false);
        // Clearing the query and closing the search view brings back the server's order.
        search.setIconified(true);
        assertEquals("Meadow Skyline Nebula Forest", names(a.adapter.getThemes()));
    }

    @Test
    public void likePostsAndCounts() throws Exception {
        ThemesList3DMOBI a = start();
        // Row 0 is Meadow, whose likes are kept under idx 4.
        int before = a.allThemes.allLikes.get(4).likes;
        CheckBox like = row(a, 0).findViewById(R.id.like_chk);
        like.performClick();
        // The click raises the shown count at once and stores the like in the settings file, ahead
        // of any reload.
        assertEquals(" " + (before + 1), like.getText());
        assertTrue(ThemeStorage.loadSettings(a).doIlikeThis(4));
        // the reload runs after the post on the same task queue
        a.loadThemes(true);
        waitFor(() -> !a.refreshLayout.isRefreshing());
        // The reload shows that the server counted the like.
        assertEquals(before + 1, a.allThemes.allLikes.get(4).likes);

        like = row(a, 0).findViewById(R.id.like_chk);
        like.performClick();
        // A second click takes the like back, locally and on the server.
        assertFalse(ThemeStorage.loadSettings(a).doIlikeThis(4));
        a.loadThemes(true);
        waitFor(() -> !a.refreshLayout.isRefreshing());
        assertEquals(before, a.allThemes.allLikes.get(4).likes);
    }

    @Test
    public void downloadSavesObjectAndLayersAndCancelStopsIt() throws Exception {
        ThemesList3DMOBI a = start();
        // cancel: the task queue is held so the download cannot finish before cancel is pressed
        CountDownLatch hold = holdTasks();
        row(a, 0).findViewById(R.id.action).performClick();
        // The action button on a theme that is not installed asks before downloading.
        assertEquals(a.getString(R.string.download_ask).replace("themeName", "Meadow"), dialog().getContentView().getText().toString());
        press(DialogAction.POSITIVE);
        // While the download runs, the negative button is shown as its cancel button.
        assertEquals(View.VISIBLE, dialog().getActionButton(DialogAction.NEGATIVE).getVisibility());
        press(DialogAction.NEGATIVE);
        // The queue is released only after cancel, so the download task runs already cancelled.
        hold.countDown();
        waitFor(() -> a.downloadTask.getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(a.downloadTask.isCancelled());
        // A cancelled download leaves no object file behind.
        assertFalse(exists("meadow.rno"));

        row(a, 0).findViewById(R.id.action).performClick();
        press(DialogAction.POSITIVE);
        waitFor(() -> a.allThemes.myThemes.get(0).status == ThemesListObject.Status.INSTALLED);
        for (String f : new String[]{"meadow.rno", "meadow_back.webp", "meadow_middle.webp", "meadow_front.webp"})
            assertTrue(f, exists(f));
        // After downloading, the app offers to set the theme as the live wallpaper.
        assertEquals(a.getString(R.string.set_lwp).replace("themeName", "Meadow"), dialog().getContentView().getText().toString());
    }

    @Test
    public void deleteRemovesFilesAndRow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Writing Skyline's four files beforehand makes it installed when the list loads.
        for (String f : new String[]{"skyline.rno", "skyline_back.webp", "skyline_middle.webp", "skyline_front.webp"})
            ThemeStorage.saveBytes(app, new byte[]{1}, f);
        ThemesList3DMOBI a = start();
        assertEquals(ThemesListObject.Status.INSTALLED, a.allThemes.myThemes.get(1).status);
        row(a, 1).findViewById(R.id.action).performClick();
        MakeWallpaperTest.noBarUp();
        press(DialogAction.POSITIVE);
        // Confirming the delete removes Skyline's row from the grid as well as its files.
        assertEquals("Meadow Nebula Forest", names(a.adapter.getThemes()));
        assertEquals(3, a.adapter.getItemCount());
        assertFalse(exists("skyline.rno") || exists("skyline_back.webp") || exists("skyline_middle.webp") || exists("skyline_front.webp"));
        assertEquals(a.getString(R.string.theme_deleted).replace("themeName", "Skyline"), bar(a));
    }

    @Test
    public void backAfter48HoursAsksForRatingAndNeverIsStored() throws Exception {
        ThemesList3DMOBI a = start();
        ThemeState.settings.ratePrompt = SettingsObject.RatePrompt.ASK;
        // 47 hours since the last prompt is under the 48-hour gap, so back finishes without
        // asking.
        ThemeState.settings.lastRatePrompt = System.currentTimeMillis() - 47 * 3600_000L;
        a.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(a.isFinishing());

        a = start();
        // At 49 hours the rating dialog opens and the activity stays.
        ThemeState.settings.lastRatePrompt = System.currentTimeMillis() - 49 * 3600_000L;
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.rate_title), dialog().getTitleView().getText());
        press(DialogAction.NEGATIVE);
        // The negative button stores NEVER in the settings file, and the activity then finishes.
        assertEquals(SettingsObject.RatePrompt.NEVER, ThemeStorage.loadSettings(a).ratePrompt);
        assertTrue(a.isFinishing());
    }

    @Test
    public void orphanedLayerOffersCleanAndBatteryDialogOpensSetting() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // gone.back is removed by the clean while my.back survives it, as the checks below show.
        ThemeStorage.saveBytes(app, new byte[]{1}, "gone.back");
        ThemeStorage.saveBytes(app, new byte[]{1}, "my.back");
        // The manufacturer is set through ShadowBuild; with it, the test expects the battery
        // dialog to follow the clean.
        ShadowBuild.setManufacturer("Xiaomi");
        ThemesList3DMOBI a = Robolectric.buildActivity(ThemesList3DMOBI.class).setup().get();
        // The clean dialog comes up at start, so the test waits for it rather than for the list.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(a.getString(R.string.clean_title), dialog().getTitleView().getText());
        press(DialogAction.POSITIVE);
        // Waits both for the orphaned file to go and for the list to load, since the battery
        // dialog is checked next.
        waitFor(() -> !exists("gone.back") && a.adapter.getItemCount() > 0);
        assertTrue(exists("my.back"));

        assertEquals(a.getString(R.string.saver_set), dialog().getContentView().getText().toString());
        press(DialogAction.POSITIVE);
        // The positive button opens the system's battery optimization settings.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void preInstalledThemesSortLastInEveryOrder() {
        ThemesList3DMOBI a = Robolectric.buildActivity(ThemesList3DMOBI.class).setup().get();
        ThemesListObject few = new ThemesListObject("few.rno", "few", "Few", "", 1, "", 1, 0, false, 0, 1);
        ThemesListObject many = new ThemesListObject("many.rno", "many", "Many", "", 1, "", 2, 0, false, 0, 1);
        // Built uses the other constructor, the one for pre-installed themes.
        ThemesListObject built = new ThemesListObject(1, 1, "Built", "", 1, false, 0, 1);
        a.allThemes.allLikes.put(1, new com.mirilor.objects.LikesAndInstalls(1, 1));
        a.allThemes.allLikes.put(2, new com.mirilor.objects.LikesAndInstalls(5, 5));
        java.util.ArrayList<ThemesListObject> list = new java.util.ArrayList<>(java.util.Arrays.asList(few, built, many));
        // LikesComparator is an inner class of the activity, so it is created through the activity
        // instance.
        java.util.Collections.sort(list, a.new LikesComparator());
        // Many's larger like count puts it before Few, and the pre-installed theme comes last.
        assertEquals("Many Few Built", names(list));
        // a search among many themes, half of them pre-installed
        list.clear();
        // 32 entries alternate, so there are 16 of each.
        for (int i = 0; i < 32; i++) list.add(i % 2 == 0 ? built : few);
        a.allThemes.myThemes = list;
        a.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "few"));
        // The 16 Few entries fill positions 0 to 15 and the pre-installed entries begin at 16.
        assertEquals("Few", a.adapter.getThemes().get(15).themeName);
        assertEquals("Built", a.adapter.getThemes().get(16).themeName);
    }

    @Test
    public void reusedRowShowsItsNewThemeOnly() throws Exception {
        ThemesList3DMOBI a = start();
        // Waiting here caches Meadow's preview before the queue is held.
        waitFor(() -> ((ImageButton) row(a, 0).findViewById(R.id.action)).getDrawable() != null); // Meadow's preview is cached
        ThemesAdapter.ThemeViewHolder h = (ThemesAdapter.ThemeViewHolder) ((RecyclerView) a.findViewById(R.id.themes_ls)).getChildViewHolder(row(a, 0));
        CountDownLatch hold = holdTasks();
        // the row waits for another theme's preview, then is reused for Meadow
        a.adapter.getThemes().add(new ThemesListObject("gone.rno", "gone", "Gone", "", 1, "", 9, 0, false, 0, 1));
        a.adapter.onBindViewHolder(h, 4);
        a.adapter.onViewRecycled(h);
        // The holder is bound to Gone, whose preview fetch waits on the held queue, then recycled
        // and bound back to Meadow.
        a.adapter.onBindViewHolder(h, 0);
        // a preview download cancelled while it waits tells its caller
        boolean[] told = {false};
        PreviewDownloadTask task = new PreviewDownloadTask(a, a.allThemes.myThemes.get(1), null, new PreviewDownloadTask.DownloadCallback() {
            public void onPreviewReady(PreviewData p) {}
            public void onFinished() {}
            public void onCancel() {
                told[0] = true;
            }
        }, h.itemView);
        task.execute("");
        // Cancelled before it can run, so onCancel must be called when the queue reaches it.
        task.cancel(false);
        hold.countDown();
        // An empty task queued last on the serial queue finishes only after every earlier task, so
        // waiting for it waits for all of them.
        AsyncTask<Void, Void, Void> last = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... v) {
                return null;
            }
        }.execute();
        waitFor(() -> last.getStatus() == AsyncTask.Status.FINISHED);
        Field layers = View3D.class.getDeclaredField("layers");
        layers.setAccessible(true);
        // Reads View3D's private layers field by reflection: Meadow's row still has its layers
        // after Gone's preview task has ended.
        assertNotNull(layers.get(h.itemView.findViewById(R.id.theme_pw)));
        assertTrue(told[0]);

        // reused for a pre-installed theme (its preview cached under 4), the row offers no download
        a.adapter.getThemes().set(4, new ThemesListObject(4, 4, "Built", "", 1, false, 0, 1));
        a.adapter.onBindViewHolder(h, 4);
        h.itemView.findViewById(R.id.action).performClick();
        // For a pre-installed theme the action button opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
