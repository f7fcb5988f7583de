// Account service of the server stand-in: sign-in with PIN, profile, user lookup, partner link, devices, token, terms.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;

import static stubserver.Store.nz;
import static stubserver.Store.obj;

class Account {

    /** The profile fields get_profile returns and personal_info stores. */
    static final String[] PROFILE = {"name", "surname", "datebirth", "weight", "um_weight", "height", "um_height",
            "country", "race", "email", "gender", "orientation", "hand", "intPhonePrefix", "phoneNumber", "bloodGroup",
            "bloodPressureMax", "bloodPressureMin"};

    private final Store st;
    private final SecureRandom random = new SecureRandom();

    Account(Store st) {
        this.st = st;
    }

    /** Requests carrying the form field "action". */
    JsonObject handle(StubServer.Req r) {
        String action = r.get("action");
        switch (action) {
            case "externallogin":
            case "regist_helo":
                return register(r);
            case "confirm_reg_helo":
                return confirm(r);
            case "req_callback_email":
            case "req_callback":
                return resend(r);
            case "get_profile":
                return getProfile(r);
            case "personal_info":
                return saveProfile(r);
            case "we-care":
                return findUser(r);
            case "joinhelo":
                return partner(r);
            case "get_info_deviceid":
                return wgnList(r);
            case "add_deviceidinfo":
                return wgnAdd(r);
            case "get_flag_we-care":
                return obj("success", "1", "wecare", "0", "flagTrial", "0");
            default:
                return obj("success", 0, "message", "unknown action " + action);
        }
    }

    private static String account(StubServer.Req r) {
        String email = r.get("email");
        if (email != null && !email.trim().isEmpty()) {
            return email.trim().toLowerCase();
        }
        return nz(r.get("prefix")).trim() + nz(r.get("number")).trim();
    }

    private String newPin(String account, StubServer.Req r, Store.User u) {
        String deviceId = r.get("deviceid");
        String pin = String.format("%06d", random.nextInt(1000000));
        Store.Pending p = new Store.Pending();
        p.account = account;
        p.prefix = nz(r.get("prefix")).trim();
        p.number = nz(r.get("number")).trim();
        p.pin = pin;
        p.userId = u != null ? u.id : 0;
        p.isNew = u == null || !u.verified;
        st.pending.put(nz(deviceId), p);
        st.lastPin.put(account, pin);
        // The PIN only goes to this log, where a tester can read it; nothing here sends it to the
        // account's email or phone.
        StubServer.log("PIN for " + account + ": " + pin);
        return pin;
    }

    /** success 2 when this account was already verified on this device, else 1 and a new PIN. */
    private JsonObject register(StubServer.Req r) {
        String account = account(r);
        if (account.isEmpty()) {
            return obj("success", 0, "message", "email or number required");
        }
        Store.User u = st.userByAccount(account);
        String device = nz(r.get("deviceid"));
        if (u != null && u.verified && u.devices.contains(device)) {
            return obj("success", 2, "UserIDHelo", String.valueOf(u.id));
        }
        newPin(account, r, u);
        return obj("success", 1, "update", u != null && u.verified ? "1" : "0");
    }

    private JsonObject confirm(StubServer.Req r) {
        String device = nz(r.get("deviceid"));
        Store.Pending p = st.pending.get(device);
        if (p == null || !p.pin.equals(nz(r.get("pin")).trim())) {
            return obj("success", 0, "message", "wrong pin");
        }
        st.pending.remove(device);
        Store.User u = st.userByAccount(p.account);
        if (u == null) {
            u = new Store.User();
            u.id = st.nextUser++;
            if (p.account.contains("@")) {
                u.email = p.account;
                u.profile.put("email", p.account);
            } else {
                u.prefix = p.prefix;
                u.number = p.number;
            }
            st.users.put(u.id, u);
        }
        u.verified = true;
        u.devices.add(device);
        return obj("success", 1, "UserIDHelo", String.valueOf(u.id));
    }

    private JsonObject resend(StubServer.Req r) {
        String account = account(r);
        Store.Pending old = st.pending.get(nz(r.get("deviceid")));
        if (account.isEmpty() && old != null) {
            account = old.account;
        }
        if (account.isEmpty()) {
            return obj("success", 0);
        }
        newPin(account, r, st.userByAccount(account));
        return obj("success", 1);
    }

    private JsonObject getProfile(StubServer.Req r) {
        Store.User u = st.user(r.userId());
        if (u == null) {
            return obj("success", 0, "message", "no such user");
        }
        JsonObject o = obj("success", 1, "UserIDHelo", String.valueOf(u.id));
        for (String k : PROFILE) {
            String v = u.profile.get(k);
            if (v == null && "email".equals(k)) {
                v = u.email;
            }
            o.addProperty(k, nz(v));
        }
        return o;
    }

