/*
 * Loads the current user's stored measurements from the local database on a background task and
 * shows the most recent days (up to three) in an expandable tree list, one group per day.
 * queryData_NearDays filters, deduplicates and summarises the records into listAlls and
 * datedataFrourList. When the task finishes, initTreeView runs showMainDataInit to turn them into
 * the parallel per-day arrays that the adapter and onChildClick index by group and child. A child
 * click opens a detail activity. The adapter's goToDetail callback sends a measurement command to
 * the BLE device and asks MainActivity to show the matching measurement screen. Static flags and
 * the static per-day sleep map are how other screens read this fragment's state, and they are
 * rewritten on every load.
 */
package com.braveto.w22.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.ble.BleServiceHelper;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.activity.ChildMainClickDataActivity;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.adpter.IphoneTreeViewAdapter;
import com.braveto.w22.constant.MainDataList;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.utils.AppUtil;
import com.braveto.w22.utils.AsyncTaskHelper;
import com.braveto.w22.utils.Constant;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.MainDataListComparator;
import com.braveto.w22.utils.MyComparator;
import com.braveto.w22.utils.Task;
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

/**
 * Serves as the adapter's detail listener, for starting a measurement, and as the tree's
 * child-click listener, for opening stored records; both depend on the arrays that
 * showMainDataInit builds.
 */
