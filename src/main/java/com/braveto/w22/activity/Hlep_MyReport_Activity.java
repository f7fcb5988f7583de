/*
 * Shows one help page for the report screens in a single container, chosen by the integer extra
 * "help_flag" on the starting intent. onCreate binds the back button, stores the flag in a field
 * and then places the matching fragment. The back button only finishes the activity. Values 1 to 9
 * each map to one help fragment; any other value, including the default 0 when the extra is
 * absent, leaves the container empty.
 */
package com.braveto.w22.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.braveto.hekaplus.R;
import com.braveto.w22.fragment.dayweekmonth.Help_Myreport_BpFragment;
import com.braveto.w22.fragment.dayweekmonth.Help_Myreport_BrFragment;
import com.braveto.w22.fragment.dayweekmonth.Help_Myreport_ECGFragment;
import com.braveto.w22.fragment.dayweekmonth.Help_Myreport_HRVFragment;
import com.braveto.w22.fragment.dayweekmonth.Help_Myreport_HrFragment;
import com.braveto.w22.fragment.dayweekmonth.Help_Myreport_OxygenFragment;
import com.braveto.w22.fragment.dayweekmonth.Help_Myreport_SleepFragment;
import com.braveto.w22.fragment.dayweekmonth.Help_Myreport_StepFragment;
import com.braveto.w22.utils.AppManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Hlep_MyReport_Activity extends FragmentActivity implements View.OnClickListener {

	private Fragment mContent;
	private int flag;
	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myreport_help);
		AppManager.getAppManager().addActivity(this);
		initView();
		flag = getIntent().getIntExtra("help_flag", 0);
		Log.i("helpFlag", flag + "");
		switchFragment(flag);

	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_help_back);
		iv_back.setOnClickListener(this);
	}

	/**
	 * Chooses by the flag field, so onCreate must store the intent value before calling this. For
	 * example, flag 5 builds the HRV help fragment, while flag 0 matches no case and nothing is
	 * added.
	 */
	private void switchFragment(int helpFlag) {
		switch (flag) {
			case 1:
				switchConent(new Help_Myreport_HrFragment());
				break;
			case 2:
				switchConent(new Help_Myreport_ECGFragment());
				break;
			case 3:
				switchConent(new Help_Myreport_BpFragment());
				break;
			case 4:
				switchConent(new Help_Myreport_BrFragment());
				break;
			case 5:
				switchConent(new Help_Myreport_HRVFragment());
				break;
			case 6:
				switchConent(new Help_Myreport_StepFragment());
				break;
			case 7:
				switchConent(new Help_Myreport_SleepFragment());
				break;
			case 8:
				switchConent(new Help_Myreport_OxygenFragment());
				break;
			case 9:
				switchConent(new Help_Myreport_UVFragment());
				break;
		}
	}

	/**
	 *
	 * 切换Fragment
	 */
	public void switchConent(Fragment fragment) {
		// mContent keeps a reference to the shown fragment. replace removes whatever the container
		// held, and commit applies the transaction asynchronously on the main thread.
		mContent = fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.item_myreport_help_framelayout, fragment).commit();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_help_back:
				finish();
				break;
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context so the Calligraphy library can apply its font settings to views
		// this activity inflates.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
}
