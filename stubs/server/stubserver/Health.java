// Measurement side of the server stand-in: uploads, dashboard, statistics, paged lists, sleep views, ECG files.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.Store.BP;
import static stubserver.Store.BR;
import static stubserver.Store.ECG;
import static stubserver.Store.FATIGUE;
import static stubserver.Store.HR;
import static stubserver.Store.MOOD;
import static stubserver.Store.OXYGEN;
import static stubserver.Store.STEPS;
import static stubserver.Store.UV;
import static stubserver.Store.hms;
import static stubserver.Store.nz;
import static stubserver.Store.obj;
import static stubserver.Store.seconds;

class Health {

    static final long DAY = 86400;
    private final Store st;

    Health(Store st) {
        this.st = st;
    }

    /** PHP-API requests of the measurement family, told apart by their parameters; null if not one of them. */
    JsonObject handle(StubServer.Req r) {
        if (r.p.containsKey("data") && !r.p.containsKey("userId") && !r.p.containsKey("userID")) {
            return lifestyle(r);
        }
        if (r.p.containsKey("data") && isUpload(r.get("data"))) {
            return upload(r);
        }
        if (r.has("userId", "timestamp")) {
            return ecgId(r);
        }
        if (r.has("userID", "startDate", "endDate")) {
            return sleepWeek(r);
        }
        if (r.p.containsKey("groupIndex")) {
            return sleepDay(r);
        }
        if (r.p.containsKey("startGroupIndex")) {
            return r.p.containsKey("type") ? sleepEvents(r) : sleepRange(r);
        }
        if (r.has("userId", "page")) {
            return sleepNights(r, routed(r));
        }
        if (r.has("userId", "pageNumber")) {
            return list(r);
        }
        if (r.p.containsKey("userId") && begin(r) != null) {
            boolean stepsShape = !r.p.containsKey("time_zone") && r.p.containsKey("groupType");
            JsonObject o = stats(r, r.userId(), stepsShape);
            if (stepsShape) {
                // the step reports (day, week, month) take only statusCode 1 as success
                o.addProperty("statusCode", 1);
            }
            if (r.p.size() == 3 && r.has("begingTimestamp", "endTimestamp")) {
                // the 3-day dashboard sends exactly these keys; its lists ride along with the statistics
                JsonObject d = dashboard(r.userId(), seconds(Store.toLong(r.get("begingTimestamp"))), seconds(Store.toLong(r.get("endTimestamp"))));
                for (Map.Entry<String, JsonElement> e : d.entrySet()) {
                    // newest first: the dashboard stores the lists reversed and shows the row it stored last
                    if (!e.getValue().isJsonArray()) {
                        continue;
                    }
                    JsonArray newestFirst = new JsonArray();
                    for (int i = e.getValue().getAsJsonArray().size() - 1; i >= 0; i--) {
                        newestFirst.add(e.getValue().getAsJsonArray().get(i));
                    }
                    o.add(e.getKey(), newestFirst);
                }
            }
            return o;
        }
        return null;
    }

    /** True when the PHP URL carries a route token after index.php (not a numeric id). */
    static boolean routed(StubServer.Req r) {
        int i = r.path.lastIndexOf("index.php");
        if (i < 0) {
            return false;
        }
        String rest = r.path.substring(i + 9).replace("/", "");
        return !rest.isEmpty() && !rest.matches("\\d+");
    }

    static String begin(StubServer.Req r) {
        return r.get("begingTimestamp", "beginTimestamp", "startTimestamp", "startTime", "begin", "start");
    }

    static String end(StubServer.Req r) {
        return r.get("endTimestamp", "endTime", "end");
    }

    // ---- writes ----

    private static boolean isUpload(String data) {
        JsonElement e = Store.parse(data);
        if (e == null || !e.isJsonArray()) {
            return false;
        }
        for (JsonElement x : e.getAsJsonArray()) {
            if (x.isJsonObject() && (x.getAsJsonObject().has("cmd") || x.getAsJsonObject().has("sleepDetailNewVos"))) {
                return true;
            }
        }
        return e.getAsJsonArray().size() == 0;
    }

