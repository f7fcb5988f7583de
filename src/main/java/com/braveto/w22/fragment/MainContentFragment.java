/*
 * Shows the home timeline of health measurements (heart rate, blood pressure, breath rate, mood,
 * fatigue, steps, sleep) for the signed-in user or a followed friend: an expandable list grouped
 * by day plus a header of newest values. Data comes either from the server (getServerMainData,
 * then handler FIND3DAYDATA_OK, saveData2DB, convertSleepData, queryMainNewestData,
 * showMainDataInit, showMainDataUI) or from the local database on a worker thread
 * (queryData_NearDays, then SHOW3DATY). listAlls and datedataFrourList feed showMainDataInit,
 * which builds the per-day arrays; showMainDataUI must run after it because the adapter is built
 * from those arrays. A receiver registered in onCreateView updates connection and GPS status, and
 * the bottom buttons start device measurements.
 */
package com.braveto.w22.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.ble.BleServiceHelper;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.activity.ChildMainClickDataActivity;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.adpter.IphoneTreeViewAdapter;
import com.braveto.w22.constant.AppInfo;
import com.braveto.w22.constant.FollowingInfo;
import com.braveto.w22.constant.MainDataList;
import com.braveto.w22.constant.SleepMainNewestDomin;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.fragment.detail.DetailSleepFragment;
import com.braveto.w22.fragment.wecare.WeCareAddUserFragment;
import com.braveto.w22.helper.PopWindowHelper;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.service.LoadDataReceiver;
import com.braveto.w22.utils.Constant;
import com.braveto.w22.utils.ErgodicUtils;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.utils.MainDataListComparator;
import com.braveto.w22.utils.MyComparator;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.MyUtil;
import com.braveto.w22.utils.NetConnectUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.utils.TimeUtils;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.view.IphoneTreeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance acts as the listener for list child clicks, view clicks, the adapter's header
 * detail callback, the friend popup callback and the refresh callback, so each of those paths ends
 * up in the methods below.
 */
