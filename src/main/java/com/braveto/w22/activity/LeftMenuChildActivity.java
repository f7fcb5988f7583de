/*
 * Hosts one of several menu pages in a shared container, choosing it by comparing the "title"
 * string extra against localized string resources. initUI must bind the views first, because
 * switchConent writes the header text and some branches reveal the beta label or the plan icon. A
 * null title falls back to initContentFragment. A non-null title that matches no resource leaves
 * both the container and the header empty. Leaving by the header back button or the hardware back
 * key first sets MainActivity.isMyreportHealthyPlan to true.
 */
package com.braveto.w22.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.fragment.MyCollectionFragment;
import com.braveto.w22.fragment.MyDocumentFragment;
import com.braveto.w22.fragment.MyNewReportFragment;
import com.braveto.w22.fragment.MyPlanFragment;
import com.braveto.w22.fragment.NotificationFragment;
import com.braveto.w22.fragment.wecare.WeCareMainFragment;
import com.braveto.w22.utils.AppManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LeftMenuChildActivity extends FragmentActivity implements View.OnClickListener{

	private ImageView iv_child_back,child_icon;
	private TextView tv_child_title,left_activity_beta_new;
	private Fragment mContent;
	private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_leftmenuchild);
		AppManager.getAppManager().addActivity(this);

		initUI();
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		// The comparison uses resource text, so the caller must pass the same localized string.
		// For example, the report page is chosen by str_Myreport, but its header shows
		// reporttitle.
		if (title==null) {
			initContentFragment(savedInstanceState);
		}else if (title.equals(getResources().getString(R.string.str_Myreport))) {
			left_activity_beta_new.setVisibility(View.VISIBLE);
			switchConent(new MyNewReportFragment(),getResources().getString(R.string.reporttitle));
		}else if (title.equals(getString(R.string.str_Plantitle))) {
			// The plan page gets an empty header text and shows child_icon instead.
			switchConent(new MyPlanFragment(), "");
			child_icon.setVisibility(View.VISIBLE);
		}else if (title.equals(getString(R.string.str_Collectiontitle))) {
			switchConent(new MyCollectionFragment(),getResources().getString(R.string.collectiontitle));
		}else if (title.equals(getResources().getString(R.string.str_Documenttext))) {
			switchConent(new MyDocumentFragment(), getResources().getString(R.string.documenttext));
		}else if (title.equals(getResources().getString(R.string.str_Caretext))) {
			switchConent(new WeCareMainFragment(), getResources().getString(R.string.caretext));
		}else if (title.equals(getResources().getString(R.string.notificationtext))) {
			switchConent(new NotificationFragment(), getResources().getString(R.string.notificationtext));
		}
	}

	/**
	 * 初始化Fragment
	 * @param savedInstanceState
	 */
	private void initContentFragment(Bundle savedInstanceState) {
		// Looks up a fragment saved under the key "mContent". When there is no saved state, or the
		// lookup gives null, a new report fragment is placed. The header text is not set on this
		// path.
		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		}
		if (mContent == null) {
			mContent = new MyNewReportFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.leftmenuchilddata_framelayout, mContent).commit();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		iv_child_back = (ImageView) findViewById(R.id.iv_childleftmenuhead_back);
		iv_child_back.setOnClickListener(this);
		tv_child_title = (TextView) findViewById(R.id.tv_childleftmenuhead_title);
		left_activity_beta_new = (TextView) findViewById(R.id.left_activity_beta_new);
		child_icon = (ImageView) findViewById(R.id.child_icon);
	}
	
	/**
	 * 切换Fragment
	 */
	public void switchConent(Fragment fragment,String title) {
		this.mContent = fragment;
		// The header text changes right away, but the fragment attaches later because commit is
		// asynchronous.
		getSupportFragmentManager().beginTransaction().replace(R.id.leftmenuchilddata_framelayout, fragment).commit();
		tv_child_title.setText(title);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_childleftmenuhead_back:
			MainActivity.isMyreportHealthyPlan = true;
			finish();
			Log.d("sqs","进入myreprot! 页面");
			break;
		}
	}
	
	/**
	 * 重写按键监听
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int key = event.getKeyCode();
		// Both the press and the release of the back key pass through here, so the flag is set on
		// each. Returning the super result keeps the normal back handling that closes the
		// activity.
		if (key == KeyEvent.KEYCODE_BACK){
			MainActivity.isMyreportHealthyPlan = true;
		}
		return super.dispatchKeyEvent(event);
	} 
	
	/**
	 * 隐藏底部导航栏
	 */
	public void hideNavigationBar() {
		int uiOptions;
		// From KitKat on, sticky immersive mode lets a swipe show the bars briefly before hiding
		// them again. Older versions use low profile plus the hide flags, and there a touch brings
		// the navigation bar back.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		} else {
			uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		}

		final View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(uiOptions);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context so Calligraphy can apply its font settings to inflated views.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

}
