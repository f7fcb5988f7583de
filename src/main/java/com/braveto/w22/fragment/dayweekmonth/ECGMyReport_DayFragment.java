/*
 * Shows up to three pie charts of abnormal against normal ECG counts for a day. onCreateView
 * starts a worker thread that fetches the reply and parses it into normalCountListToabNormal. It
 * then posts to the view, so the UI thread gives each chart one entry in order and shows NoData
 * text for the charts left without one.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.view.ECGDataView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**EcgReport每天的数据
 */
public class ECGMyReport_DayFragment extends Fragment{
	/**
	 * Raw reply text, written on the worker thread.
	 */
	String ecgJsonData="";
	private View view;
	private ECGDataView mECGDataView1;
	private ECGDataView mECGDataView2;
	private ECGDataView mECGDataView3;
	private TextView tv_nodata1;
	private TextView tv_nodata2;
	private TextView tv_nodata3;
	private String [] measureDateArray=new String [] {"","",""};
	private long[] truedata=new long[2];
	private float[] truedataNormal=new float[2];
	/**
	 * Pairs of pie angles in degrees, one pair per chart; the list size decides how many charts
	 * get data.
	 */
	private List<float[]> normalCountListToabNormal = new ArrayList<float[]>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_ecg_day, container,false );
		initView(view);
		new Thread(new Runnable() {
			@Override
			public void run() {
				getData();
			}
		}).start();
		return view;
	}
	private void initView(View view) {
		mECGDataView1 = (ECGDataView) view.findViewById(R.id.myreport_dataview_ecg1);
		mECGDataView1.start(2);
		mECGDataView2 = (ECGDataView) view.findViewById(R.id.myreport_dataview_ecg2);
		mECGDataView2.start(2);
		mECGDataView3 = (ECGDataView) view.findViewById(R.id.myreport_dataview_ecg3);
		mECGDataView3.start(2);
		tv_nodata1=(TextView) view.findViewById(R.id.tv_nodata1);
		tv_nodata2=(TextView) view.findViewById(R.id.tv_nodata2);
		tv_nodata3=(TextView) view.findViewById(R.id.tv_nodata3);
	}

	private void getData() {
		if ("php".equals("php")) {
					TimeZone tz = TimeZone.getDefault();
					long timeZone = tz.getRawOffset();
					long timeDst = tz.getDSTSavings();
					String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
					Map<String, String> parameterMap = NetWorkAccessTools.getParameterMap(new String[]{"userId"}, userId);
					Map<String, String> header = NetWorkAccessTools.getParameterMap(new String[]{"time-zone", "time-dst"}, String.valueOf(timeZone), String.valueOf(timeDst));
					// Blocking call on the worker thread started in onCreateView.
					ecgJsonData = RestHelper.getInstance().postCallWithHeader(getActivity(), HttpUtil.getPHPUrlWithAction(""), parameterMap, header);
		}else {
			ecgJsonData = HttpUrlRequest.getInstance().queryAllFriendsData(getActivity(), "1", "getMyreportEcg.do");
		}
		parseJsonData(ecgJsonData);
		// view.post moves the view updates onto the UI thread, where the list is read after
		// parsing has finished.
		view.post(new Runnable() {
			@Override
			public void run() {
		// Entries fill the charts from the first one onward. A size of 0 or more than 3 falls to
		// the last branch, which marks all three charts as NoData.
		if (normalCountListToabNormal.size() == 3) {
			mECGDataView1.setData(normalCountListToabNormal.get(0));
			mECGDataView2.setData(normalCountListToabNormal.get(1));
			mECGDataView3.setData(normalCountListToabNormal.get(2));
		}else if(normalCountListToabNormal.size() == 2){
			mECGDataView1.setData(normalCountListToabNormal.get(0));
			mECGDataView2.setData(normalCountListToabNormal.get(1));
			tv_nodata3.setVisibility(View.VISIBLE);
			tv_nodata3.setText("NoData");
		}else if(normalCountListToabNormal.size() == 1){
			mECGDataView1.setData(normalCountListToabNormal.get(0));
			tv_nodata2.setVisibility(View.VISIBLE);
			tv_nodata3.setVisibility(View.VISIBLE);
			tv_nodata2.setText("NoData");
			tv_nodata3.setText("NoData");
		}else {
			Log.i("normalCountListToabNormal.size()", ""+normalCountListToabNormal.size());
			tv_nodata1.setVisibility(View.VISIBLE);
			tv_nodata2.setVisibility(View.VISIBLE);
			tv_nodata3.setVisibility(View.VISIBLE);
			tv_nodata1.setText("NoData");
			tv_nodata2.setText("NoData");
			tv_nodata3.setText("NoData");
		}
			}
		});
	}

	//解析json数据
	private void parseJsonData(String jsonObject){

			try {
				// Only the first inner array of info is read, so at most one entry is added per
				// call; a bad reply throws and adds nothing.
				JSONObject jObject = new JSONObject(jsonObject);
				JSONArray jsonArray = jObject.getJSONArray("info");
				// Fresh arrays are made on each call, so an entry already in the list is not
				// changed by a later parse.
				truedata=new long[2];
				truedataNormal=new float[2];
				JSONArray jValues = jsonArray.getJSONArray(0);
				String measuredata="";
				for (int j = 0; j < jValues.length(); j++) {
					JSONObject jValue = jValues.getJSONObject(j);
					Long count = jValue.getLong("count");
					String measuredate = jValue.getString("measuredate");
					measuredata = jValue.getString("measureData");
					// Index 0 holds the abnormal count and index 1 the normal count. Other
					// measureData values are ignored, and a repeated label keeps the last count.
					if("abnormal".equals(measuredata)){
						truedata[0]=count;
					}else if("normal".equals(measuredata)){
						truedata[1]=count;
					}
				}
				System.out.println(truedata.toString()+"    ||   "+truedataNormal.toString());
				// measureDateArray[0] gets the measureData text of the last entry.
				measureDateArray[0]=measuredata;
				// Counts become angles: 30 abnormal and 90 normal give 30 / 120 × 360 = 90 and 270
				// degrees. With both counts zero no entry is added, which avoids dividing by zero.
				if(truedata[0]!=0||truedata[1]!=0){
					truedataNormal[0] = ((float) truedata[0] / ((float) truedata[0] + (float) truedata[1])) * 360f;
					truedataNormal[1] = 360f - truedataNormal[0];
					normalCountListToabNormal.add(truedataNormal);
				}else{
					Log.i("", "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

	}
}
