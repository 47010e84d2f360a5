/*
 * Builds a three-layer preview for one theme in the background. It first gets the theme's
 * RenderObject, either from storage or by POSTing a JSON request to the item-info server. It then
 * gets back, middle and front WebP layers from storage or by download from the parallax web
 * server, caching anything fetched. The decoded layers and render object reach the callback on the
 * UI thread through a single publishProgress, and any failure or cancellation publishes null
 * instead. Two cancellation signals exist: AsyncTask's own, checked inside the download loops, and
 * a flag set through setCancelled, checked between stages in loadPreview.
 */
package com.mirilor.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.mirilor.objects.PreviewData;
import com.mirilor.objects.RenderObject;
import com.mirilor.objects.ThemesListObject;
import com.mirilor.special.SslContextProvider;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import app.storage.ThemeStorage;
import app.storage.Servers;
import com.google.gson.Gson;

public class ThemePreviewTask extends AsyncTask<String, PreviewData, Boolean> {
    private final WeakReference<Context> contextRef;
    private final WeakReference<View> viewRef;
    private final WeakReference<ThemesListObject> themesRef;
    /**
     * Independent of AsyncTask's cancel(): only loadPreview reads it, between stages, so setting
     * it does not stop a download already in progress.
     */
    private boolean cancelled;

    /**
     * Cleared by both cancellation callbacks, which stops any later delivery to the caller.
     */
    private PreviewCallback listener;

    public ThemePreviewTask(Context context, ThemesListObject themesListObject, PreviewCallback listener, View view) {

        contextRef = new WeakReference<> (context);
        viewRef = new WeakReference<> (view);
        this.listener = listener;
        themesRef = new WeakReference<>(themesListObject);
    }

