// In-memory state of the server stand-in (users, PINs, profiles, measurements, sleep, friends, SOS, guardian, releases).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

class Store {

    static final Gson GSON = new Gson();

    /** Measurement types, named as the app's own tables and readers name them. */
    static final String HR = "Heart Rate", BP = "Blood Pressure", BR = "Breath Rate", STEPS = "Steps", MOOD = "Mood",
            FATIGUE = "Fatigue", ECG = "ECG", UV = "UV", OXYGEN = "Oxygen", DEEP = "SLEEP DEEP", LIGHT = "SLEEP LIGHT",
            TURN = "TURN OVER";

    static class User {
        int id;
        String email;
        String prefix;
        String number;
        boolean verified;
        Set<String> devices = new HashSet<>();
        Map<String, String> profile = new LinkedHashMap<>();
        int terms;
        String partnerName;
        Map<String, Map<String, String>> wgnDevices = new LinkedHashMap<>();
    }

    static class Pending {
        String account;
        String prefix;
        String number;
        String pin;
        int userId;
        boolean isNew;
    }

    static class Meas {
        long id;
        int user;
        String type;
        long time;
        String value;
        String quality;
        String rating;
        String mac;
        String lat;
        String lng;
        String extra;
        String source;
        String ecgText;
        byte[] pdf;
        byte[] ppg;
    }

    static class Sleep {
        int user;
        String groupIndex;
        long begin;
        long end;
        int type;
    }

    static class Rel {
        int id;
        int from;
        int to;
        int status;
        String name;
        String msg;
        String remarks = "";
        String followerRemarks = "";
        int readStatus;
        int isGuardian;
        Map<String, String> care = new LinkedHashMap<>();
    }

    static class Sos {
        int id;
        int user;
        Map<String, String> f = new LinkedHashMap<>();
    }

    final File filesDir;
    int nextUser = 10001;
    int nextContact = 500001;
    int nextRel = 1;
    long nextMeas = 1;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Pending> pending = new HashMap<>();
    final Map<String, String> lastPin = new HashMap<>();
    final List<Meas> meas = new ArrayList<>();
    final List<Sleep> sleeps = new ArrayList<>();
    final List<Rel> rels = new ArrayList<>();
    final List<Sos> sos = new ArrayList<>();
    final Map<Integer, JsonObject> guardian = new HashMap<>();
    final Map<Integer, Map<String, String>> guardianFollowers = new HashMap<>();
    final Map<String, JsonObject> pushTokens = new LinkedHashMap<>();
    final List<JsonObject> lifestyle = new ArrayList<>();
    final List<JsonObject> notices = new ArrayList<>();
    final Set<String> tokens = new HashSet<>();
    final JsonArray releases = new JsonArray();

    Store(File filesDir) {
        this.filesDir = filesDir;
        File v = new File(filesDir, "versions.json");
        if (v.isFile()) {
            try {
                releases.addAll(JsonParser.parseString(new String(Files.readAllBytes(v.toPath()), StandardCharsets.UTF_8)).getAsJsonArray());
            } catch (Exception e) {
                StubServer.log("versions.json unreadable: " + e);
            }
        }
    }

    // ---- users ----

    User userByAccount(String account) {
        for (User u : users.values()) {
            if (account.equalsIgnoreCase(accountOf(u))) {
                return u;
            }
        }
        return null;
    }

    static String accountOf(User u) {
        return u.email != null ? u.email : u.prefix + u.number;
    }

    User user(int id) {
        return users.get(id);
    }

    String nameOf(int id) {
        User u = users.get(id);
        if (u == null) {
            return "";
        }
        String n = (nz(u.profile.get("name")) + " " + nz(u.profile.get("surname"))).trim();
        return n.isEmpty() ? accountOf(u) : n;
    }

    /** "1" male, "2" female, as the WeCare lists read it. */
    String sexOf(int id) {
        User u = users.get(id);
        return u != null && "F".equalsIgnoreCase(u.profile.get("gender")) ? "2" : "1";
    }

