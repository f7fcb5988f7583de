// People side of the server stand-in: SOS contacts, guardian settings, WeCare friends, contacts match, push tokens.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Store.nz;
import static stubserver.Store.obj;

class Social {

    /** Share flags a follower grants on accept; the relation keeps them and the friend-data answers obey them. */
    static final String[][] CARE = {{"careBloodPressure", Store.BP}, {"careBreathRate", Store.BR}, {"careEcg", Store.ECG},
            {"careFatigue", Store.FATIGUE}, {"careHeartRate", Store.HR}, {"careSteps", Store.STEPS},
            {"careMood", Store.MOOD}, {"careSleepQuality", "Sleep"}, {"careUv", Store.UV}, {"careOxygen", Store.OXYGEN}};

    static final String[] SOS_FIELDS = {"sosUserName", "prefix", "sosPhoneNumber", "country", "email", "isHelo", "userIDHelo"};

    private final Store st;
    private final Health health;

    Social(Store st, Health health) {
        this.st = st;
        this.health = health;
    }

    JsonObject handle(StubServer.Req r) {
        if (r.has("platform", "deviceToken")) {
            st.pushTokens.put(nz(r.get("deviceId")), obj("userId", nz(r.get("userId")), "platform", r.get("platform"),
                    "deviceId", nz(r.get("deviceId")), "deviceToken", r.get("deviceToken")));
            return obj("statusCode", 200);
        }
        if (r.p.containsKey("sosUserName")) {
            return r.p.containsKey("") ? sosUpdate(r) : sosAdd(r);
        }
        if (r.p.containsKey("data") && (r.p.containsKey("userId") || r.p.containsKey("userID"))) {
            return guardian(r.userId(), Store.parse(r.get("data")));
        }
        if (r.has("friendId", "appstatus")) {
            return request(r);
        }
        if (r.has("id", "appstatus")) {
            return answer(r);
        }
        if (r.has("friendsTableId", "remarks") || r.has("friendsTableId", "followerRemarks")) {
            Store.Rel rel = rel(Store.toInt(r.get("friendsTableId")));
            if (rel == null) {
                return obj("statusCode", 404);
            }
            if (r.p.containsKey("remarks")) {
                rel.remarks = r.get("remarks");
            } else {
                rel.followerRemarks = r.get("followerRemarks");
            }
            return obj("statusCode", 200);
        }
        if (r.has("friendsTableId", "queryType")) {
            return friendData(r);
        }
        if (r.has("userId", "friendsTableId")) {
            boolean removed = st.rels.removeIf(x -> x.id == Store.toInt(r.get("friendsTableId"))
                    && (x.from == r.userId() || x.to == r.userId()));
            return obj("statusCode", removed ? 200 : 404);
        }
        if (r.p.containsKey("clientUserId")) {
            Store.User u = st.user(Store.toInt(r.get("clientUserId")));
            JsonArray info = new JsonArray();
            if (u != null) {
                info.add(obj("id", u.id, "name", st.nameOf(u.id), "clientUserId", String.valueOf(u.id)));
            }
            return obj("statusCode", u == null ? 404 : 200, "info", info, "data", info);
        }
        if (r.p.containsKey("contacts")) {
            return contacts(r);
        }
        if (r.has("userId", "pageNumber")) {
            return people(r);
        }
        return null;
    }

    // ---- SOS contacts and guardian settings ----

    private JsonObject sosAdd(StubServer.Req r) {
        Store.Sos s = new Store.Sos();
        s.id = st.nextContact++;
        s.user = r.userId();
        for (String k : SOS_FIELDS) {
            s.f.put(k, nz(r.get(k)));
        }
        st.sos.add(s);
        return obj("statusCode", 200, "ID", String.valueOf(s.id));
    }

    private JsonObject sosUpdate(StubServer.Req r) {
        int id = Store.toInt(r.get(""));
        for (Store.Sos s : st.sos) {
            if (s.id == id) {
                for (String k : SOS_FIELDS) {
                    if (r.p.containsKey(k)) {
                        s.f.put(k, r.get(k));
                    }
                }
                return obj("statusCode", 200, "ID", String.valueOf(s.id));
            }
        }
        return obj("statusCode", 404);
    }

