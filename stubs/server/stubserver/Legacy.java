// Named routes of the server stand-in: legacy *.do / *.action names, Retrofit .../Name/params routes, version checks.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import static stubserver.Store.nz;
import static stubserver.Store.obj;

class Legacy {

    private final Store st;
    private final Health health;
    private final Social social;

    Legacy(Store st, Health health, Social social) {
        this.st = st;
        this.health = health;
        this.social = social;
    }

    /** name = the last path segment without .do/.action (or the Retrofit route before /params), any case. */
    StubServer.Res handle(String name, StubServer.Req r) throws Exception {
        String n = name.toLowerCase();
        int user = r.userId();
        switch (n) {
            case "bleoffdata":
                return json(health.upload(r));
            case "saveguardian":
            case "savewecareguardian":
                return json(status1(social.guardian(user, Store.parse(r.get("data")))));
            case "findfollowingdetailbycondition":
                return json(friendDetail(r));
            case "add":
                return json(add(r));
            case "find3daydata":
                return json(threeDays(r, user));
            case "findbpstatisticsbygrouptype":
            case "findhrdayreportbygroutype":
                return json(status1(health.stats(r, user, false)));
            case "findbpinfosofpage":
                return json(page(r, user, Store.BP));
            case "findbreathinfosofpage":
                return json(page(r, user, Store.BR));
            case "findecginfosofpage":
                return json(page(r, user, Store.ECG));
            case "findmoodinfosofpage":
                return json(page(r, user, Store.MOOD));
            case "findfatigueinfosofpage":
                return json(page(r, user, Store.FATIGUE));
            case "findhrinfosofpage":
                return json(page(r, user, Store.HR));
            case "getdaysleepmyreport":
                return json(daySleep(r, user));
            case "getweeksleepmyreport":
                return json(status1(health.nightsAnswer(health.nights(user, Store.now() - 7 * Health.DAY, Store.now()), r.tzOffset(), 1)));
            case "getmonthsleepmyreport":
                return json(status1(health.sleepNights(r, true)));
            case "sendmessagetoguardian":
            case "sendiosmail":
            case "sendmail":
                JsonObject notice = obj("route", name, "params", Store.GSON.toJsonTree(r.p));
                st.notices.add(notice);
                StubServer.log("notification " + notice);
                return json(obj("statusCode", 1));
            case "ecgvediodownload":
                return ecgDownload(r);
            case "getfirmwarepath":
            case "getappupdatepath":
                return json(version(r));
            default:
                if (n.contains("uv")) {
                    JsonObject o = health.stats(r, user, false);
                    long e = Store.seconds(Store.toLong(Health.end(r)));
                    Double max = null;
                    for (Store.Meas m : st.meas(user, Store.UV, Store.seconds(Store.toLong(Health.begin(r))), e == 0 ? Store.now() : e)) {
                        max = Math.max(max == null ? 0 : max, Store.toDouble(m.value));
                    }
                    o.getAsJsonObject("summaryObj").addProperty("measureValue", max == null ? null : Math.round(max));
                    o.addProperty("success", 1);
                    return json(o);
                }
                return json(obj("statusCode", 0, "success", 0, "message", "unknown route " + name));
        }
    }

    private static StubServer.Res json(JsonObject o) {
        return StubServer.Res.json(o);
    }

    /** The legacy server says 1 where the PHP API says 200. */
    private static JsonObject status1(JsonObject o) {
        if (o.has("statusCode") && o.get("statusCode").getAsInt() == 200) {
            o.addProperty("statusCode", 1);
        }
        return o;
    }

    private JsonObject page(StubServer.Req r, int user, String type) {
        String size = r.get("pageSize", "rows", "size");
        int s = size == null || size.isEmpty() ? 20 : Math.max(1, Store.toInt(size));
        return status1(Health.paged(health.rows(user, type), nz(r.get("pageNumber", "page")), s));
    }

