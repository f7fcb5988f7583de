/*
 * Acts as the launch screen: after a short delay it checks the network and, unless a version reply
 * was parsed within the last hour, asks a server whether a newer app version exists, then sends
 * the user to login or the main screen. All routing goes through mHandler messages.
 * versionCheckTask and parseJson post UPADATE_VERSION or LOGIN_OR_MAIN, the update prompt's answer
 * comes back as the SELECT_UPDATA_APP broadcast, and loginOrMain picks TO_LOGIN, TO_MAIN or a
 * background auto-login request. Network replies come back through the RequestTaskListener
 * callbacks, told apart by request code. The broadcast receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.braveto.w22.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.constant.EntitySosContact;
import com.braveto.w22.constant.StatusCodeBean;
import com.braveto.w22.constant.VerisonInfo;
import com.braveto.w22.helper.LoginHelper;
import com.braveto.w22.net.HttpNetworkAccess;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.AppUtil;
import com.braveto.w22.utils.EncryDecryHelper;
import com.braveto.w22.utils.HttpCommonUtil;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.MyUtil;
import com.braveto.w22.utils.PermissionHelper;
import com.braveto.w22.utils.PhoneUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2SaveObj;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.utils.UpdateAppManager;
import com.braveto.w22.utils.UserInformationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Network calls made here pass this activity as their listener, so replies reach onRequestSuccess
 * or onRequestFail together with the request code they were sent with.
 */
public class WelcomeActivity extends Activity implements NetWorkAccessTools.RequestTaskListener<JSONObject> {
    /**
     * Preference keys under which saveInPre stores the first three SOS contact objects through
     * PrefUtils2SaveObj.
     */
    private static final String USER_SOS_ONE = "User_sos_one";
    private static final String USER_SOS_TWO = "User_sos_two";
    private static final String USER_SOS_THREE = "User_sos_three";
    /**
     * Handler message codes: 17 shows the update prompt and 18 runs loginOrMain; 4097 and 4098
     * start the main or login screen and then finish this activity.
     */
    public static final int UPADATE_VERSION = 17;
    public static final int LOGIN_OR_MAIN = 18;
    public static final int TO_MAIN = 4097;
    public static final int TO_LOGIN = 4098;
    /**
     * Broadcast action that also serves as the extra key carrying the user's answer to the update
     * prompt; both "ok" and "no" continue to LOGIN_OR_MAIN.
     */
    public static final String SELECT_UPDATA_APP = "com.braveto.helolx.SELECT_UPDATA_APP";
    /**
     * Request code of the auto-login POST; a failure, or a "success" value other than 2, sends the
     * user to LoginActivity.
     */
    private static final int REQUESTCODE_GET_PIN = 0x123;
    private static final String TAG = "WelcomeActivity";
    /**
     * Request code of the SOS contact fetch made by searchDataFromServer.
     */
    private static final int REQUEST_CODE_SEARCH_GUARDIAN_SOS = 10001;
    /**
     * Set to the most recently created instance in onCreate.
     */
    public static WelcomeActivity welcomeActivity = null;
    /**
     * Per-slot SOS phone numbers and prefixes; loginOrMain fetches contacts from the server only
     * when all three number keys are empty.
     */
    private static final String USER_INFO_SOS_NUMBER1 = "User_info_sos_number1";
    private static final String USER_INFO_SOS_NUMBER2 = "User_info_sos_number2";
    private static final String USER_INFO_SOS_NUMBER3 = "User_info_sos_number3";
    private static final String USER_INFO_SOS_PREFIX1 = "User_info_sos_prefix1";
    private static final String USER_INFO_SOS_PREFIX2 = "User_info_sos_prefix2";
    private static final String USER_INFO_SOS_PREFIX3 = "User_info_sos_prefix3";
    /**
     * Request code of the flag query in searchVIPFromServer; onRequestSuccess stores the reply
     * under VIP_HELO_WORLD_ACCOUNT.
     */
    private static final int REQUEST_CODE_VIP = 10002;
    /**
     * Collects contacts parsed from SOS replies; it is only appended to, never cleared, so
     * saveInPre is handed every contact added during this activity's life.
     */
    private List<EntitySosContact> mData = new ArrayList<>();
    private ImageView logoView;
    /**
     * Account parts from the saved login, kept so onRequestSuccess can save the account again
     * after auto-login: emailqqString for an email account, otherwise prefix plus phone.
     */
    private String emailqqString = "";
    private String prefix = "";
    private String phone = "";

