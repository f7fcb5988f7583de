/*
 * Shows a pull-to-refresh list of breathing readings, one row per formatted measurement date,
 * fetched page by page from the findBreathInfosOfPage.action endpoint. On creation the first page
 * comes from the preference cache when present, otherwise from the network on a background thread.
 * Refresh and load-more run on worker threads and pass their outcome to a MyHandler by message
 * code: 1 replaces the rows, 2 appends, 1003 falls back to a cached page, and 1004 reports a
 * failed refresh. Parsed responses go through paresJson, which appends to mlist while hm records
 * the dates already added, and the adapter renders mlist.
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

public class Br_List_MyReport_Fragment extends Fragment implements
        RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {

    private RefreshListView mListView;
    private HrListItemAdapter mHrListItemAdapter;
    /**
     * Rows backing the adapter; created in getDefualtData and cleared only on a successful refresh
     * (message 1).
     */
    private List<ItemHr> mlist;
    private MyHandler handler;
    /**
     * Page number sent to the server, starting at 1; onRefresh resets it to 1 and onLoadMore
     * advances it before fetching, so the first load-more asks for page 2.
     */
    private int loadMoreFlag = 1;
    private TextView tv_list_middle;
    private TextView tv_list_avg;
    private TextView tv_list_date;
    /**
     * Formatted dates already present in mlist; paresJson skips any reading whose date string is a
     * key here, and only the keys are ever consulted.
     */
    private HashMap<String,Integer> hm;
    private View view;
    private  Integer placeholderValue=  0x01;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myreport_hr_list, container,false);
        initView(view);
        // Created before getDefualtData, which may parse cached data synchronously and needs the
        // map in place.
        hm=new HashMap<>();
        initListener();
        getDefualtData();
        return view;
    }

    private void initListener() {
        mListView.setOnRefreshListener(this); // 添加刷新监听
        mListView.setOnItemClickListener(this); // 添加点击监听
        // Applies worker-thread results; the what codes match those sent by onRefresh and
        // onLoadMore.
        handler=new MyHandler(getActivity()){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
				case 1:
					// 重新提取新的当前页的最+新的值
					String msgStr = (String) msg.obj;
                    Log.i("msgStr", "" + msgStr);
					// A refresh replaces the list, so rows and the date set are cleared together;
					// keeping hm would make paresJson drop every date seen before.
					mlist.clear();
                    hm.clear();
					paresJson(msgStr);
					mHrListItemAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete(true);
                    if(getActivity()!=null) {
                        Toast.makeText(getActivity(),
                                getResources().getString(R.string.text_myreport_refresh_success),
                                Toast.LENGTH_SHORT).show();
                    }
					break;
				case 2:
                    String msgStr2 = (String) msg.obj;
                    Log.i("msgStr", "" + msgStr2);
					// Load-more appends to the existing rows; dates already listed are dropped by
					// paresJson.
					paresJson(msgStr2);
					mHrListItemAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete(true);
					break;
				case 1003:
					// The server gave nothing for this page, so fall back to the copy that
					// getDataFromNet stored under the page-numbered key during an earlier
					// successful fetch.
					int flagTemp = (Integer) msg.obj;
					String localStr = PrefUtils2MyReport.getString(getActivity(),
							"BR_LIST_DATA_REFRESH" + flagTemp, "");
					if (!"".equals(localStr)) {
						paresJson(localStr);
						mHrListItemAdapter.notifyDataSetChanged();
						mListView.onRefreshComplete(true);
					} else {
						mListView.onRefreshComplete(false);
                        if(getActivity()!=null) {
                            Toast.makeText(getActivity(),
                                    getResources().getString(R.string.text_myreport_loadmore_fail),
                                    Toast.LENGTH_SHORT).show();
                        }
					}
					break;
                // Refresh failed: the current rows are kept and only redrawn.
                case 1004:
                    if(getActivity()!=null) {
                        Toast.makeText(getActivity(),
                                getResources().getString(R.string.text_myreport_unable_to_refresh),
                                Toast.LENGTH_LONG).show();
                    }
                    mHrListItemAdapter.notifyDataSetChanged();
                    mListView.onRefreshComplete(true);
                default:
					break;
				}

			}};
	}

    private void initView(View view) {
        tv_list_middle = (TextView) view.findViewById(R.id.tv_list_middle);
        tv_list_middle.setText(R.string.text_myreport_list_item_br_middle);
        mListView = (RefreshListView) view
                .findViewById(R.id.hr_myreport_listview);

    }

    /**
     * Prefers the unnumbered cache key, which both onRefresh and the initial network fetch write;
     * only when it is empty does it go to the network.
     */
    private void getDefualtData() {
        Log.i("loadMoreFlag+getDefualtData", "" + loadMoreFlag);
        mHrListItemAdapter = new HrListItemAdapter();
        // Adapter and list are made here, before any parse, because showUI, paresJson and the
        // handler all use them.
        mlist = new ArrayList<ItemHr>();
        String localStr = PrefUtils2MyReport.getString(getActivity(), "BR_LIST_DATA_REFRESH",
                "");
        if (!AppUtil.isEmpty(localStr)) {
            showUI(localStr);
        } else {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // getDataFromNet returns the string "1" rather than null on failure, which
                        // is why the posted block checks for it.
                        final String data = getDataFromNet(loadMoreFlag);
                        // post runs the block on the UI thread, where showUI may attach the
                        // adapter.
                        mListView.post(new Runnable() {
                            public void run() {
                                if(!"1".equals(data)) {
                                    // Also stores the page under the unnumbered key, so the next
                                    // creation shows it without a request.
                                    PrefUtils2MyReport.setString(mListView.getContext(),"BR_LIST_DATA_REFRESH", data);
                                    showUI(data);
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
     * Fetches one page; a non-null answer is cached under the key suffixed with the page number
     * (page 3 under BR_LIST_DATA_REFRESH3) for the 1003 fallback, and failure yields the sentinel
     * "1".
     */
    private String getDataFromNet(int flag) {
        String data=HttpUrlRequest.getInstance()
                .getEcgWeekData1(getActivity(), "", "" + flag,
                        "findBreathInfosOfPage.action");
        if(data!=null) {//缓存刷新
            PrefUtils2MyReport.setString(getActivity(),
                    "BR_LIST_DATA_REFRESH" + flag, data);
            return data;
        }
        return "1";//错误
    }

    /**
     * Parses the json into mlist and attaches the adapter; this is the only place the adapter is
     * set.
     */
    private void showUI(String json) {
        if (json != null) {
            paresJson(json);
            mListView.setAdapter(mHrListItemAdapter);
        }
    }

    /**
     * Each info entry's measureData becomes the row value and its measureTimestamp, formatted by
     * DateUtils.date, the row date. The first entry for a date wins: when two entries on one page
     * or on consecutive pages format to the same string, only the earlier becomes a row. A
     * JSONException ends the loop, but rows added before it stay.
     */
    private void paresJson(String result) {
        try {
            JSONObject jsonResult = new JSONObject(result);
            JSONArray infoArr = jsonResult.getJSONArray("info");
            for (int i = 0; i < infoArr.length(); i++) {
                JSONObject info = infoArr.getJSONObject(i);
                String avghr = JSONHelper.getString(info, "measureData");
                String minhr = DateUtils.date(
                        JSONHelper.getLong(info, "measureTimestamp", -1L));
                if (!hm.containsKey(minhr)) {
                    hm.put(minhr, placeholderValue);
                    ItemHr hr = new ItemHr();
                    hr.setAvgHr(avghr);
                    hr.setDateHr(minhr);
                    mlist.add(hr);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
    }

    @Override
    public void onRefresh() {
        // Refresh always asks for page 1, and load-more counts on from here.
        loadMoreFlag = 1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String newResult = HttpUrlRequest.getInstance()
                            .getEcgWeekData(getActivity(), "",
                                    "" + loadMoreFlag,
                                    "findBreathInfosOfPage.action");
                    if (newResult != null) {
                        // Overwrites the unnumbered cache that getDefualtData reads, so the next
                        // start shows the refreshed page.
                        PrefUtils2MyReport.setString(getActivity(),
                                "BR_LIST_DATA_REFRESH", newResult);// 更新缓存
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = newResult;
                        handler.sendMessage(msg);
                    } else {
                        // null means the request failed; message 1004 keeps the rows and shows the
                        // unable-to-refresh toast.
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

        // Advanced on the calling thread before the worker starts; the worker reads the field when
        // it runs and sends that value with message 1003.
        loadMoreFlag++;
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Log.i("loadMoreFlag+onLoadMore", "" + loadMoreFlag);
                    String moreResult = getDataFromNet(loadMoreFlag);
                    if (!"1".equals(moreResult)) {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = moreResult;
                        handler.sendMessage(msg);
                    } else if ("1".equals(moreResult)) {
                        Message msg = new Message();
                        msg.what = 1003;
                        msg.obj = loadMoreFlag;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * One row: the measurement value and its formatted date, both kept as strings.
     */
    private class ItemHr {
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
     * Renders mlist directly, so after changing the list notifyDataSetChanged must be called, as
     * the handler does.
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
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            // A new row view is inflated on every call; convertView is not reused.
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.item_myreportlist_hr, parent, false);
            // The found views are stored in fragment fields, which therefore hold the most
            // recently built row.
            tv_list_avg = (TextView) view.findViewById(R.id.tv_mylist_hr_avg);
            tv_list_date = (TextView) view.findViewById(R.id.tv_mylist_hr_date);
            tv_list_avg.setText(mlist.get(position).getAvgHr());
            tv_list_date.setText(mlist.get(position).getDateHr());
            return view;
        }
    }
}
