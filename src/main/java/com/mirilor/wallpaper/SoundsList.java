/*
 * Lists downloadable sounds in a RecyclerView. onCreate shows the list cached by ThemeStorage,
 * then loadSounds sends a JSON request through SoundsListDownloader, and updateSounds diffs the
 * new list into the adapter and stores it in sounds.mySounds. Row actions arrive through
 * SoundActionListener, registered only between onResume and onPause, and lead to playSound,
 * setAsSound or a delete dialog. Playing loads an installed file or first downloads it while a
 * dialog shows, and setting a sound waits for write-settings and storage permission, replaying the
 * remembered sound from the permission or activity result. Every prompt is built by
 * showSoundDialog, which dismisses the dialog held in the dialog field before making a new one.
 */
package com.mirilor.wallpaper;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import app.storage.ThemeState;
import app.storage.ThemeStorage;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirilor.notifications.AlarmScheduler;
import com.mirilor.objects.AllSoundsList;
import com.mirilor.objects.ItemReq;
import com.mirilor.objects.ListReq;
import com.mirilor.objects.SettingsObject;
import com.mirilor.objects.SoundInfo;
import com.mirilor.parallaxlw.R;
import com.mirilor.special.MessageBar;
import com.mirilor.special.SoundListAdapter;
import com.mirilor.special.SoundPlayer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SoundsList extends AppCompatActivity implements SoundListAdapter.SoundActionListener {
    private String cancelTag = "cancel_tag";
    SwipeRefreshLayout refreshLayout;
    ProgressBar progressBar;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView soundsView;
    SoundListAdapter adapter;
    AllSoundsList sounds;
    /**
     * Set to true only in onDestroy.
     */
    boolean destroyed = false;
    SoundsListDownloader loadTask;
    SoundDownloadTask downloadTask;
    MaterialDialog dialog;
    CoordinatorLayout coordinator;
    /**
     * Row index of the sound marked as playing, or -1 when none; playSound uses it to unmark the
     * old row and to treat a second tap on the same row as stop.
     */
    int playingPosition = -1;
    /**
     * Remembered when setAsSound has to wait for a permission, so onActivityResult and
     * onRequestPermissionsResult can call setAsSound again with the same sound and row.
     */
    private SoundInfo pendingSound;
    private int pendingPosition;

    /**
     * Recursive view teardown: clears each background callback, visits children before
     * removeAllViews empties the group, and returns at once on null.
     */
    private void clearViewTree(View rootView) {
        if (rootView == null)
            return;

        if (rootView.getBackground() != null) {
            rootView.getBackground().setCallback(null);
        }
        if (rootView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) rootView).getChildCount(); i++) {
                clearViewTree(((ViewGroup) rootView).getChildAt(i));
            }
            ((ViewGroup) rootView).removeAllViews();
            rootView.setBackgroundResource(0);
        }
    }

    /**
     * The theme name replaces the "themeName" placeholder in the message.
     * adapter.notifyItemChanged is called only when the file was actually deleted.
     */
    final void deleteSoundFile(SoundInfo info, int position) {
        if (ThemeStorage.deleteFile(getApplicationContext(), info.file_name)) {
            MessageBar.show(this, coordinator, getString(R.string.ring_deleted).replace("themeName", info.theme_name), MessageBar.MessageType.INFO);
            adapter.notifyItemChanged(position);
        } else
            MessageBar.show(this, coordinator, getString(R.string.cant_find_ring).replace("themeName", info.theme_name), MessageBar.MessageType.ERROR);
    }

    /**
     * The diff is calculated before the adapter receives the new list and dispatched after, so its
     * change notifications describe the step from old to new; sounds.mySounds is replaced last.
     */
    void updateSounds(ArrayList<SoundInfo> newSounds) {
        SoundsDiffCallback diffCallback = new SoundsDiffCallback(this, newSounds);
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
        adapter.setSounds(newSounds);
        diffResult.dispatchUpdatesTo(adapter);

        sounds.mySounds = newSounds;
    }

    /**
     * Any running list task is cancelled first. The request id is 0 unless token costs are marked
     * updated and the cached list is non-empty, in which case the first sound's ID is sent and,
     * without force, a refresh less than a day after lastSoundListUpdate is skipped, e.g. five
     * hours later with force false it returns.
     */
    void loadSounds(boolean force) {
        if (loadTask != null)
            try {
                loadTask.cancel(true);
            } catch (Exception ignored) {
            }
        int id = 0;
        if (ThemeState.settings.isTokensCostsUpdated() && !sounds.mySounds.isEmpty()) {
            id = sounds.mySounds.get(0).ID;
            // skip the refresh within a day unless forced
            if (System.currentTimeMillis() - ThemeState.settings.lastSoundListUpdate < DateUtils.DAY_IN_MILLIS
                    && !force)
                return;
        }

        // A skipped refresh returns above this line, so the indicator is only switched on when a
        // request is really sent, and only if it is not already on.
        if (!refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(true);

        Gson ser = new Gson();
        ListReq req = new ListReq(getPackageName(), id);
        JSONObject jsonReq = null;
        try {
            // The request object is serialised by Gson and parsed into a JSONObject, whose string
            // form is what the task sends.
            jsonReq = new JSONObject(ser.toJson(req));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The task is kept in loadTask so a later call or onDestroy can cancel it.
        loadTask = new SoundsListDownloader(this, 0, sounds, false, new SoundsLoadCallback(this));
        loadTask.execute(new String[]{jsonReq.toString()});
    }

    /**
     * The market: scheme is tried first and the https store page is used when no app handles it.
     */
    final void openMarket() {
        String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * requestCode and resultCode are not checked; on API 23 and up the write-settings permission
     * is read again and the remembered sound is set only if it is now granted. Below API 23
     * nothing happens here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(getApplicationContext())) {
                if (pendingSound != null && pendingPosition > -1)
                    setAsSound(pendingSound, pendingPosition);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sounds_list);
        refreshLayout = findViewById(R.id.refresh_themes);
        final float density = getResources().getDisplayMetrics().density;
        // The pull distance is given in pixels, so 200 is scaled by screen density, e.g. density
        // 2.0 gives 400 px.
        int distance = (int) (200 * density);
        refreshLayout.setDistanceToTriggerSync(distance);
        refreshLayout.setOnRefreshListener(new SoundsRefreshCallback(this));
        setSupportActionBar(findViewById(R.id.toolbar));
        coordinator = findViewById(R.id.cont);
        FloatingActionButton soundsFa = findViewById(R.id.sounds_fa);
        soundsFa.setSize(FloatingActionButton.SIZE_NORMAL);
        findViewById(R.id.my_fa).setOnClickListener(new MyListClickListener(this));
        findViewById(R.id.themes_fa).setOnClickListener(new OpenThemesListClickListener(this));
        findViewById(R.id.settings_fa).setOnClickListener(new OpenSettingsClickListener(this));
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setItemPrefetchEnabled(false);
        soundsView = findViewById(R.id.themes_ls);
        soundsView.setLayoutManager(layoutManager);
        soundsView.setNestedScrollingEnabled(true);


        // A null cache becomes an empty AllSoundsList, and an empty cached list also leaves no
        // adapter attached; only a non-empty cache is shown right away.
        sounds = ThemeStorage.loadSoundsList(getApplicationContext());
        if (sounds == null)
            sounds = new AllSoundsList(null);
        else if (!sounds.mySounds.isEmpty()) {
            adapter = new SoundListAdapter(getApplicationContext(), R.layout.sounds_list_item, sounds.mySounds);
            soundsView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        // Not forced, so a cache refreshed within the last day is kept without a request.
        loadSounds(false);

        // 1000*60*60*24*2 is 172,800,000 ms, two days, which still fits in an int; the rate prompt
        // shows after that when ratePrompt is ASK or null.
        if ((System.currentTimeMillis() - ThemeState.settings.lastRatePrompt) > 1000 * 60 * 60 * 24 * 2) {
            if (ThemeState.settings.ratePrompt == SettingsObject.RatePrompt.ASK || ThemeState.settings.ratePrompt == null) {
                // PROMPT RATE
                showSoundDialog(null, SoundAction.PROMPT_RATE, 0);
            }
        }
    }

    /**
     * Checks three gates in order and stops at the first one that fails, storing the pending
     * sound: on API 23 and up the system write-settings page (request 200), below it a runtime
     * WRITE_SETTINGS request (1973), then storage permission on every version. Only when all pass
     * is the sound saved as active and the set dialog opened.
     */
    final void setAsSound(SoundInfo info, int position) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getApplicationContext())) {
                pendingSound = info;
                pendingPosition = position;
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 200);
                return;
            }
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
            pendingSound = info;
            pendingPosition = position;
            ActivityCompat.requestPermissions(
                    this, new String[]{Manifest.permission.WRITE_SETTINGS,},
                    1973);
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pendingSound = info;
            pendingPosition = position;
            ActivityCompat.requestPermissions(
                    this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,},
                    1973);
            return;
        }
        // Saving right after the change keeps the chosen sound in stored settings.
        ThemeState.settings.setActiveSound(info);
        ThemeStorage.saveSettings(getApplicationContext(), ThemeState.settings);
        showSoundDialog(info, SoundAction.SET_SOUND, position);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 1973 is handled. An empty result array is ignored, and the sound is set
        // again only if every result is granted, e.g. 1 granted of 1 gives success 1, equal to the
        // length.
        if (requestCode == 1973) {
            if (grantResults.length > 0) {
                int success = 0;
                for (int res : grantResults) {
                    if (res == PackageManager.PERMISSION_GRANTED)
                        success++;
                }
                if (success == grantResults.length)
                    if (pendingSound != null && pendingPosition > -1)
                        setAsSound(pendingSound, pendingPosition);
            }
        }
    }

    /**
     * Stops any playback and unmarks the previous row. Tapping the playing row again stops it:
     * with row 3 playing, a tap on 3 unmarks it, resets playingPosition to -1 and returns, while a
     * tap on 5 unmarks 3 and continues with 5.
     */
    final void playSound(SoundInfo info, int position) {
        if (SoundPlayer.isPlaying())
            SoundPlayer.stop();
        if (playingPosition != -1) {
            sounds.mySounds.get(playingPosition).setPlaying(false);
            adapter.notifyItemChanged(playingPosition);
            if (playingPosition == position) {
                playingPosition = -1;
                return;
            }
        }
        // From here on the new row counts as playing, including when the install prompt below
        // returns early.
        playingPosition = position;

        if (!ThemeState.enabled) {
            showSoundDialog(info, SoundAction.PROMPT_PLAY_STORE_INSTALL, position);
            return;
        }

        // An installed file is marked INSTALLED in the list and loaded for playback; position
        // indexes sounds.mySounds.
        if (ThemeStorage.getSoundStatus(SoundsList.this, info.file_name) == SoundInfo.Status.INSTALLED) {
            sounds.mySounds.get(position).status = SoundInfo.Status.INSTALLED;
            SoundLoadTask soundLoadTask = new SoundLoadTask(SoundsList.this, new SoundPlayCallback(this, position));
            soundLoadTask.execute(info);
        } else {
            // Only one download runs at a time; a previous one is cancelled first.
            if (downloadTask != null)
                try {
                    downloadTask.cancel(true);
                } catch (Exception ignored) {
                }

            // Show the download progress dialog
            showSoundDialog(info, SoundAction.DOWNLOADING, position);

            // The download request carries ThemeState.fileNames, the sound's ID and its file name.
            ItemReq req = new ItemReq(ThemeState.fileNames, info.ID, info.file_name);
            Gson ser = new Gson();
            JSONObject jsonReq = null;
            try {
                jsonReq = new JSONObject(ser.toJson(req));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The task is kept in downloadTask so a later download or onDestroy can cancel it; the
            // activity is also passed as a listener.
            downloadTask = new SoundDownloadTask(SoundsList.this, info,
                    new SoundInstallCallback(SoundsList.this, info, position), SoundsList.this);
            downloadTask.execute(jsonReq.toString());
        }

    }

    @Override
    protected void onPause() {
        // The adapter's listener is set through a static method, so it is cleared while paused to
        // drop row events, and playback stops with the screen.
        SoundListAdapter.setSoundActionListener(null);
        SoundPlayer.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        SoundListAdapter.setSoundActionListener(this);
        super.onResume();
    }

    @Override
    public void onSetSound(SoundInfo info, int position) {
        // Rows whose status is not INSTALLED are ignored.
        if (info.status != SoundInfo.Status.INSTALLED)
            return;
        setAsSound(info, position);
    }

    @Override
    public void onRemoveSound(SoundInfo info, int position) {
        showSoundDialog(info, SoundAction.DELETE_SOUND, position);
    }

    @Override
    public void onPlaySound(SoundInfo info, int position) {
        playSound(info, position);
    }

    @Override
    protected void onDestroy() {
        // Each task is cancelled in its own try so one failure does not skip the rest, and the
        // adapter is detached before the view tree is cleared.
        destroyed = true;
        if (loadTask != null)
            try {
                loadTask.cancel(true);
            } catch (Exception ignored) {
            }

        if (downloadTask != null)
            try {
                downloadTask.cancel(true);
            } catch (Exception ignored) {
            }

        if (dialog != null) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception ignored) {
            }
        }

        try {
            if (soundsView != null)
                soundsView.setAdapter(null);
            clearViewTree(findViewById(R.id.main_parent));
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The pull-to-refresh indicator is switched off whenever the screen stops.
        refreshLayout.setRefreshing(false);
        // Every stop re-arms the alarm one day ahead.
        AlarmScheduler.scheduleAlarm(getApplicationContext(), DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Titles and icons are "info" style for SET_SOUND, DOWNLOAD_SOUND and DOWNLOADING and
     * "warning" style otherwise, with PROMPT_RATE overriding both. PROMPT_PLAY_STORE_INSTALL is
     * the only action that keeps the hard-coded message. Every action except PROMPT_RATE and
     * PROMPT_PLAY_STORE_INSTALL reads info.theme_name for its message, so info may be null only
     * for those two.
     */
    private void showSoundDialog(SoundInfo info, SoundAction action, int position) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(SoundsList.this);

        String title = action == SoundAction.SET_SOUND ||
                action == SoundAction.DOWNLOAD_SOUND || action == SoundAction.DOWNLOADING ? getString(R.string.info) : getString(R.string.warning);

        if (action == SoundAction.PROMPT_RATE)
            title = getString(R.string.rate_title);

        builder.title(title);

        int icon = action == SoundAction.SET_SOUND ||
                action == SoundAction.DOWNLOAD_SOUND || action == SoundAction.DOWNLOADING ? R.drawable.notification : R.drawable.alert;

        String message = "If you want to download all Sounds for free you must purchase the app from PlayStore. Get it now?";

        if (action == SoundAction.DELETE_SOUND)
            message = getString(R.string.delete_lwp).replace("themeName", info.theme_name);
        else if (action == SoundAction.PROMPT_RATE)
            message = getString(R.string.rate_prompt);
        else if (action == SoundAction.DOWNLOADING)
            message = getString(R.string.downloading).replace("themeName", info.theme_name);
        else if (action == SoundAction.DOWNLOAD_SOUND)
            message = getString(R.string.download_ask).replace("themeName", info.theme_name);
        else if (action == SoundAction.SET_SOUND)
            message = getString(R.string.set_snd).replace("themeName", info.theme_name);

        if (action == SoundAction.PROMPT_RATE)
            icon = R.drawable.fivestar;

        builder.iconRes(icon);
        builder.cancelable(true);
        // For setting a sound, the message becomes the title and a custom view offers alarm,
        // notification and ringtone buttons, each bound to the same info.
        if (action == SoundAction.SET_SOUND) {
            builder.title(message);
            builder.customView(R.layout.sound_set_dialog, true);
            dialog = builder.build();
            dialog.getCustomView().findViewById(R.id.set_alarm).setOnClickListener(new SetAlarmClickListener(this, info));
            dialog.getCustomView().findViewById(R.id.set_notif).setOnClickListener(new NotificationClickListener(this, info));
            dialog.getCustomView().findViewById(R.id.set_ringtone).setOnClickListener(new RingtoneClickListener(this, info));
        } else if (action == SoundAction.DOWNLOADING) {
            builder.title(message);
            builder.customView(R.layout.progeress_bar_r, true);
            dialog = builder.build();
            progressBar = dialog.getCustomView().findViewById(R.id.info_pb);
            progressBar.setVisibility(View.VISIBLE);
            builder.negativeText(getString(R.string.cancel));
            builder.onNegative(new CancelTaskCallback(this));
        } else {
            if (action != SoundAction.SET_SOUND) {
                builder.content(message);
                builder.positiveText(getString(action == SoundAction.PROMPT_RATE ? R.string.rate_title : R.string.ok));
                // The positive button passes the action, sound and row to SoundsActionCallback,
                // which decides what to do for that action.
                builder.onPositive(new SoundsActionCallback(this, action, info, position));
            }

            // The rate prompt gets a third, neutral "later" button handled by RatePromptCallback.
            if (action == SoundAction.PROMPT_RATE) {
                builder.content(message);

                String later = getString(R.string.later);
                builder.neutralText(later);
                builder.onNeutral(new RatePromptCallback(this));
            }

            // The negative label is "never" for the rate prompt and "no" for the other actions
            // that reach this branch.
            String no = action == SoundAction.PROMPT_RATE ? getString(R.string.never) : action == SoundAction.SET_SOUND ? getString(R.string.cancel) : getString(R.string.no);
            builder.negativeText(no);
            // Every action in this branch shares RateNeverCallback for the negative button, told
            // which action it came from.
            builder.onNegative(new RateNeverCallback(this, action));
        }
        // The shown dialog is stored so the next call or onDestroy can dismiss it.
        dialog = builder.show();
    }

    /**
     * Selects which dialog showSoundDialog builds, and is handed on to its button callbacks.
     */
    enum SoundAction {
        DELETE_SOUND, DOWNLOAD_SOUND, SET_SOUND, PROMPT_PLAY_STORE_INSTALL, DOWNLOADING, PROMPT_RATE
    }
}
