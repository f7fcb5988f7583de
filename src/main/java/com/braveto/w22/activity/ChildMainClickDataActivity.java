/*
 * Shows the detail screen for one health measurement, chosen by the "title" extra of the launching
 * intent, inside the frame R.id.mainclickdata_framelayout. Each known title picks a detail
 * fragment and a localized header text, and the fragment gets "data", "date" and an optional
 * "timeStamp" copied from the same intent. The intent's strings are also copied into public static
 * fields, and the newest instance is kept in a static field for getInstance. The back button
 * either finishes or, after a notification launch, opens MainActivity, and results from screens
 * started for requests 1 to 9 open a share sheet for an image path.
 */
package com.braveto.w22.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.braveto.hekaplus.R;
import com.braveto.w22.fragment.MyStepChildFragment;
import com.braveto.w22.fragment.detail.DetailBPFragment;
import com.braveto.w22.fragment.detail.DetailBRFragment;
import com.braveto.w22.fragment.detail.DetailECGFragment;
import com.braveto.w22.fragment.detail.DetailFatigueFragment;
import com.braveto.w22.fragment.detail.DetailHRFragment;
import com.braveto.w22.fragment.detail.DetailMoodFragment;
import com.braveto.w22.fragment.detail.DetailOxygenFragment;
import com.braveto.w22.fragment.detail.DetailSleepFragment;
import com.braveto.w22.fragment.detail.DetailStepFragment;
import com.braveto.w22.utils.AppManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChildMainClickDataActivity extends FragmentActivity implements View.OnClickListener{
	/**
	 * Assigned in onCreate and never cleared, so it holds the most recently created instance even
	 * after that instance is finished.
	 */
	public static ChildMainClickDataActivity childMainClickDataActivity;
	private ImageView iv_child_back;
	private ImageView iv_child_shared;
	private ImageView iv_child_collection;
	private TextView tv_child_title;
	private Fragment mContent;
	/**
	 * Each title branch in onCreate sets a value from 1 to 8; it stays -1 when the title is null
	 * or matches no branch.
	 */
	private int flag=-1;
	public static Intent intent;
	private String title;
	/**
	 * These static copies are overwritten by every new instance's onCreate, so readers see the
	 * extras of the latest launch only.
	 */
	public static String datacount;
	public static String datadate;
	public static String dataday;
	public static String measureDate;
	private TextView detail_beta_new;
	public String wakeUpTimeInt;
	public String sleepLightFloat;
	public String sleepDeepFloat;
	/**
	 * Set outside this class; while true, the back button starts MainActivity instead of
	 * finishing, and the flag is then cleared.
	 */
	public static boolean fromNotification;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mainclickdata);
		// The static instance is published before the views exist, so a caller of getInstance
		// during initUI sees views that are not yet looked up.
		childMainClickDataActivity=this;
		AppManager.getAppManager().addActivity(this);
		initUI();
		// A null title falls back to the saved or default fragment; a title that matches no branch
		// adds no fragment and leaves the header text from the layout.
		title=getIntent().getStringExtra("title");
		datacount=getIntent().getStringExtra("data");
		datadate=getIntent().getStringExtra("date");
		dataday=getIntent().getStringExtra("dateday");
		measureDate=getIntent().getStringExtra("measureDate");
		new Intent();
		if (null==title) {
			initContentFragment(savedInstanceState);
		}else{
			// Titles are compared as exact English strings, while the header shown comes from a
			// string resource, so the visible title can be localized but the intent value cannot.
			if (title.equals("Steps")) {
				flag=6;
				Drawable drawable=getResources().getDrawable(R.drawable.info_for_step_tips);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				String title=getResources().getString(R.string.main_Step);
				switchConent(new DetailStepFragment(),title);
			}else if (title.equals("Blood Pressure")) {
				Drawable drawable=getResources().getDrawable(R.drawable.info_for_bp_tips);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				String title=getResources().getString(R.string.main_Bloodpressures);
				switchConent(new DetailBPFragment(),title);
				flag=3;
			}else if (title.equals("ECG")) {
				Drawable drawable=getResources().getDrawable(R.drawable.info_for_ecg_tips);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				String title=getResources().getString(R.string.main_ECG);
				switchConent(new DetailECGFragment(),title);
				flag=2;
			}else if (title.equals("Mood")) {
				Drawable drawable=getResources().getDrawable(R.drawable.info_for_mood_tips);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				flag=5;
				String title=getResources().getString(R.string.main_Mood);
				switchConent(new DetailMoodFragment(),title);
			}else if (title.equals("Sleep")) {
				flag=7;
				Drawable drawable=getResources().getDrawable(R.drawable.info_for_sleep_tips);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				String title=getResources().getString(R.string.main_Sleep);
				// Only the sleep screen makes the beta label visible; every other branch leaves it
				// as the layout defines it.
				detail_beta_new.setVisibility(View.VISIBLE);
				switchConent(new DetailSleepFragment(),title);
			}else if (title.equals("Fatigue")) {
				Drawable drawable=getResources().getDrawable(R.drawable.info_for_generic_tips);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				String title=getResources().getString(R.string.main_Fatigue);
				switchConent(new DetailFatigueFragment(), title);
				flag=5;
			}else if (title.equals("Heart Rate")) {
				Drawable drawable=getResources().getDrawable(R.drawable.info_for_hr_tips);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				String title=getResources().getString(R.string.main_Heartrate);
				switchConent(new DetailHRFragment(), title);
				flag=1;
			}else if (title.equals("Breath Rate")) {
				Drawable drawable=getResources().getDrawable(R.drawable.info_for_br_tips);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				String title=getResources().getString(R.string.main_Breathrate);
				switchConent(new DetailBRFragment(), title);
				flag=4;
			}else if(title.equals("Oxygenation")){
				Drawable drawable=getResources().getDrawable(R.drawable.leftbar_oxygenation);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				String title=getResources().getString(R.string.oxygenation);
				switchConent(new DetailOxygenFragment(), title);
				flag=8;
			}
		}
	}
	/**
	 * This overload replaces the content without setting arguments, so the fragment receives none
	 * of the intent extras.
	 */
	private void switchConent(Fragment to, String title,Intent intent) {
		this.mContent = to;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.mainclickdata_framelayout, to).commit();
		tv_child_title.setText(title);
	}

	/**
	 * Builds the fragment arguments from the current intent, so a detail fragment reads "data",
	 * "date" and "timeStamp" from getArguments rather than from the activity.
	 */
	private void switchConent(Fragment to, String title) {
		Bundle bundle=new Bundle();
		bundle.putString("data", getIntent().getStringExtra("data"));
		bundle.putString("date", getIntent().getStringExtra("date"));
		// "timeStamp" is copied only when present, so a fragment can use containsKey to tell a
		// missing stamp from a stamp of 0.
		if(getIntent().hasExtra("timeStamp")){
			bundle.putLong("timeStamp", getIntent().getLongExtra("timeStamp",0));
		}
		this.mContent = to;
		// Arguments are attached before the transaction commits, because a fragment's arguments
		// cannot be set once it is added.
		this.mContent.setArguments(bundle);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// commit is asynchronous, so the fragment is attached and its views created after this
		// method returns.
		transaction.replace(R.id.mainclickdata_framelayout, to).commit();
		tv_child_title.setText(title);
	}

	/**
	 * On recreation the fragment stored under the key "mContent" is looked up first; only when
	 * none is found is a new MyStepChildFragment placed in the frame.
	 */
	private void initContentFragment(Bundle savedInstanceState) {
		if (savedInstanceState != null)
			mContent = getSupportFragmentManager().getFragment(savedInstanceState,"mContent");
		if (mContent == null) {
			mContent = new MyStepChildFragment();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.mainclickdata_framelayout,	mContent).commit();
		}
	}
	/**
	 * Only the back image gets a click listener here, so onClick receives only that view from this
	 * activity.
	 */
	private void initUI() {
		iv_child_back=(ImageView)findViewById(R.id.iv_childenmainhead_back);
		iv_child_back.setOnClickListener(this);
		iv_child_shared=(ImageView)findViewById(R.id.iv_childenmainhead_shared);
		tv_child_title = (TextView) findViewById(R.id.tv_childenmainhead_title);
		detail_beta_new=(TextView)findViewById(R.id.detail_beta_new);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case 1:
			String filePath1=data.getStringExtra("filePath");
			Log.e("sss", "requestCode="+requestCode);
			Log.e("sss", "filePath="+filePath1);
			showShare(filePath1);
			break;
		case 2:
			String filePath2=data.getStringExtra("filePath");
			Log.d("sss", "requestCode="+requestCode);
			Log.d("sss", "filePath="+filePath2);
			showShare(filePath2);
			break;
		case 3:
			String filePath3=data.getStringExtra("filePath");
			Log.d("sss", "requestCode="+requestCode);
			Log.d("sss", "filePath="+filePath3);
			showShare(filePath3);
			break;
		case 4:
			String filePath4=data.getStringExtra("filePath");
			Log.d("sss", "requestCode="+requestCode);
			Log.d("sss", "filePath="+filePath4);
			showShare(filePath4);
			break;
		case 5:
			String filePath5=data.getStringExtra("filePath");
			Log.d("sss", "requestCode="+requestCode);
			Log.d("sss", "filePath="+filePath5);
			showShare(filePath5);
			break;
		case 6:
			String filePath6=data.getStringExtra("filePath");
			Log.d("sss", "requestCode="+requestCode);
			Log.d("sss", "filePath="+filePath6);
			showShare(filePath6);
			break;
		case 7:
			String filePath7=data.getStringExtra("filePath");
			Log.d("sss", "requestCode="+requestCode);
			Log.d("sss", "filePath="+filePath7);
			showShare(filePath7);
			break;
		case 8:
			String filePath8=data.getStringExtra("filePath");
			Log.d("sss", "requestCode="+requestCode);
			Log.d("sss", "filePath="+filePath8);
			showShare(filePath8);
			break;
		case 9:
			String filePath9=data.getStringExtra("filePath");
			Log.d("sss", "requestCode="+requestCode);
			Log.d("sss", "filePath="+filePath9);
			showShare(filePath9);
			break;
		default:
			break;
		}
	}
	/**
	 * ShareSDK is initialized before the one-key share dialog is built; the dialog carries only
	 * the image at filePath and the site name, with empty title, text, comment and site link.
	 */
	private void showShare(String filePath) {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle("");
		oks.setText("");
		oks.setImagePath(filePath);
		oks.setComment("");
		// The site name comes from the app_name string of the com.downloader resource class, not
		// this app's R.
		oks.setSite(getString(com.downloader.R.string.app_name));
		oks.setSiteUrl("");
		oks.show(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_childenmainhead_back:
			// Clearing the flag first makes a later back press on a fresh instance simply finish.
			if(fromNotification) {
				fromNotification=false;
				Intent intent = new Intent();
				intent.setClass(getApplication(), MainActivity.class);
				startActivity(intent);
			}else
				finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Returns null until the first onCreate runs.
	 */
	public static ChildMainClickDataActivity getInstance() {
		return childMainClickDataActivity;
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	public void updateMeasurementTitle(String text) {
	}
}
