/*
 * Downloads a theme in the background: it posts the JSON passed as the task's first argument to
 * the item-info URL, parses the reply into a RenderObject, saves it under the theme's file name,
 * then fetches and saves three WebP layers (back, middle, front) in that order. Each network read
 * loop reports progress to the DownloadListener with a part index: 0 for the info request and 1 to
 * 3 for the layers. onPostExecute passes the overall Boolean on only while the weakly held
 * activity is still alive. Cancelling clears the listener and makes the read loops stop early.
 */
package com.mirilor.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.storage.ThemeStorage;
import app.storage.Servers;

import com.mirilor.objects.RenderObject;
import com.mirilor.objects.ThemesListObject;
import com.mirilor.special.SslContextProvider;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import com.google.gson.Gson;

public class ThemeDownloadTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Weak references keep the task from holding the screen and theme in memory; each get() may
     * return null once the object has been collected.
     */
    private final WeakReference<Context> contextRef;
    private final WeakReference<Activity> activityRef;
    private final WeakReference<ThemesListObject> themesRef;

    /**
     * Not final because both cancellation callbacks set it to null, which stops later onProgress
     * and onFinished calls.
     */
    private DownloadListener listener;

    public ThemeDownloadTask(Context context, ThemesListObject theme, DownloadListener downloadListener, Activity activity) {
        contextRef = new WeakReference<>(context);
        activityRef = new WeakReference<>(activity);
        listener = downloadListener;
        themesRef = new WeakReference<>(theme);
    }

    /**
     * Both onCancelled variants drop the listener, so no progress or finish events reach it after
     * cancellation.
     */
    @Override
    protected void onCancelled(Boolean aBoolean) {
        listener = null;
        super.onCancelled(aBoolean);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Activity activity = activityRef.get();
        // Skips the callback when the activity has been collected, destroyed or is finishing, so
        // the listener never updates a dead screen.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            if (listener != null) {
                listener.onFinished(result);
            }
        }
    }

    @Override
    protected void onCancelled() {
        listener = null;
        super.onCancelled();
    }

    @Override
    protected Boolean doInBackground(String... strings) {

        Gson serializer = new Gson();
        try {
            Servers.Companion.checkHttpsServer();
            Servers.Companion.checkHttpServer();
            String infoUrl = Servers.Companion.getItemInfoUrl();
            String imageBase = Servers.Companion.getParallaxWebUrl();
            // Part 0 marks the info request. On a failed request the body is empty and Gson
            // returns null for it, so the field read on the next line throws into the catch below,
            // which returns false.
            ResponseResult result = postRequest(infoUrl, strings[0], 0);
            RenderObject renderObject = serializer.fromJson(result.body, RenderObject.class);
            // A non-empty ex field in the reply counts as a server-side error and ends the task
            // with false before anything is saved.
            if (renderObject.ex != null && !renderObject.ex.isEmpty())
                return false;
            ThemesListObject themesListObject = themesRef.get();
            if (themesListObject == null)
                return false;

            // The theme object is saved before any layer, so a later layer failure returns false
            // while files already written stay on storage.
            ThemeStorage.saveThemeObject(contextRef.get(), renderObject, (String) themesListObject.themeFile);
            // Layer names come from the theme file name. For example, theme1.rno gives
            // theme1_back.webp, theme1_middle.webp and theme1_front.webp, fetched as progress
            // parts 1, 2 and 3.
            byte[] layerData = downloadImage(renderObject.getFrom, imageBase, ((String) themesListObject.themeFile).replace(".rno", "_back.webp"), 1);
            // A null result from an error or cancellation stops the task with false, and so does
            // an empty body.
            if (layerData != null && layerData.length != 0) {
                ThemeStorage.saveBytes(contextRef.get(), layerData, ((String) themesListObject.themeFile).replace(".rno", "_back.webp"));
            } else {
                return false;
            }
            layerData = downloadImage(renderObject.getFrom,imageBase, ((String) themesListObject.themeFile).replace(".rno", "_middle.webp"), 2);
            if (layerData != null && layerData.length != 0) {
                ThemeStorage.saveBytes(contextRef.get(), layerData, ((String) themesListObject.themeFile).replace(".rno", "_middle.webp"));
            } else {
                return false;
            }
            layerData = downloadImage(renderObject.getFrom, imageBase,((String) themesListObject.themeFile).replace(".rno", "_front.webp"), 3);
            if (layerData != null && layerData.length != 0) {
                ThemeStorage.saveBytes(contextRef.get(), layerData, ((String) themesListObject.themeFile).replace(".rno", "_front.webp"));
            } else {
                return false;
            }

        } catch (Exception err) {
            // Any exception from the steps above lands here and is reported as a failed download.
            return false;
        }
        return true;
    }

    /**
     * Fetches base/imageFile over HTTPS with this task's hostname verifier and a socket factory
     * from SslContextProvider. It buffers the whole body in memory and returns null on any
     * exception or on cancellation.
     */
    private byte[] downloadHttps(String from, String base, String imageFile, int progressPart) {

        try {
            URL url = new URL(base + "/" + imageFile);
            ThemeLayerHostVerifier verifier = new ThemeLayerHostVerifier(this);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setHostnameVerifier(verifier);
            connection.setSSLSocketFactory(SslContextProvider.getSslContext(contextRef.get()).getSocketFactory());
            connection.setRequestProperty("Content-Type", "image/webp");
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setConnectTimeout(30000);
            connection.connect();

            // getContentLength returns -1 when the server sends no length, and the byteSize > 0
            // check below then suppresses progress reports.
            long byteSize = connection.getContentLength();
            Log.e(getClass().getName(), "byte size: " + byteSize);
            InputStream inputStream = connection.getInputStream();

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            byte[] buffer = new byte[4096];
            int n = 0;
            int total = 0;
            // Reads in 4096-byte chunks and checks isCancelled on each one, so a cancelled task
            // stops mid-transfer and returns null, which doInBackground turns into false.
            while ((n = inputStream.read(buffer)) != -1) {
                if (isCancelled()) {
                    inputStream.close();
                    return null;
                }
                if (n > 0) {
                    dataOutputStream.write(buffer, 0, n);
                    dataOutputStream.flush();
                }
                total += n;
                // Percent of the current part. For example, 2048 bytes read of 8192 gives
                // 2048*100/8192 = 25.
                if (byteSize > 0 && listener != null)
                    listener.onProgress((int) ((total * 100) / byteSize), progressPart);
            }
            inputStream.close();
            connection.disconnect();
            return outputStream.toByteArray();


        } catch (Exception err) {
            err.printStackTrace();
        }
        return null;
    }

    private byte[] downloadImage(String from, String base, String imageFile, int progressPart) {

        if (base.startsWith("https://"))
            return downloadHttps(from, base, imageFile, progressPart);

        try {
            URL url = new URL(base + "/" + imageFile);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setRequestProperty("Content-Type", "image/webp");
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setConnectTimeout(30000);

            connection.connect();
            long byteSize = connection.getContentLength();
            Log.e(getClass().getName(), "byte size: " + byteSize);
            InputStream inputStream = connection.getInputStream();

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            byte[] buffer = new byte[4096];
            int n = 0;
            int total = 0;
            while ((n = inputStream.read(buffer)) != -1) {
                if (isCancelled()) {
                    inputStream.close();
                    return null;
                }
                if (n > 0) {
                    dataOutputStream.write(buffer, 0, n);
                    dataOutputStream.flush();
                }
                total += n;
                if (byteSize > 0 && listener != null)
                    listener.onProgress((int) ((total * 100) / byteSize), progressPart);
            }
            inputStream.close();
            connection.disconnect();
            return outputStream.toByteArray();


        } catch (Exception err) {
            err.printStackTrace();
        }
        return null;
    }

    /**
     * Sends params as a UTF-8 JSON POST body over HTTPS and returns the status code with the UTF-8
     * decoded body. The body is read only for HTTP 200, so any other status comes back with its
     * code and an empty body.
     */
    private ResponseResult postRequest(String urlAddress, String params, int progressPart) {

        String result = "";
        // Stays 0 if an exception occurs before a response code is read; the catch then returns 0
        // with an empty body.
        int code = 0;
        try {
            URL url = new URL(urlAddress);
            ThemeInfoHostVerifier verifier = new ThemeInfoHostVerifier(this);

            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setHostnameVerifier(verifier);
            urlConnection.setSSLSocketFactory(SslContextProvider.getSslContext(contextRef.get()).getSocketFactory());

            urlConnection.setConnectTimeout(30000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            byte[] data = params.getBytes("UTF-8");
            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(data);
            outputStream.close();
            code = urlConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {

                long byteSize = urlConnection.getContentLength();
                Log.e(getClass().getName(), "content size: " + byteSize);
                InputStream inputStream = urlConnection.getInputStream();

                ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(bodyStream);
                byte[] buffer = new byte[4096];
                int n = 0;
                int total = 0;
                while ((n = inputStream.read(buffer)) != -1) {
                    if (isCancelled()) {
                        inputStream.close();
                        // Cancellation returns the code -100 in place of a server status.
                        return new ResponseResult(-100, "Downloading Canceled");
                    }
                    if (n > 0) {
                        dataOutputStream.write(buffer, 0, n);
                        dataOutputStream.flush();
                    }
                    total += n;
                    if (byteSize > 0 && listener != null)
                        listener.onProgress((int) ((total * 100) / byteSize), progressPart);
                }
                result = bodyStream.toString("UTF-8");
                inputStream.close();
            }
            urlConnection.disconnect();

        } catch (Exception err) {
            err.printStackTrace();
            return new ResponseResult(code, "");
        }
        return new ResponseResult(code, result);
    }

    /**
     * Pairs a status code with the decoded body. The code is 0 after an early exception and -100
     * after cancellation.
     */
    class ResponseResult {
        final public int code;
        final public String body;

        public ResponseResult(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }


    /**
     * onProgress is called on the background thread from the read loops with a percentage and the
     * part index, while onFinished comes from onPostExecute on the UI thread.
     */
    public interface DownloadListener {

        void onProgress(int progress, int part);

        void onFinished(boolean result);

    }


}
