/*
 * Shows the selected date plus a mood icon and English label, chosen from static values held on
 * ChildMainClickDataActivity. No data is loaded here. getData depends on initUI having looked up
 * the image and text views first.
 */
package com.braveto.w22.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.activity.ChildMainClickDataActivity;

public class MyMoodChildenFragment extends Fragment {
	private ImageView iv_mood_pic;
	private TextView tv_data_value;
	private TextView tv_title_date;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_counts_mood, null);
		initUI(view);
		getData();
		return view;
	}

	private void initUI(View view) {
		iv_mood_pic = (ImageView) view.findViewById(R.id.mood_pic_iv);
		tv_title_date = (TextView) view.findViewById(R.id.tv_childenblood_itemtitledate);
		tv_title_date.setText(""+ChildMainClickDataActivity.datadate);
		tv_data_value = (TextView) view.findViewById(R.id.mood_emotional_state_value);
	}

	/**
	 * 根据datacount显示对应的心情图标和文字
	 */
	private void getData() {
		// A null or empty dataday leaves the layout's defaults in place. Checking "".equals first
		// means a null dataday does not throw.
		if (!("".equals(ChildMainClickDataActivity.dataday)||ChildMainClickDataActivity.dataday == null)) {
			// Codes "0" to "3" each set both an icon and a label. Any other datacount value leaves
			// the views unchanged.
			if ("0".equals(ChildMainClickDataActivity.datacount)) {
				iv_mood_pic.setImageResource(R.drawable.icon_mood_onepoint_upset);
				tv_data_value.setText("Depressed mood");
			} else if ("1".equals(ChildMainClickDataActivity.datacount)) {
				iv_mood_pic.setImageResource(R.drawable.icon_mood_onepoint_calm);
				tv_data_value.setText("Calm mood");
			} else if ("2".equals(ChildMainClickDataActivity.datacount)) {
				iv_mood_pic.setImageResource(R.drawable.icon_mood_onepoint_happy);
				tv_data_value.setText("Emotional excitement");
			} else if ("3".equals(ChildMainClickDataActivity.datacount)) {
				iv_mood_pic.setImageResource(R.drawable.icon_mood_onepoint_invali);
				tv_data_value.setText("Measure invalid");
			}
		}
	}
}
