/*
 * Loads one ECG sample series from the server when the view is created, parses it into the float
 * list data, and replays it into a DemoView. getData receives the server reply as a string, and
 * paresJson turns its "ecgvalue" field into floats. If any samples were parsed, getdatas starts a
 * background thread that posts one message every 15 ms. The main handler prepends the matching
 * sample to dataTemp and redraws the view with the whole list. onDestroyView interrupts that
 * thread and clears queued messages, so no sample reaches a destroyed view.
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
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.activity.ChildMainClickDataActivity;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.view.DemoView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyECGChildenFragment extends Fragment{
	private TextView tv_nodata;//没数据的时候显示
	private ArrayList<Float> data = new ArrayList<Float>();
	private ArrayList<Float> dataTemp = new ArrayList<Float>();
	private DemoView ecgContentView;
	private TextView tv_title_date,tv_title_status;
	private int intt;
	private Thread playThread;
	/**
	 * A Handler built with no Looper delivers on the thread that constructs the fragment. A
	 * message with what 1 carries a 1-based sample index in arg1.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				// Each new sample goes to index 0, so dataTemp is in reverse playback order. After
				// indices 1, 2 and 3 it holds data[2], data[1], data[0].
				if(dataTemp.size() == 0)
					dataTemp.add(data.get(msg.arg1-1));
				else
					dataTemp.add(0, data.get(msg.arg1-1));
				ecgContentView.setData(dataTemp,1200);
			}
			
		};
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_counts_ecg, null);
		initUI(view);
		getData();
		return view;
	}

	@Override
	public void onDestroyView() {
		// The interrupt wakes the thread from its sleep so its loop returns, and removing the
		// callbacks drops messages already queued.
		if(playThread != null)
			playThread.interrupt();
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	private void initUI(View view) {
		tv_title_date = (TextView) view.findViewById(R.id.tv_childenecg_itemtitledate);
		tv_title_date.setText(""+ChildMainClickDataActivity.datadate);
		tv_title_status = (TextView) view.findViewById(R.id.ecg_state_value);
		tv_title_status.setText(""+ChildMainClickDataActivity.datacount);
		tv_nodata = (TextView) view.findViewById(R.id.tv_ecgchild_nodata);
		ecgContentView = (DemoView) view.findViewById(R.id.ecgchildview_playview);
	}

	private void getData() {
		// The ID "1" and the date are fixed literals, so the request does not use the date shown
		// in the title.
		String ecgFromServerStr = HttpUrlRequest.getInstance().getEcgFromServer(getActivity(), "1", "2016-05-10", "getEcg.do");
		Log.i("ecgFromServerStr", "::::"+ecgFromServerStr.length());
		paresJson(ecgFromServerStr);
		// When nothing was parsed, tv_nodata stays visible and playback never starts.
		if(data.size() != 0){
			tv_nodata.setVisibility(View.GONE);
			getdatas();
		}
	}
	
	private void paresJson(String string) {
		try {
			JSONObject jsonObject = new JSONObject(string);
			String dataArr = jsonObject.getString("ecgvalue");
			// Expects a bracketed list such as "[1.5, ,2]", which becomes "1.5, ,2". The blank
			// entry is skipped, leaving 1.5 and 2.
			String str = dataArr.substring(1, dataArr.length()-1);//去掉首尾的“[]”拿到以逗号分隔的数据
			String[] data_arr = str.split(",");
			for(int i=0;i<data_arr.length;i++){
				if(data_arr[i].trim().isEmpty())
					continue;
				Float aFloat = Float.parseFloat(data_arr[i]);
				data.add(aFloat);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getdatas() {//每15ms通知handler把下一个数据加到dataTemp的最前面并刷新视图
		Thread thread = new Thread(){
			public void run() {
				int  i=0;
				// At most 3000 samples are played, which takes about 45 s at 15 ms each.
				while(i<3000 && i<data.size()){
					// intt runs from 1 to n and is sent with the message, so the handler reads data[intt-1].
					intt = (++i);
					handler.sendMessage(handler.obtainMessage(1, intt, 0));
					try {
						sleep(15);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
			};};thread.start();
		// Kept so that onDestroyView can interrupt the thread.
		playThread = thread;
		
	}
}