public class MainContentFragment extends Fragment implements
		ExpandableListView.OnChildClickListener, View.OnClickListener,
		IphoneTreeViewAdapter.goToDetailListener,
		PopWindowHelper.getFriendDataListener, LoadDataReceiver.RefreshMainData {
	private TextView tv_show_status;
	private IphoneTreeView iphoneTreeView;
	private LayoutInflater mInflater;
	private ImageView mainButton_measureAll_iv;
	private ImageView mainButton_blood_iv;
	private ImageView mainButton_breath_iv;
	private ImageView mainButton_mf_iv;
	private ImageView mainButtom_hr_iv;
	private MyHandler handler;
	private ImageView main_activity_title_icon;
	private Fragment newContent;
	private RelativeLayout main_fragment_top;
	private View view;
	/**
	 * Filled by showMainDataInit and indexed [day group][row], with the group matching days;
	 * children holds each row's HH:mm, childrenDate its weekday/day/time label, dataType its
	 * measure type and dataCount its value.
	 */
	public String[][] children;
	public String[][] childrenDate;
	private String[][] dataCount;
	private String[][] dataType;
	/**
	 * Server response read in the FIND3DAYDATA_OK case through the keys "lenth", "data0".."dataN"
	 * and "datedata"; it is written on the worker thread in getServerMainData.
	 */
	private Map<String, Object> map = null;
	/**
	 * The measurements currently shown; as a CopyOnWriteArrayList, iterating it does not throw
	 * while it is modified, which matters because the local-load thread and the handler both touch
	 * it.
	 */
	private CopyOnWriteArrayList<MainDataList> listAlls = null;
	private CopyOnWriteArrayList<MainDataList> listTemp = null;
	/**
	 * Group headers for the list; only the first 10 characters (yyyy-MM-dd) are compared against
	 * each measurement date.
	 */
	private String[] days = {};
	private ArrayList<String> childrenone;
	private ArrayList<String> childrentwo;
	private ArrayList<String> childrenthree;
	private ArrayList<String> childrendateone;
	private ArrayList<String> childrendatetwo;
	private ArrayList<String> childrendatethree;
	private ArrayList<String> datedataFrourList;
	private ArrayList<String> typeone;
	private ArrayList<String> typetwo;
	private ArrayList<String> typethree;
	private ArrayList<String> dataone;
	private ArrayList<String> datatwo;
	private ArrayList<String> datathree;
	private DBManager dbManager;
	private static final String TAG = "MainContentFragment";
	/**
	 * True from onCreateView/onResume until onDestroy, so other code can tell whether this screen
	 * is live.
	 */
	public static boolean isMainFragment = false;
	private PopWindowHelper mPopWindowHelper = null;
	private List<FollowingInfo.FollowingFrendsInfo> frendsInfos;

	/**
	 * Message codes handled by the MyHandler built in initListener; each one selects one branch of
	 * handleMessage.
	 */
	private static final int FIND3DAYDATA_OK = 31;
	private static final int FIND3DAYDATA_NULL = 47;
	private static final int SHOW3DATY = 63;
	private static final int MYFRIENDDATA = 10001;
	/**
	 * Stored as 1 after a successful server load and 0 when the server returned nothing;
	 * initMainListData reads it to choose a server fetch (0 or never set) or the local database
	 * (any other value).
	 */
	private static final String GET_MAIN_DATA_KEY = "GET_MAIN_DATA_KEY";

	/**
	 * Set to the measureData of the first Sleep row found by showMainDataInit and reset to "--/--"
	 * before every reload.
	 */
	public static String mesureDate = "--/--";
	/**
	 * Per-cycle sleep breakdown filled by dealWithSleep, keyed by the date of a cycle's last
	 * segment, with turn-over count, deep sum and light sum stored under the Constant keys;
	 * cleared at the start of each reload.
	 */
	public static Map<String, Map<String, Long>> sleepDateAllmap = new HashMap<String, Map<String, Long>>();
	/**
	 * Header values by index: 0 and 1 the two parts of the blood pressure value, 2 heart rate, 3
	 * breath rate, 4 mood, 5 fatigue, 6 deep sleep, 7 total sleep as HH:mm, 8 steps, 9 steps ×
	 * 0.762; "--" means no value.
	 */
	public static String[] mainNewestArrayListString = { "--", "--", "--",
			"--", "--", "--", "--", "--", "--", "--" };
	/**
	 * Header times as "dd/MM|HH:mm": 0 blood pressure, 1 heart rate, 2 breath rate, 3 mood, 4
	 * fatigue, 5 sleep, 6 and 7 steps; goToDetail sends them to the detail screen.
	 */
	public static String[] mainNewestArrayTime = { "00/00|00:00",
			"00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00",
			"00/00|00:00", "00/00|00:00", "00/00|00:00" };

	/**
	 * Sleep figures sent to the detail screen for the newest sleep; compareSleep2 sets the floats
	 * and the wake-up value on friend pages, compareSleep sets sleepDataDate to the yyyy-MM-dd
	 * part, and getFriendDataList resets all four.
	 */
	public float sleepDeepFloat;
	public float sleepLightFloat;
	public String sleepDataDate;
	public int wakeUpTimeInt;

	private ImageView main_activity_title_add_friend;
	private TextView main_activity_title_pop_name;

	/**
	 * Volatile because the local-load worker thread reads it to decide whether to post SHOW3DATY,
	 * while onResume and onDestroy set it on the UI side.
	 */
	private volatile boolean isALive;

	private Activity mActivity;

	private int vip = 0;
	public static boolean isFlage = false;
	private ImageView main_activity_second_title_icon_conn;
	private ImageView main_activity_second_title_icon_location;
	private TextView main_activity_second_title_location_status;
	public int number = 0;
	private Map<String, SleepMainNewestDomin> map2 = new HashMap<String, SleepMainNewestDomin>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set first so the flag is already true while the rest of the setup runs.
		isMainFragment = true;
		view = inflater.inflate(R.layout.fragment_leftmenu_maincontent,
				container, false);
		((MainActivity) getActivity()).initSlidingMenu();
		initView(view);
		// Registered on MainActivity.mActivity; onDestroy unregisters through mActivity, which is
		// assigned that same activity on the next line.
		MainActivity.mActivity.registerReceiver(Receiver,
				makeGattUpdateIntentFilter());
		mActivity = MainActivity.mActivity;
		// dbManager must exist before initMainListData, since queryData_NearDays and
		// queryMainNewestData do nothing when it is null.
		dbManager = new DBManager(mActivity);
		initListener();

		GlobalData.isMainFragment = true;
		Bundle arguments = getArguments();
		if (null != arguments) {
			boolean isLeaveWecare = arguments.getBoolean("GUARDIAN_FLAG_CANCEL");
			if (isLeaveWecare) {
				((MainActivity) getActivity()).getSlidingMenu();
			}
		}
		// Builds the list from the GlobalData lists left by an earlier load, so rows appear before
		// the reload below finishes.
		initTreeView(view);
		// Cleared just before the check, so the check below always takes the own-data branch
		// (initMainListData).
		GlobalData.isFriendMainPage = false;

		if (GlobalData.isFriendMainPage) {
			sleepDeepFloat = 0;
			sleepLightFloat = 0;
			sleepDataDate = null;
			wakeUpTimeInt = 0;
			main_activity_title_pop_name.setText(GlobalData.FRIEND_NAME);
			initFriendListData();
		} else {		
			initMainListData();
		}
		return view;
	}

	/**
	 * Run on the "Refresh" broadcast; when initMainListData loads in the background, the
	 * showMainDataUI call here rebuilds the adapter from the arrays as they are at that moment.
	 */
	private void initData() {
		initMainListData();
		showBloodAndBreathIsVisible();
		showMainDataUI();
	}
	
	// 判断血压血氧是否可用
	public void showBloodAndBreathIsVisible() {
		Map<String, AppInfo> packMap = ErgodicUtils.getInstance(getActivity())
				.getPackMap(getActivity());
		if (packMap.containsKey(GlobalData.PACKNAMEBP)) {// 启用血压，禁用血氧
			mainButton_blood_iv.setVisibility(View.VISIBLE);
			mainButton_breath_iv.setVisibility(View.GONE);
		} else {// 启用血氧，禁用血压
			mainButton_breath_iv.setVisibility(View.VISIBLE);
			mainButton_blood_iv.setVisibility(View.GONE);
		}
		if(packMap.containsKey(GlobalData.PACKNAMEHC)){
			mainButton_measureAll_iv.setVisibility(View.VISIBLE);
			mainButton_blood_iv.setVisibility(View.VISIBLE);
			mainButtom_hr_iv.setVisibility(View.VISIBLE);
			
			mainButton_mf_iv.setVisibility(View.GONE);
			mainButton_breath_iv.setVisibility(View.GONE);
		}else{
			mainButton_mf_iv.setVisibility(View.VISIBLE);
			mainButton_measureAll_iv.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化操作控件
	 * 
	 * @param view
	 */
	private void initView(View view) {
		// The status text and icon follow the GlobalData flags at creation with priority
		// connected, then scanning, then connecting; when none is set they keep the layout
		// defaults until a broadcast arrives.
		tv_show_status = (TextView) view
				.findViewById(R.id.main_activity_second_title_helo_conn);// 连接状态显示
		main_activity_second_title_icon_conn = (ImageView) view
				.findViewById(R.id.main_activity_second_title_icon_conn);//连接状态图标
		if (GlobalData.status_Connected) {
			main_activity_second_title_icon_conn.setImageResource(R.drawable.main_newest_connection_2);
			tv_show_status.setText(getString(R.string.ble_connect_status_connected));
		} else if (GlobalData.status_Scanning) {
			main_activity_second_title_icon_conn.setImageResource(R.drawable.main_newest_connection_1);
			tv_show_status.setText(getStatusText());
		} else if (GlobalData.status_Connecting) {
			main_activity_second_title_icon_conn.setImageResource(R.drawable.main_newest_connection_1);
			tv_show_status.setText(getString(R.string.ble_connect_status_connecting));
		}
		
		mainButtom_hr_iv = (ImageView) view
				.findViewById(R.id.iv_mainactbottom_hrv);// 心率测量按钮
		mainButton_blood_iv = (ImageView) view
				.findViewById(R.id.iv_mainactbottom_bp);//血压测量按钮
		mainButton_measureAll_iv = (ImageView) view
				.findViewById(R.id.iv_mainactbottom_all);// 一键测量按钮
		mainButton_breath_iv = (ImageView) view.findViewById(R.id.iv_mainactbottom_breath);
		mainButton_mf_iv = (ImageView) view
				.findViewById(R.id.iv_mainactbottom_mf);//mf
		
		// Must come after the five button lookups above, because it sets their visibility.
		showBloodAndBreathIsVisible();
		
		mainButton_mf_iv.setOnClickListener(this);
		mainButton_breath_iv.setOnClickListener(this);
		mainButtom_hr_iv.setOnClickListener(this);
		mainButton_blood_iv.setOnClickListener(this);
		mainButton_measureAll_iv.setOnClickListener(this);

		main_activity_title_pop_name = (TextView) view
				.findViewById(R.id.main_activity_title_pop_name);

		main_activity_title_pop_name.setOnClickListener(this);

		main_activity_title_add_friend = (ImageView) view
				.findViewById(R.id.main_activity_title_add_friend);
		main_activity_title_add_friend.setOnClickListener(this);
		// Starts disabled; vipStatus enables it only after the friend list response arrives as
		// MYFRIENDDATA.
		main_activity_title_add_friend.setEnabled(false);

		main_activity_title_icon = (ImageView) view
				.findViewById(R.id.main_activity_title_icon);
		main_activity_second_title_icon_location = (ImageView) view.findViewById(R.id.main_activity_second_title_icon_location);
		main_activity_second_title_location_status = (TextView) view.findViewById(R.id.main_activity_second_title_location_status);

		// The listener is set on a freshly made LoadDataReceiver that is not kept in a field.
		LoadDataReceiver l = new LoadDataReceiver();
		l.setOnRefreshMainDataListener(this);
	}

	private String getStatusText() {
		// An empty "Target" preference selects the plain search text; any stored value selects the
		// search-target text.
		if (TextUtils.isEmpty(PrefUtils.getString(getActivity(), "Target", ""))) {
			return getString(R.string.ble_connect_status_search);
		} else {
			return getString(R.string.ble_connect_status_search_target);
		}
	}

	/**
	 * 判断是否是VIP
	 * 
	 * @param size
	 */
	private void vipStatus(int size) {
		// The add-friend button is enabled for a non-VIP (stored value 0) only when size is 0, and
		// for a VIP only when size is below 20. Examples: non-VIP with 1 gives the transparent
		// icon and disabled; VIP with 19 enabled; VIP with 20 disabled.
		vip = PrefUtils
				.getInt(getActivity(), "VIP_HELO_WORLD_ACCOUNT", 0);
		if (vip == 0) {// 判断逻辑：不是vip，有人关爱则不能再添加
			main_activity_title_add_friend
					.setImageResource(R.drawable.icon_add_friend_main_newest_touming);
			main_activity_title_add_friend.setEnabled(false);
			if (size == 0) {// 判断逻辑：不是vip，没有人关爱可以添加
				main_activity_title_add_friend
						.setImageResource(R.drawable.icon_add_friend_main_newest);
				main_activity_title_add_friend.setEnabled(true);
			}
		} else {// 判断逻辑：是VIP，判断人数是否达到20
			if (size >= 20) {
				main_activity_title_add_friend
						.setImageResource(R.drawable.icon_add_friend_main_newest_touming);
				main_activity_title_add_friend.setEnabled(false);
			} else {
				main_activity_title_add_friend
						.setImageResource(R.drawable.icon_add_friend_main_newest);
				main_activity_title_add_friend.setEnabled(true);
			}
		}
	}

	private void initListener() {
		// Receives the results that worker threads post: the server timeline, a server "no data"
		// signal, a finished local load and the friend list response.
		handler = new MyHandler(mActivity) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case FIND3DAYDATA_OK:
					// The sleep breakdown is rebuilt from scratch for the new data, so the old
					// entries are dropped first.
					sleepDateAllmap.clear();
					if (map != null && !map.equals(null)) {
						// Marks that server data was stored, so the next initMainListData reads
						// the local database instead of fetching again.
						PrefUtils.setInt(getActivity(), GET_MAIN_DATA_KEY, 1);
						mesureDate = "--/--";
						
						// Header arrays are replaced by new arrays filled with placeholders, so
						// values from an earlier user or friend do not remain.
						listAlls = new CopyOnWriteArrayList<MainDataList>();
						datedataFrourList = (ArrayList<String>) map.get("datedata");
						// 初始化最新
						mainNewestArrayListString = new String[10];
						mainNewestArrayTime = new String[8];
						for (int i = 0; i < mainNewestArrayListString.length; i++) {
							mainNewestArrayListString[i] = "--";
						}
						for (int i = 0; i < mainNewestArrayTime.length; i++) {
							mainNewestArrayTime[i] = "00/00|00:00";
						}
						// Merges the server's day lists: "data0" becomes listAlls itself and later
						// keys are appended. Example: lenth 3 gives data0 followed by data1 and
						// data2. The cast requires "data0" to be a CopyOnWriteArrayList, otherwise
						// a ClassCastException is thrown.
						for (int i = 0; i < (Integer) map.get("lenth"); i++) {
							if (i == 1) {
								listAlls.addAll((List<MainDataList>) map
										.get("data" + i));
							} else if (i > 1) {
								listAlls.addAll((List<MainDataList>) map
										.get("data" + i));
							} else if (i == 0) {
								listAlls = (CopyOnWriteArrayList<MainDataList>) map
										.get("data" + i);
							}
						}
						// The order matters: saveData2DB stores the merged rows, convertSleepData
						// strips sleep segments and sorts, queryMainNewestData fills the header,
						// and the two show calls then build the arrays and the adapter from the
						// result.
						saveData2DB();
						convertSleepData();
						isFlage = true;
						queryMainNewestData();
						showMainDataInit(listAlls, datedataFrourList);
						showMainDataUI();

					} else {
						Toast.makeText(getActivity(),getString(R.string.text_toast_loginnocnn), Toast.LENGTH_LONG);
					}
					break;
				case FIND3DAYDATA_NULL:
					// Resetting to 0 makes the next initMainListData call fetch from the server
					// again instead of using the local database.
					PrefUtils.setInt(getActivity(), GET_MAIN_DATA_KEY, 0);
					break;
				case SHOW3DATY:
					// The worker thread already built the arrays in showMainDataInit; this step
					// publishes the lists to GlobalData and attaches a new adapter.
					GlobalData.GlobalData_list = listAlls;
					GlobalData.GlobalData_datedata = datedataFrourList;
					showMainDataUI();
					break;
				case MYFRIENDDATA:
					String result3 = (String) msg.obj;
					// A null response returns with the add-friend button left in its current
					// (initially disabled) state.
					if (result3 == null) {
						if (getActivity() == null) {
							return;
						}
						return;
					}
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(result3);
						// With statusCode 1, only friends whose appstatus is "1" are kept in
						// frendsInfos, the list the name popup and setFriendName use.
						if (jsonObject.getInt("statusCode") == 1) {
							// 解析结果
							FollowingInfo mFollowingInfo = JsonUtil
									.parseOneDay(result3, FollowingInfo.class);
							List<FollowingInfo.FollowingFrendsInfo> frendsInfosTemp = new ArrayList<FollowingInfo.FollowingFrendsInfo>();
							frendsInfos = new ArrayList<FollowingInfo.FollowingFrendsInfo>();
							List<FollowingInfo.FollowingFrendsInfo> list = mFollowingInfo
									.getInfo();
							if (list != null && list.size() != 0) {
								Log
										.v("sqs", "frendsInfosTemp长度frendsInfosTemp = "
												+ list.size());
								for (int i = 0; i < list
										.size(); i++) {
									if ("1".equals(list.get(i)
											.getAppstatus())) {
										frendsInfos.add(list.get(i));
									}
								}
								Log.v("sqs", "frendsInfos长度frendsInfos = "
										+ frendsInfos.size());
								// When no friend has appstatus "1", the limit check counts the
								// whole list. Example: 3 entries with none active gives
								// vipStatus(3); 2 active gives vipStatus(2).
								if (frendsInfos == null ||frendsInfos.size() == 0  ) {
									vipStatus(list.size());
								}else{
									vipStatus(frendsInfos.size());
								}
							} else {
								vipStatus(0);
									
							}

						} else {// 错误
							Log.i("sqs", "wecare following------>status !=1"
									+ ", status: "
									+ jsonObject.getInt("statusCode"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onStart() {
		super.onStart();
		// The friend list is requested on every start, so the add-friend limit and the popup list
		// are refreshed each time the screen shows.
		getFriendNameData();
	}

	/**
	 * Does nothing when no user id is stored or the friend flag is off. Otherwise it restores the
	 * friend's name and icon (sex "1" man, "2" woman, anything else neutral) and shows the lists
	 * kept in GlobalData.
	 */
	private void initFriendListData() {
		String userAllInfoStr = PrefUtils.getString(this.mActivity,
				"User_All_Info", "");
		if (!"".equals(userAllInfoStr)) {
			Log.i(TAG, "userAllInfo = " + userAllInfoStr);
		}
		String userIdStr = PrefUtils.getString(this.mActivity,
				"User_Info_UserId", "");
		Log.i("ZAB", "userIdStr = " + userIdStr);
		if ("".equals(userIdStr)) {
			return;
		}
		
		{
			// 界面更新为关爱朋友姓名
			if(GlobalData.isFriendMainPage){
				main_activity_title_pop_name.setText(GlobalData.FRIEND_NAME);
				if ("1".equals(GlobalData.FRIEND_SEX)) {
					main_activity_title_icon
							.setImageResource(R.drawable.icon_wecare_detail_top_man1);
				} else if ("2".equals(GlobalData.FRIEND_SEX)) {
					main_activity_title_icon
							.setImageResource(R.drawable.icon_wecare_detail_top_women1);
				} else {
					main_activity_title_icon
							.setImageResource(R.drawable.icon_wecare_detail_top_huiman1);
				}
				// 关爱朋友的数据
				listAlls = GlobalData.GlobalData_list;
				datedataFrourList = GlobalData.GlobalData_datedata;
				queryMainNewestData();

				showMainDataInit(listAlls, datedataFrourList);
				showMainDataUI();
			}
			}
	}

	/**
	 * Three paths: with no stored token, a worker thread registers the user (addUser.do) and, on
	 * statusCode 1, saves the token and fetches from the server. With a token and
	 * GET_MAIN_DATA_KEY 0 or unset, it fetches from the server. Otherwise it reads the local
	 * database on a worker thread.
	 */
	private void initMainListData() {
		Log.i("sqs", "进入加载mytimeline的数据...");
			String userAllInfoStr = PrefUtils.getString(this.mActivity,
					"User_All_Info", "");
			if (!"".equals(userAllInfoStr)) {
				Log.i(TAG, "userAllInfo = " + userAllInfoStr);
			}
			String userIdStr = PrefUtils.getString(this.mActivity,
					"User_Info_UserId", "");
			Log.i("ZAB", "userIdStr = " + userIdStr);
			if ("".equals(userIdStr)) {
				return;
			}
			{
				// Integer.parseInt throws NumberFormatException when the stored id is not a plain
				// integer.
				GlobalData.USER_ID = Integer.parseInt(userIdStr);
				final int master_Id = Integer.parseInt(userIdStr);
				Log.i("sqs", "master_ID--" + master_Id);
				String loginTokenStr = PrefUtils.getString(mActivity,
						"login_token_userInfo", "");
				String userEmailStr = PrefUtils.getString(mActivity,
						"User_Info_Email", "");
				String userNameStr = PrefUtils.getString(mActivity,
						"User_Info_UserName", "");
				String userPasswordStr = PrefUtils.getString(mActivity,
						"User_Info_Pass", "");
				String userSexStr = PrefUtils.getString(mActivity,
						"User_Info_Sex", "");
				String userTelStr = PrefUtils.getString(mActivity,
						"User_Info_Tel", "");
				Log.e("sqs", "------->" + master_Id);
				if ("".equals(loginTokenStr)) {
					Log.i("sqs", "token 不存在，去获取token");
					String helo_user_id = PrefUtils
							.getString(mActivity,
									"User_Info_UserId_Helo", "");
					new Thread(new Runnable() {

						@Override
						public void run() {
					// 获取token
					final String createUserMsgStrInServer = HttpUrlRequest
							.getInstance().giveUserDataToServer(
									mActivity, userEmailStr, userNameStr,
									userPasswordStr, userTelStr, helo_user_id,
									userSexStr, "addUser.do");
					// The JSON parsing, token storage and server fetch are posted to the handler
					// instead of running on the worker thread.
					handler.post(new Runnable() {

						@Override
						public void run() {
					try {
					if (createUserMsgStrInServer != null) {
						Log
								.i("sqs", "获取token不为空");

						JSONObject Msgobj = new JSONObject(
								createUserMsgStrInServer);
						int createUserStatus = Msgobj.getInt("statusCode");
						// Only statusCode 1 stores the token and continues; any other status
						// leaves no token, so the next call tries registration again.
						if (1 == createUserStatus) {
							String tokenStr = Msgobj.getString("token");
							PrefUtils.setString(mActivity,
									"login_token_userInfo", tokenStr);
							getServerMainData(master_Id);
						}
					} else {
						Log.i("sqs", "获取token为空");
					}
					} catch (JSONException e) {
						e.printStackTrace();
					}
						}
					});
						}
					}).start();

				} else {
					Log.i("sqs", "获取到token: 缓存的主页数据 初始化主界面缓存数据");
					
					if (PrefUtils.getInt(getActivity(), GET_MAIN_DATA_KEY, 0) == 0) {
						getServerMainData(master_Id);
					}else{
						// 初始化主界面timeline内容
						mesureDate = "--/--";
						listAlls = new CopyOnWriteArrayList<MainDataList>();
						datedataFrourList = new ArrayList<String>();
						mainNewestArrayListString = new String[10];
						mainNewestArrayTime = new String[8];
						for (int i = 0; i < mainNewestArrayListString.length; i++) {
							mainNewestArrayListString[i] = "--";
						}
						for (int i = 0; i < mainNewestArrayTime.length; i++) {
							mainNewestArrayTime[i] = "00/00|00:00";
						}
						new Thread(new Runnable() {

							@Override
							public void run() {
								// 查本地数据
								queryData_NearDays();
								queryMainNewestData();
								GlobalData.GlobalData_list = listAlls;
								GlobalData.GlobalData_datedata = datedataFrourList;
								showMainDataInit(GlobalData.GlobalData_list,
										GlobalData.GlobalData_datedata);
								if(isALive){
									handler.sendEmptyMessage(SHOW3DATY);
								}
							}
						}).start();
					}
				}
			}

	}

	/**
	 * 初始化view
	 * 
	 * @param view2
	 */
	private void initTreeView(View view2) {
		// Restores the last opened group and selects row childPosition - 1, using the positions
		// onChildClick saved in GlobalData.
		mInflater = LayoutInflater.from(mActivity);
		iphoneTreeView = (IphoneTreeView) view2
				.findViewById(R.id.iphone_tree_view);
		View viewHead = mActivity.getLayoutInflater().inflate(
				R.layout.mainexplist_head_view, iphoneTreeView, false);
		iphoneTreeView.setHeaderView(viewHead);
		iphoneTreeView.setGroupIndicator(null);

		showMainDataInit(GlobalData.GlobalData_list,
				GlobalData.GlobalData_datedata);
		showMainDataUI();

		iphoneTreeView.expandGroup(GlobalData.groupPosition);
		iphoneTreeView.setGroupClickStatus(1);
		iphoneTreeView.setSelectedChild(GlobalData.groupPosition,
				GlobalData.childPosition - 1, true);

		iphoneTreeView.setOnChildClickListener(this);

	}

	/**
	 * 展示数据
	 * 
	 * @param list
	 * @param datedataFrour
	 */
	private void showMainDataInit(List<MainDataList> list,
			ArrayList<String> datedataFrour) {
		// Both inputs must be non-empty; otherwise the else branch builds a single empty group
		// dated now. Each measurement date must be at least 16 characters (yyyy-MM-dd HH:mm),
		// because substring(0,10) and substring(11,16) are taken from it.
		if ( datedataFrour!= null && list != null
				&& datedataFrour.size() != 0 && list.size() != 0) {
			Log.i(TAG, "显示数据 ");
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getMeasuretype()
						.equals("Sleep")) {
					mesureDate = list.get(i).getMeasureData();
					break;
				}
			}
			// Only the first three days get rows; per-day arrays are filled when there are 1, 2 or
			// 3 dates, so with more dates the arrays stay allocated but their rows are never
			// filled.
			days = new String[datedataFrour.size()];

			childrenone = new ArrayList<String>();
			childrentwo = new ArrayList<String>();
			childrenthree = new ArrayList<String>();

			childrendateone = new ArrayList<String>();
			childrendatetwo = new ArrayList<String>();
			childrendatethree = new ArrayList<String>();

			typeone = new ArrayList<String>();
			typetwo = new ArrayList<String>();
			typethree = new ArrayList<String>();

			dataone = new ArrayList<String>();
			datatwo = new ArrayList<String>();
			datathree = new ArrayList<String>();
			for (int i = 0; i < datedataFrour.size(); i++) {
				days[i] = datedataFrour.get(i);
			}
			Log.d("ZAB", "days:" + datedataFrour.toString());

			for (int i = 0; i < list.size(); i++) {
				String measuredate=list.get(i).getMeasuredate();
					if(measuredate!=null&&!"".equals(measuredate)){
						// A measurement joins a day's rows when its yyyy-MM-dd prefix equals that
						// day's prefix; the day checks are independent, so one row could match
						// more than one day only when days contain duplicates.
						if (days.length > 0 && measuredate.substring(0, 10).
							equals(days[0].substring(0, 10))) {
							if (list.get(i).getMeasuretype().equals("Blood Pressure")) {// 唯一特例的
								// 如果是血压数据显示修改
								Log.i(TAG, "list.get(i).getMeasureData()-->"
										+ list.get(i).getMeasuretype());
								Log.v(TAG, "list.get(i).getMeasureData()-->"
										+ list.get(i).getMeasuredate());
								// Blood pressure keeps only the first two "/" parts, for example
								// "120/80/72" becomes "120/80"; a value with no "/" would throw
								// ArrayIndexOutOfBoundsException.
								String[] split=list.get(i).getMeasureData().split("/");
								dataone.add(split[0]+"/"+split[1]);
							} else {
								dataone.add(list.get(i).getMeasureData());
							}
							// Label is weekday, day of month, " / ", HH:mm; a date with day 12 and
							// time 08:30 on a Monday gives the Monday string + " 12 / 08:30".
							childrendateone.add(dayForWeek(list.get(i).getMeasuredate().substring(0, 10))
									+ " "
									+ list.get(i).getMeasuredate().substring(8, 10)
									+ " / "
									+ list.get(i).getMeasuredate().substring(11, 16));
							// A Sleep row whose value is the text "null" gets no time entry in
							// childrenone, while its label, type and value are still added.
							if(list.get(i).getMeasuretype().equals("Sleep")){
								if(!"null".equals(list.get(i).getMeasureData())){
									childrenone.add(list.get(i).getMeasuredate().
											substring(11, 16));
								}
							}else{
								childrenone.add(list.get(i).getMeasuredate().
										substring(11, 16));
							}
							typeone.add(list.get(i).getMeasuretype());
						}
						if (days.length > 1 && measuredate.substring(0, 10).
							equals(days[1].substring(0, 10))) {
							if (list.get(i).getMeasuretype().equals("Blood Pressure")) {// 唯一特例的
								Log.d(TAG, "本地存有近两天测量数据 = "+list.get(i).getMeasureData());
								String[] split=list.get(i).getMeasureData().split("/");
								datatwo.add(split[0]+"/"+split[1]);
							} else {
								datatwo.add(list.get(i).getMeasureData());
							}
							childrendatetwo.add(dayForWeek(list.get(i).getMeasuredate().substring(0, 10))
									+ " "
									+list.get(i).getMeasuredate().substring(8, 10)
									+ " / "
									+ list.get(i).getMeasuredate().substring(11, 16));
							if(list.get(i).getMeasuretype().equals("Sleep")){
								if(!"null".equals(list.get(i).getMeasureData())){
									childrentwo.add(list.get(i).getMeasuredate().
											substring(11, 16));
								}
							}else{
								childrentwo.add(list.get(i).getMeasuredate().
										substring(11, 16));
							}
							typetwo.add(list.get(i).getMeasuretype());
						}
						
						if (days.length > 2 && measuredate.substring(0, 10).
								equals(days[2].substring(0, 10))) {
							if (list.get(i).getMeasuretype().equals("Blood Pressure")) {// 唯一特例的
								String[] split=list.get(i).getMeasureData().split("/");
								datathree.add(split[0]+"/"+split[1]);
							} else {
								datathree.add(list.get(i).getMeasureData());
							}
							childrendatethree.add(dayForWeek(list.get(i).getMeasuredate().substring(0, 10))
									+ " "
									+ list.get(i).getMeasuredate().substring(8, 10)+""
									+ " / "
									+ list.get(i).getMeasuredate().substring(11, 16));
							if(list.get(i).getMeasuretype().equals("Sleep")){
								if(!"null".equals(list.get(i).getMeasureData())){
									childrenthree.add(list.get(i).getMeasuredate().
											substring(11, 16));
								}
							}else{
								childrenthree.add(list.get(i).getMeasuredate().
										substring(11, 16));
							}
							typethree.add(list.get(i).getMeasuretype());
						}
					}
				}


			children = new String[datedataFrour.size()][];
			childrenDate = new String[datedataFrour.size()][];
			dataType = new String[datedataFrour.size()][];
			dataCount = new String[datedataFrour.size()][];
			if (datedataFrour.size() == 1) {
				children[0] = childrenone.toArray(new String[childrenone.size()]);
				childrenDate[0] = childrendateone.toArray(new String[childrendateone.size()]);
				dataType[0] = typeone.toArray(new String[typeone.size()]);
				dataCount[0] = dataone.toArray(new String[dataone.size()]);

			}
			if (datedataFrour.size() == 2) {
				children[0] = childrenone.toArray(new String[childrenone.size()]);
				childrenDate[0] = childrendateone.toArray(new String[childrendateone.size()]);
				dataType[0] = typeone.toArray(new String[typeone.size()]);
				dataCount[0] = dataone.toArray(new String[dataone.size()]);
				children[1] = childrentwo.toArray(new String[childrentwo.size()]);
				childrenDate[1] = childrendatetwo.toArray(new String[childrendatetwo.size()]);
				dataType[1] = typetwo.toArray(new String[typetwo.size()]);
				dataCount[1] = datatwo.toArray(new String[datatwo.size()]);


			}
			if (datedataFrour.size() == 3) {
				children[0] = childrenone.toArray(new String[childrenone.size()]);
				childrenDate[0] = childrendateone.toArray(new String[childrendateone.size()]);
				dataType[0] = typeone.toArray(new String[typeone.size()]);
				dataCount[0] = dataone.toArray(new String[dataone.size()]);
				children[1] = childrentwo.toArray(new String[childrentwo.size()]);
				childrenDate[1] = childrendatetwo.toArray(new String[childrendatetwo.size()]);
				dataType[1] = typetwo.toArray(new String[typetwo.size()]);
				dataCount[1] = datatwo.toArray(new String[datatwo.size()]);
				children[2] = childrenthree.toArray(new String[childrenthree.size()]);
				childrenDate[2] = childrendatethree.toArray(new String[childrendatethree.size()]);
				dataType[2] = typethree.toArray(new String[typethree.size()]);
				dataCount[2] = datathree.toArray(new String[datathree.size()]);

			}
			Log.i(TAG,"ok");
		}else{
			Log.i(TAG, "没有缓存的数据");
			// With no data, one empty group is shown, headed with the current date and time;
			// childrenDate is left as it was.
			days = new String[1];
			children = new String[1][0];
			dataCount = new String[1][0];
			dataType = new String[1][0];
			SimpleDateFormat timeformat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			days[0] = timeformat.format(new Date());
		}
		
		
	}

	/**
	 * 这里是最后填充数据的方法
	 */
	private void showMainDataUI() {
		// A new adapter is made on each call and given the arrays as they are now, so it must come
		// after showMainDataInit; when the tree view is null, the adapter is built but not
		// attached.
		IphoneTreeViewAdapter adapter = new IphoneTreeViewAdapter(mInflater,
				iphoneTreeView, days, children, dataType, dataCount,
				getActivity());
		adapter.setGoToDetailListener(this);
		if (iphoneTreeView != null) {
			iphoneTreeView.setAdapter(adapter);
		}
	}

	/**
	 * 从服务器获取主页数据
	 * 
	 * @param master_ID
	 */
	private void getServerMainData(final int master_ID) {
		Log.d("sqs", "开始获取主页数据fromserver..." + GlobalData.USER_ID);
		// The request runs on a worker thread that writes map and reports through the handler; the
		// log line after start() runs at once and so prints map as it was before this request
		// finishes.
		new Thread(new Runnable() {

			@Override
			public void run() {
				map = HttpUrlRequest.getInstance().queryUserMainDataUp(
						mActivity, "" + master_ID,
						"find3DayData.do");
				if (map != null) {
					handler.sendEmptyMessage(FIND3DAYDATA_OK);
				} else {
					handler.sendEmptyMessage(FIND3DAYDATA_NULL);
				}
			}
		}).start();
		Log.d("sqs", "数据fromserver完成..." + map);

	}

	/**
	 * 点击child方法，同时实现listview点击效果
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Each known type starts the detail screen with the title, the row label, the row value
		// and the group's day; an unknown type starts nothing. Returning false leaves the list's
		// own click handling in effect.
		Intent intent = new Intent(mActivity, ChildMainClickDataActivity.class);
		Log.d("ZABQQ", groupPosition + "groupPosition");
		// On a friend page the sleep header is first refreshed from the friend's sleep list: group
		// 0 and group 1 both use entry 0, and group n uses entry n-1.
		if(GlobalData.isFriendMainPage){
			if(groupPosition==0){
				compareSleep2(0);
			}else{
				compareSleep2(groupPosition-1);
			}
		}
		// Saved so that initTreeView can expand and select the same row when the screen is
		// rebuilt.
		GlobalData.groupPosition = groupPosition;
		GlobalData.childPosition = childPosition;
		if (dataType[groupPosition][childPosition].equals("Steps")) {
			intent.putExtra("title", "Steps");
			intent.putExtra("date", childrenDate[groupPosition][childPosition]);

			intent.putExtra("data", dataCount[groupPosition][childPosition]);
			intent.putExtra("dateday", days[groupPosition]);
			startActivity(intent);
		} else if (dataType[groupPosition][childPosition]
				.equals("Blood Pressure")) {
			intent.putExtra("title", "Blood Pressure");
			intent.putExtra("date", childrenDate[groupPosition][childPosition]);
			intent.putExtra("data", dataCount[groupPosition][childPosition]);
			intent.putExtra("dateday", days[groupPosition]);
			startActivity(intent);
		} else if (dataType[groupPosition][childPosition].equals("ECG")) {
			intent.putExtra("title", "ECG");
			intent.putExtra("date", childrenDate[groupPosition][childPosition]);
			intent.putExtra("data", dataCount[groupPosition][childPosition]);
			intent.putExtra("dateday", days[groupPosition]);
			startActivity(intent);
		} else if (dataType[groupPosition][childPosition].equals("Mood")) {
			intent.putExtra("title", "Mood");
			intent.putExtra("date", childrenDate[groupPosition][childPosition]);
			intent.putExtra("data", dataCount[groupPosition][childPosition]);
			intent.putExtra("dateday", days[groupPosition]);
			startActivity(intent);
		} else if (dataType[groupPosition][childPosition].equals("Sleep")) {
			if (!GlobalData.isFriendMainPage) {
				intent.putExtra("title", "Sleep");
					intent.putExtra("date",
							childrenDate[groupPosition][childPosition]);
				intent.putExtra("data",
						dataCount[groupPosition][childPosition]);
				intent.putExtra("dateday", days[groupPosition]);
			}else {
				intent.putExtra("title", "Sleep");
				intent.putExtra("date", mainNewestArrayTime[5]);
				intent
						.putExtra("isFriendData",
								GlobalData.isFriendMainPage);
				intent.putExtra("sleepDeep", sleepDeepFloat);
				intent.putExtra("sleepLight", sleepLightFloat);
				intent.putExtra("wakeUpTime", wakeUpTimeInt);
				intent.putExtra("dateday", sleepDataDate);
			}
			startActivity(intent);
		} else if (dataType[groupPosition][childPosition].equals("Fatigue")) {
			intent.putExtra("title", "Fatigue");
			intent.putExtra("date", childrenDate[groupPosition][childPosition]);
			intent.putExtra("data", dataCount[groupPosition][childPosition]);
			intent.putExtra("dateday", days[groupPosition]);
			startActivity(intent);
		} else if (dataType[groupPosition][childPosition].equals("Heart Rate")) {
			intent.putExtra("title", "Heart Rate");
			intent.putExtra("date", childrenDate[groupPosition][childPosition]);
			intent.putExtra("data", dataCount[groupPosition][childPosition]);
			intent.putExtra("dateday", days[groupPosition]);

			startActivity(intent);

		} else if (dataType[groupPosition][childPosition]
				.equals("Breath Rate")) {
			intent.putExtra("title", "Breath Rate");
			intent.putExtra("date", childrenDate[groupPosition][childPosition]);

			intent.putExtra("data", dataCount[groupPosition][childPosition]);
			intent.putExtra("dateday", days[groupPosition]);
			startActivity(intent);
		}

		return false;
	}

	/**
	 * 获取某个单一的数据
	 * 
	 * @param string
	 */
	private void getEverySingleData(String string) {
		if (listAlls != null && listAlls.size() != 0) {
			listTemp = new CopyOnWriteArrayList<MainDataList>();
			for (int i = 0; i < listAlls.size(); i++) {
				if (string == listAlls.get(i).getMeasuretype()) {
					MainDataList mainDataLists = new MainDataList();
					String count = listAlls.get(i).getMeasureData();
					mainDataLists.setMeasuredate(listAlls.get(i).getMeasuredate());
					mainDataLists.setMeasureData(count);
					mainDataLists.setMeasuretype(string);

					listTemp.add(mainDataLists);
				}
			}
		}
	}

	/**
	 * 根据日期计算星期几
	 * 
	 * @param pTime
	 * @return
	 */
	public String dayForWeek(String pTime) {// "2014-05-12"

		// Parses yyyy-MM-dd; if parsing fails, today's date is used instead.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		String backweekday = "";
		Calendar c = Calendar.getInstance();
		Date date = null;
		try {
			date = format.parse(pTime);
		} catch (ParseException e) {
			date = new Date(System.currentTimeMillis());
			e.printStackTrace();
		}
		c.setTime(date);
		int weekDay = c.get(Calendar.DAY_OF_WEEK);
		// Calendar numbers Sunday 1 through Saturday 7; this remaps to Monday 1 through Sunday 7,
		// so Sunday (1) becomes 7 and Monday (2) becomes 1.
		if (weekDay == 1) {
			weekDay = 7;
		} else {
			weekDay = c.get(Calendar.DAY_OF_WEEK) - 1;
		}
		// Returns "" when the fragment is detached, because the weekday names come from resources.
		if (getActivity() != null) {
			switch (weekDay) {
			case 1:
				backweekday = getActivity().getResources().getString(
						R.string.text_myreport_monday);
				break;
			case 2:
				backweekday = getActivity().getResources().getString(
						R.string.text_myreport_tuesday);
				break;
			case 3:
				backweekday = getActivity().getResources().getString(
						R.string.text_myreport_wendesday);
				break;
			case 4:
				backweekday = getActivity().getResources().getString(
						R.string.text_myreport_thursday);
				break;
			case 5:
				backweekday = getActivity().getResources().getString(
						R.string.text_myreport_friday);
				break;
			case 6:
				backweekday = getActivity().getResources().getString(
						R.string.text_myreport_saturday);
				break;
			case 7:
				backweekday = getActivity().getResources().getString(
						R.string.text_myreport_sunday);
				break;

			}
		}

		return backweekday;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreateView; isALive false stops a running local
		// load from posting SHOW3DATY.
		if (Receiver != null) {
			mActivity.unregisterReceiver(Receiver);
		}
		GlobalData.isMainFragment = false;
		isALive = false;
		isMainFragment = false;
	}

	/**
	 * 获取最近最多四天的日期
	 * @param datedataFrour
	 * @return
	 */
	public ArrayList<String> getFourDaysList(List<String> datedataFrour) {
		ArrayList<String> datedataFrourList = new ArrayList<String>();
		for (int i = 0; i < datedataFrour.size(); i++) {
			if(datedataFrour.get(i)!=null&&!"".equals(datedataFrour.get(i))){
				if (datedataFrourList.size() == 4) {
					break;
				}
				String string = datedataFrour.get(i).substring(0, 10);
				datedataFrourList.add(string);
			}

		}
		return datedataFrourList;
	}

	/**
	 * 每个日期当天23:59:59对应的时间戳
	 * @param datedataFrourList
	 * @return
	 */
	private long[] sleepTimeTemp(ArrayList<String> datedataFrourList) {
		long sleepTimeTemp[] = new long[4];
		for (int i = 0; i < datedataFrourList.size(); i++) {
			Log.d("sqs", "" + datedataFrourList.get(i));
			if (i == 0) {
				sleepTimeTemp[0] = TimeUtils.String2Stamp(datedataFrourList
						.get(i)+ " 23:59:59");
			}
			if (i == 1) {
				sleepTimeTemp[1] = TimeUtils.String2Stamp(datedataFrourList
						.get(i)+ " 23:59:59");
			}
			if (i == 2) {
				sleepTimeTemp[2] = TimeUtils.String2Stamp(datedataFrourList
						.get(i)+ " 23:59:59");
			}
			if (i == 3) {
				sleepTimeTemp[3] = TimeUtils.String2Stamp(datedataFrourList
						.get(i)+ " 23:59:59");
			}
		}
		return sleepTimeTemp;
	}

	/**
	 * 本地近几天的数据表示
	 */
	private void queryData_NearDays() {
		// Rebuilds listAlls from every stored row for GlobalData.USER_ID: it finds up to four
		// distinct days, keeps heart rate, breath rate, fatigue and mood (plus blood pressure and
		// ECG when enabled) on those days, one steps row per day and one merged sleep row per day,
		// then sorts and trims the day list to three. listAlls and this.datedataFrourList must
		// already be non-null; initMainListData creates them before starting the thread.
		isFlage = false;
		listAlls.clear();
		sleepDateAllmap.clear();
		ArrayList<MainDataList> list = new ArrayList<MainDataList>();
		if (dbManager != null) {
			List<String> datedataFrour = new ArrayList<String>();
			List<Person> persons = new ArrayList<Person>();
			// 获取首页的数据
			queryMainNewestData();
			persons = dbManager.query("" + GlobalData.USER_ID);
			for (Person person : persons) {
				MainDataList mainDataList = new MainDataList();
				mainDataList.setMeasureData(person.measureData);
				mainDataList.setMeasuredate(person.measuredate);
				mainDataList.setMeasuretype(person.measuretype);
				list.add(mainDataList);
				datedataFrour.add(person.measuredate);
			}
			// With no stored rows, the method returns with listAlls empty and the day list
			// unchanged.
			if (datedataFrour == null || datedataFrour.size() == 0) {
				return;
			}
			// 筛选位时间
			for (int i = 0; i < datedataFrour.size(); i++) {
				// Empty dates are dropped, and a date is removed when a later one falls on the
				// same day, so the last row of each day survives. Example: ["d1 08:00", "d1
				// 09:00", "d2 07:00"] becomes ["d1 09:00", "d2 07:00"].
				if(datedataFrour.get(i)==null||"".equals(datedataFrour.get(i))){
					datedataFrour.remove(i);
					i--;
				}else{
					for (int j = i + 1; j < datedataFrour.size(); j++) {
						if (datedataFrour.get(j)!=null) {
							String str=datedataFrour.get(j);
							if(str!=null&&!"".equals(str)){
								if(datedataFrour.get(i).
										substring(0, 10).equals(str.substring(0, 10))){
									datedataFrour.remove(i);
									i--;
									break;
								}
							}
						}
					}
				}
			}
			// 排序
			Collections.sort(datedataFrour, new MyComparator());
			// 显示排序后的结果
			for (int i = 0; i < datedataFrour.size(); i++) {
				Log.e(TAG, "日期 原始==" + datedataFrour.get(i).toString());
			}
			// 获取最近四天的日期的集合
			ArrayList<String> datedataFrourList = getFourDaysList(datedataFrour);
			for (int i = 0; i < datedataFrourList.size(); i++) {
				Log.e(TAG, "日期 最近四天的日期 ：==" + datedataFrourList.get(i).toString());
			}
			// 添加睡眠
			List<MainDataList> date_four = new ArrayList<MainDataList>();
			List<MainDataList> date_four_zero = new ArrayList<MainDataList>();
			List<MainDataList> date_four_one = new ArrayList<MainDataList>();
			List<MainDataList> date_four_two = new ArrayList<MainDataList>();
			List<MainDataList> date_four_three = new ArrayList<MainDataList>();
			List<MainDataList> date_four_four = new ArrayList<MainDataList>();
			List<MainDataList> date_four_five = new ArrayList<MainDataList>();
			List<MainDataList> date_four_six = new ArrayList<MainDataList>();
			List<MainDataList> date_four_seven = new ArrayList<MainDataList>();
			List<MainDataList> sleepList = new ArrayList<MainDataList>();
			for (int i = 0; i < list.size(); i++) {
				// get最近几天的数据的集合
				if(list.get(i).measuredate!=null&&!"".equals(list.get(i).measuredate)){
					// A row is kept when its day matches any of the up to four chosen days; the
					// size checks keep get() within the list.
					if((datedataFrourList.size()>0&&list.get(i).measuredate.
							substring(0, 10).equals(datedataFrourList.get(0))
					||(datedataFrourList.size()>1&&list.get(i).measuredate.
							substring(0, 10).equals(datedataFrourList.get(1)))
					||(datedataFrourList.size()>2&&list.get(i).measuredate.
							substring(0, 10).equals(datedataFrourList.get(2)))
					||(datedataFrourList.size()>3&&list.get(i).measuredate.
							substring(0, 10).equals(datedataFrourList.get(3))))
							){
						// When the fragment is detached, no rows are collected, so listAlls ends
						// up with only what the steps and sleep steps below add.
						if (getActivity() != null) {
							if (list.get(i).measuretype.equals("Heart Rate")) {// 心率
								listAlls.add(list.get(i));
							}
							if (list.get(i).measuretype.equals("Blood Pressure") && GlobalData.ENABLE_BP) {// 血压
								listAlls.add(list.get(i));
							}
							if (list.get(i).measuretype.equals("Breath Rate")) {// 血氧
								listAlls.add(list.get(i));
							}
							if (list.get(i).measuretype.equals("ECG") && GlobalData.ENABLE_ECG) {// 心电
								listAlls.add(list.get(i));
							}
							if (list.get(i).measuretype.equals("Fatigue")) {// 疲劳
								listAlls.add(list.get(i));
							}
							if (list.get(i).measuretype.equals("Mood")) {// 情绪
								listAlls.add(list.get(i));
							}
	
							if (list.get(i).measuretype.equals("Steps")) {// 步数
								date_four.add(list.get(i));
							}
	
							// Stored "Sleep" summary rows are not used here; the sleep row is
							// rebuilt from the segment rows below.
							if (list.get(i).measuretype.equals("Sleep")) {// 睡眠
	
							}
							// SLEEP LIGHT, SLEEP DEEP and TURN OVER segments go to date_four_zero,
							// which dealWithSleep merges into cycles.
							if (list.get(i).measuretype.equals("SLEEP LIGHT")) {
								sleepList.add(list.get(i));
								date_four_zero.add(list.get(i));
							}
							if (list.get(i).measuretype.equals("SLEEP DEEP")) {
								sleepList.add(list.get(i));
								date_four_zero.add(list.get(i));
							}
							if (list.get(i).measuretype.equals("TURN OVER")) {
								sleepList.add(list.get(i));
								date_four_zero.add(list.get(i));
							}
						}
					}
				}
				
			}
			// 按日期分组步数
			for (int i = 0; i < date_four.size(); i++) {
				if (datedataFrourList.size() > 0
						&& date_four
								.get(i).measuredate.substring(0, 10).equals(datedataFrourList.get(0))) {
					date_four_one.add(date_four.get(i));
				} else if (datedataFrourList.size() > 1
						&& date_four.get(i).measuredate
								.substring(0, 10).equals(datedataFrourList.get(1))) {
					date_four_two.add(date_four.get(i));
	
				} else if (datedataFrourList.size() > 2
						&& date_four.get(i).measuredate
								.substring(0, 10).equals(datedataFrourList.get(2))) {
					date_four_three.add(date_four.get(i));
	
				}
			}
			// After sorting with MainDataListComparator, only the first steps row of each day goes
			// into listAlls.
			if (date_four_one.size() > 0) {
				if (date_four_one.size() > 1) {
					Collections
							.sort(date_four_one, new MainDataListComparator());
				}
				listAlls.add(date_four_one.get(0));
			}
			if (date_four_two.size() > 0) {
				if (date_four_two.size() > 1) {
					Collections
							.sort(date_four_two, new MainDataListComparator());
				}
	
				listAlls.add(date_four_two.get(0));
			}
			if (date_four_three.size() > 0) {
				if (date_four_three.size() > 1) {
					Collections.sort(date_four_three,
							new MainDataListComparator());
				}
	
				listAlls.add(date_four_three.get(0));
	
			}
			Log.d("ZAB", "allSleep"+date_four_zero.toString());
			long[] sleepTimeTemp = sleepTimeTemp(datedataFrourList);
			// Adds at most one merged Sleep row per day for the first three days and fills
			// sleepDateAllmap.
			dealWithSleep(date_four_zero, datedataFrourList);
	
			date_four_one.clear();
			date_four_two.clear();
			date_four_three.clear();
			date_four_four.clear();
			date_four_five.clear();
			date_four_six.clear();
			date_four_seven.clear();
			date_four_zero.clear();
			date_four.clear();
	
			if (listAlls.size() > 1) {
				Collections.sort(listAlls, new MainDataListComparator());
			}
			ArrayList<String> datedataFrourListtemp = new ArrayList<String>();
			// Trims the day list to at most three days, the number of groups showMainDataInit
			// fills.
			if (datedataFrourList.size() >= 3) {
				datedataFrourListtemp.add(datedataFrourList.get(0));
				datedataFrourListtemp.add(datedataFrourList.get(1));
				datedataFrourListtemp.add(datedataFrourList.get(2));
			} else if (datedataFrourList.size() == 2) {
				datedataFrourListtemp.add(datedataFrourList.get(0));
				datedataFrourListtemp.add(datedataFrourList.get(1));
			} else if (datedataFrourList.size() == 1) {
				datedataFrourListtemp.add(datedataFrourList.get(0));
			}
			this.datedataFrourList.clear();
			this.datedataFrourList = datedataFrourListtemp;
			Log.d("ZAB", this.datedataFrourList+"数据");
		}
	}

	private void dealWithSleep(List<MainDataList> sleepList,
			ArrayList<String> datedataFrourList) {
		// Walks the segments in the given order. A segment whose stamp is below the previous one
		// plus 36000 joins the current cycle; otherwise the cycle is emitted and a new one starts.
		// Example: stamps t, t+1000, t+50000 give cycles {t, t+1000} and {t+50000}. Values are
		// parsed with Long.valueOf, which throws NumberFormatException on non-numeric text.
		List<MainDataList> sleepListTemp=new ArrayList<MainDataList>();
		if(sleepList.size()>0){
			String datetemp=null;
			Map<String, Long> splitTime=new HashMap<String, Long>();
			long secof2PersonTemp=0;
			long secofsleep=0;
			long secofsleepLight=0;
			long secofsleepDeep=0;
			long secofsleepTurn_over=0;
			for(int i=0;i<sleepList.size();i++){
				MainDataList list=sleepList.get(i);
				long secof2Person= TimeUtils.String2Stamp(list.getMeasuredate());
				String measureType = list.getMeasuretype();
				if(secof2PersonTemp==0||secof2Person<secof2PersonTemp+36000L){// 与上一条相隔不足10小时视为同一睡眠周期
					secof2PersonTemp=secof2Person;
					// Only values shorter than 10 characters count toward the total, while the
					// light and deep sums parse every value.
					if((list.getMeasureData()).length()<10){
						secofsleep += Long.valueOf(list.getMeasureData());
					}
					
					if (measureType.equals("SLEEP LIGHT")) {
						secofsleepLight += Long.valueOf(list.getMeasureData());
					} else if (measureType.equals("SLEEP DEEP")) {
						secofsleepDeep += Long.valueOf(list.getMeasureData());
					} else if (measureType.equals("TURN OVER")) {
						secofsleepTurn_over++;
					}
					datetemp=list.getMeasuredate();
					// On the final segment the open cycle is emitted with its total converted by
					// secToTime and dated by its last segment, and its breakdown is keyed by that
					// date.
					if(sleepList.size()==1||sleepList.size()-1==i){
						splitTime=new HashMap<String, Long>();
						MainDataList newListTemp=new MainDataList();
						newListTemp.setMeasureData(TimeUtils.secToTime(secofsleep));
						newListTemp.setMeasuretype("Sleep");
						if(datetemp!=null){//防止有个别没有时间的睡眠周期
							newListTemp.setMeasuredate(datetemp);
						}
						sleepListTemp.add(newListTemp);
						splitTime.put(Constant.WEKUP, secofsleepTurn_over);
						splitTime.put(Constant.DEEPSLEEP, secofsleepDeep);
						splitTime.put(Constant.LIGHTSLEEP, secofsleepLight);
						sleepDateAllmap.put(list.getMeasuredate(), splitTime);
					}
				}else{
					splitTime=new HashMap<String, Long>();
					MainDataList newListTemp=new MainDataList();
					newListTemp.setMeasureData(TimeUtils.secToTime(secofsleep));
					newListTemp.setMeasuretype("Sleep");
					if(datetemp!=null){//防止有个别没有时间的睡眠周期
						newListTemp.setMeasuredate(datetemp);
					}
					sleepListTemp.add(newListTemp);
					splitTime.put(Constant.WEKUP, secofsleepTurn_over);
					splitTime.put(Constant.DEEPSLEEP, secofsleepDeep);
					splitTime.put(Constant.LIGHTSLEEP, secofsleepLight);
					// The finished cycle is keyed by the previous segment's date, the last one in
					// that cycle.
					sleepDateAllmap.put(sleepList.get(i-1).getMeasuredate(), splitTime);
					// The current segment starts the new cycle: its value seeds the total, and
					// only its own type's counter is non-zero.
					if((list.getMeasureData()).length()<10){
						secofsleep = Long.valueOf(list.getMeasureData());
					}else{
						secofsleep =0;
					}
					
					if (measureType.equals("SLEEP LIGHT")) {
						secofsleepLight = Long.valueOf(list.getMeasureData());
						secofsleepDeep =0;
						secofsleepTurn_over=0;
					} else if (measureType.equals("SLEEP DEEP")) {
						secofsleepDeep = Long.valueOf(list.getMeasureData());
						secofsleepTurn_over=0;
						secofsleepLight =0;
					} else if (measureType.equals("TURN OVER")) {
						secofsleepDeep=0;
						secofsleepLight =0;
						secofsleepTurn_over=1;
					}else{
						secofsleepDeep=0;
						secofsleepLight =0;
						secofsleepTurn_over=0;
					}
					datetemp=list.getMeasuredate();
					// When the gap comes at the last segment, that segment alone is emitted as a
					// final cycle.
					if(sleepList.size()-1==i){
						
						splitTime=new HashMap<String, Long>();
						MainDataList newListTemp2=new MainDataList();
						newListTemp2.setMeasureData(TimeUtils.secToTime(secofsleep));
						newListTemp2.setMeasuretype("Sleep");
						if(datetemp!=null){//防止有个别没有时间的睡眠周期
							newListTemp2.setMeasuredate(datetemp);
						}
						sleepListTemp.add(newListTemp2);
						splitTime.put(Constant.WEKUP, secofsleepTurn_over);
						splitTime.put(Constant.DEEPSLEEP, secofsleepDeep);
						splitTime.put(Constant.LIGHTSLEEP, secofsleepLight);
						sleepDateAllmap.put(sleepList.get(i).getMeasuredate(), splitTime);
					}
					secof2PersonTemp=secof2Person;
				}
			}
			// For each of up to three days, the first cycle in list order whose date starts with
			// that day is added to listAlls; later cycles on the same day are not shown.
			if(!sleepListTemp.isEmpty()){
				MainDataList sleep_zero = null;
				MainDataList sleep_one = null;
				MainDataList sleep_two = null;
				for (MainDataList tempList:sleepListTemp) {
					Log.d(TAG, "最终分割数据值");
					if(datedataFrourList.size()>=3){
						if(tempList.getMeasuredate().substring(0, 10).
								equals(datedataFrourList.get(0).substring(0, 10))){
							if(sleep_zero==null){
								sleep_zero=tempList;
							}
						}
						if(tempList.getMeasuredate().substring(0, 10).
								equals(datedataFrourList.get(1).substring(0, 10))){
							if(sleep_one==null){
								sleep_one=tempList;
							}
						}
						if(tempList.getMeasuredate().substring(0, 10).
								equals(datedataFrourList.get(2).substring(0, 10))){
							if(sleep_two==null){
								sleep_two=tempList;
							}
						}
					}else if(datedataFrourList.size()==2){
						if(tempList.getMeasuredate().substring(0, 10).
								equals(datedataFrourList.get(0).substring(0, 10))){
							if(sleep_zero==null){
								sleep_zero=tempList;
							}
						}
						if(tempList.getMeasuredate().substring(0, 10).
								equals(datedataFrourList.get(1).substring(0, 10))){
							if(sleep_one==null){
								sleep_one=tempList;
							}
						}
					}else if(datedataFrourList.size()==1){
						if(tempList.getMeasuredate().substring(0, 10).
								equals(datedataFrourList.get(0).substring(0, 10))){
							if(sleep_zero==null){
								sleep_zero=tempList;
							}
						}
					}
				}
				if(sleep_zero!=null){
					listAlls.add(sleep_zero);
				}
				if(sleep_one!=null){
					listAlls.add(sleep_one);
				}
				if(sleep_two!=null){
					listAlls.add(sleep_two);
				}
			}
		}

	}

	/**
	 * 将睡眠数据按周期合并后加入listAlls
	 */
	private void addSleepToList(List<MainDataList> sleep,long[] sleepTimeTemp) {
		Log.d("ZAC", "sleepTimeTemp"+sleepTimeTemp[2]);
		if(sleep.size()>0){
			Map<String, Long> splitTime=new HashMap<String, Long>();
			String datetemp=null;
			long secof2PersonTemp=0;
			long secofsleep=0;
			long secofsleepLight=0;
			long secofsleepDeep=0;
			long secofsleepTurn_over=0;
			int i=0;
			for(;i<sleep.size();i++){
				String datestr=(sleep.get(i).getMeasuredate());
				long secof2Person= TimeUtils.String2Stamp(datestr);
				if(secof2Person>=sleepTimeTemp[2]-sleepTimeTemp[1]){
					
					if(secof2PersonTemp==0||secof2Person<secof2PersonTemp+36000L){// 与上一条相隔不足10小时视为同一睡眠周期
						secof2PersonTemp=secof2Person;
						if((sleep.get(i).getMeasureData()).length()<10){
							secofsleep += Long.valueOf(sleep.get(i).getMeasureData());
						}
						
						String measureType = sleep.get(i).measuretype;
						if (measureType.equals(getString(R.string.str_Measuresleep_light))) {
							secofsleepLight += Long.valueOf(sleep.get(i).getMeasureData());
						} else if (measureType.equals(getString(R.string.str_Measuresleep_deep))) {
							secofsleepDeep += Long.valueOf(sleep.get(i).getMeasureData());
						} else if (measureType.equals(getString(R.string.str_Measuresleep_turnover))) {
							secofsleepTurn_over++;
						}
						datetemp=datestr;
						
					}else{
						splitTime=new HashMap<String, Long>();
						MainDataList newListTemp=new MainDataList();
						newListTemp.setMeasureData(TimeUtils.secToTime(secofsleep));
						newListTemp.setMeasuretype("Sleep");
						if(datetemp!=null){//防止有个别没有时间的睡眠周期
							newListTemp.setMeasuredate(datetemp);
						}
						listAlls.add(newListTemp);
						splitTime.put(Constant.WEKUP, secofsleepTurn_over);
						splitTime.put(Constant.DEEPSLEEP, secofsleepDeep);
						splitTime.put(Constant.LIGHTSLEEP, secofsleepLight);
						sleepDateAllmap.put(sleep.get(i-1).getMeasuredate(), splitTime);
						if((sleep.get(i).getMeasureData()).length()<10){
							secofsleep = Long.valueOf(sleep.get(i).getMeasureData());
						}else{
							secofsleep =0;
						}
						
						String measureType = sleep.get(i).measuretype;
						if (measureType.equals(getString(R.string.str_Measuresleep_light))) {
							secofsleepLight = Long.valueOf(sleep.get(i).getMeasureData());
							secofsleepDeep =0;
							secofsleepTurn_over=0;
						} else if (measureType.equals(getString(R.string.str_Measuresleep_deep))) {
							secofsleepDeep = Long.valueOf(sleep.get(i).getMeasureData());
							secofsleepTurn_over=0;
							secofsleepLight =0;
						} else if (measureType.equals(getString(R.string.str_Measuresleep_turnover))) {
							secofsleepDeep=0;
							secofsleepLight =0;
							secofsleepTurn_over=1;
						}else{
							secofsleepDeep=0;
							secofsleepLight =0;
							secofsleepTurn_over=0;
						}
						datetemp=datestr;
						secof2PersonTemp=secof2Person;
						
					}
				}
				
			}
			if(i==sleep.size()&&i!=0){
				splitTime=new HashMap<String, Long>();
				MainDataList newListTemp=new MainDataList();
				newListTemp.setMeasureData(TimeUtils.secToTime(secofsleep));
				newListTemp.setMeasuretype("Sleep");
				if(datetemp!=null){//防止有个别没有时间的睡眠周期
					newListTemp.setMeasuredate(datetemp);
				}
				splitTime.put(Constant.WEKUP, secofsleepTurn_over);
				splitTime.put(Constant.DEEPSLEEP, secofsleepDeep);
				splitTime.put(Constant.LIGHTSLEEP, secofsleepLight);
				listAlls.add(newListTemp);
				sleepDateAllmap.put(newListTemp.getMeasuredate(), splitTime);
			}
		}
		
	}

	/**
	 * 好友主页：取第num条睡眠记录作为最新睡眠
	 * 
	 * @param num
	 */
	private void compareSleep2(int num) {
		Log.d("ZAB", "compareSleep2----》num=" + num);
		// The size check runs before the null check, so GlobalData.mSleepDominList must be
		// non-null; an index past the end leaves the header unchanged.
		if (num >= GlobalData.mSleepDominList.size()) {
			return;
		}
		if (GlobalData.mSleepDominList != null && GlobalData.mSleepDominList.size() != 0) {
			String sleepTime = GlobalData.mSleepDominList.get(num).getSleepTime();
			long sleepDeep = GlobalData.mSleepDominList.get(num).getSleepDeep();
			long sleepLight = GlobalData.mSleepDominList.get(num).getSleepLight();
			// Turns "yyyy-MM-dd HH:mm..." into "dd/MM|HH:mm", so sleepTime must be at least 16
			// characters.
			mainNewestArrayTime[5] = sleepTime.substring(8, 10) + "/"
					+ sleepTime.substring(5, 7) + "|"
					+ sleepTime.substring(11, 16);
			mainNewestArrayListString[6] = "" + sleepDeep;
			// Total minutes are formatted as zero-padded HH:mm; light 400 plus deep 95 gives 495,
			// which is 8 h 15 min, "08:15".
			long sleepTotal = sleepLight + sleepDeep;
			long hours = sleepTotal / 60;
			long minutes = sleepTotal % 60;
			String sleepTimeStr = (hours < 10 ? "0" + hours : "" + hours) + ":"
					+ (minutes < 10 ? "0" + minutes : "" + minutes);
			mainNewestArrayListString[7] = sleepTimeStr;
			sleepDeepFloat = sleepDeep;
			sleepLightFloat = sleepLight;
			// The wake-up value always comes from entry 0, whichever entry num selects.
			wakeUpTimeInt = (int) GlobalData.mSleepDominList.get(0).getWakeUpTime();
		}
	}

	/**
	 * 比较浅睡与深睡的最新记录，统计最近一次睡眠
	 * 
	 * @param sleepLightList
	 * @param sleepDeepList
	 */
	private void compareSleep(List<Person> sleepLightList, List<Person> sleepDeepList) {
		// Takes the newest light and deep records (element 0 of each list), uses the later one as
		// the reference, and sums every stored light and deep row for which compareTheTime2 with
		// that reference returns 1. Index 6 gets the deep sum as float text (for example "90.0")
		// and index 7 the total as HH:mm; light 300 and deep 90 give 390, "06:30". When both
		// references are 0, only a log is written.
		if (dbManager != null) {
			List<Person> sleepLightAll = dbManager.queryFromType("" + GlobalData.USER_ID, "SLEEP LIGHT");
			List<Person> sleepDeepAll = dbManager.queryFromType("" + GlobalData.USER_ID, "SLEEP DEEP");
			String deepDate = null;
			String lightDate;
			if (sleepLightList != null && sleepLightList.size() != 0) {
				lightDate = sleepLightList.get(0).measuredate;
			} else {
				lightDate = null;
			}
			if (sleepDeepList != null && sleepDeepList.size() != 0) {
				deepDate = sleepDeepList.get(0).measuredate;
			}
			long sleepLightLong;
			if (lightDate != null) {
				sleepLightLong = TimeUtils.String2Stamp(lightDate);
			} else {
				sleepLightLong = 0;
			}
			long sleepDeepLong;
			if (deepDate != null) {
				sleepDeepLong = TimeUtils.String2Stamp(deepDate);
			} else {
				sleepDeepLong = 0;
			}
			if (sleepDeepLong > sleepLightLong) {
				sleepDataDate = deepDate.split(" ")[0];
				Log.d("ZAB", sleepDataDate + ">>>>>>>>");
				mainNewestArrayTime[5] = deepDate.substring(8, 10) + "/"
						+ deepDate.substring(5, 7) + "|"
						+ deepDate.substring(11, 16);
				float lightSum = 0;
				for (int i = 0; i < sleepLightAll.size(); i++) {
					if (!"".equals(sleepLightAll.get(i).measureData) && sleepLightAll.get(i).measureData != null
							&& !"".equals(sleepLightAll.get(i).measuredate) && sleepLightAll.get(i).measuredate != null
							&& DetailSleepFragment.compareTheTime2(sleepLightAll.get(i).measuredate, deepDate) == 1) {
						lightSum += Float.parseFloat(sleepLightAll.get(i).measureData);
					}
				}
				float deepSum = 0;
				for (int i = 0; i < sleepDeepAll.size(); i++) {
					if (!"".equals(sleepDeepAll.get(i).measureData) && sleepDeepAll.get(i).measureData != null
							&& !"".equals(sleepDeepAll.get(i).measuredate) && sleepDeepAll.get(i).measuredate != null
							&& DetailSleepFragment.compareTheTime2(sleepDeepAll.get(i).measuredate, deepDate) == 1) {
						deepSum += Float.parseFloat(sleepDeepAll.get(i).measureData);
					}
				}
				mainNewestArrayListString[6] = "" + deepSum;
				float sleepTotal = lightSum + deepSum;
				long hours = (long) (sleepTotal / 60.0F);
				long minutes = (long) (sleepTotal % 60.0F);
				String sleepTimeStr = (hours < 10 ? "0" + hours : "" + hours) + ":"
						+ (minutes < 10 ? "0" + minutes : "" + minutes);
				mainNewestArrayListString[7] = sleepTimeStr;
			} else if (sleepLightLong > sleepDeepLong) {
				sleepDataDate = lightDate.split(" ")[0];
				mainNewestArrayTime[5] = lightDate.substring(8, 10) + "/"
						+ lightDate.substring(5, 7) + "|"
						+ lightDate.substring(11, 16);
				float lightSum = 0;
				for (int i = 0; i < sleepLightAll.size(); i++) {
					if (DetailSleepFragment.compareTheTime2(sleepLightAll.get(i).measuredate, lightDate) == 1) {
						lightSum += Float.parseFloat(sleepLightAll.get(i).measureData);
					}
				}
				float deepSum = 0;
				for (int i = 0; i < sleepDeepAll.size(); i++) {
					if (DetailSleepFragment.compareTheTime2(sleepDeepAll.get(i).measuredate, lightDate) == 1) {
						deepSum += Float.parseFloat(sleepDeepAll.get(i).measureData);
					}
				}
				mainNewestArrayListString[6] = "" + deepSum;
				float sleepTotal = lightSum + deepSum;
				long hours = (long) (sleepTotal / 60.0F);
				long minutes = (long) (sleepTotal % 60.0F);
				String sleepTimeStr = (hours < 10 ? "0" + hours : "" + hours) + ":"
						+ (minutes < 10 ? "0" + minutes : "" + minutes);
				mainNewestArrayListString[7] = sleepTimeStr;
			} else if (sleepDeepLong == sleepLightLong && sleepDeepLong != 0 && sleepLightLong != 0) {
				sleepDataDate = lightDate.split(" ")[0];
				mainNewestArrayTime[5] = deepDate.substring(8, 10) + "/"
						+ deepDate.substring(5, 7) + "|"
						+ deepDate.substring(11, 16);
				float lightSum = 0;
				for (int i = 0; i < sleepLightAll.size(); i++) {
					if (DetailSleepFragment.compareTheTime2(sleepLightAll.get(i).measuredate, deepDate) == 1) {
						lightSum += Float.parseFloat(sleepLightAll.get(i).measureData);
					}
				}
				float deepSum = 0;
				for (int i = 0; i < sleepDeepAll.size(); i++) {
					if (DetailSleepFragment.compareTheTime2(sleepDeepAll.get(i).measuredate, deepDate) == 1) {
						deepSum += Float.parseFloat(sleepDeepAll.get(i).measureData);
					}
				}
				mainNewestArrayListString[6] = "" + deepSum;
				float sleepTotal = lightSum + deepSum;
				long hours = (long) (sleepTotal / 60.0F);
				long minutes = (long) (sleepTotal % 60.0F);
				String sleepTimeStr = (hours < 10 ? "0" + hours : "" + hours) + ":"
						+ (minutes < 10 ? "0" + minutes : "" + minutes);
				mainNewestArrayListString[7] = sleepTimeStr;
			} else {
				Log.d("sqs", " 为000sleepDeepLong = " + sleepDeepLong
						+ ", 为000sleepLightLong = " + sleepLightLong);
			}
		}
	}

	private void newQueryMainNewestData() {
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		String dateStr = sdf2.format(new Date());
		if (dbManager != null) {
		}
	}

	/**
	 * 查首页的数据
	 */
	private void queryMainNewestData() {
		// Rows are loaded only on a friend page, through queryFromOneType with 1, so on the user's
		// own page every list stays empty and only the sleep step below can change the header.
		List<Person> bpListPerson = new ArrayList<Person>();
		List<Person> heartListPerson = new ArrayList<Person>();
		List<Person> breathListPerson = new ArrayList<Person>();
		List<Person> moodListPerson = new ArrayList<Person>();
		List<Person> fatigueListPerson = new ArrayList<Person>();
		List<Person> sleepListPerson = new ArrayList<Person>();
		List<Person> sleepDeepListPerson = new ArrayList<Person>();
		List<Person> stepsListPerson = new ArrayList<Person>();
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		String dateStr = sdf2.format(new Date());
		if (dbManager != null) {

			if (GlobalData.isFriendMainPage) {// 好友
				bpListPerson = dbManager.queryFromOneType((GlobalData.USER_ID + ""),
						"Blood Pressure",1);
				heartListPerson = dbManager.queryFromOneType((GlobalData.USER_ID + ""),
						"Heart Rate",1);
				breathListPerson = dbManager.queryFromOneType((GlobalData.USER_ID + ""),
						"Breath Rate",1);
				moodListPerson = dbManager.queryFromOneType((GlobalData.USER_ID + ""),
						"Mood",1);
				fatigueListPerson = dbManager.queryFromOneType((GlobalData.USER_ID + ""),
						"Fatigue",1);
				stepsListPerson = dbManager.queryFromOneType((GlobalData.USER_ID + ""), "Steps",1);
				 sleepListPerson = dbManager.queryFromOneType((GlobalData.USER_ID + ""), "SLEEP LIGHT",1);
				 sleepDeepListPerson = dbManager.queryFromOneType((GlobalData.USER_ID + ""), "SLEEP DEEP",1);
			}

			if (GlobalData.isFriendMainPage) {
				compareSleep2(0);
			} else {
				compareSleep(sleepListPerson, sleepDeepListPerson);
			}
			// dateStr2 carries over between types: when a row's date is null, that type gets the
			// time formatted for the type before it, or the placeholder.
			String dateStr2 = "00/00|00:00";

			// Blood pressure and heart rate read the last element of their lists, while the other
			// types read the first.
			if (bpListPerson != null && bpListPerson.size() != 0) {
				if (bpListPerson.get(bpListPerson.size() - 1).measureData != null) {
					// The blood pressure value must contain "/", or split()[1] throws
					// ArrayIndexOutOfBoundsException.
					mainNewestArrayListString[0] = bpListPerson.get(
							bpListPerson.size() - 1).measureData.split("/")[0];
					mainNewestArrayListString[1] = bpListPerson.get(
							bpListPerson.size() - 1).measureData.split("/")[1];
					String measuredate = bpListPerson.get(bpListPerson.size() - 1).measuredate;
					if (measuredate != null) {
						dateStr2 = measuredate.substring(8, 10) + "/"
								+ measuredate.substring(5, 7) + "|"
								+ measuredate.substring(11, 16);
					}
					mainNewestArrayTime[0] = dateStr2;
				}
			}
			if (heartListPerson != null && heartListPerson.size() != 0) {
				if (heartListPerson.get(heartListPerson.size() - 1).measureData != null) {
					mainNewestArrayListString[2] = heartListPerson
							.get(heartListPerson.size() - 1).measureData;

					String measuredate = heartListPerson
							.get(heartListPerson.size() - 1).measuredate;
					if (measuredate != null) {
						dateStr2 = measuredate.substring(8, 10) + "/"
								+ measuredate.substring(5, 7) + "|"
								+ measuredate.substring(11, 16);
					}
					mainNewestArrayTime[1] = dateStr2;
				}
			}
			if (breathListPerson != null && breathListPerson.size() != 0) {
				if (breathListPerson.get(0).measureData != null) {
					mainNewestArrayListString[3] = breathListPerson.get(0).measureData;
					String measuredate = breathListPerson.get(0).measuredate;
					if (measuredate != null) {
						dateStr2 = measuredate.substring(8, 10) + "/"
								+ measuredate.substring(5, 7) + "|"
								+ measuredate.substring(11, 16);
					}
					mainNewestArrayTime[2] = dateStr2;
				}
			}
			if (moodListPerson != null && moodListPerson.size() != 0) {
				if (moodListPerson.get(0).measureData != null) {
					mainNewestArrayListString[4] = moodListPerson.get(0).measureData;
					String measuredate = moodListPerson.get(0).measuredate;
					if (measuredate != null) {
						dateStr2 = measuredate.substring(8, 10) + "/"
								+ measuredate.substring(5, 7) + "|"
								+ measuredate.substring(11, 16);
					}
					mainNewestArrayTime[3] = dateStr2;
				}
			}
			if (fatigueListPerson != null && fatigueListPerson.size() != 0) {
				if (fatigueListPerson.get(0).measureData != null) {
					mainNewestArrayListString[5] = fatigueListPerson.get(0).measureData;
					String measuredate = fatigueListPerson.get(0).measuredate;
					if (measuredate != null) {
						dateStr2 = measuredate.substring(8, 10) + "/"
								+ measuredate.substring(5, 7) + "|"
								+ measuredate.substring(11, 16);
					}
					mainNewestArrayTime[4] = dateStr2;
				}
			}

			if (stepsListPerson != null && stepsListPerson.size() != 0) {
				if (stepsListPerson.get(0).measureData != null) {
					mainNewestArrayListString[8] = stepsListPerson.get(0).measureData;

					// Index 9 is the step count times 0.762, so 1000 steps gives "762.0";
					// Float.parseFloat throws NumberFormatException on non-numeric step text.
					float readlDistance = Float.parseFloat(stepsListPerson
							.get(0).measureData);
					double dis = 0.762 * readlDistance;
					float realdis = (float) dis;
					mainNewestArrayListString[9] = realdis + "";

					String measuredate = stepsListPerson.get(0).measuredate;
					if (measuredate != null) {
						dateStr2 = measuredate.substring(8, 10) + "/"
								+ measuredate.substring(5, 7) + "|"
								+ measuredate.substring(11, 16);
					}
					mainNewestArrayTime[6] = dateStr2;
					mainNewestArrayTime[7] = dateStr2;
				}
			}
		}

	}

	/**
	 * 查询最近的日期
	 * 
	 * @return
	 */
	private ArrayList<String> queryDate() {
		List<String> datedata = new ArrayList<String>() {
			private static final long serialVersionUID = 1L;

		};
		ArrayList<String> datedataFrour = new ArrayList<String>() {
			private static final long serialVersionUID = 1L;

		};
		if (dbManager != null) {
			List<Person> persons = new ArrayList<Person>();
			persons = dbManager.query("" + GlobalData.USER_ID);

			for (Person person : persons) {
				datedata.add(person.measuredate);
			}
			Log.v(TAG, "sqlite datadate1:" + datedata.toString());

			for (int i = 0; i < datedata.size(); i++) {
				for (int j = i + 1; j < datedata.size(); j++) {
					if (datedata
							.get(i)
							.substring(0, 10)
							.equals(datedata.get(j).substring(0, 10))) {
						datedata.remove(i);
						i--;
						break;
					}
				}
			}
			Log.v(TAG, "sqlite datadate2:" + datedata.toString());

			Collections.sort(datedata, new MyComparator());

			for (int i = 0; i < datedata.size(); i++) {
				if (datedataFrour.size() == 3) {
					Log.i(TAG, "时间 = " + datedataFrour.get(0) + " "
							+ datedataFrour.get(1) + " " + datedataFrour.get(2));
					break;
				}
				String string = datedata.get(i).substring(0, 10);
				datedataFrour.add(string);
			}
		}
		return datedataFrour;
	}

	@Override
	public void onClick(View v) {
		// Each measurement button needs GlobalData.status_Connected. It broadcasts the connected
		// action (which this fragment's receiver also hears and shows as connected), sends the
		// device command, and on success opens the matching measure fragment with its KEY argument
		// and MainActivity flag; otherwise it shows a toast.
		switch (v.getId()) {
		case R.id.iv_mainactbottom_all:
			if (GlobalData.status_Connected) {
				BleServiceHelper.sendBroadcast(getActivity(), "com.braveto.w22.ACTION_GATTS_CONN_SUCCES",
						true);
				boolean isok = startMeasureAllInit();
				if (isok) {
					newContent = new FragmentAllMeasure();
					Bundle arg = new Bundle();
					arg.putString("KEY", "MAIN_FLAG_ALL");
					newContent.setArguments(arg);

					GlobalData.isMain=false;
					MainActivity.isALLINONE=true;
					switchFragment(newContent, getResources().getString(
							R.string.measureblood), false);
				} else {
					UIToastUtil.setToast(mActivity, mActivity.getResources().
							getString(R.string.str_measurementfailed));
				}
			} else {

				UIToastUtil
						.setToast(mActivity, mActivity.getResources().
								getString(R.string.ble_connect_status_ble_nolinkble));
			}

			break;
		case R.id.iv_mainactbottom_bp:
			if (GlobalData.status_Connected) {
				BleServiceHelper.sendBroadcast(getActivity(),"com.braveto.w22.ACTION_GATTS_CONN_SUCCES",
						true);
				boolean isok = startMeasureBpInit();
				if (isok) {
					newContent = new FragmentBpMeasure();
					Bundle arg = new Bundle();
					arg.putString("KEY", "MAIN_FLAG_BP");
					newContent.setArguments(arg);
					GlobalData.isMain=false;
					MainActivity.isBp=true;
					switchFragment(newContent, getResources().getString(
							R.string.measureblood), false);
				} else {
					UIToastUtil
							.setToast(mActivity, mActivity.getResources().
									getString(R.string.str_measurementfailed));
				}
			} else {

				UIToastUtil
						.setToast(mActivity, 
								mActivity.getResources().getString(R.string.ble_connect_status_ble_nolinkble));
			}
			break;
		case R.id.iv_mainactbottom_breath:
			if (GlobalData.status_Connected) {
				BleServiceHelper.sendBroadcast(getActivity(),"com.braveto.w22.ACTION_GATTS_CONN_SUCCES",
						true);
				boolean isok = startMeasureBreathInit();
				if (isok) {
					newContent = new FragmentBrMeasure();
					Bundle arg = new Bundle();
					arg.putString("KEY", "MAIN_FLAG_BR");
					newContent.setArguments(arg);
					GlobalData.isMain=false;
					MainActivity.isBr=true;
					switchFragment(newContent, getResources().getString(
							R.string.measurebreath), false);
				} else {
					UIToastUtil
							.setToast(mActivity, mActivity.getResources().
									getString(R.string.str_measurementfailed));
				}
			} else {

				UIToastUtil
				.setToast(mActivity, mActivity.getResources().
							getString(R.string.ble_connect_status_ble_nolinkble));
			}
			break;
		case R.id.iv_mainactbottom_hrv:
			if (GlobalData.status_Connected) {
				BleServiceHelper.sendBroadcast(getActivity(),"com.braveto.w22.ACTION_GATTS_CONN_SUCCES",
						true);
				boolean isok = startMeasureHrInit();
				if (isok) {

					newContent = new FragmentHrMeasure();
					Bundle arg = new Bundle();
					arg.putString("KEY", "MAIN_FLAG_HR");
					newContent.setArguments(arg);
					GlobalData.isMain=false;
					MainActivity.isHr=true;
					switchFragment(newContent, getResources().getString(
							R.string.measurehr), false);
				} else {
					if (mActivity != null)
						UIToastUtil
								.setToast(mActivity, mActivity.getResources().
										getString(R.string.str_measurementfailed));
				}
			} else {
				if (mActivity != null)
					UIToastUtil.setToast(mActivity, mActivity.getResources().
							getString(R.string.ble_connect_status_ble_nolinkble));
			}

			break;
		case R.id.iv_mainactbottom_mf:
			if (GlobalData.status_Connected) {
				BleServiceHelper.sendBroadcast(getActivity(),"com.braveto.w22.ACTION_GATTS_CONN_SUCCES",
						true);
				boolean isok = startMeasureMFInit();
				if (isok) {
					newContent = new FragmentMFMeasure();
					Bundle arg = new Bundle();
					arg.putString("KEY", "MAIN_FLAG_MF");
					newContent.setArguments(arg);
					GlobalData.isMain=false;
					MainActivity.isMF=true;
					switchFragment(newContent, getResources().getString(
							R.string.measuremoodfatigue), false);
				} else {
					UIToastUtil
							.setToast(mActivity, mActivity.getResources().
									getString(R.string.str_measurementfailed));
				}
			} else {
				UIToastUtil
						.setToast(mActivity, mActivity.getResources().
								getString(R.string.ble_connect_status_ble_nolinkble));
			}

			break;
		// Always opens the add-user screen; the limit is applied by vipStatus enabling or
		// disabling this button.
		case R.id.main_activity_title_add_friend:
			WeCareAddUserFragment mFragment = new WeCareAddUserFragment();
			GlobalData.isMain=false;
			MainActivity.isMysetting=true;
			switchFragment(mFragment, null, false);
			break;
		case R.id.main_activity_title_pop_name:
			// Without a network nothing happens; the popup lists frendsInfos, which stays null
			// until the friend list response has been handled.
			if (NetConnectUtil.isNetworkAvailable(getActivity())) {
				mPopWindowHelper = new PopWindowHelper(frendsInfos, getActivity());
				if (getActivity() != null) {
					mPopWindowHelper.createPopWindow(getActivity(), v);
				}
				mPopWindowHelper.setFriendDataListListener(this);
			}

			break;
		default:
			break;
		}
	}

	/*
	 * ============================change fragment===========================
	 * ====================
	 */
	private void switchFragment(Fragment fragment, String title,
			Boolean addToBackStack) {
		// Does nothing when there is no activity or it is not a MainActivity; the title argument
		// is not passed on.
		if (mActivity == null) {
			return;
		}

		if (mActivity instanceof MainActivity) {
			MainActivity mActivityy = (MainActivity) mActivity;
			mActivityy.switchConent(fragment, addToBackStack);
		}
	}

	/**
	 * change fragment end
	 * 
	 */

	private static IntentFilter makeGattUpdateIntentFilter() {
		// Connection-state actions, the SOS actions, "Refresh" and location-provider changes are
		// all delivered to Receiver.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.braveto.w22.ACTION_GATT_CONNING");
		intentFilter.addAction("com.braveto.w22.ACTION_GATTS_CONN_SUCCES");
		intentFilter.addAction("com.braveto.w22.ACTION_GATT_SEARCH");
		intentFilter.addAction("com.braveto.w22.ACTION_GATT_CLOSED");

		intentFilter.addAction("com.braveto.w22.BLE_SOS");
		intentFilter.addAction("com.braveto.w22.BLE_SOS_REQUEST_OK");
		intentFilter.addAction("com.braveto.w22.BLE_SOS_REQUEST_FAIL");

		intentFilter.addAction("Refresh");
		intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
		return intentFilter;
	}

	/**
	 * Created with the fragment and registered in onCreateView. Every action, the SOS ones
	 * included, ends by re-reading GPS state, so the location indicator updates on any broadcast.
	 */
	private final BroadcastReceiver Receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.braveto.w22.ACTION_GATTS_CONN_SUCCES".equals(action)) {
				tv_show_status.setText(getString(R.string.ble_connect_status_connected));
				main_activity_second_title_icon_conn.setImageResource(R.drawable.main_newest_connection_2);
			} else if ("com.braveto.w22.ACTION_GATT_SEARCH".equals(action)) {
				main_activity_second_title_icon_conn.setImageResource(R.drawable.main_newest_connection_1);
				if (PrefUtils.getString(mActivity, "Target", "").equals("")) {
					tv_show_status.setText(getStatusText());
				} else {
					tv_show_status.setText(getString(R.string.ble_connect_status_search_target));
				}
			} else if ("com.braveto.w22.ACTION_GATT_CONNING".equals(action)) {
				main_activity_second_title_icon_conn.setImageResource(R.drawable.main_newest_connection_1);
				tv_show_status.setText(getString(R.string.ble_connect_status_connecting));
			} else if ("com.braveto.w22.ACTION_GATT_CLOSED".equals(action)) {
				main_activity_second_title_icon_conn.setImageResource(R.drawable.main_newest_connection_1);
				tv_show_status.setText(getString(R.string.ble_connect_status_ble_off));
			}else if ("Refresh".equals(action)) {
				// "Refresh" reloads data through initData.
				initData();
			}
			LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			onGpsStatusChanged(gps);
		}

		private void onGpsStatusChanged(boolean gps) {
			if (gps){
				main_activity_second_title_icon_location.setImageResource(R.drawable.main_newest_location_2);
				main_activity_second_title_location_status.setText(getString(R.string.main_activity_localization_success));
			}else{
				main_activity_second_title_icon_location.setImageResource(R.drawable.main_newest_location_1);
				main_activity_second_title_location_status.setText(getString(R.string.main_activity_localization));
			}
		}

	};

	@Override
	public void onResume() {
		super.onResume();

		isMainFragment = true;
		Log.i(getTag(), "Maincontentfragment   onresume");
		GlobalData.isMainFragment = true;
		// Lets a finished local load post SHOW3DATY; onDestroy clears it again.
		isALive = true;
	}

	/**
	 * 开始测量心率
	 * 
	 * @return
	 */
	private boolean startMeasureHrInit() {
		// Returns true only when the device command returns 1; any other value makes onClick show
		// the measurement-failed toast.
		int hrint = 1;
		hrint = WriteToDevice.measureHr(mActivity);
		if (hrint == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 开始测量血压
	 * 
	 * @return
	 */
	private boolean startMeasureBpInit() {
		// Same rule for the blood pressure command: only 1 counts as started.
		int bpint = 1;
		bpint = WriteToDevice.measureBp(mActivity);
		if (bpint == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 开始一键测量
	 * 
	 * @return
	 */
	private boolean startMeasureAllInit() {
		// Same rule for the measure-all command (measurePW).
		int allint = 1;
		allint = WriteToDevice.measurePW(mActivity);
		if (allint == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 测呼吸率
	 * 
	 * @return
	 */
	private boolean startMeasureBreathInit() {
		// Same rule for the breath rate command.
		int breathint = 1;
		breathint = WriteToDevice.measureBr(mActivity);
		if (breathint == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 测mf
	 * 
	 * @return
	 */
	private boolean startMeasureMFInit() {
		// Same rule for the mf command.
		int MFint = 1;
		MFint = WriteToDevice.measureMF(mActivity);
		if (MFint == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 去掉睡眠分段数据以及被禁用的血压、心电数据
	 */
	private void convertSleepData() {
		// Removes rows on the first three days whose type equals the localized light, deep or
		// turn-over strings. On the user's own page it also removes blood pressure or ECG rows
		// when that type is disabled, and then sorts. listAlls must be non-null, because the final
		// sort runs even when the guard fails.
		if (listAlls != null && listAlls.size() != 0
				&& datedataFrourList != null && datedataFrourList.size() != 0) {
			for (int i = 0; i < listAlls.size(); i++) {
				MainDataList mainDataList = listAlls.get(i);
				String str=mainDataList.measuredate;
				if(str!=null&&!"".equals(str)){
					if ((datedataFrourList.size() > 0 && mainDataList.measuredate
							.substring(0, 10).equals(
									datedataFrourList.get(0)))
							|| (datedataFrourList.size() > 1 && mainDataList.measuredate
									.substring(0, 10).equals(
											datedataFrourList.get(1)))
							|| (datedataFrourList.size() > 2 && mainDataList.measuredate
									.substring(0, 10).equals(
											datedataFrourList.get(2)))) {

						Log.i(TAG, "measureData"+mainDataList.measureData);
						Log.v(TAG, "measuretype"+mainDataList.measuretype);
						Log.d(TAG, "measuredate"+mainDataList.measuredate);
						if (getActivity() != null
								&& mainDataList.measuretype.equals(getResources().
										getString(R.string.str_Measuresleep_light))) {
							// Stepping i back after a removal re-reads the element that moved into
							// slot i, so no row is skipped.
							listAlls.remove(i);
							i--;
						}
						if (getActivity() != null
								&& mainDataList.measuretype.equals(getString(R.string.str_Measuresleep_deep))) {
							listAlls.remove(i);
							i--;
						}
						if (getActivity() != null
								&& mainDataList.measuretype.equals(getString(R.string.str_Measuresleep_turnover))) {
							listAlls.remove(i);
							i--;
						}
					}
				}
			}
			if (!GlobalData.isFriendMainPage) {
				if (!GlobalData.ENABLE_BP || !GlobalData.ENABLE_ECG) {// 有一个以上的测量值被禁止了
					for (int i = 0; i < listAlls.size(); i++) {
						MainDataList mainDataList = listAlls.get(i);
						if (mainDataList.getMeasuretype().equals("Blood Pressure") && !GlobalData.ENABLE_BP) {
							listAlls.remove(i);
							i--;
						}
						if (mainDataList.getMeasuretype().equals("ECG") && !GlobalData.ENABLE_ECG) {
							listAlls.remove(i);
							i--;
						}

					}
				}

			}
		}
		
		if (listAlls.size() > 1) {
			Collections.sort(listAlls, new MainDataListComparator());
		}

	}

	/**
	 * 保存数据到本地
	 */
	private void saveData2DB() {
		if (!GlobalData.isFriendMainPage) {
			// On the user's own page the list is reversed in place before storing, and that order
			// carries into convertSleepData's input.
			Collections.reverse(listAlls);
		}
		dbManager = new DBManager(mActivity);
		// Rows stored for GlobalData.USER_ID are replaced. getFriendDataList sets that id to the
		// friend's before calling, so friend rows replace only the friend's rows.
		dbManager.deleteOldPerson("" + GlobalData.USER_ID);
		ArrayList<Person> persons = new ArrayList<Person>();
		for (MainDataList mainDataList : listAlls) {
			String timetemp = "";
			try {
				// "H:MM" sleep values are stored as minutes, for example "7:30" becomes 450. A
				// parse failure is caught and logged, and the raw value is stored instead.
				if (mainDataList.measuretype.equals("Sleep")&&mainDataList.measureData.contains(":")) {
					String[] sleeptimeTemp=mainDataList.measureData.split(":");
					long timetm=(Integer.valueOf(sleeptimeTemp[0])*60)+Integer.valueOf(sleeptimeTemp[1]);
					timetemp=timetm+"";
					Log.i(TAG, "Sleep 2TimeTemp");
				}
				if (mainDataList.measuretype.equals("SLEEP LIGHT")&&mainDataList.measureData.contains(":")) {
					String[] sleeptimeTemp=mainDataList.measureData.split(":");
					long timetm=(Integer.valueOf(sleeptimeTemp[0])*60)+Integer.valueOf(sleeptimeTemp[1]);
					timetemp=timetm+"";
					Log.i(TAG, "SLEEP LIGHT 2");
				}
				if (mainDataList.measuretype.equals("SLEEP DEEP")&&mainDataList.measureData.contains(":")) {
					String[] sleeptimeTemp=mainDataList.measureData.split(":");
					long timetm=(Integer.valueOf(sleeptimeTemp[0])*60)+Integer.valueOf(sleeptimeTemp[1]);
					timetemp=timetm+"";
					Log.i(TAG, "SLEEP DEEP 2");
				}
				if (mainDataList.measuretype.equals("TURN OVER")) {
					Log.i(TAG, "TURN OVER 2");
					timetemp=mainDataList.measureData;
				}
				if (mainDataList.measuretype.equals("Steps")) {
					Log.i(TAG, "有Steps = "+mainDataList.measuredate +" shuju --> " +mainDataList.measureData);
				}
				if (mainDataList.measuretype.equals("Heart Rate")) {
					Log.i("sqs", "Heart Rate 时间" +mainDataList.measuredate +" shuju --> " +mainDataList.measureData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(timetemp.equals("")){
				timetemp=mainDataList.getMeasureData();
			}
				// Each stored row also carries the current "Target" preference.
				Person person = new Person(GlobalData.USER_ID,
						mainDataList.getMeasuredate(),
						mainDataList.getMeasuretype(), timetemp,
						PrefUtils.getString(mActivity, "Target", ""));
				persons.add(person);
		}
		dbManager.add(persons);
	}

	@Override
	public void goToDetail(int item) {
		Intent intent = new Intent(mActivity, ChildMainClickDataActivity.class);
		switch (item) {
		case 1: // 最新心率
				intent.putExtra("title", "Heart Rate");

				intent.putExtra("date", mainNewestArrayTime[1]);
				intent.putExtra("data", mainNewestArrayListString[2]);
				startActivity(intent);
			break;
		case 2: // 最新血压
			if(!GlobalData.isFriendMainPage){//本人
				if(GlobalData.ENABLE_BP){
					intent.putExtra("title", "Blood Pressure");
						intent.putExtra("date", mainNewestArrayTime[0]);
						intent.putExtra("data", mainNewestArrayListString[0]+"/"+mainNewestArrayListString[1]);
					
				startActivity(intent);
				}
			}else{
				intent.putExtra("title", "Blood Pressure");
					intent.putExtra("date", mainNewestArrayTime[0]);
					intent.putExtra("data", mainNewestArrayListString[0]+"/"+mainNewestArrayListString[1]);
				
			startActivity(intent);
			}
			break;
		case 3: // 呼吸率
				intent.putExtra("title", "Breath Rate");

				intent.putExtra("date", mainNewestArrayTime[2]);
				intent.putExtra("data", mainNewestArrayListString[3]);
				startActivity(intent);
			break;
		case 4: // 情绪
				intent.putExtra("title", "Mood");

				intent.putExtra("date", mainNewestArrayTime[3]);
				intent.putExtra("data", mainNewestArrayListString[4]);
				startActivity(intent);
			break;
		case 5: // 疲劳度
				intent.putExtra("title", "Fatigue");
				intent.putExtra("date", mainNewestArrayTime[4]);
				intent.putExtra("data", mainNewestArrayListString[5]);
				startActivity(intent);
			break;
		case 6: // 睡眠
				intent.putExtra("title", "Sleep");
				intent.putExtra("date", mainNewestArrayTime[5]);
				intent
						.putExtra("isFriendData",
								GlobalData.isFriendMainPage);
				intent.putExtra("sleepDeep", sleepDeepFloat);
				intent.putExtra("sleepLight", sleepLightFloat);
				intent.putExtra("wakeUpTime", wakeUpTimeInt);
				intent.putExtra("dateday", sleepDataDate);
				startActivity(intent);
			break;
		case 7: // 步数
			intent.putExtra("title", "Steps");
			intent.putExtra("date", mainNewestArrayTime[6]);
			intent.putExtra("data", mainNewestArrayListString[8]);
			intent.putExtra("isFriendData",true);
			startActivity(intent);
			break;
		case 8: // 里程
			intent.putExtra("title", "Steps");
			intent.putExtra("date", mainNewestArrayTime[7]);
			intent.putExtra("data", mainNewestArrayListString[8]);
			intent.putExtra("isFriendData",true);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void goToTimeLine() {
		// Switches back to the user's own data, reloads it, and refreshes the friend list and the
		// header title.
		GlobalData.isFriendMainPage = false;
		initMainListData();
		// 点击timeline变成自己的数据
		main_activity_title_pop_name.setText(getActivity().getResources()
				.getString(R.string.main_activity_pop_name));
		main_activity_title_icon.setImageResource(R.drawable.wecare_detail_hours);
		getFriendNameData();
		mesureDate = "--/--";
		// The reset runs only when the last server fetch returned nothing (stored 0); the default
		// 10 keeps a never-set key from triggering it.
		if (PrefUtils.getInt(getActivity(), GET_MAIN_DATA_KEY, 10) == 0) {
			String mainNewestArrayListStringTEMP[] = { "--", "--", "--", "--",
					"--", "--", "--", "--", "--", "--" };
			mainNewestArrayListString = mainNewestArrayListStringTEMP;
			String mainNewestArrayTimeTEMP[] = { "00/00|00:00", "00/00|00:00",
					"00/00|00:00", "00/00|00:00", "00/00|00:00",
					"00/00|00:00", "00/00|00:00", "00/00|00:00" };
			mainNewestArrayTime = mainNewestArrayTimeTEMP;
			showMainDataInit(null,null);
			showMainDataUI();
		}
		
	}

	@Override
	public void onClickFriendName() {
		// Refreshes the header and shows one empty group until friend data arrives through
		// getFriendDataList.
		queryMainNewestData();
		showMainDataInit(null,null);
		showMainDataUI();
	}

	@Override
	public void getFriendDataList(CopyOnWriteArrayList<MainDataList> list,
			List<String> dateListString,int pos,List<SleepMainNewestDomin> aSleepDominlist) {
		// Clears the header and sleep fields first. An empty list shows the friend's name with an
		// empty group and clears the shared sleep list. Otherwise it publishes the lists to
		// GlobalData, switches GlobalData.USER_ID to the friend, and stores, converts and shows
		// the data in the same order as a server load.
		GlobalData.isFriendMainPage = true;
		listAlls = new CopyOnWriteArrayList<MainDataList>();
		datedataFrourList = new ArrayList<String>();
		mesureDate = "--/--";
		mainNewestArrayListString = new String[10];
		mainNewestArrayTime = new String[8];
		for (int i = 0; i < mainNewestArrayListString.length; i++) {
			mainNewestArrayListString[i] = "--";
		}
		for (int i = 0; i < mainNewestArrayTime.length; i++) {
			mainNewestArrayTime[i] = "00/00|00:00";
		}
		sleepDeepFloat = 0;
		sleepLightFloat = 0;
		sleepDataDate = null;
		wakeUpTimeInt = 0;
		if (list == null || list.size() == 0) { // 没数据也加载主页
			Log.d("sqs", "好友账号上数据为空....");
			setFriendName(pos); // 更新为朋友名字显示在界面上
			GlobalData.mSleepDominList.clear();
			showMainDataInit(null,null);
			showMainDataUI();
			return;
		}
		listAlls = list;
		// The cast requires the popup to pass an ArrayList.
		datedataFrourList = (ArrayList<String>) dateListString;

		// 全局变量赋值
		GlobalData.GlobalData_list = listAlls;
		GlobalData.GlobalData_datedata = datedataFrourList;
		GlobalData.mSleepDominList = aSleepDominlist;

		// frendsInfos must already be loaded, and pos must index into it; the int cast keeps only
		// the low 32 bits of the id.
		long userId = frendsInfos.get(pos).getUserId();
		Log.d("sqs", "好友的用户id friendId = " + userId);
		// 全局变量 friendId 存进数据库
		GlobalData.USER_ID = (int) userId;
		// 把好友数据存进来 本地数据库
		saveData2DB();
		convertSleepData();
		
		queryMainNewestData();
		showMainDataInit(list, datedataFrourList);
		showMainDataUI();

		setFriendName(pos); // 更新为朋友名字显示在界面上
	}

	private void getFriendNameData() {
		final String userId = PrefUtils.getString(getActivity(),
				"User_Info_UserId", "");
		// Requests up to 20 friends for the stored user id on a worker thread, passing the time
		// zone's raw offset and DST savings in a second map. The result, even null, is posted as
		// MYFRIENDDATA.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = null;
				Log.i("sqs", "开始主页获取好友信息: id = " + userId);
				if ("php".equals("php")) {// PHP获取好友列表

					TimeZone timeZone = TimeZone.getDefault();
					long TimeZoneOffset = timeZone.getRawOffset(); // 时区偏移值
					long DSTOffset = timeZone.getDSTSavings(); // 夏时制

					Map<String, String> map_param = NetWorkAccessTools
							.getParameterMap(new String[] { "time-zone",
									"time-dst" }, String
									.valueOf(TimeZoneOffset), String
									.valueOf(DSTOffset));
					Map<String, String> perMap = NetWorkAccessTools
							.getParameterMap(new String[] { "userId",
									"pageNumber", "pageSize" }, userId + "", "",
									"20");

					result = RestHelper.getInstance()
							.postCallWithHeader(
									getActivity(),
									HttpUtil.getPHPUrlWithAction(""),
									perMap,
									map_param);

				} else {// JAVA获取好友列表
					result = HttpUrlRequest.getInstance().ListFollowing(
							getActivity(), userId, "", "20",
							"friends/findfollowingbycondition.action");
				}

				Log.i("sqs", "主页获取好友信息" + result);
				Message msg = new Message();
				msg.what = MYFRIENDDATA;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void startRefreshData() {
		if(!GlobalData.isFriendMainPage){
			initMainListData();
		}
	}
	private void setFriendName(int pos) {
		// Shows the friend's remarks, then the name, then the no-name text, and sets the sex icon.
		// It copies the shown name and sex into GlobalData for initFriendListData; pos must be
		// within frendsInfos.
		if (frendsInfos != null && frendsInfos.size() != 0) {
			// 用户备注 > 用户昵称
			if (frendsInfos.get(pos).getRemarks() != null
					&& !"".equals(frendsInfos.get(pos).getRemarks())) {
				main_activity_title_pop_name.setText(MyUtil
						.unicodeToUtf8(frendsInfos.get(pos).getRemarks()));

			} else if (frendsInfos.get(pos).getName() != null
					&& !"".equals(frendsInfos.get(pos).getName())) {
				main_activity_title_pop_name.setText(MyUtil
						.unicodeToUtf8(frendsInfos.get(pos).getName()));

			} else {
				main_activity_title_pop_name.setText(getActivity()
						.getResources().getString(R.string.no_name));
			}
			if ("1".equals(frendsInfos.get(pos).getSex())) {// 朋友列表 1是男生
				main_activity_title_icon
						.setImageResource(R.drawable.icon_wecare_detail_top_man1);
			} else if ("2".equals(frendsInfos.get(pos).getSex())) {
				main_activity_title_icon
						.setImageResource(R.drawable.icon_wecare_detail_top_women1);
			} else {
				main_activity_title_icon
						.setImageResource(R.drawable.icon_wecare_detail_top_huiman1);
			}
			GlobalData.FRIEND_NAME = "" + main_activity_title_pop_name.getText();
			GlobalData.FRIEND_SEX = frendsInfos.get(pos).getSex();
		}
		
	}

}
