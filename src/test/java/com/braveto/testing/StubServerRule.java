package com.braveto.testing;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.helolx.ble.BleServiceHelper;
import com.braveto.helolx.ble.LinkBleDevice;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.RestHelper;

import stubserver.StubServer;
import stubwatch.StubWatch;

/** Starts the server stand-in once for the test JVM (so its port stays the same) and points the app's setting at it. */
public class StubServerRule extends ExternalResource {

    private static StubServer server;

    public static synchronized StubServer server() throws IOException {
        if (server == null) {
            server = StubServer.start(0, new File("stubs/server/files"));
        }
        return server;
    }

    @Override
    protected void before() throws Throwable {
        PrefUtils.setString(RuntimeEnvironment.getApplication(), "server_url",
                "http://127.0.0.1:" + server().port() + "/");
    }

    /** Makes a new account on the server (PIN sign-in) and stores the ids as LoginHelper does; returns the user id. */
    public static String signIn() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        String email = "u" + UUID.randomUUID() + "@example.com";
        Map<String, String> p = new HashMap<>();
        p.put("action", "regist_helo");
        p.put("email", email);
        p.put("deviceid", "test-device");
        RestHelper.getInstance().postCall(c, HttpUtil.resolve(""), p);
        p.put("action", "confirm_reg_helo");
        p.put("pin", server().lastPin(email));
        String id = new JSONObject(RestHelper.getInstance().postCall(c, HttpUtil.resolve(""), p)).getString("UserIDHelo");
        PrefUtils.setString(c, "User_Info_UserId_Helo", id);
        PrefUtils.setString(c, "User_Info_UserId", id);
        PrefUtils.setInt(c, "agreed_terms", 1);
        PrefUtils.setBoolean(c, "from_php", true);
        return id;
    }

    /** Uploads one measurement the way the measure screens do (PHP API: userId, data=[{time ms, cmd, value, ...}], extra). */
    public static void upload(String userId, String cmd, String value, long timeMs) throws Exception {
        JSONObject m = new JSONObject().put("time", timeMs).put("cmd", cmd).put("value", value).put("rating", "0")
                .put("mac", "").put("latitude", "0").put("longitude", "0").put("quality", 2).put("extra", "");
        Map<String, String> p = new HashMap<>();
        p.put("userId", userId);
        p.put("data", new JSONArray().put(m).toString());
        p.put("extra", "");
        String r = RestHelper.getInstance().postCall(RuntimeEnvironment.getApplication(), HttpUtil.getPHPUrlWithAction(""), p);
        if (!r.contains("\"success\":1")) {
            throw new IllegalStateException("upload refused: " + r);
        }
    }

    /** Uploads one night as the watch's sleep events go up: {cmd "Sleep", sleepDetailNewVos [{groupIndex, begin, end, sleepType}]}. */
    public static void uploadSleep(String userId, String groupIndex, long[]... beginEndType) throws Exception {
        JSONArray events = new JSONArray();
        for (long[] e : beginEndType) {
            events.put(new JSONObject().put("cmd", "Sleep").put("userId", userId).put("groupIndex", groupIndex)
                    .put("beginSleepTimestamp", String.valueOf(e[0])).put("endSleepTimestamp", String.valueOf(e[1]))
                    .put("sleepType", String.valueOf(e[2])));
        }
        Map<String, String> p = new HashMap<>();
        p.put("userId", userId);
        p.put("data", new JSONArray().put(new JSONObject().put("cmd", "Sleep").put("time", beginEndType[0][0])
                .put("sleepDetailNewVos", events)).toString());
        p.put("extra", "");
        String r = RestHelper.getInstance().postCall(RuntimeEnvironment.getApplication(), HttpUtil.getPHPUrlWithAction(""), p);
        if (!r.contains("\"success\":1")) {
            throw new IllegalStateException("upload refused: " + r);
        }
    }

    /** Uploads an ECG as the ECG screen does: the same fields (time in s) and the wave file "ecgVedio", multipart. */
    public static void uploadEcg(String userId, String value, long timeS, String wave) throws Exception {
        JSONObject m = new JSONObject().put("time", timeS).put("cmd", "ECG").put("value", value).put("rating", "0")
                .put("mac", "").put("latitude", "0").put("longitude", "0").put("extra", "");
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("userId", userId)
                .addFormDataPart("data", new JSONArray().put(m).toString()).addFormDataPart("extra", "")
                .addFormDataPart("ecgVedio", "ecg.txt", RequestBody.create(MediaType.parse("text/plain"), wave)).build();
        Request request = new Request.Builder().url(HttpUtil.getPHPUrlWithAction("")).post(body).build();
        try (Response r = new OkHttpClient().newCall(request).execute()) {
            String text = r.body().string();
            if (!text.contains("\"success\":1")) {
                throw new IllegalStateException("upload refused: " + text);
            }
        }
    }

    /** Makes an account on the server by PIN sign-in (prefix "00cc" and number, as the sign-in screen sends them); returns its id. */
    public static String phoneUser(String prefix, String number, String name) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Map<String, String> p = new HashMap<>();
        p.put("action", "regist_helo");
        p.put("prefix", prefix);
        p.put("number", number);
        p.put("deviceid", "device-" + number);
        RestHelper.getInstance().postCall(c, HttpUtil.resolve(""), p);
        p.put("action", "confirm_reg_helo");
        p.put("pin", server().lastPin(prefix + number));
        String id = new JSONObject(RestHelper.getInstance().postCall(c, HttpUtil.resolve(""), p)).getString("UserIDHelo");
        p.clear();
        p.put("action", "personal_info");
        p.put("UserIDHelo", id);
        p.put("name", name);
        RestHelper.getInstance().postCall(c, HttpUtil.resolve(""), p);
        return id;
    }

    /** POSTs the key/value pairs to the PHP API as the app's RestHelper does; returns the answer. */
    public static JSONObject php(String... kv) throws Exception {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        return new JSONObject(RestHelper.getInstance().postCall(RuntimeEnvironment.getApplication(), HttpUtil.getPHPUrlWithAction(""), p));
    }

    /** follower asks to care for user (as WeCareAddUserFragment does) and user accepts; returns the relation id. */
    public static String follow(String follower, String user) throws Exception {
        String rel = php("appstatus", "0", "userId", follower, "friendId", user, "name", "", "msgContent", "").getString("friendsTableId");
        php("id", rel, "appstatus", "1");
        return rel;
    }

    /** Stores the signed-in state the way LoginHelper does. */
    public static void loggedIn(String id) {
        Context c = RuntimeEnvironment.getApplication();
        PrefUtils.setString(c, "User_Info_UserId_Helo", id);
        PrefUtils.setString(c, "User_Info_UserId", id);
        PrefUtils.setInt(c, "agreed_terms", 1);
        PrefUtils.setBoolean(c, "from_php", true);
    }

    /** Wi-Fi and mobile networks carrying their type names (NetConnectUtil compares the names; Robolectric's have none). */
    public static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                    NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            org.robolectric.Shadows.shadowOf(cm).setNetworkInfo(type, info);
        }
    }

    /**
     * Start of the current hour (ms): readings placed in it fall on today and in one hourly bucket. In the hour's first
     * 70 s it waits, so that readings placed up to a minute into the hour lie in the past (reports end at "now").
     */
    public static long thisHour() throws InterruptedException {
        java.util.Calendar c = java.util.Calendar.getInstance();
        while (c.get(java.util.Calendar.MINUTE) * 60 + c.get(java.util.Calendar.SECOND) < 70) {
            Thread.sleep(1000);
            c = java.util.Calendar.getInstance();
        }
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Runs the main looper until the condition holds (30 s at most, for slow machines). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 30 s");
            }
            Thread.sleep(20);
        }
    }

    public static final String MAC = "C0:FF:EE:00:00:01";

    /** The watch stand-in (model HeloLX), with the link and its state (process-wide statics) fresh for this test's application. */
    public static StubWatch watch() {
        return watch("HeloLX");
    }

    /** The same, for a watch of the given model (advertised name). */
    public static StubWatch watch(String model) {
        try {
            java.lang.reflect.Field f = LinkBleDevice.class.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        GlobalData.status_Connected = false;
        GlobalData.status_Connecting = false;
        GlobalData.status_Scanning = false;
        GlobalData.TOP_MAC = "";
        GlobalData.GET_BLE_NAME = "";
        GlobalData.POWER_BATTERY = 0;
        GlobalData.VERSION_FIRM = 0;
        ReflectionHelpers.setStaticField(BleServiceHelper.class, "last_update_check_time", 0L); // no firmware check in the last 30 s
        GlobalData.isOnPause = false;
        MainActivity.iOnBondListener = null;
        MyApplication.linkDevice = LinkBleDevice.getInstance(RuntimeEnvironment.getApplication());
        return new StubWatch(model, MAC);
    }

    /** The watch, bound before (pref Target) and connected through the app's scan. */
    public static StubWatch boundWatch() {
        return boundWatch("HeloLX");
    }

    public static StubWatch boundWatch(String model) {
        StubWatch w = watch(model);
        PrefUtils.setString(RuntimeEnvironment.getApplication(), "Target", MAC);
        MyApplication.scanLeDevice(RuntimeEnvironment.getApplication(), true);
        w.advertise();
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        return w;
    }

    /** The app started (MainActivity scans for the bound watch, pref Target); the watch connects and binding sets its clock. */
    public static org.robolectric.android.controller.ActivityController<MainActivity> startedWith(StubWatch w) {
        PrefUtils.setString(RuntimeEnvironment.getApplication(), "Target", MAC);
        org.robolectric.android.controller.ActivityController<MainActivity> main =
                org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        w.advertise();
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
