/*
 * Wraps one shared FinalHttp client behind a lazily created singleton and sends GET and multipart
 * POST requests whose string replies are parsed as JSON and reported through a
 * RequestTaskListener. initBeloffDataTools must run before getRequest or postRequest, because only
 * the constructor assigns the static finalHttp those methods use. Each request reports
 * onRequestStart, then any onRequestLoading progress, then either onRequestSuccess followed by
 * onRequestFinish, or onRequestFail followed by onRequestFinish. A reply that is not valid JSON is
 * sent down the failure path. getParameterMap and encodeByMD5 are standalone static helpers for
 * building parameter maps and MD5 hex strings.
 */
package com.braveto.w22.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.braveto.helolx.MyApplication;
import com.braveto.w22.utils.AppUtil;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.PHPHttpTask;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.TimeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class BleOffDataTools {
    /**
     * Single instance, created on the first initBeloffDataTools call and never replaced afterward.
     */
    private static BleOffDataTools BeloffDataTools;

    /**
     * Static client shared by every request, so headers added by the constructor or by postRequest
     * are set on the client as a whole rather than on one call.
     */
    private static FinalHttp finalHttp;

    private static ExecutorService threadPool = Executors.newCachedThreadPool();

    private final static String TAG = "ZAB";

    /**
     * Configures the shared client once, so the time-zone and VIP headers reflect their values at
     * the moment the singleton is first built.
     */
    private BleOffDataTools(Context context) {
        finalHttp = new FinalHttp();
        TimeZone timeZone = TimeZone.getDefault();
        long rawZoneTime = timeZone.getRawOffset();
        long summerTimeZone = timeZone.getDSTSavings();
        // time_zone is the raw offset plus the DST savings in milliseconds, and getDSTSavings
        // returns the zone's DST amount even outside summer time. A UTC+1 zone with one hour of
        // DST therefore sends 3600000 + 3600000 = 7200000 all year, while a zone without DST sends
        // only its raw offset.
        finalHttp.addHeader("time_zone", "" + (rawZoneTime + summerTimeZone));
        finalHttp.addHeader("time_dst", "" + summerTimeZone);

        finalHttp.addHeader("vipFlag", "" + MyApplication.Application_Vip);
        finalHttp.addHeader("device_info", AppUtil.deviceInfo());
        System.out.println(TimeUtils.offSetTimeZone() + "  |||  " + TimeUtils.offSetSummerTimeZone());
        // Timeout is 90 * 1000 = 90000 ms, and a retry count of 5 is handed to the library.
        finalHttp.configTimeout(90 * 1000);// 配置时间
        finalHttp.configRequestExecutionRetryCount(5);// 配置重试次数

    }

    /**
     * Synchronized so two threads racing on the first call cannot build two clients; later calls
     * ignore their context and return the existing instance.
     */
    public synchronized static BleOffDataTools initBeloffDataTools(Context context) {
        if (null == BeloffDataTools) {
            BeloffDataTools = new BleOffDataTools(context);
        }
        return BeloffDataTools;
    }

    /**
     * Callbacks carry the caller's requestCode so one listener can serve several requests;
     * onRequestFinish carries no code and follows both success and failure.
     */
    public interface RequestTaskListener<T> {
        void onRequestStart(int requestCode);

        void onRequestLoading(int requestCode, long count, long current);

        void onRequestSuccess(T t, int requestCode);

        void onRequestFinish();

        void onRequestFail(int requestCode);
    }

    /**
     * Sends params as request parameters. listener must be non-null, since every callback calls it
     * directly.
     */
    public void getRequest(final String url, final Map<String, String> params,
                           final int requestCode, final RequestTaskListener<JSONObject> listener) {
        AjaxParams ajaxParams = new AjaxParams(params);
        finalHttp.get(url, ajaxParams, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                Log.v(TAG, "onStart :" + url);
                listener.onRequestStart(requestCode);
                super.onStart();
            }

            @Override
            public void onLoading(long count, long current) {
                Log.v(TAG, "onLoading -count:" + count + " -current:" + current);
                listener.onRequestLoading(requestCode, count, current);
                super.onLoading(count, current);
            }

            @Override
            public void onSuccess(String t) {
                Log.v(TAG, "onSuccess :" + t);
                LoggingManager.getMeasurementsInstance().log(t);
                // Analysis JSON
                try {
                    // The request's own params map is stored under the key "params" in the parsed
                    // object, so the listener can tell which arguments produced this reply; a
                    // server field of that name is overwritten.
                    JSONObject jObject = new JSONObject(t);
                    jObject.put("params", params);
                    listener.onRequestSuccess(jObject, requestCode);
                    listener.onRequestFinish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Invalid JSON becomes a failure by calling this callback's own onFailure, so
                    // the listener gets onRequestFail and onRequestFinish instead of success;
                    // super.onSuccess below still runs afterward.
                    this.onFailure(null, 0, "decodeError!");
                }
                super.onSuccess(t);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                LoggingManager.getMeasurementsInstance().log(
                        t + "  errorNo " + errorNo + "  strMsg " + strMsg);
                Log.v(TAG, "78 onFailure :" + t + "  errorNo " + errorNo
                        + "  strMsg " + strMsg);
                listener.onRequestFail(requestCode);
                listener.onRequestFinish();
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * Builds a form from params plus one file part per entry of files, which may be null for a
     * plain form post. Unlike getRequest, the success object is passed on without a params entry.
     */
    public void postRequest(final String url, final Map<String, String> params, Map<String, File> files,
                            final int requestCode, final RequestTaskListener<JSONObject> listener) {
        final AjaxParams ajaxParams = new AjaxParams(params);

        if (files != null) {

            for (Map.Entry<String, File> entry : files.entrySet()) {
                String pathKey = entry.getKey();
                File file = entry.getValue();

                try {
                    // A file that cannot be opened is only logged and left out, and the request is
                    // still sent without that part.
                    ajaxParams.put(pathKey, file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

        }


        // The bearer token comes from preferences; when it is empty, no Authorization or
        // Content-Type header is added here.
        String bearerToken = PrefUtils.getString(MyApplication.mApplication, "bearer_token", "");
        if (!TextUtils.isEmpty(bearerToken)) {
            // add header to  FinnalHttp , if it's not empty
            finalHttp.addHeader("Authorization", "Bearer " + bearerToken);
            finalHttp.addHeader("Content-Type", "application/json");

        }

        finalHttp.post(url, ajaxParams,
                new AjaxCallBack<String>() {

                    public void onLoading(long count, long current) {
                        Log.v(TAG, "  postRequest   onLoading -count:" + count
                                + " current:" + current);
                        listener.onRequestLoading(requestCode, count, current);
                        super.onLoading(count, current);
                    }

                    // 成功后回调的方法
                    @Override
                    public void onSuccess(String t) {

                        LoggingManager.getHttpInstance().log(url);
                        LoggingManager.getHttpInstance().log(PHPHttpTask.convert(params));
                        LoggingManager.getHttpInstance().log(t);
                        // Analysis JSON
                        try {
                            JSONObject jObject = new JSONObject(t);
                            LoggingManager.getHttpInstance().log(PHPHttpTask.convert(params));
                            listener.onRequestSuccess(jObject, requestCode);
                            listener.onRequestFinish();
                        } catch (JSONException e) {
                            // A parse error is written to the general log and then handled as a
                            // failure, the same way as in getRequest.
                            LoggingManager.getInstance().log(e);
                            e.printStackTrace();
                            this.onFailure(null, 0, "decodeError!");
                        }


                        super.onSuccess(t);
                    }

                    // 访问失败
                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        // Logs url, params, the throwable and errorNo to the HTTP log before
                        // notifying the listener; strMsg is passed only to super.
                        LoggingManager.getHttpInstance().log(url);
                        LoggingManager.getHttpInstance().log(PHPHttpTask.convert(params));
                        LoggingManager.getHttpInstance().log(String.valueOf(t));
                        LoggingManager.getHttpInstance().log(errorNo+"");
                        LoggingManager.getHttpInstance().log(String.valueOf(t));
                        listener.onRequestFail(requestCode);
                        listener.onRequestFinish();
                        super.onFailure(t, errorNo, strMsg);
                    }

                    @Override
                    public void onStart() {
                        Log.e(TAG, " postRequest onStart :" + url);
                        listener.onRequestStart(requestCode);
                        super.onStart();
                    }
                });
    }

    /**
     * 参数组装
     */
    public static Map<String, String> getParameterMap(String[] keys,
                                                      String... values) {
        // Pairs keys[i] with values[i], so values needs at least keys.length entries and any extra
        // values are ignored. A repeated key keeps its last value: keys {a,a} with values {1,2}
        // gives {a=2}.
        Map<String, String> paramsMap = new HashMap<String, String>();

        for (int i = 0; i < keys.length; i++) {
            paramsMap.put(keys[i], values[i]);
        }

        return paramsMap;
    }

    /**
     * MD5摘要，返回小写的十六进制字符串。
     */
    public static String encodeByMD5(String originString) {
        // Digits are uppercase here and lowercased at the end, so the 16-byte digest yields 32
        // lowercase hex characters.
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F'};
        if (originString != null) {
            try {
                //创建具有指定算法名称的信息摘要。
                MessageDigest md = MessageDigest.getInstance("MD5");
                //使用指定的 byte 数组对摘要进行最后更新，然后完成摘要计算。
                byte[] results = md.digest(originString.getBytes("UTF-8"));
                //将得到的字节数组变成字符串返回
                StringBuilder resultSb = new StringBuilder();
                for (int i = 0; i < 16; i++) {
                    // The & 0x0f mask is needed because the byte is sign-extended to int. Byte
                    // 0xAB becomes 0xFFFFFFAB, and >>> 4 gives 0x0FFFFFFA, which masks to 0xA and
                    // so 'A'. The low nibble gives 'B', and after lowercasing this byte
                    // contributes "ab".
                    resultSb.append(hexDigits[(results[i] >>> 4) & 0x0f]);    // 高4位变换
                    resultSb.append(hexDigits[results[i] & 0x0f]);    // 低四位变换
                }
                return new String(resultSb).toLowerCase();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Returns null both for null input and when digesting or encoding throws.
        return null;
    }
}
