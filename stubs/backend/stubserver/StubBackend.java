/*
 * Stand-in for the app's backend, which cannot be had: a small HTTP server on 127.0.0.1 answering
 * the app's calls on /index.php and /index2.php from the in-memory Store. It dispatches on the
 * "method" parameter, which it merges with the others from the query, a urlencoded form and a
 * multipart body. It also serves seeded and uploaded files under /files/ without authentication.
 * Every API reply is HTTP 200 with a JSON body: RES "OK"/"ERROR", MESSAGE, ERR_CODE, TIME and the
 * fields of the matching Raw*.java class.
 *
 * Seed (stubs/backend/seed.json, or the system property stub.seed):
 *   users        ivan@example.com / ivan123 (meetings 1-3 at expositions 1 and 3, survey 1 at exposition 1)
 *                anna@example.com / anna123 (meeting 4 at exposition 1)
 *   promo codes  AGRO2030 (exposition 2, survey 2), PROMEXPO (exposition 1)
 *   badge codes  4601001, 4601002, 4601003 (exposition 1), 4501001 (exposition 3)
 *   statuses     1 new (given by add_meet), 2 in progress, 3 "Завершена" (archived), 99 deleted (trashes)
 * add_user and reset_pass take the app's service account mobile_app / YOUR_PASSWORD and print the
 * password they make. Wrong lgn/pswd on any other call answers ERR_CODE -77, which makes the app log
 * out; a failed auth is a plain ERROR with a MESSAGE.
 *
 * Run: java -cp <test class path> stubserver.StubBackend PORT [SEED]   (PORT 0 = any free port)
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubBackend {
    private static final String SERVICE_LGN = "mobile_app", SERVICE_PSWD = "YOUR_PASSWORD";
    private static final String DATE = "yyyy-MM-dd HH:mm:ss";
    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\""), FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Store store;

    private StubBackend(HttpServer server, Store store) {
        this.server = server;
        this.store = store;
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the seed named by stub.seed, else stubs/backend/seed.json. */
    public static StubBackend start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("stub.seed", "stubs/backend/seed.json")));
    }

    public static StubBackend start(int port, Path seed) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StubBackend backend = new StubBackend(http, Store.load(seed));
        http.createContext("/", backend::handle);
        http.start();
        return backend;
    }

    public int port() { return server.getAddress().getPort(); }

    /** The value for the app's api_host setting, e.g. http://127.0.0.1:8080. */
    public String url() { return "http://127.0.0.1:" + port(); }

    public void stop() { server.stop(0); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubBackend backend = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println("Stub backend listening on " + backend.url());
    }

    // Read access for tests.

    public synchronized Store.User user(String email) { return store.user(email); }

    /** The user's meetings, trashed ones included. */
    public synchronized List<Store.Meet> meets(String email) {
        List<Store.Meet> list = new ArrayList<>();
        Store.User u = store.user(email);
        for (Store.Meet m : store.meets) if (u != null && m.user_id == u.id) list.add(m);
        return list;
    }

    /** The meeting's attachments, trashed ones included. */
    public synchronized List<Store.Ext> exts(long meetId) {
        List<Store.Ext> list = new ArrayList<>();
        for (Store.Ext x : store.exts) if (x.meet_id == meetId) list.add(x);
        return list;
    }

    public synchronized Store.Cart cart(long expoId, String code) { return store.cart(expoId, code); }

    /** The directory entries get_directory serves: categories (pid 0) and their entries. */
    public synchronized List<Store.Dir> directory() { return new ArrayList<>(store.directory); }

    /** add_survey_answer calls: user plus the parameters as sent (values, values_other, cartkey, ...). */
    public synchronized List<Map<String, String>> answers() { return new ArrayList<>(store.answers); }

    /** add_message calls: user, devicekey, msg, time. */
    public synchronized List<Map<String, String>> messages() { return new ArrayList<>(store.messages); }

    /** A stored file by its relative path (as returned in add_meet_ext's "file"), or null. */
    public synchronized byte[] file(String path) { return store.data.get(path); }

    // HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        String type;
        if (path.equals("/index.php") || path.equals("/index2.php")) {
            JsonObject reply;
            Map<String, String> p = new HashMap<>();
            try {
                Map<String, byte[]> files = new HashMap<>();
                readParams(ex, p, files);
                reply = call(path.equals("/index2.php"), p, files);
            } catch (Exception e) {
                reply = error("1", e.toString());
            }
            System.out.println("stub: " + path + " " + p.get("method") + " " + p.get("lgn") + " -> " + reply.get("RES").getAsString() + " " + reply.get("MESSAGE").getAsString());
            body = reply.toString().getBytes(UTF_8);
            type = "application/json; charset=utf-8";
        } else {
            body = store.data.get(path.substring(1));
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            type = URLConnection.guessContentTypeFromName(path);
        }
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void readParams(HttpExchange ex, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/form-data") && boundary.find()) multipart(body, boundary.group(1), p, files);
        else form(new String(body, UTF_8), p);
    }

    /** Parses a=1&b=2; a bare key counts as "", and the first value of a repeated key wins. */
    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
            p.putIfAbsent(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    /** Text parts go to p; a file part goes to files, and its filename to p under the part's name. */
    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        byte[] delim = ("\r\n--" + boundary).getBytes(ISO_8859_1), blank = "\r\n\r\n".getBytes(ISO_8859_1);
        byte[] all = new byte[body.length + 2];  // a CRLF in front, so that every boundary follows one
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        int pos = indexOf(all, delim, 0);
        while (pos >= 0) {
            int head = pos + delim.length;
            if (head + 2 > all.length || (all[head] == '-' && all[head + 1] == '-')) break;
            int start = indexOf(all, blank, head), next = start < 0 ? -1 : indexOf(all, delim, start);
            if (next < 0) break;
            String headers = new String(all, head, start - head, UTF_8);
            byte[] value = Arrays.copyOfRange(all, start + blank.length, next);
            Matcher name = NAME.matcher(headers), filename = FILENAME.matcher(headers);
            if (name.find()) {
                if (filename.find()) {
                    p.put(name.group(1), filename.group(1));
                    files.put(name.group(1), value);
                } else {
                    p.putIfAbsent(name.group(1), new String(value, UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    // Methods

    private JsonObject call(boolean index2, Map<String, String> p, Map<String, byte[]> files) {
        String method = (index2 ? "index2:" : "index:") + p.getOrDefault("method", "");
        boolean ru = "ru".equalsIgnoreCase(p.get("lang"));
        if (method.equals("index:auth")) {
            // auth carries no lang, so its message is in both languages
            Store.User u = store.login(p.get("lgn"), p.get("pswd"));
            if (u == null) return error("1", "Неверный логин или пароль / Wrong login or password");
            JsonObject r = ok();
            r.addProperty("SID", UUID.randomUUID().toString());
            r.addProperty("EMAIL", u.email);
            return r;
        }
        if (method.equals("index:add_user") || method.equals("index:reset_pass")) {
            if (!SERVICE_LGN.equals(p.get("lgn")) || !SERVICE_PSWD.equals(p.get("pswd"))) return error("-77", tr(ru, "Неверный служебный пароль", "Wrong service password"));
            return method.equals("index:add_user") ? addUser(p, ru) : resetPass(p, ru);
        }
        Store.User me = store.login(p.get("lgn"), p.get("pswd"));
        if (me == null) return error("-77", tr(ru, "Неверный логин или пароль", "Wrong login or password"));
        switch (method) {
            case "index:get_user_profile": return getUserProfile(me, p, ru);
            case "index:set_user_profile": return setUserProfile(me, p, ru);
            case "index2:activate_promocode": return activatePromocode(me, p, ru);
            case "index:get_next_expositions": return getNextExpositions(me);
            case "index:get_exposition": return getExposition(p, ru);
            case "index:get_directory": return getDirectory(p);
            case "index2:get_faq": return getFaq();
            case "index:get_surveys": return getSurveys(p);
            case "index:get_survey_questions": return getSurveyQuestions(p, ru);
            case "index:add_survey_answer": return record(store.answers, me, p, "comp_id", "expo_id", "survey_id", "cartkey", "question_id", "values", "values_other", "datecheck", "lang");
            case "index:add_cart": return addCart(me, p, ru);
            case "index:add_message": return record(store.messages, me, p, "devicekey", "msg");
            case "index2:get_user_profile": return getCartProfile(p, ru);
            case "index2:get_manager_meets": return getManagerMeets(me, p, ru);
            case "index2:get_meet_ext": return getMeetExt(me, p, ru);
            case "index2:add_meet_ext": return addMeetExt(me, p, files, ru);
            case "index2:del_meet_ext": return delMeetExt(me, p, ru);
            case "index2:add_meet": return addMeet(me, p, ru);
            case "index2:set_meet_status": return setMeetStatus(me, p, ru);
            default: return error("1", "Unknown method " + method);
        }
    }

    private JsonObject addUser(Map<String, String> p, boolean ru) {
        String email = p.getOrDefault("email", "").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error("1", tr(ru, "Некорректный e-mail", "Invalid e-mail"));
        if (store.user(email) != null) return error("1", tr(ru, "Этот e-mail уже зарегистрирован", "This e-mail is already registered"));
        Store.User u = new Store.User();
        u.id = store.users.stream().mapToLong(x -> x.id).max().orElse(0) + 1;
        u.email = email;
        u.password = newPassword(email);
        for (String k : new String[]{"lastname", "firstname", "secondname"}) {
            put(u, k, p.get(k));
            put(u, k + "_en", p.get(k));
        }
        put(u, "mobilephone", p.get("mobilephone"));
        store.users.add(u);
        return ok();
    }

    private JsonObject resetPass(Map<String, String> p, boolean ru) {
        Store.User u = store.user(p.get("email"));
        if (u == null) return error("1", tr(ru, "Пользователь с таким e-mail не найден", "No user with this e-mail"));
        u.password = newPassword(u.email);
        return ok();
    }

    private JsonObject getUserProfile(Store.User me, Map<String, String> p, boolean ru) {
        String email = p.getOrDefault("email", "");
        Store.User u = email.isEmpty() ? me : store.user(email);
        if (u == null) return error("1", tr(ru, "Пользователь не найден", "User not found"));
        JsonObject r = merge(ok(), tree(u));
        r.remove("password");
        r.remove("grants");
        r.addProperty("user_id", u.id);
        return r;
    }

    /** The app sends the names, company and post of the slot of its language: ru, or _en otherwise. */
    private JsonObject setUserProfile(Store.User me, Map<String, String> p, boolean ru) {
        for (String k : new String[]{"lastname", "firstname", "secondname", "company", "post"}) put(me, ru ? k : k + "_en", p.get(k));
        for (String k : new String[]{"mobilephone", "city", "phone", "website", "gender_id", "country_id", "region_id", "staffcount_id", "influence_id"}) put(me, k, p.get(k));
        return ok();
    }

    private JsonObject activatePromocode(Store.User me, Map<String, String> p, boolean ru) {
        String code = p.getOrDefault("promocode", "").trim();
        for (Store.Promo promo : store.promocodes) {
            if (!promo.code.equalsIgnoreCase(code)) continue;
            if (me.grant(promo.expo_id) == null) {
                Store.Grant g = new Store.Grant();
                g.expo_id = promo.expo_id;
                g.comp_id = promo.comp_id;
                me.grants.add(g);
            }
            return ok();
        }
        return error("1", tr(ru, "Промокод не найден: ", "Unknown promo code: ") + code);
    }

    /** The expositions the user may work at that have not ended yet. */
    private JsonObject getNextExpositions(Store.User me) {
        JsonArray a = new JsonArray();
        for (Store.Grant g : me.grants) {
            Store.Expo e = store.expo(g.expo_id);
            if (e == null || e.dateend.compareTo(now()) < 0) continue;
            JsonObject o = tree(e);
            o.addProperty("manager_comp_id", g.comp_id);
            a.add(o);
        }
        return list(a);
    }

    /** Flat, with the upper-case keys of RawGetExposition. */
    private JsonObject getExposition(Map<String, String> p, boolean ru) {
        Store.Expo e = store.expo(num(p, "expo_id"));
        if (e == null) return error("1", tr(ru, "Выставка не найдена", "Exposition not found"));
        JsonObject r = ok();
        for (Map.Entry<String, JsonElement> f : tree(e).entrySet()) r.add(f.getKey().toUpperCase(Locale.ROOT), f.getValue());
        return r;
    }

    /** The categories named in pids and their entries. */
    private JsonObject getDirectory(Map<String, String> p) {
        List<String> pids = Arrays.asList(p.getOrDefault("pids", "").split(","));
        JsonArray a = new JsonArray();
        for (Store.Dir d : store.directory) if (pids.contains(String.valueOf(d.pid == 0 ? d.id : d.pid))) a.add(tree(d));
        return list(a);
    }

    private JsonObject getFaq() {
        JsonArray a = new JsonArray();
        for (Store.Faq f : store.faq) a.add(tree(f));
        return list(a);
    }

    private JsonObject getSurveys(Map<String, String> p) {
        JsonArray a = new JsonArray();
        for (Store.Survey s : store.surveys) {
            if (s.expo_id != num(p, "expo_id") || s.comp_id != num(p, "comp_id")) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", s.id);
            o.addProperty("title", s.title);
            o.addProperty("title_en", s.title_en);
            a.add(o);
        }
        return list(a);
    }

    private JsonObject getSurveyQuestions(Map<String, String> p, boolean ru) {
        for (Store.Survey s : store.surveys) {
            if (s.id != num(p, "survey_id") || s.expo_id != num(p, "expo_id") || s.comp_id != num(p, "comp_id")) continue;
            JsonArray a = new JsonArray();
            for (Store.Question q : s.questions) a.add(tree(q));
            return list(a);
        }
        return error("1", tr(ru, "Анкета не найдена", "Survey not found"));
    }

    /** Keeps a call (add_survey_answer, add_message) as the user and the named parameters. */
    private JsonObject record(List<Map<String, String>> into, Store.User me, Map<String, String> p, String... keys) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("user", me.email);
        for (String k : keys) r.put(k, p.getOrDefault(k, ""));
        r.put("time", now());
        into.add(r);
        return ok();
    }

    /** Adds or updates the registration (expo_id, cartkey). */
    private JsonObject addCart(Store.User me, Map<String, String> p, boolean ru) {
        long expo = num(p, "expo_id");
        String code = p.getOrDefault("cartkey", "");
        if (store.expo(expo) == null || code.isEmpty()) return error("1", tr(ru, "Не указаны выставка или код", "Exposition or code missing"));
        Store.Cart c = store.cart(expo, code);
        if (c == null) {
            c = new Store.Cart();
            c.expo_id = expo;
            c.code = code;
            store.carts.add(c);
        }
        c.user_id = me.id;
        for (String k : new String[]{"email", "lastname", "firstname", "secondname", "datecheck", "mobilephone", "city", "company", "post", "email_biz", "website", "phone"}) put(c, k, p.get(k));
        for (Store.Meet m : store.meets) if (m.exposition_id == expo && m.cart_guid.equals(code)) m.modified = System.currentTimeMillis();
        return ok();
    }

    /** index2 get_user_profile: a registration by exposition and code, RECORDITEMS and FIELDNAMES as objects. */
    private JsonObject getCartProfile(Map<String, String> p, boolean ru) {
        Store.Cart c = store.cart(num(p, "expo_id"), p.getOrDefault("code", ""));
        if (c == null) return error("1", tr(ru, "Регистрация не найдена", "Registration not found"));
        Map<String, String> labels = store.fieldnames.get(ru ? "ru" : "en");
        JsonObject items = new JsonObject(), names = new JsonObject();
        for (Map.Entry<String, JsonElement> f : tree(c).entrySet()) {
            if (!labels.containsKey(f.getKey())) continue;
            items.add(f.getKey(), f.getValue());
            names.addProperty(f.getKey(), labels.get(f.getKey()));
        }
        JsonObject r = ok();
        r.addProperty("RECORDCOUNT", items.entrySet().size());
        r.add("RECORDITEMS", items);
        r.add("FIELDNAMES", names);
        return r;
    }

    /** All the user's meetings, or those changed since "date" (yyyy-MM-dd HH:mm:ss), trashed ones included. */
    private JsonObject getManagerMeets(Store.User me, Map<String, String> p, boolean ru) {
        Long since = parseDate(p.getOrDefault("date", ""));
        JsonArray a = new JsonArray();
        for (Store.Meet m : store.meets) {
            if (m.user_id != me.id || (since != null && m.modified < since)) continue;
            JsonObject o = tree(m);
            o.addProperty("status", store.status(m.status_id, ru));
            Store.Cart c = store.cart(m.exposition_id, m.cart_guid);
            o.addProperty("visitor_name", c == null ? "" : (c.firstname + " " + c.lastname).trim());
            a.add(o);
        }
        return list(a);
    }

    private JsonObject getMeetExt(Store.User me, Map<String, String> p, boolean ru) {
        Store.Meet m = store.meet(me, num(p, "meet_id"));
        if (m == null) return noMeet(ru);
        JsonArray a = new JsonArray();
        for (Store.Ext x : store.exts) if (x.meet_id == m.id) a.add(tree(x));
        return list(a);
    }

    /** Stores a text (type 5) or an uploaded "ufile" under files/meet_ext/<meet>/, returned as "file". */
    private JsonObject addMeetExt(Store.User me, Map<String, String> p, Map<String, byte[]> files, boolean ru) {
        Store.Meet m = store.meet(me, num(p, "meet_id"));
        if (m == null) return noMeet(ru);
        Store.Ext x = new Store.Ext();
        x.id = store.exts.stream().mapToLong(e -> e.id).max().orElse(0) + 1;
        x.meet_id = m.id;
        x.author_id = me.id;
        x.type = num(p, "type");
        x.msg = p.getOrDefault("value", "");
        x.datecheck = p.getOrDefault("datecheck", now());
        x.created = now();
        if (files.containsKey("ufile")) {
            x.filepath = "files/meet_ext/" + m.id + "/" + x.id + "_" + p.get("ufile").replaceAll("[^A-Za-z0-9._-]", "_");
            store.data.put(x.filepath, files.get("ufile"));
        }
        store.exts.add(x);
        m.modified = System.currentTimeMillis();
        JsonObject r = ok();
        r.addProperty("meet_ext_id", x.id);
        r.addProperty("file", x.filepath);
        return r;
    }

    /** Trashes the attachment; an unknown or already trashed one is no error, so the app's queue drains. */
    private JsonObject delMeetExt(Store.User me, Map<String, String> p, boolean ru) {
        Store.Meet m = store.meet(me, num(p, "meet_id"));
        if (m == null) return noMeet(ru);
        for (Store.Ext x : store.exts) {
            if (x.id == num(p, "meet_ext_id") && x.meet_id == m.id && x.trash == 0) {
                x.trash = 1;
                m.modified = System.currentTimeMillis();
            }
        }
        return ok();
    }

    private JsonObject addMeet(Store.User me, Map<String, String> p, boolean ru) {
        long expo = num(p, "expo_id");
        if (me.grant(expo) == null) return error("1", tr(ru, "Нет доступа к выставке", "No access to this exposition"));
        Store.Meet m = new Store.Meet();
        m.id = store.meets.stream().mapToLong(x -> x.id).max().orElse(0) + 1;
        m.user_id = me.id;
        m.exposition_id = expo;
        m.company_id = num(p, "comp_id");
        m.cart_guid = p.getOrDefault("cartkey", "");
        String number = p.getOrDefault("meet_number", "");
        m.meet_num = number.isEmpty() ? String.valueOf(store.meets.stream().filter(x -> x.user_id == me.id).count() + 1) : number;
        m.status_id = Long.parseLong(store.statuses.keySet().iterator().next());
        m.date = now();
        m.modified = System.currentTimeMillis();
        store.meets.add(m);
        JsonObject r = ok();
        r.addProperty("MEET_ID", m.id);
        return r;
    }

    /** Sets the status by id and keeps the message; 99 (deleted) also trashes the meeting. */
    private JsonObject setMeetStatus(Store.User me, Map<String, String> p, boolean ru) {
        Store.Meet m = store.meet(me, num(p, "meet_id"));
        if (m == null) return noMeet(ru);
        String status = p.getOrDefault("status", "");
        if (!store.statuses.containsKey(status)) return error("1", tr(ru, "Неизвестный статус ", "Unknown status ") + status);
        m.status_id = Long.parseLong(status);
        m.status_message = p.getOrDefault("message", "");
        if (m.status_id == 99) m.trash = 1;
        m.modified = System.currentTimeMillis();
        return ok();
    }

    // Helpers

    private static JsonObject reply(String res, String errCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("RES", res);
        o.addProperty("MESSAGE", message);
        o.addProperty("ERR_CODE", errCode);
        o.addProperty("TIME", now());
        return o;
    }

    private static JsonObject ok() { return reply("OK", "", ""); }

    private static JsonObject error(String errCode, String message) { return reply("ERROR", errCode, message); }

    private static JsonObject noMeet(boolean ru) { return error("1", tr(ru, "Встреча не найдена", "Meeting not found")); }

    private static JsonObject list(JsonArray items) {
        JsonObject o = ok();
        o.addProperty("RECORDCOUNT", items.size());
        o.add("RECORDITEMS", items);
        return o;
    }

    private JsonObject tree(Object o) { return gson.toJsonTree(o).getAsJsonObject(); }

    private static JsonObject merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> f : from.entrySet()) into.add(f.getKey(), f.getValue());
        return into;
    }

    private static String tr(boolean ru, String ruText, String enText) { return ru ? ruText : enText; }

    /** A numeric parameter, -1 when missing or not a number. */
    private static long num(Map<String, String> p, String key) {
        try {
            return Long.parseLong(p.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Sets o's String or long field of that name; a null value (parameter not sent) leaves it. */
    private static void put(Object o, String field, String value) {
        if (value == null) return;
        try {
            Field f = o.getClass().getField(field);
            if (f.getType() == long.class) f.setLong(o, Long.parseLong(value.trim()));
            else f.set(o, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(field, e);
        }
    }

    private static String newPassword(String email) {
        String password = String.format("%08d", RANDOM.nextInt(100_000_000));
        System.out.println("stub: password of " + email + " is " + password);
        return password;
    }

    private static String now() { return new SimpleDateFormat(DATE, Locale.US).format(new Date()); }

    private static Long parseDate(String s) {
        try {
            return new SimpleDateFormat(DATE, Locale.US).parse(s).getTime();
        } catch (ParseException e) {
            return null;
        }
    }
}
