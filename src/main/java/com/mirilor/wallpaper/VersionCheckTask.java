/*
 * Asks the server in the background whether a newer version of a render item exists, and only does
 * so over Wi-Fi. A JSON request is posted with short timeouts, the reply is parsed with Gson into
 * an ItemVersion, and its version is compared with the RenderObject's. The result reaches the
 * VersionListener on the UI thread only while the weakly held activity is alive, and cancelling
 * clears the listener. Progress during the read is reported directly from the worker thread.
 */
package com.mirilor.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.mirilor.objects.ItemVersion;
import com.mirilor.objects.RenderObject;
import com.mirilor.special.SslContextProvider;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import app.storage.Servers;
import app.storage.WifiConnection;

public class VersionCheckTask extends AsyncTask<String, Void, Integer> {

    /**
     * Status and UTF-8 body of the request. Code 0 means no response was read, and -100 means the
     * task was cancelled during the read.
     */
    class VersionResponse {
        public final int code;
        public final String body;

        public VersionResponse(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    private final WeakReference<Activity> activityRef;
    private final WeakReference<Context> contextRef;
    /**
     * Holds the locally known version that the server's answer is compared against.
     */
    private final RenderObject renderObject;

    private VersionListener listener;

    public VersionCheckTask(Context context, RenderObject renderObject, VersionListener listener, Activity activity) {
        this.contextRef = new WeakReference<>(context);
        this.activityRef = new WeakReference<>(activity);
        this.listener = listener;
        this.renderObject = renderObject;
    }


    @Override
    protected void onCancelled(Integer version) {
        this.listener = null;
        super.onCancelled(version);
    }

    @Override
    protected void onPostExecute(Integer newVersion) {


        // Results are dropped if the activity is gone, destroyed or finishing.
        if (activityRef.get() == null || activityRef.get().isDestroyed() || activityRef.get().isFinishing()) {
            return;
        } else {
            if (listener != null) {
                listener.onResult(newVersion);
            }
        }
    }

    @Override
    protected void onCancelled() {
        this.listener = null;
        super.onCancelled();
    }

    // Returns the newer version from the server, or 0 when there is none.
    @Override
    protected Integer doInBackground(String... params) {
        Integer version = 0;

        // Without Wi-Fi the server is never contacted and the answer is 0.
        if (!WifiConnection.isWifiConnected(contextRef.get())) {
            return version;
        }

        String url = Servers.Companion.getCheckVersionUrl();
        com.google.gson.Gson serializer = new com.google.gson.Gson();
        try {
            VersionResponse response = postJsonWithProgress(url, params[0], 0);
            ItemVersion itemVersion = serializer.fromJson(response.body, ItemVersion.class);
            // A non-empty ex field makes the answer 0, whatever version the reply holds.
            if (itemVersion.ex != null && !itemVersion.ex.isEmpty()) {
                return version;
            }
            // Example: a local version of 3 and a server version of 5 give 5; a server version of
            // 3 or lower leaves 0.
            if (itemVersion.mVersion > renderObject.mVersion) {
                version = itemVersion.mVersion;
            }
        } catch (Exception ex) {

        }

        return version;
    }

    /**
     * The id is passed back unchanged with every progress report; doInBackground always passes 0.
     */
    private VersionResponse postJsonWithProgress(String url, String postData, int id) {
        URL requestUrl = null;
        int resultCode = 0;
        String body = "";
        try {
            requestUrl = new URL(url);
            UpdateHostVerifier verifier = new UpdateHostVerifier(this);
            HttpsURLConnection con = (HttpsURLConnection) requestUrl.openConnection();
            con.setHostnameVerifier(verifier);
            con.setSSLSocketFactory(SslContextProvider.getSslContext(contextRef.get()).getSocketFactory());
            // Read and connect timeouts of two seconds each keep the check short on a slow
            // network.
            con.setReadTimeout(2000);
            con.setConnectTimeout(2000);
            con.setRequestMethod("POST");
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json");
            byte[] outputInBytes = postData.getBytes("UTF-8");
            // Opening the output stream connects implicitly, so no separate connect call is made.
            OutputStream os = con.getOutputStream();
            os.write(outputInBytes);
            os.close();
            resultCode = con.getResponseCode();

            // Only a 200 reply has its body read; any other status returns an empty body.
            if (resultCode == HttpsURLConnection.HTTP_OK) {
                long size = con.getContentLength();
                Log.e(getClass().getName(), "conent size: " + size);
                InputStream inputStream = con.getInputStream();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutput = new DataOutputStream(outputStream);

                byte[] buffer = new byte[4096];
                int total = 0;
                int n;

                while ((n = inputStream.read(buffer)) != -1) {

                    // Cancellation is checked between chunks and ends the read early.
                    if(isCancelled()){
                        inputStream.close();
                        return new VersionResponse(-100, "Downloading Canceled");
                    }

                    if (n > 0) {
                        dataOutput.write(buffer, 0, n);
                        dataOutput.flush();
                    }
                    total += n;
                    if (size > 0) { // only if total length is known
                        // Example: 1000 of 4000 announced bytes gives 1000 * 100 / 4000 = 25.
                        int progress = (int) (total * 100 / size);
                        if(listener!=null){
                            // Called on the background thread, because publishProgress is not
                            // used.
                            listener.onProgress(progress, id);
                        }
                    }
                }
                body = outputStream.toString("UTF-8");
                inputStream.close();
            }
            con.disconnect();

        } catch (Exception e) {
            // Errors are only printed; the response keeps the code and body reached so far.
            e.printStackTrace();
        }
        return new VersionResponse(resultCode, body);
    }

    @Override
    protected void onPreExecute() {

    }


    public interface VersionListener {

        /**
         * onResult receives the newer version or 0; onProgress receives a percentage and the
         * request id.
         */
        void onResult(int value);
        void onProgress(int value, int id);
    }
}