    /**
     * GET <php url>/<id>: contact ids (from 500001) are deleted; user ids (from 10001) get the SOS list and the
     * guardian settings in one answer (data[] = contacts carrying the thresholds, info[] = contacts with "id");
     * with no contact, no row.
     */
    JsonObject byId(int id) {
        if (st.sos.removeIf(s -> s.id == id)) {
            return obj("statusCode", 200);
        }
        JsonObject g = st.guardian.get(id);
        JsonArray data = new JsonArray();
        JsonArray info = new JsonArray();
        for (Store.Sos s : st.sos) {
            if (s.user != id) {
                continue;
            }
            JsonObject o = obj("ID", String.valueOf(s.id), "id", String.valueOf(s.id));
            for (Map.Entry<String, String> e : s.f.entrySet()) {
                o.addProperty(e.getKey(), e.getValue());
            }
            info.add(o.deepCopy());
            if (g != null) {
                for (Map.Entry<String, JsonElement> e : g.entrySet()) {
                    o.add(e.getKey(), e.getValue());
                }
            }
            data.add(o);
        }
        return obj("statusCode", 200, "data", data, "info", info);
    }

    /** data object = thresholds and notify flags; data array = [{friendId, isGuardian}] for my followers. */
    JsonObject guardian(int user, JsonElement data) {
        if (data != null && data.isJsonObject()) {
            st.guardian.put(user, data.getAsJsonObject());
            return obj("statusCode", 200, "success", 1);
        }
        if (data != null && data.isJsonArray()) {
            for (JsonElement x : data.getAsJsonArray()) {
                JsonObject o = x.getAsJsonObject();
                int friend = Store.toInt(Health.str(o, "friendId"));
                int flag = Store.toInt(Health.str(o, "isGuardian"));
                st.guardianFollowers.computeIfAbsent(user, k -> new java.util.HashMap<>()).put(String.valueOf(friend), String.valueOf(flag));
                for (Store.Rel rel : st.rels) {
                    if (rel.to == user && rel.from == friend) {
                        rel.isGuardian = flag;
                    }
                }
            }
            return obj("statusCode", 200, "success", 1);
        }
        return obj("statusCode", 400, "message", "data must be JSON");
    }

    // ---- WeCare relations ----

    Store.Rel rel(int id) {
        for (Store.Rel x : st.rels) {
            if (x.id == id) {
                return x;
            }
        }
        return null;
    }

    /** Follow request: userId asks to see friendId's data; again only after a refusal. */
    private JsonObject request(StubServer.Req r) {
        int from = r.userId();
        int to = Store.toInt(r.get("friendId"));
        if (st.user(from) == null || st.user(to) == null || from == to) {
            return obj("statusCode", 404, "message", "no such user");
        }
        Store.Rel rel = null;
        for (Store.Rel x : st.rels) {
            if (x.from == from && x.to == to) {
                rel = x;
            }
        }
        if (rel != null && (rel.status == 0 || rel.status == 1)) {
            return obj("statusCode", 400, "uiMessage", "you care this user");
        }
        if (rel == null) {
            rel = new Store.Rel();
            rel.id = st.nextRel++;
            rel.from = from;
            rel.to = to;
            st.rels.add(rel);
        }
        rel.status = 0;
        rel.name = nz(r.get("name"));
        rel.msg = nz(r.get("msgContent"));
        return obj("statusCode", 200, "friendsTableId", rel.id);
    }

    /** Accept (1, with share flags) or refuse (2) a request. */
    private JsonObject answer(StubServer.Req r) {
        Store.Rel rel = rel(Store.toInt(r.get("id")));
        if (rel == null) {
            return obj("statusCode", 404);
        }
        rel.status = Store.toInt(r.get("appstatus"));
        for (String[] c : CARE) {
            if (r.p.containsKey(c[0])) {
                rel.care.put(c[0], r.get(c[0]));
            }
        }
        return obj("statusCode", 200);
    }

    boolean shares(Store.Rel rel, String type) {
        for (String[] c : CARE) {
            if (c[1].equals(type)) {
                return !"0".equals(rel.care.get(c[0]));
            }
        }
        return true;
    }

