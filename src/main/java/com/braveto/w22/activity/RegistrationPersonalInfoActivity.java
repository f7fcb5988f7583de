/*
 * Collects a user's personal profile for the registration flow, fills the form from the stored
 * profile and can post the edited profile to the profile endpoint. onCreate reads the
 * phone-or-email extras, binds the views, loads country and phone-prefix lists from text assets
 * and attaches adapters and listeners. onResume repaints the form from the saved profile and, when
 * asked by the launching intent, first fetches the profile from the server. Submitting reads every
 * widget into fields, validates them and posts them. The network callbacks save the returned or
 * submitted profile locally, and a successful submit then moves on to MainActivity.
 */
package com.braveto.w22.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.adpter.BloodGroupListAdapter;
import com.braveto.w22.constant.CountrySpinnerItem;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpCommonUtil;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.PhoneUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefixUtil;
import com.braveto.w22.utils.UserInformationUtils;
import com.braveto.w22.view.MySpinner;
import com.braveto.w22.view.picker.wheelpicker.picker.DatePicker;
import com.braveto.w22.view.picker.wheelpicker.picker.NumberPicker;
import com.braveto.w22.view.picker.wheelpicker.picker.OptionPicker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * @ClassName: RegistrationPersonalInfoActivity
 * @Description: 注册流程：个人信息
 */
public class RegistrationPersonalInfoActivity extends Activity implements View.OnClickListener, NetWorkAccessTools.RequestTaskListener<JSONObject> {

    private static final String TAG = RegistrationPersonalInfoActivity.class.getSimpleName();

    /**
     * Country entries parsed from the countrys.txt asset in file order; the same list backs the
     * country spinner, so a list index equals a spinner position.
     */
    private List<CountrySpinnerItem> countrySpinnerItems;
    /**
     * Phone-prefix entries parsed from PrefissIntern.txt, also indexed one-to-one with the prefix
     * spinner positions.
     */
    private List<CountrySpinnerItem> prefixSpinnerItems;
    private EditText nameEditText;
    private EditText surNameEditText;
    private EditText emailEditText;
    private TextView birthdayTextView;
    private TextView weightTextView;
    private TextView heightTextView;
    private RadioGroup genderRadioGroup;
    private RadioGroup weightRadioGroup;
    private RadioGroup heightRadioGroup;
    private RadioGroup handRadioGroup;
    private MySpinner countrySpinner;
    private MySpinner orientationSpinner;
    private Spinner raceSpinner;
    private MySpinner prefixSpinner;
    private EditText phoneEditText;
    /**
     * The String fields from here down are filled by toCommit or by a fetched profile and are then
     * read by checkInput and by the request callbacks.
     */
    private String name;
    private String surName;
    private String gender;
    /**
     * Orientation labels from the same array resource that feeds the orientation spinner, so a
     * spinner position indexes straight into this array.
     */
    private String[] stringArray;
    private String orientation;
    private String umWeight;
    private String umHeight;
    private String weight;
    private String height;
    private String hand;
    private String countryCode;
    private String race;
    private String birthday;

    private String email;
    private String phone;
    private String prefix;
    private String countryName;

    protected ProgressDialog pd;
    /**
     * The request codes are passed to postRequest and come back in the callbacks to tell the
     * profile fetch apart from the profile submit.
     */
    private static final int REQUEST_CODE_GET_PERSONAL_INFO = 0x123;
    private static final int RETURN_CODE_PERSONAL_INFO_COMMIT = 0x126;
    private static final String regexp_email = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
    private static final String regexp_phone = "\\d*";
    private String prefixCode;

    /*** 用于血压选择 *******/
    private TextView mTv_bloodPressureError;
    private TextView mTv_bloodGroup;
    private TextView mTv_canGiveBlood;
    private TextView mTv_canReceiveBlood;
    private Spinner mEt_sysMax;
    private Spinner mEt_diaMin;
    private PopupWindow mPopupWindow;
    private List<String> mBloodGroupList;
    private String bloodGroup;
    private String bloodPressureMax;
    private String bloodPressureMin;
    /**
     * Keyed by the eight blood group labels shown in the popup; the value is the text shown as the
     * groups this one can give to.
     */
    private Map<String, String> mCanGiveMap;  //可给血的血型
    /**
     * Same keys as mCanGiveMap; the value is the text shown as the groups this one can receive
     * from.
     */
    private Map<String, String> mCanReceiveMap;  //可以接受血液的血型
    private int mBloodPressureMaxInt;
    private int mBloodPressureMinInt;
    private boolean isSysMaxValid = true;
    private boolean isDiaMinValid = true;
    private TextView tv_Prefix;
    private TextView tv_Country;
    private TextView tv_Orientation;
    private ImageView person_info_back_image;
    private TextView person_info_back_tv;
    /**
     * True when the launching intent carried a non-empty phone; it decides which contact field is
     * pre-filled and whether the country and prefix spinners are preselected.
     */
    private boolean is_phone = false;
    /**
     * One-based position of the country named by the intent, taken as the list size right after
     * the matching entry was added; zero when nothing matched.
     */
    private int CurrentCountry;
    /**
     * One-based position of the intent's prefix in prefixSpinnerItems, found the same way as
     * CurrentCountry.
     */
    private int CurrentPrefix;
    private EditText et_weight;
    private EditText et_height;

