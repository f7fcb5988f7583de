/*
 * Adds a new SOS contact or edits an existing one: the form is validated, the contact is looked up
 * by phone or email, and the result is then sent as an add or update request. onCreateView reads
 * the VIP flag, builds the country list and remaining slot count in initData, wires the views in
 * initView, and then checkSOSdata pre-fills the form when MainActivity holds a contact to edit.
 * Clicking the submit button starts the lookup request. Its success callback records the lookup
 * fields and calls addToServer or updateToServer, chosen by whether entitySosContact is set. The
 * isFinish field carries the outcome from the callbacks to onRequestFinish, which either returns
 * to Fragment_SOS_list or shows a failure toast.
 */
package com.braveto.w22.fragment.sos;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutCompat;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.braveto.hekaplus.R;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.constant.CountrySpinnerItem;
import com.braveto.w22.constant.EntitySosContact;
import com.braveto.w22.net.HttpNetworkAccess;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.EncryDecryHelper;
import com.braveto.w22.utils.HttpCommonUtil;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.MyUtil;
import com.braveto.w22.utils.PhoneUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.UserInformationUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加SOS联系人的Ui界面
 *
 */
public class Fragment_SOS_add extends Fragment implements View.OnClickListener, NetWorkAccessTools.RequestTaskListener<JSONObject> {

	/**
	 * Preference keys for the three stored SOS numbers; initData counts the non-empty ones to work
	 * out how many slots remain.
	 */
	private static final String USER_INFO_SOS_NUMBER1 = "User_info_sos_number1";
	private static final String USER_INFO_SOS_NUMBER2 = "User_info_sos_number2";
	private static final String USER_INFO_SOS_NUMBER3 = "User_info_sos_number3";

		private final static String Phone="\\d*";   //验证电话号码的正则表达式
		private final static String Email="";  //验证邮箱的正则表达式

	/**
	 * Filled from the PrefissIntern.txt asset in initData, so it must be built before initView
	 * hands it to the spinner adapter.
	 */
	private List<CountrySpinnerItem> countrySpinnerItems;
	
	private View view;
	
	private EditText et_Email;
	private EditText et_name;
	private EditText et_phoneNumber;
	private TextView tv_prefix;
	private Spinner sp_country;
	private TextView bt_button;
	 LinearLayoutCompat spinner_layout;
	private TextView tv_country;
	private TextView tv_availableNumber;


	private ArrayAdapter<CountrySpinnerItem> adapterCountry;
	
	/**
	 * Sent as the prefix field of the phone lookup. It holds the "+"-form set by the spinner
	 * listener or copied from tv_prefix on submit, or the "00"-form code set by lookcountry.
	 */
	private String prefix = "";
	private String countryName;
	/**
	 * Counts spinner callbacks so that the first automatic selection of item 0 does not overwrite
	 * tv_prefix; initData resets it to 0.
	 */
	private int position;
	 private TextView add_phoneContact;
	
	/**
	 * Non-null only in edit mode. checkSOSdata sets it from MainActivity, and the lookup callback
	 * uses it to choose updateToServer over addToServer.
	 */
	private EntitySosContact entitySosContact = null;
	private TextView mAdd_contactItem_sos;
	/**
	 * Remaining SOS slots shown in tv_availableNumber. It is computed in initData from the stored
	 * numbers and the VIP flag.
	 */
	private int availableNumber = 0;
	
	//请求码
	private static final int REQUEST_CODE_COMMIT_GUARDIAN_SOS = 0x123;
	private static final int REQUEST_CODE_EDIT_GUARDIAN_SOS = 0x124;
	/**
	 * Listener code for both lookup variants. The email lookup is selected by passing this value
	 * plus 100 to serchFrendByPhoneOrEmail, but its request still reports back under this code.
	 */
	private static final int REQUEST_CODE_USERQUREY_GUARDIAN_SOS = 100;

	/**
	 * Outcome seen by onRequestFinish. 0 means a request failed and a failure toast is shown. 1
	 * means the add or edit succeeded and the view returns to the list. 2 means the lookup
	 * succeeded, so no toast appears while the follow-up request runs.
	 */
	private int isFinish = 0;

