/*
 * Hosts a report screen that swaps one chart or list fragment at a time into a single content
 * frame, choosing it by metric (isWho 1–7: heart rate, ECG, blood pressure, breath rate, HRV,
 * steps, sleep) and by period (selectedTab and isDate, 1 day, 2 week, 3 month). onClick handles
 * the metric icons, the period row, the list and trend toggle, sharing and help; every branch
 * builds on one shared transaction that is committed at the end. The arrows and the date picker
 * move three date anchors, refresh the dd/MM/yyyy label, and ask the fragment already shown to
 * reload through loadSelectedData instead of replacing it. A share action screenshots the content
 * frame and hands the image file to the sharing SDK.
 */
package com.braveto.w22.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.activity.Hlep_MyReport_Activity;
import com.braveto.w22.fragment.dayweekmonth.Bp_List_MyReport_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Br_List_MyReport_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Day_BR_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Day_Bp_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Day_ECG_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Day_Hr_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Day_Hrv_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Day_Sleep_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Day_Step_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Ecg_List_MyReport_Fragment;
import com.braveto.w22.fragment.dayweekmonth.HrList_MyReport_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Hrv_List_MyReport_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Month_BR_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Month_Bp_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Month_ECG_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Month_HRV_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Month_Hr_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Month_Sleep_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Month_Step_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Sleep_List_MyReport_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Step_List_MyReport_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Week_BR_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Week_Bp_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Week_ECG_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Week_HRV_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Week_Hr_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Week_Sleep_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Week_Step_Fragment;
import com.braveto.w22.utils.ScreenCapture;
import com.braveto.w22.utils.UIToastUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyNewReportFragment extends Fragment implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener {
	// variable
	protected ProgressDialog pd;
	/**
	 * Toolbar buttons. rl_list, rl_share and rl_help are visible in chart mode and rl_qushi in
	 * list mode. Every branch shown here sets rl_searcha to GONE.
	 */
	private RelativeLayout rl_help, rl_list, rl_share, rl_qushi, rl_searcha;
	/**
	 * The frame with id framelayout_datacountcontent: every replace in this class targets it, and
	 * sharePicture screenshots exactly its on-screen bounds.
	 */
	private volatile FrameLayout fl_share;
	// 只在每天,每周,每月标签选择
	private int selectedTab = 1;
	// hr,ecg,血压,呼吸,hrv,步数,睡眠
	private int isWho = 0;
	// 哪个框在被选中
	private int isDate = 0;
	// 列表判断
	private boolean isList = false;

	// tap
	private TextView subTitle;

	// ui
	private ImageView tv_datacount_hr, tv_datacount_ecg, tv_datacount_blood,
			tv_datacount_step, tv_datacount_sleep, tv_datacount_hrv,
			tv_datacount_br;
	/**
	 * Row that holds the day, week and month choices. showTabLayout makes it visible only when
	 * steps or sleep is chosen, so the other metrics stay on the day view from the arrows' point
	 * of view.
	 */
	private LinearLayout tab_lay;

	/**
	 * tv_week and tv_report_week are looked up by the same id, and so are tv_month and
	 * tv_report_month, so each pair refers to the same view.
	 */
	private LinearLayout tv_report_day, tv_report_week, tv_report_month,
			tv_week, tv_month;

	/**
	 * Arrow buttons; previous_date calls decrement and post_date calls increment, each stepping by
	 * the period in selectedTab.
	 */
	private Button post_date, previous_date;
	/**
	 * Shows the current anchor as dd/MM/yyyy; setEndDateStr is the only place that writes it.
	 */
	private TextView currenddateTxt;
	private ImageView datepickerImg;
	/**
	 * Kept in step with the label by setEndDateStr so that the picker opens on the date currently
	 * shown; its callback is this fragment's onDateSet.
	 */
	private DatePickerDialog datePickerDialog;
	// fragment
	private Day_Hr_Fragment mDay_Hr_Fragment;
	/**
	 * Each fragment field holds the last instance created for its slot. incrementDecrementdata
	 * calls loadSelectedData on these fields, so a reload reaches the screen only if the field
	 * still points at the fragment that was placed in the frame.
	 */
	private Day_BR_Fragment mDay_BR_Fragment;
	private Day_Bp_Fragment mDay_Bp_Fragment;
	private Day_ECG_Fragment mDay_ECG_Fragment;
	private Day_Step_Fragment mDay_Step_Fragment;
	private Day_Hrv_Fragment mDay_Hrv_Fragment;
	private Day_Sleep_Fragment mDay_Sleep_Fragment;

	/**
	 * Week fragments are created with no arguments, except the heart-rate week view rebuilt from
	 * the trend button, which gets an endDate of the current time.
	 */
	private Week_BR_Fragment mWeek_BR_Fragment;
	private Week_Bp_Fragment mWeek_Bp_Fragment;
	private Week_ECG_Fragment mWeek_ECG_Fragment;
	private Week_Hr_Fragment mWeek_Hr_Fragment;
	private Week_HRV_Fragment mWeek_HRV_Fragment;
	private Week_Step_Fragment mWeek_Step_Fragment;
	private Week_Sleep_Fragment mWeek_Sleep_Fragment;

	/**
	 * Month fragments are always created with no arguments; for steps and sleep the month anchor
	 * is set before the fragment is created.
	 */
	private Month_HRV_Fragment mMonth_HRV_Fragment;
	private Month_ECG_Fragment mMonth_ECG_Fragment;
	private Month_Step_Fragment mMonth_Step_Fragment;
	private Month_BR_Fragment mMonth_BR_Fragment;
	private Month_Bp_Fragment mMonth_Bp_Fragment;
	private Month_Hr_Fragment mMonth_Hr_Fragment;
	private Month_Sleep_Fragment mMonth_Sleep_Fragment;

	// 列表fragment
	private HrList_MyReport_Fragment mHrList_MyReport_Fragment;
	/**
	 * List fragments are created and placed in the frame by the list button only; nothing else in
	 * this class calls them afterwards.
	 */
	private Ecg_List_MyReport_Fragment mEcg_List_MyReport_Fragment;
	private Bp_List_MyReport_Fragment mBp_List_MyReport_Fragment;
	private Br_List_MyReport_Fragment mBr_List_MyReport_Fragment;
	private Hrv_List_MyReport_Fragment mHrv_List_MyReport_Fragment;
	private Step_List_MyReport_Fragment mStep_List_MyReport_Fragment;
	private Sleep_List_MyReport_Fragment mSleep_List_MyReport_Fragment;

	/**
	 * Day anchor in epoch milliseconds. It starts as the time the fragment was constructed, is
	 * reset to the current time by showTabLayout and the day button, is snapped to midnight by the
	 * arrows, and is set to the picked day by onDateSet.
	 */
	private long currentstartSelection = new Date().getTime();
	/**
	 * Week and month anchors, read only by step and sleep reloads. The arrows, the date picker and
	 * setCurrentWeek/setCurrentMonthDate move them.
	 */
	private Date currentstartWeek = new Date();
	private Date currentstartMonth = new Date();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Inflates with attachToRoot false, because the fragment manager attaches the returned view
	 * itself. initUI runs before the view is returned, so every listener and the default
	 * heart-rate fragment are in place by the time the view appears.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_leftmenu_new_myreport,
				container, false);

		initUI(rootView);

		return rootView;
	}

	/**
	 * Looks up every view, wires the listeners and shows the default heart-rate day view. The
	 * order matters: showTabLayout and setDefualt both touch views and the dialog, so they must
	 * run after the findViewById calls they depend on.
	 */
	private void initUI(final View view) {
		// The dialog is built with fixed year, month and day values and then moved to today at
		// once. Calendar.MONTH is zero-based, which is the same convention updateDate expects.
		datePickerDialog = new DatePickerDialog(getActivity(),
				R.style.report_datepicker, this, 1990, 1, 1);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		datePickerDialog.updateDate(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		tv_datacount_hr = (ImageView) view
				.findViewById(R.id.tv_datacount_tab_hr);
		tv_datacount_ecg = (ImageView) view
				.findViewById(R.id.tv_datacount_tab_ecg);
		tv_datacount_blood = (ImageView) view
				.findViewById(R.id.tv_datacount_tab_bp);

		subTitle = (TextView) view.findViewById(R.id.subTitle);
		// The typefaces are static fields on MyApplication, so they must be loaded before this
		// fragment inflates.
		subTitle.setTypeface(MyApplication.sBold);
		tab_lay = (LinearLayout) view.findViewById(R.id.ll_title_dwm);
		tab_lay.setVisibility(View.GONE);
		tv_week = (LinearLayout) view.findViewById(R.id.tv_week);
		tv_month = (LinearLayout) view.findViewById(R.id.tv_month);

		currenddateTxt = (TextView) view.findViewById(R.id.currenddate);
		datepickerImg = (ImageView) view.findViewById(R.id.datepickerImg);

		datepickerImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePickerDialog.show();
			}
		});
		// Besides hiding the period row, this sets the day anchor to now and writes today into the
		// label and the picker. It needs currenddateTxt and datePickerDialog, both of which are
		// assigned above.
		showTabLayout(false);
		((TextView) view.findViewById(R.id.report_daily))
				.setTypeface(MyApplication.sRegular);
		((TextView) view.findViewById(R.id.report_weekly))
				.setTypeface(MyApplication.sRegular);
		((TextView) view.findViewById(R.id.report_monthy))
				.setTypeface(MyApplication.sRegular);
		// Unlike the other controls, the arrows use their own listeners rather than this class's
		// onClick.
		previous_date = (Button) view.findViewById(R.id.previous_date);
		post_date = (Button) view.findViewById(R.id.post_date);
		previous_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				decrement();
			}
		});
		post_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				increment();
			}
		});
		tv_datacount_step = (ImageView) view
				.findViewById(R.id.tv_datacount_tab_step);
		tv_datacount_sleep = (ImageView) view
				.findViewById(R.id.tv_datacount_tab_sleep);
		tv_datacount_hrv = (ImageView) view
				.findViewById(R.id.tv_datacount_tab_hrv);
		tv_datacount_br = (ImageView) view.findViewById(R.id.tv_datacount_tab_br);

		// All seven metric icons go through onClick and are told apart by view id.
		tv_datacount_hr.setOnClickListener(this);
		tv_datacount_ecg.setOnClickListener(this);
		tv_datacount_blood.setOnClickListener(this);
		tv_datacount_step.setOnClickListener(this);
		tv_datacount_sleep.setOnClickListener(this);
		tv_datacount_hrv.setOnClickListener(this);
		tv_datacount_br.setOnClickListener(this);

		tv_report_day = (LinearLayout) view.findViewById(R.id.tv_day);
		tv_report_week = (LinearLayout) view.findViewById(R.id.tv_week);
		tv_report_month = (LinearLayout) view.findViewById(R.id.tv_month);

		// The period buttons also go through onClick; they set selectedTab and isDate there.
		tv_report_day.setOnClickListener(this);
		tv_report_week.setOnClickListener(this);
		tv_report_month.setOnClickListener(this);

		// The list, share and help buttons share onClick. rl_qushi and rl_searcha are wired below.
		rl_list = (RelativeLayout) view.findViewById(R.id.rl_lista);
		rl_help = (RelativeLayout) view.findViewById(R.id.rl_helpa);
		rl_share = (RelativeLayout) view.findViewById(R.id.rl_sharea);
		rl_list.setOnClickListener(this);
		rl_share.setOnClickListener(this);
		rl_help.setOnClickListener(this);

		rl_qushi = (RelativeLayout) view.findViewById(R.id.rl_qushi);
		rl_searcha = (RelativeLayout) view.findViewById(R.id.rl_searcha);
		rl_qushi.setOnClickListener(this);
		rl_searcha.setOnClickListener(this);

		// This is the same frame that the fragment transactions replace into, so a screenshot of
		// it captures whatever chart or list is showing.
		fl_share = (FrameLayout) view
				.findViewById(R.id.framelayout_datacountcontent);
		// 第一次默认为心率日视图
		setDefualt();
	}

	/**
	 * Moves the anchor for the current period one step back, updates the label and picker, and
	 * then reloads the shown fragment. selectedTab 1 uses the day anchor, 2 the week anchor and 3
	 * the month anchor; any other value only triggers the reload.
	 */
	private void decrement() {

		switch (selectedTab) {
			case 1:
				// The day step subtracts one day and then clears the time fields. For example, the
				// 15th at 14:30 becomes the 14th at 00:00, so from then on the day anchor always
				// sits at midnight.
				Calendar cal = Calendar.getInstance();
				Date date = new Date();
				date.setTime(currentstartSelection);
				cal.setTime(date);
				cal.add(Calendar.DAY_OF_MONTH, -1);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				currentstartSelection = cal.getTimeInMillis();
				setEndDateStr(cal.getTime());
				break;
			case 2:
				Calendar mCalendar = Calendar.getInstance();
				// Sets DAY_OF_WEEK to the Calendar minimum (SUNDAY) and then subtracts 7 days,
				// keeping the time of day. Which date the first set lands on depends on the
				// calendar's first day of the week.
				mCalendar.setTime(currentstartWeek);
				mCalendar.set(Calendar.DAY_OF_WEEK, mCalendar
						.getActualMinimum(Calendar.DAY_OF_WEEK));
				mCalendar.add(Calendar.DAY_OF_MONTH, -7);
				currentstartWeek = mCalendar.getTime();
				setEndDateStr(currentstartWeek);
				break;
			case 3:
				Calendar mcal = Calendar.getInstance();
				// Snaps to day 1 before stepping the month. From the 31st, the date first goes to
				// the 1st of that month and then to the 1st of the month before. Because of the
				// snap, the day-of-month clamping that Calendar.add applies to short months can
				// never occur here.
				mcal.setTime(currentstartMonth);
				mcal.set(Calendar.DAY_OF_MONTH, mcal
						.getActualMinimum(Calendar.DAY_OF_MONTH));
				mcal.add(Calendar.MONTH, -1);
				currentstartMonth = mcal.getTime();
				setEndDateStr(currentstartMonth);
				break;
			default:
				break;
		}
		// Runs for every selectedTab value, after the anchor has been moved.
		incrementDecrementdata();
	}

	/**
	 * Mirrors decrement, stepping the same anchor forward by one day, one week or one month.
	 */
	private void increment() {
		switch (selectedTab) {
			case 1:
				Calendar cal = Calendar.getInstance();
				Date date = new Date();
				date.setTime(currentstartSelection);
				cal.setTime(date);
				cal.add(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				currentstartSelection = cal.getTimeInMillis();
				setEndDateStr(cal.getTime());
				break;
			case 2:
				Calendar mCalendar = Calendar.getInstance();
				mCalendar.setTime(currentstartWeek);
				mCalendar.set(Calendar.DAY_OF_WEEK, mCalendar
						.getActualMinimum(Calendar.DAY_OF_WEEK));
				// After DAY_OF_WEEK has been set to the Calendar minimum, this adds 7 days.
				// Repeated taps therefore move in whole weeks from one fixed weekday.
				mCalendar.add(Calendar.DAY_OF_MONTH, 7);
				currentstartWeek = mCalendar.getTime();
				setEndDateStr(currentstartWeek);
				break;
			case 3:
				Calendar mcal = Calendar.getInstance();
				mcal.setTime(currentstartMonth);
				// Same day-1 snap as in decrement. For example, the 31st of one month goes to the
				// 1st of that month and then to the 1st of the next, never to a clamped 28th or
				// 30th.
				mcal.set(Calendar.DAY_OF_MONTH, mcal
						.getActualMinimum(Calendar.DAY_OF_MONTH));
				mcal.add(Calendar.MONTH, 1);
				currentstartMonth = mcal.getTime();
				setEndDateStr(currentstartMonth);
				break;
			default:
				break;
		}
		incrementDecrementdata();
	}

	/**
	 * Writes the date as two-digit day, two-digit month and four-digit year separated by slashes,
	 * then moves the picker to the same day. Each anchor change in this class passes through here
	 * so that the label and the dialog stay in agreement.
	 */
	private void setEndDateStr(Date date) {
		String endDateStrFormat = new SimpleDateFormat("dd/MM/yyyy")
				.format(date);
		currenddateTxt.setText(endDateStrFormat);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.MONTH is zero-based, which matches the month argument of updateDate, so no
		// offset is needed.
		datePickerDialog.updateDate(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Called after the arrows and after a valid picker date. It replaces no fragment; it only
	 * tells the current metric's fragment for the current period to reload from the matching
	 * anchor, so that fragment must already exist.
	 */
	private void incrementDecrementdata() {

		Calendar cal = Calendar.getInstance();
		Date date = new Date();
		date.setTime(currentstartSelection);
		cal.setTime(date);
		currentstartSelection = cal.getTimeInMillis();

		// The reload target is the field last assigned for the current metric and period. For
		// metrics 1-5, onClick resets selectedTab to 1 and hides tab_lay, so only their day
		// fragment is reloaded. Steps and sleep reload the fragment that matches selectedTab, each
		// with its own anchor.
		switch (isWho) {
			case 1:
				mDay_Hr_Fragment.loadSelectedData(currentstartSelection);

				break;
			case 2:
				mDay_ECG_Fragment.loadSelectedData(currentstartSelection);
				break;
			case 3:
				mDay_Bp_Fragment.loadSelectedData(currentstartSelection);
				break;
			case 4:
				mDay_BR_Fragment.loadSelectedData(currentstartSelection);
				break;
			case 5:
				mDay_Hrv_Fragment.loadSelectedData(currentstartSelection);
				break;
			case 6:
				switch (selectedTab) {
					case 1:
						mDay_Step_Fragment.loadSelectedData(currentstartSelection);
						break;

					case 2:
						mWeek_Step_Fragment
								.loadSelectedData(currentstartWeek.getTime());
						break;
					case 3:
						mMonth_Step_Fragment.loadSelectedData(currentstartMonth
								.getTime());
						break;
					default:
						break;
				}
				break;
			case 7:
				switch (selectedTab) {
					case 1:
						mDay_Sleep_Fragment
								.loadSelectedData(currentstartSelection);
						break;
					case 2:
						mWeek_Sleep_Fragment
								.loadSelectedData(currentstartWeek.getTime());
						break;
					case 3:
						mMonth_Sleep_Fragment.loadSelectedData(currentstartMonth
								.getTime());
						break;

					default:
						break;
				}
				break;
			default:
				break;
		}

	}

	private void updateDateText() {
		new SimpleDateFormat("dd/MM/yyyy").format(currentstartWeek);
	}

	/**
	 * Resets the day anchor to the current time without clearing the hours, so it stays at the
	 * time of day until the arrows snap it to midnight.
	 */
	private void setCurrStartDate() {

		currentstartSelection = new Date().getTime();

	}

	// 设置顶部的日、周、月标签显示
	private void showTabLayout(boolean isVisible) {
		// Every caller resets the day anchor and the label to today, whether the row is being
		// shown or hidden. Switching metric therefore always starts from today.
		setCurrStartDate();
		setEndDateStr(new Date());
		if (isVisible) {
			tab_lay.setVisibility(View.VISIBLE);
		} else
			tab_lay.setVisibility(View.GONE);
	}

	/**
	 * Places the heart-rate day fragment directly with its own transaction, separate from
	 * onClick's, and commits it. The endDate argument is the current time.
	 */
	private void setDefualt() {
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		mDay_Hr_Fragment = new Day_Hr_Fragment();
		Bundle bundle = new Bundle();
		bundle.putLong("endDate", new Date().getTime());
		mDay_Hr_Fragment.setArguments(bundle);
		// Committed here because initUI runs outside any onClick transaction.
		transaction.replace(R.id.framelayout_datacountcontent, mDay_Hr_Fragment).commit();
		// 心率标签的背景颜色改变
		tv_datacount_hr.setBackgroundColor(getResources().getColor(
				R.color.my_click_gray));
		// 同时日标签也改变
		tv_report_day.setBackgroundColor(getResources().getColor(
				R.color.my_click_deep));

		// Because isWho is now 1, a first tap on the heart-rate icon hits the guard in onClick and
		// does nothing. The subtitle is not set here, so it keeps whatever text the layout gives
		// it.
		isWho = 1;
		isDate = 1;
	}

	/**
	 * One transaction is opened for every click and committed once at the end. Branches that
	 * replace nothing, such as share, help, or a repeated tap on the current metric, commit an
	 * empty transaction.
	 */
	@Override
	public void onClick(View v) {

		final FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		switch (v.getId()) {
			case R.id.tv_datacount_tab_hr:
				// For the first five metrics selectedTab is reset before the guard, so a repeated
				// tap still forces day mode. The steps and sleep branches reset it only inside
				// their guard.
				selectedTab = 1;
				// 只在跟tab切换时才起作用(如果tap选择相同则啥都不做，如果不同，则跟随设置)
				if (isWho != 1) {
					// Hides the period row, and through showTabLayout also resets the date to
					// today. The following branches then call setEndDateStr(new Date()) again with
					// the same result.
					showTabLayout(false);
					subTitle.setText(getResources().getString(
							R.string.main_Heartrate));
					mDay_Hr_Fragment = new Day_Hr_Fragment();
					Bundle bundle = new Bundle();
					// The day chart receives the current time under the key endDate. The day
					// fragments for steps and sleep are created without this argument.
					bundle.putLong("endDate", new Date().getTime());
					mDay_Hr_Fragment.setArguments(bundle);
					transaction.replace(R.id.framelayout_datacountcontent, mDay_Hr_Fragment);
					// 选中点击颜色
					tv_datacount_hr.setBackgroundColor(getResources()
							.getColor(R.color.my_click_gray));
					// 其他都变为透明
					tv_datacount_br.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_step.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_hrv.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_sleep.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_ecg.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_blood.setBackgroundColor(Color.TRANSPARENT);
					isWho = 1;
					isDate = 1;
					// 改变当前项日、周、月的选择颜色
					tv_report_day.setBackgroundColor(getResources().getColor(
							R.color.my_click_deep));
					tv_report_week.setBackgroundColor(Color.TRANSPARENT);
					tv_report_month.setBackgroundColor(Color.TRANSPARENT);
					// If list mode had been entered, the toolbar is switched back to the
					// chart-mode buttons, because the frame now shows a chart. isList itself is
					// left unchanged.
					if (isList) {

						rl_qushi.setVisibility(View.GONE);
						rl_searcha.setVisibility(View.GONE);
						rl_list.setVisibility(View.VISIBLE);
						rl_share.setVisibility(View.VISIBLE);
						rl_help.setVisibility(View.VISIBLE);
					}
				}

				break;
			case R.id.tv_datacount_tab_ecg:
				selectedTab = 1;
				if (isWho != 2) {
					showTabLayout(false);
					subTitle.setText(getResources().getString(R.string.main_ECG));
					mDay_ECG_Fragment = new Day_ECG_Fragment();
					Bundle ecgbundle = new Bundle();
					ecgbundle.putLong("endDate", new Date().getTime());
					mDay_ECG_Fragment.setArguments(ecgbundle);
					setEndDateStr(new Date());
					transaction.replace(R.id.framelayout_datacountcontent,
							mDay_ECG_Fragment);
					tv_datacount_ecg.setBackgroundColor(getResources()
							.getColor(R.color.my_click_gray));
					tv_datacount_br.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_hrv.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_step.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_sleep.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_blood.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_hr.setBackgroundColor(Color.TRANSPARENT);
					isWho = 2;
					isDate = 1;
					tv_report_day.setBackgroundColor(getResources().getColor(
							R.color.my_click_deep));
					tv_report_week.setBackgroundColor(Color.TRANSPARENT);
					tv_report_month.setBackgroundColor(Color.TRANSPARENT);
					if (isList) {

						rl_qushi.setVisibility(View.GONE);
						rl_searcha.setVisibility(View.GONE);
						rl_list.setVisibility(View.VISIBLE);
						rl_share.setVisibility(View.VISIBLE);
						rl_help.setVisibility(View.VISIBLE);
					}
				}

				break;
			case R.id.tv_datacount_tab_bp:
				selectedTab = 1;
				if (isWho != 3) {
					showTabLayout(false);
					subTitle.setText(getResources().getString(
							R.string.text_myreport_list_item_bp));
					mDay_Bp_Fragment = new Day_Bp_Fragment();
					Bundle bpbundle = new Bundle();
					bpbundle.putLong("endDate", new Date().getTime());
					mDay_Bp_Fragment.setArguments(bpbundle);
					setEndDateStr(new Date());
					transaction.replace(R.id.framelayout_datacountcontent,
							mDay_Bp_Fragment);
					tv_datacount_blood.setBackgroundColor(getResources()
							.getColor(R.color.my_click_gray));
					tv_datacount_br.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_hrv.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_sleep.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_step.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_hr.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_ecg.setBackgroundColor(Color.TRANSPARENT);
					isWho = 3;
					isDate = 1;
					tv_report_day.setBackgroundColor(getResources().getColor(
							R.color.my_click_deep));
					tv_report_week.setBackgroundColor(Color.TRANSPARENT);
					tv_report_month.setBackgroundColor(Color.TRANSPARENT);
					if (isList) {

						rl_qushi.setVisibility(View.GONE);
						rl_searcha.setVisibility(View.GONE);
						rl_list.setVisibility(View.VISIBLE);
						rl_share.setVisibility(View.VISIBLE);
						rl_help.setVisibility(View.VISIBLE);
					}

				}

				break;
			case R.id.tv_datacount_tab_br:
				selectedTab = 1;
				if (isWho != 4) {
					showTabLayout(false);
					subTitle.setText(getResources().getString(R.string.main_Breathrate));
					mDay_BR_Fragment = new Day_BR_Fragment();
					Bundle brbundle = new Bundle();
					brbundle.putLong("endDate", new Date().getTime());
					mDay_BR_Fragment.setArguments(brbundle);
					setEndDateStr(new Date());
					transaction.replace(R.id.framelayout_datacountcontent,
							mDay_BR_Fragment);
					tv_datacount_br.setBackgroundColor(getResources().getColor(
							R.color.my_click_gray));
					tv_datacount_hrv.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_sleep.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_step.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_blood.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_hr.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_ecg.setBackgroundColor(Color.TRANSPARENT);
					isWho = 4;
					isDate = 1;
					tv_report_day.setBackgroundColor(getResources().getColor(
							R.color.my_click_deep));
					tv_report_week.setBackgroundColor(Color.TRANSPARENT);
					tv_report_month.setBackgroundColor(Color.TRANSPARENT);

					if (isList) {

						rl_qushi.setVisibility(View.GONE);
						rl_searcha.setVisibility(View.GONE);
						rl_list.setVisibility(View.VISIBLE);
						rl_share.setVisibility(View.VISIBLE);
						rl_help.setVisibility(View.VISIBLE);
					}
				}

				break;
			case R.id.tv_datacount_tab_hrv:
				selectedTab = 1;
				if (isWho != 5) {
					showTabLayout(false);
					subTitle.setText(getResources().getString(
							R.string.main_Fatigue)
							+ "/"
							+ getResources().getString(R.string.main_Mood));
					mDay_Hrv_Fragment = new Day_Hrv_Fragment();
					Bundle hrvbundle = new Bundle();
					hrvbundle.putLong("endDate", new Date().getTime());
					mDay_Hrv_Fragment.setArguments(hrvbundle);
					setEndDateStr(new Date());
					transaction.replace(R.id.framelayout_datacountcontent,
							mDay_Hrv_Fragment);
					tv_datacount_hrv.setBackgroundColor(getResources().getColor(
							R.color.my_click_gray));
					tv_datacount_br.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_sleep.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_step.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_blood.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_hr.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_ecg.setBackgroundColor(Color.TRANSPARENT);
					isWho = 5;
					isDate = 1;
					tv_report_day.setBackgroundColor(getResources().getColor(
							R.color.my_click_deep));
					tv_report_week.setBackgroundColor(Color.TRANSPARENT);
					tv_report_month.setBackgroundColor(Color.TRANSPARENT);

					if (isList) {

						rl_qushi.setVisibility(View.GONE);
						rl_searcha.setVisibility(View.GONE);
						rl_list.setVisibility(View.VISIBLE);
						rl_share.setVisibility(View.VISIBLE);
						rl_help.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.id.tv_datacount_tab_step:
				if (isWho != 6) {

					// This is inside the guard, so tapping steps again while a week or month view
					// is shown keeps that period.
					selectedTab = 1;
					// Only steps and sleep show the period row, so only these two metrics can
					// reach the week and month views through the row.
					showTabLayout(true);
					subTitle.setText(getResources().getString(
							R.string.main_Step));
					// No endDate argument is given; the date used is the day anchor that
					// showTabLayout has just reset.
					mDay_Step_Fragment = new Day_Step_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent,
							mDay_Step_Fragment);
					tv_datacount_step.setBackgroundColor(getResources()
							.getColor(R.color.my_click_gray));
					tv_datacount_br.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_hrv.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_sleep.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_blood.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_hr.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_ecg.setBackgroundColor(Color.TRANSPARENT);
					isWho = 6;
					isDate = 1;
					tv_report_day.setBackgroundColor(getResources().getColor(
							R.color.my_click_deep));
					tv_report_week.setBackgroundColor(Color.TRANSPARENT);
					tv_report_month.setBackgroundColor(Color.TRANSPARENT);

					if (isList) {

						rl_qushi.setVisibility(View.GONE);
						rl_searcha.setVisibility(View.GONE);
						rl_list.setVisibility(View.VISIBLE);
						rl_share.setVisibility(View.VISIBLE);
						rl_help.setVisibility(View.VISIBLE);
					}
				}

				break;
			case R.id.tv_datacount_tab_sleep:
				if (isWho != 7) {

					selectedTab = 1;
					showTabLayout(true);
					subTitle.setText(getResources().getString(
							R.string.main_Sleep));
					mDay_Sleep_Fragment = new Day_Sleep_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent,
							mDay_Sleep_Fragment);
					tv_datacount_sleep.setBackgroundColor(getResources()
							.getColor(R.color.my_click_gray));
					tv_datacount_br.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_hrv.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_step.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_blood.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_hr.setBackgroundColor(Color.TRANSPARENT);
					tv_datacount_ecg.setBackgroundColor(Color.TRANSPARENT);
					isWho = 7;
					isDate = 1;
					tv_report_day.setBackgroundColor(getResources().getColor(
							R.color.my_click_deep));
					tv_report_week.setBackgroundColor(Color.TRANSPARENT);
					tv_report_month.setBackgroundColor(Color.TRANSPARENT);

					if (isList) {

						rl_qushi.setVisibility(View.GONE);
						rl_searcha.setVisibility(View.GONE);
						rl_list.setVisibility(View.VISIBLE);
						rl_share.setVisibility(View.VISIBLE);
						rl_help.setVisibility(View.VISIBLE);
					}
				}
				break;
			// 日
			case R.id.tv_day:

				// For steps and sleep the day view is rebuilt from today. For the other metrics
				// only isDate and the highlight change, and the shown fragment stays as it is.
				selectedTab = 1;
				if (isList) {

					rl_qushi.setVisibility(View.GONE);
					rl_searcha.setVisibility(View.GONE);
					rl_list.setVisibility(View.VISIBLE);
					rl_share.setVisibility(View.VISIBLE);
					rl_help.setVisibility(View.VISIBLE);
				}
				switch (isWho) {
					case 6:
						setCurrStartDate();
						setEndDateStr(new Date());
						mDay_Step_Fragment = new Day_Step_Fragment();
						transaction
								.replace(R.id.framelayout_datacountcontent,
										mDay_Step_Fragment);
						break;
					case 7:
						setCurrStartDate();
						setEndDateStr(new Date());
						mDay_Sleep_Fragment = new Day_Sleep_Fragment();
						transaction
								.replace(R.id.framelayout_datacountcontent,
										mDay_Sleep_Fragment);
						break;
					default:
						break;
				}

				isDate = 1;
				tv_report_day.setBackgroundColor(getResources().getColor(
						R.color.my_click_deep));
				tv_report_week.setBackgroundColor(Color.TRANSPARENT);
				tv_report_month.setBackgroundColor(Color.TRANSPARENT);
				break;
			// 周
			case R.id.tv_week:

				selectedTab = 2;
				if (isList) {

					rl_qushi.setVisibility(View.GONE);
					rl_searcha.setVisibility(View.GONE);
					rl_list.setVisibility(View.VISIBLE);
					rl_share.setVisibility(View.VISIBLE);
					rl_help.setVisibility(View.VISIBLE);
				}
				/*
				 * 这里写判断是为了保证在选择"每天，每周，每月"的同时所选的界面，数据回到初初始界面
				 */
				switch (isWho) {
					case 1:
						// For the first five metrics the week fragments are created without any
						// date argument, and neither the label nor the week anchor is changed.
						mWeek_Hr_Fragment = new Week_Hr_Fragment();
						transaction
								.replace(R.id.framelayout_datacountcontent,
										mWeek_Hr_Fragment);

						break;
					case 2:
						mWeek_ECG_Fragment = new Week_ECG_Fragment();
						transaction
								.replace(R.id.framelayout_datacountcontent,
										mWeek_ECG_Fragment);
						break;
					case 3:
						mWeek_Bp_Fragment = new Week_Bp_Fragment();
						transaction.replace(R.id.framelayout_datacountcontent,
								mWeek_Bp_Fragment);
						break;
					case 4:
						mWeek_BR_Fragment = new Week_BR_Fragment();
						transaction.replace(R.id.framelayout_datacountcontent,
								mWeek_BR_Fragment);
						break;
					case 5:
						mWeek_HRV_Fragment = new Week_HRV_Fragment();
						transaction
								.replace(R.id.framelayout_datacountcontent,
										mWeek_HRV_Fragment);
						break;
					case 6:
						// 切换到周时，选择当前日期所在的周
						setCurrentWeek();
						// The week anchor has already been moved to the current week by
						// setCurrentWeek, so a later arrow press steps from that week.
						mWeek_Step_Fragment = new Week_Step_Fragment();
						transaction
								.replace(R.id.framelayout_datacountcontent,
										mWeek_Step_Fragment);
						break;
					case 7:
						// 切换到周时，选择当前日期所在的周
						setCurrentWeek();
						mWeek_Sleep_Fragment = new Week_Sleep_Fragment();
						transaction
								.replace(R.id.framelayout_datacountcontent,
										mWeek_Sleep_Fragment);
						break;
					default:
						break;
				}

				isDate = 2;

				tv_report_day.setBackgroundColor(Color.TRANSPARENT);
				tv_report_week.setBackgroundColor(getResources().getColor(
						R.color.my_click_deep));
				tv_report_month.setBackgroundColor(Color.TRANSPARENT);
				break;
			// 月
			case R.id.tv_month:

				// Mirrors the week branch. For steps and sleep, setCurrentMonthDate runs first so
				// that the label and the month anchor show the 1st of the current month.
				selectedTab = 3;
				if (isList) {

					rl_qushi.setVisibility(View.GONE);
					rl_searcha.setVisibility(View.GONE);
					rl_share.setVisibility(View.VISIBLE);
					rl_list.setVisibility(View.VISIBLE);
					rl_help.setVisibility(View.VISIBLE);
				}
				switch (isWho) {
					case 1:
						mMonth_Hr_Fragment = new Month_Hr_Fragment();
						transaction
								.replace(R.id.framelayout_datacountcontent,
										mMonth_Hr_Fragment);

						break;
					case 2:
						mMonth_ECG_Fragment = new Month_ECG_Fragment();
						transaction
								.replace(R.id.framelayout_datacountcontent,
										mMonth_ECG_Fragment);
						break;
					case 3:
						mMonth_Bp_Fragment = new Month_Bp_Fragment();
						transaction.replace(R.id.framelayout_datacountcontent,
								mMonth_Bp_Fragment);
						break;
					case 4:
						mMonth_BR_Fragment = new Month_BR_Fragment();
						transaction.replace(R.id.framelayout_datacountcontent,
								mMonth_BR_Fragment);
						break;
					case 5:
						mMonth_HRV_Fragment = new Month_HRV_Fragment();
						transaction
								.replace(R.id.framelayout_datacountcontent,
										mMonth_HRV_Fragment);
						break;
					case 6:
						// 切换到月时，选择当前月的第一天
						setCurrentMonthDate();
						mMonth_Step_Fragment = new Month_Step_Fragment();
						transaction
								.replace(R.id.framelayout_datacountcontent,
										mMonth_Step_Fragment);
						break;
					case 7:
						// 切换到月时，选择当前月的第一天
						setCurrentMonthDate();
						mMonth_Sleep_Fragment = new Month_Sleep_Fragment();
						transaction
								.replace(R.id.framelayout_datacountcontent,
										mMonth_Sleep_Fragment);
						break;
					default:
						break;
				}

				isDate = 3;
				tv_report_day.setBackgroundColor(Color.TRANSPARENT);
				tv_report_week.setBackgroundColor(Color.TRANSPARENT);
				tv_report_month.setBackgroundColor(getResources().getColor(
						R.color.my_click_deep));
				break;
			/*
			 * 分享--------
			 */
			case R.id.rl_sharea:
				// Captures the content frame as it looks right now, including any list that is
				// shown.
				sharePicture(fl_share);

				break;

			/*
			 * 列表(直接在这里切换就好*****************第1个list)
			 */
			case R.id.rl_lista:
				// Shows the list fragment for the current metric. For any other isWho value
				// nothing is replaced, but the toolbar still switches to list mode below.
				switch (isWho) {
					case 1:
						mHrList_MyReport_Fragment = new HrList_MyReport_Fragment();
						transaction
								.replace(R.id.framelayout_datacountcontent,
										mHrList_MyReport_Fragment);

						break;
					case 2:
						mEcg_List_MyReport_Fragment = new Ecg_List_MyReport_Fragment();
						transaction
								.replace(R.id.framelayout_datacountcontent,
										mEcg_List_MyReport_Fragment);
						break;
					case 3:
						mBp_List_MyReport_Fragment = new Bp_List_MyReport_Fragment();
						transaction.replace(R.id.framelayout_datacountcontent,
								mBp_List_MyReport_Fragment);
						break;
					case 4:
						mBr_List_MyReport_Fragment = new Br_List_MyReport_Fragment();
						transaction.replace(R.id.framelayout_datacountcontent,
								mBr_List_MyReport_Fragment);
						break;
					case 5:
						mHrv_List_MyReport_Fragment = new Hrv_List_MyReport_Fragment();
						transaction
								.replace(R.id.framelayout_datacountcontent,
										mHrv_List_MyReport_Fragment);
						break;
					case 6:
						mStep_List_MyReport_Fragment = new Step_List_MyReport_Fragment();
						transaction
								.replace(R.id.framelayout_datacountcontent,
										mStep_List_MyReport_Fragment);

						break;
					case 7:
						mSleep_List_MyReport_Fragment = new Sleep_List_MyReport_Fragment();
						transaction
								.replace(R.id.framelayout_datacountcontent,
										mSleep_List_MyReport_Fragment);
						break;

					default:
						break;
				}
				// List mode shows only the trend button; the list, share and help buttons are
				// hidden until the trend button or a metric change brings them back.
				isList = true;
				rl_qushi.setVisibility(View.VISIBLE);
				rl_searcha.setVisibility(View.GONE);
				rl_list.setVisibility(View.GONE);
				rl_share.setVisibility(View.GONE);
				rl_help.setVisibility(View.GONE);

				break;
			/*
			 * list趋势图(直接在这里切换就好*****************第2个Chart)
			 */
			case R.id.rl_qushi:
				// Rebuilds the chart from isWho and isDate, the last period chosen, so the user
				// returns to the same metric and period they left. The fragment is always new, and
				// none of the anchors are touched.
				isList = false;
				rl_qushi.setVisibility(View.GONE);
				rl_searcha.setVisibility(View.GONE);
				rl_list.setVisibility(View.VISIBLE);
				rl_share.setVisibility(View.VISIBLE);
				rl_help.setVisibility(View.VISIBLE);

				switch (isWho) {
					case 1:
						switch (isDate) {
							case 1:
								// Day charts for the first five metrics get an endDate of the
								// current time, just as when a metric icon is tapped.
								mDay_Hr_Fragment = new Day_Hr_Fragment();
								Bundle bundle = new Bundle();
								bundle.putLong("endDate", new Date().getTime());
								mDay_Hr_Fragment.setArguments(bundle);
								transaction
										.replace(
												R.id.framelayout_datacountcontent,
												mDay_Hr_Fragment);
								break;
							case 2:
								// The heart-rate week view is the only week fragment in this class
								// that receives an endDate argument.
								mWeek_Hr_Fragment = new Week_Hr_Fragment();
								Bundle weekBundle = new Bundle();
								weekBundle.putLong("endDate", new Date().getTime());
								mWeek_Hr_Fragment.setArguments(weekBundle);
								transaction
										.replace(
												R.id.framelayout_datacountcontent,
												mWeek_Hr_Fragment);
								break;
							case 3:
								mMonth_Hr_Fragment = new Month_Hr_Fragment();
								transaction
										.replace(
												R.id.framelayout_datacountcontent,
												mMonth_Hr_Fragment);
								break;

							default:
								break;
						}
						break;
					case 2:
						switch (isDate) {
							case 1:
								mDay_ECG_Fragment = new Day_ECG_Fragment();
								Bundle ecg = new Bundle();
								ecg.putLong("endDate", new Date().getTime());
								mDay_ECG_Fragment.setArguments(ecg);
								transaction
										.replace(
												R.id.framelayout_datacountcontent,
												mDay_ECG_Fragment);
								break;
							case 2:
								mWeek_ECG_Fragment = new Week_ECG_Fragment();
								transaction
										.replace(
												R.id.framelayout_datacountcontent,
												mWeek_ECG_Fragment);
								break;
							case 3:
								mMonth_ECG_Fragment = new Month_ECG_Fragment();
								transaction
										.replace(
												R.id.framelayout_datacountcontent,
												mMonth_ECG_Fragment);
								break;

							default:
								break;
						}
						break;
					case 3:
						switch (isDate) {
							case 1:
								mDay_Bp_Fragment = new Day_Bp_Fragment();
								Bundle blood = new Bundle();
								blood.putLong("endDate", new Date().getTime());
								mDay_Bp_Fragment.setArguments(blood);
								transaction
										.replace(
												R.id.framelayout_datacountcontent,
												mDay_Bp_Fragment);
								break;
							case 2:
								mWeek_Bp_Fragment = new Week_Bp_Fragment();
								transaction
										.replace(
												R.id.framelayout_datacountcontent,
												mWeek_Bp_Fragment);
								break;
							case 3:
								mMonth_Bp_Fragment = new Month_Bp_Fragment();
								transaction
										.replace(
												R.id.framelayout_datacountcontent,
												mMonth_Bp_Fragment);
								break;

							default:
								break;
						}
						break;
					case 4:
						switch (isDate) {
							case 1:
								mDay_BR_Fragment = new Day_BR_Fragment();
								Bundle br = new Bundle();
								br.putLong("endDate", new Date().getTime());
								mDay_BR_Fragment.setArguments(br);
								transaction
										.replace(
												R.id.framelayout_datacountcontent,
												mDay_BR_Fragment);
								break;
							case 2:
								mWeek_BR_Fragment = new Week_BR_Fragment();
								transaction
										.replace(
												R.id.framelayout_datacountcontent,
												mWeek_BR_Fragment);
								break;
							case 3:
								mMonth_BR_Fragment = new Month_BR_Fragment();
								transaction
										.replace(
												R.id.framelayout_datacountcontent,
												mMonth_BR_Fragment);
								break;

							default:
								break;
						}
						break;
					case 5:
						switch (isDate) {
							case 1:
								mDay_Hrv_Fragment = new Day_Hrv_Fragment();
								Bundle hrv = new Bundle();
								hrv.putLong("endDate", new Date().getTime());
								mDay_Hrv_Fragment.setArguments(hrv);
								transaction
										.replace(
												R.id.framelayout_datacountcontent,
												mDay_Hrv_Fragment);
								break;
							case 2:
								mWeek_HRV_Fragment = new Week_HRV_Fragment();
								transaction
										.replace(
												R.id.framelayout_datacountcontent,
												mWeek_HRV_Fragment);
								break;
							case 3:
								mMonth_HRV_Fragment = new Month_HRV_Fragment();
								transaction
										.replace(
												R.id.framelayout_datacountcontent,
												mMonth_HRV_Fragment);
								break;

							default:
								break;
						}
						break;
					case 6:
						switch (isDate) {
							case 1:
								mDay_Step_Fragment = new Day_Step_Fragment();
								transaction
										.replace(
												R.id.framelayout_datacountcontent,
												mDay_Step_Fragment);
								break;
							case 2:
								mWeek_Step_Fragment = new Week_Step_Fragment();
								transaction
										.replace(
												R.id.framelayout_datacountcontent,
												mWeek_Step_Fragment);
								break;
							case 3:
								mMonth_Step_Fragment = new Month_Step_Fragment();
								transaction
										.replace(
												R.id.framelayout_datacountcontent,
												mMonth_Step_Fragment);
								break;

							default:
								break;
						}
						break;
					case 7:
						switch (isDate) {
							case 1:
								mDay_Sleep_Fragment = new Day_Sleep_Fragment();
								transaction
										.replace(
												R.id.framelayout_datacountcontent,
												mDay_Sleep_Fragment);
								break;
							case 2:
								mWeek_Sleep_Fragment = new Week_Sleep_Fragment();
								transaction
										.replace(
												R.id.framelayout_datacountcontent,
												mWeek_Sleep_Fragment);
								break;
							case 3:
								mMonth_Sleep_Fragment = new Month_Sleep_Fragment();
								transaction
										.replace(
												R.id.framelayout_datacountcontent,
												mMonth_Sleep_Fragment);
								break;

							default:
								break;
						}
						break;

					default:
						break;
				}

				break;
			case R.id.rl_helpa:
				// The help screen receives the metric number under help_flag, a value from 1 to 7
				// once a metric has been set.
				Intent helpintent = new Intent(getActivity(),
						Hlep_MyReport_Activity.class);
				helpintent.putExtra("help_flag", isWho);
				startActivity(helpintent);
				break;
			default:
				break;
		}
		// Each replace queued by the branches above takes effect here. Without this commit, none
		// of the swaps would appear.
		transaction.commit();
	}

	/**
	 * Computes the week from the current date, not from the existing anchor. It keeps the current
	 * time of day and moves DAY_OF_WEEK to the Calendar minimum (SUNDAY) within the current week.
	 */
	private void setCurrentWeek() {
		Calendar mCalendar1 = Calendar.getInstance();
		mCalendar1.set(Calendar.DAY_OF_WEEK, mCalendar1
				.getActualMinimum(Calendar.DAY_OF_WEEK));
		currentstartWeek = mCalendar1.getTime();
		setEndDateStr(currentstartWeek);
	}

	/**
	 * Anchors to the 1st of the current month while keeping the current time of day. For example,
	 * at 09:15 on the 20th the anchor becomes the 1st at 09:15.
	 */
	private void setCurrentMonthDate() {
		Calendar mCalendar1 = Calendar.getInstance();
		mCalendar1.set(Calendar.DAY_OF_MONTH, 1);
		currentstartMonth = mCalendar1.getTime();
		setEndDateStr(currentstartMonth);
	}

	/**
	 * Reads the frame's position and size on screen, asks ScreenCapture for an image of that
	 * rectangle, and shares the returned file path. A null path shows a short toast, and any
	 * exception thrown during the capture shows a long one.
	 */
	private void sharePicture(FrameLayout mFrameLayout) {

		int[] location = new int[2];
		// getLocationOnScreen fills the array with x in slot 0 and y in slot 1. Those values,
		// together with the view's width and height, define the rectangle that is captured.
		mFrameLayout.getLocationOnScreen(location);
		Log.d("", location.length + "");
		Log.d("", "x" + location[0]);
		Log.d("", "y" + location[1]);
		Log.d("", "getHeightx" + mFrameLayout.getHeight());
		Log.d("", "getWidthy" + mFrameLayout.getWidth());

		Log.d("", "initData2screenshot");

		try {
			// The capture must run after layout, when the width and height are real. For a view
			// that has not been laid out, both are 0.
			String filePath = ScreenCapture.getBitmap(getActivity(),
					location[0], location[1], mFrameLayout.getWidth(),
					mFrameLayout.getHeight());

			if (filePath != null) {
				showShare(filePath);
			} else {
				UIToastUtil.setToast(getActivity(), getResources().getString(R.string.toast_share_null));
			}
		} catch (Exception e) {
			UIToastUtil
					.setLongToast(getActivity(), getResources().getString(R.string.toast_share_error));
		}
	}

	/**
	 * Initialises ShareSDK and then opens the one-key share dialog with the screenshot as its
	 * image. The title, text, comment and site URL are all empty strings.
	 */
	private void showShare(String mString) {

		ShareSDK.initSDK(getActivity());
		OnekeyShare oks = new OnekeyShare();

		oks.setTitle("");

		oks.setText("");

		// imagePath是截图的本地路径
		oks.setImagePath(mString);

		oks.setComment("");

		// The site name comes from the app_name string of com.downloader.R, not from this app's
		// own R class.
		oks.setSite(getString(com.downloader.R.string.app_name));

		oks.setSiteUrl("");

		// 启动分享GUI

		oks.show(getActivity());
	}

	// 开始刷新进度框
	private void showProgress() {
		// Each call creates a new dialog and stores it in pd. It is indeterminate and cannot be
		// cancelled, so it stays on screen until closeProgress dismisses it.
		pd = new ProgressDialog(getActivity());
		pd.setTitle(getString(R.string.loading));
		pd.setMessage(getString(R.string.text_text_dialog_registration));
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();
	}

	// 关闭刷新进度框
	private void closeProgress() {
		// The null check and the reset to null make a second call do nothing, and let showProgress
		// create a fresh dialog next time.
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}

	/**
	 * Receives the picked date with a zero-based month, the same convention that Calendar.set
	 * uses. Dates after the current moment are rejected with a toast; otherwise every anchor moves
	 * and the shown fragment reloads.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
						  int dayOfMonth) {
		Log.i("DATEPICKER", year + " " + monthOfYear + " " + dayOfMonth);
		Calendar calendar = Calendar.getInstance();
		// Only the year, month, day, hours, minutes and seconds are set; the milliseconds keep the
		// value from the current instant. Picking today gives today's 00:00, which is earlier than
		// now and so allowed, while picking tomorrow is rejected.
		calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
		if (calendar.getTime().getTime() > new Date().getTime()) {
			UIToastUtil.setLongToast(getActivity(), "Selected date is not allowed");
			return;
		}
		// The picker moves the day, week and month anchors to the picked date.
		currentstartSelection = calendar.getTime().getTime();
		// The week and month anchors take the exact picked day and are not snapped to a week start
		// or to the 1st. The next arrow press does the snapping before it steps.
		currentstartWeek = calendar.getTime();
		currentstartMonth = calendar.getTime();
		setEndDateStr(calendar.getTime());
		// Because the anchors have changed, the fragment for the current metric and period reloads
		// at the picked date.
		incrementDecrementdata();
	}

	private void incrementOrDecrement() {
	}
}
