/*
 * Lists blood pressure readings page by page in a RefreshListView, one row per distinct date;
 * pull-to-refresh reloads page 1 and load-more requests the next page. Network calls run on worker
 * threads and hand results back through the MyHandler built in initHandler, whose message codes
 * choose the path: 1 replaces the list, 2 appends, 1003 falls back to a cached page after a failed
 * load-more, and 1004 reports a failed refresh. Each page's JSON is stored in PrefUtils2MyReport
 * under BP_LIST_DATA_REFRESH plus the page number, and page 1 also goes under the bare key that
 * getDefualtData reads on start. mlist and hm are shared by all paths and are cleared only on a
 * successful refresh.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.braveto.hekaplus.R;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.AppUtil;
import com.braveto.w22.utils.DateUtils;
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bp_List_MyReport_Fragment extends Fragment implements
		RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {
	private RefreshListView mListView;
	private HrListItemAdapter mHrListItemAdapter;
	private List<ItemHr> mlist;
	private TextView tv_list_date;
	private TextView tv_list_avg;
	private TextView tv_list_middle;
	/**
	 * Number of the last requested page, starting at 1; refresh resets it and load-more advances
	 * it.
	 */
	private int loadMoreFlag = 1;
	/**
	 * Dates already shown; paresJson uses it to keep only the first reading per date across all
	 * loaded pages until a refresh clears it.
	 */
	private HashMap<String, Integer> hm;
	private Integer defaultCount = 1;
	private MyHandler handler;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_hr_list, container,
				false);
		initView(view);
		hm = new HashMap<String, Integer>();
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
				case 1:
					String jsonData = (String) msg.obj;
					// 清空加载更多的list
					mlist.clear();
					// hm is cleared along with mlist so that dates from earlier pages no longer
					// suppress rows of the new first page.
					hm.clear();
					paresJson(jsonData);
					mHrListItemAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete(true);
					if (getActivity() != null) {
						Toast.makeText(
								getActivity(),
								getResources().getString(
										R.string.text_myreport_refresh_success),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					String mjsonData = (String) msg.obj;
					paresJson(mjsonData);
					mHrListItemAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete(true);
					break;

				case 1003:
					// 断网状态读取顺延策略状态，读取下一个获取的SP
					int flag = (Integer) msg.obj;
					// flag is the page number whose request failed; a copy of that page cached by
					// an earlier successful load is appended instead.
					String ecgjsondataSP = PrefUtils2MyReport.getString(
							getActivity(), "BP_LIST_DATA_REFRESH" + flag, "");
					if (!"".equals(ecgjsondataSP)) {
						paresJson(ecgjsondataSP);
						mHrListItemAdapter.notifyDataSetChanged();
						mListView.onRefreshComplete(true);
					} else {
						// With no cached copy, the page number steps back so the next load-more
						// asks for the same page again: at page 2 a failed request for 3 sets it
						// back to 2, and the next pull requests 3 again.
						loadMoreFlag = flag - 1;
						mListView.onRefreshComplete(false);
						if (getActivity() != null) {
							Toast.makeText(
									getActivity(),
									getResources()
											.getString(
													R.string.text_myreport_loadmore_fail),
									Toast.LENGTH_SHORT).show();
						}

					}
					break;
				case 1004:
					// 刷新失败
					if (getActivity() != null) {
						Toast.makeText(
								getActivity(),
								getResources()
										.getString(
												R.string.text_myreport_unable_to_refresh),
								Toast.LENGTH_LONG).show();
					}
					// Existing rows stay as they are; the list's refresh state is still ended.
					mHrListItemAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete(true);
					break;
				default:
					break;
				}
			}
		};
	}

	private void initView(View view) {
		tv_list_middle = (TextView) view.findViewById(R.id.tv_list_middle);
		tv_list_middle.setText(R.string.text_myreport_list_item_bp_middle);
		mListView = (RefreshListView) view
				.findViewById(R.id.hr_myreport_listview);
		// 刷新加载更多监听
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * A non-empty cached first page is shown with no network call. Page 1 is fetched on a worker
	 * thread and stored under the unsuffixed key only when there is no cache.
	 */
	private void getDefualtData() {
		mHrListItemAdapter = new HrListItemAdapter();
		mlist = new ArrayList<ItemHr>();
		String ecgJsonData = PrefUtils2MyReport.getString(getActivity(),
				"BP_LIST_DATA_REFRESH", "");
		if (!AppUtil.isEmpty(ecgJsonData)) {
			showUI(ecgJsonData);
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// loadMoreFlag is 1 here, so the first page is also cached under its
						// numbered key by getDataFromNet.
						final String mjsonData = getDataFromNet(loadMoreFlag);
						handler.post(new Runnable() {

							@Override
							public void run() {
								// "1" is the failure value from getDataFromNet. On failure nothing is
								// parsed and the adapter is set on the empty list.
								if (!"1".equals(mjsonData)) {
									PrefUtils2MyReport.setString(mListView.getContext(),
											"BP_LIST_DATA_REFRESH", mjsonData);
									showUI(mjsonData);
								} else {
									mListView.setAdapter(mHrListItemAdapter);
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

	}

	/**
	 * Loads the given page and caches it per page; returns "1" on failure.
	 */
	private String getDataFromNet(int flag) {
		// Any non-null response is cached under the page's numbered key and returned; only a null
		// response maps to "1".
		String ecgjsonData = HttpUrlRequest.getInstance().getEcgWeekData1(
				getActivity(), "", "" + flag, "findBpInfosOfPage.action");

		if (ecgjsonData != null) {
			PrefUtils2MyReport.setString(getActivity(), "BP_LIST_DATA_REFRESH"
					+ flag, ecgjsonData);
			return ecgjsonData;
		}
		return "1";
	}

	/**
	 * A null string is ignored and leaves the adapter unset.
	 */
	private void showUI(String jsondata) {
		if (jsondata != null) {
			paresJson(jsondata);
			mListView.setAdapter(mHrListItemAdapter);
		}
	}

	/**
	 * Appends rows to mlist without clearing it; a JSONException stops at the bad entry and keeps
	 * the rows already added.
	 */
	private void paresJson(String jsondata) {
		try {
			JSONObject job = new JSONObject(jsondata);
			JSONArray array = job.getJSONArray("info");
			for (int j = 0; j < array.length(); j++) {
				JSONObject jsonInfo = array.getJSONObject(j);

				String measureData = JSONHelper.getString(jsonInfo,
						"measureData");
				// A missing timestamp yields -1, which is still formatted into a date string.
				String millis = JSONHelper.getLong(jsonInfo,
						"measureTimestamp", -1L) + "";
				String date = DateUtils.date(Long.parseLong(millis));
				// Only the first entry for each date becomes a row, so the row shows that entry's
				// measureData, not an average; later entries for the same date, even on later
				// pages, are dropped.
				if (!hm.containsKey(date)) {
					hm.put(date, defaultCount);
					ItemHr itemHr = new ItemHr();
					itemHr.setAvgHr(measureData);
					itemHr.setDateHr(date);
					mlist.add(itemHr);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// 刷新始终是第一页
		loadMoreFlag = 1;
		// Success sends message 1 with the JSON and a null response sends 1004; refresh writes
		// only the bare cache key, not the numbered page-1 key.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String resultData;
				try {
					resultData = HttpUrlRequest.getInstance().getEcgWeekData(
							getActivity(), "", "" + loadMoreFlag,
							"findBpInfosOfPage.action");
					if (resultData != null) {
						// 数据存入SP
						PrefUtils2MyReport.setString(getActivity(),
								"BP_LIST_DATA_REFRESH", resultData);
						Message message = new Message();
						message.what = 1;
						message.obj = resultData;
						handler.sendMessage(message);
					} else {
						handler.sendEmptyMessage(1004);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		// The page number advances before the request, and a failed load with no cached page steps
		// it back.
		loadMoreFlag += 1;
		// Success sends message 2 to append the page; failure sends 1003 with the page number that
		// failed.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String mjsonData = getDataFromNet(loadMoreFlag);
					if (!"1".equals(mjsonData)) {
						Message message = new Message();
						message.what = 2;
						message.obj = mjsonData;
						handler.sendMessage(message);
					} else if ("1".equals(mjsonData)) {
						Message message = new Message();
						message.what = 1003;
						message.obj = loadMoreFlag;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * 内部类，一个Bean
	 */
	class ItemHr {
		/**
		 * Row text: avgHr receives the measureData string and dateHr the formatted date.
		 */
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

	/**
	 * 子视图
	 */
	@SuppressLint("ViewHolder")
	protected class HrListItemAdapter extends BaseAdapter {

		public HrListItemAdapter() {
		}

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
			// Each call inflates a new row and ignores convertView, which is why the ViewHolder
			// lint warning is suppressed; the row's TextViews are stored in the fragment fields.
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_myreportlist_hr, parent, false);
			tv_list_avg = (TextView) view.findViewById(R.id.tv_mylist_hr_avg);
			tv_list_date = (TextView) view.findViewById(R.id.tv_mylist_hr_date);
			tv_list_avg.setText(mlist.get(position).getAvgHr());
			tv_list_date.setText(mlist.get(position).getDateHr());
			return view;
		}
	}

}
