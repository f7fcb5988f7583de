/*
 * Hosts a single measurement screen chosen by the integer "measure_flag" extra. switchFragment
 * maps values 1 to 7 and 10 to a fragment, gives it a boolean argument named for that measurement
 * set to true, and places it in the frame layout. Any other value leaves the container empty.
 * Public methods let callers switch the header between a title and the device image, or capture a
 * view's screen region and open the share dialog. The share dialog also opens for activity results
 * that carry a "filePath" extra. Between onResume and onPause a receiver closes the screen on a
 * disconnect broadcast, and leaving the screen sends a stop-measuring command when the device is
 * connected.
 */
package com.braveto.w22.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.fragment.FragmentBpMeasure;
import com.braveto.w22.fragment.FragmentBrMeasure;
import com.braveto.w22.fragment.FragmentEcgMeasure;
import com.braveto.w22.fragment.FragmentHrMeasure;
import com.braveto.w22.fragment.FragmentMFMeasure;
import com.braveto.w22.fragment.FragmentOxygenMeasure;
import com.braveto.w22.fragment.FragmentUVMeasureNew;
import com.braveto.w22.fragment.detail.DetailStepFragment;
import com.braveto.w22.utils.AppManager;
import com.braveto.w22.utils.ScreenCapture;
import com.braveto.w22.utils.UIToastUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * 各待测量的参数的测量界面
 */
public class MeasureNowActivity extends FragmentActivity implements View.OnClickListener {

	private Fragment mContent;
	private ImageView iv_back;

