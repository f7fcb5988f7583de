/*
 * Inflates the measurement layout with no parent, clears GlobalData.isMainFragment, and keeps the
 * MainActivity sliding menu at touch mode 2 while alive, restoring 1 in onDestroy before the
 * superclass call.
 */
package com.braveto.w22.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.activity.MainActivity;

public class MeasureResultFailFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GlobalData.isMainFragment = false;
		View view = inflater.inflate(R.layout.fragment_newui_bp_measure, null);
		((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(2);
		return view;
	}
	@Override
	public void onDestroy() {
		((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(1);
		super.onDestroy();
	}

}
