/*
 * Runs the step after sign-in. addUser reads the user's identity from the launching intent and
 * starts registering the FCM token. It then posts a terms-and-conditions check, and the reply
 * decides whether the user goes to the policy screen, quick start or the main screen. The helper
 * is its own network listener: each request carries a request code, and onRequestSuccess
 * dispatches on that code. The fields filled by addUser are read later by the jump methods, so
 * addUser must run first, and setAutoLogin must be called before it to take effect. After opening
 * the main screen, it fetches SOS contacts and guardian alert thresholds and stores them in
 * preferences on a background task.
 */
package com.braveto.w22.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.activity.LoginActivity;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.UserPolicy;
import com.braveto.w22.activity.WGNActivity;
import com.braveto.w22.constant.EntitySosContact;
import com.braveto.w22.net.HttpNetworkAccess;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.AsyncTaskHelper;
import com.braveto.w22.utils.HttpCommonUtil;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2SaveObj;
import com.braveto.w22.utils.STask;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UserInformationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is passed as the callback to every request it starts, so all server replies come
 * back to the methods below.
 */
public class LoginHelper implements NetWorkAccessTools.RequestTaskListener<org.json.JSONObject> {

    private static final String TAG = "LoginHelper";
    /**
     * Request codes tag each call so that onRequestSuccess can tell replies apart. They must stay
     * distinct from each other.
     */
    private static final int REQUESTCODE_ADD_USER_LOCAL = 1001;
    private static final int REQUESTCODE_USER_LOGIN_LOCAL = 1002;
    private static final int REQUEST_CODE_SEARCH_GUARDIAN_SOS = 1003;
    private static final int REQUEST_CODE_SEARCH_GUARDIAN = 1004;
    private static final int REQUEST_CODE_GDPR = 1005;

    /**
     * Preference keys for the phone number and dialling prefix of up to three SOS contacts.
     * saveInPre fills them by list position.
     */
    private static final String USER_INFO_SOS_NUMBER1 = "User_info_sos_number1";
    private static final String USER_INFO_SOS_NUMBER2 = "User_info_sos_number2";
    private static final String USER_INFO_SOS_NUMBER3 = "User_info_sos_number3";
    private static final String USER_INFO_SOS_PREFIX1 = "User_info_sos_prefix1";
    private static final String USER_INFO_SOS_PREFIX2 = "User_info_sos_prefix2";
    private static final String USER_INFO_SOS_PREFIX3 = "User_info_sos_prefix3";