    /**
     * Single dispatch point for navigation; every route off the splash screen passes through one
     * of these four message codes.
     */
    @SuppressLint("HandlerLeak")
    private MyHandler mHandler = new MyHandler(WelcomeActivity.this) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_OR_MAIN:// 无版本更新跳转登录or主页
                    loginOrMain();
                    break;
                // updateFlag 1 calls the three-argument checkUpdateInfo and 0 the two-argument
                // one; any other value skips the prompt and goes straight to LOGIN_OR_MAIN. In the
                // first two cases this branch posts nothing further, and within this class it is
                // the SELECT_UPDATA_APP receiver that continues to LOGIN_OR_MAIN.
                case UPADATE_VERSION:
                    UpdateAppManager manager = null;
                    // 弹出对话框提示用户更新
                    VerisonInfo info = (VerisonInfo) msg.obj;
                    String url = info.getFilepath();
                    String verisonName = info.getVersionName();
                    int updateFlag = info.getUpdateFlag();
                    Log.i(TAG, "APP版本更新 url = " + url);
                    LoggingManager.getInstance().log("userid " + UserInformationUtils.getUserIDLocal(MyApplication.getInstance()));
                    manager = new UpdateAppManager(WelcomeActivity.this);
                    if (updateFlag == 1) {
                        // 强更
                        PrefUtils.setBoolean(WelcomeActivity.this, "notify", true);
                        manager.checkUpdateInfo(url, verisonName, updateFlag);
                    } else if (updateFlag == 0) {
                        // 不强更
                        PrefUtils.setBoolean(WelcomeActivity.this, "notify", true);
                        manager.checkUpdateInfo(url, verisonName);
                    } else {
                        mHandler.sendEmptyMessage(LOGIN_OR_MAIN);
                    }
                    break;

                // Even with a stored session, the user goes to LoginActivity while agreed_terms is
                // 0 or unset; any other value opens MainActivity.
                case TO_MAIN:// 跳转主页
                    if (PrefUtils.getInt(MyApplication.getInstance(), "agreed_terms", 0) == 0) {
                        Intent intent = new Intent(WelcomeActivity.this.getApplicationContext(), LoginActivity.class);
                        WelcomeActivity.this.startActivity(intent);
                    } else {
                        Intent intent = new Intent(WelcomeActivity.this.getApplicationContext(), MainActivity.class);
                        WelcomeActivity.this.startActivity(intent);
                    }
                    // Finishing removes the splash screen from the back stack, so pressing back on
                    // the next screen does not return here.
                    WelcomeActivity.this.finish();
                    break;

