/*
 * Signs a user in by phone number with a country dialing prefix, or by email address. A tap on the
 * submit button runs submit. Its reply either opens a PIN confirmation screen or, for an existing
 * account, builds an intent back to this activity carrying the extras that onNewIntent reads to
 * chain addUser.do and then login.do. Every reply arrives in onRequestSuccess keyed by the request
 * code of its call, and fields such as email, phone, prefix, UserIDHelo, UserIDLocal and token
 * carry state between steps. After login, ids go to preferences, and follow-up requests save SOS
 * contacts and guardian limits.
 */
package com.braveto.w22.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.constant.CountrySpinnerItem;
import com.braveto.w22.constant.EntitySosContact;
import com.braveto.w22.helper.LoginHelper;
import com.braveto.w22.net.HttpNetworkAccess;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpCommonUtil;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.PhoneUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2SaveObj;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UserInformationUtils;
import com.braveto.w22.view.MySpinner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity is the listener for every request it sends, so one set of callbacks serves all five
 * request codes and must tell them apart by requestCode.
 */
public class LoginActivityNew extends Activity implements NetWorkAccessTools.RequestTaskListener<JSONObject> {
    /**
     * Progress dialog shared by the request callbacks. onRequestStart creates one only while this
     * is null, and success or failure dismisses and nulls it, so each chained request shows a
     * fresh dialog rather than stacking them.
     */
    protected ProgressDialog pd;
    private FrameLayout country;

    private RadioButton radioButton_Email;
    private RadioButton radioButton_Phone;
    private EditText account;
    private Button login;
    private Button download;

    /**
     * Token from the addUser.do reply. It stays empty if that reply has none, which blocks the
     * login.do request.
     */
    private String token = "";
    private String email  = "";
    private String phone  = "";
    private String prefix = "";
    /**
     * Server-side user id read from the intent in onNewIntent. jump2WGNActivity and
     * jump2ContentMainActivity refuse to continue while it is empty.
     */
    private String UserIDHelo  = "";
    /**
     * Local user id built from the addUser.do reply, preferring "id" over "userId".
     */
    private String UserIDLocal  = "";
    private MySpinner spinnerCountry;
    private TextView tv_Country;
    private static final String regexp_email = "";
    /**
     * Digits only, of any length. The phone tab accepts input only if it matches.
     */
    private static final String regexp_Phone = "\\d*";
    private static final String TAG = LoginActivityNew.class.getSimpleName();
    /**
     * Chooses which pattern show applies. It is true on the phone tab, which is also the starting
     * state set in onCreate.
     */
    private boolean isPhone;
    private List<CountrySpinnerItem> countrySpinnerItems;
    /**
     * Counter that lets the spinner listener ignore the item-0 callback the spinner fires on its
     * own after onCreate or after switching back to the phone tab, so that callback does not set a
     * prefix.
     */
    private int position;
    private String countryName;
    private RadioGroup radioGroup;
    private String input;
    private String inputConfirm;

    /**
     * Preference keys for up to three SOS contact slots. Each slot holds a stored contact object
     * plus its number and prefix as plain strings, and saveInPre writes all of them together.
     */
    private static final String  USER_INFO_SOS_PREFIX1="User_info_sos_prefix1";
    private static final String USER_INFO_SOS_NUMBER1="User_info_sos_number1";
    private static final String USER_INFO_SOS_PREFIX2="User_info_sos_prefix2";
    private static final String USER_INFO_SOS_NUMBER2="User_info_sos_number2";
    private static final String USER_INFO_SOS_PREFIX3="User_info_sos_prefix3";
    private static final String USER_INFO_SOS_NUMBER3="User_info_sos_number3";
    private static final String USER_SOS_ONE="User_sos_one";
    private static final String USER_SOS_TWO="User_sos_two";
    private static final String USER_SOS_THREE="User_sos_three";

    /**
     * Request codes passed with each call and handed back to onRequestSuccess, which switches on
     * them to pick the handler. They only need to differ from each other.
     */
    private static final int REQUESTCODE_GET_PIN=291;
    private static final int REQUESTCODE_ADD_USER_LOCAL=292;
    private static final int REQUESTCODE_USER_LOGIN_LOCAL=293;
    private static final int REQUEST_CODE_SEARCH_GUARDIAN_SOS=10001;
    private static final int REQUEST_CODE_SEARCH_GUARDIAN=10002;

    /**
     * SOS contacts parsed from the contact-list reply. Entries are appended and the list is never
     * cleared here, and its size decides how many slots saveInPre fills.
     */
    private List<EntitySosContact> mData = new ArrayList<>();