    /**
     * Keys under which whole contact objects are stored through PrefUtils2SaveObj, one per slot.
     */
    private static final String USER_SOS_ONE = "User_sos_one";
    private static final String USER_SOS_TWO = "User_sos_two";
    private static final String USER_SOS_THREE = "User_sos_three";
    /**
     * The hosting activity. It is used for preferences, toasts and the dialog, and it is finished
     * after every navigation.
     */
    private Activity context;
    private Intent intent;
    private String email;
    private String phone;
    /**
     * Read from the intent in addUser. jump2QuickStart and jump2ContentMainActivity store it under
     * both user-id preference keys.
     */
    private String UserIDHelo;
    /**
     * Set only from an add-user reply. jump2WGNActivity needs it to be non-empty.
     */
    private String UserIDLocal;
    private String token;
    private String countryName;
    private String prefix;
    /**
     * Created lazily by createProgressDialog and reset to null when dismissed, so a later request
     * builds a fresh one.
     */
    private ProgressDialog pd;
    public LoginHelper(Activity context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    /**
     * When true, no progress dialog is shown, and a terms reply that cannot be parsed sends the
     * user back to LoginActivity.
     */
    boolean auto_login;
    public void setAutoLogin(boolean auto_login){
        this.auto_login=auto_login;
    }
    /**
     * Entry point. Token registration starts before the id is checked, so it runs even when the id
     * extra is missing.
     */
    public void addUser() {

        UserIDHelo = intent.getStringExtra("UserIDHelo");
        getFCMToken(UserIDHelo);


        // "phone" loads phone, prefix and country. Any other non-empty value loads email only. A
        // null or empty value leaves all four null, and they are later passed on as null extras.
        String identify = intent.getStringExtra("identify");
        if (identify != null && !identify.equals("")) {
            if (identify.equals("phone")) {
                phone = intent.getStringExtra("phone");
                prefix = intent.getStringExtra("prefix");
                countryName = intent.getStringExtra("countryName");
            } else {
                email = intent.getStringExtra("email");
            }
        }

        // The flow continues to the terms check only with a non-empty id. Otherwise the user sees
        // an error toast and nothing else happens.
        if(TextUtils.isEmpty(UserIDHelo)) {
            UIToastUtil.setToast(context, context.getResources().getString(R.string.reg_have_error));
        }else {
            callGDPR();
        }
    }



    /**
     * Asynchronous. The token arrives on the listener at some later point, independent of the
     * terms request. On failure the token is only logged and is not sent.
     */
    private void getFCMToken(String userHeloID) {

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.i(TAG, "onComplete fail");
                        } else {
                            String newToken = task.getResult().getToken();
                            Log.i(TAG, "onComplete success");
                            HttpCommonUtil.sendFcmToken(MyApplication.mApplication, newToken, userHeloID);
                        }
                    }
                });
    }

    /**
     * Posts the user id to the terms endpoint. The reply returns to onRequestSuccess under
     * REQUEST_CODE_GDPR.
     */
    private void callGDPR(){
        Map<String, String> map = NetWorkAccessTools.getParameterMap(
                new String[]{"userId"},
                UserIDHelo);
        HttpNetworkAccess.postReq(MyApplication.getInstance(),HttpCommonUtil.getGdprUrl(), map, REQUEST_CODE_GDPR, this);
    }
    @Override
    public void onRequestStart(int requestCode) {
        if(!auto_login)
            createProgressDialog();
    }

    @Override
    public void onRequestLoading(int requestCode, long bytesLoaded, long totalBytes) {

    }

    @Override
    public void onRequestSuccess(JSONObject data, int requestCode) {
        // The dialog's window belongs to the activity, so dismissal is skipped once the activity
        // is destroyed.
        if (!context.isDestroyed())
            dissMissDialog();
        switch (requestCode) {
            case REQUESTCODE_ADD_USER_LOCAL:
                try {
                    // The server id is taken from "id", falling back to "userId". For example,
                    // {"id":0,"userId":42} gives "42". If both are missing the result is "0",
                    // which still counts as non-empty in the check below.
                    int successId = data.optInt("id", 0);
                    int userId = data.optInt("userId", 0);
                    UserIDLocal = (successId == 0 ? userId : successId) + "";
                    // If "token" is missing, the exception is only printed, the token keeps its
                    // earlier value, and the check below decides the outcome.
                    token = data.getString("token");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(UserIDLocal) && !TextUtils.isEmpty(token)) {
                    File file = new File(Environment.getExternalStorageDirectory().getPath() + "/helo_dev.txt");
                    if(!file.exists()){
                    }
                    Map<String, String> map = NetWorkAccessTools.getParameterMap(
                            new String[]{"userId"},
                            UserIDLocal);
                    String url = "https://api.service.example/api/v1/checkTermsAndCondition";
                    // Reuses the terms request code, so this reply is handled by the
                    // REQUEST_CODE_GDPR case below.
                    HttpNetworkAccess.postReq(MyApplication.getInstance(), url, map, REQUEST_CODE_GDPR, this);
                } else {
                    UIToastUtil.setToast(context, context.getResources().getString(R.string.reg_have_error));
                }
                break;
            case REQUESTCODE_USER_LOGIN_LOCAL:
                // Defaults to 0, so a reply without statusCode falls into the error toast. Both 1
                // and 200 count as success.
                int regResult = 0;
                try {
                    regResult = data.getInt("statusCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(regResult == 1 || regResult == 200){
                    if (MyApplication.isNewUser) {
                        jump2QuickStart();
                    } else {
                        jump2ContentMainActivity();
                    }
                }else{
                    UIToastUtil.setToast(context, context.getResources().getString(R.string.reg_have_error));
                }
                break;
            case REQUEST_CODE_SEARCH_GUARDIAN_SOS:
                // Defaults to -1, so a missing or unparsable statusCode skips both the toast and
                // the contact parsing.
                int statusCode=-1;
                try{
                    statusCode= data.getInt("statusCode");
                }catch (Exception e){

                }
                if(statusCode == 1 || statusCode == 200) {
                    UIToastUtil.setToast(context, context.getResources().getString(R.string.sos_new_search_success));
                    // Parsing and preference writes run off the main thread. The reply object is
                    // captured from the callback.
                    AsyncTaskHelper.execute(new STask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                String info;
                                String id1;
                                // The comparison is between two equal literals, so the contacts
                                // are read from "data" with "ID" as the id key.
                                if ("php".equals("php")) {
                                    info = "data";
                                    id1 = "ID";
                                } else {
                                    info = "info";
                                    id1 = "id";
                                }
                                JSONArray infoArray = data.getJSONArray(info);
                                List<EntitySosContact>aa=new ArrayList<>();
                                // Every field except isHelo is read with getString. One missing
                                // field throws to the outer catch, which skips saveInPre entirely,
                                // so the stored contacts stay as they were.
                                for (int i = 0; i < infoArray.length(); i++) {
                                    JSONObject jsonObject = (JSONObject) infoArray.get(i);
                                    EntitySosContact contact = new EntitySosContact();
                                    contact.setContactId(jsonObject.getString(id1));
                                    contact.setName(jsonObject.getString("sosUserName"));
                                    contact.setNumber(jsonObject.getString("sosPhoneNumber"));
                                    contact.setPrefix(jsonObject.getString("prefix"));
                                    contact.setEmail(jsonObject.getString("email"));
                                    contact.setCountry(jsonObject.getString("country"));
                                    try {
                                        contact.setIsHelo(jsonObject.getString("isHelo"));
                                    } catch (Exception e) {

                                    }
                                    aa.add(contact);
                                    System.out.println("--->>\n" + contact.toString());
                                }
                                // Only lists of zero to three contacts are written. Longer lists
                                // match no case in saveInPre.
                                saveInPre(aa);
                            } catch (Exception e) {

                            }
                            return null;
                        }
                    });
                }
                break;
            case REQUEST_CODE_SEARCH_GUARDIAN:
                Log.d("sqs","监护人登陆进去取数据:"+data.toString());
                AsyncTaskHelper.execute(new STask<Void,Void,Void> (){
                    @Override
                    protected Void doInBackground(Void... params) {
                        // Passes the raw JSON text, which getGuardianDataSave parses again.
                        getGuardianDataSave(data.toString());
                        return null;
                    }
                });
                break;

                case REQUEST_CODE_GDPR:
                    // The flag agreed_terms is set to 1 only for statusCode 200 together with
                    // TCStatus 1. Any other valid pair leaves the stored flag unchanged and
                    // continues to navigation.
                    int statusCode1=-1;
                    try{
                        statusCode1 = data.getInt("statusCode");
                        if (statusCode1 ==200 && data.getInt("TCStatus") == 1){
                            PrefUtils.setInt(MyApplication.getInstance(),"agreed_terms",1);
                        }
                    }catch (Exception e){
                        // Reached when statusCode or TCStatus is missing or not a number. An
                        // automatic login returns to LoginActivity. A manual login falls through
                        // and navigates as usual.
                        if(auto_login){
                            Intent i = new Intent(context, LoginActivity.class);
                            context.startActivity(i);
                            context.finish();
                            return;
                        }
                    }

                    // Set on every path that reaches navigation, before the screen is chosen.
                    PrefUtils.setBoolean(context,"from_php",true);
                        if (MyApplication.isNewUser) {
                            jump2QuickStart();
                        } else {
                            jump2ContentMainActivity();
                        }
                    break;
        }
    }

    /**
     * Stores the id under both keys and chooses the screen from the stored terms flag. With the
     * flag at 0, UserPolicy receives the contact details and fromLogin=1. Unlike
     * jump2ContentMainActivity, this path starts no SOS or guardian fetch.
     */
    private void jump2QuickStart(){
        if (!TextUtils.isEmpty(UserIDHelo)) {
            PrefUtils.setString(context, "User_Info_UserId_Helo", UserIDHelo);
            PrefUtils.setString(context, "User_Info_UserId", UserIDHelo);

            Intent intent;
            if(PrefUtils.getInt(MyApplication.getInstance(), "agreed_terms", 0) == 0){
                intent = new Intent(context, UserPolicy.class);
                intent.putExtra("countryName", countryName);
                intent.putExtra("prefix", prefix);
                intent.putExtra("phone", phone);
                intent.putExtra("email", email);
                intent.putExtra("fromLogin",1);
            }else {
                intent = new Intent(context, MainActivity.class);
            }
            context.startActivity(intent);
            context.finish();
        } else {
            UIToastUtil.setToast(context, context.getResources().getString(R.string.reg_have_error));
        }
    }
    @Override
    public void onRequestFail(int requestCode) {
        Log.i(TAG,"onRequestFail "+requestCode);
        Log.i(TAG,"onRequestFail "+requestCode);
        Log.i(TAG,"onRequestFail "+requestCode);
    }

    /**
     * Also dismisses the dialog. Because pd is null after the first dismissal, a second call from
     * onRequestSuccess does nothing.
     */
    @Override
    public void onRequestFinish() {
        if (!context.isDestroyed())
            dissMissDialog();
    }

    //Jump to WGNActivity.
    private void jump2WGNActivity() {
        // Needs both ids. The local id is stored as User_Info_UserId here, while the other jump
        // methods store the id from the intent there.
        if (!TextUtils.isEmpty(UserIDHelo) && !TextUtils.isEmpty(UserIDLocal)) {
            PrefUtils.setString(context, "User_Info_UserId_Helo", UserIDHelo);
            PrefUtils.setString(context, "User_Info_UserId", UserIDLocal);

            Intent intent = new Intent(context, WGNActivity.class);
            intent.putExtra("countryName", countryName);
            intent.putExtra("prefix", prefix);
            intent.putExtra("phone", phone);
            intent.putExtra("email", email);
            context.startActivity(intent);
            context.finish();
        } else {
            UIToastUtil.setToast(context, context.getResources().getString(R.string.reg_have_error));
        }
    }
    //Jump to ContentMainActivity.
    private void jump2ContentMainActivity() {
        // The screen is chosen from the agreed_terms flag, which the terms reply may just have
        // set.
        if (!TextUtils.isEmpty(UserIDHelo)) {
            PrefUtils.setString(context, "User_Info_UserId_Helo", UserIDHelo);
            PrefUtils.setString(context, "User_Info_UserId", UserIDHelo);
            Intent intent;
            //check if the user has agreed to T&Cs
            if(PrefUtils.getInt(MyApplication.getInstance(), "agreed_terms", 0) == 0){
                intent = new Intent(context, UserPolicy.class);
                intent.putExtra("fromLogin",1);
            }else {
                intent = new Intent(context, MainActivity.class);
            }
            context.startActivity(intent);
            // Both fetches start after the next activity is launched but before this one finishes.
            // Their replies still arrive at this helper, and it writes preferences through the
            // finished activity's context.
            searchDataFromServer();
            searchGuardianDataFromServer();
            context.finish();
        } else {
            UIToastUtil.setToast(context, context.getResources().getString(R.string.reg_have_error));
        }
    }

    private void searchDataFromServer() {
        // The key name always resolves to "userId". The map is used only by the request in the
        // else branch, while the GET below carries the id in its path.
        String userId = "php".equals("php") ? "userId" : "userID";
        Map<String, String> map = NetWorkAccessTools.getParameterMap(
                new String[]{userId},
                UserInformationUtils.getUserIDLocal(context));
        System.out.println("--->> userId"+ UserInformationUtils.getUserIDLocal(context));

        if ("php".equals("php")) {
            // The URL is the base for an empty action plus "/" and the stored local id. For
            // example, a local id of 42 gives base + "/42".
            String url = HttpUtil.getPHPUrlWithAction("") + "/" +
                    UserInformationUtils.getUserIDLocal(context);
            HttpNetworkAccess.getReq(url, REQUEST_CODE_SEARCH_GUARDIAN_SOS, this);
        } else {
            String url = HttpUtil.getURLWithActionNameRead("getSosContact.do");
            NetWorkAccessTools.initNetWorkAccessTools(context).getRequest(url, map, REQUEST_CODE_SEARCH_GUARDIAN_SOS, this);
        }
    }

    private void searchGuardianDataFromServer() {



        // Builds the same URL as searchDataFromServer. Only the request code differs, so the same
        // kind of reply is parsed once as contacts and once as thresholds.
        Map<String, String> map = NetWorkAccessTools.getParameterMap(
                new String[]{"userID"},
                UserInformationUtils.getUserIDLocal(context));
        System.out.println("--->> userId"+ UserInformationUtils.getUserIDLocal(context));
        if ("php".equals("php")) {
            String url = HttpUtil.getPHPUrlWithAction("") + "/" +
                    UserInformationUtils.getUserIDLocal(context);
            HttpNetworkAccess.getReq(url, REQUEST_CODE_SEARCH_GUARDIAN, this);
        } else {
            String url = HttpUtil.getURLWithActionNameRead("findGuardian.do");
            NetWorkAccessTools.initNetWorkAccessTools(context).getRequest(url, map, REQUEST_CODE_SEARCH_GUARDIAN, this);
        }

    }


    /**
     * Built once with the registration title and message. It cannot be cancelled by the user and
     * shows no progress value. Every call shows it again.
     */
    private void createProgressDialog() {
        if (pd == null) {
            pd = new ProgressDialog(context);
            pd.setTitle(context.getString(R.string.text_title_dialog_registration));
            pd.setMessage(context.getString(R.string.text_text_dialog_registration));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
        }
        pd.show();
    }

    /**
     * pd is reset to null only if the dialog was showing. A dialog that exists but is hidden is
     * kept and reused by the next createProgressDialog.
     */
    public void dissMissDialog() {
        if (pd != null) {
            if (pd.isShowing()) {
                pd.dismiss();
                pd = null;
            }

        }
    }
    /**
     * Only the first element of the array is read. If the "data" key is missing, getJSONArray
     * throws, and the stored values stay as they were.
     */
    private void getGuardianDataSave(String data) {
        if(data == null) {
            return;
        }

        try {
            String info = "php".equals("php") ? "data" : "info";
            JSONObject jsonObject = new JSONObject(data);
            JSONArray guardianListObject = jsonObject.getJSONArray(info);

            if (guardianListObject != null && guardianListObject.length()!=0) {
                long breathHighValue =0;
                long breathLowValue=0;
                long dyastolicHigherValue;
                long dyastolicLowerValue ;
                long heartHigherValue ;
                long heartLowerValue ;
                JSONObject tempObject = guardianListObject.getJSONObject(0);
                // optLong yields 0 for a missing key, and every value is stored as a string. For
                // example, {"heartHighter":120} stores "120", and an absent key stores "0".
                breathHighValue = tempObject.optLong("breathHighter");
                breathLowValue = tempObject.optLong("breathLower");
                dyastolicHigherValue = tempObject.optLong("dyastolicHighter");
                dyastolicLowerValue = tempObject.optLong("dyastolicLower");
                heartHigherValue = tempObject.optLong("heartHighter");
                heartLowerValue = tempObject.optLong("heartLower");
                long systolicHigherValue = tempObject.optLong("systolicHighter");
                long systolicLowerValue = tempObject.optLong("systolicLower");
                long notifyValue=tempObject.optLong("isToMe");
                long guardianSOSValue=tempObject.optLong("isToSOS");
                long toMyfollwerOnWeCare=tempObject.optLong("isToWeCare");

                //Notifi condition
                PrefUtils.setString(context, "GUARDIAN_LOWERVALUE_DYASTOLIC",dyastolicLowerValue+"");
                PrefUtils.setString(context, "GUARDIAN_LOWERVALUE_SYSTOLIC",systolicLowerValue+"");
                PrefUtils.setString(context, "GUARDIAN_LOWERVALUE_HEARTRATE",heartLowerValue+"");
                PrefUtils.setString(context, "GUARDIAN_LOWERVALUE_BREATHRATE",breathLowValue+"");

                PrefUtils.setString(context, "GUARDIAN_HIGHERVALUE_DYASTOLIC",dyastolicHigherValue+"");
                PrefUtils.setString(context, "GUARDIAN_HIGHERVALUE_SYSTOLIC",systolicHigherValue+"");
                PrefUtils.setString(context, "GUARDIAN_HIGHERVALUE_HEARTRATE",heartHigherValue+"");
                PrefUtils.setString(context, "GUARDIAN_HIGHERVALUE_BREATHRATE",breathHighValue+"");

                //Notifi on me
                PrefUtils.setString(context, "GUARDIAN_NOTIFYONME",notifyValue+"");
                //SOS
                PrefUtils.setString(context, "GUARDIAN_SOS_FUNCTION",guardianSOSValue+"");
                //toMyfollowerOnWeCare
                PrefUtils.setString(context, "GUARDIAN_TOMYFOLLOWERONWECARE",toMyfollwerOnWeCare+"");

            }else {
                // With an empty list, defaults are taken from fixed positions in the resource
                // arrays, and each index must stay within its array's length. The SOS and WeCare
                // keys are not written on this path.
                PrefUtils.setString(context, "GUARDIAN_NOTIFYONME","1");
                PrefUtils.setString(context, "GUARDIAN_LOWERVALUE_DYASTOLIC",context.getResources().getStringArray(R.array.dyslower)[5]);
                PrefUtils.setString(context, "GUARDIAN_LOWERVALUE_SYSTOLIC",context.getResources().getStringArray(R.array.syslower)[2]);
                PrefUtils.setString(context, "GUARDIAN_LOWERVALUE_HEARTRATE",context.getResources().getStringArray(R.array.hrlower)[0]);
                PrefUtils.setString(context, "GUARDIAN_LOWERVALUE_BREATHRATE",context.getResources().getStringArray(R.array.brlower)[1]);

                PrefUtils.setString(context, "GUARDIAN_HIGHERVALUE_DYASTOLIC",context.getResources().getStringArray(R.array.dyshigher)[4]);
                PrefUtils.setString(context, "GUARDIAN_HIGHERVALUE_SYSTOLIC",context.getResources().getStringArray(R.array.syshigher)[8]);
                PrefUtils.setString(context, "GUARDIAN_HIGHERVALUE_HEARTRATE",context.getResources().getStringArray(R.array.hrhigher)[39]);
                PrefUtils.setString(context, "GUARDIAN_HIGHERVALUE_BREATHRATE",context.getResources().getStringArray(R.array.brhigher)[2]);

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * On each call it writes all nine keys for sizes zero to three, so empty slots are cleared
     * with "". For example, with two contacts, slots one and two are filled and slot three is
     * blanked.
     */
    private void saveInPre(List<EntitySosContact> aa) {
        switch (aa.size()) {
            case 0:
                PrefUtils2SaveObj.setObject(context, USER_SOS_ONE, "");
                PrefUtils2SaveObj.setObject(context, USER_SOS_TWO, "");
                PrefUtils2SaveObj.setObject(context, USER_SOS_THREE, "");
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER1, "");
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER2, "");
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER3, "");
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX1, "");
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX2, "");
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX3, "");
                break;
            case 1:
                PrefUtils2SaveObj.setObject(context, USER_SOS_ONE, aa.get(0));
                PrefUtils2SaveObj.setObject(context, USER_SOS_TWO, "");
                PrefUtils2SaveObj.setObject(context, USER_SOS_THREE, "");
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER1, aa.get(0).getNumber());
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER2, "");
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER3, "");
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX1, aa.get(0).getPrefix());
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX2, "");
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX3, "");
                break;
            case 2:
                PrefUtils2SaveObj.setObject(context, USER_SOS_ONE, aa.get(0));
                PrefUtils2SaveObj.setObject(context, USER_SOS_TWO, aa.get(1));
                PrefUtils2SaveObj.setObject(context, USER_SOS_THREE, "");
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER1, aa.get(0).getNumber());
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER2, aa.get(1).getNumber());
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER3, "");
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX1, aa.get(0).getPrefix());
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX2, aa.get(1).getPrefix());
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX3, "");
                break;
            case 3:
                PrefUtils2SaveObj.setObject(context, USER_SOS_ONE, aa.get(0));
                PrefUtils2SaveObj.setObject(context, USER_SOS_TWO, aa.get(1));
                PrefUtils2SaveObj.setObject(context, USER_SOS_THREE, aa.get(2));
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER1, aa.get(0).getNumber());
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER2, aa.get(1).getNumber());
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER3, aa.get(2).getNumber());
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX1, aa.get(0).getPrefix());
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX2, aa.get(1).getPrefix());
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX3, aa.get(2).getPrefix());
                break;
        }
    }
}
