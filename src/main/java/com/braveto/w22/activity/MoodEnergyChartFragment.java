/*
 * Shows one day's hourly mood and fatigue results as two lines on one chart, with an icon for the
 * newest level of each. A day is chosen with the arrows or the date picker. The start of that day,
 * and an end time read back from the date label, go to getData, which runs both requests on a
 * worker thread and stores the JSON replies in fields. A handler built in getData then runs
 * upDateUi on the main thread, which parses both replies into entries that share the xBase offset
 * and either draws them or clears the chart. When the arguments ask for it, today's data is
 * fetched again a few times after the view is created.
 */
package com.braveto.w22.activity;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.EntryXComparator;
import com.github.mikephil.charting.utils.Utils;
import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.fragment.newreportui.MyMarkerView;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.XaxisFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own chart, click and date-set listener, so one instance handles every control wired
 * in initView and initChart.
 */
public class MoodEnergyChartFragment extends Fragment implements
		OnChartValueSelectedListener, View.OnClickListener,
		DatePickerDialog.OnDateSetListener {
	private Button btn_share, btn_measurenow, moreInfo;
	private ImageButton imgLeftarrow;
	private ImageButton imgRightarrow;
	private LineChart mChart;
	/**
	 * Starts at -1 and is changed only by paresStatus; while it equals 2, upDateUi skips parsing
	 * and shows the empty chart.
	 */
	private int status = -1;
	/**
	 * Raw JSON replies written by the worker thread in getSelectedMoodEnergyData and read on the
	 * main thread by upDateUi after the handler message arrives.
	 */
	private String hrvDayJsonMood, hrvDayJsonFatigue;
	/**
	 * Start of the selected day in milliseconds; it holds the current time until an arrow or the
	 * picker sets it, and the right arrow compares it against today.
	 */
	private long currentstartSelection = new Date().getTime();
	/**
	 * Level of the newest fatigue or mood reading (25, 50 or 75), set while parsing; it keeps its
	 * prior value when the newest level is none of the known strings.
	 */
	private int upFatigue = 0;
	private int upMood = 0;
	private DatePickerDialog datePickerDialog;
	private Handler handler;

	private TextView txtdateTimeSeletion;
	private ImageView datepickerImg;
	private LinearLayout meLinearlayout;
	private AppCompatImageView energy_energtic, energy_low, energy_verytired,
			mood_anx, mood_calm, mood_low;
	/**
	 * Per-hour counts, one slot for each hour of the day; caculateFatigue and caculateMood read
	 * them to fill the matching TrueData arrays.
	 */
	private int fatigueNormal[] = new int[24];
	private int fatigueTired[] = new int[24];
	private int fatigueVeryTired[] = new int[24];
	private int moodCalm[] = new int[24];
	private int moodExcitement[] = new int[24];
	private int moodLow[] = new int[24];

	/**
	 * Winning level per hour; an hour whose three counts are all zero keeps its previous value.
	 */
	private float fatigueTrueData[] = new float[24];
	private float moodTrueData[] = new float[24];

	private float emptyEnergyData[] = new float[24];

	private float emptyMoodTrueData[] = new float[24];

	private int mColors[] = new int[] {
			ColorTemplate.VORDIPLOM_COLORS[0],
			ColorTemplate.VORDIPLOM_COLORS[1] };
	/**
	 * Drives the auto-refresh runnable; its callbacks are removed in onDestroyView.
	 */
	private Handler rHandler;
	private boolean refresh;
	/**
	 * Mood reply of the last fetch; a refresh whose mood reply equals it leaves the screen
	 * untouched.
	 */
	private String last_response;
	// Timestamp subtracted from x values before they are stored as floats. The mood data sets it
	// and the fatigue data shares it.
	private long xBase;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup viewgroup,
			@Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_moodenergy, null, false);
		// Only schedules work; the first run comes 3 s later, after the views exist.
		setAutoRefresh();
		initView(v);
		initDatePicker();
		// Needs both the label from initView and the dialog from initDatePicker; the label text it
		// writes is what selectedEndDate later parses.
		setEndDateStr(new Date());
		return v;
	}

	/**
	 * Number of auto-refresh runs so far.
	 */
	int count;

	private void setAutoRefresh() {
		rHandler = new Handler();
		Bundle bundle = getArguments();
		if (bundle != null) {
			refresh = bundle.getBoolean("refresh");
			if (refresh) {
				rHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Refetches only when the shown day ends at or after today's midnight, so
						// an older day picked in the meantime is not replaced by today's data.
						if (selectedEndDate() >= setStartTodayDate())
							LoadTodayData(true);
						// count is checked before it is incremented, so runs happen at 3, 6, 9 and
						// 12 seconds: the runs with count 0, 1 and 2 each post another, the run
						// with count 3 posts none.
						if (count < 3) {
							rHandler.postDelayed(this, 3000);// every 3 second
																// send message
																// to get data
						}
						count++;
					}
				}, 3000);// 3000ms delay for first call
			}
		}
	}

	@Override
	public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		// The chart must exist before the fetch, since the handler draws into mChart.
		initChart(v);
		LoadTodayData();
		mChart.animateX(2500);

	}

	private void initView(View v) {
		meLinearlayout = (LinearLayout) v.findViewById(R.id.me_root);
		moreInfo = (Button) v.findViewById(R.id.btn_moreinfo_me);
		btn_measurenow = (Button) v.findViewById(R.id.btn_measurenow_me);
		btn_share = (Button) v.findViewById(R.id.btn_share_me);
		imgLeftarrow = (ImageButton) v.findViewById(R.id.img_leftarrow_me);
		imgRightarrow = (ImageButton) v.findViewById(R.id.img_rightarrow_me);
		txtdateTimeSeletion = (TextView) v.findViewById(R.id.txt_date_time_me);
		datepickerImg = (ImageView) v.findViewById(R.id.me_datepicker);
		moreInfo.setOnClickListener(this);
		btn_measurenow.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		imgLeftarrow.setOnClickListener(this);
		imgRightarrow.setOnClickListener(this);
		datepickerImg.setOnClickListener(this);
		energy_energtic = (AppCompatImageView) v
				.findViewById(R.id.img_rightarrow_energy_energtic);
		energy_low = (AppCompatImageView) v
				.findViewById(R.id.img_rightarrow_energy_low);
		energy_verytired = (AppCompatImageView) v
				.findViewById(R.id.img_rightarrow_energy_verytired);

		mood_anx = (AppCompatImageView) v
				.findViewById(R.id.img_rightarrow_mood_anx);
		mood_calm = (AppCompatImageView) v
				.findViewById(R.id.img_rightarrow_mood_calm);
		mood_low = (AppCompatImageView) v
				.findViewById(R.id.img_rightarrow_mood_low);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_leftarrow_me:
			incrementOrDecrement(false);
			break;
		case R.id.img_rightarrow_me:
			// Today is compared with the selected day by the activity's comparator; the day moves
			// forward only when it returns exactly 1.
			Date currentdate = new Date(currentstartSelection);
			Date date = new Date();
			if (((NewReportActivity) getActivity()).byDayComparator()
					.compare(date, currentdate) == 1) {
				incrementOrDecrement(true);
			} else {
				Toast.makeText(getActivity(), "You cannot select future DATE",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.me_datepicker:
			datePickerDialog.show();
			break;
		case R.id.btn_measurenow_me:
			// Measuring starts only while GlobalData reports a connection; otherwise the tap does
			// nothing.
			if (GlobalData.status_Connected) {
				((NewReportActivity) getActivity()).startMeasureMFInit();
				((NewReportActivity) getActivity()).startMeasureALLInit();
				((NewReportActivity) getActivity()).goToMeasureNow(
						getActivity(), 5);
			}
			break;
		case R.id.btn_moreinfo_me:
			((NewReportActivity) getActivity()).goTOMoreinfo(getActivity(), 5);
			break;
		case R.id.btn_share_me:
			((NewReportActivity) getActivity()).sharePicture(meLinearlayout,
					getActivity());
			break;
		default:
			break;
		}
	}

	private void setEndDateStr(Date date) {

		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy",
				Locale.getDefault());
		// Formatted in the default locale; selectedEndDate parses this same text back with the
		// same pattern and locale, so the two must change together.
		String startDate = dateFormat.format(date);
		txtdateTimeSeletion.setText(startDate);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Keeps the picker dialog on the shown day for the next time it opens.
		datePickerDialog.updateDate(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

	}

	private void initChart(View v) {

		mChart = (LineChart) v.findViewById(R.id.me_chart);
		mChart.setOnChartValueSelectedListener(this);

		mChart.setDrawGridBackground(false);
		mChart.getDescription().setEnabled(false);
		mChart.setDrawBorders(false);
		// Only the left y axis is shown; the x axis sits at the bottom and takes its labels from
		// the XaxisFormatter set in setMoodEnergyGraph.
		mChart.getAxisLeft().setEnabled(true);
		mChart.getAxisRight().setEnabled(false);
		mChart.getAxisRight().setDrawAxisLine(false);
		mChart.getAxisRight().setDrawGridLines(false);
		mChart.getXAxis().setDrawAxisLine(true);
		mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		mChart.getXAxis().setDrawGridLines(true);
		mChart.setExtraRightOffset(20);
		mChart.setTouchEnabled(true);
		mChart.setDragEnabled(true);
		mChart.setScaleEnabled(true);
		mChart.setPinchZoom(false);
		// Marker shown over a tapped point, tied to this chart through setChartView.
		MyMarkerView mv = new MyMarkerView(getActivity(),
				R.layout.custom_marker_view);
		mv.setChartView(mChart);
		mChart.setMarker(mv);

		Legend l = mChart.getLegend();
		l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
		l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
		l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
		l.setDrawInside(false);

	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		Log.i("DATEPICKER", year + " " + monthOfYear + " " + dayOfMonth);
		Calendar calendar = Calendar.getInstance();
		// Local midnight of the chosen day; comparing it against now lets today pass while any
		// later day is refused with a toast.
		calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
		Date selectedDate = calendar.getTime();
		if (selectedDate.getTime() > (new Date().getTime())) {
			UIToastUtil.setMRLongToast(getActivity(),
					getString(R.string.selected_date_not_allowed));
		} else {
			currentstartSelection = calendar.getTime().getTime();
			// The label is updated first because incrementDecrementdata reads the end time back
			// from it.
			setEndDateStr(calendar.getTime());
			incrementDecrementdata();
		}

	}

	private void LoadTodayData() {
		LoadTodayData(false);
	}

	private void LoadTodayData(boolean refresh) {
		// Today, from local midnight to 23:59:59.
		getData(refresh, setStartTodayDate(), setEndTodayDate());

	}

	private long setStartTodayDate() {
		long todayDate = 0L;
		Calendar todayDateCal = Calendar.getInstance();
		todayDateCal.setTime(new Date());
		todayDateCal.set(Calendar.MILLISECOND, 0);
		todayDateCal.set(Calendar.SECOND, 0);
		todayDateCal.set(Calendar.MINUTE, 0);
		todayDateCal.set(Calendar.HOUR_OF_DAY, 0);
		Date todaydate = todayDateCal.getTime();
		todayDate = todaydate.getTime();
		return todayDate;
	}

	private long setEndTodayDate() {
		long todayDate = 0L;
		Calendar todayDateCal = Calendar.getInstance();
		todayDateCal.setTime(new Date());
		todayDateCal.set(Calendar.SECOND, 59);
		todayDateCal.set(Calendar.MINUTE, 59);
		todayDateCal.set(Calendar.HOUR_OF_DAY, 23);
		Date todaydate = todayDateCal.getTime();
		todayDate = todaydate.getTime();
		return todayDate;
	}

	/**
	 * Gets the end of the shown day by parsing the date label and moving it to 23:59:59; if the
	 * text cannot be parsed, the calendar keeps the current time and that value is returned.
	 */
	private long selectedEndDate() {
		String selectedString = txtdateTimeSeletion.getText().toString();
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy",
				Locale.getDefault());

		long endtime = 0L;
		Calendar selectedCal = Calendar.getInstance();

		try {
			selectedCal.setTime(sdf.parse(selectedString));
			selectedCal.set(Calendar.SECOND, 59);
			selectedCal.set(Calendar.MINUTE, 59);
			selectedCal.set(Calendar.HOUR_OF_DAY, 23);

		} catch (ParseException e) {
			Log.d("selectedStartDate", e.getMessage());
		}

		endtime = selectedCal.getTimeInMillis();

		return endtime;
	}

	/**
	 * Passes the current selection through a Calendar without changing it, then fetches from the
	 * start of the selected day to the end time parsed from the label.
	 */
	private void incrementDecrementdata() {
		Calendar calendar = Calendar.getInstance();
		Date current = new Date();
		current.setTime(currentstartSelection);
		calendar.setTime(current);
		currentstartSelection = calendar.getTimeInMillis();
		getData(false, currentstartSelection, selectedEndDate());

	}

	/**
	 * Moves the selection by one day with Calendar.add, which rolls over months and years (going
	 * back from the 1st gives the last day of the previous month), then clears the time to
	 * midnight.
	 */
	private void incrementOrDecrement(boolean increment) {
		Calendar calendar = Calendar.getInstance();
		Date current = new Date();
		current.setTime(currentstartSelection);
		calendar.setTime(current);
		if (increment) {
			calendar.add(Calendar.DATE, 1);
		} else {
			calendar.add(Calendar.DATE, -1);
		}
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		currentstartSelection = calendar.getTimeInMillis();
		// The label is set first, since incrementDecrementdata derives the end time from it.
		setEndDateStr(calendar.getTime());
		incrementDecrementdata();

	}

	private void initDatePicker() {
		// Built with a fixed initial date and moved to today right after; setEndDateStr keeps it
		// in step with the selection afterwards.
		datePickerDialog = new DatePickerDialog(getActivity(),
				R.style.report_datepicker, this, 1990, 1, 1);
		Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		calendar.setTime(date);
		datePickerDialog.updateDate(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	private void getData(final boolean refresh, final long starttime,
			final long endtime) {
		// Each call replaces the handler field, and the worker started below posts to whichever
		// handler the field holds when it finishes. Message 1001 redraws the chart if the fragment
		// is still attached; 1003 hides all six level icons.
		handler = new MyHandler(getActivity()) {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1001:
					if (isAdded()) {
						upDateUi(true);
					}
					break;
				case 1003:
					energyImgReset();
					moodImgReset();
					break;
				default:
					break;
				}

			}
		};
		// A normal load hides the icons at once; a refresh leaves them in place until a changed
		// reply arrives, so an unchanged reply keeps the screen as it is.
		if (!refresh) {
			energyImgReset();
			moodImgReset();
		}
		// The network calls run off the main thread, and their results come back through the
		// handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				getSelectedMoodEnergyData(refresh, starttime, endtime);

			}
		}).start();

	}

	/**
	 * Unlike setEmtyGraph, this leaves the level icons as they are.
	 */
	private void setChartNoData() {
		mChart.setNoDataText(getString(R.string.no_data_for_date));
		mChart.clear();
	}

	/**
	 * Runs on the worker thread. It sends the user id, the time range, and the default zone's raw
	 * and DST offsets in milliseconds, grouped by hour, stores both replies, then signals the
	 * handler.
	 */
	private void getSelectedMoodEnergyData(boolean refresh, final long starttime,
			long endtime) {
		// Used only by the second branch below.
		List<NameValuePair> params = new ArrayList<>();
		String userId = PrefUtils.getString(getActivity(), "User_Info_UserId",
				"");
		long timeZone = TimeZone.getDefault().getRawOffset();
		// getDSTSavings gives the zone's DST amount whether or not DST is in effect during the
		// range.
		long timeDST = TimeZone.getDefault().getDSTSavings();
		params.add(new BasicNameValuePair("groupType", "hour"));
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("begingTimestamp", String.valueOf(starttime)));
		params.add(new BasicNameValuePair("endTimestamp", String.valueOf(endtime)));
		params.add(new BasicNameValuePair("time_zone", String.valueOf(timeZone)));
		params.add(new BasicNameValuePair("time_dst", String.valueOf(timeDST)));

		if ("php".equals("php")) {
			// Keys and values are paired by position: userId, begingTimestamp, endTimestamp,
			// time_zone, time_dst, groupType.
			Map<String, String> statsInfo = NetWorkAccessTools.getParameterMap(
					new String[] { "userId", "begingTimestamp", "endTimestamp",
							"time_zone", "time_dst", "groupType" }, userId,
					String.valueOf(starttime), String.valueOf(endtime),
					String.valueOf(timeZone), String.valueOf(timeDST), "hour");
			hrvDayJsonMood = RestHelper.getInstance().postCall(getActivity(),
					HttpUtil.getPHPUrlWithAction(""), statsInfo);
			hrvDayJsonFatigue = RestHelper.getInstance().postCall(getActivity(),
					HttpUtil.getPHPUrlWithAction(""), statsInfo);
		} else {
			hrvDayJsonMood = HttpUrlRequest.getInstance().queryAllFriendsData1(
					getActivity(), params,
					"findMoodStatisticsByGroupType.action");
			hrvDayJsonFatigue = HttpUrlRequest
					.getInstance()
					.queryAllFriendsData1(getActivity(), params,
							"findFatigueStatisticsByGroupType.action");
		}

		if (refresh) {
			// An unchanged mood reply ends the refresh with no message, so nothing is redrawn.
			if (!TextUtils.isEmpty(last_response)
					&& last_response.equals(hrvDayJsonMood)) {
				return;
			}
			last_response = hrvDayJsonMood;
			// Sent before 1001 on the same handler, so the icons are hidden before upDateUi shows
			// the newest ones.
			handler.sendEmptyMessage(1003);
			// A null fatigue reply sends no redraw, which leaves the previous chart on screen.
			if (hrvDayJsonFatigue != null) {
				handler.sendEmptyMessage(1001);
			}
		} else {
			last_response = hrvDayJsonMood;
			if (hrvDayJsonFatigue != null) {
				handler.sendEmptyMessage(1001);
			}
		}
	}

	/**
	 * Parses mood before fatigue because paresJsonMood sets xBase, which the fatigue entries are
	 * then shifted by.
	 */
	private void upDateUi(boolean get) {
		ArrayList<Entry> yValEnergy = null;
		ArrayList<Entry> yVal = null;

		if ((hrvDayJsonMood != null) && (status != 2)) {
			yVal = paresJsonMood(hrvDayJsonMood);
		}
		if ((hrvDayJsonFatigue != null) && (status != 2)) {
			yValEnergy = paresJsonFatigue(hrvDayJsonFatigue);
		}

		// Both series need at least one entry; a missing or empty one, including one emptied by a
		// parse failure, clears the chart and hides all icons.
		if ((yVal != null) && (yValEnergy != null) && (yVal.size() > 0)
				&& (yValEnergy.size() > 0)) {
			setMoodEnergyGraph(yVal, yValEnergy);
		} else {
			setEmtyGraph();
		}

		// Marks the first run as done after the first redraw.
		if (PrefUtils.getBoolean(getActivity(), "firstTimeRun",
				true)) {
			PrefUtils.setBoolean(getActivity(), "firstTimeRun",
					false);
		}

	}

	private void setEmtyGraph() {
		mChart.setNoDataText(getString(R.string.no_data_for_date));
		mChart.clear();
		energy_low.setVisibility(View.INVISIBLE);
		energy_energtic.setVisibility(View.INVISIBLE);
		energy_verytired.setVisibility(View.INVISIBLE);
		mood_calm.setVisibility(View.INVISIBLE);
		mood_anx.setVisibility(View.INVISIBLE);
		mood_low.setVisibility(View.INVISIBLE);
	}

	private void setMoodEnergyGraph(ArrayList<Entry> yVal,
			ArrayList<Entry> yValEnergy) {

		mChart.resetTracking();
		ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
		float moodX = yVal.get(0).getX();
		float energyX = yValEnergy.get(0).getX();
		// Takes the larger of the two first x values; for example, mood starting at 0 and energy
		// at 3600 gives 3600. Both sets are then shifted left by that amount, so the
		// later-starting series begins at 0.
		float minX = moodX < energyX ? energyX : moodX;
		dataSets.add(getLineDataSet(yVal, true, minX));
		dataSets.add(getLineDataSet(yValEnergy, false, minX));

		LineData data = new LineData(dataSets);
		// The formatter receives the x value that chart position 0 stands for, which is xBase plus
		// the shift.
		mChart.getXAxis().setValueFormatter(new XaxisFormatter(xBase + (double) minX));
		mChart.setData(data);
		mChart.invalidate();

	}

	///
	/// Get Line data
	///
	public LineDataSet getLineDataSet(ArrayList<Entry> yVal, boolean isMood,
			float minX) {
		LineDataSet set1;

		// Shifts each entry's x in place; these are the same objects the parser returned, so
		// calling this twice on one list would shift them twice.
		for (int i = 0; i < yVal.size(); i++) {
			Entry cEntry = yVal.get(i);
			cEntry.setX(cEntry.getX() - minX);
			yVal.set(i, cEntry);
		}

		// A single point gets a fixed range of 3600 either side of it (x 0 gives -3600 to 3600);
		// otherwise the range follows the data. The energy call runs second, so its choice is the
		// one that stays on the shared axis.
		if (yVal.size() == 1) {
			mChart.getXAxis().setAxisMinimum(yVal.get(0).getX() - 3600);
			mChart.getXAxis().setAxisMaximum(yVal.get(0).getX() + 3600);
		} else {
			mChart.getXAxis().resetAxisMinimum();
			mChart.getXAxis().resetAxisMaximum();
		}

		if (isMood) {

			set1 = new LineDataSet(yVal,
					getString(R.string.text_share_mood_uint));
		} else {
			set1 = new LineDataSet(yVal,
					getString(R.string.text_share_fatigue_uint));
		}
		set1.setDrawValues(false);
		set1.setLineWidth(2.5f);
		set1.setCircleRadius(4f);
		// These later calls win, so lines are drawn 1 wide with radius-3 circles.
		set1.setLineWidth(1f);
		set1.setCircleRadius(3f);
		set1.setDrawCircleHole(false);
		set1.setValueTextSize(9f);
		set1.setDrawFilled(true);
		set1.setFormLineWidth(1f);
		set1.setFormLineDashEffect(new DashPathEffect(new float[] { 10f, 5f },
				0f));
		set1.setFormSize(15.f);

		// From API 18 the fill is a gradient drawable; below that it is plain black.
		if (Utils.getSDKInt() >= 18) {
			Drawable drawable = ContextCompat.getDrawable(getActivity(),
					R.drawable.fade_red);
			set1.setFillDrawable(drawable);
		} else {
			set1.setFillColor(Color.BLACK);
		}

		// Mood and energy sets differ only by label and line color.
		if (isMood) {
			set1.setColor(getActivity().getResources().getColor(
					R.color.graph_green_light));
			set1.setCircleColor(getActivity().getResources().getColor(
					R.color.graph_green_light));
		} else {
			set1.setColor(getActivity().getResources().getColor(
					R.color.graph_green));
			set1.setCircleColor(getActivity().getResources().getColor(
					R.color.graph_green));
		}
		return set1;
	}

	/**
	 * Reads the newest mood level to show its icon, then turns each hourly item of info into one
	 * point: x is measuredateTimestamp minus xBase, and y is the winning level from sortLevelMood.
	 */
	private ArrayList<Entry> paresJsonMood(String jsonDate) {
		ArrayList<Entry> values = new ArrayList<Entry>();
		try {
			JSONObject jsonObject = new JSONObject(jsonDate);
			String level;
			// A missing newestMood or info key throws and ends the parse; the catch then returns
			// whatever points were added before, possibly unsorted.
			JSONObject lastat = jsonObject.getJSONObject("newestMood");
			level = lastat.getString("measureData");
			Log.e("into", "----->" + level);
			if ("Calm".equals(level)) {
				upMood = 50;
				mood_calm.setVisibility(View.VISIBLE);
			} else if ("Depression".equals(level)) {
				upMood = 25;
				mood_low.setVisibility(View.VISIBLE);
			} else if ("Excitement".equals(level)) {
				upMood = 75;
				mood_anx.setVisibility(View.VISIBLE);
			}
			JSONArray jsonArray = jsonObject.getJSONArray("info");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject objec = jsonArray.getJSONObject(i);
				long key = objec.getLong("measuredateTimestamp");
				int calmCount = objec.getInt("calmCount");
				int depressionCount = objec.getInt("depressionCount");
				int excitementCount = objec.getInt("excitementCount");
				int levelCount = sortLevelMood(calmCount, depressionCount,
						excitementCount);
				if (i == 0) {
					// The first item's timestamp becomes xBase, so its point sits at x 0 and later
					// values stay small enough for a float. Multiplying key by 1000 and converting
					// to seconds gives key back, so 7200 gives 7200.
					xBase = TimeUnit.MILLISECONDS.toSeconds(key * 1000);
				}
				values.add(new Entry(TimeUnit.MILLISECONDS.toSeconds(key * 1000) - xBase, levelCount));
			}

			// The chart needs entries in ascending x, and the items are not assumed to arrive in
			// order.
			Collections.sort(values, new EntryXComparator());
		} catch (Exception e) {
			e.printStackTrace();
			LoggingManager.getInstance().log(e);
		}
		return values;

	}

	private void moodImgReset() {
		mood_calm.setVisibility(View.INVISIBLE);
		;
		mood_low.setVisibility(View.INVISIBLE);
		;
		mood_anx.setVisibility(View.INVISIBLE);
		;
	}

	/**
	 * Same shape as paresJsonMood but for fatigue, except that it reuses the xBase set by the mood
	 * parse instead of setting its own, so both series share one time origin.
	 */
	private ArrayList<Entry> paresJsonFatigue(String jsonDate) {
		ArrayList<Entry> values = new ArrayList<Entry>();
		try {
			JSONObject jsonObject = new JSONObject(jsonDate);
			String level;
			JSONObject lastat = jsonObject.getJSONObject("newestFatigue");
			level = lastat.getString("measureData");

			// The newest level maps Normal to 25, Tired to 50 and Very tired to 75; any other
			// string shows no icon.
			if ("Tired".equals(level)) {
				upFatigue = 50;
				energy_low.setVisibility(View.VISIBLE);
			} else if ("Normal".equals(level)) {
				upFatigue = 25;
				energy_energtic.setVisibility(View.VISIBLE);
			} else if ("Very tired".equals(level)) {
				upFatigue = 75;
				energy_verytired.setVisibility(View.VISIBLE);
			}
			JSONArray jsonArray = jsonObject.getJSONArray("info");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject objec = jsonArray.getJSONObject(i);
				long key = objec.getLong("measuredateTimestamp");
				int normalCount = objec.getInt("normalCount");
				int tiredCount = objec.getInt("tiredCount");
				int veryTiredCount = objec.getInt("veryTiredCount");
				// Passed in the order tired, normal, very tired, these get levels 50, 75 and 25 in
				// sortLevel.
				int levelCount = sortLevel(tiredCount, normalCount,
						veryTiredCount);
				values.add(new Entry(TimeUnit.MILLISECONDS.toSeconds(key * 1000) - xBase, levelCount));
			}
			Collections.sort(values, new EntryXComparator());
		} catch (Exception e) {
			e.printStackTrace();
			LoggingManager.getInstance().log(e);
		}
		return values;

	}

	private void energyImgReset() {
		energy_low.setVisibility(View.INVISIBLE);
		;
		energy_energtic.setVisibility(View.INVISIBLE);
		;
		energy_verytired.setVisibility(View.INVISIBLE);
		;
	}

	// returns the level whose count is the highest
	private int sortLevel(int A, int B, int C) {
		StructHrv hrva = new StructHrv();
		StructHrv hrvb = new StructHrv();
		StructHrv hrvc = new StructHrv();
		hrva.level = 50;
		hrva.count = A;
		hrvb.level = 75;
		hrvb.count = B;
		hrvc.level = 25;
		hrvc.count = C;
		List<StructHrv> llist = new ArrayList<StructHrv>();
		llist.add(hrva);
		llist.add(hrvb);
		llist.add(hrvc);
		// Sorts by count, highest first. Collections.sort is stable, so on a tie the earlier
		// argument wins: counts 2, 5, 5 order B, C, A and return 75. All-zero counts return A's
		// level, 50.
		Collections.sort(llist, new Comparator<StructHrv>() {
			@Override
			public int compare(StructHrv lhs, StructHrv rhs) {
				return (rhs.count).compareTo(lhs.count);
			}

		});
		return llist.get(0).level;
	}

	// returns the level whose count is the highest
	private int sortLevelMood(int A, int B, int C) {
		StructHrv hrva = new StructHrv();
		StructHrv hrvb = new StructHrv();
		StructHrv hrvc = new StructHrv();
		// Calm, depression and excitement counts map to 75, 50 and 25; ties go to the earlier
		// argument, so all-zero counts give 75.
		hrva.level = 75;
		hrva.count = A;
		hrvb.level = 50;
		hrvb.count = B;
		hrvc.level = 25;
		hrvc.count = C;
		List<StructHrv> llist = new ArrayList<StructHrv>();
		llist.add(hrva);
		llist.add(hrvb);
		llist.add(hrvc);
		Collections.sort(llist, new Comparator<StructHrv>() {
			@Override
			public int compare(StructHrv lhs, StructHrv rhs) {
				return (rhs.count).compareTo(lhs.count);
			}

		});
		return llist.get(0).level;
	}

	/**
	 * Pairs a level with its count; count is an Integer so the comparator can call compareTo on
	 * it.
	 */
	private static class StructHrv {
		int level;
		Integer count;
	}

	/**
	 * Fills fatigueTrueData hour by hour from the count arrays; an hour with no counts is left as
	 * it was.
	 */
	private void caculateFatigue() {
		for (int i = 0; i < 24; i++) {
			if ((fatigueTired[i] == 0) && (fatigueNormal[i] == 0)
					&& (fatigueVeryTired[i] == 0)) {

			} else {
				fatigueTrueData[i] = sortLevel(fatigueTired[i],
						fatigueNormal[i], fatigueVeryTired[i]);
			}
		}
	}

	private void caculateMood() {
		for (int i = 0; i < 24; i++) {
			if ((moodCalm[i] == 0) && (moodLow[i] == 0)
					&& (moodExcitement[i] == 0)) {

			} else {
				moodTrueData[i] = sortLevelMood(moodCalm[i], moodLow[i],
						moodExcitement[i]);
			}
		}
	}

	/**
	 * Reads statusCode into status; on any parse error, status keeps its prior value.
	 */
	private void paresStatus(String jsonDate) {
		try {
			JSONObject jsonObject = new JSONObject(jsonDate);
			status = jsonObject.getInt("statusCode");
		} catch (Exception e) {
			LoggingManager.getInstance().log(
					"MOOD-Energy-paresStatus" + e.getMessage());
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Stops pending auto-refresh runs so none fires against a destroyed view.
		rHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onValueSelected(Entry e, Highlight h) {
		// Logs only; x here is the shifted chart value, not the absolute timestamp.
		Log.i("VAL SELECTED", "Value: " + e.getY() + ", xIndex: " + e.getX()
				+ ", DataSet index: " + h.getDataSetIndex());
	}

	@Override
	public void onNothingSelected() {
	}

}
