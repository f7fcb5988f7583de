/*
 * Shows a sleep report in daily, weekly or monthly form: the spinner picks the mode, and the
 * arrows and date picker move a per-mode anchor (a day, a week start or a month start plus page
 * counters). Each move goes through loadSelectedData, which fetches the matching report on a
 * background thread, keeps the raw JSON in one of three fields and posts message 1001. The
 * main-thread handler then parses whichever JSON is set for the visible chart and fills the chart
 * view and the hour/minute text fields. A lock and a generation counter keep a fetch from
 * overwriting the JSON fields while the handler parses them, and let queued stale fetches drop
 * out.
 */
package com.braveto.w22.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.constant.SleepDayCount;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.XaxisFormatter;
import com.braveto.w22.view.Month_SleepDataView;
import com.braveto.w22.view.SleepDataView;
import com.braveto.w22.view.Week_SleepDataView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is sleep report Fragment, shows the sleep information of daily, weekly, monthly
 */
public class SleepChartFragment extends Fragment implements OnChartValueSelectedListener, View.OnClickListener,DatePickerDialog.OnDateSetListener,AdapterView.OnItemSelectedListener {
	/**
	 * Grouping for the current mode: "hour" for Daily and "day" for Weekly and Monthly;
	 * loadSelectedSleepData needs it to agree with the isDay/isWeekly/isMonthly flags. Being
	 * static, it is shared by every instance of this fragment.
	 */
	private static String groupType = "hour";
	/**
	 * Daily anchor in epoch milliseconds; arrows and the date picker set it to local midnight of
	 * the chosen day, while switching to Daily sets it to the current time.
	 */
	private long currentstartSelection = new Date().getTime();
	private LineChart mChart;
	private YAxis leftAxis;
	private XAxis xAxis;
	/**
	 * Last statusCode read from a response; it starts at -1, keeps its old value when a response
	 * is null, empty or unparsable, and a value of 2 stops the daily post and all rendering.
	 */
	private int status = -1;
	/**
	 * Raw responses for the three modes; each fetch sets its own field and nulls the other two, so
	 * initView1 parses at most the one that matches the visible chart.
	 */
	private String sleepJson, sleepWeekJson = "", sleepMonthJson = "";
	private Button btn_measurenow, btn_share, btn_sleep24;
	private ImageButton imgLeftarrow, imgRightarrow;
	private TextView txtdateTimeSeletion;
	private Date dateObj = new Date();
	/**
	 * Message code handled by the handler as a no-op; 1001 is the code that triggers rendering.
	 */
	private static final int NO_DATA_FOR_THIS_DATE = 124;
	private boolean isFirstTime = true, isDay = false, isWeekly = false, isMonthly = false;
	private AppCompatSpinner mSpinner;
	private Date currentstartWeek = new Date();
	private Date currentstartMonth = new Date();
	private DatePickerDialog datePickerDialog;
	/**
	 * Page offsets sent to the server, counting weeks or months back from the current one: 0 is
	 * the current period, and each left arrow adds 1. Fetches clamp negative values to 0.
	 */
	private int intialWeeklycounter = 0, intialMonthlycounter = 0;
	private SleepDataView mDaily_SleepDataView;
	private Week_SleepDataView mWeek_SleepDataView;
	private Month_SleepDataView mMonth_SleepDataView;
	private List<SleepDayCount.SleepDeep> deepsleep = new ArrayList<SleepDayCount.SleepDeep>();
	private List<SleepDayCount.SleepDeep> lightsleep = new ArrayList<SleepDayCount.SleepDeep>();
	private List<SleepDayCount.SleepWakeUp> wakeuptime = new ArrayList<SleepDayCount.SleepWakeUp>();
	/**
	 * Start and stop sleep times of the latest daily record, passed to the daily chart;
	 * parseDailyJson fills them only when the deep-sleep array is read.
	 */
	private String[] start2End = new String[2];
	/**
	 * Two "HH:mm" labels (sleep start and stop) cut from the daily record and given to the X-axis
	 * formatter of the line chart.
	 */
	private Vector<String> sleepTimes;
	private TextView tv_duration_hour, tv_duration_min, tv_deep_hour, tv_deep_min, tv_light_hour, tv_light_min, tv_wakeup_times;
	private String upDeepSleepTime, upLightSleepTime, upStartSleepTime, upStopSleepTime, upMeasureDuration, upSleepDuration;
	private int upWakeUpTimes;
	/**
	 * True when any day in the month exceeds 12:00 of sleep, telling the monthly chart to use a
	 * 24-hour scale.
	 */
	private boolean y_axis_24_hour_format;

	private LinearLayout sleep_linearlayout;

	private String startSleepTime, stopSleepTime, measureData, deepSleepTime, lightSleepTime;

	private int wakeUptimes;
	/**
	 * Minutes slept per weekday slot, indexed by JsonUtil.dayForWeek; replaced on each weekly
	 * parse, so days without records stay 0.
	 */
	private float[] data = new float[7];
	/**
	 * Minutes slept per day of the month, index = day - 1; replaced on each monthly parse.
	 */
	private float[] sleepSumData = new float[31];

	/**
	 * Totals in seconds from calculate_duration, shown via hour() and minutes().
	 */
	long total_sleep_duration, total_light_sleep_duration, total_deep_sleep_duration;

	private String steps_type;
	private String upDate = "--";
	/**
	 * Set when the server's "data" array is empty; each fetch clears it before its parse may set
	 * it again.
	 */
	private boolean isEmpty;
	/**
	 * Held by a fetch thread from its start until after it posts 1001, and by the handler while it
	 * parses and renders, so the JSON and parsed fields are never written and read at once.
	 */
	private final ReentrantLock fetchLock = new ReentrantLock();
	/**
	 * Incremented on each loadSelectedData call; a fetch thread compares its own number with this
	 * one after acquiring the lock.
	 */
	private volatile int fetchGeneration;

	private Button moreInfo;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


