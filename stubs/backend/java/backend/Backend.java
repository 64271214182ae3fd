/*
 * Requests flow from handle, which merges query, form or multipart fields into one map, to the
 * synchronized api for every POST, or to get for downloads. api stores that call's fields in p and
 * the user found by uid in u, and the action helpers read both, so they are meaningful only while
 * one api call runs. Shared state is the db JSON store, whose tables t creates empty on first use,
 * and the files map of uploads; most access holds the monitor on this. Each action outside OPEN
 * needs a uid whose token matches, and each login or registration issues a new token, so a sign-in
 * on another device makes the old token's calls answer status "3".
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the app's backend, which can't be had here: a loopback HTTP server over one
 * in-memory store loaded from seed.json ("{BASE}" in it becomes this server's URL).
 * POST anywhere: form or multipart fields, "action" names the call, the reply is
 * {"status":"1"|"0"|"3","msg":...,"data":...}. GET: uploads/NAME (uploaded files, else a made-up
 * image or PDF for the name), pages/NAME, vi/ID/0.jpg, search_product.php, oembed?url=.
 * Pushes the real server would send to FCM are kept in the "pushes" table, mails in "mails".
 */
public final class Backend {
    static final String[] PUB = {"id", "company_name", "first_name", "last_name", "email", "telephone", "primary_wd",
            "location_name", "location_city", "location_state", "location_place_id", "location_lat", "location_lng",
            "profile_image", "phone_number", "show_address", "show_name", "show_company_name", "show_telephone", "show_email"};
    static final String[] MENU = {"id", "title", "html_text", "pdf_file", "page_url", "page_type", "page_id",
            "is_system_page", "is_multiple", "bgcolor"};
    static final String[] MSG = {"id", "msg", "datetime", "from_type", "to_type", "from_uid", "to_uid", "msg_type", "page_id", "item_id"};
    static final String[] PROMO = {"promo_id", "title", "description", "old_price", "new_price", "image_name", "t_ids"};
    static final String[] PATHS = {"product_image_path", "profile_image_path", "page_pdf_path", "event_image_path",
            "promo_image_path", "partnumber_products_img_path"};
    static final Set<String> OPEN = Set.of("CheckPhoneExists", "Login", "LoginEmail", "ForgotPassword", "Debug",
            "GetDealerList", "RegisterTechnician", "RegisterDealer", "RegisterOtherUser");
    static final Map<String, String> ENTITY = Map.of("product", "products", "video", "videos", "event", "events");
    static final Set<String> NEW_PROMO = Set.of("", "0", "-1", "null");   // promo ids that mean "a new promo"
    static final DateTimeFormatter F = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer http;
    private final JSONObject db;
    private final Map<String, byte[]> files = new HashMap<>();
    private Map<String, String> p;   // the current call's fields
    private JSONObject u;            // the current call's user

    private Backend(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        db = new JSONObject(seed().replace("{BASE}", url()));
    }

    /** Starts on a free port. */
    public static Backend start() { return start(0); }

