/*
 * Lets the user view and edit a stored personal profile and posts it to the profile URL: names,
 * gender, weight and height with units, hand, race, orientation, country, phone prefix, birthday,
 * email, phone, blood group and optional blood pressure. onCreateView builds the views and reads
 * the profile saved in shared preferences to decide which country and prefix rows to preselect,
 * loads both lists from asset files, and wires adapters and listeners; onResume then fills the
 * form through initShow. The commit button runs toCommit, which copies the form into fields and
 * posts them. On success, onRequestSuccess persists those same fields and switches MainActivity to
 * NewMainContentFramgment. When refresh is set, onResume also fetches the profile, and the answer
 * is persisted and redrawn through initShow.
 */
package com.braveto.w22.fragment;

import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class ChangeUserInfoFragment extends Fragment implements
												View.OnClickListener,
												NetWorkAccessTools.RequestTaskListener<JSONObject> {

	private static final String TAG = ChangeUserInfoFragment.class.getName();

	protected ProgressDialog pd;
	/**
	 * Request codes passed to postRequest and switched on in onRequestSuccess to tell a profile
	 * commit from a profile fetch.
	 */
	private static final int RETURN_CODE_PERSONAL_INFO_COMMIT = 294;
	private static final int REQUEST_CODE_GET_PERSONAL_INFO = 291;

	/**
	 * Form values as last captured by toCommit or read from a fetch response; onRequestSuccess
	 * builds the persisted UserInfo from them, so they must still hold the submitted values when
	 * the commit response arrives.
	 */
	private String countryCode, prefixCode, orientation, gender,
			weight, height, hand, race, birthday, email,
			phone, name, surName;
	private List<CountrySpinnerItem> countrySpinnerItems, prefixSpinnerItems;
	private MySpinner countrySpinner, prefixSpinner, orientationSpinner;

	private Spinner raceSpinner;
	private RadioGroup genderRadioGroup, weightRadioGroup, heightRadioGroup,
			handRadioGroup;

	private TextView birthdayTextView, weightTextView, heightTextView, mTv_bloodGroup, tv_Country,
			tv_Orientation, tv_Prefix;
	private EditText et_weight, et_height;
	private EditText nameEditText, surNameEditText;
	private EditText emailEditText, phoneEditText;
	private static final String regexp_email = "^[a-zA-Z0-9_-]+[\\.a-zA-Z0-9_-]*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";
	/**
	 * Digits only, and zero digits also match, so an empty phone passes while "+39" fails.
	 */
	private static final String regexp_phone = "\\d*";

	/**
	 * Bounds of the number pickers; with 30 and 300 the height default is (30+300)/2-5 = 160 and
	 * the weight default is (30+300)/2-105 = 60.
	 */
	private int weightmin = 30, weightmax = 300, heightmin = 30, heightmax = 300;

	private List<String> mBloodGroupList;
	private Map<String, String> mCanGiveMap;
	private Map<String, String> mCanReceiveMap;
	private PopupWindow mPopupWindow;
	private TextView mTv_canGiveBlood, mTv_canReceiveBlood;
	private String bloodGroup;

	private Spinner mEt_sysMax, mEt_diaMin;
	private TextView mTv_bloodPressureError;
	private int mBloodPressureMaxInt, mBloodPressureMinInt;

	/**
	 * Defaults until a blood-pressure spinner selection or toCommit overwrites them; toCommit
	 * sends "0" for both when blood pressure is disabled.
	 */
	private String bloodPressureMax = "120";
	private String bloodPressureMin = "80";
	private boolean isSysMaxValid = true;
	private boolean isDiaMinValid = true;

	/**
	 * Orientation labels from the same array resource as the orientation spinner adapter, so an
	 * index into this array is a spinner position.
	 */
	private String[] stringArray;

	private String umWeight, umHeight;
	/**
	 * When true, onResume also fetches the profile from the server after drawing the stored one.
	 */
	private boolean refresh = false;

	private View rootView;
	/**
	 * Set when shared preferences hold a profile at view creation; only then do initSpinner and
	 * initShow preselect the stored country, prefix and orientation.
	 */
	private boolean sp_user=false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.update_personal_info, container,
				false);

		stringArray = getResources().getStringArray(
				R.array.string_orientation_spinner);

		// Reset on every view creation because these fields outlive an earlier view of this
		// fragment; a stored code of "-1" below turns them off so the placeholder text is shown
		// instead of a preselection.
		bool_countryCode = true;
		bool_prefixCode = true;
		//纯粹为了在修改用户信息界面默认选择已经存在在sharedPerferences的属性
		this.initView(rootView);
		
		// Read here, before initSpinner, because initSpinner compares each file line with
		// countryCode and prefixCode to find the rows to preselect.
		UserInformationUtils.UserInfo userInfoFromSP = UserInformationUtils.getUserInfoFromSP(getActivity());
		if (null != userInfoFromSP && ! userInfoFromSP.equals(null)) {
			sp_user=true;
			Log.v(TAG, "userInfoFromSP.getCountryCode = " + userInfoFromSP.getCountryCode());
			Log.v(TAG, "userInfoFromSP.getPrefixCode = " + userInfoFromSP.getPrefixCode());
			mOrientation=userInfoFromSP.getOrientation();
			countryCode=userInfoFromSP.getCountryCode();
			prefixCode=userInfoFromSP.getPrefixCode();
			if (countryCode.equals("-1")) {
				bool_countryCode = false;
			}
			if (prefixCode.equals("-1")){
				bool_prefixCode = false;
			}
		}
		// Order matters: initView finds the widgets, initSpinner fills the lists that initAdapter
		// wraps, and the blood-group maps must exist before initShow runs in onResume.
		this.initSpinner();
		this.initAdapter();
		this.initListener();
		this.initBloodGroup();
		((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(2);
		return rootView;
	}

	/**
	 * Maps each of the eight groups to the display text for compatible donors and recipients;
	 * "EVERYONE" is shown as is. initShow and the popup's item click both look up by the group
	 * text, so keys must match the mBloodGroupList entries exactly.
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

		mCanReceiveMap = new HashMap<String, String>();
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
	 * Fills the form from the profile in shared preferences; it runs on every onResume and again
	 * after a successful fetch. With no stored profile, only the three placeholder texts are set.
	 */
	private void initShow(View view) {
		UserInformationUtils.UserInfo userInfo = this.initData();

		if (userInfo != null && ! userInfo.equals(null)) {
			// Setting the flags to 1 lets the spinner listeners write position 0 through to the
			// text views, instead of ignoring the first position-0 callback as the initial one.
			flag_Orientation = 1;
			flag_prefix = 1;
			flag_country = 1;
			// 显示基本信息
			if (!TextUtils.isEmpty(userInfo.getName())) {
				// The first letter is upper-cased in the default locale, so "maria" becomes
				// "Maria"; the isEmpty check keeps substring(0, 1) off an empty name.
				String name = userInfo.getName();
				String result_name = name.substring(0, 1).toUpperCase(
						Locale.getDefault())
						+ name.substring(1);
				userInfo.setName(result_name);
			}
			nameEditText.setText(userInfo.getName());

			if (!TextUtils.isEmpty(userInfo.getSurName())) {
				String surName = userInfo.getSurName();
				String result_surName = surName.substring(0, 1)
						.toUpperCase(Locale.getDefault())
						+ surName.substring(1);
				userInfo.setSurName(result_surName);
			}
			surNameEditText.setText(userInfo.getSurName());
			// A gender other than "M" or "F" leaves both buttons as they are.
			if (TextUtils.equals(userInfo.getGender(), "M")) {
				((RadioButton) view.findViewById(R.id.regi_info_gender_male_rb))
						.setChecked(true);
			} else if (TextUtils.equals(userInfo.getGender(), "F")) {
				((RadioButton) view
						.findViewById(R.id.regi_info_gender_female_rb))
						.setChecked(true);
			}
			// Any unit other than "KG", including an empty one, checks pounds. The button is
			// checked before the weight text is set, so the conversion listener fires on the old
			// text and the stored value then overwrites its result.
			if (TextUtils.equals(userInfo.getUmWeight(), "KG")) {
				((RadioButton) view.findViewById(R.id.regi_info_weight_kg_rb))
						.setChecked(true);
			} else {
				((RadioButton) view.findViewById(R.id.regi_info_weight_lb_rb))
						.setChecked(true);
			}
			et_weight.setText(userInfo.getWeight());
			// Likewise, any height unit other than "CM" checks feet, and the stored height is
			// written after the check.
			if (TextUtils.equals(userInfo.getUmHeight(), "CM")) {
				((RadioButton) view.findViewById(R.id.regi_info_height_m))
						.setChecked(true);
			} else {
				((RadioButton) view.findViewById(R.id.regi_info_height_ft))
						.setChecked(true);
			}
			et_height.setText(userInfo.getHeight());

			// 惯常使用手
			if (TextUtils.equals(userInfo.getHand(), "L")) {
				((RadioButton) view.findViewById(R.id.regi_info_hand_left_rb))
						.setChecked(true);
			} else if (TextUtils.equals(userInfo.getHand(), "R")) {
				((RadioButton) view.findViewById(R.id.regi_info_hand_right_rb))
						.setChecked(true);
			}
			birthdayTextView.setText(userInfo.getBirthday());
			emailEditText.setText(userInfo.getEmail());
			phoneEditText.setText(userInfo.getPhone());

			String giveBlood;
			String receiveBlood;
			String bloodGroup = userInfo.getBloodGroup();
			// An empty group shows "-" in both compatibility fields and leaves the group text as
			// it is.
			if ("".equals(bloodGroup)) {
				mTv_canGiveBlood.setText("-");
				mTv_canReceiveBlood.setText("-");
			} else {
				mTv_bloodGroup.setText(bloodGroup);
				giveBlood = mCanGiveMap.get(bloodGroup);
				receiveBlood = mCanReceiveMap.get(bloodGroup);
				mTv_canGiveBlood.setText(giveBlood);
				mTv_canReceiveBlood.setText(receiveBlood);
			}

			// Copied into lists so indexOf can map the stored pressure text to a spinner position.
			String[] high = getResources().getStringArray(R.array.high);
			String[] low = getResources().getStringArray(R.array.low);

			final List<String> highlist = new ArrayList<String>();
			final List<String> lowlist = new ArrayList<String>();

			for (int i = 0; i < high.length; i++) {
				highlist.add(high[i]);
			}

			for (int i = 0; i < low.length; i++) {
				lowlist.add(low[i]);
			}
			int highIndex, lowIndex;

			// With no stored value, the spinner falls back to position 20 of the high array; the
			// low spinner below falls back to position 15.
			String sysMax = userInfo.getBloodPressureMax();
			if (sysMax != null && !sysMax.equals("")) {
				highIndex = highlist.indexOf(sysMax);
				mEt_sysMax.setSelection(highIndex, true);
			} else {
				mEt_sysMax.setSelection(20, true);
			}
			// Keeps bloodPressureMax in step with the selection; when blood pressure is enabled,
			// toCommit reads the selected position again anyway.
			mEt_sysMax
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							String[] high = getResources().getStringArray(
									R.array.high);
							bloodPressureMax = high[position];
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}

					});

			String diaMin = userInfo.getBloodPressureMin();
			if (diaMin != null && !diaMin.equals("")) {

				lowIndex = lowlist.indexOf(diaMin);
				mEt_diaMin.setSelection(lowIndex, true);
			} else {
				mEt_diaMin.setSelection(15, true);

			}
			mEt_diaMin
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							String[] low = getResources().getStringArray(
									R.array.low);

							bloodPressureMin = low[position];
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}

					});

			//如果sp中存有响应文件，直接显示文件中的已有信息。
			if (sp_user) {
				// Selects the first orientation label equal to the stored one; with no match, the
				// spinner keeps its position.
				for (int i = 0; i < stringArray.length; i++) {
					String tempOrientation = stringArray[i];
					Log.v(TAG, "orientationSpinner.mOrientation"+"userInfoFromSP." + i + " = " + tempOrientation);
					if (tempOrientation.equals(mOrientation)) {
						orientationSpinner.setSelection(i);
						break;
					}
				}
				Log.i(TAG, "CurrentCountry = " + CurrentCountry + "   CurrentPrefix = " + CurrentPrefix);
				// CurrentCountry and CurrentPrefix are 1-based, hence the -1: a match on the third
				// valid line gives 3 and selects position 2.
				if (bool_countryCode) {
					countrySpinner.setSelection(CurrentCountry - 1);
				} else {
					tv_Country.setText(R.string.select_your_country);
				}
				if (bool_prefixCode) {
					prefixSpinner.setSelection(CurrentPrefix - 1);
				} else {
					tv_Prefix.setText(R.string.select_your_prefix);
				}
			//如果不存在纯粹默认选择
			} else {
				// Reached when a profile exists now but none was found when the view was created,
				// for example after a fetch stored one; no preselection was computed, so
				// placeholders are shown.
				tv_Orientation.setText(R.string.select_your_orientation);
				tv_Country.setText(R.string.select_your_country);
				tv_Prefix.setText(R.string.select_your_prefix);
			}
		//如果UserInfo不存在，显示默认提示
		} else {
			tv_Orientation.setText(R.string.select_your_orientation);
			tv_Country.setText(R.string.select_your_country);
			tv_Prefix.setText(R.string.select_your_prefix);
		}
	}

	/**
	 * Returns the profile from shared preferences, or null when none is stored.
	 */
	private UserInformationUtils.UserInfo initData() {
		UserInformationUtils.UserInfo userInfo = UserInformationUtils.getUserInfoFromSP(getActivity());
		if (userInfo == null) {
			Log.i(TAG, name + ".userInfoFromSP = NULL");
			return null;
		} else {
			return userInfo;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// initShow runs here rather than in onCreateView, so the form is refilled each time the
		// fragment resumes.
		this.initShow(rootView);
		
		if(refresh){
			String deviceid = PhoneUtil.getDeviceID(getActivity());
			// This fetch sends key_check exactly as getKeyCheck returns it, while toCommit
			// MD5-encodes it first. getParameterMap pairs keys and values by position, so the two
			// lists must stay in the same order. appkey is decrypted from a fixed string at call
			// time.
			Map<String, String> dataMap = NetWorkAccessTools.getParameterMap(new String[] { "key_check", "deviceid", "action", "UserIDHelo", "appkey"},
					NetWorkAccessTools.getKeyCheck(deviceid), deviceid,
					"get_profile", UserInformationUtils.getUserIDOrig(getActivity()), EncryDecryHelper.getInstance().decrypt("Dkp4kruH55YbN8GVxXTF8nM9Jl0FPdfH"));
			NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(
					HttpCommonUtil.getProfileUrl(), dataMap,
					null, REQUEST_CODE_GET_PERSONAL_INFO, this);
		}
	}

	@Override
	public void onDestroy() {
		// Clears the blood-group maps and sets the sliding menu's touch mode back to 1, after
		// onCreateView set it to 2.
		super.onDestroy();
		mCanGiveMap = null;
		mCanReceiveMap = null;
		((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(1);
	}

	/**
	 * The unit listeners convert the number already typed when the unit changes; weight text is
	 * parsed as an integer, height text as a float, and an empty field is left empty.
	 */
	private void initListener() {
		birthdayTextView.setOnClickListener(this);
		rootView.findViewById(R.id.regist_commit).setOnClickListener(this);
		mTv_bloodGroup.setOnClickListener(this);
		weightRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						String weightTemp = et_weight.getText().toString()
								.trim();
						// Switching to kilograms multiplies the pounds value by 0.4535924, so 150
						// becomes 68; switching away multiplies by 2.2046226, so 68 becomes 150.
						if (checkedId == R.id.regi_info_weight_kg_rb) {
							((TextView) rootView
									.findViewById(R.id.regist_info_tv_weight_unit))
									.setText(getString(R.string.kg));
							if (!"".equals(weightTemp)) {
								int kg = Integer.parseInt(weightTemp);
								double lb = 0.4535924 * kg;
								et_weight.setText("" + Math.round(lb));
							}

						} else {
							((TextView) rootView
									.findViewById(R.id.regist_info_tv_weight_unit))
									.setText(getString(R.string.lb));
							if (!"".equals(weightTemp)) {
								int kg = Integer.parseInt(weightTemp);
								double lb = 2.2046226 * kg;
								et_weight.setText("" + Math.round(lb));
							}

						}

					}
				});
		heightRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						String heightTemp = et_height.getText().toString()
								.trim();
						// Switching to centimetres multiplies the inches value by 2.54, so 70
						// becomes 178.
						if (checkedId == R.id.regi_info_height_m) {
							((TextView) rootView
									.findViewById(R.id.regist_personal_info_tv_height_unit))
									.setText(getString(R.string.cm));
							if (!"".equals(heightTemp)) {
								float in = Float.parseFloat(heightTemp);
								double cm = 2.54 * in;
								et_height.setText("" + Math.round(cm));
							}
						} else {
							((TextView) rootView
									.findViewById(R.id.regist_personal_info_tv_height_unit))
									.setText(getString(R.string.inch));
							if (!"".equals(heightTemp)) {
								float cm = Float.parseFloat(heightTemp);
								// Rounded as the other way is, so 178 becomes 70.
								double in = 0.3937008 * cm;
								et_height.setText("" + Math.round(in));
							}
						}
					}
				});
	}

	/**
	 * Reads two asset files line by line; each non-empty line with exactly two ";"-separated
	 * fields becomes one item, and other lines are skipped. While adding, it records the 1-based
	 * position of the item matching the stored code, which initShow later selects.
	 */
	private void initSpinner() {
		// 读取country
		countrySpinnerItems = new ArrayList<CountrySpinnerItem>();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(
				getActivity().getAssets().open("countrys.txt")))) {
			String str = "";
			while ((str = br.readLine()) != null) {
				if (!TextUtils.isEmpty(str)) {
					// In this file the first field is compared with the stored country code, and
					// the fields go into CountrySpinnerItem in the opposite order from the prefix
					// file.
					String[] tempArr = str.split(";");
					if (tempArr.length == 2) {
						countrySpinnerItems.add(new CountrySpinnerItem(tempArr[1]
								.trim(), tempArr[0].trim()));
						if (sp_user&&bool_countryCode&&tempArr[0].trim().equals(countryCode)) {
							Log.i(TAG, " countrySpinnerItems.size() = "
									+ countrySpinnerItems.size()
									+ "   tempArr[0].trim() = "
									+ tempArr[0].trim());
							// The list size right after the add is the item's 1-based position; if
							// several lines match, the last one wins.
							CurrentCountry = countrySpinnerItems.size();
						}
					}
				}
			}
		} catch (IOException e) {
			// A read failure leaves the list with whatever lines were read before it.
			e.printStackTrace();
		}

		// 读取prefix
		prefixSpinnerItems = new ArrayList<CountrySpinnerItem>();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(
				getActivity().getAssets().open("PrefissIntern.txt")))) {
			String str = "";
			while ((str = br.readLine()) != null) {

				if (!TextUtils.isEmpty(str)) {
					String[] tempArr = str.split(";");
					if (tempArr.length == 2) {
						prefixSpinnerItems.add(new CountrySpinnerItem(tempArr[0]
								.trim(), tempArr[1].trim()));
						// The second field is compared both as is and against the stored prefix
						// with "00" prepended, so a stored "39" matches a file code of "39" or
						// "0039".
						if (sp_user&&bool_prefixCode&& (tempArr[1].trim().equals(prefixCode)||tempArr[1].trim().equals("00"+prefixCode))) {
							Log.i(TAG, " prefixSpinnerItems.size() = "
									+ prefixSpinnerItems.size()
									+ "   tempArr[1].trim() = "
									+ tempArr[1].trim());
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
	 * Per-spinner flags: while a flag is 0, the first position-0 selection callback only
	 * increments it and leaves the placeholder text in place. initShow sets them to 1 when a
	 * profile is stored.
	 */
	private int flag_country = 0,flag_prefix = 0,flag_Orientation = 0;
	/**
	 * 1-based positions found by initSpinner, -2 until a match; mOrientation is the stored
	 * orientation label, "-2" until read.
	 */
	private int CurrentPrefix = -2,CurrentCountry= -2;
	private String mOrientation = "-2";
	/**
	 * False when the stored code is "-1", which skips the preselection and shows the placeholder.
	 */
	private boolean bool_countryCode = true, bool_prefixCode = true;

	/**
	 * Binds the loaded lists and two array resources to the four spinners. Country, orientation
	 * and prefix selections are mirrored into text views; the race spinner has no listener and is
	 * read only in toCommit.
	 */
	private void initAdapter() {
		ArrayAdapter<CountrySpinnerItem> countrySpinnerAdapter = new ArrayAdapter<CountrySpinnerItem>(
				getActivity(), R.layout.spinner_item, countrySpinnerItems);
		countrySpinnerAdapter
				.setDropDownViewResource(R.layout.spinner_item_dropdown);
		countrySpinner.setAdapter(countrySpinnerAdapter);
		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// With flag_country at 0, a position-0 callback is treated as the initial one and
				// only bumps the flag; any later selection writes the item's name.
				if(position == 0 && flag_country == 0){
					flag_country ++;
				} else {
					tv_Country.setText(countrySpinnerItems.get(position).getName());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		ArrayAdapter<CharSequence> orientationSpinnerAdapter = ArrayAdapter
				.createFromResource(getActivity(),
						R.array.string_orientation_spinner,
						R.layout.spinner_item);
		orientationSpinnerAdapter
				.setDropDownViewResource(R.layout.spinner_item_dropdown);
		orientationSpinner.setAdapter(orientationSpinnerAdapter);
		orientationSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						if(position == 0 && flag_Orientation == 0){
							flag_Orientation ++;
						} else {
							tv_Orientation.setText(stringArray[position]);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		ArrayAdapter<CharSequence> raceSpinnerAdapter = ArrayAdapter
				.createFromResource(getActivity(),
						R.array.string_race_spinner, R.layout.spinner_item);
		raceSpinnerAdapter
				.setDropDownViewResource(R.layout.spinner_item_dropdown);
		raceSpinner.setAdapter(raceSpinnerAdapter);

		ArrayAdapter<CountrySpinnerItem> prefixSpinnerAdapter = new ArrayAdapter<CountrySpinnerItem>(
				getActivity(), R.layout.spinner_item, prefixSpinnerItems);
		prefixSpinnerAdapter
				.setDropDownViewResource(R.layout.spinner_item_dropdown);
		prefixSpinner.setAdapter(prefixSpinnerAdapter);
		prefixSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(position == 0 && flag_prefix == 0){
					flag_prefix ++;
				} else {
					tv_Prefix.setText(prefixSpinnerItems.get(position).getName());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	/**
	 * Looks up every widget once; it hides this layout's title bar and, when blood pressure is
	 * disabled, the blood-pressure section as well.
	 */
	private void initView(View view) {
		view.findViewById(R.id.rl_tittle_update_person_info).setVisibility(View.GONE);
		tv_Country = (TextView) view.findViewById(R.id.tv_country);
		tv_Orientation = (TextView) view.findViewById(R.id.tv_orientation);
		tv_Prefix = (TextView) view.findViewById(R.id.tv_prefix);
		nameEditText = (EditText) view.findViewById(R.id.regist_info_et_name);
		surNameEditText = (EditText) view
				.findViewById(R.id.regist_info_et_suname);
		emailEditText = (EditText) view
				.findViewById(R.id.regist_personal_info_et_email);
		phoneEditText = (EditText) view
				.findViewById(R.id.regist_personal_info_et_phone);
		weightTextView = (TextView) view
				.findViewById(R.id.regist_info_tv_weight);
		heightTextView = (TextView) view
				.findViewById(R.id.regist_personal_info_tv_height);
		countrySpinner = (MySpinner) view
				.findViewById(R.id.regist_personal_info_sp_country);
		orientationSpinner = (MySpinner) view
				.findViewById(R.id.regist_personal_info_sp_orientation);
		raceSpinner = (Spinner) view
				.findViewById(R.id.regist_personal_info_sp_race);
		prefixSpinner = (MySpinner) view
				.findViewById(R.id.regist_personal_info_sp_prefix);
		genderRadioGroup = (RadioGroup) view
				.findViewById(R.id.regi_info_gender_rg);
		weightRadioGroup = (RadioGroup) view
				.findViewById(R.id.regi_info_weight_rg);
		heightRadioGroup = (RadioGroup) view
				.findViewById(R.id.regi_info_height_rg);
		handRadioGroup = (RadioGroup) view.findViewById(R.id.regi_info_hand_rg);
		birthdayTextView = (TextView) view
				.findViewById(R.id.regist_personal_info_tv_birthday);

		mTv_bloodGroup = (TextView) view
				.findViewById(R.id.regist_personal_info_tv_bloodGroup);
		mTv_canGiveBlood = (TextView) view
				.findViewById(R.id.regist_personal_info_tv_canGiveBlood);
		mTv_canReceiveBlood = (TextView) view
				.findViewById(R.id.regist_personal_info_tv_canReceiveBlood);

		mEt_sysMax = (Spinner) view
				.findViewById(R.id.regist_personal_info_tv_sysMax);
		mEt_diaMin = (Spinner) view
				.findViewById(R.id.regist_personal_info_tv_diaMin);

		mTv_bloodPressureError = (TextView) view
				.findViewById(R.id.regist_personal_info_tv_bloodPressure_error);

		et_weight = (EditText) view.findViewById(R.id.regist_info_et_weight);
		et_height = (EditText) view
				.findViewById(R.id.regist_personal_info_et_height);
		if (!GlobalData.ENABLE_BP) {
			view.findViewById(R.id.ll_bp_plugins).setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		// Routes a click by view id to a chooser, the blood-group popup or the commit step.
		switch (v.getId()) {
		case R.id.regist_personal_info_tv_birthday:
			ShowBirthdaySelector();
			break;
		case R.id.regist_personal_info_tv_height:
			ShowHeightSelector();
			break;
		case R.id.regist_personal_info_tv_bloodGroup:
			createPopWindow(v);
			break;
		case R.id.regist_info_tv_weight:
			ShowWeightSelector();
			break;
		case R.id.regist_commit:
			toCommit();
			break;

		default:
			break;
		}
	}

	/**
	 * Opens a 400 by 400 pixel list of the eight blood groups just above the clicked view. The y
	 * offset subtracts the popup height from the view's screen top, so a view at y=900 puts the
	 * popup's top at 500.
	 */
	private void createPopWindow(View view) {
		/** 设置popupwindow显示的view */
		View contentView = getActivity().getLayoutInflater().inflate(
				R.layout.popupwindow_bloodgroup, null);
		/** 创建一个PopupWindow对象 */
		/** 参数分别是宽度、高度 */
		mPopupWindow = new PopupWindow(contentView, 400, 400, true);
		/** 需要设置一些属性才能点击或者是响应 */
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		/** 这个是为了点击“返回Back”也能使其消失 */
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		/** 在这里，最重要的一点是，要获取当前触发事件的那个控件的位置 */
		getActivity().getWindowManager();
		/** 将接收到的坐标存在这个数组中 */
		int[] location = new int[2];

		view.getLocationOnScreen(location);
		/** 将它打在哪里去 */
		mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0],
				location[1] - mPopupWindow.getHeight());
		ListView listView = (ListView) contentView
				.findViewById(R.id.popwindow_listview);
		// Rebuilt on every open; the click handler indexes this list by position, so it must match
		// the adapter's contents.
		mBloodGroupList = new ArrayList<String>();
		mBloodGroupList.add("A+");
		mBloodGroupList.add("O+");
		mBloodGroupList.add("B+");
		mBloodGroupList.add("AB+");
		mBloodGroupList.add("A-");
		mBloodGroupList.add("O-");
		mBloodGroupList.add("B-");
		mBloodGroupList.add("AB-");
		BloodGroupListAdapter listAdapter = new BloodGroupListAdapter(
				getActivity(), mBloodGroupList);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same lookups as initShow; the chosen group lives only in mTv_bloodGroup's text
				// until toCommit reads it back.
				mPopupWindow.dismiss();
				String bloodGroup = mBloodGroupList.get(position);
				mTv_bloodGroup.setText(bloodGroup);
				String giveBlood = mCanGiveMap.get(bloodGroup);
				String receiveBlood = mCanReceiveMap.get(bloodGroup);
				mTv_canGiveBlood.setText(giveBlood);
				mTv_canReceiveBlood.setText(receiveBlood);
			}
		});
	}

	/**
	 * Copies the form into the fields, checks only the email and phone format, then posts the
	 * "personal_info" action. An invalid email or phone sets an error on its field and returns
	 * before anything is sent.
	 */
	private void toCommit() {
		name = nameEditText.getText().toString().trim();
		surName = surNameEditText.getText().toString().trim();

		countryCode = ((CountrySpinnerItem) countrySpinner.getSelectedItem())
				.getCode();// countries
		// Unchecked radio groups fall to a default: gender "F", weight "LB", height "CM" and hand
		// "R".
		int checkedRadioButtonId = genderRadioGroup.getCheckedRadioButtonId();
		if (checkedRadioButtonId == R.id.regi_info_gender_male_rb) {
			gender = "M";
		} else {
			gender = "F";
		}

		orientation = orientationSpinner.getSelectedItem().toString();

		int checkedRadioButtonId1 = weightRadioGroup.getCheckedRadioButtonId();
		if (checkedRadioButtonId1 == R.id.regi_info_weight_kg_rb) {
			umWeight = "KG";
		} else {
			umWeight = "LB";
		}

		weight = et_weight.getText().toString().trim();

		int checkedRadioButtonId2 = heightRadioGroup.getCheckedRadioButtonId();
		if (checkedRadioButtonId2 == R.id.regi_info_height_ft) {
			umHeight = "FT";
		} else {
			umHeight = "CM";
		}
		height = et_height.getText().toString().trim();

		int checkedRadioButtonId3 = handRadioGroup.getCheckedRadioButtonId();
		if (checkedRadioButtonId3 == R.id.regi_info_hand_left_rb) {
			hand = "L";
		} else {
			hand = "R";
		}

		race = raceSpinner.getSelectedItem().toString();

		birthday = birthdayTextView.getText().toString().trim();

		email = emailEditText.getText().toString().trim();
		// An empty email is allowed here; only a non-empty one must match regexp_email.
		if (!TextUtils.isEmpty(email)
				&& !email.matches(regexp_email)) {
			emailEditText.setError(getString(R.string.error_incorrect_parameters));
			return;
		}

		prefixCode = ((CountrySpinnerItem) prefixSpinner.getSelectedItem())
				.getCode();// intPhonePrefix
		phone = phoneEditText.getText().toString().trim();
		if (phone != null
				&& !phone.matches(regexp_phone)) {
			phoneEditText.setError(getString(R.string.error_incorrect_parameters));
			return;
		}

		bloodGroup = mTv_bloodGroup.getText().toString();
		// With blood pressure enabled, the values come from the selected spinner positions, not
		// from the fields the spinner listeners set.
		if (!GlobalData.ENABLE_BP) {
			bloodPressureMax = "0";
			bloodPressureMin = "0";
		} else {
			String[] high = getResources().getStringArray(R.array.high);
			String[] low = getResources().getStringArray(R.array.low);
			bloodPressureMax = high[mEt_sysMax.getSelectedItemPosition()];
			bloodPressureMin = low[mEt_diaMin.getSelectedItemPosition()];
		}

		String userIDOrig = UserInformationUtils
				.getUserIDOrig(getActivity());

		Map<String, String> params = new HashMap<String, String>();

		String deviceid = PhoneUtil.getDeviceID(getActivity());
		String keycheck = NetWorkAccessTools.getKeyCheck(deviceid);
		// Unlike the fetch in onResume, key_check is MD5-encoded before sending.
		keycheck = NetWorkAccessTools.encodeByMD5(keycheck);
		// Values are paired with keys by position, so both lists must change together; there are
		// 23 of each.
		params = NetWorkAccessTools.getParameterMap(
				new String[] { "key_check", "deviceid",
						"UserIDHelo", "name",
						"surname",
						"datebirth", "weight",
						"um_weight", "height",
						"um_height", "country", "race",
						"gender", "orientation",
						"hand", "email",
						"intPhonePrefix",
						"phoneNumber", "action",
						"bloodGroup", "bloodPressureMax",
						"bloodPressureMin", "appkey"},
				keycheck, deviceid, userIDOrig, name, surName, birthday,
				weight, umWeight, height, umHeight, countryCode, race, gender,
				orientation, hand, email, prefixCode, phone,
				"personal_info", bloodGroup,
				bloodPressureMax + "", bloodPressureMin + "", EncryDecryHelper.getInstance().decrypt("Dkp4kruH55YbN8GVxXTF8nM9Jl0FPdfH"));

		// keep credentials out of the log
		Map<String, String> loggedParams = new HashMap<String, String>(params);
		// The removal works on a copy, so params still carries both values to postRequest.
		loggedParams.remove("key_check");
		loggedParams.remove("appkey");
		Log.i(TAG, "params = " + loggedParams.toString());
		NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(
				HttpCommonUtil.getProfileUrl(), params, null,
				RETURN_CODE_PERSONAL_INFO_COMMIT, this);

	}

	/**
	 * Stricter checks requiring names, weight, height, birthday, email and phone to be non-empty,
	 * with the same format rules. It stops at the first failure, sets that field's error and
	 * returns false; weight and height errors go on the text views, not the edit fields. It reads
	 * the fields, so they must already be filled, as toCommit does.
	 */
	private boolean checkInput() {
		if (TextUtils.isEmpty(name)) {
			nameEditText.setError(getString(R.string.reg_reget_name_cannt_null));
			return false;
		}
		if (TextUtils.isEmpty(surName)) {
			surNameEditText
					.setError(getString(R.string.reg_reget_surname_cannt_null));
			return false;
		}
		if (TextUtils.isEmpty(weight)) {
			weightTextView
					.setError(getString(R.string.reg_reget_weight_cannt_null));
			return false;
		}

		if (TextUtils.isEmpty(height)) {
			heightTextView
					.setError(getString(R.string.reg_reget_height_cannt_null));
			return false;
		}

		if (TextUtils.isEmpty(birthday)) {
			birthdayTextView
					.setError(getString(R.string.reg_reget_birthday_cannt_null));
			return false;
		}

		if (TextUtils.isEmpty(email)) {
			emailEditText
					.setError(getString(R.string.reg_reget_email_cannt_null));
			return false;
		}

		if (!email.matches(regexp_email)) {
			emailEditText
					.setError(getString(R.string.error_incorrect_parameters));
			return false;
		}

		if (TextUtils.isEmpty(phone)) {
			phoneEditText
					.setError(getString(R.string.reg_reget_phone_cannt_null));
			return false;
		}

		if (!phone.matches(regexp_phone)) {
			phoneEditText
					.setError(getString(R.string.error_incorrect_parameters));
			return false;
		}
		return true;
	}

	@Override
	public void onRequestStart(int requestCode) {
		Log.d(TAG, "onRequestStart");
		// Shows a non-cancelable progress dialog for each request, commit or fetch;
		// onRequestFinish dismisses it and clears pd.
		pd = new ProgressDialog(getActivity());
		pd.setTitle(getString(R.string.text_title_dialog_registration));
		pd.setMessage(getString(R.string.text_text_dialog_registration));
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();

	}

	@Override
	public void onRequestLoading(int requestCode, long count, long current) {
	}

	@Override
	public void onRequestSuccess(JSONObject json, int requestCode) {
		Log.d(TAG, "onRequestSuccess" + " and the json is " + json.toString());
		switch (requestCode) {
		case RETURN_CODE_PERSONAL_INFO_COMMIT:
			Log.d("sqs", "个人信息页面提交成功:" + json.toString());
			// A missing or non-integer "success" leaves the flag at -1, which counts as failure.
			int ok = -1;
			try {
				ok = json.getInt("success");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (ok == 1) {
				Log.d(TAG, "RETURN_CODE_PERSONAL_INFO_COMMIT ok");
				// Persists exactly the values toCommit sent, then returns to
				// NewMainContentFramgment and toggles the menu.
				UserInformationUtils.UserInfo userInfo = new UserInformationUtils.UserInfo(
						name, surName, email, phone, weight, height, birthday,
						countryCode, gender, orientation, umWeight, umHeight,
						hand, race, prefixCode, bloodGroup, bloodPressureMax,
						bloodPressureMin);
				UserInformationUtils.persistenceUserInfo(getActivity(),
						userInfo);
				Toast.makeText(getActivity(),
						getString(R.string.reg_person_info_up_ok),
						Toast.LENGTH_SHORT).show();
				MainActivity main = (MainActivity) getActivity();
				MainActivity.isPersonInfo = false;
				main.switchConent(new NewMainContentFramgment(), true);
				main.toggle();
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.reg_person_info_up_failed),
						Toast.LENGTH_SHORT).show();
				Log.d(TAG, "RETURN_CODE_PERSONAL_INFO_COMMIT error");
			}

			break;

		case REQUEST_CODE_GET_PERSONAL_INFO:
			int ok_get = -1;
			try {
				ok_get = json.getInt("success");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (ok_get == 1) {
				// optString gives "" for absent keys, so missing values are stored as empty
				// strings; initShow then redraws the form from the newly stored profile.
				name = json.optString("name");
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
				bloodGroup = json.optString("bloodGroup");
				bloodPressureMax = json.optString("bloodPressureMax");
				bloodPressureMin = json.optString("bloodPressureMin");

				UserInformationUtils.UserInfo userInfo = new UserInformationUtils.UserInfo(
						name, surName, email, phone, weight, height, birthday,
						countryCode, gender, orientation, umWeight, umHeight,
						hand, race, prefixCode, bloodGroup, bloodPressureMax,
						bloodPressureMin);
				UserInformationUtils.persistenceUserInfo(getActivity(),
						userInfo);
				initShow(rootView);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onRequestFail(int requestCode) {
		Log.d(TAG, "onRequestFail");
	}

	@Override
	public void onRequestFinish() {
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}

	}

	/**
	 * Opens a number picker on 30..300, preset to the value in heightTextView when it parses as an
	 * integer inside that range and to 160 otherwise; a parse failure is ignored. The label
	 * follows the checked height unit, and the picked number is written back to heightTextView.
	 */
	private void ShowHeightSelector() {
		NumberPicker picker = new NumberPicker(getActivity());
		picker.setOffset(2);// 偏移量
		picker.setRange(heightmin, heightmax);// 数字范围
		int DEFAULT_VALUE = (heightmin + heightmax) / 2 - 5;
		Log.i(TAG, "Height defaultValue = " + DEFAULT_VALUE);
		try {
			int temp = Integer.valueOf((heightTextView.getText()).toString()
					.trim());
			if (temp > heightmax || temp < heightmin) {
				DEFAULT_VALUE = (heightmin + heightmax) / 2 - 5;
			} else {
				DEFAULT_VALUE = temp;
			}
		} catch (Exception e) {
		}
		picker.setSelectedItem(DEFAULT_VALUE);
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
	 * 重量选择
	 */
	private void ShowWeightSelector() {
		// Same scheme as the height picker, with a default of 60 and a kg or lb label.
		NumberPicker picker = new NumberPicker(getActivity());
		picker.setOffset(2);// 偏移量
		picker.setRange(30, 300);// 数字范围
		int DEFAULT_VALUE = (weightmin + weightmax) / 2 - 105;
		Log.i(TAG, "Weight defaultValue = " + DEFAULT_VALUE);
		try {
			int temp = Integer.valueOf((weightTextView.getText()).toString()
					.trim());
			if (temp > weightmax || temp < weightmin) {
				DEFAULT_VALUE = (weightmax + weightmin) / 2 - 105;
			} else {
				DEFAULT_VALUE = temp;
			}
		} catch (Exception e) {
		}
		picker.setSelectedItem(DEFAULT_VALUE);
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

	/**
	 * 生日选择
	 */
	private void ShowBirthdaySelector() {
		Calendar now = Calendar.getInstance();
		final DatePicker picker = new DatePicker(getActivity());
		// The range is taken from now's year before now is overwritten with the parsed birthday.
		picker.setRange(1900, now.get(Calendar.YEAR));
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		// "1985-07-04" selects 1985, 7, 4, since Calendar months count from 0 and get +1 here.
		// Text that fails to parse, such as an empty field, selects 1 January thirty years before
		// the current year.
		try {
			now.setTime(sdf.parse((birthdayTextView.getText()).toString()
					.trim()));
			picker.setSelectedItem(now.get(Calendar.YEAR),
					now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
		} catch (ParseException e) {
			picker.setSelectedItem(now.get(Calendar.YEAR) - 30, 1, 1);
			e.printStackTrace();
		}
		picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
			@Override
			public void onDatePicked(String year, String month, String day) {
				// Subtracts 1 from the picked month for Calendar and formats with the same
				// pattern, so "1985", "7", "4" gives "1985-07-04".
				Calendar calendar = Calendar.getInstance();
				calendar.set(Integer.parseInt(year),
						Integer.parseInt(month) - 1, Integer.parseInt(day));
				String strDate = sdf.format(calendar.getTime());
				birthdayTextView.setText(strDate);
			}
		});
		picker.show();

	}

}
