/*
 * Shows a dropdown list of followed friends, fetches the chosen friend's recent measurements from
 * the server, and hands them to a listener as flat lists. Friend names are built from the given
 * list, shown by PopViewAdapter in a PopupWindow with one extra trailing row, and a tap on a
 * friend row calls getFriendData, whose response comes back through the RequestTaskListener
 * callbacks on this same object. On success the output lists are reset, phraseJson fills per-day
 * arrays and sleep records, dataSequence orders each day newest first, and the listener receives
 * the lists with the tapped row index. The friend list, context, listener and tapped position are
 * shared instance state, so the helper needs data, a context and a listener before the popup is
 * shown or a request is sent.
 */
package com.braveto.w22.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.constant.FollowingInfo;
import com.braveto.w22.constant.MainDataList;
import com.braveto.w22.constant.SleepMainNewestDomin;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.MyUtil;
import com.braveto.w22.utils.PrefUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own network callback; each callback checks the request code, so responses for other
 * codes are ignored.
 */
public class PopWindowHelper implements NetWorkAccessTools.RequestTaskListener<JSONObject>{
    /**
     * Request code sent with the friend-data request and compared in onRequestStart,
     * onRequestSuccess and onRequestFail.
     */
    private static final int GET_FRIEND_DATA_FOR_MAIN_NEWEST = 1001;
    private PopupWindow mPopupWindow;
    /**
     * Row i of the popup maps to index i here; the adapter's extra last row lies past the end of
     * this list.
     */
    private List<FollowingInfo.FollowingFrendsInfo> dataList = new ArrayList<FollowingInfo.FollowingFrendsInfo>();
    /**
     * Called without a null check on a tap and on a successful parse, so setFriendDataListListener
     * must run before either happens.
     */
    private getFriendDataListener friendDataListener;
    /**
     * The lists passed to the listener (friendsDataList, dateList, sleepDominList) are replaced at
     * the start of each response. Each callback therefore receives only that response's entries.
     */
    private CopyOnWriteArrayList<MainDataList> friendsDataList = new CopyOnWriteArrayList<MainDataList>();
    private List<String> dateList = new ArrayList<String>();
    /**
     * Holds the date of each day array in its own slot. A slot stays null when that day is empty.
     */
    private String[] days = new String[3];// 日期（几月几号）
    /**
     * Filled by phraseJson with the seven share fields in this slot order: heart rate, ECG, blood
     * pressure, breath rate, mood, steps, sleep quality.
     */
    private String[] shareWithYouArray=new String[7];
    /**
     * childrens, datatypes and dataCounts are parallel: [d][i] in each is the time, type and value
     * of entry i in day slot d, and dataSequence swaps all three together so they stay aligned.
     */
    private String[][] childrens;// 具体时间
    private String[][] datatypes;// 测量类型
    private String[][] dataCounts;// 测量数值集合
    private int flagHowManyDays=0;//具体几天
    private List<String> listFriendName=new ArrayList<String>();//好友名字集合
    /**
     * Spinner created when the friend-data request starts and dismissed in onRequestFinish.
     */
    private ProgressDialog m_pDialog;
    private Activity context;
    private List<SleepMainNewestDomin> sleepDominList = new ArrayList<SleepMainNewestDomin>();//记录sleep数据的集合
    /**
     * Index of the last tapped row, passed back to the listener with the results; stays -1 until a
     * row is tapped.
     */
    private int positionOfClick=-1;//点击的position
    /**
     * Only the public constructor assigns this; while it is 0 the adapter enables and highlights
     * just the first and last rows.
     */
    private int vip = 0;
    
