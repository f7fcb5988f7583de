/*
 * Shows a pull-to-refresh, paged list of step records for the current user, each row pairing a
 * measurement value with its formatted timestamp. onCreateView wires the views and a main-thread
 * handler, then loads page one. Network calls run on plain worker threads and hand their JSON back
 * through the handler with message codes 1 (refresh), 2 (next page), 1003 (next page failed, try
 * its cache) and 1004 (refresh failed). Parsed rows accumulate in mlist, which the adapter reads
 * directly, so each change to mlist is followed by notifyDataSetChanged. Raw responses are kept in
 * PrefUtils2MyReport, one entry per page number, as a fallback for paging.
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

public class Step_List_MyReport_Fragment extends Fragment implements
        RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {


    // 列表的布局
    private View view;

    // 列表展示
    private RefreshListView mListView;

    /**
     * Like tv_list_avg, this field is overwritten by each getView call with the date view of the
     * row just built.
     */
    private TextView tv_list_date;

    private TextView tv_list_middle;

    private HrListItemAdapter mHrListItemAdapter;

    //加载更多标识
    private int loadMoreFlag = 1;

    /**
     * Created in initListener; worker threads send it their results so that mlist and the adapter
     * are touched only on the UI thread.
     */
    private MyHandler handler;

    /**
     * Backing list for the adapter and every handler case; it is created in getDefualtData, so it
     * only exists once onCreateView has run.
     */
    private List<ItemHr> mlist;

    /**
     * Reassigned by getView for each row it builds, so it refers to the most recently inflated
     * row, not a fixed view.
     */
    private TextView tv_list_avg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_myreport_hr_list, container, false);

        initView(view);

        initListener();

        getDefualtData();

        return view;
    }

    private void initListener() {
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        // Built on the thread that calls initListener, which is the UI thread from onCreateView,
        // so all list and adapter updates from worker threads are funneled through here.
        handler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // A refresh replaces the rows: the list is cleared first so page one is not
                    // appended after rows already shown.
                    case 1:
                        String msgStr1 = (String) msg.obj;
                        Log.i("msgStr", msgStr1 + "");
                        //刷新的时候清楚list
                        mlist.clear();
                        paresJson(msgStr1);
                        mHrListItemAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete(true);
                        if (getActivity() != null){
                            Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_refresh_success), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Next page: appended to the existing rows without clearing.
                    case 2:
                        String msgStr = (String) msg.obj;
                        Log.i("msgStr", msgStr + "");
                        paresJson(msgStr);
                        mHrListItemAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete(true);
                        break;
                    // Fetching a page failed; msg.obj carries that page number as a boxed Integer
                    // and rebuilds its cache key, e.g. page 3 reads STEP_LIST_DATA_REFRESH3.
                    case 1003:
                        int page = (int) msg.obj;
                        //取到缓存页面的数据
                        String key = "STEP_LIST_DATA_REFRESH" + page;
                        String strJsonStep = PrefUtils2MyReport.getString(getActivity(), key, "");
                        if (!"".equals(strJsonStep)){
                            paresJson(strJsonStep);
                            mHrListItemAdapter.notifyDataSetChanged();
                            mListView.onRefreshComplete(true);
                        }else {
                            mListView.onRefreshComplete(false);
                            if (getActivity() != null){
                                Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_loadmore_fail), Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    // The refresh reply was null; existing rows stay as they are and the list view
                    // is still told the refresh finished.
                    case 1004:
                        if (getActivity() != null){
                            Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_unable_to_refresh),
                                    Toast.LENGTH_LONG).show();
                        }
                        mHrListItemAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete(true);
                        break;
                }
            }
        };
    }

    /**
     * Only the header's middle title is set here; the adapter is attached later, in showUI.
     */
    private void initView(View view) {

        /**
         * 第一条数据的样式
         */

        ///初始化第一行数据的标题
        tv_list_middle = (TextView) view.findViewById(R.id.tv_list_middle);
        tv_list_middle.setText(R.string.text_myreport_list_item_step_middle);

        /**
         * ListView数据的展示
         */

        mListView = (RefreshListView) view.findViewById(R.id.hr_myreport_listview);

    }

    /**
     * Clears the unnumbered cache entry, creates the adapter and an empty mlist, then shows that
     * entry if it has text. Otherwise it fetches page loadMoreFlag on a worker thread, stores the
     * reply under the unnumbered key as well as getDataFromNet's numbered one, and posts showUI
     * back to the UI thread through mListView.
     */
    private void getDefualtData() {

        //初始化缓存的一些数据
        PrefUtils2MyReport.setString(getActivity(), "STEP_LIST_DATA_REFRESH", "");
        //当展示数据前，初始化一下
        mHrListItemAdapter = new HrListItemAdapter();
        mlist = new ArrayList<ItemHr>();
        //先从缓存中获取数据并显示
        String strJsonHr = PrefUtils2MyReport.getString(getActivity(), "STEP_LIST_DATA_REFRESH", "");
        if (!AppUtil.isEmpty(strJsonHr)){
            showUI(strJsonHr);
        }else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String result = getDataFromNet(loadMoreFlag);
                    // "1" is getDataFromNet's marker for a null reply; on it nothing is shown and
                    // no adapter is attached here.
                    if (!"1".equals(result)){
                        //写入缓存中
                        PrefUtils2MyReport.setString(getActivity(), "STEP_LIST_DATA_REFRESH", result);
                        mListView.post(new Runnable() {
                            @Override
                            public void run() {
                                showUI(result);
                            }
                        });
                    }
                }
            }).start();
        }

    }

    /**
     * Blocking, so call it only off the UI thread. It posts userId and pageNumber with the device
     * time zone as headers, caches the raw reply per page and returns it, or returns "1" when the
     * request gives null. pageNumber is read from the loadMoreFlag field while the cache key uses
     * appendFlag; every caller passes loadMoreFlag, so the two match.
     */
    private String getDataFromNet(int appendFlag) {
        String result ;
        String url ;
        if ("php".equals("php")) {
            //GMT时区和夏令时差
            TimeZone tz = TimeZone.getDefault ();
            // Both values are in milliseconds, e.g. UTC+8 without daylight saving sends time_zone
            // 28800000 and time_dst 0.
            long time_zone = tz.getRawOffset ();
            long time_dst = tz.getDSTSavings ();
            String userId = PrefUtils.getString(getActivity(),"User_Info_UserId","");
            String[] keysHttpReques= {"userId","pageNumber"};
            String[] valueHttpRequest={userId,loadMoreFlag+""};
            String[] keysTime= {"time_zone", "time_dst"};
            String[] valueTime={String.valueOf(time_zone),String.valueOf(time_dst)};
            Map<String,String> map = NetWorkAccessTools.getParameterMap(keysHttpReques,valueHttpRequest);
            Map<String,String> mapHeader = NetWorkAccessTools.getParameterMap(keysTime,valueTime);
            url = HttpUtil.getPHPUrlWithAction("");
            result= RestHelper.getInstance().postCallWithHeader(getActivity() ,url, map,mapHeader);
        } else{
            result = HttpUrlRequest.getInstance().getEcgWeekData1(getActivity(), "", appendFlag + "", "findStepsInfosOfPage.action");
        }
        if (result != null){
            //将结果写入缓存中, 作为刷新和加载更多的缓存，每一页面都有一份缓存
            String key = "STEP_LIST_DATA_REFRESH" + appendFlag;
            PrefUtils2MyReport.setString(getActivity(), key, result);
            return result;
        }else {
            return "1";
        }
    }

    /**
     * Parses into mlist, appending, and then attaches the adapter, which is what first makes rows
     * appear; a null result leaves the list without an adapter.
     */
    private void showUI(String result) {
        if (result != null) {
            //解析Json数据
            paresJson(result);
            //展示数据
            mListView.setAdapter(mHrListItemAdapter);
        }
    }

    /**
     * Appends one ItemHr per info entry to mlist without clearing it; a caller that wants to
     * replace the rows must clear first, as handler case 1 does.
     */
    private void paresJson(String result) {

        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray infoArray = jsonObject.getJSONArray("info");
            for (int i = 0; i < infoArray.length(); i++) {
                JSONObject jsonObject1 = infoArray.getJSONObject(i);
                String steppoints = JSONHelper.getString(jsonObject1, "measureData");
                // -1 marks a missing timestamp; such entries are skipped rather than shown without
                // a date.
                long stepdates = JSONHelper.getLong(jsonObject1, "measureTimestamp", -1);

                if (stepdates != -1) {
                    //初始化dateHr
                    String dateHr = DateUtils.date(stepdates);
                    ItemHr item = new ItemHr();
                    item.setAvgHr(steppoints);
                    item.setDateHr(dateHr);
                    mlist.add(item);
                }
            }
        } catch (JSONException e) {
            // A malformed reply or a missing info array ends parsing here; rows added before the
            // bad entry stay in mlist.
            e.printStackTrace();
        }

    }

    /**
     * Resets paging to page one, refetches on a worker thread and hands the result to handler case
     * 1, or 1004 when the reply is null. Unlike getDataFromNet, it sends no time zone headers and
     * stores the reply only under the unnumbered key.
     */
    @Override
    public void onRefresh() {
        loadMoreFlag = 1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result2;
                    if ("php".equals("php")) {
                        String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
                        String[] keysHttpReques = {"userId", "pageNumber"};
                        String[] valueHttpRequest = {userId, loadMoreFlag + ""};
                        Map<String, String> map = NetWorkAccessTools.getParameterMap(keysHttpReques, valueHttpRequest);
                        result2 = RestHelper.getInstance().postCall(getActivity(), HttpUtil.getPHPUrlWithAction(""), map);
                    }else {
                        result2 = HttpUrlRequest.getInstance().getEcgWeekData1(getActivity(), "", loadMoreFlag + "", "findStepsInfosOfPage.action");
                    }

                    if ( result2 != null){
                        //写入缓存中
                        PrefUtils2MyReport.setString(getActivity(), "STEP_LIST_DATA_REFRESH", result2);
                        Message msg1 = new Message();
                        msg1.what = 1;
                        msg1.obj = result2;
                        handler.sendMessage(msg1);
                    }else {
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
        // The page counter advances before the request and is not reset if it fails, so after page
        // 3 fails the next load-more asks for page 4.
        loadMoreFlag++;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = getDataFromNet(loadMoreFlag);
                    if (!"1".equals(result)){
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }else if ("1".equals(result)){
                        Message msg3 = new Message();
                        msg3.what = 1003;
                        // The page number travels in msg.obj so that handler case 1003 can find
                        // that page's cache entry.
                        msg3.obj = loadMoreFlag;
                        handler.sendMessage(msg3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * 我的页面的ListView内部的bean类
     */
    private class ItemHr{
        /**
         * Holds the measureData text shown in the row's value column; dateHr holds the formatted
         * timestamp.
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
     *我的页面二级界面ListView的适配器
     */
    class HrListItemAdapter extends BaseAdapter{
        /**
         * mlist changes only on the UI thread, through the handler or showUI, so getCount stays in
         * step with getView.
         */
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
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            //初始化自定义的布局，作为listView的item项
            Log.i("mlist", mlist.size() + "");
            View myListView =null;
            // A new row is inflated on every call; convertView is not reused.
            myListView = LayoutInflater.from(getActivity()).inflate(R.layout.item_myreportlist_hr
                    , parent, false);
            //初始化内部控件
            tv_list_avg = (TextView) myListView.findViewById(R.id.tv_mylist_hr_avg);
            tv_list_date = (TextView) myListView.findViewById(R.id.tv_mylist_hr_date);

            //设置数据
            tv_list_avg.setText(mlist.get(position).getAvgHr());

            tv_list_date.setText(mlist.get(position).getDateHr());

            return myListView;

        }

    }

}
