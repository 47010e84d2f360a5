package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's content server (not available here), for local runs and tests only; no
 * app code refers to it. It listens on 127.0.0.1 at the ports the app fixes (app/storage/Servers.kt):
 * http 80 serves /test.html and the images /parallax/webp/&lt;theme&gt;_&lt;layer&gt;.webp; https
 * 8443 serves /test.jsp and POST /ParallaxWeb/rs/ParalaxService/{list4, getItemInfo,
 * checkCurrentItemVersion, likes, soundsList, getSoundItem} with the app's JSON request and answer
 * objects. Answers come from the request and the data folder (themes.json, sounds.json; system
 * property stubs.server.data, default stubs/server/data under the working directory): images are
 * solid-colour PNG placeholders and sounds short WAV tones, made from the data; likes are counted
 * in memory. Its TLS key is made at start by keytool (self-signed, subjectAltName IP:127.0.0.1), and
 * its certificate becomes the JVM's trust store (javax.net.ssl.trustStore) for the app in-process.
 * Start: main() (as root, from the project folder), or start()/stop() in-process.
 */
public final class ContentServer {

    public static final int HTTP_PORT = 80, HTTPS_PORT = 8443;
    static final String SERVICE = "/ParallaxWeb/rs/ParalaxService/";
    static final long DAY = 24L * 60 * 60 * 1000;
    static final String[] IMAGE_KINDS = {"back", "middle", "front", "big", "big2", "backP3D", "middleP3D", "frontP3D"};

