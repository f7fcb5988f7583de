package com.braveto.w22.utils;

import android.content.Context;
import android.net.Uri;

import com.braveto.helolx.MyApplication;
import com.braveto.hekaplus.R;
import com.braveto.w22.net.NetWorkAccessTools;

/**
 * Builds every server URL from one setting: the base URL of resource string server_url, which
 * the preference "server_url" (PrefUtils file) overrides. The PHP API lives under
 * base + "api/public/index.php/", the older servlet actions directly under base.
 */
public class HttpUtil {

    private static final String PHP_PATH = "api/public/index.php/";

    /**
     * Sleep-index correction (raw JSON POST of LoadDataReceiver), on the PHP API.
     */
    public static String URL_ADJUST_INDEX = getPHPUrlWithAction("");

    /**
     * Hosts CheckInternetStatus pings; both are the host of the server setting.
     */
    public static String HTTPURL_IP_Ali = getServerHost();

    public static String HTTPURL_IP_Italy = getServerHost();

    /**
     * Token of the old SOS mail request; the code carries no value for it.
     */
    public static String ORIG_TOKEN = "";

    /**
     * The base URL, always ending with "/".
     */
    private static String getServerUrl() {
        Context context = MyApplication.getInstance();
        String url = context.getString(R.string.server_url);
        url = PrefUtils.getString(context, "server_url", url);
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        return url;
    }

    private static String getServerHost() {
        String host = Uri.parse(getServerUrl()).getHost();
        return host == null ? "" : host;
    }

    /**
     * PHP API URL; the route token is passed on as given (it may be "").
     */
    public static String getPHPUrlWithAction(String action) {
        return getServerUrl() + PHP_PATH + (action == null ? "" : action);
    }

    /**
     * A URL that the code leaves without a host (the account service's address is hidden) goes
     * to the server of the setting.
     */
    public static String resolve(String url) {
        if (url == null || url.contains("://")) {
            return url;
        }
        return getServerUrl() + (url.startsWith("/") ? url.substring(1) : url);
    }

    public static String getURLWithActionNameRead(String actionName) {
        return getServerUrl() + actionName;
    }

    public static String getURLWithActionNameWrite(String actionName) {
        return getServerUrl() + actionName;
    }

    public static String getURLWithActionNameLogin(String actionName) {
        return getServerUrl() + actionName;
    }

    /**
     * The one server of the setting answers every request, so the China server branch is never
     * chosen.
     */
    public static boolean isChinaDev() {
        return false;
    }

    /**
     * "key_check" value of the account requests, made for this device as HttpCommonUtil does.
     */
    public static String getOrigKeyCheck(Context context) {
        return NetWorkAccessTools.getKeyCheck(PhoneUtil.getDeviceID(context));
    }
}
