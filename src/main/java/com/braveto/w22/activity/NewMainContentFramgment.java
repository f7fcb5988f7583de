package com.braveto.w22.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.adpter.IphoneTreeViewAdapter;
import com.braveto.w22.constant.AppInfo;
import com.braveto.w22.constant.FollowingInfo;
import com.braveto.w22.constant.MainDataList;
import com.braveto.w22.constant.NewEntity;
import com.braveto.w22.constant.SleepMainNewestDomin;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.fragment.DashboardECGPlay;
import com.braveto.w22.fragment.DeviceStatusHeader;
import com.braveto.w22.fragment.FragmentUVMeasureNew;
import com.braveto.w22.fragment.MyMesureFragment;
import com.braveto.w22.fragment.PluGinsDiaLogFragment;
import com.braveto.w22.fragment.detail.DetailSleepFragment;
import com.braveto.w22.fragment.sos.GuardianHelper;
import com.braveto.w22.helper.PopWindowHelper;
import com.braveto.w22.http.HttpPostClient;
import com.braveto.w22.net.HttpNetworkAccess;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.service.LoadDataReceiver;
import com.braveto.w22.service.SyncService;
import com.braveto.w22.utils.AsyncTaskHelper;
import com.braveto.w22.utils.Constant;
import com.braveto.w22.utils.DateFormatTool;
import com.braveto.w22.utils.DateUtils;
import com.braveto.w22.utils.ErgodicUtils;
import com.braveto.w22.utils.FontHelper;
import com.braveto.w22.utils.HttpCommonUtil;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.MainDataListComparator;
import com.braveto.w22.utils.MyComparator;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.NewDBHelper;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.utils.STask;
import com.braveto.w22.utils.Task;
import com.braveto.w22.utils.TimeUtils;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UvCountdownTimer;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the dashboard cards and for list items, and as the callback
 * target for the tree adapter, the friend popup and LoadDataReceiver. Those callbacks either open
 * ChildMainClickDataActivity with the stored value and time, or refill lastMeasurement for the
 * signed-in user or a friend and redraw through showMainDataUI.
 */