    // ---- measurements ----

    List<Meas> meas(int user, String type, long from, long to) {
        List<Meas> out = new ArrayList<>();
        for (Meas m : meas) {
            if (m.user == user && (type == null || type.equals(m.type)) && m.time >= from && m.time <= to) {
                out.add(m);
            }
        }
        out.sort((a, b) -> Long.compare(a.time, b.time));
        return out;
    }

    Meas newest(int user, String type) {
        Meas best = null;
        for (Meas m : meas) {
            if (m.user == user && type.equals(m.type) && (best == null || m.time >= best.time)) {
                best = m;
            }
        }
        return best;
    }

    List<Sleep> sleeps(int user, String fromIndex, String toIndex) {
        List<Sleep> out = new ArrayList<>();
        for (Sleep s : sleeps) {
            if (s.user == user && s.groupIndex.compareTo(fromIndex) >= 0 && s.groupIndex.compareTo(toIndex) <= 0) {
                out.add(s);
            }
        }
        out.sort((a, b) -> Long.compare(a.begin, b.begin));
        return out;
    }

    /** The cmd the app sends (a localized label, a table cmd number or a type name) to a type. */
    static String typeOf(String cmd, String value) {
        String c = nz(cmd).trim().toLowerCase();
        switch (c) {
            case "1": return BP;
            case "2": return HR;
            case "3": return BR;
            case "4": return MOOD;
            case "5": return FATIGUE;
            case "6": return STEPS;
            case "7": return DEEP;
            case "8": return LIGHT;
            default: break;
        }
        if (c.contains("sleep") && c.contains("deep")) return DEEP;
        if (c.contains("sleep") && c.contains("light")) return LIGHT;
        if (c.contains("turn")) return TURN;
        if (c.contains("blood") || c.equals("bp") || nz(value).matches("\\d+\\s*/\\s*\\d+")) return BP;
        if (c.contains("breath") || c.equals("br")) return BR;
        if (c.contains("heart") || c.equals("hr")) return HR;
        if (c.contains("step")) return STEPS;
        if (c.contains("mood")) return MOOD;
        if (c.contains("fatigue") || c.contains("energy")) return FATIGUE;
        if (c.contains("ecg")) return ECG;
        if (c.contains("oxygen") || c.contains("spo2") || c.equals("o2")) return OXYGEN;
        if (c.contains("uv")) return UV;
        return cmd;
    }

    // ---- small helpers ----

    static String nz(String s) {
        return s == null ? "" : s;
    }

    static int toInt(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static long toLong(String s) {
        try {
            return (long) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Seconds, whether the app sent seconds or milliseconds. */
    static long seconds(long t) {
        return t > 100000000000L ? t / 1000 : t;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** "H:MM:SS" for a duration in seconds. */
    static String hms(long s) {
        return String.format("%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }

    /** Formats a Unix-seconds time in the local time given by the offset (ms). */
    static String fmt(String pattern, long sec, long offsetMs) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(sec * 1000 + offsetMs));
    }

    /** Unix seconds of the local midnight that starts the yyyyMMdd day. */
    static long dayStart(String groupIndex, long offsetMs) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return (f.parse(groupIndex).getTime() - offsetMs) / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static void put(JsonObject o, String k, Object v) {
        if (v == null) {
            o.add(k, com.google.gson.JsonNull.INSTANCE);
        } else if (v instanceof JsonElement) {
            o.add(k, (JsonElement) v);
        } else if (v instanceof Number) {
            o.addProperty(k, (Number) v);
        } else if (v instanceof Boolean) {
            o.addProperty(k, (Boolean) v);
        } else {
            o.addProperty(k, v.toString());
        }
    }

    static JsonElement parse(String s) {
        try {
            return JsonParser.parseString(s);
        } catch (Exception e) {
            return null;
        }
    }
}
