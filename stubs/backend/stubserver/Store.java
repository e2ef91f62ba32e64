/*
 * Stand-in for the app's backend, which cannot be had: the in-memory state of the stub server
 * (StubBackend). Gson fills it from the seed file (stubs/backend/seed.json) at start, so the field
 * names below are both the seed's keys and, where a reply is built from an object, the reply's
 * keys as the app's Raw*.java classes read them. Nothing is written back to disk.
 */
package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {
    public static class User {
        public long id;
        public String email = "", password = "", cart_guid = "";
        public String firstname = "", firstname_en = "", secondname = "", secondname_en = "", lastname = "", lastname_en = "";
        public String company = "", company_en = "", post = "", post_en = "";
        public String mobilephone = "", phone = "", phone_ext = "", website = "", avatar = "", city = "";
        public long country_id, gender_id, region_id, staffcount_id, influence_id, responsibility_id;
        /** The expositions this user may work at, each with the user's exhibitor company. */
        public List<Grant> grants = new ArrayList<>();

        Grant grant(long expoId) {
            for (Grant g : grants) if (g.expo_id == expoId) return g;
            return null;
        }
    }

    public static class Grant { public long expo_id, comp_id; }

    public static class Expo {
        public long id, company_id;
        public String name_ru = "", name_en = "", shortname_ru = "", shortname_en = "", description_ru = "", description_en = "";
        public String datestart = "", dateend = "", city = "", address = "", website = "", image = "", logo = "";
    }

    public static class Promo { public String code; public long expo_id, comp_id; }

    public static class Dir { public long id, pid; public String alias, title_ru, title_en; }

    public static class Faq { public int id; public long order; public String title, title_en = "", faq, faq_en = "", app = "cpm"; }

    public static class Survey { public int id; public long expo_id, comp_id; public String title, title_en = ""; public List<Question> questions; }

    /** All strings but id, as RawGetSurveyQuestions reads them; the seed may give numbers. */
    public static class Question {
        public int id;
        public String title, title_en = "", type, values = "", values_en = "", answer_other = "0", answer_one = "0";
        public String ordering = "0", required = "0", mapping_rules = "", auto_next = "0", sr_formid = "0";
    }

    /** A registration ("cart") of a person at an exposition, found by its code (badge or cartkey). */
    public static class Cart {
        public long expo_id, user_id;
        public String code = "", email = "", email_biz = "", lastname = "", firstname = "", secondname = "", mobilephone = "";
        public String phone = "", company = "", post = "", city = "", website = "", country = "", datecheck = "";
    }

    public static class Meet {
        public long id, user_id, exposition_id, company_id, status_id;
        public String cart_guid = "", meet_num = "", date = "", other_manager = "0", status_message = "";
        public int trash;
        /** Server time (ms) of the last change to the meeting or its attachments. */
        public long modified;
    }

    /** A meeting attachment: type 1 image, 2 file, 5 text; filepath is relative, without a leading "/". */
    public static class Ext {
        public long id, meet_id, author_id, type, trash;
        public String msg = "", created = "", datecheck = "", filepath = "";
    }

    /** Status id -> {"ru": title, "en": title}; the first one is the status of a new meeting. */
    public Map<String, Map<String, String>> statuses;
    /** Language ("ru"/"en") -> cart field -> label, for index2 get_user_profile. */
    public Map<String, Map<String, String>> fieldnames;
    public List<User> users;
    public List<Expo> expositions;
    public List<Promo> promocodes;
    public List<Dir> directory;
    public List<Faq> faq;
    public List<Survey> surveys;
    public List<Cart> carts;
    public List<Meet> meets;
    public List<Ext> exts;
    /** Relative path -> base64 content in the seed; decoded into data at load. */
    private Map<String, String> files;
    transient Map<String, byte[]> data = new HashMap<>();
    transient List<Map<String, String>> answers = new ArrayList<>();
    transient List<Map<String, String>> messages = new ArrayList<>();

    static Store load(Path seed) throws IOException {
        try (Reader r = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            Store s = new Gson().fromJson(r, Store.class);
            for (Map.Entry<String, String> f : s.files.entrySet()) s.data.put(f.getKey(), Base64.getDecoder().decode(f.getValue()));
            for (Meet m : s.meets) m.modified = System.currentTimeMillis();
            return s;
        }
    }

    User login(String lgn, String pswd) {
        User u = user(lgn);
        return u != null && u.password.equals(pswd) ? u : null;
    }

    User user(String email) {
        for (User u : users) if (u.email.equalsIgnoreCase(email == null ? "" : email.trim())) return u;
        return null;
    }

    Expo expo(long id) {
        for (Expo e : expositions) if (e.id == id) return e;
        return null;
    }

    /** The user's own meeting, or null. */
    Meet meet(User u, long id) {
        for (Meet m : meets) if (m.id == id && m.user_id == u.id) return m;
        return null;
    }

    /** Matches the code exactly, or after stripping the "-expoId" that a QR scan appends. */
    Cart cart(long expoId, String code) {
        String suffix = "-" + expoId;
        for (Cart c : carts) {
            if (c.expo_id == expoId && (c.code.equals(code) || (code.endsWith(suffix) && c.code.equals(code.substring(0, code.length() - suffix.length()))))) return c;
        }
        return null;
    }

    String status(long id, boolean ru) {
        Map<String, String> t = statuses.get(String.valueOf(id));
        return t == null ? "" : t.get(ru ? "ru" : "en");
    }
}