    /**
     * Bounds for the number pickers; the weight picker also hard-codes 30 and 300 as its range.
     */
    private int weightmin = 30;
    private int weightmax = 300;
    private int heightmin = 30;
    private int heightmax = 300;
    /**
     * These counters let each spinner skip the first position-0 selection event, so the
     * placeholder text stays until the user picks something.
     */
    private int flag_country = 0;
    private int flag_prefix = 0;
    private int flag_Orientation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView looks up its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_personal_infos);
        stringArray = getResources().getStringArray(R.array.string_orientation_spinner);
        // The prefix and countryName extras are used only in phone mode, to preselect the
        // spinners.
        prefix = getIntent().getStringExtra("prefix");
        countryName = getIntent().getStringExtra("countryName");
        phone = getIntent().getStringExtra("phone");
        // A non-empty phone selects phone mode and the email extra is not read; otherwise email is
        // read and phone mode is off.
        if (phone != null && !phone.equals("")) {
            is_phone = true;
        } else {
            email = getIntent().getStringExtra("email");
            is_phone = false;
        }
        Log.i(TAG, "prefix = " + prefix + " countryName = " + countryName + " email = " + email + "  phone = " + phone);
        // Order matters: initSpinner needs is_phone and the extras, initAdapter needs the lists
        // initSpinner fills, and initListener and initBloodGroup need the views bound by initView.
        initView();
        initSpinner();
        initAdapter();
        initListener();
        initBloodGroup();
    }

    @Override
    public void onResume() {
        // onResume runs after onCreate, so the lists and adapters that initShow walks already
        // exist.
        super.onResume();
        // The form is repainted from the saved profile on every resume, so stored values overwrite
        // whatever the intent pre-filled.
        initShow();
        Intent intent = getIntent();
        boolean getPerInfoPre = intent.getBooleanExtra("getPerInfoPre", false);
        // Only when the intent sets getPerInfoPre is the profile fetched; the response is handled
        // in onRequestSuccess under REQUEST_CODE_GET_PERSONAL_INFO.
        if (getPerInfoPre) {
            Map<String, String> params = NetWorkAccessTools.getParameterMap(new String[]{"key_check", "deviceid", "action", "UserIDHelo"},
                    HttpUtil.getOrigKeyCheck(this), PhoneUtil.getDeviceID(this), "get_profile", PrefUtils.getString(this, "User_Info_UserId_Helo", ""));
            NetWorkAccessTools.initNetWorkAccessTools(this).postRequest(HttpCommonUtil.getProfileUrl(), params, null, REQUEST_CODE_GET_PERSONAL_INFO, this);
        }
    }

    /**
     * Copies the saved profile into the widgets and sets the blood pressure spinners and their
     * listeners; with no saved profile nothing changes.
     */
    private void initShow() {
        UserInformationUtils.UserInfo userInfoFromSP = UserInformationUtils.getUserInfoFromSP(this);
        if (userInfoFromSP == null) {
            return;
        }
        if (!TextUtils.isEmpty(userInfoFromSP.getName())) {
            String str = userInfoFromSP.getName();

            Log.i(TAG, "initShowinitShowinitShow name = " + str);
            // Only the first letter is upper-cased with the default locale, so a stored "anna"
            // shows as "Anna"; an empty name skips this step.
            userInfoFromSP.setName(str.substring(0, 1).toUpperCase(Locale.getDefault()) + str.substring(1));
        }

        nameEditText.setText(userInfoFromSP.getName());

        if (!TextUtils.isEmpty(userInfoFromSP.getSurName())) {
            String str = userInfoFromSP.getSurName();
            userInfoFromSP.setSurName(str.substring(0, 1).toUpperCase(Locale.getDefault()) + str.substring(1));
        }

        surNameEditText.setText(userInfoFromSP.getSurName());

        // The loop does not stop at a match, so if several entries carry the same code the last
        // one stays selected.
        for (int i = 0, size = countrySpinnerItems.size(); i < size; i++) {

            if (TextUtils.equals(countrySpinnerItems.get(i).getCode(), userInfoFromSP.getCountryCode())) {

                countrySpinner.setSelection(Integer.valueOf(i));
            }
        }

        // Gender buttons are touched only for "M" or "F"; any other value leaves the group as the
        // layout set it.
        if (TextUtils.equals(userInfoFromSP.getGender(), "M")) {

            ((RadioButton) findViewById(R.id.regi_info_gender_male_rb)).setChecked(true);
        } else if (TextUtils.equals(userInfoFromSP.getGender(), "F")) {

            ((RadioButton) findViewById(R.id.regi_info_gender_female_rb)).setChecked(true);
        }

        SpinnerAdapter spinnerAdapter = orientationSpinner.getAdapter();
        for (int i = 0; i < spinnerAdapter.getCount(); i++) {

            if (TextUtils.equals(spinnerAdapter.getItem(i).toString(), userInfoFromSP.getOrientation())) {

                orientationSpinner.setSelection(i);
            }
        }

        // Every value other than "KG", including null, checks the pound button; the height unit
        // below works the same way with "CM".
        if (TextUtils.equals(userInfoFromSP.getUmWeight(), "KG")) {

            ((RadioButton) findViewById(R.id.regi_info_weight_kg_rb)).setChecked(true);
        } else {

            ((RadioButton) findViewById(R.id.regi_info_weight_lb_rb)).setChecked(true);
        }

        weightTextView.setText(userInfoFromSP.getWeight());

        if (TextUtils.equals(userInfoFromSP.getUmHeight(), "CM")) {

            ((RadioButton) findViewById(R.id.regi_info_height_m)).setChecked(true);
        } else {

            ((RadioButton) findViewById(R.id.regi_info_height_ft)).setChecked(true);
        }

        heightTextView.setText(userInfoFromSP.getHeight());

        // The hand buttons are touched only for "L" or "R".
        if (TextUtils.equals(userInfoFromSP.getHand(), "L")) {

            ((RadioButton) findViewById(R.id.regi_info_hand_left_rb)).setChecked(true);
        } else if (TextUtils.equals(userInfoFromSP.getHand(), "R")) {

            ((RadioButton) findViewById(R.id.regi_info_hand_right_rb)).setChecked(true);
        }

        birthdayTextView.setText(userInfoFromSP.getBirthday());

        String sp_em = userInfoFromSP.getEmail();
        if (sp_em != null && !sp_em.equals("")) {

            emailEditText.setText(userInfoFromSP.getEmail());
        }

        // Despite the name this holds the stored phone prefix; each list code is run through
        // PrefixUtil.formatPrefix so it is compared in the same form that toCommit saves.
        String countryCode = userInfoFromSP.getPrefixCode();
        if (countryCode != null && !countryCode.equals("")) {
            for (int i = 0, size = prefixSpinnerItems.size(); i < size; i++) {

                if (TextUtils.equals(PrefixUtil.formatPrefix(prefixSpinnerItems.get(i).getCode()), userInfoFromSP.getPrefixCode())) {

                    prefixSpinner.setSelection(Integer.valueOf(i));
                }
            }
        }

        String sp_em2 = userInfoFromSP.getPhone();
        if (sp_em2 != null && !sp_em2.equals("")) {

            phoneEditText.setText(userInfoFromSP.getPhone());
        }


        // The resource arrays are copied into lists so indexOf can map a stored reading back to
        // its spinner position.
        String[] lows = getResources().getStringArray(R.array.low);
        String[] highs = getResources().getStringArray(R.array.high);
        List<String> highList = new ArrayList<>();
        List<String> lowList = new ArrayList<>();
        for(int i=0; i< highs.length; i++) {
            highList.add(highs[i]);
        }
        for(int i=0; i< lows.length; i++) {
            lowList.add(lows[i]);
        }
        String bp_max = userInfoFromSP.getBloodPressureMax();
        if(bp_max != null && !bp_max.equals("")) {
            // The stored reading must match an entry of the high array exactly for indexOf to find
            // its position.
            int maxPosition = highList.indexOf(bp_max);
            mEt_sysMax.setSelection(maxPosition, true);
        } else {
            // With no stored reading the systolic spinner falls back to position 20 of the high
            // array.
            mEt_sysMax.setSelection(20, true);
        }

        // Keeps bloodPressureMax in step with the spinner by reading the entry at the chosen
        // position from the high array.
        mEt_sysMax.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String[] highArray = getResources().getStringArray(R.array.high);
                bloodPressureMax = highArray[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        String bp_min = userInfoFromSP.getBloodPressureMin();
        if (bp_min != null && !bp_min.equals("")) {
            int minPositionInt = lowList.indexOf(bp_min);
            mEt_diaMin.setSelection(minPositionInt, true);

        } else {

            // With no stored reading the diastolic spinner falls back to position 15 of the low
            // array.
            mEt_diaMin.setSelection(15, true);
        }
        // Keeps bloodPressureMin in step with the chosen position in the low array.
        mEt_diaMin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String[] lowArray = getResources().getStringArray(R.array.low);
                bloodPressureMin = lowArray[position];
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Wires the clickable views to onClick, makes the unit radio groups convert the typed value
     * and relabel its unit, and sets up the back link.
     */
    private void initListener() {
        birthdayTextView.setOnClickListener(this);
        mTv_bloodGroup.setOnClickListener(this);
        weightRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The weight field is read before the unit label changes, so the number is taken
                // as being in the previous unit.
                String weight = et_weight.getText().toString().trim();
                if (checkedId == R.id.regi_info_weight_kg_rb) {
                    TextView tv_weight = (TextView)findViewById(R.id.regist_info_tv_weight_unit);
                    tv_weight.setText(getString(R.string.kg));
                    if (!"".equals(weight)){
                        // Integer.parseInt accepts only whole numbers here; any other text throws
                        // from inside the listener.
                        int weit = Integer.parseInt(weight);
                        // Pounds to kilograms, rounded: 150 becomes round(68.04) = 68.
                        et_weight.setText(""+Math.round(weit*0.4535924));
                    }
                } else {
                    TextView tv_weight = (TextView)findViewById(R.id.regist_info_tv_weight_unit);
                    tv_weight.setText(getString(R.string.lb));
                    if (!"".equals(weight)){
                        int weit = Integer.parseInt(weight);
                        // Kilograms to pounds, rounded: 68 becomes round(149.91) = 150.
                        et_weight.setText(""+Math.round(weit*2.2046226));
                    }
                }
            }
        });
        heightRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String height = et_height.getText().toString().trim();
                if (checkedId == R.id.regi_info_height_m) {
                    TextView tv_weight = (TextView)findViewById(R.id.regist_personal_info_tv_height_unit);
                    tv_weight.setText(getString(R.string.cm));
                    if (!"".equals(height)){
                        // Height is parsed as a float, so decimal input is accepted here, unlike
                        // the weight field.
                        float igh = Float.parseFloat(height);
                        // Inches to centimetres, rounded: 70 becomes round(177.8) = 178.
                        et_height.setText(""+Math.round(igh*2.54));
                    }
                } else {
                    TextView tv_weight = (TextView)findViewById(R.id.regist_personal_info_tv_height_unit);
                    tv_weight.setText(getString(R.string.inch));
                    if (!"".equals(height)){
                        float igh = Float.parseFloat(height);
                        // Centimetres to inches, rounded: 178 becomes round(70.08) = 70.
                        et_height.setText(""+Math.round(igh*0.3937008));
                    }
                }
            }
        });
        // Submit goes through onClick to toCommit.
        findViewById(R.id.regist_commit).setOnClickListener(this);

        person_info_back_image = (ImageView) findViewById(R.id.person_info_back_image);
        // Only the text back link is shown and listened to; the image variant is hidden.
        person_info_back_image.setVisibility(View.GONE);
        person_info_back_tv = (TextView) findViewById(R.id.person_info_back_tv);
        person_info_back_tv.setOnClickListener(this);
        person_info_back_tv.setVisibility(View.VISIBLE);

    }


    /**
     * Each asset line has the form "a;b" and is split on ';'. Blank lines and lines without
     * exactly two fields are skipped, and a read failure only logs, leaving whatever was parsed so
     * far.
     */
    private void initSpinner() {
        countrySpinnerItems = new ArrayList<CountrySpinnerItem>();

        AssetManager assets = this.getAssets();
        // try-with-resources closes the reader whether reading ends normally or with an
        // IOException.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(assets.open("countrys.txt")))) {
            String len;
            while ((len = br.readLine()) != null) {
                if (!TextUtils.isEmpty(len)) {
                    String[] tempArr = len.split(";");
                    if (tempArr.length == 2) {
                        // The two fields go into the item in reverse file order; the prefix list
                        // below keeps file order.
                        countrySpinnerItems.add(new CountrySpinnerItem(tempArr[1].trim(), tempArr[0].trim()));
                        // The second field is matched against the countryName extra; the size
                        // taken right after the add is the one-based position, so a match on the
                        // third kept line gives 3.
                        if (is_phone && tempArr[1].trim().equals(countryName)) {
                            Log.i(TAG, " countrySpinnerItems.size() = " + countrySpinnerItems.size() + " tempArr[1].trim() = " + tempArr[1].trim());
                            CurrentCountry = countrySpinnerItems.size();
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        prefixSpinnerItems = new ArrayList<CountrySpinnerItem>();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(assets.open("PrefissIntern.txt")))) {
            String len;
            while ((len = br.readLine()) != null) {
                if (!TextUtils.isEmpty(len)) {
                    String[] tempArr = len.split(";");
                    if (tempArr.length == 2) {
                        prefixSpinnerItems.add(new CountrySpinnerItem(tempArr[0].trim(), tempArr[1].trim()));
                        // The second field is matched against the prefix extra, again recording a
                        // one-based position.
                        if (is_phone && tempArr[1].trim().equals(prefix)) {
                            Log.i(TAG, "prefixSpinnerItems.size() = " + prefixSpinnerItems.size() + " tempArr[1].trim() = " + tempArr[1].trim());
                            CurrentPrefix = prefixSpinnerItems.size();
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches adapters to the four spinners and mirrors the country, orientation and prefix
     * choices into their text views; in phone mode it also preselects country and prefix.
     */
    private void initAdapter() {
        ArrayAdapter<CountrySpinnerItem> spinnerAdapter = new ArrayAdapter<CountrySpinnerItem>(this, R.layout.spinner_item, countrySpinnerItems);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        countrySpinner.setAdapter(spinnerAdapter);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first position-0 event is swallowed once, so the "select your country"
                // placeholder survives the spinner's initial selection.
                if (position == 0 && flag_country == 0) {//首次进入,不让点击
                    flag_country++;
                } else {
                    tv_Country.setText(countrySpinnerItems.get(position).getName());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ArrayAdapter<CharSequence> orientationSpinnerAdapter = ArrayAdapter.createFromResource(this, R.array.string_orientation_spinner, R.layout.spinner_item);
        orientationSpinnerAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        orientationSpinner.setAdapter(orientationSpinnerAdapter);
        orientationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0 && flag_Orientation == 0) {//首次进入,不让点击
                    flag_Orientation++;
                } else {
                    // stringArray and this adapter come from the same resource, so the position
                    // indexes the label shown.
                    tv_Orientation.setText(stringArray[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ArrayAdapter<CharSequence> raceSpinnerAdapter = ArrayAdapter.createFromResource(this, R.array.string_race_spinner, R.layout.spinner_item);
        raceSpinnerAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        raceSpinner.setAdapter(raceSpinnerAdapter);
        //国家码
        ArrayAdapter<CountrySpinnerItem> prefixSpinnerAdapter = new ArrayAdapter<CountrySpinnerItem>(this, R.layout.spinner_item, prefixSpinnerItems);
        prefixSpinnerAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        prefixSpinner.setAdapter(prefixSpinnerAdapter);
        prefixSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0 && flag_prefix == 0) {//首次进入,不让点击
                    flag_prefix++;
                } else {
                    tv_Prefix.setText(prefixSpinnerItems.get(position).getName());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The stored one-based positions are turned back into zero-based spinner positions: a
        // match recorded as 3 selects position 2.
        if (is_phone) {
            countrySpinner.setSelection(CurrentCountry - 1);
            prefixSpinner.setSelection(CurrentPrefix - 1);
        }
    }

    /**
     * Looks up every view used later, pre-fills the contact field the intent supplied and sets the
     * placeholder texts.
     */
    private void initView() {
        nameEditText = (EditText) findViewById(R.id.regist_info_et_name);
        surNameEditText = (EditText) findViewById(R.id.regist_info_et_suname);
        emailEditText = (EditText) findViewById(R.id.regist_personal_info_et_email);
        phoneEditText = (EditText) findViewById(R.id.regist_personal_info_et_phone);
        // Only one of phone or email is pre-filled, matching the mode chosen in onCreate.
        if (is_phone) {
            phoneEditText.setText(phone);
        } else {
            emailEditText.setText(email);
        }
        weightTextView = (TextView) findViewById(R.id.regist_info_tv_weight);
        heightTextView = (TextView) findViewById(R.id.regist_personal_info_tv_height);
        countrySpinner = (MySpinner) findViewById(R.id.regist_personal_info_sp_country);
        orientationSpinner = (MySpinner) findViewById(R.id.regist_personal_info_sp_orientation);
        raceSpinner = (Spinner) findViewById(R.id.regist_personal_info_sp_race);
        prefixSpinner = (MySpinner) findViewById(R.id.regist_personal_info_sp_prefix);
        genderRadioGroup = (RadioGroup) findViewById(R.id.regi_info_gender_rg);
        weightRadioGroup = (RadioGroup) findViewById(R.id.regi_info_weight_rg);
        heightRadioGroup = (RadioGroup) findViewById(R.id.regi_info_height_rg);
        handRadioGroup = (RadioGroup) findViewById(R.id.regi_info_hand_rg);
        birthdayTextView = (TextView) findViewById(R.id.regist_personal_info_tv_birthday);
        tv_Country = (TextView) findViewById(R.id.tv_country);
        tv_Orientation = (TextView) findViewById(R.id.tv_orientation);
        tv_Prefix = (TextView) findViewById(R.id.tv_prefix);

        // Placeholders stay until the spinners' listeners replace them with a real choice.
        tv_Orientation.setText(R.string.select_your_orientation);
        tv_Country.setText(R.string.select_your_country);
        tv_Prefix.setText(R.string.select_your_prefix);

        mTv_bloodGroup = (TextView) findViewById(R.id.regist_personal_info_tv_bloodGroup);
        mTv_canGiveBlood = (TextView) findViewById(R.id.regist_personal_info_tv_canGiveBlood);
        mTv_canReceiveBlood = (TextView) findViewById(R.id.regist_personal_info_tv_canReceiveBlood);
        mEt_sysMax = (Spinner) findViewById(R.id.regist_personal_info_tv_sysMax);
        mEt_diaMin = (Spinner) findViewById(R.id.regist_personal_info_tv_diaMin);
        mTv_bloodPressureError = (TextView) findViewById(R.id.regist_personal_info_tv_bloodPressure_error);

        et_weight = (EditText) findViewById(R.id.regist_info_et_weight);
        et_height = (EditText) findViewById(R.id.regist_personal_info_et_height);

        // When GlobalData.ENABLE_BP is off, the whole blood pressure block is hidden; its spinners
        // are still read on submit.
        if (!GlobalData.ENABLE_BP) {
            View ll_bp_plugins = findViewById(R.id.ll_bp_plugins);
            ll_bp_plugins.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The compatibility maps are dropped with the activity.
        mCanGiveMap = null;
        mCanReceiveMap = null;
    }

    /**
     * Builds the two lookup tables consulted when a blood group is picked in the popup.
     */
    private void initBloodGroup() {
        //血型map对应的规则
        mCanGiveMap = new HashMap<>();
        mCanGiveMap.put("A+", "A+,AB+");
        mCanGiveMap.put("O+", "O+,A+,B+,AB+");
        mCanGiveMap.put("B+", "B+,AB+");
        mCanGiveMap.put("AB+", "AB+");
        mCanGiveMap.put("A-", "A+,A-,AB+,AB-");
        // "EVERYONE" is shown as text in place of a list of groups.
        mCanGiveMap.put("O-", "EVERYONE");
        mCanGiveMap.put("B-", "B+,B-,AB+,AB-");
        mCanGiveMap.put("AB-", "AB+,AB-");

        mCanReceiveMap = new HashMap<>();
        mCanReceiveMap.put("A+", "A+,A-,O+,O-");
        mCanReceiveMap.put("O+", "O+,O-");
        mCanReceiveMap.put("B+", "B+,B-,O+,O-");
        mCanReceiveMap.put("AB+", "EVERYONE");
        mCanReceiveMap.put("A-", "A-,O-");
        mCanReceiveMap.put("O-", "O-");
        mCanReceiveMap.put("B-", "B-,O-");
        mCanReceiveMap.put("AB-", "AB-,A-,B-,O-");
    }

    /**
     * 创建popwindow选择血型
     *
     * @param v 触发tv的view
     */
    private void createPopWindow(View v) {
        // Shows a 400 by 400 popup listing the eight blood groups just above the tapped view;
        // picking one fills the group and both compatibility texts.
        View view = View.inflate(this, R.layout.popupwindow_bloodgroup, null);

        // The final true makes the popup focusable so it takes touches and key events.
        mPopupWindow = new PopupWindow(view, 400, 400, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);

        // A background is set so that, together with setOutsideTouchable, a touch outside the
        // popup can close it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        //因为popwindow显示总是在父类中间，所以需要以下代码计算位置
        getWindowManager();
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        // The popup's top edge goes one popup height above the view: a view at screen y 900 puts
        // it at 500, with its left edge aligned to the view.
        mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - mPopupWindow.getHeight());
        ListView listView = (ListView) view.findViewById(R.id.popwindow_listview);
        // The labels are the exact keys of mCanGiveMap and mCanReceiveMap, so the lookups on a
        // click always find a value.
        mBloodGroupList = new ArrayList<String>();
        mBloodGroupList.add("A+");
        mBloodGroupList.add("O+");
        mBloodGroupList.add("B+");
        mBloodGroupList.add("AB+");
        mBloodGroupList.add("A-");
        mBloodGroupList.add("O-");
        mBloodGroupList.add("B-");
        mBloodGroupList.add("AB-");
        BloodGroupListAdapter bloodGroupListAdapter = new BloodGroupListAdapter(this, mBloodGroupList);
        listView.setAdapter(bloodGroupListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is closed first, then the chosen group and its compatibility texts are
                // shown.
                mPopupWindow.dismiss();
                String bloodGroup = mBloodGroupList.get(position);
                mTv_bloodGroup.setText(bloodGroup);
                mTv_canGiveBlood.setText(mCanGiveMap.get(bloodGroup));
                mTv_canReceiveBlood.setText(mCanReceiveMap.get(bloodGroup));
            }

        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; both back controls open MainActivity and close this screen.
        switch (v.getId()) {
            case R.id.person_info_back_image:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.person_info_back_tv:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.regist_info_tv_weight:
                ShowWeightSelector();
                break;
            case R.id.regist_personal_info_tv_height:
                ShowHeightSelector();
                break;
            case R.id.regist_personal_info_tv_birthday:
                ShowBirthdaySelector();
                break;
            case R.id.regist_commit://点击了提交
                toCommit();
                break;
            case R.id.regist_personal_info_tv_bloodGroup:
                createPopWindow(v);
                break;
        }
    }

    /**
     * Opens a date picker for the years 1900 through the current year, starting at the shown
     * birthday or, if that text does not parse as yyyy-MM-dd, at January 1 thirty years ago.
     */
    private void ShowBirthdaySelector() {
        final Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        DatePicker picker = new DatePicker(this);
        picker.setRange(1900, calendar.get(Calendar.YEAR));
        try {
            calendar.setTime(dateFormat.parse(birthdayTextView.getText().toString().trim()));
            // Calendar months are zero-based and the picker's are one-based: "1990-05-17" gives
            // MONTH 4 and selects month 5.
            picker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        } catch (ParseException e) {
            // An empty or malformed birthday lands here, so the picker still opens with a default
            // date.
            picker.setSelectedItem(calendar.get(Calendar.YEAR) - 30, 1, 1);
            e.printStackTrace();
        }
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                Calendar c = Calendar.getInstance();
                // The picker's one-based month is turned back into a zero-based Calendar month
                // before formatting.
                c.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
                // The same yyyy-MM-dd format is used for parsing and writing, so a picked date
                // re-parses next time the picker opens.
                String date = dateFormat.format(c.getTime());
                birthdayTextView.setText(date);
            }
        });
        picker.show();
    }

    /**
     * Opens a number picker over heightmin..heightmax, starting at the shown height when it is an
     * in-range whole number.
     */
    private void ShowHeightSelector() {
        NumberPicker picker = new NumberPicker(this);
        picker.setOffset(2);
        picker.setRange(heightmin, heightmax);
        // Default start: (30 + 300) / 2 - 5 = 160.
        int selected = (heightmin + heightmax) / 2 - 5;
        try {
            // Non-numeric or empty text throws and is swallowed, keeping the default; an
            // out-of-range number is reset to it.
            selected = Integer.valueOf(heightTextView.getText().toString().trim());
            if (selected > heightmax || selected < heightmin) {
                selected = (heightmin + heightmax) / 2 - 5;
            }
        } catch (Exception e) {

        }
        picker.setSelectedItem(selected);
        // The label follows the checked unit button: cm when the centimetre button is checked,
        // otherwise ft.
        if (heightRadioGroup.getCheckedRadioButtonId() == R.id.regi_info_height_m) {
            picker.setLabel(getString(R.string.cm));
        } else {
            picker.setLabel(getString(R.string.ft));
        }
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                heightTextView.setText(option);
            }
        });
        picker.show();
    }

    /**
     * Works like ShowHeightSelector for weight, with the label taken from the weight unit buttons.
     */
    private void ShowWeightSelector() {
        NumberPicker picker = new NumberPicker(this);
        picker.setOffset(2);
        picker.setRange(30, 300);
        // Default start: (30 + 300) / 2 - 105 = 60.
        int selected = (weightmin + weightmax) / 2 - 105;
        try {
            selected = Integer.valueOf(weightTextView.getText().toString().trim());
            if (selected > weightmax || selected < weightmin) {
                selected = (weightmax + weightmin) / 2 - 105;
            }
        } catch (Exception e) {

        }
        picker.setSelectedItem(selected);
        if (weightRadioGroup.getCheckedRadioButtonId() == R.id.regi_info_weight_kg_rb) {
            picker.setLabel(getString(R.string.kg));
        } else {
            picker.setLabel(getString(R.string.lb));
        }
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                weightTextView.setText(option);
            }
        });
        picker.show();
    }

    //点击了提交
    private void toCommit() {
        // Reads every widget into the fields, validates them and, if they pass, posts the profile;
        // the response is handled under RETURN_CODE_PERSONAL_INFO_COMMIT.
        name = nameEditText.getText().toString().trim();
        surName = surNameEditText.getText().toString().trim();
        // The selected item is cast to CountrySpinnerItem; the country code sent is that item's
        // code.
        countryCode = ((CountrySpinnerItem) countrySpinner.getSelectedItem()).getCode();
        if (genderRadioGroup.getCheckedRadioButtonId() == R.id.regi_info_gender_male_rb) {
            gender = "M";
        } else {
            gender = "F";
        }
        orientation = orientationSpinner.getSelectedItem().toString();
        if (weightRadioGroup.getCheckedRadioButtonId() == R.id.regi_info_weight_kg_rb) {
            umWeight = "KG";
        } else {
            umWeight = "LB";
        }
        // Weight and height are read from the editable fields, not from the text views the pickers
        // fill.
        weight = et_weight.getText().toString().trim();
        // Only the ft button gives "FT"; any other state, including none checked, sends "CM".
        // Gender and hand likewise default to "F" and "R".
        if (heightRadioGroup.getCheckedRadioButtonId() == R.id.regi_info_height_ft) {
            umHeight = "FT";
        } else {
            umHeight = "CM";
        }
        height = et_height.getText().toString().trim();
        if (handRadioGroup.getCheckedRadioButtonId() == R.id.regi_info_hand_left_rb) {
            hand = "L";
        } else {
            hand = "R";
        }
        race = raceSpinner.getSelectedItem().toString();
        birthday = birthdayTextView.getText().toString().trim();
        email = emailEditText.getText().toString().trim();
        prefixCode = ((CountrySpinnerItem) prefixSpinner.getSelectedItem()).getCode();
        // The prefix is normalised with PrefixUtil.formatPrefix before checkInput compares it with
        // "-1".
        prefixCode = PrefixUtil.formatPrefix(prefixCode);
        phone = phoneEditText.getText().toString().trim();
        bloodGroup = mTv_bloodGroup.getText().toString(); //血型
        // Blood pressure is re-read from the spinner positions here, so the value sent reflects
        // the current selection regardless of the listeners.
        bloodPressureMax = getResources().getStringArray(R.array.high)[mEt_sysMax.getSelectedItemPosition()];
        bloodPressureMin = getResources().getStringArray(R.array.low)[mEt_diaMin.getSelectedItemPosition()];
        // Nothing is sent when validation fails; checkInput has already told the user why.
        if (!checkInput()) {
            return;
        }

        // The stored user id ties the submitted profile to the signed-in account; it defaults to
        // an empty string.
        String userId = PrefUtils.getString(this, "User_Info_UserId_Helo", "");
        Map<String, String> datas = new HashMap<>();
        //User data required.
        Map<String, String> params = NetWorkAccessTools.getParameterMap(new String[]{"key_check", "deviceid", "UserIDHelo", "name", "surname", "datebirth", "weight",
                "um_weight", "height", "um_height", "country", "race", "gender", "orientation", "hand", "email", "intPhonePrefix", "phoneNumber", "action", "bloodGroup", "bloodPressureMax", "bloodPressureMin"},
                HttpUtil.getOrigKeyCheck(this), PhoneUtil.getDeviceID(this), userId, name, surName, birthday, weight, umWeight, height, umHeight, countryCode, race, gender, orientation, hand, email, prefixCode, phone, "personal_info", bloodGroup, bloodPressureMax + "", bloodPressureMin + "");
        // Shared request parameters from HttpCommonUtil are merged in; the keys and values above
        // are paired by position, so they must stay in the same order.
        params.putAll(HttpCommonUtil.getCommonParams(this));
        //post request
        NetWorkAccessTools.initNetWorkAccessTools(this).postRequest(HttpCommonUtil.getProfileUrl(), params, null, RETURN_CODE_PERSONAL_INFO_COMMIT, this);
    }

    /**
     * Checks required fields in a fixed order and stops at the first failure, marking the field
     * with setError or showing a toast. A value counts as missing when it is empty, and a prefix
     * of "-1" counts as not chosen; birthday, email and phone pass on any non-empty text.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(name)) {

            nameEditText.setError(getString(R.string.reg_reget_name_cannt_null));
            return false;
        }
        if (TextUtils.isEmpty(surName)) {

            surNameEditText.setError(getString(R.string.reg_reget_surname_cannt_null));
            return false;
        }
        if (TextUtils.isEmpty(weight)) {
            Toast.makeText(this, getString(R.string.reg_reget_weight_cannt_null), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(height)) {
            Toast.makeText(this, getString(R.string.reg_reget_height_cannt_null), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(birthday)) {
            Toast.makeText(this, getString(R.string.reg_reget_birthday_cannt_null), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(email)) {
            emailEditText.setError(getString(R.string.reg_reget_email_cannt_null));
            return false;
        }
        if (TextUtils.equals(prefixCode, "-1")) {
            Toast.makeText(this, getString(R.string.reg_reget_international_prefix_cannt_null), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(phone)) {

            phoneEditText.setError(getString(R.string.reg_reget_phone_cannt_null));
            return false;
        }

        return true;
    }

    @Override
    public void onRequestStart(int returnCode) {
        Log.d(TAG, "onRequestStart");
        pd = new ProgressDialog(this);
        pd.setTitle(getString(R.string.loading));
        pd.setMessage(getString(R.string.text_text_dialog_registration));
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
    }

    @Override
    public void onRequestSuccess(JSONObject result, int returnCode) {
        Log.d(TAG, "onRequestSuccess and the json is " + result.toString());
        // Both responses carry an integer "success"; when it is missing or not a number, status
        // stays -1 and the response is treated as a failure.
        if (returnCode == REQUEST_CODE_GET_PERSONAL_INFO) {
            int status = -1;
            try {
                status = result.getInt("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (status == 1) {
                // optString returns an empty string for missing keys, so absent fields are saved
                // as empty values.
                name = result.optString("name");
                surName = result.optString("surname");
                birthday = result.optString("datebirth");
                weight = result.optString("weight");
                umWeight = result.optString("um_weight");
                height = result.optString("height");
                umHeight = result.optString("um_height");
                countryCode = result.optString("country");
                race = result.optString("race");
                email = result.optString("email");
                gender = result.optString("gender");
                orientation = result.optString("orientation");
                hand = result.optString("hand");
                prefixCode = result.optString("intPhonePrefix");
                phone = result.optString("phoneNumber");
                // The fetched profile is saved without a blood group, then initShow repaints the
                // form from what was just saved.
                UserInformationUtils.persistenceUserInfo(this, new UserInformationUtils.UserInfo(name, surName, email, phone, weight, height, birthday, countryCode, gender, orientation, umWeight, umHeight, hand, race, prefixCode));
                initShow();
            }
        } else if (returnCode == RETURN_CODE_PERSONAL_INFO_COMMIT) {
            int status = -1;
            try {
                status = result.getInt("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A submit counts as accepted when "success" is 1 or 200; anything else is only logged
            // and the user stays on this screen.
            if (status == 1 || status == 200) {
                Log.d(TAG, "RETURN_CODE_PERSONAL_INFO_COMMIT ok");
                // The values saved locally are the ones just sent, including the blood group, so
                // the next initShow shows them.
                UserInformationUtils.persistenceUserInfo(this, new UserInformationUtils.UserInfo(name, surName, email, phone, weight, height, birthday, countryCode, gender, orientation, umWeight, umHeight, hand, race, prefixCode, bloodGroup));
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                Log.d(TAG, "RETURN_CODE_PERSONAL_INFO_COMMIT error");
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its fonts to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onRequestFail(int returnCode) {
        // Failure is only logged; the user stays on the form and can submit again.
        Log.d(TAG, "onRequestFail");
    }

    @Override
    public void onRequestFinish() {
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    }

    @Override
    public void onRequestLoading(int what, long total, long len) {
    }

}
