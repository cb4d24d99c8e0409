/*
 * Stands in for the shop's web server that the app reaches at EchBuyService.SERVER_URL: the REST
 * API under api/1.0/ (accounts and tokens, device records, categories, products, cart, checkout,
 * orders, favourites, telephones, addresses, remittance slips, shipping types), the csrftoken
 * cookie at the site root and the media files (a placeholder PNG made here). It runs on
 * 127.0.0.1 with its state in memory, seeded from the class path resource /shopserver/seed.json.
 *
 * From Java: EchBuyService.SERVER_URL = ShopServer.start(); ... ShopServer.stop();
 * Standalone: java -cp <classes>:<android-all jar> shopserver.ShopServer [port]   (default 8000)
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ShopServer implements HttpHandler {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    private static final String[] DATE_INPUT = {"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd"};
    private static final long SEED_TIME = 1704067200000L; // 2024-01-01T00:00:00Z
    private static final long DAY = 24L * 3600 * 1000;
    private static final int MAX_AMOUNT = 99;
    private static final Object NULL = JSONObject.NULL;
    private static ShopServer running;
    private static boolean verbose;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Integer> counters = new HashMap<>();
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    private final Map<String, JSONObject> categories = new LinkedHashMap<>();
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    private final Map<String, JSONObject> shippingTypes = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> telephones = new HashMap<>();
    private final Map<String, List<JSONObject>> addresses = new HashMap<>();
    private final Map<String, List<JSONObject>> favorites = new HashMap<>();
    private final Map<String, Cart> carts = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();

    /** Starts a fresh server (seeded state) on a free port and returns its base URL, ending in "/". */
    public static synchronized String start() throws IOException {
        return start(0);
    }

    /** Stops any running one first. Port 0 picks a free port. */
    public static synchronized String start(int port) throws IOException {
        stop();
        running = new ShopServer(port);
        return running.baseUrl;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    /** Device records by device id, as the app registered them (notification_token, name, os_version, user...). */
    public static synchronized Map<String, Map<String, String>> getDevices() {
        Map<String, Map<String, String>> copy = new LinkedHashMap<>();
        if (running != null) {
            synchronized (running) {
                for (Map.Entry<String, Map<String, String>> e : running.devices.entrySet()) copy.put(e.getKey(), new LinkedHashMap<>(e.getValue()));
            }
        }
        return copy;
    }

    /** Adds a copy of a product under a new id, name and price (tests that need longer lists). */
    public static synchronized void copyProduct(String fromId, int id, String name, int price) throws JSONException {
        synchronized (running) {
            running.products.put(String.valueOf(id), new JSONObject(running.products.get(fromId).toString()).put("id", id)
                    .put("name", name).put("display_name", name).put("price", price));
        }
    }

    public static void main(String[] args) throws IOException {
        verbose = true;
        String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
        System.out.println("Shop server running at " + url + " (seeded user demo / demo1234; Ctrl+C stops it)");
    }

    private ShopServer(int port) throws IOException {
        counters.put("order", 100000);
        counters.put("favorite", 1000);
        try {
            seed();
        } catch (JSONException e) {
            throw new IOException("bad /shopserver/seed.json", e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this);
        server.setExecutor(executor);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static final class Cart {
        final int id;
        final Date created = new Date();
        Date accessed = created;
        final Map<String, int[]> lines = new LinkedHashMap<>(); // product id -> {line id, amount}

        Cart(int id) {
            this.id = id;
        }
    }

    private static final class Order {
        int id, status, paymentType;
        String user, name, telephone, address, remark;
        Date created = new Date(), modified = created, estimate;
        JSONObject shippingType;
        final List<JSONObject> items = new ArrayList<>(), payments = new ArrayList<>();
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Thrown to answer with an error status and body. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final JSONObject body;

        Fail(int status, JSONObject body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }

    private static final class Req {
        final HttpExchange exchange;
        final String method;
        final List<String> path = new ArrayList<>();
        final Map<String, String> query;
        final Map<String, String> form = new HashMap<>();
        final String device;
        String user, authError;

        Req(HttpExchange exchange) throws IOException, JSONException {
            this.exchange = exchange;
            method = exchange.getRequestMethod().toUpperCase(Locale.US);
            for (String s : exchange.getRequestURI().getPath().split("/")) if (!s.isEmpty()) path.add(s);
            query = parse(exchange.getRequestURI().getRawQuery(), UTF_8);
            String type = header("Content-Type") == null ? "" : header("Content-Type");
            Matcher m = Pattern.compile("charset\\s*=\\s*\"?([^\";\\s]+)").matcher(type);
            Charset charset = UTF_8;
            if (m.find() && Charset.isSupported(m.group(1))) charset = Charset.forName(m.group(1));
            String body = new String(readAll(exchange.getRequestBody()), charset);
            if (Arrays.asList("POST", "PUT", "PATCH").contains(method)) {
                if (type.contains("json") && body.trim().startsWith("{")) {
                    JSONObject json = new JSONObject(body);
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        form.put(key, json.isNull(key) ? null : json.getString(key));
                    }
                } else {
                    form.putAll(parse(body, charset));
                }
            }
            device = header("X-Echbuy-Device") == null ? "" : header("X-Echbuy-Device").trim();
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String field(String name) {
            String value = form.get(name);
            return value == null ? "" : value.trim();
        }

        /** The address the client used, so next links work from wherever it reached us. */
        String base() {
            String host = header("Host");
            return host == null ? running.baseUrl : "http://" + host + "/";
        }

        static Map<String, String> parse(String raw, Charset charset) throws IOException {
            Map<String, String> map = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) return map;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, charset.name()), URLDecoder.decode(value, charset.name()));
            }
            return map;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req r = new Req(exchange);
            synchronized (this) {
                reply = dispatch(r);
            }
        } catch (Fail f) {
            if (f.status == 401) exchange.getResponseHeaders().set("WWW-Authenticate", "Token");
            reply = json(f.status, f.body);
        } catch (IllegalArgumentException | JSONException e) {
            reply = json(400, detail("無法解析請求：" + e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(500, detail("伺服器錯誤：" + e));
        }
        if (verbose) System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status);
        try {
            if (reply.type != null) exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.body == null ? -1 : reply.body.length);
            if (reply.body != null) exchange.getResponseBody().write(reply.body);
        } finally {
            exchange.close();
        }
    }

    private Reply dispatch(Req r) throws Exception {
        List<String> p = r.path;
        if (p.isEmpty()) {
            allow(r, "GET");
            return root(r);
        }
        if (p.get(0).equals("media") && p.get(p.size() - 1).endsWith(".png")) {
            allow(r, "GET");
            return new Reply(200, "image/png", placeholderPng(r.exchange.getRequestURI().getPath()));
        }
        if (p.size() < 3 || !p.get(0).equals("api") || !p.get(1).equals("1.0")) throw notFound();
        p = p.subList(2, p.size());
        authenticate(r);
        int n = p.size();
        switch (p.get(0)) {
            case "register":
                if (n == 1 && allow(r, "POST")) return register(r);
                break;
            case "device":
                if (n == 3 && allow(r, "POST", "PUT")) return device(r, p.get(1), p.get(2));
                break;
            case "sign-in":
                if (n == 1 && allow(r, "POST")) return signIn(r);
                break;
            case "sign-out":
                if (n == 2 && allow(r, "DELETE")) {
                    tokens.remove(p.get(1));
                    return new Reply(204, null, null);
                }
                break;
            case "user":
                if (n >= 2 && n <= 4) return user(r, p);
                break;
            case "product-category":
                if (n == 1 && allow(r, "GET")) return categoryList(r);
                break;
            case "product":
                if (n == 1 && allow(r, "GET")) return productList(r);
                if (n == 2 && allow(r, "GET")) return json(200, productJson(product(p.get(1)), r.user));
                break;
            case "cart":
                if (n == 1) return cart(r);
                if (n == 2 && p.get(1).equals("checkout") && allow(r, "POST")) return checkout(r);
                break;
            case "shipping-type":
                if (n == 1 && allow(r, "GET")) return list(new ArrayList<>(shippingTypes.values()));
                if (n == 2 && allow(r, "GET") && shippingTypes.containsKey(p.get(1))) return json(200, shippingTypes.get(p.get(1)));
                break;
        }
        throw notFound();
    }

    // ---- site root, accounts, devices ----

    private Reply root(Req r) {
        String token = null;
        String cookies = r.header("Cookie");
        Matcher m = Pattern.compile("(?:^|;\\s*)csrftoken=([0-9A-Za-z]{32})").matcher(cookies == null ? "" : cookies);
        if (m.find()) token = m.group(1);
        if (token == null) token = randomToken(32);
        // Max-Age, not Django's RFC 1123 expires, which the app's cookie store rejects.
        r.exchange.getResponseHeaders().add("Set-Cookie", "csrftoken=" + token + "; Max-Age=31449600; Path=/");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Shop</title></head>"
                + "<body><p>Shop server replacement. API: <a href=\"/api/1.0/product/\">/api/1.0/</a></p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(UTF_8));
    }

    /** Resolves "Authorization: Token t". A bad or missing token leaves the caller anonymous. */
    private void authenticate(Req r) {
        String auth = r.header("Authorization");
        if (auth == null || !auth.trim().startsWith("Token ")) {
            r.authError = "未提供身分驗證資訊。";
            return;
        }
        r.user = tokens.get(auth.trim().substring(6).trim());
        if (r.user == null) r.authError = "無效的 token。";
    }

    private String requireUser(Req r) throws JSONException {
        if (r.user == null) throw new Fail(401, detail(r.authError));
        return r.user;
    }

    private Reply register(Req r) throws Exception {
        String username = r.field("username"), password = r.form.get("password"), email = r.field("email");
        JSONObject errors = new JSONObject();
        if (username.isEmpty()) error(errors, "username", "此欄位為必填。");
        else if (!username.matches("[0-9A-Za-z_.@-]{1,30}")) error(errors, "username", "帳號只能使用 1 到 30 個英文字母、數字或 _ . @ - 字元。");
        else if (users.containsKey(username) || username.toLowerCase(Locale.ROOT).startsWith("fb_")) error(errors, "username", "此帳號已有人使用。");
        if (password == null || password.length() < 4) error(errors, "password", "密碼至少需要 4 個字元。");
        else if (!password.equals(r.form.get("confirm_password"))) error(errors, "confirm_password", "兩次輸入的密碼不一致。");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) error(errors, "email", "請輸入有效的電子郵件地址。");
        check(errors);
        JSONObject user = createUser(username, password, email, username);
        return json(201, new JSONObject().put("id", user.get("id")).put("username", username).put("email", email));
    }

    private JSONObject createUser(String username, String password, String email, String displayName) throws JSONException {
        JSONObject user = new JSONObject().put("id", next("user")).put("username", username).put("email", email)
                .put("display_name", displayName).put("real_name", "").put("gender", "").put("date_of_birth", NULL)
                .put("about_me", "").put("website", "").put("blog_url", "").put("image", "/media/avatar/" + username + ".png")
                .put("date_joined", date(new Date()));
        users.put(username, user);
        passwords.put(username, password);
        return user;
    }

    private Reply signIn(Req r) throws Exception {
        String username;
        if (r.form.containsKey("fb_access_token")) {
            // The Facebook stand-in hands out "FB-<id>"; its account here is fb_<id>.
            String fb = r.field("fb_access_token");
            if (!fb.matches("FB-[0-9A-Za-z_]{1,40}")) throw fieldError("fb_access_token", "無效的 Facebook 存取權杖。");
            username = "fb_" + fb.substring(3);
            if (!users.containsKey(username)) createUser(username, null, "", "Facebook 用戶 " + fb.substring(3));
        } else {
            username = r.field("username");
            String password = r.form.get("password");
            JSONObject errors = new JSONObject();
            if (username.isEmpty()) error(errors, "username", "此欄位為必填。");
            if (password == null || password.isEmpty()) error(errors, "password", "此欄位為必填。");
            check(errors);
            if (passwords.get(username) == null || !passwords.get(username).equals(password)) throw fieldError("non_field_errors", "帳號或密碼錯誤。");
        }
        String token = randomToken(40);
        tokens.put(token, username);
        // What the device put in its anonymous cart moves into the account's cart.
        Cart anonymous = r.device.isEmpty() ? null : carts.remove("device:" + r.device);
        if (anonymous != null) {
            Cart mine = cartOf("user:" + username);
            for (Map.Entry<String, int[]> e : anonymous.lines.entrySet()) setAmount(mine, e.getKey(), amountIn(mine, e.getKey()) + e.getValue()[1]);
        }
        return json(200, new JSONObject().put("token", token).put("username", username));
    }

    private Reply device(Req r, String type, String id) throws Exception {
        Map<String, String> device = devices.get(id);
        boolean created = device == null;
        if (created) {
            device = new LinkedHashMap<>();
            device.put("create_time", date(new Date()));
            devices.put(id, device);
        }
        device.put("id", id);
        device.put("device_type", type);
        for (String key : new String[]{"name", "os_name", "os_version", "vendor", "model", "model_no", "notification_token", "app_agent"}) {
            if (r.form.containsKey(key)) device.put(key, r.form.get(key) == null ? "" : r.form.get(key));
        }
        if (r.user != null) device.put("user", r.user);
        device.put("modify_time", date(new Date()));
        return json(created ? 201 : 200, new JSONObject(device));
    }

    // ---- user and what hangs under it ----

    private Reply user(Req r, List<String> p) throws Exception {
        String me = requireUser(r);
        if (!p.get(1).equals(me)) throw new Fail(403, detail("您沒有執行此操作的權限。"));
        if (p.size() == 2) {
            if (allow(r, "GET", "PATCH", "PUT") && !r.method.equals("GET")) patchUser(r, me);
            return json(200, userJson(me));
        }
        String id = p.size() == 4 ? p.get(3) : null;
        switch (p.get(2)) {
            case "telephone":
                return rows(r, own(telephones, me), "telephone", id);
            case "address":
                return rows(r, own(addresses, me), "address", id);
            case "favorite":
                return favorite(r, me, id);
            case "order":
                return order(r, me, id);
            case "change-password":
                if (id == null && allow(r, "PUT", "POST")) return changePassword(r, me);
                break;
            case "remittance-slip":
                if (id == null && allow(r, "POST")) return remittanceSlip(r, me);
                break;
        }
        throw notFound();
    }

    private JSONObject userJson(String username) throws JSONException {
        JSONObject user = copy(users.get(username));
        List<JSONObject> phones = own(telephones, username), places = own(addresses, username);
        user.put("primary_telephone", phones.isEmpty() ? "" : phones.get(0).getString("telephone"));
        user.put("primary_address", places.isEmpty() ? "" : places.get(0).getString("address"));
        return user;
    }

    private void patchUser(Req r, String me) throws Exception {
        JSONObject errors = new JSONObject(), changes = new JSONObject();
        for (String key : new String[]{"display_name", "real_name", "about_me", "website", "blog_url"}) {
            if (r.form.containsKey(key)) changes.put(key, r.field(key));
        }
        if (r.form.containsKey("email")) {
            String email = r.field("email");
            if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) error(errors, "email", "請輸入有效的電子郵件地址。");
            else changes.put("email", email);
        }
        if (r.form.containsKey("gender")) {
            String gender = r.field("gender");
            if (!gender.matches("[mf]?")) error(errors, "gender", "性別只能是 m、f 或空白。");
            else changes.put("gender", gender);
        }
        if (r.form.containsKey("date_of_birth")) {
            String value = r.field("date_of_birth");
            Date birth = parseDate(value);
            if (birth == null && !value.isEmpty()) error(errors, "date_of_birth", "日期格式錯誤。");
            else if (birth != null && birth.after(new Date())) error(errors, "date_of_birth", "生日不可晚於今天。");
            else changes.put("date_of_birth", birth == null ? NULL : date(birth));
        }
        check(errors);
        JSONObject user = users.get(me);
        for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            user.put(key, changes.get(key));
        }
    }

    /** Telephones and addresses: the same five calls, one checked field each, plus remark. */
    private Reply rows(Req r, List<JSONObject> rows, String field, String id) throws Exception {
        if (id == null) {
            if (allow(r, "GET", "POST") && r.method.equals("GET")) return list(rows);
            JSONObject row = new JSONObject().put("id", 0).put(field, "").put("remark", "");
            setRow(r, row, field, false);
            rows.add(row.put("id", next(field)));
            return json(201, row);
        }
        JSONObject row = find(rows, id);
        allow(r, "GET", "PATCH", "PUT", "DELETE");
        if (r.method.equals("DELETE")) {
            rows.remove(row);
            return new Reply(204, null, null);
        }
        if (!r.method.equals("GET")) setRow(r, row, field, r.method.equals("PATCH"));
        return json(200, row);
    }

    private void setRow(Req r, JSONObject row, String field, boolean partial) throws JSONException {
        JSONObject errors = new JSONObject();
        String value = r.field(field);
        if (!partial || r.form.containsKey(field)) {
            if (value.isEmpty()) error(errors, field, "此欄位不可為空白。");
            else if (field.equals("telephone") && !validTelephone(value)) error(errors, field, "請輸入有效的電話號碼：7 到 15 位數字，可用 - 或空格分隔，開頭可有 +。");
            else if (value.length() > 255) error(errors, field, "不可超過 255 個字。");
        }
        check(errors);
        if (!partial || r.form.containsKey(field)) row.put(field, value);
        if (r.form.containsKey("remark")) row.put("remark", r.field("remark"));
    }

    private static boolean validTelephone(String value) {
        int digits = value.replaceAll("[^0-9]", "").length();
        return value.matches("\\+?[0-9]+([- ][0-9]+)*") && digits >= 7 && digits <= 15;
    }

    private Reply changePassword(Req r, String me) throws Exception {
        JSONObject errors = new JSONObject();
        String password = r.form.get("new_password1");
        if (passwords.get(me) == null || !passwords.get(me).equals(r.form.get("old_password"))) error(errors, "old_password", "舊密碼不正確。");
        if (password == null || password.length() < 4) error(errors, "new_password1", "密碼至少需要 4 個字元。");
        else if (!password.equals(r.form.get("new_password2"))) error(errors, "new_password2", "兩次輸入的密碼不一致。");
        check(errors);
        passwords.put(me, password);
        return json(200, detail("密碼已變更。"));
    }

    private Reply favorite(Req r, String me, String id) throws Exception {
        List<JSONObject> rows = own(favorites, me);
        if (id == null) {
            if (allow(r, "GET", "POST") && r.method.equals("GET")) {
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject row : rows) out.add(favoriteJson(row, me));
                return list(out);
            }
            String productId = r.field("product");
            if (!products.containsKey(productId)) throw fieldError("product", productId.isEmpty() ? "此欄位為必填。" : "商品不存在。");
            JSONObject row = favoriteOf(me, productId);
            if (row != null) return json(200, favoriteJson(row, me));
            String now = date(new Date());
            row = new JSONObject().put("id", next("favorite")).put("product", productId).put("remark", "").put("create_time", now).put("modify_time", now);
            rows.add(row);
            return json(201, favoriteJson(row, me));
        }
        JSONObject row = find(rows, id);
        if (allow(r, "GET", "DELETE") && r.method.equals("GET")) return json(200, favoriteJson(row, me));
        rows.remove(row);
        return new Reply(204, null, null);
    }

    private JSONObject favoriteJson(JSONObject row, String me) throws JSONException {
        return copy(row).put("product", productJson(products.get(row.getString("product")), me));
    }

    private JSONObject favoriteOf(String me, String productId) throws JSONException {
        for (JSONObject row : own(favorites, me)) if (row.getString("product").equals(productId)) return row;
        return null;
    }

    // ---- catalogue ----

    private Reply categoryList(Req r) throws JSONException {
        Map<String, String> q = filled(r.query);
        Boolean promo = q.containsKey("is_promo") ? bool(q.get("is_promo"), "is_promo") : null;
        Set<String> ids = q.containsKey("id") ? new HashSet<>(Arrays.asList(q.get("id").split(","))) : null;
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : categories.values()) {
            if (promo != null && c.getBoolean("is_promo") != promo) continue;
            if (ids != null && !ids.contains(c.getString("id"))) continue;
            if (q.containsKey("system_type") && !c.getString("system_type").equals(q.get("system_type"))) continue;
            if (q.containsKey("parent") && !(c.isNull("parent") ? "null" : c.getString("parent")).equals(q.get("parent"))) continue;
            if (q.containsKey("q") && !c.getString("name").toLowerCase(Locale.ROOT).contains(q.get("q").trim().toLowerCase(Locale.ROOT))) continue;
            out.add(c);
        }
        return list(out); // every row in one response: the app never pages categories
    }

    private Reply productList(Req r) throws JSONException, IOException {
        Map<String, String> q = filled(r.query);
        JSONObject errors = new JSONObject();
        Double min = number(q.get("min_price"), "min_price", errors), max = number(q.get("max_price"), "max_price", errors);
        Boolean promo = q.containsKey("is_promo") ? bool(q.get("is_promo"), "is_promo") : null;
        check(errors);
        Set<String> ids = q.containsKey("id") ? new HashSet<>(Arrays.asList(q.get("id").split(","))) : null;
        Set<String> wanted = null;
        if (q.containsKey("categories")) {
            // A category stands for itself and every category below it.
            wanted = new HashSet<>(Arrays.asList(q.get("categories").split(",")));
            for (boolean grown = true; grown; ) {
                grown = false;
                for (JSONObject c : categories.values()) {
                    if (!c.isNull("parent") && wanted.contains(c.getString("parent")) && wanted.add(c.getString("id"))) grown = true;
                }
            }
        }
        String text = q.containsKey("q") ? q.get("q").trim().toLowerCase(Locale.ROOT) : null;
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : products.values()) {
            int price = p.getInt("price");
            if (min != null && price < min || max != null && price > max) continue;
            if (promo != null && p.getBoolean("is_promo") != promo) continue;
            if (ids != null && !ids.contains(p.getString("id"))) continue;
            if (q.containsKey("number") && !p.getString("number").equalsIgnoreCase(q.get("number").trim())) continue;
            if (text != null && !p.getString("display_name").toLowerCase(Locale.ROOT).contains(text)) continue;
            if (wanted != null && !inCategories(p, wanted)) continue;
            found.add(p);
        }
        final String o = q.containsKey("o") ? q.get("o").trim() : "";
        final String key = o.replaceFirst("^-", "");
        if (key.equals("price") || key.equals("create_time") || key.equals("id")) {
            final int sign = o.startsWith("-") ? -1 : 1;
            Collections.sort(found, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return sign * (key.equals("create_time") ? a.optString(key).compareTo(b.optString(key)) : Integer.compare(a.optInt(key), b.optInt(key)));
                }
            });
        }
        Integer size = integer(q.get("page_size"));
        size = size == null || size < 1 ? 10 : Math.min(size, 100);
        Integer page = q.containsKey("page") ? integer(q.get("page")) : Integer.valueOf(1);
        int pages = Math.max(1, (found.size() + size - 1) / size);
        if (page == null || page < 1 || page > pages) throw new Fail(404, detail("無效的頁面。"));
        JSONArray results = new JSONArray();
        for (JSONObject p : found.subList((page - 1) * size, Math.min(found.size(), page * size))) results.put(productJson(p, r.user));
        return json(200, new JSONObject().put("count", found.size())
                .put("next", page < pages ? pageLink(r, page + 1) : NULL)
                .put("previous", page > 1 ? pageLink(r, page - 1) : NULL)
                .put("results", results));
    }

    private static boolean inCategories(JSONObject product, Set<String> wanted) throws JSONException {
        JSONArray ids = product.getJSONArray("categories");
        for (int i = 0; i < ids.length(); i++) if (wanted.contains(ids.getString(i))) return true;
        return false;
    }

    /** An absolute link to another page, carrying every parameter of this request. */
    private static String pageLink(Req r, int page) throws IOException {
        StringBuilder link = new StringBuilder(r.base()).append("api/1.0/product/?");
        for (Map.Entry<String, String> e : r.query.entrySet()) {
            if (!e.getKey().equals("page")) link.append(encode(e.getKey())).append('=').append(encode(e.getValue())).append('&');
        }
        return link.append("page=").append(page).toString();
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8").replace("%2C", ",");
    }

    private JSONObject product(String id) {
        if (!products.containsKey(id)) throw notFound();
        return products.get(id);
    }

    /** favorite_id is the caller's favourite record for this product, null when none or anonymous. */
    private JSONObject productJson(JSONObject product, String me) throws JSONException {
        JSONObject favorite = me == null ? null : favoriteOf(me, product.getString("id"));
        return copy(product).put("favorite_id", favorite == null ? NULL : favorite.get("id"));
    }

    // ---- cart, checkout, orders ----

    private Cart cartOf(String key) {
        Cart cart = carts.get(key);
        if (cart == null) carts.put(key, cart = new Cart(next("cart")));
        return cart;
    }

    /** The signed-in caller's cart, else the cart of the X-Echbuy-Device header, else none. */
    private Cart cartOf(Req r) {
        if (r.user != null) return cartOf("user:" + r.user);
        return r.device.isEmpty() ? null : cartOf("device:" + r.device);
    }

    private static int amountIn(Cart cart, String productId) {
        return cart.lines.containsKey(productId) ? cart.lines.get(productId)[1] : 0;
    }

    private void setAmount(Cart cart, String productId, int amount) {
        if (amount <= 0) cart.lines.remove(productId);
        else if (cart.lines.containsKey(productId)) cart.lines.get(productId)[1] = Math.min(amount, MAX_AMOUNT);
        else cart.lines.put(productId, new int[]{next("cart_item"), Math.min(amount, MAX_AMOUNT)});
        cart.accessed = new Date();
    }

    private Reply cart(Req r) throws Exception {
        allow(r, "GET", "PATCH", "PUT", "DELETE");
        Cart cart = cartOf(r);
        if (cart == null) {
            if (r.method.equals("GET")) return json(200, cartJson(new Cart(0), null));
            throw new Fail(400, detail("需要登入或 X-Echbuy-Device 裝置識別碼。"));
        }
        cart.accessed = new Date();
        if (r.method.equals("DELETE")) {
            cart.lines.clear();
            return new Reply(204, null, null);
        }
        if (!r.method.equals("GET")) {
            JSONObject errors = new JSONObject();
            String productId = r.field("product"), op = r.field("op");
            Integer amount = integer(r.form.get("amount"));
            JSONObject product = products.get(productId);
            if (product == null) error(errors, "product", productId.isEmpty() ? "此欄位為必填。" : "商品不存在。");
            if (!op.matches("set|add|reduce")) error(errors, "op", "op 只能是 set、add 或 reduce。");
            if (amount == null || amount < 0) error(errors, "amount", "請輸入 0 或正整數。");
            check(errors);
            int now = amountIn(cart, productId);
            int wanted = op.equals("set") ? amount : op.equals("add") ? now + amount : now - amount;
            if (op.equals("reduce") && now == 0) throw fieldError("product", "購物車內沒有此商品。");
            if (wanted > now && product.getInt("status") == 0) throw fieldError("product", "此商品已停售。");
            if (wanted > MAX_AMOUNT) throw fieldError("amount", "每項商品最多 " + MAX_AMOUNT + " 件。");
            setAmount(cart, productId, wanted);
        }
        return json(200, cartJson(cart, r.user));
    }

    /** price is the unit price; total is the sum of price x amount; badge_count is the number of pieces. */
    private JSONObject cartJson(Cart cart, String me) throws JSONException {
        JSONArray items = new JSONArray();
        int total = 0, pieces = 0;
        for (Map.Entry<String, int[]> e : cart.lines.entrySet()) {
            JSONObject product = products.get(e.getKey());
            int price = product.getInt("price"), amount = e.getValue()[1];
            items.put(new JSONObject().put("id", e.getValue()[0]).put("product", productJson(product, me))
                    .put("price", price).put("amount", amount).put("remark", ""));
            total += price * amount;
            pieces += amount;
        }
        return new JSONObject().put("id", cart.id).put("remark", "").put("badge_count", pieces).put("total", total)
                .put("create_time", date(cart.created)).put("access_time", date(cart.accessed)).put("items", items);
    }

    private Reply checkout(Req r) throws Exception {
        String me = requireUser(r);
        Cart cart = cartOf(r);
        JSONObject errors = new JSONObject();
        String typeId = r.field("shipping_type"), name = r.field("real_name"), telephone = r.field("telephone");
        Integer paymentType = r.field("payment_type").isEmpty() ? Integer.valueOf(1) : integer(r.form.get("payment_type"));
        if (cart.lines.isEmpty()) error(errors, "non_field_errors", "購物車是空的。");
        if (!shippingTypes.containsKey(typeId)) error(errors, "shipping_type", typeId.isEmpty() ? "此欄位為必填。" : "運送方式不存在。");
        if (name.isEmpty()) error(errors, "real_name", "此欄位為必填。");
        if (telephone.isEmpty()) error(errors, "telephone", "此欄位為必填。");
        else if (!validTelephone(telephone)) error(errors, "telephone", "請輸入有效的電話號碼。");
        if (paymentType == null || paymentType != 1) error(errors, "payment_type", "付款方式只有 1（匯款）。");
        for (String productId : cart.lines.keySet()) {
            if (products.get(productId).getInt("status") == 0) error(errors, "non_field_errors", products.get(productId).getString("display_name") + " 已停售，請先自購物車移除。");
        }
        check(errors);
        Order order = new Order();
        order.id = next("order");
        order.user = me;
        order.shippingType = copy(shippingTypes.get(typeId));
        order.name = name;
        order.telephone = telephone;
        List<JSONObject> places = own(addresses, me);
        order.address = places.isEmpty() ? "" : places.get(0).getString("address");
        order.remark = r.field("remark");
        order.paymentType = paymentType;
        for (Map.Entry<String, int[]> e : cart.lines.entrySet()) {
            order.items.add(new JSONObject().put("id", next("order_item")).put("product", e.getKey())
                    .put("price", products.get(e.getKey()).getInt("price")).put("amount", e.getValue()[1]).put("remark", ""));
        }
        cart.lines.clear();
        orders.add(order);
        return json(201, orderJson(order, me));
    }

    private Reply order(Req r, String me, String id) throws Exception {
        if (id == null) {
            allow(r, "GET");
            List<JSONObject> out = new ArrayList<>();
            for (int i = orders.size() - 1; i >= 0; i--) if (orders.get(i).user.equals(me)) out.add(orderJson(orders.get(i), me));
            return list(out);
        }
        Order order = findOrder(me, id);
        if (order == null) throw notFound();
        if (allow(r, "GET", "DELETE") && r.method.equals("GET")) return json(200, orderJson(order, me));
        // Cancelling: only an order nobody has paid for yet.
        if (order.status != 0 || !order.payments.isEmpty()) throw fieldError("detail", "只能取消尚未付款的訂單。");
        orders.remove(order);
        return new Reply(204, null, null);
    }

    private Order findOrder(String me, String id) {
        for (Order order : orders) if (order.user.equals(me) && String.valueOf(order.id).equals(id)) return order;
        return null;
    }

    private static int[] totals(Order order) throws JSONException {
        int items = 0, paid = 0, checked = 0;
        for (JSONObject item : order.items) items += item.getInt("price") * item.getInt("amount");
        for (JSONObject payment : order.payments) {
            paid += payment.getInt("pay_total");
            if (payment.getBoolean("is_checked")) checked += payment.getInt("pay_total");
        }
        return new int[]{items, items + order.shippingType.getInt("cost"), paid, checked};
    }

    private JSONObject orderJson(Order order, String me) throws JSONException {
        int[] t = totals(order); // items, incoming, paid, checked
        JSONArray items = new JSONArray(), payments = new JSONArray();
        for (JSONObject item : order.items) items.put(copy(item).put("product", productJson(products.get(item.getString("product")), me)));
        for (JSONObject payment : order.payments) payments.put(payment);
        return new JSONObject().put("id", order.id).put("status", order.status).put("order_date", date(order.created))
                .put("estimate_shipping_date", order.estimate == null ? NULL : date(order.estimate)).put("shipping_date", NULL)
                .put("shipping_type", order.shippingType).put("payment_type", order.paymentType)
                .put("recipient_name", order.name).put("recipient_telephone", order.telephone).put("recipient_address", order.address)
                .put("remark", order.remark).put("all_item_total", t[0]).put("sell_item_total", t[0]).put("gift_item_total", 0)
                .put("shipping_total", order.shippingType.getInt("cost")).put("discount_total", 0).put("incoming_total", t[1])
                .put("all_paid_total", t[2]).put("checked_paid_total", t[3]).put("unchecked_paid_total", t[2] - t[3])
                .put("receivable_total", Math.max(0, t[1] - t[2])).put("order_items", items).put("payments", payments)
                .put("create_time", date(order.created)).put("modify_time", date(order.modified));
    }

    /** A remittance slip becomes a payment of the order; once the payments cover it, the order is paid. */
    private Reply remittanceSlip(Req r, String me) throws Exception {
        JSONObject errors = new JSONObject();
        Order order = findOrder(me, r.field("order"));
        Date payTime = parseDate(r.field("pay_time"));
        Integer total = integer(r.form.get("pay_total"));
        String number = r.field("recipient_no");
        if (order == null) error(errors, "order", r.field("order").isEmpty() ? "此欄位為必填。" : "訂單不存在。");
        else if (order.status != 0) error(errors, "order", "此訂單已付清。");
        if (payTime == null) error(errors, "pay_time", "日期格式錯誤。");
        if (total == null || total <= 0) error(errors, "pay_total", "請輸入大於 0 的整數金額。");
        if (!number.matches("[0-9]{1,5}")) error(errors, "recipient_no", "請輸入匯款帳號末 5 碼數字。");
        check(errors);
        String now = date(new Date());
        JSONObject payment = new JSONObject().put("id", next("payment")).put("order", order.id).put("pay_time", date(payTime))
                .put("pay_total", total).put("is_checked", false).put("recipient_no", number)
                .put("recipient_name", r.field("recipient_name")).put("recipient_telephone", r.field("recipient_telephone"))
                .put("recipient_address", r.field("recipient_address")).put("remark", r.field("remark"))
                .put("create_time", now).put("modify_time", now);
        order.payments.add(payment);
        order.modified = new Date();
        int[] t = totals(order);
        if (t[2] >= t[1]) {
            order.status = 1;
            order.estimate = new Date(order.modified.getTime() + 3 * DAY);
        }
        return json(201, payment);
    }

    // ---- seed ----

    private void seed() throws IOException, JSONException {
        JSONObject seed;
        try (InputStream in = ShopServer.class.getResourceAsStream("/shopserver/seed.json")) {
            if (in == null) throw new IOException("class path resource /shopserver/seed.json not found");
            seed = new JSONObject(new String(readAll(in), UTF_8));
        }
        JSONArray a = seed.getJSONArray("categories");
        for (int i = 0; i < a.length(); i++) {
            JSONObject c = a.getJSONObject(i);
            categories.put(c.getString("id"), new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name"))
                    .put("system_type", c.optString("system_type", "0")).put("parent", c.isNull("parent") ? NULL : c.getInt("parent"))
                    .put("is_promo", c.optBoolean("is_promo")).put("image", "/media/category/" + c.getInt("id") + ".png").put("remark", ""));
        }
        a = seed.getJSONArray("products");
        for (int i = 0; i < a.length(); i++) {
            JSONObject s = a.getJSONObject(i);
            int id = s.getInt("id");
            String time = date(new Date(SEED_TIME + id * DAY));
            JSONArray images = new JSONArray(), properties = new JSONArray();
            for (int n = 1; n <= 2; n++) {
                images.put(new JSONObject().put("id", next("image")).put("image", "/media/product/" + id + "-" + n + ".png").put("product", id).put("weight", n));
            }
            JSONObject props = s.optJSONObject("properties") == null ? new JSONObject() : s.getJSONObject("properties");
            for (Iterator<String> keys = props.keys(); keys.hasNext(); ) {
                String key = keys.next();
                properties.put(new JSONObject().put("id", next("property")).put("property_key", key).put("property_value", props.getString(key)));
            }
            products.put(String.valueOf(id), new JSONObject().put("id", id).put("number", s.getString("number"))
                    .put("name", s.getString("display_name")).put("display_name", s.getString("display_name"))
                    .put("status", s.optInt("status", 129)).put("price", s.getInt("price"))
                    .put("orig_price", s.isNull("orig_price") ? NULL : s.getInt("orig_price")).put("is_promo", s.optBoolean("is_promo"))
                    .put("create_time", time).put("modify_time", time).put("images", images).put("properties", properties)
                    .put("display_content", "<p>" + s.optString("content") + "</p><p><img src=\"/media/product/" + id + "-2.png\"/></p>")
                    .put("categories", s.getJSONArray("categories"))
                    .put("related_products", s.optJSONArray("related") == null ? new JSONArray() : s.getJSONArray("related")).put("remark", ""));
        }
        a = seed.getJSONArray("shipping_types");
        for (int i = 0; i < a.length(); i++) {
            JSONObject s = a.getJSONObject(i);
            shippingTypes.put(s.getString("id"), new JSONObject().put("id", s.getInt("id")).put("name", s.getString("name"))
                    .put("cost", s.getInt("cost")).put("display_content", s.getString("display_content")).put("remark", ""));
        }
        a = seed.optJSONArray("users") == null ? new JSONArray() : seed.getJSONArray("users");
        for (int i = 0; i < a.length(); i++) {
            JSONObject s = a.getJSONObject(i);
            String username = s.getString("username");
            JSONObject user = createUser(username, s.getString("password"), s.optString("email"), s.optString("display_name", username));
            Date birth = parseDate(s.optString("date_of_birth"));
            user.put("real_name", s.optString("real_name")).put("gender", s.optString("gender")).put("about_me", s.optString("about_me"))
                    .put("date_of_birth", birth == null ? NULL : date(birth));
            JSONArray rows = s.optJSONArray("telephones") == null ? new JSONArray() : s.getJSONArray("telephones");
            for (int k = 0; k < rows.length(); k++) {
                own(telephones, username).add(new JSONObject().put("id", next("telephone")).put("telephone", rows.getJSONObject(k).getString("telephone")).put("remark", rows.getJSONObject(k).optString("remark")));
            }
            rows = s.optJSONArray("addresses") == null ? new JSONArray() : s.getJSONArray("addresses");
            for (int k = 0; k < rows.length(); k++) {
                own(addresses, username).add(new JSONObject().put("id", next("address")).put("address", rows.getJSONObject(k).getString("address")).put("remark", rows.getJSONObject(k).optString("remark")));
            }
        }
    }

    // ---- helpers ----

    private int next(String kind) {
        Integer n = counters.get(kind);
        n = n == null ? 1 : n + 1;
        counters.put(kind, n);
        return n;
    }

    private static List<JSONObject> own(Map<String, List<JSONObject>> table, String username) {
        List<JSONObject> rows = table.get(username);
        if (rows == null) table.put(username, rows = new ArrayList<>());
        return rows;
    }

    private static JSONObject find(List<JSONObject> rows, String id) {
        for (JSONObject row : rows) if (row.optString("id").equals(id)) return row;
        throw notFound();
    }

    private static JSONObject copy(JSONObject json) throws JSONException {
        return new JSONObject(json.toString());
    }

    /** Lists answer every row at once, in the paged shape. */
    private static Reply list(List<JSONObject> rows) throws JSONException {
        JSONArray results = new JSONArray();
        for (JSONObject row : rows) results.put(row);
        return json(200, new JSONObject().put("count", rows.size()).put("next", NULL).put("previous", NULL).put("results", results));
    }

    private static Reply json(int status, JSONObject body) {
        return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(UTF_8));
    }

    /** Answers 405 unless the method is one of these; returns true so it can sit in a condition. */
    private static boolean allow(Req r, String... methods) throws JSONException {
        if (!Arrays.asList(methods).contains(r.method)) {
            r.exchange.getResponseHeaders().set("Allow", String.join(", ", methods));
            throw new Fail(405, detail("不允許的方法 \"" + r.method + "\"。"));
        }
        return true;
    }

    private static JSONObject detail(String message) {
        try {
            return new JSONObject().put("detail", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Fail notFound() {
        return new Fail(404, detail("找不到。"));
    }

    private static void error(JSONObject errors, String field, String message) throws JSONException {
        JSONArray messages = errors.optJSONArray(field);
        errors.put(field, (messages == null ? new JSONArray() : messages).put(message));
    }

    private static void check(JSONObject errors) {
        if (errors.length() > 0) throw new Fail(400, errors);
    }

    private static Fail fieldError(String field, String message) throws JSONException {
        JSONObject errors = new JSONObject();
        if (field.equals("detail")) errors.put(field, message);
        else error(errors, field, message);
        return new Fail(400, errors);
    }

    /** The parameters that have a value: an empty filter filters nothing. */
    private static Map<String, String> filled(Map<String, String> query) {
        Map<String, String> q = new HashMap<>();
        for (Map.Entry<String, String> e : query.entrySet()) if (!e.getValue().trim().isEmpty()) q.put(e.getKey(), e.getValue());
        return q;
    }

    private static Boolean bool(String value, String field) throws JSONException {
        String v = value.trim().toLowerCase(Locale.ROOT);
        if (v.equals("true") || v.equals("1")) return Boolean.TRUE;
        if (v.equals("false") || v.equals("0")) return Boolean.FALSE;
        throw fieldError(field, "請輸入 True 或 False。");
    }

    private static Integer integer(String value) {
        try {
            return value == null ? null : Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Double number(String value, String key, JSONObject errors) throws JSONException {
        if (value == null) return null;
        try {
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            error(errors, key, "請輸入數字。");
            return null;
        }
    }

    private static String date(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(UTC);
        return format.format(date);
    }

    /** Accepts +0800 and +08:00 offsets, a literal Z, or a bare date (UTC midnight); null otherwise. */
    private static Date parseDate(String value) {
        if (value == null) return null;
        for (String pattern : DATE_INPUT) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(UTC);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(value.trim(), position);
            if (date != null && position.getIndex() == value.trim().length()) return date;
        }
        return null;
    }

    private String randomToken(int length) {
        String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < length; i++) token.append(chars.charAt(random.nextInt(chars.length())));
        return token.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** A 96x96 PNG: a colour picked from the path, a white frame and a white cross. */
    private static byte[] placeholderPng(String path) throws IOException {
        int[] colors = {0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC};
        int size = 96, color = colors[Math.abs(path.hashCode() % colors.length)];
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            pixels.write(0); // no filter
            for (int x = 0; x < size; x++) {
                boolean white = x < 3 || y < 3 || x >= size - 3 || y >= size - 3 || Math.abs(x - y) < 2 || Math.abs(x + y - size + 1) < 2;
                int c = white ? 0xFFFFFF : color;
                pixels.write(c >> 16);
                pixels.write(c >> 8 & 0xFF);
                pixels.write(c & 0xFF);
            }
        }
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(compressed)) {
            pixels.writeTo(deflater);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(UTF_8);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(name);
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
