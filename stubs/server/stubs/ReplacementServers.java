// Replacement for the app's movie API servers and the Facebook Graph API server, which can't be
// reached here. Used by the tests and the start command: one HTTP (port 80) and one HTTPS (port 443)
// server on 127.0.0.1 answer every host named in stubs/hosts, computed from stubs/data.json and the
// PNGs in stubs/images.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ReplacementServers implements HttpHandler {
    private static final String FLAG = "stubs.started";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String NOT_FOUND = "{\"error\":\"not found\"}";
    private static final Pattern IMAGE = Pattern.compile("/images/([A-Za-z0-9_-]+\\.png)");
    private static final Pattern PICTURE = Pattern.compile("/([^/]+)/picture");

    private final JSONObject data;
    private final Map<Integer, JSONObject> movies = new LinkedHashMap<>();
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();

    private ReplacementServers(JSONObject data) throws JSONException {
        this.data = data;
        JSONArray m = data.getJSONArray("movies");
        for (int i = 0; i < m.length(); i++) {
            movies.put(m.getJSONObject(i).getInt("movie_id"), m.getJSONObject(i));
        }
        JSONArray a = data.getJSONArray("accounts");
        for (int i = 0; i < a.length(); i++) {
            accounts.put(a.getJSONObject(i).getString("id"), a.getJSONObject(i));
        }
    }

    /** Starts both servers once per JVM; the flag is a System property, shared by all class loaders. */
    public static synchronized void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(FLAG) != null) {
                return;
            }
            try {
                String json = new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8);
                ReplacementServers handler = new ReplacementServers(new JSONObject(json));
                ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                    Thread t = new Thread(r, "replacement-server");
                    t.setDaemon(true);
                    return t;
                });
                char[] password = "changeit".toCharArray();
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream("target/test-keystore.p12")) {
                    keyStore.load(in, password);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keyStore, password);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);

                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                for (HttpServer server : new HttpServer[] {http, https}) {
                    server.createContext("/", handler);
                    server.setExecutor(pool);
                }
                // The servers' dispatcher threads inherit the daemon flag of the thread that starts them.
                Thread starter = new Thread(() -> {
                    http.start();
                    https.start();
                });
                starter.setDaemon(true);
                starter.start();
                starter.join();
                System.setProperty(FLAG, "true");
            } catch (Exception e) {
                throw new IllegalStateException("Replacement servers could not start", e);
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            Matcher image = IMAGE.matcher(path);
            Matcher picture = PICTURE.matcher(path);
            if (path.equals("/corp/start")) {
                JSONArray teasers = new JSONArray();
                JSONArray source = data.getJSONArray("teasers");
                for (int i = 0; i < source.length(); i++) {
                    JSONObject t = source.getJSONObject(i);
                    teasers.put(pick(t, "title", "subtitle").put("image", new JSONObject().put("high",
                            t.getString("image_high"))).put("movie_id", t.getInt("movie_id"))
                            .put("type", t.getInt("type")).put("content", t.getString("content")));
                }
                sendJson(exchange, 200, teasers.toString());
            } else if (path.equals("/corp/trailer")) {
                sendJson(exchange, 200, new JSONObject().put("trailer", list(false, null)).toString());
            } else if (path.equals("/corp/trailerclassic")) {
                sendJson(exchange, 200, new JSONObject().put("api_text", data.getString("api_text"))
                        .put("trailer", list(true, null)).toString());
            } else if (path.equals("/v5/couch")) {
                JSONArray couch = new JSONArray();
                for (JSONObject m : movies.values()) {
                    if (m.has("trailer_low")) {
                        couch.put(pick(m, m.has("poster_img_low") ? "poster_img_low" : "poster_img", "trailer_low"));
                    }
                }
                sendJson(exchange, 200, new JSONObject().put("couch", couch).toString());
            } else if (path.startsWith("/v5/search/")) {
                String q = decode(path.substring("/v5/search/".length()));
                sendJson(exchange, 200, new JSONObject().put("trailer", list(null, q)).toString());
            } else if (path.matches("/v5/movie/\\d{1,9}") && movies.containsKey(Integer.parseInt(path.substring(10)))) {
                JSONObject m = movies.get(Integer.parseInt(path.substring(10)));
                sendJson(exchange, 200, pick(m, "movie_id", "title", "text", "poster_img", "trailer_low", "images")
                        .toString());
            } else if (path.startsWith("/v5/social/") && path.length() > "/v5/social/".length()) {
                sendJson(exchange, 200, new JSONObject().put("social",
                        social(decode(path.substring("/v5/social/".length())))).toString());
            } else if (path.equals("/me/friends")) {
                JSONObject me = null;
                String token = queryParam(exchange.getRequestURI().getRawQuery(), "access_token");
                for (JSONObject a : accounts.values()) {
                    if (token != null && token.equals(a.optString("access_token", null))) {
                        me = a;
                    }
                }
                if (me == null) {
                    sendJson(exchange, 400, new JSONObject().put("error", new JSONObject()
                            .put("message", "Invalid OAuth access token.").put("type", "OAuthException")
                            .put("code", 190)).toString());
                    return;
                }
                JSONArray friends = new JSONArray();
                JSONArray ids = me.getJSONArray("friends");
                for (int i = 0; i < ids.length(); i++) {
                    friends.put(pick(accounts.get(ids.getString(i)), "first_name", "last_name", "id", "name"));
                }
                sendJson(exchange, 200, new JSONObject().put("data", friends).toString());
            } else if (image.matches()) {
                sendImage(exchange, image.group(1));
            } else if (picture.matches() && accounts.containsKey(decode(picture.group(1)))) {
                // The Graph API answers /{id}/picture with a redirect to the image unless
                // redirect=false is asked; here the PNG bytes come back directly with status 200,
                // and an unknown account or a missing file gives 404 instead.
                sendImage(exchange, accounts.get(decode(picture.group(1))).getString("avatar"));
            } else {
                sendJson(exchange, 404, NOT_FOUND);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, JSON, "{\"error\":\"internal error\"}".getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** A new object with those of the given keys that the source has, in the given order. */
    private static JSONObject pick(JSONObject source, String... keys) throws JSONException {
        return new JSONObject(source, keys);
    }

    /** Movies in list shape: classics only, non-classics only, or (classic == null) all whose title holds q. */
    private JSONArray list(Boolean classic, String q) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject m : movies.values()) {
            boolean isClassic = m.optBoolean("classic", false);
            if (classic != null ? classic == isClassic
                    : m.getString("title").toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) {
                result.put(pick(m, "movie_id", "title")
                        .put("poster_img_low", m.optString("poster_img_low", m.getString("poster_img")))
                        .put("genres", m.getJSONArray("genres")).put("bluray", m.getInt("bluray"))
                        .put("views", m.getInt("views")).put("release_date", m.getString("release_date")));
            }
        }
        return result;
    }

    /** The view records of other accounts, grouped by (movie_id, type) in order of first appearance. */
    private JSONArray social(String userId) throws JSONException {
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        JSONArray views = data.getJSONArray("views");
        for (int i = 0; i < views.length(); i++) {
            JSONObject v = views.getJSONObject(i);
            if (v.getString("account").equals(userId)) {
                continue;
            }
            JSONObject m = movies.get(v.getInt("movie_id"));
            String key = v.getInt("movie_id") + "/" + v.getInt("type");
            JSONObject group = groups.get(key);
            if (group == null) {
                group = pick(m, "movie_id", "title")
                        .put("img_low", m.optString("poster_img_low", m.getString("poster_img")))
                        .put("type", v.getInt("type")).put("friends", new JSONArray());
                groups.put(key, group);
            }
            JSONObject account = accounts.get(v.getString("account"));
            group.getJSONArray("friends").put(pick(account, "id", "name"));
        }
        return new JSONArray(groups.values());
    }

    private static String queryParam(String rawQuery, String name) {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && decode(pair.substring(0, eq)).equals(name)) {
                    return decode(pair.substring(eq + 1));
                }
            }
        }
        return null;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void sendImage(HttpExchange exchange, String file) throws IOException {
        Path png = Paths.get("stubs/images", file);
        if (Files.isRegularFile(png)) {
            send(exchange, 200, "image/png", Files.readAllBytes(png));
        } else {
            sendJson(exchange, 404, NOT_FOUND);
        }
    }

    private static void sendJson(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, JSON, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }
}