public class NewMainContentFramgment extends Fragment implements
        ExpandableListView.OnChildClickListener, IphoneTreeViewAdapter.goToDetailListener,
        PopWindowHelper.getFriendDataListener, LoadDataReceiver.RefreshMainData, AdapterView.OnItemClickListener,
        View.OnClickListener {
    private static final String TAG = NewMainContentFramgment.class
            .getSimpleName();

    /**
     * Value views that showMainDataUI fills straight from lastMeasurement. br_lx and steps_lx
     * receive the same texts as br and steps, so both card variants chosen by setui_perdevice show
     * the same values.
     */
    private AppCompatTextView hr, br, mood, energy, steps, sleep, minbp,
            maxbp, oxygenation, uv, ecg_status, br_lx, steps_lx;
    private RadioGroup mRadioGroup;
    private Fragment newContent = null;
    private List<FollowingInfo.FollowingFrendsInfo> frendsInfos;
    private DBManager dbManager;
    /**
     * Per-day rows built by showMainDataInit and indexed as [group][child] by onChildClick,
     * together with dataType and dataCount. The group index is the day's position in days, so all
     * four arrays must be rebuilt together.
     */
    public String[][] children;
    public String[][] childrenDate;
    /**
     * Key under which the sleep helpers store the deep-sleep amount as text.
     * initaliseLastMeasurement resets it to -- along with every other key.
     */
    public static String lastDeepSleepMeasure = "lastDeepSleepMeasure";

    private ImageView mainButton_blood_iv, mainButton_breath_iv,
            mainButtom_hr_iv, mainButton_mf_iv, mainButton_measureAll_iv;
    /**
     * Static map from the last*Measure keys to display text, where -- means no reading.
     * onCreateView creates it and initaliseLastMeasurement seeds every key. Worker threads write
     * it in queryMainNewestData and the sleep helpers, and showMainDataUI reads it on the UI
     * thread, so a key missing here would make the .equals calls in the display code throw.
     */
    public static HashMap<String, String> lastMeasurement = null;
    /**
     * Reset to --/-- on every reload. showMainDataInit then overwrites it with the data text of
     * the first Sleep entry it finds.
     */
    public static String mesureDate = "--/--";
    /**
     * Time texts in dd/MM|HH:mm form, one slot per metric as queryMainNewestData and the sleep
     * helpers write them: 0 blood pressure, 1 heart rate, 2 breath rate, 3 mood, 4 fatigue, 5
     * sleep, 6 and 7 steps. onItemClick and goToDetail pass a slot as the date extra, and the
     * reload paths replace the array with eight fresh 00/00|00:00 slots.
     */
    public static String[] mainNewestArrayTime = {"00/00|00:00",
            "00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00",
            "00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00"};
    /**
     * Row buckets for the first, second and third day, refilled on every showMainDataInit call and
     * then turned into the children, childrenDate, dataType and dataCount arrays. children* hold
     * HH:mm, childrendate* the weekday label, type* the type name and data* the value.
     */
    private ArrayList<String> childrenone, childrentwo, childrenthree;
    private ArrayList<String> typeone, typetwo, typethree;
    private ArrayList<String> dataone, datatwo, datathree;
    private ArrayList<String> childrendateone, childrendatetwo,
            childrendatethree;
    /**
     * Value and type texts per row, in the same [group][child] shape as children; onChildClick
     * picks the detail screen from the dataType text.
     */
    private String[][] dataCount, dataType;
    private Activity mActivity;
    private LayoutInflater mInflater;
    /**
     * Set to true just before onItemClick opens the sleep detail screen, at the same moment
     * MyMesureFragment.fromMyMesureFragment is set to false.
     */
    public static boolean fromNewMainContentFramment = false;
    /**
     * True from onCreateView or onResume until onDestroy, mirrored into GlobalData.isMainFragment.
     */
    public static boolean isMainFragment = false;
    /**
     * Cleared when queryData_NearDays starts. Set after a server response has been handed to the
     * first database write stage.
     */
    public static boolean isFlage = false;
    /**
     * Created by initListener on the main thread on each onResume. Worker threads post the message
     * codes below to it, so it must be set before any fetch or database step finishes.
     */
    private MyHandler handler;

    /**
     * Message codes for handler: SHOW3DATY after a local-only reload, FIND3DAYDATA_OK and
     * FIND3DAYDATA_NULL after a server fetch, FIRSTDB_ONE_COMPLETE and FIRSTDB_TWO_COMPLETE after
     * the two database write stages, MYFRIENDDATA for the friend list response, and UPDATE_UV
     * after a parse. The values only need to differ from each other.
     */
    private static final int SHOW3DATY = 63;
    private static final int FIND3DAYDATA_OK = 31;
    private static final int FIND3DAYDATA_NULL = 47;
    private static final int FIRSTDB_ONE_COMPLETE = 0;
    private static final int FIRSTDB_TWO_COMPLETE = 1;
    private static final int MYFRIENDDATA = 10001;
    private static final int UPDATE_UV = 12345;
    /**
     * Query task started on FIRSTDB_TWO_COMPLETE. It is kept so that a second completion message
     * arriving while it is still RUNNING is dropped instead of starting a parallel query.
     */
    private Task task;

    private View view;
    /**
     * Volatile because the reload thread in initMainListData reads it before posting SHOW3DATY. It
     * is true from onResume until onDestroy and also gates updateEcgPlay.
     */
    private volatile boolean isALive;

    /**
     * Working list of all shown readings. It is a CopyOnWriteArrayList so the UI thread can
     * iterate while worker threads clear and add to it. The field itself is also reassigned by the
     * parser, the reload path and the friend path.
     */
    private CopyOnWriteArrayList<MainDataList> listAlls = null;
    private CopyOnWriteArrayList<MainDataList> listTemp = null;
    /**
     * Group header dates for the expandable list, copied from datedata by showMainDataInit. On
     * empty input it becomes a single entry holding the current time.
     */
    private String[] days = new String[0];
    private PopWindowHelper mPopWindowHelper = null;
    private int vip = 0;
    private int i = 1;

    /**
     * Per-date sleep summary (wake-ups, deep, light), keyed by a full measurement date text. The
     * reload handlers clear it before rebuilding.
     */
    public static Map<String, Map<String, Long>> sleepDateAllmap_obsolete = new HashMap<String, Map<String, Long>>();
    /**
     * Plugin packages known so far. isPlugin replaces this map with the stored set and merges in
     * what is installed now, and showDelete collects into deletePackName every stored package that
     * is no longer installed.
     */
    public static Map<String, AppInfo> PastTimepacknameMap = new HashMap<String, AppInfo>();
    public static List<String> deletePackName = new ArrayList<String>();
    /**
     * Tag of the DeviceStatusHeader child; updateUVui looks the header up by it.
     */
    private String PPG_TAG = "PPG_TAG";
    /**
     * Runs CheckPluginTimeTask once per onStart on the timer's own thread. It is cancelled in
     * onStart, onDetach and onDestroy.
     */
    private Timer timer;

    /**
     * Previous reading per metric under the *Prev keys, filled by queryMainNewestData only when a
     * type query returns exactly two rows. compareLastMeasure and compareLastBpMeasure draw arrows
     * and differences from it and skip any metric that has no entry here.
     */
    private HashMap<String, Integer> previousMeasurements = new HashMap<String, Integer>();
    private String hrPrev = "HR_PREV";
    private String bpMaxPrev = "BP_MAX_PREV";
    private String bpMinPrev = "BP_MIN_PREV";
    private String brPrev = "BR_PREV";
    private String oxyPrev = "OXY_PREV";
    private String uvPrev = "UV_PREV";

    /**
     * Returns the live static per-day sleep map, not a copy. setDateSleepMap clears and refills
     * that same map, so a caller holding it sees the next rebuild.
     */
    public static HashMap<String, HashMap<String, Integer>> getDateSleepMap() {

        return sleepDateAllmap;

    }

    private Map<String, SleepMainNewestDomin> map2 = new HashMap<>();

    private int totalLastMeasurement = 15;
    /**
     * Keys into lastMeasurement. initaliseLastMeasurement seeds every one of them, which keeps
     * showMainDataUI and checkforAbnormal from reading null.
     */
    private String lastMinBPMeasure = "lastMinBPMeasure";
    private String lastMaxBPMeasure = "lastMaxBPMeasure";
    private String lastHRMeasure = "lastHRMeasure";
    private String lastUVMeasure = "lastUVMeasure";
    private String lastOxyMeasure = "lastOxyMeasure";
    private String lastBRMeasure = "lastBRMeasure";
    private String lastStepsMeasure = "lastStepsMeasure";
    private String lastDistanceMeasure = "lastDistanceMeasure";
    private String lastSleepMeasure = "lastSleepMeasure";
    private String lastMoodMeasure = "lastMoodMeasure";
    private String lastEnergyMeasure = "lastEnergyMeasure";
    private String lastEcgMeasure = "lastEcgMeasure";

    /**
     * Arrow images. compareLastMeasure and compareLastBpMeasure set up_arrow when the current
     * value is at least the previous one and down_arrow otherwise; updateUVui sets uv_low_high
     * from the stored UV comparison.
     */
    private AppCompatImageView bp_low_high, hr_low_high, uv_low_high, oxygenation_low_high, maxBpArrow, br_lx_low_high;
    /**
     * Difference labels, written as a whole number followed by %. The number is the absolute
     * difference between the current and previous value, not a ratio.
     */
    private AppCompatTextView tvBpPercentage1;
    private AppCompatTextView tvBpPercentage2;
    private AppCompatTextView tvHrPercentage;
    private AppCompatTextView tvbrlxPercent;
    private AppCompatTextView tvOxygenPercentage;
    private AppCompatTextView tvUvPercent;

    /**
     * Last date and time views, filled through setupDateTime as dd/MM/yyyy and HH:mm. The UV pair
     * is written by the UV handler branch and updateUVui instead.
     */
    private AppCompatTextView bp_last_date, bp_last_time, hr_last_date, hr_last_time, uv_last_date, uv_last_time, oxygen_last_date, oxygen_last_time, br_last_date, br_last_time, steps_last_date, steps_last_time,
            sleep_last_date, sleep_last_time, mood_last_date, mood_last_time, energy_last_date, energy_last_time, ecg_last_date, ecg_last_time;

    private AppCompatTextView br_lx_last_date, br_lx_last_time, steps_lx_last_date, steps_lx_last_time, txt_uv;

    /**
     * Alternative card rows. setui_perdevice shows uvoxy_ll for an empty or lx+ preference and
     * brsteps_ll otherwise.
     */
    private LinearLayout uvoxy_ll, brsteps_ll;

    /**
     * Trend cards whose clicks reach onClick. initView resizes six of them to a third of the
     * screen width.
     */
    private RelativeLayout bpTrend, hrTrend, uvTrend, oxygenTrend, brTrend, stepsTrend, sleepTrend, moodTrend, energyTrend, ecgTrend;

    private RelativeLayout card_br_lx_trend, card_stepsl_xtrend;


    int view_width;
    /**
     * Handler on the main looper, created in onCreateView before initView uses it. setupDateTime
     * and the friend path post view updates through it from worker threads.
     */
    Handler update_handler;
    FrameLayout device_status_fr_lay;
    List time = new ArrayList<>();


    /**
     * Registered for every action in makeGattUpdateIntentFilter but acts on only three. A
     * connection success records the device variant and switches the card layout, Refresh reloads
     * the data, and the UV data action stores the value through MainActivity and redraws the UV
     * card. Other actions pass through with no effect.
     */
    private final BroadcastReceiver Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            // The connected BLE name decides the stored lxpluspref value: lx+ for the one matching
            // model name and notlx+ for any other. showUvOxy reads this value right after, inside
            // setui_perdevice.
            if ("com.braveto.w22.ACTION_GATTS_CONN_SUCCES".equals(action)) {
                if (GlobalData.GET_BLE_NAME.equals("HeloLX+")) {
                    PrefUtils.setString(getActivity(), "lxpluspref", "lx+");
                } else {
                    PrefUtils.setString(getActivity(), "lxpluspref", "notlx+");
                }

                setui_perdevice();

            }
            // Refresh reloads on the main thread through initData. initMainListData hands any
            // network or database work to other threads, while showMainDataUI draws the current
            // values at once.
            if ("Refresh".equals(action)) {
                LoggingManager.getSyncInstance().log(
                        "ACTION_REFRESH");
                initData();
            } else if (!action.equals("com.braveto.w22.plugin.refrush")) {
                if (action.equals("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_UV")) {
                    String uvvalue = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_UV");
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).saveUvPref(uvvalue);
                    }

                    updateUVui();
                    Log.i("UvReceiver-Value", uvvalue);
                }
            }
        }
    };
    /**
     * Reused plugin dialogs, one built with 1 for newly installed plugins and one with 0 for
     * removed plugins. isShowDiaLog keeps each from being shown again while it is already visible.
     */
    private PluGinsDiaLogFragment pluInstalledDiaLogFragment = new PluGinsDiaLogFragment(1);
    private PluGinsDiaLogFragment unInstalledDiaLogFragment = new PluGinsDiaLogFragment(0);
    public int number = 0;
    private String LOCK = "lock";

    /**
     * Preference flag for the data source. The handler sets it to 1 after a fetch parsed into a
     * non-null list and to 0 after an empty response. initMainListData fetches from the server
     * when it reads 0 and reloads from the database otherwise. goToTimeLine reads it with 10 as
     * the default, so a missing flag does not clear the cards.
     */
    public static final String GET_MAIN_DATA_KEY = "GET_MAIN_DATA_KEY";

    private long[] sleepTimeTemp(ArrayList<String> datedata) {
        long[] temp = new long[4];
        for (int i = 0; i < datedata.size(); i++) {
            Log.d("sqs", "" + datedata.get(i));
            if (i == 0)
                temp[0] = TimeUtils.String2Stamp(datedata.get(i)
                        + " 23:59:59");
            if (i == 1)
                temp[1] = TimeUtils.String2Stamp(datedata.get(i)
                        + " 23:59:59");
            if (i == 2)
                temp[2] = TimeUtils.String2Stamp(datedata.get(i)
                        + " 23:59:59");
            if (i == 3)
                temp[3] = TimeUtils.String2Stamp(datedata.get(i)
                        + " 23:59:59");
        }
        return temp;
    }

    /**
     * Shows the UV and oxygen row with the breath and steps trend cards when showUvOxy is true,
     * and the alternate row without those two cards otherwise. It runs on each connection success
     * and in onActivityCreated, after initView has found the views.
     */
    private void setui_perdevice() {
        if (showUvOxy()) {
            uvoxy_ll.setVisibility(View.VISIBLE);
            brsteps_ll.setVisibility(View.GONE);
            brTrend.setVisibility(View.VISIBLE);
            stepsTrend.setVisibility(View.VISIBLE);
        } else {
            uvoxy_ll.setVisibility(View.GONE);
            brsteps_ll.setVisibility(View.VISIBLE);
            brTrend.setVisibility(View.GONE);
            stepsTrend.setVisibility(View.GONE);


        }
    }

    /**
     * An empty preference, meaning no connection has recorded a variant yet, counts the same as
     * lx+, so the default layout shows UV and oxygen.
     */
    private boolean showUvOxy() {
        String pref = PrefUtils.getString(getActivity(), "lxpluspref", "");
        return pref.equals("") || pref.equals("lx+");
    }

    /**
     * Static filter listing connection, SOS, battery, location, plugin, device and UV actions.
     * Receiver acts on only some of them, so adding an action here alone changes nothing.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.braveto.w22.ACTION_GATT_CONNING");
        intentFilter.addAction("com.braveto.w22.ACTION_GATTS_CONN_SUCCES");
        intentFilter.addAction("com.braveto.w22.ACTION_GATT_SEARCH");
        intentFilter.addAction("com.braveto.w22.ACTION_GATT_CLOSED");
        intentFilter.addAction("com.braveto.w22.BLE_SOS");
        intentFilter.addAction("com.braveto.w22.BLE_SOS_REQUEST_OK");
        intentFilter.addAction("com.braveto.w22.BLE_SOS_REQUEST_FAIL");
        intentFilter.addAction("Refresh");
        intentFilter.addAction("android.location.PROVIDERS_CHANGED");
        intentFilter.addAction("com.braveto.w22.devicename");
        intentFilter.addAction("com.braveto.w22.plugin.refrush");
        intentFilter.addAction("com.braveto.w22.CHANGE_BATTERY_STATUS");
        intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.BUTTERY_POWER");
        intentFilter.addAction("com.braveto.w22.BLE_SERVICE");
        intentFilter.addAction("com.braveto.w22.DEVICE_DISCONN");
        intentFilter.addAction("com.braveto.w22.DEVICE_CONN");
        intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_UV");
        return intentFilter;
    }

    /**
     * Builds the dashboard, and the order of steps matters. lastMeasurement and guardianHelper
     * exist before anything reads them, update_handler is created before initView posts to it, and
     * the receiver is registered on the same activity object that mActivity then holds and that
     * onDestroy unregisters from. The host must be a MainActivity because of the casts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((MainActivity) getActivity()).updateDashTitle();

        // A fresh map for each view creation, seeded with -- by initaliseLastMeasurement, so
        // values from an earlier instance are not shown while the reload is still running.
        lastMeasurement = new HashMap<String, String>();

        // The helper lives on the fragment instance, so it is built once and kept when the view is
        // recreated. checkforAbnormal needs it.
        if(guardianHelper == null) {
            guardianHelper = new GuardianHelper(getActivity());
        }
        initaliseLastMeasurement();

        // Requests a bearer token tagged with this screen's name; the result of the call is not
        // used here.
        HttpNetworkAccess.getBearerToken(getActivity(), "MainContentFragment", null);
        isMainFragment = true;
        handlerMain = new Handler();
         view = inflater.inflate(R.layout.new_dashboard_4, container, false);
        device_status_fr_lay = (FrameLayout) view.findViewById(R.id.device_status_fr_lay);

        // Created on the UI thread so its posts run on the main looper; initView posts to it right
        // away.
        update_handler = new Handler();

        ((MainActivity) getActivity()).initSlidingMenu();
        initView(view);

        // Registered on MainActivity.mActivity, which the next line also stores in mActivity, so
        // onDestroy unregisters from the same Context it registered with.
        MainActivity.mActivity.registerReceiver(Receiver, makeGattUpdateIntentFilter());
        mActivity = MainActivity.mActivity;
        dbManager = new DBManager(mActivity);

        GlobalData.isMainFragment = true;
        GlobalData.isMain = true;
        // Both child fragments go into one transaction. Their tags let updateUVui and
        // updateEcgPlay find them later through getChildFragmentManager.
        DeviceStatusHeader mDeviceStatusHeader = new DeviceStatusHeader();
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        trans.add(R.id.device_status_fr_lay, mDeviceStatusHeader, PPG_TAG);

        trans.add(R.id.ecgplay, new DashboardECGPlay(), dashboardEcgTag).commit();

        GlobalData.isFriendMainPage = false;

        // Asks Firebase for this installation's messaging token. On success the token is sent with
        // the stored user id through HttpCommonUtil; on failure only a log line is written.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull com.google.android.gms.tasks.Task<InstanceIdResult> task) {
                if (task.isSuccessful()) {
                    String fcmToken = task.getResult().getToken();


                    Log.i(TAG, "onComplete success");
                    String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
                    HttpCommonUtil.sendFcmToken(getActivity(), fcmToken, userId);

                } else {

                    Log.i(TAG, "onComplete fail");
                }
            }
        });


        return view;
    }

    /**
     * Runs once the views exist: chooses the card layout, fills the UV card from the stored values
     * and starts the UV countdown timer.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setui_perdevice();
        updateUVui();
        checkUvAutoManual();
    }

    /**
     * A reload followed by an immediate redraw. The redraw shows whatever lastMeasurement holds at
     * that moment, and the reload's own completion messages redraw again later.
     */
    private void initData() {
        initMainListData();
        showMainDataUI();
    }

    /**
     * Picks measurement buttons from the installed plugin packages. The HC check runs second and
     * overrides the BP choice: with HC installed, the all-measure, blood and heart-rate buttons
     * show and the mf and breath buttons hide; without it, the mf button shows and the all-measure
     * button hides. For example, only BP installed leaves blood and mf visible and breath and
     * all-measure hidden, while neither installed leaves breath and mf visible.
     */
    public void showBloodAndBreathIsVisible() {
        Map<String, AppInfo> packMap = ErgodicUtils.getInstance(getActivity()).getPackMap(getActivity());
        if (packMap.containsKey(GlobalData.PACKNAMEBP)) {
            mainButton_blood_iv.setVisibility(View.VISIBLE);
            mainButton_breath_iv.setVisibility(View.GONE);
        } else {
            mainButton_breath_iv.setVisibility(View.VISIBLE);
            mainButton_blood_iv.setVisibility(View.GONE);
        }
        if (packMap.containsKey(GlobalData.PACKNAMEHC)) {
            mainButton_measureAll_iv.setVisibility(View.VISIBLE);
            mainButton_blood_iv.setVisibility(View.VISIBLE);
            mainButtom_hr_iv.setVisibility(View.VISIBLE);
            mainButton_mf_iv.setVisibility(View.GONE);
            mainButton_breath_iv.setVisibility(View.GONE);
        } else {
            mainButton_mf_iv.setVisibility(View.VISIBLE);
            mainButton_measureAll_iv.setVisibility(View.GONE);
        }
    }


    /**
     * Formats a second count as zero-padded HH:mm:ss, with hours not wrapped at 24. For example,
     * 3725 gives 1 hour, 125 remaining seconds, 2 minutes and 5 seconds, so 01:02:05, and 90061
     * gives 25:01:01.
     */
    private String turnSecLong2Str(long seconds) {
        int hours = (int) (seconds / 3600);
        long rawMinutes = seconds - hours * 3600;
        int minutes = (int) (rawMinutes / 60);
        int rawSeconds = (int) (rawMinutes - minutes * 60);
        String hourStr = hours >= 10 ? String.valueOf(hours) : "0" + hours;
        String minuteStr = minutes >= 10 ? String.valueOf(minutes) : "0"
                + minutes;
        String secondStr = rawSeconds >= 10 ? String.valueOf(rawSeconds) : "0"
                + rawSeconds;
        return hourStr + ":" + minuteStr + ":" + secondStr;
    }

    /**
     * Guards the server fetch. It is set when the fetch starts and cleared only five seconds after
     * an empty response, so after a non-empty response every later fetch call on this instance
     * returns at once.
     */
    boolean loading;
    /**
     * Newest UV reading seen by any parse on this instance, with its timestamp in seconds. Both
     * stay -1 until a reading arrives, and a later parse replaces them only with a strictly newer
     * timestamp.
     */
    private long latestUVTime = -1;
    private long latestUVmeasure = -1;

    /**
     * Turns a server response into listAlls and datedataFrourList. Only statusCode 200 or 1 is
     * parsed; any other code is logged and leaves both untouched. Each of the nine reading arrays
     * becomes MainDataList entries, the newest UV reading is tracked for UPDATE_UV, and sleep
     * records are merged into three entries per day. A JSONException, for example from a missing
     * array key, is logged and leaves listAlls partly filled; the caller posts FIND3DAYDATA_OK
     * either way.
     */
    private void parseJson20170802(String json) {
        try {
            JSONObject mi = new JSONObject(json);
            int statusCode = mi.getInt("statusCode");
            if(statusCode == 200 || statusCode == 1) {
                // process raw data
                String[] keys = new String[]{"hrList", "bpList",
                        "stepsList", "fatigueList", "moodList", "breathList",
                        "ecgList", "uvList", "oxygenList"};
                String[] typeNames = new String[]{"Heart Rate", "Blood Pressure", "Steps", "Fatigue",
                        "Mood", "Breath Rate", "ECG", "UV", "Oxygen"};
                HashSet<String> theSet = new HashSet<>();
                listAlls = new CopyOnWriteArrayList<>();
                for(int i = 0; i < keys.length; i++) {
                    JSONArray hrArr = mi.getJSONArray(keys[i]);
                    for(int j = 0; j < hrArr.length(); j++) {
                        JSONObject hr = hrArr.getJSONObject(j);
                        long timestamp = hr.getLong("measureTimestamp");
                        // measureTimestamp is in seconds and is multiplied by 1000 before
                        // formatting. The same seconds value is kept for the UV comparison below.
                        String datedata = TimeUtils.stamp2String(timestamp*1000);
                        // Distinct days are collected through a set, keeping the first 11
                        // characters of each formatted date, so datedataFrourList comes out in no
                        // fixed order.
                        theSet.add(datedata.substring(0, 11));
                        String measureData  = hr.getString("measureData");
                        MainDataList temp = new MainDataList();
                        temp.setMeasureData(measureData);
                        temp.setMeasuredate(datedata);
                        temp.setMeasuretype(typeNames[i]);
                        // org.json returns the text null for a JSON null, and that text is
                        // replaced by 2. Every server entry therefore carries a quality, which
                        // saveData2DB requires before it stores a row.
                        if(!hr.getString("quality").equals("null")) {
                            temp.setQuality(hr.getString("quality"));
                        } else {
                            temp.setQuality("2");
                        }
                        listAlls.add(temp);

                        // Keeps only the reading with the greatest timestamp across all parses; an
                        // equal timestamp does not replace the stored one.
                        if(keys[i].equals("uvList")) {
                            // 更新uv的最新一条数据
                            long timsInSec = hr.getLong("measureTimestamp");
                            if(timsInSec > latestUVTime) {
                                latestUVTime = timsInSec;
                                latestUVmeasure = hr.getLong("measureData");
                            }
                        }
                    }
                }
                // Posted even when no UV entry was present; the handler shows nothing while
                // latestUVmeasure is still -1.
                handler.sendEmptyMessage(UPDATE_UV);

                datedataFrourList = new ArrayList<String>(theSet);
                // Sleep records pass through SyncService.normalizeSleep first. Each H:M:S duration
                // then becomes seconds, so 01:30:15 gives 3600 + 1800 + 15 = 5415.
                JSONArray sleepArray = SyncService.normalizeSleep(mi
                        .getJSONArray("sleepList"));
                HashMap<String, long[]> datetodata = new HashMap<String, long[]>();

                for(int i = 0; i < sleepArray.length(); i++) {
                    JSONObject oneday = sleepArray.getJSONObject(i);
                    long timstamp = oneday.getLong("measureTimestamp");
                    String deepstr = oneday.getString("deepSleepTime");
                    int deep = Integer.parseInt(deepstr.split(":")[0]) * 60 * 60
                            + Integer.parseInt(deepstr.split(":")[1]) * 60
                            + Integer.parseInt(deepstr.split(":")[2]);
                    deepstr = oneday.getString("lightSleepTime");
                    int light = Integer.parseInt(deepstr.split(":")[0])
                            * 60
                            * 60
                            + Integer.parseInt(deepstr.split(":")[1])
                            * 60
                            + Integer.parseInt(deepstr.split(":")[2]);
                    int turnover = oneday.getInt("wakeupTimes");
                    String aa = TimeUtils
                            .stampToString(timstamp * 1000);
                    // Records are grouped by the first ten characters of the formatted timestamp,
                    // which is the day. Durations and wake-up counts on the same day are summed,
                    // and the timestamp of the last record in array order is kept. For example,
                    // two records on one day with deep 3600 and 1800 seconds become one slot with
                    // deep 5400.
                    String day = aa.substring(0, 10);
                    Log.v("sleep_object", timstamp + "    " + day + "   "
                            + aa + "   " + oneday.toString());
                    long[] old = datetodata.get(day);
                    if (old == null)
                        datetodata.put(day, new long[]{timstamp, deep,
                                light, turnover});
                    else {
                        datetodata.put(day, new long[]{
                                timstamp,
                                (int) (deep + old[1]),
                                (int) (light + old[2]),
                                (int) (turnover + old[3])});
                    }
                }
                // Each day yields three entries that share one date text: SLEEP DEEP and SLEEP
                // LIGHT as HH:mm:ss from turnSecLong2Str, and TURN OVER as the summed wake-up
                // count. Days come out in HashMap order.
                String[] days = datetodata.keySet().toArray(new String[]{});
                for (int i = 0; i < days.length; i++) {
                    long[] data = datetodata.get(days[i]);
                    MainDataList temp = new MainDataList();
                    temp.setMeasureData(turnSecLong2Str(data[1]));
                    String datestr = TimeUtils.stampToString(data[0]*1000);
                    Log.v("main_data",
                            datestr);
                    temp.setMeasuredate(datestr);
                    temp.setMeasuretype("SLEEP DEEP");
                    listAlls.add(temp);

                    temp = new MainDataList();
                    temp.setMeasureData(turnSecLong2Str(data[2]));
                    temp.setMeasuretype("SLEEP LIGHT");
                    temp.setMeasuredate(datestr);
                    listAlls.add(temp);

                    temp = new MainDataList();
                    temp.setMeasureData(String.valueOf(data[3]));
                    temp.setMeasuretype("TURN OVER");
                    temp.setMeasuredate(datestr);
                    listAlls.add(temp);
                }

            } else {
                // process error
                LoggingManager.getInstance().log("Exception statusCode = " + statusCode + " in 3 days data fetch, no data!");
                return;
            }
        } catch (JSONException e) {
            // Parse errors are only logged; entries added before the failing element stay in
            // listAlls.
            LoggingManager.getInstance().log("Parse Json Exception in 3 days data fetch!");
            LoggingManager.getInstance().log(e);
        }
    }

    /**
     * Runs the fetch on an AsyncTaskHelper worker because it makes a blocking network call.
     */
    private void getServerMainData20170802(final String userId) {
        AsyncTaskHelper.execute(new Task() {
            @Override
            protected Void doInBackground(Void... params) {
                getServerMainData20170802_inNewThread(userId);

                return null;
            }
        });
    }

    /**
     * Synchronized together with loading, so two overlapping calls cannot fetch at once. The
     * second call waits for the first to finish and then returns because loading is still set.
     */
    private synchronized void getServerMainData20170802_inNewThread(String userId) {
        if (loading) {
            return;
        }
        loading = true;
        final TimeZone tz = TimeZone.getDefault();
        final long rawOffset = tz.getRawOffset();
        final long daylight = tz.getDSTSavings();
        final long offset = rawOffset + daylight;

        String responseBody;

        if("php".equals("php")) {
            // The request carries the user id and two bounds in Unix seconds. The end is the
            // current time; the start comes from the calendar after it is moved back three days
            // and its hour, minute and second fields are zeroed.
            Map<String, String> params = new HashMap<>();
            params.put("userId", userId);
            Calendar calendar = Calendar.getInstance();
            params.put("endTimestamp", Long.toString(calendar.getTimeInMillis() / 1000L));
            // 从三天前的零点开始
            calendar.add(Calendar.DATE, -3);
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            params.put("begingTimestamp", Long.toString(calendar.getTimeInMillis() / 1000L));
            // Blocking POST through RestHelper on this worker thread. A null or empty body is
            // treated as no data.
            responseBody = RestHelper.getInstance().
                    postCall(getActivity(), HttpUtil.getPHPUrlWithAction(""), params);
        } else {
            // 设置加载 三天的数据 而非当天的数据
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("userId", userId);
            paramsMap.put("time_zone", String.valueOf(offset));
            paramsMap.put("time_dst", String.valueOf(daylight));

            String uri = HttpUrlRequest.getInstance().
                    getUriReadWeCare(GlobalData.FEATURE_SLEEP_NEW_24_H ?
                            "user/findNewMeasureDataByUserIdAndTimestamp.action" :
                            "user/findMeasureDataByUserIdAndTimestamp.action").toString();

            responseBody = HttpPostClient.postRequest1(uri, paramsMap);
        }
        Log.v("server_data", "server data " + responseBody);
        // A non-empty body is parsed and FIND3DAYDATA_OK posted. A non-empty value is also stored
        // under login_token_userInfo, so the next initMainListData takes the token branch and
        // consults GET_MAIN_DATA_KEY.
        if(responseBody != null && !responseBody.equals("")) {
            parseJson20170802(responseBody);
            handler.sendEmptyMessage(FIND3DAYDATA_OK);
            PrefUtils.setString(mActivity, "login_token_userInfo", "asas");
        } else {
            // With no data, the handler records 0 in GET_MAIN_DATA_KEY and loading is cleared five
            // seconds later through the handler, so a retry can happen after that delay.
            handler.sendEmptyMessage(FIND3DAYDATA_NULL);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loading = false;
                }
            }, 5000l);

        }
    }

    Handler handlerMain;
    private GuardianHelper guardianHelper;

    /**
     * Builds a new handler on every onResume, replacing the previous one; messages already queued
     * on an old handler are still delivered to that handler. It is built on the main thread, and
     * the branches below touch views.
     */
    private void initListener() {
        handler = new MyHandler(mActivity) {

            @Override
            public void handleMessage(Message msg) {
                String str;
                switch (msg.what) {
                    // Sent by saveData once the step and sleep rows are written. It starts the
                    // second stage, which rewrites the shown readings through saveData2DB on
                    // another thread.
                    case FIRSTDB_ONE_COMPLETE:
                        saveDatafinalDB();
                        break;
                    case FIRSTDB_TWO_COMPLETE:
                        Log.d("initListener",
                                "Completed db operattion");
                        // A query task that is still running means a refresh is already under way,
                        // so this completion message is dropped rather than starting a second
                        // task.
                        if(task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                            Log.d("NewMainData", "Task already running");
                            return;
                        }
                        // Both queries run off the UI thread and rebuild lastMeasurement and
                        // listAlls; onPostExecute then redraws on the UI thread. A ParseException
                        // from the near-days query is logged, and the redraw still happens.
                        task = new Task() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                queryMainNewestData();
                                try {
                                    queryData_NearDays();

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    LoggingManager.getInstance().log("NewMainContenetFragment exception " + e.toString());
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {

                                super.onPostExecute(aVoid);
                                showMainDataUI();
                            }
                        };
                        AsyncTaskHelper.execute(task);
                        break;
                    // Publishes the rebuilt list and its days through GlobalData, refreshes the
                    // ECG child and redraws the cards.
                    case SHOW3DATY:
                        GlobalData.GlobalData_list = listAlls;
                        GlobalData.GlobalData_datedata = datedataFrourList;
                        updateEcgPlay();
                        showMainDataUI();
                        break;
                    case FIND3DAYDATA_OK:
                        // A server response replaces all shown state. The previous readings used
                        // for arrows, the time slots and lastMeasurement are reset before the
                        // first database stage starts with listAlls. With a null list, only the
                        // old sleep map is cleared and a log line is written.
                        sleepDateAllmap_obsolete.clear();
                        if (listAlls != null) {
                            PrefUtils.setInt(getActivity(), GET_MAIN_DATA_KEY,
                                    1);
                            // 网络数据返回后，清除上次的数据，用,且只用这次网络数据更新UI以及数据库
                            mesureDate = "--/--";
                            previousMeasurements.clear();
                            mainNewestArrayTime = new String[8];
                            initaliseLastMeasurement();

                            for (int i = 0; i < mainNewestArrayTime.length; i++) {
                                mainNewestArrayTime[i] = "00/00|00:00";

                            }
                            // Starts the first write stage on its own thread. Its completion leads
                            // through FIRSTDB_ONE_COMPLETE and FIRSTDB_TWO_COMPLETE to the query
                            // task and the redraw.
                            saveNewDataDB(listAlls);
                            isFlage = true;
                        } else {
                            LoggingManager.getInstance().log("No data in main data!");
                        }
                        break;
                    case FIND3DAYDATA_NULL:
                        // Zero makes the next initMainListData fetch from the server again instead
                        // of reading the database.
                        PrefUtils.setInt(getActivity(), GET_MAIN_DATA_KEY, 0);
                        break;
                    // Friend list response from getFriendNameData; a null response is skipped.
                    // With statusCode 1 the list is parsed into FollowingInfo and frendsInfos is
                    // rebuilt; otherwise only a log line is written and frendsInfos keeps its old
                    // content.
                    case MYFRIENDDATA:
                        str = null;
                        if (null != msg.obj) {
                            str = msg.obj.toString();
                            try {
                                JSONObject obj = new JSONObject(str);
                                int status = obj.getInt("statusCode");
                                if (status == 1) {
                                    FollowingInfo followingInfo = null;
                                    followingInfo = JsonUtil.parseOneDay(str,
                                            FollowingInfo.class);
                                    List<FollowingInfo.FollowingFrendsInfo> frendsInfosTemp = new ArrayList<FollowingInfo.FollowingFrendsInfo>();
                                    frendsInfos = new ArrayList<FollowingInfo.FollowingFrendsInfo>();

                                    frendsInfosTemp = followingInfo.getInfo();
                                    if (frendsInfosTemp != null
                                            && frendsInfosTemp.size() != 0) {
                                        Log.v("sqs",
                                                "frendsInfosTemp长度" + "frendsInfosTemp = "
                                                        + frendsInfosTemp.size());
                                        for (int i = 0; i < frendsInfosTemp
                                                .size(); i++) {
                                            // Only friends whose appstatus is 1 are kept, so
                                            // frendsInfos.get(position) in getFriendDataList
                                            // indexes this filtered list.
                                            if ("1".equals(frendsInfosTemp
                                                    .get(i).getAppstatus())) {
                                                frendsInfos
                                                        .add(frendsInfosTemp
                                                                .get(i));
                                            }
                                        }
                                        Log.v("sqs", "frendsInfos长度" + "frendsInfos = " + frendsInfos.size());
                                    }
                                } else {
                                    Log.i("sqs",
                                            "wecare following------>status !=1, status: " + obj.getInt("statusCode"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case UPDATE_UV:
                        // Runs only after a parse has seen a UV entry. It shows the value with the
                        // date and time from its seconds timestamp, then stores it through
                        // saveUvPref so that updateUVui shows the same reading later.
                        if(latestUVmeasure != -1) {
                            // 如果有刷新了的uv数据
                            uv.setText(Long.toString(latestUVmeasure));
                            uv_last_date.setText(DateUtils.date(latestUVTime, "dd/MM/yyyy"));
                            uv_last_time.setText(DateUtils.date(latestUVTime, "HH:mm"));

                            saveUvPref(getActivity(), Long.toString(latestUVmeasure), latestUVTime);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Stores a new UV reading and how it compares with the one stored before. An equal or higher
     * value gives HIGH and a lower one gives LOW, and UV_DIFF holds the absolute difference as
     * text; for example, stored 5 and new 3 give LOW and 2. With no stored reading (-1), both
     * texts are stored empty. The time is stored in milliseconds, the seconds argument times 1000.
     * A non-numeric value throws NumberFormatException.
     */
    public void saveUvPref(final Context context, String newUVValue, long timeInSec) {
        int uvmeasure = Integer.parseInt(newUVValue);
        int prevuv = PrefUtils.getInt(context, "UV_MEASURE", -1);
        String compareString = "";
        String sUvDiff = "";
            if(prevuv != -1) {
                if(uvmeasure >= prevuv) {
                    compareString = "HIGH";
                } else {
                    compareString = "LOW";
                }
               // Stripping the minus sign from the text of the signed difference leaves the
               // absolute value.
               sUvDiff = Integer.toString(uvmeasure -  prevuv).replace("-", "");
            }
            PrefUtils.setString(context, "UV_DIFF", sUvDiff);
            PrefUtils.setString(context, "UV_COMPARE", compareString);
            PrefUtils.setInt(context, "UV_MEASURE", uvmeasure);

            java.util.Date date = new Date(timeInSec * 1000);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            String time = dateFormat.format(date) + ";" + timeFormat.format(date);

            PrefUtils.setLong(context, "UV_MEASURE_TIME", date.getTime());
    }

    /**
     * Seeds every key with --, the marker that isValidMeasurement and the compare methods treat as
     * no reading. The reload paths call it before querying, so metrics whose queries return no
     * rows show --.
     */
    private void initaliseLastMeasurement() {
        lastMeasurement.put(lastMinBPMeasure, "--");
        lastMeasurement.put(lastMaxBPMeasure, "--");
        lastMeasurement.put(lastHRMeasure, "--");
        lastMeasurement.put(lastUVMeasure, "--");
        lastMeasurement.put(lastOxyMeasure, "--");
        lastMeasurement.put(lastBRMeasure, "--");
        lastMeasurement.put(lastStepsMeasure, "--");
        lastMeasurement.put(lastDistanceMeasure, "--");
        lastMeasurement.put(lastSleepMeasure, "--");
        lastMeasurement.put(lastDeepSleepMeasure, "--");
        lastMeasurement.put(lastMoodMeasure, "--");
        lastMeasurement.put(lastEnergyMeasure, "--");
        lastMeasurement.put(lastEcgMeasure, "--");

    }

    /**
     * Tag of the ECG child added in onCreateView, used by updateEcgPlay to find it again.
     */
    private String dashboardEcgTag = "DashboardECGTag";

    /**
     * Asks the ECG child to reload its data, but only while the fragment is alive and the child
     * was found by its tag.
     */
    private void updateEcgPlay() {
        if (isALive) {
            DashboardECGPlay mTest = (DashboardECGPlay) getChildFragmentManager().findFragmentByTag(dashboardEcgTag);

            if (mTest != null) {
                mTest.getData();
            }
        }
    }

    /**
     * A cancelled Timer cannot take new tasks, so each start cancels the old timer and builds a
     * new one. The plugin check then runs once, with no delay, on the timer thread.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        timer.schedule(new CheckPluginTimeTask(), 0);
    }

    private void initFriendListData() {

        String userAllInfo = PrefUtils.getString(mActivity, "User_All_Info", "");

        if (!"".equals(userAllInfo)) {
            Log.i(TAG, "userAllInfo = " + userAllInfo);
        }

        String userIdStr = PrefUtils.getString(mActivity, "User_Info_UserId", "");
        Log.i("ZAB", "userIdStr = " + userIdStr);

        if ("".equals(userIdStr)) {
            return;
        }
        // 根据好友id去本地查找之前是否有缓存的值有直接刷新ui
        if (GlobalData.isFriendMainPage) {
            listAlls = GlobalData.GlobalData_list;
            datedataFrourList = GlobalData.GlobalData_datedata;
            queryMainNewestData();
            showMainDataInit(listAlls, datedataFrourList);
            showMainDataUI();
        }

    }

    /**
     * Chooses where the dashboard data comes from. An empty stored user id returns at once;
     * otherwise GlobalData.USER_ID becomes the signed-in user, which every database query uses.
     * With no stored token, or with GET_MAIN_DATA_KEY at 0, the server fetch runs; otherwise the
     * shown state is reset and the database queries run on a new thread. Any exception, such as
     * one from a non-numeric user id, is caught and printed.
     */
    public void initMainListData() {

        Log.i("sqs", "进入加载mytimeline的数据...");

        try {
            String userAllInfo = PrefUtils.getString(mActivity, "User_All_Info", "");

            if (!"".equals(userAllInfo)) {
                Log.i(TAG, "userAllInfo = " + userAllInfo);
            }

            String userIdStr = PrefUtils.getString(mActivity, "User_Info_UserId", "");
            Log.i("ZAB", "userIdStr = " + userIdStr);

            if ("".equals(userIdStr)) {
                return;
            }

            // Setting USER_ID back to the signed-in user here is what returns the dashboard from a
            // friend's data to the user's own.
            GlobalData.USER_ID = Integer.parseInt(userIdStr);

            int localUserId = Integer.parseInt(userIdStr);

            String loginToken = PrefUtils.getString(mActivity, "login_token_userInfo", "");
            String login_email = PrefUtils.getString(mActivity, "User_Info_Email", "");
            String userNameLogin = PrefUtils.getString(mActivity, "User_Info_UserName", "");
            String login_password = PrefUtils.getString(mActivity, "User_Info_Pass", "");

            String userSex = PrefUtils.getString(mActivity, "User_Info_Sex", "");
            String userMobile = PrefUtils.getString(mActivity, "User_Info_Tel", "");

            if ("".equals(loginToken)) {
                Log.i("sqs", "token 不存在，去获取token");
                String userIdHelo = PrefUtils.getString(mActivity, "User_Info_UserId_Helo", "");
                getServerMainData20170802(userIdStr);

            } else {
                Log.i("sqs", "获取到token: 缓存的主页数据 初始化主界面缓存数据");
                FragmentActivity activity = getActivity();
                int key = PrefUtils.getInt(activity, GET_MAIN_DATA_KEY, 0);
                LoggingManager.sleep().log("key " + key);
                if (key == 0) {
                    getServerMainData20170802(userIdStr);

                } else {
                    // Reset on the caller's thread before the worker starts, so the cards show --
                    // rather than values left by another user until the queries finish.
                    mesureDate = "--/--";
                    listAlls = new CopyOnWriteArrayList<MainDataList>();
                    datedataFrourList = new ArrayList<String>();
                    previousMeasurements.clear();
                    mainNewestArrayTime = new String[8];
                    initaliseLastMeasurement();
                    for (int i = 0; i < mainNewestArrayTime.length; i++) {
                        mainNewestArrayTime[i] = "00/00|00:00";

                    }
                    // A plain thread runs both queries. SHOW3DATY is posted only if the fragment
                    // is still alive, because handling it touches views and child fragments.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            queryMainNewestData();
                            try {
                                queryData_NearDays();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if (isALive) {
                                handler.sendEmptyMessage(SHOW3DATY);
                            }
                        }
                    }).start();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps an inflater from the activity and draws the current values.
     */
    private void initlistview(View view) {
        mInflater = LayoutInflater.from(mActivity);
        showMainDataUI();
    }

    /**
     * Copies lastMeasurement into the value views, so it must run on the UI thread. Mood and
     * fatigue pass through the label mappers. An energy text equal to the localized very-tired
     * string is swapped for the very_tired text, but only while attached, since getString needs
     * the context. Arrows and abnormal colours are applied last, after the texts.
     */
    private void showMainDataUI() {
        hr.setText(lastMeasurement.get(lastHRMeasure));
        br.setText(lastMeasurement.get(lastBRMeasure));
        br_lx.setText(lastMeasurement.get(lastBRMeasure));
        mood.setText(getMoodString(lastMeasurement.get(lastMoodMeasure)));
        String energyString = lastMeasurement.get(lastEnergyMeasure);
        if (isAdded()) {
            if (energyString.equals(getString(R.string.str_Verytired))) {
                energyString = getString(R.string.very_tired);
            }
        }
        energy.setText(getFatigueString(energyString));
        String sleepString = lastMeasurement.get(lastSleepMeasure);
        sleep.setText(sleepString);
        steps.setText(lastMeasurement.get(lastStepsMeasure));
        steps_lx.setText(lastMeasurement.get(lastStepsMeasure));
        minbp.setText(lastMeasurement.get(lastMaxBPMeasure));
        maxbp.setText(lastMeasurement.get(lastMinBPMeasure));
        ecg_status.setText(lastMeasurement.get(lastEcgMeasure));
        oxygenation.setText(lastMeasurement.get(lastOxyMeasure));
        comparePreviousData();
        checkforAbnormal();

    }

    /**
     * Colours heart rate, breath rate and both blood pressure values from
     * GuardianHelper.guardianCheck, passing the reading and a fixed per-metric code. Readings
     * still at -- are skipped, so parseInt never sees the marker.
     */
    private void checkforAbnormal() {
        if (isValidMeasurement(lastMeasurement.get(lastHRMeasure))) {
            int state = guardianHelper.guardianCheck(Integer.parseInt(lastMeasurement.get(lastHRMeasure)), 3);
            setMeasureTextStatus(hr, state);

        }
        if (isValidMeasurement(lastMeasurement.get(lastBRMeasure))) {
            int state = guardianHelper.guardianCheck(Integer.parseInt(lastMeasurement.get(lastBRMeasure)), 4);
            setMeasureTextStatus(br, state);
        }
        if (isValidMeasurement(lastMeasurement.get(lastMaxBPMeasure))) {
            int state = guardianHelper.guardianCheck(Integer.parseInt(lastMeasurement.get(lastMaxBPMeasure)), 2);
            setMeasureTextStatus(minbp, state);
        }
        if (isValidMeasurement(lastMeasurement.get(lastMinBPMeasure))) {
            int state = guardianHelper.guardianCheck(Integer.parseInt(lastMeasurement.get(lastMinBPMeasure)), 1);
            setMeasureTextStatus(maxbp, state);
        }
    }

    /**
     * Only the -- marker counts as missing; callers parse any other text as an int.
     */
    private boolean isValidMeasurement(String s) {
        return !s.equals("--");
    }

    /**
     * Status 1 paints the abnormal colour when an activity is attached and otherwise leaves the
     * colour as it was. Every other status paints white.
     */
    private void setMeasureTextStatus(TextView tV, int status) {
        if (status == 1) {
            if (getActivity() != null && getActivity().getResources() != null) {
                tV.setTextColor(getActivity().getResources().getColor(R.color.abnormal_dash_text));
            }
        } else {
            tV.setTextColor(Color.WHITE);
        }
    }

    /**
     * Runs only while attached, because the compare methods load drawables through the activity's
     * resources. Oxygen passes 1, so its difference is scaled by ten.
     */
    private void comparePreviousData() {
        if (isAdded()) {
            compareLastMeasure(hrPrev, lastHRMeasure, hr_low_high, tvHrPercentage, 0);
            compareLastMeasure(brPrev, lastBRMeasure, br_lx_low_high, tvbrlxPercent, 0);
            compareLastBpMeasure(bpMaxPrev, bpMinPrev, lastMaxBPMeasure, lastMinBPMeasure, bp_low_high, maxBpArrow, tvBpPercentage1, tvBpPercentage2);
            compareLastMeasure(oxyPrev, lastOxyMeasure, oxygenation_low_high, tvOxygenPercentage, 1);
        }

    }

    /**
     * Sets the arrow and difference text for one metric, doing nothing when the current value is
     * -- or no previous value is stored. The arrow points up when the current value is at least
     * the previous one. For example, heart rate 72 after 80 gives a down arrow and 8%, while
     * oxygen 97 after 95 gives an up arrow and 2 times 10, shown as 20%.
     */
    private void compareLastMeasure(String prev, String key, AppCompatImageView image, AppCompatTextView percent, int multiply) {
        int diff;
        if (lastMeasurement.get(key).equals("--")) {
            return;
        }
        if (previousMeasurements.get(prev) == null) {
            return;
        }
        if (Integer.parseInt(lastMeasurement.get(key)) >= previousMeasurements.get(prev)) {
            image.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.up_arrow));
            diff = Integer.parseInt(lastMeasurement.get(key)) - previousMeasurements.get(prev);
        } else {
            image.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.down_arrow));
            diff = previousMeasurements.get(prev) - Integer.parseInt(lastMeasurement.get(key));
        }

        if (multiply == 1) {
            diff = diff * 10;
        }
        percent.setText(diff + "%");
    }

    /**
     * Same comparison for both blood pressure values, max first. Each early return stops the rest,
     * so the min arrow is updated only when the max had both a current and a previous value. For
     * example, max 120 after 130 gives down and 10%, and min 80 after 75 gives up and 5%.
     */
    private void compareLastBpMeasure(String prevMax, String prevMin, String keyMax, String keyMin, AppCompatImageView imageMax, AppCompatImageView imageMin, AppCompatTextView percMax, AppCompatTextView percMin) {
        int diff;
        if (lastMeasurement.get(keyMax).equals("--")) {
            return;
        }
        if (previousMeasurements.get(prevMax) == null) {
            return;
        }
        if (Integer.parseInt(lastMeasurement.get(keyMax)) >= previousMeasurements.get(prevMax)) {
            imageMax.setBackgroundDrawable(getResources().getDrawable(R.drawable.up_arrow));
            diff = Integer.parseInt(lastMeasurement.get(keyMax)) - previousMeasurements.get(prevMax);
        } else {
            imageMax.setBackgroundDrawable(getResources().getDrawable(R.drawable.down_arrow));
            diff = previousMeasurements.get(prevMax) - Integer.parseInt(lastMeasurement.get(keyMax));
        }
        percMax.setText(diff + "%");

        if (lastMeasurement.get(keyMin).equals("--")) {
            return;
        }
        if (previousMeasurements.get(prevMin) == null) {
            return;
        }
        if (Integer.parseInt(lastMeasurement.get(keyMin)) >= previousMeasurements.get(prevMin)) {
            imageMin.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.up_arrow));
            diff = Integer.parseInt(lastMeasurement.get(keyMin)) - previousMeasurements.get(prevMin);
        } else {
            imageMin.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.down_arrow));
            diff = previousMeasurements.get(prevMin) - Integer.parseInt(lastMeasurement.get(keyMin));
        }
        percMin.setText(diff + "%");
    }


    private boolean checkPrevEmpty(String keyBP) {
        return previousMeasurements.get(keyBP) != null;
    }

    /*
     * 显示最近三天的数据
     */
    private void showMainDataInit(CopyOnWriteArrayList<MainDataList> list,
                                  ArrayList<String> datedata) {
        // With no days or no entries, a single group is made, headed by the current time in
        // yyyy-MM-dd HH:mm:ss form and holding no rows.
        if (datedata == null || list == null || datedata.size() == 0
                || list.size() == 0) {
            Log.i(TAG, "没有缓存的数据");
            days = new String[1];
            children = new String[1][0];
            dataCount = new String[1][0];
            dataType = new String[1][0];
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault());//设置日期格式
            days[0] = df.format(new Date());// new Date()为获取当前系统时间

            return;
        }
        // mesureDate takes the data text of the first entry typed Sleep.
        for (int k = 0; k < list.size(); k++) {
            if (list.get(k).getMeasuretype().equals("Sleep")) {
                mesureDate = list.get(k).getMeasureData();
                break;
            }
        }
        days = new String[datedata.size()];
        childrenone = new ArrayList<>();
        childrentwo = new ArrayList<>();
        childrenthree = new ArrayList<>();
        childrendateone = new ArrayList<>();
        childrendatetwo = new ArrayList<>();
        childrendatethree = new ArrayList<>();
        typeone = new ArrayList<>();
        typetwo = new ArrayList<>();
        typethree = new ArrayList<>();
        dataone = new ArrayList<>();
        datatwo = new ArrayList<>();
        datathree = new ArrayList<>();
        for (int i = 0; i < datedata.size(); i++) {
            days[i] = datedata.get(i);

        }
        Log.d("ZAB", "days:" + datedata.toString());

        // Each entry with a date is matched by its first ten characters against the first three
        // days and added to that day's buckets. Blood pressure keeps only its first two
        // slash-separated parts, so 120/80/70 becomes 120/80. The date label is the weekday, the
        // day of month and HH:mm. A Sleep entry whose data is the text null adds no HH:mm row.
        for (int i = 0; i < list.size(); i++) {
            String date = list.get(i).getMeasuredate();
            if (date == null || "".equals(date)) {
                continue;
            }
            if (days.length > 0 && date.substring(0, 10).equals(days[0].substring(0, 10))) {
                if (list.get(i).getMeasuretype().equals("Blood Pressure")) {
                    Log.i(TAG, "list.get(i).getMeasureData()-->" + list.get(i).getMeasuretype());
                    Log.v(TAG, "list.get(i).getMeasureData()-->" + list.get(i).getMeasuredate());
                    String[] adaa = list.get(i).getMeasureData().split("/");

                    dataone.add(adaa[0] + "/" + adaa[1]);
                } else {
                    dataone.add(list.get(i).getMeasureData());
                }
                childrendateone.add(dayForWeek(list.get(i).getMeasuredate().substring(0, 10)) + " " + list.get(i).getMeasuredate().substring(8, 10) + " / " + list.get(i).getMeasuredate().substring(11, 16));
                if (list.get(i).getMeasuretype().equals("Sleep")) {
                    if (!"null".equals(list.get(i).getMeasureData())) {
                        childrenone.add(list.get(i).getMeasuredate().substring(11, 16));
                    }
                } else {
                    childrenone.add(list.get(i).getMeasuredate().substring(11, 16));
                }
                typeone.add(list.get(i).getMeasuretype());
            }

            if (days.length > 1 && date.substring(0, 10).equals(days[1].substring(0, 10))) {
                if (list.get(i).getMeasuretype().equals("Blood Pressure")) {
                    Log.d(TAG, "本地存有近两天测量数据 = " + list.get(i).getMeasureData());
                    String[] adaa = list.get(i).getMeasureData().split("/");
                    datatwo.add(adaa[0] + "/" + adaa[1]);
                } else {
                    datatwo.add(list.get(i).getMeasureData());
                }
                childrendatetwo.add(dayForWeek(list.get(i).getMeasuredate().substring(0, 10)) + " " + list.get(i).getMeasuredate().substring(8, 10) + " / " + list.get(i).getMeasuredate().substring(11, 16));

                if (list.get(i).getMeasuretype().equals("Sleep")) {
                    if (!"null".equals(list.get(i).getMeasureData())) {
                        childrentwo.add(list.get(i).getMeasuredate().substring(11, 16));
                    }
                } else {
                    childrentwo.add(list.get(i).getMeasuredate().substring(11, 16));
                }
                typetwo.add(list.get(i).getMeasuretype());
            }
            if (days.length > 2 && list.get(i).getMeasuredate().substring(0, 10).equals(days[2].substring(0, 10))) {
                if (list.get(i).getMeasuretype().equals("Blood Pressure")) {
                    String[] adaa = list.get(i).getMeasureData().split("/");
                    datathree.add(adaa[0] + "/" + adaa[1]);
                } else {
                    datathree.add(list.get(i).getMeasureData());
                }
                childrendatethree.add(dayForWeek(list.get(i).getMeasuredate().substring(0, 10)) + " " + list.get(i).getMeasuredate().substring(8, 10) + " / " + list.get(i).getMeasuredate().substring(11, 16));

                if (list.get(i).getMeasuretype().equals("Sleep")) {
                    if (!"null".equals(list.get(i).getMeasureData())) {
                        childrenthree.add(list.get(i).getMeasuredate().substring(11, 16));
                    }
                } else {
                    childrenthree.add(list.get(i).getMeasuredate().substring(11, 16));
                }
                typethree.add(list.get(i).getMeasuretype());
            }
        }

        // The arrays are sized to datedata, and the branches below fill rows for one, two or three
        // days.
        children = new String[datedata.size()][];
        childrenDate = new String[datedata.size()][];
        dataType = new String[datedata.size()][];
        dataCount = new String[datedata.size()][];

        if (datedata.size() == 1) {
            children[0] = childrenone.toArray(new String[childrenone.size()]);
            childrenDate[0] = childrendateone
                    .toArray(new String[childrendateone.size()]);
            dataType[0] = typeone.toArray(new String[typeone.size()]);
            dataCount[0] = dataone.toArray(new String[dataone.size()]);
        } else if (datedata.size() == 2) {
            children[0] = childrenone.toArray(new String[childrenone.size()]);
            childrenDate[0] = childrendateone
                    .toArray(new String[childrendateone.size()]);
            dataType[0] = typeone.toArray(new String[typeone.size()]);
            dataCount[0] = dataone.toArray(new String[dataone.size()]);

            children[1] = childrentwo.toArray(new String[childrentwo.size()]);
            childrenDate[1] = childrendatetwo
                    .toArray(new String[childrendatetwo.size()]);
            dataType[1] = typetwo.toArray(new String[typetwo.size()]);
            dataCount[1] = datatwo.toArray(new String[datatwo.size()]);
        } else if (datedata.size() == 3) {
            children[0] = childrenone.toArray(new String[childrenone.size()]);
            childrenDate[0] = childrendateone
                    .toArray(new String[childrendateone.size()]);
            dataType[0] = typeone.toArray(new String[typeone.size()]);
            dataCount[0] = dataone.toArray(new String[dataone.size()]);

            children[1] = childrentwo.toArray(new String[childrentwo.size()]);
            childrenDate[1] = childrendatetwo
                    .toArray(new String[childrendatetwo.size()]);
            dataType[1] = typetwo.toArray(new String[typetwo.size()]);
            dataCount[1] = datatwo.toArray(new String[datatwo.size()]);

            children[2] = childrenthree
                    .toArray(new String[childrenthree.size()]);
            childrenDate[2] = childrendatethree
                    .toArray(new String[childrendatethree.size()]);
            dataType[2] = typethree.toArray(new String[typethree.size()]);
            dataCount[2] = datathree.toArray(new String[datathree.size()]);
        }
        Log.i(TAG, "ok");
    }

    /**
     * Opens the detail screen for one of eight plain-list positions: 0 heart rate, 1 breath rate,
     * 2 mood, 3 fatigue, 4 sleep, 5 and 6 steps, 7 blood pressure. Each passes its time slot from
     * mainNewestArrayTime and its current text. Blood pressure for the signed-in user opens only
     * when GlobalData.ENABLE_BP is set, while for a friend it always opens; other positions do
     * nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent(mActivity, ChildMainClickDataActivity.class);
        switch (position) {
            case 0:
                intent.putExtra("title", "Heart Rate");
                intent.putExtra("date", mainNewestArrayTime[1]);
                intent.putExtra("data",
                        lastMeasurement.get(lastHRMeasure));
                startActivity(intent);
                break;
            case 1:
                intent.putExtra("title", "Breath Rate");
                intent.putExtra("date", mainNewestArrayTime[2]);

                intent.putExtra("data",
                        lastMeasurement.get(lastBRMeasure));

                startActivity(intent);
                break;
            case 2:
                intent.putExtra("title", "Mood");
                intent.putExtra("date", mainNewestArrayTime[3]);

                intent.putExtra("data",
                        lastMeasurement.get(lastMoodMeasure));

                startActivity(intent);
                break;
            case 3:
                intent.putExtra("title", "Fatigue");
                intent.putExtra("date", mainNewestArrayTime[4]);
                intent.putExtra("data",
                        lastMeasurement.get(lastEnergyMeasure));
                startActivity(intent);
                break;

            case 4: // 睡眠部分的点击事件
                intent.putExtra("title", "Sleep");// 睡眠
                intent.putExtra("date", mainNewestArrayTime[5]);
                // Sleep passes the summary fields set by the sleep helpers instead of a data text,
                // along with whether the data belongs to a friend.
                intent.putExtra("isFriendData", GlobalData.isFriendMainPage); // 是否是我关注的好友
                intent.putExtra("sleepDeep", sleepDeepFloat);
                intent.putExtra("sleepLight", sleepLightFloat); // 浅睡眠时间
                intent.putExtra("wakeUpTime", wakeUpTimeInt);
                intent.putExtra("dateday", sleepDataDate);
                Log.d("sleep", "onItemClick: " + wakeUpTimeInt);
                fromNewMainContentFramment = true;
                MyMesureFragment.fromMyMesureFragment = false;
                startActivity(intent);
                break;
            case 5:
                intent.putExtra("title", "Steps");
                intent.putExtra("date", mainNewestArrayTime[6]);
                intent.putExtra("data",
                        lastMeasurement.get(lastStepsMeasure));
                intent.putExtra("isFriendData", true);
                startActivity(intent);
                break;
            case 6:
                intent.putExtra("title", "Steps");
                intent.putExtra("date", mainNewestArrayTime[7]);
                intent.putExtra("data",
                        lastMeasurement.get(lastStepsMeasure));
                intent.putExtra("isFriendData", true);
                startActivity(intent);
                break;
            case 7: // 血压
                if (!GlobalData.isFriendMainPage) {
                    if (GlobalData.ENABLE_BP) {
                        intent.putExtra("title", "Blood Pressure");
                        intent.putExtra("date", mainNewestArrayTime[0]);
                        intent.putExtra("data", lastMeasurement.get(lastMaxBPMeasure) + "/" + lastMeasurement.get(lastMinBPMeasure));
                        startActivity(intent);
                    }
                } else {
                    intent.putExtra("title", "Blood Pressure");
                    intent.putExtra("date", mainNewestArrayTime[0]);
                    intent.putExtra("data", lastMeasurement.get(lastMaxBPMeasure) + "/" + lastMeasurement.get(lastMinBPMeasure));
                    startActivity(intent);
                }

                break;

            default:
                break;
        }
    }

    /**
     * Opens the detail screen for a row of the expandable list. For a friend, the sleep fields are
     * first refreshed from the friend's sleep entries: groups 0 and 1 both use entry 0, and group
     * n uses entry n - 1. The row's dataType picks the title; types with no branch here, such as
     * UV or Oxygen, open nothing. Returns false so the list's own click handling also runs.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        Intent intent = new Intent(mActivity, ChildMainClickDataActivity.class);
        Log.d("ZABQQ", groupPosition + "groupPosition");
        if (GlobalData.isFriendMainPage) {
            if (groupPosition == 0) {
                compareSleep2(0);

            } else {
                compareSleep2(groupPosition - 1);
            }
        }
        // The clicked positions are stored in GlobalData before any screen opens.
        GlobalData.groupPosition = groupPosition;
        GlobalData.childPosition = childPosition;
        if (dataType[groupPosition][childPosition].equals("Steps")) {
            // 步数
            intent.putExtra("title", "Steps");
            intent.putExtra("date", childrenDate[groupPosition][childPosition]);
            intent.putExtra("data", dataCount[groupPosition][childPosition]);
            intent.putExtra("dateday", days[groupPosition]);
            startActivity(intent);
        } else if (dataType[groupPosition][childPosition].equals("Blood Pressure")) {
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
            // 睡眠
            if (!GlobalData.isFriendMainPage) {
                intent.putExtra("title", "Sleep");
                intent.putExtra("date", childrenDate[groupPosition][childPosition]);
                intent.putExtra("data", dataCount[groupPosition][childPosition]);
                Log.e("info", "回调---》" + dataCount[groupPosition][childPosition]);
                intent.putExtra("dateday", days[groupPosition]);
            } else {
                intent.putExtra("title", "Sleep");
                intent.putExtra("date", mainNewestArrayTime[5]);
                intent.putExtra("dateday", sleepDataDate);
                intent.putExtra("isFriendData", GlobalData.isFriendMainPage); // 是否是我关注的好友
                intent.putExtra("sleepDeep", sleepDeepFloat);
                intent.putExtra("sleepLight", sleepLightFloat); // 浅睡眠时间
                intent.putExtra("wakeUpTime", wakeUpTimeInt);
            }
            startActivity(intent);
        } else if (dataType[groupPosition][childPosition].equals("Fatigue")) {
            // 疲劳
            intent.putExtra("title", "Fatigue");
            intent.putExtra("date", childrenDate[groupPosition][childPosition]);
            intent.putExtra("data", dataCount[groupPosition][childPosition]);
            intent.putExtra("dateday", days[groupPosition]);
            startActivity(intent);
        } else if (dataType[groupPosition][childPosition].equals("Heart Rate")) {
            // 心率
            intent.putExtra("title", "Heart Rate");
            intent.putExtra("date", childrenDate[groupPosition][childPosition]);
            intent.putExtra("data", dataCount[groupPosition][childPosition]);
            intent.putExtra("dateday", days[groupPosition]);
            startActivity(intent);
        } else if (dataType[groupPosition][childPosition].equals("Breath Rate")) {//呼吸
            intent.putExtra("title", "Breath Rate");
            intent.putExtra("date", childrenDate[groupPosition][childPosition]);
            intent.putExtra("data", dataCount[groupPosition][childPosition]);
            intent.putExtra("dateday", days[groupPosition]);
            startActivity(intent);
        }

        return false;
    }


    private void getEverySingleData(String type) {
        if (listAlls == null || listAlls.size() == 0) {
            return;
        }
        listTemp = new CopyOnWriteArrayList<>();
        for (int i = 0; i < listAlls.size(); i++) {
            String stype = listAlls.get(i).getMeasuretype();
            Log.e("info", "getEverySingleData----------" + listAlls.get(i).getMeasuredate());
            if (type == stype) {
                MainDataList mainDataList = new MainDataList();
                String data = listAlls.get(i).getMeasureData();
                mainDataList.setMeasuredate(listAlls.get(i).getMeasuredate());
                mainDataList.setMeasureData(data);
                mainDataList.setMeasuretype(type);
                listTemp.add(mainDataList);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Takes the first four non-empty entries, each cut to its first ten characters, which is the
     * day. queryData_NearDays passes distinct days sorted by MyComparator, so the result is the
     * first four days in that order. For example, d1 10:00, an empty entry and d2 08:00 give d1
     * and d2.
     */
    public ArrayList<String> getFourDaysList(List<String> allDates) {
        ArrayList<String> fourDayLists = new ArrayList<String>();
        for (int i = 0; i < allDates.size(); i++) {
            if (allDates.get(i) != null && !"".equals(allDates.get(i))) {
                if (fourDayLists.size() == 4) {
                    return fourDayLists;
                } else {
                    fourDayLists.add(allDates.get(i).substring(0, 10));
                }
            }
        }
        return fourDayLists;
    }

    /**
     * Returns the localized weekday name for a yyyy-MM-dd text. Calendar numbers Sunday as 1
     * through Saturday as 7, and the shift makes Monday 1 and Sunday 7, so Calendar's 1 becomes 7
     * and 2 becomes 1. Text that does not parse falls back to today, and with no activity attached
     * the result is empty.
     */
    public String dayForWeek(String aaa) {
        String week = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        Date date = null;
        try {
            date = sdf.parse(aaa);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date(System.currentTimeMillis());
        }

        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        if (day == 1) {
            day = 7;
        } else {
            day = day - 1;
        }

        if (getActivity() != null) {
            switch (day) {
                case 1:
                    week = getActivity().getResources().getString(
                            R.string.text_myreport_monday);
                    break;
                case 2:
                    week = getActivity().getResources().getString(
                            R.string.text_myreport_tuesday);
                    break;
                case 3:
                    week = getActivity().getResources().getString(
                            R.string.text_myreport_wendesday);
                    break;
                case 4:
                    week = getActivity().getResources().getString(
                            R.string.text_myreport_thursday);
                    break;
                case 5:
                    week = getActivity().getResources().getString(
                            R.string.text_myreport_friday);
                    break;
                case 6:
                    week = getActivity().getResources().getString(
                            R.string.text_myreport_saturday);
                    break;
                case 7:
                    week = getActivity().getResources().getString(
                            R.string.text_myreport_sunday);
                    break;

                default:
                    break;
            }
        }
        return week;
    }

    /**
     * Stops the UV countdown and the plugin timer and unregisters the receiver from the activity
     * it was registered on. It then clears the flags, so the reload thread skips SHOW3DATY and
     * updateEcgPlay does nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uvCountdownTimer != null) {
            uvCountdownTimer.cancel();
        }

        if (timer != null) {
            timer.cancel();
        }
        if (Receiver != null) {
            mActivity.unregisterReceiver(Receiver);
        }
        GlobalData.isMainFragment = false;
        isALive = false;
        isMainFragment = false;
    }

    /**
     * Sleep summary passed to the sleep detail screen: the deep and light amounts, the wake-ups
     * and the day. The sleep helpers set these fields and getFriendDataList resets them.
     */
    public float sleepDeepFloat, sleepLightFloat;// 本次深睡眠和浅睡眠时间
    public long wakeUpTimeInt;
    public String sleepDataDate;

    /**
     * Finds the cards, sets fonts and listeners, and finds the value views. It also hands this
     * fragment to LoadDataReceiver as its RefreshMainData listener.
     */
    private void initView(View view) {

        new LoadDataReceiver().setOnRefreshMainDataListener(this);
        bpTrend = (RelativeLayout) view.findViewById(R.id.card_bptrend);
        hrTrend = (RelativeLayout) view.findViewById(R.id.card_hrtrend);
        uvTrend = (RelativeLayout) view.findViewById(R.id.card_uvtrend);
        oxygenTrend = (RelativeLayout) view.findViewById(R.id.card_oxygentrend);
        stepsTrend = (RelativeLayout) view.findViewById(R.id.card_stepstrend);
        sleepTrend = (RelativeLayout) view.findViewById(R.id.card_sleeptrend);
        moodTrend = (RelativeLayout) view.findViewById(R.id.card_moodtrend);
        energyTrend = (RelativeLayout) view.findViewById(R.id.card_energytrend);
        brTrend = (RelativeLayout) view.findViewById(R.id.card_brtrend);
        ecgTrend = (RelativeLayout) view.findViewById(R.id.card_ecgtrend);
        card_br_lx_trend = (RelativeLayout) view.findViewById(R.id.card_br_lx_trend);
        card_stepsl_xtrend = (RelativeLayout) view.findViewById(R.id.card_stepsl_xtrend);
        uvoxy_ll = (LinearLayout) view.findViewById(R.id.uvoxy_ll);
        brsteps_ll = (LinearLayout) view.findViewById(R.id.brsteps_ll);

        // Six cards get a width of a third of the screen width minus 35 pixels, set in a runnable
        // posted to update_handler. On a 1080-pixel screen that is (1080 - 35) / 3 = 348 in
        // integer division.
        DisplayMetrics dm = new DisplayMetrics();
        //取得窗口属性
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        //窗口的宽度
        final int width = dm.widthPixels;

        update_handler.post(new Runnable() {
            @Override
            public void run() {
                int scale_width = ((width - 35) / 3);
                stepsTrend.getLayoutParams().width = scale_width;
                sleepTrend.getLayoutParams().width = scale_width;
                moodTrend.getLayoutParams().width = scale_width;
                energyTrend.getLayoutParams().width = scale_width;
                brTrend.getLayoutParams().width = scale_width;
                ecgTrend.getLayoutParams().width = scale_width;
            }
        });

        // Applies the regular typeface to the listed views of the inflated layout.
        FontHelper.setViewFont(MyApplication.sRegular, view, R.id.br_header_txt, R.id.br,
                R.id.br_trend, R.id.steps_header_txt, R.id.steps,
                R.id.steps_trend, R.id.sleep_header_txt, R.id.sleep,
                R.id.sleep_trend, R.id.m_header_txt, R.id.mood, R.id.m_trend,
                R.id.eng_header_txt, R.id.ecg_status, R.id.eng_trend,
                R.id.ecg_header_txt, R.id.ecg_status, R.id.ecg_trend,
                R.id.header_txt, R.id.header_txt_hr, R.id.header_txt_uv,
                R.id.header_txt_oxy, R.id.minbp, R.id.unit, R.id.unit1,
                R.id.maxbp,
                R.id.appCompatTextView,
                R.id.daily_txt, R.id.tvSystolic, R.id.tvBpPercentage1, R.id.tvBpPercentage2,
                R.id.top_unit, R.id.hr, R.id.tvHrPercentage,
                R.id.daily_txt_hr,
                R.id.appCompatTextView2, R.id.maxbp2, R.id.unit_hr,
                R.id.top_unit_uv, R.id.uv, R.id.tvUvPercent, R.id.daily_txt_uv, R.id.txt_uv,
                R.id.top_unit_oxy, R.id.oxygenation, R.id.tvOxygenPercentage,
                R.id.daily_txt_oxy,
                R.id.bp_last_date, R.id.bp_last_time, R.id.hr_last_date, R.id.hr_last_time, R.id.uv_last_date, R.id.uv_last_time,
                R.id.oxygen_last_date, R.id.oxygen_last_time, R.id.br_last_date, R.id.br_last_time, R.id.steps_last_date, R.id.steps_last_time,
                R.id.sleep_last_date, R.id.sleep_last_time, R.id.mood_last_date, R.id.mood_last_time, R.id.energy_last_date, R.id.energy_last_time,
                R.id.ecg_last_date, R.id.ecg_last_time,R.id.energy, R.id.tvEcgDate,R.id.lastEcg);

        ((AppCompatTextView) view.findViewById(R.id.lastEcg)).setText("Last ECG recorded");

        // All twelve cards report to onClick, which tells them apart by view id.
        bpTrend.setOnClickListener(this);
        hrTrend.setOnClickListener(this);
        uvTrend.setOnClickListener(this);
        oxygenTrend.setOnClickListener(this);
        brTrend.setOnClickListener(this);
        stepsTrend.setOnClickListener(this);
        sleepTrend.setOnClickListener(this);
        moodTrend.setOnClickListener(this);
        energyTrend.setOnClickListener(this);
        ecgTrend.setOnClickListener(this);
        card_br_lx_trend.setOnClickListener(this);
        card_stepsl_xtrend.setOnClickListener(this);

        // Value views are looked up after the cards. initDateTime then finds the date and time
        // views through the view field, which onCreateView set before calling here.
        maxbp = (AppCompatTextView) view.findViewById(R.id.maxbp);
        minbp = (AppCompatTextView) view.findViewById(R.id.minbp);
        hr = (AppCompatTextView) view.findViewById(R.id.hr);
        uv = (AppCompatTextView) view.findViewById(R.id.uv);
        br = (AppCompatTextView) view.findViewById(R.id.br);
        steps = (AppCompatTextView) view.findViewById(R.id.steps);
        sleep = (AppCompatTextView) view.findViewById(R.id.sleep);
        mood = (AppCompatTextView) view.findViewById(R.id.mood);
        energy = (AppCompatTextView) view.findViewById(R.id.energy);
        oxygenation = (AppCompatTextView) view.findViewById(R.id.oxygenation);
        ecg_status = (AppCompatTextView) view.findViewById(R.id.ecg_status);
        br_lx = (AppCompatTextView) view.findViewById(R.id.br_lx);
        steps_lx = (AppCompatTextView) view.findViewById(R.id.steps_lx);


        bp_low_high = (AppCompatImageView) view.findViewById(R.id.bp_low_high);
        maxBpArrow = (AppCompatImageView) view.findViewById(R.id.maxBpArrow);
        hr_low_high = (AppCompatImageView) view.findViewById(R.id.hr_low_high);
        oxygenation_low_high = (AppCompatImageView) view.findViewById(R.id.oxygenation_low_high);
        uv_low_high = (AppCompatImageView) view.findViewById(R.id.uv_low_high);

        tvBpPercentage1 = (AppCompatTextView) view.findViewById(R.id.tvBpPercentage1);
        tvBpPercentage2 = (AppCompatTextView) view.findViewById(R.id.tvBpPercentage2);
        tvHrPercentage = (AppCompatTextView) view.findViewById(R.id.tvHrPercentage);
        tvUvPercent = (AppCompatTextView) view.findViewById(R.id.tvUvPercent);
        tvOxygenPercentage = (AppCompatTextView) view.findViewById(R.id.tvOxygenPercentage);

        initDateTime();
    }

    /**
     * Looks up the last date and time views plus the alternate breath arrow and label. It searches
     * the view field rather than a parameter, so it only works after onCreateView has stored the
     * inflated layout there.
     */
    private void initDateTime() {

        bp_last_date = (AppCompatTextView) view.findViewById(R.id.bp_last_date);
        bp_last_time = (AppCompatTextView) view.findViewById(R.id.bp_last_time);

        hr_last_date = (AppCompatTextView) view.findViewById(R.id.hr_last_date);
        hr_last_time = (AppCompatTextView) view.findViewById(R.id.hr_last_time);

        uv_last_date = (AppCompatTextView) view.findViewById(R.id.uv_last_date);
        uv_last_time = (AppCompatTextView) view.findViewById(R.id.uv_last_time);

        oxygen_last_date = (AppCompatTextView) view.findViewById(R.id.oxygen_last_date);
        oxygen_last_time = (AppCompatTextView) view.findViewById(R.id.oxygen_last_time);

        br_last_date = (AppCompatTextView) view.findViewById(R.id.br_last_date);
        br_last_time = (AppCompatTextView) view.findViewById(R.id.br_last_time);

        mood_last_date = (AppCompatTextView) view.findViewById(R.id.mood_last_date);
        mood_last_time = (AppCompatTextView) view.findViewById(R.id.mood_last_time);

        energy_last_date = (AppCompatTextView) view.findViewById(R.id.energy_last_date);
        energy_last_time = (AppCompatTextView) view.findViewById(R.id.energy_last_time);

        ecg_last_date = (AppCompatTextView) view.findViewById(R.id.ecg_last_date);
        ecg_last_time = (AppCompatTextView) view.findViewById(R.id.ecg_last_time);

        steps_last_date = (AppCompatTextView) view.findViewById(R.id.steps_last_date);
        steps_last_time = (AppCompatTextView) view.findViewById(R.id.steps_last_time);

        sleep_last_date = (AppCompatTextView) view.findViewById(R.id.sleep_last_date);
        sleep_last_time = (AppCompatTextView) view.findViewById(R.id.sleep_last_time);

        txt_uv = (AppCompatTextView) view.findViewById(R.id.txt_uv);


        br_lx_last_date = (AppCompatTextView) view.findViewById(R.id.br_lx_last_date);
        br_lx_last_time = (AppCompatTextView) view.findViewById(R.id.br_lx_last_time);
        steps_lx_last_date = (AppCompatTextView) view.findViewById(R.id.steps_lx_last_date);
        steps_lx_last_time = (AppCompatTextView) view.findViewById(R.id.steps_lx_last_time);

        br_lx_low_high = (AppCompatImageView) view.findViewById(R.id.br_lx_low_high);
        tvbrlxPercent = (AppCompatTextView) view.findViewById(R.id.tvbrlxPercent);

    }


    private UvCountdownTimer uvCountdownTimer;

    /**
     * Starts a UV countdown timer, but only while attached. Each call replaces the reference, and
     * onDestroy cancels the timer held last.
     */
    private void checkUvAutoManual() {
        if (isAdded()) {
            uvCountdownTimer = new UvCountdownTimer(getActivity());
            uvCountdownTimer.start();
        }

    }

    // Shows the last stored UV measurement on the UV card
    private void updateUVui() {
        // Fills the UV card from values kept by MainActivity. A reading of 0 or more is shown,
        // together with the continuous-monitoring text and the header's UV status when the stored
        // measurement type is Automatic. The arrow points down only for LOW; any other comparison,
        // including an empty one, points up. The difference gets % only when it is not empty. A
        // time of -1 leaves the date and time as they were, and a time of -11 makes the code read
        // a date;time text instead.
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() instanceof MainActivity) {
                        MainActivity activity = ((MainActivity) getActivity());
                        int lastmeasure = activity.getLastUvMeasure();
                        String uvcomparision = activity.getLastUvComparision();

                        DeviceStatusHeader deviceStatusHeader = (DeviceStatusHeader) getChildFragmentManager().findFragmentByTag(PPG_TAG);

                        if (lastmeasure > -1) {
                            // Change the UI since the last uv reading was found

                            if (PrefUtils.getString(MyApplication.getInstance(), "UVMeasurementType", "").equals("Automatic")) {
                                txt_uv.setText(R.string.continuous_monitoring_activated);
                                uv.setText(String.valueOf(lastmeasure));
                                if (deviceStatusHeader != null) {
                                    deviceStatusHeader.changeUVStatus(true, lastmeasure);
                                }
                            } else {
                                txt_uv.setText(R.string.text_uv);
                                uv.setText(String.valueOf(lastmeasure));
                            }
                        }

                        switch (uvcomparision) {
                            case "LOW":
                                uv_low_high.setBackgroundDrawable(getActivity()
                                        .getResources().getDrawable(R.drawable.down_arrow));
                                break;
                            case "HIGH":
                            default:
                                uv_low_high.setBackgroundDrawable(getActivity()
                                        .getResources().getDrawable(R.drawable.up_arrow));
                                break;
                        }

                        String uvDiff = PrefUtils.getString(MyApplication.getInstance(), "UV_DIFF", "");

                        tvUvPercent.setText(uvDiff);
                        if (!uvDiff.equals("")) {
                            tvUvPercent.append("%");
                        }

                        long uvTimeInMs = activity.getUvMeasureDateTime();
                        if (uvTimeInMs != -1L) {
                            uv_last_date.setText(DateUtils.dateFromPlain(uvTimeInMs, "dd/MM/yyyy"));
                            uv_last_time.setText(DateUtils.dateFromPlain(uvTimeInMs, "HH:mm"));
                        } else if (uvTimeInMs == -11L) {
                            String dateAndTime = activity.getUvMeasureDateTimeAsString();
                            // Only a text containing the separator is split; any exception while
                            // filling the two views is swallowed.
                            if (dateAndTime.contains(";")) {
                                String[] date = dateAndTime.split(";");
                                try {
                                    uv_last_date.setText(date[0]);
                                    uv_last_time.setText(date[1]);
                                } catch (Exception e) {

                                }
                            }

                        }

                    }
                }
            });
        }

    }

    /**
     * Maps stored mood names to shown labels: Depression becomes Low, Excitement becomes Anxious,
     * and Calm stays Calm. Any other text, including --, passes through unchanged.
     */
    private String getMoodString(String mood) {
        switch (mood) {
            case "Depression":
                return "Low";
            case "Calm":
                return "Calm";
            case "Excitement":
                return "Anxious";
            default:
                return mood;

        }
    }

    /**
     * Maps stored fatigue names to shown labels: Normal becomes Energetic, Tired becomes Low
     * energetic, and Very_Tired becomes Very tired. Other text passes through unchanged.
     */
    private String getFatigueString(String fatigue) {
        switch (fatigue) {
            case "Normal":
                return "Energetic";
            case "Tired":
                return "Low energetic";
            case "Very_Tired":
                return "Very tired";
            default:
                return fatigue;

        }

    }

    /**
     * On each resume, stores whether the GPS provider is enabled under the isEnabled preference.
     */
    private void checkLocProvider() {

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        boolean isEnabled = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        PrefUtils.setBoolean(getActivity(), "isEnabled", isEnabled);

    }


    /**
     * Marks the fragment alive and main, then posts the setup to run after onResume returns.
     * initListener runs first, so the handler exists before initMainListData can post to it; a
     * redraw of the current values, the reload and a notification update follow.
     */
    @Override
    public void onResume() {
        super.onResume();
        isMainFragment = true;
        Log.i(getTag(), "Maincontentfragment   onresume");
        GlobalData.isMainFragment = true;
        isALive = true;

        checkLocProvider();

        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.updateBottomButtons(this);
        }

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initListener();

                initlistview(view);
                initMainListData();
                MyApplication.getInstance().updateNotification();
                LoggingManager.getInstance().log("NewMainConentFragment");
            }
        });


    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (timer != null)
            timer.cancel();
    }

    /**
     * switch fragment
     */
    private void switchFragment(Fragment fragment, String tag, Boolean b) {
        // Only a MainActivity host can swap content; with no activity, or with any other host,
        // nothing happens.
        if (getActivity() == null)
            return;
        if (getActivity() instanceof MainActivity) {
            MainActivity fca = (MainActivity) getActivity();
            fca.switchConent(fragment, b);
        }

    }


    /**
     * Sends the UV measure command only while connected, and returns true only when WriteToDevice
     * reports 1.
     */
    public boolean startUVMeasure() {
        if (GlobalData.status_Connected) {
            int isSuccess = WriteToDevice.getUvMeasure(getActivity());
            if (isSuccess == 1) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Sends both commands in turn, the second even if the first failed, and returns true only when
     * both report 1.
     */
    public boolean startMeasureMFInit() {

        int mfIsSuccess = WriteToDevice.measureMF(getActivity());
        // 设置压力测量
        int pwIsSuccess = WriteToDevice.measurePW(getActivity());

        if (mfIsSuccess == 1 && pwIsSuccess == 1) {
            return true;
        }
        return false;

    }

    /**
     * Most cards open NewReportActivity with a single boolean extra naming the trend to show; the
     * breath cards of both layouts share one extra, and so do the two steps cards. The UV card
     * starts a measurement instead. Clicks on any other id build the intent but start nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), NewReportActivity.class);
        LoggingManager.getHttpInstance().log("view id == " + v.getId());
        switch (v.getId()) {

            case R.id.card_bptrend:
                intent.putExtra("DASHBOARD_BPTREND", true);
                getActivity().startActivity(intent);
                break;

            case R.id.card_hrtrend:
                intent.putExtra("DASHBOARD_HRTREND", true);
                getActivity().startActivity(intent);
                break;

            // UV takes user to measurement fragment
            case R.id.card_uvtrend:
                // Needs a connection. When the command is accepted, the UV measure fragment
                // replaces the dashboard, with GlobalData.isMain cleared and MainActivity.isUv
                // set; when it is not, a failure toast is shown. Without a connection, a toast
                // asking to connect is shown.
                if (GlobalData.status_Connected) {
                    if (startUVMeasure()) {
                        FragmentUVMeasureNew fragmentUVMeasure = new FragmentUVMeasureNew();
                        GlobalData.isMain = false;
                        MainActivity.isUv = true;

                        Bundle bundle = new Bundle();
                        bundle.putString("KEY", "LEFT_FLAG");
                        fragmentUVMeasure.setArguments(bundle);
                        switchFragment(fragmentUVMeasure, "", false);
                    } else {
                        UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.str_measurementfailed));
                    }
                    Log.d("UvMeasurement", "Started");
                } else {
                    UIToastUtil.setToast(getActivity(), getResources().getString(
                            R.string.str_notify_bleconnect));
                }
                break;

            case R.id.card_oxygentrend:
                intent.putExtra("DASHBOARD_OXYGENTREND", true);
                getActivity().startActivity(intent);
                break;

            case R.id.card_stepstrend:
            case R.id.card_stepsl_xtrend:
                LoggingManager.getHttpInstance().log("card_stepsl_xtrend");
                LoggingManager.getHttpInstance().log("card_stepstrend");
                intent.putExtra("DASHBOARD_STEPSTREND", true);
                getActivity().startActivity(intent);
                break;

            case R.id.card_sleeptrend:
                intent.putExtra("DASHBOARD_SLEEPTREND", true);
                getActivity().startActivity(intent);
                break;

            case R.id.card_ecgtrend:
                intent.putExtra("DASHBOARD_ECGTREND", true);
                getActivity().startActivity(intent);
                break;

            case R.id.card_moodtrend:
                intent.putExtra("DASHBOARD_MOODTREND", true);
                getActivity().startActivity(intent);
                break;

            case R.id.card_energytrend:
                intent.putExtra("DASHBOARD_ENERGYTREND", true);
                getActivity().startActivity(intent);
                break;

            case R.id.card_brtrend:
            case R.id.card_br_lx_trend:
                intent.putExtra("DASHBOARD_BRTREND", true);
                getActivity().startActivity(intent);
                break;
        }


    }

    /**
     * True when the dialog is not on screen: there is no fragment, no dialog has been created yet,
     * or the dialog is not showing.
     */
    public boolean isShowDiaLog(DialogFragment dialogFragment) {
        return dialogFragment == null || dialogFragment.getDialog() == null || !dialogFragment.getDialog().isShowing();
    }

    /**
     * Installed plugins as last read by isPlugin; the field stays null until isPlugin runs.
     */
    private Map<String, AppInfo> packMap;

    /**
     * Reloads the stored plugin set, reads the installed one and merges the two. Each installed
     * package missing from the stored set is added to the database and makes the result true. For
     * example, stored A and B with B and C installed adds C, returns true and leaves A, B and C in
     * PastTimepacknameMap.
     */
    public boolean isPlugin() {
        PastTimepacknameMap = ErgodicUtils.getInstance(getActivity()).queryPlugin();
        packMap = ErgodicUtils.getInstance(getActivity()).getPackMap(getActivity());
        boolean result = false;
        for (String key : packMap.keySet()) {
            if (PastTimepacknameMap.get(key) == null) {
                dbManager.add(key);
                result = true;
            }
            PastTimepacknameMap.put(key, packMap.get(key));
        }
        return result;
    }

    /**
     * Each package in PastTimepacknameMap that isPlugin did not find installed is deleted from the
     * database and added to deletePackName; in the example above that is A, and the result is
     * true. This must run after isPlugin, which sets packMap.
     */
    public boolean showDelete() {
        boolean result = false;
        for (String key : PastTimepacknameMap.keySet()) {
            if (packMap.get(key) == null) {
                result = true;
                dbManager.delete(key);
                deletePackName.add(key);
            }
        }
        return result;
    }

    /**
     * Shows the installed-plugin dialog on the activity's support fragment manager, under its own
     * tag.
     */
    public void showInstalledDiaLog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm != null) {
            pluInstalledDiaLogFragment.show(fm, "InstalledpluGinsDiaLog");
        }
    }

    /**
     * Shows the removed-plugin dialog the same way, under a separate tag so the two dialogs can be
     * told apart.
     */
    public void showUnInstalledDiaLog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm != null) {

            unInstalledDiaLogFragment.show(fm, "UnInstalledpluGinsDiaLog");
        }
    }

    /**
     * Removes the light, deep and turnover sleep entries on the first three days from listAlls,
     * matching them against string resources. For the signed-in user it then drops blood pressure
     * or ECG entries whose feature flag is off. Finally it sorts the list with
     * MainDataListComparator. After each removal the index and size step back by one, so the next
     * entry is not skipped.
     */
    private void convertSleepData() {
        if (listAlls != null && listAlls.size() != 0 && datedataFrourList != null && datedataFrourList.size() != 0) {
            int size = listAlls.size();
            for (int i = 0; i < size; i++) {
                MainDataList mList = listAlls.get(i);
                if (mList.measuredate != null && !"".equals(mList.measuredate)) {
                    // && binds tighter than ||, so each size check guards only the date comparison
                    // right after it.
                    if (datedataFrourList.size() > 0 && mList.measuredate.substring(0, 10).equals(datedataFrourList.get(0)) || datedataFrourList.size() > 1 && mList.measuredate.substring(0, 10).equals(datedataFrourList.get(1)) || datedataFrourList.size() > 2 && mList.measuredate.substring(0, 10).equals(datedataFrourList.get(2))) {
                        Log.i(TAG, "measureData" + mList.measureData);
                        Log.v(TAG, "measuretype" + mList.measuretype);
                        Log.d(TAG, "measuredate" + mList.measuredate);
                        if (getActivity() != null && mList.measuretype.equals(getResources().getString(R.string.str_Measuresleep_light))) {
                            listAlls.remove(i);
                            i--;
                            size--;
                        }
                        if (getActivity() != null && mList.measuretype.equals(getString(R.string.str_Measuresleep_deep))) {
                            listAlls.remove(i);
                            i--;
                            size--;
                        }
                        if (getActivity() != null && mList.measuretype.equals(getString(R.string.str_Measuresleep_turnover))) {
                            listAlls.remove(i);
                            i--;
                            size--;
                        }
                    }
                }
            }
            if (!GlobalData.isFriendMainPage) {//删除血压
                if (!GlobalData.ENABLE_BP || !GlobalData.ENABLE_ECG) {
                    int size2 = listAlls.size();
                    for (int j = 0; j < size2; j++) {
                        MainDataList mList = listAlls.get(j);
                        if (mList.getMeasuretype().equals("Blood Pressure") && !GlobalData.ENABLE_BP) {
                            listAlls.remove(j);
                            j--;
                            size2--;
                        }
                        if (mList.getMeasuretype().equals("ECG") && !GlobalData.ENABLE_ECG) {
                            listAlls.remove(j);
                            j--;
                            size2--;
                        }
                    }
                }
            }
        }
        if (listAlls.size() > 1) {
            try {
                Collections.sort(listAlls, new MainDataListComparator());
            } catch (Exception e) {
                LoggingManager.getInstance().log(e.getMessage());
            }
        }

    }

    /**
     * Opens the same detail screens as onItemClick, but numbered from 1 and in a different order:
     * 1 heart rate, 2 blood pressure, 3 breath rate, 4 mood, 5 fatigue, 6 sleep, 7 and 8 steps.
     * Blood pressure follows the same ENABLE_BP rule for the signed-in user.
     */
    @Override
    public void goToDetail(int position) {
        Intent intent = new Intent(mActivity, ChildMainClickDataActivity.class);
        switch (position) {
            case 1:
                intent.putExtra("title", "Heart Rate");
                intent.putExtra("date", mainNewestArrayTime[1]);
                intent.putExtra("data", lastMeasurement.get(lastHRMeasure));
                startActivity(intent);
                break;
            case 2:
                if (!GlobalData.isFriendMainPage) {
                    if (GlobalData.ENABLE_BP) {
                        intent.putExtra("title", "Blood Pressure");
                        intent.putExtra("date", mainNewestArrayTime[0]);
                        intent.putExtra("data", lastMeasurement.get(lastMaxBPMeasure) + "/" + lastMeasurement.get(lastMinBPMeasure));
                        startActivity(intent);
                    }
                } else {
                    intent.putExtra("title", "Blood Pressure");
                    intent.putExtra("date", mainNewestArrayTime[0]);
                    intent.putExtra("data", lastMeasurement.get(lastMaxBPMeasure) + "/" + lastMeasurement.get(lastMinBPMeasure));
                    startActivity(intent);
                }
                break;
            case 3:
                intent.putExtra("title", "Breath Rate");
                intent.putExtra("date", mainNewestArrayTime[2]);
                intent.putExtra("data", lastMeasurement.get(lastBRMeasure));
                startActivity(intent);
                break;
            case 4:
                intent.putExtra("title", "Mood");
                intent.putExtra("date", mainNewestArrayTime[3]);
                intent.putExtra("data", lastMeasurement.get(lastMoodMeasure));
                startActivity(intent);
                break;
            case 5:
                intent.putExtra("title", "Fatigue");
                intent.putExtra("date", mainNewestArrayTime[4]);
                intent.putExtra("data", lastMeasurement.get(lastEnergyMeasure));
                startActivity(intent);
                break;
            case 6:
                intent.putExtra("title", "Sleep");
                intent.putExtra("date", mainNewestArrayTime[5]);
                intent.putExtra("isFriendData", GlobalData.isFriendMainPage);
                intent.putExtra("sleepDeep", sleepDeepFloat);
                intent.putExtra("sleepLight", sleepLightFloat);
                intent.putExtra("wakeUpTime", wakeUpTimeInt);
                intent.putExtra("dateday", sleepDataDate);
                startActivity(intent);
                break;
            case 7:
                intent.putExtra("title", "Steps");
                intent.putExtra("date", mainNewestArrayTime[6]);
                intent.putExtra("data", lastMeasurement.get(lastStepsMeasure));
                intent.putExtra("isFriendData", true);
                startActivity(intent);
                break;
            case 8:
                intent.putExtra("title", "Steps");
                intent.putExtra("date", mainNewestArrayTime[7]);
                intent.putExtra("data", lastMeasurement.get(lastStepsMeasure));
                intent.putExtra("isFriendData", true);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Leaves friend mode: reloads the signed-in user's data and requests the friend list again.
     * When the last fetch recorded no data, it also clears the cards and rows at once. The default
     * of 10 keeps an unset flag from clearing them.
     */
    @Override
    public void goToTimeLine() {
        GlobalData.isFriendMainPage = false;
        initMainListData();
        getFriendNameData();
        mesureDate = "--/--";
        if (PrefUtils.getInt(getActivity(), GET_MAIN_DATA_KEY, 10) == 0) {
            String[] emptyData = {"--", "--", "--", "--", "--", "--", "--", "--", "--", "--"};
            String[] emptyTimes = {"00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00",
                    "00/00|00:00", "00/00|00:00", "00/00|00:00"};
            initaliseLastMeasurement();
            mainNewestArrayTime = emptyTimes;
            showMainDataInit(null, null);
            showMainDataUI();
        }
    }

    /**
     * Reloads the newest readings for the current USER_ID from the database and redraws with an
     * empty row list.
     */
    @Override
    public void onClickFriendName() {
        queryMainNewestData();
        showMainDataInit(null, null);
        showMainDataUI();
    }

    /**
     * Enters friend mode with a friend's readings, resetting all shown state first. With data, the
     * lists are published through GlobalData and USER_ID becomes the friend's id from frendsInfos
     * at the given position, so the friend list must already have loaded. A background task then
     * runs saveData2DB, removes the light, deep and turnover entries, queries the newest readings
     * and rebuilds the rows, and the redraw is posted to update_handler. Without data, the sleep
     * list in GlobalData is cleared and an empty dashboard is drawn.
     */
    @Override
    public void getFriendDataList(final CopyOnWriteArrayList<MainDataList> list, List<String> datedata,
                                  final int position, List<SleepMainNewestDomin> mSleepDominList) {
        GlobalData.isFriendMainPage = true;
        listAlls = new CopyOnWriteArrayList<>();
        datedataFrourList = new ArrayList<>();
        mesureDate = "--/--";
        previousMeasurements.clear();
        mainNewestArrayTime = new String[8];
        initaliseLastMeasurement();
        for (int i = 0; i < mainNewestArrayTime.length; i++) {
            mainNewestArrayTime[i] = "00/00|00:00";
        }
        sleepDeepFloat = 0.0F;
        sleepLightFloat = 0.0F;
        sleepDataDate = null;
        wakeUpTimeInt = 0L;
        if (list != null && list.size() != 0) {
            listAlls = list;
            datedataFrourList = (ArrayList<String>) datedata;
            GlobalData.GlobalData_list = listAlls;
            GlobalData.GlobalData_datedata = datedataFrourList;
            GlobalData.mSleepDominList = mSleepDominList;
            long friendId = frendsInfos.get(position).getUserId();
            Log.d("sqs", "好友的用户id friendId = " + friendId);
            GlobalData.USER_ID = (int) friendId;
            // saveData2DB copies no entries while friend mode is on. Its completion message also
            // starts the usual query task on the handler.
            AsyncTaskHelper.execute(new STask() {
                @Override
                protected Void doInBackground(Void... params) {
                    saveData2DB();
                    convertSleepData();
                    queryMainNewestData();
                    showMainDataInit(list, datedataFrourList);
                    update_handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showMainDataUI();
                            setFriendName(position);
                        }
                    });
                    return null;
                }
            });
        } else {
            Log.d("sqs", "好友账号上数据为空....");
            setFriendName(position);
            GlobalData.mSleepDominList.clear();
            showMainDataInit(null, null);
            showMainDataUI();
        }
    }

    /**
     * Fetches the signed-in user's following list on a worker. The time zone's raw offset and DST
     * savings in milliseconds go as headers, and the user id, an empty page number and a page size
     * of 20 go as parameters. The response body is posted as MYFRIENDDATA.
     */
    private void getFriendNameData() {
        final String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
        AsyncTaskHelper.execute(new Task() {
            @Override
            protected Void doInBackground(Void... params) {
                Log.i("sqs", "开始主页获取好友信息: id = " + userId);
                String responseBody;
                if ("php".equals("php")) {
                    TimeZone tz = TimeZone.getDefault();
                    long rawOffset = tz.getRawOffset();
                    long daylight = tz.getDSTSavings();
                    Map<String, String> headerMap = NetWorkAccessTools.getParameterMap(new String[]{"time-zone",
                            "time-dst"}, String.valueOf(rawOffset), String.valueOf(daylight));
                    Map<String, String> paramsMap = NetWorkAccessTools.getParameterMap(new String[]{"userId",
                            "pageNumber", "pageSize"}, "" + userId, "", "20");
                    responseBody = RestHelper.getInstance().postCallWithHeader(getActivity(),
                            HttpUtil.getPHPUrlWithAction(""), paramsMap, headerMap);
                } else {
                    responseBody = HttpPostClient.postRequest1(HttpUrlRequest.getInstance()
                                    .getUriRead("friends/findfollowingbycondition.action").toString(),
                            HttpUrlRequest.getInstance().ListFollowingParams(userId, "", "20"));
                }
                Log.i("sqs", "主页获取好友信息" + responseBody);
                Message message = new Message();
                message.what = MYFRIENDDATA;
                message.obj = responseBody;
                handler.sendMessage(message);
                return null;
            }
        });
    }

    /**
     * Reloads only for the signed-in user; while a friend's data is shown, this refresh is
     * ignored.
     */
    @Override
    public void startRefreshData() {
        if (!GlobalData.isFriendMainPage) {
            Log.d("ZABQQ", "离线数据来了");
            initMainListData();
        }
    }

    /**
     * Days shown as groups. They are set by the parser, by the friend path and by
     * queryData_NearDays, which caps them at three.
     */
    private ArrayList<String> datedataFrourList;

    /**
     * Rebuilds listAlls from the database rows of GlobalData.USER_ID, off the UI thread. Rows are
     * de-duplicated by date and type, and the distinct days are sorted with MyComparator, keeping
     * the first four. Rows on those days are kept by type, with blood pressure and ECG kept only
     * when enabled; steps keep one entry per day for the first three days, and sleep rows are
     * merged by the dashboard sleep helper. The result is sorted, and datedataFrourList becomes
     * the first three days. With no activity attached, no rows are added.
     */
    public void queryData_NearDays() throws ParseException {
        isFlage = false;
        if (listAlls != null && listAlls.size() > 0) {
            listAlls.clear();
        }
        if (sleepDateAllmap_obsolete != null && sleepDateAllmap_obsolete.size() > 0) {
            sleepDateAllmap_obsolete.clear();
        }
        final List<MainDataList> list = new CopyOnWriteArrayList<MainDataList>();
        ArrayList<String> datedata = new ArrayList<>();
        if (dbManager != null) {
            List<Person> lists = dbManager.query("" + GlobalData.USER_ID);
            // quxiao keeps only the first row for each date-plus-type text, so two heart rate rows
            // with the same timestamp count once. date keeps the first full date text seen for
            // each day.
            Map<String, Integer> quxiao = new HashMap<String, Integer>();
            Map<String, Integer> date = new HashMap<String, Integer>();
            for (Person p : lists) {
                MainDataList mainDataList = new MainDataList();
                mainDataList.setMeasureData(p.measureData);
                mainDataList.setMeasuredate(p.measuredate);
                mainDataList.setMeasuretype(p.measuretype);
                if (!p.measuretype.equals("TURN OVER")) {
                    TimeUtils.String2Stamp(p.measuredate);
                }
                String key = p.measuredate + p.measuretype;
                if (!quxiao.containsKey(key)) {
                    quxiao.put(key, 1);
                    list.add(mainDataList);//将原始数据放入到list中
                    String time = p.measuredate.substring(0, 10);
                    if (!date.containsKey(time)) {
                        date.put(time, 1);
                        datedata.add(p.measuredate);
                    }
                }
            }
            // getFourDaysList takes days from the start of this order, so MyComparator decides
            // which days count as recent.
            Collections.sort(datedata, new MyComparator());
            for (int i = 0; i < datedata.size(); i++) {
                Log.e(TAG, "日期 原始==" + datedata.get(i).toString());
            }
            ArrayList<String> fourdaysdate = getFourDaysList(datedata);
            for (int i = 0; i < fourdaysdate.size(); i++) {
                Log.e("info", "日期 最近四天的日期 ：==" + fourdaysdate.get(i).toString());
                Log.e(TAG, "日期 最近四天的日期 ：==" + fourdaysdate.get(i).toString());
            }
            List<MainDataList> stepslist = new ArrayList<>();
            List<MainDataList> stepslist1 = new ArrayList<>();
            List<MainDataList> stepslist2 = new ArrayList<>();
            List<MainDataList> stepslist3 = new ArrayList<>();

            List<MainDataList> sleeplist = new ArrayList<>();
            List<MainDataList> sleeplist1 = new ArrayList<>();
            List<MainDataList> sleeplist2 = new ArrayList<>();
            List<MainDataList> sleeplist3 = new ArrayList<>();
            List<MainDataList> sleeplist4 = new ArrayList<>();
            List<MainDataList> sleepobject = new ArrayList<>();

            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).measuredate == null || "".equals(list.get(j).measuredate)) {
                    continue;
                }
                // A row is kept only when its day equals one of the up to four chosen days; each
                // size check guards its own comparison.
                if ((fourdaysdate.size() > 0 && list.get(j).measuredate.substring(0, 10).equals(fourdaysdate.get(0))) || (fourdaysdate.size() > 1 && list.get(j).measuredate.substring(0, 10).equals(fourdaysdate.get(1))) || (fourdaysdate.size() > 2 && list.get(j).measuredate.substring(0, 10).equals(fourdaysdate.get(2))) || (fourdaysdate.size() > 3 && list.get(j).measuredate.substring(0, 10).equals(fourdaysdate.get(3)))) {
                    if (getActivity() != null) {
                        if (list.get(j).measuretype.equals("Heart Rate")) {
                            listAlls.add(list.get(j));
                        }
                        if (list.get(j).measuretype.equals("Blood Pressure") && GlobalData.ENABLE_BP) {
                            listAlls.add(list.get(j));
                        }
                        if (list.get(j).measuretype.equals("Breath Rate")) {
                            listAlls.add(list.get(j));
                        }

                        if (list.get(j).measuretype.equals("ECG") && GlobalData.ENABLE_ECG) {
                            listAlls.add(list.get(j));
                        }
                        if (list.get(j).measuretype.equals("Fatigue")) {
                            listAlls.add(list.get(j));
                        }
                        if (list.get(j).measuretype.equals("Mood")) {
                            listAlls.add(list.get(j));
                        }
                        if (list.get(j).measuretype.equals("Steps")) {
                            stepslist.add(list.get(j));
                        }
                        if (list.get(j).measuretype.equals("SLEEP LIGHT")) {
                            sleepobject.add(list.get(j));
                            sleeplist.add(list.get(j));
                        }
                        if (list.get(j).measuretype.equals("SLEEP DEEP")) {
                            sleepobject.add(list.get(j));
                            sleeplist.add(list.get(j));
                        }
                        if (list.get(j).measuretype.equals("TURN OVER")) {
                            sleepobject.add(list.get(j));
                            sleeplist.add(list.get(j));
                        }
                    }
                }
            }

            // Steps rows are bucketed by the first three days only, so a fourth day's steps are
            // not shown.
            for (int j = 0; j < stepslist.size(); j++) {
                if (fourdaysdate.size() > 0 && stepslist.get(j).measuredate.substring(0, 10).equals(fourdaysdate.get(0))) {
                    stepslist1.add(stepslist.get(j));
                } else if (fourdaysdate.size() > 1 && stepslist.get(j).measuredate.substring(0, 10).equals(fourdaysdate.get(1))) {
                    stepslist2.add(stepslist.get(j));
                } else if (fourdaysdate.size() > 2 && stepslist.get(j).measuredate.substring(0, 10).equals(fourdaysdate.get(2))) {
                    stepslist3.add(stepslist.get(j));
                }
            }
            // Each day contributes the first steps row after sorting with MainDataListComparator,
            // so the comparator decides which of that day's rows is shown.
            if (stepslist1.size() > 0) {
                if (stepslist1.size() > 1) {
                    Collections.sort(stepslist1, new MainDataListComparator());
                }
                listAlls.add(stepslist1.get(0));
            }
            if (stepslist2.size() > 0) {
                if (stepslist2.size() > 1) {
                    Collections.sort(stepslist2, new MainDataListComparator());
                }
                listAlls.add(stepslist2.get(0));
            }
            if (stepslist3.size() > 0) {
                if (stepslist3.size() > 1) {
                    Collections.sort(stepslist3, new MainDataListComparator());
                }
                listAlls.add(stepslist3.get(0));
            }

            Log.d("sleep", "queryData_NearDays: "+sleepobject);
            // Sleep rows of the chosen days become at most one Sleep entry, plus the per-day sleep
            // map.
            dealWithSleep20170826_dashboard(sleepobject, fourdaysdate);


            stepslist.clear();
            stepslist1.clear();
            stepslist2.clear();
            stepslist3.clear();

            sleeplist.clear();
            sleeplist1.clear();
            sleeplist2.clear();
            sleeplist3.clear();
            sleeplist4.clear();
            sleepobject.clear();

            if (listAlls.size() > 1) {
                try {
                    Collections.sort(listAlls, new MainDataListComparator());
                } catch (Exception e) {
                    LoggingManager.getInstance().log(e.getMessage());
                }
            }


            // Only the first three days become groups. With no chosen day the list is empty, and a
            // null datedataFrourList is left null.
            ArrayList<String> aa = new ArrayList<>();
            if (fourdaysdate.size() >= 3) {
                aa.add(fourdaysdate.get(0));
                aa.add(fourdaysdate.get(1));
                aa.add(fourdaysdate.get(2));
            } else if (fourdaysdate.size() == 2) {
                aa.add(fourdaysdate.get(0));
                aa.add(fourdaysdate.get(1));

            } else if (fourdaysdate.size() == 1) {
                aa.add(fourdaysdate.get(0));
            }
            if (datedataFrourList != null) {
                datedataFrourList.clear();
                datedataFrourList = aa;
                Log.d("ZAB", datedataFrourList+"数据");
            }
        }
    }

    /**
     * Static per-day sleep figures keyed by yyyy-MM-dd, each holding the total, deep, light and
     * wake-up values under the Constant keys. setDateSleepMap rebuilds it and getDateSleepMap
     * exposes it.
     */
    private static HashMap<String, HashMap<String, Integer>> sleepDateAllmap = new HashMap<>();

    /**
     * Clears the map and adds one entry per date, taking each value from the arrays at the same
     * index. Every array must be at least as long as dates.
     */
    private void setDateSleepMap(ArrayList<String> dates, int[] sleepContent_temp, int[] deepSleep_temp, int[] lightSleep_temp, int[] wekup_temp) {
        sleepDateAllmap.clear();

        int size = dates.size();
        for (int i = 0; i < size; i++) {
            HashMap<String, Integer> map = new HashMap<>();
            map.put(Constant.SLEEPCONTENTTEMP, sleepContent_temp[i]);
            map.put(Constant.DEEPSLEEP, deepSleep_temp[i]);
            map.put(Constant.LIGHTSLEEP, lightSleep_temp[i]);
            map.put(Constant.WEKUP, wekup_temp[i]);

            sleepDateAllmap.put(dates.get(i), map);
        }
    }

    /**
     * Merges sleep rows into per-day windows. Each day gets a window that ends at 09:00:00 and
     * starts 13 hours earlier, or that spans 00:00:00 to 23:59:59 when FEATURE_SLEEP_NEW_24_H is
     * set; without the flag, day D covers D-1 20:00:00 to D 09:00:00. A row counts in the first
     * window that contains it, bounds included. Turnover rows set or bump the day's count. Every
     * other row adds its number to the total and to light or deep, and the latest time among those
     * rows is kept per day.
     */
    private void dealWithSleep20170826_dashboard(List<MainDataList> list, ArrayList<String> fourdaysdate) throws ParseException {
        if (fourdaysdate == null || fourdaysdate.size() == 0) {
            return;
        }

        LoggingManager.getMeasurementsInstance()
                .log("main sleep fragment  " + list);

        // 处理三天或者四天数据的作法
        String hour = " 09:00:00";

        if (GlobalData.FEATURE_SLEEP_NEW_24_H) {
            hour = " 23:59:59";
        }

        int days = fourdaysdate.size();

        int[] sleepDayTimes = new int[days], deepTimes = new int[days], lightTimes = new int[days];
        long[] sleepStartTimes = new long[days], tempTimes = new long[days], sleepFinishTimes = new long[days];
        int[] turnOverCounts = new int[days];

        for(int i = 0; i < days; i++) {
            sleepFinishTimes[i] = TimeUtils.String2Stamp(fourdaysdate.get(i)
                    + hour);

            if (GlobalData.FEATURE_SLEEP_NEW_24_H) {
                sleepStartTimes[i] = TimeUtils.String2Stamp(fourdaysdate.get(i)
                        + " 00:00:00");
            } else {
                sleepStartTimes[i] = sleepFinishTimes[i] - 13 * 3600L;
            }
        }

        for (int i = 0; i < list.size(); i++) {
            MainDataList temp = list.get(i);
            long time = TimeUtils.String2Stamp(temp.getMeasuredate());

            for(int j = 0; j < days; j++) {
                if(time < sleepStartTimes[j] || time > sleepFinishTimes[j]) {
                    continue;
                }
                String type = temp.getMeasuretype();
                if (type.equals("TURN OVER")) {
                    Log.i("sleep", "dealWithSleep20170826_dashboard: " + temp.getMeasureData());
                    // A turnover text of one or two characters is taken as the count itself,
                    // replacing any earlier value; a longer text counts as one more wake-up. For
                    // example, 7 sets the count to 7, while a five-character text adds 1.
                    if (temp.getMeasureData().length() <= 2) {
                        turnOverCounts[j] = Integer.valueOf(temp
                                .getMeasureData());
                    } else {
                        turnOverCounts[j] = turnOverCounts[j] + 1;
                    }
                } else {

                    // Every non-turnover row must hold a whole number. A row later than the stored
                    // one moves the day's latest time forward.
                    int tem = Integer.parseInt(temp.getMeasureData());
                    sleepDayTimes[j] += tem;

                    if (tempTimes[j] < time) {
                        tempTimes[j] = time;
                    }

                    if (type.equals("SLEEP LIGHT")) {
                        lightTimes[j] += tem;
                    } else if (type.equals("SLEEP DEEP")) {
                        deepTimes[j] += tem;
                    }
                }

                // 只计入第一个匹配的日期区间
                break;


            }
        }

            // Only the first day, in fourdaysdate order, with both a latest time and a non-zero
            // total produces a Sleep entry, because the loop breaks after adding it. That entry
            // also updates the sleep card, time slot 5 and sleepDataDate.
            for (int i = 0; i < days; i++) {
                MainDataList mainDataList = new MainDataList();
                mainDataList.setMeasuretype("Sleep");

                if (tempTimes[i] == 0 || sleepDayTimes[i] == 0) {
                    continue;
                }

                mainDataList.setMeasuredate(TimeUtils
                        .stamp2String(tempTimes[i] * 1000));
                mainDataList
                        .setMeasureData(TimeUtils.secToTime(sleepDayTimes[i]));

                dealSpecial20170826(mainDataList.getMeasuredate(),
                        mainDataList.getMeasureData());

                listAlls.add(mainDataList);
                break;
            }

        Log.d("taggar", "dealWithSleep20170826_dashboard: " + fourdaysdate + "==" + sleepDayTimes + "==" + deepTimes + "==" + lightTimes);
        // The map is stored for every chosen day, including days whose totals are zero.
        setDateSleepMap(fourdaysdate, sleepDayTimes, deepTimes, lightTimes, turnOverCounts);
    }

    /**
     * Writes the sleep card state for one Sleep entry: slot 5 as dd/MM|HH:mm from the date text,
     * the first five characters of the duration as the card value, the date views through
     * setupDateTime, and the day into sleepDataDate.
     */
    private void dealSpecial20170826(String measuredate, String measureData) {
        mainNewestArrayTime[5] = measuredate.substring(8, 10) + "/"
                + measuredate.substring(5, 7) + "|"
                + measuredate.substring(11, 16);


        Log.d("taggar", "dealSpecial20170826: "+measuredate);

        String data = measureData.substring(0, 5);
        lastMeasurement.put(lastSleepMeasure, data);
        setupDateTime(measuredate, sleep_last_date, sleep_last_time);
        sleepDataDate = measuredate.substring(0, 10);
    }

    private void dealSpecial(String dateString) {

        if (sleepDateAllmap_obsolete.containsKey(dateString)) {
            Map<String, Long> datatemp = sleepDateAllmap_obsolete.get(dateString);
            mainNewestArrayTime[5] = dateString.substring(8, 10) + "/"
                    + dateString.substring(5, 7) + "|"
                    + dateString.substring(11, 16);
            Log.e("info", "mainNewestArrayTime[5]------------->" + mainNewestArrayTime[5]);
            long hour = (datatemp.get(Constant.DEEPSLEEP) + datatemp.get(Constant.LIGHTSLEEP)) / 60;
            long min = (datatemp.get(Constant.DEEPSLEEP) + datatemp.get(Constant.LIGHTSLEEP)) % 60;
            String data = (hour < 10 ? "0" + hour : "" + hour) + ":" + (min < 10 ? "0" + min : "" + min);
            lastMeasurement.put(lastDeepSleepMeasure, "" + datatemp.get(Constant.DEEPSLEEP));
            lastMeasurement.put(lastSleepMeasure, data);
            sleepDeepFloat = datatemp.get(Constant.DEEPSLEEP);
            sleepLightFloat = datatemp.get(Constant.LIGHTSLEEP);
            wakeUpTimeInt = datatemp.get(Constant.WEKUP);
            sleepDataDate = dateString;
        }
    }

    private void addSleepToList(CopyOnWriteArrayList<MainDataList> list,
                                long[] sleepTimeTemp) {
        Log.d("ZAC", "sleepTimeTemp" + sleepTimeTemp[2]);
        if (list.size() > 0) {
            String myLast = null;
            long autoId = 0;
            long time = 0;
            int j = 0;
            int k = 0;
            int p = 0;
            long wekup = 0;
            for (j = 0; j < list.size(); j++) {
                String datedata = list.get(j).getMeasuredate();
                long temptime = TimeUtils.String2Stamp(datedata);
                if (temptime < sleepTimeTemp[2] - sleepTimeTemp[1]) {
                    continue;
                } else {
                    // 与上一条相隔十小时以上，结束上一段睡眠
                    if (autoId != 0 && temptime >= autoId + 10 * 3600) {
                        Map<String, Long> datetemp = new HashMap<>();
                        MainDataList mainDataList = new MainDataList();
                        mainDataList
                                .setMeasureData(TimeUtils.secToTime(time));
                        mainDataList.setMeasuretype("Sleep");
                        if (myLast != null)
                            mainDataList.setMeasuredate(myLast);
                        listAlls.add(mainDataList);
                        datetemp.put(Constant.WEKUP, wekup);
                        datetemp.put(Constant.DEEPSLEEP, (long) k);
                        datetemp.put(Constant.LIGHTSLEEP, (long) p);
                        sleepDateAllmap_obsolete.put(
                                list.get(j - 1).getMeasuredate(), datetemp);
                        k = p = 0;
                        wekup = 1;
                        time = 0;
                        myLast = datedata;
                        if (list.get(j).getMeasureData().length() < 10) {
                            time += Long.valueOf(list.get(j).getMeasureData());
                        }

                        if (list.get(j).measuretype
                                .equals(getString(R.string.str_Measuresleep_light))) {
                            p += Long.valueOf(list.get(j).getMeasureData());
                            wekup = 0;
                        } else if (list.get(j).measuretype
                                .equals(getString(R.string.str_Measuresleep_deep))) {
                            k += Long.valueOf(list.get(j).getMeasureData());
                            wekup = 0;
                        } else if (list
                                .get(j)
                                .measuretype
                                .equals(getString(R.string.str_Measuresleep_turnover))) {
                        } else {
                            wekup = 0;
                        }

                    } else {
                        if (list.get(j).getMeasureData().length() < 10) {
                            time += Long.valueOf(list.get(j).getMeasureData());
                        }
                        if (list.get(j).measuretype
                                .equals(getString(R.string.str_Measuresleep_light))) {
                            p += Long.valueOf(list.get(j).getMeasureData());
                        } else if (list.get(j).measuretype
                                .equals(getString(R.string.str_Measuresleep_deep))) {
                            k += Long.valueOf(list.get(j).getMeasureData());
                        } else if (list
                                .get(j)
                                .measuretype
                                .equals(getString(R.string.str_Measuresleep_turnover))) {
                            wekup += 1;

                        }
                    }
                    autoId = temptime;
                    myLast = datedata;

                }
            }

            if (j == list.size() && j != 0) {
                Map<String, Long> datetemp = new HashMap<>();
                MainDataList mainDataList = new MainDataList();
                mainDataList.setMeasureData(TimeUtils.secToTime(time));
                mainDataList.setMeasuretype("Sleep");
                if (myLast != null)
                    mainDataList.setMeasuredate(myLast);
                datetemp.put(Constant.WEKUP, wekup);
                datetemp.put(Constant.DEEPSLEEP, (long) k);
                datetemp.put(Constant.LIGHTSLEEP, (long) p);
                listAlls.add(mainDataList);
                sleepDateAllmap_obsolete.put(mainDataList.getMeasuredate(),
                        datetemp);
            }
        }

    }

    /**
     * Sets a friend's sleep summary from GlobalData.mSleepDominList at the given index, returning
     * early when the index is past the end. Deep plus light is shown as hours and minutes by
     * dividing by 60, so 95 gives 01:35. The wake-up value always comes from the first entry.
     */
    private void compareSleep2(int groupPosition) {
        Log.d("ZAB", "compareSleep2----》num=" + groupPosition);
        if (groupPosition >= GlobalData.mSleepDominList.size()) {
            return;
        }
        if (GlobalData.mSleepDominList == null
                || GlobalData.mSleepDominList.size() == 0) {
            return;
        }
        String dateString = GlobalData.mSleepDominList.get(groupPosition)
                .getSleepTime();
        long sleepDeepTime = GlobalData.mSleepDominList.get(groupPosition)
                .getSleepDeep();
        // 浅睡眠时间
        long sleepLightTime = GlobalData.mSleepDominList.get(groupPosition)
                .getSleepLight();
        mainNewestArrayTime[5] = dateString.substring(8, 10) + "/"
                + dateString.substring(5, 7) + "|"
                + dateString.substring(11, 16);
        lastMeasurement.put(lastDeepSleepMeasure, "" + sleepDeepTime);
        long totalSleepTime = sleepLightTime + sleepDeepTime;
        long hour = totalSleepTime / 60;

        long min = totalSleepTime % 60;
        String data = (hour < 10 ? "0" + hour : "" + hour) + ":"
                + (min < 10 ? "0" + min : "" + min);
        lastMeasurement.put(lastSleepMeasure, data);
        sleepDeepFloat = sleepDeepTime;
        sleepLightFloat = sleepLightTime;
        wakeUpTimeInt = (int) GlobalData.mSleepDominList.get(0).getWakeUpTime();
    }

    /**
     * Builds the signed-in user's sleep card. list1 and list2 are the light and deep rows from
     * queryMainNewestData, sorted newest first by their date text, with unparsable dates treated
     * as equal. The later of the newest light time and the newest deep time becomes the anchor.
     * Every stored light and deep row for which DetailSleepFragment.compareTheTime2 with the
     * anchor returns 1 is summed: deep alone goes into the deep-sleep text, and both together are
     * shown as hours and minutes. When both times are missing, only a log line is written.
     */
    private void compareSleep(List<Person> list1, List<Person> list2) {
        if (dbManager != null) {
            final List<Person> list = dbManager.queryFromType("" + GlobalData.USER_ID, "SLEEP LIGHT");
            final List<Person> list3 = dbManager.queryFromType("" + GlobalData.USER_ID, "SLEEP DEEP");
            Collections.sort(list1, new Comparator<Person>() {
                DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                @Override
                public int compare(Person o1, Person o2) {
                    try {
                        return f.parse(o2.measuredate).compareTo(
                                f.parse(o1.measuredate));
                    } catch (Exception e) {
                        return 0;
                    }
                }
            });
            Collections.sort(list2, new Comparator<Person>() {
                DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                @Override
                public int compare(Person o1, Person o2) {
                    try {
                        return f.parse(o2.measuredate).compareTo(
                                f.parse(o1.measuredate));
                    } catch (Exception e) {
                        return 0;
                    }
                }
            });
            String listTime = null;
            String list3Time = null;
            if (list1 != null && list1.size() != 0) {
                listTime = list1.get(0).measuredate;
            }
            if (list2 != null && list2.size() != 0) {
                list3Time = list2.get(0).measuredate;
            }

            LoggingManager.getSyncInstance().log("SleepLight = " + listTime + "  sleepDeepTime = " + list3Time);
            long sleepLightLong = listTime == null ? 0l : TimeUtils.String2Stamp(listTime);
            long sleepDeepLong = list3Time == null ? 0l : TimeUtils.String2Stamp(list3Time);
            // When deep is newer than light, the deep time gives the day, slot 5 and the date
            // views. For example, sums of 300 light and 125.5 deep minutes give 425.5, shown as
            // 07:05: 425.5 / 60 truncates to 7, and 425.5 % 60 is 5.5, which truncates to 5.
            if (sleepDeepLong > sleepLightLong) {
                sleepDataDate = list3Time.split(" ")[0];
                Log.d("ZAB", sleepDataDate + ">>>>>>>>");
                mainNewestArrayTime[5] = list3Time.substring(8, 10) + "/"
                        + list3Time.substring(5, 7) + "|"
                        + list3Time.substring(11, 16);
                float sleepTime = 0;
                for (int i = 0; i < list.size(); i++) {
                    // Rows with empty or null data or date are skipped here before their data is
                    // parsed as a float.
                    if (!"".equals(list.get(i).measureData) && list.get(i).measureData != null && !"".equals(list.get(i).measuredate) && list.get(i).measuredate != null && DetailSleepFragment.compareTheTime2(list.get(i).measuredate, list3Time) == 1) {
                        sleepTime += Float.parseFloat(list.get(i).measureData);
                    }
                }
                float sleepTime2 = 0;
                for (int i = 0; i < list3.size(); i++) {
                    if (!"".equals(list3.get(i).measureData) && list3.get(i).measureData != null && !"".equals(list3.get(i).measuredate) && list3.get(i).measuredate != null && DetailSleepFragment.compareTheTime2(list3.get(i).measuredate, list3Time) == 1) {
                        sleepTime2 += Float.parseFloat(list3.get(i).measureData);
                    }
                }
                lastMeasurement.put(lastDeepSleepMeasure,
                        sleepTime2 + "");
                sleepTime = sleepTime + sleepTime2;
                long hour = (long) (sleepTime / 60);
                long min = (long) (sleepTime % 60);
                String time = (hour < 10 ? ("0" + hour) : ("" + hour)) + ":" + (min < 10 ? ("0" + min) : ("" + min));
                lastMeasurement.put(lastSleepMeasure, time);
                setupDateTime(list3Time, sleep_last_date, sleep_last_time);
            } else if (sleepLightLong > sleepDeepLong) {
                sleepDataDate = listTime.split(" ")[0];
                mainNewestArrayTime[5] = listTime.substring(8, 10) + "/"
                        + listTime.substring(5, 7) + "|"
                        + listTime.substring(11, 16);
                float sleepTime = 0;
                for (int i = 0; i < list.size(); i++) {
                    if (DetailSleepFragment.compareTheTime2(list.get(i).measuredate, listTime) == 1) {
                        sleepTime += Float.parseFloat(list.get(i).measureData);
                    }
                }
                float sleepTime2 = 0;
                for (int i = 0; i < list3.size(); i++) {
                    if (DetailSleepFragment.compareTheTime2(list3.get(i).measuredate, listTime) == 1) {
                        sleepTime2 += Float.parseFloat(list3.get(i).measureData);
                    }
                }
                lastMeasurement.put(lastDeepSleepMeasure, sleepTime2 + "");
                sleepTime = sleepTime + sleepTime2;
                long hour = (long) (sleepTime / 60);
                long min = (long) (sleepTime % 60);
                String time = (hour < 10 ? ("0" + hour) : ("" + hour)) + ":" + (min < 10 ? ("0" + min) : ("" + min));
                lastMeasurement.put(lastSleepMeasure, time);
                setupDateTime(listTime, sleep_last_date, sleep_last_time);
            } else if (sleepDeepLong == sleepLightLong && sleepDeepLong != 0 && sleepLightLong != 0) {   //两个时间一样 以深睡为准，深睡上取时间,注意时间必须满足
                sleepDataDate = listTime.split(" ")[0];
                mainNewestArrayTime[5] = list3Time.substring(8, 10) + "/"
                        + list3Time.substring(5, 7) + "|"
                        + list3Time.substring(11, 16);
                float sleepTime = 0;
                for (int i = 0; i < list.size(); i++) {
                    if (DetailSleepFragment.compareTheTime2(list.get(i).measuredate, list3Time) == 1) {
                        sleepTime += Float.parseFloat(list.get(i).measureData);
                    }
                }
                float sleepTime2 = 0;
                for (int i = 0; i < list3.size(); i++) {
                    if (DetailSleepFragment.compareTheTime2(list3.get(i).measuredate, list3Time) == 1) {
                        sleepTime2 += Float.parseFloat(list3.get(i).measureData);
                    }
                }
                lastMeasurement.put(lastDeepSleepMeasure, sleepTime2 + "");
                sleepTime = sleepTime + sleepTime2;
                long hour = (long) (sleepTime / 60);
                long min = (long) (sleepTime % 60);
                String time = (hour < 10 ? ("0" + hour) : ("" + hour)) + ":" + (min < 10 ? ("0" + min) : ("" + min));
                lastMeasurement.put(lastSleepMeasure, time);
                setupDateTime(listTime, sleep_last_date, sleep_last_time);
            } else {
                Log.d("sqs", " 为000sleepDeepLong = " + sleepDeepLong
                        + ", 为000sleepLightLong = " + sleepLightLong);
            }
        }
    }

    // show data
    /*
     * 显示最新的msg的数据，
     */
    public void queryMainNewestData() {
        // Reads the newest readings for GlobalData.USER_ID with one query per type, passing 1 in
        // friend mode and 0 otherwise. For each type with rows, row 0 gives the current text, its
        // dd/MM|HH:mm slot and its date views; where exactly two rows come back, row 1 gives the
        // previous value for the arrows. It is called from worker threads and from the UI thread,
        // and its view updates go through setupDateTime's posts.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd",
                Locale.getDefault());// 设置日期格式
        String time = df.format(new Date());// new Date()为获取当前系统时间,获取当前时间
        // 根据好友id去本地查找之前是否有缓存的值有直接刷新ui
        if (dbManager != null) {
            List<Person> list = null;
            List<Person> list2 = null;
            List<Person> list3 = null;
            List<Person> list4 = null;
            List<Person> list5 = null;
            List<Person> list6 = null;
            List<Person> list7 = null;
            List<Person> list8 = null;
            List<Person> list9 = null;
            List<Person> list10 = null;

            Log.e("info", "GlobalData.isFriendMainPage--->" + GlobalData.isFriendMainPage);
            if (GlobalData.isFriendMainPage) {
                list = dbManager.queryFromTwoType("" + GlobalData.USER_ID,
                        "Blood Pressure", 1);
                list2 = dbManager.queryFromTwoType("" + GlobalData.USER_ID,
                        "Heart Rate", 1);
                list3 = dbManager.queryFromTwoType("" + GlobalData.USER_ID,
                        "Breath Rate", 1);
                list4 = dbManager.queryFromTwoType("" + GlobalData.USER_ID,
                        "Mood", 1);
                list5 = dbManager.queryFromTwoType("" + GlobalData.USER_ID,
                        "Fatigue", 1);
                list6 = dbManager.queryFromTwoType("" + GlobalData.USER_ID,
                        "Steps", 1);
                list7 = dbManager.queryFromTwoType("" + GlobalData.USER_ID,
                        "SLEEP LIGHT", 1);
                list8 = dbManager.queryFromTwoType("" + GlobalData.USER_ID,
                        "SLEEP DEEP", 1);
                list9 = dbManager.queryFromTwoType("" + GlobalData.USER_ID,
                        "ECG", 1);
                list10 = dbManager.queryFromTwoType("" + GlobalData.USER_ID,
                        "Oxygen", 1);
                dbManager.queryFromTwoType("" + GlobalData.USER_ID,
                        "UV", 1);
            } else {

                list = dbManager.queryFromTwoType("" + GlobalData.USER_ID,
                        "Blood Pressure", 0);
                list2 = dbManager.queryFromTwoType("" + GlobalData.USER_ID,
                        "Heart Rate", 0);
                list3 = dbManager.queryFromTwoType("" + GlobalData.USER_ID,
                        "Breath Rate", 0);
                list6 = dbManager.queryFromTwoType("" + GlobalData.USER_ID,
                        "Steps", 0);
                list7 = dbManager.queryFromTwoType("" + GlobalData.USER_ID,
                        "SLEEP LIGHT", 0);
                list8 = dbManager.queryFromTwoType("" + GlobalData.USER_ID,
                        "SLEEP DEEP", 0);
                dbManager.queryFromTwoType("" + GlobalData.USER_ID,
                        "TURN OVER", 0);


                list4 = dbManager.queryFromTwoType("" + GlobalData.USER_ID,
                        "Mood", 0);
                list5 = dbManager.queryFromTwoType("" + GlobalData.USER_ID,
                        "Fatigue", 0);
                list9 = dbManager.queryFromTwoType("" + GlobalData.USER_ID,
                        "ECG", 0);
                list10 = dbManager.queryFromTwoType("" + GlobalData.USER_ID,
                        "Oxygen", 0);
                dbManager.queryFromTwoType("" + GlobalData.USER_ID,
                        "UV", 0);
            }

            // 连续的睡眠浅睡，睡眠深睡界面刷新
            if (!GlobalData.isFriendMainPage) {
                compareSleep(list7, list8);
            } else {
                compareSleep2(0);
            }

            //挨个添加mainNewestData到界面

            String datedataTemp = "00/00|00:00";
            // 血压
            if (list != null && list.size() != 0) {
                if (list.get(0).measureData != null) {
                    // Blood pressure text has the form max/min, so 120/80 stores 120 as the max
                    // and 80 as the min; a text without a slash would throw.
                    lastMeasurement.put(lastMaxBPMeasure, list.get(0).measureData.split("/")[0]);
                    lastMeasurement.put(lastMinBPMeasure, list.get(0).measureData.split("/")[1]);
                    String datedata = list.get(0).measuredate;
                    if (datedata != null) {
                        datedataTemp = datedata.substring(8, 10)
                                + "/" + datedata.substring(5, 7)
                                + "|"
                                + datedata.substring(11, 16);
                        setupDateTime(datedata, bp_last_date, bp_last_time);
                    }
                    mainNewestArrayTime[0] = datedataTemp;
                }
                // Previous values are taken only when exactly two rows came back. Otherwise
                // previousMeasurements keeps what it had, which the reload paths clear beforehand.
                if (list.size() == 2) {
                    String[] aa = list.get(1).measureData.split("/");
                    previousMeasurements.put(bpMaxPrev, Integer.parseInt(aa[0]));
                    previousMeasurements.put(bpMinPrev, Integer.parseInt(aa[1]));

                }

            }

            //心率
            if (list2 != null && list2.size() != 0) {
                if (list2.get(0).measureData != null) {
                    lastMeasurement.put(lastHRMeasure, list2.get(0).measureData);
                    String datedata = list2.get(0).measuredate;
                    if (datedata != null) {
                        datedataTemp = datedata.substring(8, 10)
                                + "/" + datedata.substring(5, 7)
                                + "|"
                                + datedata.substring(11, 16);
                        setupDateTime(datedata, hr_last_date, hr_last_time);
                    }
                    mainNewestArrayTime[1] = datedataTemp;
                }
                if (list2.size() == 2) {
                    previousMeasurements.put(hrPrev, Integer.parseInt(list2.get(1).measureData));

                }
            }

            //呼吸
            if (list3 != null && list3.size() != 0) {
                if (list3.get(0).measureData != null) {
                    lastMeasurement.put(lastBRMeasure, list3.get(0).measureData);
                    String datedata = list3.get(0).measuredate;
                    if (datedata != null) {
                        datedataTemp = datedata.substring(8, 10)
                                + "/" + datedata.substring(5, 7)
                                + "|"
                                + datedata.substring(11, 16);
                        setupDateTime(datedata, br_last_date, br_last_time);
                        setupDateTime(datedata, br_lx_last_date, br_lx_last_time);


                    }
                    mainNewestArrayTime[2] = datedataTemp;
                }
                if (list3.size() == 2) {
                    previousMeasurements.put(brPrev, Integer.parseInt(list3.get(1).measureData));

                }
            }


            //心情
            if (list4 != null && list4.size() != 0) {
                if (list4.get(0).measureData != null) {
                    lastMeasurement.put(lastMoodMeasure, list4.get(0).measureData);
                    String datedata = list4.get(0).measuredate;
                    Log.e("info", lastMeasurement.get(lastMoodMeasure));
                    if (datedata != null) {
                        datedataTemp = datedata.substring(8, 10)
                                + "/" + datedata.substring(5, 7)
                                + "|"
                                + datedata.substring(11, 16);
                        setupDateTime(datedata, mood_last_date, mood_last_time);
                    }
                    mainNewestArrayTime[3] = datedataTemp;
                }
            } else {
                // Mood, like fatigue below, is set back to -- when no rows come back, while the
                // other types keep the text they had.
                lastMeasurement.put(lastMoodMeasure, "--");
            }


            //疲劳
            if (list5 != null && list5.size() != 0) {
                if (list5.get(0).measureData != null) {
                    lastMeasurement.put(lastEnergyMeasure, list5.get(0).measureData);
                    String datedata = list5.get(0).measuredate;
                    Log.e("info", "mainNewestArrayListString[5]"
                            + lastMeasurement.get(lastEnergyMeasure));
                    Log.e("info", "energydate" + datedata);
                    if (datedata != null) {
                        datedataTemp = datedata.substring(8, 10)
                                + "/" + datedata.substring(5, 7)
                                + "|"
                                + datedata.substring(11, 16);
                        setupDateTime(datedata, energy_last_date, energy_last_time);
                    }
                    mainNewestArrayTime[4] = datedataTemp;
                }
            } else {
                lastMeasurement.put(lastEnergyMeasure, "--");
            }


            //步数
            if (list6 != null && list6.size() != 0) {
                if (list6.get(0).measureData != null) {
                    lastMeasurement.put(lastStepsMeasure, list6.get(0).measureData);
                    // Steps also give a derived distance, the count times 0.762, so 1000 steps
                    // store 762.0.
                    float distance = (float) (Float.parseFloat(list6.get(0).measureData) * 0.762);
                    lastMeasurement.put(lastDistanceMeasure, distance + "");
                    String datedata = list6.get(0).measuredate;
                    if (datedata != null) {
                        datedataTemp = datedata.substring(8, 10)
                                + "/" + datedata.substring(5, 7)
                                + "|"
                                + datedata.substring(11, 16);
                        setupDateTime(datedata, steps_last_date, steps_last_time);
                        setupDateTime(datedata, steps_lx_last_date, steps_lx_last_time);


                    }
                    // Both steps slots get the same time because two list positions open steps.
                    mainNewestArrayTime[6] = datedataTemp;
                    mainNewestArrayTime[7] = datedataTemp;
                }
            }

            //血氧
            if (list10 != null && list10.size() != 0) {
                Person p = list10.get(0);
                if (p != null) {
                    if (p.measureData != null) {
                        lastMeasurement.put(lastOxyMeasure, p.measureData);
                        String datedata = p.measuredate;
                        if (datedata != null) {
                            datedataTemp = datedata.substring(8, 10)
                                    + "/" + datedata.substring(5, 7)
                                    + "|"
                                    + datedata.substring(11, 16);
                            setupDateTime(datedata, oxygen_last_date, oxygen_last_time);


                        }
                    }
                }

                // Oxygen has no time slot. Its previous value feeds the oxygen arrow, whose
                // difference is scaled by ten.
                if (list10.size() == 2) {
                    previousMeasurements.put(oxyPrev, Integer.parseInt(list10.get(1).measureData));
                }
            }

            //ECG
            if (list9 != null && list9.size() > 0) {
                Person p = list9.get(0);
                if (p != null) {
                    if (p.measureData != null) {
                        // The ECG text is stored as is for ecg_status.
                        lastMeasurement.put(lastEcgMeasure, p.measureData);
                        String datedata = p.measuredate;

                        if (datedata != null) {
                            datedataTemp = datedata.substring(8, 10)
                                    + "/" + datedata.substring(5, 7)
                                    + "|"
                                    + datedata.substring(11, 16);
                            setupDateTime(datedata, ecg_last_date, ecg_last_time);


                        }
                    }
                }
            }

        }
    }

    /**
     * Formats a yyyy-MM-dd HH:mm date text into dd/MM/yyyy and HH:mm on the main looper, so worker
     * threads can call it; the text is read only when the runnable runs. Characters 8-9 give the
     * day, 5-6 the month, 0-3 the year, and 11-15 the time.
     */
    private void setupDateTime(final String datedata, final AppCompatTextView textView_date, final AppCompatTextView textView_time) {
        update_handler.post(new Runnable() {
            @Override
            public void run() {
                String last_date = (datedata.substring(8, 10)
                        + "/" + datedata.substring(5, 7)
                        + "/" + datedata.substring(0, 4));
                textView_date.setText(last_date);
                textView_time.setText(datedata.substring(11, 16));
            }
        });
    }

    private ArrayList<String> queryDate() {
        List<String> dateList = new ArrayList<String>() {
            private static final long serialVersionUID = 1L;

        };

        ArrayList<String> day = new ArrayList<String>() {
            private static final long serialVersionUID = 1L;
        };

        if (dbManager != null) {
            List<Person> lists = dbManager.query("" + GlobalData.USER_ID);
            for (Person p : lists) {
                dateList.add(p.measuredate);
            }
            Log.v(TAG, "sqlite datadate1:" + dateList.toString());

            for (int i = 0; i < dateList.size(); i++) {
                for (int j = i + 1; j < dateList.size(); j++) {
                    if (dateList.get(i).substring(0, 10)
                            .equals(dateList.get(j).substring(0, 10))) {
                        dateList.remove(i);
                        i--;
                        break;
                    }
                }
            }
            Log.v(TAG, "sqlite datadate2:" + dateList.toString());
            Collections.sort(dateList, new MyComparator());
            for (int i = 0; i < dateList.size(); i++) {
                if (day.size() == 3) {
                    Log.i(TAG, "时间 = " + day.get(0) + " " + day.get(1) + " "
                            + day.get(2));
                    return day;
                }
                day.add(dateList.get(i).substring(0, 10));
            }
        }

        Log.d("info", "sqlite--->" + day);
        return day;
    }

    private void compareSleep(List<Person> list1, List<Person> list2, List<Person> listall) {
    }

    private void setFriendName(int position) {
    }

    private void setWidth(float width, RelativeLayout layout) {
    }



    // 把网络上获取的3天的json的数据存入到sqlite中
    class saveData implements Runnable {
        /**
         * A private copy of the list taken when the task is built, so a later reassignment of
         * listAlls does not change what this run writes.
         */
        private CopyOnWriteArrayList<MainDataList> mlistAlls = new CopyOnWriteArrayList<>();
        NewDBHelper newdbHelper;

        public saveData(
                CopyOnWriteArrayList<MainDataList> listAlls) {
            mlistAlls.addAll(listAlls);
        }


        /**
         * Deletes this user's rows in the NewDBHelper store, then inserts one NewEntity for each
         * light, deep, turnover and steps entry, using the cmd value set in each branch; other
         * types are skipped. Durations in HH:mm form become minutes, so 01:30:00 stores 90, and a
         * text without a colon stores 0. The run ends by posting FIRSTDB_ONE_COMPLETE.
         */
        @Override
        public void run() {
            Log.d(TAG, "start --- save new data.........GlobalData.USER_ID=" + GlobalData.USER_ID);
            NewDBHelper.getInstance(MyApplication.mApplication).deleteDB(GlobalData.USER_ID);
            Iterator<MainDataList> it = mlistAlls.iterator();
            newdbHelper = NewDBHelper.getInstance(MyApplication.mApplication);
            while (it.hasNext()) {
                MainDataList mList = it.next();
                Log.i("0x3E", "data==" + mList.measuretype + "saveData = " + mList.measuredate + " shuju --> " + mList.measureData);
                if (mList.measuretype.equals("SLEEP LIGHT")) {
                    long time = DateFormatTool.getDateTime(mList.getMeasuredate());
                    long cmd = 8;
                    long data1 = 0;
                    if (mList.measureData.contains(":")) {
                        String[] sData = mList.measureData.split(":");
                        data1 = Integer.valueOf(sData[0]) * 60
                                + Integer.valueOf(sData[1]);
                    }
                    long data2 = 0;
                    NewEntity newEntity = new NewEntity(
                            GlobalData.USER_ID, cmd, time, data1, data2);
                    Log.e(TAG, "SLEEP LIGHT........." + newEntity);
                    newdbHelper.insert(newEntity);
                } else if (mList.measuretype.equals("SLEEP DEEP")) {
                    long time = DateFormatTool.getDateTime(mList.getMeasuredate());
                    long cmd = 7;
                    long data1 = 0;
                    if (mList.measureData.contains(":")) {
                        String[] sData = mList.measureData.split(":");
                        data1 = Integer.valueOf(sData[0]) * 60
                                + Integer.valueOf(sData[1]);
                    }
                    long data2 = 0;
                    NewEntity newEntity = new NewEntity(GlobalData.USER_ID, cmd, time, data1, data2);
                    Log.e(TAG, "SLEEP DEEP........." + newEntity);
                    newdbHelper.insert(newEntity);
                } else if (mList.measuretype.equals("TURN OVER")) {
                    long time = DateFormatTool.getDateTime(mList.getMeasuredate());
                    long cmd = 9;
                    // A turnover entry stores its own time as data1.
                    long data1 = time;
                    long data2 = 0;
                    NewEntity newEntity = new NewEntity(
                            GlobalData.USER_ID, cmd, time, data1, data2);
                    Log.e(TAG, "TURN OVER........." + newEntity);
                    newdbHelper.insert(newEntity);
                } else if (mList.measuretype.equals("Steps")) {
                    long time = DateFormatTool.getDateTime(mList.getMeasuredate());
                    long cmd = 6;
                    // Steps text must be a whole number here.
                    long data1 = Integer.valueOf(mList.getMeasureData());
                    long data2 = 0;
                    NewEntity newEntity = new NewEntity(
                            GlobalData.USER_ID, cmd, time, data1, data2);
                    Log.e(TAG, "Steps........" + newEntity);
                    newdbHelper.insert(newEntity);
                }
                Log.d(TAG, "end --- save new data.........");
            }
            // The handler field is read when the run ends, so the newest handler built in onResume
            // receives the message.
            Message message = Message.obtain();
            message.what = NewMainContentFramgment.FIRSTDB_ONE_COMPLETE;
            handler.sendMessage(message);
        }

    }

    /**
     * Runs on the timer thread. isPlugin goes first because showDelete needs the packMap it sets.
     * The removed-plugin dialog and then the installed-plugin dialog follow, each shown only when
     * it is not already visible.
     */
    class CheckPluginTimeTask extends TimerTask {
        @Override
        public void run() {
            boolean installed = isPlugin();
            if (showDelete() && isShowDiaLog(unInstalledDiaLogFragment)) {
                showUnInstalledDiaLog();
            }
            if (installed && isShowDiaLog(pluInstalledDiaLogFragment)) {
                showInstalledDiaLog();
            }
        }
    }

    /**
     * Runnable for the second write stage; it only calls saveData2DB.
     */
    class saveDatafinal implements Runnable {

        public saveDatafinal() {
        }

        @Override
        public void run() {
            saveData2DB();

        }

    }

    /**
     * Thread of the first write stage. saveNewDataDB starts a new one only when none is alive, so
     * a request made while one is running is dropped, not queued.
     */
    private Thread netTask;

    protected void saveNewDataDB(CopyOnWriteArrayList<MainDataList> listAlls) {

        if (netTask == null || !netTask.isAlive()) {
            try {
                netTask = new Thread(new saveData(listAlls));
                netTask.start();
            } catch (Exception e) {
                LoggingManager.getInstance().log(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private Thread netfinal;

    /**
     * Starts the second write stage on its own thread unless one is still running; a request made
     * meanwhile is dropped.
     */
    protected void saveDatafinalDB() {

        if (netfinal == null || !netfinal.isAlive()) {
            try {
                netfinal = new Thread(new saveDatafinal());
                netfinal.start();
            } catch (Exception e) {
                LoggingManager.getInstance().log(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Rewrites the stored readings for GlobalData.USER_ID. For the signed-in user it copies
     * listAlls in reverse order; in friend mode it copies nothing. It builds a new DBManager into
     * the field and deletes the old rows, converting each sleep duration from HH:mm text to
     * minutes. It then stores a Person for every entry with a date, a type, non-empty data and a
     * quality, and posts FIRSTDB_TWO_COMPLETE. It is synchronized so two callers cannot interleave
     * their delete and add steps.
     */
    private synchronized void saveData2DB() {

        List<MainDataList> listDatas = new ArrayList<>();
        if (!GlobalData.isFriendMainPage) {
            listDatas.addAll(listAlls);
            Collections.reverse(listDatas);
        }
        dbManager = new DBManager(mActivity);
        dbManager.deleteOldPerson("" + GlobalData.USER_ID);

        List<Person> lists = new ArrayList<Person>();
        Iterator<MainDataList> it = listDatas.iterator();
        while (it.hasNext()) {
            String quality = "";
            int count = 0;
            MainDataList mList = it.next();
            try {
                // quality here is a local text that, when set, replaces the data stored in the
                // Person. A Sleep entry of 07:30 stores 450, and a missing real quality is set to
                // 1 so the row is not dropped.
                if (mList.measuretype.equals("Sleep") && mList.measureData.contains(":")) {
                    String[] sData = mList.measureData.split(":");
                    Log.d("info", "sql   sleep---->" + mList.measureData);
                    quality = Integer.valueOf(sData[0]) * 60
                            + Integer.valueOf(sData[1]) + "";
                    if (mList.getQuality() == null) {
                        mList.setQuality("1");
                    }

                }
                if (mList.measuretype.equals("SLEEP LIGHT") && mList.measureData.contains(":")) {

                    String[] sData = mList.measureData.split(":");
                    Log.d("info", "sql   sleep-LIGHT--->" + mList.measureData);

                    count = Integer.valueOf(sData[0]) * 60
                            + Integer.valueOf(sData[1]);
                    quality = count + "";
                    if (mList.getQuality() == null) {
                        mList.setQuality("1");
                    }

                }
                if (mList.measuretype.equals("SLEEP DEEP") && mList.measureData.contains(":")) {
                    String[] sData = mList.measureData.split(":");
                    Log.d("info", "sql   sleep-DEEP--->" + mList.measureData);

                    count = Integer.valueOf(sData[0]) * 60
                            + Integer.valueOf(sData[1]);
                    quality = count + "";
                    if (mList.getQuality() == null) {
                        mList.setQuality("1");
                    }

                }
                // Turnover data is stored unchanged, through the same local text.
                if (mList.measuretype.equals("TURN OVER")) {

                    Log.i(TAG, "TURN OVER 2");
                    quality = mList.measureData;
                    if (mList.getQuality() == null) {
                        mList.setQuality("1");
                    }

                }
                if (mList.measuretype.equals("Steps")) {
                    Log.i(TAG, "有Steps = " + mList.measuredate + " shuju --> " + mList.measureData);
                }
                if (mList.measuretype.equals("Heart Rate")) {
                    Log.i("sqs", "Heart Rate 时间" + mList.measuredate + " shuju --> " + mList.measureData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An entry that lacks a date, a type or a quality, or that has empty data, is not
            // stored. When the local quality text is non-empty it is stored as the data, and the
            // Target preference is stored with each row.
            if (mList != null && mList.getMeasuredate() != null && mList.getMeasuretype() != null && !mList.measureData.equals("") && mList.getQuality() != null) {
                // 表明判断含有数据
                Person p1 = new Person(GlobalData.USER_ID,
                        mList.getMeasuredate(), mList.getMeasuretype(),
                        quality.equals("") ? mList.getMeasureData() : quality,
                        PrefUtils.getString(mActivity, "Target", ""),
                        mList.getQuality());
                lists.add(p1);
            }
        }

        // All rows go to the database in one call; the completion message then starts the query
        // task in the handler.
        dbManager.add(lists);
        Message message = Message.obtain();
        message.what = NewMainContentFramgment.FIRSTDB_TWO_COMPLETE;
        handler.sendMessage(message);
    }


}
