/*
 * Loads the large preview image of one theme off the UI thread. It first tries a copy in internal
 * storage; otherwise it downloads the file from a base URL over HTTP or HTTPS and caches the
 * downloaded bytes under the same name. The result, or null, is published once and handed to the
 * DownloadCallback on the UI thread. That is followed by onFinished on normal completion or by
 * onCancel on cancellation. Context, theme and view are held through weak references, so they can
 * be collected while the task runs. The base URL comes from the constructor, or from the server
 * default when that is null, and never from the arguments passed to execute.
 */
package com.mirilor.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import com.mirilor.objects.PreviewData;
import com.mirilor.objects.ThemesListObject;
import com.mirilor.special.SslContextProvider;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import app.storage.ThemeState;
import app.storage.ThemeStorage;
import app.storage.Servers;

public class PreviewDownloadTask extends AsyncTask<String, PreviewData, Boolean> {
    private final WeakReference<Context> contextRef;
    private final WeakReference<ThemesListObject> themesRef;
    private final WeakReference<View> viewRef;
    /**
     * Not final because both cancellation callbacks clear it, which stops any later delivery.
     */
    private DownloadCallback listener;
    /**
     * Null makes buildPreview fall back to the parallax web URL from Servers.
     */
    String baseUrl = null;

    public PreviewDownloadTask(Context context, ThemesListObject themesListObject, String baseUrl, DownloadCallback listener, View view) {
        contextRef = new WeakReference<>(context);
        this.baseUrl = baseUrl;
        viewRef = new WeakReference<>(view);
        this.listener = listener;
        themesRef = new WeakReference<>(themesListObject);
    }

    @Override
    protected void onProgressUpdate(PreviewData... values) {
        super.onProgressUpdate(values);

        // A null array or a null first element reaches the listener as null, meaning no image
        // could be obtained. A task cancelled after publishing (its row reused) shows nothing.
        if (listener != null && viewRef.get() != null && !isCancelled()) {
            if (values == null) {
                listener.onPreviewReady(null);
            } else if (values[0] != null) listener.onPreviewReady(values[0]);
            else {
                listener.onPreviewReady(null);
            }
        }
    }

    /**
     * AsyncTask runs this only when the task was not cancelled, so a caller receives either
     * onFinished or onCancel, never both.
     */
    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        if (listener != null) {
            listener.onFinished();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        if (listener != null) {
            listener.onCancel();
        }
        listener = null;
    }

    public interface DownloadCallback {
        void onPreviewReady(PreviewData preview);

        void onFinished();

        void onCancel();
    }

    /**
     * AsyncTask's default onCancelled(Boolean) calls onCancelled(), which already notifies and
     * clears the listener, so the null check here skips a second onCancel.
     */
    @Override
    protected void onCancelled(Boolean aBoolean) {
        super.onCancelled(aBoolean);
        if (listener != null) {
            listener.onCancel();
        }
        listener = null;
    }

    /**
     * Publishes exactly once even when buildPreview returned null, so the callback also learns of
     * failures; the returned flag is always true.
     */
    @Override
    protected Boolean doInBackground(String... urls) {
        PreviewData data;

        data = buildPreview();

        publishProgress(data);

        return true;
    }