    /** add.do: one measurement with a local "yyyy-MM-dd HH:mm:ss" date. */
    private JsonObject add(StubServer.Req r) throws Exception {
        int user = r.userId();
        if (st.user(user) == null) {
            return obj("statusCode", 0, "message", "no such user");
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        Store.Meas m = new Store.Meas();
        m.id = st.nextMeas++;
        m.user = user;
        m.time = (f.parse(r.get("measuredate")).getTime() - r.tzOffset()) / 1000;
        m.value = nz(r.get("measureData"));
        m.type = Store.typeOf(r.get("measuretype"), m.value);
        m.rating = r.get("rating");
        m.lat = r.get("latitude");
        m.lng = r.get("longitude");
        m.extra = r.get("extra");
        m.quality = "null";
        m.source = "add";
        st.meas.add(m);
        return obj("statusCode", 1);
    }

    /** find3DayData: {date:[yyyy-MM-dd...], info:[[{measureData, measuredate, measuretype}], ...]} newest day first. */
    private JsonObject threeDays(StubServer.Req r, int user) {
        long off = r.tzOffset();
        JsonArray dates = new JsonArray();
        JsonArray info = new JsonArray();
        long today = Math.floorDiv(Store.now() + off / 1000, Health.DAY) * Health.DAY - off / 1000;
        for (int d = 0; d < 3; d++) {
            long b = today - d * Health.DAY;
            JsonArray day = new JsonArray();
            List<Store.Meas> l = st.meas(user, null, b, b + Health.DAY - 1);
            for (int i = l.size() - 1; i >= 0; i--) {
                Store.Meas m = l.get(i);
                day.add(obj("measureData", nz(m.value), "measuredate", Store.fmt("yyyy-MM-dd HH:mm:ss", m.time, off),
                        "measuretype", m.type));
            }
            if (day.size() > 0) {
                dates.add(Store.fmt("yyyy-MM-dd", b, off));
                info.add(day);
            }
        }
        return obj("statusCode", 1, "date", dates, "info", info);
    }

    /** findfollowingdetailbycondition: share flags and the friend's data of today, yesterday, the day before. */
    private JsonObject friendDetail(StubServer.Req r) {
        Store.Rel rel = social.rel(Store.toInt(r.get("friendsTableId")));
        if (rel == null || rel.status != 1) {
            return obj("statusCode", 0, "message", "not shared");
        }
        long off = r.tzOffset();
        JsonObject o = new JsonObject();
        for (String[] c : Social.CARE) {
            o.addProperty(c[0], rel.care.getOrDefault(c[0], "1"));
        }
        long today = Math.floorDiv(Store.now() + off / 1000, Health.DAY) * Health.DAY - off / 1000;
        int days = Math.max(1, Math.min(3, Store.toInt(nz(r.get("showDays")).isEmpty() ? "3" : r.get("showDays"))));
        for (int d = 0; d < days; d++) {
            long b = today - d * Health.DAY;
            JsonArray a = new JsonArray();
            for (Store.Meas m : st.meas(rel.to, null, b, b + Health.DAY - 1)) {
                if (social.shares(rel, m.type)) {
                    a.add(obj("measureType", m.type, "measureData", nz(m.value),
                            "measureDateUtcToLocalStr", Store.fmt("yyyy-MM-dd HH:mm:ss", m.time, off)));
                }
            }
            if (social.shares(rel, "Sleep")) {
                for (Health.Night n : health.nights(rel.to, b, b + Health.DAY - 1)) {
                    a.add(obj("measureType", "Sleep", "measureData", Store.hms(n.deep + n.light),
                            "measureDateUtcToLocalStr", Store.fmt("yyyy-MM-dd HH:mm:ss", n.begin, off),
                            "lightSleepTime", hm(n.light), "deepSleepTime", hm(n.deep), "wakeupTimes", n.wakes));
                }
            }
            o.add("date" + (d + 1), a);
        }
        JsonArray info = new JsonArray();
        info.add(o);
        return obj("statusCode", 1, "info", info);
    }

    private static String hhmmss(long s) {
        return String.format("%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }

    private static String hm(long s) {
        return String.format("%d:%02d", s / 3600, (s / 60) % 60);
    }

    /** getDaySleepMyreport: the night of the day asked for (default today). */
    private JsonObject daySleep(StubServer.Req r, int user) {
        long off = r.tzOffset();
        long t = Store.seconds(Store.toLong(nz(r.get("time", "date", "measureTimestamp", "begingTimestamp"))));
        String day = Store.fmt("yyyyMMdd", t == 0 ? Store.now() : t, off);
        List<Health.Night> ns = Health.group(st.sleeps(user, day, day));
        if (ns.isEmpty()) {
            return obj("statusCode", 2, "data", new JsonArray(), "deepsleep", new JsonArray(), "wakeuptime", new JsonArray());
        }
        Health.Night n = ns.get(0);
        JsonArray data = new JsonArray();
        JsonObject night = health.night(n, off);
        // the day report reads the durations as "HH:mm" (two-digit hours)
        night.addProperty("measureData", hhmmss(n.deep + n.light));
        night.addProperty("deepSleepTime", hhmmss(n.deep));
        night.addProperty("lightSleepTime", hhmmss(n.light));
        data.add(night);
        JsonArray deep = new JsonArray();
        JsonArray wake = new JsonArray();
        for (Store.Sleep s : n.segs) {
            if (s.type == 2) {
                wake.add(obj("wakeuptime", Store.fmt("yyyy-MM-dd HH:mm:ss", s.begin, off)));
            } else {
                deep.add(obj("type", String.valueOf(s.type), "startdeepsleep", Store.fmt("yyyy-MM-dd HH:mm:ss", s.begin, off),
                        "stopdeepsleep", Store.fmt("yyyy-MM-dd HH:mm:ss", s.end, off)));
            }
        }
        return obj("statusCode", 1, "data", data, "deepsleep", deep, "wakeuptime", wake);
    }

    /** ecgVedioDownload: the stored waveform, gzip-compressed. */
    private StubServer.Res ecgDownload(StubServer.Req r) throws Exception {
        String text = health.ecgWave(r);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
            gz.write(text.getBytes(StandardCharsets.UTF_8));
        }
        StubServer.Res res = new StubServer.Res();
        res.type = "application/octet-stream";
        res.body = bos.toByteArray();
        return res;
    }

    /**
     * Version check {versionCode, appType} (app = 9, firmware = device codes): 200 + data when files/versions.json
     * holds a newer release of that appType, else 400 (up to date).
     */
    JsonObject version(StubServer.Req r) {
        int code = Store.toInt(nz(r.get("versionCode", "version")));
        String type = nz(r.get("appType", "type", "codeType"));
        JsonObject best = null;
        for (JsonElement e : st.releases) {
            JsonObject o = e.getAsJsonObject();
            if (type.equals(Health.str(o, "appType")) && o.get("versionCode").getAsInt() > code
                    && (best == null || o.get("versionCode").getAsInt() > best.get("versionCode").getAsInt())) {
                best = o;
            }
        }
        if (best == null) {
            return obj("statusCode", 400, "versionStatusFlag", 1, "message", "up to date");
        }
        JsonObject d = best.deepCopy();
        d.addProperty("filepath", r.baseUrl() + "files/" + Health.str(best, "filename"));
        return obj("statusCode", 200, "data", d);
    }
}
