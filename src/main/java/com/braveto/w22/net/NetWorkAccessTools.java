/*
 * Sends GET and POST requests through one static FinalHttp client and turns each response into
 * RequestTaskListener callbacks, while writing URLs, parameters, bodies and failures to the app's
 * log instances. initNetWorkAccessTools must come first: it creates the singleton, whose
 * constructor builds and configures the shared client that the request methods use. Success bodies
 * are parsed as JSON and get the request parameters added under "params", and a body that isn't
 * JSON is reported as a failure. Static helpers build parameter maps and an MD5-based check key.
 */
package com.braveto.w22.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.braveto.helolx.MyApplication;
import com.braveto.w22.utils.EncryDecryHelper;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.PHPHttpTask;
import com.braveto.w22.utils.PrefUtilHelper;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.TimeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkAccessTools {

    private static final String TAG = "NetWorkAccessTools";
    /**
     * Static, so headers set by the constructor and by postRequest apply to the client every
     * caller shares.
     */
    private static FinalHttp finalHttp;
    private static NetWorkAccessTools NetWorkAccessTools;
    private static ExecutorService threadPool = Executors.newCachedThreadPool();
    Context context;

    /**
     * Configures the shared client once. time_zone is the raw offset plus DST savings in
     * milliseconds as text, e.g. UTC+1 with one hour of DST gives 3600000 + 3600000 = "7200000",
     * and time_dst is the savings alone. Authorization is added only if a token was stored when
     * the singleton was built. The timeout is 60 000 ms and the retry count is 5.
     */
    private NetWorkAccessTools(Context context) {
        finalHttp = new FinalHttp();
        TimeZone timeZone = TimeZone.getDefault();
        long zone = timeZone.getRawOffset();
        long summer = timeZone.getDSTSavings();
        String z = zone + summer + "";
        finalHttp.addHeader("time_zone", z);
        finalHttp.addHeader("time_dst", summer + "");
        finalHttp.addHeader("vipFlag", MyApplication.Application_Vip + "");
        finalHttp.addHeader("access_token", "YOUR_ACCESS_TOKEN");
        if (!TextUtils.isEmpty(PrefUtils.getString(context, "bearer_token", "")))
            finalHttp.addHeader("Authorization", "Bearer " + PrefUtilHelper.getBearerToken(context));
        System.out.println(TimeUtils.offSetTimeZone() + "  |||  " + TimeUtils.offSetSummerTimeZone());
        finalHttp.configTimeout(1000 * 60);
        finalHttp.configRequestExecutionRetryCount(5);
    }

    /**
     * Lazy singleton under the class lock: the context of the first call configures the client,
     * and later contexts are ignored.
     */
    public synchronized static NetWorkAccessTools initNetWorkAccessTools(Context mContext) {
        if (NetWorkAccessTools == null) {
            NetWorkAccessTools = new NetWorkAccessTools(mContext);
        }
        return NetWorkAccessTools;
    }


    /**
     * get request of network
     *
     * @param url         url address
     * @param requestCode code handed back to the listener to tell requests apart
     */
    public void getRequest(final String url, final Map<String, String> params, final int requestCode, final RequestTaskListener<JSONObject> listener) {
        // The listener is called without a null check, so it must be non-null. onLoading passes
        // the library's (count, current) on as (current, total).
        AjaxParams mParams = new AjaxParams(params);
        finalHttp.get(HttpUtil.resolve(url), mParams, new AjaxCallBack<String>() {

            @Override
            public void onStart() {
                Log.v(TAG, "onStart :" + url);
                listener.onRequestStart(requestCode);
                super.onStart();

            }

            @Override
            public void onLoading(long count, long current) {
                Log.v(TAG, "onLoading -count:" + count + " -current:" + current);
                listener.onRequestLoading(requestCode, current, count);
                super.onLoading(count, current);
            }

            @Override
            public void onSuccess(String t) {
                Log.v(TAG, "onSuccess :" + t);
                LoggingManager.getMeasurementsInstance().log(t);
                try {
                    // The request parameters are added under "params", replacing any field of that
                    // name from the server.
                    JSONObject jsonObject = new JSONObject(t);
                    jsonObject.put("params", params);
                    listener.onRequestSuccess(jsonObject, requestCode);
                    listener.onRequestFinish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that isn't JSON goes to onFailure with a null throwable and errorNo
                    // 0, so the listener sees fail and finish instead of success.
                    onFailure(null, 0, "decodeError!");
                }
                super.onSuccess(t);

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                LoggingManager.getInstance().log(t + "  errorNo " + errorNo + "  strMsg " + strMsg);
                Log.v(TAG, "78 onFailure :" + strMsg);
                listener.onRequestFail(requestCode);
                listener.onRequestFinish();
                super.onFailure(t, errorNo, strMsg);
            }

        });
    }

    public void postRequest(final String url,
                            final Map<String, String> params, final Map<String, File> files, final int requestCode,
                            final RequestTaskListener<JSONObject> listener) {

        Log.v("server-url 1", url);
        // Plain parameters and file parts share one AjaxParams, and a file the library can't open
        // is printed and left out while the request still goes ahead.
        AjaxParams aParams = new AjaxParams(params);
        // URLs with the suffix checked here get extra start, success and failure lines in the HTTP
        // log.
        if (url.endsWith("/heloapi.php")) {
            LoggingManager.getHttpInstance().log(url);
        }
        if (files != null) {
            Iterator<Entry<String, File>> itr = files.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, File> entry = itr.next();
                String key = entry.getKey();
                File value = entry.getValue();
                try {
                    aParams.put(key, value);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        // These headers are read again on every POST, so the current stored token and zone offsets
        // are sent. They are set on the shared client, not on this request alone.
        finalHttp.addHeader("Authorization", "Bearer " + PrefUtilHelper.getBearerToken(MyApplication
                .getAppContext()));
        finalHttp.addHeader("time-zone", TimeUtils.offSetTimeZone());
        finalHttp.addHeader("time-dst", TimeUtils.offSetSummerTimeZone());
        finalHttp.addHeader("vipFlag", MyApplication.Application_Vip + "");
        finalHttp.post(HttpUtil.resolve(url), aParams, new AjaxCallBack<String>() {

            @Override
            public void onLoading(long count, long current) {
                Log.v(TAG, "  postRequest   onLoading -count:" + count
                        + " current:" + current);
                listener.onRequestLoading(requestCode, current, count);
                super.onLoading(count, current);

            }

            @Override
            public void onSuccess(String t) {
                Log.i(TAG, "postRequest   onSuccess :" + t + " and " +
                        "the params is " + params.toString());
                if (url.endsWith("/heloapi.php")) {
                    LoggingManager.getHttpInstance().log("success " + t + " " + params.toString());
                }
                LoggingManager.getInstance().log("Success Return: " + params);
                LoggingManager.getHttpInstance().log(url);
                LoggingManager.getHttpInstance().log(PHPHttpTask.convert(params));
                LoggingManager.getHttpInstance().log(t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    jsonObject.put("params", params);
                    listener.onRequestSuccess(jsonObject, requestCode);
                    listener.onRequestFinish();
                } catch (JSONException e) {
                    LoggingManager.getInstance().log(e);
                    e.printStackTrace();
                    // Decode errors reuse the failure path below, which reports fail and finish.
                    onFailure(null, 0, "decodeError!");
                }

                super.onSuccess(t);

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (url.endsWith("/heloapi.php")) {
                    LoggingManager.getHttpInstance().log("fail " + t + " " + params.toString());

                }
                Log.e(TAG, "126 postRequest onFailure :" + strMsg + "   " + strMsg
                        + "   " + t);
                LoggingManager.getInstance().log("Failure: " + strMsg + " [Error Code:] " + errorNo + " Throwable  "
                        + t);
                LoggingManager.getHttpInstance().log(url);
                LoggingManager.getHttpInstance().log(PHPHttpTask.convert(params));
                // t is null when called after a JSON decode error
                LoggingManager.getHttpInstance().log(String.valueOf(t));
                LoggingManager.getHttpInstance().log(errorNo + "");
                LoggingManager.getHttpInstance().log(String.valueOf(t));
                // Failures of the bleOffData.do upload also go to the measurements log together
                // with their parameters.
                if (url.endsWith("bleOffData.do")) {
                    LoggingManager.getMeasurementsInstance().log("bleOffData.do  " + "Failure: " + strMsg
                            + " [Error Code:] " + errorNo + " " +
                            "params: " + String.valueOf(params));

                }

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
     * Pairs each key with the value at the same index. uriValues needs at least as many entries as
     * uriset or an ArrayIndexOutOfBoundsException is thrown; extra values are ignored, and a
     * repeated key keeps its last value.
     */
    public static Map<String, String> getParameterMap(String[] uriset,
                                                      String... uriValues) {
        Map<String, String> parameterMap = new HashMap<String, String>();
        for (int i = 0; i < uriset.length; i++) {
            parameterMap.put(uriset[i], uriValues[i]);
        }
        return parameterMap;
    }

    /**
     * Builds a time-bound check key by joining the text, UTC minute, hour, day of month and a
     * random digit 0-9 with no separators. For example, "abc" at 14:05 on the 3rd with digit 7
     * gives "abc51437". That string is prefixed with a decrypted constant and hashed with
     * encodeByMD5, then the same digit is appended, giving 32 hex characters plus one digit.
     */
    public static String getKeyCheck(String txtVal) {
        Calendar c = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        int date = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        Random random = new Random();
        int result = random.nextInt(10);
        String str = txtVal + minute + hour + date + result;
        str = encodeByMD5(EncryDecryHelper.getInstance().decrypt("m45NAvQ3d3B96O6ktfX2Uu5sVrPi92Ycdy5BuYu0grb3IGUMlqwqrVdkkImgKx+a") + str);
        return str + result;
    }

    /**
     * Returns the lowercase hex MD5 of the string's UTF-8 bytes, 32 characters long. Null input,
     * or any digest or encoding error, gives null.
     */
    public static String encodeByMD5(String originalString) {
        if (originalString != null) {
            String algorithm = "MD5";// hash algorithm
            char[] encodeChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                    '9', 'A', 'B', 'C', 'D', 'E', 'F'};// Code characters
            String Charset = "UTF-8";// reference charset

            try {
                MessageDigest md = MessageDigest.getInstance(algorithm);//create message digest
                byte[] bytes = originalString.getBytes(Charset);
                md.update(bytes);// calculate
                byte[] digestData = md.digest();// get message digest
                char[] resultChars = new char[2 * digestData.length];
                int k = 0;
                // 16 is the MD5 digest length in bytes. Each byte becomes two characters, high
                // nibble first. The 0xF mask drops the sign bits that widening the byte to int
                // leaves after >>>, so 0xA3 gives "A3" before lowercasing.
                for (int i = 0; i < 16; i++) {
                    byte b = digestData[i];
                    resultChars[k++] = encodeChars[b >>> 4 & 0xF];
                    resultChars[k++] = encodeChars[b & 0xF];
                }
                return new String(resultChars).toLowerCase();// return encoded result

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Adds Authorization from the stored token using the instance's context field, and leaves the
     * header as it was when no token is stored.
     */
    public void addTokenHeader() {
        String bearer_token = PrefUtils.getString(context, "bearer_token", "");
        if (!TextUtils.isEmpty(bearer_token))
            finalHttp.addHeader("Authorization", "Bearer " + bearer_token);
    }


    /**
     * Callbacks for the request paths in this package: start, optional progress, then success or
     * fail. NetWorkAccessTools and HttpPostAsyncTask follow these with finish, while the token
     * path in HttpNetworkAccess does not.
     */
    public interface RequestTaskListener<T> {
        void onRequestStart(int requestCode);

        void onRequestLoading(int requestCode, long current, long total);

        void onRequestSuccess(T t, int requestCode);

        void onRequestFail(int requestCode);

        void onRequestFinish();
    }
}