	protected ProgressDialog pd;
	/**
	 * Lookup results: "1" when the lookup response has success == 1, and the UserIDHelo value from
	 * the response. Both are sent as isHelo and userIDHelo in the add or edit request.
	 */
	private String isHeloStr = "0";
	private String isHeloIdStr = "0";
	private int vip = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_sos_add, container, false);
		// vip must be read before initData, because initData caps availableNumber for non-VIP
		// accounts.
		vip = PrefUtils.getInt(getActivity(), "VIP_HELO_WORLD_ACCOUNT", 0);
		// Created here on the UI thread; showContactsPicker posts lookcountry through it.
		h =new Handler();
		
		
		
		// The order matters: initData builds countrySpinnerItems and availableNumber, initView
		// needs both, and checkSOSdata writes into views that initView has just found.
		initData();
		
		initView();
		
		checkSOSdata();
		
		//禁止左右侧滑菜单被拖出
		((MainActivity)getActivity()).getSlidingMenu().setTouchModeAbove(2);
		
		
		return view;
	}
	/**
	 * 如果有需要编辑的SOS联系人数据，就将其填入界面，并切换为编辑模式
	 */
	private void checkSOSdata() {
		// The stored name is passed through MyUtil.unicodeToUtf8 before display. The prefix is
		// shown exactly as stored.
		if((entitySosContact = ((MainActivity)getActivity()).getSos_date()) != null){
			entitySosContact = ((MainActivity)getActivity()).getSos_date();
			String name = entitySosContact.getName();
			String userName = MyUtil.unicodeToUtf8(name);
			et_name.setText(userName);
			et_Email.setText(entitySosContact.getEmail());
			et_phoneNumber.setText(entitySosContact.getNumber());
			tv_prefix.setText(entitySosContact.getPrefix());

			// Selects the spinner row whose name equals the stored country. The loop does not
			// break, so with duplicate names the last match is selected.
			for (int i = 0; i < countrySpinnerItems.size(); i++) {
				if(countrySpinnerItems.get(i).getName().equals(entitySosContact.getCountry())){
					sp_country.setSelection(i);
				}
			}
			bt_button.setText(R.string.sos_editUser);
			System.out.println("--->>"+ entitySosContact.toString());
		}
	}

	/**
	 * 初始化Ui界面
	 */
	private void initView() {
		pd = new ProgressDialog(getActivity());//实例化ProgressDialog
		pd.setTitle(getString(R.string.loading));//设置Title
		pd.setMessage(getString(R.string.text_text_dialog_registration));//设置Message
		pd.setCancelable(false);//不能被取消
		pd.setIndeterminate(true);//设置是否被确定 
		
		
		tv_availableNumber = (TextView) view.findViewById(R.id.tv_availableNumber);
		// The label count comes from availableNumber as computed in initData. Only the wording
		// differs between VIP and non-VIP accounts.
		if(vip == 0){
			tv_availableNumber.setText(availableNumber+" "+getResources().getString(R.string.sos_vip_add_available));
		}else {
			tv_availableNumber.setText(availableNumber+" "+getResources().getString(R.string.sos_add_available));
		}
		
		mAdd_contactItem_sos = (TextView) view.findViewById(R.id.add_contactItem_sos);
		mAdd_contactItem_sos.setOnClickListener(this);

		
		sp_country = (Spinner) view.findViewById(R.id.sp_country);
		et_name = (EditText) view.findViewById(R.id.et_name);
		tv_prefix = (TextView) view.findViewById(R.id.tv_prefix);
		et_phoneNumber = (EditText) view.findViewById(R.id.et_phoneNumber);
		et_Email = (EditText) view.findViewById(R.id.et_Email);
		spinner_layout= (LinearLayoutCompat) view.findViewById(R.id.spinner_layout);

		bt_button = (TextView) view.findViewById(R.id.bt_button);

		add_phoneContact = (TextView) view.findViewById(R.id.add_phoneContact);

		adapterCountry = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, countrySpinnerItems);
		adapterCountry.setDropDownViewResource(R.layout.spinner_item_dropdown);
		sp_country.setAdapter(adapterCountry);
		sp_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> av, View selectedView, int pos,
					long rowId) {
				// 第一次的默认选中不处理
				if(pos == 0 && position==0){
					position++;
				}else{
					// Country codes in the asset are expected in "00" form. For example, "0044"
					// becomes "+44" in tv_prefix. A code of "-1", or one that does not start with
					// "00", leaves the previous prefix text on screen.
					prefix = ((CountrySpinnerItem)sp_country.getSelectedItem()).getCode();
					countryName = ((CountrySpinnerItem)sp_country.getSelectedItem()).getName();
					if(prefix.equals("-1")||!prefix.substring(0, 2).equals("00"))
						return;
					prefix = "+" + prefix.substring(2);
					tv_prefix.setText(prefix);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		bt_button.setOnClickListener(this);
		add_phoneContact.setOnClickListener(this);
		spinner_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The whole row around the spinner opens its dropdown, so the user does not have
				// to hit the spinner itself.
				sp_country.performClick();
			}
		});
	}

	/**
	 * 为添加及编辑联系人的列表准备数据
	 */
	private void initData() {
		String sosNumber1 = PrefUtils.getString(getActivity(), USER_INFO_SOS_NUMBER1, "");
		String sosNumber2 = PrefUtils.getString(getActivity(), USER_INFO_SOS_NUMBER2, "");
		String sosNumber3 = PrefUtils.getString(getActivity(), USER_INFO_SOS_NUMBER3, "");
		// Each non-empty stored number uses one of three slots. For example, two stored numbers
		// leave 1 for a VIP account.
		availableNumber = 3;
		if(!TextUtils.isEmpty(sosNumber1)){
		   availableNumber--;
		}
		if(!TextUtils.isEmpty(sosNumber2)){
			availableNumber--;
		}
		if(!TextUtils.isEmpty(sosNumber3)){
			availableNumber--;
		}
		
		// Non-VIP accounts get at most one slot: 1 when no number is stored, otherwise 0. For
		// example, one stored number gives 0.
		if(vip == 0){//判断是否是vip账号
			//如果是非vip账号，只允许添加一个care号码
			if(availableNumber==3){
				availableNumber = 1;
			}else{
				availableNumber = 0;
			}
		}
		
		position = 0;
		
		countrySpinnerItems = new ArrayList<CountrySpinnerItem>();
		try {
			InputStream inputStream = getActivity().getAssets().open("PrefissIntern.txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			String[] singleCountry;
			// Each line is "name;code". Lines that do not split into exactly two fields are
			// skipped, and the placeholder entry is renamed to "Select Country".
			while((line = reader.readLine()) != null){
				singleCountry = line.split(";");
				if(singleCountry.length == 2){
					if(singleCountry[0].equals("Select Your Country")){
						countrySpinnerItems.add(new CountrySpinnerItem("Select Country".trim(),singleCountry[1].trim()));
					} else {
						countrySpinnerItems.add(new CountrySpinnerItem(singleCountry[0].trim(),singleCountry[1].trim()));
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_button:
			/**
			 * 首先判断邮箱地址是否合法 大前提是只要email不是空，那么就需要判断是否合法，合法可以直接再判断电话号码和邮箱号码
			 */
			if (!TextUtils.isEmpty(et_Email.getText().toString().trim()))  { //如果邮箱不是空  
				// A blank email skips this check, because email is optional when a phone number is
				// given.
				if(!checkEmail()){
					Toast.makeText(getActivity(), R.string.sos_wrong_email, Toast.LENGTH_SHORT).show(); //需要判断是否合法
					return;
				}
			}
			
			// Spinner index 0 is the placeholder entry. A real country with no number is rejected
			// here.
			if(sp_country.getSelectedItemPosition() != 0 && TextUtils.isEmpty(et_phoneNumber.getText().toString().trim())){
				Toast.makeText(getActivity(), R.string.sos_wrong_number, Toast.LENGTH_SHORT).show();
				return;
			}
			// With no country chosen, any leftover prefix is cleared together with the number. A
			// number typed without a country then fails the country check below.
			if(sp_country.getSelectedItemPosition() == 0 && !TextUtils.isEmpty(tv_prefix.getText().toString())){
				tv_prefix.setText("");
				et_phoneNumber.setText("");
			}
			
			// Copies the visible prefix into prefix so that the phone lookup sends the same value.
			if(!TextUtils.isEmpty(tv_prefix.getText().toString())){
				prefix = tv_prefix.getText().toString();
			} else if(!TextUtils.isEmpty(et_phoneNumber.getText().toString().trim()) &&
					TextUtils.isEmpty(tv_prefix.getText().toString()) &&
					sp_country.getSelectedItemPosition() == 0) {
				Toast.makeText(getActivity(), R.string.sos_wrong_country, Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(et_name.getText().toString().trim())){
				Toast.makeText(getActivity(), R.string.sos_wrong_name, Toast.LENGTH_SHORT).show();
				return;
			}
			// The prefix and number are joined and parsed with an empty default region, so the
			// prefix has to supply the country. For example, "+44" followed by the typed digits
			// becomes one international string. A parse exception leaves phoneNumber null and
			// shows the same toast as an invalid number.
			if(!TextUtils.isEmpty(et_phoneNumber.getText().toString().trim()) && !TextUtils.isEmpty(tv_prefix.getText().toString())){
				String number1 = tv_prefix.getText().toString() + et_phoneNumber.getText().toString().trim();
				PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
				Phonenumber.PhoneNumber phoneNumber = null;
				try {
					phoneNumber = phoneUtil.parse(number1,"");
				} catch (Exception e) {
					System.err.println("NumberParseException was thrown: "+e.toString());
				}
				if(phoneNumber == null || !(phoneUtil.isValidNumber(phoneNumber))){
					Toast.makeText(getActivity(), R.string.valid_sos_contact_number, Toast.LENGTH_SHORT).show();
					return;
				}
			}

			/**
			 * 先按电话号码或邮箱查询用户，查询结果返回后再添加或编辑到服务器
			 */
			if(!TextUtils.isEmpty(et_phoneNumber.getText().toString().trim())){
				// The button is disabled while the lookup runs. onRequestFail enables it again
				// only when the lookup itself fails.
				v.setEnabled(false);
				serchFrendByPhoneOrEmail(et_phoneNumber.getText().toString(), REQUEST_CODE_USERQUREY_GUARDIAN_SOS);
			} else if((TextUtils.isEmpty(et_phoneNumber.getText().toString().trim())) &&
					!TextUtils.isEmpty(et_Email.getText().toString().trim())){
				v.setEnabled(false);
				// Phone takes priority: the email is used for the lookup only when no number was
				// entered.
				serchFrendByPhoneOrEmail(et_Email.getText().toString(), REQUEST_CODE_USERQUREY_GUARDIAN_SOS+100);
			} else if(TextUtils.isEmpty(et_phoneNumber.getText().toString().trim()) &&
					TextUtils.isEmpty(et_Email.getText().toString().trim())){
				Toast.makeText(getActivity(),R.string.sos_must_phone_or_email, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.add_contactItem_sos:
			
			// 1021 is the request code onActivityResult checks. This case falls through to
			// default, which only breaks.
			Intent intent= new Intent(Intent.ACTION_PICK,ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			startActivityForResult(intent, 1021);
		default:
			break;
		}
	}



	boolean isContactPickerNumber = false; 
	Handler h; 

	@Override
	public void onActivityResult(int rcode, int resultCode, Intent data) {

		super.onActivityResult(rcode, resultCode, data);

		// Results with no data, such as a cancelled picker, are ignored.
		if(rcode == 1021 && data != null)
		{
			
			showContactsPicker( data);

		}

	}
	private void showContactsPicker(Intent data) {
		try {
			Uri uri = data.getData();

			// The last path segment of the returned URI is used as the phone row's _ID to read the
			// number and display name.
			Cursor cursor = getActivity().getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone._ID + "=?",
					new String[] { uri.getLastPathSegment() }, null);
			if (cursor.getCount() >= 1) {
				if (cursor.moveToFirst()) {
					String phoneNumberStr = cursor.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					PhoneNumberUtil phoneNumberUtil= PhoneNumberUtil.getInstance();
					try {
						// The number is parsed against the device locale's country, so local
						// numbers without a "+" can still be parsed.
						Phonenumber.PhoneNumber phoneNumberProto= phoneNumberUtil.parse(phoneNumberStr, Locale.getDefault().getCountry());
						boolean isValid= phoneNumberUtil.isValidNumber(phoneNumberProto);
						if(isValid){
							isContactPickerNumber= true;
							et_phoneNumber.setText(""+phoneNumberProto.getNationalNumber());
							// For a valid number, the field shows only the national digits, and
							// the country code is rebuilt in the "00" form that the asset list
							// uses. If the number is invalid or cannot be parsed, separators are
							// stripped and the raw number is shown instead.
							final String cc= "00"+phoneNumberProto.getCountryCode();
							h.post(new Runnable() { public void run() {lookcountry(cc); }});
						}else{
							isContactPickerNumber= true;
							String rawPhoneNr= PhoneNumberUtils.stripSeparators(phoneNumberStr);
							et_phoneNumber.setText(rawPhoneNr);
						}
					} catch (Exception e) {
						isContactPickerNumber= true;
						String rawPhoneNr= PhoneNumberUtils.stripSeparators(phoneNumberStr);
						et_phoneNumber.setText(rawPhoneNr);
					}
					
					String name = cursor.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					et_name.setText(name);
					cursor.close();
				}
			}
		} catch (Exception e) { LoggingManager.getInstance().log(e.getMessage()); }
	}
	/**
	 * Finds the list entry whose code equals cc, for example "0044", and shows it as "+44". The
	 * spinner selection is not changed. Codes of "-1", or codes without a "00" start, leave
	 * tv_prefix as it was.
	 */
	private void lookcountry(String cc) {
		for(int i= 0; i < countrySpinnerItems.size(); i++) {
			CountrySpinnerItem ci= countrySpinnerItems.get(i);
			if(ci.getCode().equals(cc)) {
				prefix = ci.getCode();
				if(prefix.equals("-1")||!prefix.substring(0, 2).equals("00"))
					break;
				tv_prefix.setText("+" + prefix.substring(2));
				break;
			}
		}
	}
	/**
	 * 检查邮箱号是否合法
	 */
	private boolean checkEmail() {
		// matches() requires the whole trimmed text to fit the Email pattern, not just a part of
		// it.
		String   str= et_Email.getText().toString().trim();
		Pattern  p= null;
		Matcher m = null;
		p = Pattern.compile(Email);
		m=p.matcher(str);
		System.out.println("--->>邮箱是否正确 : "+ m.matches());
		return m.matches();
	}
	
	private boolean checkPhone() {
		String   str= et_phoneNumber.getText().toString().trim();
		Pattern  p=null;
		Matcher m=null;
		p = Pattern.compile("");
		m=p.matcher(str);
		System.out.println("--->>电话号码是否正确 : "+ m.matches());
		return m.matches();
	}

	/**
	 *  上传到服务器
	 */
	private void addToServer() {
		//首先将这些参数封装成一个SosContact对象去处理
		EntitySosContact sos = new EntitySosContact();
		// The spinner item's toString() supplies the country string that is sent.
		sos.setCountry(sp_country.getSelectedItem().toString());
		sos.setEmail(et_Email.getText().toString().trim());
		sos.setName(et_name.getText().toString().trim());
		sos.setNumber(et_phoneNumber.getText().toString().trim());
		sos.setPrefix(tv_prefix.getText().toString());

		System.out.println("--->> 发给服务器的信息是 "+ sos.toString());

		System.out.println("--->>myId" + UserInformationUtils.getUserIDLocal(getActivity()));
		//创建请求参数
		String[] keyNames = {"userID", //用户ID
				"sosUserName", // sosName
				"prefix",//电话的国家号码地区
				"sosPhoneNumber", // sosPhoneNumber
				"country", // 国家名
				"email", // 邮箱号
				"isHelo",
				"userIDHelo",
		};
		// The values line up by index with keyNames, so adding a field means inserting it at the
		// same position in both arrays.
		String[] values = {UserInformationUtils.getUserIDLocal(getActivity()),
				sos.getName().trim() ,
				sos.getPrefix(),
				sos.getNumber(),
				sos.getCountry(),
				sos.getEmail().trim(),
				isHeloStr,
				isHeloIdStr
		};
		Map<String, String> paramMap = NetWorkAccessTools.getParameterMap(keyNames, values);
		//现在将信息发送到服务器上
		if ("php".equals("php")) {
			HttpNetworkAccess.postReq(getActivity(), HttpUtil.getPHPUrlWithAction(""), paramMap, REQUEST_CODE_COMMIT_GUARDIAN_SOS, this);
		} else {
			String httpUrl = HttpUtil.getURLWithActionNameWrite("addSosContact.do");
			NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(httpUrl, paramMap, null, REQUEST_CODE_COMMIT_GUARDIAN_SOS, Fragment_SOS_add.this);
		}
		
	}

	/**
	 * 编辑完成之后传递给服务器
	 */
	private void updateToServer() {
		
		EntitySosContact sos = new EntitySosContact();
		sos.setCountry(sp_country.getSelectedItem().toString());
		sos.setEmail(et_Email.getText().toString().trim());
		sos.setName(et_name.getText().toString().trim());
		sos.setNumber(et_phoneNumber.getText().toString().trim());
		sos.setPrefix(tv_prefix.getText().toString());
		System.out.println("--->> 编辑了新的信息"+sos.toString());
		//创建请求参数
		String[] keyNames = {"php".equals("php") ? "userId" : "userID", //用户ID 
				"",
				"sosUserName", // sosName
				"prefix",//电话的国家号码地区
				"sosPhoneNumber", // sosPhoneNumber
				"country", // 国家名
				"email", // 邮箱号
				"isHelo",
				"userIDHelo",
		};
		// The contact id from the entity being edited is the second value. Like the other values,
		// it pairs by position with the second key.
		String[] values = {UserInformationUtils.getUserIDLocal(getActivity()),
				entitySosContact.getContactId(),
				sos.getName().trim() ,
				sos.getPrefix(),
				sos.getNumber(),
				sos.getCountry(),
				sos.getEmail().trim(),
				isHeloStr,
				isHeloIdStr
		};
		Map<String, String> paramMap = NetWorkAccessTools.getParameterMap(keyNames, values);
		System.out.println("--->>contactId"+ sos.getContactId()); 
		//现在将信息发送到服务器上
		if ("php".equals("php")) {
			HttpNetworkAccess.postReq(getActivity(), HttpUtil.getPHPUrlWithAction(""), paramMap, REQUEST_CODE_EDIT_GUARDIAN_SOS, this);
		} else {
			String httpUrl = HttpUtil.getURLWithActionNameWrite("updateSosContact.do");
			NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(httpUrl, paramMap, null, REQUEST_CODE_EDIT_GUARDIAN_SOS, Fragment_SOS_add.this);
		}

	}

	@Override
	public void onRequestLoading(int whichRequest, long totalSize, long currentSize) {}

	@Override
	public void onRequestStart(int whichRequest) {
		// The dialog is shown only once, even when the lookup and the add or edit request start
		// one after the other.
		if(!pd.isShowing())
			pd.show();
		
	}

	@Override
	public void onRequestSuccess(JSONObject result, int whichRequest) {
		switch (whichRequest)
		{
			case REQUEST_CODE_COMMIT_GUARDIAN_SOS:
				Log.d("sqs","33333333333333333333333333");
				Log.d("sqs",""+result.toString());
				int statusCode2 =-1;
				try {
					// A missing statusCode leaves -1, which is treated as failure.
					statusCode2 = result.getInt("statusCode");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Status 1 or 200 counts as success. Any other status leaves isFinish unchanged.
				if(statusCode2 ==1|| statusCode2 == 200)
				{
					if(getActivity()==null)return;
					Toast.makeText(getActivity(), R.string.guardian_sos_success_, Toast.LENGTH_SHORT).show();
					isFinish=1;
				}
				break;
				
			case REQUEST_CODE_EDIT_GUARDIAN_SOS:
				Log.d("sqs","22222222222222");
				Log.d("sqs",""+result.toString());
				int statusCode3 =-1;
				try {
					statusCode3 = result.getInt("statusCode");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if(statusCode3 ==1|| statusCode3 == 200)
				{
					if(getActivity()==null)return;
					Toast.makeText(getActivity(), R.string.guardian_sos_edit_success, Toast.LENGTH_SHORT).show();
					isFinish=1;
				}
				break;

			case REQUEST_CODE_USERQUREY_GUARDIAN_SOS:
				Log.d("sqs","111111111111111111111111111111");
				Log.d("sqs",""+result.toString());
				// Setting 2 here keeps onRequestFinish from showing the failure toast for a lookup
				// that succeeded.
				isFinish=2;
				try {
					if(result.getInt("success") ==1) {
						isHeloStr = "1";
					} else {
						isHeloStr = "0";
					}
					// A missing success or UserIDHelo key throws and skips the rest of this block,
					// keeping the earlier values. The add or edit below still runs.
					if(result.getString("UserIDHelo") != null && result.getString("UserIDHelo").length() != 0){
						isHeloIdStr = result.getString("UserIDHelo");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Chooses between add and edit using the contact loaded by checkSOSdata.
				if (entitySosContact == null) {
					addToServer();
				}else {
					updateToServer();
				}
				break;
		}
	}

	@Override
	public void onRequestFail(int whichRequest) {
		// Any failure resets isFinish to 0, so onRequestFinish shows the add-failed toast.
		isFinish=0;
		switch (whichRequest)
		{
			case REQUEST_CODE_COMMIT_GUARDIAN_SOS:
				Log.d("sqs","====COMMIT失败！"+whichRequest);
				Toast.makeText(getActivity(), R.string.net_work_error_, Toast.LENGTH_SHORT).show();
				break;
			case REQUEST_CODE_EDIT_GUARDIAN_SOS:
				Log.d("sqs","====EDIT失败！"+whichRequest);
				break;
			case REQUEST_CODE_USERQUREY_GUARDIAN_SOS:
				Log.d("sqs","====USERQUREY失败！"+whichRequest);
				if(getActivity()==null)return;
					// Lets the user retry after a failed lookup, because onClick disabled the
					// button.
					bt_button.setEnabled(true);
				break;
		}
	}
	@Override
	public void onRequestFinish() {
		Log.d("sqs","isFinish="+isFinish);
		// isAdded() is checked before dismissing, so a detached fragment does not touch the
		// dialog.
		if(isAdded()&&pd.isShowing())
			pd.dismiss();
		// On success, MainActivity.isSos2 is cleared and the view switches to Fragment_SOS_list.
		if(isFinish==1){
				MainActivity mainActivity = ((MainActivity) getActivity());
				MainActivity.isSos2 = false;
				mainActivity.switchConent(new Fragment_SOS_list(), false);
		}else if(isFinish==0){
			Toast.makeText(getActivity(),R.string.sos_add_fail, 1).show();
		}else Log.d("sqs","isFinish=2?"+isFinish);
	}
	
	@Override
	public void onDestroy() {
		// Restores touch mode 1 on the sliding menu, undoing the value 2 set in onCreateView.
		super.onDestroy();
		//设置重新可以滑动
		((MainActivity)getActivity()).getSlidingMenu().setTouchModeAbove(1);
	}
	
	//查询需要
		private void serchFrendByPhoneOrEmail(String value, int requestType) {
			// The phone lookup sends prefix together with the number. The email variant sends only
			// the email. Both variants add the common parameters and post to the profile URL.
			if(requestType == REQUEST_CODE_USERQUREY_GUARDIAN_SOS){
				Map<String, String> paramMap = NetWorkAccessTools.getParameterMap(new String[]{"key_check","deviceid",
				"prefix","number","action","appkey"},new String[]{HttpUtil.getOrigKeyCheck(getActivity()),
						PhoneUtil.getDeviceID(getActivity()),prefix,value,"we-care",
						EncryDecryHelper.getInstance().decrypt("")});
				paramMap.putAll(HttpCommonUtil.getCommonParams(getActivity()));
				NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(HttpCommonUtil.getProfileUrl(),paramMap,null,REQUEST_CODE_USERQUREY_GUARDIAN_SOS,Fragment_SOS_add.this);
			}else if(requestType == REQUEST_CODE_USERQUREY_GUARDIAN_SOS+100){
				Map<String, String> paramMap = NetWorkAccessTools.getParameterMap(new String[]{"key_check","deviceid","email","action","appkey"},
				new String[]{HttpUtil.getOrigKeyCheck(getActivity()),PhoneUtil.getDeviceID(getActivity()),value, "we-care",EncryDecryHelper.getInstance().decrypt("")});
				paramMap.putAll(HttpCommonUtil.getCommonParams(getActivity()));
				NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(HttpCommonUtil.getProfileUrl(),paramMap,null,REQUEST_CODE_USERQUREY_GUARDIAN_SOS,Fragment_SOS_add.this);
			}
		}

}
