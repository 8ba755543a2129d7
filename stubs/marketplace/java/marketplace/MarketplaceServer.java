/*
 * Stand-in for the marketplace server that AppDirectService talks to, for the tests and the start
 * command; the real server can't be had here. It runs in-process on 127.0.0.1, reads its data from
 * marketplace.json beside it, and computes every answer from that data and from what clients send:
 * catalog lists, search, categories, featured groups, reviews, purchase requests (recorded as
 * requested, never paid), a plain sign-in, the user's profile, companies and apps, launch tokens,
 * update status, channels, picture upload, placeholder images (solid squares of the colour in their
 * URL), a few bytes for each app file and the self-update manifest.
 */
package marketplace;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class MarketplaceServer {

    /** One request as it arrived: method, path and headers. */
    public static class Received {
        public final String method;
        public final String path;
        public final Headers headers;

        Received(String method, String path, Headers headers) {
            this.method = method;
            this.path = path;
            this.headers = headers;
        }
    }

    public final List<Received> received = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final String base;
    private final JsonObject data;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private int nextId = 1000;

    private MarketplaceServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        try (InputStream in = MarketplaceServer.class.getResourceAsStream("/marketplace.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            data = new JsonParser().parse(text.replace("{{base}}", base)).getAsJsonObject();
        }
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the given port of 127.0.0.1; 0 takes a free one. */
    public static MarketplaceServer start(int port) throws IOException {
        return new MarketplaceServer(port);
    }

    public String getBaseUrl() {
        return base;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        received.add(new Received(method, path, ex.getRequestHeaders()));
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            route(ex, method, path, query, body);
        } catch (RuntimeException e) {
            send(ex, 500, message(e.toString()));
        }
    }

    private void route(HttpExchange ex, String method, String path, Map<String, String> q, byte[] body)
            throws IOException {
        Matcher m;
        if (path.equals("/api/marketplace/applications")) {
            List<JsonObject> apps = "1".equals(q.get("featured"))
                    ? byIds(data.getAsJsonObject("featured").getAsJsonArray("featured")) : applications();
            String name = q.get("name");
            if (name != null) {
                apps.removeIf(app -> !contains(app, name));
            }
            send(ex, 200, sorted(apps, q.get("sort"), q.containsKey("count") ? Integer.parseInt(q.get("count")) : -1));
        } else if (path.equals("/api/marketplace/listing")) {
            List<JsonObject> apps = applications();
            apps.removeIf(app -> !contains(app, q.getOrDefault("filter", "")));
            send(ex, 200, sorted(apps, null, -1));
        } else if (path.equals("/api/marketplace/featured")) {
            JsonObject groups = new JsonObject();
            for (Map.Entry<String, JsonElement> group : data.getAsJsonObject("featured").entrySet()) {
                groups.add(group.getKey(), sorted(byIds(group.getValue().getAsJsonArray()), null, -1));
            }
            send(ex, 200, groups);
        } else if ((m = match("/api/marketplace/applications/(\\d+)", path)) != null) {
            JsonObject app = application(Integer.parseInt(m.group(1)));
            send(ex, app == null ? 404 : 200, app == null ? message("Unknown application") : app);
        } else if ((m = match("/api/marketplace/applications/(\\d+)/reviews", path)) != null) {
            reviews(ex, method, Integer.parseInt(m.group(1)), body);
        } else if ((m = match("/api/marketplace/applications/(\\d+)/purchaseRequests", path)) != null) {
            purchaseRequest(ex, Integer.parseInt(m.group(1)));
        } else if ((m = match("/api/marketplace/applications/(\\d+)/platforms/([^/]+)/updateStatus", path)) != null) {
            updateStatus(ex, Integer.parseInt(m.group(1)), m.group(2), q.get("version"), q.get("osVersion"));
        } else if (path.equals("/api/categories")) {
            send(ex, 200, categories(data.getAsJsonArray("categories")));
        } else if ((m = match("/api/categories/(\\d+)/subcategories", path)) != null) {
            JsonObject category = category(Integer.parseInt(m.group(1)));
            send(ex, category == null ? 404 : 200, category == null ? message("Unknown category")
                    : categories(category.has("subcategories") ? category.getAsJsonArray("subcategories") : new JsonArray()));
        } else if ((m = match("/api/(sub)?categories/(\\d+)/applications", path)) != null) {
            int id = Integer.parseInt(m.group(2));
            List<JsonObject> apps = applications();
            apps.removeIf(app -> !tagged(app, id));
            boolean known = category(id) != null;
            send(ex, known ? 200 : 404, known ? sorted(apps, q.get("sort"), -1) : message("Unknown category"));
        } else if (path.equals("/api/authentication/login")) {
            login(ex, form(new String(body, StandardCharsets.UTF_8)));
        } else if (path.equals("/api/channels")) {
            String email = q.getOrDefault("email", "");
            String domain = email.substring(email.indexOf('@') + 1);
            JsonArray channels = new JsonArray();
            for (JsonElement channel : data.getAsJsonArray("channels")) {
                if (channel.getAsJsonObject().get("domain").getAsString().equalsIgnoreCase(domain)) {
                    channels.add(channel);
                }
            }
            send(ex, 200, channels);
        } else if (path.startsWith("/api/users/")) {
            users(ex, method, path, body);
        } else if ((m = match("/img/([0-9a-fA-F]{6})\\.png", path)) != null) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = new Color(Integer.parseInt(m.group(1), 16)).getRGB();
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(ex, 200, "image/png", png.toByteArray());
        } else if ((m = match("/pictures/([^/]+)", path)) != null && pictures.containsKey(m.group(1))) {
            send(ex, 200, "application/octet-stream", pictures.get(m.group(1)));
        } else if ((m = match("/files/([^/]+)", path)) != null) {
            send(ex, 200, "application/vnd.android.package-archive", ("APK " + m.group(1)).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/update/manifest.json")) {
            JsonObject update = data.getAsJsonObject("selfUpdate");
            JsonObject manifest = new JsonObject();
            manifest.addProperty("url", base + "/files/" + update.get("file").getAsString());
            manifest.add("code", update.get("code"));
            manifest.add("name", update.get("name"));
            send(ex, 200, manifest);
        } else {
            send(ex, 404, message("Not found: " + path));
        }
    }

    // region Catalog

    private List<JsonObject> applications() {
        List<JsonObject> apps = new ArrayList<>();
        for (JsonElement app : data.getAsJsonArray("applications")) {
            apps.add(app.getAsJsonObject());
        }
        return apps;
    }

    private JsonObject application(int id) {
        for (JsonObject app : applications()) {
            if (app.get("id").getAsInt() == id) {
                return app;
            }
        }
        return null;
    }

    private List<JsonObject> byIds(JsonArray ids) {
        List<JsonObject> apps = new ArrayList<>();
        for (JsonElement id : ids) {
            apps.add(application(id.getAsInt()));
        }
        return apps;
    }

    private static boolean contains(JsonObject app, String text) {
        return app.get("name").getAsString().toLowerCase().contains(text.toLowerCase());
    }

    private static boolean tagged(JsonObject app, int categoryId) {
        for (JsonElement category : app.getAsJsonArray("categories")) {
            if (category.getAsJsonObject().get("id").getAsInt() == categoryId) {
                return true;
            }
        }
        return false;
    }

    /** Sorts by the named field, descending when it starts with "-"; no sort keeps data order. */
    private static JsonArray sorted(List<JsonObject> apps, String sort, int count) {
        if (sort != null && !sort.isEmpty()) {
            String field = sort.replace("-", "");
            Comparator<JsonObject> order = (a, b) -> a.get(field).getAsJsonPrimitive().isNumber()
                    ? Double.compare(a.get(field).getAsDouble(), b.get(field).getAsDouble())
                    : a.get(field).getAsString().compareTo(b.get(field).getAsString());
            apps.sort(sort.startsWith("-") ? order.reversed() : order);
        }
        JsonArray array = new JsonArray();
        for (JsonObject app : apps) {
            if (count < 0 || array.size() < count) {
                array.add(app);
            }
        }
        return array;
    }

    private JsonObject category(int id) {
        for (JsonElement top : data.getAsJsonArray("categories")) {
            if (top.getAsJsonObject().get("id").getAsInt() == id) {
                return top.getAsJsonObject();
            }
            if (top.getAsJsonObject().has("subcategories")) {
                for (JsonElement sub : top.getAsJsonObject().getAsJsonArray("subcategories")) {
                    if (sub.getAsJsonObject().get("id").getAsInt() == id) {
                        return sub.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    private JsonArray categories(JsonArray categories) {
        JsonArray answer = new JsonArray();
        for (JsonElement element : categories) {
            JsonObject category = element.getAsJsonObject();
            int id = category.get("id").getAsInt();
            JsonObject counted = new JsonObject();
            counted.addProperty("id", id);
            counted.add("name", category.get("name"));
            counted.addProperty("numTaggedProducts", applications().stream().filter(app -> tagged(app, id)).count());
            counted.addProperty("numSubcategories",
                    category.has("subcategories") ? category.getAsJsonArray("subcategories").size() : 0);
            answer.add(counted);
        }
        return answer;
    }

    private void reviews(HttpExchange ex, String method, int id, byte[] body) throws IOException {
        if (application(id) == null) {
            send(ex, 404, message("Unknown application"));
            return;
        }
        JsonObject all = data.getAsJsonObject("reviews");
        if (!all.has(String.valueOf(id))) {
            all.add(String.valueOf(id), new JsonArray());
        }
        JsonArray reviews = all.getAsJsonArray(String.valueOf(id));
        if (method.equals("POST")) {
            JsonObject user = user(ex);
            if (user == null) {
                return;
            }
            JsonObject review = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            review.addProperty("id", nextId++);
            review.addProperty("lastModified", System.currentTimeMillis());
            JsonObject profile = user.getAsJsonObject("profile");
            JsonObject author = new JsonObject();
            author.add("uuid", profile.get("uuid"));
            author.addProperty("name", profile.get("firstName").getAsString() + " " + profile.get("lastName").getAsString());
            author.add("profilePicUrl", profile.get("pictureUrl"));
            review.add("author", author);
            reviews.add(review);
            send(ex, 201, review);
            return;
        }
        List<JsonObject> newestFirst = new ArrayList<>();
        for (JsonElement review : reviews) {
            newestFirst.add(review.getAsJsonObject());
        }
        send(ex, 200, sorted(newestFirst, "-lastModified", -1));
    }

    private void purchaseRequest(HttpExchange ex, int id) throws IOException {
        JsonObject user = user(ex);
        JsonObject app = application(id);
        if (user == null) {
            return;
        }
        if (app == null) {
            send(ex, 404, message("Unknown application"));
            return;
        }
        JsonObject request = new JsonObject();
        request.addProperty("applicationId", id);
        request.add("name", app.get("name"));
        request.add("imageUrl", app.get("iconUrl"));
        request.addProperty("status", "REQUESTED");
        request.addProperty("type", "DOWNLOAD");
        user.getAsJsonArray("apps").add(request);
        send(ex, 201, request);
    }

    /** 426 when the platform or OS is no longer supported, 200 with the newer build, else 304. */
    private void updateStatus(HttpExchange ex, int id, String platformUuid, String version, String osVersion)
            throws IOException {
        JsonObject app = application(id);
        JsonObject platform = null;
        for (JsonElement element : app == null ? new JsonArray() : app.getAsJsonArray("platforms")) {
            if (element.getAsJsonObject().get("uuid").getAsString().equals(platformUuid)) {
                platform = element.getAsJsonObject();
            }
        }
        if (platform == null) {
            send(ex, 404, message("Unknown application platform"));
            return;
        }
        Map<String, String> values = platformValues(platform);
        if (!platform.get("versionSupported").getAsBoolean()
                || compareVersions(osVersion, values.get("minimumRequiredOS")) < 0) {
            send(ex, 426, (JsonElement) null);
        } else if (compareVersions(values.get("version"), version) > 0) {
            JsonObject update = new JsonObject();
            update.addProperty("fileUrl", values.get("fileUrl"));
            update.addProperty("version", values.get("version"));
            send(ex, 200, update);
        } else {
            send(ex, 304, (JsonElement) null);
        }
    }

    private static Map<String, String> platformValues(JsonObject platform) {
        Map<String, String> byUuid = new HashMap<>();
        for (JsonElement value : platform.getAsJsonArray("attributeValues")) {
            byUuid.put(value.getAsJsonObject().get("platformAttributeDefinitionUuid").getAsString(),
                    value.getAsJsonObject().get("value").getAsString());
        }
        Map<String, String> byKey = new HashMap<>();
        for (JsonElement definition : platform.getAsJsonArray("attributeDefinitions")) {
            byKey.put(definition.getAsJsonObject().get("key").getAsString(),
                    byUuid.get(definition.getAsJsonObject().get("uuid").getAsString()));
        }
        return byKey;
    }

    /** Compares dotted numeric versions part by part; a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] left = (a == null ? "0" : a).split("\\.");
        String[] right = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? Integer.parseInt(left[i]) : 0;
            int r = i < right.length ? Integer.parseInt(right[i]) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }

    // endregion

    // region Users

    private void login(HttpExchange ex, Map<String, String> form) throws IOException {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("username").getAsString().equals(form.get("username"))
                    && user.get("password").getAsString().equals(form.get("password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, user);
                JsonObject answer = new JsonObject();
                answer.addProperty("access_token", token);
                answer.addProperty("expires", System.currentTimeMillis() / 1000 + 3600);
                send(ex, 200, answer);
                return;
            }
        }
        send(ex, 401, message("Wrong user name or password"));
    }

    /** The user of the request's bearer token; answers 401 and gives null when there is none. */
    private JsonObject user(HttpExchange ex) throws IOException {
        String authorization = ex.getRequestHeaders().getFirst("Authorization");
        JsonObject user = authorization == null ? null : tokens.get(authorization.replace("Bearer ", ""));
        if (user == null) {
            send(ex, 401, message("Not signed in"));
        }
        return user;
    }

    private void users(HttpExchange ex, String method, String path, byte[] body) throws IOException {
        JsonObject user = user(ex);
        if (user == null) {
            return;
        }
        JsonObject information = user.getAsJsonObject("information");
        String uuid = information.get("userUuid").getAsString();
        String company = information.get("companyUuid").getAsString();
        Matcher m = match("/api/users/([^/]+)(/.*)", path);
        if (path.equals("/api/users/information")) {
            send(ex, 200, information);
            return;
        } else if (m == null || !(m.group(1).equals("me") || m.group(1).equals(uuid))) {
            send(ex, 404, message("Unknown user"));
            return;
        }
        String rest = m.group(2);
        if (rest.equals("/profile")) {
            send(ex, 200, user.get("profile"));
        } else if (rest.equals("/companies")) {
            JsonObject membership = new JsonObject();
            membership.add("user", user.get("profile"));
            membership.add("company", user.get("company"));
            JsonArray companies = new JsonArray();
            companies.add(membership);
            send(ex, 200, companies);
        } else if (rest.equals("/companies/" + company + "/applications")
                || rest.equals("/companies/company/applications")) {
            send(ex, 200, user.get("apps"));
        } else if ((m = match("/(applications|entitlements)/(\\d+)/launch", rest)) != null) {
            int id = Integer.parseInt(m.group(2));
            for (JsonElement app : user.getAsJsonArray("apps")) {
                if (app.getAsJsonObject().get("applicationId").getAsInt() == id) {
                    JsonObject launch = new JsonObject();
                    launch.addProperty("launch_token", uuid + "." + id + "." + UUID.randomUUID());
                    launch.addProperty("url", base + "/launch/" + id);
                    send(ex, 200, launch);
                    return;
                }
            }
            send(ex, 404, message("The user has no such application"));
        } else if (method.equals("PUT") && rest.equals("/picture")) {
            pictures.put(uuid, firstPart(ex.getRequestHeaders().getFirst("Content-Type"), body));
            user.getAsJsonObject("profile").addProperty("pictureUrl", base + "/pictures/" + uuid);
            send(ex, 200, user.get("profile"));
        } else {
            send(ex, 404, message("Not found: " + path));
        }
    }

    /** The content of the first part of a multipart body. */
    private static byte[] firstPart(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    // endregion

    // region HTTP helpers

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        return message;
    }

    private static void send(HttpExchange ex, int status, JsonElement json) throws IOException {
        send(ex, status, "application/json; charset=utf-8",
                json == null ? null : new Gson().toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        if (bytes == null) {
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    // endregion
}
