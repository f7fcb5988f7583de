/*
 * Hosts the main screen: a left sliding menu beside one content frame whose fragment switchConent
 * replaces in response to the bottom radio group, the top-left button, the back key, fragment
 * callbacks and broadcasts. The open screen is tracked by public static boolean flags; onClick and
 * dispatchKeyEvent test them in a fixed order and act on the first match, usually clearing it. One
 * receiver registered in onCreate turns Bluetooth service broadcasts into battery icons, bind and
 * not-found dialogs, firmware prompts and progress, and the skin calibration check. Link state
 * lives in shared GlobalData fields, which the lifecycle methods update and re-announce on resume.
 */
package com.braveto.w22.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.helolx.ble.BleServiceHelper;
import com.braveto.helolx.ble.LinkBleDevice;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.HumanDetectFragment;
import com.braveto.w22.adpter.PopSosDialog;
import com.braveto.w22.constant.EntitySosContact;
import com.braveto.w22.constant.FrendsDetailInfo;
import com.braveto.w22.db.NotificationDBHelper;
import com.braveto.w22.fragment.FragmentAllMeasure;
import com.braveto.w22.fragment.FragmentBpMeasure;
import com.braveto.w22.fragment.FragmentBrMeasure;
import com.braveto.w22.fragment.FragmentEcgMeasure;
import com.braveto.w22.fragment.FragmentHrMeasure;
import com.braveto.w22.fragment.FragmentMFMeasure;
import com.braveto.w22.fragment.FragmentOxygenMeasure;
import com.braveto.w22.fragment.FragmentTimelineMeasure;
import com.braveto.w22.fragment.FragmentUVMeasureNew;
import com.braveto.w22.fragment.LXCalibrationCallBack;
import com.braveto.w22.fragment.LXSkinCalibrationFragment;
import com.braveto.w22.fragment.LXSkinCalibrationMeasurementFragment;
import com.braveto.w22.fragment.MyMainLeftFragment;
import com.braveto.w22.fragment.MyMesureFragment;
import com.braveto.w22.fragment.MySettingsFragment;
import com.braveto.w22.fragment.NotificationFragment;
import com.braveto.w22.fragment.PluGinsDiaLogFragment;
import com.braveto.w22.fragment.detail.DetailStepFragment;
import com.braveto.w22.fragment.sos.FragmentGuardians;
import com.braveto.w22.fragment.sos.Fragment_SOS_list;
import com.braveto.w22.fragment.wecare.WeCareFriendDateFragment;
import com.braveto.w22.fragment.wecare.WeCareMainFragment;
import com.braveto.w22.http.HttpServerResponse;
import com.braveto.w22.net.HttpNetworkAccess;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.service.NotificationService;
import com.braveto.w22.utils.AppManager;
import com.braveto.w22.utils.AsyncTaskHelper;
import com.braveto.w22.utils.BroadcastHelper;
import com.braveto.w22.utils.CustomDialog;
import com.braveto.w22.utils.EncryDecryHelper;
import com.braveto.w22.utils.HttpCommonUtil;
import com.braveto.w22.utils.HttpTask;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.Logs;
import com.braveto.w22.utils.MyUtil;
import com.braveto.w22.utils.PhoneUtil;
import com.braveto.w22.utils.PowerSaverHelper;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.SpUtil;
import com.braveto.w22.utils.ScreenCapture;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UpdataFirmware;
import com.braveto.w22.utils.UpdateAppManager;
import com.braveto.w22.utils.UserInformationUtils;
import com.braveto.w22.utils.WecareDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as its own listener for clicks on the top bar, for bottom radio group changes and for
 * network request callbacks. The calibration callbacks (checkAgain, sensorSettings, measure) are
 * passed on to the current content fragment only when it is the calibration measurement screen,
 * and toSwitchFrag routes fragment requests into switchConent.
 */
