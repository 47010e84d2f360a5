/*
 * Downloads one sound in the background. A JSON request is posted to the sound server, the reply
 * is parsed with Gson into a NewSound, and the sound is saved to storage before it is returned.
 * Progress percentages and the result reach a DownloadListener on the UI thread, but only while
 * the weakly held activity is alive and not finishing. Cancelling clears the listener, and the
 * read loop checks for cancellation between chunks. Failures are not thrown; they come back as a
 * NewSound built from the exception message.
 */
package com.mirilor.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.mirilor.objects.NewSound;
import com.mirilor.objects.SoundInfo;
import com.mirilor.special.SslContextProvider;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import app.storage.Servers;
import app.storage.ThemeStorage;

public class SoundDownloadTask extends AsyncTask<String, Integer, NewSound> {


    /**
     * HTTP status and UTF-8 body of one request. The code stays 0 when no response was read and is
     * -100 after a cancel during the read.
     */
    class DownloadResult {
        public final int code;
        public final String body;

        public DownloadResult(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    /**
     * Weak references let the activity and context be collected if the task outlives them, so
     * get() may return null.
     */
    private final WeakReference<Activity> activityRef;
    private final WeakReference<Context> contextRef;

    /**
     * Cleared on cancellation so that no callback reaches the listener afterwards.
     */
    private DownloadListener listener;

    public SoundDownloadTask(Context context, SoundInfo info, DownloadListener listener, Activity activity) {
        this.contextRef = new WeakReference<>(context);
        this.activityRef = new WeakReference<>(activity);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onCancelled(NewSound sound) {
        this.listener = null;
        super.onCancelled(sound);
    }

    @Override
    protected void onPostExecute(NewSound newSound) {
        super.onPostExecute(newSound);

        // The result is dropped when the activity is gone, destroyed or finishing, so no closed
        // screen gets updated.
        if (activityRef.get() == null || activityRef.get().isDestroyed() || activityRef.get().isFinishing()) {
            return;
        } else {
            if (listener != null) {
                listener.onResult(newSound);
            }
        }
    }

    @Override
    protected void onCancelled() {
        this.listener = null;
        super.onCancelled();
    }

    @Override
    protected NewSound doInBackground(String... params) {
        NewSound sound = new NewSound(null);

        com.google.gson.Gson serializer = new com.google.gson.Gson();
        try {
            String url = Servers.Companion.getSoundItemUrl();
            // params[0] is sent as the JSON body. A non-200 reply leaves the body empty, and any
            // parse or save failure lands in the catch below.
            DownloadResult response = postJson(url, params[0]);
            sound = serializer.fromJson(response.body, NewSound.class);
            ThemeStorage.saveSound(contextRef.get(), sound, sound.info.file_name);
        } catch (Exception ex) {
            sound = new NewSound(ex.getMessage());
        }


        return sound;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (activityRef == null
                || activityRef.get() == null
                || activityRef.get().isDestroyed()
                || activityRef.get().isFinishing()) {
            return;
        } else {
            if (listener != null) {
                listener.onProgress(values[0]);
            }
        }
    }


    private DownloadResult postJson(String url, String postData) {
        URL endpoint = null;
        int resultCode = 0;
        String body = "";
        try {
            endpoint = new URL(url);
            SoundDownloadHostVerifier verifier = new SoundDownloadHostVerifier(this);
            HttpsURLConnection con = (HttpsURLConnection) endpoint.openConnection();
            con.setHostnameVerifier(verifier);
            // TLS uses SslContextProvider's socket factory for this context, with
            // SoundDownloadHostVerifier checking hostnames.
            con.setSSLSocketFactory(SslContextProvider.getSslContext(contextRef.get()).getSocketFactory());
            con.setReadTimeout(30000);
            con.setConnectTimeout(30000);
            con.setRequestMethod("POST");
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json");
            byte[] outputInBytes = postData.getBytes("UTF-8");
            con.connect();
            OutputStream os = con.getOutputStream();
            os.write(outputInBytes);
            os.close();
            // Only an HTTP 200 reply has its body read; any other status returns an empty body.
            resultCode = con.getResponseCode();

            if (resultCode == HttpsURLConnection.HTTP_OK) {
                // Content length is -1 when the server does not announce it, which turns progress
                // reporting off.
                long size = con.getContentLength();
                Log.e(getClass().getName(), "conent size: " + size);
                InputStream inputStream = con.getInputStream();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutput = new DataOutputStream(outputStream);

                byte[] buffer = new byte[4096];
                int total = 0;
                int n;

                while ((n = inputStream.read(buffer)) != -1) {

                    // Cancellation is checked once per chunk, so a cancel stops the read at the
                    // next chunk.
                    if(isCancelled()){
                        inputStream.close();
                        return new DownloadResult(-100, "Downloading Canceled");
                    }


                    if (n > 0) {
                        dataOutput.write(buffer, 0, n);
                        dataOutput.flush();
                    }
                    total += n;
                    if (size > 0) { // only if total length is known
                        // Example: with 8192 bytes announced, a first full 4096-byte chunk gives
                        // 4096 * 100 / 8192 = 50 percent.
                        publishProgress((int) (total * 100 / size));
                    }
                }
                body = outputStream.toString("UTF-8");
                inputStream.close();
            }
            con.disconnect();

        } catch (Exception e) {
            // Errors are only printed. The result keeps the code and body reached so far, which
            // are 0 and empty if no response came.
            e.printStackTrace();
        }
        return new DownloadResult(resultCode, body);
    }

    public interface DownloadListener {

        void onResult(NewSound sound);

        void onProgress(int value);
    }
}