    /**
     * A null array and a null first element both become onPreviewReady(null). Nothing is delivered
     * once the view has been collected or the listener cleared.
     */
    @Override
    protected void onProgressUpdate(PreviewData... values) {
        super.onProgressUpdate(values);

        if (listener != null && viewRef.get () != null) {
            if (values == null) listener.onPreviewReady (null);
            else if (values[0] != null) listener.onPreviewReady(values[0]);
            else listener.onPreviewReady (null);
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * urls[0] must hold the JSON request body; it is read only when no render object is stored for
     * the theme.
     */
    private PreviewData loadPreview(String... urls) {
        Gson serializer = new Gson ();
        HttpResult response;
        PreviewData data;

        try {

            ThemesListObject theme = themesRef.get ();

            // A theme object already collected gives no preview.
            if (theme == null) return null;

            RenderObject renderObject = ThemeStorage.loadRenderObject(contextRef.get (), (String) theme.themeFile);

            // Checking the flag before each network stage means a cancelled preview stops before
            // its next request. The null result is still published by doInBackground.
            if (cancelled) return null;

            String primary = Servers.Companion.getItemInfoUrl();
            String secondary = Servers.Companion.getParallaxWebUrl();


            if (renderObject == null) {

                response = postJsonRequest(primary, urls[0], 0);

                // A failed request returns an empty body, which yields no object. The exception
                // that follows is caught below, so the preview is null.
                renderObject = serializer.fromJson (response.body, RenderObject.class);

                // A non-empty ex field aborts the preview before anything is saved.
                if (renderObject.ex != null && !renderObject.ex.isEmpty()) return null;

                // Saved only after passing the check, so a later run skips the POST.
                ThemeStorage.saveThemeObject(contextRef.get(), renderObject, (String) theme.themeFile);
            }

            if (cancelled) return null;

            // Each layer name swaps .rno for a fixed suffix, e.g. sea.rno becomes
            // sea_backP3D.webp, sea_middleP3D.webp and sea_frontP3D.webp.
            byte[] back = ThemeStorage.loadBytes(contextRef.get(), ((String) theme.themeFile).replace(".rno", "_backP3D.webp"));

            if (back == null) {
                back = downloadImage(renderObject.getFrom, secondary, ((String) theme.themeFile).replace(".rno", "_backP3D.webp"), 1);
                // A missing or empty layer aborts the whole preview. Layers already saved stay
                // stored, so a later attempt only fetches what is still missing.
                if (back == null || back.length == 0) return null;
                ThemeStorage.saveBytes(contextRef.get(), back, ((String) theme.themeFile).replace(".rno", "_backP3D.webp"));
            }

            if (cancelled) return null;

            byte[] middle = ThemeStorage.loadBytes(contextRef.get(), ((String) theme.themeFile).replace(".rno", "_middleP3D.webp"));

            if (middle == null) {
                middle = downloadImage(renderObject.getFrom, secondary, ((String) theme.themeFile).replace(".rno", "_middleP3D.webp"), 1);
                if (middle == null || middle.length == 0) return null;
                ThemeStorage.saveBytes(contextRef.get(), middle, ((String) theme.themeFile).replace(".rno", "_middleP3D.webp"));
            }

            if (cancelled) return null;

            byte[] front = ThemeStorage.loadBytes(contextRef.get(), ((String) theme.themeFile).replace(".rno", "_frontP3D.webp"));

            if (front == null) {
                front = downloadImage(renderObject.getFrom, secondary, ((String) theme.themeFile).replace(".rno", "_frontP3D.webp"), 1);
                if (front == null || front.length == 0) return null;
                ThemeStorage.saveBytes(contextRef.get(), front, ((String) theme.themeFile).replace(".rno", "_frontP3D.webp"));
            }

            Bitmap backBitmap, middleBitmap, frontBitmap;
            // Decoding happens only after all three layers are present, so no bitmaps are made for
            // a partial preview.
            backBitmap = BitmapFactory.decodeByteArray(back, 0, back.length);
            middleBitmap = BitmapFactory.decodeByteArray(middle, 0, middle.length);
            frontBitmap = BitmapFactory.decodeByteArray(front, 0, front.length);

            data = new PreviewData (backBitmap, middleBitmap, frontBitmap, renderObject, themesRef.get().idx, true);

            return data;

        } catch (Exception e) {
            // Any exception, including one from a storage call, ends in a null preview rather than
            // reaching AsyncTask.
            return null;
        }
    }


    /**
     * AsyncTask's default onCancelled(Boolean) calls onCancelled(), so both cancellation paths
     * clear the listener.
     */
    @Override
    protected void onCancelled() {
        listener = null;
        super.onCancelled();
    }

    @Override
    protected void onCancelled(Boolean aBoolean) {
        listener = null;
        super.onCancelled(aBoolean);
    }

    /**
     * Gets at most one call per executed task, with null when no preview could be built.
     */
    public interface PreviewCallback {
        void onPreviewReady(PreviewData preview);
    }

    /**
     * May be called from any thread; it takes effect at the next check in loadPreview.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * The status is refreshed after loadPreview, so it is read once any layers or render object
     * that loadPreview stored are in place; the returned flag is always true.
     */
    @Override
    protected Boolean doInBackground(String... urls) {
        PreviewData data = loadPreview(urls);

        themesRef.get().status = ThemeStorage.getThemeStatus(contextRef.get (), (String) themesRef.get().themeFile);

        publishProgress(data);

        return true;
    }

    /**
     * code holds the HTTP status: 0 when no response was read and -100 on cancellation. body is
     * empty unless the status was 200.
     */
    class HttpResult {
        public final int code;
        public final String body;

        public HttpResult (int code, String body) {
            this.code = code;
            this.body = body;
        }
    }


    /**
     * Examples: a 200 reply gives (200, body decoded as UTF-8); a 500 reply gives (500, ""); an
     * exception before any response gives (0, ""). The cast to HttpsURLConnection means a
     * non-HTTPS URL also ends in (0, "").
     */
    private HttpResult postJsonRequest (String url, String jsonString, int progressPart) {
        InputStream in;

        HttpsURLConnection connection = null;

        int code = 0;

        try {
            URL requestUrl = new URL(url);
            PreviewInfoHostVerifier verifier = new PreviewInfoHostVerifier(this);
            connection = (HttpsURLConnection) requestUrl.openConnection();
            connection.setHostnameVerifier (verifier);

            SSLContext sslContext = SslContextProvider.getSslContext (contextRef.get());

            connection.setSSLSocketFactory (sslContext.getSocketFactory());
            connection.setConnectTimeout (30000);
            connection.setRequestMethod ("POST");
            connection.setDoInput (true);
            connection.setDoOutput (true);
            connection.setRequestProperty ("Content-Type", "application/json");
            byte[] dataToWrite = jsonString.getBytes ("UTF-8");
            connection.getOutputStream ().write (dataToWrite);
            // Reading the response code sends the written body and waits for the status line,
            // bounded only by the 30-second connect timeout.
            code = connection.getResponseCode ();

            if (code == HttpURLConnection.HTTP_OK) {
                long inLength = connection.getContentLength ();

                Log.e (getClass ().getName (), "content size: " + inLength);

                in = connection.getInputStream ();

                ByteArrayOutputStream baos = new ByteArrayOutputStream ();
                DataOutputStream wr = new DataOutputStream (baos);

                byte[] buffer = new byte[4096];
                int bytesRead = 0;

                // Up to 4096 bytes per read, with a cancellation check after each one, which
                // returns the -100 result.
                while ((bytesRead = in.read (buffer)) != -1) {
                    if (isCancelled ()) {
                        in.close ();
                        return new HttpResult (-100, "Downloading Canceled");
                    }

                    if (bytesRead > 0) {
                        wr.write (buffer, 0, bytesRead);
                        wr.flush ();
                    }
                }

                in.close ();
                connection.disconnect ();
                return new ThemePreviewTask.HttpResult (code, baos.toString ("UTF-8"));
            }


        } catch (Exception e) {
            e.printStackTrace ();
        }

        return new ThemePreviewTask.HttpResult (code, "");
    }

    /**
     * Fetches base + "/" + imageFile over HTTPS. Returns the full body, or null on cancellation or
     * any exception.
     */
    private byte[] downloadSecureImage(String from, String base, String imageFile, int progressPart) {
        InputStream in;

        try {
            URL url = new URL(base + "/" + imageFile);

            // A fresh verifier is built around this task for each request, as in postJsonRequest.
            PreviewLayerHostVerifier verifier = new PreviewLayerHostVerifier (this);

            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection ();
            connection.setHostnameVerifier (verifier);

            SSLContext sslContext = SslContextProvider.getSslContext(contextRef.get());

            connection.setSSLSocketFactory (sslContext.getSocketFactory());
            connection.setRequestProperty("Content-Type", "image/webp");
            connection.setRequestMethod ("GET");
            connection.setDoInput (true);
            connection.setConnectTimeout (30000);
            connection.connect ();

            long byteSize = connection.getContentLength ();

            Log.e (getClass ().getName (), "byte size: " + byteSize);

            in = connection.getInputStream ();

            ByteArrayOutputStream baos = new ByteArrayOutputStream ();
            DataOutputStream wr = new DataOutputStream (baos);

            byte[] buffer = new byte[4096];
            int bytesRead = 0;

            while ((bytesRead = in.read (buffer)) != -1) {
                if (isCancelled ()) {
                    in.close ();
                    return null;
                }

                if (bytesRead > 0) {
                    wr.write (buffer, 0, bytesRead);
                    wr.flush ();
                }
            }

            in.close ();
            connection.disconnect ();
            return baos.toByteArray ();

        } catch (Exception e) {
            e.printStackTrace ();

        }
        return null;
    }

    private byte[] downloadImage(String from, String base, String imageFile, int progressPart) {
        HttpURLConnection connection = null;
        InputStream in;

        if (base.startsWith ("https://")) return downloadSecureImage (from, base, imageFile, progressPart);

        try {
            URL url = new URL(base + "/" + imageFile);

            connection = (HttpURLConnection) url.openConnection ();

            connection.setRequestProperty("Content-Type", "image/webp");

            connection.setRequestMethod ("GET");
            connection.setDoInput (true);
            connection.setConnectTimeout (30000);
            connection.connect ();

            long byteSize = connection.getContentLength ();

            Log.e (getClass ().getName (), "byte size: " + byteSize);

            in = connection.getInputStream ();

            ByteArrayOutputStream baos = new ByteArrayOutputStream ();
            DataOutputStream wr = new DataOutputStream (baos);

            byte[] buffer = new byte[4096];
            int bytesRead = 0;

            while ((bytesRead = in.read (buffer)) != -1) {
                if (isCancelled ()) {
                    in.close ();
                    return null;
                }

                if (bytesRead > 0) {
                    wr.write (buffer, 0, bytesRead);
                    wr.flush ();
                }
            }

            in.close ();
            connection.disconnect ();
            return baos.toByteArray ();

        } catch (Exception e) {
            e.printStackTrace ();

        }
        return null;
    }
}