                case TO_LOGIN:
                    Intent intent = new Intent(WelcomeActivity.this.getApplicationContext(), LoginActivity.class);
                    WelcomeActivity.this.startActivity(intent);
                    WelcomeActivity.this.finish();
                    break;

            }
        }
    };
    /**
     * Posted to mHandler with a 500 ms delay from onCreate, so it runs on the handler's thread;
     * without a connection it skips the version check and goes straight to routing.
     */
    private Runnable versionCheckTask = new Runnable() {

        @Override
        public void run() {
            boolean isNetWorkEnabled = HttpNetworkAccess.isNetworkAvailableIntime(WelcomeActivity.this);
            if (isNetWorkEnabled) {
                checkVersionUpdata();
            } else {
                mHandler.sendEmptyMessage(LOGIN_OR_MAIN);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        welcomeActivity = this;
        // Registered before the version check starts, so the prompt's answer can be received;
        // paired with unregisterReceiver in onDestroy.
        registerReceiver(BpReceiver, makeGattUpdateIntentFilter());

        isJPushAppKey();

        // After an install or upgrade the stored version string no longer matches the installed
        // one, so cached settings (Target, skin calibration MAC and state, lxpluspref) are reset
        // and the new version is recorded, making this run once per version.
        String currentAppVersion = AppUtil.getAppversionCode();//获取当前app的版本号
        if (!PrefUtils.getString(this, "current_app_version", "").equals(currentAppVersion)) {//没有发现手机里面app版本号，那么就设置
            PrefUtils.setString(MyApplication.mApplication, "Target", "");
            PrefUtils.setString(MyApplication.mApplication, "skin_calibration_mac", "");
            PrefUtils.setBoolean(MyApplication.mApplication, "skin_calibration_finished", false);
            PrefUtils.setString(MyApplication.mApplication, "lxpluspref", "");

            PrefUtils.setString(this, "current_app_version", currentAppVersion);
        }

        // The version check starts 500 ms after creation; all further navigation follows from that
        // runnable.
        mHandler.postDelayed(versionCheckTask, 500);

    }

    /**
     * Sets the push app key through MyUtil during onCreate, which runs before the JPush call in
     * onResume.
     */
    private void isJPushAppKey() {
        String publicationPath = new File(Environment.getExternalStorageDirectory().getPath() + "/helo_dev.txt").toString();
        File file = new File(publicationPath);
        String publicationPath1 = new File(Environment.getExternalStorageDirectory().getPath() + "/helo_stg.txt").toString();
        File file1 = new File(publicationPath1);
        if ((file.exists()) || (file1.exists())) {
            MyUtil.setAppKey(this, "");
        } else {
            MyUtil.setAppKey(this, "");

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(BpReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The logo image is set in onStart, so it is applied again each time the activity becomes
        // visible.
        logoView = (ImageView) findViewById(R.id.iv_logo);
        logoView.setImageResource(R.drawable.splash);
    }

    @Override
    protected void onResume() {
        // JPush lifecycle notification, paired with the one in onPause.
        JPushInterface.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(this);
        super.onPause();
    }

    /**
     * Picks one of three routes: missing stored ids go to login; stored ids with from_php false
     * start a silent login with the saved account, finished in the request callbacks; from_php
     * true goes straight to the main screen, first asking for SOS contacts if none are stored.
     */
    private void loginOrMain() {
        Log.i("sqs", "welcome页面网络访问失败");
        String userIDLocal = UserInformationUtils.getUserIDLocal(this);
        String userIDHelo = UserInformationUtils.getUserIDOrig(this);
        // Both the local and the orig user id must be present; if either is empty there is no
        // usable session.
        if (TextUtils.isEmpty(userIDHelo) || TextUtils.isEmpty(userIDLocal)) {
            mHandler.sendEmptyMessage(TO_LOGIN); //若是userIDLocal 是空的 就直接跳转到登录页面
        } else {
            Log.i(TAG, "userIDLocal = " + userIDLocal + " userIDHelo = " + userIDHelo);
            PermissionHelper.hasPermission(WelcomeActivity.this, 10);
            boolean isNativeAuthenApp = PrefUtils.getBoolean(this, "from_php", false);//判断是否本地验证
            // from_php defaults to false, so an account that never set it takes the auto-login
            // path.
            if (!isNativeAuthenApp) {//是本地验证
                HttpNetworkAccess.getBearerToken(WelcomeActivity.this, "Welcome", this);
                String loginAcc = PrefUtils.getString(this, "USER_LOGIN_ACCOUNT", "");
                LoggingManager.getHttpInstance().log("loginAcc " + loginAcc);
                if (!TextUtils.isEmpty(loginAcc)) {
                    Map<String, String> paramsMap;
                    // Any "@" marks an email account; anything else is parsed as an international
                    // phone number.
                    if (loginAcc.contains("@")) {//验证方式是邮箱
                        emailqqString = loginAcc;
                        paramsMap = HttpCommonUtil.getRegistParams1(this, null, null, loginAcc, false);
                    } else {//账号是手机号
                        try {
                            // Phone accounts are saved as "00" + country code + national number,
                            // so the first "00" becomes "+" for parsing; e.g. "0044700900123"
                            // becomes "+44700900123", giving country code 44, national number
                            // 700900123 and a rebuilt prefix "0044".
                            loginAcc = loginAcc.replaceFirst("00", "+");
                            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                            // With an empty default region the number parses only when it starts
                            // with "+"; otherwise NumberParseException is caught below and the
                            // user is sent to login.
                            Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(loginAcc, "");
                            LoggingManager.getHttpInstance().log("prefix " + phoneNumber.getCountryCode() + " number " + phoneNumber.getNationalNumber());
                            emailqqString = "";
                            phone = phoneNumber.getNationalNumber() + "";
                            prefix = "00" + phoneNumber.getCountryCode();
                            // Only this phone branch writes the parsed number into GlobalData,
                            // clearing the initial email at the same time.
                            GlobalData.INTIAL_EMAIL = "";
                            GlobalData.INTIAL_PHONE = phone;
                        } catch (NumberParseException e1) {
                            mHandler.sendEmptyMessage(TO_LOGIN);
                            return;
                        }
                        // The same parameter builder as the email case, with prefix and phone
                        // given in place of the email argument.
                        paramsMap = HttpCommonUtil.getRegistParams1(this, prefix, phone, "", true);
                    }
                    // The reply comes back under REQUESTCODE_GET_PIN; navigation waits for
                    // onRequestSuccess or onRequestFail to post TO_LOGIN or continue the login.
                    NetWorkAccessTools.initNetWorkAccessTools(this).postRequest(HttpCommonUtil.getLoginUrl(),
                            paramsMap, null, REQUESTCODE_GET_PIN, this);
                    return;
                } else {
                    mHandler.sendEmptyMessage(TO_LOGIN);// 跳转登录页面
                    return;
                }
            } else {//不是本地验证
                // SOS contacts are requested only when all three number slots are empty, and
                // TO_MAIN is posted without waiting for that reply.
                String string_1 = PrefUtils.getString(this, USER_INFO_SOS_NUMBER1, "");
                String string_2 = PrefUtils.getString(this, USER_INFO_SOS_NUMBER2, "");
                String string_3 = PrefUtils.getString(this, USER_INFO_SOS_NUMBER3, "");
                if ("".equals(string_1) && "".equals(string_2) && "".equals(string_3)) {
                    searchDataFromServer();//获取
                }
                mHandler.sendEmptyMessage(TO_MAIN); // 跳转主页面
            }
        }
    }

    /**
     * Filter holding the single update-answer action that BpReceiver handles.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {// 广播的过滤器
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SELECT_UPDATA_APP);
        return intentFilter;
    }

    private final BroadcastReceiver BpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both answers lead to the same routing step; any other extra value is ignored.
            if (intent.getAction().equals(SELECT_UPDATA_APP)) {
                String msg = intent.getStringExtra(SELECT_UPDATA_APP);
                if (msg.equals("ok")) {//跳转
                    mHandler.sendEmptyMessage(LOGIN_OR_MAIN);
                } else if (msg.equals("no")) {
                    mHandler.sendEmptyMessage(LOGIN_OR_MAIN);
                }
            }
        }
    };


    /**
     * Asks the server only when no check time is stored (-1) or more than 3,600,000 ms (one hour)
     * have passed; e.g. a check 40 minutes ago goes straight to LOGIN_OR_MAIN. parseJson writes
     * version_check_time only once a reply map exists, so a failed request leaves the next launch
     * free to check again.
     */
    private void checkVersionUpdata() {
        Log.i("sqs", "welcome页面网络访问成功");

        /**
         * 方案： 第一次打开检查更新 之后分两种情况：（1）距离上次检查一小时内，则不检查更新
         * （2）距离上次检查一小时以上，就检查更新
         */
        // 获取上次检查更新的时间
        long app_show_first_time = PrefUtils.getLong(this, "version_check_time", -1);
        boolean requestServer;
        if (app_show_first_time == -1 || (System.currentTimeMillis() - app_show_first_time) > 60 * 60 * 1000) {
            requestServer = true;
        } else {
            requestServer = false;
        }
        if (!requestServer) {
            mHandler.sendEmptyMessage(LOGIN_OR_MAIN);
            return;
        }
        // 网络可用 检查更新
        PackageManager pm = getPackageManager();
        PackageInfo pinfo = null;
        try {
            pinfo = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "versioncore = " + pinfo.versionCode);
        // The installed versionCode is sent so the server can compare it with the latest release.
        final int version = pinfo.versionCode;

        if ("php".equals("php")) {//走php接口
            try {
                // postCallWithHeader returns the response string directly, so the call runs on its
                // own thread; parseJson then runs on that thread too and only posts to mHandler,
                // which brings navigation back to the handler's thread.
                Thread mThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        TimeZone tz;
                        tz = TimeZone.getDefault();
                        // Raw UTC offset and DST savings in milliseconds go in the headers; e.g.
                        // UTC+8 without daylight saving sends "28800000" and "0".
                        long timeZone = tz.getRawOffset();
                        long daSaTime = tz.getDSTSavings();

                        Map<String, String> paramsMap = NetWorkAccessTools.getParameterMap(
                                new String[]{"versionCode", "appType"}, version + "", "9");
                        Map<String, String> headMap = NetWorkAccessTools.getParameterMap(new String[]{"time-zone", "time-dst"},
                                timeZone + "", daSaTime + "");
                        String response = RestHelper.getInstance().postCallWithHeader(getBaseContext(), HttpUtil.getPHPUrlWithAction(""), paramsMap, headMap);
                        if (response != null) {
                            Map<String, Object> resolutionMap = HttpUrlRequest.getInstance().getSingleObjectResolutionForApp(getBaseContext(), response,
                                    VerisonInfo.class);
                            parseJson(resolutionMap);
                        }
                    }
                });
                mThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {//走java接口逻辑
            Map<String, Object> map = HttpUrlRequest.getInstance().queryVersionUpdataAPPAction(this, pinfo.versionCode, 9,
                    "getAppUpdatepath.do");
            Log.i(TAG, "WelcomeActivity--queryVersionUpdataAction = " + map);
            parseJson(map);
        }

    }

    /**
     * 请求服务端关于sos的内容
     */
    private void searchDataFromServer() {
        // The reply comes back under REQUEST_CODE_SEARCH_GUARDIAN_SOS, where onRequestSuccess
        // fills mData and writes the slots through saveInPre.
        Map<String, String> paramesMap = NetWorkAccessTools.getParameterMap(new String[]{"userID"}, UserInformationUtils.getUserIDLocal(this));
        System.out.println("--->> userId" + UserInformationUtils.getUserIDLocal(this));
        if ("php".equals("php")) {
            String userId = UserInformationUtils.getUserIDLocal(this);
            HttpNetworkAccess.getReq(HttpUtil.getPHPUrlWithAction("") + "/" + userId, REQUEST_CODE_SEARCH_GUARDIAN_SOS, this);
        } else {
            NetWorkAccessTools.initNetWorkAccessTools(WelcomeActivity.this).getRequest(
                    HttpUtil.getURLWithActionNameRead("getSosContact.do"),
                    paramesMap, REQUEST_CODE_SEARCH_GUARDIAN_SOS, this);
        }
    }


    /**
     * Returns without a request when no Helo user id is saved; otherwise onRequestSuccess stores
     * the returned flag under REQUEST_CODE_VIP.
     */
    private void searchVIPFromServer() {
        String UserIDHelo = PrefUtils.getString(this, "User_Info_UserId_Helo", "");
        if (UserIDHelo.isEmpty()) return;
        Map<String, String> map = NetWorkAccessTools.getParameterMap(new String[]{"key_check", "deviceid",
                        "action", "UserIDHelo", "appkey"}, HttpUtil.getOrigKeyCheck(this), PhoneUtil.getDeviceID(this),
                "get_flag_we-care", UserIDHelo, EncryDecryHelper.getInstance().decrypt(""));
        NetWorkAccessTools.initNetWorkAccessTools(this).postRequest(HttpCommonUtil.getProfileUrl(), map, null, REQUEST_CODE_VIP, this);
    }

    @Override
    public void onRequestStart(int requestCode) {

    }

    @Override
    public void onRequestLoading(int requestCode, long current, long total) {

    }

    /**
     * Only the login request reacts to failure; a failed SOS or flag request leaves navigation as
     * it is.
     */
    @Override
    public void onRequestFail(int requestCode) {
        Log.d("sqs", "" + requestCode);
        if (requestCode == REQUESTCODE_GET_PIN) {
            mHandler.sendEmptyMessage(TO_LOGIN);
        }
    }

    @Override
    public void onRequestSuccess(JSONObject json, int requestCode) {
        // result stays 0 if "success" is missing or not an integer, which counts as a failed login
        // below.
        int result = 0;
        switch (requestCode) {
            case REQUEST_CODE_SEARCH_GUARDIAN_SOS:
                // status stays -1 when statusCode is missing or unreadable, so only a reply with 1
                // or 200 is processed.
                int status = -1;
                try {
                    status = json.getInt("statusCode");
                } catch (Exception e) {

                }
                if (status == 1 || status == 200) {

                    Toast toast = Toast.makeText(WelcomeActivity.this, WelcomeActivity.this.getString(R.string.sos_new_search_success), Toast.LENGTH_SHORT);
                    toast.show();

                    JSONArray arrayInfo = null;
                    try {
                        arrayInfo = json.getJSONArray("data");
                        // Each item needs ID, sosUserName, sosPhoneNumber, prefix, email and
                        // country; one missing key throws, is caught below, and skips saveInPre
                        // for the whole reply, while isHelo is optional.
                        for (int i = 0; i < arrayInfo.length(); i++) {
                            JSONObject item = (JSONObject) arrayInfo.get(i);
                            EntitySosContact itemEntity = new EntitySosContact();
                            itemEntity.setContactId(item.getString("ID"));
                            itemEntity.setName(item.getString("sosUserName"));
                            itemEntity.setNumber(item.getString("sosPhoneNumber"));
                            itemEntity.setPrefix(item.getString("prefix"));
                            itemEntity.setEmail(item.getString("email"));
                            itemEntity.setCountry(item.getString("country"));
                            try {
                                itemEntity.setIsHelo(item.getString("isHelo"));
                            } catch (Exception e) {
                            }

                            mData.add(itemEntity);
                            System.out.println("--->>\n" + itemEntity.toString());
                        }

                        // With more than three contacts in mData, saveInPre matches no case and
                        // writes nothing.
                        saveInPre(mData);

                    } catch (Exception e) {

                    }
                }

                break;
            case REQUESTCODE_GET_PIN:
                try {
                    result = json.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only a "success" of 2 continues the auto-login through theUserAlreadyExist; any
                // other value, including the default 0, sends the user to login.
                if (result == 2) {
                    MyApplication.isNewUser = false;
                    theUserAlreadyExist(json);
                    //登录成功后，保存账号
                    if (!TextUtils.isEmpty(emailqqString)) {
                        PrefUtils.setString(this, "USER_LOGIN_ACCOUNT", emailqqString);
                    } else {
                        PrefUtils.setString(this, "USER_LOGIN_ACCOUNT", prefix + phone);
                    }
                } else {
                    mHandler.sendEmptyMessage(TO_LOGIN);
                }

                break;
            case REQUEST_CODE_VIP:
                Log.d("sqs", "vip资格获取成功！！"+json);
                // The flag is updated only when "success" is "1" and wecare is "1" or "0"; any
                // other value leaves the stored flag unchanged.
                if (json != null) {
                    try {
                        if ("1".equals(json.getString("success"))) {
                            String state = json.getString("wecare");
                            if ("1".equals(state)) {//是VIP
                                PrefUtils.setInt(this, "VIP_HELO_WORLD_ACCOUNT", 1);
                            } else if ("0".equals(state)) {//不是VIP
                                PrefUtils.setInt(this, "VIP_HELO_WORLD_ACCOUNT", 0);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestFinish() {

    }

    /**
     * Stores UserIDHelo, adds it to an intent for LoginHelper and starts addUser with auto-login
     * on; if the reply has no UserIDHelo, the JSONException sends the user to login instead.
     */
    private void theUserAlreadyExist(JSONObject json) {
        Intent localUser = new Intent(this, LoginActivity.class);
        try {
            Log.v(TAG, "REQUEST_CODE_ADD_USER_LOCAL::::" + json.getString("UserIDHelo"));
            PrefUtils.setString(this, "User_Info_UserId_Helo", json.getString("UserIDHelo"));
            localUser.putExtra("UserIDHelo", json.getString("UserIDHelo"));
            localUser.putExtra("identify", "");
            LoginHelper loginHelper = new LoginHelper(this, localUser);
            loginHelper.setAutoLogin(true);
            loginHelper.addUser();
        } catch (JSONException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(TO_LOGIN);
        }
    }

    // 将list按照顺序保存在preference里面

    private void saveInPre(List<EntitySosContact> data) {
        switch (data.size()) {
            case 0:
                PrefUtils2SaveObj.setObject(this, USER_SOS_ONE, "");
                PrefUtils2SaveObj.setObject(this, USER_SOS_TWO, "");
                PrefUtils2SaveObj.setObject(this, USER_SOS_THREE, "");
                PrefUtils.setString(this, USER_INFO_SOS_NUMBER1, "");
                PrefUtils.setString(this, USER_INFO_SOS_NUMBER2, "");
                PrefUtils.setString(this, USER_INFO_SOS_NUMBER3, "");
                PrefUtils.setString(this, USER_INFO_SOS_PREFIX1, "");
                PrefUtils.setString(this, USER_INFO_SOS_PREFIX2, "");
                PrefUtils.setString(this, USER_INFO_SOS_PREFIX3, "");
                break;
            case 1:
                PrefUtils2SaveObj.setObject(this, USER_SOS_ONE, data.get(0));
                PrefUtils2SaveObj.setObject(this, USER_SOS_TWO, "");
                PrefUtils2SaveObj.setObject(this, USER_SOS_THREE, "");
                PrefUtils.setString(this, USER_INFO_SOS_NUMBER1, data.get(0).getNumber());
                PrefUtils.setString(this, USER_INFO_SOS_NUMBER2, "");
                PrefUtils.setString(this, USER_INFO_SOS_NUMBER3, "");
                PrefUtils.setString(this, USER_INFO_SOS_PREFIX1, data.get(0).getPrefix());
                PrefUtils.setString(this, USER_INFO_SOS_PREFIX2, "");
                PrefUtils.setString(this, USER_INFO_SOS_PREFIX3, "");
                break;
            case 2:
                PrefUtils2SaveObj.setObject(this, USER_SOS_ONE, data.get(0));
                PrefUtils2SaveObj.setObject(this, USER_SOS_TWO, data.get(1));
                PrefUtils2SaveObj.setObject(this, USER_SOS_THREE, "");
                PrefUtils.setString(this, USER_INFO_SOS_NUMBER1, data.get(0).getNumber());
                PrefUtils.setString(this, USER_INFO_SOS_NUMBER2, data.get(1).getNumber());
                PrefUtils.setString(this, USER_INFO_SOS_NUMBER3, "");
                PrefUtils.setString(this, USER_INFO_SOS_PREFIX1, data.get(0).getPrefix());
                PrefUtils.setString(this, USER_INFO_SOS_PREFIX2, data.get(1).getPrefix());
                PrefUtils.setString(this, USER_INFO_SOS_PREFIX3, "");
                break;
            case 3:
                PrefUtils2SaveObj.setObject(this, USER_SOS_ONE, data.get(0));
                PrefUtils2SaveObj.setObject(this, USER_SOS_TWO, data.get(1));
                PrefUtils2SaveObj.setObject(this, USER_SOS_THREE, data.get(2));
                PrefUtils.setString(this, USER_INFO_SOS_NUMBER1, data.get(0).getNumber());
                PrefUtils.setString(this, USER_INFO_SOS_NUMBER2, data.get(1).getNumber());
                PrefUtils.setString(this, USER_INFO_SOS_NUMBER3, data.get(2).getNumber());
                PrefUtils.setString(this, USER_INFO_SOS_PREFIX1, data.get(0).getPrefix());
                PrefUtils.setString(this, USER_INFO_SOS_PREFIX2, data.get(1).getPrefix());
                PrefUtils.setString(this, USER_INFO_SOS_PREFIX3, data.get(2).getPrefix());
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets its font settings apply to the views
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * A null map means the request failed: it routes on without recording a check time. Otherwise
     * it records the time, posts UPADATE_VERSION with the VerisonInfo for VERSION_NOT_LASTEST or
     * 200, and routes normally for any other status.
     */
    private void parseJson(Map<String, Object> resultMap) {
        if (resultMap == null) {
            //请求失败登录
            mHandler.sendEmptyMessage(LOGIN_OR_MAIN);
            return;
        }
        PrefUtils.setLong(this, "version_check_time", System.currentTimeMillis());
        int status_code = (int) resultMap.get("statusCode");
        VerisonInfo infoData = (VerisonInfo) resultMap.get("data");
        if (status_code == StatusCodeBean.VERSION_NOT_LASTEST || status_code == 200) {
            // 跳转下载APP页面
            Message msg = new Message();
            msg.what = UPADATE_VERSION;
            msg.obj = infoData;
            mHandler.sendMessage(msg);
            return;
        }
        if (status_code == StatusCodeBean.VERISON_IS_LASTEST || status_code == 400) {
            mHandler.sendEmptyMessage(LOGIN_OR_MAIN);
            return;
        }
        mHandler.sendEmptyMessage(LOGIN_OR_MAIN);
    }

}