    public static Backend start(int port) {
        try { return new Backend(port); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public static void main(String[] a) throws IOException {
        System.out.println("Backend listening at " + new Backend(a.length > 0 ? Integer.parseInt(a[0]) : 8080).url());
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }
    public void stop() { http.stop(0); }
    public JSONObject store() { return db; }
    public synchronized JSONArray table(String name) { return t(name); }
    public synchronized byte[] upload(String name) { return files.get(name); }

    private static String seed() throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("/seed.json")) {
            if (in != null) return new String(in.readAllBytes(), UTF_8);
        }
        for (String f : new String[]{"stubs/backend/resources/seed.json", "resources/seed.json", "../resources/seed.json"})
            if (Files.exists(Path.of(f))) return Files.readString(Path.of(f));
        throw new FileNotFoundException("seed.json");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange x) throws IOException {
        try {
            byte[] body = x.getRequestBody().readAllBytes();
            String path = x.getRequestURI().getPath().replaceFirst("^/+", "");
            String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> q = form(x.getRequestURI().getRawQuery());
            if ("POST".equals(x.getRequestMethod())) {
                q.putAll(ct.startsWith("multipart/") ? multipart(body, ct) : form(new String(body, UTF_8)));
                send(x, 200, "application/json; charset=utf-8", api(q).toString().getBytes(UTF_8));
            } else get(x, path, q);
        } catch (Exception e) {
            send(x, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            x.close();
        }
    }

    private void get(HttpExchange x, String path, Map<String, String> q) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1), type = "text/html; charset=utf-8", vid;
        byte[] b = null;
        if (path.startsWith("uploads/")) {
            synchronized (this) { b = files.get(name); }
            b = b != null ? b : name.endsWith(".pdf") ? pdf(name) : name.matches(".+\\.(png|jpe?g)") ? image(name) : null;
            type = name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".png") ? "image/png" : "image/jpeg";
        } else if (path.matches("vi/[\\w-]+/0\\.jpg")) {
            b = image(path);
            type = "image/jpeg";
        } else if (path.startsWith("pages/")) {
            String h = db.getJSONObject("webpages").optString(name, null);
            b = h == null ? null : h.getBytes(UTF_8);
        } else if (path.equals("search_product.php")) {
            b = searchPage(q).getBytes(UTF_8);
        } else if (path.equals("oembed")) {
            JSONObject v = video(vid = ytId(q.getOrDefault("url", "")));
            type = "application/json";
            b = v == null ? null : new JSONObject().put("title", v.getString("title")).put("author_name", "GearWrench")
                    .put("thumbnail_url", url() + "vi/" + vid + "/0.jpg").toString().getBytes(UTF_8);
        } else if (path.isEmpty()) b = "GearWrench backend replacement".getBytes(UTF_8);
        if (b == null) send(x, 404, "text/plain", "Not found".getBytes(UTF_8));
        else send(x, 200, type, b);
    }

    private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) x.getResponseBody().write(b);
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    /** Text parts become fields; a file part is kept under a fresh name, which becomes its field's value. */
    private synchronized Map<String, String> multipart(byte[] b, String ct) {
        byte[] bound = ("--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(ISO_8859_1);
        Map<String, String> m = new HashMap<>();
        for (int i = indexOf(b, bound, 0), next; i >= 0; i = next) {
            int hs = i + bound.length + 2, he = indexOf(b, "\r\n\r\n".getBytes(ISO_8859_1), hs);
            if ((next = indexOf(b, bound, hs)) < 0 || he < 0 || he > next) break;
            String h = new String(b, hs, he - hs, UTF_8), name = attr(h, "name"), file = attr(h, "filename");
            byte[] v = Arrays.copyOfRange(b, he + 4, Math.max(he + 4, next - 2));
            if (file == null) m.put(name, new String(v, UTF_8));
            else if (v.length > 0) {
                String saved = (files.size() + 1) + "_" + file.replaceAll("[^\\w.-]", "_");
                files.put(saved, v);
                m.put(name, saved);
            }
        }
        return m;
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] n, int from) {
        outer:
        for (int i = from; i <= b.length - n.length; i++) {
            for (int j = 0; j < n.length; j++) if (b[i + j] != n[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A valid PDF of n pages; n is the number before ".pdf" in names like "guide-3.pdf", else 2. */
    static byte[] pdf(String name) {
        String title = name.replaceAll("\\.pdf$", "").replaceAll("[^\\w -]", " ");
        int n = name.matches(".*-\\d+\\.pdf") ? Integer.parseInt(name.replaceAll(".*-(\\d+)\\.pdf", "$1")) : 2;
        List<String> o = new ArrayList<>(List.of("<</Type/Catalog/Pages 2 0 R>>", "", "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"));
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < n; i++) {
            String s = "BT /F1 24 Tf 72 700 Td (" + title + " - page " + (i + 1) + ") Tj ET";
            kids.append(4 + 2 * i).append(" 0 R ");
            o.add("<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]/Resources<</Font<</F1 3 0 R>>>>/Contents " + (5 + 2 * i) + " 0 R>>");
            o.add("<</Length " + s.length() + ">>\nstream\n" + s + "\nendstream");
        }
        o.set(1, "<</Type/Pages/Kids[" + kids + "]/Count " + n + ">>");
        StringBuilder out = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder();
        for (int k = 0; k < o.size(); k++) {
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(k + 1).append(" 0 obj\n").append(o.get(k)).append("\nendobj\n");
        }
        int at = out.length();
        out.append("xref\n0 ").append(o.size() + 1).append("\n0000000000 65535 f \n").append(xref)
                .append("trailer\n<</Size ").append(o.size() + 1).append("/Root 1 0 R>>\nstartxref\n").append(at).append("\n%%EOF\n");
        return out.toString().getBytes(ISO_8859_1);
    }

    /** A 64x64 picture in one colour taken from the name; PNG unless the name ends in .jpg/.jpeg. */
    static byte[] image(String name) throws IOException {
        BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) im.setRGB(i % 64, i / 64, name.hashCode() & 0xFFFFFF);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(im, name.matches(".*\\.jpe?g") ? "jpg" : "png", o);
        return o.toByteArray();
    }

    // ---------------------------------------------------------------- store helpers

    private JSONArray t(String name) {
        if (!db.has(name)) db.put(name, new JSONArray());
        return db.getJSONArray(name);
    }

    private static List<JSONObject> rows(JSONArray a, Predicate<JSONObject> f) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) if (f.test(a.getJSONObject(i))) l.add(a.getJSONObject(i));
        return l;
    }

    private List<JSONObject> rows(String table, Predicate<JSONObject> f) { return rows(t(table), f); }
    private JSONObject find(String table, Predicate<JSONObject> f) { return rows(table, f).stream().findFirst().orElse(null); }
    private JSONObject find(String table, String key, String v) { return find(table, r -> v.equals(r.optString(key))); }
    private JSONObject user(String id, String role) { return find("users", r -> id.equals(r.optString("id")) && role.equals(r.optString("role"))); }
    private JSONObject myTech(String id) { return find("users", r -> id.equals(r.optString("id")) && "t".equals(r.optString("role")) && uid().equals(r.optString("dealer_id"))); }

    private void remove(String table, Predicate<JSONObject> f) {
        JSONArray a = t(table);
        for (int i = a.length() - 1; i >= 0; i--) if (f.test(a.getJSONObject(i))) a.remove(i);
    }

    private String nid(String table, String key) {
        return "" + (rows(table, r -> true).stream().mapToLong(r -> r.optLong(key)).max().orElse(0) + 1);
    }

    private static JSONObject pick(JSONObject src, String... keys) {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, src.optString(k));
        return o;
    }

    private String p(String k) { return p.getOrDefault(k, "").trim(); }
    private String uid() { return u.optString("id"); }
    private boolean role(String r) { return r.equals(u.optString("role")); }
    private static List<String> split(String s) { return Arrays.stream(s.split(",")).map(String::trim).filter(x -> !x.isEmpty()).toList(); }
    private static String norm(String s) { return s.replaceAll("[^A-Za-z0-9]", "").toLowerCase(); }
    private static String now() { return LocalDateTime.now().format(F); }
    private static String token() { return UUID.randomUUID().toString().replace("-", ""); }

    static String ago(String dt) {
        try {
            long s = Duration.between(LocalDateTime.parse(dt, F), LocalDateTime.now()).getSeconds();
            String[] unit = {"year", "month", "day", "hour", "minute"};
            long[] len = {31536000, 2592000, 86400, 3600, 60};
            for (int i = 0; i < len.length; i++)
                if (s >= len[i]) return s / len[i] + " " + unit[i] + (s / len[i] > 1 ? "s" : "") + " ago";
            return "just now";
        } catch (RuntimeException e) {
            return "";
        }
    }

    static String ytId(String url) {
        Matcher m = Pattern.compile("(?:v=|youtu\\.be/|embed/|vi/)([\\w-]{11})").matcher(url);
        return m.find() ? m.group(1) : "";
    }

    private synchronized JSONObject video(String id) { return id.isEmpty() ? null : find("videos", r -> id.equals(ytId(r.optString("url")))); }

    // ---------------------------------------------------------------- replies

    private static JSONObject reply(String status, String msg, Object data) {
        return new JSONObject().put("status", status).put("msg", msg).put("data", data);
    }

    private static JSONObject ok(JSONObject data) { return reply("1", "Success", data); }
    private static JSONObject no(String msg) { return reply("0", msg, ""); }

    /** A data object carrying every file-path prefix the app reads. */
    private JSONObject data() {
        JSONObject d = new JSONObject();
        for (String k : PATHS) d.put(k, url() + "uploads/");
        return d;
    }

    private JSONObject auth() { return data().put("role", u.getString("role")).put("profile", profile(u)); }

    private JSONObject profile(JSONObject x) {
        JSONObject o = pick(x, PUB).put("token", x.optString("token"));
        JSONObject d = "t".equals(x.optString("role")) ? user(x.optString("dealer_id"), "d") : null;
        return d == null ? o : o.put("dealer_row", pick(d, PUB));
    }

    /** A row with its datetime_ago and, for commented entities, its comments. */
    private JSONObject view(JSONObject r, String entity) {
        JSONObject o = new JSONObject(r.toString()).put("datetime_ago", ago(r.optString("datetime", r.optString("created_at"))));
        if (entity == null) return o;
        JSONArray c = new JSONArray();
        rows("comments", x -> entity.equals(x.optString("entity_type")) && r.optString("id").equals(x.optString("entity_id")))
                .forEach(x -> c.put(comment(x)));
        return o.put("comments", c);
    }

    private JSONObject comment(JSONObject c) {
        JSONObject by = find("users", "id", c.optString("uid"));
        return pick(c, "comment_id", "comment", "datetime").put("datetime_ago", ago(c.optString("datetime")))
                .put("user", pick(by == null ? new JSONObject() : by, "first_name", "last_name", "profile_image"));
    }

    private JSONArray list(String table, String entity, Predicate<JSONObject> f, int max) {
        JSONArray a = new JSONArray();
        rows(table, f).stream().sorted(Comparator.comparing((JSONObject r) -> r.optString("datetime", r.optString("created_at"))).reversed())
                .limit(max).forEach(r -> a.put(view(r, entity)));
        return a;
    }

    private List<JSONObject> menuAll() {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject m : rows("menu", r -> true)) { l.add(m); l.addAll(rows(m.optJSONArray("sub_menu"), r -> true)); }
        return l;
    }

    private JSONObject menuItem(JSONObject m) {
        JSONObject o = pick(m, MENU);
        for (String k : new String[]{"is_system_page", "is_multiple"}) if (o.getString(k).isEmpty()) o.put(k, "0");
        return o;
    }

    private boolean visible(JSONObject m) { return m.optString("roles").isEmpty() || split(m.getString("roles")).contains(u.optString("role")); }

    private boolean is(JSONObject m, String side, String type, String id) {
        return type.equals(m.optString(side + "_type")) && (id == null || "a".equals(type) || id.equals(m.optString(side + "_uid")));
    }

    /** Unread messages to the current user, from any sender (fromType null) or one kind or one sender. */
    private long unread(String fromType, String fromId) {
        return rows("messages", m -> is(m, "to", u.getString("role"), uid()) && !"1".equals(m.optString("read"))
                && (fromType == null || is(m, "from", fromType, fromId))).size();
    }

    private JSONObject counts(JSONObject d) {
        return d.put("total_msg_count", "" + unread(null, null))
                .put("dealer_tech_msg_count", "" + (role("d") ? unread("t", null) : 0))
                .put("tech_dealer_msg_count", "" + (role("t") ? unread("d", null) : 0));
    }

    private JSONObject msgView(JSONObject m) {
        JSONObject o = pick(m, MSG);
        if (!"1".equals(m.optString("msg_type"))) return o;
        JSONObject pr = find("promos", "promo_id", m.optString("promo_id"));
        return o.put("promo_detail", pick(pr == null ? new JSONObject() : pr, PROMO).put("id", m.optString("promo_id")));
    }

    /** Stores a message from the current user and records the push the server would send. */
    private JSONObject message(JSONObject to, String text, String type, String promoId) {
        JSONObject m = new JSONObject().put("id", nid("messages", "id")).put("from_uid", uid()).put("from_type", u.getString("role"))
                .put("to_uid", to.getString("id")).put("to_type", to.getString("role")).put("msg", text).put("msg_type", type)
                .put("promo_id", promoId).put("read", "0").put("datetime", now());
        t("messages").put(m);
        if (role("t")) u.put("archived", "0");   // a technician who writes again is back in the dealer's list
        JSONObject v = msgView(m), d = pick(v, "msg", "to_uid", "from_uid", "datetime", "id")
                .put("to_role", m.get("to_type")).put("from_role", m.get("from_type")).put("screen", "message");
        if (v.has("promo_detail")) d.put("promo_detail", v.get("promo_detail"));
        if (!"a".equals(to.getString("role")))
            t("pushes").put(new JSONObject().put("to_uid", to.getString("id")).put("udid", to.optString("udid"))
                    .put("title", ("1".equals(type) ? "New promotion from " : "New message from ") + u.optString("first_name") + " " + u.optString("last_name"))
                    .put("data", d.toString()));
        return m;
    }

    private JSONObject thread(String type, String id) {
        String r = u.getString("role"), me = uid();
        JSONArray a = new JSONArray();
        for (JSONObject m : rows("messages", m -> is(m, "from", r, me) && is(m, "to", type, id) || is(m, "from", type, id) && is(m, "to", r, me))) {
            a.put(msgView(m));
            if (is(m, "to", r, me)) m.put("read", "1");
        }
        return ok(data().put("message_list", a));
    }

    // ---------------------------------------------------------------- actions

    synchronized JSONObject api(Map<String, String> fields) {
        p = fields;
        String a = p("action");
        u = find("users", "id", p("uid"));
        if (!OPEN.contains(a) && (u == null || p("token").isEmpty() || !p("token").equals(u.optString("token"))))
            return reply("3", "Your session has expired. Please sign in again.", "");
        try {
            return switch (a) {
                case "CheckPhoneExists" -> {
                    boolean found = byPhone() != null;
                    yield reply("1", found ? "This phone number is already registered." : "This phone number is not registered.",
                            new JSONObject().put("is_exists", found ? "1" : "0"));
                }
                case "Login" -> login(byPhone(), "This phone number is not registered.");
                case "LoginEmail" -> login(find("users", r -> p("role").equals(r.optString("role")) && !p("password").isEmpty()
                        && p("email").equalsIgnoreCase(r.optString("email")) && p("password").equals(r.optString("password"))), "Invalid email or password.");
                case "ForgotPassword" -> forgot();
                case "ChangeDevice" -> { device(); yield reply("1", "Device updated.", ""); }
                case "Debug", "SubmitFeedback" -> {
                    if (a.equals("SubmitFeedback") && (p("name").isEmpty() || !p("email").contains("@") || p("comment").isEmpty()))
                        yield no("Please enter your name, email and comment.");
                    t(a.equals("Debug") ? "errors" : "feedback").put(new JSONObject(p).put("datetime", now()));
                    yield reply("1", a.equals("Debug") ? "Logged." : "Thank you for your feedback.", "");
                }
                case "GetNotificationCount" -> ok(counts(new JSONObject()));
                case "GetDealerList", "GetUpdatedDealerList" -> dealers();
                case "RegisterTechnician" -> register("t");
                case "RegisterDealer" -> register("d");
                case "RegisterOtherUser" -> register(p("role"));
                case "UpdateOtherUserProfile" -> updateProfile();
                case "UpdateDealer" -> {
                    if (!role("t") || user(p("dealer_id"), "d") == null) yield no("Please select a dealer.");
                    u.put("dealer_id", p("dealer_id")).put("dealer_deleted", "0").put("archived", "0");
                    yield reply("1", "Your dealer has been updated.", auth());
                }
                case "GetMenu" -> {
                    JSONArray l = new JSONArray();
                    for (JSONObject m : rows("menu", this::visible)) {
                        JSONArray sub = new JSONArray();
                        rows(m.optJSONArray("sub_menu"), this::visible).forEach(s -> sub.put(menuItem(s)));
                        l.put(menuItem(m).put("is_sub_menu", m.has("sub_menu") ? "1" : "0").put("sub_menu", sub));
                    }
                    yield ok(data().put("menu_list", l));
                }
                case "GetHomeData" -> {
                    JSONObject s = db.getJSONObject("settings"), d = counts(data());
                    for (String k : new String[]{"pid", "vid", "fpdf_url", "no_of_launches", "rating_dialog_status"}) d.put(k, s.optString(k));
                    yield ok(d.put("product_list", list("products", "product", r -> true, 10)).put("video_list", list("videos", "video", r -> true, 10))
                            .put("user_detail", new JSONObject().put("dealer_deleted", u.optString("dealer_deleted", "0"))));
                }
                case "GetSingleMenuItem" -> {
                    String pid = p("page_id");
                    JSONObject m = menuAll().stream().filter(r -> pid.equals(r.optString("page_id")) && visible(r)).findFirst().orElse(null);
                    if (m == null) yield no("This page is no longer available.");
                    Predicate<JSONObject> on = r -> pid.equals(r.optString("page_id"));
                    yield ok(data().put("page_detail", pick(m, "title", "html_text", "bgcolor", "page_url", "pdf_file")
                            .put("product_list", list("products", "product", on, 1000)).put("video_list", list("videos", "video", on, 1000))
                            .put("event_list", list("events", "event", on, 1000)).put("pdf_list", list("pdfs", null, on, 1000))));
                }
                case "UniversalGetDetail" -> detail();
                case "GetYoutubeDetail" -> {
                    JSONObject v = video(p("video_id"));
                    yield v == null ? no("Video not found.") : ok(data().put("youtube_data", pick(v, "description", "total_view")));
                }
                case "AddComment" -> {
                    String type = p("entity_type"), id = p("id");
                    if (!ENTITY.containsKey(type) || find(ENTITY.get(type), "id", id) == null) yield no("This item is no longer available.");
                    if (p("comment").isEmpty()) yield no("Please enter a comment.");
                    JSONObject c = new JSONObject().put("comment_id", nid("comments", "comment_id")).put("entity_type", type)
                            .put("entity_id", id).put("uid", uid()).put("comment", p("comment")).put("datetime", now());
                    t("comments").put(c);
                    yield reply("1", "Your comment has been posted.", data().put("single_comment", comment(c)));
                }
                case "SearchProductPartNumber" -> {
                    if (norm(p("partnumber")).isEmpty()) yield no("Please enter a part number.");
                    List<JSONObject> l = parts(p("partnumber"));
                    JSONArray out = new JSONArray();
                    l.stream().skip(num(p("offset"), 0)).limit(num(p("limit"), 10)).forEach(r -> out.put(part(r)));
                    yield ok(data().put("total_count", "" + l.size()).put("list", out));
                }
                case "PromoListDealer" -> promos(r -> role("d") && uid().equals(r.optString("dealer_id")));
                case "PromoListTechnician" -> promos(r -> split(r.optString("t_ids")).contains(uid()));
                case "PromoDetailDealer", "PromoDetailTechnician" -> {
                    JSONObject r = find("promos", "promo_id", p("promo_id"));
                    boolean mine = r != null && (a.endsWith("Dealer") ? role("d") && uid().equals(r.optString("dealer_id")) : split(r.optString("t_ids")).contains(uid()));
                    yield mine ? ok(data().put("detail", pick(r, PROMO))) : no("This promotion is no longer available.");
                }
                case "UpdatePromo" -> updatePromo();
                case "DeletePromo" -> {
                    String id = p("promo_id");
                    if (find("promos", r -> id.equals(r.optString("promo_id")) && uid().equals(r.optString("dealer_id"))) == null)
                        yield no("This promotion is no longer available.");
                    remove("promos", r -> id.equals(r.optString("promo_id")));
                    remove("messages", m -> "1".equals(m.optString("msg_type")) && id.equals(m.optString("promo_id")));
                    yield reply("1", "Promotion deleted.", "");
                }
                case "GetMyTechnicianList" -> {
                    if (!role("d")) yield no("Only dealers have technicians.");
                    boolean all = "1".equals(p("all_tech"));
                    JSONArray l = new JSONArray();
                    for (JSONObject x : rows("users", r -> "t".equals(r.optString("role")) && uid().equals(r.optString("dealer_id")) && (all || !"1".equals(r.optString("archived")))))
                        l.put(pick(x, PUB).put("unread_msg", "" + unread("t", x.getString("id"))));
                    yield ok(data().put("list", l));
                }
                case "ArchiveTechnician", "DeleteMytechnician" -> {
                    JSONObject x = myTech(p("t_id"));
                    if (x == null) yield no("Technician not found.");
                    if (a.startsWith("Archive")) x.put("archived", "1");
                    else x.put("dealer_id", "").put("dealer_deleted", "1").put("archived", "0");
                    yield reply("1", a.startsWith("Archive") ? "Technician archived." : "Technician removed.", "");
                }
                case "GetDealerMessageFromAdmin", "GetTechnicianMessageFromAdmin" -> thread("a", null);
                case "GetDealerMessageListFromTechnician" -> thread("t", p("tech_id"));
                case "GetTechnicianMessageListFromDealer" -> thread("d", p("d_id"));
                case "SendMessage" -> {
                    String to = p("to_type"), id = p("to_uid");
                    JSONObject r = switch (to) {
                        case "a" -> find("users", "role", "a");
                        case "t" -> myTech(id);
                        case "d" -> role("t") && id.equals(u.optString("dealer_id")) ? user(id, "d") : null;
                        default -> null;
                    };
                    if (p("message").isEmpty()) yield no("Please enter a message.");
                    if (r == null) yield no("You can't send a message to this user.");
                    yield reply("1", "Message sent.", data().put("comment", msgView(message(r, p("message"), "0", ""))));
                }
                case "SendMessageAllTechnician" -> {
                    List<JSONObject> to = split(p("to_uid")).stream().map(this::myTech).filter(Objects::nonNull).toList();
                    if (p("message").isEmpty()) yield no("Please enter a message.");
                    if (to.isEmpty()) yield no("Please select at least one technician.");
                    to.forEach(x -> message(x, p("message"), "0", ""));
                    yield reply("1", "Message sent to " + to.size() + " technician(s).", "");
                }
                default -> no("Unknown action: " + a);
            };
        } catch (RuntimeException e) {
            return no("Server error: " + e.getMessage());
        }
    }

    private static long num(String s, long def) {
        try { return Math.max(0, Long.parseLong(s)); } catch (NumberFormatException e) { return def; }
    }

    private JSONObject byPhone() {
        String phone = p("phone").replaceAll("\\D", "");
        return find("users", r -> p("role").equals(r.optString("role")) && !phone.isEmpty() && phone.equals(r.optString("phone_number")));
    }

    private void device() {
        for (String k : new String[]{"udid", "device_type", "device_info"}) if (p.containsKey(k)) u.put(k, p(k));
    }

    private JSONObject login(JSONObject who, String error) {
        if (who == null) return no(error);
        u = who;
        device();
        u.put("token", token());
        return reply("1", "Signed in.", auth());
    }

    private JSONObject forgot() {
        JSONObject x = find("users", r -> p("role").equals(r.optString("role")) && !p("email").isEmpty() && p("email").equalsIgnoreCase(r.optString("email")));
        if (x == null) return no("No account was found with this email address.");
        String pw = token().substring(0, 8);
        x.put("password", pw);
        t("mails").put(new JSONObject().put("to", x.getString("email")).put("subject", "Your new GearWrench password")
                .put("body", "Your new password is " + pw).put("datetime", now()));
        return reply("1", "A new password has been sent to " + x.getString("email") + ".", "");
    }

    private JSONObject register(String role) {
        String phone = p("phone").replaceAll("\\D", "");
        if (!role.matches("[tdip]")) return no("Please choose an account type.");
        if (p("first_name").isEmpty() || p("last_name").isEmpty() || phone.length() != 10)
            return no("Please enter your name and a 10 digit phone number.");
        if (find("users", r -> role.equals(r.optString("role")) && phone.equals(r.optString("phone_number"))) != null)
            return no("This phone number is already registered.");
        if (role.equals("t") && user(p("dealer_id"), "d") == null) return no("Please select a dealer.");
        u = new JSONObject();
        for (String k : PUB) u.put(k, p(k));
        u.put("id", nid("users", "id")).put("role", role).put("phone_number", phone).put("dealer_id", role.equals("t") ? p("dealer_id") : "")
                .put("dealer_deleted", "0").put("archived", "0").put("token", token()).put("datetime", now());
        if (p("telephone").isEmpty()) u.put("telephone", phone);
        if (!files.containsKey(p("profile_image"))) u.put("profile_image", "avatar.png");
        for (String k : PUB) if (k.startsWith("show_") && !"1".equals(p(k))) u.put(k, "0");
        device();
        t("users").put(u);
        return reply("1", "Your account has been created.", auth());
    }

    private JSONObject updateProfile() {
        if (p("first_name").isEmpty() || p("last_name").isEmpty()) return no("Please enter your first and last name.");
        for (String k : new String[]{"first_name", "last_name", "email"}) if (p.containsKey(k)) u.put(k, p(k));
        if (role("i")) u.put("company_name", p("company_name"));   // the screen shows the company to "i" only; others keep theirs
        // phone and place only when given, so a profile saved without them keeps the ones on file
        for (String k : new String[]{"telephone", "location_name", "location_city", "location_state", "location_lat", "location_lng", "location_place_id"})
            if (!p(k).isEmpty() && !p(k).equals("null")) u.put(k, p(k));
        if (files.containsKey(p("profile_image"))) u.put("profile_image", p("profile_image"));
        return reply("1", "Your profile has been updated.", auth());
    }

    private JSONObject dealers() {
        double lat, lng, miles;
        try {
            lat = Double.parseDouble(p("location_lat"));
            lng = Double.parseDouble(p("location_lng"));
            miles = p("miles").isEmpty() ? 50 : Double.parseDouble(p("miles"));
        } catch (NumberFormatException e) {
            return no("Please choose a location.");
        }
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject d : rows("users", r -> "d".equals(r.optString("role")))) {
            double dl = Math.toRadians(d.optDouble("location_lat") - lat), dg = Math.toRadians(d.optDouble("location_lng") - lng);
            double h = Math.pow(Math.sin(dl / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(d.optDouble("location_lat"))) * Math.pow(Math.sin(dg / 2), 2);
            double dist = 2 * 3958.8 * Math.asin(Math.sqrt(h));
            if (dist <= miles) l.add(pick(d, PUB).put("distance", String.format(Locale.US, "%.1f", dist)));
        }
        l.sort(Comparator.comparingDouble(o -> Double.parseDouble(o.getString("distance"))));
        return ok(data().put("dealers", new JSONArray(l)));
    }

    private JSONObject detail() {
        String type = p("type");
        // the app sends the admin message's id; such a message names its item
        JSONObject m = find("messages", "id", p("id"));
        String id = m != null && type.equals(m.optString("msg_type")) && m.has("item_id") ? m.getString("item_id") : p("id");
        JSONObject r = switch (type) {
            case "2" -> find("products", "id", id);
            case "3" -> find("events", "id", id);
            case "4" -> find("videos", "id", id);
            case "6" -> find("pdfs", "id", id);
            case "5", "7" -> menuAll().stream().filter(x -> id.equals(x.optString("id")) && x.optString("page_type").equals(type.equals("5") ? "2" : "1"))
                    .findFirst().map(this::menuItem).orElse(null);
            default -> null;
        };
        if (r == null) return no("This item is no longer available.");
        return ok(data().put("detail", view(r, Map.of("2", "product", "3", "event", "4", "video").get(type))));
    }

    private List<JSONObject> parts(String q) { return rows("parts", r -> norm(r.optString("partnumber")).contains(norm(q))); }

    private static JSONObject part(JSONObject r) {
        JSONObject o = pick(r, "mid", "ID", "partnumber", "long_description", "image_name");
        JSONArray pts = r.optJSONArray("points");
        for (int i = 1; i <= 15; i++) o.put(String.format("copy_point_%02d", i), pts != null && i <= pts.length() ? pts.getString(i - 1) : "");
        return o;
    }

    private JSONObject promos(Predicate<JSONObject> f) {
        List<JSONObject> l = rows("promos", f);
        Collections.reverse(l);
        JSONArray a = new JSONArray();
        l.forEach(r -> a.put(pick(r, PROMO)));
        return ok(data().put("list", a));
    }

    /** Creates the promo for the new-promo id ("0", "" or "-1"), else updates it; the chosen technicians are added and messaged. */
    private JSONObject updatePromo() {
        String id = p("promo_id");
        boolean create = NEW_PROMO.contains(id);
        JSONObject pr = create ? null : find("promos", r -> id.equals(r.optString("promo_id")) && uid().equals(r.optString("dealer_id")));
        if (!role("d")) return no("Only dealers can build promotions.");
        if (!create && pr == null) return no("This promotion is no longer available.");
        if (p("title").isEmpty() || p("new_price").isEmpty()) return no("Please enter a title and a new price.");
        if (create) t("promos").put(pr = new JSONObject().put("promo_id", nid("promos", "promo_id")).put("dealer_id", uid())
                .put("t_ids", "").put("image_name", "").put("datetime", now()));
        for (String k : new String[]{"title", "description", "old_price", "new_price"}) pr.put(k, p(k));
        if (files.containsKey(p("promo_img"))) pr.put("image_name", p("promo_img"));
        List<String> ids = new ArrayList<>(split(pr.getString("t_ids")));
        for (String t : split(p("t_ids"))) {
            JSONObject tech = myTech(t);
            if (tech == null || ids.contains(t)) continue;
            ids.add(t);
            pr.put("t_ids", String.join(",", ids));
            message(tech, pr.getString("title"), "1", pr.getString("promo_id"));
        }
        return reply("1", create ? "Promotion created." : "Promotion updated.", data().put("promo_id", pr.getString("promo_id")));
    }

    private synchronized String searchPage(Map<String, String> q) {
        JSONObject who = find("users", "id", q.getOrDefault("uid", ""));
        if (who == null || !who.optString("token").equals(q.get("token")))
            return "<html><body><h3>Your session has expired. Please sign in again.</h3></body></html>";
        String pn = q.getOrDefault("partnumber", "").trim();
        StringBuilder h = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>Search Part Number</title></head>"
                + "<body><h2>Search Part Number</h2><form method=\"get\" action=\"search_product.php\">");
        for (String k : new String[]{"role", "token", "uid", "device_type"})
            h.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(esc(q.getOrDefault(k, ""))).append("\">");
        h.append("<input type=\"text\" name=\"partnumber\" value=\"").append(esc(pn)).append("\"><button type=\"submit\">Search</button></form>");
        if (!norm(pn).isEmpty()) {
            List<JSONObject> l = parts(pn);
            h.append("<p>").append(l.size()).append(" part(s) found</p><ul>");
            for (JSONObject r : l)
                h.append("<li><img src=\"").append(url()).append("uploads/").append(esc(r.optString("image_name"))).append("\" width=\"64\"> <b>")
                        .append(esc(r.optString("partnumber"))).append("</b> ").append(esc(r.optString("long_description"))).append("</li>");
            h.append("</ul>");
        }
        return h.append("</body></html>").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