    /** bleOffData: {userId, data: [{time, cmd, value, ...}], extra|z} plus optional files ecgVedio, ecgPDF, ppgVedio. */
    JsonObject upload(StubServer.Req r) {
        int user = r.userId();
        if (st.user(user) == null) {
            return obj("statusCode", 404, "message", "no such user");
        }
        int n = 0;
        for (JsonElement x : Store.parse(r.get("data")).getAsJsonArray()) {
            JsonObject o = x.getAsJsonObject();
            if (o.has("sleepDetailNewVos")) {
                for (JsonElement s : o.getAsJsonArray("sleepDetailNewVos")) {
                    addSleep(user, s.getAsJsonObject());
                    n++;
                }
                continue;
            }
            Store.Meas m = new Store.Meas();
            m.id = st.nextMeas++;
            m.user = user;
            m.value = str(o, "value");
            m.type = Store.typeOf(str(o, "cmd"), m.value);
            m.time = seconds(Store.toLong(str(o, "time")));
            m.quality = o.has("quality") ? str(o, "quality") : "null";
            m.rating = str(o, "rating");
            m.mac = str(o, "mac");
            m.lat = str(o, "latitude");
            m.lng = str(o, "longitude");
            m.extra = o.has("extra") ? str(o, "extra") : r.get("extra", "z");
            m.source = "bleOffData";
            if (r.files.containsKey("ecgVedio")) {
                m.ecgText = new String(r.files.get("ecgVedio"), StandardCharsets.UTF_8);
            }
            m.pdf = r.files.get("ecgPDF");
            m.ppg = r.files.get("ppgVedio");
            st.meas.add(m);
            n++;
        }
        return obj("statusCode", 200, "success", 1, "count", n);
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private void addSleep(int user, JsonObject o) {
        Store.Sleep s = new Store.Sleep();
        s.user = user;
        s.groupIndex = nz(str(o, "groupIndex"));
        s.begin = seconds(Store.toLong(str(o, "beginSleepTimestamp")));
        s.end = seconds(Store.toLong(str(o, "endSleepTimestamp")));
        s.type = Store.toInt(str(o, "sleepType"));
        st.sleeps.removeIf(x -> x.user == user && x.begin == s.begin && x.type == s.type);
        st.sleeps.add(s);
    }

    /** Sleep-index fix: move the user's segments inside each range to the given groupIndex. */
    JsonObject fixSleepIndex(JsonArray arr) {
        int moved = 0;
        for (JsonElement x : arr) {
            JsonObject o = x.getAsJsonObject();
            int user = Store.toInt(str(o, "userId"));
            long b = seconds(Store.toLong(str(o, "beginSleepTimestamp")));
            long e = seconds(Store.toLong(str(o, "endSleepTimestamp")));
            for (Store.Sleep s : st.sleeps) {
                if (s.user == user && s.begin >= b && s.end <= e) {
                    s.groupIndex = nz(str(o, "groupIndex"));
                    moved++;
                }
            }
        }
        return obj("statusCode", 200, "moved", moved);
    }

    private JsonObject lifestyle(StubServer.Req r) {
        JsonElement e = Store.parse(r.get("data"));
        if (e == null || !e.isJsonArray()) {
            return null;
        }
        for (JsonElement x : e.getAsJsonArray()) {
            st.lifestyle.add(x.getAsJsonObject());
        }
        return obj("statusCode", 200, "success", 1);
    }

    // ---- dashboard (last days of every type) ----

    static final String[][] LISTS = {{"hrList", HR}, {"bpList", BP}, {"stepsList", STEPS}, {"fatigueList", FATIGUE},
            {"moodList", MOOD}, {"breathList", BR}, {"ecgList", ECG}, {"uvList", UV}, {"oxygenList", OXYGEN}};

    JsonObject dashboard(int user, long b, long e) {
        JsonObject o = obj("statusCode", 200);
        for (String[] l : LISTS) {
            JsonArray a = new JsonArray();
            for (Store.Meas m : st.meas(user, l[1], b, e)) {
                a.add(obj("measureTimestamp", m.time, "measureData", nz(m.value), "quality", nz(m.quality),
                        "measureType", l[1]));
            }
            o.add(l[0], a);
        }
        JsonArray sl = new JsonArray();
        for (Night n : nights(user, b, e)) {
            sl.add(obj("measureTimestamp", n.begin, "groupIndex", n.groupIndex, "deepSleepTime", hms(n.deep),
                    "lightSleepTime", hms(n.light), "wakeupTimes", n.wakes, "measureData", hms(n.deep + n.light),
                    "measureType", "Sleep"));
        }
        o.add("sleepList", sl);
        return o;
    }

    // ---- statistics (one answer for every metric: the requests can't be told apart) ----

    JsonObject stats(StubServer.Req r, int user, boolean stepsShape) {
        long e = seconds(Store.toLong(end(r)));
        if (e == 0) {
            e = Store.now();
        }
        long b = seconds(Store.toLong(begin(r)));
        String group = r.get("groupType");
        if (group == null) {
            group = e - b <= DAY + 3600 ? "hour" : "day";
        }
        return stats(user, b, e, "hour".equals(group) ? 3600 : DAY, r.tzOffset(), stepsShape);
    }

    JsonObject stats(int user, long b, long e, long size, long offMs, boolean stepsShape) {
        long off = offMs / 1000;
        TreeMap<Long, List<Store.Meas>> buckets = new TreeMap<>();
        List<Store.Meas> all = st.meas(user, null, b, e);
        for (Store.Meas m : all) {
            long k = Math.floorDiv(m.time + off, size) * size - off;
            buckets.computeIfAbsent(k, x -> new ArrayList<>()).add(m);
        }
        JsonArray items = new JsonArray();
        for (Map.Entry<Long, List<Store.Meas>> en : buckets.entrySet()) {
            Agg a = new Agg(en.getValue());
            JsonObject it = obj("measureTimestamp", en.getKey(), "measuredateTimestamp", en.getKey());
            a.fill(it, stepsShape);
            items.add(it);
        }
        Agg a = new Agg(all);
        JsonObject summary = obj("measureTimestamp", all.isEmpty() ? e : all.get(all.size() - 1).time);
        a.summary(summary, stepsPerDay(user, b, e, off));
        JsonObject o = obj("statusCode", 200, "success", 1, "summaryObj", summary, "data", items, "info", items);
        o.add("newestEcg", newest(user, ECG, b, e));
        o.add("newestMood", newest(user, MOOD, b, e));
        o.add("newestFatigue", newest(user, FATIGUE, b, e));
        return o;
    }

    /** Steps: the device sends running day totals, so a day's steps are its largest value. */
    long stepsPerDay(int user, long b, long e, long off) {
        Map<Long, Long> perDay = new LinkedHashMap<>();
        for (Store.Meas m : st.meas(user, STEPS, b, e)) {
            perDay.merge(Math.floorDiv(m.time + off, DAY), Store.toLong(m.value), Math::max);
        }
        long sum = 0;
        for (long v : perDay.values()) {
            sum += v;
        }
        return sum;
    }

    private JsonObject newest(int user, String type, long b, long e) {
        List<Store.Meas> l = st.meas(user, type, b, e);
        Store.Meas m = l.isEmpty() ? st.newest(user, type) : l.get(l.size() - 1);
        return m == null ? obj("measuredateTimestamp", e, "measureData", "")
                : obj("measuredateTimestamp", m.time, "measureData", nz(m.value), "id", m.id);
    }

    /** Aggregates of one bucket or range, under the keys each metric's reader reads. */
    static class Agg {
        final Map<String, List<Double>> num = new LinkedHashMap<>();
        final List<double[]> bp = new ArrayList<>();
        final Map<String, Integer> counts = new LinkedHashMap<>();
        long steps;
        boolean stepsSeen;

        Agg(List<Store.Meas> list) {
            for (Store.Meas m : list) {
                String v = nz(m.value).trim();
                String lv = v.toLowerCase();
                switch (m.type) {
                    case BP:
                        String[] p = v.split("/");
                        if (p.length == 2) {
                            bp.add(new double[]{Store.toDouble(p[0]), Store.toDouble(p[1])});
                        }
                        break;
                    case STEPS:
                        stepsSeen = true;
                        steps = Math.max(steps, Store.toLong(v));
                        break;
                    case ECG:
                        count(lv.startsWith("ab") ? "abNormalCount" : "normalCount");
                        break;
                    case MOOD:
                        count(lv.startsWith("depress") ? "depressionCount" : lv.startsWith("excit") ? "excitementCount" : "calmCount");
                        break;
                    case FATIGUE:
                        count(lv.startsWith("very") ? "veryTiredCount" : lv.startsWith("tired") ? "tiredCount" : "normalCount");
                        break;
                    default:
                        num.computeIfAbsent(m.type, x -> new ArrayList<>()).add(Store.toDouble(v));
                        break;
                }
            }
        }

        private void count(String k) {
            counts.merge(k, 1, Integer::sum);
        }

        double avg(String type) {
            List<Double> l = num.get(type);
            double s = 0;
            for (double d : l == null ? new ArrayList<Double>() : l) {
                s += d;
            }
            return l == null || l.isEmpty() ? 0 : s / l.size();
        }

        double max(String type) {
            List<Double> l = num.get(type);
            return l == null || l.isEmpty() ? 0 : java.util.Collections.max(l);
        }

        double min(String type) {
            List<Double> l = num.get(type);
            return l == null || l.isEmpty() ? 0 : java.util.Collections.min(l);
        }

        long bpAvg(int i) {
            double s = 0;
            for (double[] d : bp) {
                s += d[i];
            }
            return bp.isEmpty() ? 0 : Math.round(s / bp.size());
        }

        long bpExt(int i, boolean max) {
            double r = bp.isEmpty() ? 0 : bp.get(0)[i];
            for (double[] d : bp) {
                r = max ? Math.max(r, d[i]) : Math.min(r, d[i]);
            }
            return Math.round(r);
        }

        void fill(JsonObject it, boolean stepsShape) {
            it.addProperty("avgHr", Math.round(avg(HR)));
            it.addProperty("maxHr", Math.round(max(HR)));
            it.addProperty("minHr", Math.round(min(HR)));
            it.addProperty("avgBreath", Math.round(avg(BR)));
            it.addProperty("maxBreath", Math.round(max(BR)));
            it.addProperty("minBreath", Math.round(min(BR)));
            it.addProperty("highbp", bpAvg(0));
            it.addProperty("lowbp", bpAvg(1));
            it.addProperty("step", steps);
            it.addProperty("data_value", Math.round(avg(OXYGEN)));
            it.addProperty("value", Math.round(avg(UV)));
            it.addProperty("measureValue", Math.round(avg(OXYGEN)));
            it.addProperty("measureData", stepsShape ? String.valueOf(steps) : bpAvg(0) + "/" + bpAvg(1));
            for (String k : new String[]{"abNormalCount", "normalCount", "calmCount", "depressionCount",
                    "excitementCount", "tiredCount", "veryTiredCount"}) {
                it.addProperty(k, counts.getOrDefault(k, 0));
            }
        }

        /** Where the range has no reading of a kind, its values are null (the app shows "--"). */
        void summary(JsonObject s, long stepTotal) {
            put(s, none(HR), "avgHr", Math.round(avg(HR)), "maxHr", Math.round(max(HR)), "minHr", Math.round(min(HR)));
            put(s, none(BR), "avgBreath", Math.round(avg(BR)), "maxBreath", Math.round(max(BR)),
                    "minBreath", Math.round(min(BR)));
            put(s, bp.isEmpty(), "maxHighbp", bpExt(0, true), "maxLowbp", bpExt(1, true), "minHighbp", bpExt(0, false),
                    "minLowbp", bpExt(1, false));
            put(s, !stepsSeen, "step", stepTotal, "distance", Math.round(stepTotal * 0.7));
            put(s, none(OXYGEN), "measureValue", Math.round(avg(OXYGEN)), "minValue", Math.round(min(OXYGEN)),
                    "maxValue", Math.round(max(OXYGEN)));
        }

        boolean none(String type) {
            return !num.containsKey(type);
        }

        /** keyValues: key, value, key, value... */
        static void put(JsonObject s, boolean none, Object... keyValues) {
            for (int i = 0; i < keyValues.length; i += 2) {
                s.add((String) keyValues[i], none ? JsonNull.INSTANCE : new JsonPrimitive((Long) keyValues[i + 1]));
            }
        }
    }

    // ---- paged lists ----

    /**
     * {userId, pageNumber[, pageSize]}: no pageSize = steps per day; pageSize "" = heart rate; first page ("")
     * or pageSize 20, or 10 with time-zone headers = followers/following (Social); else ECG.
     */
    private JsonObject list(StubServer.Req r) {
        String size = r.get("pageSize");
        String page = nz(r.get("pageNumber"));
        int user = r.userId();
        if (size == null) {
            List<JsonObject> days = new ArrayList<>();
            Map<Long, Store.Meas> perDay = new TreeMap<>((x, y) -> Long.compare(y, x));
            long off = r.tzOffset() / 1000;
            for (Store.Meas m : st.meas(user, STEPS, 0, Long.MAX_VALUE)) {
                perDay.merge(Math.floorDiv(m.time + off, DAY), m, (x, y) -> Store.toLong(x.value) >= Store.toLong(y.value) ? x : y);
            }
            for (Store.Meas m : perDay.values()) {
                days.add(obj("measureData", nz(m.value), "measureTimestamp", m.time));
            }
            return paged(days, page, 20);
        }
        if (size.isEmpty()) {
            return paged(rows(user, HR), page, 20);
        }
        if (page.isEmpty() || "20".equals(size) || r.header("time-zone") != null && "10".equals(size)) {
            return null;
        }
        return paged(rows(user, ECG), page, Math.max(1, Store.toInt(size)));
    }

    List<JsonObject> rows(int user, String type) {
        List<JsonObject> out = new ArrayList<>();
        List<Store.Meas> l = st.meas(user, type, 0, Long.MAX_VALUE);
        for (int i = l.size() - 1; i >= 0; i--) {
            Store.Meas m = l.get(i);
            out.add(obj("id", m.id, "measureData", nz(m.value), "measureTimestamp", m.time, "measureType", m.type,
                    "measuredate", Store.fmt("yyyy-MM-dd HH:mm:ss", m.time, 0)));
        }
        return out;
    }

    /** Pages are 1-based ("" and 0 give the first page); the page goes out as both "data" and "info". */
    static JsonObject paged(List<JsonObject> all, String page, int size) {
        int p = Math.max(1, Store.toInt(page)) - 1;
        JsonArray a = new JsonArray();
        for (int i = p * size; i < Math.min(all.size(), (p + 1) * size); i++) {
            a.add(all.get(i));
        }
        return obj("statusCode", 200, "success", 1, "total", all.size(), "next", (p + 1) * size < all.size() ? p + 2 : 0,
                "data", a, "info", a);
    }

    // ---- sleep ----

    static class Night {
        String groupIndex;
        long begin = Long.MAX_VALUE;
        long end;
        long deep;
        long light;
        int wakes;
        List<Store.Sleep> segs = new ArrayList<>();
    }

    /** The user's sleep grouped by groupIndex (a night), for groups that begin inside [b, e]. */
    List<Night> nights(int user, long b, long e) {
        List<Night> out = new ArrayList<>();
        for (Night n : group(st.sleeps(user, "", "99999999"))) {
            if (n.begin >= b && n.begin <= e) {
                out.add(n);
            }
        }
        return out;
    }

    static List<Night> group(List<Store.Sleep> segs) {
        Map<String, Night> m = new TreeMap<>();
        for (Store.Sleep s : segs) {
            Night n = m.computeIfAbsent(s.groupIndex, k -> new Night());
            n.groupIndex = s.groupIndex;
            n.begin = Math.min(n.begin, s.begin);
            n.end = Math.max(n.end, s.end);
            if (s.type == 1) {
                n.deep += s.end - s.begin;
            } else if (s.type == 0) {
                n.light += s.end - s.begin;
            } else {
                n.wakes++;
            }
            n.segs.add(s);
        }
        return new ArrayList<>(m.values());
    }

    private JsonObject sleepDay(StubServer.Req r) {
        List<Night> ns = group(st.sleeps(r.userId(), r.get("groupIndex"), r.get("groupIndex")));
        JsonArray data = new JsonArray();
        Night n = ns.isEmpty() ? new Night() : ns.get(0);
        for (Store.Sleep s : n.segs) {
            data.add(obj("sleepType", String.valueOf(s.type), "beginSleepTimestamp", s.begin, "endSleepTimestamp", s.end));
        }
        return obj("statusCode", 200, "data", data, "wakeuptime", n.wakes, "deepsleep", hms(n.deep), "lightsleep", hms(n.light));
    }

    private JsonObject sleepRange(StubServer.Req r) {
        JsonArray data = new JsonArray();
        for (Night n : group(st.sleeps(r.userId(), r.get("startGroupIndex"), nz(r.get("endGroupIndex", "startGroupIndex"))))) {
            String d = n.groupIndex.length() == 8 ? n.groupIndex.substring(0, 4) + "-" + n.groupIndex.substring(4, 6) + "-"
                    + n.groupIndex.substring(6) : n.groupIndex;
            data.add(obj("measureData", hms(n.deep + n.light), "date", d, "deepSleepTimestamp", hms(n.deep),
                    "lightSleepTimestamp", hms(n.light), "groupIndex", n.groupIndex));
        }
        return obj("statusCode", 200, "data", data, "info", data);
    }

    private static final String[] SLEEP_NAMES = {"lightSleep", "deepSleep", "wakeUp"};

    private JsonObject sleepEvents(StubServer.Req r) {
        JsonArray events = new JsonArray();
        long total = 0;
        long deep = 0;
        long light = 0;
        int wakes = 0;
        for (Night n : group(st.sleeps(r.userId(), r.get("startGroupIndex"), nz(r.get("endGroupIndex", "startGroupIndex"))))) {
            JsonArray details = new JsonArray();
            for (Store.Sleep s : n.segs) {
                details.add(obj("Sleeptype", SLEEP_NAMES[Math.max(0, Math.min(2, s.type))], "beginSleepTimestamp", s.begin,
                        "endSleepTimestamp", s.end));
            }
            events.add(obj("eventSummary", obj("eventStarttimestamp", n.begin, "eventEndtimestamp", n.end,
                    "deepSleepTimestamp", n.deep, "lightSleepTimestamp", n.light), "eventDetails", details));
            total += n.deep + n.light;
            deep += n.deep;
            light += n.light;
            wakes += n.wakes;
        }
        return obj("statusCode", 200, "data", obj("eventsData", events, "daySummaryObj", obj("totalSleepDuration", total,
                "totalDeepSleepDuration", String.valueOf(deep), "totallightSleepDuration", String.valueOf(light),
                "totalwakeUps", String.valueOf(wakes))));
    }

    /** Weekly sleep report {userID, startDate, endDate (yyyyMMdd), type}: the nights of that range and their sums; no data object without nights. */
    private JsonObject sleepWeek(StubServer.Req r) {
        long off = r.tzOffset();
        JsonArray days = new JsonArray();
        long deep = 0;
        long light = 0;
        int wakes = 0;
        for (Night n : group(st.sleeps(r.userId(), r.get("startDate"), r.get("endDate")))) {
            days.add(obj("userId", r.userId(), "groupIndex", Store.toInt(n.groupIndex), "beginSleepTimestamp", n.begin,
                    "endSleepTimestamp", n.end, "deepSleepTimestamp", n.deep, "lightSleepTimestamp", n.light,
                    "WakeUpminutes", 0, "wakeupCount", n.wakes));
            deep += n.deep;
            light += n.light;
            wakes += n.wakes;
        }
        if (days.size() == 0) {
            return obj("statusCode", 200, "message", "no sleep data");
        }
        long b = Store.dayStart(r.get("startDate"), off);
        JsonObject summary = obj("userId", r.userId(), "weekNumber", Store.fmt("w", b, off), "weekStartTimestamp",
                String.valueOf(b), "weekEndTimestamp", String.valueOf(Store.dayStart(r.get("endDate"), off) + DAY - 1),
                "weekTotalSleepDuration", deep + light, "weekTotalDeepSleepDuration", String.valueOf(deep),
                "weekTotallightSleepDuration", String.valueOf(light), "weekTotalWakeupTime", "0",
                "weekTotalWakeups", String.valueOf(wakes));
        return obj("statusCode", 200, "data", obj("weekSummaryObj", summary, "weekDaysData", days));
    }

    /** One night in the shape the month/week/list readers read. */
    JsonObject night(Night n, long offMs) {
        return obj("measureData", hms(n.deep + n.light), "startSleepTime", Store.fmt("yyyy-MM-dd HH:mm:ss", n.begin, offMs),
                "stopSleepTime", Store.fmt("yyyy-MM-dd HH:mm:ss", n.end, offMs), "wakeupTimes", n.wakes,
                "deepSleepTime", hms(n.deep), "lightSleepTime", hms(n.light), "groupIndex", n.groupIndex,
                "measureTimestamp", n.begin);
    }

    /**
     * {userId, page}: with a route token, the nights of the month 'page' months back; without, page 'page'
     * (0-based, 10 a page) of all nights, newest first. data[0] is the newest night of the answer.
     */
    JsonObject sleepNights(StubServer.Req r, boolean month) {
        long off = r.tzOffset();
        List<Night> all = group(st.sleeps(r.userId(), "", "99999999"));
        List<Night> pick = new ArrayList<>();
        int page = Math.max(0, Store.toInt(r.get("page")));
        if (month) {
            java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
            c.setTimeInMillis(Store.now() * 1000 + off);
            c.add(java.util.Calendar.MONTH, -page);
            String ym = String.format("%04d%02d", c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1);
            for (Night n : all) {
                if (n.groupIndex.startsWith(ym)) {
                    pick.add(n);
                }
            }
        } else {
            for (int i = all.size() - 1 - page * 10; i >= 0 && i > all.size() - 1 - (page + 1) * 10; i--) {
                pick.add(0, all.get(i));
            }
        }
        return nightsAnswer(pick, off, month ? 1 : 200);
    }

    JsonObject nightsAnswer(List<Night> pick, long off, int status) {
        JsonArray info = new JsonArray();
        JsonArray data = new JsonArray();
        for (int i = pick.size() - 1; i >= 0; i--) {
            info.add(night(pick.get(i), off));
        }
        if (!pick.isEmpty()) {
            data.add(night(pick.get(pick.size() - 1), off));
        }
        return obj("statusCode", pick.isEmpty() ? 2 : status, "data", data, "info", info);
    }

    // ---- ECG ----

    /** {userId, timestamp}: the user's ECG measured at (or nearest to) that time. */
    private JsonObject ecgId(StubServer.Req r) {
        long t = seconds(Store.toLong(r.get("timestamp")));
        Store.Meas best = null;
        for (Store.Meas m : st.meas(r.userId(), ECG, 0, Long.MAX_VALUE)) {
            if (best == null || Math.abs(m.time - t) < Math.abs(best.time - t)) {
                best = m;
            }
        }
        if (best == null) {
            return obj("statusCode", 404, "data", null);
        }
        return obj("statusCode", 200, "data", obj("id", best.id, "measureData", nz(best.value), "measureTimestamp", best.time));
    }

    /** {userId, ecgId}: the stored waveform text "v,v,v,...". */
    String ecgWave(StubServer.Req r) {
        long id = Store.toLong(r.get("ecgId", "ecgid", "id"));
        for (Store.Meas m : st.meas) {
            if (m.id == id && m.ecgText != null && (m.user == r.userId() || r.userId() == 0 || isFriend(r.userId(), m.user))) {
                return m.ecgText;
            }
        }
        return "";
    }

    boolean isFriend(int me, int other) {
        for (Store.Rel rel : st.rels) {
            if (rel.status == 1 && rel.from == me && rel.to == other) {
                return true;
            }
        }
        return false;
    }
}