	private TextView screenTitle;
	private ImageView device_name;
	/**
	 * Built once in onCreate and reused each time onResume registers mReceiver.
	 */
	IntentFilter intentFilter;
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myreport_measurenow);
		AppManager.getAppManager().addActivity(this);
		// Defaults to 0 when the extra is missing, which matches no case in switchFragment and
		// leaves the screen blank.
		flag = getIntent().getIntExtra("measure_flag", 0);

		Log.i("measure_flag", "" + flag);
		intentFilter = new IntentFilter("com.braveto.w22.DEVICE_DISCONN");

		initView();
		switchFragment(flag);
	}

	private void initView() {
		screenTitle = (TextView) findViewById(R.id.tv_childleftmenuhead_title);
		device_name = (ImageView) findViewById(R.id.device_name);
		iv_back = (ImageView) findViewById(R.id.measure_help_back);
		iv_back.setOnClickListener(this);
	}

	/**
	 * One Bundle is created per call, and each branch sets only its own key, such as
	 * "HR_MEASURENOW" for 4. Values 8 and 9 fall through with no fragment.
	 */
	private void switchFragment(int typekey) {

		Bundle bundleBP = new Bundle();

		switch (typekey) {
			case 1: {
				FragmentBpMeasure fragmentBp = new FragmentBpMeasure();
				bundleBP.putBoolean("BP_MEASURENOW", true);
				fragmentBp.setArguments(bundleBP);
				switchConent(fragmentBp);
				break;
			}

			case 2: {
				FragmentBrMeasure fragmentBr = new FragmentBrMeasure();
				bundleBP.putBoolean("BR_MEASURENOW", true);
				fragmentBr.setArguments(bundleBP);
				switchConent(fragmentBr);
				break;
			}

			case 3: {
				FragmentEcgMeasure fragmentEcg = new FragmentEcgMeasure();
				bundleBP.putBoolean("ECG_MEASURENOW", true);
				fragmentEcg.setArguments(bundleBP);
				switchConent(fragmentEcg);
				break;
			}

			case 4: {
				FragmentHrMeasure fragmentHr = new FragmentHrMeasure();
				bundleBP.putBoolean("HR_MEASURENOW", true);
				fragmentHr.setArguments(bundleBP);
				switchConent(fragmentHr);
				break;
			}

			case 5: {
				FragmentMFMeasure fragmentMf = new FragmentMFMeasure();
				bundleBP.putBoolean("MF_MEASURENOW", true);
				fragmentMf.setArguments(bundleBP);
				switchConent(fragmentMf);

				break;
			}

			case 6: {
				FragmentUVMeasureNew fuvmn = new FragmentUVMeasureNew();
				bundleBP.putBoolean("UV_MEASURENOW", true);
				fuvmn.setArguments(bundleBP);
				switchConent(fuvmn);

				break;
			}

			case 7: {
				FragmentOxygenMeasure fragment = new FragmentOxygenMeasure();
				bundleBP.putBoolean("OXYGEN_MEASURENOW", true);
				fragment.setArguments(bundleBP);
				switchConent(fragment);
				break;
			}

			case 10: {
				DetailStepFragment detailStepFragment = new DetailStepFragment();
				bundleBP.putBoolean("STEPS_MEASURENOW", true);
				detailStepFragment.setArguments(bundleBP);
				switchConent(detailStepFragment);

				break;
			}

		}
	}

	public void switchConent(Fragment fragment) {
		// Remembered so onClick can ask an ECG fragment whether leaving is allowed; commit only
		// schedules the replace, so the fragment appears once the manager runs it.
		mContent = fragment;

		getSupportFragmentManager().beginTransaction().replace(R.id.measure_framelayout, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.measure_help_back) {

			// An ECG fragment can veto the back button, so the click is ignored while canMoveBack
			// returns false.
			if (mContent instanceof FragmentEcgMeasure) {
				if (!((FragmentEcgMeasure) mContent).canMoveBack())
					return;
			}

			// The stop command and finish run on a new thread. When the device is disconnected the
			// click does nothing and the screen stays open.
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (GlobalData.status_Connected) {
						WriteToDevice.stopMeasuring(MeasureNowActivity.this);
						finish();
					}
				}
			}).start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with no data skip the share handling but still reach the superclass, so fragment
		// results are not lost.
		if (data == null) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		// Request codes 1 to 7 and 9 all read "filePath" and open the share dialog. Any other
		// code, such as 8, only falls through to the superclass call.
		switch (requestCode) {
			case 1:
				String filePathHr_flag1 = data.getStringExtra("filePath");
				Log.e("sss", "requestCode=" + requestCode);
				Log.e("sss", "filePath=" + filePathHr_flag1);
				showShare(filePathHr_flag1);
				break;
			case 2:
				String filePathHr_flag2 = data.getStringExtra("filePath");
				Log.d("sss", "requestCode=" + requestCode);
				Log.d("sss", "filePath=" + filePathHr_flag2);
				showShare(filePathHr_flag2);
				break;
			case 3:
				String filePathHr_flag3 = data.getStringExtra("filePath");
				Log.d("sss", "requestCode=" + requestCode);
				Log.d("sss", "filePath=" + filePathHr_flag3);
				showShare(filePathHr_flag3);
				break;
			case 4:
				String filePathHr_flag4 = data.getStringExtra("filePath");
				Log.d("sss", "requestCode=" + requestCode);
				Log.d("sss", "filePath=" + filePathHr_flag4);
				showShare(filePathHr_flag4);
				break;
			case 5:
				String filePathHr_flag5 = data.getStringExtra("filePath");
				Log.d("sss", "requestCode=" + requestCode);
				Log.d("sss", "filePath=" + filePathHr_flag5);
				showShare(filePathHr_flag5);
				break;
			case 6:
				String filePathHr_flag6 = data.getStringExtra("filePath");
				Log.d("sss", "requestCode=" + requestCode);
				Log.d("sss", "filePath=" + filePathHr_flag6);
				showShare(filePathHr_flag6);
				break;
			case 7:
				String filePathHr_flag7 = data.getStringExtra("filePath");
				Log.d("sqs", "requestCode=" + requestCode);
				Log.d("sqs", "filePath=" + filePathHr_flag7);
				showShare(filePathHr_flag7);
				break;
			case 9:
				String filePathHr_flag9 = data.getStringExtra("filePath");
				Log.d("sqs", "requestCode=" + requestCode);
				Log.d("sqs", "filePath=" + filePathHr_flag9);
				showShare(filePathHr_flag9);
				break;
			default:
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 截屏后，分享请求
	 *
	 * @param ImagePath 截屏图片路径
	 */
	private void showShare(String ImagePath) {

		// Initialises the share library with this activity before building the dialog; the title,
		// text, comment and site URL are left empty, so only the image and site name are filled
		// in.
		ShareSDK.initSDK(this);
		final OnekeyShare oks = new OnekeyShare();
		oks.setTitle("");
		oks.setText("");
		oks.setImagePath(ImagePath);
		oks.setComment("");
		oks.setSite(getString(com.downloader.R.string.app_name));
		oks.setSiteUrl("");

		// 启动分享GUI
		oks.show(this);
	}


	/**
	 * 显示测量标题，隐藏设备名
	 *
	 * @param title 测量标题
	 */
	public void updateMeasurementTitle(String title) {
		// Shows the title and hides the device image; updateDashTitle below does the reverse and
		// clears the text.
		screenTitle.setText(title);
		screenTitle.setVisibility(View.VISIBLE);
		device_name.setVisibility(View.INVISIBLE);
	}

	public void updateDashTitle() {
		screenTitle.setText("");
		screenTitle.setVisibility(View.INVISIBLE);
		device_name.setVisibility(View.VISIBLE);
	}

	/**
	 * 注释： 设备执行操作后，点击分享按钮 ShareSDK
	 *
	 * @param p  要截屏的视图
	 * @param ac 当前界面
	 */
	public void sharePicture(ViewGroup p, FragmentActivity ac) {

		final ViewGroup parent = p;
		final FragmentActivity activity = ac;
		final int[] location = new int[2];
		// Fills location with the view's screen x and y; for a view at x=0, y=210 sized 1080 by
		// 1500, the capture receives (0, 210, 1080, 1500).
		parent.getLocationOnScreen(location);
		Log.d("", location.length + "");
		Log.d("", "x" + location[0]);
		Log.d("", "y" + location[1]);
		Log.d("", "getHeightx" + parent.getHeight());
		Log.d("", "getWidthy" + parent.getWidth());

		Log.d("", "initData2screenshot");
		// A null path gives the short "share null" toast, and any exception from the capture or
		// share gives the long error toast.
		try {
			String ImagePath = ScreenCapture.getBitmap(activity, location[0],
					location[1], parent.getWidth(), parent.getHeight());

			if (ImagePath != null) {
				showShare(ImagePath, activity);
			} else {
				UIToastUtil.setToast(activity, activity.getResources().getString(R.string.toast_share_null));
			}

		} catch (Exception e) {
			UIToastUtil.setLongToast(activity, activity.getResources().getString(R.string.toast_share_error));
		}
	}

	/**
	 * 截屏后，分享请求
	 */
	private void showShare(String ImagePath, FragmentActivity activity) {
		// Same as the one-argument showShare, except that the given activity is used for init, the
		// site-name resource and showing the dialog.
		ShareSDK.initSDK(activity);
		final FragmentActivity mActivity = activity;
		final OnekeyShare oks = new OnekeyShare();
		oks.setTitle("");
		oks.setText("");
		oks.setImagePath(ImagePath);
		oks.setComment("");
		oks.setSite(mActivity.getResources().getString(com.downloader.R.string.app_name));
		oks.setSiteUrl("");

		// 启动分享GUI
		oks.show(activity);
	}

	@Override
	public void onBackPressed() {
		// The superclass call finishes the screen first; the stop command is sent only when the
		// device is still connected.
		super.onBackPressed();
		if (GlobalData.status_Connected) {
			WriteToDevice.stopMeasuring(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause so the pair stays balanced, because
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		registerReceiver(mReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}


	/**
	 * 断开连接广播
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter admits only this action, so a matching broadcast closes the screen while
			// it is in the foreground.
			if (action.equals("com.braveto.w22.DEVICE_DISCONN")) {
				finish();
			}
		}
	};


	/***************************
	 * 字体切换
	 ***********************************************************/
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context so the Calligraphy library can apply its configured fonts to
		// views this activity inflates.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

}
