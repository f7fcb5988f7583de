/*
 * Shows one day's heart rate, chosen by the static fields on ChildMainClickDataActivity, as a
 * 24-hour chart with an average, maximum and minimum summary. getData parses the server reply with
 * JsonUtil into HeartRateDayCount and fills the summary from the last record. It then places each
 * record's average into data by the hour of its measuredate. onResume waits for layout, then
 * places a marker on a colour band using avgLast, which a tap on the chart sets. Two click areas
 * switch between the chart page and a tips page.
 */
package com.braveto.w22.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.activity.ChildMainClickDataActivity;
import com.braveto.w22.constant.HeartRateDayCount;
import com.braveto.w22.constant.MainDataList;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.view.HrDataView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyHrChildFragment extends Fragment implements View.OnClickListener {
	private HeartRateDayCount mHeartRateDayCount;
	private List<HeartRateDayCount.HeartRateDataMain> listInfo;
	private List<MainDataList> list;
	private String dataday;
	private RelativeLayout mRelativeLayoutClick, mRelativeLayoutClick2;
	private TextView tv_datetime, tv_datacount,over_line_tv;
	private HrDataView hrDataView;
	private ImageView iv_hr_color_select;
	private TextView tv_hr_color_rect;
	private TextView tv_average_text;
	private TextView tv_max_text,tv_min_text;
	private ScrollView hrScrollView;
	private RelativeLayout hr_title_rv;
	private LinearLayout hr_average_ll;
	private TextView tv_tips1;
	private RelativeLayout rl_tips2;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_mainchilren_hr, null);
		initUI(mView);
		getData();
		return mView;
	}

	/**
	 * When the activity's dataday is empty, no request is made and listInfo keeps its earlier
	 * value (null at first), so the chart falls to the all-zero branch.
	 */
	private void getData() {
		if(!ChildMainClickDataActivity.dataday.equals("")){
			// The activity's datacount is shown first and is replaced only when the reply has
			// status code 1.
			tv_average_text.setText(ChildMainClickDataActivity.datacount + " BMP");
			dataday = ChildMainClickDataActivity.dataday;
			String mainSportInfoStr = HttpUrlRequest.getInstance().queryMainStepsDataUp(getActivity(), "1", (dataday), "getHr.do");
			mHeartRateDayCount = JsonUtil.parseOneDay(mainSportInfoStr, HeartRateDayCount.class);
			if(mHeartRateDayCount!=null){
				if (mHeartRateDayCount.getStatusCode() == 1) {
					listInfo = mHeartRateDayCount.getInfo();
					// The summary comes from the last record in the list.
					String maxHr = listInfo.get(listInfo.size() - 1).getMaxHr();
					String minHr = listInfo.get(listInfo.size() - 1).getMinHr();
					float avgHr = listInfo.get(listInfo.size() - 1).getAvgHr();
					int devAgv = floatToInt(avgHr);
					tv_average_text.setText(devAgv + " BMP");
					tv_max_text.setText("" + maxHr);
					tv_min_text.setText("" + minHr);
				}
			}else{
				// If parsing fails, an empty list is used, so every hour below stays 0.
				listInfo=new ArrayList<HeartRateDayCount.HeartRateDataMain>();
			}
		}

		if (listInfo != null) {
			// For each hour 0 to 23, every record is scanned. The hour is characters 11 and 12 of
			// a yyyy-MM-dd HH:mm:ss timestamp, so "...14:30:00" gives 14. A later record with the
			// same hour overwrites an earlier one, and hours without a record stay 0.
			for (int i = 0; i < data.length; i++) {
				data[i] = 0;
				for (int j = 0; j < listInfo.size(); j++) {
					int dateHour =  Integer.parseInt(listInfo.get(j).getMeasuredate().substring(11, 13));
					if (dateHour == i) {
						data[i] = listInfo.get(j).getAvgHr();
					}
				}
			}
			// Its first 10 characters are today's yyyy-MM-dd, and characters 11 and 12 are the
			// current hour.
			String datadate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			// The current-hour variant is used only when dataday falls on the current date.
			if (dataday.startsWith(datadate.substring(0, 10))) {

				hrDataView.setData(data, Integer.parseInt(datadate.substring(11, 13)));
			} else {
				hrDataView.setData(data);
			}

		} else {
			// This local array shadows the field and is all zeros.
			float[] data = new float[24];
			hrDataView.setData(data);
		}

	}

	/**
	 * Adds 0.5 away from zero, then truncates. 72.5 becomes (725+5)/10 = 73.0, giving 73. 72.4
	 * becomes 72.9, giving 72. -2.5 becomes -3.
	 */
	int floatToInt(float value){
		if ( value > 0  ){
			return  (int)( (float)( (value*10f+5)/10f ) );
		} else if( value < 0 ){
			return  (int)( (float)( (value*10f-5)/10f ) );
		}else{
			return 0;
		}

	}


	private void initUI(View view) {
		System.out.println(ChildMainClickDataActivity.datadate+"heih");
		tv_datetime = (TextView) view.findViewById(R.id.tv_childenhr_itemtitledate);
		tv_datetime.setText(ChildMainClickDataActivity.datadate);
		tv_datacount = (TextView) view.findViewById(R.id.tv_childenhr_itemtitledata);
		hrDataView = (HrDataView) view.findViewById(R.id.dataview_hr);
		hrDataView.isEnabled();
		hrDataView.setOnClickListener(this);
		tv_hr_color_rect = (TextView) view.findViewById(R.id.heartrate_color_rect_tv);
		iv_hr_color_select = (ImageView) view.findViewById(R.id.heartrate_color_select);
		hrScrollView = (ScrollView) view.findViewById(R.id.heartrate_sv);
		mRelativeLayoutClick = (RelativeLayout) view.findViewById(R.id.layout_childenhr_tipsclick);
		mRelativeLayoutClick2 = (RelativeLayout) view.findViewById(R.id.layout_childen_hr_tipsclick2);
		rl_tips2 = (RelativeLayout)view.findViewById(R.id.rl_tips2);
		tv_tips1 = (TextView)view.findViewById(R.id.tv_tips1);
		tv_tips1.setText("The contraction of the heart muscle constantly regulates the flow of blood in the form of a pulse, measured in heartbeats per minute. "+
        "The right atrium, which is one of four heart chambers, contains the sinus node, which acts as the pacemaker for the heart. "+
        "The body's nervous system, neurotransmitters and hormones regulate the sinus node. "+
        "In addition, exercise, physical activity and emotional and physical stress also affect heart rate.");
		hr_average_ll = (LinearLayout) view.findViewById(R.id.hr_average_ll);
		hr_title_rv = (RelativeLayout) view.findViewById(R.id.hr_title_rv);
		mRelativeLayoutClick.setOnClickListener(this);
		mRelativeLayoutClick2.setOnClickListener(this);
		over_line_tv = (TextView) view.findViewById(R.id.over_line_tv);
		tv_average_text = (TextView) view.findViewById(R.id.average_title_text_tv);
		tv_max_text = (TextView) view.findViewById(R.id.average_title_max_tv);
		tv_min_text = (TextView) view.findViewById(R.id.average_title_min_tv);
	}

	/**
	 * The average from the last record, stored on a chart tap. The value 0 means none, and then no
	 * band position is computed.
	 */
	private float avgLast = 0;


	/**
	 * A reused buffer for getLocationOnScreen, holding x and y.
	 */
	private int[] location = new int[2];

	@Override
	public void onResume() {
		super.onResume();
		// Posting defers the work until after layout, so the position and width read here are not
		// zero.
		tv_hr_color_rect.post(new Runnable() {
			public void run() {
				tv_hr_color_rect.getLocationOnScreen(location);//HeartRate color rect on screen x,y
				int x = location[0];
				int y = location[1];
				int top = tv_hr_color_rect.getTop(); //HeartRate color rect top relative to its parent

				int left = tv_hr_color_rect.getLeft();//HeartRate color rect left relative to its parent

				int width = tv_hr_color_rect.getWidth(); // HeartRate color rect width


				Log.i("hr\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
						"X:" +x+ "y:" +y + "\u037c\u01ac\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdLeft\ufffd\ufffd" + tv_hr_color_rect.getLeft() + "Right\ufffd\ufffd" + tv_hr_color_rect.getRight()
								+ "Top\ufffd\ufffd" + tv_hr_color_rect.getTop() + "Bottom\ufffd\ufffd" + tv_hr_color_rect.getBottom() + "width"+width );

				// The band is split into six equal units, matching the six units that
				// avgLast2Select spreads its ranges over.
				if(avgLast != 0 ){
					avgLast2Select(avgLast,left,( (int)width/6) );
					Log.i("\ufffd\ufffd\ufffd\u00f7\ufffd\ufffd\ufffdavgLast2Select","");
				}

				// While selectX is still 0, the marker sits at the band's on-screen x.
				if (selectX == 0) {
					iv_hr_color_select.setX(x);
				} else {
					iv_hr_color_select.setX(selectX);
				}

				// The marker uses the band's top relative to its parent.
				iv_hr_color_select.setY(top);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dataview_hr:


				Log.i("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0536\ufffd\ufffd\ufffdView","");
				if( listInfo != null && listInfo.size() != 0){
					avgLast = listInfo.get(listInfo.size() - 1).getAvgHr();
				}
				// Only asks the scroll view to redraw. The marker position is recomputed in
				// onResume, so a tapped value is applied the next time the fragment resumes.
				handler.sendEmptyMessage(1);


				break;

			// Shows the tips page and its return area, and hides the chart, summary, title and
			// divider. The next case reverses each of these visibility changes.
			case R.id.layout_childenhr_tipsclick:
				rl_tips2.setVisibility(View.VISIBLE);
				mRelativeLayoutClick2.setVisibility(View.VISIBLE);
				mRelativeLayoutClick.setVisibility(View.GONE);
				hrScrollView.setVisibility(View.GONE);
				hr_average_ll.setVisibility(View.GONE);
				hr_title_rv.setVisibility(View.GONE);
				over_line_tv.setVisibility(View.GONE);
				break;

			case R.id.layout_childen_hr_tipsclick2:
				mRelativeLayoutClick.setVisibility(View.VISIBLE);
				hrScrollView.setVisibility(View.VISIBLE);
				hr_average_ll.setVisibility(View.VISIBLE);
				hr_title_rv.setVisibility(View.VISIBLE);
				over_line_tv.setVisibility(View.VISIBLE);
				rl_tips2.setVisibility(View.GONE);
				mRelativeLayoutClick2.setVisibility(View.GONE);
				break;
		}
	}


	/**
	 * One average per hour, indexed by hour of day.
	 */
	private float[] data = new float[24];
	/**
	 * The marker x computed by avgLast2Select. The value 0 means not yet computed.
	 */
	private float selectX = 0;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				hrScrollView.postInvalidate();
			}
		}
	};



	/**
	 * Maps an average heart rate to a marker x on the band. With left 0 and unit 30: avg 50 gives
	 * 30, avg 80 gives 75, avg 115 gives 135. At or below 40 it stays at left; above 130 it goes
	 * to left + 6 units.
	 */
	private void avgLast2Select(float avg,float left,float unitWidth){
		// The range 40 to 60 spans units 0 to 2, 60 to 100 spans units 2 to 3, and 100 to 130
		// spans units 3 to 6. A NaN average matches no branch, so selectX keeps its previous
		// value.
		if (avg <= 60 && avg > 40) {
			float unitSum = ((avg - 40)/20)*(unitWidth*2);
			selectX = left + unitSum;
		} else if (avg > 60 && avg <= 100) {
			float unitSum = ((avg - 60)/40)*(unitWidth);
			selectX = left+ unitSum + unitWidth*2;
		} else if(avg > 100 && avg <= 130 ){
			float unitSum = ((avg - 100)/30)*(unitWidth*3);
			selectX = left + unitSum + unitWidth*3;
		} else if(avg <= 40){
			selectX = left;
		} else if(avg > 130){
			selectX = left + unitWidth*6;
		}

	}

}
