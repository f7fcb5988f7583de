/*
 * Registers or signs in a user by phone number or email address: the screen collects the
 * identifier twice, a country prefix in phone mode and two consent ticks, then posts a PIN
 * request. submit checks the input, fetches a bearer token when needed and hands off to
 * callSubmit. onRequestSuccess then routes each reply by its request code, either to a PIN screen
 * or to the existing-user path. That path comes back through onNewIntent, which runs add-user,
 * then login.do, then saves SOS contacts and guardian thresholds to preferences. The fields phone,
 * prefix, emailqqString, UserIDHelo and UserIDLocal are written by validation, the spinner and
 * replies, and read when building requests and intents. A polling timer keeps the button's
 * clickability current, and a broadcast receiver keeps isConnected current.
 */
package com.braveto.w22.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.constant.CountrySpinnerItem;
import com.braveto.w22.constant.EntitySosContact;
import com.braveto.w22.helper.LoginHelper;
import com.braveto.w22.net.HttpNetworkAccess;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.FontHelper;
import com.braveto.w22.utils.HttpCommonUtil;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.PermissionHelper;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2SaveObj;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UserInformationUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as listener for every request it issues; each request carries its own code, and
 * onRequestSuccess switches on that code to continue the chain.
 */
public class LoginActivity extends Activity implements NetWorkAccessTools.RequestTaskListener<JSONObject> {
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Request codes tag each outgoing request so onRequestSuccess can route its JSON reply; they
     * must all differ or a reply would land in the wrong case.
     */
    private static final int REQUESTCODE_GET_PIN = 291;
    private static final int REQUESTCODE_ADD_USER_LOCAL = 292;
    private static final int REQUESTCODE_USER_LOGIN_LOCAL = 293;
    private static final int REQUESTCODE_BEARER_TOKEN = 124578;
    private static final int REQUEST_CODE_SEARCH_GUARDIAN_SOS = 10001;
    private static final int REQUEST_CODE_SEARCH_GUARDIAN = 10002;

    /**
     * Preference keys for up to three SOS contacts, written by saveInPre: the USER_SOS_* slots
     * hold whole contact objects, the number and prefix keys hold their strings.
     */
    private static final String USER_SOS_ONE = "User_sos_one";
    private static final String USER_SOS_TWO = "User_sos_two";
    private static final String USER_SOS_THREE = "User_sos_three";
    private static final String USER_INFO_SOS_NUMBER1 = "User_info_sos_number1";
    private static final String USER_INFO_SOS_NUMBER2 = "User_info_sos_number2";
    private static final String USER_INFO_SOS_NUMBER3 = "User_info_sos_number3";
    private static final String USER_INFO_SOS_PREFIX1 = "User_info_sos_prefix1";
    private static final String USER_INFO_SOS_PREFIX2 = "User_info_sos_prefix2";
    private static final String USER_INFO_SOS_PREFIX3 = "User_info_sos_prefix3";

    private EditText account;
    private EditText account_Confirm;
    private CheckBox CheckBox1;
    private CheckBox CheckBox2;
    private Button login;
    private TextView text_1;
    private TextView text_2;
    /**
     * Created in onCreate and unregistered in onDestroy; while alive it keeps isConnected current,
     * which submit reads before any request.
     */
    ConnectivityReceiver connectivityReceiver;
    public boolean isConnected = false;
    private String countryName;
    private Timer time;
    private View view;
    private RadioButton radioButton_Email;
    private RadioButton radioButton_Phone;
    Spinner select_country;
    private RadioGroup radioGroup;
    LinearLayoutCompat spinner_layout;

    private static final String regexp_email = "";
    private String input, inputConfirm;
    /**
     * True in phone mode, the default set in onCreate; it decides which pattern validates the
     * fields, whether a country must be chosen and whether the country row shows.
     */
    private boolean isPhone;

    private int position = 0;

    private TextView tvuse_policy, tvuser_license_agreement, tvprivacy_policy, tvierms_of_service, tvLegal, tvRegistration, tv_Country;

    /**
     * Accepts digits only, including the empty string; a plus sign or a space makes a phone entry
     * fail, e.g. 0170123 passes and +49170 does not.
     */
    private static final String regexp_Phone = "\\d*";

    /**
     * Created by onRequestStart and dismissed and nulled on success or failure, so the next
     * request can create a fresh one.
     */
    protected ProgressDialog pd;
    /**
     * Session token taken from the add-user reply and sent to login.do.
     */
    private String token = "";
    /**
     * emailqqString and phone hold the chosen identifier; after validation at most one is
     * non-empty, and callSubmit, the PIN intents and USER_LOGIN_ACCOUNT use whichever is set.
     */
    private String emailqqString = "";
    private String phone = "";
    /**
     * Country code of the selected spinner item as stored in the asset, e.g. 0049; sent with a
     * phone registration and stored in front of the phone in USER_LOGIN_ACCOUNT.
     */
    private String prefix = "";
    /**
     * Server user id delivered through onNewIntent; both jump methods require it and store it
     * under User_Info_UserId_Helo.
     */
    private String UserIDHelo = "";
    /**
     * The two flags mirror the consent checkboxes; submit stops and re-enables the button unless
     * both are true.
     */
    private boolean isEnable_box1 = false;

    private boolean isEnable_box2 = false;

