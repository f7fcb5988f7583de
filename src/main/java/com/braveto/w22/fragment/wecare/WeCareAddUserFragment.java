/*
 * Lets the user find another account by email, or by a country prefix plus a phone number, and
 * then send that account a care request. A search posts to the profile service. On success, a
 * second call on a worker thread resolves the found user into frendsid and reveals the result
 * panel. Tapping the add icon posts the request on another worker thread, and the handler then
 * either switches to WeCareMainFragment or shows a toast for a known error. Worker threads hand
 * their results to the handler through shared fields (result, frendsid, personInfoName), so a
 * search has to finish before an add can use its friend id. The contact pickers fill the input
 * fields and select the country whose code matches the number.
 */
package com.braveto.w22.fragment.wecare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.activity.LoginActivity;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.WeCareContactSync;
import com.braveto.w22.constant.IsdItem;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.EncryDecryHelper;
import com.braveto.w22.utils.HttpCommonUtil;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.PhoneUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UserInformationUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the find and add views and as the network callback for the search
 * request, which uses request code 291; of the callbacks, only onRequestSuccess does any work.
 */
public class WeCareAddUserFragment extends Fragment implements
		View.OnClickListener, NetWorkAccessTools.RequestTaskListener<JSONObject> {

	private TextView tvOneUserFound, add_phoneContact;
	private EditText etFindUserbyphone, etFindUserByEmail;
	private TextView tvFindUser, tvUserPhoneOrNumber, tvUserName,
			tvFindUserPrefix;
	/**
	 * result holds the raw reply to the add request, written on a worker thread and parsed by the
	 * handler; frendsid is set by jsonConvert and read by adduser; prefixs holds a "+"-style
	 * prefix for the handler to display.
	 */
	private String phone, email, prefix, frendsid, result,
			result1, prefixs, personInfoName, gender;
	private LinearLayout llFoundUserInfo, llResult, phone_ll;
	private ImageView ivAddUser, ivGender;
	Spinner countrySpinner;
       private RadioGroup rgEmailOrPhone;
	private ProgressDialog pDialog;
	private boolean isEmailChecked = false;
	/**
	 * Set by processContactResult whenever it fills the phone field from a contact.
	 */
	private boolean isContactPickerNumber = false;
	private List<IsdItem> countrySpinnerItems;
	private ArrayAdapter<IsdItem> adapter = null;
	private PopupWindow mPopupWindow;
	private ProgressBar pb;
       RadioButton rb_wecare_chooseemail, rb_wecare_choosephone;
	private static final String Email_2 = "";
	/**
	 * Accepts only digits (or nothing), so a typed number containing spaces, dashes or a plus sign
	 * is rejected in searchUser.
	 */
	private static final String Phone = "\\d*";
	private static final String TAG = LoginActivity.class.getSimpleName();
	/**
	 * The what-codes for handler messages; 123 is a fourth code, sent by jsonConvert to reveal the
	 * found-user views.
	 */
	private static final int TOASTNOTFOUND = 45412;
	private static final int TOASTADDFAIL = 45414;
	private static final int UPDATEDATA = 45413;

	/**
	 * Created without an explicit looper, so messages run on the thread that built the fragment;
	 * the worker threads in adduser and onRequestSuccess post here so that view changes and dialog
	 * dismissal happen off the worker.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TOASTNOTFOUND:
				tvFindUserPrefix.setText(prefixs);
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
				break;
			case TOASTADDFAIL:
				if (pDialog != null) {
					pDialog.dismiss();
					pDialog = null;
				}
				break;
			// The dialog is dismissed before parsing, so it closes even when result is not valid
			// JSON and the catch below swallows the error.
			case UPDATEDATA:
				if (pDialog != null) {
					pDialog.dismiss();
					pDialog = null;
				}
				try {
					JSONObject json;
					String msgContent;
					json = new JSONObject(result);
					int statuCode = json.getInt("statusCode");
					// Either code pair counts as success. The form is cleared, and the screen
					// switches to WeCareMainFragment with "sliding" false when
					// MainActivity.isWeCare is set or true when isMainWeCare is set; with neither
					// flag set, no switch happens.
					if (statuCode == 1 || statuCode == 200) {
						llFoundUserInfo.setVisibility(View.GONE);
						llResult.setVisibility(View.GONE);
						etFindUserByEmail.setText("");
						etFindUserbyphone.setText("");
						countrySpinner.setSelection(0);
						tvFindUserPrefix.setText(R.string.prefix);
						if (getActivity() != null) {
							UIToastUtil.setLongToast(getActivity(),
									getResources().getString(R.string.wait));
						}

						Fragment continutfragment = new WeCareMainFragment();
						Bundle bundle = new Bundle();
						GlobalData.isMainFragment = false;
						MainActivity.isWeCareAddUser = false;
						if (MainActivity.isWeCare) {
							bundle.putBoolean("sliding", false);
							continutfragment.setArguments(bundle);
							GlobalData.isMain = false;
							switchFragment(continutfragment, null, false);
						} else if (MainActivity.isMainWeCare) {
							GlobalData.isMain = true;
							bundle.putBoolean("sliding", true);
							continutfragment.setArguments(bundle);
							switchFragment(continutfragment, null, true);
						}

					} else if (statuCode == 2 || statuCode == 400) {
						if ("php".equalsIgnoreCase("php")) {
							msgContent = json.getString("uiMessage");
						} else {
							msgContent = json.getString("msg");
						}

						// Only these two exact server messages, compared ignoring case, get
						// specific toasts; any other failure text falls back to the generic
						// request error.
						if ("can't care yourself"
								.equalsIgnoreCase(msgContent)) {
							UIToastUtil.setLongToast(getActivity(),
									getResources().getString(
											R.string.wecare_error_one));
						} else if ("you care this user"
								.equalsIgnoreCase(msgContent)) {
							UIToastUtil.setLongToast(getActivity(),
									getResources().getString(
											R.string.wecare_error_two));
						} else {
							UIToastUtil.setLongToast(
									getActivity(),
									getResources().getString(
											R.string.error_request));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 123:
				pb.setVisibility(View.GONE);
				llFoundUserInfo.setVisibility(
						View.VISIBLE);
				llResult.setVisibility(View.VISIBLE);
				break;
			}

		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order matters: setView must bind the views before setListener and initData use them.
		// The cast below requires the host activity to be a MainActivity.
		View view = inflater.inflate(R.layout.layout_heka_find, container,
				false);
		setView(view);
		setListener();
		initData();
		((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(2);
		return view;
	}

	private void setListener() {
		tvFindUser.setOnClickListener(this);
		ivAddUser.setOnClickListener(this);
		rgEmailOrPhone
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@SuppressLint("ResourceAsColor")
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Choosing email resets the country to position 0 and the prefix label, so
						// a stale country never applies to an email search.
						if (checkedId == R.id.rb_wecare_chooseemail) {
							countrySpinner.setSelection(0);
                                                     etFindUserByEmail.setVisibility(View.VISIBLE);
							phone_ll.setVisibility(View.GONE);
							isEmailChecked = true;
							tvFindUserPrefix.setText(R.string.prefix);
						}
						if (checkedId == R.id.rb_wecare_choosephone) {
							etFindUserByEmail.setVisibility(View.GONE);
							phone_ll.setVisibility(View.VISIBLE);
							isEmailChecked = false;
							etFindUserByEmail.setText("");
						}

					}

				});

		// Checked after the listener is registered, so the callback runs and the screen starts in
		// phone mode with the email field hidden.
		rb_wecare_choosephone.setChecked(true);
	}

	private void setView(View view) {
		etFindUserbyphone = (EditText) view
				.findViewById(R.id.et_wecare_adduserfragment_searchfrendsbyphone);
		etFindUserByEmail = (EditText) view
				.findViewById(R.id.et_wecare_adduserfragment_searchfrendsbyemail);
		tvFindUserPrefix = (TextView) view
				.findViewById(R.id.et_wecare_adduserfragment_prefix);
		tvFindUser = (TextView) view
				.findViewById(R.id.tv_wecare_adduserfragment_findfrends);
		tvUserPhoneOrNumber = (TextView) view
				.findViewById(R.id.tv_wecare_adduser_phoneoremail);
		tvUserName = (TextView) view.findViewById(R.id.tv_wecare_addfrends_name);
		tvOneUserFound = (TextView) view.findViewById(R.id.tv_one_userfound);
		countrySpinner = (Spinner) view
				.findViewById(R.id.et_wecare_adduserfragment_choosecountry);
		ivAddUser = (ImageView) view.findViewById(R.id.iv_wecare_adduser);
		ivGender = (ImageView) view.findViewById(R.id.iv_wecare_adduser_gender);
		llFoundUserInfo = (LinearLayout) view
				.findViewById(R.id.ll_wecare_finduser_info);
               rgEmailOrPhone = (RadioGroup) view.findViewById(R.id.rg_wecare_emailorphone);
		llResult = (LinearLayout) view.findViewById(R.id.ll_result);
		llResult.setVisibility(View.GONE);
		llFoundUserInfo.setVisibility(View.GONE);
		pb = (ProgressBar) view.findViewById(R.id.pb_wecare_add);
		phone_ll = (LinearLayout) view.findViewById(R.id.phone_ll);
		rb_wecare_chooseemail = (RadioButton) view
				.findViewById(R.id.rb_wecare_chooseemail);
		rb_wecare_choosephone = (RadioButton) view
				.findViewById(R.id.rb_wecare_choosephone);
		// Any edit to either query field hides the found-user panels, so a result is never shown
		// next to a query that no longer produced it.
		etFindUserbyphone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				llFoundUserInfo.setVisibility(View.GONE);
				llResult.setVisibility(View.GONE);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		etFindUserByEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				llFoundUserInfo.setVisibility(View.GONE);
				llResult.setVisibility(View.GONE);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		add_phoneContact = (TextView) view.findViewById(R.id.add_phoneContact);
		add_phoneContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						WeCareContactSync.class);
				// The reply to request 211 is handled in onActivityResult, which expects the
				// extras "phNum" and "prefix".
				startActivityForResult(intent, 211);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1021 is handled only when data is present; request 211 is handled only on
		// RESULT_OK.
		if (requestCode == 1021 && null != data) {
			showContactsPicker(data);
		} else if (requestCode == 211 && resultCode == Activity.RESULT_OK) {
			String phNum = data.getStringExtra("phNum");
			String prefix = data.getStringExtra("prefix");
			// Removes the prefix wherever it occurs in the number; for example, phNum "0039312345"
			// with prefix "0039" becomes "312345".
			phNum = phNum.replace(prefix, "");

			etFindUserbyphone.setText(phNum);
			IsdItem isdItem = new IsdItem("", prefix);
			// Looks up the country by a new item that carries only the code, so whether it matches
			// depends on how IsdItem defines equality. A result of 0 or -1 leaves the spinner
			// unchanged.
			int index = countrySpinnerItems.indexOf(isdItem);
			if (index > 0)
				countrySpinner.setSelection(index);
		}

	}

	private void showContactsPicker(Intent data) {
		try {
			data.getData();
			// Any failure while reading the contact is logged and ignored, leaving the fields as
			// they were.
			processContactResult(getEmailPhonenumfromContact(data.getData()));
		} catch (Exception e) {
			LoggingManager.getInstance().log(e.getMessage());
		}

	}


	private void initData() {
		countrySpinnerItems = new ArrayList<IsdItem>();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(
				getActivity().getAssets().open("PrefissIntern.txt")))) {
			String line;
			while ((line = br.readLine()) != null) {
				String[] arr = line.split(";");
				if (arr.length == 2) {

					IsdItem item = new IsdItem(arr[0].trim(), arr[1].trim());
					countrySpinnerItems.add(item);
				}
			}
			countrySpinnerItems.add(new IsdItem(getActivity().getString(
					R.string.select_your_country), ""));
			adapter = new ArrayAdapter<IsdItem>(getActivity(),
					R.layout.spinner_item, countrySpinnerItems);
			countrySpinner.setAdapter(adapter);
			countrySpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							// Position 0 is treated as no country and restores the placeholder
							// prefix text; any other position shows that item's code, such as
							// "0039".
							if (arg2 > 0) {
								IsdItem s = (IsdItem) countrySpinner
										.getSelectedItem();

								tvFindUserPrefix.setText(s.getCode());
							} else {
								tvFindUserPrefix.setText(getActivity()
										.getString(R.string.prefix));
							}

						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});
		} catch (IOException e) {
			// If the asset cannot be read, the spinner gets no adapter and no selection listener.
			e.printStackTrace();
		}
	}

	private void lookcountry(String prefix) {
		int a = 0;
		// Selects every item whose code equals prefix. When that code starts with "00", it also
		// sends a "+" form to the handler; for example, "0039" becomes prefixs "+39".
		for (int i = 0; i < countrySpinnerItems.size(); i++) {
			IsdItem isdItem = countrySpinnerItems.get(i);
			a = countrySpinnerItems.indexOf(isdItem);
			if (isdItem.getCode().equals(prefix)) {
				countrySpinner.setSelection(a);

				String prefix1 = countrySpinnerItems.get(a).getCode();
				if (!prefix1.equals("-1")) {
					Log.i(TAG, "prefix = " + prefix1);
					String pp = prefix1.substring(0, 2);
					if (pp.equals("00")) {
						prefixs = "+" + prefix1.substring(2);
						handler.sendEmptyMessage(TOASTNOTFOUND);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_wecare_adduser:
			// The dialog is shown before the worker starts, and the handler's TOASTADDFAIL or
			// UPDATEDATA branch dismisses it.
			setProgressWait();
			adduser();
			break;
		case R.id.tv_wecare_adduserfragment_findfrends:
			String prefix = tvFindUserPrefix.getText().toString();
			// In phone mode, a search is refused while the prefix is empty, still the placeholder
			// text, or the spinner sits at position 0.
			if (rgEmailOrPhone.getCheckedRadioButtonId() == R.id.rb_wecare_choosephone
					&& (TextUtils.isEmpty(prefix)
							|| prefix
									.equalsIgnoreCase(getActivity().getString(
											R.string.prefix)) || countrySpinner
							.getSelectedItemPosition() == 0)) {
				UIToastUtil.setLongToast(getActivity(),
						getActivity().getString(R.string.select_your_country));
				return;
			}
			// Compares the full query, prefix plus digits in phone mode, against the stored login
			// account so the user cannot search for themselves; "-" is the default when no account
			// is stored.
			String loginId = PrefUtils.getString(getActivity(),
					"USER_LOGIN_ACCOUNT", "-");
			String emailOrPhone = null;
			if (rb_wecare_choosephone.isChecked()) {
				emailOrPhone = prefix
						+ etFindUserbyphone.getText().toString().trim();
			}
			if (rb_wecare_chooseemail.isChecked()) {
				emailOrPhone = etFindUserByEmail.getText().toString();
			}

			if (loginId.trim().equals(emailOrPhone.trim())) {
				UIToastUtil.setLongToast(getActivity(),
						getActivity().getString(R.string.wecare_error_one));
				return;
			}
			searchUser();
			break;
		default:
			break;
		}
	}

	private void setProgressWait() {
		pDialog = new ProgressDialog(getActivity());
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setMessage(getResources().getString(
				R.string.text_text_dialog_registration));
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		Log.d("sqs", "开始创建进度条");
		pDialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissed here so a dialog left open by an add request does not outlive the fragment.
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
	}

	private void adduser() {
		new Thread(new Runnable() {
			public void run() {
				// frendsid and personInfoName come from the last successful search. Without one,
				// friendId is null and the request is sent with it.
				String friendId = WeCareAddUserFragment.this.frendsid;
				String userId = PrefUtils.getString(getActivity(),
						"User_Info_UserId", "");
				String userName = UserInformationUtils
						.getUserInfoFromSP(getActivity()).getName();
				if ("php".equals("php")) {
					String[] keys = { "appstatus", "userId", "friendId",
							"name", "appkey", "msgContent" };
					// The request carries appstatus "0", the caller's stored user id and the found
					// user's id and name; msgContent is filled with the caller's own name.
					String[] values = { "0", userId, friendId, personInfoName,
							EncryDecryHelper.getInstance().decrypt(""), userName };
					Map<String, String> params = NetWorkAccessTools
							.getParameterMap(keys, values);
					result = RestHelper.getInstance().postCall(getActivity(),
							HttpUtil.getPHPUrlWithAction(""), params);
				} else {
					if ("null".equals(personInfoName)) {
						result = HttpUrlRequest.getInstance().AddFrends(
								getActivity(), "", friendId, friendId, "0",
								userId, userName, "friends/saveuserrequestinfo.action");
					} else {
						result = HttpUrlRequest.getInstance().AddFrends(
								getActivity(), personInfoName, friendId,
								friendId, "0", userId, userName,
								"friends/saveuserrequestinfo.action");
					}
				}
				Log.d("sqs", "wecare add response: " +result);
				// An empty reply sends TOASTADDFAIL and then UPDATEDATA, because it is not null.
				// Parsing the empty string in UPDATEDATA then fails and is swallowed, so the only
				// visible effect is the closed dialog. A null reply sends only TOASTADDFAIL.
				if (result == null || result.equals("")) {
					handler.sendEmptyMessage(TOASTADDFAIL);
				}
				if (result != null)
					handler.sendEmptyMessage(UPDATEDATA);
			}
		}).start();

	}

	private void switchFragment(Fragment fragment, String tag, boolean Visible) {
		if (getActivity() == null) {
			return;
		}
		// Does nothing when the fragment is detached or hosted by another activity; Visible is
		// passed straight to MainActivity.switchConent.
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).switchConent(fragment, Visible);

		}
	}

	private void searchUser() {
		// These fields are kept because onRequestSuccess later shows email or phone and
		// serchFrendByPhoneOrEmail reads prefix.
		email = etFindUserByEmail.getText().toString();
		phone = etFindUserbyphone.getText().toString().trim();
		prefix = tvFindUserPrefix.getText().toString();

		if (isEmailChecked) {
			if (email.equals(""))
				return;
			if (email != null && email.matches(email)) {
				serchFrendByPhoneOrEmail(email);
			}
			if (email != null && !email.matches(Email_2)) {
				etFindUserByEmail
						.setError(getString(R.string.error_incorrect_parameters));
			}
		} else {
			// An empty number returns silently. "612345" matches the digit pattern and is
			// searched, while "61-2345" gets an error on the field and no request.
			if (phone.equals(""))
				return;
			if (phone != null && phone.matches(Phone)) {
				serchFrendByPhoneOrEmail(phone);
			}
			if (phone != null && !phone.matches(Phone)) {
				etFindUserbyphone
						.setError(getString(R.string.error_incorrect_parameters));
			}
		}
	}

	private void serchFrendByPhoneOrEmail(String phoneOrEmail) {
		pb.setVisibility(View.VISIBLE);
		Map<String, String> params = null;
		// The pattern test picks between two key sets: one with an email field, and one with the
		// prefix saved by searchUser plus the number. Both then get the common parameters before
		// the post.
		if (phoneOrEmail.matches(Email_2)) {
			String[] keys = { "key_check", "deviceid", "email", "action",
					"appkey" };
			String[] values = { HttpUtil.getOrigKeyCheck(getActivity()),
					PhoneUtil.getDeviceID(getActivity()), phoneOrEmail,
					"we-care", EncryDecryHelper.getInstance().decrypt("") };
			params = NetWorkAccessTools.getParameterMap(keys, values);
		} else {
			String[] keys = { "key_check", "deviceid", "prefix", "number",
					"action", "appkey" };
			String[] values = { HttpUtil.getOrigKeyCheck(getActivity()),
					PhoneUtil.getDeviceID(getActivity()), prefix, phoneOrEmail,
					"we-care", EncryDecryHelper.getInstance().decrypt("") };
			params = NetWorkAccessTools.getParameterMap(keys, values);
		}

		params.putAll(HttpCommonUtil.getCommonParams(getActivity()));
		NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(
				HttpCommonUtil.getProfileUrl(), params, null,
				291, this);
	}

	@Override
	public void onRequestSuccess(final JSONObject response, int requestCode) {
		Log.i("sqs","ss" + response.toString());
		try {
			// A success of 0 shows not-found and hides the progress bar. Any other value except 1,
			// or a missing key, leaves the progress bar spinning with no result shown.
			if (response.getInt("success") == 0) {
				UIToastUtil.setLongToast(getActivity(), getResources().getString(R.string.notfounduser));
				pb.setVisibility(View.GONE);
			}
			if (response.getInt("success") == 1) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							tvOneUserFound
									.setText("1"
											+ getString(R.string.string_wecare_addfrends_tvfound));
							// A missing, empty or literal "null" name shows the no-name string
							// instead.
							personInfoName = response.getString("name");
							if (personInfoName == null
									|| personInfoName.equals("")
									|| "null".equals(personInfoName)) {
								tvUserName.setText(R.string.no_name);
							} else {
								tvUserName.setText(personInfoName);
							}
							if (isEmailChecked)
								tvUserPhoneOrNumber.setText(email);
							else
								tvUserPhoneOrNumber.setText(phone);
							if ("php".equals("php")) {
								// The user-info lookup is a blocking network call, so it runs on a
								// new thread; jsonConvert then reveals the panel through handler
								// message 123.
								new Thread(new Runnable() {
									@Override
									public void run() {
										result1 = getfindUserInfoByClientUserId(response);
										jsonConvert(result1);
									}
								}).start();

							} else {
								result1 = HttpUrlRequest
										.getInstance()
										.finduserinfobyclientuserid(
												getActivity(),
												response.getString("UserIDHelo"),
												"friends/finduserinfobyclientuserid.action");
								jsonConvert(result1);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestFail(int requestCode) {

	}

	@Override
	public void onRequestStart(int requestCode) {

	}

	@Override
	public void onRequestFinish() {

	}

	@Override
	public void onRequestLoading(int totalLength, long currentLength,
			long requestCode) {

	}

	@SuppressLint("InflateParams")
	private void createPopWindow(View v) {

		final View popupwindow = getActivity().getLayoutInflater().inflate(
				R.layout.popwindow_test, null);
		int screenWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth() / 2;
		// The popup is half the screen width and 600 pixels tall. Its list reuses
		// countrySpinnerItems, so a row position maps straight to the same IsdItem.
		mPopupWindow = new PopupWindow(popupwindow, screenWidth, 600, true);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.white));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.showAsDropDown(v);
		ListView lv = (ListView) popupwindow
				.findViewById(R.id.popwindow_listview);

		lv.setAdapter(new ArrayAdapter<IsdItem>(getActivity(),
				R.layout.spinner_item, countrySpinnerItems));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 >= 0) {
					prefix = countrySpinnerItems.get(arg2).getCode();
					// A code of "-1" is skipped. For a code beginning "00", TOASTNOTFOUND writes
					// "+" plus the rest to the prefix label and dismisses this popup.
					if (!prefix.equals("-1")) {
						Log.i(TAG, "prefix = " + prefix);
						String pp = prefix.substring(0, 2);
						if (pp.equals("00")) {
							prefixs = "+" + prefix.substring(2);
							handler.sendEmptyMessage(TOASTNOTFOUND);
						}
					}
				} else {
					Log.i(TAG, "position = " + (arg2 + 1));
				}

				Log.d(TAG, "onItemSelected and the prefix is " + prefix);

			}
		});
	}

	private void setCountrySpinnerAdapter() {
		ArrayAdapter<IsdItem> spAdapter = new ArrayAdapter<IsdItem>(
				getActivity(), R.layout.spinner_item, countrySpinnerItems);

	}

	/**
	 * Strips every dash and then turns a leading "00" into "+", so "0039-123" becomes "+39123".
	 * Strings of two characters or fewer, such as "00", are returned unchanged after the dash
	 * removal.
	 */
	public String firstTwo(String before) {
		if (before.contains("-")) {
			before = before.replaceAll("-", "");
		}
		if (before.length() > 2) {
			String pp = before.substring(0, 2);
			if (pp.equals("00")) {
				pp = "+" + before.substring(2, before.length());
				return pp;
			}
		}
		return before;
	}

	@SuppressLint("ShowToast")
	private String getfindUserInfoByClientUserId(JSONObject jsonObject) {
		try {
			String[] keys = { "clientUserId" };
			String[] values = { jsonObject.getString("UserIDHelo") };
			Map<String, String> params = NetWorkAccessTools
					.getParameterMap(keys, values);
			return RestHelper.getInstance().postCall(
					getActivity(),
					HttpUtil.getPHPUrlWithAction(""),
					params);
		} catch (Exception e1) {
			e1.printStackTrace();
			return "";
		}
	}

	/**
	 * Takes the id of the first element of "info" as the friend id for adduser. Any parse error is
	 * swallowed, leaving frendsid unchanged, the found-user views hidden and the progress bar
	 * visible.
	 */
	public void jsonConvert(String result1) {
		try {
			JSONObject json = new JSONObject(result1);
			if ("php".equals("php")) {
				JSONArray jsonArray = json.getJSONArray("info");
				frendsid = jsonArray.getJSONObject(0).getString("id");
			} else {
				JSONArray jsonArray = json.getJSONArray("info");
				frendsid = jsonArray.getJSONObject(0).getString("id");
			}
			if ("php".equals("php")) {
				handler.sendEmptyMessage(123);
			} else {
				pb.setVisibility(View.GONE);
				llFoundUserInfo.setVisibility(
						View.VISIBLE);
				llResult.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
	}

	private String getEmailPhonenumfromContact(Uri data) {
		ContentResolver reContentResolverol = getActivity()
				.getContentResolver();
		String email_phoneNum = "";
		Cursor cursor = null;

		try {
			// Reads the picked contact's _ID and then queries the email or phone data rows for
			// that contact, depending on the checked radio button; only the first row is used.
			cursor = reContentResolverol.query(data, null, null, null, null);

			if (cursor.moveToFirst()) {
				String id = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				Cursor emails = null;
				if (rgEmailOrPhone.getCheckedRadioButtonId() == R.id.rb_wecare_chooseemail) {
					emails = reContentResolverol.query(
							ContactsContract.CommonDataKinds.Email.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Email.CONTACT_ID
									+ " = ? ", new String[] { id }, null);
				}
				else {
					emails = reContentResolverol
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ " = ? ", new String[] { id }, null);
				}
				// Email.DATA and Phone.NUMBER both name the data1 column, so this read returns the
				// number when the phone table was queried. A contact with no matching row gives
				// "".
				if (emails.moveToNext()) {
					email_phoneNum = emails
							.getString(emails
									.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				}
				emails.close();

			}
			cursor.close();
			return email_phoneNum;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private void processContactResult(String phoneNum) {
		
		if (rgEmailOrPhone.getCheckedRadioButtonId() == R.id.rb_wecare_chooseemail) {
			etFindUserByEmail.setText(phoneNum);
		} else {
			// A number containing "+" is parsed with the device's default region. When it is
			// valid, its national number goes into the field and the country code, for example 39,
			// is turned into "0039" for lookcountry.
			if (phoneNum.contains("+")) {

				PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
				try {

					Phonenumber.PhoneNumber phonenumber = phoneUtil.parse(phoneNum, Locale
							.getDefault().getCountry());
					if (phoneUtil.isValidNumber(phonenumber)) {
						isContactPickerNumber = true;
						etFindUserbyphone.setText(phonenumber.getNationalNumber()
								+ "");
						final String cc = "00"
								+ phonenumber.getCountryCode();

						// Posted rather than called directly, so the country lookup and its prefix
						// update run after the current work on the handler's thread.
						handler.post(new Runnable() {

							@Override
							public void run() {
								lookcountry(cc);
							}
						});
					} else {
						// An invalid number, or any parse exception below, falls back to
						// PhoneNumberUtils.stripSeparators, which keeps the plus sign and digits;
						// that text then fails the digit-only pattern in searchUser.
						isContactPickerNumber = true;
						isContactPickerNumber = true;
						String strNumber = PhoneNumberUtils
								.stripSeparators(phoneNum);

						etFindUserbyphone.setText(strNumber);
					}
				} catch (Exception e) {
					isContactPickerNumber = true;
					String strNumber = PhoneNumberUtils
							.stripSeparators(phoneNum);

					etFindUserbyphone.setText(strNumber);
				}
			} else {
				if (phoneNum.length() > 0) {
					// Without "+", all whitespace is removed. An empty number clears the field and
					// moves the spinner back to position 0.
					String strNumber = phoneNum.replace(" ", "")
							.replace("+", "").replaceAll("\\s", "");

					etFindUserbyphone.setText(strNumber);
				} else {
					etFindUserbyphone.setText("");
					countrySpinner.setSelection(0);
				}

			}

		}
	}
}