    /**
     * Runs initData before initView because the spinner adapter is built from countrySpinnerItems.
     * It runs initView before setDefulat because setDefulat writes to the views that initView
     * looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_input_phone_or_number_new);
        position = 0;
        isPhone = true;
        initData();
        initView();
        setDefulat();
    }

    /**
     * Fills countrySpinnerItems from the asset file, one entry per line that has exactly two
     * semicolon-separated fields, both trimmed. A line such as "a;b;c", or one without a
     * semicolon, is skipped.
     */
    private void initData() {
        countrySpinnerItems = new ArrayList<CountrySpinnerItem>();
        // try-with-resources closes the reader even when a read fails.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("PrefissIntern.txt")))) {
            String line = null;
            while ( (line = reader.readLine()) != null) {
                String[] infos = line.split(";");
                if (2 == infos.length)
                    countrySpinnerItems.add(new CountrySpinnerItem(infos[0].trim(),infos[1].trim()));
            }
        } catch (IOException e1) {
            // On a read error the list keeps whatever lines were read before it, possibly none,
            // and the spinner then offers only those.
            e1.printStackTrace();
        }
    }

    /**
     * Puts the form into phone mode to match isPhone = true from onCreate: phone keyboard, empty
     * field, country picker visible and the phone hint. This overrides the INVISIBLE picker and
     * the blue email text colour set in initView.
     */
    private void setDefulat() {
        radioButton_Phone.setTextColor(getResources().getColor(R.color.white));
        radioButton_Email.setTextColor(getResources().getColor(R.color.white));
        account.setInputType(InputType.TYPE_CLASS_PHONE);
        account.setText(null);
        country.setVisibility(View.VISIBLE);
        account.setHint(R.string.phone_hint);
    }

    /**
     * Looks up every view, applies the app's typefaces, and wires the tab, spinner and button
     * listeners.
     */
    private void initView() {
        tv_Country = (TextView) findViewById(R.id.tv_login_country);
        spinnerCountry = (MySpinner) findViewById(R.id.countrySpinner);
        radioButton_Email = (RadioButton) findViewById(R.id.regi_info_email_rb);
        radioButton_Email.setTextColor(Color.parseColor("#324A7A"));
        radioButton_Email.setTypeface(MyApplication.sRegular);
        radioButton_Phone = (RadioButton) findViewById(R.id.regi_info_phone_rb);
        radioButton_Phone.setTypeface(MyApplication.sRegular);
        country = (FrameLayout)findViewById(R.id.country);
        country.setVisibility(View.INVISIBLE);
        radioGroup = (RadioGroup) findViewById(R.id.regi_info_rg);
        account = (EditText) findViewById(R.id.registration_accountss);
        login = (Button) findViewById(R.id.get_pin_bt);
        login.setTypeface(MyApplication.sBold);
        download = (Button) findViewById(R.id.download);
        download.setTypeface(MyApplication.sBold);
        login.setClickable(false);

        // Switching tabs resets the form. Phone mode re-arms the first-callback skip through
        // position = 0 and shows the country picker, while email mode hides it with GONE. Both
        // then clear the text and any error, so text typed for one mode is never checked against
        // the other mode's pattern. prefix and countryName keep their earlier values.
        radioGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if( checkedId == R.id.regi_info_phone_rb ) {
                    isPhone = true;
                    position = 0;
                    radioButton_Phone.setTextColor(getResources().getColor(R.color.white));
                    radioButton_Email.setTextColor(getResources().getColor(R.color.white));
                    account.setInputType(InputType.TYPE_CLASS_PHONE);
                    country.setVisibility(View.VISIBLE);
                    account.setHint(R.string.phone_hint);
                    country.setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.regi_info_email_rb){
                    isPhone = false;
                    radioButton_Email.setTextColor(getResources().getColor(R.color.white));
                    radioButton_Phone.setTextColor(getResources().getColor(R.color.white));
                    account.setInputType(0x00000020);
                    account.setHint(R.string.email_hint);
                    country.setVisibility(View.GONE);

                }
                account.setText(null);
                account.setError(null);
            }
        } );

        // Adapter over countrySpinnerItems. ArrayAdapter shows each row through the item's
        // toString.
        ArrayAdapter<CountrySpinnerItem> arrayAdapter = new ArrayAdapter<CountrySpinnerItem>(this,R.layout.spinner_item,countrySpinnerItems);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        spinnerCountry.setAdapter(arrayAdapter);
        tv_Country.setText(R.string.select_your_country);
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int itemPosition,
                                       long itemId) {
                Log.i(TAG, "arg2 = " + itemPosition+ "   position = "+position);
                // The first selection on the phone tab only advances the counter
                if(itemPosition==0&&position==0){
                    position++;
                    Log.i(TAG, "position = " + position);
                } else {
                    // Any later selection, including item 0, shows that item's name and takes its
                    // code as prefix and its name as countryName.
                    tv_Country.setText(countrySpinnerItems.get(itemPosition).getName());
                    prefix = ((CountrySpinnerItem) spinnerCountry.getSelectedItem()).getCode();
                    countryName = ((CountrySpinnerItem) spinnerCountry.getSelectedItem()).getName();
                    // A code of "-1" is kept as it is, so prefix is then not empty and submit's
                    // country check lets it through.
                    if (!prefix.equals("-1")){
                        Log.i(TAG, "prefix = " + prefix);
                        // Codes starting with "00" are rewritten to the plus form, for example
                        // "0044" becomes "+44". substring(0, 2) expects a code of at least two
                        // characters.
                        if (prefix.substring(0,2).equals("00")){
                            prefix = "+"+prefix.substring(2);
                        }
                    }
                }
                Log.d(TAG,"onItemSelected" + " and the prefix is " + prefix);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.i(TAG, "onNothingSelected : position = " + position);
                return;
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled before submit so a second tap cannot send a second
                // request. Each early return in submit, and onRequestFinish, make it clickable
                // again.
                login.setClickable(false);
                submit();
            }
        });
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Checks the text against the pattern for the current tab. On a mismatch it sets an error on
     * the field and returns, leaving email and phone unchanged. When the text passes, it goes into
     * email or phone, the other is set empty, and the field error is removed.
     */
    public void show(String input) {
        if (isPhone) {
            if (!input.matches(regexp_Phone)) {
                account.setError(getString(R.string.error_incorrect_parameters));
                return;
            }
        } else if (!input.matches(regexp_email)) {
            account.setError(getString(R.string.error_incorrect_parameters));
            return;
        }
        if(account.getText().toString().matches("")) {
            email = account.getText().toString();
            phone = "";
        } else {
            email = "";
            phone = account.getText().toString().trim();
        }
        account.setError(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Checks the input and sends the first request, in this order: show sorts the text into email
     * or phone; empty input stops with an error; no connection stops with a toast; a phone number
     * without a chosen country stops with a toast. Each stop re-enables the login button, and
     * otherwise the request is posted under REQUESTCODE_GET_PIN.
     */
    private void submit() {
        String account_s = account.getText().toString();
        show(account_s);
        LoggingManager.getInstance().log("Account: "+account_s);
        // If show left both fields empty, for example after a pattern mismatch with no earlier
        // value, the trimmed text is used as a phone number.
        if( TextUtils.isEmpty(email) && TextUtils.isEmpty(phone) ) {
            phone = account.getText().toString().trim();
        }
        if( TextUtils.isEmpty(account_s) ) {
            account.setError(getResources().getString(R.string.error_null));
            login.setClickable(true);
            return;
        }
        LoggingManager.getInstance().log("Network Connection: "+ MyApplication.isNetConn());
        // Stops only when both the app's stored connection flag and the immediate network check
        // report no connection.
        if(!MyApplication.isNetConn()&&!HttpNetworkAccess.isNetworkAvailableIntime(LoginActivityNew.this)) {
            UIToastUtil.setToast(getApplicationContext(),getResources().getString(R.string.text_toast_loginnocnn));
            login.setClickable(true);
            return;
        }
        // prefix stays empty until the user picks a country, because the spinner's automatic first
        // callback is skipped.
        if(!TextUtils.isEmpty(phone)) {
            if(TextUtils.equals(prefix, "")) {
                UIToastUtil.setToast(getApplicationContext(),getResources().getString(R.string.please_select_your_country_));
                login.setClickable(true);
                return;
            }
        }
        Map<String, String> map;
        // Email sign-in sends the untrimmed text under "email". Phone sign-in sends prefix and
        // phone as separate fields, for example "+44" and "7700900000". Both send the same action
        // name and the device id.
        if (!TextUtils.isEmpty(email)) {
            map = NetWorkAccessTools.getParameterMap(new String[] { "key_check", "deviceid", "email", "action" }, 
                    HttpUtil.getOrigKeyCheck(this), PhoneUtil.getDeviceID(this), account_s, "externallogin");
        } else {
            map = NetWorkAccessTools.getParameterMap(new String[] { "key_check", "deviceid", "prefix", "number", "action" }, 
                    HttpUtil.getOrigKeyCheck(this), PhoneUtil.getDeviceID(this), prefix, phone, "externallogin");
        }   
        LoggingManager.getInstance().log("URL: "+HttpCommonUtil.getProfileUrl());
        LoggingManager.getInstance().log("Params: "+map.toString());
        // The reply arrives at onRequestSuccess or onRequestFail with REQUESTCODE_GET_PIN.
        NetWorkAccessTools.initNetWorkAccessTools(LoginActivityNew.this).postRequest(HttpCommonUtil.getProfileUrl(),
                map, null , REQUESTCODE_GET_PIN, this);
    }

    /**
     * Reads extras in the form built by theUserAlreadyExist, restores the account fields from
     * them, and starts addUser.do for the server id. Without a server id it only shows an error
     * toast.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        UserIDHelo = intent.getStringExtra("UserIDHelo");
        String identify = intent.getStringExtra("identify");
        // identify equal to "phone" restores phone, prefix and countryName. Any other non-empty
        // value restores email. A null or empty identify, as theUserAlreadyExist sends, keeps the
        // fields that submit already set.
        if (identify != null && !identify.equals(null) && !identify.equals("")) {
            Log.i(TAG, "identify = " + identify);
            if (identify.equals("phone")) {
                phone = intent.getStringExtra("phone");
                prefix = intent.getStringExtra("prefix");
                countryName = intent.getStringExtra("countryName");
            } else {
                email = intent.getStringExtra("email");
            }
        }
        // The addUser.do reply is handled under REQUESTCODE_ADD_USER_LOCAL, which then sends
        // login.do.
        if (!TextUtils.isEmpty(UserIDHelo)) {
            Map<String, String> parameterMap = NetWorkAccessTools.getParameterMap(new String[] { "userID" }, UserIDHelo);
            Log.i(TAG, "params = " + parameterMap.toString());
            NetWorkAccessTools.initNetWorkAccessTools(LoginActivityNew.this).getRequest(HttpUtil.getURLWithActionNameLogin("addUser.do"), parameterMap, REQUESTCODE_ADD_USER_LOCAL, LoginActivityNew.this);
            return;
        } else {
            UIToastUtil.setToast(getApplicationContext(), getApplication().getResources().getString(R.string.reg_have_error));
        }
    }

    /**
     * Runs at the start of every request. It disables the login button, found again by id, and
     * shows a non-cancelable progress dialog unless one is already open.
     */
    @Override
    public void onRequestStart(int requestCode) {
        findViewById(R.id.get_pin_bt).setClickable(false);
        Log.d(TAG, "onRequestStart");
        if (pd == null) {
            pd = new ProgressDialog(LoginActivityNew.this);
            pd.setTitle(getString(R.string.text_title_dialog_registration));
            pd.setMessage(getString(R.string.text_text_dialog_registration));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }
    }

    @Override
    public void onRequestLoading(int requestCode, long total, long current) {
        Log.d(TAG,"RequestLoading");
    }

    /**
     * Central reply handler. It first closes the progress dialog, then switches on requestCode.
     * The PIN, login and SOS cases read a status key and treat a missing value as failure.
     */
    @Override
    public void onRequestSuccess(JSONObject response, int requestCode) {
        Log.i(TAG, "RequestSuccess  = " + response.toString());
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
        int statusCode = 0;
        switch (requestCode) {
            case REQUESTCODE_GET_PIN:
                try {
                    // getInt throws when "success" is absent or not numeric. statusCode then stays
                    // 0 and the reply falls through to the error toast.
                    statusCode = response.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Status 1 means a PIN step comes next. An "update" of "0" marks a new user, and
                // anything else, including a missing key (optString then returns ""), marks an
                // existing one. Both open the same PIN screen and differ only in
                // MyApplication.isNewUser, which the login.do case reads later. Status 2 means the
                // account already exists.
                if (statusCode == 1) {
                    String update = response.optString("update");
                    Log.d(TAG, "update = " + update);
                    if ("0".equals(update)) {
                        MyApplication.isNewUser = true;
                        theUserisNewAndFirstRegistration();
                    } else {
                        MyApplication.isNewUser = false;
                        theUserHasRegistedButToGetPIN();
                    }
                } else if(statusCode == 2) {
                    MyApplication.isNewUser = false;
                    theUserAlreadyExist(response);
                } else {
                    Toast.makeText(this, getString(R.string.reg_have_error), Toast.LENGTH_SHORT).show();
                }
                // This runs after the branch above even if that branch already called finish,
                // because finish does not stop the method. It stores the email, or prefix followed
                // by phone: "+44" and "7700900000" give "+447700900000".
                if (!TextUtils.isEmpty(email)) {
                    PrefUtils.setString(LoginActivityNew.this, "USER_LOGIN_ACCOUNT", email);
                } else {
                    PrefUtils.setString(LoginActivityNew.this, "USER_LOGIN_ACCOUNT", prefix + phone);
                }
                break;
            case REQUESTCODE_ADD_USER_LOCAL:
                int localid = 0;
                int id = 0;
                Log.i(TAG, "RequestSuccess  = :::::  2222 ");
                Log.i(TAG, "RequestSuccess  = :::::2 " + response.toString());
                try {
                    // "id" wins when it is non-zero; otherwise "userId" is used. So
                    // {"id":0,"userId":57} gives "57" and {"id":12,"userId":57} gives "12". When
                    // both are absent the result is "0", which is not empty.
                    id = response.optInt("id", 0);
                    localid = response.optInt("userId", 0);
                    UserIDLocal = ((id == 0) ? localid : id)+ "";
                    // getString throws if "token" is missing. token then keeps its earlier value,
                    // empty on a first pass, so the check below shows an error toast.
                    token = response.getString("token");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(UserIDLocal) || TextUtils.isEmpty(token)) {
                    Toast.makeText(this, getString(R.string.reg_have_error), Toast.LENGTH_SHORT).show();
                } else {
                    // The token is the only parameter of login.do. Its reply comes back under
                    // REQUESTCODE_USER_LOGIN_LOCAL.
                    Map<String, String> parameterMap = NetWorkAccessTools.getParameterMap(new String[] { "token" }, token);
                    NetWorkAccessTools.initNetWorkAccessTools(LoginActivityNew.this).getRequest(HttpUtil.getURLWithActionNameLogin("login.do"), parameterMap, REQUESTCODE_USER_LOGIN_LOCAL, LoginActivityNew.this);
                }
                break;
            case REQUESTCODE_USER_LOGIN_LOCAL:
                Log.i(TAG, "RequestSuccess  = 1111");
                try {
                    // statusCode starts at 0 in this call, so a missing key counts as failure.
                    statusCode = response.getInt("statusCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "RequestSuccess  = 1111:" + statusCode);
                if (statusCode == 1) {
                    // MyApplication.isNewUser is static and holds whatever its last writer stored;
                    // in this activity that writer is the REQUESTCODE_GET_PIN case.
                    if (MyApplication.isNewUser) {
                        jump2WGNActivity();
                    } else {
                        jump2ContentMainActivity();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.reg_have_error), Toast.LENGTH_SHORT).show();
                }
                break;

            case REQUEST_CODE_SEARCH_GUARDIAN_SOS:
                // -1 marks an unread status. The empty catch leaves that value, so a reply without
                // "statusCode" is ignored.
                int statuscode=-1;
                try{
                    statuscode = response.getInt("statusCode");
                }catch (Exception e){

                }
                if(statuscode == 1){//操作成功
                    Toast.makeText(LoginActivityNew.this, R.string.sos_new_search_success, Toast.LENGTH_SHORT).show();
                    try{
                        // Every entry needs id, sosUserName, sosPhoneNumber, prefix, email and
                        // country, while isHelo is optional. A missing required key throws out of
                        // the loop, and the outer empty catch then skips saveInPre. Entries added
                        // in earlier passes stay in mData, but nothing is saved.
                        JSONArray jsonarrays = response.getJSONArray("info");
                        for(int i = 0;i<jsonarrays.length();i++){
                            JSONObject jsobj = (JSONObject)jsonarrays.get(i);
                            EntitySosContact info = new EntitySosContact();
                            info.setContactId(jsobj.getString("id"));
                            info.setName(jsobj.getString("sosUserName"));
                            info.setNumber(jsobj.getString("sosPhoneNumber"));
                            info.setPrefix(jsobj.getString("prefix"));
                            info.setEmail(jsobj.getString("email"));
                            info.setCountry(jsobj.getString("country"));

                            try{
                                info.setIsHelo(jsobj.getString("isHelo"));
                            }catch (Exception e){

                            }
                            mData.add(info);
                            System.out.println("--->>\n" + info.toString());

                        }
                        // Reached only after the whole array has parsed.
                        saveInPre(mData);
                    }catch (Exception e){

                    }

                }
                break;

            case REQUEST_CODE_SEARCH_GUARDIAN:
                // The guardian reply is passed on as text and parsed again in getGuardianDataSave.
                Log.d("sqs", "监护人登陆进去取数据:" + response.toString());
                getGuardianDataSave(response.toString());
                break;
        }
    }

    /**
     * Opens the PIN confirmation screen for the identifier in use, email when it is set, otherwise
     * phone with prefix and country name, and closes this activity. The caller sets
     * MyApplication.isNewUser beforehand.
     */
    private void theUserHasRegistedButToGetPIN() {
        Intent intent;
        if (!TextUtils.isEmpty(email)) {
            intent = new Intent(LoginActivityNew.this, RegistrationConfirmPINWithEmail.class);
            intent.putExtra("email", email);
        } else {
            intent = new Intent(LoginActivityNew.this, RegistrationConfirmPINWithPhone.class);
            intent.putExtra("phone", phone);
            intent.putExtra("prefix", prefix);
            intent.putExtra("countryName", countryName);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Same routing as theUserHasRegistedButToGetPIN, reached when the reply's "update" is "0".
     */
    private void theUserisNewAndFirstRegistration() {
        Intent intent;
        if (!TextUtils.isEmpty(email)) {
            intent = new Intent(LoginActivityNew.this, RegistrationConfirmPINWithEmail.class);
            intent.putExtra("email", email);
        } else {
            intent = new Intent(LoginActivityNew.this, RegistrationConfirmPINWithPhone.class);
            intent.putExtra("phone", phone);
            intent.putExtra("prefix", prefix);
            intent.putExtra("countryName", countryName);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Handles an account that already exists. It saves the server id from "UserIDHelo" to
     * preferences and builds an intent back to this activity whose extras match what onNewIntent
     * reads. If the key is missing, the log call throws first, so nothing is saved and no intent
     * is passed on.
     */
    private void theUserAlreadyExist(JSONObject response) {
        Intent intent = new Intent(LoginActivityNew.this, LoginActivityNew.class);
        try {
            Log.v(TAG, "REQUEST_CODE_ADD_USER_LOCAL::::"+response.getString("UserIDHelo"));
            PrefUtils.setString(this, "User_Info_UserId_Helo", response.getString("UserIDHelo"));
            intent.putExtra("UserIDHelo", response.getString("UserIDHelo"));
            intent.putExtra("identify", "");//用于在onNewIntent中区分
            // The prepared intent is handed to LoginHelper.addUser instead of being started here.
            new LoginHelper(this, intent).addUser();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void jump2PersonalInfoActivity() {
        if (!TextUtils.isEmpty(UserIDHelo) && !TextUtils.isEmpty(UserIDLocal)) {
            PrefUtils.setString(getApplicationContext(), "User_Info_UserId_Helo", UserIDHelo);
            PrefUtils.setString(getApplicationContext(), "User_Info_UserId", UserIDLocal);
            Intent intent = new Intent(LoginActivityNew.this, RegistrationPersonalInfoActivity.class);
            intent.putExtra("countryName", countryName);
            intent.putExtra("prefix", prefix);
            intent.putExtra("phone", phone);
            intent.putExtra("email", email);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, getString(R.string.reg_have_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Used when login.do succeeds for a new user. It needs both ids and stores them under the same
     * keys as jump2ContentMainActivity. It then prepares a WGNActivity intent with the contact
     * details and passes it to LoginHelper.addUser; this activity is not finished here.
     */
    private void jump2WGNActivity() {
        if (!TextUtils.isEmpty(UserIDHelo) && !TextUtils.isEmpty(UserIDLocal)) {
            PrefUtils.setString(getApplicationContext(), "User_Info_UserId_Helo", UserIDHelo);
            PrefUtils.setString(getApplicationContext(), "User_Info_UserId", UserIDLocal);
            Intent intent = new Intent(LoginActivityNew.this, WGNActivity.class);
            intent.putExtra("countryName", countryName);
            intent.putExtra("prefix", prefix);
            intent.putExtra("phone", phone);
            intent.putExtra("email", email);
            new LoginHelper(LoginActivityNew.this, intent).addUser();
        } else {
            Toast.makeText(this, getString(R.string.reg_have_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Used when login.do succeeds for an existing user. It needs both ids and stores them, sends
     * the SOS contact and guardian requests, then opens MainActivity and finishes. Replies to
     * those two requests still come to this activity's onRequestSuccess, whose handlers for them
     * only toast and write preferences.
     */
    private void jump2ContentMainActivity() {
        if (!TextUtils.isEmpty(UserIDHelo) && !TextUtils.isEmpty(UserIDLocal)) {
            PrefUtils.setString(getApplicationContext(), "User_Info_UserId_Helo", UserIDHelo);
            PrefUtils.setString(getApplicationContext(), "User_Info_UserId", UserIDLocal);
            searchDataFromServer();
            searchGuardianDataFromServer();
            Intent intent = new Intent(LoginActivityNew.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, getString(R.string.reg_have_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes the dialog just as a success does and shows one generic error toast for every request
     * code. Fields filled so far stay unchanged.
     */
    @Override
    public void onRequestFail(int requestCode) {
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
        Toast.makeText(this, getString(R.string.reg_have_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Makes the login button clickable again after each request, undoing the disabling in
     * onRequestStart and in the click handler.
     */
    @Override
    public void onRequestFinish() {
        findViewById(R.id.get_pin_bt).setClickable(true);
    }

    /**
     * On a finger-down outside the focused EditText, the soft keyboard is hidden and the event
     * goes through the normal dispatch. Other actions go to the window and then to onTouchEvent,
     * which is what Activity's own dispatch does for those actions.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return super.dispatchTouchEvent(event);
        }
        if (getWindow().superDispatchTouchEvent(event))
            return true;
        return onTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any back-key event, down or up, finishes the activity. The event is still passed on to
        // the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns true when v is an EditText and the touch lies outside its rectangle; both are in
     * window coordinates. The tests are strict, so the edges count as outside: with left 40 and
     * width 200, x = 240 gives true. Any other view, or no focused view, gives false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
                int[] l = { 0, 0 };
                v.getLocationInWindow(l);
                int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                        + v.getWidth();
                return !(event.getX() > left && event.getX() < right
                        && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * Asks findGuardian.do for the guardian settings of the local user id. The reply is handled
     * under REQUEST_CODE_SEARCH_GUARDIAN.
     */
    private void searchGuardianDataFromServer() {
        Map<String, String> params = NetWorkAccessTools.getParameterMap(new String[] { "userID" },
                UserInformationUtils.getUserIDLocal(this));
        System.out.println("--->> userId" + UserInformationUtils.getUserIDLocal(this));

        NetWorkAccessTools.initNetWorkAccessTools(this).getRequest(
                HttpUtil.getURLWithActionNameRead("findGuardian.do"), params,
                REQUEST_CODE_SEARCH_GUARDIAN, this);
    }

    /**
     * Posts a request for the user's SOS contacts. The reply is handled under
     * REQUEST_CODE_SEARCH_GUARDIAN_SOS and ends in saveInPre.
     */
    private void searchDataFromServer() {
        Map<String, String> params = NetWorkAccessTools.getParameterMap(new String[] { "userID" }, UserInformationUtils.getUserIDLocal(this));
        System.out.println("--->> userId" +UserInformationUtils.getUserIDLocal(this));
        if ("php".equals("php")) {
            NetWorkAccessTools.initNetWorkAccessTools(this).postRequest(HttpUtil.getPHPUrlWithAction(""), params, null, 
                    REQUEST_CODE_SEARCH_GUARDIAN_SOS, this);
        } else {
            NetWorkAccessTools.initNetWorkAccessTools(this).getRequest(HttpUtil.getURLWithActionNameRead("getSosContact.do"), params, REQUEST_CODE_SEARCH_GUARDIAN_SOS, this);
        }
    }

    /**
     * Stores the guardian settings from the first element of the reply's "info" array as strings,
     * so a "heartLower" of 50 becomes "50". A key missing from that element is stored as "0"
     * because optLong returns 0. If "info" is absent, getJSONArray throws and nothing is written.
     */
    private void getGuardianDataSave(String info) {
        if(info!=null) {
            try {
                JSONArray jsPoints = (new JSONObject(info)).getJSONArray("info");
                // An empty array writes defaults taken from fixed positions in the resource
                // arrays. The getJSONObject(0) that follows then throws, the catch ends the
                // method, and the defaults stay.
                if(jsPoints==null||jsPoints.length()==0) {
                    PrefUtils.setString(this, "GUARDIAN_NOTIFYONME", "1");
                    PrefUtils.setString(this, "GUARDIAN_LOWERVALUE_DYASTOLIC", "" + getResources().getStringArray(R.array.dyslower)[5]);
                    PrefUtils.setString(this, "GUARDIAN_LOWERVALUE_SYSTOLIC", "" + getResources().getStringArray(R.array.syslower)[2]);
                    PrefUtils.setString(this, "GUARDIAN_LOWERVALUE_HEARTRATE", "" + getResources().getStringArray(R.array.hrlower)[0]);
                    PrefUtils.setString(this, "GUARDIAN_LOWERVALUE_BREATHRATE", "" + getResources().getStringArray(R.array.brlower)[1]);

                    PrefUtils.setString(this, "GUARDIAN_HIGHERVALUE_DYASTOLIC", "" + getResources().getStringArray(R.array.dyshigher)[4]);
                    PrefUtils.setString(this, "GUARDIAN_HIGHERVALUE_SYSTOLIC", "" + getResources().getStringArray(R.array.syshigher)[8]);
                    PrefUtils.setString(this, "GUARDIAN_HIGHERVALUE_HEARTRATE", "" + getResources().getStringArray(R.array.hrhigher)[39]);
                    PrefUtils.setString(this, "GUARDIAN_HIGHERVALUE_BREATHRATE", "" + getResources().getStringArray(R.array.brhigher)[2]);
                }
                JSONObject guardian_today = jsPoints.getJSONObject(0);
                long breathHighter = guardian_today.optLong("breathHighter");
                long breathLower = guardian_today.optLong("breathLower");
                long dyastolicHighter = guardian_today.optLong("dyastolicHighter");
                long dyastolicLower = guardian_today.optLong("dyastolicLower");
                long heartHighter = guardian_today.optLong("heartHighter");
                long heartLower = guardian_today.optLong("heartLower");
                long systolicHighter = guardian_today.optLong("systolicHighter");
                long systolicLower = guardian_today.optLong("systolicLower");
                long isToMe = guardian_today.optLong("isToMe");
                long isToSOS = guardian_today.optLong("isToSOS");
                long isToWeCare = guardian_today.optLong("isToWeCare");
                
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_LOWERVALUE_DYASTOLIC", "" + dyastolicLower);
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_LOWERVALUE_SYSTOLIC", "" + systolicLower);
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_LOWERVALUE_HEARTRATE", "" + heartLower);
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_LOWERVALUE_BREATHRATE", "" + breathLower);
                
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_HIGHERVALUE_DYASTOLIC", "" + dyastolicHighter);
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_HIGHERVALUE_SYSTOLIC", "" + systolicHighter);
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_HIGHERVALUE_HEARTRATE", "" + heartHighter);
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_HIGHERVALUE_BREATHRATE", "" + breathHighter);
                
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_NOTIFYONME", "" + isToMe);
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_SOS_FUNCTION", "" + isToSOS);
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_TOMYFOLLOWERONWECARE", "" + isToWeCare);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Saves up to three contacts into the three slot groups in list order and writes "" to every
     * slot the list does not reach. With two contacts, slots one and two hold them and slot three
     * is cleared. A list longer than three reaches default and writes nothing, so the earlier
     * values stay.
     */
    private void saveInPre(List<EntitySosContact> contacts) {
        switch (contacts.size()) {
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
                PrefUtils2SaveObj.setObject(this, USER_SOS_ONE, contacts.get(0));
                PrefUtils2SaveObj.setObject(this, USER_SOS_TWO, "");
                PrefUtils2SaveObj.setObject(this, USER_SOS_THREE, "");

                PrefUtils.setString(this, USER_INFO_SOS_NUMBER1, contacts.get(0).getNumber());
                PrefUtils.setString(this, USER_INFO_SOS_NUMBER2, "");
                PrefUtils.setString(this, USER_INFO_SOS_NUMBER3, "");
                PrefUtils.setString(this, USER_INFO_SOS_PREFIX1, contacts.get(0).getPrefix());
                PrefUtils.setString(this, USER_INFO_SOS_PREFIX2, "");
                PrefUtils.setString(this, USER_INFO_SOS_PREFIX3, "");
                break;
            case 2:
                PrefUtils2SaveObj.setObject(this, USER_SOS_ONE, contacts.get(0));
                PrefUtils2SaveObj.setObject(this, USER_SOS_TWO, contacts.get(1));
                PrefUtils2SaveObj.setObject(this, USER_SOS_THREE, "");

                PrefUtils.setString(this, USER_INFO_SOS_NUMBER1, contacts.get(0).getNumber());
                PrefUtils.setString(this, USER_INFO_SOS_NUMBER2, contacts.get(1).getNumber());
                PrefUtils.setString(this, USER_INFO_SOS_NUMBER3, "");
                PrefUtils.setString(this, USER_INFO_SOS_PREFIX1, contacts.get(0).getPrefix());
                PrefUtils.setString(this, USER_INFO_SOS_PREFIX2, contacts.get(1).getPrefix());
                PrefUtils.setString(this, USER_INFO_SOS_PREFIX3, "");
                break;
            case 3:
                PrefUtils2SaveObj.setObject(this, USER_SOS_ONE, contacts.get(0));
                PrefUtils2SaveObj.setObject(this, USER_SOS_TWO, contacts.get(1));
                PrefUtils2SaveObj.setObject(this, USER_SOS_THREE, contacts.get(2));

                PrefUtils.setString(this, USER_INFO_SOS_NUMBER1, contacts.get(0).getNumber());
                PrefUtils.setString(this, USER_INFO_SOS_NUMBER2, contacts.get(1).getNumber());
                PrefUtils.setString(this, USER_INFO_SOS_NUMBER3, contacts.get(2).getNumber());
                PrefUtils.setString(this, USER_INFO_SOS_PREFIX1, contacts.get(0).getPrefix());
                PrefUtils.setString(this, USER_INFO_SOS_PREFIX2, contacts.get(1).getPrefix());
                PrefUtils.setString(this, USER_INFO_SOS_PREFIX3, contacts.get(2).getPrefix());
                break;

            default:
                break;
        }
    }
    
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