    private List<CountrySpinnerItem> countrySpinnerItems;
    /**
     * Collects SOS contacts parsed from replies; it is never cleared, so a second reply appends to
     * the first before saveInPre counts them.
     */
    private List<EntitySosContact> mData = new ArrayList<EntitySosContact>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_input_phone_or_number);
        position = 0;
        isPhone = true;
        // The receiver registers itself and reads the current network state in its constructor, so
        // isConnected is set before the user can submit.
        connectivityReceiver = new ConnectivityReceiver(this);
        // initView hides the country row and setDefulat shows it again with the phone-mode input
        // type and hints, so this order matters.
        initView();
        setDefulat();
        // The SIM country code is only logged; nothing else here reads it.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String iso_telephoneManager = telephonyManager.getSimCountryIso();
        Log.i("ISDCODE", iso_telephoneManager);
    }

    /**
     * Rebuilds countrySpinnerItems from the asset with the same rule as getCountries: each line is
     * split on ';' and kept only when exactly two trimmed columns result. A read failure keeps the
     * lines read before it.
     */
    private void initData() {
        countrySpinnerItems = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("PrefissIntern.txt")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] colums = line.split(";");
                if (colums.length == 2)
                    countrySpinnerItems.add(new CountrySpinnerItem(colums[0].trim(), colums[1].trim()));
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Puts both fields into phone mode: phone keyboard, emptied text, phone hints, and visible
     * prefix labels and country row. It matches the phone branch of the radio listener, except
     * that it neither sets the length filter nor clears errors.
     */
    private void setDefulat() {
        radioButton_Phone.setTextColor(getResources().getColor(R.color.white));
        radioButton_Email.setTextColor(getResources().getColor(R.color.white));
        account.setInputType(InputType.TYPE_CLASS_PHONE);
        account_Confirm.setInputType(InputType.TYPE_CLASS_PHONE);
        account.setText(null);
        account_Confirm.setText(null);
        spinner_layout.setVisibility(View.VISIBLE);
        account.setHint(R.string.phone_hint);
        account_Confirm.setHint(R.string.phone_hint_confirm);
        text_1.setVisibility(View.VISIBLE);
        text_2.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the views and wires every listener: checkboxes, the phone/email switch, the country
     * spinner, validation hooks on both fields and the submit button. It must run before
     * setDefulat and onResume, which use the views it stores.
     */
    private void initView() {

        tvuse_policy = (TextView) findViewById(R.id.use_policy);
        tvuser_license_agreement = (TextView) findViewById(R.id.user_license_agreement);
        tvprivacy_policy = (TextView) findViewById(R.id.privacy_policy);
        tvierms_of_service = (TextView) findViewById(R.id.ierms_of_service);
        // LinkMovementMethod makes links inside these legal texts respond to taps.
        tvuse_policy.setMovementMethod(LinkMovementMethod.getInstance());
        tvuser_license_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvprivacy_policy.setMovementMethod(LinkMovementMethod.getInstance());
        tvierms_of_service.setMovementMethod(LinkMovementMethod.getInstance());
        radioButton_Email = (RadioButton) findViewById(R.id.regi_info_email_rb);
        radioButton_Phone = (RadioButton) findViewById(R.id.regi_info_phone_rb);
        spinner_layout = (LinearLayoutCompat) findViewById(R.id.spinner_layout);

        select_country = (Spinner) findViewById(R.id.select_country);
        // spinnerHeight reads select_country, so it must follow the findViewById just above.
        spinnerHeight();
        countrySpinnerItems = getCountries();
        text_1 = (TextView) findViewById(R.id.text_1);
        text_2 = (TextView) findViewById(R.id.text_2);

        // Hidden here; setDefulat, called next in onCreate, shows it again for the default phone
        // mode.
        spinner_layout.setVisibility(View.GONE);


        radioGroup = (RadioGroup) findViewById(R.id.regi_info_rg);
        account = (EditText) findViewById(R.id.registration_account);
        account_Confirm = (EditText) findViewById(R.id.registration_account_Confirm);
        login = (Button) findViewById(R.id.get_pin_bt);
        // Starts unclickable; the IsCheck timer enables it once both checkboxes are ticked.
        login.setClickable(false);
        CheckBox1 = (CheckBox) findViewById(R.id.checkBox_1);
        CheckBox2 = (CheckBox) findViewById(R.id.checkBox_2);
        tvLegal = (TextView) findViewById(R.id.tvLegal);
        tvRegistration = (TextView) findViewById(R.id.tvRegistration);

        FontHelper.setFont(MyApplication.sLight, tvLegal, tvuse_policy, tvuser_license_agreement, tvprivacy_policy, tvierms_of_service);
        FontHelper.setFont(MyApplication.sBold, tvRegistration);
        FontHelper.setFont(MyApplication.sRegular, account, account_Confirm, text_1, text_2);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/NeoSansPro-Regular_0.ttf");
        CheckBox1.setTypeface(tf);
        CheckBox2.setTypeface(tf);
        radioButton_Email.setTypeface(tf);
        radioButton_Phone.setTypeface(tf);
        login.setTypeface(tf);

        // Tapping anywhere on the row opens the spinner, not only the spinner itself.
        spinner_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select_country.performClick();
            }
        });


        CheckBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isEnable_box1 = true;
                } else {
                    isEnable_box1 = false;
                }
            }
        });
        CheckBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isEnable_box2 = true;
                } else {
                    isEnable_box2 = false;
                }
            }
        });



        // Applies the 12-character phone limit if the layout starts with the phone button checked;
        // otherwise no length filter is set until the group changes.
        if (radioButton_Phone.isChecked()) {
            editTextFilter(1);
            account.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            account_Confirm.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }

        // A mode switch swaps keyboard type, hints, icons, length limit and country row
        // visibility. It then clears both fields and their errors, so text typed for one mode is
        // never validated against the other.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.regi_info_phone_rb) {
                    isPhone = true;
                    position = 0;
                    radioButton_Phone.setTextColor(getResources().getColor(R.color.white));
                    radioButton_Email.setTextColor(getResources().getColor(R.color.white));


                    account.setInputType(InputType.TYPE_CLASS_PHONE);
                    editTextFilter(1);
                    account_Confirm.setInputType(InputType.TYPE_CLASS_PHONE);
                    spinner_layout.setVisibility(View.VISIBLE);
                    account.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    account_Confirm.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    account.setHint(R.string.phone_hint);
                    account_Confirm.setHint(R.string.phone_hint_confirm);
                    text_1.setVisibility(View.VISIBLE);
                    text_2.setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.regi_info_email_rb) {
                    // Email mode allows up to 200 characters and hides the country row and prefix
                    // labels.
                    editTextFilter(0);
                    isPhone = false;
                    radioButton_Email.setTextColor(getResources().getColor(R.color.white));
                    radioButton_Phone.setTextColor(getResources().getColor(R.color.white));

                    account.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    account_Confirm.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
                    spinner_layout.setVisibility(View.GONE);
                    account.setHint(R.string.email_hint);
                    account_Confirm.setHint(R.string.email_hint_confirm);
                    text_1.setVisibility(View.GONE);
                    text_2.setVisibility(View.GONE);
                    account.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_mail, 0, 0, 0);
                    account_Confirm.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_mail_verify, 0, 0, 0);
                }
                account.setText(null);
                account_Confirm.setText(null);
                account.setError(null);
                account_Confirm.setError(null);
            }
        });

        // In the closed spinner, position 0 is drawn as a hint by moving its text into the hint
        // and emptying the text. The dropdown list uses getDropDownView instead, so the first
        // entry still shows its text there.
        ArrayAdapter<CountrySpinnerItem> adapter = new ArrayAdapter<CountrySpinnerItem>(getBaseContext(), R.layout.spinner_item, countrySpinnerItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                TextView tv = (TextView) v.findViewById(android.R.id.text1);

                FontHelper.setFont(MyApplication.sRegular, tv);

                // the first entry is shown as a hint
                if (position == 0) {
                    tv.setHint(tv.getText().toString());
                    tv.setText("");
                }

                return v;
            }
        };

        adapter.setDropDownViewResource(R.layout.spinner_item_dropdown);

        select_country.setAdapter(adapter);

        // Selections update prefix and countryName, which callSubmit and the PIN intents read
        // later.
        select_country.setOnItemSelectedListener(new LoginActivity.MyOnItemSelectedListener());


        // Validates the first field when it loses focus. Because && binds tighter than ||, the
        // test reads as (phone mode and not digits) or (email mode and not matching regexp_email).
        // A valid entry is stored either as the email or as the phone and mirrored into
        // GlobalData, and the other value is cleared.
        View.OnFocusChangeListener lis1 = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    input = account.getText().toString();
                    Log.d("ZABQQ", input);
                    if (input != null && isPhone && !input.matches(regexp_Phone)
                            || !isPhone && !input.matches(regexp_email)) {
                        account.setError(getString(R.string.error_incorrect_parameters));

                    } else {
                        // An entry matching regexp_email counts as an email; anything else is kept
                        // as a trimmed phone number.
                        if (account.getText().toString().matches(regexp_email)) {
                            emailqqString = account.getText().toString();
                            GlobalData.INTIAL_EMAIL = emailqqString;
                            GlobalData.INTIAL_PHONE = "";
                            Log.d("ZABQQ", emailqqString + "OnFocusChangeListener");
                            phone = "";
                        } else {
                            emailqqString = "";
                            phone = account.getText().toString().trim();
                            GlobalData.INTIAL_EMAIL = "";
                            GlobalData.INTIAL_PHONE = phone;
                        }
                        account.setError(null);
                    }

                    Log.i(TAG, "1 input = " + input.toString());
                }
            }
        };
        // The focus validator is attached only once the user starts typing, so an untouched field
        // is not flagged when focus leaves it.
        account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                account.setOnFocusChangeListener(lis1);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit of the first field enables the confirmation field.
                account_Confirm.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Validates the field but returns false, so the keyboard's default action, such as moving
        // focus on, still runs.
        account.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                validateAccount();
                return false;
            }
        });
        account_Confirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return validateReAccount();
            }
        });
        /*
         * if the account is incorrect comparison
         * display the appropriate tip.
         */
        View.OnFocusChangeListener lis2 = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v,
                                      boolean hasFocus) {

                // Reads the confirmation on every focus change. It stops while the first field
                // shows an error, and flags the first field if its last validated value was empty.
                // On focus loss it checks format before equality, so a badly formatted
                // confirmation reports a format error rather than a mismatch.
                inputConfirm = account_Confirm.getText().toString();
                if ((account.getError() != null)) {
                    return;
                }
                if ("".equals(input)) {
                    account.setError(getString(R.string.error_incorrect_parameters));
                }
                if (!hasFocus) {
                    if (inputConfirm != null && input != null) {

                        if (isPhone && !inputConfirm.matches(regexp_Phone)
                                || !isPhone && !inputConfirm.matches(regexp_email)) {
                            account_Confirm.setError(getString(R.string.error_incorrect_parameters));
                        } else if (inputConfirm.compareTo(account.getText().toString()) != 0) {
                            account_Confirm.setError(getString(R.string.not_matching));
                        }

                        Log.i(TAG, "4 inputConfirm = " + inputConfirm.toString());
                    }
                }
            }

        };
        // lis2 is attached on the first edit of the confirmation. Each completed edit there
        // detaches lis1, so from then on the first field is validated only by its editor action
        // and by submit.
        account_Confirm.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("ZABQQ", "account_ConfirmaddTextChangedListener");
                account_Confirm.setOnFocusChangeListener(lis2);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                account.setOnFocusChangeListener(null);
            }
        });
        // Code 10 ties this check to onRequestPermissionsResult, which handles that code and calls
        // submit on a grant. The button is made unclickable before submit to block a second tap.
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            synchronized public void onClick(View v) {
                if (!PermissionHelper.hasPermission(LoginActivity.this, 10))
                    return;
                login.setClickable(false);

                submit();
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles only code 10, the code used in the button handler, and reads grantResults[0], so
        // it expects one permission per request. A denial shows a dialog whose retry asks for
        // READ_PHONE_STATE again under the same code, bringing the result back here. A grant goes
        // straight into submit.
        Log.v("p_grants", Arrays.toString(grantResults));
        if (requestCode == 10) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(LoginActivity.this, R.style.PermissionDialog));
                builder.setTitle("");
                builder.setMessage("You must grant one following permission to use Heka+ App!");
                builder.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE},
                                10);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            } else {
                login.setClickable(false);
                submit();
            }
        }
    }


    /**
     * Runs the same checks and storage as the first field's focus listener, on demand: from the
     * editor action, and from submit when neither phone nor email is recorded yet. It reads the
     * field afresh, so it does not depend on the focus listener having run.
     */
    private void validateAccount() {
        input = account.getText().toString();
        Log.i(TAG, "2 input = " + input.toString());
        if (isPhone && !input.matches(regexp_Phone)
                || !isPhone && !input.matches(regexp_email)) {
            account.setError(getString(R.string.error_incorrect_parameters));
        } else {
            if (account.getText().toString().matches(regexp_email)) {
                emailqqString = account.getText().toString();
                GlobalData.INTIAL_EMAIL = emailqqString;
                GlobalData.INTIAL_PHONE = "";
                Log.d("ZABQQ", emailqqString + "setOnEditorActionListener");
                phone = "";
            } else {
                emailqqString = "";
                phone = account.getText().toString().trim();
                GlobalData.INTIAL_EMAIL = "";
                GlobalData.INTIAL_PHONE = phone;
            }
            account.setError(null);
        }
    }

    /**
     * Checks the confirmation and sets the matching error. It returns false on every path,
     * including a match, so the editor's default action always runs.
     */
    private boolean validateReAccount() {


        inputConfirm = account_Confirm.getText().toString();
        Log.d("ZABQQ", "3 inputConfirm = " + inputConfirm.toString());
        if (inputConfirm == null) {
            return false;
        }
        // An empty confirmation flags the first field rather than the confirmation. In the next
        // test && binds tighter than ||, so the phone check applies only while the first field has
        // no error, and the email check applies regardless.
        if (inputConfirm.equals(null) || inputConfirm.equals("")) {
            account.setError(getString(R.string.error_incorrect_parameters));
            return false;
        } else if ((account.getError() == null) && isPhone && !inputConfirm.matches(regexp_Phone)
                || !isPhone && !inputConfirm.matches(regexp_email)) {
            account_Confirm.setError(getString(R.string.error_incorrect_parameters));
            return false;
        } else if (inputConfirm.compareTo(account.getText().toString()) != 0) {
            account_Confirm.setError(getString(R.string.not_matching));
            return false;

        } else {
            account_Confirm.setError(null);
        }
        return false;
    }

    /**
     * A new Timer is made on each resume because onPause cancels the old one, and a cancelled
     * Timer cannot schedule again. IsCheck runs at once and then every 200 ms.
     */
    @Override
    protected void onResume() {
        super.onResume();
        time = new Timer();
        time.schedule(new LoginActivity.IsCheck(), 0, 200);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in the receiver's constructor; each LoginHelper exists only
        // if its path ran, hence the null checks.
        connectivityReceiver.cleanup(this);
        if (null != mLoginHelper1) {
            mLoginHelper1.dissMissDialog();
        }
        if (null != mLoginHelper2) {
            mLoginHelper2.dissMissDialog();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the 200 ms polling while the screen is not in front.
        if (time != null) {
            time.cancel();
        }
    }

    /**
     * Start request to get pin and registration
     */
    private void submit() {
        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(emailqqString)) {
            validateAccount();
        }


        String mAccount = account.getText().toString();
        String mAccount_Confirm = account_Confirm.getText().toString();

        if (TextUtils.isEmpty(mAccount)) {
            account.setError(getResources().getString(R.string.error_null));
            login.setClickable(true);
            return;

        }

        if (TextUtils.isEmpty(mAccount_Confirm)) {
            account_Confirm.setError(getResources().getString(R.string.error_null));
            login.setClickable(true);
            return;
        }

        // Position 0 is the hint entry, so a phone registration needs a real country. This return
        // leaves the button unclickable until the IsCheck timer's next run sets it again.
        if (select_country.getSelectedItemPosition() == 0 && isPhone) {
            UIToastUtil.setMRLongToast(getApplicationContext(), "Please select country");
            return;
        }

        if (!mAccount.equals(mAccount_Confirm)) {
            Log.i(TAG, "mAccount = " + mAccount + "  mAccount_Confirm = " + mAccount_Confirm);
            account_Confirm.setError(getResources().getString(R.string.not_matching));
            login.setClickable(true);
            return;
        }
        LoggingManager.getInstance().log("Account == Acount Confirmation: " + mAccount);

        // isConnected is maintained by ConnectivityReceiver.
        if (!isConnected) {
            UIToastUtil.setMRLongToast(getApplicationContext(),
                    getResources().getString(R.string.text_toast_loginnocnn));
            login.setClickable(true);
            return;
        } else {

            if (!isEnable_box1) {
                login.setClickable(true);
                return;
            }

            if (!isEnable_box2) {
                login.setClickable(true);
                return;
            }
        }


        // With no valid token for "Login" a token is fetched; a reply tagged
        // REQUESTCODE_BEARER_TOKEN reaches callSubmit through onRequestSuccess, so the posting
        // happens there instead of here.
        if (!HttpNetworkAccess.isTokenValid(this, "Login")) {
            getBearerToken();
        } else {
            callSubmit();
        }
    }

    /**
     * Builds registration parameters from the email when one is recorded, otherwise from prefix
     * plus the field text with the phone flag true. It posts them to the login URL tagged
     * REQUESTCODE_GET_PIN.
     */
    private void callSubmit() {

        HashMap<String, String> params = !TextUtils.isEmpty(emailqqString) ? HttpCommonUtil.getRegistParams(this, null, null, account.getText().toString(), false) : HttpCommonUtil.getRegistParams(this, prefix, account.getText().toString(), null, true);
        NetWorkAccessTools.initNetWorkAccessTools(this).postRequest(HttpCommonUtil.getLoginUrl(), params,
                null, REQUESTCODE_GET_PIN, this);

    }

    private void getBearerToken() {
        // Passes this activity as listener, so the token reply arrives at onRequestSuccess.
        HttpNetworkAccess.getBearerToken(this, "Login", this);
    }


    /**
     * Continues sign-in for an identified user. It records UserIDHelo and, when identify is
     * non-empty, replaces phone, prefix and countryName for "phone", or the email for any other
     * value. Without UserIDHelo it shows an error and stops; otherwise it posts the id as userId,
     * and the REQUESTCODE_ADD_USER_LOCAL reply starts the local login.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        UserIDHelo = intent.getStringExtra("UserIDHelo");

        String identify = intent.getStringExtra("identify");
        if (null != identify && !identify.equals(null) && !identify.equals("")) {

            Log.i(TAG, "identify = " + identify);
            if (identify.equals("phone")) {
                phone = intent.getStringExtra("phone");
                prefix = intent.getStringExtra("prefix");
                countryName = intent.getStringExtra("countryName");
            } else {
                emailqqString = intent.getStringExtra("email");
            }
        }
        if (TextUtils.isEmpty(UserIDHelo)) {
            UIToastUtil.setMRLongToast(getApplicationContext(), getApplication().getResources().getString(R.string.reg_have_error));
            return;
        }

        if ("php".equals("php")) {
            Map<String, String> parimas = NetWorkAccessTools.getParameterMap(new String[]{"userId"}, UserIDHelo);
            HttpNetworkAccess.postReq(this, HttpUtil.getPHPUrlWithAction(""), parimas, REQUESTCODE_ADD_USER_LOCAL, this);
        } else {
            Map<String, String> parimas = NetWorkAccessTools.getParameterMap(new String[]{"userID"}, UserIDHelo);
            NetWorkAccessTools.initNetWorkAccessTools(this).getRequest(HttpUtil.getURLWithActionNameLogin("addUser.do"), parimas, REQUESTCODE_ADD_USER_LOCAL, this);
        }
    }


    /**
     * Disables the button by id and shows a non-cancelable progress dialog. The null check keeps a
     * second start from stacking another dialog before the first is dismissed.
     */
    @Override
    public void onRequestStart(int requestTag) {

        findViewById(R.id.get_pin_bt).setClickable(false);
        Log.d(TAG, "onRequestStart");
        if (pd == null) {
            pd = new ProgressDialog(this);
            pd.setTitle(getString(R.string.text_title_dialog_registration));
            pd.setMessage(getString(R.string.text_text_dialog_registration));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }
    }

    @Override
    public void onRequestLoading(int requestTag, long currentLength, long fileSize) {

        Log.d(TAG, "RequestLoading");

    }

    /**
     * Created on the existing-user and new-user paths and kept so onDestroy can dismiss their
     * dialogs.
     */
    private LoginHelper mLoginHelper1;
    private LoginHelper mLoginHelper2;

    /**
     * Dismisses the progress dialog and routes the reply by request code. A PIN reply ends in a
     * PIN screen or the existing-user path, and add-user leads to login.do, whose reply opens
     * WGNActivity or MainActivity. The two search replies save SOS contacts and guardian
     * thresholds, and a token reply resubmits.
     */
    @Override
    public void onRequestSuccess(JSONObject responseInfo, int requestCode) {
        Log.i(TAG, "RequestSuccess  = " + responseInfo.toString());
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
        switch (requestCode) {
            case REQUESTCODE_GET_PIN:
                // A missing or non-integer success leaves 0, which falls through to the error
                // toast.
                int success = 0;
                try {
                    success = responseInfo.getInt("success");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // success 1 starts a PIN flow: update "0" marks a new user, and any other update,
                // including an absent one read as "", a returning user. success 2 takes the
                // existing-user path.
                if (success == 1) {
                    String update = responseInfo.optString("update");
                    PrefUtils.setBoolean(this, "from_php", true);
                    Log.d(TAG, "update = " + update);

                    if ("0".equals(update)) {
                        MyApplication.isNewUser = true;
                        theUserisNewAndFirstRegistration();
                    } else {
                        MyApplication.isNewUser = false;
                        theUserHasRegistedButToGetPIN();
                    }
                } else if (success == 2) {

                    PrefUtils.setBoolean(this, "from_php", true);
                    MyApplication.isNewUser = false;
                    theUserAlreadyExist(responseInfo);

                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.reg_have_error), Toast.LENGTH_SHORT).show();
                }
                // The account is stored for every reply to this request, whatever success was. A
                // phone account is saved as prefix followed by number, e.g. "0049" and "15512"
                // become "004915512".
                if (!TextUtils.isEmpty(emailqqString)) {
                    PrefUtils.setString(this, "USER_LOGIN_ACCOUNT", emailqqString);
                } else {
                    PrefUtils.setString(this, "USER_LOGIN_ACCOUNT", prefix + phone);
                }
                break;
            case REQUESTCODE_ADD_USER_LOCAL:
                Log.i(TAG, "RequestSuccess  = :::::  2222 ");
                Log.i(TAG, "RequestSuccess  = :::::2 " + responseInfo.toString());
                try {
                    int id = responseInfo.optInt("id", 0);
                    int userId = responseInfo.optInt("userId", 0);
                    // A non-zero id wins, otherwise userId is used: {"id":0,"userId":57} gives
                    // "57". With neither key the result is "0", which is not empty, so the token
                    // decides the check below. A missing token throws before assignment and leaves
                    // token unchanged.
                    UserIDLocal = (id == 0 ? userId : id) + "";
                    token = responseInfo.getString("token");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(UserIDLocal) && !TextUtils.isEmpty(token)) {
                    Map<String, String> parimas = NetWorkAccessTools.getParameterMap(new String[]{"token"}, token);
                    NetWorkAccessTools.initNetWorkAccessTools(this).getRequest(HttpUtil.getURLWithActionNameLogin("login.do"), parimas, REQUESTCODE_USER_LOGIN_LOCAL, this);
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.reg_have_error), Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUESTCODE_USER_LOGIN_LOCAL:
                Log.i(TAG, "RequestSuccess  = 1111");
                int statusCode = 0;
                try {
                    statusCode = responseInfo.getInt("statusCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "RequestSuccess  = 1111:" + statusCode);
                // statusCode 1 means success; the isNewUser flag set during the PIN reply picks
                // the next screen.
                if (statusCode == 1) {
                    if (MyApplication.isNewUser) {
                        jump2WGNActivity();
                    } else {
                        jump2ContentMainActivity();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.reg_have_error), Toast.LENGTH_SHORT).show();
                }
                break;
            // Only statusCode 1 or 200 counts; a missing code stays -1 and nothing is saved.
            case REQUEST_CODE_SEARCH_GUARDIAN_SOS:
                int statusCode1 = -1;
                try {
                    statusCode1 = responseInfo.getInt("statusCode");
                } catch (Exception e) {
                }
                if (statusCode1 == 1 || statusCode1 == 200) {
                    Toast.makeText(LoginActivity.this, R.string.sos_new_search_success, Toast.LENGTH_SHORT).show();
                    try {
                        JSONArray jsonArray = null;
                        String arrayType, idType;
                        if ("php".equals("php")) {
                            arrayType = "data";
                            idType = "ID";
                        } else {
                            arrayType = "info";
                            idType = "id";
                        }
                        jsonArray = responseInfo.getJSONArray(arrayType);

                        // Every key except isHelo is required. A missing one throws, the outer
                        // catch breaks out and saveInPre is never reached, though contacts parsed
                        // earlier in the loop are already in mData.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                            EntitySosContact entity = new EntitySosContact();
                            entity.setContactId(jsonObject.getString(idType));
                            entity.setName(jsonObject.getString("sosUserName"));
                            entity.setNumber(jsonObject.getString("sosPhoneNumber"));
                            entity.setPrefix(jsonObject.getString("prefix"));
                            entity.setEmail(jsonObject.getString("email"));
                            entity.setCountry(jsonObject.getString("country"));
                            try {
                                entity.setIsHelo(jsonObject.getString("isHelo"));
                            } catch (Exception e) {
                            }
                            mData.add(entity);
                            System.out.println("--->>\n" + entity.toString());
                        }
                        saveInPre(mData);
                    } catch (Exception e) {
                        break;
                    }

                }
                break;
            case REQUEST_CODE_SEARCH_GUARDIAN:
                Log.d("sqs", "监护人登陆进去取数据:" + responseInfo.toString());
                // Guardian settings are passed on as raw JSON text and parsed in
                // getGuardianDataSave.
                getGuardianDataSave(responseInfo.toString());
                break;
            case REQUESTCODE_BEARER_TOKEN:
                // Token obtained; the registration that submit held back is posted now.
                callSubmit();
                break;
        }
    }

    /**
     * Opens the email or phone PIN screen with the identifier and closes this one. The phone case
     * passes prefix and countryName as set by the spinner or by onNewIntent.
     */
    private void theUserHasRegistedButToGetPIN() {
        Intent pinIntent = null;
        if (!TextUtils.isEmpty(emailqqString)) {
            pinIntent = new Intent(this, RegistrationConfirmPINWithEmail.class);
            pinIntent.putExtra("email", emailqqString);
        } else {
            pinIntent = new Intent(this, RegistrationConfirmPINWithPhone.class);
            pinIntent.putExtra("phone", phone);
            pinIntent.putExtra("prefix", prefix);
            pinIntent.putExtra("countryName", countryName);
        }
        startActivity(pinIntent);
        finish();
    }

    /**
     * Builds the same intents as theUserHasRegistedButToGetPIN; the two cases differ only in the
     * MyApplication.isNewUser value set before the call.
     */
    private void theUserisNewAndFirstRegistration() {
        Intent pinIntent = null;
        if (!TextUtils.isEmpty(emailqqString)) {
            pinIntent = new Intent(this, RegistrationConfirmPINWithEmail.class);
            pinIntent.putExtra("email", emailqqString);
        } else {
            pinIntent = new Intent(this, RegistrationConfirmPINWithPhone.class);
            pinIntent.putExtra("phone", phone);
            pinIntent.putExtra("prefix", prefix);
            pinIntent.putExtra("countryName", countryName);
        }
        startActivity(pinIntent);
        finish();
    }


    /**
     * Local user id taken from the add-user reply; both jump methods require it non-empty.
     */
    private String UserIDLocal = "";

    /**
     * Saves the server id from the reply and hands LoginHelper an intent for this activity
     * carrying UserIDHelo and an empty identify, the extras onNewIntent reads. An empty identify
     * keeps the current phone or email. A reply without UserIDHelo throws, and nothing further
     * happens.
     */
    private void theUserAlreadyExist(JSONObject responseInfo) {
        Intent temIntent = new Intent(LoginActivity.this, LoginActivity.class);
        try {
            Log.v(TAG, "REQUEST_CODE_ADD_USER_LOCAL::::" + responseInfo.getString("UserIDHelo"));
            PrefUtils.setString(LoginActivity.this, "User_Info_UserId_Helo", responseInfo.getString("UserIDHelo"));
            temIntent.putExtra("UserIDHelo", responseInfo.getString("UserIDHelo"));
            temIntent.putExtra("identify", "");
            mLoginHelper1 = new LoginHelper(LoginActivity.this, temIntent);
            mLoginHelper1.addUser();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores both ids, then passes LoginHelper an intent for WGNActivity holding the registration
     * details. If either id is empty it only shows the error toast.
     */
    private void jump2WGNActivity() {
        if (!TextUtils.isEmpty(UserIDHelo) && !TextUtils.isEmpty(UserIDLocal)) {
            PrefUtils.setString(getApplicationContext(), "User_Info_UserId_Helo", UserIDHelo);
            PrefUtils.setString(getApplicationContext(), "User_Info_UserId", UserIDLocal);
            Intent intent = new Intent(LoginActivity.this, WGNActivity.class);
            intent.putExtra("countryName", countryName);
            intent.putExtra("prefix", prefix);
            intent.putExtra("phone", phone);
            intent.putExtra("email", emailqqString);
            mLoginHelper2 = new LoginHelper(LoginActivity.this, intent);
            mLoginHelper2.addUser();
        } else {
            Toast.makeText(LoginActivity.this, getString(R.string.reg_have_error), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Stores both ids, starts the SOS contact and guardian searches, then opens MainActivity and
     * finishes. The search replies are routed by their request codes to saveInPre and
     * getGuardianDataSave.
     */
    private void jump2ContentMainActivity() {
        if (!TextUtils.isEmpty(UserIDHelo) && !TextUtils.isEmpty(UserIDLocal)) {
            PrefUtils.setString(getApplicationContext(), "User_Info_UserId_Helo", UserIDHelo);
            PrefUtils.setString(getApplicationContext(), "User_Info_UserId", UserIDLocal);
            searchDataFromServer();
            searchGuardianDataFromServer();
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
        } else {
            Toast.makeText(LoginActivity.this, getString(R.string.reg_have_error), Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onRequestFail(int tag) {
        // Any failed request, whatever its tag, dismisses the dialog and shows the same generic
        // error.
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
        Toast.makeText(LoginActivity.this, getString(R.string.reg_have_error), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onRequestFinish() {
        // Re-enables the button after each request; the IsCheck timer resets it on its next run if
        // a checkbox is unticked.
        findViewById(R.id.get_pin_bt).setClickable(true);
    }

    /*
     * Hides the soft keyboard when touching outside the focused EditText.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch down, the keyboard hides when the focused view is an EditText and the
        // touch lands outside it, and the event then goes through normal dispatch. Other actions
        // go to the window first and fall back to onTouchEvent, as Activity's own dispatch does.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Finishes on any back key event, down or up, and still passes the event to default
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Compares the view bounds and the touch in window coordinates, with strict tests, so a touch
     * exactly on an edge counts as outside. E.g. for a field at left 40 with width 200, x 100
     * keeps the keyboard and x 250 hides it. A null or non-EditText focus never hides it.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Inner class, so it writes the activity's isConnected field directly.
     */
    class ConnectivityReceiver extends BroadcastReceiver {

        public ConnectivityReceiver(Context context) {
            super();

            // 获取手机的连接服务管理器，这里是连接管理器类
            ConnectivityManager cwjManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cwjManager.getActiveNetworkInfo();
            // With no active network, isConnected keeps its initial false.
            if (info != null) {
                isConnected = (info.getState() == NetworkInfo.State.CONNECTED);
            }
            // 注册广播接收者，接收系统的网络改变时发出 的广播
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.w(TAG, "onReceived() called: " + intent);
            } else {
                // The boolean result is ignored; the call matters for its update of isConnected.
                isNetworkAvailable(context);
            }
        }

        /**
         * Scans every network, not only the active one: any CONNECTED network sets isConnected
         * true, and none sets it false. A missing ConnectivityManager also counts as disconnected.
         */
        private boolean isNetworkAvailable(Context context) {
            ConnectivityManager mgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mgr != null) {
                NetworkInfo[] info = mgr.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            if (!isConnected) {
                                isConnected = true;
                            }
                            return true;
                        }
                    }
                }

            }
            isConnected = false;
            return false;
        }

        public void cleanup(Context context) {
            // Called from onDestroy to balance the registration in the constructor.
            context.unregisterReceiver(this);
        }
    }

    /**
     * Keeps prefix and countryName in step with the spinner, position 0 included, and shows the
     * prefix beside both fields.
     */
    private class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            parent.getItemAtPosition(pos);
            prefix = ((CountrySpinnerItem) select_country.getSelectedItem()).getCode();
            countryName = ((CountrySpinnerItem) select_country.getSelectedItem()).getName();
            // Position 0 or a code of "-1" clears both labels. Otherwise the labels show the
            // normalized prefix while their tags keep the raw code, e.g. text "+49" with tag
            // "0049".
            if(pos>0 && !prefix.equals("-1")) {
                text_1.setText(getNormalizedPrefix(prefix));
                text_2.setText(getNormalizedPrefix(prefix));
                text_1.setTag(prefix);
                text_2.setTag(prefix);
            }else{
                text_1.setText("");
                text_2.setText("");
                text_1.setTag("");
                text_2.setTag("");
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }


    /**
     * Polls the two checkboxes every 200 ms from onResume until onPause, making the button
     * clickable exactly when both are ticked. It runs on the Timer's thread, and its next run
     * replaces any clickable state set elsewhere.
     */
    public class IsCheck extends TimerTask {
        @Override
        public void run() {

            if (CheckBox1.isChecked() && CheckBox2.isChecked()) {
                login.setClickable(true);
            }else{
                login.setClickable(false);
            }

        }
    }

    private void searchGuardianDataFromServer() {
        // Requests the guardian settings with the local user id appended to the URL path; the
        // reply, tagged REQUEST_CODE_SEARCH_GUARDIAN, goes to getGuardianDataSave.
        Map<String, String> parimas = NetWorkAccessTools.getParameterMap(new String[]{"userID"}, UserInformationUtils.getUserIDLocal(this));
        System.out.println("--->> userId" + UserInformationUtils.getUserIDLocal(this));
        if ("php".equals("php")) {
            HttpNetworkAccess.getReq(HttpUtil.getPHPUrlWithAction("") + "/" + UserInformationUtils.getUserIDLocal(this), REQUEST_CODE_SEARCH_GUARDIAN, this);
        } else {
            NetWorkAccessTools.initNetWorkAccessTools(this).getRequest(HttpUtil.getURLWithActionNameRead("findGuardian.do"), parimas, REQUEST_CODE_SEARCH_GUARDIAN, this);
        }
    }

    /***
     *  callback to get sos information and save
     */
    private void searchDataFromServer() {
        // Builds the same URL as searchGuardianDataFromServer; only the request code differs, and
        // that code alone sends the reply to the SOS parsing case.
        Map<String, String> parimas = NetWorkAccessTools.getParameterMap(new String[]{"php".equals("php") ? "userId" : "userID"}, UserInformationUtils.getUserIDLocal(this));
        System.out.println("--->> userId" + UserInformationUtils.getUserIDLocal(this));
        if ("php".equals("php")) {
            HttpNetworkAccess.getReq(HttpUtil.getPHPUrlWithAction("") + "/" + UserInformationUtils.getUserIDLocal(this), REQUEST_CODE_SEARCH_GUARDIAN_SOS, this);
        } else {
            NetWorkAccessTools.initNetWorkAccessTools(this).getRequest(HttpUtil.getURLWithActionNameRead("getSosContact.do"), parimas, REQUEST_CODE_SEARCH_GUARDIAN_SOS, this);
        }
    }

    /**
     * Copies the first guardian record's thresholds and notification flags into preferences as
     * strings. optLong turns a missing field into 0, so {"heartHighter":120} stores "120" for the
     * high heart rate and "0" for every other key. An empty array first writes defaults from the
     * string arrays; getJSONObject(0) then throws into the catch, so those defaults remain. A
     * missing array key saves nothing.
     */
    private void getGuardianDataSave(String responseInfo) {
        if (responseInfo != null) {
            try {
                JSONObject jsonObject;
                JSONArray jsonArray = null;
                String type = "php".equals("php") ? "data" : "info";
                jsonObject = new JSONObject(responseInfo);
                jsonArray = jsonObject.getJSONArray(type);


                if (jsonArray == null || jsonArray.length() == 0) {
                    // Save Default Value
                    PrefUtils.setString(LoginActivity.this, "GUARDIAN_NOTIFYONME", "1");
                    PrefUtils.setString(LoginActivity.this, "GUARDIAN_LOWERVALUE_DYASTOLIC", getResources().getStringArray(R.array.dyslower)[5]);
                    PrefUtils.setString(LoginActivity.this, "GUARDIAN_LOWERVALUE_SYSTOLIC", getResources().getStringArray(R.array.syslower)[2]);
                    PrefUtils.setString(LoginActivity.this, "GUARDIAN_LOWERVALUE_HEARTRATE", getResources().getStringArray(R.array.hrlower)[0]);
                    PrefUtils.setString(LoginActivity.this, "GUARDIAN_LOWERVALUE_BREATHRATE", getResources().getStringArray(R.array.brlower)[1]);
                    PrefUtils.setString(LoginActivity.this, "GUARDIAN_HIGHERVALUE_DYASTOLIC", getResources().getStringArray(R.array.dyshigher)[4]);
                    PrefUtils.setString(LoginActivity.this, "GUARDIAN_HIGHERVALUE_SYSTOLIC", getResources().getStringArray(R.array.syshigher)[8]);
                    PrefUtils.setString(LoginActivity.this, "GUARDIAN_HIGHERVALUE_HEARTRATE", getResources().getStringArray(R.array.hrhigher)[39]);
                    PrefUtils.setString(LoginActivity.this, "GUARDIAN_HIGHERVALUE_BREATHRATE", getResources().getStringArray(R.array.brhigher)[2]);
                }

                JSONObject object = jsonArray.getJSONObject(0);
                long breathHighter = object.optLong("breathHighter");
                long breathLower = object.optLong("breathLower");
                long dyastolicHighter = object.optLong("dyastolicHighter");
                long dyastolicLower = object.optLong("dyastolicLower");
                long heartHighter = object.optLong("heartHighter");
                long heartLower = object.optLong("heartLower");
                long systolicHighter = object.optLong("systolicHighter");
                long systolicLower = object.optLong("systolicLower");
                long isToMe = object.optLong("isToMe");
                long isToSOS = object.optLong("isToSOS");
                long isToWeCare = object.optLong("isToWeCare");

                PrefUtils.setString(getApplicationContext(), "GUARDIAN_LOWERVALUE_DYASTOLIC", dyastolicLower + "");
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_LOWERVALUE_SYSTOLIC", systolicLower + "");
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_LOWERVALUE_HEARTRATE", heartLower + "");
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_LOWERVALUE_BREATHRATE", breathLower + "");
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_HIGHERVALUE_DYASTOLIC", dyastolicHighter + "");
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_HIGHERVALUE_SYSTOLIC", systolicHighter + "");
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_HIGHERVALUE_HEARTRATE", heartHighter + "");
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_HIGHERVALUE_BREATHRATE", breathHighter + "");
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_NOTIFYONME", isToMe + "");
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_SOS_FUNCTION", isToSOS + "");
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_TOMYFOLLOWERONWECARE", isToWeCare + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes up to three contacts into fixed slots and blanks the unused ones, so contacts from an
     * earlier save do not linger. Sizes above three match no case, and nothing is written.
     */
    private void saveInPre(List<EntitySosContact> mData) {
        switch (mData.size()) {
            case 0:
                PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_ONE, "");
                PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_TWO, "");
                PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_THREE, "");
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER1, "");
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER2, "");
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER3, "");
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX1, "");
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX2, "");
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX3, "");
                break;
            case 1:
                PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_ONE, mData.get(0));
                PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_TWO, "");
                PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_THREE, "");
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER1, mData.get(0).getNumber());
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER2, "");
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER3, "");
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX1, mData.get(0).getPrefix());
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX2, "");
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX3, "");
                break;
            case 2:
                PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_ONE, mData.get(0));
                PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_TWO, mData.get(1));
                PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_THREE, "");
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER1, mData.get(0).getNumber());
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER2, mData.get(1).getNumber());
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER3, "");
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX1, mData.get(0).getPrefix());
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX2, mData.get(1).getPrefix());
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX3, "");
                break;
            case 3:
                PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_ONE, mData.get(0));
                PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_TWO, mData.get(1));
                PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_THREE, mData.get(2));
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER1, mData.get(0).getNumber());
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER2, mData.get(1).getNumber());
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER3, mData.get(2).getNumber());
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX1, mData.get(0).getPrefix());
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX2, mData.get(1).getPrefix());
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX3, mData.get(2).getPrefix());
                break;
        }
    }

    /**
     * replace 00 with +
     */
    private String getNormalizedPrefix(String prefix) {
        // Only prefixes starting with 00 change, e.g. "0049" becomes "+49"; others are returned as
        // given.
        String result = prefix;
        if (prefix.startsWith("00")) {
            result = prefix.replace("00", "+");
        }
        return result;
    }

    /**
     * Reads the country asset line by line; a line becomes an item only if splitting on ';' gives
     * exactly two columns, both trimmed. An IO error returns the items read so far, possibly none.
     */
    private List<CountrySpinnerItem> getCountries() {
        List<CountrySpinnerItem> data = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getBaseContext().getAssets().open("PrefissIntern.txt")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] columns = line.split(";");
                if (columns.length == 2)
                    data.add(new CountrySpinnerItem(columns[0].trim(), columns[1].trim()));
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return data;
    }

    /**
     * Reaches Spinner's private mPopup by reflection to cap the dropdown at 500 pixels. Each
     * caught failure is ignored and leaves the default height, e.g. a spinner whose popup is not a
     * ListPopupWindow.
     */
    private void spinnerHeight() {
        try {
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            // Get private mPopup member variable and try cast to ListPopupWindow
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(select_country);
            // Set popupWindow height to 500px
            popupWindow.setHeight(500);
        } catch (NoClassDefFoundError e) {
        } catch (ClassCastException e) {
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * 1 selects the 12-character phone limit and any other value the 200-character limit. One
     * filter array is shared by both fields and replaces any filters they had.
     */
    public void editTextFilter(int s) {
        // 1: phone, otherwise email
        int length = s == 1 ? 12 : 200;
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(length);
        account.setFilters(FilterArray);
        account_Confirm.setFilters(FilterArray);
    }

}
