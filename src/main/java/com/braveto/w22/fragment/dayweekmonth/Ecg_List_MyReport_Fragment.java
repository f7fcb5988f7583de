/*
 * Shows a pull-to-refresh, paged list of ECG measurements fetched from the server. Each response
 * is cached in report preferences so the list can be redrawn without a connection. Network calls
 * run on background threads and send their JSON back through a MyHandler, keyed by message codes,
 * which parses it into mlist, notifies the adapter and ends the list's refresh state. Parsing
 * skips any record whose measureTimestamp is already in the list, and a top refresh clears that
 * record first. Tapping a row opens EcgListVideoRecActivity with that row's value, timestamp and
 * id.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.activity.EcgListVideoRecActivity;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.AppUtil;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.view.RefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ecg_List_MyReport_Fragment extends Fragment implements RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {
    private View view;
    private MyHandler handler;
    private RefreshListView mListView;
    private HrListItemAdapter mHrListItemAdapter;
    private ImageView iv_list_ecg;
    private TextView tv_list_middle, tv_list_avg, tv_list_date;
    /**
     * Page number sent to the server. A top refresh resets it to 0 and each load-more raises it by
     * one; it also ends the per-page cache key written by getDataFromNet.
     */
    private  int 									loadMoreFlag = 0;
    private List<ItemHr> mlist;
    /**
     * Keys are the measureTimestamp strings of rows already in mlist, which paresJson checks to
     * drop duplicates; only the keys are ever read.
     */
    private HashMap<String, Integer> seenTimestamps;// 用来保存已经添加到Map中的记录的时间戳
    /**
     * Value stored against each timestamp in seenTimestamps; nothing reads it back.
     */
    private Integer present = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_myreport_hr_list,container, false);
        initView(view);

        // Created before getDefualtData because, when a cached response exists, that method parses
        // it at once and paresJson reads this map.
        seenTimestamps = new HashMap<String, Integer>();
        initListener();
        getDefualtData();
        return view;
    }

    private void initListener() {
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        // Receives results sent by the fetch threads. The message's what selects the case, and obj
        // carries the JSON string, or the page number for 1003.
        handler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 1:// 顶部刷新，或者是第一次加载成功
                        String jsonData1 = (String) msg.obj;
                        // 先清除已有集合数据
                        mlist.clear();
                        // Cleared together with mlist so that rows of the fresh first page are not
                        // rejected as duplicates of the rows just dropped.
                        seenTimestamps.clear();
                        paresJson(jsonData1);
                        //刷新UI
                        mHrListItemAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete(true);
                        if(Ecg_List_MyReport_Fragment.this.getActivity()!=null) {
                            Toast.makeText(Ecg_List_MyReport_Fragment.this.getActivity(),Ecg_List_MyReport_Fragment.this.getResources().getString(R.string.text_myreport_refresh_success),Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:// 加载更多
                        String jsonData2 = (String) msg.obj;
                        // Appends to the current rows without clearing, so a page that overlaps
                        // the previous one adds only its records with new timestamps.
                        paresJson(jsonData2);
                        //刷新UI
                        mHrListItemAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete(true);
                        break;
                    case 1003:// 加载更多失败，读取本地缓存的该页数据
                        int type = (Integer) msg.obj;
                        // Reads the copy that getDataFromNet stored for this exact page number on
                        // an earlier successful fetch; the empty default means that page was never
                        // cached.
                        String datadb = PrefUtils2MyReport.getString(Ecg_List_MyReport_Fragment.this.getActivity(), "ECG_LIST_DATA_REFRESH" + type,"");
                        if (!"".equals(datadb)) {
                            paresJson(datadb);
                            //刷新UI
                            mHrListItemAdapter.notifyDataSetChanged();
                            mListView.onRefreshComplete(true);
                        } else {
                            mListView.onRefreshComplete(false);
                            if(Ecg_List_MyReport_Fragment.this.getActivity()!=null){
                                Toast.makeText(Ecg_List_MyReport_Fragment.this.getActivity(),Ecg_List_MyReport_Fragment.this.getResources().getString(R.string.text_myreport_loadmore_fail),Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    // Sent by parseJson when the refresh request returned null; the rows already
                    // shown are kept and only redrawn.
                    case 1004:
                        if(Ecg_List_MyReport_Fragment.this.getActivity()!=null){
                            Toast.makeText(Ecg_List_MyReport_Fragment.this.getActivity(),Ecg_List_MyReport_Fragment.this.getResources().getString(R.string.text_myreport_unable_to_refresh),Toast.LENGTH_LONG).show();
                        }
                        //刷新UI
                        mHrListItemAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete(true);
                        break;
                }
            }
        };
    }

    private void initView(View view) {
        tv_list_middle=(TextView)view.findViewById(R.id.tv_list_middle);
        tv_list_middle.setText(R.string.text_myreport_list_item_ecg_middle);
        mListView = (RefreshListView) view.findViewById(R.id.hr_myreport_listview);
    }


    /**
     * Shows the last cached refresh response at once if one exists. Otherwise it fetches page
     * loadMoreFlag, which is 0 here, on a new thread. The result is posted through mListView so
     * that caching and showUI run on the UI thread. If the fetch returns "1", showUI is never
     * called and no adapter is set.
     */
    private void getDefualtData() {

        Log.i("loadMoreFlag", ""+loadMoreFlag);
        // mlist and the adapter are only created here, so the handler cases and the adapter
        // methods depend on this having run first.
        mlist = new ArrayList<ItemHr>();
        mHrListItemAdapter=new HrListItemAdapter();
        String savedDBJsonData=PrefUtils2MyReport.getString(getActivity(), "ECG_LIST_DATA_REFRESH", "");
        if(! AppUtil.isEmpty(savedDBJsonData)){
            showUI(savedDBJsonData);
        }else{
            //没有从本地读取到json数据，去联网获取，然后更新本地，刷新UI
            new Thread(new Runnable() {
                public void run() {
                    try {
                        final String jsonData=getDataFromNet(loadMoreFlag);
                        mListView.post(new Runnable() {
                            public void run() {
                                // The string "1" is getDataFromNet's marker for a null reply from
                                // the request.
                                if (!"1".equals(jsonData)) {
                                    // 保存本地数据
                                    PrefUtils2MyReport.setString(mListView.getContext(), "ECG_LIST_DATA_REFRESH", jsonData);
                                    showUI(jsonData);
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
     * @param loadMoreFlag 页号
     * @return 获取到的json数据，失败时返回"1"
     */
    private String getDataFromNet(int loadMoreFlag) {
        Log.e("info", "hrlistJsonData---->" + loadMoreFlag);
        // Requests one page by number from findEcgInfosOfPage.action. A non-null reply is also
        // cached under a key ending in that page number, for example ECG_LIST_DATA_REFRESH2 for
        // page 2, which the 1003 case reads back.
        String hrlistJsonData = HttpUrlRequest.getInstance().getEcgWeekData1(getActivity(),"", loadMoreFlag + "","findEcgInfosOfPage.action");
        Log.e("info", "hrlistJsonData---->" + hrlistJsonData);
        if (hrlistJsonData != null) {
            PrefUtils2MyReport.setString(getActivity(), "ECG_LIST_DATA_REFRESH" + loadMoreFlag, hrlistJsonData);
            return hrlistJsonData;
        } else {
            return "1";
        }
    }

    /**
     * Parses into mlist before calling setAdapter, so the list's first layout already holds the
     * rows. A null string does nothing.
     */
    private void showUI(String hrJsonData) {

        if (null != hrJsonData) {
            paresJson(hrJsonData);
            mListView.setAdapter(mHrListItemAdapter);
        }
    }

    /**
     * Reads the info array, where each entry needs measureData, measureTimestamp and an integer
     * id. A missing or wrongly typed field throws and ends the loop, keeping the rows added before
     * it. Invalid JSON adds nothing, and errors are only printed.
     */
    private void paresJson(String hrJsonData) {


        try {

            JSONObject jb = new JSONObject(hrJsonData);
            JSONArray jsonArray = jb.getJSONArray("info");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String avg = jsonObject.getString("measureData");
                String date = jsonObject.getString("measureTimestamp");
                int ecg_intId = jsonObject.getInt("id");
                // 将新数据放到集合里面
                if (!seenTimestamps.containsKey(date)) {// 判断该keys有没有这个时间戳
                    seenTimestamps.put(date, present);
                    String ecg_id = String.valueOf(ecg_intId);
                    ItemHr item = new ItemHr();
                    item.setAvgHr(avg);
                    item.setDateHr(date);
                    item.setEcg_id(ecg_id);

                    mlist.add(item);
                }
            }



        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //刷新
    @Override
    public void onRefresh() {
        // A top refresh always restarts from page 0, so later load-more calls count on from there.
        loadMoreFlag = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String tempData ="";

                    Log.e("info", "refresh-flag---->" + loadMoreFlag);

                    // 服务器类型固定为php
                    if ("php".equals("php")) {
                        try {
                            // The request runs on a further thread, and this background thread
                            // waits for it with join. Exceptions thrown inside t01 stay on that
                            // thread and never reach the empty catch below.
                            Thread t01 = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
                                    TimeZone tz = TimeZone.getDefault();
                                    long getRawOffset = tz.getRawOffset();
                                    long getDSTSavings = tz.getDSTSavings();

                                    // Asks for page loadMoreFlag with pageSize "1" for the stored
                                    // user id; the id is empty when none has been saved.
                                    Map<String, String> params = NetWorkAccessTools.getParameterMap(new String[]{"userId", "pageSize", "pageNumber"},
                                            ""+userId, "1", "" + loadMoreFlag);

                                    // Headers carry the device zone's raw offset and DST saving in
                                    // milliseconds; a UTC+8 zone without DST sends 28800000 and 0.
                                    Map<String, String> headerParams = NetWorkAccessTools.getParameterMap(new String[]{"time-zone", "time-dst"},
                                            String.valueOf(getRawOffset), String.valueOf(getDSTSavings));
                                    String responseData = RestHelper.getInstance().postCallWithHeader(getActivity(), HttpUtil.getPHPUrlWithAction(""), params, headerParams);
                                    // Passes the reply to parseJson, which caches it and sends
                                    // message 1 or 1004 to the handler.
                                    parseJson(responseData);
                                }
                            });
                            t01.start();
                            t01.join();

                        } catch (Exception e) {

                        }
                    } else {
                        tempData = HttpUrlRequest.getInstance().getEcgWeekData1(getActivity(),"", loadMoreFlag + "","findEcgInfosOfPage.action");
                        parseJson(tempData);
                    }

                    Log.e("info", "refresh----->" + tempData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Caches a refresh reply under the unsuffixed key that getDefualtData reads on the next start,
     * then sends it as message 1. A null reply sends 1004 and leaves the cache untouched.
     */
    private void parseJson(String tempData) {
        try {
            if (null != tempData) {
                PrefUtils2MyReport.setString(getActivity(), "ECG_LIST_DATA_REFRESH", tempData);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = tempData;
                handler.sendMessage(msg);
            } else {
                // 通知,不能刷新
                handler.sendEmptyMessage(1004);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyApplication.getInstance().showToast("Exception "+e.toString());
        }
    }

    @Override
    public void onLoadMore() {
        // Raised before the thread starts, so the request asks for the new page number.
        loadMoreFlag = loadMoreFlag + 1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String jsonData=getDataFromNet(loadMoreFlag);
                    if (!"1".equals(jsonData)) {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = jsonData;
                        handler.sendMessage(msg);
                    } else if ("1".equals(jsonData)) {
                        Message msg = new Message();
                        msg.what = 1003;
                        // Passes the page number so the handler can fall back to that page's
                        // cached copy.
                        msg.obj = loadMoreFlag;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The clicked position indexes mlist directly. The extras carry the display value, the raw
        // timestamp string and the record id.
        Intent intent = new Intent(getActivity(), EcgListVideoRecActivity.class);
        intent.putExtra("ecglist_item", mlist.get(position).getAvgHr());
        intent.putExtra("ecglist_time", mlist.get(position).getDateHr());
        intent.putExtra("ecglist_id", mlist.get(position).getEcg_id());
        startActivity(intent);

    }

    /**
     * Renders mlist. Each getView call inflates a new row and writes its views into the fragment's
     * shared row-view fields.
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
            View hrItemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_myreportlist_hr, parent, false);
            iv_list_ecg = (ImageView) hrItemView.findViewById(R.id.iv_mylist_hr_device);
            iv_list_ecg.setImageResource(R.drawable.iv_ecg_list_device);
            tv_list_avg = (TextView) hrItemView.findViewById(R.id.tv_mylist_hr_avg);
            tv_list_date = (TextView) hrItemView.findViewById(R.id.tv_mylist_hr_date);
            tv_list_avg.setText(mlist.get(position).getAvgHr());

            // measureTimestamp is read as seconds and turned into milliseconds, so 90 becomes
            // 90000. A non-numeric value throws NumberFormatException here. The text is formatted
            // in the device's default time zone.
            long l = Long.parseLong(mlist.get(position).getDateHr());
            Date date = new Date(l * 1000);
            SimpleDateFormat userFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String userDate = userFormat.format(date);
            tv_list_date.setText(userDate);
            return hrItemView;
        }

    }

    /**
     * One list row, holding the measureData text, the measureTimestamp string in seconds and the
     * id converted to text.
     */
    class ItemHr {
        private String avgHr;
        private String dateHr;
        private String ecg_id;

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

        public String getEcg_id() {
            return ecg_id;
        }

        public void setEcg_id(String ecg_id) {
            this.ecg_id = ecg_id;
        }
    }

}
