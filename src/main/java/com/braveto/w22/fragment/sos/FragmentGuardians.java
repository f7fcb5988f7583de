/*
 * Lets a user set alert thresholds for diastolic and systolic blood pressure, heart rate and
 * breath rate through paired low/high spinners, choose who gets notified through three checkboxes,
 * and send the result to the server. onCreateView binds the views in initView, then showVip either
 * hides the settings for non-VIP accounts or loads saved values from preferences into the spinners
 * and checkboxes via getSpToEditText. A click on the upgrade button runs checkData, then stores
 * the selection in preferences, posts the thresholds and posts the guardian flags built from
 * friendId, which onActivityResult fills from the follower dialog. Network callbacks are routed by
 * the request id constants, and the Handler turns a successful threshold save into a toast.
 */
package com.braveto.w22.fragment.sos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.constant.FollowerInfo;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2Plugin;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.utils.TextViewUtil;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UserInformationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/************************************************************************
 * 主守护者界面
 ***********************************************************************/
public class FragmentGuardians extends Fragment implements View.OnClickListener,
		NetWorkAccessTools.RequestTaskListener<JSONObject>, AdapterView.OnItemSelectedListener {
	private TextView guradian_title;
	private Spinner spinner_dys_low, spinner_dys_higher, spinner_sys_low, spinner_sys_higher, spinner_hr_low, spinner_hr_higher,
			spinner_br_low, spinner_br_higher;
	private LinearLayout ll_radio_button1, ll_radio_button2, ll_radio_button3;
	private ScrollView guradian_sl;
	private CheckBox radio_button1;
	private CheckBox radio_button2;
	private CheckBox radio_button3;
	/**
	 * Selected threshold strings, each an element of its spinner's string array; initView sets
	 * them to element 0, and getSpToEditText, onItemSelected and checkData overwrite them before
	 * checkData and setJsonObj parse them as integers.
	 */
	private String low_hr, high_hr, low_dys, high_dys, low_sys, high_sys, low_br, high_br;
	private TextView tv_guardian_blood, tv_guardian_hr, tv_guardian_br, tv_guardian_sys, tv_guardian_dyas, tv_lower_value;
	/**
	 * Read from preferences in showVip; 0 keeps the settings hidden and makes the upgrade button
	 * open a web page instead of saving.
	 */
	private int vip = 0;
	private TextView tv_sos_vip;
	private TextView tv_guardian_upgrade;
	private RelativeLayout rl_guardian_middle_all;
	/**
	 * When 0, onCreateView changes the sliding menu's touch mode and initView applies the
	 * MATCH_PARENT height to the scroll view; onDestroy sets the touch mode back.
	 */
	private int openSlidingMenu;
	private View view;
	/**
	 * Created by setProgressWait when a follower or threshold request starts, and dismissed and
	 * cleared by onRequestFinish.
	 */
	private ProgressDialog m_pDialog;
	private FollowerInfo followerInfo;
	/**
	 * Followers returned by the follower request, kept only when their appstatus is "1";
	 * setFollowerJsonObj emits one entry per element.
	 */
	private List<FollowerInfo.FrendsInfo> frendsinfos=new ArrayList();
    /**
     * Display names for the followers, index-aligned with userIdList; the user id as text is used
     * when a follower has no name.
     */
    private ArrayList<String> userNameList = new ArrayList<String>();
	public static final String followerUserNameList = "follower_user_name_list";
    private ArrayList<Integer> userIdList = new ArrayList<Integer>();
	public static final String followerUserIdList = "follower_user_id_list";
	/**
	 * Request ids passed to NetWorkAccessTools and matched in onRequestStart and onRequestSuccess;
	 * WECAREFROMSERVER and SAVE_THRESHOLD_TO_SERVER_SUCCESS are instead message codes for the
	 * Handler.
	 */
	private static final int WECARE_FOLLOWER_REQUEST = 1001;
	private static final int SAVE_FOLLOWERID_TO_SERVER = 1006;
	private static final int WECAREFROMSERVER = 1002;
	private static final int SAVE_THRESHOLD_TO_SERVER = 1004;
	private static final int SAVE_THRESHOLD_TO_SERVER_SUCCESS = 1005;
	private int flag_trail_vip = 0;
	/**
	 * Request code matched in onActivityResult to pick up the follower selection dialog's result.
	 */
	public static final int DIALOG_FRAGMENT = 1003;
	
	/**
	 * Sent as the pageSize parameter of the follower list request, as the text "20".
	 */
	private static final int pageSize = 20;
	public int getOpenSlidingMenu() {
		return openSlidingMenu;
	}

	public void setOpenSlidingMenu(int openSlidingMenu) {
		this.openSlidingMenu = openSlidingMenu;
	}

	/**
	 * Returns true when there is no dialog page, when it has no Dialog, or when its Dialog is not
	 * showing; it returns false only while that Dialog is on screen.
	 */
	public boolean isShowDiaLog(GuardianFollowerList dialogPage) {
		if (dialogPage == null) {
			return true;
		}
		if (dialogPage.getDialog() == null || !dialogPage.getDialog().isShowing()) {
			return true;
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView must run before showVip, because showVip sets visibility and text on the views
		// that initView looks up.
		view = inflater.inflate(R.layout.fragment_guradian_spinner_new, container, false);
		initView(view);
		showVip();
		// The touch mode set here is reset to 1 in onDestroy, so both steps depend on the same
		// openSlidingMenu value and on the activity being a MainActivity.
		if (getOpenSlidingMenu() == 0) {
			((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(2);
		}

		return view;
	}
	
	private void showFlagTrailVip() {
		Bundle bundel = getArguments();
		if (bundel != null) {
			flag_trail_vip = bundel.getInt("FLAG_TRAIL_VIP_KEY_FIRST");
		}
		flag_trail_vip = 0;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 重设slidingMenu中滑动的位置
		((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(1);
	}

	/**
	 * 读取是否是vip用户</br>从SharedPreferences中读取
	 */
	private void showVip() {
		// PrefUtils is given 0 as the default, so an account without the stored flag is treated as
		// non-VIP.
		vip = PrefUtils.getInt(getActivity(), "VIP_HELO_WORLD_ACCOUNT", 0);
		if (vip == 0) {
			rl_guardian_middle_all.setVisibility(View.INVISIBLE);
			ll_radio_button1.setVisibility(View.INVISIBLE);
			ll_radio_button2.setVisibility(View.INVISIBLE);
			ll_radio_button3.setVisibility(View.INVISIBLE);
			
			
			// The non-VIP message is assembled from three strings by TextViewUtil into one styled
			// text.
			SpannableStringBuilder spannableString = TextViewUtil.setSOS_SpanString(getActivity(), getString(R.string.guardian2_vip1), 
					getString(R.string.guardian2_vip2),getString(R.string.guardian2_vip3));
			tv_sos_vip.setText(spannableString);
			tv_guardian_upgrade.setText(R.string.sos_vip_upgrade);
			
		} else {
			rl_guardian_middle_all.setVisibility(View.VISIBLE);
			ll_radio_button1.setVisibility(View.VISIBLE);
			ll_radio_button2.setVisibility(View.VISIBLE);
			ll_radio_button3.setVisibility(View.VISIBLE);
			
			
			tv_sos_vip.setText(R.string.guardian_message2);
			tv_guardian_upgrade.setText(R.string.guardian2_upgrade);

			// 从sp中读取保存的阀值
			getSpToEditText();
			showFlagTrailVip();
		}
	}

	/**
	 * Looks up the label TextViews and gives them the light, bold or italic typefaces held by
	 * MyApplication; it reads from the view passed in, not from the field.
	 */
	public void setFont(View view) {
		((TextView) view.findViewById(R.id.guradian_titles)).setTypeface(MyApplication.sLight);
		tv_guardian_blood = (TextView) view.findViewById(R.id.tv_guardian_blood);
		tv_guardian_hr = (TextView) view.findViewById(R.id.tv_guardian_hr);
		tv_guardian_br = (TextView) view.findViewById(R.id.tv_guardian_br);
		tv_guardian_sys = (TextView) view.findViewById(R.id.tv_guardian_sys);
		tv_guardian_dyas = (TextView) view.findViewById(R.id.tv_guardian_dyas);
		tv_lower_value = (TextView) view.findViewById(R.id.tv_lower_value);

		tv_guardian_blood.setTypeface(MyApplication.sBold);
		tv_guardian_hr.setTypeface(MyApplication.sBold);
		tv_guardian_br.setTypeface(MyApplication.sBold);
		tv_guardian_sys.setTypeface(MyApplication.sItalic);
		tv_guardian_dyas.setTypeface(MyApplication.sItalic);
		tv_lower_value.setTypeface(MyApplication.sBold);
		tv_lower_value.setTypeface(MyApplication.sBold);
	}

	/**
	 * Looks up every view, registers this fragment as the click and item-selected listener, and
	 * resets the eight threshold fields to element 0 of their arrays. onResume calls it again, so
	 * these resets repeat on each resume; checkData rereads the spinners before saving, which
	 * keeps what is sent in step with what is shown.
	 */
	private void initView(View view2) {
		rl_guardian_middle_all = ((RelativeLayout) view2.findViewById(R.id.rl_guardian_middle_all));
		ll_radio_button1 = ((LinearLayout) view2.findViewById(R.id.ll_radio_button1));
		ll_radio_button2 = ((LinearLayout) view2.findViewById(R.id.ll_radio_button2));
		ll_radio_button3 = ((LinearLayout) view2.findViewById(R.id.ll_radio_button3));
		
		tv_sos_vip = ((TextView) view2.findViewById(R.id.tv_sos_vip));
		
		tv_guardian_upgrade = ((TextView) view2.findViewById(R.id.tv_guardian_upgrade));

		guradian_sl = ((ScrollView) view2.findViewById(R.id.guradian_sl));
		// 动态设置高度
		guradian_title = (TextView) view2.findViewById(R.id.guradian_title);
		// The height is changed on the params object here but only applied to the scroll view when
		// openSlidingMenu is 0.
		ViewGroup.LayoutParams layoutParams = guradian_sl.getLayoutParams();
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		//是否是初始化二级菜单
		if (getOpenSlidingMenu() == 0) {
			guradian_sl.setLayoutParams(layoutParams);

		}
		
		// Only the upgrade button and the third notification row get click handling from this
		// fragment; the first two checkboxes toggle on their own.
		tv_guardian_upgrade.setOnClickListener((android.view.View.OnClickListener) this);

		radio_button1 = ((CheckBox) view2.findViewById(R.id.radio_button1));
		radio_button2 = ((CheckBox) view2.findViewById(R.id.radio_button2));
		radio_button3 = ((CheckBox) view2.findViewById(R.id.radio_button3));
		
		// Tapping this row requests the follower list; radio_button3 is also set from the dialog
		// result in onActivityResult.
		ll_radio_button3.setOnClickListener((android.view.View.OnClickListener) this);

		spinner_dys_low = (Spinner) view2.findViewById(R.id.spinner_dys_low);
		spinner_sys_low = (Spinner) view2.findViewById(R.id.spinner_sys_low);
		spinner_hr_low = (Spinner) view2.findViewById(R.id.spinner_hr_low);
		spinner_br_low = (Spinner) view2.findViewById(R.id.spinner_br_low);
		spinner_dys_higher = (Spinner) view2.findViewById(R.id.spinner_dys_higher);
		spinner_sys_higher = (Spinner) view2.findViewById(R.id.spinner_sys_higher);
		spinner_hr_higher = (Spinner) view2.findViewById(R.id.spinner_hr_higher);
		spinner_br_higher = (Spinner) view2.findViewById(R.id.spinner_br_higher);
		spinner_dys_low.setOnItemSelectedListener(this);
		spinner_sys_low.setOnItemSelectedListener(this);
		spinner_hr_low.setOnItemSelectedListener(this);
		spinner_br_low.setOnItemSelectedListener(this);
		spinner_dys_higher.setOnItemSelectedListener(this);
		spinner_sys_higher.setOnItemSelectedListener(this);
		spinner_hr_higher.setOnItemSelectedListener(this);
		spinner_br_higher.setOnItemSelectedListener(this);
		/**
		 * 默认的阀值
		 */
		low_dys = getResources().getStringArray(R.array.dyslower)[0];
		low_sys = getResources().getStringArray(R.array.syslower)[0];
		low_hr = getResources().getStringArray(R.array.hrlower)[0];
		low_br = getResources().getStringArray(R.array.brlower)[0];
		high_dys = getResources().getStringArray(R.array.dyshigher)[0];
		high_sys = getResources().getStringArray(R.array.syshigher)[0];
		high_hr = getResources().getStringArray(R.array.hrhigher)[0];
		high_br = getResources().getStringArray(R.array.brhigher)[0];

		// 没有血压插件时隐藏血压相关控件
		if (!PrefUtils2Plugin.getBoolean(getActivity(), "bp_plugin", false)) {
			// The blood pressure rows are only hidden, so their spinner selections are still read,
			// validated by checkData and sent by setJsonObj.
			view2.findViewById(R.id.tv_guardian_blood).setVisibility(View.GONE);
			view2.findViewById(R.id.tv_guardian_sys).setVisibility(View.GONE);
			view2.findViewById(R.id.tv_guardian_dyas).setVisibility(View.GONE);
			view2.findViewById(R.id.spinner_sys_low).setVisibility(View.GONE);
			view2.findViewById(R.id.spinner_dys_low).setVisibility(View.GONE);
			view2.findViewById(R.id.spinner_sys_higher).setVisibility(View.GONE);
			view2.findViewById(R.id.spinner_dys_higher).setVisibility(View.GONE);
		}

	}

	/**
	 * @return 数据是否合法
	 */
	private boolean checkData() {
		// Rereads every spinner position and copies the matching array element into the threshold
		// fields, then requires at least one ticked checkbox and every low value strictly below
		// its high value. Example: heart rate low "50" and high "50" fails because 50 < 50 is
		// false, and the range toast is shown. Integer.valueOf throws NumberFormatException if an
		// element is not a whole number.
		boolean bool1 = radio_button1.isChecked();
		boolean bool2 = radio_button2.isChecked();
		boolean bool3 = radio_button3.isChecked();
		int int_dsy_low = spinner_dys_low.getSelectedItemPosition();
		int int_sys_low = spinner_sys_low.getSelectedItemPosition();
		int int_hr_low = spinner_hr_low.getSelectedItemPosition();
		int int_br_low = spinner_br_low.getSelectedItemPosition();
		int int_dsy_higher = spinner_dys_higher.getSelectedItemPosition();
		int int_sys_higher = spinner_sys_higher.getSelectedItemPosition();
		int int_hr_higher = spinner_hr_higher.getSelectedItemPosition();
		int int_br_higher = spinner_br_higher.getSelectedItemPosition();
		low_dys = getResources().getStringArray(R.array.dyslower)[int_dsy_low];
		low_sys = getResources().getStringArray(R.array.syslower)[int_sys_low];
		low_hr = getResources().getStringArray(R.array.hrlower)[int_hr_low];
		low_br = getResources().getStringArray(R.array.brlower)[int_br_low];
		high_dys = getResources().getStringArray(R.array.dyshigher)[int_dsy_higher];
		high_sys = getResources().getStringArray(R.array.syshigher)[int_sys_higher];
		high_hr = getResources().getStringArray(R.array.hrhigher)[int_hr_higher];
		high_br = getResources().getStringArray(R.array.brhigher)[int_br_higher];

		// The checkbox test runs first, so with none ticked only that toast appears even when a
		// range is also invalid.
		if (bool1 == false && bool2 == false && bool3 == false) {
			//You must specify a range of notification.
			UIToastUtil.setToast(getActivity(), getResources().getString(R.string.guardian_notify_range4));
			return false;
		}
		 Log.d("sqs", "low_dys"+low_dys);
		 Log.d("sqs", "high_dys"+high_dys);
		 Log.d("sqs", "low_sys"+low_sys);
		 Log.d("sqs", "high_sys"+high_sys);
		 Log.d("sqs", "low_hr"+low_hr);

		// All four pairs must pass together; one failing pair rejects the whole save with a single
		// toast.
		if (Integer.valueOf(low_dys) < Integer.valueOf(high_dys) && 
				Integer.valueOf(low_sys) < Integer.valueOf(high_sys) 
				&& Integer.valueOf(low_hr) < Integer.valueOf(high_hr)
				&& Integer.valueOf(low_br) < Integer.valueOf(high_br)) {
			return true;
		} else {

			// Low value should be less than High value.
			UIToastUtil.setToast(getActivity(), getResources().getString(R.string.guardian_notify_range1));
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		  // For a VIP account the steps run in this order: preferences first, then the threshold
		  // request, then the guardian request; nothing is stored or sent when checkData returns
		  // false.
		  case R.id.tv_guardian_upgrade:
			// A non-VIP account gets a view intent for a fixed web page instead of any saving.
			if (vip == 0) {
				Uri uri=Uri.parse("https://shop.example/store");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}else {
				if (checkData()) {
					// 保存数据
					getEditTextContentSaveToSP();
					saveThresholdToServer();
					//保存EVENT_FOLLOWER_ID
					saveFollowerChecked();
				}
			}
			break;
		  case R.id.ll_radio_button3:
			  getWeCareFollowerData();
			  break;
		default:
			break;
		}
	}

	/**
	 * Posts the JSON array from setFollowerJsonObj, as text in the data parameter, together with
	 * the local user id to saveWeCareGuardian.do; the response is routed by
	 * SAVE_FOLLOWERID_TO_SERVER and only logged. The log line calls setFollowerJsonObj a second
	 * time, building an equal array again.
	 */
	private void saveFollowerChecked() {
		JSONArray data = setFollowerJsonObj();
        Log.d("ZABQQ", ">>>>>"+setFollowerJsonObj());
		Map<String, String> valuePairs = NetWorkAccessTools.getParameterMap(new String[] { "userID", "data" }, UserInformationUtils.getUserIDLocal(getActivity()), data + "");
		Log.d("sqs", "friendId构建json对象完全:"+data);
		NetWorkAccessTools.initNetWorkAccessTools(getActivity()).getRequest(HttpUtil.getURLWithActionNameWrite("saveWeCareGuardian.do"), valuePairs, SAVE_FOLLOWERID_TO_SERVER, this);

	}

	/**
	 * Ids of the followers ticked in the selection dialog; null until onActivityResult receives
	 * RESULT_OK, and replaced by a new list on each such result.
	 */
	private List<Integer> friendId;
	/**  
	 * 构建json对象，用于给服务器发送提交数据
	 * @return
	 */
	private JSONArray setFollowerJsonObj() {
		// Emits one object per follower in frendsinfos: isGuardian 1 if its user id appears in
		// friendId, otherwise isGuardian 0 once the inner loop reaches friendId's last element
		// without a match. Example: followers 7 and 9 with friendId [9] give {friendId 7,
		// isGuardian 0} then {friendId 9, isGuardian 1}. If friendId is null or empty, no object
		// is added and an empty array is returned.
		JSONArray jsonArray = new JSONArray();
        Log.d("ZABQQ", friendId+"f");
		if (friendId!= null) {
			if (frendsinfos != null) {
				Log.d("sqs", "frendsinfos.size():remove之前"+frendsinfos.size());
				List<FollowerInfo.FrendsInfo> listRemove = new ArrayList<FollowerInfo.FrendsInfo>();
				List<FollowerInfo.FrendsInfo> frendsinfosRemove = frendsinfos;
				/**如果服务器获得的userId list和friendId相等，则设置isGuardian为1，否为0*/
				for (int i = 0; i < frendsinfos.size(); i++) {
					for (int j = 0; j < friendId.size(); j++) {
						if (frendsinfos.get(i).getUserId()==(friendId.get(j))) {
							JSONObject object = new JSONObject();
							try {
								object.put("friendId", friendId.get(j));
								object.put("isGuardian", 1);
								jsonArray.put(object);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Stopping at the first match means a follower is never emitted twice,
							// even if friendId holds its id more than once.
							break;
						}else
							if (j==friendId.size()-1) {//最后一次都不相等为止
								JSONObject object = new JSONObject();
								try {
									object.put("friendId", frendsinfos.get(i).getUserId());
									object.put("isGuardian", 0);
									jsonArray.put(object);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
					}
				}
				Log.d("sqs", "frendsinfos.size():remove之后"+frendsinfosRemove.size());
			}
		}
		else {
			Log.d("sqs", "friendId构建json对象时为null");
		}
		return jsonArray;
	}

	/**
	 * Sends the setJsonObj object as text in the data parameter to saveGuardian.do; onRequestStart
	 * shows the progress dialog, and onRequestSuccess turns statusCode 1 into the saved toast
	 * through the Handler.
	 */
	private void saveThresholdToServer() {
		JSONObject setJsonObj = setJsonObj();
		Map<String, String> valuePairs = NetWorkAccessTools.getParameterMap(new String[] { "userID", "data" }
		, UserInformationUtils.getUserIDLocal(getActivity()), setJsonObj + "");
		NetWorkAccessTools.initNetWorkAccessTools(getActivity()).getRequest(HttpUtil.getURLWithActionNameWrite("saveGuardian.do"), valuePairs, SAVE_THRESHOLD_TO_SERVER, this);
	}
/**  
 * 构建json对象，用于给服务器发送提交数据
 * @return
 */
private JSONObject setJsonObj() {
    // Each threshold key is written only when its field is non-null and non-empty, parsed with
    // Integer.parseInt, so a non-numeric value throws NumberFormatException out of this method.
    // The three checkbox states are always written as 1 or 0. Example: low_hr "50" with only
    // radio_button2 ticked gives heartLower 50, isToMe 0, isToSOS 1, isToWeCare 0.
    JSONObject object = new JSONObject();
    try {
        if (low_dys != null && ! "".equals(low_dys)) {
        object.put("dyastolicLower",Integer.parseInt(low_dys));			
        }
        if (high_dys != null && ! "".equals(high_dys)) {
            object.put("dyastolicHighter",Integer.parseInt(high_dys));	
		}
        if (low_sys != null && ! "".equals(low_sys)) {
            object.put("systolicLower",Integer.parseInt(low_sys));
		}
        if (high_sys != null && ! "".equals(high_sys)) {
            object.put("systolicHighter",Integer.parseInt(high_sys));
		}
        if (low_hr != null && ! "".equals(low_hr)) {
            object.put("heartLower",Integer.parseInt(low_hr));
		}
        if (high_hr != null && ! "".equals(high_hr)) {
            object.put("heartHighter",Integer.parseInt(high_hr));
		}
        if (low_br != null && ! "".equals(low_br)) {
            object.put("breathLower",Integer.parseInt(low_br));	
		}
        if (high_br != null && ! "".equals(high_br)) {
            object.put("breathHighter",Integer.parseInt(high_br));
		}
        object.put("isToMe", radio_button1.isChecked()?1:0);
        object.put("isToSOS", radio_button2.isChecked()?1:0);
        object.put("isToWeCare", radio_button3.isChecked()?1:0);
    } catch (JSONException e) {
        e.printStackTrace();
    }
    return object;
}

	/**
	 * 发送请求获得微关爱列表</br>其中接口分为两分php和java</br>此时全部发送给php
	 */
	private void getWeCareFollowerData() {
		// pageNumber is sent as an empty string and pageSize as "20", alongside the local user id.
		Map<String, String> valuePairs = NetWorkAccessTools.getParameterMap(new String[] { "userId","pageNumber", "pageSize" }
		, UserInformationUtils.getUserIDLocal(getActivity()), "", pageSize+"");
		// serverType is fixed to "php" here, so the request is posted through RestHelper with the
		// time-zone headers.
		String serverType = "php";
		if (serverType.equals("php")) {
			String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
			//setup for the timezone
			TimeZone tz = TimeZone.getDefault();
			// getRawOffset and getDSTSavings return milliseconds, sent as decimal text; a zone at
			// UTC+8 without daylight saving sends 28800000 for time-zone and 0 for time-dst.
			long timeZoneOffset=tz.getRawOffset();
			long dstOffset=tz.getDSTSavings();
			Map<String, String> headers = NetWorkAccessTools.getParameterMap(new String[] {"time-zone", "time-dst" }
			, String.valueOf(timeZoneOffset), String.valueOf(dstOffset));
			RestHelper.getInstance().postCallWithHeader(getActivity(), HttpUtil.getPHPUrlWithAction(""), valuePairs, headers);
		}else {
			/** 获得微关爱 信息 **/
			NetWorkAccessTools.initNetWorkAccessTools(getActivity()).getRequest(HttpUtil.getURLWithActionNameRead("friends/findfollowerbycondition.action"), valuePairs, WECARE_FOLLOWER_REQUEST, this);
		}
	}
	/**
	 * 从sp中获得保存的数据,设置到下拉框中
	 */
	private void getSpToEditText() {
		// Copies the eight stored threshold strings into the fields, sets the three checkboxes
		// from stored "0"/"1" flags, then selects each spinner. A stored value is located with
		// checkPosition, while an empty one selects a fixed default index and stores that array
		// element, so the next load finds it. A flag with any other value leaves its checkbox
		// unchanged.
		String lower_dys_spnner = PrefUtils.getString(getActivity(), "GUARDIAN_LOWERVALUE_DYASTOLIC", "");
		String lower_sys_spnner = PrefUtils.getString(getActivity(), "GUARDIAN_LOWERVALUE_SYSTOLIC", "");
		String lower_hr_spnner = PrefUtils.getString(getActivity(), "GUARDIAN_LOWERVALUE_HEARTRATE", "");
		String lower_br_spnner = PrefUtils.getString(getActivity(), "GUARDIAN_LOWERVALUE_BREATHRATE", "");
		String higher_dys_spnner = PrefUtils.getString(getActivity(), "GUARDIAN_HIGHERVALUE_DYASTOLIC", "");
		String higher_sys_spnner = PrefUtils.getString(getActivity(), "GUARDIAN_HIGHERVALUE_SYSTOLIC", "");
		String higher_hr_spnner = PrefUtils.getString(getActivity(), "GUARDIAN_HIGHERVALUE_HEARTRATE", "");
		String higher_br_spnner = PrefUtils.getString(getActivity(), "GUARDIAN_HIGHERVALUE_BREATHRATE", "");

		low_dys = lower_dys_spnner;
		low_sys = lower_sys_spnner;
		low_hr = lower_hr_spnner;
		low_br = lower_br_spnner;
		high_dys = higher_dys_spnner;
		high_sys = higher_sys_spnner;
		high_hr = higher_hr_spnner;
		high_br = higher_br_spnner;
		//加载是否通知自己
		String notifyOnMe = PrefUtils.getString(getActivity(), "GUARDIAN_NOTIFYONME", "0");
		if ("0".equals(notifyOnMe)) {
			radio_button1.setChecked(false);
		}else if ("1".equals(notifyOnMe)) {
			radio_button1.setChecked(true);
		}
		// 加载SOS功能设置
		String sossFunction = PrefUtils.getString(getActivity(), "GUARDIAN_SOS_FUNCTION", "0");
		if ("0".equals(sossFunction)) {
			radio_button2.setChecked(false);
		}else if ("1".equals(sossFunction)) {
			radio_button2.setChecked(true);
		}
		// 加载是否通知关爱者
		String notifyMyFollower = PrefUtils.getString(getActivity(), "GUARDIAN_TOMYFOLLOWERONWECARE", "0");
		if ("0".equals(notifyMyFollower)) {
			radio_button3.setChecked(false);
		} else if ("1".equals(notifyMyFollower)) {
			radio_button3.setChecked(true);
		}
		// 判断数据库中的值,没有的话,设置默认值，并保存数据库
		if ("".equals(lower_dys_spnner)) {
			spinner_dys_low.setSelection(5, true);
			PrefUtils.setString(getActivity(), "GUARDIAN_LOWERVALUE_DYASTOLIC", getResources().getStringArray(R.array.dyslower)[5]);
			radio_button1.setChecked(true);
			PrefUtils.setString(getActivity(), "GUARDIAN_NOTIFYONME", "1");
		} else {
			spinner_dys_low.setSelection(checkPosition(R.array.dyslower, lower_dys_spnner));
		}
		if ("".equals(lower_sys_spnner)) {
			spinner_sys_low.setSelection(2, true);
			PrefUtils.setString(getActivity(), "GUARDIAN_LOWERVALUE_SYSTOLIC", getResources().getStringArray(R.array.syslower)[2]);
		} else {
			spinner_sys_low.setSelection(checkPosition(R.array.syslower, lower_sys_spnner));
		}
		if ("".equals(lower_hr_spnner)) {
			spinner_hr_low.setSelection(0, true);
			PrefUtils.setString(getActivity(), "GUARDIAN_LOWERVALUE_HEARTRATE", getResources().getStringArray(R.array.hrlower)[0]);
		} else {
			spinner_hr_low.setSelection(checkPosition(R.array.hrlower, lower_hr_spnner));
		}
		if ("".equals(lower_br_spnner)) {
			spinner_br_low.setSelection(1, true);
			PrefUtils.setString(getActivity(), "GUARDIAN_LOWERVALUE_BREATHRATE", getResources().getStringArray(R.array.brlower)[1]);
		} else {
			spinner_br_low.setSelection(checkPosition(R.array.brlower, lower_br_spnner));
		}
		if ("".equals(higher_dys_spnner)) {
			spinner_dys_higher.setSelection(4, true);
			PrefUtils.setString(getActivity(), "GUARDIAN_HIGHERVALUE_DYASTOLIC", getResources().getStringArray(R.array.dyshigher)[4]);
		} else {
			spinner_dys_higher.setSelection(checkPosition(R.array.dyshigher, higher_dys_spnner));
		}
		if ("".equals(higher_sys_spnner)) {
			spinner_sys_higher.setSelection(8, true);
			PrefUtils.setString(getActivity(), "GUARDIAN_HIGHERVALUE_SYSTOLIC", getResources().getStringArray(R.array.syshigher)[8]);
		} else {
			spinner_sys_higher.setSelection(checkPosition(R.array.syshigher, higher_sys_spnner));
		}
		if ("".equals(higher_hr_spnner)) {
			// Index 39 requires hrhigher to hold at least 40 elements; a shorter array makes this
			// line throw ArrayIndexOutOfBoundsException.
			spinner_hr_higher.setSelection(39, true);
			PrefUtils.setString(getActivity(), "GUARDIAN_HIGHERVALUE_HEARTRATE", getResources().getStringArray(R.array.hrhigher)[39]);
		} else {
			spinner_hr_higher.setSelection(checkPosition(R.array.hrhigher, higher_hr_spnner));
		}
		if ("".equals(higher_br_spnner)) {
			spinner_br_higher.setSelection(2, true);
			PrefUtils.setString(getActivity(), "GUARDIAN_HIGHERVALUE_BREATHRATE", getResources().getStringArray(R.array.brhigher)[2]);
		} else {
			spinner_br_higher.setSelection(checkPosition(R.array.brhigher, higher_br_spnner));
		}
	}

	/**
	 * Returns the index of the first element equal to string, or 0 when none matches, so a stored
	 * value missing from the array falls back to the first item. Example: "60" in {"50","60"}
	 * gives 1; "70" gives 0. string must not be null.
	 */
	private int checkPosition(int resId, String string) {
		String[] stringArray = getResources().getStringArray(resId);
		int i;
		for (i = 0; i < stringArray.length; i++) {
			if (string.equals(stringArray[i])) {
				return i;
			}
		}
		return 0;
	}

	/**
	 *下拉框选中的内容保存到sp数据库中
	 */
	private void getEditTextContentSaveToSP() {
		// Writes the array element at each spinner's current position rather than the threshold
		// fields, so preferences match what is shown even after initView has reset the fields;
		// each checkbox is stored as "1" or "0".
		int int_dsy_low = spinner_dys_low.getSelectedItemPosition();
		int lowerValueInt2 = spinner_sys_low.getSelectedItemPosition();
		int int_hr_low = spinner_hr_low.getSelectedItemPosition();
		int int_br_low = spinner_br_low.getSelectedItemPosition();
		int int_dsy_higher = spinner_dys_higher.getSelectedItemPosition();
		int int_sys_higher = spinner_sys_higher.getSelectedItemPosition();
		int int_hr_higher = spinner_hr_higher.getSelectedItemPosition();
		int int_br_higher = spinner_br_higher.getSelectedItemPosition();
		 Log.d("sqs", "lowerValueInt2存sp"+lowerValueInt2);
		PrefUtils.setString(getActivity(), "GUARDIAN_LOWERVALUE_DYASTOLIC", getResources().getStringArray(R.array.dyslower)[int_dsy_low]);
		PrefUtils.setString(getActivity(), "GUARDIAN_LOWERVALUE_SYSTOLIC", getResources().getStringArray(R.array.syslower)[lowerValueInt2]);
		PrefUtils.setString(getActivity(), "GUARDIAN_LOWERVALUE_HEARTRATE", getResources().getStringArray(R.array.hrlower)[int_hr_low]);
		PrefUtils.setString(getActivity(), "GUARDIAN_LOWERVALUE_BREATHRATE", getResources().getStringArray(R.array.brlower)[int_br_low]);
		PrefUtils.setString(getActivity(), "GUARDIAN_HIGHERVALUE_DYASTOLIC", getResources().getStringArray(R.array.dyshigher)[int_dsy_higher]);
		PrefUtils.setString(getActivity(), "GUARDIAN_HIGHERVALUE_SYSTOLIC", getResources().getStringArray(R.array.syshigher)[int_sys_higher]);
		PrefUtils.setString(getActivity(), "GUARDIAN_HIGHERVALUE_HEARTRATE", getResources().getStringArray(R.array.hrhigher)[int_hr_higher]);
		PrefUtils.setString(getActivity(), "GUARDIAN_HIGHERVALUE_BREATHRATE", getResources().getStringArray(R.array.brhigher)[int_br_higher]);
		if (radio_button1.isChecked()) {
			PrefUtils.setString(getActivity(), "GUARDIAN_NOTIFYONME", "1");
		} else if ((!radio_button1.isChecked())) {
			PrefUtils.setString(getActivity(), "GUARDIAN_NOTIFYONME", "0");
		}
		if (radio_button2.isChecked()) {
			PrefUtils.setString(getActivity(), "GUARDIAN_SOS_FUNCTION", "1");
		} else if ((!radio_button2.isChecked())) {
			PrefUtils.setString(getActivity(), "GUARDIAN_SOS_FUNCTION", "0");
		}
		if (radio_button3.isChecked()) {
			PrefUtils.setString(getActivity(), "GUARDIAN_TOMYFOLLOWERONWECARE", "1");
		} else if ((!radio_button3.isChecked())) {
			PrefUtils.setString(getActivity(), "GUARDIAN_TOMYFOLLOWERONWECARE", "0");
		}
	}

	/**
	 *请求开始
	 */
	@Override
	public void onRequestStart(int requestId) {
		// The progress dialog is shown for the follower and threshold requests but not for the
		// guardian save.
		switch (requestId) {
		case SAVE_FOLLOWERID_TO_SERVER:
			Log.d("sqs", "开始请求保存FOLLOWERID数据");
			break;
		case WECARE_FOLLOWER_REQUEST:
			setProgressWait();
			Log.d("sqs", "开始请求wecarefollower数据");
			break;
		case SAVE_THRESHOLD_TO_SERVER:
			//阀值 解析
			setProgressWait();
			Log.d("sqs", "");
			break;	
		default:
			break;
		}
	}
	/**
	 *请求成功、返回数据
	 */
	@Override
	public void onRequestSuccess(JSONObject jsonObjct, int requestId) {
		switch (requestId) {
		case SAVE_FOLLOWERID_TO_SERVER:
			Log.d("sqs", "保存followerchecked数据成功！"+jsonObjct.toString());
			break;
		case WECARE_FOLLOWER_REQUEST:
			// The response is turned back into text and reparsed to read statusCode; only
			// statusCode 1 is acted on, other codes are ignored silently.
			if (jsonObjct != null) {
				String jsonString = jsonObjct.toString();
				Log.d("sqs", "WECARE_FOLLOWER_REQUEST:" + jsonString);
				try {
					int statusCode = new JSONObject(jsonString).getInt("statusCode");
					switch (statusCode) {
					case 1:
						followerInfo = JsonUtil.parseOneDay(jsonString, FollowerInfo.class);
						frendsinfos = followerInfo.getInfo();
						// Decrementing i after remove keeps the next element from being skipped:
						// with appstatus "1","0","0", i=1 removes the second, i drops to 0, the
						// loop advances to 1 and tests the former third.
						for (int i = 0; i < frendsinfos.size(); i++) {
							if (!"1".equals(frendsinfos.get(i).getAppstatus())) {
								frendsinfos.remove(i);
								i--;
							}
						}
						// Each kept follower adds exactly one entry to both lists, keeping their
						// indexes aligned; entries are appended to whatever the lists already
						// hold.
						if (frendsinfos != null) {
							//checkbox和数据绑定，先给list数组赋值
							for (int i = 0; i < frendsinfos.size();i++) {
								String frendUserName = frendsinfos.get(i).getName();
								int frendUserId = frendsinfos.get(i).getUserId();
								if (frendUserName !=null) {
									userNameList.add(frendUserName);
								}else {
									userNameList.add(frendUserId+"");
								}
								userIdList.add(frendUserId);
							}
							handler.sendEmptyMessage(WECAREFROMSERVER);
						}
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case SAVE_THRESHOLD_TO_SERVER:
			//阀值 解析
			Log.d("sqs", "" + jsonObjct.toString());
			try {
				// A statusCode other than 1 gives no toast and no message, so the user sees only
				// the progress dialog close.
				JSONObject jsonObject = new JSONObject(jsonObjct.toString());
				int statusCode = jsonObject.getInt("statusCode");
				switch (statusCode) {
				case 1:
						handler.sendEmptyMessage(SAVE_THRESHOLD_TO_SERVER_SUCCESS);
					break;

				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}


	/**
	 *请求失败
	 */
	@Override
	public void onRequestFail(int requestId) {
		// Failures are only logged with the request id; no toast is shown.
		Log.d("sqs", "" + requestId);

	}

	/**
	 *请求结束、取消提示框
	 */
	@Override
	public void onRequestFinish() {
		// Clearing the field after dismiss makes a second call do nothing, and lets
		// setProgressWait create a fresh dialog next time.
		if (m_pDialog != null) {
			Log.d("sqs", "取消进度条");
			m_pDialog.dismiss();
			m_pDialog = null;
		}

	}

	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * builds the fragment; SAVE_THRESHOLD_TO_SERVER_SUCCESS shows the saved toast from there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WECAREFROMSERVER:
				break;
			case SAVE_THRESHOLD_TO_SERVER_SUCCESS:
				//阀值保存 解析
				UIToastUtil.setToast(getActivity(), getResources().getString(R.string.guardian_sos_saved));
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		// getActivity can return null once the fragment is detached, so the bottom buttons are
		// updated only when an activity is present.
		MainActivity activity = (MainActivity) getActivity();
		if (activity!=null) {
				activity.updateBottomButtons(this);
		}
		// Re-running initView rebinds the views and listeners and resets the threshold fields to
		// element 0; it does not change the spinner selections.
		initView(view);
	
	}
	
	/**
	 * Builds and shows a new cancelable spinner-style dialog on every call, storing it in
	 * m_pDialog for onRequestFinish to dismiss.
	 */
	private void setProgressWait() {
		m_pDialog = new ProgressDialog(getActivity());
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_pDialog.setMessage(getResources().getString(R.string.text_text_dialog_registration));
		m_pDialog.setIndeterminate(false);
		m_pDialog.setCancelable(true);
		Log.d("sqs", "开始创建进度条");
		m_pDialog.show();
	}

	/**
	 * 获得dialog中传回的选中关爱者数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK changes state; friendId is replaced with a new empty list before the
		// extras are read, so a result without CHECKED_FRIEND_ID leaves it empty and
		// setFollowerJsonObj then produces an empty array.
		if (requestCode == DIALOG_FRAGMENT) {
			getActivity();
			if (resultCode == Activity.RESULT_OK) {
				friendId=new ArrayList<Integer>();
				Log.d("sqs", "RESULT_OK");
				// CHECKEDFOLLOWER defaults to 0 when absent, which unticks radio_button3; any
				// non-zero count ticks it.
				int checkedFollower = data.getIntExtra("CHECKEDFOLLOWER", 0);
				if (radio_button3 != null) {
					if (checkedFollower != 0) {
						radio_button3.setChecked(true);
					} else if (checkedFollower == 0) {
						radio_button3.setChecked(false);
					}
				} else {
					Log.d("sqs", "RESULT_OK控件为null");
				}
				int[] checked_friend_idArray = data.getExtras().getIntArray("CHECKED_FRIEND_ID");
				if (checked_friend_idArray != null) {
				for (int i = 0; i< checked_friend_idArray.length; i++) {
						int f = checked_friend_idArray[i];
						friendId.add(f);
					}
				Log.d("ZABQQ", "friendId"+friendId);
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int,
	 * long)
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
		// Keeps the threshold fields in step with the spinners: the field matching parent's id
		// gets the element at position in that spinner's array; other ids are ignored.
		switch (parent.getId()) {
		case R.id.spinner_dys_low:
			low_dys = getResources().getStringArray(R.array.dyslower)[position];
			break;
		case R.id.spinner_sys_low:
			low_sys = getResources().getStringArray(R.array.syslower)[position];
			break;
		case R.id.spinner_hr_low:
			low_hr = getResources().getStringArray(R.array.hrlower)[position];
			break;
		case R.id.spinner_br_low:
			low_br = getResources().getStringArray(R.array.brlower)[position];
			break;
		case R.id.spinner_dys_higher:
			high_dys = getResources().getStringArray(R.array.dyshigher)[position];
			break;
		case R.id.spinner_sys_higher:
			high_sys = getResources().getStringArray(R.array.syshigher)[position];
			break;
		case R.id.spinner_hr_higher:
			high_hr = getResources().getStringArray(R.array.hrhigher)[position];
			break;
		case R.id.spinner_br_higher:
			high_br = getResources().getStringArray(R.array.brhigher)[position];
			break;
		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	/**
	 *请求正在请求
	 */
	@Override
	public void onRequestLoading(int requestId, long total, long over) {

	}

}
