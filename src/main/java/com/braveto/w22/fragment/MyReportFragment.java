/*
 * Shows a report screen with seven metric tabs (Hr, ECG, Bp, BR, Hrv, Step, Sleep), day/week/month
 * selectors and a toolbar of list, back, help and share buttons. One content FrameLayout shows one
 * child fragment at a time. Three fields drive which fragment that is: isWho holds the metric
 * code, isDate holds the period (1 day, 2 week, 3 month) and isList records whether the list view
 * is open. onCreateView calls initUI, which wires every clickable view to this fragment and ends
 * with setDefualt, so the screen opens on the day view of Hr. After that, each click runs through
 * onClick, which swaps the content frame in one transaction. The share button captures that frame
 * as an image and passes its path to OnekeyShare.
 */
package com.braveto.w22.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.activity.Hlep_MyReport_Activity;
import com.braveto.w22.constant.AppInfo;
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
import com.braveto.w22.utils.ErgodicUtils;
import com.braveto.w22.utils.ScreenCapture;
import com.braveto.w22.utils.UIToastUtil;

import java.util.Map;

/**
 * A single onClick handles every clickable view, so each view must have its listener set in initUI
 * to have any effect.
 */
public class MyReportFragment extends Fragment implements View.OnClickListener{

	/**
	 * Set by showProgress and dismissed and cleared by closeProgress, so it is non-null only while
	 * a dialog it created is showing.
	 */
	protected ProgressDialog pd;
	//datacount
	private TextView tv_datacount_hr,tv_datacount_ecg,tv_datacount_blood,tv_datacount_step,tv_datacount_sleep,tv_datacount_hrv,tv_datacount_br;
	//天周月
	private TextView tv_report_day,tv_report_week,tv_report_month;
	

	//list建立
	private HrList_MyReport_Fragment mHrList_MyReport_Fragment;
	/**
	 * Each list, day, week and month field gets a fresh instance every time its screen is chosen,
	 * so it refers only to the most recently created fragment of that kind, not necessarily the
	 * one on screen.
	 */
	private Ecg_List_MyReport_Fragment mEcg_List_MyReport_Fragment;
	private Bp_List_MyReport_Fragment mBp_List_MyReport_Fragment;
	private Br_List_MyReport_Fragment mBr_List_MyReport_Fragment;
	private Hrv_List_MyReport_Fragment mHrv_List_MyReport_Fragment;
	private Step_List_MyReport_Fragment mStep_List_MyReport_Fragment;
	private Sleep_List_MyReport_Fragment mSleep_List_MyReport_Fragment;
	//天数据
	private Day_Hr_Fragment mDay_Hr_Fragment;
	/**
	 * Day fragments are created by setDefualt, by the metric tabs, by the day selector and by the
	 * back button when isDate is 1.
	 */
	private Day_ECG_Fragment mDay_ECG_Fragment;
	private Day_Bp_Fragment mDay_Bp_Fragment;
	private Day_BR_Fragment mDay_BR_Fragment;
	private Day_Hrv_Fragment mDay_Hrv_Fragment;
	private Day_Step_Fragment mDay_Step_Fragment;
	private Day_Sleep_Fragment mDay_Sleep_Fragment;
	//周数据
	private Week_Hr_Fragment mWeek_Hr_Fragment;
	/**
	 * Week fragments are created only by the week selector and by the back button when isDate is
	 * 2.
	 */
	private Week_ECG_Fragment mWeek_ECG_Fragment;
	private Week_Bp_Fragment mWeek_Bp_Fragment;
	private Week_HRV_Fragment mWeek_HRV_Fragment;
	private Week_Step_Fragment mWeek_Step_Fragment;
	private Week_Sleep_Fragment mWeek_Sleep_Fragment;
	private Week_BR_Fragment mWeek_BR_Fragment;
	//月数据
	private Month_Hr_Fragment mMonth_Hr_Fragment;
	/**
	 * Month fragments are created only by the month selector and by the back button when isDate is
	 * 3.
	 */
	private Month_ECG_Fragment mMonth_ECG_Fragment;
	private Month_Bp_Fragment mMonth_Bp_Fragment;
	private Month_HRV_Fragment mMonth_HRV_Fragment;
	private Month_Step_Fragment mMonth_Step_Fragment;
	private Month_Sleep_Fragment mMonth_Sleep_Fragment;
	private Month_BR_Fragment mMonth_BR_Fragment;
	//分享 搜索 列表
	private RelativeLayout rl_list,rl_qushi,rl_share,rl_help,rl_searcha;

