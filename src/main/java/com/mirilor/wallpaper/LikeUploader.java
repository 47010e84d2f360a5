/*
 * Sends a like or unlike for one theme to the server on a background thread and reduces the
 * outcome to a Boolean. doInBackground takes the theme index and the action and hands them to
 * sendLike. sendLike builds a JSON Like body from ThemeState.fileNames and posts it over HTTPS.
 * The connection checks host names with LikeHostVerifier and uses the socket factory from
 * SslContextProvider. Every exception becomes false, and onPostExecute ignores the result.
 */
package com.mirilor.wallpaper;

import android.content.Context;
import android.os.AsyncTask;

import app.storage.ThemeState;
import app.storage.Servers;
import com.mirilor.objects.Like;
import com.mirilor.special.SslContextProvider;

import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class LikeUploader extends AsyncTask<Integer, Void, Boolean> {
    /**
     * Held weakly so a pending upload does not keep the Context alive; it is read only when the
     * SSL context is built.
     */
    private final WeakReference<Context> context;

    public LikeUploader(Context context) {
        this.context = new WeakReference<>(context);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(Boolean aBoolean) {
        super.onCancelled(aBoolean);
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {

    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        try {
            // params[0] is the theme index and params[1] the action; with fewer than two values
            // the index exception is caught here and the task returns false.
            return sendLike(params[0], params[1]);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns true only when the server answers HTTP 200; any other code, a null action or an I/O
     * error yields false.
     */
    private Boolean sendLike(Integer themeIdx, Integer action) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        String url = Servers.Companion.getLikesUrl();
        // An action of -1 sends an unlike
        String json = gson.toJson(new Like(ThemeState.fileNames, themeIdx, action != -1), Like.class);
        try {
            URL requestUrl = new URL(url);
            LikeHostVerifier verifier = new LikeHostVerifier(this);
            HttpsURLConnection urlConnection = (HttpsURLConnection) requestUrl.openConnection();
            urlConnection.setHostnameVerifier(verifier);
            SSLContext sslContext = SslContextProvider.getSslContext(context.get());
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            urlConnection.setReadTimeout(30 * 1000);
            urlConnection.setConnectTimeout(30 * 1000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");

            byte[] sendBytes;
            sendBytes = json.getBytes("UTF-8");

            // The body is written after connect(), and getResponseCode() then waits for the
            // server's reply before the connection is dropped.
            urlConnection.connect();
            OutputStream out = urlConnection.getOutputStream();
            out.write(sendBytes);
            out.close();

            int code = urlConnection.getResponseCode();
            urlConnection.disconnect();
            // Only 200 counts as success, so a 201 or 204 reply also returns false.
            if (code == HttpURLConnection.HTTP_OK)
                return true;
        } catch (Exception ex) {
            return false;
        }
        return false;

    }
}