		// The view is wired before the date picker is built, and both exist before setEndDateStr,
		// which writes to the date label and the dialog.
		View view = inflater.inflate(R.layout.fragment_sleepchart, null, false);
		intiUI(view);
		initDatePicker();
		setEndDateStr(new Date());
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The three chart views are looked up before initSpinner because the spinner's selection
		// callback toggles their visibility.
		initOldDailySleepChart(view);
		initOldWeeklySleepChart(view);
		initOldMothlySleepChart(view);
		initSpinner();
		// Starts today's daily fetch directly; onItemSelected skips its first Daily selection so
		// this load is not repeated.
		LoadTodayData();
	}

	private void initDatePicker() {
		// Built with a fixed initial date and then moved to today, so the dialog opens on the
		// current day.
		datePickerDialog = new DatePickerDialog(getActivity(), R.style.report_datepicker, this, 1990, 1, 1);
		Calendar now = Calendar.getInstance();
		now.setTime(new Date());
		datePickerDialog.updateDate(now.get(Calendar.YEAR),
				now.get(Calendar.MONTH),
				now.get(Calendar.DAY_OF_MONTH));
	}

	private void initSpinner() {
		if (getActivity() != null) {
			// Spinner items come from R.array.report_array; onItemSelected compares their text
			// against "Daily", "Weekly" and "Monthly".
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.report_array, R.layout.steps_spinner_item);
			adapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
			mSpinner.setAdapter(adapter);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_moreinfo_sleep:
				((NewReportActivity) getActivity()).goTOMoreinfo(getActivity(), 7);
				break;
			case R.id.btn_share_sleep:
				((NewReportActivity) getActivity()).sharePicture(sleep_linearlayout,getActivity());
				break;

			case R.id.btn_sleep24:
				startActivity(new Intent(getActivity(), SleepExpandableActivity.class));
				break;
			case R.id.img_leftarrow_sleep:
				decrement();
				break;
			case R.id.img_rightarrow_sleep:
				Date startDate = new Date(currentstartSelection);
				Date currentstartWeek1 = new Date(currentstartWeek.getTime());
				Date currentstartMonth1 = new Date(currentstartMonth.getTime());
				Date currentDate = new Date();
				// Forward moves are allowed only when the activity's by-day comparator returns 1
				// for (now, current anchor of the mode); otherwise a toast is shown and nothing
				// reloads.
				if (steps_type.equals("Daily")) {
					if (((NewReportActivity) getActivity()).byDayComparator().compare(currentDate, (startDate)) == 1) {
						increment();
					} else {
						Toast.makeText(getActivity(), "You cannot select future DATE", Toast.LENGTH_SHORT).show();
					}
				} else if(steps_type.equals("Weekly")){
					if (((NewReportActivity) getActivity()).byDayComparator().compare(currentDate, (currentstartWeek1)) == 1)
						increment();
					else {
						Toast.makeText(getActivity(), "You cannot select future DATE", Toast.LENGTH_SHORT).show();
					}
				} else if(steps_type.equals("Monthly")){
					if (((NewReportActivity) getActivity()).byDayComparator().compare(currentDate, (currentstartMonth1)) == 1) {
						increment();
					} else {
						Toast.makeText(getActivity(), "You cannot select future DATE", Toast.LENGTH_SHORT).show();
					}
				}
				break;

			case R.id.sleep_datepicker:
				datePickerDialog.show();
				break;
		}
	}

	/**
	 * Looks up every widget, registers this fragment as the click and spinner listener, and
	 * creates the label list used by the hour chart.
	 */
	private void intiUI(View view) {
		sleepTimes = new Vector<>();
		sleep_linearlayout=(LinearLayout) view.findViewById(R.id.sleep_linearlayout);
		moreInfo = (Button) view.findViewById(R.id.btn_moreinfo_sleep);
		btn_measurenow = (Button) view.findViewById(R.id.btn_measurenow_sleep);
		btn_share = (Button) view.findViewById(R.id.btn_share_sleep);
		btn_sleep24 = (Button) view.findViewById(R.id.btn_sleep24);
		imgLeftarrow = (ImageButton) view.findViewById(R.id.img_leftarrow_sleep);
		imgRightarrow = (ImageButton) view.findViewById(R.id.img_rightarrow_sleep);

		txtdateTimeSeletion = (TextView) view.findViewById(R.id.txt_date_time_sleep);
		datepickerImg = (ImageView) view.findViewById(R.id.sleep_datepicker);

		tv_duration_hour = (TextView) view.findViewById(R.id.tv_duration_hour_day_sleepdata_hourdata);
		tv_duration_min = (TextView) view.findViewById(R.id.tv_duration_min_day_sleepdata_data);
		tv_light_hour = (TextView) view.findViewById(R.id.tv_hour_day_child_Lightdata_hourdata);
		tv_light_min = (TextView) view.findViewById(R.id.tv_min_day_child_Lightdata_data);
		tv_deep_hour = (TextView) view.findViewById(R.id.tv_hour_day_child_Deepdata_hourdata);
		tv_deep_min = (TextView) view.findViewById(R.id.tv_min_day_child_Deepdata_data);
		tv_wakeup_times = (TextView) view.findViewById(R.id.tv_day_child_Wakeupsdata_data);


		mSpinner = (AppCompatSpinner) view.findViewById(R.id.sleep_report_selector);
		layout_duration = (RelativeLayout) view.findViewById(R.id.layout_duration);
		layout_deepsleep = (RelativeLayout) view.findViewById(R.id.layout_deepsleep);
		layout_lightsleep = (RelativeLayout) view.findViewById(R.id.layout_lightsleep);
		layout_wakeup = (RelativeLayout) view.findViewById(R.id.layout_wakeup);
		// Selects position 1 before the adapter is attached by initSpinner.
		mSpinner.setSelection(1);
		mSpinner.setOnItemSelectedListener(this);
		moreInfo.setOnClickListener(this);
		btn_measurenow.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		btn_sleep24.setOnClickListener(this);
		imgLeftarrow.setOnClickListener(this);
		imgRightarrow.setOnClickListener(this);
		datepickerImg.setOnClickListener(this);
	}

	private void initOldDailySleepChart(View view) {
		mDaily_SleepDataView = (SleepDataView) view.findViewById(R.id.sleep_chart_day);
	}

	private void initOldWeeklySleepChart(View view) {
		mWeek_SleepDataView = (Week_SleepDataView) view.findViewById(R.id.sleep_chart_week);
	}

	private void initOldMothlySleepChart(View view) {
		mMonth_SleepDataView = (Month_SleepDataView) view.findViewById(R.id.sleep_chart_month);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
						  int dayOfMonth) {
		Log.i("DATEPICKER", year + " " + monthOfYear + " " + dayOfMonth);
		// Builds local midnight of the picked day; the future check compares that midnight with
		// now, so today itself passes.
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
		if (calendar.getTime().getTime() > new Date().getTime()) {
			UIToastUtil.setLongToast(getActivity(), "Selected date is not allowed");
			return;
		}
		// In Weekly or Monthly mode the week and month anchors and page counters are also moved
		// to the picked date.
		currentstartSelection = calendar.getTime().getTime();
		// The label is updated first because calculateStartEnd parses it to find the new week or
		// month start.
		setEndDateStr(calendar.getTime());
		if (isWeekly || isMonthly) {
			calculateStartEnd();
			Calendar today = Calendar.getInstance();
			// Months between today and the picked month: e.g. today in month index 2 of year Y and
			// a pick in month index 10 of Y-1 gives 1*12 + 2 - 10 = 4 pages back.
			intialMonthlycounter = (today.get(Calendar.YEAR) - year) * 12 + today.get(Calendar.MONTH) - monthOfYear;
			today.set(Calendar.DAY_OF_WEEK, today.getFirstDayOfWeek());
			// Both calendars are moved to the first day of their week so the difference is a whole
			// number of weeks apart from time-of-day and daylight-saving shifts.
			calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
			// Dividing by one week in milliseconds and rounding removes those leftovers: 14 days
			// plus 9 hours is about 2.05 and rounds to 2.
			intialWeeklycounter = Math.round((today.getTimeInMillis() - calendar.getTimeInMillis()) / (7 * 24 * 3600 * 1000f));
		}
		incrementDecrementdata();
	}

	/*
	* Load today's data
	*/
	private void LoadTodayData() {
		// Daily request for local midnight of today, with the hour/day flag set.
		loadSelectedData(setStartTodayDate(), true, false, false);
	}

	/**
	 * Set Today time start time(00:00:00)
	 *
	 * @return timeinmillis
	 */
	private long setStartTodayDate() {
		// Local midnight of the current day, with milliseconds cleared too.
		Calendar startTime = Calendar.getInstance();
		startTime.setTime(new Date());
		startTime.set(Calendar.MILLISECOND, 0);
		startTime.set(Calendar.SECOND, 0);
		startTime.set(Calendar.MINUTE, 0);
		startTime.set(Calendar.HOUR_OF_DAY, 0);
		return startTime.getTimeInMillis();
	}

	/**
	 * Set end time (23:59:59)
	 *
	 * @return timeinmillis
	 */
	private long setEndTodayDate() {
		// Milliseconds keep their current value; only seconds, minutes and hours are set.
		Calendar endTime = Calendar.getInstance();
		endTime.setTime(new Date());
		endTime.set(Calendar.SECOND, 59);
		endTime.set(Calendar.MINUTE, 59);
		endTime.set(Calendar.HOUR_OF_DAY, 23);
		return endTime.getTimeInMillis();
	}

	private void setEndDateStr(Date date) {
		// The label text is the shared record of the selected date: calculateStartEnd and
		// selectedEndDate parse it back with the same pattern and locale, so all three must change
		// together.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
		String endDateStr = simpleDateFormat.format(date);
		txtdateTimeSeletion.setText(endDateStr);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		datePickerDialog.updateDate(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	private long selectedEndDate() {
		// Reads the selected day from the label and returns 23:59:59 of that day; if parsing
		// fails, the current time is returned unchanged.
		String date = txtdateTimeSeletion.getText().toString();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
		Calendar endTime = Calendar.getInstance();
		try {
			endTime.setTime(simpleDateFormat.parse(date));
			endTime.set(Calendar.SECOND, 59);
			endTime.set(Calendar.MINUTE, 59);
			endTime.set(Calendar.HOUR_OF_DAY, 23);
		} catch (ParseException e) {
			Log.d("selectedStartDate", e.getMessage());
		}

		return endTime.getTimeInMillis();
	}


	@Override
	public void onValueSelected(Entry e, Highlight h) {

	}

	@Override
	public void onNothingSelected() {

	}

	private void setData() {

	}

	/**
	 * Reload sleep data for the current selection
	 */
	private void incrementDecrementdata() {
		// Passing currentstartSelection through a Calendar keeps the same millisecond value; the
		// reload that follows is what matters.
		Calendar st_time = Calendar.getInstance();
		Date date1 = new Date();
		date1.setTime(currentstartSelection);
		st_time.setTime(date1);
		currentstartSelection = st_time.getTimeInMillis();
		loadSelectedSleepData();
	}

	private void loadSelectedSleepData() {
		// Nothing is loaded when no mode flag is set, or when groupType and the flags disagree.
		if (groupType.equals("hour") && isDay) {
			// Every daily load through this path uses currentstartSelection.
			if (isFirstTime) {
				loadSelectedData(currentstartSelection, true, false, false);
				isFirstTime = false;
			} else {
				loadSelectedData(currentstartSelection, true, false, false);
			}

		} else if (groupType.equals("day") && isWeekly) {
			loadSelectedData(currentstartWeek.getTime(), false, true, false);
		} else if (groupType.equals("day") && isMonthly) {
			loadSelectedData(currentstartMonth.getTime(), false, false, true);
		}
	}

	/**
	 * Decrement current date time by 1 day
	 */
	private void decrement() {
		// Daily: one day back, snapped to midnight, so an anchor at the current time becomes the
		// previous day's 00:00.
		if (isDay) {
			Calendar st_time = Calendar.getInstance();
			Date date1 = new Date();
			date1.setTime(currentstartSelection);
			st_time.setTime(date1);
			st_time.add(Calendar.DAY_OF_MONTH, -1);
			st_time.set(Calendar.HOUR_OF_DAY, 0);
			st_time.set(Calendar.MINUTE, 0);
			st_time.set(Calendar.SECOND, 0);
			st_time.set(Calendar.MILLISECOND, 0);
			currentstartSelection = st_time.getTimeInMillis();
			setEndDateStr(st_time.getTime());
		} else if (isWeekly) {
			Calendar st_time = Calendar.getInstance();
			st_time.setTime(currentstartWeek);
			// Weekly: snap to the first day of the anchor's week, then go back seven days, so a
			// mid-week anchor lands on the previous week's start.
			st_time.set(Calendar.DAY_OF_WEEK, st_time.getFirstDayOfWeek());
			st_time.add(Calendar.DAY_OF_MONTH, -7);
			currentstartWeek = st_time.getTime();
			setEndDateStr(currentstartWeek);
			// One more page back from the current week, sent as the server page.
			intialWeeklycounter += 1;
		} else if (isMonthly) {
			Calendar st_time = Calendar.getInstance();
			st_time.setTime(currentstartMonth);
			// Monthly: snap to the first of the month before going back, which keeps a day such as
			// the 31st from rolling over in a shorter month.
			st_time.set(Calendar.DAY_OF_MONTH, st_time.getActualMinimum(Calendar.DAY_OF_MONTH));
			st_time.add(Calendar.MONTH, -1);
			currentstartMonth = st_time.getTime();

			setEndDateStr(currentstartMonth);
			intialMonthlycounter += 1;
		}
		incrementDecrementdata();
	}

	/**
	 * Increment current date time by 1 day
	 */
	private void increment() {
		// Mirror of decrement: moves forward one day, week or month and lowers the page counter;
		// onClick checks the date limit before calling it.
		if (isDay) {
			Calendar st_time = Calendar.getInstance();
			Date date1 = new Date();
			date1.setTime(currentstartSelection);
			st_time.setTime(date1);
			st_time.add(Calendar.DAY_OF_MONTH, 1);
			st_time.set(Calendar.HOUR_OF_DAY, 0);
			st_time.set(Calendar.MINUTE, 0);
			st_time.set(Calendar.SECOND, 0);
			st_time.set(Calendar.MILLISECOND, 0);
			currentstartSelection = st_time.getTimeInMillis();
			setEndDateStr(st_time.getTime());
		} else if (isWeekly) {
			Calendar st_time = Calendar.getInstance();
			st_time.setTime(currentstartWeek);
			st_time.set(Calendar.DAY_OF_WEEK, st_time.getFirstDayOfWeek());
			st_time.add(Calendar.DAY_OF_MONTH, 7);
			currentstartWeek = st_time.getTime();
			setEndDateStr(currentstartWeek);
			// Can reach negative values; getWeeklySleepData then requests page 0.
			intialWeeklycounter -= 1;
		} else if (isMonthly) {
			Calendar st_time = Calendar.getInstance();
			st_time.setTime(currentstartMonth);
			st_time.set(Calendar.DAY_OF_MONTH, st_time.getActualMinimum(Calendar.DAY_OF_MONTH));
			st_time.add(Calendar.MONTH, 1);
			currentstartMonth = st_time.getTime();

			setEndDateStr(currentstartMonth);
			intialMonthlycounter -= 1;
		}
		incrementDecrementdata();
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
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	RelativeLayout layout_duration, layout_deepsleep, layout_lightsleep, layout_wakeup;
	/**
	 * Lets the first Daily callback from the spinner pass without a fetch, since onViewCreated has
	 * already loaded today.
	 */
	private boolean selectedFirst;
	private ImageView datepickerImg;


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		getSelectedGravity(mSpinner);
		// Stored both locally and in the field, which onClick reads to decide which anchor to
		// check.
		String steps_type = this.steps_type = parent.getItemAtPosition(position).toString();

		switch (steps_type) {
			case "Daily":
				groupType = "hour";
				isDay = true;
				isWeekly = false;
				isMonthly = false;
				clearText();
				mDaily_SleepDataView.setVisibility(View.VISIBLE);
				mWeek_SleepDataView.setVisibility(View.GONE);
				mMonth_SleepDataView.setVisibility(View.GONE);
				// Only the first Daily selection skips loading; later ones reset the anchor to
				// today and fetch.
				if (!selectedFirst) {
					selectedFirst = true;
					return;
				}
				calculateStartEnd();
				loadSelectedSleepData();
				break;
			case "Weekly":
				groupType = "day";
				isWeekly = true;
				isDay = false;
				isMonthly = false;
				clearText();
				mDaily_SleepDataView.setVisibility(View.GONE);
				mWeek_SleepDataView.setVisibility(View.VISIBLE);
				mMonth_SleepDataView.setVisibility(View.GONE);
				// Weekly and Monthly recompute their start from the date currently shown, so
				// switching mode keeps the displayed date; the page counters keep whatever value
				// they held.
				calculateStartEnd();
				loadSelectedSleepData();
				break;
			case "Monthly":
				groupType = "day";
				isMonthly = true;
				isDay = false;
				isWeekly = false;
				clearText();
				mDaily_SleepDataView.setVisibility(View.GONE);
				mWeek_SleepDataView.setVisibility(View.GONE);
				mMonth_SleepDataView.setVisibility(View.VISIBLE);
				calculateStartEnd();
				loadSelectedSleepData();
				break;
		}
	}


	/**
	 * Parses the date label and sets the anchor of the current mode; if the label cannot be
	 * parsed, all anchors stay unchanged.
	 */
	private void calculateStartEnd() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
		String date = txtdateTimeSeletion.getText().toString();
		Date parseDate = null;
		try {
			parseDate = simpleDateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}
		Calendar endTime = Calendar.getInstance();
		endTime.setTime(parseDate);
		// Daily jumps back to today: the anchor becomes the current time, not midnight, and the
		// label is rewritten.
		if (isDay) {
			currentstartSelection = new Date().getTime();
			txtdateTimeSeletion.setText(simpleDateFormat.format(new Date()));
		} else if (isWeekly) {
			// The parsed date is already midnight, so this yields 00:00 on the first day of that
			// week in the default locale.
			endTime.set(Calendar.DAY_OF_WEEK, endTime.getFirstDayOfWeek());
			endTime.set(Calendar.HOUR, 0);
			endTime.set(Calendar.MINUTE, 0);
			endTime.set(Calendar.SECOND, 0);
			currentstartWeek = endTime.getTime();
		} else if (isMonthly) {
			// First day of the shown month at midnight.
			endTime.set(Calendar.DATE, 1);
			endTime.set(Calendar.HOUR, 0);
			endTime.set(Calendar.MINUTE, 0);
			endTime.set(Calendar.SECOND, 0);
			currentstartMonth = endTime.getTime();
		}
	}

	/**
	 * Maps spinner positions 0 to 3 to TOP, BOTTOM, START and END; any other position gives TOP.
	 */
	private int getSelectedGravity(AppCompatSpinner mSpinner) {
		int gravity = Gravity.TOP;
		switch (mSpinner.getSelectedItemPosition()) {
			case 0:
				gravity = Gravity.TOP;
				break;
			case 1:
				gravity = Gravity.BOTTOM;
				break;
			case 2:
				gravity = Gravity.START;
				break;
			case 3:
				gravity = Gravity.END;
				break;
		}
		return gravity;
	}

	/**
	 * Clear text
	 */
	private void clearText() {
		tv_duration_hour.setText("");
		tv_duration_min.setText("");
		tv_deep_hour.setText("");
		tv_deep_min.setText("");
		tv_light_hour.setText("");
		tv_light_min.setText("");
		tv_wakeup_times.setText("");
	}

	/**
	 * INVISIBLE rather than GONE, so the four summary rows keep their space when hidden.
	 */
	private void showHide(boolean isShow) {
		layout_duration.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		layout_deepsleep.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		layout_lightsleep.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		layout_wakeup.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);

	}

	/**
	 * Only the page counters, not startDate, choose the weekly or monthly period; startDate is
	 * used by the daily request and is stored in dateObj.
	 */
	public void loadSelectedData(final long startDate, final boolean isHourDay, final boolean isWeek, final boolean isMonth) {
		dateObj.setTime(startDate);
		// Taken on the calling thread before the worker starts, so the newest call always holds
		// the highest number.
		final int generation = ++fetchGeneration;
		// A new thread is started per call; threads queue on fetchLock, and any that get it after
		// a newer call return at once without a request.
		new Thread(new Runnable() {
			@Override
			public void run() {
				fetchLock.lock();
				try {
					// A newer request has been made, so this one is no longer needed.
					if (generation != fetchGeneration) {
						return;
					}
					if (isWeek) {
						getWeeklySleepData(String.valueOf(intialWeeklycounter));
					} else if (isMonth) {
						getMonthlySleepData(String.valueOf(intialMonthlycounter));
					} else {
						getDaySleepData(startDate, isHourDay);
					}
				} finally {
					fetchLock.unlock();
				}
			}
		}).start();

	}

	/**
	 * Get sleep data for Day/Hour chart
	 */
	private void getDaySleepData(long startDate, boolean isEmpty) {

		// The parameter isEmpty shadows the field; the field is reset here and the parameter,
		// which is isHourDay from the caller, goes to the request.
		this.isEmpty = false;
		if ("php".equals("php")) {
			sleepJson = HttpUrlRequest.getInstance().queryAllFriendsData(getActivity(), "0", "getDaySleepMyreport.do", startDate, isEmpty);
		}
		Log.d("ZAB", "myreport 睡眠数据访问:" + sleepJson);
		// The other two responses are nulled so initView1 renders only daily data.
		sleepWeekJson = null;
		sleepMonthJson = null;
		getStatusCode(sleepJson);
		// No message is posted when the request returns null or the server reports status 2.
		if (sleepJson != null && status != 2) {
			handler.sendEmptyMessage(1001);
		}
	}

	/**
	 * Get weekly sleep data
	 */
	private void getWeeklySleepData(String page) {

		// Both an empty page and a page at or below zero (a future week) become "0", the current
		// week.
		if (page.isEmpty() || Integer.parseInt(page) <= 0) {
			page = "0";
		}
		isEmpty = false;
		if ("php".equals("php")) {
			sleepWeekJson = HttpUrlRequest.getInstance().getEcgWeekData(getActivity(), "", page, "getWeekSleepMyreport.do");
		}
		Log.d("sleepWeekJson", "" + sleepWeekJson);
		sleepJson = null;
		sleepMonthJson = null;
		getStatusCode(sleepWeekJson);
		if (sleepWeekJson != null) {
			handler.sendEmptyMessage(1001);
		}
	}

	/**
	 * Get monthly sleep data
	 */
	private void getMonthlySleepData(String counter) {
		// Same clamp as for weeks: negative counters from forward moves become the current month.
		if (counter.isEmpty() || Integer.parseInt(counter) <= 0) {
			counter = "0";
		}
		isEmpty = false;
		if ("php".equals("php")) {
			String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
			TimeZone tz = TimeZone.getDefault();

			// Raw offset and DST savings in milliseconds are sent as headers; e.g. a zone 8 hours
			// ahead without DST sends "28800000" and "0".
			long gmtOffset = tz.getRawOffset();
			long dstOffset = tz.getDSTSavings();
			// Body parameters are the stored user id and the page counter.
			Map<String, String> params = NetWorkAccessTools.getParameterMap(new String[]{"userId", "page"}, userId, counter);
			Map<String, String> headers = NetWorkAccessTools.getParameterMap(new String[]{"time-zone", "time-dst"},
					String.valueOf(gmtOffset), String.valueOf(dstOffset));
			sleepMonthJson = RestHelper.getInstance().postCallWithHeader(getActivity(), HttpUtil.getPHPUrlWithAction("16Kgjt2OhCQO0+4XJ29JDlLE9IUibbm4=="), params, headers);
		} else {
			sleepMonthJson = HttpUrlRequest.getInstance().getEcgWeekData(getActivity(), "", counter, "getMonthSleepMyreport.do");
		}
		Log.d("sleepMonthJson", "" + sleepMonthJson);
		sleepJson = null;
		sleepWeekJson = null;
		getStatusCode(sleepMonthJson);
		if (sleepMonthJson != null) {
			handler.sendEmptyMessage(1001);
		}
	}

	private void setChartNoDataForDate() {
		mChart.setNoDataText(getString(R.string.no_data_for_date));
		mChart.clear();
	}

	/**
	 * Runs its messages on the thread it is bound to, separate from the fetch threads that post to
	 * it.
	 */
	private MyHandler handler = new MyHandler(getActivity()) {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
				case NO_DATA_FOR_THIS_DATE:
					break;
				case 1001:
					// While a fetch is running (it posts before it lets go), this waits and retries.
					if (fetchLock.tryLock()) {
						try {
							initView1();
						} finally {
							fetchLock.unlock();
						}
					} else {
						sendEmptyMessageDelayed(1001, 100);
					}
					break;
			}
		}
	};

	/**
	 * Parses the pending response for the visible chart, then fills the chart and the summary
	 * texts; status 2 skips all of it.
	 */
	private void initView1() {
		if (status != 2) {
			if (sleepJson != null && mDaily_SleepDataView.getVisibility() == View.VISIBLE) {
				parseDailyJson(sleepJson);
			} else if (sleepWeekJson != null && mWeek_SleepDataView.getVisibility() == View.VISIBLE) {
				parseWeeklyJson(sleepWeekJson);
			} else if (sleepMonthJson != null && mMonth_SleepDataView.getVisibility() == View.VISIBLE) {
				parseMonthlyJson(sleepMonthJson);
			}

		/*
		* Latest data for daily sleep
		*/
			if (mDaily_SleepDataView.getVisibility() == View.VISIBLE) {
				showHide(true);
				if (isEmpty) {
					mDaily_SleepDataView.reset();
					mDaily_SleepDataView.setEmpty(true);
					tv_duration_hour.setText("");
					tv_duration_min.setText("");
					tv_deep_hour.setText("");
					tv_deep_min.setText("");
					tv_light_hour.setText("");
					tv_light_min.setText("");
					tv_wakeup_times.setText("");
				} else {
					// Daily values are drawn only once start and stop times have been parsed; the
					// time fields are cut by position, e.g. "07:45:00" gives "07" hours and "45"
					// minutes.
					if (start2End[0] != null && start2End[1] != null) {
						mDaily_SleepDataView.setData(deepsleep, wakeuptime, start2End);
						mDaily_SleepDataView.setUpSleepDuration(sleepJson, upSleepDuration, upLightSleepTime);

						if (upSleepDuration != null) {
							tv_duration_hour.setText("" + upSleepDuration.substring(0, 2));
							tv_duration_min.setText("" + upSleepDuration.substring(3, 5));
						}

						if (upDeepSleepTime != null) {
							tv_deep_hour.setText("" + upDeepSleepTime.substring(0, 2));
							tv_deep_min.setText("" + upDeepSleepTime.substring(3, 5));
						}
						if (upLightSleepTime != null) {
							tv_light_hour.setText("" + upLightSleepTime.substring(0, 2));
							tv_light_min.setText("" + upLightSleepTime.substring(3, 5));
						}
						tv_wakeup_times.setText("" + upWakeUpTimes);

					}
				}
			}

		/*
		* Latest data for weekly chart
		*/
			else if (mWeek_SleepDataView.getVisibility() == View.VISIBLE) {
				showHide(true);
				// Weekly and monthly reports have no wake-up count, so that row stays hidden.
				layout_wakeup.setVisibility(View.INVISIBLE);
				if (isEmpty) {
					mWeek_SleepDataView.setEmpty(true);
					tv_duration_hour.setText("");
					tv_duration_min.setText("");
					tv_deep_hour.setText("");
					tv_deep_min.setText("");
					tv_light_hour.setText("");
					tv_light_min.setText("");
				} else {
					mWeek_SleepDataView.setData(data);
					// Totals are seconds: 27000 s shows as 7 hours and 30 minutes.
					tv_duration_hour.setText("" + hour(total_sleep_duration));
					tv_duration_min.setText("" + minutes(total_sleep_duration));

					tv_deep_hour.setText("" + hour(total_deep_sleep_duration));
					tv_deep_min.setText("" + minutes(total_deep_sleep_duration));

					tv_light_hour.setText("" + hour(total_light_sleep_duration));
					tv_light_min.setText("" + minutes(total_light_sleep_duration));
				}
			}

		/*
		* Latest data for monthly chart
		*/
			else if (mMonth_SleepDataView.getVisibility() == View.VISIBLE) {
				// deep sleep is estimated as a quarter of the total sleep
				float deepSleepPart = total_sleep_duration * 0.25f;
				total_deep_sleep_duration = (long) deepSleepPart;
				total_light_sleep_duration = (long) (total_sleep_duration - deepSleepPart);
				showHide(true);
				layout_wakeup.setVisibility(View.INVISIBLE);
				if (isEmpty) {
					// An empty month draws 31 zero values.
					mMonth_SleepDataView.addValue(new float[31], y_axis_24_hour_format);
					tv_duration_hour.setText("");
					tv_duration_min.setText("");
					tv_deep_hour.setText("");
					tv_deep_min.setText("");
					tv_light_hour.setText("");
					tv_light_min.setText("");
					tv_wakeup_times.setText("");
				} else {
					mMonth_SleepDataView.addValue(sleepSumData, y_axis_24_hour_format);

					tv_duration_hour.setText("" + hour(total_sleep_duration));
					tv_duration_min.setText("" + minutes(total_sleep_duration));

					tv_deep_hour.setText("" + hour(total_deep_sleep_duration));
					tv_deep_min.setText("" + minutes(total_deep_sleep_duration));

					tv_light_hour.setText("" + hour(total_light_sleep_duration));
					tv_light_min.setText("" + minutes(total_light_sleep_duration));
				}
			}
		}
	}


	/**
	 * Parse daily sleep json
	 */
	private void parseDailyJson(String sleepJson) {
		try {
			// The deep-sleep and wake-up lists are cleared before each parse, but start2End keeps
			// the previous values until the deep-sleep array is read.
			deepsleep.clear();
			wakeuptime.clear();
			JSONObject jsonObject = new JSONObject(sleepJson);
			JSONArray jsonArray = jsonObject.getJSONArray("data");

			String startTime = null, stopTime = null;
			if (jsonArray != null) {
				// With an empty array, getJSONObject(0) throws next and the catch ends parsing, so
				// isEmpty must be set first.
				if (jsonArray.length() == 0) {
					isEmpty = true;
				}
				JSONObject childobj = jsonArray.getJSONObject(0);
				upDeepSleepTime = childobj.getString("deepSleepTime");
				upLightSleepTime = childobj.getString("lightSleepTime");
				upSleepDuration = childobj.getString("measureData");
				upWakeUpTimes = childobj.getInt("wakeupTimes");
				startTime = childobj.getString("startSleepTime");
				stopTime = childobj.getString("stopSleepTime");
				if (startTime != null) {
					// First ten characters of the stop time, taken as the record's date.
					upDate = stopTime.substring(0, 10);
				}
				sleepTimes.clear();
				// Characters 11 to 15 of each time, the "HH:mm" part of a "date time" string.
				sleepTimes.add(startTime.substring(11, 16));
				sleepTimes.add(stopTime.substring(11, 16));
			}

			JSONArray deepsleepjsonarry = jsonObject.getJSONArray("deepsleep");
			if (deepsleepjsonarry != null) {
				for (int i = 0; i < deepsleepjsonarry.length(); i++) {
					JSONObject deepsleepjsonobj = deepsleepjsonarry.getJSONObject(i);
					int type = deepsleepjsonobj.getInt("type");
					String startdeepsleep = deepsleepjsonobj.getString("startdeepsleep");
					String stopdeepsleep = deepsleepjsonobj.getString("stopdeepsleep");

					SleepDayCount s = new SleepDayCount();
					SleepDayCount.SleepDeep sleepDeep = s.new SleepDeep();
					sleepDeep.setStartdeepsleep(startdeepsleep);
					sleepDeep.setStopdeepsleep(stopdeepsleep);
					sleepDeep.type = type;

					deepsleep.add(sleepDeep);

				}
				// Start and stop times are published only after the deep-sleep array parses; if
				// "deepsleep" is missing, getJSONArray throws and the wake-up list stays empty
				// too.
				start2End[0] = startTime;
				start2End[1] = stopTime;
			}

			JSONArray jsonArray2 = jsonObject.getJSONArray("wakeuptime");
			if (jsonArray2 != null) {
				for (int i = 0; i < jsonArray2.length(); i++) {
					JSONObject jsonObject2 = jsonArray2.getJSONObject(i);
					String wakeuptimes = jsonObject2.getString("wakeuptime");
					SleepDayCount s1 = new SleepDayCount();
					SleepDayCount.SleepWakeUp sleepwakeup = s1.new SleepWakeUp();
					sleepwakeup.setWakeuptime(wakeuptimes);

					wakeuptime.add(sleepwakeup);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseWeeklyJson(String weeklySleepJson) {
		// Totals are reset before parsing, so a failed parse leaves zeros rather than the previous
		// period's sums.
		total_sleep_duration = total_light_sleep_duration = total_deep_sleep_duration = 0;
		try {
			JSONObject jsonObject = new JSONObject(weeklySleepJson);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			// As in the daily parse, an empty "data" array sets isEmpty and the next line's
			// exception ends the parse.
			if (jsonArray.length() == 0) {
				isEmpty = true;
			}
			JSONObject childobj = jsonArray.getJSONObject(0);
			upMeasureDuration = childobj.getString("measureData");
			upStartSleepTime = childobj.getString("startSleepTime");
			upStopSleepTime = childobj.getString("stopSleepTime");
			wakeUptimes = childobj.getInt("wakeupTimes");

			deepSleepTime = childobj.getString("deepSleepTime");
			lightSleepTime = childobj.getString("lightSleepTime");

			if (jsonObject.has("info")) {
				JSONArray infoArray = jsonObject.getJSONArray("info");
				data = new float[7];

				// Each "info" entry adds its total, deep and light durations in seconds and stores
				// its minutes in the weekday slot of its start time.
				for (int i = 0; i < infoArray.length(); i++) {
					JSONObject jsonHomeObject = infoArray.getJSONObject(i);
					measureData = jsonHomeObject.getString("measureData");
					startSleepTime = jsonHomeObject.getString("startSleepTime");
					stopSleepTime = jsonHomeObject.getString("stopSleepTime");

					total_sleep_duration += calculate_duration(measureData);
					total_deep_sleep_duration += calculate_duration(JSONHelper.getString(jsonHomeObject, "deepSleepTime"));
					total_light_sleep_duration += calculate_duration(JSONHelper.getString(jsonHomeObject, "lightSleepTime"));

					String[] split = measureData.split(":");
					// "07:30:00" becomes 7 * 60 + 30 = 450 minutes.
					int measData = Integer.parseInt(split[0]) * 60 + Integer.parseInt(split[1]);
					int dateInt = JsonUtil.dayForWeek(startSleepTime);
					// Two entries with the same weekday leave the later one; an index outside 0 to
					// 6 throws and is caught below.
					data[dateInt] = measData;
					Log.d("data[dayForWeek]", "" + data[dateInt]);
				}
			} else {
				data = new float[7];
				data[0] = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parseMonthlyJson(String sleepMonthJson) {
		total_sleep_duration = total_light_sleep_duration = total_deep_sleep_duration = 0;
		try {
			JSONObject jsonObject = new JSONObject(sleepMonthJson);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			if (jsonArray.length() == 0) {
				isEmpty = true;
			}
			JSONObject childobj = jsonArray.getJSONObject(0);
			upMeasureDuration = childobj.getString("measureData");
			upStartSleepTime = childobj.getString("startSleepTime");
			upStopSleepTime = childobj.getString("stopSleepTime");
			wakeUptimes = childobj.getInt("wakeupTimes");
			deepSleepTime = childobj.getString("deepSleepTime");
			lightSleepTime = childobj.getString("lightSleepTime");

			// Without "info", the chart gets an all-zero month and the 12-hour scale.
			if (jsonObject.has("info")) {
				JSONArray infoArray = jsonObject.getJSONArray("info");
				// A fresh array per parse, so days missing from "info" read 0.
				sleepSumData = new float[31];
				y_axis_24_hour_format = false;
				for (int i = 0; i < infoArray.length(); i++) {
					JSONObject jsonHomeObject = infoArray.getJSONObject(i);
					measureData = jsonHomeObject.getString("measureData");
					startSleepTime = jsonHomeObject.getString("startSleepTime");
					stopSleepTime = jsonHomeObject.getString("stopSleepTime");

					total_sleep_duration += calculate_duration(measureData);
					String[] split = measureData.split(":");
					int hour = Integer.parseInt(split[0]);
					int min = Integer.parseInt(split[1]);
					// The 24-hour y-axis flag is set when any day exceeds 12:00, so "12:01" or
					// "13:00" set it and "12:00" does not.
					if ((hour == 12 && min > 0) || hour > 12) {
						y_axis_24_hour_format = true;
					}

					int measData = hour * 60 + min;
					// The day comes from characters 8 and 9 of the stop time, so sleep is filed
					// under the day it ended: "15" goes to index 14, and a later record for the
					// same day overwrites it.
					int dateInt = Integer.parseInt(stopSleepTime.substring(8, 10));
					sleepSumData[dateInt - 1] = measData;

					Log.d("dataUp[dateInt]", sleepSumData[dateInt - 1] + "****");
				}
			} else {
				y_axis_24_hour_format = false;
				sleepSumData = new float[31];
				sleepSumData[0] = 0.0f;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Sets status from "statusCode"; null, empty or unparsable input, or a missing key, leaves the
	 * previous status in place.
	 */
	private void getStatusCode(String json) {
		if (json != null && !("").equals(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				status = jsonObject.getInt("statusCode");
			} catch (JSONException e) {
				Log.d("getStatusCode", e.getMessage());
				LoggingManager.getInstance().log("getStatusCode" + e.getMessage());
			}
		}
	}

    /**
     * Draws two points at x 0 and 1 with y 50 on a 0 to 100 axis, giving one flat filled band
     * between the two sleepTimes labels.
     */
    private void xAxisHours() {
        ArrayList<Entry> values = new ArrayList<Entry>();

        float val = 50;
        values.add(new Entry(0, val, MyApplication.getAppContext().getResources().getDrawable(R.drawable.star)));
        values.add(new Entry(1, val, MyApplication.getAppContext().getResources().getDrawable(R.drawable.star)));
        loadHourChart(values);


    }


    /**
     * Styles one orange filled line without circles or values, attaches the sleepTimes formatter
     * to the X axis, sets the data and redraws the chart.
     */
    private void loadHourChart(ArrayList<Entry> values)
    {

        leftAxis.setAxisMinimum(0f);
        leftAxis.setAxisMaximum(100f);
        LineDataSet set1;

        set1 = new LineDataSet(values, "");
        set1.setValues(values);
        set1.setDrawIcons(false);
        set1.setColor(getResources().getColor(R.color.sleep_bar_chart_orange));
        set1.setDrawCircles(false);
        set1.setFillColor(getResources().getColor(R.color.sleep_bar_chart_orange));
        set1.setLineWidth(1f);
        set1.setCircleRadius(3f);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(9f);
        set1.setDrawFilled(true);
        set1.setFormLineWidth(1f);
        set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
        set1.setFormSize(15.f);
        set1.setDrawValues(false);

        if (Utils.getSDKInt() >= 18) {
            // fill drawable only supported on api level 18 and above
            Drawable drawable1 = ContextCompat.getDrawable(getActivity(), R.drawable.fill_bar_sleep_bar);
            set1.setFillDrawable(drawable1);
        } else {
            set1.setFillColor(Color.BLACK);
        }

        LineData data = new LineData(set1);

        // The formatter is built from the current sleepTimes, so parseDailyJson must have filled
        // them first.
        XaxisFormatter xaxisFormatter = new XaxisFormatter(sleepTimes);
        mChart.getXAxis().setValueFormatter(xaxisFormatter);

        mChart.setData(data);
        mChart.notifyDataSetChanged();
        LineData d = mChart.getData();
        d.notifyDataChanged();
        mChart.invalidate();
        // Left-axis labels are hidden because the 0 to 100 scale carries no sleep meaning.
        mChart.getAxisLeft().setDrawLabels(false);
    }

	/**
	 * Converts "H:M:S" text to seconds: "07:30:15" gives 25200 + 1800 + 15 = 27015; null or empty
	 * gives 0, and all three fields must be present.
	 */
	private static long calculate_duration(String measureData){
		if (!TextUtils.isEmpty(measureData)) {
			String[] split = measureData.split(":");
			// A non-empty string always splits into at least one part, so this test passes
			// whenever the text is non-empty.
			if (split.length > 0) {
				int h = Integer.parseInt(split[0]) * 60 * 60;
				int m = Integer.parseInt(split[1]) * 60;
				int s = Integer.parseInt(split[2]);
				return h + m + s;
			}
		}
		return 0;
	}

	/**
	 * Whole hours and the remaining whole minutes; seconds are dropped, so 27015 s gives 7 and 30.
	 */
	private static int hour(long duration) {
		return (int) (duration / 3600);
	}

	private static int minutes(long duration) {
		return (int) ((duration % 3600) / 60);
	}

	/**
	 * Builds "h:m:s" without zero padding: 27015 gives "7:30:15" and 3605 gives "1:0:5".
	 */
	private static String format_sleep_time(long duration) {
		return (int) (duration / 3600) + ":" + (int) ((duration % 3600) / 60) + ":" + (int) (duration % 60);
	}

}
