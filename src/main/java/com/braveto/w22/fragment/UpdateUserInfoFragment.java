/*
 * Shows and edits the user's personal profile. onCreateView reads the stored profile through
 * UserInformationUtils, fills the country and phone-prefix spinners from text assets, and wires
 * the click and unit listeners. onResume fills every field from the stored profile and, when
 * refresh is true, asks the server for a fresh copy. The submit button sends the form as a
 * personal_info request. Both server replies come back to onRequestSuccess, keyed by request code;
 * there the profile is saved and then either shown again or replaced by the main content fragment.
 */
package com.braveto.w22.fragment;

import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.adpter.BloodGroupListAdapter;
import com.braveto.w22.constant.CountrySpinnerItem;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.EncryDecryHelper;
import com.braveto.w22.utils.HttpCommonUtil;
import com.braveto.w22.utils.PhoneUtil;
import com.braveto.w22.utils.UserInformationUtils;
import com.braveto.w22.view.picker.wheelpicker.picker.DatePicker;
import com.braveto.w22.view.picker.wheelpicker.picker.NumberPicker;
import com.braveto.w22.view.picker.wheelpicker.picker.OptionPicker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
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

/**
 * The fragment listens for its own view clicks and for the results of the two network requests it
 * posts. The request callbacks and the view code share the profile string fields declared below.
 */
