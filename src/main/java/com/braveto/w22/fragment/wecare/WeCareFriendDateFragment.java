/*
 * Shows the health measurements that one followed friend shares. The friend at position1 in
 * frendsInfosList fills the header with name, sex icon, last update and shared measure types, and
 * defualtTop sets friendsTableIdStr, the key that the data, rename and delete requests send. After
 * the view exists, the data reply goes through parseJson and addtoList, which group records into
 * up to three day groups for NewIphoneTreeView. The header also lets the user rename the friend
 * (editName, then doneName) or delete them after a confirm dialog. Network calls run on background
 * threads and hand results back to the main thread through the Handler built in initHandler or
 * through handler.post. A second parser (phraseJson with measureType and dataSequence) fills
 * parallel day-by-entry arrays for NewIphoneTreeViewAdapter when handler message 2 arrives.
 */
package com.braveto.w22.fragment.wecare;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.adpter.Child;
import com.braveto.w22.adpter.CustomExpandListAdapter;
import com.braveto.w22.adpter.Group;
import com.braveto.w22.adpter.NewIphoneTreeViewAdapter;
import com.braveto.w22.adpter.NewIphoneTreeViewAdapter2;
import com.braveto.w22.constant.FollowingInfo;
import com.braveto.w22.constant.SleepMainNewestDomin;
import com.braveto.w22.http.HttpServerResponse;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.net.RetroJson;
import com.braveto.w22.net.RetroJsonNewSleep;
import com.braveto.w22.net.RetrofitObjectMeasure;
import com.braveto.w22.utils.HttpTask;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.MyUtil;
import com.braveto.w22.utils.PHPHttpTask;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.utils.TimeUtils;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.view.NewIphoneTreeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 点击wecare中的一个朋友（头像），跳转的我们关心的朋友各项的数据
 */
@SuppressLint("ValidFragment")
public class WeCareFriendDateFragment extends Fragment implements ExpandableListView.OnChildClickListener, View.OnClickListener {
    /**
     * Root view inflated in onCreateView; initView and initTreeView look up their children in it.
     */
    private View view;

    private ImageView iv_sex;
    private TextView tv_lastupdate;
    private TextView tv_share_with_you_top;

    private LayoutInflater mInflater;
    private NewIphoneTreeView mIphoneTreeView;

    /**
     * Friend picker popup built by createPopWindow; handler cases 1 and 3 dismiss it and set it
     * back to null, so a later case does not dismiss it twice.
     */
    private PopupWindow mPopupWindow;
    /**
     * Display names shown in the popup, one per matching friend; cleared at the start of each
     * createPopWindow call, and a popup row position indexes it.
     */
    private List<String> dataList = new ArrayList<String>();
    /**
     * All followed friends; position1 picks the one shown. The list is written to the saved-state
     * bundle and read back in onCreate, so a fragment rebuilt through the empty constructor still
     * knows it.
     */
    private List<FollowingInfo.FollowingFrendsInfo> frendsInfosList = new ArrayList<FollowingInfo.FollowingFrendsInfo>();
    /**
     * Index into frendsInfosList of the friend shown; -2 means none was given, in which case
     * defualtTop leaves the header as inflated and friendsTableIdStr stays null.
     */
    private int position1 = -2;
    /**
     * Friend-table id of the friend shown, as text; set by defualtTop or by a popup row tap, and
     * sent as friendsTableId by the data, rename and delete requests.
     */
    private String friendsTableIdStr;
    public static int groupPosition;
    public static int childPosition;
    /**
     * Friend-table ids added by createPopWindow next to dataList; a tapped popup row reads its id
     * here by the same position.
     */
    private List<String> friendTableList = new ArrayList<String>();
    /**
     * Built by initHandler from onCreateView on the main thread, so messages sent to it from
     * worker threads are handled on the main thread.
     */
    private Handler handler;
    private TextView tv_top;
    private RelativeLayout rl_up;
    private ImageView iv_edit_name;
    private EditText et_edit_text;
    private ImageView iv_done_name;
    /**
     * Progress dialog shown while the measure data loads; dismissed by the response callbacks.
     */
    ProgressDialog pDialog;
    /**
     * Progress dialog shown while a delete request runs; handler case 4 cancels it.
     */
    ProgressDialog pDialogDelete;
    /**
     * One slot per measure type, set to "1" by measureType while phraseJson reads keys;
     * shareWithYou reads it, and a slot never set stays null.
     */
    private String[] shareWithYouArray = new String[7];
    /**
     * Name typed in doneName; kept in a field so the worker thread and the UI update posted later
     * both read the same text.
     */
    String textStr = "";
    private TextView tv_top_down;
    /**
     * Reply text of the rename request started by doneName, written by its worker thread.
     */
    String remarkNickName2Server = "";
    /**
     * Reply text stored by the thread that remarkNickName2Server starts; the method returns this
     * field.
     */
    String remarkNickName2ServerWecareDetail = "";

    /**
     * Parallel rows filled by phraseJson: row 0 is the most recent day, row 1 the day before, row
     * 2 the one before that. childrens holds the times, dataCounts the values and datatypes the
     * types, and entry j of one row matches entry j of the other two.
     */
    private String[][] childrens;
    private String[][] dataCounts;
    private String[][] datatypes;
    private String dataFromServerString;
    private List<String> timeStrs;
    private List listSor = new ArrayList();


    /**
     * Keys of the per-type record arrays in the server reply; measureType compares by reference
     * against these same constants.
     */
    private static final String HR_LIST = "hrList";
    private static final String BP_LIST = "bpList";
    private static final String STEPS_LIST = "stepsList";
    private static final String FATIGUE_LIST = "fatigueList";
    private static final String MOOD_LIST = "moodList";
    private static final String BR_LIST = "breathList";
    private static final String SLEEP_LIST = "sleepList";
    private static final String ECG_LIST = "ecgList";
    private static final String UV_LIST = "uvList";
    private static final String OXYGEN_LIST = "oxygenList";
    /**
     * Field names inside each record: the value, the type label, and the timestamp in seconds
     * since the epoch.
     */
    private static final String MEASURE_DATA = "measureData";
    private static final String MEASURE_TYPE = "measureType";
    private static final String MEASURE_DATE = "measureTimestamp";

    /**
     * Records from every type list, merged by parseJson and sorted by timestamp before addtoList
     * groups them.
     */
    private List<JSONObject> jsonValues;
    /**
     * Formats for a child row: HH:mm time, yyyy-MM-dd day, and a full stamp whose month has no
     * padding, e.g. 2015-4-14 17:51:58.
     */
    private SimpleDateFormat hourMinuteformat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");
    /**
     * Day label to that day's rows; a LinkedHashMap so the groups keep the order in which
     * addtoList puts them.
     */
    private LinkedHashMap<String, Vector<Child>> expandableListDetail;
    /**
     * Group labels in display order; parseJson takes them from the keys of expandableListDetail.
     */
    private Vector<String> expandableListTitle;
    /**
     * Rows for the labels at positions 0, 1 and 2 of addtoList's dateList.
     */
    private Vector<Child> childList1 = new Vector<Child>();
    private Vector<Child> childList2 = new Vector<Child>();
    private Vector<Child> childList3 = new Vector<Child>();

    private CustomExpandListAdapter expandableListAdapter;
    /**
     * Readable names of the measure types found in the displayed records, each at most once,
     * joined into the shared-with-you line.
     */
    private ArrayList<String> sharedMeasuresList = new ArrayList<String>();

    /**
     * Account level read from preferences in onCreateView; 0 limits which popup rows can be
     * tapped.
     */
    private int vip = 0;
    /**
     * Title template with a {0} placeholder that is replaced by the friend's display name.
     */
    private String topStr;

    /**
     * Used when the system rebuilds the fragment; position1 and frendsInfosList then come back in
     * onCreate from the saved bundle.
     */
    public WeCareFriendDateFragment() {
        super();
    }

