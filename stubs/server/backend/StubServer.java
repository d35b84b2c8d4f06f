// Stand-in for the app's backend (https://api-host.example/kbc/): a small in-process HTTP server on
// 127.0.0.1 that answers every endpoint the app calls from in-memory state seeded by seed.json.
// This file: HTTP, routing, form parsing, the reply envelope, uploaded images, pictures and pages.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public class StubServer {
    private static final Gson GSON = new Gson();
    private static StubServer instance;

    public State state;
    private HttpServer server;
    private final EarnApi earn = new EarnApi(this);
    private final AccountApi account = new AccountApi(this);

    /** Starts the one server of this JVM on a free port of 127.0.0.1 (first call) and returns it. */
    public static synchronized StubServer get() {
        if (instance == null) instance = new StubServer();
        return instance;
    }

    private StubServer() {
        reset();
        // Threads inherit daemon status: started from a daemon thread, the server never keeps the JVM alive.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                    server.createContext("/kbc/", new HttpHandler() {
                        @Override
                        public void handle(HttpExchange ex) throws IOException {
                            serve(ex);
                        }
                    });
                    server.start();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/kbc/";
    }

    /** Reloads seed.json into fresh state (a fresh system clock too). */
    public synchronized void reset() {
        try {
            state = State.load("stubs/server/seed.json");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        picture(State.str(state.settings, "ad_photo"), "ad");
        picture(State.str(state.daily_offer, "photo"), "offer");
        picture(State.str(state.review_app, "app_review_logo"), "review");
        for (JsonObject app : state.apps) picture(logoPath(app), State.str(app, "name"));
        for (JsonObject offer : state.offers) picture(logoPath(offer), State.str(offer, "name"));
        for (State.User u : state.users) {
            picture(u.logo, u.id);
            picture(u.kyc_1, u.id + "kyc1");
            picture(u.kyc_2, u.id + "kyc2");
            for (String p : u.photos) picture(p, p);
        }
    }

    private void picture(String path, String label) {
        if (!path.isEmpty()) state.pictures.put(path, label);
    }

    static String logoPath(JsonObject item) {
        return "application/logo/" + State.str(item, "id") + "/" + State.str(item, "logo");
    }

    /** The absolute URL of a file path under files/, or "" for none. */
    String fileUrl(String path) {
        return path.isEmpty() ? "" : baseUrl() + "files/" + path;
    }

    /** Stores a base64 form field (newlines allowed) as an image under files/ and returns its path. */
    String store(String path, String base64) {
        state.files.put(path, Base64.getMimeDecoder().decode(base64));
        return path;
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/kbc/".length());
        String file = path.substring(path.indexOf('/') + 1);
        String type = "application/json; charset=utf-8";
        byte[] body = null;
        try {
            if (path.startsWith("api/")) {
                JsonObject reply = api(file, form(ex));
                if (reply != null) body = reply.toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("pages/") && state.pages.has(file)) {
                body = state.pages.get(file).getAsString().getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if (path.startsWith("files/")) {
                body = state.files.containsKey(file) ? state.files.get(file)
                        : state.pictures.containsKey(file) ? draw(state.pictures.get(file)) : null;
                type = file.endsWith(".png") ? "image/png" : "image/jpeg";
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    private JsonObject api(String name, Map<String, String> f) {
        if (name.equals("apiBtcMine")) {
            int version;
            try {
                version = Integer.parseInt(field(f, "version_code"));
            } catch (NumberFormatException e) {
                version = 0;
            }
            if (version < (int) State.num(state.settings, "min_version_code")) {
                return fail("This version is no longer supported. Please update the app.");
            }
            return reply("success", "main_api", baseUrl() + "api/", "otp_api", baseUrl() + "api/mobile_verify");
        }
        // Each endpoint is a public method named after it in EarnApi or AccountApi.
        for (Object group : new Object[]{earn, account}) {
            Method m;
            try {
                m = group.getClass().getMethod(name, State.User.class, Map.class);
            } catch (NoSuchMethodException e) {
                continue;
            }
            State.User u = state.user(field(f, "user_id"));
            if (u == null && !name.equals("initial")) return fail("User not found. Please restart the app.");
            try {
                return (JsonObject) m.invoke(group, u, f);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e.getCause());
            }
        }
        return null;
    }

    /** The form fields of the body (and query), UTF-8; empty pairs (Volley's trailing '&') are skipped. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[65536];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        String query = ex.getRequestURI().getRawQuery();
        String text = buf.toString("ISO-8859-1") + "&" + (query == null ? "" : query);
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    /** A form field, trimmed; "" when absent. */
    static String field(Map<String, String> f, String key) {
        return f.containsKey(key) ? f.get(key).trim() : "";
    }

    /** The envelope: status, then key/value pairs as for obj(). */
    static JsonObject reply(String status, Object... kv) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return put(o, kv);
    }

    /** An object of key/value pairs; numbers become text (money with two decimals at most), JSON goes in as it is. */
    static JsonObject obj(Object... kv) {
        return put(new JsonObject(), kv);
    }

    private static JsonObject put(JsonObject o, Object[] kv) {
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else {
                o.addProperty((String) kv[i], v instanceof Double ? money((Double) v) : String.valueOf(v));
            }
        }
        return o;
    }

    /** Copies these keys of one object into another. */
    static JsonObject copy(JsonObject to, JsonObject from, String... keys) {
        for (String k : keys) to.add(k, from.get(k));
        return to;
    }

    /** A state object or list as JSON (null fields left out). */
    static JsonElement json(Object o) {
        return GSON.toJsonTree(o);
    }

    static String flag(boolean b) {
        return b ? "1" : "0";
    }

    static JsonObject fail(String message) {
        return reply("fail", "message", message, "content", new JsonArray());
    }

    /** A money figure as plain decimal text with at most two decimals ("75", "19.6"). */
    static String money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** A seeded picture: a square in a colour taken from the label, with a white disc. */
    private static byte[] draw(String label) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((label.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
        g.fillRect(0, 0, 96, 96);
        g.setColor(Color.WHITE);
        g.fillOval(28, 28, 40, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
