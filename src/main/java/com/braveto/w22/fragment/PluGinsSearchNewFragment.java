/*
 * Shows a row for each of the BP, ECG and HC plugin packages only while the map from
 * ErgodicUtils.getPackMap contains that package's key. The check runs when the view is created and
 * again in every onResume, so a package added or removed while the app was in the background
 * changes its row on return. Tapping a row's delete icon hides the row, passes the package
 * constant to ErgodicUtils.Uninstall, clears the matching preference and updates the GlobalData
 * enable flags. The ECG and BP flags follow the "hc_plugin" preference, while deleting HC clears
 * both.
 */
package com.braveto.w22.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.constant.AppInfo;
import com.braveto.w22.utils.ErgodicUtils;
import com.braveto.w22.utils.PrefUtils2Plugin;

import java.util.Map;

public class PluGinsSearchNewFragment extends Fragment implements
		View.OnClickListener {

	private View view;
	/**
	 * Static, so every instance shares it; each onCreateView overwrites it with the "KEY" argument
	 * or with "" when the fragment has no arguments.
	 */
	public static String flag_plugin_measure = "";
	private RelativeLayout mRelativeLayout_ecgLayout;
	private RelativeLayout mRelativeLayout_bpLayout;
	private RelativeLayout mRelativeLayout_hcLayout;
	/**
	 * Rebuilt by every initData call; only its keys are read here.
	 */
	private Map<String, AppInfo> packNameMap;

	/*
	 * Shows the BP, ECG and HC plugin icons and disables touch on the sliding
	 * menu.
	 * 
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.
	 * LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With a null parent, the layout params declared on the XML root are not applied.
		view = inflater.inflate(R.layout.fragment_plungin_search, null);
		// initView must run before initData, because initData dereferences the three row layouts
		// that initView assigns.
		initView(view);
		initData();
		Bundle bd = getArguments();
		if (null != bd) {
			flag_plugin_measure = bd.getString("KEY");
			// isMysetting is cleared only when arguments were supplied; without them it is left as
			// it was.
			MainActivity.isMysetting = false;
		} else {
			flag_plugin_measure = "";
		}
		// 2: no touch mode
		((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(2);
		return view;
	}

	public void initView(View view) {
		mRelativeLayout_ecgLayout = (RelativeLayout) view
				.findViewById(R.id.rl_ecg);
		mRelativeLayout_bpLayout = (RelativeLayout) view
				.findViewById(R.id.rl_bp);
		mRelativeLayout_hcLayout = (RelativeLayout) view.findViewById(R.id.rl_hc);
		ImageView mImageView_ecg_plugin_delete = (ImageView) view
				.findViewById(R.id.plugin_dele_ecg_plugin);
		ImageView mImageView_bp_plugin_delete = (ImageView) view
				.findViewById(R.id.plugin_dele_bp_plugin);
		ImageView mImageView_hc_plugin_delete = (ImageView) view
				.findViewById(R.id.plugin_dele_hc_plugin);
		mImageView_ecg_plugin_delete.setOnClickListener(this);
		mImageView_bp_plugin_delete.setOnClickListener(this);
		mImageView_hc_plugin_delete.setOnClickListener(this);
	}

	/*
	 * 根据本机是否安装以上三款应用来设置hekaplus上ECG、BP、HC图标
	 */
	public void initData() {
		// Fetched fresh on each call, so visibility reflects the package map at that moment rather
		// than a cached copy.
		packNameMap = ErgodicUtils.getInstance(getActivity())
				.getPackMap(getActivity());
		if (packNameMap.containsKey(GlobalData.PACKNAMEBP)) {
			mRelativeLayout_bpLayout.setVisibility(View.VISIBLE);
		} else {
			mRelativeLayout_bpLayout.setVisibility(View.GONE);
		}
		if (packNameMap.containsKey(GlobalData.PACKNAMEECG)) {
			mRelativeLayout_ecgLayout.setVisibility(View.VISIBLE);
		} else {
			mRelativeLayout_ecgLayout.setVisibility(View.GONE);
		}
		if (packNameMap.containsKey(GlobalData.PACKNAMEHC)) {
			mRelativeLayout_hcLayout.setVisibility(View.VISIBLE);
		} else {
			mRelativeLayout_hcLayout.setVisibility(View.GONE);
		}
	}

	/*
	 * 从后台重新进入界面时重新检查以上三款应用是否安装
	 * 
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// onResume also follows onCreateView on first display, so initData runs twice then, which
		// is harmless because it only sets visibility.
		initData();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.plugin_dele_ecg_plugin:
			// The row is hidden at once without waiting for the uninstall; if the package is still
			// in the map at the next onResume, initData shows it again.
			mRelativeLayout_ecgLayout.setVisibility(View.GONE);
			ErgodicUtils.getInstance(getActivity()).Uninstall(getActivity(),
					GlobalData.PACKNAMEECG);
			PrefUtils2Plugin.setBoolean(getActivity(),
					"ecg_plugin", false);
			// Example: deleting ECG while "hc_plugin" is true leaves ENABLE_ECG true; with
			// "hc_plugin" false or unset it becomes false.
			if (PrefUtils2Plugin.getBoolean(getActivity(),
					"hc_plugin", false)) {
				GlobalData.ENABLE_ECG = true;
			}else {
				GlobalData.ENABLE_ECG = false;
			}
			break;
		case R.id.plugin_dele_bp_plugin:
			mRelativeLayout_bpLayout.setVisibility(View.GONE);
			ErgodicUtils.getInstance(getActivity()).Uninstall(getActivity(),
					GlobalData.PACKNAMEBP);
			PrefUtils2Plugin.setBoolean(getActivity(),
					"bp_plugin", false);
			if (PrefUtils2Plugin.getBoolean(getActivity(),
					"hc_plugin", false)) {
				GlobalData.ENABLE_BP = true;
			}else {
				GlobalData.ENABLE_BP = false;
			}
			break;
		case R.id.plugin_dele_hc_plugin:
			mRelativeLayout_hcLayout.setVisibility(View.GONE);
			ErgodicUtils.getInstance(getActivity()).Uninstall(getActivity(),
					GlobalData.PACKNAMEHC);
			PrefUtils2Plugin.setBoolean(getActivity(),
					"hc_plugin", false);
			// Removing HC turns off both ECG and BP, whatever their own preferences hold.
			GlobalData.ENABLE_BP = false;
			GlobalData.ENABLE_ECG = false;
			break;
		default:
			break;
		}

	}

}