public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener,NetWorkAccessTools.RequestTaskListener<JSONObject>,RadioGroup.OnCheckedChangeListener ,LXCalibrationCallBack, SwitchCallBack{

	private static final String TAG = "MainActivity";
	/**
	 * Screen flags. A screen sets its flag when it opens; the top-left button and the back key
	 * read them to pick where to return. They are static, so they outlive any one activity
	 * instance and are read and written by fragments as well as here.
	 */
	public static boolean isALLINONE = false;
	public static boolean isPLAN = false;
	public static boolean isHr = false;
	public static boolean isBp = false;
	public static boolean isMF = false;
	public static boolean isSOS = false;
	public static boolean isSos2 = false;
	public static boolean isEcg = false;
	public static boolean isBr = false;
	public static boolean isUv = false;
	public static boolean isOxygen = false;
	public static boolean isTimeline = false;
	public static boolean isWeCare = false;
	public static boolean isWeCareAddUser = false;
	public static boolean isMainWeCare = false;
	public static boolean isMainGuradian = false;
	public static boolean isGuradian = false;
	public static boolean isPlungin = false;
	public static boolean isMyreportHealthyPlan = false;
	public static boolean isPersonInfo = false;
	public static boolean isNotification = false;
	public static boolean isMysetting = false;
	public static boolean isGlucose = false;
	public static boolean isSteps = false;
	public static boolean isCheckForUpdates = false;
	public static boolean isAboutHelo= false;
	public static boolean isHumanDetect= false;
	public static boolean isDirectCalib= false;
	/**
	 * Formatters for the UV reading time, built once in onCreate. saveUvPref formats a date with
	 * them, but only the millisecond value is stored.
	 */
	private SimpleDateFormat uvSdfDate,uvSdfTime;

	/**
	 * Preference keys for the last UV reading: the value itself, whether it rose or fell against
	 * the reading before it, the absolute difference as text, and the reading time in
	 * milliseconds.
	 */
	static final String uvMeasurePref = "UV_MEASURE";
	static final String uvComparePref = "UV_COMPARE";
	static final String uvDiff = "UV_DIFF";
	static final String uvHigh = "HIGH";
	static final String uvLow = "LOW";
	static final String uvMeasuerTime = "UV_MEASURE_TIME";

	private RadioGroup mRadioGroup;
	private ImageView mLocation;
	private RadioButton radioButton;

	/**
	 * SOS contact handed between screens through getSos_date and setSos_date; this class only
	 * stores it.
	 */
	private EntitySosContact sos_data = null;
	/**
	 * The friend SOS popup. While one is showing, a new SOS broadcast is ignored instead of
	 * stacking a second popup.
	 */
	PopSosDialog mPopSosDialog = null;

	private RadioButton con_tent_wecare;
	private RadioButton con_tent_main;
	private RadioButton con_tent_mesure;
	private RadioButton con_tent_guardian;
	private RelativeLayout bade_red;
	private RelativeLayout notifications_layout;
	private TextView tv_Title_Main;
	private ImageView iv_topmenu;
	private ImageView iv_BleStatus;
	/**
	 * The fragment last placed in the content frame. switchConent, initFragment,
	 * onSaveInstanceState and getMyreportIntent update it; the calibration callbacks and
	 * initFragment read it.
	 */
	private Fragment mContent;
	/**
	 * Same fragment as mContent when set through switchConent; the top-left button's ECG branch
	 * casts it to the ECG screen to ask whether leaving is allowed.
	 */
	Fragment measureFragment;
	private TextView device_title;
	private AppCompatImageView device_name;
	/**
	 * Static handle to the running instance, set in onCreate. The static goToBond listener and the
	 * nested dialogs use it to reach resources and show toasts.
	 */
	public static MainActivity mActivity;
	private static MyApplication mApplication;
	private TextView text_notification_count;
	/**
	 * Scan dialog shared across instances. Code here only dismisses it and sets it to null: on a
	 * bind request, in closeSearchDialog, and in changeBatteryStatus once a link exists.
	 */
	private static SearchDialog mDialog_Search;
	private TextView mMessage_Dialog;
	private String ble_devicename;

	/**
	 * Progress dialog created in onCreate against the current instance and exposed statically.
	 */
	public static ProgressDialog m_pDialog;

	private PluGinsDiaLogFragment pluInstalledDiaLogFragment = null;
	private PluGinsDiaLogFragment unInstalledDiaLogFragment = null;
	/**
	 * True when a calibration screen was opened automatically by checkSkinCalibration rather than
	 * from settings; the back handlers then return to the dashboard instead of to settings.
	 */
	public static boolean isHumanDetect_direct;

	/**
	 * Mirrors whether this activity is between onResume and onPause.
	 */
	public static boolean isForeground = false;

	/**
	 * Tag given to every fragment placed by switchConent, so findFragmentByTag(FRAGTAG) yields the
	 * current content screen. Fragments placed by initFragment, onSaveInstanceState,
	 * getMyreportIntent or the onClick fallback carry no tag and are not found this way.
	 */
	private final String FRAGTAG = "FRAGTAG";

	/**
	 * The firmware update dialog built by showUpFirmwareDialog; upDialogshowing reports on it.
	 */
	private CustomDialog dialog = null;
	/**
	 * Views taken from the firmware dialog builder. The close, failure, success and progress
	 * broadcasts update them, so they stay null until showUpFirmwareDialog has run once.
	 */
	private Button bt_confirm_upfirmware;
	private LocationManager locationManager;
	private GPSListener gps_listener;
	private TextView tv_dialog_upfirmware_status;
	private TextView tv_dialog_upfirmware_message;
	private CustomDialog mDialog_UpFirmware;
	/**
	 * Progress bar and percentage label of the firmware dialog, driven by the progress broadcast.
	 */
	private ProgressBar mProgressBar;
	private TextView tvPercentage;

	/**
	 * Receiver for all app and system actions in registerBroadcast; registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver mReceiver;
	
	/**
	 * Local receiver for push messages, registered by registerMessageReceiver.
	 */
	private MessageReceiver mMessageReceiver;

	/**
	 * Action of the local broadcast carrying a push message; the message body travels under
	 * KEY_MESSAGE.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.yunmo.mypushdemo.permission.JPUSH_MESSAGE";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * Local broadcast action that makes notificationreceiver recount stored notifications and
	 * refresh the badge.
	 */
	public static final String ACTION_NEW_NOTIFICATION = "action_new_notification";
	/**
	 * Same action string the broadcast filter registers for calibration; no branch of the receiver
	 * handles it.
	 */
	public static final String CALIBRATION_RECEIVER_ACTION = "com.braveto.w22.ble.calibration";
	/**
	 * The bind prompt. Kept so a second bind request can rebind the buttons of an open prompt
	 * instead of opening another one.
	 */
	HeloBindDialogFragment binddialog;
	/**
	 * Main thread handler created in onCreate, used to post dialog shows and the device-not-found
	 * auto dismiss.
	 */
	Handler handler;
	/**
	 * Id of the last bottom button handled by onCheckedChanged. It starts at 0, so the first check
	 * event always passes the repeat test.
	 */
	private int mCurrentCheckId;
	
	/**
	 * Bind result callback. goToBond installs a new one on every call, replacing any earlier
	 * listener, just before it acknowledges the bind request to the device.
	 */
	public static OnBondListener iOnBondListener;
	public interface OnBondListener {
		public void onBond(boolean success);
	}
	
	/**
	 * Plain accessor pair for the shared SOS contact; no copy is made.
	 */
	public EntitySosContact getSos_date() {
		return sos_data;
	}

	public void setSos_date(EntitySosContact date) {
		sos_data = date;
	}

	/**
	 * Setup order matters: mActivity and mApplication are assigned before anything that uses them,
	 * the broadcast receiver is registered before searchBle_Pre can send a connected broadcast,
	 * and the views exist before the radio group fires its first check event.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Kept so initFragment, which runs from onResume, can pull the saved content fragment back
		// out of this bundle.
		if (savedInstanceState != null) {
			this.savedInstanceState = savedInstanceState;
		}
		setContentView(R.layout.activity_contentmain);
		Log.i(TAG, "创建 onCreate");

		uvSdfDate = new SimpleDateFormat("dd/MM/yyyy");
		uvSdfTime = new SimpleDateFormat("HH:mm");
		uvSdfTime = new SimpleDateFormat("HH:mm");

		// Registers the instance with the app-wide activity stack.
		AppManager.getAppManager().addActivity(this);
		mApplication = MyApplication.mApplication;
		mActivity = MainActivity.this;

		m_pDialog = new ProgressDialog(mActivity);


		// Looks up, off the main thread, an intent that asks the user to exempt the app from
		// battery optimization. On the main thread the intent is started; a missing handler is
		// caught and only logged.
		AsyncTaskHelper.execute(new AsyncTask<Void, Void, Intent>() {

			@Override
			protected Intent doInBackground(Void... params) {
				String packageName = getPackageName();
				Intent intent = PowerSaverHelper.prepareIntentForWhiteListingOfBatteryOptimization(MainActivity.this, packageName, false);

				// An intent no installed activity can handle is dropped here, so onPostExecute
				// never tries to start it.
				if (intent != null && intent.resolveActivity(getPackageManager()) == null) {
					LoggingManager.getInstance().log("PowerSaveHelper -> intent.resolveActivity(getPackageManager()) == null ");
					intent = null;
				}

				return intent;
			}


			@Override
			protected void onPostExecute(Intent intent) {
				super.onPostExecute(intent);
				if (intent != null) {
					try {
						MainActivity.this.startActivity(intent);
						LoggingManager.getInstance().log("PowerSaveHelper ->  startActivity " + intent.getAction());
					} catch (ActivityNotFoundException e) {
						String s = e.toString();
						LoggingManager.getInstance().log("PowerSaveHelper ->  ActivityNotFoundException " + s);
					}
				} else {
					LoggingManager.getInstance().log("PowerSaveHelper -> Intent is null");
				}
			}
		});

		handler = new Handler();
		// Application-level receivers first, then this activity's own receiver for device,
		// firmware and GPS broadcasts.
		mApplication.registerMyReceivers();
		registerBroadcast();
		// The notification service is bound only when it is not already running, so a restart of
		// this screen does not bind it twice.
		if (!NotificationService.isNotificationRunning()) {
			MyApplication.getInstance().doBindService();
		}
		initView();
		registerMessageReceiver();
		// Either reports an existing link (with a firmware version check) or starts a Bluetooth
		// scan, depending on the shared connection flags.
		searchBle_Pre(mActivity);
		// The GPS prompt comes one second later, after the rest of the screen is up.
		initGps();

		// Cleared on start; popWindow_NewFirmware sets it to true just before it starts a firmware
		// update check.
		PrefUtils.setBoolean(MainActivity.this, "notify", false);

		// Marks the account as VIP in preferences without any network call.
		requestVips(getApplicationContext());

		// Builds the side menu. onResume builds it again on every resume.
		initSlidingMenu();
		MyApplication.getInstance().checkIfBlePairedWithApp();
		initPersonalInfo();

		// The WeCare screen is opened 500 ms later, once onResume has run; initFragment in
		// onResume places the dashboard when no dashboard or step screen is visible, so an earlier
		// switch would be replaced by it.
		if (getIntent() != null && getIntent().hasExtra("show_wecare_ui")) {
			MyApplication.getInstance().mainThreadHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showWeCare();
				}
			}, 500L);
		}
	}

	/**
	 * Opens WeCare with the following list shown and side sliding off. isWeCare is set so the
	 * top-left button and the back key lead back to the dashboard, and showMenu true keeps the
	 * menu icon.
	 */
	private void showWeCare() {
		WeCareMainFragment weCareMainFragment = new WeCareMainFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("sliding",false);
		bundle.putBoolean("SHOW_FOLLOWING", true);
		weCareMainFragment.setArguments(bundle);
		GlobalData.isMain = false;
		isWeCare = true;
		switchConent(weCareMainFragment, true);
	}
	/**
	 * The same WeCare request arriving while the activity is already running, handled with the
	 * same 500 ms delay as in onCreate.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null && intent.hasExtra("show_wecare_ui")) {
			MyApplication.getInstance().mainThreadHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showWeCare();
				}
			}, 500L);
		}
	}


	/**
	 * Binds the top bar, bottom bar and status views and wires their listeners.
	 */
	private void initView() {
		iv_topmenu = (ImageView) findViewById(R.id.iv_topmenu_maincontent);
		iv_topmenu.setOnClickListener(this);
		tv_Title_Main = (TextView) findViewById(R.id.tv_toptitle_text);
		tv_Title_Main.setText("");

		layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
		iv_BleStatus = (ImageView) findViewById(R.id.iv_topmenu_mainble);
		iv_BleStatus.setOnClickListener(this);


		mRadioGroup = (RadioGroup) findViewById(R.id.main_content_rgb);
		mRadioGroup.setOnCheckedChangeListener(this);
		radioButton = (RadioButton) findViewById(R.id.main_content_db);

		// Battery icon: changeBatteryStatus shows it only while linked and a positive level is
		// known.
		mBatteryView = (ImageView) findViewById(R.id.battery_view);
		// GPS icon, swapped by onGpsStatusChanged when the location providers change.
		mLocation = (ImageView) findViewById(R.id.mactivity_activity_second_title_icon_location);
		con_tent_mesure = (RadioButton) findViewById(R.id.main_content_measure);
		con_tent_wecare = (RadioButton) findViewById(R.id.main_content_wrcare);
		con_tent_main = (RadioButton) findViewById(R.id.main_content_db);
		con_tent_guardian = (RadioButton) findViewById(R.id.main_content_guardian);

		device_title = (TextView) findViewById(R.id.device_title);
		device_name = (AppCompatImageView) findViewById(R.id.device_name);
		notifications_layout = (RelativeLayout) findViewById(R.id.notifications_layout);
		notifications_layout.setOnClickListener(this);

		bade_red = (RelativeLayout) findViewById(R.id.bade_red);
		text_notification_count = (TextView)findViewById(R.id.text_notification_count);

		con_tent_main.setTypeface(MyApplication.sRegular);

		con_tent_mesure.setTypeface(MyApplication.sRegular);
		con_tent_wecare.setTypeface(MyApplication.sRegular);
		con_tent_guardian.setTypeface(MyApplication.sRegular);

		// Checking the dashboard button fires onCheckedChanged; firstTime is still true then, so
		// that first event only records the id and leaves the content frame alone.
		radioButton.setChecked(true);

	}

	/**
	 * true shows the given text in place of the logo image; false hides the text and shows the
	 * image again. The text is left unchanged when hiding.
	 */
	public void setAppTitle(boolean visible, String name) {
		if (visible) {
			device_name.setVisibility(View.GONE);
			device_title.setText(name);
			device_title.setVisibility(View.VISIBLE);
		} else {
			device_title.setVisibility(View.GONE);
			device_name.setVisibility(View.VISIBLE);
		}
	}

	private ImageView mBatteryView;
	
	private LinearLayout layout_bottom;

	/**
	 * Pin icon for GPS on, home icon for GPS off.
	 */
	private void onGpsStatusChanged(boolean enabled){
		if(enabled){
			mLocation.setImageResource(R.drawable.pin66);
		}else{
			mLocation.setImageResource(R.drawable.home_btn_location);
		}
	}


	/**
	 * Returns true when the dialog is not on screen: no fragment, no dialog yet, or a dialog that
	 * is not showing. A true result means it is free to show.
	 */
	public boolean isShowDiaLog(DialogFragment diaLogFragment) {
		boolean isShowDialog = false;
		if (diaLogFragment == null || diaLogFragment.getDialog() == null || !diaLogFragment.getDialog().isShowing()) {
			isShowDialog = true;
		}
		return isShowDialog;
	}

	/**
	 * Used on resume: when the report flow flagged a return, it puts an untagged dashboard in the
	 * frame, clears the flag, marks the main screen and opens the side menu if it is closed.
	 */
	private void getMyreportIntent(SlidingMenu sm){
		if(isMyreportHealthyPlan){
			mContent = new NewMainContentFramgment();
			this.getSupportFragmentManager().beginTransaction()
					.replace(R.id.contentmain_framelayout, mContent).commitAllowingStateLoss();								
			MainActivity.isMyreportHealthyPlan = false;
			GlobalData.isMain = true;
			if (!sm.isMenuShowing()) {
				sm.showMenu();
			}
		}		
	}

	/**
	 * Waits one second, then checks whether the GPS provider is on and prompts if it is not.
	 */
	private void initGps(){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG,"--->>开启了GPS定位服务");
				openGPSSettings();
			}
		}, 1000);

	}

	/**
	 * 判断Gps是否可用
	 **/

	private void openGPSSettings() {
		//获取位置服务管理器
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked; network location being on still leads to the prompt.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			//gps模块已开启
			Log.i(TAG, "--->>GPS模块已开启");
		} else {
			//弹出Gps开启提示
			AlertDialog.Builder dialog=new AlertDialog.Builder(this);
			dialog.setMessage(R.string.sos_gps_open);
			dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {  //OK按钮点击事件
				public void onClick(DialogInterface paramDialogInterface, int paramInt) {
					//生成意图，开启Gps设置界面
					Intent intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					// Request code 0 falls outside every branch of onActivityResult, so coming
					// back from location settings changes nothing here; the providers-changed
					// broadcast updates the icon instead.
					startActivityForResult(intent, 0);
				}
			});
			dialog.setNeutralButton(R.string.cancel,new DialogInterface.OnClickListener(){  //Cancel按钮点击事件
				public void onClick(DialogInterface paramDialogInterface, int paramInt) {
					paramDialogInterface.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Requests GPS fixes at most every 300000 ms (five minutes) with no minimum distance.
	 * locationManager must already have been set by openGPSSettings, or this throws.
	 */
	private void startGpsListener() {
		gps_listener = new GPSListener();
		//设定Gps更新频率为5分钟一次
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 300000, 0, gps_listener);
	}

	/**
	 * One filter for every action the shared receiver handles, plus the system providers-changed
	 * action for GPS.
	 */
	private void registerBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_paired_device_not_found");
		intentFilter.addAction("action_paired_device_not_found_dismiss_popup");

		intentFilter.addAction("com.braveto.w22.SHOW_BIND_DIALOG");
		intentFilter.addAction("com.braveto.w22.BLE_SEARCH_PRE");

		intentFilter.addAction("skin_calibration_done");

		intentFilter.addAction("com.braveto.w22.CLOSE_SEARCH_DIALOG");
		intentFilter.addAction("com.braveto.w22.BLE_SEARCH_BACK");

		intentFilter.addAction("com.braveto.w22.CHANGE_BATTERY_STATUS");

		intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.BUTTERY_POWER");

		intentFilter.addAction("com.braveto.w22.DEVICE_DISCONN");
		intentFilter.addAction("com.braveto.w22.DEVICE_CONN");

		intentFilter.addAction("com.braveto.w22.CLOSE_UPFIRMWARE_DIALOG");
		intentFilter.addAction("com.braveto.w22.FIRMWARE_UPING_DIALOG");
		intentFilter.addAction("com.braveto.w22.CLOSE_FIRMWARE_UPING_DIALOG");
		intentFilter.addAction("com.braveto.w22.FIRMWARE_UPDATE_FAILED");
		intentFilter.addAction("com.braveto.w22.FIRMWARE_UPDATE_SUCESS");
		intentFilter.addAction("com.braveto.w22.BLE_SOS_REQUEST_OK");
		intentFilter.addAction("com.braveto.w22.BLE_SOS_REQUEST_FAIL");
		intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
		intentFilter.addAction("com.braveto.w22.FIRMWARE_UPING_PROGRESSBAR");
		intentFilter.addAction("com.braveto.w22.service.BluetoothLeService.ACTION_DEVICE_FIRMVERSION");
		intentFilter.addAction("com.braveto.w22.ACTION_NEWVERSION_APP");
		intentFilter.addAction("com.braveto.w22.ACTION_NEWVERSION_FIRMVERSION");
		intentFilter.addAction("com.braveto.w22.ACTION_GATTS_CONN_SUCCES");
		intentFilter.addAction("com.braveto.w22.BLE_SERVICE");
		intentFilter.addAction("SOS_REQUEST_MESSAGE");
		intentFilter.addAction("com.braveto.w22.plugin.refrush");
		intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_HUMAN_DETECT_NOTAG");
		intentFilter.addAction("com.braveto.w22.ble.calibration");

		// Dispatches on the action. Most actions form one else-if chain, but the SOS, no-tag
		// calibration and app or firmware version actions are tested in separate if blocks, so
		// each action is checked by every block in turn.
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent arg1) {
				String action = arg1.getAction();

				Log.i("BRONRECEIVE",action);
				LoggingManager.getFlowInstance().log(action);

				// Device-not-found dialog, subject to the checks inside
				// showPairedDeviceNotFoundDialog.
				if (action.equals("action_paired_device_not_found")) {
					MainActivity.this.showPairedDeviceNotFoundDialog();

				} else if (action.equals("action_paired_device_not_found_dismiss_popup")) {
					// dismiss throws IllegalStateException once state is saved; the error is
					// swallowed and the field is still cleared so a later broadcast can show a
					// fresh dialog. The scan counters are reset either way.
					if (pairedDeviceNotFoundFragment != null) {
						try { 
							pairedDeviceNotFoundFragment.dismiss();
						} catch (IllegalStateException e){

						}  
						pairedDeviceNotFoundFragment = null;
					}

					MyApplication.getInstance().scanFailureCount = 0;
					MyApplication.getInstance().ignoreScanning = false;

				} else if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
						Log.d("ZABQQ","GPS走");
                        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
					   boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
					     onGpsStatusChanged(gps);
					   PrefUtils.setBoolean(getApplicationContext(),"isEnabled",gps);
				}
				// Friend SOS: shows a popup with the friend's name and coordinates; its OK button
				// closes it. A second SOS while one is showing is dropped.
				if("SOS_REQUEST_MESSAGE".equals(action)) {
					Log.d("sqs", "接收到friendssos信息");
					final Context context2 = context;
					final String friendsName = arg1.getStringExtra("friendsname");
					final String lng = arg1.getStringExtra("lng");
					final String lat = arg1.getStringExtra("lat");

					if(mPopSosDialog != null && mPopSosDialog.isShowing()){
						return;
					}
					mPopSosDialog = new PopSosDialog(context2,friendsName , lng, lat, new PopSosDialog.OnSosMessageDialogListener() {


						@Override
						public void onClick(View v) {
							if (v.getId() == R.id.tv_ok_sos) {
								mPopSosDialog.dismiss();
							}

						}
					});
					mPopSosDialog.show();
				}

				// Device reported no tag for human detection: open settings with the
				// skin_calibration_done argument and mark the calibration screen flag.
				if("com.braveto.w22.ble.BluetoothLeService.ACTION_HUMAN_DETECT_NOTAG".equals(action)) {
					Log.e(TAG, "onReceive: " );
					isHumanDetect = true;
					Fragment settings = new MySettingsFragment();
					Bundle bundle = new Bundle();
					bundle.putBoolean("skin_calibration_done",true);
					settings.setArguments(bundle);
					switchConent(settings,false);


				}


				// A new app version is shown at once, or held in GlobalData while paused; onResume
				// checks that hold and shows it then.
				if ("com.braveto.w22.ACTION_NEWVERSION_APP".equals(action)) {
					GlobalData.message_NewAppOnServer = arg1.getStringExtra("message");
					if (GlobalData.isOnPause) {
						GlobalData.isNewAppOnServer_OnPause = true;
					} else {
						handle_AppUpdateMessgae();
					}
				} else if ("com.braveto.w22.ACTION_NEWVERSION_FIRMVERSION".equals(action)) {
					GlobalData.message_NewFirmwareOnServer = arg1.getStringExtra("message");
					if (GlobalData.isOnPause) {
						GlobalData.isNewFirmwareOnServer_OnPause = true;
					} else {
						popWindow_NewFirmware();
					}
				} else if ("com.braveto.w22.service.BluetoothLeService.ACTION_DEVICE_FIRMVERSION".equals(action)) {
					// Firmware version reported by the device, read from a string extra. Below
					// 2014 the device time setting is sent on the next main loop pass; then, with
					// network and a stored version, the update check runs.
					int FirmVersion  = Integer.valueOf(arg1.getStringExtra("com.braveto.w22.service.BluetoothLeService.ACTION_DEVICE_FIRMVERSION"));
					if(FirmVersion<2014){

						new Handler().post(new Runnable() {
							@Override
							public void run() {

								WriteToDevice.sendReviseAutoTime(mApplication);

							}
						});




					}
					Log.v(TAG, "收到固件更新提醒");
					if (HttpNetworkAccess.isNetworkAvailableIntime(context)) {
						String dataversion = PrefUtils.getString(context, "version_firmware", "");

						if(!dataversion.equals("")){
							Log.d(TAG, "firmware version = " + dataversion);
							BleServiceHelper.checkfirmwareUpdata(MainActivity.this, Integer.valueOf(dataversion));										
						}else{
							Log.i(TAG,"固件号为空");
						}
					}else{
						Log.e(TAG,"网络有问题");
					}

				} else if (action.equals("com.braveto.w22.SHOW_BIND_DIALOG")) {

					if (mDialog_Search != null) {
						if (mDialog_Search.isVisible() ||mDialog_Search.isHidden()) {
							mDialog_Search.dismiss();
						}
						mDialog_Search = null;
					}
					if(GlobalData.isOnFirmwareUpdating && !("").equals(PrefUtils.getString(mApplication,"Target",""))){
						goToBond();
					}else{
						MainActivity.this.showBindDialog();
					}
					
				} else if (action.equals("com.braveto.w22.BLE_SEARCH_PRE")) {
					MainActivity.this.searchBle_Pre(mActivity);
				}else if(action.equals("skin_calibration_done")) {
					// The calibration flag is written only when it is still false and no human
					// detection screen is active; once true this branch does nothing.
					if(!PrefUtils.getBoolean(MainActivity.this, "skin_calibration_done", false)){
                        if(isHumanDetect){
                            return;
                        }
						PrefUtils.setBoolean(MainActivity.this, "skin_calibration_done", true);
					}

				} else if (action.equals("com.braveto.w22.BLE_SEARCH_BACK")) {
					MainActivity.this.searchBle_Back(mActivity);
				} else if (action.equals("com.braveto.w22.CHANGE_BATTERY_STATUS")
						||action.equals("com.braveto.w22.ACTION_GATTS_CONN_SUCCES")
						||action.equals("com.braveto.w22.BLE_SERVICE")) {
					
					MainActivity.this
							.changeBatteryStatus(GlobalData.status_Connected);
					// On a fresh link, unless a calibration screen is already waiting, the listed
					// device names store whether the plus variant is attached (in preferences and
					// GlobalData) and then run the calibration check for the linked address.
					if(action.equals("com.braveto.w22.ACTION_GATTS_CONN_SUCCES")
						&& GlobalData.status_Connected	){
							if(!isSkinCalibFragmentAndCalibNotDone(null, false)){
								if( (GlobalData.GET_BLE_NAME.equals("seedmorn") 
									  || GlobalData.GET_BLE_NAME.equals("HeloHL01")
									  || GlobalData.GET_BLE_NAME.equals("HelolX")
									  || GlobalData.GET_BLE_NAME.equals("HeloLX")
									  || GlobalData.GET_BLE_NAME.equals("HeloHL02")
									  || GlobalData.GET_BLE_NAME.equals("HeloLX+")) ){
									if(GlobalData.GET_BLE_NAME.equals("HeloLX+")){
										PrefUtils.setString(MainActivity.this,"lxpluspref","lx+");
										GlobalData.isLxPlus = true;

									}else {
										PrefUtils.setString(MainActivity.this,"lxpluspref","notlx+");
										GlobalData.isLxPlus = false;
									}
									checkSkinCalibration(GlobalData.TOP_MAC);
								}
							}
							

					} 

				} else if (action
						.equals("com.braveto.w22.ble.BluetoothLeService.BUTTERY_POWER")) {
					
					MainActivity.this.changeBatteryStatus(true);

				} else if (action.equals("com.braveto.w22.DEVICE_DISCONN")) {

					GlobalData.FIRM_DIALOG_PROCESS = false;
					Log.d("sqs", "设备未连接或者断开广播接收....");
					MainActivity.this.changeBatteryStatus(GlobalData.status_Connected);
					MainActivity.this.backToMainFragment();
					MainActivity.this.showdashBoardFrag();
				} else if (action.equals("com.braveto.w22.DEVICE_CONN")) {

					goToBond();
					Log.d("blutooooooo","连接 蓝牙");
					LoggingManager.getInstance().log( "--------Even on the bluetooth------" );
					MainActivity.this.changeBatteryStatus(GlobalData.status_Connected);
				} else if (action.equals("com.braveto.w22.CLOSE_SEARCH_DIALOG")) {
					MainActivity.this.closeSearchDialog();
				} else if (action.equals("com.braveto.w22.CLOSE_UPFIRMWARE_DIALOG")) {
					if (tv_dialog_upfirmware_status != null) {
						tv_dialog_upfirmware_status.setVisibility(View.GONE);
					}
					if (bt_confirm_upfirmware != null) {
						bt_confirm_upfirmware.setVisibility(View.VISIBLE);
					}
				} else if (action.equals("com.braveto.w22.FIRMWARE_UPING_DIALOG")) {
					if (mDialog_UpFirmware != null) {
						mDialog_UpFirmware.cancel();
					}
					if (mActivity != null) {
						if (mDialog_UpFirmware != null) {
							mDialog_UpFirmware.cancel();
							mDialog_UpFirmware = null;
						}
						mDialog_UpFirmware = showUpFirmwareDialog();
						mDialog_UpFirmware.show();
					}
				}else if (action.equals("com.braveto.w22.CLOSE_FIRMWARE_UPING_DIALOG")) {
					if (mDialog_UpFirmware != null) {
						mDialog_UpFirmware.dismiss();
					}
					UIToastUtil.setLongToast(mActivity,
							getString(R.string.update_firmware_failed));
				} else if (action.equals("com.braveto.w22.FIRMWARE_UPDATE_FAILED")) {
					if (mActivity != null) {
						tv_dialog_upfirmware_message
								.setText(getString(R.string.setting_checkforupdates_firmwareversion_failues));
					}
				} else if (action.equals("com.braveto.w22.FIRMWARE_UPDATE_SUCESS")) {
					tv_dialog_upfirmware_message
							.setText(getString(R.string.setting_checkforupdates_firmwareversion_ok));
				} else if (action.equals("com.braveto.w22.BLE_SOS_REQUEST_OK")) {
					if (context!=null){
						Toast.makeText(context,getString(R.string.guardian_sos_success), Toast.LENGTH_LONG).show();
					}
				}  else if (action.equals("com.braveto.w22.BLE_SOS_REQUEST_FAIL")) {
					if (context!=null){
						Toast.makeText(context,MainActivity.this.getResources().getString(R.string.guardian_sos_failed), Toast.LENGTH_LONG).show();

					}
				}else if (action.equals("com.braveto.w22.FIRMWARE_UPING_PROGRESSBAR")) {
					if(context!=null && mProgressBar!=null){
						int count = arg1.getIntExtra(action, 0);
						int countlenght = 300;
						float num = (float) (count * 1.0 / countlenght);
						float s = num*100;
					try {
						Log.i(TAG, "固件更新写入进度 s = " + s);
						if(count>=298){
							mProgressBar.setProgress(100);
							tvPercentage.setText("100%");
						}else{
							mProgressBar.setProgress((int) s);
							tvPercentage.setText(String.valueOf((int) s) + "%");
						}
						Log.i(TAG, "固件更新写入进度 count = " + count);

					}catch (Exception e){
						e.printStackTrace();
					}

				}
				}

			}

		};
		// On API 33 and up the receiver is registered as not exported, so outside apps cannot
		// reach it while system broadcasts such as the providers change still arrive.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			MainActivity.this.registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			MainActivity.this.registerReceiver(mReceiver, intentFilter);
		}
	}

	/**
	 * Switches to the dashboard with the menu icon unless the tagged current fragment is already
	 * the dashboard.
	 */
	private void showdashBoardFrag() {
		if (!(getSupportFragmentManager().findFragmentByTag(FRAGTAG) instanceof NewMainContentFramgment)) {
			new NewMainContentFramgment();
			switchConent(new NewMainContentFramgment(), true);
		}
	}

	/**
	 * With a scan dialog up and the activity in the foreground, the dialog text reports no device
	 * or target not found depending on whether a target is saved. The dialog is then closed and a
	 * battery status broadcast refreshes the icons.
	 */
	private void closeSearchDialog() {
		if (mDialog_Search != null) {

			if (!GlobalData.isOnPause) {
				if (PrefUtils.getString(mApplication, "Target", "").equals("")) {
					mMessage_Dialog.setText(mApplication.getResources().getString(R.string.blelink_nodevice));
					mMessage_Dialog.setTextColor(Color.RED);
				} else {
					mMessage_Dialog.setText(mApplication.getResources().getString(R.string.blelink_target_device_not_found));
					mMessage_Dialog.setTextColor(Color.RED);
				}
			}

			mDialog_Search.dismiss();
			mDialog_Search = null;
			BleServiceHelper.sendBroadcast(mApplication, "com.braveto.w22.CHANGE_BATTERY_STATUS");
		}
	}


	/**
	 * Closes any scan dialog, then starts a background scan when Bluetooth is already on or
	 * openBle reports it can proceed.
	 */
	public void searchBle_Back(Activity activity) {
		closeSearchDialog();

		if(BleServiceHelper.openBle(activity, MyApplication.isBleEnabled(mApplication), MyApplication.mBluetoothAdapter)) {
			Log.i(TAG, "后台搜索蓝牙  initBleBack GO");
			MyApplication.scanLeDevice(mApplication, true);
		}
	}

	/**
	 * Connected: re-announce the link, draw it as linked and, with network and a stored version,
	 * check for firmware updates. Connecting or already scanning: do nothing. Otherwise open
	 * Bluetooth if needed and scan.
	 */
	public void searchBle_Pre(Activity activity) {
		if (GlobalData.status_Connected) {
			// 连接成功**
			BleServiceHelper.sendBroadcast(mApplication, "com.braveto.w22.ACTION_GATTS_CONN_SUCCES");
			changeBatteryStatus(true);
			Log.v(TAG, "321 开始检查固件版本");
			if (HttpNetworkAccess.isNetworkAvailable(mActivity)) {

				String dataversion = PrefUtils.getString(mActivity, "version_firmware", "");
				Log.v(TAG, "324 当前固件版本 version = " + dataversion);
				if(!dataversion.equals("")){
					int firmUpdate = BleServiceHelper.checkfirmwareUpdata(MainActivity.this, Integer.valueOf(dataversion));
					Log.d(TAG, "328 固件更新版本 dataversion = " + Integer.valueOf(dataversion)+ " re = " + firmUpdate);						
				}

			}
			return;
		} else if (GlobalData.status_Connecting) {
			// 正在连接设备中
			return;
		} else if (GlobalData.status_Scanning) {
			// 正在后台搜索设备中
			return;
		} else {

			if(BleServiceHelper.openBle(activity, MyApplication.isBleEnabled(mApplication), MyApplication.mBluetoothAdapter)) {
				Log.i(TAG,"340 弹窗搜索蓝牙 initBleDialogPre: GO");
				MyApplication.scanLeDevice(mApplication, true);
			}
		}
	}


	/**
	 * Full-screen, untitled scan dialog on a transparent background that cannot be closed by
	 * touching outside. Its text depends on whether a target device is saved. The close button and
	 * any key clear the found device list and stop scanning.
	 */
	@SuppressLint("ValidFragment")
	public class SearchDialog extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Dialog dialog = new Dialog(mActivity);
			dialog.getWindow().getAttributes().windowAnimations = R.style.Animation_CustomDialog;
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.setContentView(R.layout.dialog_custom);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			dialog.setCanceledOnTouchOutside(false);

			mMessage_Dialog = (TextView) dialog.findViewById(R.id.tv_bletoast_text);
			if (PrefUtils.getString(getApplication(), "Target", "").equals("")) {
				mMessage_Dialog.setText(getString(R.string.toasttext));
				mMessage_Dialog.setTextColor(getActivity().getResources().getColor(R.color.ble_scanningtext_color));
			} else {
				mMessage_Dialog.setText(getString(R.string.toasttext_target));
				mMessage_Dialog.setTextColor(getActivity().getResources().getColor(R.color.ble_scanningtext_color));
			}

			View dialogButton = dialog.findViewById(R.id.custom_close_button);


			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					MyApplication.mList_Devices.clear();
					MyApplication.scanLeDevice(mApplication, false);
				}
			});
			// Returning true consumes every key, back included, so only the close button dismisses
			// the dialog; other keys stop the scan but leave it open.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					MyApplication.mList_Devices.clear();
					MyApplication.scanLeDevice(mApplication, false);
					return true;
				}
			});
			return dialog;
		}

	}

	/**
	 * Forwarded only when the current content is the calibration measurement screen; otherwise the
	 * call is ignored.
	 */
	@Override
	public void checkAgain() {
		if(mContent instanceof LXSkinCalibrationMeasurementFragment) {
			((LXSkinCalibrationMeasurementFragment)mContent).checkAgain();
		}

	}

	@Override
	public void sensorSettings() {
		if(mContent instanceof LXSkinCalibrationMeasurementFragment) {
			((LXSkinCalibrationMeasurementFragment)mContent).sensorSettings();
		}

	}

	@Override
	public void measure() {
		if(mContent instanceof LXSkinCalibrationMeasurementFragment) {
			((LXSkinCalibrationMeasurementFragment)mContent).measure();
		}

	}

	/**
	 * Lets a fragment replace the content without menu icon; the back arrow is shown.
	 */
	@Override
	public void toSwitchFrag(Fragment fragment){
		switchConent(fragment, false);
	}
	
	
	/**
	 * Shown only while linked. An open prompt just has its buttons rebound; otherwise a new one is
	 * posted to the main loop and skipped if the activity is finishing or paused.
	 */
	private void showBindDialog(){
		if(GlobalData.status_Connected){
			if (binddialog != null && binddialog.getDialog() != null && binddialog.getDialog().isShowing()) {
				binddialog.update();
			}else{
				handler.post(new Runnable() {
					
					@Override
					public void run() {						
						if (!isFinishing() && !GlobalData.isOnPause) {
							binddialog = new HeloBindDialogFragment();
							Log.i("calibthread", "Bind Dialog show");
							binddialog.show(getSupportFragmentManager(), "dialog");
						}
					}
				});

			}
		}
	}


	/**
	 * Bind prompt with yes and no buttons. It is a static nested class, so it reaches the activity
	 * only through getActivity and the static fields.
	 */
	@SuppressLint("ValidFragment")
	public static class HeloBindDialogFragment extends DialogFragment {

		private View yes;
		private View no;

		/**
		 * Falls back to adding the fragment with commitAllowingStateLoss when the normal show
		 * throws after state has been saved.
		 */
		@Override
		public void show(FragmentManager manager, String tag) {
			try {
				super.show(manager, tag);
			} catch (IllegalStateException e) {
				// just in case
				FragmentTransaction ft = manager.beginTransaction();
				ft.add(this, tag);
				ft.commitAllowingStateLoss();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = new Dialog(getActivity());
			dialog.getWindow().getAttributes().windowAnimations = R.style.Animation_CustomDialog;
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.layout_dialog_pairing_new_helo);
			dialog.setCanceledOnTouchOutside(false);

			yes = dialog.findViewById(R.id.tv_dialog_yes);
			no = dialog.findViewById(R.id.tv_dialog_no);
			
			// update must run after yes and no are looked up, since it sets their listeners.
			update();
			// Consuming every key keeps the user from closing the prompt without answering.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return true;
				}
			});
			return dialog;
		}
		
		/**
		 * Yes: close, broadcast the current device name, then accept the bind. No: clear the
		 * stored device, mark not connected, refuse the bind with 0x00, unbind and stop the
		 * Bluetooth service, and ask for a new scan when stopping succeeds.
		 */
		public void update(){
			yes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i("calibthread", "Yes clicked");
					dismiss();


					Log.d("ZABQQ","mainActivity="+GlobalData.GET_BLE_NAME);
					BleServiceHelper.sendBroadcast(getActivity(),"com.braveto.w22.devicename",GlobalData.GET_BLE_NAME);

					goToBond();
				}

			});

			no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("calibthread", "NO clicked");
					dismiss();

					// Application state and the saved device keys are cleared before the refusal
					// is written, so later screens see no linked device.
					MyApplication.getInstance().reset();
					PrefUtils.setString(MyApplication.getInstance(),
							"connected_ble_mac_address", "");
					PrefUtils.setString(MyApplication.getInstance(),
							"connected_ble_device_type", "");
					PrefUtils.setString(MyApplication.getInstance(), "Target",
							"");
					GlobalData.status_Connecting = false;
					GlobalData.status_Connected = false;
					NotificationService.updateNotification();
					((MainActivity) getActivity()).onDialogNo();

					// 点击否，断开连接
					WriteToDevice.ackForBindRequest(mApplication, 0x00);

					PrefUtils.setString(mApplication, "Target", "");
					LoggingManager.ble().log("HeloBindDialogFragment onUnbind");
					MyApplication.linkDevice.unBindBleService(mApplication);
					// A new scan is requested only when stopBleService reports that it stopped the
					// service.
					boolean bl = MyApplication.linkDevice.stopBleService(mApplication);
					if (bl) {
						BleServiceHelper.sendBroadcast(mApplication, "com.braveto.w22.BLE_RESEARCH");
					}
				}
			});
		}
	}

	/**
	 * After a refused bind, redraw the icons and make the link icon clickable again.
	 */
	private void onDialogNo() {

		changeBatteryStatus(GlobalData.status_Connected);
		iv_BleStatus.setClickable(true);
	}

	/**
	 * Installs the bind result listener, then writes the 0x01 acceptance. On success the link is
	 * announced, shared flags set, device time updated and the linked address saved as target; on
	 * failure a toast appears if an activity is known.
	 */
	public static void goToBond(){
		iOnBondListener = new OnBondListener(){
			@Override
			public void onBond(boolean success) {
				if(success){
					BleServiceHelper.sendBroadcast(mApplication, "com.braveto.w22.ACTION_GATTS_CONN_SUCCES",true);
					GlobalData.status_Connecting = false;
					GlobalData.status_Connected = true;
					NotificationService.updateNotification();

					// A result of -1 from the time update leads to one more attempt 200 ms later;
					// there is no further retry.
					int l = WriteToDevice.UpdateNewTime(mApplication);
					Handler handler = new Handler();
					if (l == -1) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Log.i(TAG, "更新时间失败，再次更新时间");
								WriteToDevice.UpdateNewTime(mApplication);
							}
						}, 200);
					}

					PrefUtils.setString(mApplication, "Target", GlobalData.TOP_MAC);

					// A heartbeat is sent 500 ms after a successful bind, after the time update.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							BleServiceHelper.heartPackage(mApplication);
						}
					}, 500);

				}else {
					if(mActivity!=null)
					UIToastUtil.setToast(mActivity, mActivity.getResources().getString(R.string.ble_bind_bind_failures));
				}
				}

		};		

		// 确认绑定连接**
		WriteToDevice.ackForBindRequest(mApplication, 0x01);
	}


	/**
	 * Opens the calibration screen after a link when needed. It stops if not connected,
	 * calibration is already finished, the stored calibration address equals top_mac, or the
	 * firmware dialog is running.
	 */
	private void checkSkinCalibration(String top_mac) {

		Log.i("calibthread","checkSkinCalibration");
		boolean calibDone = PrefUtils.getBoolean(MyApplication.mApplication, "skin_calibration_finished", false);
		String skin_mac = PrefUtils.getString(MyApplication.mApplication, "skin_calibration_mac","");
		Log.i("chkthr", "inside if");
		if (!GlobalData.status_Connected || calibDone
				|| skin_mac.equals(top_mac)
				|| GlobalData.FIRM_DIALOG_PROCESS) {
			return;
		}
		Log.i("chkthr", "inside if 2 " + top_mac);


			String dataversion = PrefUtils.getString(MyApplication.mApplication, "version_firmware", "");
			// 2501 is the default when no firmware version is stored; together with a result of 0
			// from the update check it ends the method without opening any screen.
			int re = 2501;
			if(!dataversion.equals("")){
				re = BleServiceHelper.checkfirmwareUpdata(MainActivity.this, Integer.valueOf(dataversion),GlobalData.FIRM_DIALOG_PROCESS);				
			}
			Log.i("chkthr", "inside if 3 updStatus " + re);
		
		LoggingManager.getFlowInstance().log("checkSkinCalibration " + top_mac + " " + dataversion);
		
		if(re == 2501 || re == 0){
			return;
		}
		Fragment skincalFragment = null;
		// Minimum firmware is 5124 for the plus variant and 5108 for the others. Example: version
		// "5110" opens the skin calibration screen on a non-plus device, but shows the update
		// toast and runs the update check on a plus device.
		if(GlobalData.isLxPlus){
			if(!dataversion.equals("")){
				int firmVersion = Integer.parseInt(dataversion);
				if(!dataversion.equals("")&& (firmVersion<5124)){
					Log.d(TAG, "firmware version = " + dataversion);
					UIToastUtil.setLongToast(MyApplication.mApplication, "Please update your DeviceLX+ Firmware to above 5124");
					try {
						Thread.sleep(3);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					BleServiceHelper.checkfirmwareUpdata(MainActivity.this, Integer.valueOf(dataversion),false);
				}else {
					skincalFragment = new HumanDetectFragment();
					GlobalData.isMain = false;
					isMysetting = false;
					isHumanDetect = true;
				}
			}
		}else {
			if(!dataversion.equals("")){
				int firmVersion = Integer.parseInt(dataversion);
				if(!dataversion.equals("")&& (firmVersion<5108)){
					Log.d(TAG, "firmware version = " + dataversion);
					UIToastUtil.setLongToast(MyApplication.mApplication, "Please update your Device LX or Device Classic Firmware to above 5108");
					try {
						Thread.sleep(3);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					BleServiceHelper.checkfirmwareUpdata(MainActivity.this, Integer.valueOf(dataversion),false);
				}else {
					skincalFragment = new LXSkinCalibrationFragment();
					GlobalData.isMain = false;
					isMysetting = false;
					isHumanDetect = true;

				}
			}
		}


		// A chosen screen is opened with isDirect set and isHumanDetect_direct true, so backing
		// out returns to the dashboard.
		if(skincalFragment != null){
			isHumanDetect_direct = true;
			Bundle bundle = new Bundle();
			bundle.putBoolean("isDirect",true);
			skincalFragment.setArguments(bundle);
			switchConent(skincalFragment, false);
		}



	}

	
	
	/**
	 * The open device-not-found dialog, or null; a non-null value blocks a second one.
	 */
	PairedDeviceNotFoundFragment pairedDeviceNotFoundFragment;
	/**
	 * A five second auto-dismiss is scheduled on every call, even when no dialog is then shown.
	 * The dialog appears only when not connected, on the main screen and with none already open,
	 * and the show itself is posted and skipped when finishing or paused.
	 */
	private void showPairedDeviceNotFoundDialog() {

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (pairedDeviceNotFoundFragment != null) {
					try {
						pairedDeviceNotFoundFragment.dismiss();
					} catch (IllegalStateException e) {
					}
					pairedDeviceNotFoundFragment = null;
				}
			}
		}, 5 * 1000);
		if (GlobalData.status_Connected) {
			return;
		}

		if (!GlobalData.isMain) {
			// return if current fragment is not the main fragment
			return;
		}

		if (pairedDeviceNotFoundFragment != null) {
			return;
		}

		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (!isFinishing() && !GlobalData.isOnPause) {
					pairedDeviceNotFoundFragment = PairedDeviceNotFoundFragment.newInstance();
					pairedDeviceNotFoundFragment.show(getSupportFragmentManager(), "dialog");
				}				
			}
		});
	}

	/**
	 * 对paired device not found dialog处理
	 *
	 */
	@SuppressLint("ValidFragment")
	public static class PairedDeviceNotFoundFragment extends DialogFragment {
		/**
		 * 构建一个dialog对象
		 */
		public static PairedDeviceNotFoundFragment newInstance() {
			return new PairedDeviceNotFoundFragment();
		}

		@Override
		public void show(FragmentManager manager, String tag) {
			try {
				super.show(manager, tag);
			} catch (IllegalStateException e) {
				// just in case
				FragmentTransaction ft = manager.beginTransaction();
				ft.add(this, tag);
				ft.commitAllowingStateLoss();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = new Dialog(getActivity());
			dialog.getWindow().getAttributes().windowAnimations = R.style.Animation_CustomDialog;
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			// The layout is sized from the visible window frame: at least 75% of its width and 25%
			// of its height. Example: a 1080 by 1920 frame gives a minimum of 810 by 480.
			Rect rect = new Rect();
			Window window = getActivity().getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rect);

			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.layout_dialog_paired_device_not_found, null);
			layout.setMinimumWidth((int) (rect.width() * 0.75f));
			layout.setMinimumHeight((int) (rect.height() * 0.25f));
			dialog.setContentView(layout);
			dialog.setCanceledOnTouchOutside(false);

			Button ok_button = (Button)dialog.findViewById(R.id.button_reset_paired_info);

			// 需要设置此flag，阻止scan相关操作
			MyApplication.getInstance().ignoreScanning = true;

			// Reset wipes the pairing: the service is unbound and stopped, every connection flag
			// cleared, stored device name, target, firmware version and address emptied, then a
			// research broadcast with the flag set to true asks for a new scan.
			ok_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();


					MyApplication.getInstance().scanFailureCount = 0;
					MyApplication.getInstance().ignoreScanning = false;
					Logs.v(TAG, "button_reset_paired_info clicked");

					// 清除paired device数据,进入初始状态
					LinkBleDevice.getInstance(MyApplication.getInstance()).unBindBleService(MyApplication.getInstance());
					LinkBleDevice.getInstance(MyApplication.getInstance()).stopBleService(MyApplication.getInstance());

					GlobalData.status_Connected = false;
					GlobalData.status_Connecting = false;
					GlobalData.status_Scanning = false;
					NotificationService.updateNotification();
					GlobalData.GET_BLE_NAME = "";
					PrefUtils.setString(getActivity(), "Target", "");
					PrefUtils.setString(getActivity(), "version_firmware","");
					PrefUtils.setString(MyApplication.getInstance(), "connected_ble_mac_address", "");
					PrefUtils.setString(MyApplication.getInstance(), "connected_ble_device_type","");
					MyApplication.getInstance().reset();

					Intent intent = new Intent("com.braveto.w22.BLE_RESEARCH");
					intent.putExtra("com.braveto.w22.BLE_RESEARCH", true);
					BroadcastHelper.sendBroadcast(getActivity(), intent);

				}
			});

			return dialog;
		}

		/**
		 * Cancelling also lets scanning resume and restarts the failure count, like the reset
		 * button but without clearing the pairing.
		 */
		@Override
		public void onCancel(DialogInterface dialogInterface) {
			super.onCancel(dialogInterface);
			MyApplication.getInstance().scanFailureCount = 0;
			MyApplication.getInstance().ignoreScanning = false;
		}
	}



	/**
	 * On a new notification, counts stored notifications and shows the red badge with that count
	 * when it or the count kept by the notification screen is above zero. The badge is not hidden
	 * here when both are zero.
	 */
	BroadcastReceiver notificationreceiver =  new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction() != null && intent.getAction().equals(ACTION_NEW_NOTIFICATION)) {
				Log.d("Notification_Count",String.valueOf(NotificationDBHelper.getInstance().loadNotifications().size()));
				int notification_count=NotificationDBHelper.getInstance().loadNotifications().size();
				if(NotificationFragment.get_notification_count() >0  ||  notification_count>0 )   {
					bade_red.setVisibility(View.VISIBLE);
					text_notification_count.setText(String.valueOf(notification_count));


				}
			}
		}
	};
    /**
     * Time of the last back press that did not exit, used by exitApp.
     */
    private long exitTime = 0;
    /**
     * Push dialogs keyed by friend id; entries are only ever added.
     */
    public Map<Long, WecareDialog> map = new HashMap<>();
    private FrendsDetailInfo frendsDetailInfo;
    boolean firstTime = true;


	/**
	 * Marks the app paused for shared code, then unregisters every receiver registered in onCreate
	 * and onStart and stops GPS updates if they were started.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		GlobalData.isOnPause = true;

		MainActivity.this.unregisterReceiver(mReceiver);

		MyApplication.getInstance().unRegister();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationreceiver);
		if(gps_listener != null && locationManager != null){
			locationManager.removeUpdates(gps_listener);
			locationManager = null;
			gps_listener = null;
		}

		Log.i("cq", "main destroy");
	}

	/**
	 * Places a new left menu fragment each call, then sets the menu to slide from the left with a
	 * 0.35 fade, a full-screen swipe area and a scroll scale of 0, so the menu stays still while
	 * content slides over it.
	 */
	public SlidingMenu initSlidingMenu() {
		
		setBehindContentView(R.layout.menu_frame_left);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.menu_frame, new MyMainLeftFragment())
                .commitAllowingStateLoss();
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(null);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setBehindScrollScale(0.0f);
		return sm;
	}

	private Bundle savedInstanceState;

	/**
	 * Stores the current content fragment in the bundle; putFragment throws for a fragment not
	 * attached to the manager, which is only logged. When the main fragment flag is set, a
	 * dashboard replaces the content afterwards with commitAllowingStateLoss.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.savedInstanceState = outState;
		try {
			Log.e(TAG, "SaveInstanceState: mContent = " + mContent);
			getSupportFragmentManager().putFragment(outState, "mContent", mContent);
		} catch (Exception e) {
			Log.e(TAG, "SaveInstanceState: onSaveInstanceState put error");
		}
		Log.i(TAG, "SaveInstanceState: onSaveInstanceState GO");
		if (GlobalData.isMainFragment) {
			// 重新启动时，需用NewMainFragment.用此来控制
			mContent = new NewMainContentFramgment();
			this.getSupportFragmentManager().beginTransaction().replace(R.id.contentmain_framelayout, mContent).commitAllowingStateLoss();
		}
	}

	/**
	 * Side sliding is turned off while the target is a calibration screen whose calibration is not
	 * finished. The fragment replaces the frame under FRAGTAG, the top-left icon becomes menu or
	 * back, and the side menu closes.
	 */
	public void switchConent(Fragment fragment, Boolean showMenu) {

        if(isSkinCalibFragmentAndCalibNotDone(fragment, true)){
            getSlidingMenu().setSlidingEnabled(false);
        }else{
            getSlidingMenu().setSlidingEnabled(true);
        }
		mContent = fragment;
		measureFragment = fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.contentmain_framelayout, fragment,FRAGTAG).commitAllowingStateLoss();
		if (!showMenu) {
			iv_topmenu.setImageResource(R.drawable.back);
			iv_topmenu.setOnClickListener(this);
		} else {
			iv_topmenu.setImageResource(R.drawable.sidemenu);
			iv_topmenu.setOnClickListener(this);
		}
		getSlidingMenu().showContent();

	}
	/**
	 * Delay multiplier for the battery retry in changeBatteryStatus, reset to 1 once a level is
	 * known.
	 */
	int i = 1;

	/**
	 * Linked: close any scan dialog, show the linked icon and draw the battery in 10% bands.
	 * Example: 85 gives battery_9, 100 gives battery_10, 5 gives battery_1. A level above 100
	 * keeps the previous image. Not linked: the level is reset to 0 and the icon hidden.
	 */
	public void changeBatteryStatus(boolean connected) {

		if (connected) {
			// 显示电池信息以及连接状态**************

			//搜索框消失
			if(mDialog_Search != null){
				mDialog_Search.dismiss();
				mDialog_Search = null;
			}
			iv_BleStatus.setImageResource(R.drawable.social25);

			Log.e("ZABQQ","电量 = " + GlobalData.POWER_BATTERY);
			if(GlobalData.POWER_BATTERY >0){
				i = 1;
				if (GlobalData.POWER_BATTERY<=100 && GlobalData.POWER_BATTERY>=90) {
					mBatteryView.setImageResource(R.drawable.battery_10);				}
				if (GlobalData.POWER_BATTERY< 90 && GlobalData.POWER_BATTERY >= 80) {
					mBatteryView.setImageResource(R.drawable.battery_9);			}
				if (GlobalData.POWER_BATTERY<80 && GlobalData.POWER_BATTERY>=70) {
					mBatteryView.setImageResource(R.drawable.battery_8);				}
				if (GlobalData.POWER_BATTERY<70 && GlobalData.POWER_BATTERY>=60) {
					mBatteryView.setImageResource(R.drawable.battery_7);				}
				if (GlobalData.POWER_BATTERY<60 && GlobalData.POWER_BATTERY>=50) {
					mBatteryView.setImageResource(R.drawable.battery_6);				}
				if (GlobalData.POWER_BATTERY<50 && GlobalData.POWER_BATTERY>=40) {
					mBatteryView.setImageResource(R.drawable.battery_5);				}
				if (GlobalData.POWER_BATTERY<40 && GlobalData.POWER_BATTERY>=30) {
					mBatteryView.setImageResource(R.drawable.battery_4);			}
				if (GlobalData.POWER_BATTERY<30 && GlobalData.POWER_BATTERY>=20) {
					mBatteryView.setImageResource(R.drawable.battery_3);				}
				if (GlobalData.POWER_BATTERY<20 && GlobalData.POWER_BATTERY>=10) {
					mBatteryView.setImageResource(R.drawable.battery_2);				}
				if (GlobalData.POWER_BATTERY<10) {
					mBatteryView.setImageResource(R.drawable.battery_1);				}

				mBatteryView.setVisibility(View.VISIBLE);
				
				
			}else{

				// No level yet, so a heartbeat broadcast is sent after i times 500 ms and i grows
				// by 3 when it fires: successive waits of 500, 2000, 3500 ms and so on until a
				// level arrives.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						i = i+3;
						BleServiceHelper.sendBroadcast(MyApplication.mApplication, "com.braveto.w22.BLE_HEART_PACKAGE");
					}
				}, i* 500);

			}

		} else {
			// 显示未连接**
			GlobalData.POWER_BATTERY = 0;

			mBatteryView.setVisibility(View.GONE);
			
			iv_BleStatus.setImageResource(R.drawable.pin22);
		}
	}

	/**
	 * GPS fix handler; it only logs accuracy, speed, position and altitude.
	 */
	private class GPSListener implements LocationListener{
		@Override
		public void onLocationChanged(Location location) { //当GPS的location发生改变时触发此方法
			StringBuilder sb = new StringBuilder();

			Log.i(TAG, "--->>精确度：" + location.getAccuracy());
			Log.i(TAG, "--->>移动的速度：" + location.getSpeed());
			Log.i(TAG, "--->>纬度：" + location.getLatitude());
			Log.i(TAG, "--->>经度：" + location.getLongitude());
			Log.i(TAG, "--->>海拔：" + location.getAltitude());

			sb.append("weidu:" + location.getLatitude() + "\n");
			sb.append("jingdu:" + location.getLongitude() + "\n");
		}

		@Override
		public void onStatusChanged(String provide,int status,Bundle arg2){
			// Logs the extras bundle; a null bundle here would throw.
			Log.d("sqs", "gps位置提供者发生改变： provider = " + provide + ", status = " + status + ", extras = " + arg2.toString());
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

	}

	/**
	 * Pause state is cleared first so shared code sees the activity as active. System
	 * notifications are cancelled and the per-kind counts zeroed before the link state is acted
	 * on.
	 */
	@Override
	protected void onResume() {
		LoggingManager.getFlowInstance().log("onresume");
		Log.i(TAG,"932 重新开始 OnResume GO");
		GlobalData.isOnPause = false;
		isForeground = true;
		JPushInterface.onResume(this);


		super.onResume();
		NotificationManager nMgr = (NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancelAll();
		GlobalData.notification_count_measures=0;
		GlobalData.notification_count_sleep=0;
		GlobalData.notification_count_steps=0;
				// 连接成功**
				if (GlobalData.status_Connected) {
					changeBatteryStatus(GlobalData.status_Connected);
					BleServiceHelper.sendBroadcast(mApplication,
							"com.braveto.w22.ACTION_GATTS_CONN_SUCCES", true);
					Log.i(TAG,"938 重新开始OnResume 蓝牙连接着呢");

					// 当状态为未绑定，退出界面重新进入时需要提示绑定
					if (GlobalData.isOnBondRequest_OnPause) {
						GlobalData.isOnBondRequest_OnPause = false;
						BleServiceHelper.sendBroadcast(
								MyApplication.mApplication,
								"com.braveto.w22.SHOW_BIND_DIALOG");
					}
				} else if (MyApplication.mBluetoothAdapter != null) {

					if (MyApplication.mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
						BleServiceHelper
						.sendBroadcast(mApplication, "com.braveto.w22.ACTION_GATT_CLOSED",true);
						Log.i(TAG,"944 重新开始OnResume 蓝牙关闭着呢 OnResume mBluetoothAdapter != null ");
					} else if (MyApplication.mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
						BleServiceHelper
						.sendBroadcast(mApplication, "com.braveto.w22.ACTION_GATT_SEARCH",true);
						searchBle_Back(mActivity);
						Log.i(TAG,"949 重新开始OnResume 开始搜索蓝牙");
					}
				}

		
		// Puts a content fragment back unless the dashboard or step detail is visible.
		initFragment();

		SlidingMenu sm = initSlidingMenu();

		// A held app update takes precedence; a held firmware update is shown only when no app
		// update was waiting, and stays held otherwise.
		if (GlobalData.isNewAppOnServer_OnPause) {
			GlobalData.isNewAppOnServer_OnPause = false;
			handle_AppUpdateMessgae();
		} else if (GlobalData.isNewFirmwareOnServer_OnPause) {
			GlobalData.isNewFirmwareOnServer_OnPause = false;
			popWindow_NewFirmware();
		}
		getMyreportIntent(sm);

		//退出后台，再进来
		if(GlobalData.status_Connected 
				&& !isSkinCalibFragmentAndCalibNotDone(null, false)
				&& !PrefUtils.getString(MainActivity.this, "Target", "").equals("")
				&&( GlobalData.GET_BLE_NAME.equals("seedmorn") 
						  || GlobalData.GET_BLE_NAME.equals("HeloHL01")
						  || GlobalData.GET_BLE_NAME.equals("HelolX")
						  || GlobalData.GET_BLE_NAME.equals("HeloLX")
						  || GlobalData.GET_BLE_NAME.equals("HeloHL02")
						  || GlobalData.GET_BLE_NAME.equals("HeloLX+")) ){
			if(GlobalData.GET_BLE_NAME.equals("HeloLX+")){
				PrefUtils.setString(MainActivity.this,"lxpluspref","lx+");
				GlobalData.isLxPlus = true;

			}else {
				PrefUtils.setString(MainActivity.this,"lxpluspref","notlx+");
				GlobalData.isLxPlus = false;
			}
			checkSkinCalibration(GlobalData.TOP_MAC);
		}

	}

	/**
	 * Needs a link; otherwise a toast. The firmware message is JSON whose aps value is parsed
	 * again to get versionCode, filePath, versionName and MD5; a parse failure is only printed.
	 */
	private void popWindow_NewFirmware() {
		if (GlobalData.status_Connected) {
			try {
				Log.i(TAG, "message = " + GlobalData.message_NewFirmwareOnServer);
				String filePath;
				int versionCode;
				String versionName;

				JSONObject jo = new JSONObject(GlobalData.message_NewFirmwareOnServer);
				String aps = jo.getString("aps");
				JSONObject json = new JSONObject(aps);
				versionCode = json.getInt("versionCode");
				filePath = json.getString("filePath");
				versionName = json.getString("versionName");
				String md5 = json.getString("MD5");
				
				Log.d(TAG,"versionUrl = " + filePath + " versionname = " + versionName);

				UpdataFirmware updataFirmware = UpdataFirmware.newInstance(MainActivity.this);
				// 小于30时，不进行更新
				if (GlobalData.POWER_BATTERY < 30) {
					UIToastUtil.setToast(mActivity,getString(R.string.ble_connect_status_ble_nocharge));
				} else {
					// Each listed device name maps to a type code of 100, 101, 2 or 102; any other
					// name leaves 0. The code goes to the update check with the version data.
					int deviceType = 0;
					
					if(GlobalData.GET_BLE_NAME.equals("HelolX") || GlobalData.GET_BLE_NAME.equals("HeloLX")){
						deviceType = 100;
					}
					else if(GlobalData.GET_BLE_NAME.equals("HeloHL02")){
						deviceType = 101;
					}
					else if(GlobalData.GET_BLE_NAME.equals("HeloHL01")){
						deviceType = 2;
					}
					else if (GlobalData.GET_BLE_NAME.equals("HeloLX+")){
						deviceType=102;
					}
					PrefUtils.setBoolean(MainActivity.this, "notify", true);

					updataFirmware.checkUpdateInfo(filePath,versionName, versionCode,md5,deviceType);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			UIToastUtil.setToast(mActivity,getString(R.string.mainbuttomall_nolinkble));
		}
	}

	/**
	 * Returns early when the dashboard or the step detail is already visible. Otherwise the
	 * content is restored from the saved bundle, where an error returns without placing anything,
	 * or a new dashboard is made; a null restore places nothing.
	 */
	private void initFragment() {
		if (mContent != null && mContent.isVisible() && mContent instanceof NewMainContentFramgment) {
			return;
		}
		if (mContent != null && mContent.isVisible() && mContent instanceof DetailStepFragment) {
			return;
		}
		if (savedInstanceState != null) {
			try {
				mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
			} catch (Exception e) {
				return;
			}
			Log.i(TAG, "savedInstanceState != null ");
		} else {
			Log.i(TAG, "savedInstanceState = null");
			mContent = new NewMainContentFramgment();
		}
		if (mContent != null) {			
			this.getSupportFragmentManager().beginTransaction().replace(R.id.contentmain_framelayout, mContent).commitAllowingStateLoss();					
		}
	}

	/**
	 * Syncs the bottom bar with a screen opened elsewhere. Checking a button fires
	 * onCheckedChanged, which ignores it when the id equals the one last handled.
	 */
	public void updateBottomButtons(Fragment fragment) {
		if (fragment instanceof NewMainContentFramgment) {
			con_tent_main.setChecked(true);
		} else if (fragment instanceof MyMesureFragment) {
			con_tent_mesure.setChecked(true);
		} else if (fragment instanceof WeCareMainFragment) {
			con_tent_wecare.setChecked(true);
		} else if(fragment instanceof FragmentGuardians){
			con_tent_guardian.setChecked(true);
		}
	}

	/**
	 * 
	 * 获取个人信息
	 */
	private void initPersonalInfo() {
		UserInformationUtils.UserInfo userInfoFromSP = UserInformationUtils.getUserInfoFromSP(mApplication);
		// 没有存储才进行请求
		if (userInfoFromSP == null || userInfoFromSP.getHeight().equals("")) {
			String profileUrl = HttpCommonUtil.getProfileUrl();
			HttpTask httpTask = new HttpTask(profileUrl, new HttpTask.IHTTP() {

				@Override
				public void onResults(HttpServerResponse results) {
					boolean hasError = results.hasError();
					if (!hasError) {
						String response = results.response();
						JSONObject jo = JSONHelper.json(response);
						int code = -1;
						try {
							code = jo.getInt("success");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						if (code == 1) {
							String firstname = jo.optString("name");
							String lastname = jo.optString("surname");
							String birthdate = jo.optString("datebirth");
							String weight = jo.optString("weight");
							String weightMeasureUnit = jo.optString("um_weight");
							String height = jo.optString("height");
							String heightMeasureUnit = jo.optString("um_height");
							String country = jo.optString("country");
							String bloodGroup = jo.optString("race");
							String mail = jo.optString("email");
							String sex = jo.optString("gender");
							String heldDevice = jo.optString("orientation");
							String dominantHand = jo.optString("hand");
							String prefix = jo.optString("intPhonePrefix");
							String phone = jo.optString("phoneNumber");
							String race = jo.optString("bloodGroup");
							String bloodPressureMax = jo.optString("bloodPressureMax");
							String bloodPressureMin = jo.optString("bloodPressureMin");
							UserInformationUtils.UserInfo userInfo = new UserInformationUtils.UserInfo(firstname, lastname, mail, phone, weight, height, birthdate, country, sex, heldDevice, weightMeasureUnit,
									heightMeasureUnit, dominantHand, bloodGroup, prefix, race, bloodPressureMax, bloodPressureMin);
							UserInformationUtils.persistenceUserInfo(mApplication, userInfo);
						}else {
                            if (mActivity != null) {
                                UIToastUtil.setToast(mActivity, mActivity.getResources().getString(R.string.get_the_personal_info_failed));
                            }

                       }

					}
				}

				@Override
				public void onPreExecute() {

				}
			});
			httpTask.add(HttpCommonUtil.getProfileParams(this));
			httpTask.exec();
		}
	}

	/**
	 * Restarted without a link and without content: broadcast a restart so the Bluetooth side can
	 * act.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		GlobalData.isOnPause = false;
		Log.i(TAG,"OnRestart GO");
		if (!GlobalData.status_Connected && mContent == null) {
			Log.i(TAG,"重新启动时 未连接设备并且  mContent == Null");
			BleServiceHelper.sendBroadcast(mApplication, "com.braveto.w22.BLE_ON_RESTART");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Registers the notification receiver on each start; it is unregistered in onDestroy.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LocalBroadcastManager.getInstance(this).registerReceiver(notificationreceiver, new IntentFilter(ACTION_NEW_NOTIFICATION));
		GlobalData.isOnPause = false;
		Log.d(TAG, "OnStart GO");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Reads the WeCare add flag from the launch intent and only logs it.
	 */
	private void getFriendNotify() {
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.getIntExtra("WE_CARE_ADD", 0) == 1) {
				Log.d("sqs", "intent WE_CARE_ADD = 1 !");
			} else {
				Log.d("sqs", "intent WE_CARE_ADD = 0 !");
			}
		} else {
			Log.d("sqs", "intent WE_CARE_ADD = null !");
		}
	}

	/**
	 * Marks the app paused; receiver branches use this flag to hold dialogs until onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "OnPause GO");
		GlobalData.isOnPause = true;
		isForeground = false;
		JPushInterface.onPause(this);
	}

	/**
	 * On a touch down outside the focused text field the keyboard is hidden, then the event is
	 * dispatched normally. Other events go straight to the window and fall back to onTouchEvent
	 * when the window does not consume them.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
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
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * True only when the focused view is a text field and the touch is outside its window bounds;
	 * the bounds are strict. Example: a field at (100, 200) sized 300 by 50 keeps the keyboard for
	 * a touch at (250, 220) but hides it for one at (100, 220).
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0],
					top = l[1],
					bottom = top + v.getHeight(),
					right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 保留当前焦点
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * With checkCurrFrag false the tagged current fragment is checked; with true the passed
	 * fragment is. True only for a calibration or human detection screen while calibration is
	 * unfinished.
	 */
	private boolean isSkinCalibFragmentAndCalibNotDone(Fragment curFrag, boolean checkCurrFrag){


		if(!checkCurrFrag) {
			curFrag = this.getSupportFragmentManager().findFragmentByTag(FRAGTAG);
		}
		
		if((curFrag instanceof LXSkinCalibrationFragment)||curFrag instanceof LXSkinCalibrationMeasurementFragment || curFrag instanceof HumanDetectFragment) {
			return !PrefUtils.getBoolean(MyApplication.mApplication, "skin_calibration_finished", false);
		}else{
			return false;
		}
	}

	/**
	 * Ignored while a calibration screen is waiting. The top-left button tests the screen flags in
	 * the order below and acts on the first one set; every path that does not return ends with a
	 * link or search broadcast.
	 */
	@Override
	public void onClick(View v) {
		if(isSkinCalibFragmentAndCalibNotDone(null, false)){
			return;
		}
		switch (v.getId()) {
		case R.id.iv_topmenu_maincontent:
			// On a main screen the button opens or closes the side menu.
			if (GlobalData.isMain) {
				toggle();
			} else if (WeCareFriendDateFragment.isFriendDataList && isWeCare) {
				WeCareFriendDateFragment.isFriendDataList = false;
				isWeCare = true;
				GlobalData.isMain = false;
				this.switchConent(new WeCareMainFragment(), false);
			} else if (isWeCareAddUser && isWeCare) {
				isWeCareAddUser = false;
				isWeCare = true;
				GlobalData.isMain = false;
				this.switchConent(new WeCareMainFragment(), false);
			} else if (WeCareFriendDateFragment.isFriendDataList && isMainWeCare) {
				WeCareFriendDateFragment.isFriendDataList = false;
				isMainWeCare = true;
				GlobalData.isMain = true;
				WeCareMainFragment weCareMainFragment = new WeCareMainFragment();
				Bundle bundle = new Bundle();
				bundle.putBoolean("sliding",true);
				weCareMainFragment.setArguments(bundle);
				this.switchConent(weCareMainFragment, true);
			} else if (isWeCareAddUser && isMainWeCare) {
				isWeCareAddUser = false;
				isMainWeCare = true;
				GlobalData.isMain = true;
				WeCareMainFragment weCareMainFragment = new WeCareMainFragment();
				Bundle bundle = new Bundle();
				bundle.putBoolean("sliding",true);
				weCareMainFragment.setArguments(bundle);
				this.switchConent(weCareMainFragment, true);
				con_tent_wecare.setChecked(true);
			}else if (isWeCare) {
				isWeCare = false;
				GlobalData.isMain = true;
				this.switchConent(new NewMainContentFramgment(), true);
				con_tent_main.setChecked(true);
				toggle();
			} else if (isAboutHelo) {
				isAboutHelo = false;
				GlobalData.isMain = false;
				this.switchConent(new MySettingsFragment(), false);
			} else if (isDirectCalib) {		
				return;
			} else if (isHumanDetect) {
				if(isHumanDetect_direct){
					isHumanDetect = false;
					isHumanDetect_direct = false;
					this.switchConent(new NewMainContentFramgment(), true);
					con_tent_main.setChecked(true);
				}else{
					isHumanDetect = false;
					this.switchConent(new MySettingsFragment(), false);
				}
			} else if (isCheckForUpdates) {
				isCheckForUpdates = false;
				GlobalData.isMain = false;
				this.switchConent(new MySettingsFragment(), false);
			} else if (isPersonInfo) {
				isPersonInfo = false;
				GlobalData.isMain = true;
				this.switchConent(new NewMainContentFramgment(), true);
				con_tent_main.setChecked(true);
				toggle();
			} else if (isNotification) {
				isNotification = false;
				if (GlobalData.status_Connected) {
					WriteToDevice.stopMeasuring(this);
				}

				GlobalData.isMain = true;
				this.switchConent(new NewMainContentFramgment(), true);
				con_tent_main.setChecked(true);
				toggle();
			} else if (isPlungin) {
				isPlungin = false;
				GlobalData.isMain = false;

				this.switchConent(new MySettingsFragment(), false);
			} else if (isPLAN) {
				isPLAN = false;
				GlobalData.isMain = false;
				this.switchConent(new NewMainContentFramgment(), true);
				con_tent_main.setChecked(true);
				toggle();
			}
			else if (isSos2){
				isSos2=false;
				this.switchConent(new Fragment_SOS_list(),false);
			}
			else if (isMysetting) {
				isMysetting = false;
				GlobalData.isMain = true;
				this.switchConent(new NewMainContentFramgment(), true);
				con_tent_main.setChecked(true);
				toggle();
			} else if (isSOS) {
				isSOS = false;
				GlobalData.isMain = true;
				this.switchConent(new NewMainContentFramgment(), true);
				con_tent_main.setChecked(true);
				toggle();
			} else if (isGuradian) {
				isGuradian = false;
				GlobalData.isMain = true;
				this.switchConent(new NewMainContentFramgment(), true);
				con_tent_main.setChecked(true);
				toggle();
			} else if (isHr) {
				if (FragmentHrMeasure.flag_hr_measure != null) {
					if (FragmentHrMeasure.flag_hr_measure.equals("MAIN_FLAG_HR")) {
						isHr = false;
						GlobalData.isMain = true;
						if (GlobalData.status_Connected) {
							WriteToDevice.stopMeasuring(MyApplication.mApplication);
						}
						this.switchConent(new MyMesureFragment(), true);
						con_tent_mesure.setChecked(true);
					} else if (GlobalData.isHrTimeline) {
						GlobalData.isMain = false;
						GlobalData.isHrTimeline = false;
						isHr = false;
						if (GlobalData.status_Connected) {
							WriteToDevice.stopMeasuring(MyApplication.mApplication);
						}
						this.switchConent(new FragmentTimelineMeasure(), false);
					} else {
						isHr = false;
						GlobalData.isMain = true;
						if (GlobalData.status_Connected) {
							WriteToDevice.stopMeasuring(MyApplication.mApplication);
						}
						this.switchConent(new NewMainContentFramgment(), true);
						con_tent_main.setChecked(true);
						toggle();
					}
				}
			} else if (isBp) {
				if (FragmentBpMeasure.flag_bp_measure != null) {
					if (FragmentBpMeasure.flag_bp_measure.equals("MAIN_FLAG_BP")) {
						isBp = false;
						GlobalData.isMain = true;
						if (GlobalData.status_Connected) {
							WriteToDevice.stopMeasuring(MyApplication.mApplication);
						}
						this.switchConent(new MyMesureFragment(), true);
						con_tent_mesure.setChecked(true);
					} else if (GlobalData.isBpTimeline) {
						GlobalData.isMain = false;
						GlobalData.isBpTimeline = false;
						isBp = false;
						if (GlobalData.status_Connected) {
							WriteToDevice.stopMeasuring(MyApplication.mApplication);
						}
						this.switchConent(new FragmentTimelineMeasure(), false);
					} else {
						isBp = false;
						GlobalData.isMain = true;
						if (GlobalData.status_Connected) {
							WriteToDevice.stopMeasuring(MyApplication.mApplication);
						}
						this.switchConent(new NewMainContentFramgment(), true);
						con_tent_main.setChecked(true);
						toggle();
					}
				}
			} else if (isBr) {
				if (FragmentBrMeasure.flag_br_measure != null) {
					if (FragmentBrMeasure.flag_br_measure.equals("MAIN_FLAG_BR")) {
						isBr = false;
						GlobalData.isMain = true;
						if (GlobalData.status_Connected) {
							WriteToDevice.stopMeasuring(MyApplication.mApplication);
						}
						this.switchConent(new MyMesureFragment(), true);
						con_tent_mesure.setChecked(true);
					} else if (GlobalData.isBrTimeline) {
						GlobalData.isMain = false;
						isBr = false;
						GlobalData.isBrTimeline = false;
						if (GlobalData.status_Connected) {
							WriteToDevice.stopMeasuring(MyApplication.mApplication);
						}
						this.switchConent(new FragmentTimelineMeasure(), false);
					} else {
						isBr = false;
						GlobalData.isMain = true;
						if (GlobalData.status_Connected) {
							WriteToDevice.stopMeasuring(MyApplication.mApplication);
						}
						this.switchConent(new NewMainContentFramgment(), true);
						con_tent_main.setChecked(true);
						toggle();
					}
				}
			} else if (isMF) {
				if (FragmentMFMeasure.flag_mf_measure.equals("MAIN_FLAG_MF")) {
					isMF = false;
					GlobalData.isMain = true;
					if (GlobalData.status_Connected) {
						WriteToDevice.stopMeasuring(MyApplication.mApplication);
					}
					this.switchConent(new MyMesureFragment(), true);
					con_tent_mesure.setChecked(true);
				} else if (GlobalData.isMfTimeline) {
					GlobalData.isMain = false;
					isMF = false;
					GlobalData.isMfTimeline = false;
					if (GlobalData.status_Connected) {
						WriteToDevice.stopMeasuring(MyApplication.mApplication);
					}
					this.switchConent(new FragmentTimelineMeasure(), false);
				} else {
					isMF = false;
					GlobalData.isMain = true;
					if (GlobalData.status_Connected) {
						WriteToDevice.stopMeasuring(MyApplication.mApplication);
					}
					this.switchConent(new NewMainContentFramgment(), true);
					con_tent_main.setChecked(true);
					toggle();
				}
			} else if (isOxygen) {
				if (FragmentOxygenMeasure.flag_oxygen_measure != null
						&& FragmentOxygenMeasure.flag_oxygen_measure.equals("MAIN_FLAG_OXYGEN")) {
					isOxygen = false;
					GlobalData.isMain = true;
					if (GlobalData.status_Connected) {
						WriteToDevice.stopMeasuring(MyApplication.mApplication);
					}
					this.switchConent(new MyMesureFragment(), true);
					con_tent_mesure.setChecked(true);
				} else if (GlobalData.isOxygenTimeline) {
					GlobalData.isMain = false;
					isOxygen = false;
					GlobalData.isOxygenTimeline = false;
					if (GlobalData.status_Connected) {
						WriteToDevice.stopMeasuring(MyApplication.mApplication);
					}
					this.switchConent(new FragmentTimelineMeasure(), false);
				} else {
					isOxygen = false;
					GlobalData.isMain = true;
					if (GlobalData.status_Connected) {
						WriteToDevice.stopMeasuring(MyApplication.mApplication);
					}
					this.switchConent(new NewMainContentFramgment(), true);
					con_tent_main.setChecked(true);
					toggle();
				}
			} else if (isUv) {				
				if (FragmentUVMeasureNew.flag_uv_measure.equals("MAIN_FLAG_UV")) {
					isUv = false;
					GlobalData.isMain = true;
					if (GlobalData.status_Connected) {
						WriteToDevice.stopMeasuring(MyApplication.mApplication);
					}
					this.switchConent(new MyMesureFragment(), true);
					con_tent_mesure.setChecked(true);
				} else if (GlobalData.isUvTimeline) {
					GlobalData.isMain = false;
					isUv = false;
					GlobalData.isUvTimeline = false;
					if (GlobalData.status_Connected) {
						WriteToDevice.stopMeasuring(MyApplication.mApplication);
					}
					this.switchConent(new FragmentTimelineMeasure(), false);
				} else {
					isUv = false;
					GlobalData.isMain = true;
					if (GlobalData.status_Connected) {
						WriteToDevice.stopMeasuring(MyApplication.mApplication);
					}
					this.switchConent(new NewMainContentFramgment(), true);
					con_tent_main.setChecked(true);
					toggle();
				}

			} else if (isGlucose) {
				isGlucose = false;
				GlobalData.isMain = true;
				setAppTitle(false, "");
				this.switchConent(new NewMainContentFramgment(), true);
				con_tent_main.setChecked(true);
				toggle();
			} else if (isALLINONE) {
				if (FragmentAllMeasure.flag_all_measure.equals("MAIN_FLAG_ALL")) {
					GlobalData.isMain = true;
					isALLINONE = false;
					if (GlobalData.status_Connected) {
						WriteToDevice.stopMeasuring(MyApplication.mApplication);
					}
					this.switchConent(new MyMesureFragment(), true);
					con_tent_mesure.setChecked(true);
				} else {
					GlobalData.isMain = true;
					isALLINONE = false;
					if (GlobalData.status_Connected) {
						WriteToDevice.stopMeasuring(MyApplication.mApplication);
					}
					this.switchConent(new NewMainContentFramgment(), true);
					con_tent_main.setChecked(true);
					toggle();
				}
			} else if (isEcg) {
				if (FragmentEcgMeasure.flag_all_measure.equals("MAIN_FLAG_ECG")) {
					GlobalData.isMain = true;
					isEcg = false;
					if (GlobalData.status_Connected) {
						WriteToDevice.stopMeasuring(MyApplication.mApplication);
					}
					this.switchConent(new MyMesureFragment(), true);
					con_tent_mesure.setChecked(true);
				} else if (GlobalData.isEcgTimeline) {
					GlobalData.isMain = false;
					isEcg = false;
					GlobalData.isEcgTimeline = false;
					if (GlobalData.status_Connected) {
						WriteToDevice.stopMeasuring(MyApplication.mApplication);
					}
					this.switchConent(new FragmentTimelineMeasure(), false);
				} else {
					// The ECG screen can refuse: when canMoveBack returns false the button does
					// nothing and the flag stays set.
					FragmentEcgMeasure frag = (FragmentEcgMeasure) measureFragment;
					if (frag.canMoveBack() == false) {
						return;
					}
					GlobalData.isMain = true;
					isEcg = false;
					if (GlobalData.status_Connected) {
						WriteToDevice.stopMeasuring(MyApplication.mApplication);
					}
					this.switchConent(new NewMainContentFramgment(), true);
					con_tent_main.setChecked(true);
					toggle();
				}
			} else if (isSteps) {
				// Steps opened from its tab reopens the step detail screen rather than leaving it.
				if (DetailStepFragment.flag_all_measure != null) {
					if (DetailStepFragment.flag_all_measure.equals("MAIN_FLAG_STEPS")) {
						isSteps = false;
						GlobalData.isMain = true;
						this.switchConent(new DetailStepFragment(), true);
						con_tent_mesure.setChecked(true);
					} else if (GlobalData.isStepTimeline) {
						GlobalData.isMain = false;
						isSteps = false;
						GlobalData.isStepTimeline = false;
						if (GlobalData.status_Connected) {
							WriteToDevice.stopMeasuring(MyApplication.mApplication);
						}
						this.switchConent(new FragmentTimelineMeasure(), false);
					} else {
						isSteps = false;
						GlobalData.isMain = true;
						if (GlobalData.status_Connected) {
							WriteToDevice.stopMeasuring(MyApplication.mApplication);
						}
						this.switchConent(new NewMainContentFramgment(), true);
						con_tent_main.setChecked(true);
						toggle();
					}
				} else if (GlobalData.isStepTimeline) {
					GlobalData.isMain = false;
					isSteps = false;
					GlobalData.isStepTimeline = false;
					if (GlobalData.status_Connected) {
						WriteToDevice.stopMeasuring(MyApplication.mApplication);
					}
					this.switchConent(new FragmentTimelineMeasure(), false);
				} else {
					isSteps = false;
					GlobalData.isMain = true;
					if (GlobalData.status_Connected) {
						WriteToDevice.stopMeasuring(MyApplication.mApplication);
					}
					this.switchConent(new NewMainContentFramgment(), true);
					con_tent_main.setChecked(true);
					toggle();
				}
			} else if (isTimeline) {
				if (FragmentTimelineMeasure.flag_timeline_measure.equals("MAIN_FLAG_TIMELINE")) {
					isTimeline = false;
					GlobalData.isMain = true;
					if (GlobalData.status_Connected) {
						WriteToDevice.stopMeasuring(MyApplication.mApplication);
					}
					this.switchConent(new MyMesureFragment(), true);
					con_tent_mesure.setChecked(true);
				} else {
					isTimeline = false;
					GlobalData.isMain = true;
					if (GlobalData.status_Connected) {
						WriteToDevice.stopMeasuring(MyApplication.mApplication);
					}
					this.switchConent(new NewMainContentFramgment(), true);
					con_tent_main.setChecked(true);
					toggle();
				}
			}

			else {
				
					this.getSupportFragmentManager().beginTransaction()
					.replace(R.id.contentmain_framelayout, new NewMainContentFramgment()).commitAllowingStateLoss();
					tv_Title_Main.setText("");
					tv_Title_Main
					.setBackgroundResource(R.drawable.oggetto_vettoriale_avanzato);
					iv_topmenu.setImageResource(R.drawable.sidemenu);
					iv_topmenu.setOnClickListener(this);
					GlobalData.isMain = true;
					GlobalData.isMenu = true;
					if (GlobalData.status_Connected) {
						WriteToDevice.stopMeasuring(MyApplication.mApplication);
					}
			}
			break;
		// Opens notifications, marks them read and clears the badge.
		case R.id.notifications_layout:
			if(isSkinCalibFragmentAndCalibNotDone(null, false)){
				return;
			}
			Fragment notification = new NotificationFragment();
			GlobalData.isMain = false;
			isNotification = true;
			NotificationFragment.isnotification_read();
			text_notification_count.setText("");
			bade_red.setVisibility(View.INVISIBLE);
			this.switchConent(notification, false);
			break;
		default:
			break;
		}

		// Re-announces the link or a search after every click so status views refresh.
		if (GlobalData.status_Connected) {
			BleServiceHelper.sendBroadcast(mApplication, "com.braveto.w22.ACTION_GATTS_CONN_SUCCES",true);
		} else{
			BleServiceHelper.sendBroadcast(mApplication, "com.braveto.w22.ACTION_GATT_SEARCH",true);
		}
	}

	public void isShow() {
		con_tent_main.setChecked(true);

	}


    /**
     * Two presses within 1000 ms send the user to the home screen. Example: a press at time t
     * stores t; a second at t + 600 ms is 600 ≤ 1000 and goes home, while one at t + 1500 ms just
     * stores the new time.
     */
    private void exitApp() {
        // 判断2次点击事件时间
        if ((System.currentTimeMillis() - exitTime) > 1000) {
            exitTime = System.currentTimeMillis();
        } else {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }
    }

	/**
	 * Request code 1 is checked both as the Bluetooth enable request, setting the shared enabled
	 * flags from the result, and below as a share request. A result with no data returns early, so
	 * only returns carrying data reach the share cases.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_CANCELED) {
			GlobalData.isEnabled = false;
			GlobalData.isRequest = false;
			if (MyApplication.mBluetoothAdapter != null) {
				if (MyApplication.mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
					BleServiceHelper.sendBroadcast(mApplication, "com.braveto.w22.ACTION_GATT_CLOSED",true);
				}
			}

		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			GlobalData.isEnabled = true;
			GlobalData.isRequest = false;
			BleServiceHelper.sendBroadcast(mApplication, "com.braveto.w22.BLE_OPEN");
			NotificationService.updateNotification();
		}
		if (data==null){
			return;
		}
		// 分享界面分享
		switch (requestCode) {
		case 1:
			String filePath = data.getStringExtra("filePath");
			Log.e("sss", "requestCode=" + requestCode);
			Log.e("sss", "filePath=" + filePath);
			showShare(filePath);
			break;
		case 2:
			String filePath2 = data.getStringExtra("filePath");
			Log.d("sss", "requestCode=" + requestCode);
			Log.d("sss", "filePath=" + filePath2);
			showShare(filePath2);
			break;
		case 3:
			String filepath3 = data.getStringExtra("filePath");
			Log.d("sss", "requestCode=" + requestCode);
			Log.d("sss", "filePath=" + filepath3);
			showShare(filepath3);
			break;
		case 4:
			String filepath4 = data.getStringExtra("filePath");
			Log.d("sss", "requestCode=" + requestCode);
			Log.d("sss", "filePath=" + filepath4);
			showShare(filepath4);

			break;
			
		case 5:
			String filepath5 = data.getStringExtra("filePath");
			Log.d("sss", "requestCode=" + requestCode);
			Log.d("sss", "filePath=" + filepath5);
			showShare(filepath5);

			break;
		case 6:
			String filepath6 = data.getStringExtra("filePath");
			Log.d("sss", "requestCode=" + requestCode);
			Log.d("sss", "filePath=" + filepath6);
			showShare(filepath6);

			break;
		case 7:
			String filepath7 = data.getStringExtra("filePath");
			Log.d("sqs", "requestCode=" + requestCode);
			Log.d("sqs", "filePath=" + filepath7);
			showShare(filepath7);
			break;
		case 9:
			String filepath9 = data.getStringExtra("filePath");
			Log.d("sqs", "requestCode=" + requestCode);
			Log.d("sqs", "filePath=" + filepath9);
			showShare(filepath9);
			break;


		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Initialises the share library, then shows the one-key share sheet with only the image path
	 * and site name; title, text and links are blank.
	 */
	private void showShare(String path) {

		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle("");
		oks.setText("");
		oks.setImagePath(path);
		oks.setComment("");
		oks.setSite(getString(com.downloader.R.string.app_name));
		oks.setSiteUrl("");

		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Every key event while linked re-announces the link first. A back press down walks the same
	 * flags as onClick, with some different return targets, and ends in exitApp on a first press
	 * when no flag matched. Back is always consumed, down and up.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (GlobalData.status_Connected) {
				BleServiceHelper.sendBroadcast(mApplication, "com.braveto.w22.ACTION_GATTS_CONN_SUCCES",true);
		}

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// While calibration is waiting back is swallowed.
				if(isSkinCalibFragmentAndCalibNotDone(null, false)){
					return true;
				}
				if (WeCareFriendDateFragment.isFriendDataList && isWeCare) {
					Log.d("lys", "dispatchKeyEvent 侧栏进wecare 到添加好友数据显示");
					WeCareFriendDateFragment.isFriendDataList = false;
					isWeCare = true;
					GlobalData.isMain = false;
					this.switchConent(new WeCareMainFragment(), false);

				} else if (isWeCareAddUser && isWeCare) {
					Log.d("lys", "dispatchKeyEvent 侧栏进wecare 到添加好友页面");
					isWeCareAddUser = false;
					isWeCare = true;
					GlobalData.isMain = false;
					this.switchConent(new WeCareMainFragment(), false);

				} else if (WeCareFriendDateFragment.isFriendDataList && isMainWeCare) {
					WeCareFriendDateFragment.isFriendDataList = false;
					isMainWeCare = true;
					GlobalData.isMain = true;
					WeCareMainFragment weCareMainFragment = new WeCareMainFragment();
					Bundle bundle = new Bundle();
					bundle.putBoolean("sliding",true);
					weCareMainFragment.setArguments(bundle);
					this.switchConent(weCareMainFragment, true);
					con_tent_wecare.setChecked(true);
				} else if (isWeCareAddUser && isMainWeCare) {
					isWeCareAddUser = false;
					isMainWeCare = true;
					GlobalData.isMain = true;
					WeCareMainFragment weCareMainFragment = new WeCareMainFragment();
					Bundle bundle = new Bundle();
					bundle.putBoolean("sliding",true);
					weCareMainFragment.setArguments(bundle);
					this.switchConent(weCareMainFragment, true);
					con_tent_wecare.setChecked(true);
				} else if (isWeCare) {
					isWeCare = false;
					this.switchConent(new NewMainContentFramgment(), true);
					con_tent_main.setChecked(true);
					toggle();

				} else if (isPLAN) {
					isPLAN = false;
					this.switchConent(new NewMainContentFramgment(), true);
					con_tent_main.setChecked(true);
					toggle();
				}
				else if (isSos2){
					isSos2=false;
					this.switchConent(new Fragment_SOS_list(),false);
				}
				else if (isSOS) {
					isSOS = false;
					this.switchConent(new NewMainContentFramgment(), true);
					con_tent_main.setChecked(true);
					toggle();
				} else if (isGuradian) {
					isGuradian = false;
					this.switchConent(new NewMainContentFramgment(), true);
					con_tent_main.setChecked(true);
					toggle();
				} else if (isCheckForUpdates) {
					isCheckForUpdates = false;
					this.switchConent(new MySettingsFragment(), false);
				} else if (isAboutHelo) {
					isAboutHelo = false;
					this.switchConent(new MySettingsFragment(), false);
				} else if (isHumanDetect) {
					if(isHumanDetect_direct){
						isHumanDetect = false;
						isHumanDetect_direct = false;
						this.switchConent(new NewMainContentFramgment(), true);
						con_tent_main.setChecked(true);
					}else{
						isHumanDetect = false;
						this.switchConent(new MySettingsFragment(), false);
					}
				} else if (isPlungin) {
					isPlungin = false;
					this.switchConent(new MySettingsFragment(), false);
				} else if (isMysetting) {
					isMysetting = false;
					this.switchConent(new NewMainContentFramgment(), true);
					con_tent_main.setChecked(true);
					toggle();
				} else if (isPersonInfo) {
					isPersonInfo = false;
					this.switchConent(new NewMainContentFramgment(), true);
					con_tent_main.setChecked(true);
					toggle();
				} else if (isNotification) {
					isNotification = false;
					if (GlobalData.status_Connected) {
						WriteToDevice.stopMeasuring(this);
					}

					this.switchConent(new NewMainContentFramgment(), true);
					con_tent_main.setChecked(true);
					toggle();
				} else if (isHr) {
					// Back from a measurement opened from its tab goes to the timeline or
					// dashboard here, not to the measure tab as with the top-left button, though
					// the measure tab button is still checked.
					if (FragmentHrMeasure.flag_hr_measure != null) {
						if (FragmentHrMeasure.flag_hr_measure.equals("MAIN_FLAG_HR")) {
							isHr = false;
							GlobalData.isMain = true;
							if (GlobalData.status_Connected) {
								WriteToDevice.stopMeasuring(this);
							}
							this.switchConent(new FragmentTimelineMeasure(), false);
							con_tent_mesure.setChecked(true);
						} else if (GlobalData.isHrTimeline) {
							GlobalData.isMain = false;
							GlobalData.isHrTimeline = false;
							isHr = false;
							if (GlobalData.status_Connected) {
								WriteToDevice.stopMeasuring(MyApplication.mApplication);
							}
							this.switchConent(new FragmentTimelineMeasure(), false);
						} else {
							isHr = false;
							GlobalData.isMain = true;
							if (GlobalData.status_Connected) {
								WriteToDevice.stopMeasuring(this);
							}
							this.switchConent(new NewMainContentFramgment(), true);
							con_tent_main.setChecked(true);
							toggle();
						}
					}
				} else if (isBp) {
					if (FragmentBpMeasure.flag_bp_measure != null) {
						if (FragmentBpMeasure.flag_bp_measure.equals("MAIN_FLAG_BP")) {
							isBp = false;
							GlobalData.isMain = true;
							if (GlobalData.status_Connected) {
								WriteToDevice.stopMeasuring(this);
							}
							this.switchConent(new NewMainContentFramgment(), true);
							con_tent_mesure.setChecked(true);
						} else if (GlobalData.isBpTimeline) {
							GlobalData.isMain = false;
							GlobalData.isBpTimeline = false;
							isBp = false;
							if (GlobalData.status_Connected) {
								WriteToDevice.stopMeasuring(MyApplication.mApplication);
							}
							this.switchConent(new FragmentTimelineMeasure(), false);
						} else {
							isBp = false;
							GlobalData.isMain = true;
							if (GlobalData.status_Connected) {
								WriteToDevice.stopMeasuring(this);
							}
							this.switchConent(new NewMainContentFramgment(), true);
							con_tent_main.setChecked(true);
							toggle();
						}
					}
				} else if (isOxygen) {
					if (FragmentOxygenMeasure.flag_oxygen_measure.equals("MAIN_FLAG_OXYGEN")) {
						isOxygen = false;
						GlobalData.isMain = true;
						if (GlobalData.status_Connected) {
							WriteToDevice.stopMeasuring(this);
						}
						this.switchConent(new NewMainContentFramgment(), true);
						con_tent_mesure.setChecked(true);
					} else if (GlobalData.isOxygenTimeline) {
						GlobalData.isMain = false;
						isOxygen = false;
						GlobalData.isOxygenTimeline = false;
						if (GlobalData.status_Connected) {
							WriteToDevice.stopMeasuring(MyApplication.mApplication);
						}
						this.switchConent(new FragmentTimelineMeasure(), false);
					} else {
						isOxygen = false;
						GlobalData.isMain = true;
						if (GlobalData.status_Connected) {
							WriteToDevice.stopMeasuring(this);
						}
						this.switchConent(new NewMainContentFramgment(), false);
						con_tent_main.setChecked(true);
						toggle();
					}
				} else if (isUv) {
					if (FragmentUVMeasureNew.flag_uv_measure.equals("MAIN_FLAG_UV")) {
						isUv = false;
						GlobalData.isMain = true;
						if (GlobalData.status_Connected) {
							WriteToDevice.stopMeasuring(this);
						}
						this.switchConent(new FragmentTimelineMeasure(), false);
						con_tent_mesure.setChecked(true);
					} else if (GlobalData.isUvTimeline) {
						GlobalData.isMain = false;
						isUv = false;
						GlobalData.isUvTimeline = false;
						if (GlobalData.status_Connected) {
							WriteToDevice.stopMeasuring(MyApplication.mApplication);
						}
						this.switchConent(new FragmentTimelineMeasure(), false);
					} else {
						isUv = false;
						GlobalData.isMain = true;
						if (GlobalData.status_Connected) {
							WriteToDevice.stopMeasuring(this);
						}
						this.switchConent(new NewMainContentFramgment(), true);
						con_tent_main.setChecked(true);
						toggle();
					}
				} else if (isBr) {
					if (FragmentBrMeasure.flag_br_measure != null) {
						if (FragmentBrMeasure.flag_br_measure.equals("MAIN_FLAG_BR")) {
							isBr = false;
							GlobalData.isMain = true;
							if (GlobalData.status_Connected) {
								WriteToDevice.stopMeasuring(this);
							}
							this.switchConent(new NewMainContentFramgment(), true);
							con_tent_mesure.setChecked(true);
						} else if (GlobalData.isBrTimeline) {
							GlobalData.isMain = false;
							isBr = false;
							GlobalData.isBrTimeline = false;
							if (GlobalData.status_Connected) {
								WriteToDevice.stopMeasuring(MyApplication.mApplication);
							}
							this.switchConent(new FragmentTimelineMeasure(), false);
						} else {
							isBr = false;
							GlobalData.isMain = true;
							if (GlobalData.status_Connected) {
								WriteToDevice.stopMeasuring(this);
							}
							this.switchConent(new NewMainContentFramgment(), true);
							con_tent_main.setChecked(true);
							toggle();
						}
					}
				} else if (isEcg) {
					if (FragmentEcgMeasure.flag_all_measure.equals("MAIN_FLAG_ECG")) {
						isEcg = false;
						GlobalData.isMain = true;
						if (GlobalData.status_Connected) {
							WriteToDevice.stopMeasuring(this);
						}
						this.switchConent(new NewMainContentFramgment(), true);
						con_tent_mesure.setChecked(true);
					} else if (GlobalData.isEcgTimeline) {
						GlobalData.isMain = false;
						isEcg = false;
						GlobalData.isEcgTimeline = false;
						if (GlobalData.status_Connected) {
							WriteToDevice.stopMeasuring(MyApplication.mApplication);
						}
						this.switchConent(new FragmentTimelineMeasure(), false);
					} else {
						isEcg = false;
						GlobalData.isMain = true;
						if (GlobalData.status_Connected) {
							WriteToDevice.stopMeasuring(this);
						}
						this.switchConent(new NewMainContentFramgment(), true);
						con_tent_main.setChecked(true);
						toggle();
					}
				} else if (isSteps) {
					if (DetailStepFragment.flag_all_measure != null
							&& DetailStepFragment.flag_all_measure.equals("MAIN_FLAG_STEPS")) {
						isSteps = false;
						GlobalData.isMain = true;
						if (GlobalData.status_Connected) {
							WriteToDevice.stopMeasuring(this);
						}
						this.switchConent(new NewMainContentFramgment(), true);
						con_tent_mesure.setChecked(true);
					} else if (GlobalData.isStepTimeline) {
						GlobalData.isMain = false;
						isSteps = false;
						GlobalData.isStepTimeline = false;
						if (GlobalData.status_Connected) {
							WriteToDevice.stopMeasuring(MyApplication.mApplication);
						}
						this.switchConent(new FragmentTimelineMeasure(), false);
					} else {
						isSteps = false;
						GlobalData.isMain = true;
						if (GlobalData.status_Connected) {
							WriteToDevice.stopMeasuring(this);
						}
						this.switchConent(new NewMainContentFramgment(), true);
						con_tent_main.setChecked(true);
						toggle();
					}
				} else if (isMF) {
					if (FragmentMFMeasure.flag_mf_measure.equals("MAIN_FLAG_MF")) {
						isMF = false;
						GlobalData.isMain = true;
						if (GlobalData.status_Connected) {
							WriteToDevice.stopMeasuring(this);
						}
						this.switchConent(new NewMainContentFramgment(), true);
						con_tent_mesure.setChecked(true);
					} else if (GlobalData.isMfTimeline) {
						GlobalData.isMain = false;
						isMF = false;
						GlobalData.isMfTimeline = false;
						if (GlobalData.status_Connected) {
							WriteToDevice.stopMeasuring(MyApplication.mApplication);
						}
						this.switchConent(new FragmentTimelineMeasure(), false);
					} else {
						isMF = false;
						GlobalData.isMain = true;
						if (GlobalData.status_Connected) {
							WriteToDevice.stopMeasuring(this);
						}
						this.switchConent(new NewMainContentFramgment(), true);
						con_tent_main.setChecked(true);
						toggle();
					}
				} else if (isALLINONE) {
					if (FragmentAllMeasure.flag_all_measure.equals("MAIN_FLAG_ALL")) {
						GlobalData.isMain = true;
						isALLINONE = false;
						if (GlobalData.status_Connected) {
							WriteToDevice.stopMeasuring(this);
						}
						this.switchConent(new NewMainContentFramgment(), true);
						con_tent_mesure.setChecked(true);
					} else {
						GlobalData.isMain = true;
						isALLINONE = false;
						if (GlobalData.status_Connected) {
							WriteToDevice.stopMeasuring(this);
						}
						this.switchConent(new NewMainContentFramgment(), true);
						con_tent_main.setChecked(true);
						toggle();
					}
				} else if (isTimeline) {
					if (FragmentTimelineMeasure.flag_timeline_measure.equals("MAIN_FLAG_TIMELINE")) {
						isTimeline = false;
						GlobalData.isMain = true;
						if (GlobalData.status_Connected) {
							WriteToDevice.stopMeasuring(this);
						}
						this.switchConent(new NewMainContentFramgment(), true);
						con_tent_mesure.setChecked(true);
					} else {
						isTimeline = false;
						GlobalData.isMain = true;
						if (GlobalData.status_Connected) {
							WriteToDevice.stopMeasuring(this);
						}
						this.switchConent(new NewMainContentFramgment(), true);
						con_tent_main.setChecked(true);
						toggle();
					}
				} else if (isGlucose) {
					isGlucose = false;
					GlobalData.isMain = true;
					setAppTitle(false, "");
					this.switchConent(new NewMainContentFramgment(), true);
					con_tent_main.setChecked(true);
					toggle();
				}

				else if (event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getRepeatCount() == 0) {
					exitApp();
				}
			}
			return true;
		}

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			return super.dispatchKeyEvent(event);
		}
		return super.dispatchKeyEvent(event);

	}

	/**
	 * Builds the firmware dialog and copies its button, status text, message, progress bar and
	 * percentage into fields for the broadcast handlers. The confirm button clears the firmware
	 * dialog flag and reruns the calibration check unless a calibration screen is already waiting.
	 */
	private CustomDialog showUpFirmwareDialog() {
		LoggingManager.getFlowInstance().log("showUpFirmwareDialog");

		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setPositiveButton(getString(R.string.setting_checkforupdates_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				GlobalData.FIRM_DIALOG_PROCESS = false;
				if(!isSkinCalibFragmentAndCalibNotDone(null, false)){
					checkSkinCalibration(GlobalData.TOP_MAC);
				}
			}
		});
		dialog = builder.create();
		// Not cancelable, so it can only be closed by its button or a close broadcast.
		dialog.setCancelable(false);
		bt_confirm_upfirmware = builder.bt_complete;
		tv_dialog_upfirmware_status = builder.tv_message_status;
		tv_dialog_upfirmware_message = builder.dialog_message;
		mProgressBar = builder.progressBar_transport;
		tvPercentage = builder.tvPercentage;
		return dialog;
	}

	@Override
	public void onRequestFail(int requestCode) {

	}

	@Override
	public void onRequestFinish() {

	}

	@Override
	public void onRequestLoading(int requestCode, long bytesRead, long totalBytes) {

	}

	@Override
	public void onRequestStart(int requestCode) {

	}

	/**
	 * Only request code 291 is handled; it saves the profile the same way as initPersonalInfo.
	 */
	@Override
	public void onRequestSuccess(JSONObject json, int requestCode) {
		Log.d(TAG, "onRequestSuccess and the json is " + json.toString());
		if (requestCode == 291) {
			int code = -1;
			try {
				code = json.getInt("success");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (code == 1) {
				String firstname = json.optString("name");
				String lastname = json.optString("surname");
				String birthdate = json.optString("datebirth");
				String weight = json.optString("weight");
				String weightMeasureUnit = json.optString("um_weight");
				String height = json.optString("height");
				String heightMeasureUnit = json.optString("um_height");
				String country = json.optString("country");
				String bloodGroup = json.optString("race");
				String mail = json.optString("email");
				String sex = json.optString("gender");
				String heldDevice = json.optString("orientation");
				String dominantHand = json.optString("hand");
				String prefix = json.optString("intPhonePrefix");
				String phone = json.optString("phoneNumber");
				String race = json.optString("bloodGroup");
				String bloodPressureMax = json.optString("bloodPressureMax");
				String bloodPressureMin = json.optString("bloodPressureMin");
				UserInformationUtils.UserInfo userInfo = new UserInformationUtils.UserInfo(firstname, lastname, mail, phone, weight, height, birthdate, country, sex, heldDevice, weightMeasureUnit,
						heightMeasureUnit, dominantHand, bloodGroup, prefix, race, bloodPressureMax, bloodPressureMin);
				UserInformationUtils.persistenceUserInfo(mApplication, userInfo);
			} else {
                if (mActivity != null) {
                    UIToastUtil.setToast(mActivity, mActivity.getResources().getString(R.string.get_the_personal_info_failed));
                }
			}
		}
	}

	/**
	 * Sets the push alias to the stored user id, then registers the local receiver for push
	 * messages; a result code of 0 from the alias callback means success and is only logged.
	 */
	public void registerMessageReceiver() {
		JPushInterface.getRegistrationID(this);
		String userId = PrefUtils.getString(this, "User_Info_UserId", "");
		Log.i("sqs", "设置别名userId=" + userId);
		MyUtil.setAlias(this, userId, new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				Log.i("sqs", "设置别名回调....");
				Log.i("sqs", "设置别名回调....pushStopped?" + JPushInterface.isPushStopped(MyApplication.mApplication));
				if (code == 0) {
					Log.i("sqs", "别名成功");
				}
			}
		});
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
	}

	/**
	 * The app update message uses the same aps layout as the firmware one; a missing versionName
	 * falls back to a literal placeholder before the update manager checks the file path.
	 */
	private void handle_AppUpdateMessgae() {
		try {
			JSONObject jo = new JSONObject(GlobalData.message_NewAppOnServer);
			String aps = jo.getString("aps");
			JSONObject json = new JSONObject(aps);
			String filePath = json.getString("filePath");
			String versionName;
			try {
				versionName = json.getString("versionName");
			} catch (Exception e) {
				e.printStackTrace();
				versionName = "versionName";
			}
			Log.i(TAG, "url = " + filePath);
			new UpdateAppManager(mActivity).checkUpdateInfo(filePath, versionName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 断开连接时，若正在测量则返回主页面
	private void backToMainFragment() {
		boolean[] measureFlags = new boolean[6];
		for (int index = 0; index < measureFlags.length; index++) {
			switch (index) {
			case 0:
				measureFlags[index] = isHr;
				break;
			case 1:
				measureFlags[index] = isEcg;
				break;
			case 2:
				measureFlags[index] = isBp;
				break;
			case 3:
				measureFlags[index] = isBr;
				break;
			case 4:
				measureFlags[index] = isMF;
				break;
			case 5:
				measureFlags[index] = isALLINONE;
				break;
			default:
				break;
			}
			if (changeMeasureBooleanStatus(index, measureFlags[index])) {
				return;
			}
		}
	}

	/**
	 * Clears the flag for the given index and shows the dashboard when measuring is true; returns
	 * whether it did.
	 */
	private boolean changeMeasureBooleanStatus(int index, boolean measuring) {
		if (measuring) {
			switch (index) {
			case 0:
				isHr = false;
				break;
			case 1:
				isEcg = false;
				break;
			case 2:
				isBp = false;
				break;
			case 3:
				isBr = false;
				break;
			case 4:
				isMF = false;
				break;
			case 5:
				isALLINONE = false;
				break;
			default:
				break;
			}
			switchConent(new NewMainContentFramgment(), true);
			con_tent_main.setChecked(true);
			return true;
		}
		return false;
	}

	/**
	 * A repeated check of the same id is ignored. The group is disabled while the switch runs. The
	 * local mContent hides the field, so the field is updated only by switchConent. The very first
	 * event, from initView, only records the id.
	 */
	@Override
	public synchronized void onCheckedChanged(RadioGroup group, int checkId) {

			if (mCurrentCheckId == checkId) {
				return;
			}

			mRadioGroup.setEnabled(false);

			mCurrentCheckId = checkId;


			Fragment mContent = null;
			switch (mCurrentCheckId) {
			case R.id.main_content_db:
				mContent = new NewMainContentFramgment();
				break;
			case R.id.main_content_guardian:
				mContent = new FragmentGuardians();
				((FragmentGuardians)mContent).setOpenSlidingMenu(1);
				break;
			case R.id.main_content_measure:
				mContent = new MyMesureFragment();
				break;
			case R.id.main_content_wrcare:
				mContent = new WeCareMainFragment();
				Bundle bundle = new Bundle();
				bundle.putBoolean("sliding",true);
				mContent.setArguments(bundle);
				// WeCare from the bottom bar marks the main screen and isMainWeCare, which selects
				// the sliding return paths in the back handlers.
				GlobalData.isMain = true;
				isMainWeCare = true;
				break;
			default:
				break;
			}

			if(firstTime == false) {
				switchConent(mContent, true);
			}
			firstTime = false;
			mRadioGroup.setEnabled(true);

	}
	
	/**
	 * Shows a measurement title over the logo; updateDashTitle reverses it.
	 */
	public void updateMeasurementTitle(String text) {
		device_title.setText(text);
		device_title.setVisibility(View.VISIBLE);
		device_name.setVisibility(View.INVISIBLE);
	}
	
	public void updateDashTitle() {
		device_title.setText("");
		device_title.setVisibility(View.INVISIBLE);
		device_name.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Captures the rectangle of decorView at its screen position to an image file and shares it. A
	 * null path gives the nothing-to-share toast; any exception gives the error toast.
	 */
	public void sharePicture(ViewGroup decorView) {
		int location[]=new int[2];
		decorView.getLocationOnScreen(location);
		Log.d("",""+location.length);
		Log.d("","x"+location[0]);
		Log.d("","y"+location[1]);
		Log.d("","getHeightx"+decorView.getHeight());
		Log.d("","getWidthy"+decorView.getWidth());
		Log.d("","initData2screenshot");
		try {
			String pathimage = ScreenCapture.getBitmap(this,location[0],location[1]
					, decorView.getWidth(),decorView.getHeight());
			
			if (pathimage != null) {
				showShare(pathimage);
			} else {
				UIToastUtil.setToast(this, getResources().getString(R.string.toast_share_null));
			}
		} catch (Exception e) {
			UIToastUtil.setLongToast(this, getResources().getString(R.string.toast_share_error));
		}
	}

	/**
	 * Defaults to the blood pressure return path.
	 */
	public void moveHome() {
		moveHome(true);
	}

	/**
	 * With fromBp, leaves the blood pressure screen the same way as the back key. Otherwise leaves
	 * the all-in-one screen: to the measure tab when it was opened from there, else to the
	 * dashboard with the menu toggled.
	 */
	public void moveHome(boolean fromBp) {
		if (fromBp) {
			if (FragmentBpMeasure.flag_bp_measure.equals("MAIN_FLAG_BP")) {
				isBp = false;
				GlobalData.isMain = true;
				if (GlobalData.status_Connected) {
					WriteToDevice.stopMeasuring(this);
				}
				switchConent(new NewMainContentFramgment(), true);
				con_tent_mesure.setChecked(true);
			} else if (GlobalData.isBpTimeline) {
				GlobalData.isMain = false;
				GlobalData.isBpTimeline = false;
				isBp = false;
				if (GlobalData.status_Connected) {
					WriteToDevice.stopMeasuring(MyApplication.mApplication);
				}
				switchConent(new FragmentTimelineMeasure(), false);
			} else {
				isBp = false;
				GlobalData.isMain = true;
				if (GlobalData.status_Connected) {
					WriteToDevice.stopMeasuring(this);
				}
				switchConent(new NewMainContentFramgment(), true);
				con_tent_main.setChecked(true);
				toggle();
			}
		} else if (!TextUtils.isEmpty(FragmentAllMeasure.flag_all_measure)
				&& FragmentAllMeasure.flag_all_measure.equals("MAIN_FLAG_ALL")) {
			GlobalData.isMain = true;
			isALLINONE = false;
			if (GlobalData.status_Connected) {
				WriteToDevice.stopMeasuring(MyApplication.mApplication);
			}
			switchConent(new MyMesureFragment(), true);
			con_tent_mesure.setChecked(true);
		} else {
			GlobalData.isMain = true;
			isALLINONE = false;
			if (GlobalData.status_Connected) {
				WriteToDevice.stopMeasuring(MyApplication.mApplication);
			}
			switchConent(new NewMainContentFramgment(), true);
			con_tent_main.setChecked(true);
			toggle();
		}
	}

	/**
	 * Stores the reading and compares it with the previous one. Example: last 7, now 4 gives LOW
	 * and diff "3"; with no previous reading (-1) both are stored empty. The time is stored as the
	 * current milliseconds. A non-numeric value throws.
	 */
	public void saveUvPref(String uvValue) {
		int uv = Integer.parseInt(uvValue);
		int lastUv = PrefUtils.getInt(this, uvMeasurePref, -1);
		String compare = "";
		String diff = "";
		if (lastUv != -1) {
			compare = uv >= lastUv ? uvHigh : uvLow;
			diff = Integer.toString(uv - lastUv).replace("-", "");
		}
		PrefUtils.setString(this, uvDiff, diff);
		PrefUtils.setString(this, uvComparePref, compare);
		PrefUtils.setInt(this, uvMeasurePref, uv);
		Date date = new Date();
		String dateTime = uvSdfDate.format(date) + ";" + uvSdfTime.format(date);
		PrefUtils.setLong(this, uvMeasuerTime, date.getTime());
	}

	/**
	 * Same as above, but the time comes from a seconds value multiplied by 1000. Example:
	 * 1,000,000 seconds is stored as 1,000,000,000 ms.
	 */
	public void saveUvPref(String uvValue, long timeSeconds) {
		int uv = Integer.parseInt(uvValue);
		int lastUv = PrefUtils.getInt(this, uvMeasurePref, -1);
		String compare = "";
		String diff = "";
		if (lastUv != -1) {
			compare = uv >= lastUv ? uvHigh : uvLow;
			diff = Integer.toString(uv - lastUv).replace("-", "");
		}
		PrefUtils.setString(this, uvDiff, diff);
		PrefUtils.setString(this, uvComparePref, compare);
		PrefUtils.setInt(this, uvMeasurePref, uv);
		Date date = new Date(timeSeconds * 1000L);
		String dateTime = uvSdfDate.format(date) + ";" + uvSdfTime.format(date);
		PrefUtils.setLong(this, uvMeasuerTime, date.getTime());
	}

	/**
	 * Returns -1 when no reading is stored.
	 */
	public int getLastUvMeasure() {
		return PrefUtils.getInt(this, uvMeasurePref, -1);
	}

	public String getLastUvComparision() {
		return PrefUtils.getString(this, uvComparePref, "");
	}

	/**
	 * Returns -1 when no time is stored and -11 when the read throws, so callers can tell the two
	 * apart.
	 */
	public long getUvMeasureDateTime() {
		try {
			return PrefUtils.getLong(this, uvMeasuerTime, -1L);
		} catch (Exception e) {
			return -11L;
		}
	}

	/**
	 * Reads the time key as text and gives an empty string when the read throws.
	 */
	public String getUvMeasureDateTimeAsString() {
		try {
			return PrefUtils.getString(this, uvMeasuerTime, "");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Sets the VIP flag to 1 in preferences with no network check.
	 */
	public void requestVips(Context ct) {
		PrefUtils.setInt(ct ,"VIP_HELO_WORLD_ACCOUNT",1);
	}

	/**
	 * Skipped when no user id is stored. Posts key check, device id, action, user id and an app
	 * key decrypted at call time under request code 1001. On success "1", the wecare and flagTrial
	 * values 1 or 0 are stored; other values leave the stored flags unchanged.
	 */
	private void requestVip(final Context ct) {
		String userid = PrefUtils.getString(ct, "User_Info_UserId_Helo", "");
		if(userid.isEmpty()){
		return;
		}
		Map<String,String> paramsMap = NetWorkAccessTools.getParameterMap(new String[]{"key_check",
				"deviceid", "action", "UserIDHelo", "appkey"},
				HttpUtil.getOrigKeyCheck(ct), PhoneUtil.getDeviceID(ct), "get_flag_we-care",
				userid ,   EncryDecryHelper.getInstance().decrypt("Dkp4kruH55YbN8GVxXTF8nM9Jl0FPdfH"));
		NetWorkAccessTools.initNetWorkAccessTools(ct).postRequest(HttpCommonUtil.getProfileUrl(), paramsMap, null, 1001, new NetWorkAccessTools.RequestTaskListener<JSONObject>(){

			@Override
			public void onRequestStart(int requestCode) {
				if(requestCode == 1001 ){

					Log.d("sqs","开始进入mainActivityvip资格获取....");
				}
			}

			@Override
			public void onRequestLoading(int requestCode, long bytesRead,
										 long totalBytes) {

			}

			@Override
			public void onRequestSuccess(JSONObject json, int requestCode) {
				if(requestCode == 1001 ){

					Log.d("sqs","vip资格获取成功！！" + json);
					if(json !=null){
						try {
							if("1".equals(json.getString("success"))){
								String wecareflag = json.optString("wecare");
								String trialflag = json.optString("flagTrial");

								if("1".equals(wecareflag)){
									PrefUtils.setInt(ct,"VIP_HELO_WORLD_ACCOUNT",1);
									MyApplication.Application_Vip = 1;
								}else if("0".equals(wecareflag)){
									PrefUtils.setInt(ct,"VIP_HELO_WORLD_ACCOUNT",0);
									MyApplication.Application_Vip = 0;
								}

								if("1".equals(trialflag)){
									PrefUtils.setInt(ct,"VIP_HELO_WORLD_ACCOUNT_FLAGTRIAL",1);
								}else if("0".equals(trialflag)){
									PrefUtils.setInt(ct,"VIP_HELO_WORLD_ACCOUNT_FLAGTRIAL",0);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public void onRequestFail(int requestCode) {
				if(requestCode == 1001 ){
					Log.d("sqs","vip资格获取失败！！");
				}
			}

			@Override
			public void onRequestFinish() {

			}});
	}

	/**
	 * Wraps the base context with CalligraphyContextWrapper so the configured fonts apply to views
	 * inflated here.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
	
	/**
	 * False until the firmware dialog has been built once.
	 */
	public boolean upDialogshowing(){
		if(dialog!=null){
			return dialog.isShowing();
		}
		
		return false;
	}

	/**
	 * Handles push message type 1: the first friend in the message becomes a dialog stored by id.
	 * A dialog is shown only when the id saved under "idid" is not a map key; it then saves the
	 * new id and shows that dialog. Otherwise the message is counted in num and flage is set.
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);

				try {
					JSONObject jsonObject = new JSONObject(messge);
                   int msgtype= jsonObject.getInt("msgType");
				if(msgtype==1){
                   frendsDetailInfo = JsonUtil.parseOneDay(messge, FrendsDetailInfo.class);
                   long id = frendsDetailInfo.getInfo().get(0).getId();
                    String name = frendsDetailInfo.getInfo().get(0).getName();
                    Log.d("lys",id+"");
                    WecareDialog wecareDialog = new WecareDialog(id,name);
					map.put(id,wecareDialog);

                    Log.d("ZAB",map.toString());

                    // Example: with nothing saved and an empty map, a message for friend 5 saves 5
                    // and shows its dialog; later messages for 5 or any other friend find 5 in the
                    // map and are only counted.
                    if (!map.containsKey(SpUtil.getLong(getApplicationContext(), "idid", 0L))) {
                        SpUtil.setLong(getApplicationContext(),"idid",id);
                        map.get(SpUtil.getLong(getApplicationContext(), "idid", 0L)).show(getSupportFragmentManager(), "");
                    }else{
						flage=true;
						num++;
					}
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Set and counted by MessageReceiver when a friend message arrives while an earlier friend
	 * dialog is tracked; static, so other screens can read them.
	 */
	public static boolean flage = false;
	public static int num = 0;

}