    /**
     * Same download as downloadFile, but over HTTPS. The hostname is checked by
     * PreviewDownloadHostVerifier, and the socket factory comes from the SSLContext that
     * SslContextProvider gives for this task's context.
     */
    private byte[] downloadSecureFile(String baseURL, String fileName) {
        InputStream in;

        try {

            URL url = new URL(baseURL + "/" + fileName);

            PreviewDownloadHostVerifier verifier = new PreviewDownloadHostVerifier(this);

            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setHostnameVerifier(verifier);

            SSLContext sslContext = SslContextProvider.getSslContext(contextRef.get());

            connection.setSSLSocketFactory(sslContext.getSocketFactory());
            // Read and connect both time out after 30000 ms (30 seconds); the timeout surfaces as
            // an exception that the catch turns into null.
            connection.setReadTimeout(30000);
            connection.setConnectTimeout(30000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type", "image/webp");
            connection.connect();

            in = connection.getInputStream();


            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream wr = new DataOutputStream(baos);

            byte[] buffer = new byte[4096];
            int bytesRead = 0;

            // Each pass reads at most 4096 bytes, e.g. a 10000-byte body may arrive as 4096, 4096
            // and 1808. Cancellation is checked after every read, so a cancelled task stops within
            // one chunk and returns null.
            while ((bytesRead = in.read(buffer)) != -1) {
                if (isCancelled()) {
                    in.close();
                    return null;
                }

                if (bytesRead > 0) {
                    wr.write(buffer, 0, bytesRead);
                    wr.flush();
                }
            }

            in.close();
            connection.disconnect();
            return baos.toByteArray();
        } catch (Exception e) {
            if (e instanceof InterruptedIOException) ;
        }

        return null;
    }

    /**
     * Runs on the background thread. It returns null when no image could be read or downloaded,
     * since every exception is swallowed here.
     */
    private PreviewData buildPreview() {

        ThemesListObject themesListObject = themesRef.get();
        // The status is refreshed before any image work, so it is updated even when the preview
        // then fails.
        themesListObject.status = ThemeStorage.getThemeStatus(contextRef.get(), (String) themesListObject.themeFile);

        String url = baseUrl;
        if (url == null) url = Servers.Companion.getParallaxWebUrl();


        try {
            // The image name swaps the .rno part of the theme file for ThemeState's big-image
            // suffix, e.g. sea.rno becomes sea plus that suffix. The same name is used for the
            // lookup, the download and the save.
            if (ThemeStorage.fileExists(contextRef.get(), ((String) themesRef.get().themeFile).replace(".rno", ThemeState.getBigImageSuffix()))) {
                Bitmap back = readFromFile(contextRef.get(), ((String) themesRef.get().themeFile).replace(".rno", ThemeState.getBigImageSuffix()));
                // A stored file that cannot be decoded gives null and falls through to a fresh
                // download, which then overwrites it.
                if (back != null) {
                    PreviewData data = new PreviewData(back, themesRef.get().idx, false);
                    return data;
                }
            }

            byte[] imageBytes = downloadFile(url, ((String) themesRef.get().themeFile).replace(".rno", ThemeState.getBigImageSuffix()));
            if (imageBytes != null) {
                Bitmap back = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                // The raw bytes are cached rather than the bitmap, so the next run decodes them
                // through readFromFile.
                saveToFile(contextRef.get(), imageBytes, ((String) themesRef.get().themeFile).replace(".rno", ThemeState.getBigImageSuffix()));
                PreviewData data = new PreviewData(back, themesRef.get().idx, false);
                return data;
            }
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * MODE_PRIVATE replaces any existing file of that name, and the finally closes the stream even
     * if the write fails. Errors are ignored, so a failed save never changes the returned preview.
     */
    private static void saveToFile(Context context, byte[] data, String filename) {
        try {
            FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reads a bitmap from a file in internal storage.
     * Returns null if the file does not exist or an error occurs.
     *
     * @param context  The application context.
     * @param filename The name of the file to read from.
     * @return The decoded bitmap, or null.
     */
    private static Bitmap readFromFile(Context context, String filename) {
        Bitmap result = null;
        try {
            FileInputStream fis = context.openFileInput(filename);
            // decodeStream returns null for contents that are not an image, which buildPreview
            // treats like a missing file.
            result = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (Exception e) {
            return null;
        }
        return result;
    }


    private byte[] downloadFile(String baseURL, String fileName) {

        if (baseURL.startsWith("https://")) return downloadSecureFile(baseURL, fileName);

        HttpURLConnection connection = null;
        InputStream in;

        try {
            URL url = new URL(baseURL + "/" + fileName);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(30000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type", "image/webp");
            connection.connect();

            in = connection.getInputStream();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream wr = new DataOutputStream(baos);

            byte[] buffer = new byte[4096];
            int bytesRead = 0;

            while ((bytesRead = in.read(buffer)) != -1) {
                if (isCancelled()) {
                    in.close();
                    return null;
                }

                if (bytesRead > 0) {
                    wr.write(buffer, 0, bytesRead);
                    wr.flush();
                }
            }

            in.close();
            connection.disconnect();
            return baos.toByteArray();
        } catch (Exception e) {
            if (e instanceof InterruptedIOException) ;
        }
        return null;
    }
}
