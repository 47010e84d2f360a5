/*
 * Shows the wallpaper theme catalogue as a two-column grid, sorts or searches it from the options
 * menu, and runs preview, download, update, delete, rating and store prompts through one shared
 * dialog builder. The lifecycle callbacks keep several things in step: the orientation sensor, the
 * adapter's static listener, registered LifecycleListeners, and a background alarm that is
 * cancelled while the screen is open and scheduled again on stop. Remote config is fetched once
 * from onCreate, and its server list and timeout feed fetchServers. Each sort copies
 * allThemes.myThemes, orders the copy with one of the inner comparators and hands it to
 * updateThemeList, which makes that order the new base list.
 */
package com.mirilor.wallpaper;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.mirilor.notifications.AlarmScheduler;
import com.mirilor.notifications.AutoUpdate;
import com.mirilor.objects.AllThemesList;
import com.mirilor.objects.ItemReq;
import com.mirilor.objects.SettingsObject;
import com.mirilor.objects.ThemesListObject;
import com.mirilor.parallaxlw.R;
import com.mirilor.special.ClearOldCache;
import com.mirilor.special.GridSpacingDecoration;
import com.mirilor.special.MessageBar;
import com.mirilor.special.ThemesAdapter;

import sensors.orientation.AccelerometerProvider;
import sensors.orientation.DeviceSensorCapabilities;
import sensors.orientation.GyroscopeProvider;
import sensors.orientation.OrientationProvider;
import sensors.orientation.SensorCapabilities;
import app.storage.ThemeState;
import app.storage.ThemeStorage;
import app.storage.Servers;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemesList3DMOBI extends AppCompatActivity implements ThemesAdapter.ThemeActionListener {

    /**
     * Static registry of lifecycle observers, recreated in every onCreate, so listeners registered
     * against an earlier instance are dropped then; the copy-on-write list lets callbacks iterate
     * while others register.
     */
    private static CopyOnWriteArrayList<LifecycleListener> listeners;
    private String cancelTag = "cancel_tag";
    CoordinatorLayout coordinatorLayout;
    MaterialDialog saverDialog, actionDialog;
    ThemesListDownloader themesTask;
    /**
     * Holds the theme list currently shown (myThemes), the per-theme likes and installs data used
     * by the comparators, and the category map that feeds the options menu.
     */
    AllThemesList allThemes;      /// all themes
    ProgressDialog progressDialog;
    String query = null;
    String category = null;
    View progressView;
    MaterialDialog cleanDialog;
    ThemesAdapter adapter;
    /**
     * Set at the start of onDestroy so code that runs later can tell the activity is gone.
     */
    boolean destroyed = false;
    /**
     * The one running theme download; startThemeDownload cancels it before replacing it, and
     * onDestroy cancels it.
     */
    ThemeDownloadTask downloadTask;
    private RecyclerView themesRecyclerView;
    private OrientationProvider sensorListener;
    /**
     * Static and shared by instances; initRemoteConfig fills it and fetchServers reads it.
     */
    static FirebaseRemoteConfig remoteConfig;
    SwipeRefreshLayout refreshLayout;

    /**
     * Observers that are told of this activity's pause, stop and resume, in that method's order,
     * from the matching callbacks below.
     */
    static public interface LifecycleListener {
        public void pause();
        public void stop();
        public void resume();
    }


    /**
     * Asks ClearOldCache whether the cache is old; the answer comes back through
     * OldCacheCheckCallback and not through a return value.
     */
    final void checkOldCache(){
        ClearOldCache clearOldCache=new ClearOldCache();
        clearOldCache.checkIfCacheIsOld(this, new OldCacheCheckCallback(this));
    }

    /**
     * Picks the orientation source: the gyroscope if present, else the accelerometer, else none,
     * which leaves sensorListener null so later start, stop and remap calls are skipped. Any
     * earlier provider is stopped first so two providers never listen at once.
     */
    private void setupSensorListener() {
        if (sensorListener != null) {
            try {
                sensorListener.stopListening();
                sensorListener = null;
            } catch (Exception e) {
            }
        }
        SensorCapabilities capabilities =
                new DeviceSensorCapabilities((SensorManager) getSystemService(Context.SENSOR_SERVICE));
        if (capabilities
                .isGyroscopeAvailable()) {
            sensorListener = new GyroscopeProvider(
                    (SensorManager) getSystemService(Context.SENSOR_SERVICE),
                    getApplicationContext());
            Log.e("onVisibilityChanged", "using gyroscope");
        } else if (capabilities.isAccelerometerAvailable()) {
            sensorListener = new AccelerometerProvider(
                    (SensorManager) getSystemService(Context.SENSOR_SERVICE),
                    getApplicationContext());
            Log.e("onVisibilityChanged", "using Accelerometer");
        }
    }

    /**
     * Shows the cache-clean notice only while the activity is alive; it cannot be cancelled, so
     * the user leaves only through the positive button handled by CleanCacheListener.
     */
    final void showCleanDialog(){
        if(!isFinishing()&&!isDestroyed()){
            if(cleanDialog!=null){
                cleanDialog.dismiss();
                cleanDialog=null;
            }
            final  MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

            builder.title(getString(R.string.clean_title));
            builder.content(getString(R.string.clean_msg));
            builder.positiveText(getString(R.string.clean_btn));
            builder.cancelable(false);
            builder.onPositive(new CleanCacheListener(this));

            cleanDialog=builder.build();
            cleanDialog.show();
        }
    }


    /**
     * Opens this app's store page through the market scheme; if no installed app handles that
     * scheme, the https page opens in a browser instead.
     */
    final void openPlayStore(){
        String appPackageName=getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }




    /**
     * Replaces any open battery-saver dialog with a new one; the positive and negative buttons go
     * to SaverOkListener and SaverDismissListener.
     */
    private void showBatteryOptimizationDialog(){
        if(!isFinishing()&&!isDestroyed()){
            if(saverDialog!=null){
                saverDialog.dismiss();
                saverDialog=null;
            }
            final  MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

            builder.title(getString(R.string.info));
            builder.content(getString(R.string.saver_set));
            builder.positiveText(getString(R.string.saver_btn_ok));
            builder.negativeText(getString(R.string.saver_btn_no));
            builder.cancelable(true);
            builder.onPositive(new SaverOkListener(this));
            builder.onNegative(new SaverDismissListener(this));

            saverDialog=builder.build();
            saverDialog.show();
        }

    }

    /**
     * 19731 is the request code previewTheme uses; when the preview ends with RESULT_OK, the theme
     * left in GLPreview.theme becomes active and ThemeLoadTask applies the updated settings.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 19731 && resultCode == RESULT_OK) {
            ThemeState.settings.setActiveTheme(GLPreview.theme,null,this);
            new ThemeLoadTask(this,new ThemeSelectListener(this)).execute(ThemeState.settings);
        }
    }

    /**
     * Offers the rating dialog instead of closing when more than 172800000 ms (48 hours) have
     * passed since the last prompt and the user has not opted out (ratePrompt ASK or unset). For
     * example, a last prompt 50 hours ago shows the dialog, while 10 hours ago finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        long currentTime=System.currentTimeMillis();
        if(currentTime-ThemeState.settings.lastRatePrompt>172800000L&& (ThemeState.settings.ratePrompt== SettingsObject.RatePrompt.ASK||ThemeState.settings.ratePrompt==null)){
            showThemeDialog(null, DialogAction.PROMPT_RATE,0);
        }else{
            finish();
        }
    }

    /**
     * The activity handles this configuration change itself, so the orientation provider is told
     * to refresh its axis remapping for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        if (sensorListener != null) {
            sensorListener.updateAxisRemap();
        }
    }

    /**
     * While this screen is open the scheduled alarm is cancelled and the AutoUpdate service
     * stopped; onStop schedules the alarm again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlarmScheduler.cancelAlarm(this);
        stopService(new Intent(this,AutoUpdate.class));
        listeners = new CopyOnWriteArrayList<>();
        setContentView(R.layout.activity_themes_list);
        setTitle(R.string.title_activity_themes_list);


        refreshLayout = findViewById(R.id.refresh_themes);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The pull distance is 200 dp converted to pixels; at density 2.0 the user must drag 400
        // px to trigger a refresh.
        float dpHeight = 200 * metrics.density;
        refreshLayout.setDistanceToTriggerSync((int) dpHeight);
        refreshLayout.setOnRefreshListener(new RefreshListener(this));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        coordinatorLayout = findViewById(R.id.cont);

        FloatingActionButton themesButton = findViewById(R.id.themes_fa);
        themesButton.setSize(FloatingActionButton.SIZE_NORMAL);
        findViewById(R.id.my_fa).setOnClickListener(new MyListNavClickListener(this));
        findViewById(R.id.sounds_fa).setOnClickListener(new SoundsNavClickListener(this));
        findViewById(R.id.settings_fa).setOnClickListener(new ThemesListSettingsClickListener(this));


        refreshLayout.setNestedScrollingEnabled(true);
        themesRecyclerView = findViewById(R.id.themes_ls);
        // Two columns, with item prefetch turned off; the spacing decoration uses the same column
        // count of 2.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        mLayoutManager.setItemPrefetchEnabled(false);
        themesRecyclerView.setLayoutManager(mLayoutManager);
        themesRecyclerView.addItemDecoration(new GridSpacingDecoration(getApplicationContext(), 2,2, true));
        themesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        themesRecyclerView.setNestedScrollingEnabled(true);
        // The list starts from an AllThemesList built with null, and the adapter gets that list
        // plus the null query and category; loadThemes fills it later.
        allThemes = new AllThemesList(null);
        adapter = new ThemesAdapter(getApplicationContext(), R.layout.themes_list_item_2_3d, allThemes.myThemes, this, query, category);

        themesRecyclerView.setAdapter(adapter);
        adapter.refresh();
        // The sensor provider has to exist before it is given to the adapter; it may be null if
        // the device has neither sensor.
        setupSensorListener();
        if (adapter != null)
            adapter.setOrientationProvider(sensorListener);
        // One progress dialog is built here and reused; it is only hidden and shown again, never
        // rebuilt.
        progressDialog = new ProgressDialog(this);
        progressDialog.hide();
        progressDialog.setMessage(getString(R.string.applying_changes));

        initRemoteConfig(this);
    }

    /**
     * Sets up remote config with developer mode off, which makes fetchRemoteConfig use the
     * one-hour cache; defaults come from an XML resource so values exist before any fetch
     * succeeds.
     */
    private void initRemoteConfig(Context context) {
        remoteConfig = FirebaseRemoteConfig.getInstance();

        if (remoteConfig != null) {
            FirebaseRemoteConfigSettings.Builder builder =
                    new FirebaseRemoteConfigSettings.Builder();
            builder.setDeveloperModeEnabled(false);
            FirebaseRemoteConfigSettings configSettings = builder.build();
            remoteConfig.setConfigSettings(configSettings);
        }

        // Set default Remote Config parameter values.
        if (remoteConfig != null) {
            remoteConfig.setDefaults(R.xml.remote_config_defaults);
        }

        fetchRemoteConfig(context);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Get the SearchView and attach its listeners
        SearchView searchView = (SearchView) menu.findItem(R.id.app_bar_search).getActionView();
        // The search item's action view may be absent, in which case the menu is shown without
        // search listeners.
        if (searchView == null) {
            return super.onCreateOptionsMenu(menu);
        }
        searchView.setOnSearchClickListener(new HideTextOnClickListener(this));
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        searchView.setOnCloseListener(new SearchCloseListener(this));
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels both background tasks and dismisses the dialogs, then detaches the adapter and walks
     * the view tree to drop drawable callbacks and children. Errors in each step are swallowed so
     * the remaining steps still run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed=true;
        if (progressDialog != null) progressDialog.dismiss();
        if (themesTask != null) {
            try {
                themesTask.cancel(true);
            } catch (Exception e) {
            }
        }
        if (downloadTask != null) {
            try {
                downloadTask.cancel(true);
            } catch (Exception e) {
            }
        }
        if(actionDialog!=null){
            try{
               actionDialog.dismiss();
               actionDialog=null;
            }catch (Exception e){
            }
        }
        try {
            if(themesRecyclerView!=null){
                themesRecyclerView.setAdapter(null);
            }
            releaseViews(findViewById(R.id.main_parent));
        } catch (Exception e) {
        }

        Log.e(ThemesList3DMOBI.class.getName(), "onDestroy()");
    }

    /**
     * A search launched while the activity is already running arrives here; the intent is stored
     * so getIntent returns it and is then applied to the list.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        handleSearchIntent(intent);
    }

    /**
     * Each sort copies the current list, orders the copy and scrolls to position 3, except the
     * downloaded sort, which scrolls to 0. Because Collections.sort is stable and updateThemeList
     * stores the result as myThemes, equal items keep the order of the previous sort. Any
     * exception makes the method return false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            ArrayList<ThemesListObject> search = new ArrayList<>();
            switch (item.getItemId()) {
                // Any id not matched below is taken as a category id, since addCategoryMenuItems
                // uses the category key as the menu item id; that id becomes CategoryComparator's
                // target.
                default:
                    // any other item is a category added in onPrepareOptionsMenu
                    search.addAll(allThemes.myThemes);
                    Collections.sort(search, new CategoryComparator(item.getItemId()));
                    updateThemeList(search, true, 3);
                    break;
                case R.id.app_bar_search:
                    findViewById(R.id.textView4).setVisibility(View.INVISIBLE);
                    break;

                case R.id.mylikes:
                    search.addAll(allThemes.myThemes);
                    Collections.sort(search, new UserLikedComparator());
                    updateThemeList(search, true, 3);
                    break;
                case R.id.popularity:
                    search.addAll(allThemes.myThemes);
                    Collections.sort(search, new LikesComparator());
                    updateThemeList(search, true, 3);
                    break;
                case R.id.trending:
                    search.addAll(allThemes.myThemes);
                    Collections.sort(search, new IndexComparator());
                    updateThemeList(search, true, 3);
                    break;
                case R.id.downloads:
                    search.addAll(allThemes.myThemes);
                    Collections.sort(search, new InstallsComparator());
                    updateThemeList(search, true, 3);
                    break;
                case R.id.downloaded:
                    search.addAll(allThemes.myThemes);
                    Collections.sort(search, new StatusComparator());
                    updateThemeList(search, true, 0);
                    break;
            }
            return super.onOptionsItemSelected(item);
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * Pauses every registered listener, stops the sensor, and clears the adapter's static listener
     * so no theme actions reach a paused activity; onResume undoes each step.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if(listeners!=null){
            Iterator<LifecycleListener> iterator = listeners.iterator();

            while (iterator.hasNext()) {
                LifecycleListener listener = iterator.next();
                if (listener == null) {
                    iterator.remove();
                    continue;
                }
                listener.pause();
            }
        }


        if (sensorListener != null) {
            sensorListener.stopListening();
        }
        ThemesAdapter.setListener(null);
        Log.e(ThemesList3DMOBI.class.getName(), "onPause()");
    }

    /**
     * Called each time the menu is prepared, so categories that arrive after the first load still
     * show up; addCategoryMenuItems skips ids already present.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        addCategoryMenuItems(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Cancels the alarm and stops the update service again, because the activity can resume
     * without going through onCreate. It then resumes the listeners, restarts the sensor and
     * registers itself as the adapter's listener.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try{
            AlarmScheduler.cancelAlarm(this);
        }catch (Exception e){}
        stopService(new Intent(this,AutoUpdate.class));
        if(listeners!=null){
            Iterator<LifecycleListener> iterator = listeners.iterator();

            while (iterator.hasNext()) {
                LifecycleListener listener = iterator.next();
                if (listener == null) {
                    iterator.remove();
                    continue;
                }
                listener.resume();
            }
        }


        if (sensorListener != null) {
            sensorListener.startListening();
        }
        ThemesAdapter.setListener(this);
        Log.e(ThemesList3DMOBI.class.getName(), "onResume()");
    }

    /**
     * Schedules the alarm one day out while the screen is hidden, stops the listeners and clears
     * any refresh spinner still showing.
     */
    @Override
    protected void onStop() {
        super.onStop();
        AlarmScheduler.scheduleAlarm(getApplicationContext(), DateUtils.DAY_IN_MILLIS);

        if(listeners!=null){
            Iterator<LifecycleListener> iterator = listeners.iterator();

            while (iterator.hasNext()) {
                LifecycleListener listener = iterator.next();
                if (listener == null) {
                    iterator.remove();
                    continue;
                }
                listener.stop();
            }
        }

        refreshLayout.setRefreshing(false);
        Log.e(ThemesList3DMOBI.class.getName(), "onStop()");
    }

    /**
     * Search does not filter: every theme stays in the list, ordered by fuzzy match score against
     * the query, best first, with pre-installed themes last.
     */
    private void handleSearchIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            ArrayList<ThemesListObject> search = new ArrayList<>();
            search.addAll(allThemes.myThemes);
            Collections.sort(search, new KeywordComparator(query));
            updateThemeList(search, true, 3);
        }
    }

    /**
     * Deletes the theme's files; the grid row is removed only when storage reports success,
     * otherwise an error names the theme. The theme name replaces the "themeName" placeholder in
     * both messages.
     */
    final void deleteTheme(ThemesListObject theme, int position) {
        if (ThemeStorage.deleteThemeFiles(getApplicationContext(), (String) theme.themeFile)) {
            MessageBar.show(this,coordinatorLayout,getString(R.string.theme_deleted).replace("themeName", theme.themeName), MessageBar.MessageType.INFO);
            adapter.removeAt(position);
        } else {
            MessageBar.show(this,coordinatorLayout,getString(R.string.cant_find_theme).replace("themeName", theme.themeName), MessageBar.MessageType.ERROR);
        }
    }

    /**
     * Reads the server list JSON and the check timeout from remote config (the long is cast to
     * int) and hands them to Servers, which reports through ConfigResultListener.
     */
    final void fetchServers() {
        if (remoteConfig != null) {
            String servers = remoteConfig.getString("servers_json");
            int timeout = (int) remoteConfig.getLong("check_timeout");
            Servers.Companion.setServersFromConfig(this,servers, timeout,new ConfigResultListener(this));
        }
    }

    /**
     * The battery-optimization check needs API 23 or later. The dialog appears only when the app
     * is not exempt from battery optimization and the manufacturer string contains one name,
     * compared in lower case. Any failure is ignored.
     */
    final void checkBatteryOptimization(){
        if(Build.VERSION.SDK_INT<23){
            return;
        }
        try{
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            String packageName = this.getApplicationContext().getPackageName();
            String manufacturer=Build.MANUFACTURER;
            Log.e("device:",manufacturer);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                if(!manufacturer.toLowerCase().contains("xiaomi")){
                    return;
                }
                showBatteryOptimizationDialog();
            }
        }catch (Exception e){
        }
    }

    /**
     * The theme and its position go to GLPreview through static fields, with the mode set to
     * PREVIEW, and the result returns to onActivityResult under request code 19731.
     * startActivityForResult returns at once, so the progress dialog shown here is hidden again in
     * the same call.
     */
    final void previewTheme(ThemesListObject theme, int position) {
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.hide();
        }
        progressDialog.setMessage(getString(R.string.applying_changes));
        progressDialog.show();
        GLPreview.theme = theme;
        GLPreview.themeIndex = position;
        Intent myIntent = new Intent(this, GLPreview.class);

        GLPreview.mode = GLPreview.PreviewMode.PREVIEW;
        startActivityForResult(myIntent, 19731);
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.hide();
        }

    }

    /**
     * Fetch results are cached for 3600 seconds, or 0 in developer mode; completion goes to
     * TaskCompleteListener.
     */
    private void fetchRemoteConfig(Context context) {
        if (remoteConfig != null) {
            long cacheExpiration = 3600;
            if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
                cacheExpiration = 0;
            }
            remoteConfig.fetch(cacheExpiration)
                    .addOnCompleteListener(new TaskCompleteListener(this));
        }
    }

    /**
     * Removal from the adapter is not done at once; it goes through a confirmation dialog whose
     * positive button carries the position.
     */
    @Override
    public void onRemove(ThemesListObject theme, int position) {
        showThemeDialog(theme, DialogAction.DELETE_THEME,position);
    }

    /**
     * Adds one menu item per category, using the map key as the item id and the value as the
     * title. Ids already in the menu are skipped, so repeated calls add nothing twice, and an
     * empty or null map adds nothing.
     */
    private void addCategoryMenuItems(Menu menu) {
        if (menu != null && allThemes != null && allThemes.allCategories != null && !allThemes.allCategories.isEmpty()) {
            for (Map.Entry<Integer, String> entry : allThemes.allCategories.entrySet()) {
                int id = entry.getKey();
                String name = entry.getValue();
                if (menu.findItem(id) == null) menu.add(0, id, 0, name);
            }
        }
    }

    /**
     * The diff is worked out while the adapter and allThemes still hold the old list; only then is
     * the new list handed to the adapter and the updates dispatched. The new list then replaces
     * myThemes, so the next sort starts from this order. Position is a scroll target, applied only
     * when moveToTop is set.
     */
    void updateThemeList(ArrayList<ThemesListObject> list, boolean moveToTop, int position) {
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ThemesDiffCallback(this, list));
        adapter.setThemes(list);
        diffResult.dispatchUpdatesTo(adapter);
        allThemes.myThemes = list;
        if (moveToTop) {
            themesRecyclerView.getLayoutManager().scrollToPosition(position);
        }
    }

    /**
     * Cancels any list download still running so two never race, shows the refresh spinner, and
     * starts a new download whose result is delivered to ThemesListCallback.
     */
    void loadThemes(boolean showError) {
        if (themesTask != null) {
            try {
                themesTask.cancel(true);
            } catch (Exception e) {
            }
        }
        refreshLayout.setRefreshing(true);
        themesTask = new ThemesListDownloader(this,  0, false, showError, new ThemesListCallback(this),this);
        themesTask.execute();
    }


    /**
     * Walks the tree depth-first: each view's background drawable loses its callback, then
     * children are released before their group is emptied. A null view ends that branch.
     */
    private void releaseViews(View v) {
        if (v == null) {
            return;
        }

        Drawable d = v.getBackground();
        if (d != null) {
            d.setCallback(null);
        }

        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View vc = vg.getChildAt(i);
                releaseViews(vc);
            }
            vg.removeAllViews();
            v.setBackgroundResource(0); // drops the background so its bitmap can be freed
        }
    }

    /**
     * Users without full access get the store purchase prompt instead of the download dialog.
     */
    @Override
    public void onDownload(ThemesListObject theme, int position) {
        if (ThemeState.enabled) {
            showThemeDialog(theme, DialogAction.DOWNLOAD_THEME, position);
        } else {
            showThemeDialog(theme, DialogAction.PROMPT_PLAY_STORE_INSTALL, position);
        }
    }

    /**
     * Previewing goes through the SET_THEME confirmation, and the position passed on is always 0.
     */
    @Override
    public void onPreview(ThemesListObject theme) {
        showThemeDialog(theme, DialogAction.SET_THEME,0);
    }

    /**
     * theme must be non-null for every action except PROMPT_RATE, because the message replaces the
     * "themeName" placeholder with theme.themeName.
     */
    void showThemeDialog(final ThemesListObject theme, final DialogAction action, final int position) {
        // Only one action dialog is held at a time; any open one is dismissed before the new one
        // is built. Titles: SET_THEME, DOWNLOAD_THEME and DOWNLOADING get the info title,
        // PROMPT_RATE the rate title, and the others the warning title.
        if (actionDialog !=null) {
            actionDialog.dismiss();
            actionDialog =null;
        }

        final  MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        String title;
        if (action == DialogAction.SET_THEME || action == DialogAction.DOWNLOAD_THEME||action==DialogAction.DOWNLOADING) {
            title = getString(R.string.info);
        } else if(action==DialogAction.PROMPT_RATE) {
            title = getString(R.string.rate_title);
        } else {
            title = getString(R.string.warning);
        }

        builder.title(title);

        String msg;
        if (action == DialogAction.SET_THEME) {
            msg = getString(R.string.set_lwp).replace("themeName", theme.themeName);
        } else if (action == DialogAction.DOWNLOAD_THEME) {
            msg = getString(R.string.download_ask).replace("themeName", theme.themeName);
        } else if (action == DialogAction.UPDATE_THEME) {
            msg = getString(R.string.updating).replace("themeName", theme.themeName);
        } else if (action == DialogAction.DOWNLOADING) {
            msg = getString(R.string.downloading).replace("themeName", theme.themeName);
        } else if (action == DialogAction.DELETE_THEME) {
            msg = getString(R.string.delete_lwp).replace("themeName", theme.themeName);
        } else if(action==DialogAction.PROMPT_RATE){
            msg= getString(R.string.rate_prompt);
        }else {
            // This fixed English text is the only message not taken from resources; it is used for
            // PROMPT_PLAY_STORE_INSTALL.
            msg = "If you want to download all themes for free you must purchase the app from PlayStore. Get it now?";
        }
        int icon;

        if (action == DialogAction.SET_THEME || action == DialogAction.DOWNLOAD_THEME || action == DialogAction.DOWNLOADING||action==DialogAction.UPDATE_THEME) {
            icon = R.drawable.notification;
        } else {
            if(action==DialogAction.PROMPT_RATE){
                icon=R.drawable.fivestar;
            }else{
                icon= R.drawable.alert;
            }

        }

        builder.iconRes(icon);
        builder.cancelable(true);
        // DOWNLOADING and UPDATE_THEME are progress dialogs: the message goes into the custom
        // layout's content view and the only button is cancel, handled by CancelTaskListener.
        // progressView keeps that layout for later use.
        if (action == DialogAction.DOWNLOADING||action==DialogAction.UPDATE_THEME) {
            builder.onNegative(new CancelTaskListener(this));

            builder.customView(R.layout.progeress_bars_4,true);
            builder.negativeText(getString(R.string.cancel));
            actionDialog =builder.build();
            progressView = actionDialog.getCustomView();
            ((TextView) actionDialog.getCustomView().findViewById(R.id.content)).setText(msg);
            progressView.setVisibility(View.VISIBLE);

        } else {
            builder.content(msg);
            String positive;
            if(action==DialogAction.PROMPT_RATE){
                positive=getString(R.string.rate_title);
            }else{
                positive=getString(R.string.ok);
            }

            builder.positiveText(positive);
            // The positive button carries the action, theme and position, so one listener handles
            // every confirmable action.
            builder.onPositive(new DialogActionListener(this,action,theme,position));
            if(action==DialogAction.PROMPT_RATE){
                builder.neutralText(getString(R.string.later));
                builder.onNeutral(new RateAskListener(this));
            }
            builder.negativeText(getString(action==DialogAction.PROMPT_RATE?R.string.never:R.string.no));
            // The negative button always gets RateNeverListener together with the action, so that
            // listener has to tell the rate prompt apart from plain "no" answers.
            builder.onNegative(new RateNeverListener(this,action));

            actionDialog =builder.build();
        }
        actionDialog.show();
    }


    /**
     * Serializes the request for the theme to JSON and starts a version check; the render object
     * from the load result and the theme reach ThemeUpdateCallback once the check finishes.
     */
    void checkThemeVersion(final ThemesListObject theme, final ThemeLoadTask.ThemeLoadResult result){
        try {
            Gson serializer=new Gson();

            String json = serializer.toJson(new ItemReq(ThemeState.fileNames, theme.idx, theme.themeFile),ItemReq.class);
            VersionCheckTask task = new VersionCheckTask(this,result.renderObject, new ThemeUpdateCallback(this, theme,result), this);
            task.execute(json);
        } catch (final ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    /**
     * Cancels any running download, then shows the given action's dialog, which for progress
     * actions gives the callbacks a progress view to update. The request goes through Gson and
     * JSONObject before the task runs, and progress and result are reported to
     * ThemeDownloadCallback with the grid position.
     */
    void startThemeDownload(final ThemesListObject theme, final int position, final DialogAction action) {
        if (downloadTask != null) {
            try {
                downloadTask.cancel(true);
            } catch (Exception e) {
            }
        }
        showThemeDialog(theme, action,position);
        ItemReq req=new ItemReq(ThemeState.fileNames, theme.idx, theme.themeFile);
        Gson serializer=new Gson();

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(serializer.toJson(req));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        downloadTask = new ThemeDownloadTask(this, theme, new ThemeDownloadCallback(this, theme,position), this);
        downloadTask.execute(jsonObject.toString());
    }



    /**
     * Chooses the title, text, icon and buttons in showThemeDialog, and is passed to the button
     * listeners.
     */
    enum DialogAction {
        DELETE_THEME,
        DOWNLOAD_THEME,
        UPDATE_THEME,
        SET_THEME,
        PROMPT_PLAY_STORE_INSTALL,
        DOWNLOADING,
        PROMPT_RATE
    }


    /**
     * Orders by install count, highest first, with pre-installed themes last. For example,
     * installs of 120 and 40 give 40 - 120 = -80, so the first theme comes first. Any exception
     * during the lookup makes the pair compare equal.
     */
    public class InstallsComparator implements Comparator<ThemesListObject> {
        @Override
        public int compare(ThemesListObject obj1, ThemesListObject obj2) {
            try {
                if (obj1.isPreInstalled) return obj2.isPreInstalled ? 0 : 1;
                if (obj2.isPreInstalled) return -1;
                int val1 = allThemes.allLikes.get(obj1.idx).installs, val2 = allThemes.allLikes.get(obj2.idx).installs;
                return val2 - val1;
            } catch (Exception e) {
                return 0;
            }
        }
    }


    /**
     * Orders by idx, highest first, with pre-installed themes last; used as the trending sort.
     */
    public class IndexComparator implements Comparator<ThemesListObject> {
        @Override
        public int compare(ThemesListObject obj1, ThemesListObject obj2) {
            try {
                if (obj1.isPreInstalled) return obj2.isPreInstalled ? 0 : 1;
                if (obj2.isPreInstalled) return -1;
                return obj2.idx - obj1.idx;
            } catch (Exception e) {
                return 0;
            }
        }
    }


    /**
     * Orders by like count, highest first, with pre-installed themes last; a failed lookup makes
     * the pair equal.
     */
    public class LikesComparator implements Comparator<ThemesListObject> {
        @Override
        public int compare(ThemesListObject obj1, ThemesListObject obj2) {
            try {
                if (obj1.isPreInstalled) return obj2.isPreInstalled ? 0 : 1;
                if (obj2.isPreInstalled) return -1;
                int val1 = allThemes.allLikes.get(obj1.idx).likes, val2 = allThemes.allLikes.get(obj2.idx).likes;
                return val2 - val1;
            } catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * Themes in the chosen category score 1, others score the negative of their own category, and
     * higher scores come first, with pre-installed themes last. For target 3, categories 3, 1 and
     * 5 score 1, -1 and -5, so the order is 3, then 1, then 5. A non-matching category 0 scores 0
     * and so comes right after the matches.
     */
    public class CategoryComparator implements Comparator<ThemesListObject> {
        private int categoryId;

        public CategoryComparator(int id) {
            categoryId = id;
        }

        @Override
        public int compare(ThemesListObject obj1, ThemesListObject obj2) {
            try {
                if (obj1.isPreInstalled) return obj2.isPreInstalled ? 0 : 1;
                if (obj2.isPreInstalled) return -1;
                int val1 = (categoryId == obj1.category) ? 1 : -obj1.category;
                int val2 = (categoryId == obj2.category) ? 1 : -obj2.category;

                return val2 - val1;
            } catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * Themes the user liked (score 1) come before the rest (score 0), with pre-installed themes
     * last; ties keep their previous order because the sort is stable.
     */
    public class UserLikedComparator implements Comparator<ThemesListObject> {
        @Override
        public int compare(ThemesListObject obj1, ThemesListObject obj2) {
            try {
                if (obj1.isPreInstalled) return obj2.isPreInstalled ? 0 : 1;
                if (obj2.isPreInstalled) return -1;
                int val1 = ThemeState.settings.doIlikeThis(obj1.idx) ? 1 : 0;
                int val2 = ThemeState.settings.doIlikeThis(obj2.idx) ? 1 : 0;
                return val2 - val1;
            } catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * Scores each theme's keywords against the query with the fuzzy partial ratio and puts higher
     * scores first, pre-installed themes last. The scores are computed again on every comparison,
     * and an exception, for example from missing keywords, makes the pair equal.
     */
    public class KeywordComparator implements Comparator<ThemesListObject> {
        private String keyword;

        public KeywordComparator(String keyword) {
            this.keyword = keyword;
        }


        @Override
        public int compare(ThemesListObject obj1, ThemesListObject obj2) {
            try {
                if (obj1.isPreInstalled) return obj2.isPreInstalled ? 0 : 1;
                if (obj2.isPreInstalled) return -1;

                int val1 = me.xdrop.fuzzywuzzy.FuzzySearch.partialRatio(keyword, obj1.keywords), val2 = me.xdrop.fuzzywuzzy.FuzzySearch.partialRatio(keyword, obj2.keywords);
                return val2 - val1;
            } catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * Installed themes come first; unlike the other comparators, pre-installed themes get no
     * special treatment here, and the menu scrolls to position 0 after this sort.
     */
    public class StatusComparator implements Comparator<ThemesListObject> {
        @Override
        public int compare(ThemesListObject obj1, ThemesListObject obj2) {
            try {
                int val1 = 0, val2 = 0;
                if (obj1.status == ThemesListObject.Status.INSTALLED) val1 = 1;
                if (obj2.status == ThemesListObject.Status.INSTALLED) val2 = 1;
                return val2 - val1;
            } catch (Exception e) {
                return 0;
            }
        }
    }


}
