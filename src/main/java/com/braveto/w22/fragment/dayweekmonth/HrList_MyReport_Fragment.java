/*
 * Shows a pull-to-refresh list of heart-rate records, each row holding a value and a formatted
 * date. Background threads fetch a page of JSON, cache it in PrefUtils2MyReport and post a message
 * code to the handler. The handler parses the JSON into mlist and notifies the adapter. A refresh
 * clears mlist and reloads page 1. Load-more increments loadMoreFlag and appends the next page. If
 * a page fetch returns null, the cached copy for that page is parsed instead. onCreateView must
 * run initView, initHandler and getDefualtData in that order, because the later steps use the list
 * view, handler and adapter.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.braveto.hekaplus.R;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.AppUtil;
import com.braveto.w22.utils.DateUtils;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HrList_MyReport_Fragment extends Fragment implements
		RefreshListView.OnRefreshListener,
		AdapterView.OnItemClickListener {

	/**
	 * Message codes posted by getDataFromNet; they are kept distinct from the codes 1, 2, 1003 and
	 * 1004 that the handler also switches on.
	 */
	private static final int SUCCESS = 26;
	private static final int FAIL = 42;
	private View view;
	private RefreshListView mListView;
	private HrListItemAdapter mHrListItemAdapter;
	private List<ItemHr> mlist;
	/**
	 * Page number sent as pageNumber and used as the per-page cache suffix; starts at 1, is reset
	 * to 1 by onRefresh and is incremented by onLoadMore.
	 */
	private int loadMoreFlag = 1;
	/**
	 * Last response written by getDataFromNet's thread and read by the handler on SUCCESS; the
	 * value "1" means nothing has been fetched, and the first-load branch then shows nothing.
	 */
	private String hrlistJsonData="1";
	private TextView tv_list_avg, tv_list_date;
	private Message mess;
	private MyHandler handler;
	/**
	 * False for the first load and set true by onLoadMore, so SUCCESS either caches and shows the
	 * first page or forwards a later page to be appended.
	 */
	private boolean init=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_myreport_hr_list, container,
				false);
		initView(view);
		initHandler();
		getDefualtData();
		return view;
	}

	private void initHandler() {

		handler = new MyHandler(getActivity()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				case SUCCESS:
					
					// Load-more result: relayed as message 2 so it is appended through the same
					// parse-and-notify path without clearing mlist.
					if (init == true) {
						
						Message msgs = new Message();
						msgs.what = 2;
						msgs.obj = hrlistJsonData;
						handler.sendMessage(msgs);

					} else {
						
						// First load: the response is also stored under the key without a page
						// suffix, which is the same key onRefresh writes, and is then shown.
						if (!"1".equals(hrlistJsonData)) {
							PrefUtils2MyReport.setString(getActivity(),
									"HR_LIST_DATA_REFRESH", hrlistJsonData);
							showUI(hrlistJsonData);
						}
					}

					break;

				case FAIL:
                    // 网络获取失败，读取缓存
					mess = new Message();
					mess.what = 1003;
					mess.obj = loadMoreFlag;
					handler.sendMessage(mess);

					break;
				// Refresh result from onRefresh; mlist is cleared first so the list is replaced
				// rather than appended to.
				case 1:

					String msgStr = (String) msg.obj;

					Log.i("msgStr", "" + msgStr);
					mlist.clear();
					paresJson(msgStr);
					mHrListItemAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete(true);
					// getActivity() returns null once the fragment is detached, and a message can
					// arrive after that.
					if (getActivity()!=null) {
						Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_refresh_success),
								Toast.LENGTH_SHORT).show();
					}
					break;

				case 2:
					String msgStr1 = (String) msg.obj;

					Log.i("msgStr", "" + msgStr1);

					paresJson(msgStr1);
					mHrListItemAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete(true);
					break;
				case 1003:
					int what = (Integer) msg.obj;
					// Key is prefix plus page number, e.g. page 3 reads "HR_LIST_DATA_REFRESH3",
					// which getDataFromNet wrote on an earlier success; an empty string means no
					// cached copy, so the refresh view is completed with false.
					String data = PrefUtils2MyReport.getString(getActivity(),"HR_LIST_DATA_REFRESH"+ what,"");
					if (!"".equals(data)) {
						paresJson(data);
						mHrListItemAdapter.notifyDataSetChanged();
						mListView.onRefreshComplete(true);
					} else {
						
						mListView.onRefreshComplete(false);
						if (getActivity()!=null) {
							Toast.makeText(getActivity(),getResources().getString(R.string.text_myreport_loadmore_fail), Toast.LENGTH_SHORT).show();
						}
					}
					break;
				// Refresh returned null: the current rows stay as they are and only the refresh
				// indicator is completed.
				case 1004:
					if (getActivity()!=null) {
					Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_unable_to_refresh), Toast.LENGTH_LONG)
							.show();
					}
					mHrListItemAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete(true);
					break;
				}
			}
		};

	}

	private void initView(View view) {
		mListView = (RefreshListView) view.findViewById(R.id.hr_myreport_listview);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
	}

	private void getDefualtData() {

		// The adapter and list are created before any parse runs, because paresJson and getCount
		// both use mlist.
		mHrListItemAdapter = new HrListItemAdapter();
		mlist = new ArrayList<ItemHr>();
		mListView.setAdapter(mHrListItemAdapter);

		if (!AppUtil.isEmpty("")) {

			showUI("");

		} else {

			init = false;// 从网络加载更多数据

			// First page comes from the network with init false, so its SUCCESS is handled by the
			// caching and showUI branch.
			getDataFromNet(loadMoreFlag);

		}

	}

	/**
	 * Runs the request on a new thread. It sends userId, the page number and an empty pageSize as
	 * data. The time-zone headers carry the raw offset and DST saving in milliseconds, e.g. UTC+8
	 * gives "28800000". The result goes into the shared hrlistJsonData field, and the handler
	 * reads that field rather than a message object.
	 */
	private void getDataFromNet(final int loadmore) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				if ("php".equals("php")) {
					
					String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
					TimeZone tz = TimeZone.getDefault();
					long timeZoneOffset = tz.getRawOffset();
					long timeZoneDstOffset = tz.getDSTSavings();

					Map<String, String> headersMap = NetWorkAccessTools.getParameterMap(new String[] { "time-zone","time-dst" },String.valueOf(timeZoneOffset),String.valueOf(timeZoneDstOffset));
                    Map<String, String> dataMap = NetWorkAccessTools.getParameterMap(new String[] { "userId","pageNumber","pageSize" },userId,loadmore + "","");
					hrlistJsonData = RestHelper.getInstance().postCallWithHeader(getActivity(), HttpUtil.getPHPUrlWithAction(""), dataMap , headersMap);
			    }else {
			    	
					hrlistJsonData  = HttpUrlRequest.getInstance().getEcgWeekData1(getActivity(), "", loadmore + "","findHrInfosOfPage.action");
				}

				// Each successful page is cached under its own page-suffixed key before SUCCESS is
				// posted, so case 1003 can replay it later.
				if (hrlistJsonData != null) {

					PrefUtils2MyReport.setString(getActivity(),
							"HR_LIST_DATA_REFRESH" + loadmore, hrlistJsonData);
					mess = new Message();
					mess.what = SUCCESS;
					handler.sendMessage(mess);
				} else {

					mess = new Message();
					mess.what = FAIL;
					handler.sendMessage(mess);

				}

			}
		}).start();

	}

	/**
	 * Appends the parsed rows and sets the adapter again so the list view rebinds; a null string
	 * leaves the list unchanged.
	 */
	private void showUI(String data) {

		if (data != null) {

			paresJson(data);
			mListView.setAdapter(mHrListItemAdapter);
		}

	}

	/**
	 * Reads the "info" array. Each entry's measureData is the displayed value, and its
	 * measureTimestamp is formatted by DateUtils.date. Entries without a timestamp get the default
	 * -1 and are skipped. Rows are only appended; callers clear mlist when they need to. Malformed
	 * JSON or a missing "info" is logged and keeps any rows already added.
	 */
	private void paresJson(String msgStr1) {

		try {
			JSONObject json = new JSONObject(msgStr1);
			JSONArray array = json.getJSONArray("info");
			
			for (int i = 0; i < array.length(); i++) {

				JSONObject object = array.getJSONObject(i);
				
				String avgHr = JSONHelper.getString(object, "measureData");
				
				long measuredate= JSONHelper.getLong(object, "measureTimestamp",-1);
				if (measuredate != -1) {
					String date=DateUtils.date(measuredate);
					ItemHr itemHr = new ItemHr();
					itemHr.setAvgHr(avgHr);
					itemHr.setDateHr(date);
					mlist.add(itemHr);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onRefresh() {

		// Refresh always restarts at page 1, so a later load-more asks for page 2.
		loadMoreFlag = 1;
		new Thread(new Runnable() {

			@Override
			public void run() {

				try{
					         String json = null;
					
				            if ("php".equals("php")) {
								
								String userId =  PrefUtils.getString(getActivity(), "User_Info_UserId", "");
								TimeZone tz = TimeZone.getDefault();
								long timeZoneOffset = tz.getRawOffset();
								long timeZoneDstOffset = tz.getDSTSavings();

								Map<String, String> headersMap = NetWorkAccessTools.getParameterMap(new String[] { "time-zone","time-dst" },String.valueOf(timeZoneOffset),String.valueOf(timeZoneDstOffset));
			                    Map<String, String> dataMap = NetWorkAccessTools.getParameterMap(new String[] { "userId","pageNumber","pageSize" },userId,loadMoreFlag + "","");
								RestHelper.getInstance().postCallWithHeader(getActivity(), HttpUtil.getPHPUrlWithAction(""), dataMap , headersMap);
						    }

					// The list data comes from this call; a non-null result is cached under the
					// unsuffixed key and sent as message 1, and null yields message 1004.
					json=HttpUrlRequest.getInstance().getEcgWeekData(getActivity(), "", loadMoreFlag + "","findHrInfosOfPage.action");

					if (json !=null) {

						PrefUtils2MyReport.setString(
								getActivity(),
								"HR_LIST_DATA_REFRESH",json);
						Message msg = new Message();
						msg.what = 1;
						msg.obj = json;
						handler.sendMessage(msg);

					} else {

						handler.sendEmptyMessage(1004);
					}
					
				} catch (Exception e) {

					e.printStackTrace();

				}
			}

		}).start();

	}

	@Override
	public void onLoadMore() {

		// Incremented before the fetch, so after the first page the request is for page 2 and is
		// cached as "HR_LIST_DATA_REFRESH2".
		loadMoreFlag++;

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {

					Log.i("loadMoreFlag+onLoadMore", "" + loadMoreFlag);

					// getDataFromNet starts its own thread, so this call returns at once and init
					// is set right after the request begins.
					getDataFromNet(loadMoreFlag);
					
					//说明加载下一个文件中的数据
					init = true;

				} catch (Exception e) {

					e.printStackTrace();
				}
			}

		}).start();

	}

	/**
	 * Backed directly by mlist. getView inflates a new row on every call and writes through the
	 * fragment-level TextView fields.
	 */
	class HrListItemAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return mlist.size();
		}
		
		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_myreportlist_hr, parent, false);

			tv_list_avg = (TextView) v.findViewById(R.id.tv_mylist_hr_avg);
			tv_list_date = (TextView) v.findViewById(R.id.tv_mylist_hr_date);

			tv_list_avg.setText(mlist.get(position).getAvgHr());
			tv_list_date.setText(mlist.get(position).getDateHr());
			return v;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Holder for one row: the measureData string and the formatted date string, both shown as
	 * text.
	 */
	class ItemHr {

		private String avgHr;
		private String dateHr;

		public String getAvgHr() {
			return avgHr;
		}

		public void setAvgHr(String avgHr) {
			this.avgHr = avgHr;
		}

		public String getDateHr() {
			return dateHr;
		}

		public void setDateHr(String dateHr) {
			this.dateHr = dateHr;
		}

	}
}