public class MyMesureFragment extends Fragment implements
		IphoneTreeViewAdapter.goToDetailListener, ExpandableListView.OnChildClickListener {

	private LayoutInflater mInflater;
	private IphoneTreeView iphoneTreeView;
	private IphoneTreeViewAdapter iphoneTreeViewAdapter;
	private View view;
	private Activity mActivity;
	/**
	 * Header string for each group; its length is the group count. It stays empty until
	 * showMainDataInit runs after the background load.
	 */
	private String[] days = new String[] {};
	/**
	 * Child row labels indexed [day][row], holding the HH:mm part of each record's time; built
	 * together with the other per-day arrays.
	 */
	public String[][] children;
	/**
	 * Per-child label of the form "dd /MM  / HH:mm", sent to the detail screen as "date".
	 */
	public String[][] childrenDate;
	/**
	 * Parallel to children: dataType holds each record's type string, which onChildClick switches
	 * on, and dataCount holds the value shown and sent as "data".
	 */
	private String[][] dataType, dataCount;
	/**
	 * Full stored timestamp for each child, sent to the detail screen as "measureDate".
	 */
	public String[][] measureDate;
	/**
	 * Lists that collect day 0, 1 and 2 before they are copied into the 2-D arrays;
	 * showMainDataInit reallocates them on every call.
	 */
	private ArrayList<String> childrenone, childrentwo, childrenthree;
	private ArrayList<String> childrendateone, childrendatetwo,
			childrendatethree;
	private ArrayList<String> measureDateOne, measureDateTwo, measureDateThree;
	private ArrayList<String> typeone, typetwo, typethree;
	private ArrayList<String> dataone, datatwo, datathree;
	/**
	 * Static: it holds the value of the first "Sleep" record found by showMainDataInit, and
	 * "--/--" until one is found.
	 */
	public static String mesureDate = "--/--";
	/**
	 * Static: true from onCreate/onResume until onDestroy, so other code can tell whether this
	 * screen is alive.
	 */
	public static boolean isMyMesureFragment = false;
	/**
	 * Set to true just before a Sleep record's detail screen is opened from here.
	 */
	public static boolean fromMyMesureFragment = false;
	public static String[] mainNewestArrayTime = { "00/00|00:00", "00/00|00:00",
			"00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00",
			"00/00|00:00", "00/00|00:00", };

	/**
	 * Filled on the background thread by queryData_NearDays and the sleep summariser, then read on
	 * the UI thread by showMainDataInit once the task has finished.
	 */
	private List<MainDataList> listAlls = new ArrayList<>();
	/**
	 * Day keys (yyyy-MM-dd) of the groups to show, at most three. queryData_NearDays replaces the
	 * reference at the end of each load.
	 */
	private ArrayList<String> datedataFrourList = new ArrayList<>();

	private DBManager dbManager;
	/**
	 * Static: written only by dealWithSleep, keyed by a record's full start time, with wake, deep
	 * and light totals.
	 */
	public static Map<String, Map<String, Long>> sleepDateAllmap_Obsolete = new HashMap<String, Map<String, Long>>();
	/**
	 * Static per-day sleep totals keyed by yyyy-MM-dd. setDateSleepMap rewrites it and
	 * getDateSleepMap exposes it to other classes.
	 */
	private static HashMap<String, HashMap<String, Integer>> sleepDateAllmap = new HashMap<String, HashMap<String, Integer>>();
	private Map<String, Object> map = null;
	private int FIND3DAYDATA_OK = 31;
	private int FIND3DAYDATA_NULL = 1;
	/**
	 * Kept so onDestroy can cancel a load that is still running.
	 */
	private Task task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The inflater, activity and DBManager are cached here because initTV, called from
		// onCreateView, needs mInflater, and the background query needs dbManager.
		super.onCreate(savedInstanceState);
		mInflater = getActivity().getLayoutInflater();
		mActivity = getActivity();
		dbManager = new DBManager(getActivity());

		isMyMesureFragment = true;
	}
	/**
	 * Builds a filter that matches only the "Refresh" action; whoever registers a receiver with it
	 * decides what a refresh does.
	 */
	public IntentFilter intentFilter()
	{
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("Refresh");
		return intentFilter;
	}

	@Override
	public void onResume() {
		// Redraws any data the adapter already has and lets MainActivity update its bottom bar for
		// this screen; the cast assumes the host is MainActivity whenever an activity is attached.
		super.onResume();
		isMyMesureFragment = true;
		if (iphoneTreeViewAdapter != null) {
			iphoneTreeViewAdapter.notifyDataSetChanged();
		}
		MainActivity activity = (MainActivity) getActivity();
		if (activity != null) {
			activity.updateBottomButtons(MyMesureFragment.this);
		}
	}

	@Override
	public void onDestroy() {
		// Cancels the pending load so its result is not applied to a fragment being destroyed.
		if(task!=null&&!task.isCancelled()){
			task.cancel(true);
		}
		super.onDestroy();
		isMyMesureFragment = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters: initTV creates the adapter with no data, and the task fills it later,
		// because initTreeView needs the arrays that the query produces.
		view = inflater.inflate(R.layout.fragment_mesure, container, false);
		initView(view);
		initTV(view);

		//在后台读取数据，完成后再构建列表
		task = new Task() {
			@Override
			protected Void doInBackground(Void... voids) {
				try {
					// A ParseException from a malformed stored time stops the query early.
					// onPostExecute still builds the list from whatever listAlls and
					// datedataFrourList hold by then.
					initData();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				initTreeView(view);
			}
		};
		AsyncTaskHelper.execute(task);
		return view;
	}

	public void initView(View view) {
		// Only looks up the tree view; initTV and initTreeView look it up again from the same root
		// view.
		iphoneTreeView = (IphoneTreeView) view.findViewById(R.id.iphone_tree_view);


	}

	private void initTreeView(View view) {
		// Runs on the UI thread after the background load: it builds the header, removes the
		// default group arrow, converts the loaded data into arrays and pushes them into the
		// adapter.
		iphoneTreeView = (IphoneTreeView) view
				.findViewById(R.id.iphone_tree_view);
		View headerView = getActivity().getLayoutInflater().inflate(
				R.layout.mainexplist_head_view, iphoneTreeView, false);
		iphoneTreeView.setHeaderView(headerView);
		iphoneTreeView.setGroupIndicator(null);
		showMainDataInit(listAlls, datedataFrourList);
		showMainDataUI();
		// Restores the selection from the group and child positions that onChildClick stored in
		// GlobalData, passing childPosition minus one as the child index.
		iphoneTreeView.setGroupClickStatus(0);
		iphoneTreeView.setSelectedChild(GlobalData.groupPosition,GlobalData.childPosition-1, true);
		iphoneTreeView.setOnChildClickListener(this);
	}

	private void showMainDataUI() {


			// The arrays passed here exist only after showMainDataInit has run, and that method
			// allocates them on both of its branches.
			iphoneTreeViewAdapter.update(days, children, dataType, dataCount);
			iphoneTreeViewAdapter
					.setGoToDetailListener(MyMesureFragment.this);

			iphoneTreeViewAdapter.notifyDataSetChanged();
	}

	private void initTV(View view) {
		iphoneTreeView = (IphoneTreeView) view
				.findViewById(R.id.iphone_tree_view);

		// Creates the single adapter instance. Later loads call update on it instead of creating a
		// new one.
		iphoneTreeView.setHeaderView(getActivity().getLayoutInflater().inflate(
				R.layout.mainexplist_head_view, iphoneTreeView, false));
		iphoneTreeViewAdapter = new IphoneTreeViewAdapter(mInflater,
				iphoneTreeView, getActivity());
		if (iphoneTreeView != null)
			iphoneTreeView.setAdapter(iphoneTreeViewAdapter);
	}

	public void initData() throws ParseException {
		queryData_NearDays();
	}

	/**
	 * Turns the filtered records into the parallel arrays. A record goes into group g when its
	 * first ten characters (yyyy-MM-dd) equal those of days[g]. The three blocks below are the
	 * same code for groups 0, 1 and 2.
	 */
	private void showMainDataInit(List<MainDataList> allList,
                                  ArrayList<String> dayDates) {
		if (dayDates != null && allList != null && dayDates.size() != 0
				&& allList.size() != 0) {
			// Stores the value of the first Sleep record, in listAlls order, into the static
			// mesureDate.
			for (int d = 0; d < allList.size(); d++) {
				if (allList.get(d).getMeasuretype().equals("Sleep")) {
					mesureDate = allList.get(d).getMeasureData();
					Log.e("inoo", "\u942b\uff04\u6e62\u93c1\u7248\u5d41" + mesureDate + "---" + 0);
					break;
				}
			}
			days = new String[dayDates.size()];
			childrenone = new ArrayList<String>();
			childrentwo = new ArrayList<String>();
			childrenthree = new ArrayList<String>();
			childrendateone = new ArrayList<String>();
			childrendatetwo = new ArrayList<String>();
			childrendatethree = new ArrayList<String>();
			measureDateOne = new ArrayList<String>();
			measureDateTwo = new ArrayList<String>();
			measureDateThree = new ArrayList<String>();
			typeone = new ArrayList<String>();
			typetwo = new ArrayList<String>();
			typethree = new ArrayList<String>();
			dataone = new ArrayList<String>();
			datatwo = new ArrayList<String>();
			datathree = new ArrayList<String>();
			for (int i = 0; i < dayDates.size(); i++) {
				days[i] = dayDates.get(i);
			}
			// Each record is checked against all three day headers separately, so one record could
			// match more than one group only if two headers shared a date prefix.
			for (int i = 0; i < allList.size(); i++) {
				String measureDate = allList.get(i).getMeasuredate();
				if (measureDate != null && !"".equals(measureDate) && days.length > 0) {
					if (measureDate.substring(0, 10).equals(
							days[0].substring(0, 10))) {
						if (allList.get(i).getMeasuretype().equals("Blood Pressure")) {
							// Blood pressure values are slash-separated, and only the first two
							// fields are kept, so a value of "a/b/c" is shown as "a/b". A value
							// with no slash would fail at bp[1].
							String[] bp = allList.get(i).getMeasureData().split("/");
							dataone.add(bp[0] + "/" + bp[1]);
						} else {
							dataone.add(allList.get(i).getMeasureData());
						}
						String measuredate = allList.get(i).getMeasuredate();
						// From a time stored as yyyy-MM-dd HH:mm:ss, this takes dd (chars 8–10),
						// then MM (between the first and last dash), then HH:mm (chars 11–16),
						// giving "dd /MM  / HH:mm".
						childrendateone.add(allList.get(i).getMeasuredate()
								.substring(8, 10)
								+ " /"
								+ measuredate.substring(measuredate
										.indexOf("-") + 1, measuredate
										.lastIndexOf("-"))
								+ "  / "
								+ allList.get(i).getMeasuredate()
										.substring(11, 16));
						measureDateOne.add(allList.get(i).getMeasuredate());
						if (allList.get(i).getMeasuretype().equals("Sleep")) {
							if (!"null".equals(allList.get(i).getMeasureData())) {
								childrenone.add(allList.get(i).getMeasuredate()
										.substring(11, 16));
							}
						} else {
							childrenone.add(allList.get(i).getMeasuredate()
									.substring(11, 16));
						}

						typeone.add(allList.get(i).getMeasuretype());
					}
				}
				if (measureDate != null && !"".equals(measureDate) && days.length > 1) {
					if (measureDate.substring(0, 10).equals(
							days[1].substring(0, 10))) {
						if (allList.get(i).getMeasuretype().equals("Blood Pressure")) {
							String[] bp = allList.get(i).getMeasureData().split("/");
							datatwo.add(bp[0] + "/" + bp[1]);
						} else {
							datatwo.add(allList.get(i).getMeasureData());
						}
						String measuredate = allList.get(i).getMeasuredate();
						childrendatetwo.add(allList.get(i).getMeasuredate()
								.substring(8, 10)
								+ " /"
								+ measuredate.substring(measuredate
										.indexOf("-") + 1, measuredate
										.lastIndexOf("-"))
								+ "  / "
								+ allList.get(i).getMeasuredate()
										.substring(11, 16));
						measureDateTwo.add(allList.get(i).getMeasuredate());
						if (allList.get(i).getMeasuretype().equals("Sleep")) {
							if (!"null".equals(allList.get(i).getMeasureData())) {
								childrentwo.add(allList.get(i).getMeasuredate()
										.substring(11, 16));
							}
						} else {
							childrentwo.add(allList.get(i).getMeasuredate()
									.substring(11, 16));
						}

						typetwo.add(allList.get(i).getMeasuretype());

					}
				}
				if (measureDate != null && !"".equals(measureDate) && days.length > 2) {
					if (allList.get(i).getMeasuredate()
							.substring(0, 10)
							.equals(days[2].substring(0, 10))) {
						Log.d("innn", "days[2]---" + i + "---" + measureDate);
						if (allList.get(i).getMeasuretype().equals("Blood Pressure")) {
							String[] bp = allList.get(i).getMeasureData().split("/");
							datathree.add(bp[0] + "/" + bp[1]);
						} else {
							datathree.add(allList.get(i).getMeasureData());
						}
						String measuredate = allList.get(i).getMeasuredate();
						childrendatethree.add(allList.get(i).getMeasuredate()
								.substring(8, 10)
								+ " /"
								+ measuredate.substring(measuredate
										.indexOf("-") + 1, measuredate
										.lastIndexOf("-"))
								+ "  / "
								+ allList.get(i).getMeasuredate()
										.substring(11, 16));
						measureDateThree.add(allList.get(i).getMeasuredate());
						if (allList.get(i).getMeasuretype().equals("Sleep")) {
							if (!"null".equals(allList.get(i).getMeasureData())) {
								childrenthree.add(allList.get(i)
										.getMeasuredate().substring(11, 16));
							}
						} else {
							childrenthree.add(allList.get(i).getMeasuredate()
									.substring(11, 16));
						}
						typethree.add(allList.get(i).getMeasuretype());

					}
				}

			}
			// datedataFrourList never holds more than three days, so the three size branches below
			// cover every non-empty case.
			children = new String[dayDates.size()][];
			childrenDate = new String[dayDates.size()][];
			measureDate = new String[dayDates.size()][];
			dataType = new String[dayDates.size()][];
			dataCount = new String[dayDates.size()][];

			if (dayDates.size() == 1) {
				children[0] = childrenone.toArray(new String[childrenone
						.size()]);
				childrenDate[0] = childrendateone
						.toArray(new String[childrendateone.size()]);
				measureDate[0] = measureDateOne
						.toArray(new String[measureDateOne.size()]);
				dataType[0] = typeone.toArray(new String[typeone.size()]);
				dataCount[0] = dataone.toArray(new String[dataone.size()]);
			}
			if (dayDates.size() == 2) {
				children[0] = childrenone.toArray(new String[childrenone
						.size()]);
				childrenDate[0] = childrendateone
						.toArray(new String[childrendateone.size()]);
				measureDate[0] = measureDateOne
						.toArray(new String[measureDateOne.size()]);
				dataType[0] = typeone.toArray(new String[typeone.size()]);
				dataCount[0] = dataone.toArray(new String[dataone.size()]);
				children[1] = childrentwo.toArray(new String[childrentwo
						.size()]);
				childrenDate[1] = childrendatetwo
						.toArray(new String[childrendatetwo.size()]);
				measureDate[1] = measureDateTwo
						.toArray(new String[measureDateTwo.size()]);
				dataType[1] = typetwo.toArray(new String[typetwo.size()]);
				dataCount[1] = datatwo.toArray(new String[datatwo.size()]);
			}
			if (dayDates.size() == 3) {
				children[0] = childrenone.toArray(new String[childrenone
						.size()]);
				childrenDate[0] = childrendateone
						.toArray(new String[childrendateone.size()]);
				measureDate[0] = measureDateOne
						.toArray(new String[measureDateOne.size()]);
				dataType[0] = typeone.toArray(new String[typeone.size()]);
				dataCount[0] = dataone.toArray(new String[dataone.size()]);
				children[1] = childrentwo.toArray(new String[childrentwo
						.size()]);
				childrenDate[1] = childrendatetwo
						.toArray(new String[childrendatetwo.size()]);
				measureDate[1] = measureDateTwo
						.toArray(new String[measureDateTwo.size()]);
				dataType[1] = typetwo.toArray(new String[typetwo.size()]);
				dataCount[1] = datatwo.toArray(new String[datatwo.size()]);
				children[2] = childrenthree.toArray(new String[childrenthree
						.size()]);
				childrenDate[2] = childrendatethree
						.toArray(new String[childrendatethree.size()]);
				measureDate[2] = measureDateThree
						.toArray(new String[measureDateThree.size()]);
				dataType[2] = typethree.toArray(new String[typethree.size()]);
				dataCount[2] = datathree.toArray(new String[datathree.size()]);
			}
		} else {
			// With no records there is still one group, headed by the current time, with empty
			// children, values and types, so the adapter and header have something to draw.
			days = new String[1];
			children = new String[1][0];
			dataCount = new String[1][0];
			dataType = new String[1][0];
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String filterTime = dateFormat.format(new Date());
			days[0] = filterTime;
			Log.d("info",
					"days[0]-sssssssss>"
							+ days[0]);

		}
	}

	/**
	 * Returns the localised weekday name for a yyyy-MM-dd string. An unparseable input falls back
	 * to today, and an empty string is returned when the fragment is detached.
	 */
	public String dayForWeek(String pTime) {
		String Week = "";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Calendar c = Calendar.getInstance();
		Date date;
		try {
			date = formatter.parse(pTime);
		} catch (ParseException e) {
			date = new Date(System.currentTimeMillis());
			e.printStackTrace();
		}
		c.setTime(date);
		int day = c.get(Calendar.DAY_OF_WEEK);
		// Calendar numbers Sunday as 1 and Saturday as 7, and this remaps them to Monday 1 through
		// Sunday 7. For example, a Wednesday (4) becomes 3 and selects the Wednesday string, and a
		// Sunday (1) becomes 7.
		if (day != 1) {
			day = c.get(Calendar.DAY_OF_WEEK) - 1;
		} else {
			day = 7;
		}
		if (getActivity() != null) {
			switch (day) {
			case 1:
				Week = getActivity().getResources().getString(R.string.text_myreport_monday);
				break;
			case 2:
				Week = getActivity().getResources().getString(R.string.text_myreport_tuesday);
				break;
			case 3:
				Week = getActivity().getResources().getString(R.string.text_myreport_wendesday);
				break;
			case 4:
				Week = getActivity().getResources().getString(R.string.text_myreport_thursday);
				break;
			case 5:
				Week = getActivity().getResources().getString(R.string.text_myreport_friday);
				break;
			case 6:
				Week = getActivity().getResources().getString(R.string.text_myreport_saturday);
				break;
			case 7:
				Week = getActivity().getResources().getString(R.string.text_myreport_sunday);
				break;
			default:
				break;
		
			}
		}
		return Week;
	}

	@Override
	public void goToDetail(int position) {

		boolean isConnected = isBleConnect();
		Fragment fragment = null;
		String title = null;
		if (isConnected) {
			// Broadcasts the connection-success action with a true flag before any command is
			// sent.
			BleServiceHelper.sendBroadcast(getActivity(),
					"com.braveto.w22.ACTION_GATTS_CONN_SUCCES",true);
			// Index mapping: 0 blood pressure, 1 breath rate, 2 all-in-one, 3 ECG, 4 mood/fatigue,
			// 5 heart rate. Any other index leaves fragment null, and switchFragment then does
			// nothing.
			switch (position) {
			case 0:
				if (!startMeasureBpInit()) {
					if (mActivity != null) {
						UIToastUtil.setToast(mActivity, mActivity
								.getResources().getString(R.string.str_measurementfailed));
					}

				} else {

					fragment = new FragmentBpMeasure();
					Bundle bundle = new Bundle();
					// The "KEY" argument tells the measurement fragment it was opened from the
					// main flow. The static flags set next mark which measurement is running.
					bundle.putString("KEY", "MAIN_FLAG_BP");
					fragment.setArguments(bundle);

					GlobalData.isMain = false;
					MainActivity.isBp = true;

					title = getResources().getString(R.string.measureblood);
				}
				break;
			case 2:
				if (!startMeasureAllInit()) {
					if (mActivity != null) {
						UIToastUtil.setToast(mActivity, mActivity
								.getResources().getString(R.string.str_measurementfailed));
					}
				} else {
					fragment = new FragmentAllMeasure();

					Bundle bundle = new Bundle();
					bundle.putString("KEY", "MAIN_FLAG_ALL");
					fragment.setArguments(bundle);

					GlobalData.isMain = false;
					MainActivity.isALLINONE = true;
					title = getResources().getString(R.string.measureblood);
					break;
				}
				break;
			case 1:
				if (!startMeasureBreathInit()) {
					if (mActivity != null) {
						UIToastUtil.setToast(mActivity, mActivity
								.getResources().getString(R.string.str_measurementfailed));
					}
				} else {

					fragment = new FragmentBrMeasure();

					Bundle bundle = new Bundle();
					bundle.putString("KEY", "MAIN_FLAG_BR");
					fragment.setArguments(bundle);

					GlobalData.isMain = false;
					MainActivity.isBr = true;

					title = getResources().getString(R.string.str_measurementfailed);
				}
				break;
			case 5:

				if (!startMeasureHrInit()) {
					if (mActivity != null) {
						UIToastUtil.setToast(mActivity, mActivity
								.getResources().getString(R.string.str_measurementfailed));
					}
				} else {
					fragment = new FragmentHrMeasure();
					Bundle bundle = new Bundle();
					bundle.putString("KEY", "MAIN_FLAG_HR");
					fragment.setArguments(bundle);

					GlobalData.isMain = false;
					MainActivity.isHr = true;
					title = getResources().getString(R.string.measurehr);
				}
				break;
			case 3:
				if (!startMeasureEcgInit()) {
					if (mActivity != null) {
						UIToastUtil.setToast(mActivity, mActivity
								.getResources().getString(R.string.str_measurementfailed));
					}

				} else {

					fragment = new FragmentEcgMeasure();

					Bundle bundle = new Bundle();
					bundle.putString("KEY", "MAIN_FLAG_ECG");
					fragment.setArguments(bundle);

					GlobalData.isMain = false;
					MainActivity.isEcg = true;
					title = getResources().getString(R.string.measureecg);
				}
				break;
			case 4:

				if (!startMeasureMFInit()) {
					if (mActivity != null) {
						UIToastUtil.setToast(mActivity, mActivity
								.getResources().getString(R.string.str_measurementfailed));
					}
				} else {
					fragment = new FragmentMFMeasure();
					Bundle bundle = new Bundle();
					bundle.putString("KEY", "MAIN_FLAG_MF");
					fragment.setArguments(bundle);

					GlobalData.isMain = false;
					MainActivity.isMF = true;
					title = getResources().getString(R.string.measuremoodfatigue);
				}
				break;

			default:
				break;
			}
			// Reached for every index when connected; a failed command leaves fragment null, so no
			// screen change happens.
			switchFragment(fragment, title, false);
		} else {
			if (getActivity() != null) {
				UIToastUtil.setToast(getActivity(), getActivity()
						.getResources().getString(R.string.ble_connect_status_ble_nolinkble));
			}
		}
	}

	/**
	 * Reports only the cached GlobalData connection flag; the device itself is not queried.
	 */
	public boolean isBleConnect() {
		return GlobalData.status_Connected;
	}

	/**
	 * Each startMeasure*Init method sends one command through WriteToDevice and treats a return of
	 * exactly 1 as started; any other code counts as failure.
	 */
	private boolean startMeasureEcgInit() {
		int result = 0;
		result = WriteToDevice.measureECG(getActivity());
		if (result == 1) {
			return true;
		} else {
			return false;
		}
	}

	private boolean startMeasureHrInit() {
		int result = 0;
		result = WriteToDevice.measureHr(getActivity());
		if (result == 1) {
			return true;
		} else {
			return false;
		}
	}

	private boolean startMeasureBpInit() {
		int result = 0;
		result = WriteToDevice.measureBp(getActivity());

		if (result == 1) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * The all-in-one screen is started with the measurePW command.
	 */
	private boolean startMeasureAllInit() {
		int result = 0;
		result = WriteToDevice.measurePW(getActivity());

		if (result == 1) {
			return true;
		} else {
			return false;
		}
	}

	private boolean startMeasureBreathInit() {
		int result = 0;
		result = WriteToDevice.measureBr(getActivity());

		if (result == 1) {
			return true;
		} else {
			return false;
		}
	}

	private boolean startMeasureMFInit() {
		int result = 0;
		result = WriteToDevice.measureMF(getActivity());
		if (result == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Switching is delegated to MainActivity.switchConent. With any other host activity, or a null
	 * fragment, nothing happens.
	 */
	private void switchFragment(Fragment fragment, String title,
			Boolean isSleep) {
		if (mActivity != null && fragment != null) {
			if (mActivity instanceof MainActivity) {
				MainActivity main = (MainActivity) mActivity;
				main.switchConent(fragment, isSleep);
			}
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Opens the detail screen for the tapped record. It reads the same [group][child] cell
		// from dataType, childrenDate, dataCount and measureDate, so those arrays must stay
		// aligned.
		Intent intent = new Intent(mActivity, ChildMainClickDataActivity.class);
        // Saved so that initTreeView can restore the selection after the list is rebuilt.
        GlobalData.groupPosition = groupPosition;

        GlobalData.childPosition = childPosition;
		if (dataType[groupPosition][childPosition].equals("Steps")) {
			// Steps records are the only branch that does not send "measureDate".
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
			intent.putExtra("measureDate",
					measureDate[groupPosition][childPosition]);
			startActivity(intent);
		} else if (dataType[groupPosition][childPosition].equals("ECG")) {
			intent.putExtra("title", "ECG");
			intent.putExtra("date", childrenDate[groupPosition][childPosition]);
			intent.putExtra("data", dataCount[groupPosition][childPosition]);
			intent.putExtra("dateday", days[groupPosition]);
			intent.putExtra("measureDate",
					measureDate[groupPosition][childPosition]);
			startActivity(intent);
		} else if (dataType[groupPosition][childPosition].equals("Mood")) {
			intent.putExtra("title", "Mood");
			intent.putExtra("date", childrenDate[groupPosition][childPosition]);
			intent.putExtra("data", dataCount[groupPosition][childPosition]);
			intent.putExtra("dateday", days[groupPosition]);
			intent.putExtra("measureDate",
					measureDate[groupPosition][childPosition]);
			startActivity(intent);
		} else if (dataType[groupPosition][childPosition].equals("Sleep")) {
			intent.putExtra("title", "Sleep");
			intent.putExtra("date", childrenDate[groupPosition][childPosition]);
			intent.putExtra("data", dataCount[groupPosition][childPosition]);
			intent.putExtra("dateday", days[groupPosition]);
			intent.putExtra("measureDate",
					measureDate[groupPosition][childPosition]);
			// Sets the flags that tell the sleep detail screen it was opened from this fragment
			// and not from NewMainContentFramgment.
			fromMyMesureFragment = true;
			NewMainContentFramgment.fromNewMainContentFramment = false;
			startActivity(intent);
		} else if (dataType[groupPosition][childPosition].equals("Fatigue")) {
			intent.putExtra("title", "Fatigue");
			intent.putExtra("date", childrenDate[groupPosition][childPosition]);
			intent.putExtra("data", dataCount[groupPosition][childPosition]);
			intent.putExtra("dateday", days[groupPosition]);
			intent.putExtra("measureDate",
					measureDate[groupPosition][childPosition]);
			startActivity(intent);
		} else if (dataType[groupPosition][childPosition].equals("Heart Rate")) {
			intent.putExtra("title", "Heart Rate");
			intent.putExtra("date", childrenDate[groupPosition][childPosition]);
			intent.putExtra("data", dataCount[groupPosition][childPosition]);
			intent.putExtra("dateday", days[groupPosition]);
			intent.putExtra("measureDate",
					measureDate[groupPosition][childPosition]);
			startActivity(intent);
		} else if (dataType[groupPosition][childPosition].equals("Breath Rate")) {
			intent.putExtra("title", "Breath Rate");
			intent.putExtra("date", childrenDate[groupPosition][childPosition]);
			intent.putExtra("data", dataCount[groupPosition][childPosition]);
			intent.putExtra("dateday", days[groupPosition]);
			intent.putExtra("measureDate",
					measureDate[groupPosition][childPosition]);
			startActivity(intent);
		}

		// Returning false reports the click as not consumed. A record type that matches no branch
		// starts nothing.
		return false;

	}

	/**
	 * 查询最近几天的测量数据，整理成按天显示的列表
	 * @throws ParseException
	 */
	public void queryData_NearDays() throws ParseException {
		// Listed results and the shared sleep map are cleared first because every load rebuilds
		// them from the database. This runs on the background thread.
		listAlls.clear();
		sleepDateAllmap.clear();
		List<MainDataList> allList = new ArrayList<MainDataList>();    //保存数据的
		List<String> dataList = new ArrayList<String>();               //保存的是日期，天
		if (dbManager != null) {
			// Fetches every stored record for the current user id, passed as a string.
			List<Person> persons = dbManager.query(GlobalData.USER_ID+"");    //根据用户id找到所有数据
			// allList 保存的是根据to_user_id找到的数据，然后去重。
			//dataList保持着日期，天， 重复了的不会保存
			HashMap<String,Integer> tmpTypeMap = new HashMap<String, Integer>();
			// tmpDataMap records which yyyy-MM-dd days have been seen; mapValue is only a presence
			// marker in both maps.
			HashMap<String,Integer> tmpDataMap = new HashMap<String, Integer>();
			int mapValue = 1;
			for (Person person : persons) {
				MainDataList mainDataList = new MainDataList();
				mainDataList.setMeasureData(person.measureData);
				mainDataList.setMeasuredate(person.measuredate);
				mainDataList.setMeasuretype(person.measuretype);
				// End-of-record time in epoch seconds. Light and deep sleep add their minute count
				// to the start, so a light-sleep record at 23:30 with value "60" ends at 00:30 and
				// gets the next day as its end day. A TURN OVER whose value contains a dash is
				// treated as a timestamp. Other types keep 0.
				Long startTime = 0l;
				if (person.measuretype.equals("SLEEP LIGHT") || person.measuretype.equals("SLEEP DEEP")) {
					startTime = TimeUtils
							.String2Stamp(person.measuredate)
							+ AppUtil.parseLong(person.measureData) * 60;
				} else if (person.measuretype.equals("TURN OVER")) {
					startTime = person.measureData.contains("-") ? TimeUtils.String2Stamp(person.measureData)
							: TimeUtils.String2Stamp(person.measuredate);
				}

				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Calendar calendar = Calendar.getInstance();
				// String2Stamp returns seconds, so the value is scaled by 1000 for Calendar.
				calendar.setTimeInMillis(startTime * 1000);
				String format = simpleDateFormat.format(calendar.getTime());
				mainDataList.setEndSleepTime(format);

				//去掉同一时间、同一类型的重复数据
				String tmpTotal =person.measuredate+person.measuretype;
				// A record with the same start time and type as an earlier one is skipped, so only
				// the first of such duplicates is kept.
				if (tmpTypeMap.containsKey(tmpTotal)){
					continue;
				} else{
					tmpTypeMap.put(tmpTotal, mapValue);
				}
					allList.add(mainDataList);
				// dataList gets one full timestamp per distinct day: the first record seen for
				// that day.
				if (!tmpDataMap.containsKey(person.measuredate.substring(0,10))){
					tmpDataMap.put(person.measuredate.substring(0,10),mapValue);
					dataList.add(person.measuredate);
				}
			}
			//上面是保存allList，以及dataList

			Collections.sort(dataList, new MyComparator());                    //按照时间进行排序
			// Keeps the first four non-empty days in the sorted order, cut to yyyy-MM-dd. Only
			// records on these days are kept below.
			ArrayList<String> childrendateFour = getFourDaysList(dataList);    // 取最多4天的日期
			/**
			 * 下面解析数据
			 */
			List<MainDataList> stepList = new ArrayList<MainDataList>();
			List<MainDataList> stepList1 = new ArrayList<MainDataList>();
			List<MainDataList> stepList2 = new ArrayList<MainDataList>();
			List<MainDataList> stepList3 = new ArrayList<MainDataList>();
			List<MainDataList> sleepList = new ArrayList<MainDataList>();
			List<MainDataList> stepSleep = new ArrayList<MainDataList>();
			List<MainDataList> stepSleepOfList1 = new ArrayList<MainDataList>();
			List<MainDataList> stepSleepOfList2 = new ArrayList<MainDataList>();
			List<MainDataList> stepSleepOfList3 = new ArrayList<MainDataList>();
			List<MainDataList> allSleep = new ArrayList<MainDataList>();
			for (int l = 0; l < allList.size(); l++) {
				if (allList.get(l).getMeasuredate() != null && !"".equals(allList.get(l).getMeasuredate())) {
					// Keeps only records whose day is one of the up to four chosen days.
					if ((childrendateFour.size() > 0 && allList.get(l).getMeasuredate()
							.substring(0, 10).equals(childrendateFour.get(0)))
							|| (childrendateFour.size() > 1 && allList.get(l).getMeasuredate()
							.substring(0, 10).equals(childrendateFour.get(1)))
							|| (childrendateFour.size() > 2 && allList.get(l).getMeasuredate()
							.substring(0, 10).equals(childrendateFour.get(2)))
							|| (childrendateFour.size() > 3 && allList.get(l).getMeasuredate()
							.substring(0, 10).equals(childrendateFour.get(3)))) {
						// The records are sorted only while the fragment is attached to an
						// activity; a detached fragment gets an empty listAlls.
						if (getActivity() != null) {
							if (allList.get(l).getMeasuretype()
									.equals("Heart Rate")) {
								listAlls.add(allList.get(l));
							}
							// Blood pressure and ECG records are listed only when their GlobalData
							// feature flags are on.
							if (allList.get(l).getMeasuretype()
									.equals("Blood Pressure") && GlobalData.ENABLE_BP) {
								listAlls.add(allList.get(l));
							}
							if (allList.get(l).getMeasuretype()
									.equals("Breath Rate")) {
								listAlls.add(allList.get(l));
							}
							if (allList.get(l).getMeasuretype()
									.equals("ECG") && GlobalData.ENABLE_ECG) {
								listAlls.add(allList.get(l));
							}
							if (allList.get(l).getMeasuretype()
									.equals("Fatigue")) {
								// An empty Fatigue value is replaced with "Normal", and an empty
								// Mood value with "Calm", before listing. The records are changed
								// in place.
								if (allList.get(l).getMeasureData().equals("")) {
									allList.get(l).setMeasureData("Normal");
								}

								listAlls.add(allList.get(l));
							}
							if (allList.get(l).getMeasuretype().equals("Mood")) {
								if (allList.get(l).getMeasureData().equals("")) {
									allList.get(l).setMeasureData("Calm");
								}

								listAlls.add(allList.get(l));
							}
							if (allList.get(l).getMeasuretype()
									.equals("Steps")) {
								stepList.add(allList.get(l));
							}
							// Stored "Sleep" summary records are collected but never added to
							// listAlls; the summaries come from dealWithSleep20170826 instead.
							if (allList.get(l).getMeasuretype()
									.equals("Sleep")) {
								stepSleep.add(allList.get(l));
							}
							// Light, deep and turn-over records are the raw sleep segments that
							// the grouping below works on.
							if (allList.get(l).getMeasuretype().equals("SLEEP LIGHT")) {
								sleepList.add(allList.get(l));
								allSleep.add(allList.get(l));
							}
							if (allList.get(l).getMeasuretype()
									.equals("SLEEP DEEP")) {
								sleepList.add(allList.get(l));
								allSleep.add(allList.get(l));
							}
							if (allList.get(l).getMeasuretype()
									.equals("TURN OVER")) {
								sleepList.add(allList.get(l));
								allSleep.add(allList.get(l));
							}
						}
					}
				}

			}

			// Splits steps by the first three days only, so steps on the fourth day are dropped.
			for (int s = 0; s < stepList.size(); s++) {
				if (childrendateFour.size() > 0 && stepList.get(s).getMeasuredate()
						.substring(0, 10)
						.equals(childrendateFour.get(0))) {
					stepList1.add(stepList.get(s));
				} else if (childrendateFour.size() > 1 && stepList.get(s).getMeasuredate()
						.substring(0, 10)
						.equals(childrendateFour.get(1))) {
					stepList2.add(stepList.get(s));
				} else if (childrendateFour.size() > 2 && stepList.get(s).getMeasuredate()
						.substring(0, 10)
						.equals(childrendateFour.get(2))) {
					stepList3.add(stepList.get(s));
				}
			}
			// After sorting with MainDataListComparator, only the first steps record of each day
			// is listed, which gives one steps row per day.
			if (stepList1.size() > 0) {
				if (stepList1.size() > 1) {
					Collections.sort(stepList1, new MainDataListComparator());
				}
				listAlls.add(stepList1.get(0));
			}
			if (stepList2.size() > 0) {
				if (stepList2.size() > 1) {
					Collections.sort(stepList2, new MainDataListComparator());
				}
				listAlls.add(stepList2.get(0));
			}
			if (stepList3.size() > 0) {
				if (stepList3.size() > 1) {
					Collections.sort(stepList3, new MainDataListComparator());
				}
				listAlls.add(stepList3.get(0));
			}

			LoggingManager.getMeasurementsInstance().log("allSleep-->"+allSleep);

			List<List<MainDataList>> data = new ArrayList<>(); //按每段睡眠分组的数据
			ArrayList<MainDataList> dataArray = new ArrayList<>(); //存放每次睡眠的数据
			ArrayList<MainDataList> dataArray_zero = new ArrayList<>(); // 开头时间相同的睡眠数据
			ArrayList<MainDataList> dataArray_two = new ArrayList<>(); // 已结束的一段睡眠数据
			List<MainDataList> dataArray_three = new ArrayList<>(); //所有分组展开后的数据
			// Each pass in which the first two remaining sleep records share a start time moves up
			// to three records from the head into dataArray_zero, resetting their end day to their
			// own start day. That block becomes the first group.
			for (int i = 0; i < allSleep.size(); i++) {
				if (allSleep.size() >= 2){
					if (allSleep.get(0).getMeasuredate().equals(allSleep.get(1).getMeasuredate())) {
						for (int y = 0; y < 3 && allSleep.size() > 0; y++) {
							dataArray_zero.add(allSleep.get(0));
							allSleep.get(0).setEndSleepTime(allSleep.get(0).getMeasuredate().substring(0, 10));
							allSleep.remove(allSleep.get(0));
						}
					}
				}
			}

			if (dataArray_zero.size() > 0) {
				data.add(dataArray_zero);
			}
			if (allSleep.size() > 0) {
				// The first remaining record opens the current segment; each later record is
				// compared with the one just before it.
				dataArray.add(allSleep.get(0));   //放入第一个数据，从第二个开始比较
			}
			for (int z = 1; z < allSleep.size(); z++){
				ArrayList<MainDataList> dataArray_seven = new ArrayList<>();
				MainDataList newDate = allSleep.get(z);    //拿到当前这条数据
				MainDataList lastDate = allSleep.get(z-1);
				//上一条数据的开始时间
				String startTime = lastDate.getMeasuredate();
				//使用DateFromat解析字符串
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				//按照指定的格式将字符串装换
				Date startT = sdf.parse(startTime);
				/**
				 * 上一条睡眠的结束时间
				 */
				long startDate = 0;
				// The previous record's end is its start plus its value in minutes. If the value
				// is not a number, startDate stays 0, so the gap is huge and a new segment starts.
				try{
					//measureData 可能不是数字
					startDate = startT.getTime()/1000 + Integer.parseInt(lastDate.getMeasureData())*60;
				}catch (Exception e){
					e.printStackTrace();
				}
			 	/**
				 * 睡眠入睡时间
				 */
				long endDate = 0l;
				String endTime = newDate.getMeasuredate();
				Date endT = sdf.parse(endTime);
				// sdf.parse throws ParseException on a malformed time, which ends this method; the
				// caller's task catches it.
				endDate = endT.getTime() / 1000;

				String measuretype = newDate.getMeasuretype();
				long halfOne = 7200;

				//不是翻身且与上一条间隔不超过2小时，归入同一段睡眠
				if (((!measuretype.equals("TURN OVER")) && ((endDate-startDate)<=halfOne))) {
					dataArray.add(allSleep.get(z));
				}//转身时间
				else if (measuretype.equals("TURN OVER") || ((endDate-startDate)>halfOne)) {
					if ((endDate-startDate)>halfOne) {
						if (dataArray.size() > 0) {
							// A closed segment gets the end day of its last record on all its
							// members, so sleep that crosses midnight is counted under one day.
							String date = dataArray.get(dataArray.size() - 1).getEndSleepTime();


							for (int m = 0; m < dataArray.size(); m++) {
								dataArray.get(m).setEndSleepTime(date);
							}
							dataArray_two.addAll(dataArray);
							dataArray.clear();
						}
						// After a gap longer than two hours, the new record, including a TURN
						// OVER, starts the next segment.
						dataArray.add(allSleep.get(z));
					} else {
						if (measuretype.equals("TURN OVER")) {
							// A TURN OVER within two hours is added to the current segment and
							// then closes it.
							dataArray.add(allSleep.get(z));

							String date = dataArray.get(dataArray.size() - 1).getEndSleepTime();

							for (int m = 0; m < dataArray.size(); m++) {
								dataArray.get(m).setEndSleepTime(date);
							}
							dataArray_two.addAll(dataArray);
							dataArray.clear();

						}
					}
				}
				// Each closed segment is copied into a new list before dataArray_two is cleared,
				// so the groups in data do not share storage.
				if (dataArray_two.size()>0) {
					dataArray_seven.addAll(dataArray_two);
					data.add(dataArray_seven);
					dataArray_two.clear();
				}
			}
			LoggingManager.getMeasurementsInstance().log("data--measure-->"+data);
			ArrayList<List<MainDataList>> dataOne = new ArrayList<>();
			// Flattens the groups back into one list in group order for the per-day summariser.
			for (int x = 0; x < data.size(); x++) {

				ArrayList<MainDataList> mainDataList = (ArrayList<MainDataList>) data.get(x);
				for (int t = 0; t < mainDataList.size(); t++) {
					dataArray_three.add(mainDataList.get(t));
				}
			}
			LoggingManager.getMeasurementsInstance().log("measureFragment---"+dataArray_three);
			dealWithSleep20170826(dataArray_three, childrendateFour);



			//清空容器
			dataArray.clear();
			dataArray_zero.clear();
			dataArray_two.clear();
			dataArray_three.clear();
			data.clear();
			sleepList.clear();
			stepList1.clear();
			stepList2.clear();
			stepList3.clear();
			stepSleep.clear();
			stepSleepOfList1.clear();
			stepSleepOfList2.clear();
			stepSleepOfList3.clear();
			allSleep.clear();
			// Sorts the combined list (readings, steps and sleep summaries) with
			// MainDataListComparator before showMainDataInit assigns records to days.
			if (listAlls != null && listAlls.size() > 1) {
				Collections.sort(listAlls, new MainDataListComparator());
			}
			// Only the first three days become display groups; the fourth was used only to widen
			// the record filter.
			ArrayList<String> childrendateFourOne = new ArrayList<String>();
			if (childrendateFour.size() >= 3) {
				childrendateFourOne.add(childrendateFour.get(0));
				childrendateFourOne.add(childrendateFour.get(1));
				childrendateFourOne.add(childrendateFour.get(2));
			} else if (childrendateFour.size() == 2) {
				childrendateFourOne.add(childrendateFour.get(0));
				childrendateFourOne.add(childrendateFour.get(1));
			} else if (childrendateFour.size() == 1) {
				childrendateFourOne.add(childrendateFour.get(0));
			}
			datedataFrourList.clear();
			// Replaces the field with the new list rather than copying into it.
			datedataFrourList = childrendateFourOne;
		}
	}

	// 过滤之后的最多4天时间
	public ArrayList<String> getFourDaysList(List<String> dataList) {
		// Stops after four entries. Null or empty strings are skipped, and an empty input gives an
		// empty list.
		ArrayList<String> dataFrourList = new ArrayList<String>();
		for (int i = 0; i < dataList.size(); i++) {
			if (dataList.get(i) != null && !"".equals(dataList.get(i))){
				if (dataFrourList.size() == 4) {
					break;
				}
				dataFrourList.add(dataList.get(i).substring(0, 10));
			}
		}
		return dataFrourList;
	}

	/**
	 * 处理睡眠数据
	 */
	private void dealWithSleep(List<MainDataList> sleepList,
			ArrayList<String> childrendateFour) {
		// 相邻两条记录间隔达到13小时即视为新的一段睡眠
		ArrayList<MainDataList> filterList = new ArrayList<MainDataList>();
		if (sleepList.size() > 0) {
			long deepNum = 0l;
			long wakeNumLaraq = 0l;
			long timeNum = 0l;
			long lightNum = 0l;
			long startTime = 0l;
			MainDataList mainDataList = null;
			String measuredate = null;
			Map<String, Long> sleeMap;
			for (int i = 0; i < sleepList.size(); i++) {
				mainDataList = sleepList.get(i);
				String measuredate0 = mainDataList.getMeasuredate();
				String measuretype = mainDataList.getMeasuretype();
				// 计算每天的睡眠时间
				long time = TimeUtils.String2Stamp(measuredate0);

				// The first record never starts a new session, because startTime is 0 until the
				// end of the first pass.
				if (startTime != 0 && time >= startTime + 13 * 60 * 60) {
					// The finished session is recorded under the previous record's start time; the
					// counters are then restarted from the current record alone.
					sleeMap = new HashMap<String, Long>();
					MainDataList data = new MainDataList();
					data.setMeasureData(TimeUtils.secToTime(timeNum));
					data.setMeasuretype("Sleep");
					if (measuredate != null) {
						data.setMeasuredate(measuredate);
					}
					filterList.add(data);
					sleeMap.put(Constant.WEKUP, wakeNumLaraq);
					sleeMap.put(Constant.DEEPSLEEP, deepNum);
					sleeMap.put(Constant.LIGHTSLEEP, lightNum);
					sleepDateAllmap_Obsolete.put(sleepList.get(i - 1)
							.getMeasuredate(), sleeMap);
					// Values of ten characters or more are not added to the time total; shorter
					// values are parsed as numbers and added.
					if (mainDataList.getMeasureData().length() < 10) {
						timeNum = 0
								+ Long.valueOf(mainDataList.getMeasureData());
						deepNum = 0 + 0l;
						lightNum = 0 + 0l;
						wakeNumLaraq = 0 + 0l;
					} else {
						timeNum = 0 + 0l;
						deepNum = 0 + 0l;
						lightNum = 0 + 0l;
						wakeNumLaraq = 0 + 0l;
					}
					if (measuretype.equals("SLEEP LIGHT")) {
						lightNum = 0
								+ Long.valueOf(mainDataList.getMeasureData());
						deepNum = 0 + 0l;
						wakeNumLaraq = 0 + 0l;
					} else if (measuretype.equals("SLEEP DEEP")) {
						deepNum = 0
								+ Long.valueOf(mainDataList.getMeasureData());
						wakeNumLaraq = 0 + 0l;
						lightNum = 0 + 0l;
					} else if (measuretype.equals("TURN OVER")) {
						// A TURN OVER record counts as one wake-up.
						wakeNumLaraq = 1l;
						deepNum = 0 + 0l;
						lightNum = 0 + 0l;
					} else {
						wakeNumLaraq = 0 + 0l;
						deepNum = 0 + 0l;
						lightNum = 0 + 0l;
					}
					measuredate = mainDataList.getMeasuredate();
					if (sleepList.size() - 1 == i) {
						sleeMap.clear();
						data.setMeasureData(TimeUtils.secToTime(timeNum));
						data.setMeasuretype("Sleep");
						if (measuredate != null) {
							data.setMeasuredate(measuredate);
						}
						filterList.add(data);
						sleeMap.put(Constant.WEKUP, wakeNumLaraq);
						sleeMap.put(Constant.DEEPSLEEP, deepNum);
						sleeMap.put(Constant.LIGHTSLEEP, lightNum);
						sleepDateAllmap_Obsolete.put(
								mainDataList.getMeasuredate(), sleeMap);
					}
				} else {
					// Within a session, the values are added to the running total, light and deep
					// values to their own sums, and each TURN OVER adds one wake-up.
					if (mainDataList.getMeasureData().length() < 10) {
						timeNum += Long.valueOf(mainDataList.getMeasureData());

					}
					if (measuretype.equals("SLEEP LIGHT")) {
						lightNum += Long.valueOf(mainDataList
								.getMeasureData());
					} else if (measuretype.equals("SLEEP DEEP")) {
						deepNum += Long
								.valueOf(mainDataList.getMeasureData());
					} else if (measuretype.equals("TURN OVER")) {
						wakeNumLaraq += 1l;
					}

					measuredate = mainDataList.getMeasuredate();
					if (i == 2) {
						sleeMap = new HashMap<String, Long>();
						MainDataList data1 = new MainDataList();
						data1.setMeasureData(TimeUtils.secToTime(timeNum));
						data1.setMeasuretype("Sleep");
						if (measuredate != null) {
							data1.setMeasuredate(measuredate);
						}
						filterList.add(data1);
						sleeMap.put(Constant.WEKUP, wakeNumLaraq);
						sleeMap.put(Constant.DEEPSLEEP, deepNum);
						sleeMap.put(Constant.LIGHTSLEEP, lightNum);
						sleepDateAllmap_Obsolete.put(
								mainDataList.getMeasuredate(), sleeMap);
					}
					// A single-record list, or the last record, closes the current session so that
					// it is emitted too.
					if (sleepList.size() == 1
							|| sleepList.size() - 1 == i) {
						sleeMap = new HashMap<String, Long>();
						MainDataList data = new MainDataList();
						data.setMeasureData(TimeUtils.secToTime(timeNum));
						data.setMeasuretype("Sleep");
						if (measuredate != null) {
							data.setMeasuredate(measuredate);
						}
						filterList.add(data);
						sleeMap.put(Constant.WEKUP, wakeNumLaraq);
						sleeMap.put(Constant.DEEPSLEEP, deepNum);
						sleeMap.put(Constant.LIGHTSLEEP, lightNum);
						sleepDateAllmap_Obsolete.put(
								mainDataList.getMeasuredate(), sleeMap);
					}
				}
				// Each record's start becomes the reference for the 13-hour check on the next one.
				startTime = time;
			}
			if (!filterList.isEmpty()) {
				MainDataList SleepDayOne = null;
				MainDataList SleepDayTwo = null;
				MainDataList SleepDayThree = null;

				// For each display day, only the first session entry dated that day is kept.
				for (MainDataList mainDataList1 : filterList) {
					if (childrendateFour.size() >= 3) {
						if (mainDataList1.getMeasuredate().substring(0, 10)
								.equals(childrendateFour.get(0))
								&& SleepDayOne == null) {
							SleepDayOne = mainDataList1;
						}
						if (mainDataList1.getMeasuredate().substring(0, 10)
								.equals(childrendateFour.get(1))
								&& SleepDayTwo == null) {
							SleepDayTwo = mainDataList1;
						}
						if (mainDataList1.getMeasuredate().substring(0, 10)
								.equals(childrendateFour.get(2))
								&& SleepDayThree == null) {
							SleepDayThree = mainDataList1;
						}
					} else if (childrendateFour.size() == 2) {
						if (mainDataList1.getMeasuredate().substring(0, 10)
								.equals(childrendateFour.get(0))
								&& SleepDayOne == null) {
							SleepDayOne = mainDataList1;
						}
						if (mainDataList1.getMeasuredate().substring(0, 10)
								.equals(childrendateFour.get(1))
								&& SleepDayTwo == null) {
							SleepDayTwo = mainDataList1;
						}
					} else if (childrendateFour.size() == 1) {
						if (mainDataList1.getMeasuredate().substring(0, 10)
								.equals(childrendateFour.get(0))
								&& SleepDayOne == null) {
							SleepDayOne = mainDataList1;
						}
					}
				}

				if (SleepDayOne != null) {
					listAlls.add(SleepDayOne);
				}
				Log.d("inoo", "SleepDayOne--->" + SleepDayOne);
				if (SleepDayTwo != null) {
					listAlls.add(SleepDayTwo);
				}
				Log.d("inoo", "SleepDayTwo--->" + SleepDayTwo);
				if (SleepDayThree != null) {
					listAlls.add(SleepDayThree);
				}
				Log.d("inoo", "SleepDayThree--->" + SleepDayThree);
			}
		}
	}
	/**
	 * Returns the static map itself, so callers see it cleared and refilled on the next load.
	 */
	public static HashMap<String, HashMap<String, Integer>> getDateSleepMap(){
		return sleepDateAllmap;
	}

	/**
	 * 把 之前return过来的每天的睡眠时间存入到sleepDateAllmap里面
	 *
	 * @param dataList
	 * @param sleepTime
	 * @param deepTime
	 * @param lightTime
	 * @param wakeNums
	 */
	private void setDateSleepMap(ArrayList<String> dataList, int[] sleepTime, int[] deepTime, int[] lightTime, int[] wakeNums) {
		// Clears first so days from an earlier load do not remain. Each array must have at least
		// dataList.size() entries, and index i belongs to dataList.get(i).
		sleepDateAllmap.clear();
		int length = dataList.size();
		for (int i = 0; i < length; i++) {
			HashMap<String, Integer> tmpMap = new HashMap<String, Integer>();

			tmpMap.put(Constant.SLEEPCONTENTTEMP,sleepTime[i]);
			tmpMap.put(Constant.DEEPSLEEP,deepTime[i]);
			tmpMap.put(Constant.LIGHTSLEEP,lightTime[i]);
			tmpMap.put(Constant.WEKUP,wakeNums[i]);

			sleepDateAllmap.put(dataList.get(i),tmpMap);
		}
	}

	/**
	 * Sums the flattened sleep records per display day, matching each record's end day against
	 * childrendateFour. It adds one Sleep entry per day to listAlls and writes the totals into
	 * sleepDateAllmap through setDateSleepMap.
	 */
	private void dealWithSleep20170826(List<MainDataList> dataArray_three, ArrayList<String> childrendateFour) {
		if (childrendateFour == null || childrendateFour.size() == 0) {
			return;
		}
		//数组后面放值，大小跟随childrendateFour的
		int[] sleepTime = new int[childrendateFour.size()];
		int[] deepSleepTime = new int[sleepTime.length];
		int[] lightSleepTime = new int[sleepTime.length];
		long[] TurnOverTimes = new long[sleepTime.length];
		int[] wakeupTimes = new int[sleepTime.length];

		for (int m = 0; m < dataArray_three.size(); m++) {
			MainDataList mainDataList = dataArray_three.get(m);


			String endTime = mainDataList.getEndSleepTime();
			long startTime = 0l;
			// If the first two records share a start time, each record's plain start is used as
			// its time. Otherwise its start plus its value in minutes, times 60, is used.
			if (dataArray_three.get(0).getMeasuredate().equals(dataArray_three.get(1).getMeasuredate())) {
				startTime = TimeUtils.String2Stamp(mainDataList.getMeasuredate());
			}else {
				startTime = TimeUtils
						.String2Stamp(mainDataList.getMeasuredate()) + AppUtil.parseLong(mainDataList.getMeasureData()) * 60;
			}

			for (int i = 0; i < sleepTime.length; i++) {
				if (endTime.equals(childrendateFour.get(i))) {
					String measuretype = mainDataList.getMeasuretype();
					// TurnOverTimes keeps the latest time, in seconds, of any record on that day,
					// and it becomes the date of that day's Sleep entry.
					if (TurnOverTimes[i] < startTime)
						TurnOverTimes[i] = startTime;
					if (measuretype.equals("TURN OVER")) {
							// A TURN OVER value of at most two characters that parses to a
							// non-zero number sets the wake-up count directly; any other value
							// adds one.
							int temp1 = AppUtil.parse(mainDataList.getMeasureData());
							if (mainDataList.getMeasureData().length() <=2 && temp1 != 0 ){
								wakeupTimes[i] = Integer.valueOf(mainDataList.getMeasureData());
							}else {
								wakeupTimes[i]++;
							}

					} else {
						//睡觉总时间
						int temp;
						temp = AppUtil.parse(mainDataList.getMeasureData());
						// Light and deep sleep values are added to both the total and their own
						// sum. Other non-turn-over types add only to the total.
						sleepTime[i] += temp;
						if (measuretype.equals("SLEEP LIGHT")){
							lightSleepTime[i] += temp;
						}
						else if(measuretype.equals("SLEEP DEEP"))
						{
							deepSleepTime[i] += temp;
						}
					}
				}
			}

		}
		MainDataList data = null;
		// Adds one Sleep entry for every day in childrendateFour, whether or not any record
		// matched it. The stamp is scaled by 1000 for stamp2String, and the total is formatted
		// with secToTime.
		for (int i = 0; i < sleepTime.length; i++) {
			data = new MainDataList();
			data.setMeasuretype("Sleep");
			data.setMeasuredate(TimeUtils.stamp2String(TurnOverTimes[i] * 1000));
			data.setMeasureData(TimeUtils.secToTime(sleepTime[i]));
			listAlls.add(data);
		}
		setDateSleepMap(childrendateFour,sleepTime,deepSleepTime,lightSleepTime,wakeupTimes);
	}
	/**
	 * Same per-day summary as dealWithSleep20170826, but it takes the grouped segments, so each
	 * segment is assigned to a day by the end day of its last record.
	 */
	private void dealWithSleep20170826s(List<List<MainDataList>> dataArray, ArrayList<String> childrendateFour) throws ParseException {
		if (childrendateFour == null || childrendateFour.size() == 0) {
			return;
		}
		//数组后面放值，大小跟随childrendateFour的
		int[] sleepTime = new int[childrendateFour.size()];
		int[] deepSleepTime = new int[sleepTime.length];
		int[] lightSleepTime = new int[sleepTime.length];
		long[] TurnOverTimes = new long[sleepTime.length];
		int[] wakeupTimes = new int[sleepTime.length];
		for (int index=0;index<dataArray.size();index++){
			List<MainDataList> mainDataArray = dataArray.get(index);
			String endTime = mainDataArray.get(mainDataArray.size()-1).getEndSleepTime();
			for (int m = 0; m < mainDataArray.size(); m++) {
				MainDataList mainDataList = mainDataArray.get(m);
				// Here the time is the record's plain start, and only non-turn-over records move
				// the day's latest time.
				long startTime = 0;
				startTime = TimeUtils.String2Stamp(mainDataList.getMeasuredate());
				for (int i = 0; i < sleepTime.length; i++) {
					if (endTime.equals(childrendateFour.get(i))){
						String measuretype = mainDataList.getMeasuretype();
						if (measuretype.equals("TURN OVER")) {
							// A TURN OVER value of at most two characters sets the wake-up count,
							// even when it is zero; longer values add one.
							if (mainDataList.getMeasureData().length() <=2){
								wakeupTimes[i] = Integer.valueOf(mainDataList.getMeasureData());
							}else {
								wakeupTimes[i]++;
							}
						}else{
							//睡觉总时间
							int temp;
							temp = AppUtil.parse(mainDataList.getMeasureData());
							sleepTime[i] += temp;
							if (TurnOverTimes[i]<startTime)
								TurnOverTimes[i] = startTime;
							if (measuretype.equals("SLEEP LIGHT")){
								lightSleepTime[i] += temp;
							}
							else if(measuretype.equals("SLEEP DEEP"))
							{
								deepSleepTime[i] += temp;
							}
						}
					}
				}
			}
		}

		MainDataList data = null;
		for (int i=0;i<sleepTime.length;i++){
			data = new MainDataList();
			data.setMeasuretype("Sleep");
			// Days with no matching time or a zero total get no Sleep entry in this variant, but
			// their zeros are still written to the sleep map below.
			if (TurnOverTimes[i] == 0 || sleepTime[i] == 0){
				continue;
			} else {
				data.setMeasuredate(TimeUtils.stamp2String(TurnOverTimes[i] * 1000));
				data.setMeasureData(TimeUtils.secToTime(sleepTime[i]));
				listAlls.add(data);
			}
		}
		Log.d("taggar","dealWithSleep20170826_dashboard: "+childrendateFour+"=="+sleepTime+"=="+deepSleepTime+"=="+lightSleepTime);
		setDateSleepMap(childrendateFour,sleepTime,deepSleepTime,lightSleepTime,wakeupTimes);
	}
}
