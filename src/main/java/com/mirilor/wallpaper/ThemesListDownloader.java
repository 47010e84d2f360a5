/*
 * Loads the theme list in the background. It serves it from the stored copy when allowed,
 * otherwise fetches it over HTTPS, and saves what it gets. Before any request it posts a
 * CallbackRunnable carrying the list and host URLs to the UI thread. Load-more mode asks for
 * themes newer than the first stored one, prepends them, saves and notifies, and reports on the
 * worker thread. The normal mode returns a result that onPostExecute hands to the callback once
 * the activity is still alive. Likes and categories are read from the raw reply by separate typed
 * Gson parses, and each theme with a file name gets its install status from ThemeStorage.
 */
package com.mirilor.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.storage.ThemeState;
import app.storage.ThemeStorage;
import app.storage.Servers;
import com.mirilor.notifications.PromoNotifier;
import com.mirilor.objects.AllThemesList;
import com.mirilor.objects.LikesAndInstalls;
import com.mirilor.objects.ListReq;
import com.mirilor.objects.ThemesListObject;
import com.mirilor.special.SslContextProvider;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemesListDownloader extends AsyncTask<String, Void, ThemesListDownloader.ThemesResult> {
    ThemesCallback callback;
    /**
     * Index in the new, empty cachedList at which themes are inserted, so only 0 works. Any other
     * value throws an index exception, which ends the run with code -1.
     */
    private final int offset;
    private final boolean loadMore, ignoreCache;
    private final WeakReference<Context> context;
    /**
     * Used both to post the URL runnable and to skip reporting when the activity is gone.
     */
    private final WeakReference<Activity> activityRef;

    /**
     * The code is 200 by default, -1 when doInBackground throws, -50 when postJson throws, -100 on
     * cancellation, and otherwise the server's HTTP code.
     */
    class ThemesResult {
        public final int code;
        public String body;
        public AllThemesList list;


        public ThemesResult(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    public ThemesListDownloader(Context context, int offset, boolean loadMore, boolean ignoreCache, ThemesCallback callback,  Activity activity) {
        this.context = new WeakReference<>(context);
        this.callback = callback;
        this.activityRef = new WeakReference<>(activity);
        this.offset = offset;
        this.loadMore = loadMore;
        this.ignoreCache = ignoreCache;
    }

    public interface ThemesCallback {
        void onRawResult(String url, String body);
        void onResult(int responseCode, AllThemesList list);
        void onProgress(int percent);
    }

    @Override
    protected void onPreExecute() {

    }

    /**
     * Pulls the allLikes member out of the raw reply with a type token so that Gson builds typed
     * map entries. Any failure, such as a null or non-object body, yields an empty map instead of
     * an exception.
     */
    private HashMap<Integer, LikesAndInstalls> parseLikes(String content, com.google.gson.Gson gson) {
        try {
            com.google.gson.JsonObject root = new com.google.gson.JsonParser().parse(content).getAsJsonObject();
            Type likesType = new LikesAndInstallsTypeToken(this).getType();
            return (HashMap) gson.fromJson(root.get("allLikes"), likesType);
        } catch (Exception ex) {
            return new HashMap<>();
        }
    }
    /**
     * Same approach as parseLikes for the allCategories member, with the same empty-map result on
     * failure.
     */
    private HashMap<Integer, String> parseCategories(String content, com.google.gson.Gson gson) {
        try {
            com.google.gson.JsonObject root = new com.google.gson.JsonParser().parse(content).getAsJsonObject();
            Type categoriesType = new StringMapTypeToken(this).getType();
            return (HashMap) gson.fromJson(root.get("allCategories"), categoriesType);
        } catch (Exception ex) {
            return new HashMap<>();
        }
    }

    @Override
    protected ThemesResult doInBackground(String... strings) {
        ThemesResult result = new ThemesResult(HttpURLConnection.HTTP_OK, null);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        AllThemesList cachedList = new AllThemesList(null);
        try {
            Servers.Companion.checkHttpsServer();
            Servers.Companion.checkHttpServer();

            String url = Servers.Companion.getList4Url();
            String hostUrl =  Servers.Companion.getParallaxWebUrl();
            // The runnable is posted only when the activity is still referenced; it runs on the UI
            // thread while this method carries on.
            if (activityRef.get() != null) activityRef.get().runOnUiThread(new CallbackRunnable(this, url, hostUrl));

            if (loadMore) {
                AllThemesList lastList = ThemeStorage.loadThemesList(context.get());
                 int lastIndex;
                if (lastList!=null && lastList.myThemes!=null && !lastList.myThemes.isEmpty()) {
                    // Stored themes are kept newest first, so the first entry's idx is where the
                    // next request continues; an empty store sends 0.
                    lastIndex = lastList.myThemes.get(0).idx;
                    Log.e("lastIndex: ", "" + lastIndex);
                } else {
                    lastIndex = 0;
                }
                ListReq listRequest = new ListReq(context.get().getPackageName(), lastIndex);
                JSONObject jsonReq = null;
                try {
                    jsonReq = new JSONObject(gson.toJson(listRequest));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                result = postJson(url, jsonReq.toString());
                AllThemesList list = gson.fromJson(result.body, AllThemesList.class);
                // The reply is parsed again here because the likes and categories maps need their
                // own typed parse. The fromJson call above throws on an empty reply, which ends
                // the run with -1.
                list.allLikes = parseLikes(result.body, gson);
                list.allCategories = parseCategories(result.body, gson);


                result.body = null;
                result.list = list;
                // Entries whose themeFile is an Integer get no status; the others are treated as
                // file names and looked up in storage.
                for (ThemesListObject themesObject : result.list.myThemes) {
                    Object themeFile = themesObject.themeFile;
                    if (themeFile instanceof Integer) {
                        continue;
                    }
                    themesObject.status = ThemeStorage.getThemeStatus(context.get(), (String) themesObject.themeFile);
                }
                // New themes are put in front of the stored list
                if (result!=null && result.list!=null) {
                    if (!result.list.myThemes.isEmpty()) {
                        // For example, new themes 12, 11 before stored 10, 9 give 12, 11, 10, 9,
                        // and the notification counts the two new ones.
                        lastList.myThemes.addAll(0, result.list.myThemes);
                        ThemeStorage.saveThemesList(context.get(), lastList);
                        PromoNotifier.cancelNotification(context.get(), 197344);
                        PromoNotifier.showNewItemsNotification(context.get(), list.myThemes.size(),  197344);
                    }
                }
                // Reported on the worker thread. The method returns null, so the load-more branch
                // of onPostExecute sees a null result and stays silent.
                if (callback != null) {
                    callback.onResult(result.code, result.list);
                }
                return null;
            } else {
                AllThemesList lastList = ThemeStorage.loadThemesList(context.get());

                // Use the stored list unless a refresh is forced
                if (!ignoreCache && lastList!=null && lastList.myThemes!=null && !lastList.myThemes.isEmpty() && lastList.myThemes.get(0).category > 0) {
                    int idx = lastList.myThemes.get(0).idx;
                    cachedList.myThemes.addAll(offset, lastList.myThemes);

                    cachedList.allLikes = lastList.allLikes==null?
                            new HashMap<>() : lastList.allLikes;
                    cachedList.allCategories = lastList.allCategories==null?
                            new HashMap<>() : lastList.allCategories;


                    result.list = cachedList;
                    for (ThemesListObject themesObject : result.list.myThemes) {
                        Object themeFile = themesObject.themeFile;
                        if (themeFile instanceof Integer) {
                            continue;
                        }
                        themesObject.status = ThemeStorage.getThemeStatus(context.get(), (String) themesObject.themeFile);
                    }
                    return result;
                } else {
                    // A full fetch always sends 0 as the last index.
                    ListReq listRequest = new ListReq(context.get().getPackageName(), 0);
                    JSONObject jsonReq = null;
                    try {
                        jsonReq = new JSONObject(gson.toJson(listRequest));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    result = postJson(url, jsonReq.toString());
                    AllThemesList list = null;
                    // A parse failure leaves list null, which sends the code down the stored-list
                    // fallback below.
                    try {
                        list = gson.fromJson(result.body, AllThemesList.class);
                    } catch (Exception ex) {

                    }
                    // Likes and categories are taken only when the parsed list has them; otherwise
                    // cachedList keeps the values it was created with.
                    if (list!=null && list.myThemes!=null && !list.myThemes.isEmpty()) {

                        ThemeState.settings.setKeywordsUpdated(true);
                        cachedList.myThemes.addAll(offset, list.myThemes);
                        if (list.allLikes!=null)
                            cachedList.allLikes =  parseLikes(result.body, gson);
                        if (list.allCategories!=null)
                            cachedList.allCategories = parseCategories(result.body, gson);

                    } else {
                        // Download failed, fall back to the stored list
                        int idx = lastList.myThemes.get(0).idx;
                        cachedList.myThemes.addAll(offset, lastList.myThemes);
                        cachedList.allLikes = lastList.allLikes==null?
                                new HashMap<>() : lastList.allLikes;
                        cachedList.allCategories = lastList.allCategories==null?
                                new HashMap<>() : lastList.allCategories;
                        result.list = cachedList;
                    }

                    // Only the themes from offset onward are saved, and the save, timestamp and
                    // tokens-costs flag happen even when the stored list was used as a fallback.
                    AllThemesList storedList = new AllThemesList(null);
                    storedList.myThemes.addAll(cachedList.myThemes.subList(offset, cachedList.myThemes.size()));
                    storedList.allLikes = cachedList.allLikes;
                    storedList.allCategories = cachedList.allCategories;
                    ThemeStorage.saveThemesList(context.get(), storedList);
                    ThemeState.settings.lastListUpdate = System.currentTimeMillis();
                    ThemeState.settings.setTokensCostsUpdated(true);
                    ThemeStorage.saveSettings(context.get(), ThemeState.settings);
                    result.list = cachedList;
                    // Statuses are refreshed on every path so the returned themes match what is on
                    // disk now.
                    for (ThemesListObject themesObject : result.list.myThemes) {
                        Object themeFile = themesObject.themeFile;
                        if (themeFile instanceof Integer) {
                            continue;
                        }
                        themesObject.status = ThemeStorage.getThemeStatus(context.get(), (String) themesObject.themeFile);
                    }
                    return result;
                }

            }
        } catch (Exception e) {
            // Any failure, including a missing Context or an index exception, is reported as -1
            // with no list.
            return new ThemesResult(-1, null);
        }

    }

    @Override
    protected void onCancelled() {
        callback = null;
        super.onCancelled();
    }

        @Override
    protected void onPostExecute(ThemesResult result) {
            // A load-more run reports from doInBackground; only its error result arrives here.
            if (loadMore) {
                if (result != null && callback != null)
                    callback.onResult(result.code, result.list);
                return;
            }
            Activity activity = activityRef.get();
            // A normal-mode result is dropped when the activity is gone or closing, so the
            // callback never touches a dead screen.
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
        if (this.callback!=null) {
            if (result!=null)
                callback.onResult(result.code, result.list);
            else
                callback.onResult(-100, null);

        }
    }

    /**
     * Clearing the callback stops progress calls during the read and any report after
     * cancellation.
     */
    @Override
    protected void onCancelled(ThemesResult result) {
        callback = null;
        super.onCancelled(result);

    }

    /**
     * Returns the code with the UTF-8 body on 200, or an empty body for other codes. Any exception
     * gives -50 with an empty body, and cancellation during the read gives -100. Only the connect
     * timeout is set on this connection.
     */
    private ThemesResult postJson(String url, String reqString) {
        int result;
        String response = "";
        int read = 0;
        int total = 0;
        try {
            URL requestUrl = new URL(url);
            ThemesListHostVerifier verifier = new ThemesListHostVerifier(this);
            HttpsURLConnection urlConnection = (HttpsURLConnection) requestUrl.openConnection();
            urlConnection.setHostnameVerifier(verifier);
            SSLContext sslContext = SslContextProvider.getSslContext(context.get());
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            urlConnection.setConnectTimeout(30 * 1000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");

            byte[] sendBytes;

            sendBytes = reqString.getBytes("UTF-8");


            urlConnection.connect();
            OutputStream out = urlConnection.getOutputStream();
            out.write(sendBytes);
            out.close();
            result = urlConnection.getResponseCode();
            if (result != HttpURLConnection.HTTP_OK) {

            } else {
                long contentLength = urlConnection.getContentLength();
                InputStream is = urlConnection.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                byte[] buffer = new byte[4096];
                // Cancellation is checked once per 4096-byte chunk.
                while ((read = is.read(buffer)) != -1) {
                    if (isCancelled()) {
                        is.close();
                        return new ThemesResult(-100, "Downloading Canceled");
                    }
                    if (read > 0) {
                        dos.write(buffer, 0, read);
                        dos.flush();
                    }
                    total += read;
                    if (contentLength > 0 && callback != null) {
                        // For example, 3000 of 12000 bytes gives 3000*100/12000 = 25 percent; an
                        // unknown length of -1 disables progress.
                        callback.onProgress((int) ((total * 100) / contentLength));
                    }
                }
                response = bos.toString("UTF-8");
                is.close();
            }
            urlConnection.disconnect();
        } catch (Exception ex) {
            return new ThemesResult(-50, "");
        }
        return new ThemesResult(result, response);

    }
}