    /**
     * @param frendsInfosList 朋友列表
     * @param position1       我们点击的朋友的position
     */
    public WeCareFriendDateFragment(List<FollowingInfo.FollowingFrendsInfo> frendsInfosList, int position1) {
        super();

        // The caller's list is kept itself, not copied, so a remark written by doneName shows up
        // in that list too.
        this.position1 = position1;
        this.frendsInfosList = frendsInfosList;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // recreated by the system through the empty constructor: take back the friend shown
        if (savedInstanceState != null) {
            position1 = savedInstanceState.getInt("position1", -2);
            // The cast relies on onSaveInstanceState having stored an ArrayList of friend entries
            // under this key.
            frendsInfosList = (List<FollowingInfo.FollowingFrendsInfo>) savedInstanceState.getSerializable("frendsInfosList");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position1", position1);
        // Wrapped in an ArrayList because putSerializable needs a Serializable object and the List
        // type does not promise one; each friend entry must be serializable as well.
        outState.putSerializable("frendsInfosList", new ArrayList<FollowingInfo.FollowingFrendsInfo>(frendsInfosList));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        vip = PrefUtils.getInt(getActivity(), "VIP_HELO_WORLD_ACCOUNT",0);
        view = inflater.inflate(R.layout.wecare_main_fragment, container,
                false);
        // topStr is read before initView because defualtTop builds the title from it.
        topStr = getActivity().getResources().getString(R.string.we_care_new_top);
        // initView runs defualtTop, which sets friendsTableIdStr; onViewCreated sends that id
        // afterwards, so this order is needed.
        initView(view);
        initTreeView(view);
        // The handler is built after the views and before any background work that posts to it.
        initHandler();
        // Marks that this screen's view exists; onDestroy clears it.
        isFriendDataList = true;
        ((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(2);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Two equal literals always compare true, so getPhpData is the path taken.
        if ("php".equals("php")) {
            //解析PHP
            getPhpData(friendsTableIdStr);
        } else {
            getDataNewSleep(friendsTableIdStr);
        }
    }

    /**
     * Public and static so other classes can check, without an instance, whether this screen is
     * up.
     */
    public static boolean isFriendDataList = false;

    @Override
    public void onDestroy() {
        isFriendDataList = false;
        super.onDestroy();
    }

    /**
     * Builds the query for the three-day data and returns the reply string that HttpUrlRequest
     * gives back, after logging it. The endpoint is chosen by GlobalData.FEATURE_SLEEP_NEW_24_H.
     */
    private String getDataFromServer(String friendsTableId) {
        Log.e("sqs", friendsTableId + "aa");
        String userId = PrefUtils.getString(getActivity(), "User_Info_UserId",
                "");
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        TimeZone tz = TimeZone.getDefault();
        long time = tz.getRawOffset();
        long daylight = tz.getDSTSavings();
        list.add(new BasicNameValuePair("userId", userId));
        // time_zone is the raw offset plus the zone's DST saving in milliseconds, e.g. 3600000 +
        // 3600000 = 7200000. getDSTSavings gives the saving whether or not DST is in effect now,
        // and time_dst sends it separately as well.
        long t = (time + daylight);
        list.add(new BasicNameValuePair("time_zone", String
                .valueOf(t)));
        list.add(new BasicNameValuePair("time_dst", String
                .valueOf(daylight)));
        list.add(new BasicNameValuePair("queryType", "1"));
        list.add(new BasicNameValuePair("friendsTableId", friendsTableId));
        Log.e("info", "" + list);
        String dataFromServer = HttpUrlRequest
                .getInstance()
                .get3daysData20170802(
                        getActivity(),
                        list,
                        (GlobalData.FEATURE_SLEEP_NEW_24_H ? "user/findNewMeasureDataByUserIdAndTimestamp.action" : "findMeasureDataByUserIdAndTimestamp.action"));
        Log.e("info", "dataFromServer--dataFromServer->" + dataFromServer);
        LoggingManager.getInstance().log("wecare --->" + dataFromServer);
        return dataFromServer;

    }

    private void initHandler() {
        // A Handler made without a Looper binds to the current thread's looper; onCreateView calls
        // this on the main thread, so every case runs there. Case 1 renames the header and closes
        // the popup, 2 parses the older reply format, 3 leaves for the main content screen, and 4
        // handles the delete reply.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // 更新btn上的名字
                        String nickName = (String) msg.obj;
                        // A null name leaves the header unchanged, but the popup is still closed.
                        if (nickName != null) {
                            tv_top.setText(topStr.replace("{0}", "" + nickName));
                            tv_top_down.setText("" + nickName);
                        }
                        if (mPopupWindow != null) {
                            mPopupWindow.dismiss();
                            mPopupWindow = null;
                        }
                        break;
                    case 2:
                        try {
                            String dataFromServer = (String) msg.obj;
                            // phraseJson returns 200 when at least one of the three days got
                            // records, -100 when none did or statusCode is not 1, and -200 when
                            // the JSON cannot be read.
                            final int phraseJson = phraseJson(dataFromServer);
                            if (mIphoneTreeView != null) {
                                // The adapter is replaced only after a successful parse that left
                                // all three arrays set; otherwise the tree keeps what it showed.
                                if (phraseJson == 200 && childrens != null && datatypes != null && dataCounts != null) {
                                    //自定义适配器
                                    mIphoneTreeView.setAdapter(new NewIphoneTreeViewAdapter(mInflater, mIphoneTreeView, days, childrens, datatypes, dataCounts, getActivity()));
                                }
                            }
                            // Runs whether or not the adapter was replaced, so the shared-with-you
                            // line always reflects the slots that measureType set.
                            shareWithYou();
                        } catch (Exception e) {
                            // Any parsing or adapter exception is printed and the message is
                            // dropped.
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        // getActivity is null once the fragment is detached; the switch is skipped
                        // then.
                        if (getActivity() != null) {
                            if (mPopupWindow != null) {
                                mPopupWindow.dismiss();
                                mPopupWindow = null;
                            }

                            MainActivity mainActivity = (MainActivity) getActivity();
                            // The activity is told it no longer shows the we-care screen before
                            // the content fragment is swapped.
                            mainActivity.isMainWeCare = false;
                            mainActivity.switchConent(new NewMainContentFramgment(),
                                    true);
                            mainActivity.isShow();

                        }

                        break;
                    case 4:
                        try {
                            // The dialog is closed first, so it goes away even when the reply
                            // below fails to parse.
                            pDialogDelete.cancel();
                            String dataFromServer = (String) msg.obj;
                            JSONObject jsonLogin = new JSONObject(dataFromServer);
                            int code = jsonLogin.getInt("statusCode");
                            // Status 1 and 200 both count as success.
                            if (code == 1 || code == 200) {

                                UIToastUtil.setToast(
                                        getActivity(),
                                        getActivity().getResources().getString(R.string.we_care_new_delete_content_tips1));

                                //mainThreadHandler
                                MyApplication.getInstance().mainThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs as a later task on the main thread, after this
                                        // message has been handled.
                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.contentmain_framelayout, new WeCareMainFragment()).commit();
                                    }
                                });
                                // These MainActivity flags change right away, before the posted
                                // replacement runs.
                                MainActivity.isMainWeCare = false;
                                MainActivity.isMysetting = true;
                            } else {
                                // A failure toast needs an attached activity for its text
                                // resource.
                                if (getActivity() != null) {
                                    UIToastUtil.setToast(
                                            getActivity(),
                                            getActivity().getResources().getString(R.string.we_care_new_delete_content_tips2));
                                }
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON ends here: the dialog is already cancelled
                            // and no toast is shown.
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }

    private void initView(View view) {
        // Binds the header views and routes the edit, done and delete icons to this fragment's
        // onClick. defualtTop runs after the title, name, sex icon, last-update and share views
        // are found, because it writes to all of them.
        rl_up = (RelativeLayout) view.findViewById(R.id.rl_wecare_textTopToast);
        tv_top = (TextView) view.findViewById(R.id.tv_wecare_center_text);
        tv_top_down = (TextView) view.findViewById(R.id.wecare_main_up2_name);
        iv_sex = (ImageView) view.findViewById(R.id.iv_someone_wecare);
        tv_lastupdate = (TextView) view.findViewById(R.id.wecare_main_up2_last_update);
        tv_share_with_you_top = (TextView) view.findViewById(R.id.tv_share_with_you);
        defualtTop();


        // An empty listener makes the header bar take taps; editName and doneName switch its
        // enabled and clickable state.
        rl_up.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        iv_edit_name = (ImageView) view.findViewById(R.id.iv_edit_name);
        iv_delete = (ImageView) view.findViewById(R.id.iv_battery_wecare);
        iv_edit_name.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        et_edit_text = (EditText) view.findViewById(R.id.wecare_main_up2_et);
        iv_done_name = (ImageView) view.findViewById(R.id.iv_done_name);
        iv_done_name.setOnClickListener(this);
    }

    private void defualtTop() {
        // Does nothing when position1 is -2. Otherwise the name shown falls back from remarks to
        // user name to the no-name string, and each one goes through MyUtil.unicodeToUtf8 before
        // display.
        if (position1 != -2) {
            String remarks = frendsInfosList.get(position1).getRemarks();
            String userName = frendsInfosList.get(position1).getName();
            long frtableId = frendsInfosList.get(position1).getFriendsTableId();
            String sex = frendsInfosList.get(position1).getSex();
            friendsTableIdStr = frtableId + "";
            if (remarks != null && !"".equals(remarks)) {
                String unicode2StringRemarkName = MyUtil.unicodeToUtf8(remarks);
                tv_top.setText(topStr.replace("{0}", "" + unicode2StringRemarkName));
                tv_top_down.setText("" + unicode2StringRemarkName);
            } else {
                if (userName != null && !"".equals(userName)) {
                    String unicode2StringName = MyUtil.unicodeToUtf8(userName);
                    tv_top.setText(topStr.replace("{0}", "" + unicode2StringName));
                    tv_top_down.setText("" + unicode2StringName);
                } else {
                    tv_top.setText(getResources().getString(R.string.no_name));
                    tv_top_down.setText(getResources().getString(R.string.no_name));
                }
            }
            // Sex "2" shows the female icon; "1" and any other value, null included, show the male
            // one.
            if ("1".equals(sex)) {
                iv_sex.setImageResource(R.drawable.male);
            } else if ("2".equals(sex)) {
                iv_sex.setImageResource(R.drawable.female);
            } else {
                iv_sex.setImageResource(R.drawable.male);
            }
            String testDataUpdateTimeStr = frendsInfosList.get(position1).getTestDataUpdateTimeStr();
            // The last-update line is skipped when no activity is attached.
            if (getActivity() != null) {
                tv_lastupdate.setText(getResources().getString(R.string.last_update) + testDataUpdateTimeStr);
            }


            // Builds the shared-types line from the friend's care flags: slot i holds "1" when
            // that type is shared, and shareArray gives the label for the same slot, in the order
            // heart rate, ECG, blood pressure, breath rate, mood, steps, sleep.
            List<String> temp_Share = new ArrayList<String>();
            String[] temp = new String[7];
            temp[0] = frendsInfosList.get(position1).getCareHeartRate();
            temp[1] = frendsInfosList.get(position1).getCareEcg();
            temp[2] = frendsInfosList.get(position1).getCareBloodPressure();
            temp[3] = frendsInfosList.get(position1).getCareBreathRate();
            temp[4] = frendsInfosList.get(position1).getCareMood();
            temp[5] = frendsInfosList.get(position1).getCareSteps();
            temp[6] = frendsInfosList.get(position1).getCareSleepQuality();
            String[] shareArray = {getActivity().getResources().getString(R.string.text_myreport_list_item_hr), getActivity().getResources().getString(R.string.mainchilden_ecgtitle), getActivity().getResources().getString(R.string.text_myreport_list_item_bp), getActivity().getResources().getString(R.string.text_myreport_list_item_br), getActivity().getResources().getString(R.string.text_myreport_mf), getActivity().getResources().getString(R.string.text_share_steps_uint), getActivity().getResources().getString(R.string.string_wecare_sleep)};
            for (int i = 0; i < temp.length; i++) {
                if ("1".equals(temp[i])) {
                    temp_Share.add(shareArray[i]);
                } else {
                    Log.d("sqs", temp[i] + "temp[i]");
                }
            }
            // Labels are joined with commas and no trailing comma; e.g. only the heart rate and
            // blood pressure flags set give the heart rate label, a comma and the blood pressure
            // label. With no flag set the line shows only its prefix.
            String shreingMessage = "";

            if (temp_Share != null) {
                for (int i = 0; i < temp_Share.size(); i++) {
                    if (i == temp_Share.size() - 1) {
                        shreingMessage += temp_Share.get(i);
                    } else {
                        shreingMessage += temp_Share.get(i) + ",";
                    }
                }
            }
            // This text is replaced once the data reply parses in getPhpData.
            tv_share_with_you_top.setText(getResources().getString(R.string.we_care_share_with_you) + shreingMessage);
        }
    }

    /**
     * Share with you data top
     */
    private void shareWithYou() {
        // Same comma join as in defualtTop, but the flags come from shareWithYouArray, which
        // measureType fills while phraseJson reads keys. Labels keep the order heart rate, ECG,
        // blood pressure, breath rate, mood, steps, sleep, and a null slot is skipped like "0".
        if (getActivity() != null) {
            List<String> shareWithYouD = new ArrayList<String>();
            String[] shareWithYouL = new String[7];
            shareWithYouL[0] = getActivity().getResources().getString(R.string.text_myreport_list_item_hr);
            shareWithYouL[1] = getActivity().getResources().getString(R.string.mainchilden_ecgtitle);
            shareWithYouL[2] = getActivity().getResources().getString(R.string.text_myreport_list_item_bp);
            shareWithYouL[3] = getActivity().getResources().getString(R.string.text_myreport_list_item_br);
            shareWithYouL[4] = getActivity().getResources().getString(R.string.text_myreport_mf);
            shareWithYouL[5] = getActivity().getResources().getString(R.string.text_share_steps_uint);
            shareWithYouL[6] = getActivity().getResources().getString(R.string.string_wecare_sleep);
            for (int i = 0; i < 7; i++) {
                if ("1".equals(shareWithYouArray[i])) {
                    shareWithYouD.add(shareWithYouL[i]);
                } else {
                    Log.d("sqs", "----" + shareWithYouArray[i] + "shareWithYouArray[i]");
                }
            }
            String shreingMessage = "";

            if (shareWithYouD != null) {
                for (int i = 0; i < shareWithYouD.size(); i++) {
                    if (i == shareWithYouD.size() - 1) {
                        shreingMessage += shareWithYouD.get(i);
                    } else {
                        shreingMessage += shareWithYouD.get(i) + ",";
                    }
                }
            }
            tv_share_with_you_top.setText(getResources().getString(R.string.we_care_share_with_you) + shreingMessage);
        }
    }

    /**
     * Shows a friend picker below the given view, filled from frendsInfosList. Tapping a row makes
     * that friend current and sends message 1, so the header shows the chosen name and the popup
     * closes.
     */
    private void createPopWindow(View view) {
        View contentView = getActivity().getLayoutInflater().inflate(
                R.layout.popwindow_test, null);
        WindowManager wm = getActivity().getWindowManager();
        // Width is half the screen and xpos centres the popup: on a 1080-pixel-wide screen the
        // width is 540 and xpos is 1080 / 2 - 540 / 2 = 270. The height is fixed at 600 pixels.
        int width = wm.getDefaultDisplay().getWidth() / 2;
        int height = 600;
        mPopupWindow = new PopupWindow(contentView, width, height, true);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.color.white));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        Drawable drawable = new BitmapDrawable();
        // This later call replaces the white background set above.
        mPopupWindow.setBackgroundDrawable(drawable);
        int xpos = wm.getDefaultDisplay().getWidth() / 2
                - mPopupWindow.getWidth() / 2;
        mPopupWindow.showAsDropDown(view, xpos, 0);
        if (frendsInfosList != null) {
            // Cleared so that reopening the popup does not list names twice.
            dataList.clear();
            for (int i = 0; i < frendsInfosList.size(); i++) {
                if (frendsInfosList.get(i).getAppstatus() == "1") {
                    FollowingInfo.FollowingFrendsInfo follingFriendInfo = frendsInfosList
                            .get(i);
                    String userName = follingFriendInfo.getName();
                    String phoneNumber = follingFriendInfo.getPhoneNumber();
                    String email = follingFriendInfo.getEmail();
                    Log.d("sqs", userName + ":userName" + phoneNumber
                            + ":phoneNumber" + email + ":email" + follingFriendInfo.getUserId()
                            + ":userId:");

                    long frtableId = follingFriendInfo.getFriendsTableId();
                    String remarks = follingFriendInfo.getRemarks();
                    friendsTableIdStr = frtableId + "";

                    // A row's name falls back from remark to user name, then phone number, then
                    // email, then the no-name string.
                    if (friendsTableIdStr != null) {
                        friendTableList.add(friendsTableIdStr);
                        if (remarks != null && !"".equals(remarks)) {
                            String unicode2StringRemarkName = MyUtil
                                    .unicodeToUtf8(remarks);
                            dataList.add(unicode2StringRemarkName);
                            Log.d("sqs", unicode2StringRemarkName + "remark");
                        } else {
                            if (userName != null && !"".equals(userName)) {
                                String unicode2StringName = MyUtil
                                        .unicodeToUtf8(userName);
                                Log.d("sqs", unicode2StringName + "userName");
                                dataList.add(unicode2StringName);
                            } else if (phoneNumber != null
                                    && !"".equals(phoneNumber)) {
                                dataList.add(phoneNumber);
                            } else if (email != null && !"".equals(email)) {
                                dataList.add(email);
                            } else {
                                dataList
                                        .add("" + getResources().getString(R.string.no_name));
                            }
                        }
                    }
                }
            }
        }
        ListView listView = (ListView) contentView
                .findViewById(R.id.popwindow_listview);
        PopViewAdapter contentAdapter = new PopViewAdapter(getActivity(),
                dataList);
        // 设置点击事件
        listView.setAdapter(contentAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The tapped position indexes friendTableList and dataList together.
                friendsTableIdStr = friendTableList.get(position);

                // position1 now follows the popup row, so later code that reads
                // frendsInfosList.get(position1) uses this friend.
                position1 = position;
                showLocalMainData();
                initTreeView(view);
                // Message 1 carries the chosen display name in obj; arg1 holds the row.
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = position;
                msg.obj = dataList.get(position);
                handler.sendMessage(msg);
            }
        });

    }

    private void initTreeView(View view) {
        // Finds the tree list inside the given view, gives it a pinned header layout, removes the
        // default group arrow and routes child clicks to onChildClick.
        mInflater = LayoutInflater.from(getActivity());
        mIphoneTreeView = (NewIphoneTreeView) view
                .findViewById(R.id.iphone_tree_view1);
        mIphoneTreeView.setHeaderView(mInflater.inflate(
                R.layout.wecare_mainexplist_head_view, mIphoneTreeView, false));
        // just set empty, and you can set your own indicator.
        mIphoneTreeView.setGroupIndicator(null);

        showLocalMainData();
        //为每一项设置监听器
        mIphoneTreeView.setOnChildClickListener(this);

    }

    /**
     * Dates of the displayed days, index 0 the most recent. phraseJson may replace it with a one-
     * or two-slot array when fewer days exist, and handler case 2 passes it to the adapter.
     */
    private String[] days = new String[3];
    private int flagHowManyDays = 0;

    private void showLocalMainData() {
        // Only resets the day counter to 0.
        flagHowManyDays = 0;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view,
                                int groupPosition, int childPosition, long id) {

        // Returning false leaves the click unconsumed, so the list handles it as usual.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Picks the action by view id: the edit icon opens the name field, the done icon sends the
        // new name, and the iv_battery_wecare icon starts deletion.
        switch (v.getId()) {
            case R.id.iv_edit_name:
                editName(v);
                break;
            case R.id.iv_done_name:
                doneName(v);
                break;
            case R.id.iv_battery_wecare:
                deleteSomeOne();
                break;
        }
    }

    private void editName(View v) {
        // Swaps the name label for an edit field filled with the current name and shows the done
        // icon; the header bar is disabled until doneName swaps the views back.
        CharSequence top_downname = tv_top_down.getText();
        String data = "";
        if (top_downname != null) {
            data = String.valueOf(top_downname);
        }
        et_edit_text.setVisibility(View.VISIBLE);
        iv_done_name.setVisibility(View.VISIBLE);
        tv_top_down.setVisibility(View.INVISIBLE);
        iv_edit_name.setVisibility(View.INVISIBLE);
        et_edit_text.setText(data);
        rl_up.setEnabled(false);
        rl_up.setClickable(false);

    }

    private void doneName(View v) {
        // An empty name only shows a toast and leaves the edit field open. Otherwise the remark is
        // posted on a new thread and the edit views are put back at once without waiting; the
        // label and title change only when the reply's statusCode is 1 or 200.
        textStr = et_edit_text.getText().toString();
        if (!"".equals(textStr) && textStr != null) {
            String userId = PrefUtils.getString(getActivity(),
                    "User_Info_UserId", "");
            if ("php".equals("php")) {
                new Thread(new Runnable() {
                    public void run() {
                        String[] keys = new String[]{"friendsTableId", "remarks"};
                        Map<String, String> params = NetWorkAccessTools.getParameterMap(keys, friendsTableIdStr, textStr);
                        remarkNickName2Server = RestHelper.getInstance().postCall(getActivity(), HttpUtil.getPHPUrlWithAction(""), params);
                        // The reply is parsed on the worker thread; -1 is the default passed for a
                        // missing statusCode.
                        int code = JSONHelper.getInt(JSONHelper.json(remarkNickName2Server), "statusCode", -1);
                        if (code == 1 || code == 200) {
                            // handler.post moves the view changes and the list update to the main
                            // thread.
                            handler.post(new Runnable() {
                                public void run() {
                                    tv_top_down.setText(textStr);
                                    // Writing the remark into frendsInfosList keeps the popup
                                    // names and a later defualtTop in step with the new name, and
                                    // it is kept in the saved state.
                                    frendsInfosList.get(position1).setRemarks(textStr);
                                    tv_top.setText(topStr.replace("{0}", textStr));
                                }
                            });
                        }
                    }
                }).start();
            } else {
                remarkNickName2Server = remarkNickName2Server(userId,
                        friendsTableIdStr, textStr);
            }
            // Logs the field as it stands now; the thread started above may not have written it
            // yet.
            Log.d("%%remarkNickName2Server", remarkNickName2Server + ":");
            et_edit_text.setVisibility(View.INVISIBLE);
            iv_done_name.setVisibility(View.INVISIBLE);
            tv_top_down.setVisibility(View.VISIBLE);
            iv_edit_name.setVisibility(View.VISIBLE);
            rl_up.setEnabled(true);
            rl_up.setClickable(true);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.wecare_main_toast_namenull), Toast.LENGTH_SHORT).show();
        }
    }

    private String remarkNickName2Server(final String userId, final String friendsTableId, final String remarks) {
        // Starts a thread that posts userId, an empty pageNumber and pageSize 20, and returns
        // remarkNickName2ServerWecareDetail at once, so the caller gets the value an earlier
        // finished thread stored, or "" before any has.
        if ("php".equals("php")) {
            new Thread(new Runnable() {
                public void run() {
                    String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
                    String[] keys = new String[]{"userId", "pageNumber", "pageSize"};
                    Map<String, String> params = NetWorkAccessTools.getParameterMap(keys, userId + "", "", "20");
                    remarkNickName2ServerWecareDetail = RestHelper.getInstance().postCall(getActivity(), HttpUtil.getPHPUrlWithAction(""), params);
                }
            }).start();
            return remarkNickName2ServerWecareDetail;
        } else {
            remarkNickName2ServerWecareDetail = HttpUrlRequest
                    .getInstance()
                    .remarkNickName2ServerWecareDetail(
                            getActivity(),
                            userId,
                            friendsTableId,
                            remarks,
                            "",
                            "friends/updatefriendrequestremarksbycondition.action");

            return remarkNickName2ServerWecareDetail;
        }
    }

    private ImageView iv_delete;

    //删除
    private void deleteSomeOne() {
        // Asks for confirmation. OK shows a progress dialog that cannot be cancelled and sends the
        // delete from a new thread; its reply goes to handler case 4, which closes the dialog.
        // Cancel only closes the confirmation.
        AlertDialog.Builder deletedialogBuilder = new AlertDialog.Builder(
                getActivity());
        deletedialogBuilder.setTitle(getString(R.string.we_care_new_delete_title1));
        deletedialogBuilder.setMessage(getString(R.string.we_care_new_delete_title2));
        deletedialogBuilder.setIcon(R.drawable.icon_left_main_quit);
        deletedialogBuilder.setPositiveButton(
                getString(R.string.excited_sure),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog_d, int which) {
                        dialog_d.dismiss();

                        pDialogDelete = new ProgressDialog(
                                getActivity());
                        pDialogDelete.setMessage(getActivity().getString(
                                R.string.deleting_pls_w8));
                        pDialogDelete.setCancelable(false);
                        pDialogDelete.show();
                        // userId is read on the main thread and captured as final for the worker
                        // thread.
                        final String userId = PrefUtils.getString(
                                getActivity(), "User_Info_UserId", "");

                        new Thread(new Runnable() {
                            public void run() {
                                String deleteSomeone2Server = deleteSomeone2Server(
                                        userId, friendsTableIdStr);

                                Log.d("%%deleteSomeone2Server", deleteSomeone2Server
                                        + "");

                                // The handler was created on the main thread, so case 4 handles
                                // this message there.
                                Message msg = new Message();
                                msg.what = 4;
                                msg.obj = deleteSomeone2Server;
                                handler.sendMessage(msg);

                            }
                        }).start();

                    }
                });
        deletedialogBuilder.setNegativeButton(
                getString(R.string.excited_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        deletedialogBuilder.show();
    }

    private String deleteSomeone2Server(final String userId,
                                        final String friendsTableId) {
        // Blocking call that returns the server's reply text; in the shown code it is called only
        // from the worker thread in deleteSomeOne.
        if ("php".equals("php")) {
            String[] keys = new String[]{"userId", "friendsTableId"};
            Map<String, String> params = NetWorkAccessTools.getParameterMap(keys, userId, friendsTableId);
            return RestHelper.getInstance().postCall(getActivity(), HttpUtil.getPHPUrlWithAction(""), params);
        } else {
            return HttpUrlRequest
                    .getInstance()
                    .deleteSomeone2ServerWecareDetail(
                            getActivity(),
                            userId,
                            friendsTableId,
                            "friends/deletefollowinginfobycondition.action");
        }
    }

    /**
     * List adapter for the friend picker, one name per row. For vip 0 only the first and last rows
     * can be tapped and the others get a translucent white cover; any other vip value enables
     * every row.
     */
    class PopViewAdapter extends BaseAdapter {
        private Context context;
        private List<String> name_list;

        public PopViewAdapter(Context context, List<String> name_list) {
            this.context = context;
            this.name_list = name_list;
        }

        @Override
        public int getCount() {
            return name_list.size();
        }

        @Override
        public Object getItem(int position) {
            return name_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            if(vip==0){
                // Example with four names and vip 0: rows 0 and 3 are enabled, rows 1 and 2 are
                // not. With a single name, row 0 is both first and last.
                if (position==0 || position==name_list.size()-1){
                    return true;
                }else {
                    return false;
                }
            }else{
                return true;
            }

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated only when convertView is null, and its
            // ViewHolder is carried on the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.listview_item_pop, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.groupItem = (TextView) convertView
                        .findViewById(R.id.lv_item_name_tv);

                holder.sex_iv = (ImageView) convertView
                        .findViewById(R.id.lv_item_sex_iv);
                holder.rl_pop_window_vip_show = (RelativeLayout) convertView.findViewById(R.id.rl_pop_window_vip_show);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.groupItem.setText(name_list.get(position));
            if(vip==0){
                if (position==0 || position==name_list.size()-1){
                    // parseColor reads these as AARRGGBB: #00FFFFFF is fully transparent, and
                    // #AFFFFFFF is white with alpha 0xAF.
                    holder.rl_pop_window_vip_show.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                }else {
                    holder.rl_pop_window_vip_show.setBackgroundColor(Color.parseColor("#AFFFFFFF"));
                }
            }
            return convertView;

        }

        class ViewHolder {
            TextView groupItem;
            ImageView sex_iv;
            RelativeLayout rl_pop_window_vip_show;
        }
    }

    private void getData(String friendsTableId) {
        // Retrofit form of the data request: shows a progress dialog, enqueues the call and fills
        // the tree through parseJson when statusCode is 1. The time_zone sent here is the raw
        // offset only, without the DST saving.
        pDialog = ProgressDialog.show(getActivity(), "", "Fetching data please wait...", true);
        pDialog.setCancelable(false);
        try {
            RetroJson retroJson = RetrofitObjectMeasure.getInstance().create(RetroJson.class);
            String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
            TimeZone tz = TimeZone.getDefault();
            long time = tz.getRawOffset();
            long daylight = tz.getDSTSavings();
            Call<String> call = retroJson.dashboardWeCareMeasure(userId, String.valueOf(time), String.valueOf(daylight), "1", friendsTableId);
            call.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (!isAdded())
                        return;//fragment已不在activity中
                    // The dialog is closed before parsing, so a JSONException below does not leave
                    // it on screen.
                    pDialog.dismiss();

                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        int code = jsonObject.getInt("statusCode");
                        if (code == 1) {
                            parseJson(jsonObject);
                            NewIphoneTreeViewAdapter2 mAdapter = new NewIphoneTreeViewAdapter2(mInflater, mIphoneTreeView,
                                    getActivity(), expandableListTitle, expandableListDetail);
                            mIphoneTreeView.setAdapter(mAdapter);
                            // Shared type names are joined with ", ", e.g. Heart Rate and Steps
                            // give "Heart Rate, Steps"; an empty list clears the line.
                            String shreingMessage = "";
                            if (sharedMeasuresList.size() > 0) {
                                for (int i = 0; i < sharedMeasuresList.size(); i++) {
                                    if (i == 0) {
                                        shreingMessage += sharedMeasuresList.get(i);
                                    } else {
                                        shreingMessage += ", " + sharedMeasuresList.get(i);
                                    }
                                }
                                tv_share_with_you_top.setText(getResources().getString(R.string.we_care_share_with_you) + shreingMessage);
                            } else {
                                tv_share_with_you_top.setText("");
                            }
                        }

                    } catch (JSONException e) {
                        Log.d("getData", e.getMessage());
                        LoggingManager.getInstance().log(e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A network or conversion failure closes the dialog and shows a toast.
                    pDialog.dismiss();
                    t.printStackTrace();
                    Log.d("getData", t.getMessage());
                    Toast.makeText(getActivity(), "Server Busy", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Throwable t) {
            // Catches errors raised while building or enqueuing the call and closes the dialog
            // that would otherwise stay up.
            pDialog.dismiss();
            Log.d("getData", t.getMessage());
            LoggingManager.getInstance().log(t.getMessage());
        }

    }

    /**
     * 解析PHP
     *
     * @param friendsTableId
     */
    private void getPhpData(String friendsTableId) {
        // Sends userId, time_zone (raw offset in milliseconds), time_dst, queryType 1 and
        // friendsTableId through PHPHttpTask. onPreExecute shows the progress dialog and onResults
        // fills the tree; the reply is parsed whatever its statusCode, unlike in getData.
        if ("php".equals("php")) {
            String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
            TimeZone tz = TimeZone.getDefault();
            long time = tz.getRawOffset();
            long daylight = tz.getDSTSavings();
            HashMap<String, String> httpParams = new HashMap<>();
            httpParams.put("userId", userId);
            httpParams.put("time_zone", Long.toString(time));
            httpParams.put("time_dst", Long.toString(daylight));
            httpParams.put("queryType", "1");
            httpParams.put("friendsTableId", friendsTableId);
            HttpTask httpTask = new PHPHttpTask(getActivity(), HttpUtil.getPHPUrlWithAction(""), new HttpTask.IHTTP() {
                @Override
                public void onPreExecute() {
                    // pDialog is created here, inside the task's pre-execute callback, and
                    // onResults dismisses it.
                    pDialog = ProgressDialog.show(getActivity(), "", "Fetching data please wait...", true);
                    pDialog.setCancelable(false);
                }

                @Override
                public void onResults(HttpServerResponse res) {
                    if (!isAdded())
                        return;//fragment已不在activity中
                    pDialog.dismiss();

                    try {
                        // A reply that is not a JSON object throws JSONException; it is logged and
                        // the tree and share line keep their old content.
                        JSONObject jsonObject = new JSONObject(res.response());
                            parseJson(jsonObject);
                            NewIphoneTreeViewAdapter2 mAdapter = new NewIphoneTreeViewAdapter2(mInflater, mIphoneTreeView,
                                    getActivity(), expandableListTitle, expandableListDetail);
                            mIphoneTreeView.setAdapter(mAdapter);
                            String shreingMessage = "";
                            if (sharedMeasuresList.size() > 0) {
                                for (int i = 0; i < sharedMeasuresList.size(); i++) {
                                    if (i == 0) {
                                        shreingMessage += sharedMeasuresList.get(i);
                                    } else {
                                        shreingMessage += ", " + sharedMeasuresList.get(i);
                                    }
                                }
                                tv_share_with_you_top.setText(getResources().getString(R.string.we_care_share_with_you) + shreingMessage);
                            } else {
                                tv_share_with_you_top.setText("");
                            }

                    } catch (JSONException e) {
                        Log.d("getData", e.getMessage());
                        LoggingManager.getInstance().log(e.getMessage());
                    }
                }
            });
            httpTask.add(httpParams);
            httpTask.exec();
        }


    }

    private void getDataNewSleep(String friendsTableId) {
        // Same flow as getData, but the call comes from the RetroJsonNewSleep interface.
        pDialog = ProgressDialog.show(getActivity(), "", "Fetching data please wait...", true);
        pDialog.setCancelable(false);
        try {
            RetroJsonNewSleep retroJson = RetrofitObjectMeasure.getInstance().create(RetroJsonNewSleep.class);
            String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
            TimeZone tz = TimeZone.getDefault();
            long time = tz.getRawOffset();
            long daylight = tz.getDSTSavings();
            Call<String> call = retroJson.dashboardWeCareMeasure(userId, String.valueOf(time), String.valueOf(daylight), "1", friendsTableId);
            call.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (!isAdded())
                        return;//fragment已不在activity中
                    pDialog.dismiss();

                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        int code = jsonObject.getInt("statusCode");
                        if (code == 1) {
                            parseJson(jsonObject);
                            NewIphoneTreeViewAdapter2 mAdapter = new NewIphoneTreeViewAdapter2(mInflater, mIphoneTreeView,
                                    getActivity(), expandableListTitle, expandableListDetail);
                            mIphoneTreeView.setAdapter(mAdapter);
                            String shreingMessage = "";
                            if (sharedMeasuresList.size() > 0) {
                                for (int i = 0; i < sharedMeasuresList.size(); i++) {
                                    if (i == 0) {
                                        shreingMessage += sharedMeasuresList.get(i);
                                    } else {
                                        shreingMessage += ", " + sharedMeasuresList.get(i);
                                    }
                                }
                                tv_share_with_you_top.setText(getResources().getString(R.string.we_care_share_with_you) + shreingMessage);
                            } else {
                                tv_share_with_you_top.setText("");
                            }
                        }

                    } catch (JSONException e) {
                        Log.d("getData", e.getMessage());
                        LoggingManager.getInstance().log(e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    pDialog.dismiss();
                    t.printStackTrace();
                    Log.d("getData", t.getMessage());
                    Toast.makeText(getActivity(), "Server Busy", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Throwable t) {
            pDialog.dismiss();
            Log.d("getData", t.getMessage());
            LoggingManager.getInstance().log(t.getMessage());
        }

    }

    private int parseJson(JSONObject jsonObject) {
        // Merges every type list that is present into jsonValues, sorts it by measureTimestamp and
        // hands it to addtoList, which sets expandableListDetail and expandableListTitle. isNull
        // is true for a missing key and for JSON null, so both are skipped. Any exception is
        // logged and leaves the fields as far as they got; 1 is returned in every case.
        try {
            JSONArray hrList = jsonObject.isNull(HR_LIST) ? null : jsonObject.getJSONArray(HR_LIST);
            JSONArray bpList = jsonObject.isNull(BP_LIST) ? null : jsonObject.getJSONArray(BP_LIST);
            JSONArray stepsList = jsonObject.isNull(STEPS_LIST) ? null : jsonObject.getJSONArray(STEPS_LIST);
            JSONArray fatigueList = jsonObject.isNull(FATIGUE_LIST) ? null : jsonObject.getJSONArray(FATIGUE_LIST);
            JSONArray moodList = jsonObject.isNull(MOOD_LIST) ? null : jsonObject.getJSONArray(MOOD_LIST);
            JSONArray breathList = jsonObject.isNull(BR_LIST) ? null : jsonObject.getJSONArray(BR_LIST);
            JSONArray sleepList = jsonObject.isNull(SLEEP_LIST) ? null : jsonObject.getJSONArray(SLEEP_LIST);
            JSONArray ecgList = jsonObject.isNull(ECG_LIST) ? null : jsonObject.getJSONArray(ECG_LIST);
            JSONArray oxygenList = jsonObject.isNull(OXYGEN_LIST) ? null : jsonObject.getJSONArray(OXYGEN_LIST);

            // A new list for each reply, created before loadAllToList appends to it.
            jsonValues = new ArrayList<JSONObject>();
            if (hrList != null) {
                loadAllToList(hrList);
            }
            if (bpList != null) {
                loadAllToList(bpList);
            }
            if (stepsList != null) {
                loadAllToList(stepsList);
            }
            if (fatigueList != null) {
                loadAllToList(fatigueList);
            }
            if (moodList != null) {
                loadAllToList(moodList);
            }
            if (breathList != null) {
                loadAllToList(breathList);
            }
            if (sleepList != null) {
                loadAllToList(sleepList);
            }
            if (ecgList != null) {
                loadAllToList(ecgList);
            }
            if (oxygenList != null) {
                loadAllToList(oxygenList);
            }
            // Timestamps are compared as text; for equal digit counts this matches numeric order,
            // e.g. "1428749220" before "1428835620". When a record lacks the field, "" stands in
            // for the value that could not be read.
            Collections.sort(jsonValues, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject lhs, JSONObject rhs) {
                    String lhsDate = "";
                    String rhsDate = "";
                    try {
                        lhsDate = lhs.getString(MEASURE_DATE);
                        rhsDate = rhs.getString(MEASURE_DATE);
                    } catch (JSONException e) {
                        Log.d("parseJson", e.getMessage());
                        LoggingManager.getInstance().log(e.getMessage());
                    }
                    return lhsDate.compareTo(rhsDate);
                }
            });
            Log.d("shyam", jsonValues.toString());
            // jsonValues.toString prints the list as JSON array text, which is parsed back into a
            // JSONArray for addtoList.
            expandableListDetail = addtoList(new JSONArray(jsonValues.toString()));
            expandableListTitle = new Vector<String>(expandableListDetail.keySet());
        } catch (Exception te) {
            Log.d("shyam-parseJson", te.getMessage());
            LoggingManager.getInstance().log(te.getMessage());
        }
        return 1;
    }

    private List loadAllToList(JSONArray jArr) {
        // Appends each object of jArr to jsonValues, which parseJson must have created first. An
        // element that is not an object ends the loop, and the rest of that array is dropped; the
        // returned list is jsonValues itself.
        try {
            if (jArr.length() > 0) {
                for (int i = 0; i < jArr.length(); i++) {
                    jsonValues.add(jArr.getJSONObject(i));
                }
            }
        } catch (Exception e) {
            Log.d("shyam-loadAllToList", e.getMessage());
        }
        return jsonValues;
    }

    private LinkedHashMap<String, Vector<Child>> addtoList(JSONArray array) {
        // Turns the sorted records into day groups. It first collects distinct day labels such as
        // "Tue, 14 Apr 2015" (default locale) in the order they first appear. It then walks the
        // records from last to first and files each one whose label is among the first n labels
        // into childList1, 2 or 3 by that label's index. Finally it maps labels to child lists.
        Vector<String> dateList = new Vector<String>();
        Vector<Group> groupList = new Vector<Group>();
        expandableListDetail = new LinkedHashMap<String, Vector<Child>>();

        // Icons by position: 0 blood pressure, 1 breath rate, 2 heart beat, 3 heart rate graph, 4
        // mood, 5 sleep, 6 steps, 7 fatigue, 8 uv, 9 oxygen; the switch below picks from them by
        // these positions.
        int[] images = {R.drawable.timeline_bp_trend,
                R.drawable.timeline_breath_rate, R.drawable.timeline_heart_beat,
                R.drawable.timeline_heart_rate_graph, R.drawable.timeline_mood,
                R.drawable.timeline_sleep, R.drawable.timeline_steps,
                R.drawable.timeline_fatigue, R.drawable.timeline_uv, R.drawable.timeline_o2};
        for (int i = 0; i < array.length(); i++) {
            try {
                // measureTimestamp is in seconds; times 1000 gives the milliseconds Date expects,
                // e.g. 1428749220 becomes 1428749220000.
                long date = Long.valueOf(array.getJSONObject(i).getLong(
                        MEASURE_DATE))
                        * (long) 1000;
                Date d = new Date(date);
                SimpleDateFormat sdf = new SimpleDateFormat("E, dd MMM yyyy",
                        Locale.getDefault());
                String format = sdf.format(d);
                // Only the first record of each day adds its label, so dateList holds each day
                // once.
                if (!dateList.contains(format))
                    dateList.add(format);
            } catch (Exception e) {
                Log.d("shyam-addtoList", e.getMessage());
                LoggingManager.getInstance().log(e.getMessage());
            }
        }
        //Here we are showing only last 3 days data
        int n = dateList.size();
        // n is the number of distinct labels capped at 3; e.g. five labels give n = 3, so only
        // records on dateList entries 0, 1 and 2 become rows.
        if (n > 3) {
            n = 3;
        }
        // Rebuilt from the records filed below.
        sharedMeasuresList.clear();
        // Walking from the end puts later records first in each child list, because the array is
        // in ascending timestamp order.
        for (int i = array.length() - 1; i >= 0; i--) {
            try {
                JSONObject object = array.getJSONObject(i);
                long milliSeconds = Long.valueOf(object.getLong(MEASURE_DATE))
                        * (long) 1000;
                Date measureDate = new Date(milliSeconds);

                SimpleDateFormat formatt = new SimpleDateFormat(
                        "E, dd MMM yyyy", Locale.getDefault());
                String compareDate = formatt.format(measureDate);
                for (int j = n - 1; j >= 0; j--) {

                    if (dateList.get(j).equalsIgnoreCase(compareDate)) {
                        Child child = new Child();

                        child.setMeasureType(object.getString(MEASURE_TYPE));
                        // A type not listed here still makes a row with its type, time, date and
                        // data set, but without a name, icon or tag.
                        switch (object.getString(MEASURE_TYPE)) {
                            case "Blood Pressure":
                                child.setName(object.getString(MEASURE_DATA));
                                child.setBp("Systolic/ Diastolic");
                                child.setImage(images[0]);
                                child.setTag("bp");
                                if (!sharedMeasuresList.contains("Blood Pressure"))
                                    sharedMeasuresList.add("Blood Pressure");
                                break;
                            case "Breath Rate":
                                child.setName(object.getString(MEASURE_DATA));
                                child.setBp("");
                                child.setImage(images[1]);
                                child.setTag("br");
                                if (!sharedMeasuresList.contains("Breath Rate"))
                                    sharedMeasuresList.add("Breath Rate");
                                break;
                            case "Heart Rate":
                                child.setName(object.getString(MEASURE_DATA));
                                child.setBp("");
                                child.setImage(images[2]);
                                child.setTag("hr");
                                if (!sharedMeasuresList.contains("Heart Rate"))
                                    sharedMeasuresList.add("Heart Rate");
                                break;
                            case "ECG":
                                child.setName(object.getString(MEASURE_DATA));
                                child.setBp("");
                                child.setImage(images[3]);
                                child.setTag("ecg");
                                if (!sharedMeasuresList.contains("ECG"))
                                    sharedMeasuresList.add("ECG");
                                break;
                            case "Mood":
                                child.setName(object.getString(MEASURE_DATA));
                                child.setBp("");
                                child.setImage(images[4]);
                                child.setTag("mood");
                                // Mood and Fatigue both add the label Mood/Energy, so it appears
                                // once.
                                if (!sharedMeasuresList.contains("Mood/Energy"))
                                    sharedMeasuresList.add("Mood/Energy");
                                break;
                            case "Sleep":
                                child.setName(object.getString(MEASURE_DATA));
                                child.setBp("");
                                child.setImage(images[5]);
                                child.setTag("sleep");
                                // Sleep data keeps everything before its last colon, e.g.
                                // "07:30:00" gives "07:30". Data with no colon throws, and the
                                // catch below drops that record before it is added.
                                String deepSleep = object.getString(MEASURE_DATA);
                                deepSleep = deepSleep.substring(0,
                                        deepSleep.lastIndexOf(":"));
                                child.setDeepSleepTime(deepSleep);
                                if (!sharedMeasuresList.contains("Sleep"))
                                    sharedMeasuresList.add("Sleep");
                                break;
                            case "Fatigue":
                                child.setName(object.getString(MEASURE_DATA));
                                child.setBp("");
                                child.setImage(images[7]);
                                child.setTag("fatigue");
                                if (!sharedMeasuresList.contains("Mood/Energy"))
                                    sharedMeasuresList.add("Mood/Energy");
                                break;
                            case "Steps":
                                child.setName(object.getString(MEASURE_DATA));
                                child.setBp("");
                                child.setImage(images[6]);
                                child.setTag("steps");
                                if (!sharedMeasuresList.contains("Steps"))
                                    sharedMeasuresList.add("Steps");
                                break;
                            case "Oxygen":
                                child.setName(object.getString(MEASURE_DATA));
                                child.setBp("");
                                child.setImage(images[9]);
                                child.setTag("steps");
                                if (!sharedMeasuresList.contains("Oxygen"))
                                    sharedMeasuresList.add("Oxygen");
                                break;
                        }

                        String time = hourMinuteformat.format(measureDate);
                        String date1 = yearFormat.format(measureDate);
                        child.setTime(time);
                        child.setData(object.getString(MEASURE_DATA));

                        child.setDate(compareDate);
                        child.setDateDay(date1);
                        // Each row carries its time, its yyyy-MM-dd day, its group label and the
                        // full stamp, all taken from the same Date.
                        child.setDateFull(fullDateFormat.format(measureDate));
                        // j is the label's index in dateList, so it picks the child list.
                        if (j == 0) {
                            childList1.add(child);
                        } else if (j == 1) {
                            childList2.add(child);
                        } else if (j == 2) {
                            childList3.add(child);
                        }
                    }
                }
            } catch (Exception e) {
                // A bad record is logged and skipped; the remaining records are still filed.
                Log.d("addtoList-exapandable", e.getMessage());
                LoggingManager.getInstance().log(e.getMessage());
            }
        }
        Vector<Group> tmpList = new Vector<Group>();

        if (dateList.size() > 0) {
            Group gruItem = new Group();
            gruItem.setName(dateList.get(0));
            gruItem.setItems(childList1);
            tmpList.add(0, gruItem);
        }
        if (dateList.size() > 1) {
            Group gruItem = new Group();
            gruItem.setName(dateList.get(1));
            gruItem.setItems(childList2);
            tmpList.add(1, gruItem);
        }
        if (dateList.size() > 2) {
            Group gruItem = new Group();
            gruItem.setName(dateList.get(2));
            gruItem.setItems(childList3);
            tmpList.add(2, gruItem);
        }
        for (Group gru : tmpList) {
            groupList.add(gru);
        }
        Collections.reverse(groupList);
        expandableListTitle = new Vector<String>();

        // Titles are dateList reversed: labels [A, B, C] give titles [C, B, A].
        for (int h = dateList.size() - 1; h >= 0; h--) {
            expandableListTitle.add(dateList.get(h));
        }
        // With titles [C, B, A], C maps to childList3, B to childList2 and A to childList1, so
        // each title gets its own rows; two labels [A, B] map B to childList2 and A to childList1.
        // With no labels, the else branch reads index 0 of an empty Vector and throws; parseJson
        // catches it, leaving the empty map and title vector made here.
        if (expandableListTitle.size() == 1) {
            expandableListDetail.put(expandableListTitle.get(0), childList1);
        } else if (expandableListTitle.size() == 2) {
            expandableListDetail.put(expandableListTitle.get(0), childList2);
            expandableListDetail.put(expandableListTitle.get(1), childList1);
        } else {
            expandableListDetail.put(expandableListTitle.get(0), childList3);
            expandableListDetail.put(expandableListTitle.get(1), childList2);
            expandableListDetail.put(expandableListTitle.get(2), childList1);
        }
        return expandableListDetail;
    }

    private int phraseJson(String dataFromServer) {
        // Parses the older reply format into childrens, dataCounts, datatypes and days for
        // NewIphoneTreeViewAdapter. For each key in list_forkeys it marks the shared slot,
        // collects the yyyyMMdd dates seen so far, picks the latest three, and files each record
        // of that key dated on one of them into the matching day row.
        try {
            List<String> dataOne_Timelist = new ArrayList<String>();
            List<String> dataTwo_Timelist = new ArrayList<String>();
            List<String> dataThree_Timelist = new ArrayList<String>();

            List<String> dataThree_typesArray = new ArrayList<String>();
            List<String> dataTwo_typesArray = new ArrayList<String>();
            List<String> dataOne_typesArray = new ArrayList<String>();

            List<String> dataThreeStr_one = new ArrayList<String>();
            List<String> dataTwoStr = new ArrayList<String>();
            List<String> dataThreeStr = new ArrayList<String>();

            JSONObject jsonObject = new JSONObject(dataFromServer);
            // New arrays for each call; their rows stay null until records are found.
            childrens = new String[3][];
            datatypes = new String[3][];
            dataCounts = new String[3][];

            //获取数据
            int statusCode = jsonObject.getInt("statusCode");
            // Keys in reading order; getString throws for a key missing from the reply, which ends
            // the parse with -200.
            String[] list_forkeys = new String[]{SLEEP_LIST, HR_LIST, BP_LIST, STEPS_LIST, FATIGUE_LIST, MOOD_LIST, BR_LIST, ECG_LIST};
            String[] types = new String[]{"Heart Rate", "Blood Pressure", "Steps", "Fatigue", "Mood", "Breath Rate", "ECG"};
            if (statusCode == 1) {
                // Declared outside the key loop, so dates from earlier keys stay in it and the
                // latest three are taken over all keys read so far.
                List<String> dayList_string = new ArrayList<String>();
                //可以遍历Key值
                for (int i = 0; i < list_forkeys.length; i++) {
                    String jsonString = jsonObject.getString(list_forkeys[i]);
                    measureType(list_forkeys, i);
                    if (jsonString != "null") {
                        JSONArray jsonArray = new JSONArray(jsonString);
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject itemJO = jsonArray.getJSONObject(j);
                            long timelong = itemJO.getLong("measureTimestamp") * 1000;
                            String unixTime2String = TimeUtils
                                    .stamp2String(timelong);//2015-04-14 17:51:58

                            // For "2015-04-14 17:51:58" the first ten characters are the day, and
                            // dropping the dashes gives "20150414", which sorts as text in date
                            // order.
                            String date_string = unixTime2String.substring(0, 10);//2015-04-14
                            String dateStr = date_string.replace("-", "");//20150414
                            dayList_string.add(dateStr);
                        }
                        Collections.sort(dayList_string);//排序

                        // Sorting first and then dropping repeats leaves each date once in
                        // ascending order.
                        List<String> list = removeDuplicate(dayList_string);
                        Log.e("info", "排序重复---->" + list);
                        String dataTwoStr_date = "";
                        String dataThreeStr_date = "";
                        String dataThreeStr_date_one = "";
                        // With sorted distinct dates [20150412, 20150413, 20150414], 20150414 goes
                        // to row 0, 20150413 to row 1 and 20150412 to row 2.
                        if (list.size() >= 3) {
                            dataTwoStr_date = list.get(list.size() - 2);
                            dataThreeStr_date = list.get(list.size() - 3);
                            dataThreeStr_date_one = list.get(list.size() - 1);

                        } else if (list.size() >= 2) {
                            days = new String[2];
                            dataTwoStr_date = list.get(list.size() - 2);
                            dataThreeStr_date = list.get(list.size() - 1);
                        } else if (list.size() >= 1) {
                            days = new String[1];
                            dataThreeStr_date = list.get(list.size() - 1);
                        }


                        //3天数据(通过时间戳比较天数)
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject itemJO = jsonArray.getJSONObject(j);
                            long timelong = itemJO.getLong("measureTimestamp") * 1000;
                            String unixTime2String = TimeUtils
                                    .stamp2String(timelong);//2015-04-14 17:51:58
                            String date_string = unixTime2String.substring(0, 10);//2015-04-14

                            String dateStr = date_string.replace("-", "");//20150414

                            String measureData = itemJO.getString("measureData");
                            String measureType = itemJO.getString("measureType");
                            if (list.size() > 0 && dataThreeStr_date_one.equals(dateStr)) {//最近一天
                                dataOnes.add(measureData);
                                // substring(10, 16) of "2015-04-14 17:51:58" is " 17:51", leading
                                // space included.
                                String time0 = unixTime2String.substring(10, 16);
                                dataOne_Timelist.add(time0);
                                dataOne_typesArray.add(measureType);
                                dataThreeStr_one.add(unixTime2String);
                                days[0] = date_string;
                                Log.e("info", "days[0]---->" + days[0]);
                            } else if (list.size() > 1 && dataTwoStr_date.equals(dateStr)) {//第二天
                                dataTwos.add(measureData);
                                String time1 = unixTime2String.substring(10, 16);
                                dataTwo_Timelist.add(time1);
                                dataTwo_typesArray.add(measureType);
                                days[1] = date_string;
                                dataTwoStr.add(unixTime2String);
                                Log.e("info", "days[1]---->" + days[1]);
                            } else if (list.size() > 2 && dataThreeStr_date.equals(dateStr)) {//第三天
                                dataThree.add(measureData);
                                String time2 = unixTime2String.substring(10, 16);
                                dataThree_Timelist.add(time2);
                                dataThree_typesArray.add(measureType);
                                days[2] = date_string;
                                dataThreeStr.add(unixTime2String);
                                Log.e("info", "days[2]---->" + days[2]);
                            }

                        }
                    }
                }

                if (dataThreeStr.size() != 0 || dataTwoStr.size() != 0 || dataThreeStr_one.size() != 0) {
                    dataSequence(dataThreeStr, 0);//排序
                    dataSequence(dataThreeStr, 1);
                    dataSequence(dataThreeStr, 2);
                    Log.e("info", "dayThreeStr--->" + dataThreeStr);
                    // Each row's lists become arrays in the order the records were added, so index
                    // j in a row of childrens, dataCounts and datatypes refers to one record.
                    String[] dataOneArray = dataOne_Timelist.toArray(new String[dataOne_Timelist.size()]);
                    childrens[0] = dataOneArray;
                    String[] dataTwoArray = dataTwo_Timelist.toArray(new String[dataTwo_Timelist.size()]);
                    childrens[1] = dataTwoArray;
                    String[] dataThreeArray = dataThree_Timelist.toArray(new String[dataThree_Timelist.size()]);
                    childrens[2] = dataThreeArray;

                    int size1 = dataOnes.size();
                    String[] s1 = dataOnes.toArray(new String[size1]);
                    dataCounts[0] = s1;
                    int size2 = dataTwos.size();
                    String[] s2 = dataTwos.toArray(new String[size2]);
                    dataCounts[1] = s2;
                    int size3 = dataThree.size();
                    String[] s3 = dataThree.toArray(new String[size3]);
                    dataCounts[2] = s3;

                    String[] typesArray = dataOne_typesArray.toArray(new String[dataOne_typesArray.size()]);
                    datatypes[0] = typesArray;
                    String[] typesArray2 = dataTwo_typesArray.toArray(new String[dataTwo_typesArray.size()]);
                    datatypes[1] = typesArray2;
                    String[] typesArray3 = dataThree_typesArray.toArray(new String[dataThree_typesArray.size()]);
                    datatypes[2] = typesArray3;
                    // Each day row is then put newest first by its full timestamps; a row with one
                    // entry needs no sorting.
                    if (dataThreeStr.size() >= 2) {
                        dataSequence(dataThreeStr, 2);
                    }
                    if (dataTwoStr.size() >= 2) {
                        dataSequence(dataTwoStr, 1);
                    }
                    if (dataThreeStr_one.size() >= 2) {
                        dataSequence(dataThreeStr_one, 0);
                    }
                }
                // Any record on any of the three days makes the result 200.
                if (dataThreeStr.size() == 0 && dataTwoStr.size() == 0 && dataThreeStr_one.size() == 0) {
                    return -100;
                } else {
                    return 200;
                }
            } else {
                return -100;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return -200;
        }
    }

    private void measureType(String[] list_forkeys, int i) {
        // Sets shareWithYouArray to "1" for the key at index i: heart rate slot 0, blood pressure
        // 1, steps 2, fatigue 3, mood 4, breath rate 5, ECG 6. The comparison is by reference,
        // which matches because list_forkeys holds these same constants; sleepList sets no slot.
        if (list_forkeys[i] == HR_LIST) {
            if (list_forkeys[i] != null) {
                shareWithYouArray[0] = "1";
            }
        }
        if (list_forkeys[i] == BP_LIST) {
            if (list_forkeys[i] != null) {
                shareWithYouArray[1] = "1";
            }
        }
        if (list_forkeys[i] == STEPS_LIST) {
            if (list_forkeys[i] != null) {
                shareWithYouArray[2] = "1";
            }
        }
        if (list_forkeys[i] == FATIGUE_LIST) {
            if (list_forkeys[i] != null) {
                shareWithYouArray[3] = "1";
            }
        }
        if (list_forkeys[i] == MOOD_LIST) {
            if (list_forkeys[i] != null) {
                shareWithYouArray[4] = "1";
            }
        }
        if (list_forkeys[i] == BR_LIST) {
            if (list_forkeys[i] != null) {
                shareWithYouArray[5] = "1";
            }
        }
        if (list_forkeys[i] == ECG_LIST) {
            if (list_forkeys[i] != null) {
                shareWithYouArray[6] = "1";
            }
        }
    }

    private boolean sleepFilter(final JSONObject json) {
        // Returns true for every record that is not Sleep. A Sleep record passes when
        // lightSleepTime or deepSleepTime is present, meaning not empty and not the text "null".
        // optString gives "" for a missing key, so a Sleep record with neither time fails.
        String typeStr = json.optString("measureType");
        if (typeStr.equals("Sleep")) {
            SleepMainNewestDomin sleepEvent = new SleepMainNewestDomin();
            String lightSleepTime = json.optString("lightSleepTime");
            String deepSleepTime = json.optString("deepSleepTime");
            long wakeupTimes = json.optLong("wakeupTimes");
            String measureDateTime = json.optString("measureDateUtcToLocalStr");
            if (measureDateTime.contains("T")) {
                measureDateTime.replace("T", " ");
            }
            boolean isLightNullOrZero;
            boolean isDeepNullOrZero;
            if (lightSleepTime == null || "".equals(lightSleepTime) || "null".equals(lightSleepTime)) {
                isLightNullOrZero = false;
            } else {
                isLightNullOrZero = true;
            }
            if (deepSleepTime == null || "".equals(deepSleepTime) || "null".equals(deepSleepTime)) {
                isDeepNullOrZero = false;
            } else {
                isDeepNullOrZero = true;
            }

            if (isDeepNullOrZero || isLightNullOrZero) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Measure values for day rows 0, 1 and 2; phraseJson turns them into the rows of dataCounts.
     */
    private List<String> dataOnes = new ArrayList<String>();
    private List<String> dataTwos = new ArrayList<String>();
    private List<String> dataThree = new ArrayList<String>();


    private void dataSequence(List<String> list, int n) {
        //排序
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String array[] = new String[list.size()];//存储list集合的数据
        long larray[] = new long[list.size()];//long
        Date date = null;
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i);
            try {
                date = sdf.parse(list.get(i));//Sat Apr 11 18:50:39 GMT+08:00 2015
                long time = date.getTime();//转化成long
                larray[i] = time;//1428749220000
            } catch (ParseException e) {
                // An unparsable string keeps time 0 and so ends up last.
                e.printStackTrace();
            }
        }
              /*(降序)每一趟从剩余的数据中找最大值，和当前位置交换*/

        try {
            for (int j = 0; j < list.size(); j++) {
                int k = j + 1;//从自己的下一个开始，依次和自己交换
                int m = j;//用于存放，每一趟用于比较的下标，外层j控制总共交换几趟，内存控制每一趟中依次交换几次

                for (; k < list.size(); k++) {
                    //m用于记录时间较大的那个下标
                    if (larray[m] < larray[k]) {
                        m = k;//如果j代表的数据较小，则记录当前较大值的下标
                    }
                }
                //这里可能存在的情况就是，内存循环之后，m仍等于j，则比较对象依然是自己
                //交换long类型
                long temp = larray[j];
                larray[j] = larray[m];//交换
                larray[m] = temp;

                //交换String类型
                String temp2 = array[j];
                array[j] = array[m];
                array[m] = temp2;

                //交换数量
                String temp1 = dataCounts[n][j];
                dataCounts[n][j] = dataCounts[n][m];
                dataCounts[n][m] = temp1;

                //交换类型
                String temp3 = datatypes[n][j];
                datatypes[n][j] = datatypes[n][m];
                datatypes[n][m] = temp3;

                //交换时间
                String temp4 = childrens[n][j];
                childrens[n][j] = childrens[n][m];
                childrens[n][m] = temp4;
            }
        } catch (Exception e) {
            // An exception, for example from a row shorter than list, stops the sort and keeps the
            // swaps already made.
            e.printStackTrace();
        }
    }

    /**
     * 对于removeDuplicate()，若对象为对象类，则该对象类必须能够重写equals方法
     *
     * @param list
     * @return
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List removeDuplicate(List list) {
        // Removes later copies in place, keeping each value's first occurrence, and returns the
        // same list: [a, b, a, c, b] becomes [a, b, c]. The inner loop runs from the end, so a
        // removal never shifts an index that is still to be checked; the cost grows with the
        // square of the size.
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).equals(list.get(i))) {
                    list.remove(j);
                }
            }
        }

        return list;
    }

    private String updatefriendrequestremarksbycondition() {
        // Starts a thread that posts userId with an empty pageNumber and pageSize 20, and returns
        // "" without waiting for that thread.
        new Thread(new Runnable() {
            public void run() {
                String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
                String[] keys = new String[]{"userId", "pageNumber", "pageSize"};
                Map<String, String> params = NetWorkAccessTools.getParameterMap(keys, userId + "", "", "20");
                String followingInFoBack = RestHelper.getInstance().postCall(getActivity(), HttpUtil.getPHPUrlWithAction(""), params);

            }
        }).start();

        return "";
    }

}
