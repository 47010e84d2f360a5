/*
 * Fetches the sound list from the server in the background, merges it with the sounds already
 * known and stores the merged list. It works in two modes. In load-more mode it asks for items
 * newer than the first stored sound and prepends them to the stored list. It then shows a
 * new-items notification and reports to the callback from the worker thread. Otherwise it posts
 * caller-supplied JSON, prepends the reply to the shown list and saves it with a fresh timestamp,
 * then reports through onPostExecute. postJson does the HTTPS POST, streams the reply with
 * progress updates and checks for cancellation between chunks.
 */
package com.mirilor.wallpaper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.storage.ThemeState;
import app.storage.ThemeStorage;
import app.storage.Servers;
import com.mirilor.notifications.PromoNotifier;
import com.mirilor.objects.AllSoundsList;
import com.mirilor.objects.ListReq;
import com.mirilor.special.SslContextProvider;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class SoundsListDownloader extends AsyncTask<String, Void, SoundsListDownloader.SoundsResult> {
    private final WeakReference<Context> context;
    private SoundsCallback callback;
    /**
     * The list currently shown by the caller. The normal mode appends it behind the downloaded
     * sounds, and any failure hands it back unchanged.
     */
    private final AllSoundsList sounds;
    /**
     * Chooses the mode and decides which thread calls onResult: the worker thread when true, the
     * UI thread through onPostExecute when false.
     */
    private final boolean loadMore;

    /**
     * Carries the HTTP code, or -100 for a failure or cancellation. body holds the raw reply only
     * until it is parsed, after which list holds the result.
     */
    class SoundsResult {
        public final int code;
        public String body;
        public AllSoundsList list;


        public SoundsResult(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    public SoundsListDownloader(Context context, int offset, AllSoundsList sounds, boolean loadMore, SoundsCallback callback) {
        this.context = new WeakReference<>(context);
        this.callback = callback;
        this.sounds = sounds;
        this.loadMore = loadMore;
    }

    /**
     * onProgress is always called on the worker thread from postJson, and onResult is called on
     * the worker thread in load-more mode, so implementations must switch threads before touching
     * views.
     */
    public interface SoundsCallback {
        void onResult(int code, AllSoundsList sounds);

        void onProgress(int percent);
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected SoundsResult doInBackground(String... strings) {
        // -100 stays as the code if an exception is thrown before postJson returns.
        SoundsResult result = new SoundsResult(-100, null);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        try {
            String url = Servers.Companion.getSoundsListUrl();
            if (loadMore) {
                // The first stored sound is the newest one, because new items are always
                // prepended, so its ID tells the request where to continue; an empty or missing
                // store sends 0.
                AllSoundsList lastList = ThemeStorage.loadSoundsList(context.get());
                int lastIndex;
                if (lastList != null && lastList.mySounds != null && !lastList.mySounds.isEmpty()) {
                    lastIndex = lastList.mySounds.get(0).ID;
                    Log.e("lastIndex: ", "" + lastIndex);
                } else {
                    lastIndex = 0;
                }
                ListReq lreq = new ListReq(context.get().getPackageName(), lastIndex);
                JSONObject jsonReq = null;
                try {
                     jsonReq = new JSONObject(gson.toJson(lreq));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                result = postJson(url, jsonReq.toString());
                // A failed POST leaves the body empty, which Gson parses to null, so the merge
                // below is skipped and the callback gets a null list.
                AllSoundsList list = gson.fromJson(result.body, AllSoundsList.class);
                result.body = null;
                result.list = list;

                // New sounds are put in front of the stored list
                if (list != null && !list.mySounds.isEmpty()) {
                    lastList.mySounds.addAll(0, list.mySounds);
                    ThemeStorage.saveSoundsList(context.get(), lastList);
                    PromoNotifier.cancelNotification(context.get(), 197345);
                    PromoNotifier.showNewItemsNotification(context.get(), list.mySounds.size(), 197345);
                }
                // Reported here rather than in onPostExecute, which returns early in load-more
                // mode, and null is returned so nothing is reported twice.
                if (callback!=null) {
                    if (result!=null) {
                        callback.onResult(result.code, result.list);
                    } else {
                        callback.onResult(-100, null);
                    }
                }
                return null;
            } else {
                // In this mode strings[0] must already be the complete JSON request body.
                result = postJson(url, strings[0]);
                AllSoundsList list = gson.fromJson(result.body, AllSoundsList.class);

                result.body = null;
                // The new sounds go in front of the shown ones in a list of their own: the screen
                // diffs the shown list against it.
                list.mySounds.addAll(sounds.mySounds);
                ThemeStorage.saveSoundsList(context.get(), list);
                // The update time and the tokens-costs flag are saved only after a successful
                // merge, never on the fallback path.
                ThemeState.settings.lastSoundListUpdate = System.currentTimeMillis();
                ThemeState.settings.setTokensCostsUpdated(true);
                ThemeStorage.saveSettings(context.get(), ThemeState.settings);
                result.list = list;
                return result;

            }

        } catch (Exception e) {
            Log.e("SoundsListDownloader", e.getMessage());
        }

        // The fallback keeps the caller's list. The code is whatever the last postJson returned,
        // so a 200 reply that failed to parse is still reported as 200 along with the old list.
        result.list = sounds;
        if (loadMore) {
            if (callback!=null)
            callback.onResult(result.code, result.list);
            return null;
        } else {
            return result;
        }

    }

    @Override
    protected void onPostExecute(SoundsResult result) {
        // Load-more runs have already called onResult on the worker thread.
        if (loadMore)
            return;
        if (this.callback!=null) {

            if (result!=null)
                callback.onResult(result.code, result.list);
            else
                callback.onResult(-100, null);
        }
    }

    @Override
    protected void onCancelled() {
        // Clearing the callback stops postJson's progress calls and onPostExecute's report after
        // cancellation.
        callback = null;
        super.onCancelled();
    }

    @Override
    protected void onCancelled(SoundsResult result) {
        callback = null;
        super.onCancelled(result);
    }

    /**
     * Returns the HTTP code with the body decoded as UTF-8 on 200, or the code with an empty body
     * otherwise. Any exception gives -100 with an empty body, and cancellation during the read
     * gives -100 with a message body.
     */
    private SoundsResult postJson(String url, String reqString) {
        int result = 0;
        String response = "";
        int read = 0;
        int total = 0;
        try {
            URL endpoint = new URL(url);
            SoundsListHostVerifier hv = new SoundsListHostVerifier(this);
            HttpsURLConnection urlConnection = (HttpsURLConnection) endpoint.openConnection();
            urlConnection.setHostnameVerifier(hv);
            SSLContext ctx = SslContextProvider.getSslContext(context.get());
            urlConnection.setSSLSocketFactory(ctx.getSocketFactory());
            urlConnection.setReadTimeout(30 * 1000);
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
                // getContentLength() is -1 when the server sends no length, and then no progress
                // is reported.
                long contentLength = urlConnection.getContentLength();
                InputStream is = urlConnection.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                byte[] buffer = new byte[4096];
                while ((read = is.read(buffer)) != -1) {
                    // Cancellation is checked once per 4096-byte chunk, so a cancelled task stops
                    // reading within one chunk.
                    if (isCancelled()) {
                        is.close();
                        return new SoundsResult(-100, "Downloading Canceled");
                    }
                    if (read > 0) {
                        dos.write(buffer, 0, read);
                        dos.flush();
                    }
                    total += read;
                    if (contentLength > 0 && callback != null) {
                        // Percent of bytes received; for example, 2048 of 8192 bytes gives
                        // 2048*100/8192 = 25.
                        callback.onProgress((int) ((total * 100) / contentLength));
                    }
                }
                response = bos.toString("UTF-8");
                is.close();
            }
            urlConnection.disconnect();
        } catch (Exception ex) {
            return new SoundsResult(-100, "");
        }
        return new SoundsResult(result, response);

    }
}
