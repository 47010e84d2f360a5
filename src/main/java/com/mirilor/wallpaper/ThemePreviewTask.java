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

/**
 * Builds a three-layer preview for one theme: the render object, then the back, middle and front
 * images. Each is read from local storage first and downloaded and saved only when absent. Weak
 * references keep the task from holding the context, view or theme object alive.
 */
public class ThemePreviewTask extends AsyncTask<String, PreviewData, Boolean> {
    private final WeakReference<Context> contextRef;
    private final WeakReference<View> viewRef;
    private final WeakReference<ThemesListObject> themesRef;
    /**
     * Set from outside through setCancelled and checked between the steps of loadPreview. This is
     * separate from AsyncTask's own cancel flag, which only the download loops check.
     */
    private boolean cancelled;

    private PreviewCallback listener;

    public ThemePreviewTask(Context context, ThemesListObject themesListObject, PreviewCallback listener, View v) {

        contextRef = new WeakReference<> (context);
        viewRef = new WeakReference<> (v);
        this.listener = listener;
        themesRef = new WeakReference<>(themesListObject);
    }

    @Override
    protected void onProgressUpdate(PreviewData... values) {
        super.onProgressUpdate(values);

        // Runs on the UI thread and is skipped once the view has been collected or cancellation
        // has cleared the listener. A null array or a null first element reaches the listener as
        // null, meaning no preview could be built.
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
     * Returns null on any exception or cancellation, when the theme object has been collected, or
     * when an image is still missing or empty after download.
     */
    private PreviewData loadPreview(String... urls) {
        Gson serializer = new Gson ();
        HttpResult response;
        PreviewData data;

        try {

            ThemesListObject thmo = themesRef.get ();

            if (thmo == null) return null;

            // A stored render object is reused; the server is asked only when none is stored.
            RenderObject r = ThemeStorage.loadRenderObject(contextRef.get (), (String) thmo.themeFile);

            if (cancelled) return null;

            String primary = Servers.Companion.getItemInfoUrl();
            String secondary = Servers.Companion.getParallaxWebUrl();


            if (r == null) {

                // urls[0] is the JSON request body sent to the primary server, not an address.
                response = postJsonRequest(primary, urls[0], 0);

                r = serializer.fromJson (response.body, RenderObject.class);

                // A non-empty ex field rejects the response before it is saved, so the next
                // attempt asks the server again.
                if (r.ex != null && !r.ex.isEmpty()) return null;

                ThemeStorage.saveThemeObject(contextRef.get(), r, (String) thmo.themeFile);
            }

            if (cancelled) return null;

            // Layer names come from the theme file by swapping the extension, e.g. "sky.rno"
            // becomes "sky_backP3D.webp". The same name is used to load, download and save.
            byte[] back = ThemeStorage.loadBytes(contextRef.get(), ((String) thmo.themeFile).replace(".rno", "_backP3D.webp"));

            if (back == null) {
                // The request address is built only from the secondary server and the layer file
                // name.
                back = downloadImage(r.getFrom, secondary, ((String) thmo.themeFile).replace(".rno", "_backP3D.webp"), 1);
                if (back == null || back.length == 0) return null;
                ThemeStorage.saveBytes(contextRef.get(), back, ((String) thmo.themeFile).replace(".rno", "_backP3D.webp"));
            }

            if (cancelled) return null;

            byte[] middle = ThemeStorage.loadBytes(contextRef.get(), ((String) thmo.themeFile).replace(".rno", "_middleP3D.webp"));

            if (middle == null) {
                middle = downloadImage(r.getFrom, secondary, ((String) thmo.themeFile).replace(".rno", "_middleP3D.webp"), 1);
                if (middle == null || middle.length == 0) return null;
                ThemeStorage.saveBytes(contextRef.get(), middle, ((String) thmo.themeFile).replace(".rno", "_middleP3D.webp"));
            }

            if (cancelled) return null;

            byte[] front = ThemeStorage.loadBytes(contextRef.get(), ((String) thmo.themeFile).replace(".rno", "_frontP3D.webp"));

            if (front == null) {
                front = downloadImage(r.getFrom, secondary, ((String) thmo.themeFile).replace(".rno", "_frontP3D.webp"), 1);
                if (front == null || front.length == 0) return null;
                ThemeStorage.saveBytes(contextRef.get(), front, ((String) thmo.themeFile).replace(".rno", "_frontP3D.webp"));
            }

            Bitmap bb, bm, bf;
            // decodeByteArray returns null for bytes it cannot decode, so a layer bitmap can be
            // null even when its bytes were non-empty.
            bb = BitmapFactory.decodeByteArray(back, 0, back.length);
            bm = BitmapFactory.decodeByteArray(middle, 0, middle.length);
            bf = BitmapFactory.decodeByteArray(front, 0, front.length);

            data = new PreviewData (bb, bm, bf, r, themesRef.get().idx, true);

            return data;

        } catch (Exception e) {
            return null;
        }
    }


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

    public interface PreviewCallback {
        void onPreviewReady(PreviewData preview);
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        // loadPreview swallows its own errors, so this always publishes once and returns true;
        // failure shows up only as a null preview.
        PreviewData data = loadPreview(urls);

        // Status is read after the downloads, so it reflects files saved just now.
        themesRef.get().status = ThemeStorage.getThemeStatus(contextRef.get (), (String) themesRef.get().themeFile);

        publishProgress(data);

        return true;
    }

    class HttpResult {
        public final int code;
        public final String body;

        public HttpResult (int code, String body) {
            this.code = code;
            this.body = body;
        }
    }


    /**
     * Posts jsonString as UTF-8 JSON over HTTPS with the app's SSL context and host verifier. Only
     * status 200 yields a body; other codes return an empty body, an exception returns code 0, and
     * cancellation mid-read returns -100.
     */
    private HttpResult postJsonRequest (String url, String jsonString, int method) {
        InputStream in;

        HttpsURLConnection connection = null;

        int code = 0;

        try {
            URL u = new URL(url);
            PreviewInfoHostVerifier verifier = new PreviewInfoHostVerifier(this);
            connection = (HttpsURLConnection) u.openConnection();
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
            code = connection.getResponseCode ();

            if (code == 200) {
                long inLength = connection.getContentLength ();

                Log.e (getClass ().getName (), "content size: " + inLength);

                in = connection.getInputStream ();

                ByteArrayOutputStream baos = new ByteArrayOutputStream ();
                DataOutputStream wr2 = new DataOutputStream (baos);

                byte[] buffer = new byte[4096];
                int bytesRead = 0;

                while ((bytesRead = in.read (buffer)) != -1) {
                    // Checked once per chunk, so cancellation takes effect only after the current
                    // read returns.
                    if (isCancelled ()) {
                        in.close ();
                        return new HttpResult (-100, "Downloading Canceled");
                    }

                    if (bytesRead > 0) {
                        wr2.write (buffer, 0, bytesRead);
                        wr2.flush ();
                    }
                }

                // Decoding happens only after the whole body is buffered, so a multibyte UTF-8
                // character split across 4096-byte chunks stays intact.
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
     * Fetches secondary + "/" + id over HTTPS. Returns the full body, or null on cancellation or
     * any exception.
     */
    private byte[] downloadSecureImage(String primary, String secondary, String id, int method) {
        InputStream in;

        try {
            URL url = new URL(secondary + "/" + id);

            PreviewLayerHostVerifier verifier = new PreviewLayerHostVerifier (this);

            HttpsURLConnection c = (HttpsURLConnection) url.openConnection ();
            c.setHostnameVerifier (verifier);

            SSLContext sslContext = SslContextProvider.getSslContext(contextRef.get());

            c.setSSLSocketFactory (sslContext.getSocketFactory());
            c.setRequestProperty("Content-Type", "image/webp");
            c.setRequestMethod ("GET");
            c.setDoInput (true);
            c.setConnectTimeout (30000);
            c.connect ();

            long c_size = c.getContentLength ();

            Log.e (getClass ().getName (), "byte size: " + c_size);

            in = c.getInputStream ();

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
            c.disconnect ();
            return baos.toByteArray ();

        } catch (Exception e) {
            e.printStackTrace ();

        }
        return null;
    }

    /**
     * Returns the full response bytes, or null when cancelled mid-read or on any exception,
     * including error statuses for which getInputStream throws.
     */
    private byte[] downloadImage(String primary, String secondary, String id, int method) {
        HttpURLConnection uc = null;
        InputStream in;

        // The scheme picks the transport: https addresses use the app's SSL context and host
        // verifier, anything else a plain HttpURLConnection.
        if (secondary.startsWith ("https://")) return downloadSecureImage (primary, secondary, id, method);

        try {
            URL url = new URL(secondary + "/" + id);

            uc = (HttpURLConnection) url.openConnection ();

            uc.setRequestProperty("Content-Type", "image/webp");

            uc.setRequestMethod ("GET");
            uc.setDoInput (true);
            uc.setConnectTimeout (30000);
            uc.connect ();

            long c_size = uc.getContentLength ();

            Log.e (getClass ().getName (), "byte size: " + c_size);

            in = uc.getInputStream ();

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
            uc.disconnect ();
            return baos.toByteArray ();

        } catch (Exception e) {
            e.printStackTrace ();

        }
        return null;
    }
}