    private static ContentServer running;

    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "content-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final Gson gson = new Gson();
    private final JsonObject categories;
    private final List<JsonObject> themes = new ArrayList<>(), sounds = new ArrayList<>();
    private final Map<Integer, int[]> counts = new HashMap<>(); // idx -> {likes, installs}

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Content stand-in: http://127.0.0.1:" + HTTP_PORT + ", https://127.0.0.1:" + HTTPS_PORT + " (Ctrl-C stops)");
        Thread.currentThread().join();
    }

    /** Starts the stand-in once per JVM; does nothing when it already answers on 127.0.0.1. */
    public static synchronized void start() throws Exception {
        // When /test.html already answers 200 on port 80, for example from a server started by
        // main() in another JVM, no sockets are bound here and running stays null, so a later
        // stop() does nothing.
        if (running == null && !answers()) running = new ContentServer();
    }

    public static synchronized void stop() {
        if (running == null) return;
        running.http.stop(0);
        running.https.stop(0);
        running.pool.shutdownNow();
        running = null;
    }

    private static boolean answers() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + HTTP_PORT + "/test.html").openConnection();
            c.setConnectTimeout(2000);
            return c.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    private ContentServer() throws Exception {
        File data = new File(System.getProperty("stubs.server.data", "stubs/server/data")).getAbsoluteFile();
        JsonObject t = readJson(new File(data, "themes.json"));
        categories = t.getAsJsonObject("categories");
        for (JsonElement e : t.getAsJsonArray("themes")) {
            JsonObject theme = e.getAsJsonObject();
            themes.add(theme);
            counts.put(theme.get("idx").getAsInt(), new int[]{theme.get("likes").getAsInt(), theme.get("installs").getAsInt()});
        }
        for (JsonElement e : readJson(new File(data, "sounds.json")).getAsJsonArray("sounds")) sounds.add(e.getAsJsonObject());

        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(makeKey(), null, null);
        // Sets up the JDK's TLS tables now, while its own providers are the only ones: a provider
        // installed later in the same JVM (Robolectric's Conscrypt) cannot serve them.
        ssl.createSSLEngine();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handleHttps);
        https.setExecutor(pool);
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
        } catch (IOException e) {
            https.stop(0);
            throw e;
        }
        http.createContext("/", this::handleHttp);
        http.setExecutor(pool);
        https.start();
        http.start();
    }

    private static JsonObject readJson(File f) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A fresh self-signed key pair for 127.0.0.1, made by the JDK's keytool in a temp folder. */
    private static javax.net.ssl.KeyManager[] makeKey() throws Exception {
        Path dir = Files.createTempDirectory("content-stand-in");
        File store = dir.resolve("key.p12").toFile();
        char[] pass = "stand-in".toCharArray();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=127.0.0.1", "-ext", "SAN=IP:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "stand-in", "-keypass", "stand-in")
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) throw new IOException("keytool failed: " + out);
        KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, pass);
        }
        store.delete();
        // Clients in this JVM (the app under test) take this certificate as the platform's trust
        // store, as a device holds the real server's certificate authority.
        KeyStore trust = KeyStore.getInstance("PKCS12", "SUN");
        trust.load(null, null);
        trust.setCertificateEntry("server", ks.getCertificate("server"));
        File trustFile = dir.resolve("trust.p12").toFile();
        try (OutputStream file = new FileOutputStream(trustFile)) {
            trust.store(file, pass);
        }
        dir.toFile().deleteOnExit();
        trustFile.deleteOnExit();
        // These properties replace the JVM's default trust store, so any HTTPS client here that
        // relies on the defaults trusts this one self-signed certificate instead of the usual
        // public authorities. The JDK reads them when it first builds its default SSL context, so
        // start() has to run before the app's first TLS use.
        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        return kmf.getKeyManagers();
    }

    // ---- http: probe and images

    private void handleHttp(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/test.html")) {
            send(ex, 200, "text/html", "<html><body>ok</body></html>".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/parallax/webp/")) {
            // Every layer is sent as PNG bytes with type image/png, even though the name ends in
            // .webp. A name that does not match a theme's file plus one of IMAGE_KINDS gets a 404.
            byte[] png = image(path.substring("/parallax/webp/".length()));
            send(ex, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** "&lt;theme&gt;_&lt;kind&gt;.webp" of a known theme: a 64x64 PNG in the theme's colour. */
    private byte[] image(String file) {
        for (JsonObject theme : themes) {
            String base = theme.get("themeFile").getAsString().replace(".rno", "_");
            for (int kind = 0; kind < IMAGE_KINDS.length; kind++) {
                if (!file.equals(base + IMAGE_KINDS[kind] + ".webp")) continue;
                int rgb = Integer.parseInt(theme.get("color").getAsString().substring(1), 16);
                // Layers told apart: middle and front are lighter and see-through; previews opaque.
                int layer = kind < 3 ? kind : kind >= 5 ? kind - 5 : 0;
                return png(64, 64, mix(rgb, 0xFFFFFF, layer * 0.35), layer == 0 ? 255 : 255 - layer * 64);
            }
        }
        return null;
    }

    private static int mix(int a, int b, double f) {
        int r = (int) (((a >> 16) & 255) * (1 - f) + ((b >> 16) & 255) * f);
        int g = (int) (((a >> 8) & 255) * (1 - f) + ((b >> 8) & 255) * f);
        int bl = (int) ((a & 255) * (1 - f) + (b & 255) * f);
        return (r << 16) | (g << 8) | bl;
    }

    /** A solid-colour RGBA PNG. */
    static byte[] png(int w, int h, int rgb, int alpha) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0); // filter: none
                    for (int x = 0; x < w; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb, (byte) alpha});
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 6, 0, 0, 0});
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(int32(data.length));
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int32((int) crc.getValue()));
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    /** A sine tone as 8 kHz 8-bit mono PCM WAV. */
    static byte[] wav(int hz, int ms) {
        int n = 8 * ms;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(le(36 + n, 4));
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(le(16, 4));
        out.writeBytes(le(1, 2)); // PCM
        out.writeBytes(le(1, 2)); // mono
        out.writeBytes(le(8000, 4));
        out.writeBytes(le(8000, 4)); // bytes per second
        out.writeBytes(le(1, 2)); // block align
        out.writeBytes(le(8, 2)); // bits per sample
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(le(n, 4));
        for (int i = 0; i < n; i++) out.write((int) (128 + 100 * Math.sin(2 * Math.PI * hz * i / 8000.0)));
        return out.toByteArray();
    }

    private static byte[] le(int v, int bytes) {
        byte[] b = new byte[bytes];
        for (int i = 0; i < bytes; i++) b[i] = (byte) (v >> (8 * i));
        return b;
    }

    // ---- https: probe and service

    private void handleHttps(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/test.jsp")) {
            send(ex, 200, "text/html", "<html><body>ok</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!path.startsWith(SERVICE) || !"POST".equals(ex.getRequestMethod())) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        JsonObject req;
        try {
            req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", new byte[0]);
            return;
        }
        JsonObject answer;
        synchronized (this) {
            answer = answer(path.substring(SERVICE.length()), req);
        }
        if (answer == null) send(ex, 404, "application/json", new byte[0]);
        else send(ex, 200, "application/json; charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject answer(String op, JsonObject req) {
        switch (op) {
            case "list4": { // ListReq -> AllThemesList: themes newer than lastIndex, newest first
                int lastIndex = intOf(req, "lastIndex");
                JsonArray list = new JsonArray();
                themes.stream().filter(t -> t.get("idx").getAsInt() > lastIndex)
                        .sorted((a, b) -> b.get("idx").getAsInt() - a.get("idx").getAsInt())
                        .forEach(t -> list.add(listEntry(t)));
                JsonObject likes = new JsonObject();
                counts.forEach((idx, c) -> {
                    JsonObject li = new JsonObject();
                    li.addProperty("likes", c[0]);
                    li.addProperty("installs", c[1]);
                    likes.add(String.valueOf(idx), li);
                });
                JsonObject all = new JsonObject();
                all.add("myThemes", list);
                all.add("allLikes", likes);
                all.add("allCategories", categories);
                return all;
            }
            case "getItemInfo": { // ItemReq -> RenderObject
                JsonObject t = find(themes, "idx", "themeFile", req);
                if (t == null) return error("Unknown item " + req.get("ID"));
                JsonObject r = new JsonObject();
                // the layers are fetched from /parallax/webp; non-empty fields are read as Base64 layers
                r.addProperty("backLayerImg", "");
                r.addProperty("middleLayerImg", "");
                r.addProperty("frontLayerImg", "");
                r.addProperty("getFrom", "/parallax/webp");
                r.add("gyro", t.get("gyro"));
                r.add("mVersion", t.get("mVersion"));
                r.add("themeName", t.get("themeName"));
                r.add("themeDesc", t.get("themeInfo"));
                r.add("allowZoomAnimation", t.get("allowZoomAnimation"));
                return r;
            }
            case "checkCurrentItemVersion": { // ItemReq -> ItemVersion
                JsonObject t = find(themes, "idx", "themeFile", req);
                if (t == null) return error("Unknown item " + req.get("ID"));
                JsonObject v = new JsonObject();
                v.add("mVersion", t.get("mVersion"));
                v.add("ls_id", t.get("idx"));
                return v;
            }
            case "likes": { // Like -> counts; +1 for like, -1 for unlike
                // Counts live only in this object's map, seeded from themes.json at start, so they
                // reset on every restart. A like flag that is missing or false subtracts one. An
                // unknown ID returns null, which the caller turns into a 404 with no body rather
                // than an error object.
                int[] c = counts.get(intOf(req, "ID"));
                if (c == null) return null;
                c[0] += req.has("like") && req.get("like").getAsBoolean() ? 1 : -1;
                JsonObject li = new JsonObject();
                li.addProperty("likes", c[0]);
                li.addProperty("installs", c[1]);
                return li;
            }
            case "soundsList": { // ListReq -> AllSoundsList: sounds newer than lastIndex, newest first
                int lastIndex = intOf(req, "lastIndex");
                JsonArray list = new JsonArray();
                sounds.stream().filter(s -> s.get("ID").getAsInt() > lastIndex)
                        .sorted((a, b) -> b.get("ID").getAsInt() - a.get("ID").getAsInt())
                        .forEach(s -> list.add(soundInfo(s)));
                JsonObject all = new JsonObject();
                all.add("mySounds", list);
                return all;
            }
            case "getSoundItem": { // ItemReq -> NewSound
                JsonObject s = find(sounds, "ID", "file_name", req);
                if (s == null) return error("Unknown sound " + req.get("ID"));
                JsonObject n = new JsonObject();
                // Gson writes the byte[] as a JSON array of signed byte values, so the sound is a
                // tone made from the entry's hz and ms, not the contents of a stored file.
                n.add("sound", gson.toJsonTree(wav(s.get("hz").getAsInt(), s.get("ms").getAsInt())));
                n.add("info", soundInfo(s));
                n.add("key", s.get("file_name"));
                return n;
            }
            default:
                return null;
        }
    }

    private static int intOf(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    /** The entry whose id is the request's ID, else the one whose file is its themeFile. */
    private static JsonObject find(List<JsonObject> items, String idKey, String fileKey, JsonObject req) {
        int id = intOf(req, "ID");
        String file = req.has("themeFile") && req.get("themeFile").isJsonPrimitive() ? req.get("themeFile").getAsString() : null;
        for (JsonObject o : items) if (o.get(idKey).getAsInt() == id) return o;
        for (JsonObject o : items) if (o.get(fileKey).getAsString().equals(file)) return o;
        return null;
    }

    private static JsonObject error(String message) {
        JsonObject e = new JsonObject();
        e.addProperty("ex", message);
        return e;
    }

    private static JsonObject listEntry(JsonObject t) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"themeName", "themeFile", "payed", "tokensCost", "themeInfo", "credits", "mVersion", "idx", "category", "keywords"})
            o.add(k, t.get(k));
        o.addProperty("previewFile", t.get("themeFile").getAsString().replace(".rno", "_big.webp"));
        // uploaded is recomputed on each request as now minus ageDays whole days. For example,
        // ageDays 2 gives a time 172,800,000 ms before the request, so every answer shows the same
        // age rather than a fixed date.
        o.addProperty("uploaded", System.currentTimeMillis() - t.get("ageDays").getAsLong() * DAY);
        o.addProperty("isPreInstalled", false);
        return o;
    }

    private static JsonObject soundInfo(JsonObject s) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"ID", "theme_name", "file_name", "credits", "description", "payed", "tokensCost"})
            o.add(k, s.get(k));
        o.addProperty("uploaded", System.currentTimeMillis() - s.get("ageDays").getAsLong() * DAY);
        return o;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
