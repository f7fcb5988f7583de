/*
 * Builds URLs and form parameters for the servlet server and sends the requests. Most request
 * methods fill a HashMap and pass it to post, which adds the time-zone headers, calls RestHelper
 * and turns an empty reply into null; the ECG wave download opens its own HttpURLConnection so it
 * can read raw bytes. Statistics parameter sets start from a local Calendar: dayStart, weekStart
 * or monthStart gives the period start, statistics adds the period length and sends both ends in
 * seconds. The class keeps no fields, so the singleton only groups the methods.
 */
package com.braveto.w22.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.braveto.helolx.MyApplication;
import com.braveto.w22.constant.MainDataList;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.utils.TimeUtils;
import com.braveto.w22.utils.UserInformationUtils;

import org.apache.http.NameValuePair;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Requests of the servlet server (actions such as "getBp.do" or "friends/....action", under
 * HttpUtil's base URL) and the parameter sets of the report requests. Every request method
 * blocks (call it off the main thread) and returns the reply body, or null when no reply came.
 * Timestamps sent are Unix seconds; time_zone is the local offset (raw + DST) in ms.
 */
public class HttpUrlRequest {

    private static final String TAG = "HttpUrlRequest";

    /**
     * One day in ms; getMapForStartEnd compares spans against it.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static HttpUrlRequest httpUrlRequest;

    private HttpUrlRequest() {
    }

    /**
     * Created on first call; synchronized so concurrent first calls get the same instance.
     */
    public static synchronized HttpUrlRequest getInstance() {
        if (httpUrlRequest == null) {
            httpUrlRequest = new HttpUrlRequest();
        }
        return httpUrlRequest;
    }

    // ---- URLs ----

    public String getUriRead(String action) {
        // Read actions use HttpUtil's read base; write actions use getURLWithActionNameWrite
        // through getUriWrite or getUriWriteString.
        return HttpUtil.getURLWithActionNameRead(trim(action));
    }

    /**
     * Appends the write URL of action to sb and returns sb.
     */
    public StringBuilder getUriWrite(String action, StringBuilder sb) {
        // The caller's builder is extended and returned, so whatever it already holds stays in
        // front of the URL.
        return sb.append(HttpUtil.getURLWithActionNameWrite(trim(action)));
    }

    /**
     * A new builder holding the read URL, for callers that keep appending to it.
     */
    public StringBuilder getUriReadWeCare(String action) {
        return new StringBuilder(HttpUtil.getURLWithActionNameRead(trim(action)));
    }

    /**
     * UV and oxygen statistics use the read URL; their parameters come from getUVOxygenMap.
     */
    public String getUVUri() {
        return getUriRead("findUvStatisticsByGroupType.action");
    }

    public String getOxygenUri() {
        return getUriRead("findOxygenStatisticsByGroupType.action");
    }

    // ---- parameter sets of the statistics requests ----

    /**
     * Today, grouped by hour.
     */
    public HashMap<String, String> getMapDaily() {
        // Each no-argument form passes System.currentTimeMillis, so the period is the one
        // containing now.
        return getMapDaily(System.currentTimeMillis());
    }

    /**
     * The day of time (ms), grouped by hour.
     */
    public HashMap<String, String> getMapDaily(long time) {
        // The end is the last second of the same day: statistics adds one day to the start and
        // takes 1000 ms off, e.g. 00:00:00 to 23:59:59.
        return statistics(dayStart(time), Calendar.DAY_OF_MONTH, 1, "hour", true);
    }

    public HashMap<String, String> getMapDailyPhp() {
        return getMapDailyPhp(System.currentTimeMillis());
    }

    /**
     * As getMapDaily, without the time-zone fields (the PHP requests send them as headers).
     */
    public HashMap<String, String> getMapDailyPhp(long time) {
        return statistics(dayStart(time), Calendar.DAY_OF_MONTH, 1, "hour", false);
    }

    /**
     * This week (Sunday to Saturday), grouped by day.
     */
    public HashMap<String, String> getMapWeekly() {
        return getMapWeekly(System.currentTimeMillis());
    }

    /**
     * The week (Sunday to Saturday) of time (ms), grouped by day.
     */
    public HashMap<String, String> getMapWeekly(long time) {
        // Seven days from the Sunday found by weekStart; e.g. any Wednesday gives Sunday 00:00:00
        // to Saturday 23:59:59 of that week.
        return statistics(weekStart(time), Calendar.DAY_OF_MONTH, 7, "day", true);
    }

    public HashMap<String, String> getMapWeeklyPhp() {
        return getMapWeeklyPhp(System.currentTimeMillis());
    }

    public HashMap<String, String> getMapWeeklyPhp(long time) {
        return statistics(weekStart(time), Calendar.DAY_OF_MONTH, 7, "day", false);
    }

    /**
     * This month, grouped by day.
     */
    public HashMap<String, String> getMapMonthly() {
        return getMapMonthly(System.currentTimeMillis());
    }

    /**
     * The month of time (ms), grouped by day.
     */
    public HashMap<String, String> getMapMonthly(long time) {
        // Adds one calendar month to the first of the month, so the end follows the month's real
        // length, e.g. 1 February to the last second of 28 or 29 February.
        return statistics(monthStart(time), Calendar.MONTH, 1, "day", true);
    }

    public HashMap<String, String> getMapMonthlyPhp() {
        return getMapMonthlyPhp(System.currentTimeMillis());
    }

    public HashMap<String, String> getMapMonthlyPhp(long time) {
        return statistics(monthStart(time), Calendar.MONTH, 1, "day", false);
    }

    /**
     * From the start of the day of end (ms) to end, grouped by hour.
     */
    public HashMap<String, String> getMapForEndDate(long end) {
        // Only the start is rounded to midnight; end is sent as given, in seconds.
        return statistics(dayStart(end).getTimeInMillis(), end, "hour", true);
    }

    /**
     * start to end (ms); grouped by hour when they span at most one day, else by day.
     */
    public HashMap<String, String> getMapForStartEnd(long start, long end) {
        // A span of exactly DAY still counts as hourly: e.g. start 0 and end 86400000 give "hour",
        // one millisecond more gives "day".
        return getMapForStartEnd(start, end, end - start <= DAY ? "hour" : "day");
    }

    public HashMap<String, String> getMapForStartEnd(long start, long end, String groupType) {
        // Unlike the period methods, neither end is rounded to a boundary; both are only divided
        // by 1000.
        return statistics(start, end, groupType, true);
    }

    /**
     * UV / oxygen statistics from start to end, in seconds when inSeconds, else in ms.
     */
    public HashMap<String, String> getUVOxygenMap(long start, boolean inSeconds, long end) {
        // Seconds are scaled to ms here because statistics divides by 1000 again; e.g. start 1000
        // becomes 1000000 ms and is sent back as 1000.
        if (inSeconds) {
            start *= 1000;
            end *= 1000;
        }
        return getMapForStartEnd(start, end);
    }

    /**
     * Shared by ListFollower and ListFollowing; the three strings are passed through unchanged.
     */
    public Map<String, String> ListFollowingParams(String userId, String pageNumber, String pageSize) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        return params;
    }

    // ---- version checks ----

    /**
     * Parses a version answer into {"statusCode": Integer, "data": clazz or null}; null when it
     * is not JSON.
     */
    public <T> Map<String, Object> getSingleObjectResolutionForApp(Context context, String json,
                                                                  Class<T> clazz) {
        return JsonUtil.parseHttpClazzForApp(context, json, clazz);
    }

    /**
     * Firmware check: newest release for appType codeType newer than version.
     */
    public Map<String, Object> queryVersionUpdataAction(Context context, int version, int code,
                                                        int codeType, String action) {
        // All values go out as decimal strings; code is the field the app check does not send.
        Map<String, String> params = new HashMap<String, String>();
        params.put("versionCode", String.valueOf(version));
        params.put("code", String.valueOf(code));
        params.put("appType", String.valueOf(codeType));
        return version(context, post(context, getUriRead(action), params));
    }

    /**
     * App check: newest release for appType newer than versionCode.
     */
    public Map<String, Object> queryVersionUpdataAPPAction(Context context, int versionCode,
                                                           int appType, String action) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("versionCode", String.valueOf(versionCode));
        params.put("appType", String.valueOf(appType));
        return version(context, post(context, getUriRead(action), params));
    }

    private Map<String, Object> version(Context context, String json) {
        // No reply means no map, so callers must check for null before reading statusCode.
        if (json == null) {
            return null;
        }
        return JsonUtil.parseHttpClazzForApp(context, json,
                com.braveto.w22.constant.VerisonInfo.class);
    }

    // ---- measurements ----

    /**
     * The last days of a user: {"lenth", "datedata", "data0".."dataN"} as
     * JsonUtil.parseHttpTypeReference gives it (each dataN a list of MainDataList); null on
     * failure.
     */
    public Map<String, Object> queryUserMainDataUp(Context context, String userId, String action) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        // Read URL with userId as the only parameter; no reply gives null before any parsing.
        String json = post(context, getUriRead(action), params);
        if (json == null) {
            return null;
        }
        try {
            // The TypeReference makes the parser read each day's list as a CopyOnWriteArrayList of
            // MainDataList.
            return JsonUtil.parseHttpTypeReference(context, json,
                    new TypeReference<CopyOnWriteArrayList<MainDataList>>() {
                    });
        } catch (JSONException e) {
            // A parse failure is printed and reported as null, the same as no reply.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uploads one reading; returns the answer's statusCode (1 = saved), -1 on failure.
     */
    public int queryUserMainDataload(Context context, String userId, String measuredate,
                                     String measuretype, String measureData, String action) {
        // The short form sends no rating, latitude or longitude.
        return queryUserMainDataload(context, userId, measuredate, measuretype, measureData,
                null, null, null, action);
    }

    public int queryUserMainDataload(Context context, String userId, String measuredate,
                                     String measuretype, String measureData, String rating,
                                     String latitude, String longitude, String action) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("measuredate", measuredate);
        params.put("measuretype", measuretype);
        params.put("measureData", measureData);
        // rating decides whether the location is sent; latitude and longitude go out with it even
        // when they are null.
        if (rating != null) {
            params.put("rating", rating);
            params.put("latitude", latitude);
            params.put("longitude", longitude);
        }
        // Sent to the write URL; statusCode turns no reply or unreadable JSON into -1.
        return statusCode(post(context, getUriWriteString(action), params));
    }

    public void postECG2Server2(Context context, String userId, String rating, String measuredate,
                                String measuretype, String measureData, String action) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("rating", rating);
        params.put("measuredate", measuredate);
        params.put("measuretype", measuretype);
        params.put("measureData", measureData);
        // The reply is not looked at, so the caller cannot tell whether the upload arrived.
        post(context, getUriWriteString(action), params);
    }

    /**
     * One day of a user (userId, date "yyyy-MM-dd").
     */
    public String queryMainStepsDataUp(Context context, String userId, String date, String action) {
        Map<String, String> params = new HashMap<String, String>();
        // An empty or null userId falls back to the signed-in user.
        params.put("userId", userId(context, userId));
        params.put("measuredate", date);
        return post(context, getUriRead(action), params);
    }

    public String getEcgFromServer(Context context, String userId, String date, String action) {
        // Same request as queryMainStepsDataUp, with the action given.
        return queryMainStepsDataUp(context, userId, date, action);
    }

    /**
     * A report of the signed-in user; page is the page (or report) number.
     */
    public String queryAllFriendsData(Context context, String page, String action) {
        Map<String, String> params = new HashMap<String, String>();
        // userId is the signed-in user; callers choose only page and action.
        params.put("userId", UserInformationUtils.getUserIDLocal(context));
        params.put("page", page);
        return post(context, getUriRead(action), params);
    }

    /**
     * As above, for the day of time (ms) when selected is true.
     */
    public String queryAllFriendsData(Context context, String page, String action, long time,
                                      boolean selected) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", UserInformationUtils.getUserIDLocal(context));
        params.put("page", page);
        if (selected) {
            // Sent in seconds, e.g. 1500000000123 ms becomes 1500000000; without selected the
            // server gets no time field.
            params.put("time", String.valueOf(time / 1000));
        }
        return post(context, getUriRead(action), params);
    }

    /**
     * POSTs the caller's parameters to action.
     */
    public String queryAllFriendsData1(Context context, List<? extends NameValuePair> pairs,
                                       String action) {
        // A name given twice keeps its last value, because toMap puts the pairs into a HashMap in
        // list order.
        return post(context, getUriRead(action), toMap(pairs));
    }

    /**
     * Same as queryAllFriendsData1, with a concrete list type.
     */
    public String get3daysData20170802(Context context, List<NameValuePair> pairs, String action) {
        return post(context, getUriRead(action), toMap(pairs));
    }

    /**
     * A page of the list of a user ("" = the signed-in user) with "page".
     */
    public String getEcgWeekData(Context context, String userId, String page, String action) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId(context, userId));
        params.put("page", page);
        return post(context, getUriRead(action), params);
    }

    /**
     * A page of the list of the signed-in user with "pageNumber" and "pageSize" ("" = server
     * default).
     */
    public String getEcgWeekData1(Context context, String pageSize, String pageNumber, String action) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", UserInformationUtils.getUserIDLocal(context));
        params.put("pageSize", pageSize);
        params.put("pageNumber", pageNumber);
        return post(context, getUriRead(action), params);
    }

    public String queryFirmWareRequestData(Context context, String appType, String action) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appType", appType);
        return post(context, getUriRead(action), params);
    }

    /**
     * The ECG wave of one measurement: gzip bytes, returned as ISO-8859-1 text for
     * ZipUtil.uncompress.
     */
    public String ecgDataYSFromServer(Context context, String ecgId, String userId, String action) {
        Map<String, String> params = new HashMap<String, String>();
        // Both ids go out as given; a null becomes an empty form value in formBody.
        params.put("ecgId", ecgId);
        params.put("userId", userId);
        HttpURLConnection connection = null;
        try {
            // Opened directly rather than through post so the reply can be read as raw bytes.
            connection = (HttpURLConnection) new URL(getUriRead(action)).openConnection();
            // 60 s for connecting and for each read; a timeout raises an IOException, which
            // returns null.
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Set by hand because this request does not go through post.
            connection.setRequestProperty("time_zone", TimeUtils.offSetTimeZone());
            connection.setRequestProperty("time_dst", TimeUtils.offSetSummerTimeZone());
            OutputStream out = connection.getOutputStream();
            out.write(formBody(params).getBytes("UTF-8"));
            out.close();
            // Any status other than 200 is treated as no reply.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            // The whole reply is collected in memory before conversion.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream; each chunk is copied as raw bytes without
            // decoding.
            while ((n = in.read(buffer)) >= 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // ISO-8859-1 maps each byte to the char with the same value 0 to 255, so the gzip
            // bytes can be recovered exactly from the string.
            return bytes.toString("ISO-8859-1");
        } catch (IOException e) {
            // Connection, timeout and read errors are logged and reported as null, like a bad
            // status.
            Log.e(TAG, "ecgDataYSFromServer " + e);
            return null;
        } finally {
            // Runs on every path, including the early return on a bad status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // ---- We-Care ----

    public String AddFrends(Context context, String name, String friendId, String clientUserId,
                            String appstatus, String userId, String msgContent, String action) {
        // A friend request: every field is passed unchanged to the write URL.
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        params.put("friendId", friendId);
        params.put("clientUserId", clientUserId);
        params.put("appstatus", appstatus);
        params.put("userId", userId);
        params.put("msgContent", msgContent);
        return post(context, getUriWriteString(action), params);
    }

    /**
     * Accepts ("1") or refuses ("0") the request id of friendId.
     */
    public String addFriendsResponse(Context context, String friendId, String id, String appstatus,
                                     String action) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("friendId", friendId);
        params.put("id", id);
        params.put("appstatus", appstatus);
        return post(context, getUriWriteString(action), params);
    }

    public String DeleteFrends(Context context, String userId, String friendsTableId, String action) {
        // DeleteFrends, FollowerDeleteFrends and deleteSomeone2ServerWecareDetail send the same
        // two fields; only the action differs.
        return friendRelation(context, userId, friendsTableId, action);
    }

    public String FollowerDeleteFrends(Context context, String userId, String friendsTableId,
                                       String action) {
        return friendRelation(context, userId, friendsTableId, action);
    }

    public String deleteSomeone2ServerWecareDetail(Context context, String userId,
                                                   String friendsTableId, String action) {
        return friendRelation(context, userId, friendsTableId, action);
    }

    /**
     * Sets the name I give a friend (remarks) or a follower (followerRemarks).
     */
    public String remarkNickName2ServerWecareDetail(Context context, String userId,
                                                    String friendsTableId, String remarks,
                                                    String followerRemarks, String action) {
        // Both remark fields are put in the map every time; HashMap accepts a null for either.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("friendsTableId", friendsTableId);
        params.put("remarks", remarks);
        params.put("followerRemarks", followerRemarks);
        return post(context, getUriWriteString(action), params);
    }

    /**
     * A page of the people who follow userId.
     */
    public String ListFollower(Context context, String userId, String pageNumber, String pageSize,
                               String action) {
        // ListFollower and ListFollowing send identical parameters; which list comes back depends
        // only on action.
        return post(context, getUriRead(action), ListFollowingParams(userId, pageNumber, pageSize));
    }

    /**
     * A page of the people userId follows.
     */
    public String ListFollowing(Context context, String userId, String pageNumber, String pageSize,
                                String action) {
        return post(context, getUriRead(action), ListFollowingParams(userId, pageNumber, pageSize));
    }

    public String finduserinfobyclientuserid(Context context, String clientUserId, String action) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientUserId", clientUserId);
        return post(context, getUriRead(action), params);
    }

    public String giveUserDataToServer(Context context, String email, String userName,
                                       String password, String tel, String userIdHelo, String sex,
                                       String action) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("userName", userName);
        params.put("password", password);
        params.put("tel", tel);
        params.put("UserIDHelo", userIdHelo);
        params.put("sex", sex);
        // Account data goes to HttpUtil's login URL, not the read or write one; the key here is
        // spelled "UserIDHelo".
        return post(context, HttpUtil.getURLWithActionNameLogin(trim(action)), params);
    }

    // ---- notifications ----

    /**
     * Asks the server to notify the guardians (and, with toFollowersFlag "1", the followers).
     */
    public String guardianSOSEmail(Context context, String userId, String title, String content,
                                   String sosFlag, String toFollowersFlag, String action) {
        // toFollowersFlag widens the recipients; sosFlag and the texts are passed through
        // unchanged.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("title", title);
        params.put("content", content);
        params.put("sosFlag", sosFlag);
        params.put("toFollowersFlag", toFollowersFlag);
        return post(context, getUriWriteString(action), params);
    }

    public String getSOSEmail2Server(Context context, String userId, String content, String subject,
                                     String payload, String title, String action) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("content", content);
        params.put("subject", subject);
        params.put("payload", payload);
        params.put("title", title);
        return post(context, getUriWriteString(action), params);
    }

    // ---- helpers ----

    private String friendRelation(Context context, String userId, String friendsTableId,
                                  String action) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("friendsTableId", friendsTableId);
        return post(context, getUriWriteString(action), params);
    }

    private String getUriWriteString(String action) {
        return HttpUtil.getURLWithActionNameWrite(trim(action));
    }

    /**
     * Actions are relative to the base URL; a leading "/" is dropped.
     */
    private static String trim(String action) {
        // A null action is returned as null.
        return action != null && action.startsWith("/") ? action.substring(1) : action;
    }

    /**
     * Form POST with the time-zone headers of the servlet server; null when no reply came.
     */
    private String post(Context context, String url, Map<String, String> params) {
        // Every request sent through here carries time_zone and time_dst headers from TimeUtils.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("time_zone", TimeUtils.offSetTimeZone());
        headers.put("time_dst", TimeUtils.offSetSummerTimeZone());
        String result = RestHelper.getInstance().postCallWithHeader(context, url, params, headers);
        // An empty reply becomes null, so callers check only for null.
        return TextUtils.isEmpty(result) ? null : result;
    }

    /**
     * Used where an empty userId means the signed-in user.
     */
    private static String userId(Context context, String userId) {
        return TextUtils.isEmpty(userId) ? UserInformationUtils.getUserIDLocal(context) : userId;
    }

    /**
     * -1 stands for no usable answer; other values are the server's statusCode.
     */
    private static int statusCode(String json) {
        if (json == null) {
            return -1;
        }
        try {
            // getInt also throws when statusCode is missing or not numeric; each failure maps to
            // -1.
            return new JSONObject(json).getInt("statusCode");
        } catch (JSONException e) {
            return -1;
        }
    }

    private static Map<String, String> toMap(List<? extends NameValuePair> pairs) {
        Map<String, String> params = new HashMap<String, String>();
        // A null list gives an empty map, so the request is still sent, without parameters.
        if (pairs != null) {
            for (NameValuePair pair : pairs) {
                params.put(pair.getName(), pair.getValue());
            }
        }
        return params;
    }

    /**
     * Declares IOException only because URLEncoder.encode declares UnsupportedEncodingException;
     * UTF-8 is supported on every Java platform.
     */
    private static String formBody(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Pairs are joined with & in HashMap order; keys and values are URL-encoded as UTF-8 and a
        // null value is sent empty, e.g. ecgId "7 a" gives ecgId=7+a.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Statistics parameters: userId, begingTimestamp / endTimestamp (s), groupType, and with
     * withZone the time_zone / time_dst fields.
     */
    private HashMap<String, String> statistics(long startMillis, long endMillis, String groupType,
                                               boolean withZone) {
        HashMap<String, String> params = new HashMap<String, String>();
        // userId comes from the application, not from a caller, so these sets describe the
        // signed-in user.
        params.put("userId", UserInformationUtils.getUserIDLocal(MyApplication.getInstance()));
        // Integer division truncates to whole seconds, e.g. 1500000000999 becomes 1500000000.
        params.put("begingTimestamp", String.valueOf(startMillis / 1000));
        params.put("endTimestamp", String.valueOf(endMillis / 1000));
        params.put("groupType", groupType);
        if (withZone) {
            params.put("time_zone", TimeUtils.offSetTimeZone());
            params.put("time_dst", TimeUtils.offSetSummerTimeZone());
        }
        return params;
    }

    /**
     * Statistics parameters from start up to the second before start + amount field units.
     */
    private HashMap<String, String> statistics(Calendar start, int field, int amount,
                                               String groupType, boolean withZone) {
        long begin = start.getTimeInMillis();
        // Moves the Calendar passed in; every caller passes a fresh one from dayStart, weekStart
        // or monthStart.
        start.add(field, amount);
        // Taking 1000 ms off makes the end the last whole second before the next period, so
        // adjacent periods do not share a second.
        return statistics(begin, start.getTimeInMillis() - 1000, groupType, withZone);
    }

    private static Calendar dayStart(long time) {
        // Uses the device's default time zone, so the boundaries are local midnights.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static Calendar weekStart(long time) {
        Calendar c = dayStart(time);
        // Calendar.SUNDAY is 1 and DAY_OF_WEEK runs 1 to 7, so this moves back 0 to 6 days, e.g.
        // Wednesday (4) gives -3; the locale's first day of week plays no part.
        c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
        return c;
    }

    private static Calendar monthStart(long time) {
        Calendar c = dayStart(time);
        // dayStart already set midnight; only the day of the month changes here.
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c;
    }
}
