/*
 * Stand-in for the courier server that the app talks to. Not part of the app: it runs inside the
 * test JVM (Robolectric) on 127.0.0.1, keeps its data in memory, seeded from /courier/seed.json,
 * and answers the paths the app calls (/apiv2/..., /rest/tracking, /api/avatar, /avatar/<id>.png).
 * start() also points every http/https URL of the JVM at it, so the app's URLs stay as written.
 */
package courier;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CourierServer {

    /** One request as the server got it. */
    public static final class Received {
        public final String method;
        /** Form fields (multipart, urlencoded or query string) by name, in order. */
        public final Map<String, List<String>> fields = new LinkedHashMap<>();
        /** Multipart file parts by field name: their bytes and their file names. */
        public final Map<String, List<byte[]>> files = new LinkedHashMap<>();
        public final Map<String, List<String>> fileNames = new LinkedHashMap<>();
        /** The raw text body (JSON bodies, urlencoded text); "" for multipart forms. */
        public final String body;

        Received(String method, String body) {
            this.method = method;
            this.body = body;
        }

        /** First value of a form field, or null. */
        public String field(String name) {
            List<String> v = fields.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        /** The body as a JSON object, or null when it is not one. */
        public JSONObject json() {
            String t = body == null ? "" : body.trim();
            if (!t.startsWith("{")) return null;
            try {
                return new JSONObject(t);
            } catch (JSONException e) {
                return null;
            }
        }

        void addField(String name, String value) {
            add(fields, name, value);
        }

        void addFile(String name, String fileName, byte[] data) {
            add(files, name, data);
            add(fileNames, name, fileName);
        }

        private static <T> void add(Map<String, List<T>> m, String k, T v) {
            List<T> l = m.get(k);
            if (l == null) {
                l = new ArrayList<>();
                m.put(k, l);
            }
            l.add(v);
        }
    }

    /** A reply: status, content type, bytes. */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] data;

        Reply(int status, String type, byte[] data) {
            this.status = status;
            this.type = type;
            this.data = data;
        }

        static Reply json(JSONObject o) {
            return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply notFound() {
            return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    public static final String AVATAR_BASE = "https://tms.courier.example/avatar/";

    private static final String[] ROW_FIELDS = {"ref_id", "customer_name", "customer_addr", "customer_phone",
            "customer_cell", "lat", "lang", "user", "service", "payment", "price", "zibal", "status", "sort", "location"};
    private static final String[] PICKUP_FIELDS = {"user", "qty", "comment", "pid", "wh_addr", "lat", "lang"};

    /** Set once per JVM (a system property, since each Robolectric sandbox loads this class anew). */
    private static final String REDIRECT_FLAG = "courier.redirect.installed";
    private static boolean redirectInstalled;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<Integer, JSONObject> drivers = new LinkedHashMap<>();
    private final Map<String, JSONObject> bars = new LinkedHashMap<>();
    private final Map<String, JSONObject> pickups = new LinkedHashMap<>();
    private final Map<Integer, byte[]> avatars = new HashMap<>();
    private final Map<String, List<Received>> log = new HashMap<>();
    private final List<JSONObject> tracking = new ArrayList<>();
    /** A request on a path held here waits until its latch is counted down (late answers). */
    public final Map<String, CountDownLatch> holds = new ConcurrentHashMap<>();

    private CourierServer() throws IOException {
        loadSeed();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "courier-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Loads the seed, starts listening on a free port of 127.0.0.1 and redirects http/https to it. */
    public static CourierServer start() throws IOException {
        CourierServer s = new CourierServer();
        s.http.start();
        System.setProperty("courier.port", String.valueOf(s.port()));
        installRedirect();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    // ---- accessors for tests: the live records ----

    public synchronized JSONObject bar(String refId) {
        return bars.get(refId);
    }

    public synchronized JSONObject pickup(String pid) {
        return pickups.get(pid);
    }

    public synchronized JSONObject driver(int id) {
        return drivers.get(id);
    }

    /** Every request on that path (no query), oldest first. */
    public synchronized List<Received> received(String path) {
        List<Received> l = log.get(path);
        return l == null ? new ArrayList<Received>() : new ArrayList<>(l);
    }

    public synchronized List<JSONObject> trackingReports() {
        return new ArrayList<>(tracking);
    }

    // ---- the URL redirect ----

    /**
     * Every http and https URL opened in this JVM goes to 127.0.0.1 at System property
     * "courier.port", keeping its path and query. The base URL is made before the factory is
     * installed, so it carries the JDK's own http handler; URLs made relative to it reuse that
     * handler and do not come back to the factory.
     */
    private static synchronized void installRedirect() throws IOException {
        if (redirectInstalled || System.getProperty(REDIRECT_FLAG) != null) {
            redirectInstalled = true;
            return;
        }
        final URL base = new URL("http://127.0.0.1/");
        final URLStreamHandler handler = new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                return local(base, u).openConnection();
            }

            @Override
            protected URLConnection openConnection(URL u, Proxy p) throws IOException {
                return local(base, u).openConnection(Proxy.NO_PROXY);
            }
        };
        URL.setURLStreamHandlerFactory(p -> "http".equals(p) || "https".equals(p) ? handler : null);
        redirectInstalled = true;
        System.setProperty(REDIRECT_FLAG, "true");
    }

    private static URL local(URL base, URL u) throws IOException {
        String file = u.getFile();
        if (file == null || file.isEmpty()) file = "/";
        return new URL(base, "http://127.0.0.1:" + System.getProperty("courier.port") + file);
    }

    // ---- seed ----

    private void loadSeed() throws IOException {
        try {
            JSONObject seed = new JSONObject(new String(resource("seed.json"), StandardCharsets.UTF_8));
            JSONArray d = seed.getJSONArray("drivers");
            for (int i = 0; i < d.length(); i++) {
                JSONObject o = d.getJSONObject(i);
                drivers.put(o.getInt("id"), o);
                String file = o.optString("avatar_file", "");
                if (!file.isEmpty()) avatars.put(o.getInt("id"), resource(file));
                o.remove("avatar_file");
                o.put("sorted", new JSONArray());
                o.put("sort_results", new JSONArray());
            }
            JSONArray b = seed.getJSONArray("bars");
            for (int i = 0; i < b.length(); i++) {
                JSONObject o = b.getJSONObject(i);
                bars.put(o.getString("ref_id"), o);
            }
            JSONArray p = seed.getJSONArray("pickups");
            for (int i = 0; i < p.length(); i++) {
                JSONObject o = p.getJSONObject(i);
                pickups.put(o.getString("pid"), o);
            }
        } catch (JSONException e) {
            throw new IOException("bad seed: " + e.getMessage(), e);
        }
    }

    private static byte[] resource(String name) throws IOException {
        InputStream in = CourierServer.class.getResourceAsStream("/courier/" + name);
        if (in == null) throw new IOException("missing resource /courier/" + name);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            Received r = parse(ex);
            CountDownLatch hold = holds.get(path);
            if (hold != null) hold.await();
            synchronized (this) {
                List<Received> l = log.get(path);
                if (l == null) {
                    l = new ArrayList<>();
                    log.put(path, l);
                }
                l.add(r);
                reply = dispatch(path, r);
            }
        } catch (Exception e) {
            reply = new Reply(500, "application/json; charset=utf-8",
                    ("{\"error\":true,\"success\":false,\"msg\":\"server error\"}").getBytes(StandardCharsets.UTF_8));
            e.printStackTrace();
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.data.length == 0 ? -1 : reply.data.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.data);
        out.close();
    }

    private static Received parse(HttpExchange ex) throws IOException {
        byte[] data = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String lower = type == null ? "" : type.toLowerCase();
        Received r;
        if (lower.startsWith("multipart/form-data")) {
            r = new Received(ex.getRequestMethod(), "");
            parseMultipart(data, boundary(type), r);
        } else {
            // A body sent without a type gets "application/x-www-form-urlencoded" from
            // HttpURLConnection, so JSON text is kept as the body whatever the type says.
            String text = new String(data, StandardCharsets.UTF_8);
            r = new Received(ex.getRequestMethod(), text);
            String t = text.trim();
            boolean jsonText = t.startsWith("{") || t.startsWith("[");
            if (lower.startsWith("application/x-www-form-urlencoded") && !jsonText) parseUrlEncoded(text, r);
        }
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseUrlEncoded(query, r);
        return r;
    }

    private static String boundary(String type) {
        Matcher m = Pattern.compile("(?i)boundary=(\"([^\"]*)\"|[^;\\s]+)").matcher(type);
        if (!m.find()) return "";
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    private static final Pattern PARAM = Pattern.compile("(?i);\\s*([a-z*]+)\\s*=\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^;]*))");

    /** multipart/form-data, binary safe: parts split on the boundary, headers up to the blank line. */
    private static void parseMultipart(byte[] body, String boundary, Received r) {
        if (boundary.isEmpty()) return;
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        if (pos < 0) return;
        pos += first.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            if (body[pos] == '\r' && body[pos + 1] == '\n') pos += 2;
            int next = indexOf(body, delim, pos);
            if (next < 0) break;
            int headEnd = indexOf(body, blank, pos - 2);
            if (headEnd >= 0 && headEnd < next) {
                String head = new String(body, pos, Math.max(0, headEnd - pos), StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
                String name = null;
                String fileName = null;
                for (String line : head.split("\r\n")) {
                    if (!line.toLowerCase().startsWith("content-disposition:")) continue;
                    Matcher m = PARAM.matcher(line);
                    while (m.find()) {
                        String v = m.group(2) != null ? m.group(2).replace("\\\"", "\"") : m.group(3).trim();
                        if (m.group(1).equalsIgnoreCase("name")) name = v;
                        if (m.group(1).equalsIgnoreCase("filename")) fileName = v;
                    }
                }
                if (name != null) {
                    if (fileName != null) r.addFile(name, fileName, content);
                    else r.addField(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next + delim.length;
        }
    }

    private static void parseUrlEncoded(String text, Received r) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                r.addField(k, v);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // a malformed pair is skipped
            }
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- endpoints (called with the store's lock held) ----

    private Reply dispatch(String path, Received r) throws JSONException {
        if (path.startsWith("/avatar/")) return avatarImage(path.substring("/avatar/".length()));
        switch (path) {
            case "/apiv2/auth": return auth(r);
            case "/apiv2/rating": return rating(r);
            case "/apiv2/putList": return list(r, "put");
            case "/apiv2/getList": return list(r, "get");
            case "/apiv2/PickupList": return pickupList(r);
            case "/apiv2/putListsort": return sortList(r, "put");
            case "/apiv2/getListsort": return sortList(r, "get");
            case "/apiv2/setsort": return setSort(r);
            case "/apiv2/sortres": return sortResult(r);
            case "/apiv2/sorted": return sorted(r);
            case "/apiv2/podtocustomer": return podToCustomer(r);
            case "/apiv2/checkPod": return checkPod(r);
            case "/apiv2/cancelBar": return closeWithProof(r, "7", "cancel", "لغو مرسوله ثبت شد");
            case "/apiv2/authBar": return closeWithProof(r, "6", "identity", "احراز هویت ثبت و مرسوله تحویل شد");
            case "/apiv2/registerBar": return registerBar(r);
            case "/apiv2/recivebar": return receiveBars(r);
            case "/apiv2/Pickupdone": return pickupStatus(r, "done", "جمع‌آوری ثبت شد");
            case "/apiv2/Pickupfail": return pickupStatus(r, "failed", "عدم جمع‌آوری ثبت شد");
            case "/rest/tracking": return tracking(r);
            case "/api/avatar": return uploadAvatar(r);
            default: return Reply.notFound();
        }
    }

    private Reply auth(Received r) throws JSONException {
        String user = param(r, "username");
        String pass = param(r, "password");
        for (JSONObject d : drivers.values()) {
            if (d.getString("username").equals(user) && d.getString("password").equals(pass)) {
                int id = d.getInt("id");
                JSONObject profile = new JSONObject()
                        .put("id", id)
                        .put("name", d.getString("name"))
                        .put("phone", d.getString("phone"))
                        .put("cell", d.getString("cell"))
                        .put("avatar", d.getString("avatar"))
                        .put("created_at", d.getString("created_at"))
                        .put("score", d.getString("score"))
                        .put("delivery", String.valueOf(count(id, "6")))
                        .put("rate", d.getString("rate"));
                return Reply.json(new JSONObject().put("success", true).put("msg", "خوش آمدید " + d.getString("name"))
                        .put("profile", profile));
            }
        }
        return Reply.json(new JSONObject().put("success", false).put("msg", "نام کاربری یا رمز عبور اشتباه است"));
    }

    private Reply rating(Received r) throws JSONException {
        JSONObject d = driverOf(r, "driver_id");
        if (d == null) return error("راننده پیدا نشد");
        int id = d.getInt("id");
        long income = 0;
        int open = 0;
        for (JSONObject b : barsOf(id)) {
            String st = b.getString("status");
            if (st.equals("6") && b.getString("list").equals("put")) income += toLong(b.getString("price"));
            if (st.equals("3") || st.equals("4") || st.equals("5")) open++;
        }
        return Reply.json(new JSONObject()
                .put("income", String.valueOf(income))
                .put("shift", String.valueOf(open))
                .put("delivery", String.valueOf(count(id, "6")))
                .put("failed", String.valueOf(count(id, "7"))));
    }

    private Reply list(Received r, String which) throws JSONException {
        JSONObject d = driverOf(r, "user_id");
        if (d == null) return refused();
        JSONArray data = new JSONArray();
        for (JSONObject b : sorted(barsOf(d.getInt("id")))) {
            String st = b.getString("status");
            boolean shown = which.equals("put") ? st.equals("3") || st.equals("4") : st.equals("5") || st.equals("6");
            if (b.getString("list").equals(which) && shown) data.put(row(b, ROW_FIELDS));
        }
        return Reply.json(new JSONObject().put("success", true).put("data", data));
    }

    private Reply pickupList(Received r) throws JSONException {
        JSONObject d = driverOf(r, "user_id");
        if (d == null) return refused();
        JSONArray data = new JSONArray();
        for (JSONObject p : pickups.values()) {
            if (p.getInt("driver_id") == d.getInt("id") && p.getString("status").equals("open")) {
                data.put(row(p, PICKUP_FIELDS));
            }
        }
        return Reply.json(new JSONObject().put("success", true).put("data", data));
    }

    private Reply sortList(Received r, String which) throws JSONException {
        JSONObject d = driverOf(r, "user_id");
        if (d == null) return refused();
        JSONArray data = new JSONArray();
        List<JSONObject> rows = sortRows(d.getInt("id"), which);
        for (int i = 0; i < rows.size(); i++) {
            JSONObject b = rows.get(i);
            data.put(new JSONObject().put("ref_id", b.getString("ref_id")).put("indx", String.valueOf(i + 1))
                    .put("customer_addr", b.getString("customer_addr")));
        }
        return Reply.json(new JSONObject().put("success", true).put("data", data));
    }

    /** The open put bars (3, 4) or the get bars waiting (5) of a driver, in sort order. */
    private List<JSONObject> sortRows(int driverId, String which) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : sorted(barsOf(driverId))) {
            String st = b.getString("status");
            boolean in = which.equals("put") ? st.equals("3") || st.equals("4") : st.equals("5");
            if (b.getString("list").equals(which) && in) out.add(b);
        }
        return out;
    }

    private Reply setSort(Received r) throws JSONException {
        JSONObject d = driverOf(r, "toz");
        if (d == null) return error("راننده پیدا نشد");
        List<JSONObject> rows = sortRows(d.getInt("id"), "get");
        List<Integer> order = new ArrayList<>();
        try {
            JSONArray a = new JSONArray(String.valueOf(param(r, "bar_id")));
            for (int i = 0; i < a.length(); i++) {
                int pos = a.getInt(i);
                if (pos != 0) order.add(pos);
            }
        } catch (JSONException e) {
            return error("ترتیب نامعتبر است");
        }
        List<Integer> check = new ArrayList<>(order);
        Collections.sort(check);
        for (int i = 0; i < check.size(); i++) {
            if (check.get(i) != i + 1) return error("ترتیب نامعتبر است");
        }
        if (check.size() != rows.size()) return error("ترتیب نامعتبر است");
        List<String> sortValues = new ArrayList<>();
        for (JSONObject b : rows) sortValues.add(b.getString("sort"));
        for (int i = 0; i < order.size(); i++) {
            JSONObject b = rows.get(order.get(i) - 1);
            b.put("sort", sortValues.get(i));
            b.put("indx", String.valueOf(i + 1));
        }
        return ok("ترتیب ذخیره شد");
    }

    private Reply sortResult(Received r) throws JSONException {
        JSONObject d = driverOf(r, "toz");
        if (d == null) return error("راننده پیدا نشد");
        JSONArray order = new JSONArray();
        for (JSONObject b : sortRows(d.getInt("id"), "put")) order.put(b.getString("ref_id"));
        d.getJSONArray("sort_results").put(new JSONObject().put("bar_id", String.valueOf(param(r, "bar_id")))
                .put("order", order));
        return ok("نتیجه مرتب‌سازی ذخیره شد");
    }

    private Reply sorted(Received r) throws JSONException {
        JSONObject d = driverOf(r, "toz");
        if (d == null) return error("راننده پیدا نشد");
        String bar = param(r, "bar_id");
        if (bar == null) return error("مرسوله مشخص نیست");
        d.getJSONArray("sorted").put(bar);
        return ok("مرسوله مرتب شد");
    }

    private Reply podToCustomer(Received r) throws JSONException {
        JSONObject b = barOfDriver(r);
        if (b == null) return error("مرسوله پیدا نشد: " + param(r, "bar_id"));
        b.put("pod_sent", true);
        return ok("کد تحویل برای مشتری ارسال شد");
    }

    private Reply checkPod(Received r) throws JSONException {
        JSONObject b = barOfDriver(r);
        if (b == null) return error("مرسوله پیدا نشد: " + param(r, "bar_id"));
        String pod = param(r, "pod");
        if (pod == null || !pod.trim().equals(b.getString("pod"))) return error("کد تحویل اشتباه است");
        b.put("status", "6");
        return ok("کد تایید شد، مرسوله تحویل شد");
    }

    /** cancelBar (status 7, key "cancel") and authBar (status 6, key "identity"). */
    private Reply closeWithProof(Received r, String status, String key, String msg) throws JSONException {
        JSONObject b = barOfDriver(r);
        if (b == null) return error("مرسوله پیدا نشد: " + param(r, "bar_id"));
        b.put("status", status);
        b.put(key, new JSONObject()
                .put("reason", String.valueOf(param(r, "reason")))
                .put("toz", String.valueOf(param(r, "toz")))
                .put("files", files(r, "FileUpload[]")));
        return ok(msg);
    }

    private Reply registerBar(Received r) throws JSONException {
        JSONObject b = barOfDriver(r);
        if (b == null) return error("مرسوله پیدا نشد: " + param(r, "bar_id"));
        b.put("status", "6");
        String rate = param(r, "rate");
        if (rate != null) b.put("rate", rate);
        JSONArray sign = files(r, "FileUpload");
        if (sign.length() > 0) b.put("signature", sign.getJSONObject(0));
        return ok("مرسوله ثبت شد");
    }

    private Reply receiveBars(Received r) throws JSONException {
        JSONObject d = driverOf(r, "driver_id");
        if (d == null) return error("راننده پیدا نشد");
        String data = param(r, "data");
        List<JSONObject> found = new ArrayList<>();
        for (String piece : (data == null ? "" : data).split(";")) {
            String id = piece.trim();
            if (id.isEmpty()) continue;
            JSONObject b = bars.get(id);
            if (b == null || b.getInt("driver_id") != d.getInt("id") || !b.getString("list").equals("get")) {
                return error("مرسوله " + id + " در لیست جمع‌آوری شما نیست");
            }
            found.add(b);
        }
        if (found.isEmpty()) return error("هیچ کدی وارد نشده است");
        for (JSONObject b : found) b.put("status", "6");
        return ok(found.size() + " مرسوله دریافت شد");
    }

    private Reply pickupStatus(Received r, String status, String msg) throws JSONException {
        JSONObject d = driverOf(r, "driver_id");
        JSONObject p = pickups.get(String.valueOf(param(r, "pid")));
        if (d == null || p == null || p.getInt("driver_id") != d.getInt("id")) {
            return error("درخواست جمع‌آوری پیدا نشد: " + param(r, "pid"));
        }
        p.put("status", status);
        return ok(msg);
    }

    private Reply tracking(Received r) throws JSONException {
        JSONObject report = r.json();
        if (report == null) return new Reply(400, "application/json; charset=utf-8", "{}".getBytes(StandardCharsets.UTF_8));
        tracking.add(report);
        JSONArray items = report.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            JSONObject b = item == null ? null : bars.get(item.optString("id"));
            if (b != null) {
                b.put("last_lat", report.optString("lat"));
                b.put("last_lang", report.optString("lang"));
            }
        }
        return Reply.json(new JSONObject());
    }

    private Reply uploadAvatar(Received r) throws JSONException {
        JSONObject d = driverOf(r, "driver_id");
        if (d == null) return error("راننده پیدا نشد");
        List<byte[]> pics = r.files.get("avatar");
        if (pics == null || pics.isEmpty() || pics.get(0).length == 0) return error("تصویری ارسال نشده است");
        int id = d.getInt("id");
        avatars.put(id, pics.get(0));
        d.put("avatar", AVATAR_BASE + id + ".png");
        return ok("تصویر پروفایل ذخیره شد");
    }

    private Reply avatarImage(String name) {
        if (!name.endsWith(".png")) return Reply.notFound();
        byte[] pic;
        try {
            pic = avatars.get(Integer.parseInt(name.substring(0, name.length() - 4)));
        } catch (NumberFormatException e) {
            return Reply.notFound();
        }
        if (pic == null) return Reply.notFound();
        boolean jpeg = pic.length > 1 && (pic[0] & 0xff) == 0xff && (pic[1] & 0xff) == 0xd8;
        return new Reply(200, jpeg ? "image/jpeg" : "image/png", pic);
    }

    // ---- helpers ----

    /** A form field, or else the key of a JSON body (a number comes back as its text). */
    private static String param(Received r, String name) {
        String v = r.field(name);
        if (v != null) return v;
        JSONObject j = r.json();
        if (j == null || !j.has(name) || j.isNull(name)) return null;
        return j.opt(name).toString();
    }

    private JSONObject driverOf(Received r, String name) {
        String v = param(r, name);
        if (v == null) return null;
        try {
            return drivers.get(Integer.parseInt(v.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The bar named by bar_id, when it belongs to the driver named by driver_id. */
    private JSONObject barOfDriver(Received r) throws JSONException {
        JSONObject d = driverOf(r, "driver_id");
        String id = param(r, "bar_id");
        JSONObject b = id == null ? null : bars.get(id.trim());
        if (d == null || b == null || b.getInt("driver_id") != d.getInt("id")) return null;
        return b;
    }

    private List<JSONObject> barsOf(int driverId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : bars.values()) {
            if (b.getInt("driver_id") == driverId) out.add(b);
        }
        return out;
    }

    private int count(int driverId, String status) throws JSONException {
        int n = 0;
        for (JSONObject b : barsOf(driverId)) {
            if (b.getString("status").equals(status)) n++;
        }
        return n;
    }

    private static List<JSONObject> sorted(List<JSONObject> in) {
        List<JSONObject> out = new ArrayList<>(in);
        Collections.sort(out, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(toLong(a.optString("sort")), toLong(b.optString("sort")));
            }
        });
        return out;
    }

    private static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject row(JSONObject rec, String[] keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, rec.has(k) ? String.valueOf(rec.get(k)) : "");
        return o;
    }

    private static JSONArray files(Received r, String name) throws JSONException {
        JSONArray out = new JSONArray();
        List<byte[]> data = r.files.get(name);
        List<String> names = r.fileNames.get(name);
        for (int i = 0; data != null && i < data.size(); i++) {
            out.put(new JSONObject().put("name", names.get(i)).put("size", data.get(i).length)
                    .put("data", Base64.getEncoder().encodeToString(data.get(i))));
        }
        return out;
    }

    private static Reply ok(String msg) throws JSONException {
        return Reply.json(new JSONObject().put("error", false).put("msg", msg));
    }

    private static Reply error(String msg) throws JSONException {
        return Reply.json(new JSONObject().put("error", true).put("msg", msg));
    }

    private static Reply refused() throws JSONException {
        return Reply.json(new JSONObject().put("success", false).put("msg", "راننده پیدا نشد"));
    }
}