    private PopWindowHelper() {
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and JVM class
     * initialisation runs that exactly once.
     */
    private static class PopWindowHelperHolder {
        private static final PopWindowHelper sPopWindowHelper = new PopWindowHelper();
    }

    public static PopWindowHelper getInstance() {
        return PopWindowHelperHolder.sPopWindowHelper;
    }

    /**
     * Each call rebuilds listFriendName from the given list.
     */
    public void initPopWindowHelper(List<FollowingInfo.FollowingFrendsInfo> data, Activity context) {
        this.dataList = new ArrayList<FollowingInfo.FollowingFrendsInfo>();
        this.dataList = data;
        this.context = context;
        dealWithData();
    }

    /**
     * onClickFriendName fires before a request is sent, getFriendDataList after a response parses
     * with code 200, and goToTimeLine when the trailing row is tapped.
     */
    public interface getFriendDataListener{
    	public void onClickFriendName();
        public void getFriendDataList(CopyOnWriteArrayList<MainDataList> dataList,List<String> dateList,int position,List<SleepMainNewestDomin> sleepDataList);
        public void goToTimeLine();
    }
    
    /**
     * Unlike the getInstance path, this reads the VIP flag from preferences, defaulting to 0 when
     * the key is absent.
     */
    public PopWindowHelper(List<FollowingInfo.FollowingFrendsInfo> data, Activity context) {
        vip = PrefUtils.getInt(context, "VIP_HELO_WORLD_ACCOUNT", 0);
        this.dataList = new ArrayList<FollowingInfo.FollowingFrendsInfo>();
        this.dataList = data;
        this.context = context;
        dealWithData();
    }

    /**
     * Produces one display name per friend in the same order: the remarks if non-empty, else the
     * name, else the no_name string. A null or empty dataList leaves the name list empty.
     */
    private void dealWithData() {
        listFriendName.clear();
        if (dataList != null && dataList.size() != 0) {
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).getRemarks() != null && !"".equals(dataList.get(i).getRemarks())) {
                    listFriendName.add(MyUtil.unicodeToUtf8(dataList.get(i).getRemarks()));
                } else if (dataList.get(i).getName() != null && !"".equals(dataList.get(i).getName())) {
                    listFriendName.add(MyUtil.unicodeToUtf8(dataList.get(i).getName()));
                } else {
                    // Reads resources through context, so context must be assigned before this
                    // runs; both callers assign it first.
                    listFriendName.add(context.getResources().getString(R.string.no_name));
                }
            }
        }
    }

    /**
     * Any popup already showing is dismissed first so only one exists at a time. The new one is
     * half the display width and 400 px high, drops below v shifted 20 px right, and is focusable
     * and dismissed by outside touches.
     */
    public void createPopWindow(final Activity context, View v) {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }

        View view = context.getLayoutInflater().inflate(R.layout.popwindow_test, null);

        mPopupWindow = new PopupWindow(view, context.getWindowManager().getDefaultDisplay().getWidth()/2, 400, true);

        mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.white));
        mPopupWindow.setFocusable(true);

        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 计算popWindow放置的X坐标
        int xPos = context.getWindowManager().getDefaultDisplay().getWidth() / 2- mPopupWindow.getWidth() / 2;

        mPopupWindow.showAsDropDown(v, 20, 0);

        ListView lv = (ListView) view.findViewById(R.id.popwindow_listview);

        // The adapter copies the names and appends one more row, so n friends give n+1 rows.
        PopViewAdapter adapter = new PopViewAdapter(context, listFriendName);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Saved before the request so the later response can report which row it belongs
            	// to.
            	positionOfClick = position;
                if (dataList != null) {
                    // Example with 3 friends: rows 0 to 2 notify the listener and fetch that
                    // friend's data by friendsTableId, row 3 (the appended row) calls
                    // goToTimeLine. With a null dataList no listener method is called, but the
                    // popup is still dismissed.
                    if (position < dataList.size()) {
                        Log.i("sqs", "position ！= dataList.size()-1： " + position);
                        friendDataListener.onClickFriendName();
                        getFriendData(dataList.get(position).getFriendsTableId()+"");
                        Log.d("ZAB", dataList.get(position).getFriendsTableId()+"FFFFF");
                    } else {
                        Log.i("sqs", "position = dataList.size()-1,前往主页的： " + position);
                        friendDataListener.goToTimeLine();
                    }
                }
                // The popup is closed after every tap, whichever branch ran.
                if (mPopupWindow != null) {
                	mPopupWindow.dismiss();
                	mPopupWindow = null;
                }
            }
        });
    }

    /**
     * The argument is sent as friendsTableId with showDays 3, matching the three day arrays
     * phraseJson reads. Uses the stored context, and the result returns to this object under
     * GET_FRIEND_DATA_FOR_MAIN_NEWEST.
     */
    public void getFriendData(String positionOfFriendData) {
        Map<String, String> param = NetWorkAccessTools.getParameterMap(
    			new String[] { "friendsTableId", "showDays" },
    			positionOfFriendData, "3");
        NetWorkAccessTools.initNetWorkAccessTools(context).getRequest(
    			HttpUtil.getURLWithActionNameRead("friends/findfollowingdetailbycondition.action"), param,
    			GET_FRIEND_DATA_FOR_MAIN_NEWEST, this);
    }

    /**
     * A new dialog is built on each call; it is cancelable, so the user can close it while the
     * request is still running.
     */
    private void setProgressWait() {
    	m_pDialog = new ProgressDialog(context);
    	m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	m_pDialog.setMessage(context.getResources().getString(R.string.text_text_dialog_registration));
    	m_pDialog.setIndeterminate(false);
    	m_pDialog.setCancelable(true);
    	Log.d("sqs", "开始创建进度条");
    	m_pDialog.show();
    }
    
    public void setFriendDataListListener(getFriendDataListener listener){
    	this.friendDataListener=listener;
    }

	@Override
	public void onRequestStart(int requestCode) {
		if (requestCode == GET_FRIEND_DATA_FOR_MAIN_NEWEST) {
			setProgressWait();
		}
	}

	@Override
	public void onRequestLoading(int requestCode, long totle, long current) {
		
	}

	@Override
	public void onRequestSuccess(JSONObject result, int requestCode) {
		if (requestCode == GET_FRIEND_DATA_FOR_MAIN_NEWEST) {
			//不截取可能被遮挡
			String flag = result.toString();
			int length = flag.length();
			// The string is logged in 4000-character slices; for a 9000-character response the
			// slices are [0,4000), [4000,8000) and [8000,9000).
			if (length > 4000) {// 超过4000字符将不会被输出，所以要分段打印
				int count = 4000;
				for (int i = 0; i < flag.length(); i = i + count) {
					if (i + count < flag.length()) {// 每隔4000个字节截取一段字符串
						String s = flag.substring(i, i+count);
						Log.i("sqs", "PopWindowHelper" + s);
					} else {
						String s = flag.substring(i, flag.length());
						Log.i("sqs", "PopWindowHelper" + s);
					}
				}
			} else {
				Log.i("sqs", "PopWindowHelper" + flag);
			}
			
			friendsDataList = new CopyOnWriteArrayList<MainDataList>();
			dateList = new ArrayList<String>();
			sleepDominList = new ArrayList<SleepMainNewestDomin>();
			// Only code 200 reaches the listener; on -100 or -200 the lists just reset stay empty
			// and no callback is made.
			if (phraseJson(result.toString()) == 200) {
				// Slots whose day had no entries stay null and are skipped, so dateList holds zero
				// to three dates in slot order date1, date2, date3.
				for (int i = 0; i < days.length; i++) {
					if (days[i] != null) {
						dateList.add(days[i]);
					}
				}
			
				friendDataListener.getFriendDataList(friendsDataList, dateList, positionOfClick, sleepDominList);
			}
		}
	}

	@Override
	public void onRequestFail(int requestCode) {
		// Only logs; the listener is not told, and the spinner is closed by onRequestFinish.
		if (requestCode == GET_FRIEND_DATA_FOR_MAIN_NEWEST) {
			Log.d("sqs", "GET_FRIEND_DATA_FOR_MAIN_NEWEST Fail!");
		}
	}

	@Override
	public void onRequestFinish() {
		// The null check covers a finish that arrives before any spinner was created.
		if (m_pDialog != null) {
			m_pDialog.dismiss();
		}
	}

	/**
	 * Returns 200 after a full parse, -100 when statusCode is not 1, and -200 on JSONException.
	 * Only the first element of info is read. Other runtime exceptions raised while parsing, such
	 * as NumberFormatException from a sleep time, are not caught here and pass to the caller.
	 */
	private int phraseJson(String arg0) {
		try {
			JSONObject jsonAll = new JSONObject(arg0);
			int statusCode = jsonAll.getInt("statusCode");
			if (1 == statusCode) {
				JSONArray info = jsonAll.getJSONArray("info");
				JSONObject jsonS = info.getJSONObject(0);

				// getString throws when a key is missing, so the absence of any one of these seven
				// fields ends the parse with -200 before any day is read.
				String dataBooldPressure = jsonS.getString("careBloodPressure");
				String databreathRate = jsonS.getString("careBreathRate");
				String dataEcg = jsonS.getString("careEcg");
				String steps = jsonS.getString("careSteps");
				String dataHeart = jsonS.getString("careHeartRate");
				String sharePressureMood = jsonS.getString("careMood");
				String shareSleep = jsonS.getString("careSleepQuality");
				
				if (dataHeart != null) {
					shareWithYouArray[0] = dataHeart;
				}

				if (dataEcg != null) {
					shareWithYouArray[1] = dataEcg;
				}

				if (dataBooldPressure != null) {
					shareWithYouArray[2] = dataBooldPressure;
				}

				if (databreathRate != null) {
					shareWithYouArray[3] = databreathRate;
				}

				if (sharePressureMood != null) {
					shareWithYouArray[4] = sharePressureMood;
				}

				if (steps != null) {
					shareWithYouArray[5] = steps;
				}

				if (shareSleep != null) {
					shareWithYouArray[6] = shareSleep;
				}

				String dataDate1 = "date1";
				String dataDate2 = "date2";
				String dataDate3 = "date3";

				// optJSONArray gives null for a missing or non-array value, so an absent day is
				// skipped instead of failing the parse.
				JSONArray jsonPressureToday = jsonS.optJSONArray(dataDate1);
				JSONArray jsonPressureOther = jsonS.optJSONArray(dataDate2);
				JSONArray jsonPressureOtherS = jsonS.optJSONArray(dataDate3);

				// 查询最新有几天
				flagHowManyDays = 0;
				if (jsonPressureToday != null && jsonPressureToday.length() != 0) {
					flagHowManyDays++;
				}
				if (jsonPressureOther != null && jsonPressureOther.length() != 0) {
					flagHowManyDays++;
				}
				if (jsonPressureOtherS != null
						&& jsonPressureOtherS.length() != 0) {
					flagHowManyDays++;
				}
				
				Log.d("sqs", flagHowManyDays+":flagHowManyDays多少天！");

				// Fresh arrays on each parse keep a previous friend's days from carrying over into
				// this result.
				days = new String[3];
				childrens = new String[3][];
				datatypes = new String[3][];
				dataCounts = new String[3][];
				if (jsonPressureToday != null && jsonPressureToday.length() != 0) {
					flagHowManyDays ++;
					// Sized to the day's entry count so [0][i] lines up with entry i of the JSON
					// array.
					childrens[0] = new String[jsonPressureToday.length()];// 有几条数据
					datatypes[0] = new String[jsonPressureToday.length()];
					dataCounts[0] = new String[jsonPressureToday.length()];
					List<String> datesList = new ArrayList<String>();
					for (int i = 0; i < jsonPressureToday.length(); i++) {
						JSONObject obj = jsonPressureToday.getJSONObject(i);
						datatypes[0][i] = obj.getString("measureType");// 类型
						dataCounts[0][i] = obj.getString("measureData");// 测量数值
						String measureDate = obj.getString("measureDateUtcToLocalStr");
						Log.d("sqs", "sdaksad  measureDateUtcToLocalStr;l:measureDateTemp！"+measureDate);
						
						// Replacing the T separator with a space lets split give the date in
						// temp[0] and the time in temp[1]. A value with no separator has no
						// temp[1] and throws ArrayIndexOutOfBoundsException, which the
						// JSONException catch does not handle.
						if (measureDate.contains("T")) {
							measureDate = measureDate.replace("T", " ");
						}
						String[] temp = measureDate.split(" ");
						// Each entry overwrites days[0], so the slot ends with the date of the
						// array's last entry.
						days[0] = temp[0];// 时间（几月几号）
						childrens[0][i] = temp[1];// 具体时间
						datesList.add(measureDate);

						// getString throws on a missing measureType, which ends the parse with
						// -200.
						if (obj.getString("measureType").equals("Sleep")) {// 判断是否为sleep字段
							SleepMainNewestDomin sleepMain = new SleepMainNewestDomin();
							// 睡眠
							String sleepLight = obj.optString("lightSleepTime");
							String sleepDeep = obj.optString("deepSleepTime");
							long wakeUpTimes = obj.optLong("wakeupTimes");
							String sleepTime = obj.getString("measureDateUtcToLocalStr");
							if (sleepTime.contains("T")) {
								sleepTime = sleepTime.replace("T", " ");
							}
							
							// A sleep record is kept only when light or deep sleep parses; the
							// "null" comparison skips values given as that literal text.
							boolean isSleepCorrect = false; // 标志是否可以存储睡眠数据
							if (sleepLight != null && !"".equals(sleepLight) && !"null".equals(sleepLight)) {
								Log.d("sqs", "light Sleep from friend is = " + sleepLight);
								String[] temps = sleepLight.split(":");
								// Converts H:MM to minutes, e.g. "7:30" gives 7 * 60 + 30 = 450. A
								// non-numeric part throws NumberFormatException, and a value
								// without a colon has no temps[1].
								long valueLight = Long.valueOf(temps[0]) * 60 + Long.valueOf(temps[1]);
								sleepMain.setSleepLight(valueLight);
								isSleepCorrect = true;
							}
							if (sleepDeep != null && !"".equals(sleepDeep) && !"null".equals(sleepDeep)) {
								String[] temps = sleepDeep.split(":");
								long valueDeep = Long.valueOf(temps[0]) * 60 + Long.valueOf(temps[1]);
								sleepMain.setSleepDeep(valueDeep);
								isSleepCorrect = true;
							}

							if (isSleepCorrect) {
								// optLong yields 0 when wakeupTimes is absent or not numeric, so a
								// kept record may carry 0 wake-ups.
								sleepMain.setWakeUpTime(wakeUpTimes);
								sleepMain.setSleepTime(sleepTime);
								sleepDominList.add(sleepMain);
							}
						}
						

					}
					
					// Sorting needs at least two entries; a single entry is already in order.
					if (datesList.size() >= 2) {
						dataSequence(datesList, 0);
					} else {
						Log.d("sqs", "集合长度不足2");
					}
					// Built after sorting, so this day's entries reach friendsDataList newest
					// first, each dated by days[0] plus its own time.
					for (int j = 0; j < dataCounts[0].length; j++) {
						MainDataList friendData = new MainDataList();
						friendData.measureData = dataCounts[0][j];
						friendData.measuredate = days[0] + " " + childrens[0][j];
						friendData.measuretype = datatypes[0][j];
						friendsDataList.add(friendData);
					}
				}
				// Same steps as slot 0, for the date2 array into slot 1.
				if (jsonPressureOther != null && jsonPressureOther.length() != 0) {
					flagHowManyDays ++;
					childrens[1] = new String[jsonPressureOther.length()];// 有几条数据
					datatypes[1] = new String[jsonPressureOther.length()];
					dataCounts[1] = new String[jsonPressureOther.length()];
					List<String> datesList = new ArrayList<String>();
					for (int i = 0; i < jsonPressureOther.length(); i++) {
						JSONObject obj = jsonPressureOther.getJSONObject(i);
						// optString gives an empty string for a missing key here, where slots 0
						// and 2 use getString, which throws.
						datatypes[1][i] = obj.optString("measureType");// 类型
						dataCounts[1][i] = obj.optString("measureData");// 测量数值
						String measureDate = obj.getString("measureDateUtcToLocalStr");
						if (measureDate.contains("T")) {
							measureDate = measureDate.replace("T", " ");
						}
						String[] temp = measureDate.split(" ");
						days[1] = temp[0];// 时间（几月几号）
						childrens[1][i] = temp[1];// 具体时间
						datesList.add(measureDate);
						
						if (obj.getString("measureType").equals("Sleep")) {// 判断是否为sleep字段
							SleepMainNewestDomin sleepMain = new SleepMainNewestDomin();
							// 睡眠
							String sleepLight = obj.optString("lightSleepTime");
							String sleepDeep = obj.optString("deepSleepTime");
							long wakeUpTimes = obj.optLong("wakeupTimes");
							String sleepTime = obj.getString("measureDateUtcToLocalStr");
							if (sleepTime.contains("T")) {
								sleepTime = sleepTime.replace("T", " ");
							}
							
							boolean isSleepCorrect = false; // 标志是否可以存储睡眠数据
							if (sleepLight != null && !"".equals(sleepLight) && !"null".equals(sleepLight)) {
								String[] temps = sleepLight.split(":");
								long valueLight = Long.valueOf(temps[0]) * 60 + Long.valueOf(temps[1]);
								sleepMain.setSleepLight(valueLight);
								isSleepCorrect = true;
							}
							if (sleepDeep != null && !"".equals(sleepDeep) && !"null".equals(sleepDeep)) {
								String[] temps = sleepDeep.split(":");
								long valueDeep = Long.valueOf(temps[0]) * 60 + Long.valueOf(temps[1]);
								sleepMain.setSleepDeep(valueDeep);
								isSleepCorrect = true;
							}

							if (isSleepCorrect) {
								sleepMain.setWakeUpTime(wakeUpTimes);
								sleepMain.setSleepTime(sleepTime);
								sleepDominList.add(sleepMain);
							}
						}
						
					}
					if (datesList.size() >= 2) {
						dataSequence(datesList, 1);
					}
					for (int j = 0; j < dataCounts[1].length; j++) {
						MainDataList friendData = new MainDataList();
						friendData.measureData = dataCounts[1][j];
						friendData.measuredate = days[1] + " " + childrens[1][j];
						friendData.measuretype = datatypes[1][j];
						friendsDataList.add(friendData);

					}
				}
				// Same steps as slot 0, for the date3 array into slot 2.
				if (jsonPressureOtherS != null
						&& jsonPressureOtherS.length() != 0) {
					flagHowManyDays ++;
					childrens[2] = new String[jsonPressureOtherS.length()];// 有几条数据
					datatypes[2] = new String[jsonPressureOtherS.length()];
					dataCounts[2] = new String[jsonPressureOtherS.length()];
					List<String> datesList = new ArrayList<String>();
					for (int i = 0; i < jsonPressureOtherS.length(); i++) {
						JSONObject obj = jsonPressureOtherS.getJSONObject(i);
						datatypes[2][i] = obj.getString("measureType");// 类型
						dataCounts[2][i] = obj.getString("measureData");// 测量数值
						String measureDate = obj.getString("measureDateUtcToLocalStr");
						if (measureDate.contains("T")) {
							measureDate = measureDate.replace("T", " ");
						}
						String[] temp = measureDate.split(" ");
						days[2] = temp[0];// 时间（几月几号）
						childrens[2][i] = temp[1];// 具体时间
						datesList.add(measureDate);
						if (obj.getString("measureType").equals("Sleep")) {// 判断是否为sleep字段
							SleepMainNewestDomin sleepMain = new SleepMainNewestDomin();
							// 睡眠
							String sleepLight = obj.optString("lightSleepTime");
							String sleepDeep = obj.optString("deepSleepTime");
							long wakeUpTimes = obj.optLong("wakeupTimes");
							String sleepTime = obj.getString("measureDateUtcToLocalStr");
							if (sleepTime.contains("T")) {
								sleepTime = sleepTime.replace("T", " ");
							}
							
							boolean isSleepCorrect = false; // 标志是否可以存储睡眠数据
							if (sleepLight != null && !"".equals(sleepLight) && !"null".equals(sleepLight)) {
								String[] temps = sleepLight.split(":");
								long valueLight = Long.valueOf(temps[0]) * 60 + Long.valueOf(temps[1]);
								sleepMain.setSleepLight(valueLight);
								isSleepCorrect = true;
							}
							if (sleepDeep != null && !"".equals(sleepDeep) && !"null".equals(sleepDeep)) {
								String[] temps = sleepDeep.split(":");
								long valueDeep = Long.valueOf(temps[0]) * 60 + Long.valueOf(temps[1]);
								sleepMain.setSleepDeep(valueDeep);
								isSleepCorrect = true;
							}

							if (isSleepCorrect) {
								sleepMain.setWakeUpTime(wakeUpTimes);
								sleepMain.setSleepTime(sleepTime);
								sleepDominList.add(sleepMain);
							}
						}
					}
					if (datesList.size() >= 2) {
						dataSequence(datesList, 2);
					}
					// Appended after slots 0 and 1, so friendsDataList lists date1 entries, then
					// date2, then date3.
					for (int j = 0; j < dataCounts[2].length; j++) {
						MainDataList friendData = new MainDataList();
						friendData.measureData = dataCounts[2][j];
						friendData.measuredate = days[2] + " " + childrens[2][j];
						friendData.measuretype = datatypes[2][j];
						friendsDataList.add(friendData);
					}
				}
				
			} else {
				return -100;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return -200;
		}
		return 200;
	}
	
	/**
	 * Parses each yyyy-MM-dd HH:mm:ss string to milliseconds, then selection-sorts newest first,
	 * swapping the same two indices in dataCounts, datatypes and childrens of slot xuhao. Example
	 * l = {100, 300, 200}: i=0 picks index 1, giving {300, 100, 200}; i=1 picks index 2, giving
	 * {300, 200, 100}. days and the caller's list are not changed.
	 */
	private void dataSequence(List<String> array,int xuhao){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String[] times = new String[array.size()];
		long[] l = new long[array.size()];
		for (int i = 0; i < array.size(); i++) {
			times[i] = array.get(i);
			try {
				// On ParseException l[i] stays 0, so that entry sorts after every parsed one.
				l[i] = simpleDateFormat.parse(times[i]).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		try {
			//选择排序，按时间从新到旧
			for (int i = 0; i < array.size(); i++) {
				int temp= i;
				for (int j = i+1; j < array.size(); j++) {
					// The strict comparison keeps the earliest index among equal times, so ties
					// keep their relative order at each pick.
					if (l[temp] < l[j]) {
						temp= j;
					}
				}
				
				long tempDate = l[i];
				l[i] = l[temp];
				l[temp] = tempDate;
				
				String tempDate_Str = times[i];
				times[i] = times[temp];
				times[temp] = tempDate_Str;
				
				String countTemp = dataCounts[xuhao][i];
				dataCounts[xuhao][i]  = dataCounts[xuhao][temp];
				dataCounts[xuhao][temp] = countTemp;
				
				String dataTemp = datatypes[xuhao][i];
				datatypes[xuhao][i]  = datatypes[xuhao][temp];
				datatypes[xuhao][temp] = dataTemp;
				
				String childrenTemp = childrens[xuhao][i];
				childrens[xuhao][i] = childrens[xuhao][temp];
				childrens[xuhao][temp] = childrenTemp;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Inner class, so it reads the outer dataList and vip directly.
     */
    class PopViewAdapter extends BaseAdapter {
        private Context context;
        private List<String> name_list;

        public PopViewAdapter(Context context, List<String> name_list) {
            this.context = context;
            // 复制一份，避免每次弹窗都往好友名字集合里追加一项
            this.name_list = new ArrayList<String>(name_list);
            this.name_list.add(context.getString(R.string.main_activity_pop_name));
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

        /**
         * With vip 0 only the first and the trailing row are tappable; with 5 rows, rows 0 and 4
         * are enabled and rows 1 to 3 are not.
         */
        @Override
        public boolean isEnabled(int position) {
            if (vip == 0) {
                if (0 == position || name_list.size() - 1 == position) {
                    return true;
                } else {
                    return false;
                }
            }
            return true;// true 可用
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the ViewHolder stored in its tag instead of looking its views
            // up again.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_pop, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.groupItem = (TextView) convertView.findViewById(R.id.lv_item_name_tv);
                holder.sex_iv = (ImageView) convertView.findViewById(R.id.lv_item_sex_iv);
                holder.rl_pop_window_vip_show = (RelativeLayout) convertView.findViewById(R.id.rl_pop_window_vip_show);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The trailing row gets the hours icon; friend rows pick an icon from the friend's sex
            // code, "1", "2", or anything else for the third icon, using dataList at the same
            // index.
            if (position == name_list.size() - 1) {
                holder.sex_iv.setImageResource(R.drawable.wecare_detail_hours);
            } else {
                if (position != 0) {
                    if ("1".equals(dataList.get(position).getSex())) {
                        holder.sex_iv.setImageResource(R.drawable.icon_wecare_detail_top_man1);
                    } else if ("2".equals(dataList.get(position).getSex())) {
                        holder.sex_iv.setImageResource(R.drawable.icon_wecare_detail_top_women1);
                    } else {
                        holder.sex_iv.setImageResource(R.drawable.icon_wecare_detail_top_huiman1);
                    }
                } else {
                    if (dataList == null || dataList.size() == 0) {

                    } else {
                        if ("1".equals(dataList.get(position).getSex())) {
                            holder.sex_iv.setImageResource(R.drawable.icon_wecare_detail_top_man1);
                        } else if ("2".equals(dataList.get(position).getSex())) {
                            holder.sex_iv.setImageResource(R.drawable.icon_wecare_detail_top_women1);
                        } else {
                            holder.sex_iv.setImageResource(R.drawable.icon_wecare_detail_top_huiman1);
                        }
                    }
                }
            }
            holder.groupItem.setText(name_list.get(position));
            // Matches isEnabled: with vip 0 the two enabled rows get a fully transparent
            // background and the others a partly opaque white one over them. When vip is non-zero
            // no background is set here.
            if(vip == 0) {
                if(0 == position || (name_list.size()-1) == position) { 
                    holder.rl_pop_window_vip_show.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                } else {
                    holder.rl_pop_window_vip_show.setBackgroundColor(Color.parseColor("#AFFFFFFF"));
                }
            }
            return convertView;
        }

        /**
         * Caches the row's name text, icon and the layout whose background marks VIP-blocked rows.
         */
        class ViewHolder {
            TextView groupItem; // 名字
            ImageView sex_iv;//头像
            RelativeLayout rl_pop_window_vip_show;
        }
    }

}
