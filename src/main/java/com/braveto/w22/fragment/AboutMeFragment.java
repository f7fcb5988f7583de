/*
 * Settings page that shows the app version, the stored firmware version and the stored device
 * address, and makes four policy text views respond to links. On creation it sets the main
 * activity title, sets MainActivity.isAboutHelo, clears GlobalData.isMainFragment and sets the
 * sliding menu touch mode to 2; onDestroy sets that mode to 1. The firmware version and address
 * come from preferences written elsewhere, so the page shows whatever was last saved rather than
 * querying the device.
 */
package com.braveto.w22.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.QuickStart;
import com.braveto.w22.constant.MeasureData;
import com.braveto.w22.fragment.sos.GuardianHelper;
import com.braveto.w22.utils.PrefUtils;

public class AboutMeFragment extends Fragment implements View.OnClickListener {
	private TextView tvuse_policy;
	private TextView tvuser_license_agreement;
	private TextView tvprivacy_policy;
	private TextView tvierms_of_service;
	private TextView tvsoftversion;
	private TextView tvfirmversion;
	private TextView tvMAC;
	private TextView hxTest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MainActivity) getActivity()).updateMeasurementTitle(getString(R.string.setting_aboutme_titles));
		final View view = inflater.inflate(R.layout.fragment_settings_aboutme, null);
		// Static flags marking the about page as the current screen and the main fragment as not
		// shown.
		MainActivity.isAboutHelo = true;
		GlobalData.isMainFragment = false;
		tvuse_policy = (TextView) view.findViewById(R.id.use_policy);
		tvuser_license_agreement = (TextView) view.findViewById(R.id.user_license_agreement);
		tvprivacy_policy = (TextView) view.findViewById(R.id.privacy_policy);
		tvierms_of_service = (TextView) view.findViewById(R.id.ierms_of_service);
		tvsoftversion = (TextView) view.findViewById(R.id.tvsoftversion);
		tvfirmversion = (TextView) view.findViewById(R.id.tvfirmversion);
		tvMAC = (TextView) view.findViewById(R.id.tvMAC);
		hxTest = (TextView) view.findViewById(R.id.hx_test);
		hxTest.setOnClickListener(this);
		
		// LinkMovementMethod makes any link spans in these texts respond to taps.
		tvuse_policy.setMovementMethod(LinkMovementMethod.getInstance());
		tvuser_license_agreement.setMovementMethod(LinkMovementMethod.getInstance());
		tvprivacy_policy.setMovementMethod(LinkMovementMethod.getInstance());
		tvierms_of_service.setMovementMethod(LinkMovementMethod.getInstance());

		showSoftVersion();
		shouFirmVersion();

		showDeviceID();
		((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(2);
		return view;
	}

	private void showDeviceID() {

		// An empty stored address leaves the layout's default text in place.
		String MACstr = PrefUtils.getString(getActivity(), "Target", "");
		if (!MACstr.equals(""))
			tvMAC.setText("" + MACstr);
	}

	private void shouFirmVersion() {

		// Empty means no firmware version is saved, for example after the update list clears it,
		// so a connect-device prompt is shown instead.
		String version_firmware = PrefUtils.getString(getActivity(), "version_firmware", "");
		if (version_firmware.equals(""))
			tvfirmversion.setText(getActivity().getResources().getString(R.string.str_notify_bleconnect));
		else {
			// Parsing to int drops leading zeros, e.g. a stored "0105" is shown as 105.
			int strtoint = Integer.valueOf(version_firmware);
			tvfirmversion.setText("" + strtoint);
		}

	}

	private void showSoftVersion() {

		PackageManager packageManager = getActivity().getPackageManager();
		PackageInfo packInfo = null;
		try {
			// Flag 0 asks only for basic package info, which is enough for versionName.
			packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tvsoftversion.setText("" + packInfo.versionName);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Sets the sliding menu touch mode to 1 when the fragment itself is destroyed, not when only
	 * its view is.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hx_test:
			break;
		}

	}
	private void test(){
		Intent intent = new Intent();
		intent.setClass(getActivity(), QuickStart.class);
		startActivity(intent);
	}
	
	private void test100(){
		Toast.makeText(getActivity(),"Good Luck!",Toast.LENGTH_SHORT).show();
		
		String mAddress ="TestTest";
		
		MeasureData measureData = new MeasureData();
		measureData.setMeasureData("120/80");
		measureData.setMeasureTime("2017/07/25 17:56:23");
		measureData.setMeasureType("Blood Pressure");
		MyApplication.NotificationGuardian(mAddress, GuardianHelper.FLAG_NOTIFY, measureData);
	}
	

}