    /** {userId, pageNumber, pageSize}: pageSize 10 = who follows me (200); else followers in data, following in info (1). */
    private JsonObject people(StubServer.Req r) {
        int me = r.userId();
        List<JsonObject> followers = new ArrayList<>();
        List<JsonObject> following = new ArrayList<>();
        for (Store.Rel x : st.rels) {
            if (x.to == me && x.status != 2) {
                JsonObject o = obj("userId", x.from, "name", x.msg.isEmpty() ? st.nameOf(x.from) : x.msg,
                        "appstatus", String.valueOf(x.status), "friendsTableId", x.id, "followerRemarks", x.followerRemarks,
                        "sex", st.sexOf(x.from), "isGuardian", x.isGuardian, "msgContent", x.msg);
                for (String[] c : CARE) {
                    o.addProperty(c[0], x.care.getOrDefault(c[0], "1"));
                }
                followers.add(o);
            }
            if (x.from == me) {
                Store.Meas last = null;
                for (String[] l : Health.LISTS) {
                    Store.Meas m = st.newest(x.to, l[1]);
                    if (m != null && (last == null || m.time > last.time)) {
                        last = m;
                    }
                }
                Store.User friend = st.user(x.to);
                JsonObject o = obj("userId", x.to, "name", st.nameOf(x.to), "remarks", x.remarks, "sex", st.sexOf(x.to),
                        "email", nz(friend.email), "phoneNumber", nz(friend.number),
                        "appstatus", String.valueOf(x.status), "friendsTableId", x.id, "readStatus", x.readStatus,
                        "testDataUpdateTimeStr", last == null ? "" : Store.fmt("yyyy-MM-dd HH:mm:ss", last.time, r.tzOffset()));
                for (String[] c : CARE) {
                    o.addProperty(c[0], x.care.getOrDefault(c[0], "1"));
                }
                following.add(o);
            }
        }
        String size = nz(r.get("pageSize"));
        String page = nz(r.get("pageNumber"));
        JsonObject f = Health.paged(followers, page, Math.max(1, Store.toInt(size)));
        if ("10".equals(size)) {
            return f;
        }
        JsonObject g = Health.paged(following, page, Math.max(1, Store.toInt(size)));
        return obj("statusCode", 1, "next", followers.size(), "data", f.get("data"), "info", g.get("info"));
    }

    /** {userId, friendsTableId, queryType}: the followed friend's stored data, as far as the relation shares it. */
    private JsonObject friendData(StubServer.Req r) {
        Store.Rel rel = rel(Store.toInt(r.get("friendsTableId")));
        if (rel == null || rel.status != 1) {
            return obj("statusCode", 404, "message", "not shared");
        }
        int friend = rel.from == r.userId() ? rel.to : rel.from;
        JsonObject all = health.dashboard(friend, 0, Long.MAX_VALUE);
        JsonObject o = obj("statusCode", 200);
        for (Map.Entry<String, JsonElement> e : all.entrySet()) {
            if (!e.getValue().isJsonArray()) {
                continue;
            }
            JsonArray kept = new JsonArray();
            for (JsonElement x : e.getValue().getAsJsonArray()) {
                if (shares(rel, x.getAsJsonObject().get("measureType").getAsString())) {
                    kept.add(x);
                }
            }
            o.add(e.getKey(), kept);
        }
        return o;
    }

    /** Phone-book match: which of the "+<cc><number>" strings belong to registered users. */
    private JsonObject contacts(StubServer.Req r) {
        JsonArray out = new JsonArray();
        JsonElement list = Store.parse(r.get("contacts"));
        if (list != null && list.isJsonArray()) {
            for (JsonElement x : list.getAsJsonArray()) {
                String want = Account.digits(x.getAsString());
                for (Store.User u : st.users.values()) {
                    String prefix = nz(u.profile.get("intPhonePrefix"));
                    String number = nz(u.profile.get("phoneNumber"));
                    if (number.isEmpty() && u.email == null) {
                        prefix = nz(u.prefix);
                        number = nz(u.number);
                    }
                    String have = Account.digits(prefix + number);
                    if (!want.isEmpty() && want.equals(have)) {
                        out.add(obj("name", st.nameOf(u.id), "number", number, "prefix", prefix));
                    }
                }
            }
        }
        return obj("statusCode", 200, "contacts", out);
    }
}