    private JsonObject saveProfile(StubServer.Req r) {
        Store.User u = st.user(r.userId());
        if (u == null) {
            return obj("success", 0, "message", "no such user");
        }
        for (String k : PROFILE) {
            if (r.p.containsKey(k)) {
                u.profile.put(k, r.get(k));
            }
        }
        return obj("success", 1);
    }

    /** we-care: a registered user by email or phone. */
    private JsonObject findUser(StubServer.Req r) {
        String account = account(r);
        Store.User u = st.userByAccount(account);
        if (u == null) {
            String digits = digits(account);
            for (Store.User x : st.users.values()) {
                String phone = digits(nz(x.profile.get("intPhonePrefix")) + nz(x.profile.get("phoneNumber")));
                if (!digits.isEmpty() && (digits.equals(phone) || digits.equals(digits(Store.accountOf(x))))) {
                    u = x;
                    break;
                }
            }
        }
        if (u == null || !u.verified) {
            return obj("success", 0);
        }
        return obj("success", 1, "name", st.nameOf(u.id), "UserIDHelo", String.valueOf(u.id));
    }

    static String digits(String s) {
        String d = nz(s).replaceAll("\\D", "");
        return d.startsWith("00") ? d.substring(2) : d;
    }

    /** joinhelo: link to a partner account (task getHelo / setHelo / unlinkHelo). */
    private JsonObject partner(StubServer.Req r) {
        Store.User u = st.user(Store.toInt(r.get("UserIDHelo")));
        if (u == null) {
            return obj("result", 0, "message", "no such user");
        }
        String task = nz(r.get("task"));
        if ("setHelo".equals(task)) {
            u.partnerName = r.get("username");
            return obj("result", 1, "message", "linked " + u.partnerName);
        }
        if ("unlinkHelo".equals(task)) {
            u.partnerName = null;
            return obj("result", 1, "message", "unlinked");
        }
        if (u.partnerName == null) {
            return obj("result", 0, "message", "not linked");
        }
        return obj("result", 1, "data", obj("username", u.partnerName, "userId", String.valueOf(u.id)));
    }

    private JsonObject wgnList(StubServer.Req r) {
        Store.User u = st.user(Store.toInt(r.get("UserIDHelo")));
        JsonArray list = new JsonArray();
        if (u != null) {
            for (Map.Entry<String, Map<String, String>> e : u.wgnDevices.entrySet()) {
                if (e.getValue().get("wgnid").equals(nz(r.get("wgnid")))) {
                    list.add(obj("deviceIdHelo", e.getKey(), "nomedevice", e.getValue().get("nomedevice")));
                }
            }
        }
        return obj("success", u == null ? 0 : 1, "devicelist", list);
    }

    private JsonObject wgnAdd(StubServer.Req r) {
        Store.User u = st.user(Store.toInt(r.get("UserIDHelo")));
        if (u == null || nz(r.get("deviceIdHelo")).isEmpty()) {
            return obj("success", 0);
        }
        Map<String, String> d = new java.util.HashMap<>();
        d.put("wgnid", nz(r.get("wgnid")));
        d.put("nomedevice", nz(r.get("nomedevice")));
        u.wgnDevices.put(r.get("deviceIdHelo"), d);
        return obj("success", 1);
    }

    /** Requests no other family claimed: probe (GET, no parameters), bearer token (POST, no parameters), terms ({userId[, tcFlag]}). */
    JsonObject handleToken(StubServer.Req r) {
        if (r.p.isEmpty() && "GET".equals(r.method)) {
            return obj("statusCode", 200, "success", 1);
        }
        if (r.p.isEmpty() || (r.p.size() == 1 && r.p.containsKey(""))) {
            String token = UUID.randomUUID().toString().replace("-", "");
            st.tokens.add(token);
            return obj("statusCode", 200, "token", token);
        }
        if (r.p.containsKey("userId") && (r.p.size() == 1 || (r.p.size() == 2 && r.p.containsKey("tcFlag")))) {
            Store.User u = st.user(r.userId());
            if (u == null) {
                return obj("statusCode", 404, "message", "no such user");
            }
            if (r.p.containsKey("tcFlag")) {
                u.terms = Store.toInt(r.get("tcFlag"));
                return obj("statusCode", 200, "TCStatus", u.terms);
            }
            return obj("statusCode", 200, "TCStatus", u.terms);
        }
        return obj("statusCode", 400, "success", 0, "message", "unknown request " + r.p.keySet());
    }
}