	//分享
	private   volatile  FrameLayout fl_share;

	//记录是谁
	private int isWho=0;
	//记录点击日周月得到那个界面
		//date 1-day 2-week 3-month
	private int isDate=0;
	//记录点击列表界面
	private boolean isList=false;

	/**
	 * This override and the three lifecycle overrides below add nothing beyond the superclass
	 * calls; all view setup happens in onCreateView.
	 */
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself;
		// initUI must run before the return because onClick and setDefualt use every view field it
		// fills.
		View view = inflater.inflate(R.layout.fragment_leftmenu_myreport, container, false);
		initUI(view);
		return view;
	}

	/**
	 * Looks up all views, hides the ECG and Bp tabs depending on a map of entries, sets this
	 * fragment as every click listener and finally shows the default screen.
	 */
	private void initUI(View view) {
		//datacount
		tv_datacount_hr=(TextView) view.findViewById(R.id.tv_datacount_tab_hr);
		tv_datacount_ecg=(TextView) view.findViewById(R.id.tv_datacount_tab_ecg);
		tv_datacount_blood=(TextView) view.findViewById(R.id.tv_datacount_tab_bp);

		// The tabs depend only on which GlobalData keys the map contains. Bp is visible only with
		// PACKNAMEBP and ECG only with PACKNAMEECG. For example, a map holding just PACKNAMEBP
		// leaves Bp VISIBLE and ECG GONE.
		Map<String, AppInfo> listMap = ErgodicUtils.getInstance(getActivity()).getPackMap(getActivity());
		tv_datacount_blood.setVisibility(listMap.containsKey(GlobalData.PACKNAMEBP)? View.VISIBLE:View.GONE);
		tv_datacount_ecg.setVisibility(listMap.containsKey(GlobalData.PACKNAMEECG)? View.VISIBLE:View.GONE);
		// This check runs after the two single-key checks so it can override them: a map holding
		// PACKNAMEHC shows both tabs even if neither of the other keys is present.
		if(listMap.containsKey(GlobalData.PACKNAMEHC)) {
			tv_datacount_blood.setVisibility(View.VISIBLE);
			tv_datacount_ecg.setVisibility(View.VISIBLE);
		}


		// The remaining tabs are always visible; listeners are also set on tabs that were hidden
		// above, which simply cannot be tapped while GONE.
		tv_datacount_step=(TextView) view.findViewById(R.id.tv_datacount_tab_step);
		tv_datacount_sleep=(TextView) view.findViewById(R.id.tv_datacount_tab_sleep);
		tv_datacount_hrv=(TextView) view.findViewById(R.id.tv_datacount_tab_hrv);
		tv_datacount_br=(TextView) view.findViewById(R.id.tv_datacount_tab_br);
		tv_datacount_hr.setOnClickListener(this);
		tv_datacount_ecg.setOnClickListener(this);
		tv_datacount_blood.setOnClickListener(this);
		tv_datacount_step.setOnClickListener(this);
		tv_datacount_sleep.setOnClickListener(this);
		tv_datacount_hrv.setOnClickListener(this);
		tv_datacount_br.setOnClickListener(this);
		//天周月
		tv_report_day=(TextView) view.findViewById(R.id.tv_day);
		tv_report_week=(TextView) view.findViewById(R.id.tv_week);
		tv_report_month=(TextView) view.findViewById(R.id.tv_month);
		tv_report_day.setOnClickListener(this);
		tv_report_week.setOnClickListener(this);
		tv_report_month.setOnClickListener(this);
		//列表助理分享
		rl_list = (RelativeLayout) view.findViewById(R.id.rl_lista);
		rl_help= (RelativeLayout) view.findViewById(R.id.rl_helpa);
		rl_share= (RelativeLayout) view.findViewById(R.id.rl_sharea);
		rl_list.setOnClickListener(this);
		rl_share.setOnClickListener(this);
		rl_help.setOnClickListener(this);
		rl_qushi= (RelativeLayout) view.findViewById(R.id.rl_qushi);
		rl_searcha= (RelativeLayout) view.findViewById(R.id.rl_searcha);
		rl_qushi.setOnClickListener(this);
		rl_searcha.setOnClickListener(this);
		// This frame is both the target of every replace call and the area captured when sharing.
		fl_share= (FrameLayout) view.findViewById(R.id.framelayout_datacountcontent);
		// Must stay last, because setDefualt colours tv_datacount_hr and tv_report_day, which are
		// only assigned above.
		setDefualt();
	}

	/**
	 * Shows the day Hr fragment and highlights the Hr tab and day selector with menu_background.
	 * It sets isWho to 1 and isDate to 1, so every later click finds a valid metric code and
	 * period. Unlike onClick, it commits its own transaction straight away.
	 */
	private void setDefualt(){
		// Transactions go through the hosting activity's support fragment manager, so the report
		// fragments are managed beside this fragment rather than as its children.
		FragmentTransaction transaction=getActivity().getSupportFragmentManager().beginTransaction();
		//提供日数据默认
		mDay_Hr_Fragment=new Day_Hr_Fragment();
		transaction.replace(R.id.framelayout_datacountcontent, mDay_Hr_Fragment).commit();
		tv_datacount_hr.setTextColor(getResources().getColor(R.color.menu_background));
		tv_report_day.setTextColor(getResources().getColor(R.color.menu_background));
		isWho=1;
		isDate=1;


	}

	/**
	 * Metric codes in isWho are 1 Hr, 2 ECG, 3 Bp, 4 BR, 5 Hrv, 6 Step, 7 Sleep; note that this is
	 * not the order of the tab branches below. Trace: with isWho 3, tapping week shows
	 * Week_Bp_Fragment and sets isDate to 2. Tapping the list then shows Bp_List_MyReport_Fragment
	 * and sets isList. Tapping rl_qushi reads isDate 2 and shows Week_Bp_Fragment again.
	 */
	@Override
	public void onClick(View v) {
		// Begun before branching and committed once at the end; branches that add no replace, such
		// as help and share, still commit an empty transaction.
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		int i = v.getId();
		// 上半部分数据集合
		if (i == R.id.tv_datacount_tab_hr) {
			mDay_Hr_Fragment = new Day_Hr_Fragment();
			transaction.replace(R.id.framelayout_datacountcontent, mDay_Hr_Fragment);

			tv_datacount_hr.setTextColor(getResources().getColor(R.color.menu_background));
			tv_datacount_br.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_step.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_hrv.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_sleep.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_ecg.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_blood.setTextColor(getResources().getColor(R.color.white));
			//next would go into
			isWho = 1;

			//whether is startting the current list ?
			if (isList) {
				rl_qushi.setVisibility(View.GONE);
				rl_searcha.setVisibility(View.GONE);
				rl_list.setVisibility(View.VISIBLE);
				rl_share.setVisibility(View.VISIBLE);
				rl_help.setVisibility(View.VISIBLE);
			}

			//default  showing day
			isDate = 1;
			tv_report_day.setTextColor(getResources().getColor(R.color.menu_background));
			tv_report_week.setTextColor(getResources().getColor(R.color.white));
			tv_report_month.setTextColor(getResources().getColor(R.color.white));
		} else if (i == R.id.tv_datacount_tab_ecg) {
			mDay_ECG_Fragment = new Day_ECG_Fragment();
			transaction.replace(R.id.framelayout_datacountcontent, mDay_ECG_Fragment);
			tv_datacount_br.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_step.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_hrv.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_sleep.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_ecg.setTextColor(getResources().getColor(R.color.menu_background));
			tv_datacount_blood.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_hr.setTextColor(getResources().getColor(R.color.white));
			//next would go into
			isWho = 2;
			//default  showing day
			isDate = 1;
			tv_report_day.setTextColor(getResources().getColor(R.color.menu_background));
			tv_report_week.setTextColor(getResources().getColor(R.color.white));
			tv_report_month.setTextColor(getResources().getColor(R.color.white));

			//whether is startting the current list ?
			if (isList) {
				rl_qushi.setVisibility(View.GONE);
				rl_searcha.setVisibility(View.GONE);
				rl_list.setVisibility(View.VISIBLE);
				rl_share.setVisibility(View.VISIBLE);
				rl_help.setVisibility(View.VISIBLE);
			}

		} else if (i == R.id.tv_datacount_tab_bp) {
			mDay_Bp_Fragment = new Day_Bp_Fragment();
			transaction.replace(R.id.framelayout_datacountcontent, mDay_Bp_Fragment);
			tv_datacount_br.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_step.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_hrv.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_sleep.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_blood.setTextColor(getResources().getColor(R.color.menu_background));
			tv_datacount_hr.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_ecg.setTextColor(getResources().getColor(R.color.white));
			//next would go into
			isWho = 3;
			//default  showing day
			isDate = 1;
			tv_report_day.setTextColor(getResources().getColor(R.color.menu_background));
			tv_report_week.setTextColor(getResources().getColor(R.color.white));
			tv_report_month.setTextColor(getResources().getColor(R.color.white));

			//whether is startting the current list ?
			if (isList) {
				rl_qushi.setVisibility(View.GONE);
				rl_searcha.setVisibility(View.GONE);
				rl_list.setVisibility(View.VISIBLE);
				rl_share.setVisibility(View.VISIBLE);
				rl_help.setVisibility(View.VISIBLE);
			}
		} else if (i == R.id.tv_datacount_tab_br) {
			mDay_BR_Fragment = new Day_BR_Fragment();
			transaction.replace(R.id.framelayout_datacountcontent, mDay_BR_Fragment);
			tv_datacount_br.setTextColor(getResources().getColor(R.color.menu_background));
			tv_datacount_step.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_hrv.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_sleep.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_blood.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_hr.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_ecg.setTextColor(getResources().getColor(R.color.white));
			//next would go into
			isWho = 4;
			//default  showing day
			isDate = 1;
			tv_report_day.setTextColor(getResources().getColor(R.color.menu_background));
			tv_report_week.setTextColor(getResources().getColor(R.color.white));
			tv_report_month.setTextColor(getResources().getColor(R.color.white));

			//whether is startting the current list ?
			if (isList) {
				rl_qushi.setVisibility(View.GONE);
				rl_searcha.setVisibility(View.GONE);
				rl_list.setVisibility(View.VISIBLE);
				rl_share.setVisibility(View.VISIBLE);
				rl_help.setVisibility(View.VISIBLE);
			}
		} else if (i == R.id.tv_datacount_tab_step) {
			mDay_Step_Fragment = new Day_Step_Fragment();
			transaction.replace(R.id.framelayout_datacountcontent, mDay_Step_Fragment);
			tv_datacount_br.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_step.setTextColor(getResources().getColor(R.color.menu_background));
			tv_datacount_hrv.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_sleep.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_blood.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_hr.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_ecg.setTextColor(getResources().getColor(R.color.white));
			//next would go into
			isWho = 6;
			//default  showing day
			isDate = 1;
			tv_report_day.setTextColor(getResources().getColor(R.color.menu_background));
			tv_report_week.setTextColor(getResources().getColor(R.color.white));
			tv_report_month.setTextColor(getResources().getColor(R.color.white));

			//whether is startting the current list ?
			if (isList) {
				rl_qushi.setVisibility(View.GONE);
				rl_searcha.setVisibility(View.GONE);
				rl_list.setVisibility(View.VISIBLE);
				rl_share.setVisibility(View.VISIBLE);
				rl_help.setVisibility(View.VISIBLE);
			}
		} else if (i == R.id.tv_datacount_tab_sleep) {
			mDay_Sleep_Fragment = new Day_Sleep_Fragment();
			transaction.replace(R.id.framelayout_datacountcontent, mDay_Sleep_Fragment);
			tv_datacount_br.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_hrv.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_sleep.setTextColor(getResources().getColor(R.color.menu_background));
			tv_datacount_step.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_blood.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_hr.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_ecg.setTextColor(getResources().getColor(R.color.white));
			//next would go into
			isWho = 7;
			//default  showing day
			isDate = 1;
			tv_report_day.setTextColor(getResources().getColor(R.color.menu_background));
			tv_report_week.setTextColor(getResources().getColor(R.color.white));
			tv_report_month.setTextColor(getResources().getColor(R.color.white));

			//whether is startting the current list ?
			if (isList) {
				rl_qushi.setVisibility(View.GONE);
				rl_searcha.setVisibility(View.GONE);
				rl_list.setVisibility(View.VISIBLE);
				rl_share.setVisibility(View.VISIBLE);
				rl_help.setVisibility(View.VISIBLE);
			}
		} else if (i == R.id.tv_datacount_tab_hrv) {
			mDay_Hrv_Fragment = new Day_Hrv_Fragment();
			transaction.replace(R.id.framelayout_datacountcontent, mDay_Hrv_Fragment);
			tv_datacount_hrv.setTextColor(getResources().getColor(R.color.menu_background));
			tv_datacount_br.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_sleep.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_step.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_blood.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_hr.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_ecg.setTextColor(getResources().getColor(R.color.white));
			//next would go into
			isWho = 5;
			//default  showing day
			isDate = 1;
			tv_report_day.setTextColor(getResources().getColor(R.color.menu_background));
			tv_report_week.setTextColor(getResources().getColor(R.color.white));
			tv_report_month.setTextColor(getResources().getColor(R.color.white));

			//whether is startting the current list ?
			if (isList) {
				rl_qushi.setVisibility(View.GONE);
				rl_searcha.setVisibility(View.GONE);
				rl_list.setVisibility(View.VISIBLE);
				rl_share.setVisibility(View.VISIBLE);
				rl_help.setVisibility(View.VISIBLE);
			}
		} else if (i == R.id.rl_lista) {
			//judge go into the list
			switch (isWho) {
				case 1:
					mHrList_MyReport_Fragment = new HrList_MyReport_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mHrList_MyReport_Fragment);
					break;
				case 2:
					mEcg_List_MyReport_Fragment = new Ecg_List_MyReport_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mEcg_List_MyReport_Fragment);
					break;
				case 3:
					mBp_List_MyReport_Fragment = new Bp_List_MyReport_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mBp_List_MyReport_Fragment);
					break;
				case 4:
					mBr_List_MyReport_Fragment = new Br_List_MyReport_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mBr_List_MyReport_Fragment);
					break;
				case 5:
					mHrv_List_MyReport_Fragment = new Hrv_List_MyReport_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mHrv_List_MyReport_Fragment);
					break;
				case 6:
					mStep_List_MyReport_Fragment = new Step_List_MyReport_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mStep_List_MyReport_Fragment);
					break;
				case 7:
					mSleep_List_MyReport_Fragment = new Sleep_List_MyReport_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mSleep_List_MyReport_Fragment);
					break;
				default:
					break;
			}
			// In list mode only rl_qushi is visible; the search layout is hidden in this branch
			// and in every other branch.
			isList = true;

			rl_qushi.setVisibility(View.VISIBLE);
			rl_searcha.setVisibility(View.GONE);
			rl_list.setVisibility(View.GONE);
			rl_share.setVisibility(View.GONE);
			rl_help.setVisibility(View.GONE);
		} else if (i == R.id.rl_helpa) {
			//to startActivity
			Intent intent = new Intent(getActivity(), Hlep_MyReport_Activity.class);
			intent.putExtra("help_flag", isWho);
			startActivity(intent);
		} else if (i == R.id.rl_sharea) {
			sharePicture(fl_share);
		} else if (i == R.id.tv_day) {
			if (isList) {
				rl_qushi.setVisibility(View.GONE);
				rl_searcha.setVisibility(View.GONE);
				rl_list.setVisibility(View.VISIBLE);
				rl_share.setVisibility(View.VISIBLE);
				rl_help.setVisibility(View.VISIBLE);
			}
			switch (isWho) {
				case 1:
					mDay_Hr_Fragment = new Day_Hr_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mDay_Hr_Fragment);
					break;
				case 2:
					mDay_ECG_Fragment = new Day_ECG_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mDay_ECG_Fragment);
					break;
				case 3:
					mDay_Bp_Fragment = new Day_Bp_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mDay_Bp_Fragment);
					break;
				case 4:
					mDay_BR_Fragment = new Day_BR_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mDay_BR_Fragment);
					break;
				case 5:
					mDay_Hrv_Fragment = new Day_Hrv_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mDay_Hrv_Fragment);
					break;
				case 6:
					mDay_Step_Fragment = new Day_Step_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mDay_Step_Fragment);
					break;
				case 7:
					mDay_Sleep_Fragment = new Day_Sleep_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mDay_Sleep_Fragment);
					break;
				default:
					break;
			}
			isDate = 1;
			tv_report_day.setTextColor(getResources().getColor(R.color.menu_background));
			tv_report_week.setTextColor(getResources().getColor(R.color.white));
			tv_report_month.setTextColor(getResources().getColor(R.color.white));
		} else if (i == R.id.tv_week) {
			if (isList) {
				rl_qushi.setVisibility(View.GONE);
				rl_searcha.setVisibility(View.GONE);
				rl_list.setVisibility(View.VISIBLE);
				rl_share.setVisibility(View.VISIBLE);
				rl_help.setVisibility(View.VISIBLE);
			}
			switch (isWho) {
				case 1:
					mWeek_Hr_Fragment = new Week_Hr_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mWeek_Hr_Fragment);
					break;
				case 2:
					mWeek_ECG_Fragment = new Week_ECG_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mWeek_ECG_Fragment);
					break;
				case 3:
					mWeek_Bp_Fragment = new Week_Bp_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mWeek_Bp_Fragment);
					break;
				case 4:
					mWeek_BR_Fragment = new Week_BR_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mWeek_BR_Fragment);
					break;
				case 5:
					mWeek_HRV_Fragment = new Week_HRV_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mWeek_HRV_Fragment);
					break;
				case 6:
					mWeek_Step_Fragment = new Week_Step_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mWeek_Step_Fragment);
					break;
				case 7:
					mWeek_Sleep_Fragment = new Week_Sleep_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mWeek_Sleep_Fragment);
					break;
				default:
					break;
			}
			isDate = 2;
			tv_report_day.setTextColor(getResources().getColor(R.color.white));
			tv_report_week.setTextColor(getResources().getColor(R.color.menu_background));
			tv_report_month.setTextColor(getResources().getColor(R.color.white));
		} else if (i == R.id.tv_month) {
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
					transaction.replace(R.id.framelayout_datacountcontent, mMonth_Hr_Fragment);
					break;
				case 2:
					mMonth_ECG_Fragment = new Month_ECG_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mMonth_ECG_Fragment);
					break;
				case 3:
					mMonth_Bp_Fragment = new Month_Bp_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mMonth_Bp_Fragment);
					break;
				case 4:
					mMonth_BR_Fragment = new Month_BR_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mMonth_BR_Fragment);
					break;
				case 5:
					mMonth_HRV_Fragment = new Month_HRV_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mMonth_HRV_Fragment);
					break;
				case 6:
					mMonth_Step_Fragment = new Month_Step_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mMonth_Step_Fragment);
					break;
				case 7:
					mMonth_Sleep_Fragment = new Month_Sleep_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mMonth_Sleep_Fragment);
					break;
				default:
					break;
			}
			isDate = 3;
			tv_report_day.setTextColor(getResources().getColor(R.color.white));
			tv_report_week.setTextColor(getResources().getColor(R.color.white));
			tv_report_month.setTextColor(getResources().getColor(R.color.menu_background));
		} else if (i == R.id.rl_qushi) {
			//退出list的界面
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
							mDay_Hr_Fragment = new Day_Hr_Fragment();
							transaction.replace(R.id.framelayout_datacountcontent, mDay_Hr_Fragment);
							break;
						case 2:
							mWeek_Hr_Fragment = new Week_Hr_Fragment();
							transaction.replace(R.id.framelayout_datacountcontent, mWeek_Hr_Fragment);
							break;
						case 3:
							mMonth_Hr_Fragment = new Month_Hr_Fragment();
							transaction.replace(R.id.framelayout_datacountcontent, mMonth_Hr_Fragment);
							break;
						default:
							break;
					}
					break;
				case 6:
					switch (isDate) {
						case 1:
							mDay_Step_Fragment = new Day_Step_Fragment();
							transaction.replace(R.id.framelayout_datacountcontent, mDay_Step_Fragment);
							break;
						case 2:
							mWeek_Step_Fragment = new Week_Step_Fragment();
							transaction.replace(R.id.framelayout_datacountcontent, mWeek_Step_Fragment);
							break;
						case 3:
							mMonth_Step_Fragment = new Month_Step_Fragment();
							transaction.replace(R.id.framelayout_datacountcontent, mMonth_Step_Fragment);
							break;
						default:
							break;
					}
					break;
				case 7:
					switch (isDate) {
						case 1:
							mDay_Sleep_Fragment = new Day_Sleep_Fragment();
							transaction.replace(R.id.framelayout_datacountcontent, mDay_Sleep_Fragment);
							break;
						case 2:
							mWeek_Sleep_Fragment = new Week_Sleep_Fragment();
							transaction.replace(R.id.framelayout_datacountcontent, mWeek_Sleep_Fragment);
							break;
						case 3:
							mMonth_Sleep_Fragment = new Month_Sleep_Fragment();
							transaction.replace(R.id.framelayout_datacountcontent, mMonth_Sleep_Fragment);
							break;
						default:
							break;
					}
					break;
				case 5:
					switch (isDate) {
						case 1:
							mDay_Hrv_Fragment = new Day_Hrv_Fragment();
							transaction.replace(R.id.framelayout_datacountcontent, mDay_Hrv_Fragment);
							break;
						case 2:
							mWeek_HRV_Fragment = new Week_HRV_Fragment();
							transaction.replace(R.id.framelayout_datacountcontent, mWeek_HRV_Fragment);
							break;
						case 3:
							mMonth_HRV_Fragment = new Month_HRV_Fragment();
							transaction.replace(R.id.framelayout_datacountcontent, mMonth_HRV_Fragment);
							break;
						default:
							break;
					}
					break;
				case 2:
					switch (isDate) {
						case 1:
							mDay_ECG_Fragment = new Day_ECG_Fragment();
							transaction.replace(R.id.framelayout_datacountcontent, mDay_ECG_Fragment);
							break;
						case 2:
							mWeek_ECG_Fragment = new Week_ECG_Fragment();
							transaction.replace(R.id.framelayout_datacountcontent, mWeek_ECG_Fragment);
							break;
						case 3:
							mMonth_ECG_Fragment = new Month_ECG_Fragment();
							transaction.replace(R.id.framelayout_datacountcontent, mMonth_ECG_Fragment);
							break;
						default:
							break;
					}
					break;
				case 3:
					switch (isDate) {
						case 1:
							mDay_Bp_Fragment = new Day_Bp_Fragment();
							transaction.replace(R.id.framelayout_datacountcontent, mDay_Bp_Fragment);
							break;
						case 2:
							mWeek_Bp_Fragment = new Week_Bp_Fragment();
							transaction.replace(R.id.framelayout_datacountcontent, mWeek_Bp_Fragment);
							break;
						case 3:
							mMonth_Bp_Fragment = new Month_Bp_Fragment();
							transaction.replace(R.id.framelayout_datacountcontent, mMonth_Bp_Fragment);
							break;
						default:
							break;
					}
					break;

				case 4:
					switch (isDate) {
						case 1:
							mDay_BR_Fragment = new Day_BR_Fragment();
							transaction.replace(R.id.framelayout_datacountcontent, mDay_BR_Fragment);
							break;
						case 2:
							mWeek_BR_Fragment = new Week_BR_Fragment();
							transaction.replace(R.id.framelayout_datacountcontent, mWeek_BR_Fragment);
							break;
						case 3:
							mMonth_BR_Fragment = new Month_BR_Fragment();
							transaction.replace(R.id.framelayout_datacountcontent, mMonth_BR_Fragment);
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
		}

		// Single commit for every branch; a branch that adds a replace relies on this line to show
		// its fragment.
		transaction.commit();
	}
	//分享部分
	private void sharePicture(FrameLayout fl) {

		// getLocationOnScreen fills location[0] with x and location[1] with y. Those values,
		// together with the frame's width and height, tell ScreenCapture.getBitmap which area to
		// capture. For example, a frame at (0, 300) sized 1080 by 1200 passes 0, 300, 1080, 1200.
		// The returned String is used as an image path.
		int[] location = new int[2];

		fl.getLocationOnScreen(location);
		Log.d("",location.length+"");
		Log.d("","x"+location[0]);
		Log.d("","y"+location[1]);
		Log.d("","getHeightx"+fl.getHeight());
		Log.d("","getWidthy"+fl.getWidth());

		Log.d("","initData2screenshot");
		try{
			String finished=ScreenCapture.getBitmap(getActivity(),location[0], location[1], fl.getWidth(), fl.getHeight());

			// A null path shows the toast_share_null message instead of sharing; any exception
			// thrown during capture or sharing is caught below and shows toast_share_error as a
			// long toast.
			if(finished!=null) {
				//进入分享
				showShare(finished);
			}else {
				UIToastUtil.setToast(getActivity(), getResources().getString(R.string.toast_share_null));
			}


		}catch (Exception e){
			UIToastUtil.setLongToast(getActivity(), getResources().getString(R.string.toast_share_error));

		}
	}

	/**
	 * Calls ShareSDK.initSDK on every share before building the OnekeyShare dialog. Title, text,
	 * comment and site URL are empty strings, and the image path is the capture path. The site
	 * name comes from the app_name string of com.downloader.R, not this app's R class.
	 */
	private void showShare(String finished) {
		ShareSDK.initSDK(getActivity());
		OnekeyShare oks = new OnekeyShare();
		// title标题
		oks.setTitle("");
		// text是分享文本
		oks.setText("");
		// imagePath是截图的本地路径
		oks.setImagePath(finished);
		// comment是我对这条分享的评论
		oks.setComment("");
		// site是分享此内容的网站名称
		oks.setSite(getString(com.downloader.R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("");
		oks.show(getActivity());
	}


	/**
	 * Shows a non-cancelable indeterminate dialog and stores it in pd, replacing any earlier
	 * reference; each call should be paired with closeProgress, which dismisses the dialog held in
	 * pd.
	 */
	private void showProgress() {
		pd = new ProgressDialog(getActivity());
		pd.setTitle(getString(R.string.loading));
		pd.setMessage(getString(R.string.text_text_dialog_registration));
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();

	}

	/**
	 * The null check makes extra calls do nothing, and clearing pd after dismiss keeps a second
	 * call from dismissing the same dialog again.
	 */
	private void closeProgress() {
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}
}