public class UpdateUserInfoFragment extends Fragment implements View.OnClickListener,
        NetWorkAccessTools.RequestTaskListener<JSONObject> {

    /**
     * Every Log call here uses this tag. It is built from ChangeUserInfoFragment's class name, so
     * these log lines appear under that name rather than this class's.
     */
    private static final String TAG = ChangeUserInfoFragment.class.getName();
    /**
     * Passed with the get_profile request so onRequestSuccess can tell its reply apart from the
     * commit reply.
     */
    private static final int REQUEST_CODE_GET_PERSONAL_INFO = 291;
    /**
     * Request code for the personal_info submission; onRequestSuccess matches it to pick the
     * commit branch.
     */
    private static final int RETURN_CODE_PERSONAL_INFO_COMMIT = 294;
    private View rootView;
    /**
     * Bounds for the weight picker; ShowWeightSelector also derives its fallback value, 60, from
     * them.
     */
    private int weightmin = 30;
    private int weightmax = 300;
    /**
     * Bounds for the height picker; ShowHeightSelector derives its fallback value, 160, from them.
     */
    private int heightmin = 30;
    private int heightmax = 300;
    /**
     * Blood pressure values sent and saved as strings. The spinner listeners, toCommit and the
     * get_profile reply all overwrite them.
     */
    private String bloodPressureMax = "120";
    private String bloodPressureMin = "80";
    private LinearLayoutCompat spinner_systolic;
    private LinearLayoutCompat spinner_diastolic;
    private LinearLayoutCompat regist_personal_info_sp_prefix_lc;
    private boolean isSysMaxValid = true;
    private boolean isDiaMinValid = true;
    /**
     * Matches digits only, and also the empty string, so an empty phone field passes this pattern.
     */
    private static final String regexp_phone = "\\d*";
    private static final String regexp_email = "^[a-zA-Z0-9_-]+[\\.a-zA-Z0-9_-]*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";
    /**
     * Orientation labels from resources; initShow scans them against mOrientation.
     */
    private String[] stringArray;
    private boolean refresh = false;
    /**
     * Set to true in onCreateView once a stored profile exists. initSpinner and initShow use it to
     * decide whether to look up and preselect the stored country and prefix.
     */
    private boolean sp_user = false;
    /**
     * Cleared when the stored country code is "-1", which sends the country spinner to position 0
     * instead of the looked-up index.
     */
    private boolean bool_countryCode = true;
    /**
     * Cleared when the stored prefix code is "-1"; initShow then selects prefix position 0.
     */
    private boolean bool_prefixCode = true;
    /**
     * Replaced by the stored orientation in onCreateView; it keeps "-2" when no profile is stored.
     */
    private String mOrientation = "-2";

    private EditText nameEditText;
    private EditText surNameEditText;
    private EditText emailEditText;
    private EditText phoneEditText;
    private TextView weightTextView;
    private TextView heightTextView;
    private EditText et_weight;
    private EditText et_height;
    private TextView weight_unit;
    private TextView birthdayTextView;

    private TextView mTv_bloodGroup;
    private TextView mTv_canGiveBlood;
    private TextView mTv_canReceiveBlood;
    private TextView mTv_bloodPressureError;
    private Spinner mEt_sysMax;
    private Spinner mEt_diaMin;
    /**
     * Both maps are keyed by the blood-group label. They give the comma-separated groups shown as
     * compatible, and are built in initBloodGroup.
     */
    private Map<String, String> mCanGiveMap;
    private Map<String, String> mCanReceiveMap;
    /**
     * Recreated on every blood-group tap; the list's item listener dismisses it.
     */
    private PopupWindow mPopupWindow;
    private List<String> mBloodGroupList;
    private int mBloodPressureMaxInt;
    private int mBloodPressureMinInt;

    Spinner country_spinner;
    Spinner prefixSpinner;

    private int flag_country = 0;
    private int flag_prefix = 0;
    private int flag_Orientation = 0;
    /**
     * Stays -2 until initSpinner finds the stored code. It then holds the 1-based count of parsed
     * lines at the match, and initShow turns that count into a spinner position.
     */
    private int CurrentPrefix = -2;
    private int CurrentCountry = -2;

    private List<CountrySpinnerItem> countrySpinnerItems;
    private List<CountrySpinnerItem> prefixSpinnerItems;
    private LinearLayoutCompat countrySpinnerLayout;
    LinearLayoutCompat lc;
    private RadioGroup genderRadioGroup;
    private RadioGroup weightRadioGroup;
    private RadioGroup heightRadioGroup;
    private RadioGroup handRadioGroup;

    private String name;
    private String surName;
    private String weight;
    private String height;
    private String birthday;
    private String email;
    private String phone;
    private String gender;
    private String orientation;
    private String umHeight;
    private String umWeight;
    private String hand;
    private String race;
    private String countryCode;
    private String prefixCode;
    private String bloodGroup;// 血型

    /**
     * Created in onRequestStart and dismissed and cleared in onRequestFinish, so at most one
     * reference is held at a time.
     */
    protected ProgressDialog pd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((MainActivity)getActivity()).updateMeasurementTitle(getString(R.string.personalinfo));
        // Inflated once here and kept in rootView; initShow and the radio listeners look views up
        // from it later.
        rootView = inflater.inflate(R.layout.personal_info, container, false);
        stringArray = getResources().getStringArray(R.array.string_orientation_spinner);
        // Reset on every view creation so a "-1" seen on an earlier pass does not carry over.
        bool_countryCode=true;
        bool_prefixCode=true;
        initView(rootView);
        // The stored profile supplies the codes that initSpinner must match while it reads the
        // asset files, so it has to be read before initSpinner runs.
        UserInformationUtils.UserInfo userInfoFromSP = UserInformationUtils.getUserInfoFromSP(getActivity());
        if (userInfoFromSP != null && !userInfoFromSP.equals(null)){
            sp_user = true;
            Log.v(TAG, "userInfoFromSP.getCountryCode = " + userInfoFromSP.getCountryCode());
            Log.v(TAG, "userInfoFromSP.getPrefixCode = " + userInfoFromSP.getPrefixCode());
            mOrientation = userInfoFromSP.getOrientation();
            countryCode = userInfoFromSP.getCountryCode();
            prefixCode = userInfoFromSP.getPrefixCode();

            // "-1" is treated as "no stored choice". Example: countryCode "-1" clears
            // bool_countryCode, initShow then selects position 0, and toCommit will ask the user
            // to pick a country.
            if (countryCode.equals("-1")){
                bool_countryCode = false;
            }
            if (prefixCode.equals("-1")){
                bool_prefixCode =false;
            }
        }


        // Order matters. initSpinner fills the item lists and the Current indexes, initAdapter
        // binds those lists, initListener needs the views from initView, and initBloodGroup must
        // build its maps before onResume calls initShow.
        initSpinner();
        initAdapter();
        initListener();
        initBloodGroup();
        // 左侧边栏滑动关闭
        ((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(2);
        return rootView;
    }

    /**
     * Each group maps to the groups it can give to and receive from. Example: "A-" gives to
     * "A+,A-,AB+,AB-" and receives from "A-,O-". The localized "don't know" label maps to " -- "
     * in both. The keys match the popup list in createPopWindow, so every pickable item has an
     * entry.
     */
    private void initBloodGroup() {
        mCanGiveMap = new HashMap<String, String>();
        mCanGiveMap.put("A+", "A+,AB+");
        mCanGiveMap.put("O+", "O+,A+,B+,AB+");
        mCanGiveMap.put("B+", "B+,AB+");
        mCanGiveMap.put("AB+", "AB+");
        mCanGiveMap.put("A-", "A+,A-,AB+,AB-");
        mCanGiveMap.put("O-", "EVERYONE");
        mCanGiveMap.put("B-", "B+,B-,AB+,AB-");
        mCanGiveMap.put("AB-", "AB+,AB-");
        mCanGiveMap.put(getActivity().getString(R.string.dont_know), " -- ");
        mCanReceiveMap = new HashMap<String, String>();
        mCanReceiveMap.put("A+", "A+,A-,O+,O-");
        mCanReceiveMap.put("O+", "O+,O-");
        mCanReceiveMap.put("B+", "B+,B-,O+,O-");
        mCanReceiveMap.put("AB+", "EVERYONE");
        mCanReceiveMap.put("A-", "A-,O-");
        mCanReceiveMap.put("O-", "O-");
        mCanReceiveMap.put("B-", "B-,O-");
        mCanReceiveMap.put("AB-", "AB-,A-,B-,O-");
        mCanReceiveMap.put(getActivity().getString(R.string.dont_know), " -- ");
    }

    /**
     * Copies the stored profile into the views. When nothing is stored it only resets both code
     * spinners to position 0. onResume runs it, and so does a successful get_profile reply after
     * saving the new data.
     */
    private void initShow(View rootView) {

        UserInformationUtils.UserInfo userInfo = initData();

        if (userInfo != null && !userInfo.equals(null)) {
            flag_Orientation = 1;
            flag_prefix = 1;
            flag_country = 1;
            // Upper-cases the first character in the default locale and keeps the rest. "mario"
            // becomes "Mario". The empty check stops substring(1) from throwing on "".
            if (!TextUtils.isEmpty(userInfo.getName())) {
                String namefl = userInfo.getName();
                String namefr = namefl.substring(1);
                String nameff = namefl.substring(0, 1);
                namefl = nameff.toUpperCase(Locale.getDefault()) + namefr;
                userInfo.setName(namefl);
            }
            nameEditText.setText(userInfo.getName());
            if (!TextUtils.isEmpty(userInfo.getSurName())) {
                String SNamefl = userInfo.getSurName();
                String SNamefr = SNamefl.substring(1);
                String SNamenff = SNamefl.substring(0, 1);
                SNamefl = SNamenff.toUpperCase(Locale.getDefault()) + SNamefr;
                userInfo.setSurName(SNamefl);
            }
            surNameEditText.setText(userInfo.getSurName());

            // Only "M" and "F" check a button; any other value leaves the gender group as it was.
            if (TextUtils.equals(userInfo.getGender(), "M")) {
                ((RadioButton) rootView
                        .findViewById(R.id.regi_info_gender_male_rb))
                        .setChecked(true);
            } else if (TextUtils.equals(userInfo.getGender(), "F")) {
                ((RadioButton) rootView
                        .findViewById(R.id.regi_info_gender_female_rb))
                        .setChecked(true);
            }

            // Anything other than "KG" shows pounds. Checking a button fires the unit listener
            // from initListener, which may convert the old weight text. Writing the stored weight
            // afterwards at the next step replaces that converted value.
            if (TextUtils.equals(userInfo.getUmWeight(), "KG")) {
                ((RadioButton) rootView
                        .findViewById(R.id.regi_info_weight_kg_rb))
                        .setChecked(true);
                weight_unit.setText(getActivity().getString(R.string.kg));
            } else {
                ((RadioButton) rootView
                        .findViewById(R.id.regi_info_weight_lb_rb))
                        .setChecked(true);
                weight_unit.setText(getActivity().getString(R.string.lb));
            }
            et_weight.setText(userInfo.getWeight());

            // Same order as for weight: the unit is chosen first and the stored height written
            // after, so a conversion done by the height listener is overwritten. Any value other
            // than "CM" shows the inch label.
            if (TextUtils.equals(userInfo.getUmHeight(), "CM")) {
                ((RadioButton) rootView.findViewById(R.id.regi_info_height_m))
                        .setChecked(true);
                ((TextView) rootView
                        .findViewById(R.id.regist_personal_info_tv_height_unit))
                        .setText(getString(R.string.cm));
            } else {
                ((RadioButton) rootView.findViewById(R.id.regi_info_height_ft))
                        .setChecked(true);
                ((TextView) rootView
                        .findViewById(R.id.regist_personal_info_tv_height_unit))
                        .setText(getString(R.string.inch));
            }
            et_height.setText(userInfo.getHeight());

            if (TextUtils.equals(userInfo.getHand(), "L")) {
                ((RadioButton) rootView.findViewById(R.id.regi_info_hand_left_rb))
                        .setChecked(true);
            } else if (TextUtils.equals(userInfo.getHand(), "R")) {
                ((RadioButton) rootView.findViewById(R.id.regi_info_hand_right_rb))
                        .setChecked(true);
            }

            birthdayTextView.setText(userInfo.getBirthday());
            emailEditText.setText(userInfo.getEmail());
            phoneEditText.setText(userInfo.getPhone());
            // An empty stored group shows "-" in both compatibility fields and leaves the group
            // label untouched. A non-empty one is looked up in both maps.
            String bloodGroup = userInfo.getBloodGroup();
            if ("".equals(bloodGroup)) {
                mTv_canGiveBlood.setText("-");
                mTv_canReceiveBlood.setText("-");
            } else {
                mTv_bloodGroup.setText(bloodGroup);
                mTv_canGiveBlood.setText(mCanGiveMap.get(bloodGroup));
                mTv_canReceiveBlood.setText(mCanReceiveMap.get(bloodGroup));
            }
            // The resource arrays are copied into lists so indexOf can map a stored value back to
            // its spinner position.
            String[] resArrayHigh = getResources().getStringArray(R.array.high);
            String[] resArrayLow = getResources().getStringArray(R.array.low);
            List<String> arrListHigh = new ArrayList<String>();
            List<String> arrListLow = new ArrayList<String>();
            for (int j = 0; j < resArrayHigh.length; j++) {
                arrListHigh.add(resArrayHigh[j]);
            }
            for (int j = 0; j < resArrayLow.length; j++) {
                arrListLow.add(resArrayLow[j]);
            }
            // 如果最高血压的值不为空
            String bloodPressureMax = userInfo.getBloodPressureMax();
            // Looks up the stored systolic text in the "high" array. When no value is stored,
            // position 20 of that array is selected.
            if (bloodPressureMax != null && !bloodPressureMax.equals("")) {
                // 根据数组中获取值获取对于的position
                int indexHigh = arrListHigh.indexOf(bloodPressureMax);
                // 设置该位置选中
                mEt_sysMax.setSelection(indexHigh, true);
            } else {
                // 默认设置该位置选中
                mEt_sysMax.setSelection(20, true);
            }
            //修改最高血压 选择监听器
            mEt_sysMax.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                // UpdateUserInfoFragment.this is needed because a local variable of the same name
                // shadows the field inside initShow. The field, not the local, must follow the
                // selection.
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                                           long id) {
                    String[] resArray = getResources().getStringArray(R.array.high);
                    UpdateUserInfoFragment.this.bloodPressureMax = resArray[position];

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // 最低血压
            String bloodPressureMin = userInfo.getBloodPressureMin();
            // Same lookup for the diastolic value in the "low" array; position 15 is used when
            // none is stored.
            if (bloodPressureMin != null && !bloodPressureMin.equals("")) {
                int indexLow = arrListLow.indexOf(bloodPressureMin);
                mEt_diaMin.setSelection(indexLow, true);
            } else {
                mEt_diaMin.setSelection(15, true);
            }
            mEt_diaMin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                                           long id) {
                    String[] resArray = getResources().getStringArray(R.array.low);
                    UpdateUserInfoFragment.this.bloodPressureMin = resArray[position];

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            if (sp_user){
                String strTemp;
                for (int i = 0; i < stringArray.length; i++) {
                    strTemp = stringArray[i];
                    Log.v(TAG, "orientationSpinner.mOrientation" + "userInfoFromSP." + i + " = " + strTemp);
                    if (strTemp.equals(mOrientation)) {
                        break;
                    }
                }
                Log.i(TAG,"CurrentCountry =  "+CurrentCountry+"   CurrentPrefix = "+CurrentPrefix);
                // CurrentCountry counts parsed lines up to the match before initSpinner puts the
                // hint item at index 0. That insert shifts every item by one, so the count equals
                // the position: a match on the third line gives 3, and the item sits at position
                // 3.
                if (bool_countryCode){
                    country_spinner.setSelection(CurrentCountry);
                }else{
                    country_spinner.setSelection(0);
                }
                // No hint item is inserted in the prefix list, so a match counted as n sits at
                // position n - 1. For example, a count of 5 selects position 4.
                if (bool_prefixCode) {
                    prefixSpinner.setSelection(CurrentPrefix - 1);
                }else {
                    prefixSpinner.setSelection(0);
                }
            }else{
                country_spinner.setSelection(0);
                prefixSpinner.setSelection(0);
            }

        } else {
            country_spinner.setSelection(0);
            prefixSpinner.setSelection(0);
        }
    }

    /**
     * Returns the stored profile, or null when none exists, after logging the absence.
     */
    private UserInformationUtils.UserInfo initData() {
        UserInformationUtils.UserInfo userInfoFromSP = UserInformationUtils.getUserInfoFromSP(getActivity());
        if (userInfoFromSP == null) {
            Log.i(TAG, name + ".userInfoFromSP = NULL");
            return null;
        }
        return userInfoFromSP;
    }


    /**
     * Fields are refilled on every resume, so values the user edited but did not submit are
     * replaced by the stored ones. With refresh true, it also posts a get_profile request built
     * from the device id, its key check, the user id and the decrypted app key. The reply is
     * handled under REQUEST_CODE_GET_PERSONAL_INFO.
     */
    @Override
    public void onResume() {

        super.onResume();
        initShow(rootView);
        if (refresh) {
            String device_id = PhoneUtil.getDeviceID(getActivity());
            String keycheck = NetWorkAccessTools.getKeyCheck(device_id);
            // 网络请求:参数列表
            Map<String, String> parameterMap = NetWorkAccessTools.getParameterMap(
                    new String[]{
                            "key_check", "deviceid", "action", "UserIDHelo",
                            "appkey"},
                    keycheck, device_id, "get_profile",
                    UserInformationUtils.getUserIDOrig(getActivity()),
                    EncryDecryHelper.getInstance().decrypt(
                            "Dkp4kruH55YbN8GVxXTF8nM9Jl0FPdfH"));
            NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(
                    HttpCommonUtil.getProfileUrl(), parameterMap, null,
                    REQUEST_CODE_GET_PERSONAL_INFO, this);
        }
    }


    /**
     * Drops the compatibility maps and restores sliding-menu touch mode 1, undoing the mode 2 set
     * in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mCanGiveMap = null;
        mCanReceiveMap = null;
        ((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(1);
    }



    private void initListener() {
        birthdayTextView.setOnClickListener(this);
        rootView.findViewById(R.id.regist_commit).setOnClickListener(this);
        mTv_bloodGroup.setOnClickListener(this);

        // Switching units converts the number already typed in place, rounding to a whole number.
        // Choosing kg multiplies by 0.4535924, so 150 becomes 68; choosing lb multiplies by
        // 2.2046226, so 68 becomes 150. The text goes through Integer.parseInt, so it must be
        // whole digits. An empty field is left alone.
        weightRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        String weightStr = et_weight.getText().toString().trim();
                        if (checkedId == R.id.regi_info_weight_kg_rb) {
                            ((TextView) rootView
                                    .findViewById(R.id.regist_info_tv_weight_unit))
                                    .setText(getString(R.string.kg));

                            if (!"".equals(weightStr)) {
                                int weightInt = Integer.parseInt(weightStr);
                                et_weight.setText("" + Math.round(weightInt
                                        * 0.4535924));
                            }
                        } else {
                            ((TextView) rootView
                                    .findViewById(R.id.regist_info_tv_weight_unit))
                                    .setText(getString(R.string.lb));

                            if (!"".equals(weightStr)) {
                                int weightInt = Integer.parseInt(weightStr);
                                et_weight.setText("" + Math.round(weightInt
                                        * 2.2046226));
                            }
                        }
                    }
                });
        // Converts the typed height when the unit changes. Choosing cm multiplies by 2.54, so 70
        // becomes 178; choosing inches multiplies by 0.3937008, so 178 becomes 70. Rounding at
        // each switch means repeated toggling can drift by one unit.
        heightRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        String heightStr = et_height.getText().toString().trim();
                        if (checkedId == R.id.regi_info_height_m) {
                            ((TextView) rootView
                                    .findViewById(R.id.regist_personal_info_tv_height_unit))
                                    .setText(getString(R.string.cm));

                            if (!"".equals(heightStr)) {
                                float heightFloat = Float.parseFloat(heightStr);
                                et_height.setText(""
                                        + Math.round(heightFloat * 2.54));
                            }
                        } else {
                            ((TextView) rootView
                                    .findViewById(R.id.regist_personal_info_tv_height_unit))
                                    .setText(getString(R.string.inch));

                            if (!"".equals(heightStr)) {
                                float heightFloat = Float.parseFloat(heightStr);
                                et_height.setText(""
                                        + Math.round(heightFloat * 0.3937008));
                            }
                        }
                    }
                });
    }

    /**
     * Builds both spinner lists from asset files with one "a;b" pair per line. Blank lines and
     * lines that do not split into exactly two parts are skipped. While sp_user is true, it also
     * records where the stored code appears; if several lines match, the last one wins.
     */
    private void initSpinner() {
        // countrySpinner (nazione)
        countrySpinnerItems = new ArrayList<>();
        InputStream is;
        try {
            is = getActivity().getAssets().open("countrys.txt");
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            String str;
            while ((str = in.readLine()) != null) {
                if (!TextUtils.isEmpty(str)) {
                    String[] tempArr = str.split(";");
                    if (tempArr.length == 2) {
                        countrySpinnerItems.add(new CountrySpinnerItem(tempArr[1]
                                .trim(), tempArr[0].trim()));
                        if (sp_user){
                            if (bool_countryCode){
                                // The first field of a country line is compared with the stored
                                // country code. The count taken is the list size after the add, so
                                // it is 1-based.
                                if (tempArr[0].trim().equals(countryCode)) {
                                    Log.i(TAG, " countrySpinnerItems.size() = " + countrySpinnerItems.size() + "   tempArr[0].trim() = " + tempArr[0].trim());
                                    CurrentCountry = countrySpinnerItems.size();
                                }
                            }

                        }
                    }
                }
            }
            in.close();
            // The hint item goes in after the matching, at index 0 with an empty second value.
            // toCommit treats position 0 as "no country chosen". If reading throws, this insert is
            // skipped and the list keeps whatever lines were read.
            countrySpinnerItems.add(0, new CountrySpinnerItem(getString(R.string.select_your_country),
                    ""));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // prefixSpinner (prefisso telefonico)
        prefixSpinnerItems = new ArrayList<>();
        InputStream isprefixes;
        try {
            isprefixes = getActivity().getAssets().open("PrefissIntern.txt");
            BufferedReader prefixBuffr = new BufferedReader(
                    new InputStreamReader(isprefixes));
            String str;
            while ((str = prefixBuffr.readLine()) != null) {
                if (!TextUtils.isEmpty(str)) {
                    String[] tempArr = str.split(";");
                    if (tempArr.length == 2) {
                        prefixSpinnerItems.add(new CountrySpinnerItem(tempArr[0]
                                .trim(), tempArr[1].trim()));
                        if (sp_user){
                            if (bool_prefixCode){
                                // Accepts the stored prefix with or without a leading "00". A
                                // stored "12" matches a line whose second field is "12" or "0012".
                                if (tempArr[1].trim().equals(prefixCode) || tempArr[1].trim().equals("00" + prefixCode)) {
                                    Log.i(TAG, " prefixSpinnerItems.size() = " + prefixSpinnerItems.size() + "   tempArr[1].trim() = " + tempArr[1].trim());
                                    CurrentPrefix = prefixSpinnerItems.size();
                                }
                            }

                        }
                    }
                }
            }
            prefixBuffr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the lists read by initSpinner, so it must run after it. The selection listeners do
     * nothing; toCommit reads the chosen items directly when submitting.
     */
    private void initAdapter() {
        ArrayAdapter<CountrySpinnerItem> arrayAdapter = new ArrayAdapter<CountrySpinnerItem>(
                getActivity(), R.layout.spinner_item,
                countrySpinnerItems);
        arrayAdapter
                .setDropDownViewResource(R.layout.spinner_item_dropdown);
        country_spinner.setAdapter(arrayAdapter);
        country_spinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        ArrayAdapter<CountrySpinnerItem> prefixArrayAdapter = new ArrayAdapter<CountrySpinnerItem>(
                getActivity(), R.layout.spinner_item,
                prefixSpinnerItems);
        prefixArrayAdapter
                .setDropDownViewResource(R.layout.spinner_item_dropdown);
        prefixSpinner.setAdapter(prefixArrayAdapter);
        prefixSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
    }

    /**
     * Looks up and caches every view the other methods use. The wrapper layouts are registered for
     * clicks so onClick can open the spinner inside them.
     */
    private void initView(View rootView) {
        lc = (LinearLayoutCompat) rootView.findViewById(R.id.spinner_layout_blood_grp);
        lc.setOnClickListener(this);
        regist_personal_info_sp_prefix_lc = (LinearLayoutCompat) rootView.findViewById(R.id.regist_personal_info_sp_prefix_lc);
        regist_personal_info_sp_prefix_lc.setOnClickListener(this);
        spinner_systolic = (LinearLayoutCompat) rootView.findViewById(R.id.spinner_systolic);
        spinner_diastolic = (LinearLayoutCompat) rootView.findViewById(R.id.spinner_diastolic);
        spinner_systolic.setOnClickListener(this);
        spinner_diastolic.setOnClickListener(this);
        countrySpinnerLayout = (LinearLayoutCompat) rootView.findViewById(R.id.spinner_layout);
        countrySpinnerLayout.setOnClickListener(this);

        weight_unit = (TextView) rootView
                .findViewById(R.id.regist_info_tv_weight_unit);


        nameEditText = (EditText) rootView.findViewById(R.id.regist_info_et_name);

        surNameEditText = (EditText) rootView
                .findViewById(R.id.regist_info_et_suname);

        emailEditText = (EditText) rootView
                .findViewById(R.id.regist_personal_info_et_email);

        phoneEditText = (EditText) rootView
                .findViewById(R.id.regist_personal_info_et_phone);

        weightTextView = (TextView) rootView
                .findViewById(R.id.regist_info_tv_weight);

        heightTextView = (TextView) rootView
                .findViewById(R.id.regist_personal_info_tv_height);

        country_spinner = (Spinner) rootView
                .findViewById(R.id.regist_personal_info_sp_country);

        prefixSpinner = (Spinner) rootView
                .findViewById(R.id.regist_personal_info_sp_prefix);

        genderRadioGroup = (RadioGroup) rootView
                .findViewById(R.id.regi_info_gender_rg);
        weightRadioGroup = (RadioGroup) rootView
                .findViewById(R.id.regi_info_weight_rg);

        heightRadioGroup = (RadioGroup) rootView
                .findViewById(R.id.regi_info_height_rg);

        handRadioGroup = (RadioGroup) rootView.findViewById(R.id.regi_info_hand_rg);

        birthdayTextView = (TextView) rootView
                .findViewById(R.id.regist_personal_info_tv_birthday);

        mTv_bloodGroup = (TextView) rootView.findViewById(R.id.regist_personal_info_tv_bloodGroup);
        mTv_canGiveBlood = (TextView) rootView.findViewById(R.id.regist_personal_info_tv_canGiveBlood);
        mTv_canReceiveBlood = (TextView) rootView.findViewById(R.id.regist_personal_info_tv_canReceiveBlood);
        mEt_sysMax = (Spinner) rootView.findViewById(R.id.regist_personal_info_tv_sysMax);
        mEt_diaMin = (Spinner) rootView.findViewById(R.id.regist_personal_info_tv_diaMin);
        mTv_bloodPressureError = (TextView) rootView.findViewById(R.id.regist_personal_info_tv_bloodPressure_error);
        et_weight = (EditText) rootView.findViewById(R.id.regist_info_et_weight);
        et_height = (EditText) rootView.findViewById(R.id.regist_personal_info_et_height);
        // With blood pressure off, the whole section is hidden and toCommit sends "0" for both
        // values.
        if (!GlobalData.ENABLE_BP) {
            rootView.findViewById(R.id.ll_bp_plugins).setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches by view id. The wrapper layouts call performClick on their spinner so a tap
     * anywhere on the row opens its dropdown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regist_commit:
                toCommit();
                break;
            case R.id.spinner_layout_blood_grp:
                createPopWindow(v);
                break;
            case R.id.regist_personal_info_sp_prefix_lc:
                prefixSpinner.performClick();
                break;
            case R.id.regist_info_tv_weight:
                ShowWeightSelector();
                break;
            case R.id.regist_personal_info_tv_height:
                ShowHeightSelector();
                break;
            case R.id.regist_personal_info_tv_bloodGroup:
                createPopWindow(v);
                break;
            case R.id.regist_personal_info_tv_birthday:
                ShowBirthdaySelector();
                break;
            case R.id.spinner_layout:
                country_spinner.performClick();
                break;
            case R.id.spinner_systolic:
                mEt_sysMax.performClick();
                break;
            case R.id.spinner_diastolic:
                mEt_diaMin.performClick();
                break;
        }

    }

    /**
     * Shows a 400-pixel-tall list of blood groups, as wide as the blood-group row. Being focusable
     * and outside-touchable, with a background drawable set, lets a touch outside dismiss it.
     */
    private void createPopWindow(View view) {
        View popview = getActivity().getLayoutInflater().inflate(R.layout.popupwindow_bloodgroup, null);
        mPopupWindow = new PopupWindow(popview, lc.getWidth(), 400, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        getActivity().getWindowManager();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // show the list just above the clicked view
        mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] - mPopupWindow.getHeight());
        // The list is rebuilt on each call, in the same order and with the same labels as the keys
        // in initBloodGroup, so every choice finds entries in both maps.
        ListView mLv_bloodGroup = (ListView) popview.findViewById(R.id.popwindow_listview);
        mBloodGroupList = new ArrayList<>();
        mBloodGroupList.add("A+");
        mBloodGroupList.add("O+");
        mBloodGroupList.add("B+");
        mBloodGroupList.add("AB+");
        mBloodGroupList.add("A-");
        mBloodGroupList.add("O-");
        mBloodGroupList.add("B-");
        mBloodGroupList.add("AB-");
        mBloodGroupList.add(getActivity().getString(R.string.dont_know));
        BloodGroupListAdapter adapter = new BloodGroupListAdapter(getActivity(), mBloodGroupList);
        mLv_bloodGroup.setAdapter(adapter);
        mLv_bloodGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                mPopupWindow.dismiss();
                String bloodGroup = mBloodGroupList.get(position);
                mTv_bloodGroup.setText(bloodGroup);
                // 设置可以输液的血型  或者 可以接受的血型
                mTv_canGiveBlood.setText(mCanGiveMap.get(bloodGroup));
                mTv_canReceiveBlood.setText(mCanReceiveMap.get(bloodGroup));
            }
        });

    }

    // 提交
    private void toCommit() {

        // Position 0 of the country spinner is the hint item added in initSpinner, so it counts as
        // no choice and stops the submission.
        if (country_spinner.getSelectedItemPosition() == 0) {
            Toast.makeText(getActivity(), getActivity().getText(R.string.pls_select_country), Toast.LENGTH_LONG).show();
            return;
        }

        if (prefixSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(
                    getActivity(),
                    getActivity().getText(
                            R.string.pls_select_country_for_ph_num),
                    Toast.LENGTH_LONG).show();
            return;
        }

        name = nameEditText.getText().toString().trim();
        surName = surNameEditText.getText().toString().trim();

        countryCode = ((CountrySpinnerItem) country_spinner.getSelectedItem())
                .getCode();

        // Any state other than male, including no button checked, is sent as "F". The other groups
        // follow the same pattern: unchecked weight gives "LB", unchecked height gives "CM",
        // unchecked hand gives "R".
        if (genderRadioGroup.getCheckedRadioButtonId() == R.id.regi_info_gender_male_rb) {
            gender = "M";
        } else {
            gender = "F";
        }

        if (weightRadioGroup.getCheckedRadioButtonId() == R.id.regi_info_weight_kg_rb) {
            umWeight = "KG";
        } else {
            umWeight = "LB";
        }

        weight = et_weight.getText().toString().trim();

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

        birthday = birthdayTextView.getText().toString().trim();
        email = emailEditText.getText().toString().trim();
        // Email is optional; it is only checked against the pattern when something was typed.
        if (!TextUtils.isEmpty(email)) {
            if (!email.matches(regexp_email)) {
                emailEditText
                        .setError(getString(R.string.error_incorrect_parameters));
                return;
            }
        }

        prefixCode = ((CountrySpinnerItem) prefixSpinner.getSelectedItem())
                .getCode();
        phone = phoneEditText.getText().toString().trim();
        // Only non-digit characters are rejected; an empty phone passes because the pattern allows
        // zero digits.
        if (phone != null && !phone.matches(regexp_phone)) {
            phoneEditText
                    .setError(getString(R.string.error_incorrect_parameters));
            return;
        }
        // Whatever the label shows is sent, including its layout text when no group was ever
        // picked.
        bloodGroup = mTv_bloodGroup.getText().toString();

        if (!GlobalData.ENABLE_BP) {
            bloodPressureMax = "0";
            bloodPressureMin = "0";
        } else {
            // Reads the spinners' current positions again, rather than trusting the fields the
            // listeners keep.
            String[] resHigh = getResources().getStringArray(R.array.high);
            String[] resLow = getResources().getStringArray(R.array.low);
            bloodPressureMax = resHigh[mEt_sysMax.getSelectedItemPosition()];
            bloodPressureMin = resLow[mEt_diaMin.getSelectedItemPosition()];
        }
        String userIDOrig = UserInformationUtils.getUserIDOrig(getActivity());

        // 网络请求:参数列表
        new HashMap<String, String>();
        HashMap<String, String> commonParams = HttpCommonUtil
                .getCommonParams(getActivity());

        // getParameterMap pairs names with the values that follow, by position, so both lists hold
        // 23 entries in the same order. The race and orientation fields are assigned only in the
        // get_profile reply handler, so before such a reply they carry null.
        Map<String, String> parameterMap = NetWorkAccessTools.getParameterMap(
                new String[]{
                        "key_check", "deviceid", "UserIDHelo", "appkey",
                        "name", "surname", "datebirth", "weight", "um_weight",
                        "height", "um_height", "country", "race",
                        "gender", "orientation", "hand", "email",
                        "intPhonePrefix", "phoneNumber", "action",
                        "bloodGroup", "bloodPressureMax", "bloodPressureMin",},
                commonParams.get("key_check"), commonParams.get("deviceid"),
                userIDOrig, EncryDecryHelper.getInstance().decrypt(
                        "Dkp4kruH55YbN8GVxXTF8nM9Jl0FPdfH"),
                name, surName, birthday, weight, umWeight, height,
                umHeight, countryCode, race, gender, orientation, hand, email,
                prefixCode, phone, "personal_info",
                bloodGroup, bloodPressureMax + "", bloodPressureMin + "");
        Log.i(TAG, "params = " + parameterMap.keySet());
        NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(
                HttpCommonUtil.getProfileUrl(), parameterMap, null,
                RETURN_CODE_PERSONAL_INFO_COMMIT, this);
    }

    /**
     * Checks the captured fields in order: name, surname, weight, height, birthday, email, then
     * phone. It puts an error on the first failing view and returns false. Unlike toCommit, it
     * rejects an empty email or phone.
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
            weightTextView.setError(getString(R.string.reg_reget_weight_cannt_null));
            return false;
        }

        if (TextUtils.isEmpty(height)) {
            heightTextView.setError(getString(R.string.reg_reget_height_cannt_null));
            return false;
        }

        if (TextUtils.isEmpty(birthday)) {
            birthdayTextView.setError(getString(R.string.reg_reget_birthday_cannt_null));
            return false;
        }

        if (TextUtils.isEmpty(email)) {
            emailEditText.setError(getString(R.string.reg_reget_email_cannt_null));
            return false;
        } else {
            if (!email.matches(regexp_email)) {
                emailEditText.setError(getString(R.string.error_incorrect_parameters));
                return false;
            }
        }

        if (TextUtils.isEmpty(phone)) {
            phoneEditText.setError(getString(R.string.reg_reget_phone_cannt_null));
            return false;
        } else {
            if (!phone.matches(regexp_phone)) {
                phoneEditText.setError(getString(R.string.error_incorrect_parameters));
                return false;
            }
        }

        return true;
    }

    /**
     * Shows a non-cancelable, indeterminate dialog for the request; onRequestFinish closes it.
     */
    @Override
    public void onRequestStart(int requestCode) {
        Log.d(TAG, "onRequestStart");
        pd = new ProgressDialog(getActivity());
        pd.setTitle(getString(R.string.text_title_dialog_registration));
        pd.setMessage(getString(R.string.text_text_dialog_registration));
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
    }

    @Override
    public void onRequestSuccess(JSONObject json, int requestCode) {
        Log.d(TAG, "onRequestSuccess and the json is " + json.toString());
        switch (requestCode) {
            case RETURN_CODE_PERSONAL_INFO_COMMIT:// 提交个人信息
                Log.d("sqs", "个人信息页面提交成功:" + json.toString());

                // A missing or non-integer "success" key leaves -1, so the reply is handled as a
                // failure.
                int returnCode = -1;
                try {
                    returnCode = json.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (returnCode == 1) {

                    Log.d(TAG, "RETURN_CODE_PERSONAL_INFO_COMMIT ok");
                    // Saves the same field values that toCommit just sent, in the UserInfo
                    // constructor's order, which differs from the request key order.
                    UserInformationUtils.UserInfo info = new UserInformationUtils.UserInfo(name, surName,
                            email, phone, weight, height, birthday,
                            countryCode, gender, orientation, umWeight,
                            umHeight, hand, race, prefixCode, bloodGroup, bloodPressureMax, bloodPressureMin);
                    UserInformationUtils.persistenceUserInfo(getActivity(), info);

                    Toast.makeText(
                            getActivity(),
                            getString(R.string.reg_person_info_up_ok),
                            Toast.LENGTH_SHORT).show();

                    MainActivity mainActivity = (MainActivity) getActivity();


                    // Clears the activity's static flag, then replaces this screen with the main
                    // content fragment and toggles the sliding menu.
                    MainActivity.isPersonInfo = false;

                    mainActivity.switchConent(new NewMainContentFramgment(), true);
                    mainActivity.toggle();
                } else {

                    Toast.makeText(
                            getActivity(),
                            getString(R.string.reg_person_info_up_failed),
                            Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "RETURN_CODE_PERSONAL_INFO_COMMIT error");
                }

                break;

            case REQUEST_CODE_GET_PERSONAL_INFO:

                int success = -1;
                try {
                    success = json.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (success == 1) {
                    // optString returns "" for a missing key, so absent fields are saved as empty
                    // strings and initShow shows, for example, the "-" blood-group placeholders.
                    name = json.optString("name");// nome
                    surName = json.optString("surname");
                    birthday = json.optString("datebirth");
                    weight = json.optString("weight");
                    umWeight = json.optString("um_weight");
                    height = json.optString("height");
                    umHeight = json.optString("um_height");
                    countryCode = json.optString("country");
                    race = json.optString("race");
                    email = json.optString("email");
                    gender = json.optString("gender");
                    orientation = json.optString("orientation");
                    hand = json.optString("hand");
                    prefixCode = json.optString("intPhonePrefix");
                    phone = json.optString("phoneNumber");
                    bloodGroup = json.optString("bloodGroup");// 血型
                    bloodPressureMax = json.optString("bloodPressureMax");
                    bloodPressureMin = json.optString("bloodPressureMin");

                    UserInformationUtils.UserInfo info = new UserInformationUtils.UserInfo(name, surName,
                            email, phone, weight, height, birthday,
                            countryCode, gender, orientation, umWeight,
                            umHeight, hand, race, prefixCode, bloodGroup, bloodPressureMax, bloodPressureMin);
                    UserInformationUtils.persistenceUserInfo(getActivity(), info);
                    // Refreshes the views from the just-saved profile, since initShow reads from
                    // storage rather than from these fields.
                    initShow(rootView);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestFail(int requestCode) {
        // Only logs; no message is shown to the user here.
        Log.d(TAG, "onRequestFail");
    }

    @Override
    public void onRequestFinish() {
        // The null check and reset keep a second finish callback from dismissing a dialog that is
        // already gone.
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    }

    @Override
    public void onRequestLoading(int requestCode, long loaded, long total) {
    }

    /**
     * The preselected value falls back to (30 + 300) / 2 - 5 = 160. The label text is tried first;
     * text that is not a number or lies outside 30..300 keeps 160. The picked option replaces the
     * label text.
     */
    private void ShowHeightSelector() {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setOffset(2);
        picker.setRange(heightmin, heightmax);
        int defaultValue = (heightmin + heightmax) / 2 - 5;
        Log.i(TAG, "Height defaultValue = " + defaultValue);
        try {
            defaultValue = Integer.valueOf(heightTextView.getText().toString()
                    .trim());
            if (defaultValue > heightmax || defaultValue < heightmin)
                defaultValue = (heightmin + heightmax) / 2 - 5;
        } catch (Exception e) {
        }
        picker.setSelectedItem(defaultValue);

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
     * The range is written as 30..300, which matches weightmin and weightmax. The fallback is (30
     * + 300) / 2 - 105 = 60, used for non-numeric or out-of-range label text.
     */
    private void ShowWeightSelector() {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setOffset(2);
        picker.setRange(30, 300);
        int defaultValue = (weightmin + weightmax) / 2 - 105;
        Log.i(TAG, "Weight defaultValue = " + defaultValue);
        try {
            defaultValue = Integer.valueOf(weightTextView.getText().toString()
                    .trim());
            if (defaultValue > weightmax || defaultValue < weightmin)
                defaultValue = (weightmin + weightmax) / 2 - 105;
        } catch (Exception e) {
        }
        picker.setSelectedItem(defaultValue);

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

    private void ShowBirthdaySelector() {
        final Calendar c = Calendar.getInstance();
        DatePicker picker = new DatePicker(getActivity());
        // Years run from 1900 to the current year.
        picker.setRange(1900, c.get(Calendar.YEAR));// 1900:数字下限 , 数字上限

        final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd",
                Locale.getDefault());
        // Text in yyyy-MM-dd form preselects that date. Calendar.MONTH counts from 0, so a parsed
        // month index of 6 is passed as 7. Unparseable text, including an empty label, preselects
        // January 1 of thirty years before the current year.
        try {
            c.setTime(f
                    .parse(birthdayTextView.getText().toString().trim()));
            picker.setSelectedItem(c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        } catch (ParseException e) {
            picker.setSelectedItem(c.get(Calendar.YEAR) - 30, 1, 1);
            e.printStackTrace();
        }

        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // The picked strings are turned back into a Calendar, with the month reduced by
                // one, and formatted with the same yyyy-MM-dd pattern. The label therefore always
                // holds a value the parse step above can read.
                Calendar cal = Calendar.getInstance();
                cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1,
                        Integer.parseInt(day));
                String futureDate = f.format(cal.getTime());

                birthdayTextView.setText(futureDate);
            }
        });
        picker.show();
    }

}
