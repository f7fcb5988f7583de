/*
 * Shows a pull-to-refresh, paged list of sleep records, each row pairing a measureData value with
 * its startSleepTime. Pages are fetched on background threads by posting a user id, a page number
 * and time-zone headers, and each successful response is cached in PrefUtils2MyReport under a key
 * built from the base key plus the page number. Results reach the list either through View.post or
 * as handler messages: what 1 replaces the list after a refresh, 2 appends a loaded page, 1003
 * falls back to a cached page, and 1004 reports a failed refresh. Every response goes through
 * paresJson, which fills mlist and the duplicate guard hm, and HrListItemAdapter reads mlist.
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
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sleep_List_MyReport_Fragment extends Fragment implements RefreshListView.OnRefreshListener,AdapterView.OnItemClickListener {


    private View view;
    private RefreshListView  mListView;

    /**
     * Backing list for HrListItemAdapter; it is created in getDefualtData, before any fetch is
     * started, so parsing and the adapter always find it.
     */
    private List<ItemHr> mlist;

    private HrListItemAdapter mHrListItemAdapter;
    private TextView tv_list_avg;
    private TextView tv_list_date;
    private MyHandler handler;
    /**
     * Page number sent to the server: set to 0 by a refresh and raised by one before each
     * load-more request; a failed load-more leaves it raised.
     */
    private int loadMoreFlag=0;

    /**
     * The same value is stored in hm for every key; only whether a key is present matters.
     */
    private Integer seenValue=1;
    /**
     * Maps each startSleepTime already listed to seenValue, so a record repeated across pages or
     * responses is added to mlist only once; it is cleared together with mlist on refresh.
     */
    private HashMap<String,Integer>hm;
    private TextView tv_middle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myreport_hr_list, container, false);

        initView(view);

        // hm has to exist before getDefualtData runs, because showUI may parse at once and
        // paresJson reads hm.
        hm = new HashMap<String,Integer>();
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

                    // Refresh result: the old rows and seen times are cleared first, so the new
                    // page 0 replaces the list instead of extending it.
                    case 1:

                        String msgStr = (String) msg.obj;
                        Log.i("msgStr",""+msgStr);

                        mlist.clear();
                        hm.clear();
                        paresJson(msgStr);
                        mHrListItemAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete(true);
                        if(getActivity()!=null){
                            Toast.makeText(getActivity(),getResources().getString(R.string.text_myreport_refresh_success),Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Load-more result: parsed on top of the current rows, with hm dropping any
                    // startSleepTime that is already listed.
                    case 2:

                        String msgStr2 = (String) msg.obj;
                        Log.i("msgStr",""+msgStr2);
                        paresJson(msgStr2);
                        mHrListItemAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete(true);
                        break;
                    // The load-more fetch returned nothing, so the page is read from the cache
                    // under the base key plus the page number, e.g. page 3 reads
                    // SLEEP_LIST_DATA_REFRESH3; an empty value ends the load with false and a
                    // failure toast.
                    case 1003:
                        int page = (Integer) msg.obj;
                        String msrstr = PrefUtils2MyReport.getString(getActivity(), "SLEEP_LIST_DATA_REFRESH"+page, "");
                        if (!"".equals(msrstr)) {
                            paresJson(msrstr);
                            mHrListItemAdapter.notifyDataSetChanged();
                            mListView.onRefreshComplete(true);
                        }else{
                            mListView.onRefreshComplete(false);
                            if(getActivity()!=null){
                                Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_loadmore_fail), Toast.LENGTH_SHORT).show();
                            }

                        }

                        break;


                    // The refresh fetch returned null; the current rows are kept and only redrawn.
                    case 1004:
                        if(getActivity()!=null){
                            Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_unable_to_refresh), Toast.LENGTH_LONG).show();
                        }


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
        mListView = (RefreshListView) view.findViewById(R.id.hr_myreport_listview);
        mListView.setOnRefreshListener(this);
        tv_middle = (TextView) view.findViewById(R.id.tv_list_middle);
        tv_middle.setText(R.string.text_myreport_list_item_sleep_middle);


    }
    /**
     * Writes an empty value under the base key and reads it back; a non-empty value is shown at
     * once. Otherwise page loadMoreFlag is fetched on a new thread, cached under the base key, and
     * handed to showUI through mListView.post so parsing and setAdapter run on the UI thread. When
     * the fetch yields the "1" result, nothing is shown and the adapter stays unattached.
     */
    private void getDefualtData() {
        Log.i("loadMoreFlag+getDefualtData",""+loadMoreFlag);

        PrefUtils2MyReport.setString(getActivity(), "SLEEP_LIST_DATA_REFRESH","");

        mHrListItemAdapter = new HrListItemAdapter();
        mlist=new ArrayList<ItemHr>();


        String strNet = PrefUtils2MyReport.getString(getActivity(), "SLEEP_LIST_DATA_REFRESH","");
        if(!AppUtil.isEmpty(strNet)){
             //有缓存就读缓存
            showUI(strNet);
        }else{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String msrstr =getDataFromNet(loadMoreFlag);

                    if (!"1".equals(msrstr)) {
                        PrefUtils2MyReport.setString(getActivity(), "SLEEP_LIST_DATA_REFRESH", msrstr);
                        mListView.post(new Runnable() {
                            @Override
                            public void run() {
                                showUI(msrstr);
                            }
                        });
                    }

                }
            }).start();

        }
    }
    /**
     * Requests page i with headers holding the raw offset and DST savings of the default time zone
     * in milliseconds, e.g. a zone one hour ahead of UTC that uses summer time sends 3600000 for
     * each. A non-null response is cached under the page-suffixed key and returned; a null
     * response returns the string "1", which callers read as no data.
     */
    private String getDataFromNet(int i) {
        if("php".equals("php")){
            TimeZone tz = TimeZone.getDefault();
            long tzOffset = tz.getRawOffset();
            long tzDST = tz.getDSTSavings();
            String userIdStr = PrefUtils.getString(getActivity(), "User_Info_UserId","");
            Map<String, String> phpkeyValue = NetWorkAccessTools.getParameterMap(new String[]{"userId", "page"},userIdStr, String.valueOf(i));
            Map<String, String> phpheader = NetWorkAccessTools.getParameterMap(new String[]{"time-zone", "time-dst"},String.valueOf(tzOffset), String.valueOf(tzDST));

            String msrstr = RestHelper.getInstance().postCallWithHeader(getActivity(), HttpUtil.getPHPUrlWithAction(""), phpkeyValue, phpheader);
            if (msrstr != null) {
                PrefUtils2MyReport.setString(getActivity(), "SLEEP_LIST_DATA_REFRESH"+i,msrstr);
                return msrstr;
            }
        }else{
            String msrstr = HttpUrlRequest.getInstance().getEcgWeekData(getActivity(), "", i+"", "getSleepList.do");

            if (msrstr != null) {

                PrefUtils2MyReport.setString(getActivity(), "SLEEP_LIST_DATA_REFRESH"+i,msrstr);
                return msrstr;
            }
        }


        return "1";
    }

    /**
     * Parses the response into mlist and attaches the adapter to the list view; a null string
     * leaves both unchanged.
     */
    private void showUI(String strNet) {

        if(strNet!=null){
            paresJson(strNet);
            mListView.setAdapter(mHrListItemAdapter);
        }


    }

    /**
     * Expects a JSON object whose "info" array holds entries with measureData and startSleepTime
     * fields. Entries whose startSleepTime is already in hm are skipped. A JSONException, such as
     * a missing field, stops the loop but keeps the rows added before it.
     */
    private void paresJson(String strNet) {
        try {
            JSONObject jsonObject = new JSONObject(strNet);
            JSONArray jsonArray = jsonObject.getJSONArray("info");
            for(int i=0;i<jsonArray.length();i++){

                JSONObject jo = jsonArray.getJSONObject(i);
                  String avgHr = jo.getString("measureData");

                String dataHr = jo.getString("startSleepTime");
                if(!hm.containsKey(dataHr)){
                    hm.put(dataHr,seenValue);
                    ItemHr item = new ItemHr();
                    item.setAvgHr(avgHr);
                    item.setDateHr(dataHr);
                    mlist.add(item);
                }


            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onRefresh() {
        // Page goes back to 0, so the next load-more asks for page 1.
        loadMoreFlag=0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String msgStr;
                    if("php".equals("php")){
                        TimeZone tz = TimeZone.getDefault();
                        long tzOffset = tz.getRawOffset();
                        long tzDST = tz.getDSTSavings();
                        String userIdStr = PrefUtils.getString(getActivity(), "User_Info_UserId","");
                        Map<String, String> phpkeyValue = NetWorkAccessTools.getParameterMap(new String[]{"userId", "page"},userIdStr, ""+loadMoreFlag);
                        Map<String, String> phpheader = NetWorkAccessTools.getParameterMap(new String[]{"time-zone", "time-dst"},String.valueOf(tzOffset), String.valueOf(tzDST));
                        msgStr = RestHelper.getInstance().postCallWithHeader(getActivity(), HttpUtil.getPHPUrlWithAction(""), phpkeyValue, phpheader);
                    }else{
                        msgStr = HttpUrlRequest.getInstance().getEcgWeekData(getActivity(), "", ""+loadMoreFlag, "getSleepList.do");
                    }
                    // The refresh response is cached under the base key without a page suffix and
                    // sent as what 1; a null response sends 1004 instead. An exception in this
                    // thread is only printed, so no message reaches the handler.
                    if(msgStr!=null){
                        PrefUtils2MyReport.setString(getActivity(), "SLEEP_LIST_DATA_REFRESH",msgStr);
                        Message m = new Message();
                        m.what=1;
                        m.obj=msgStr;
                        handler.sendMessage(m);
                    }else{
                        handler.sendEmptyMessage(1004);
                    }

                }catch ( Exception e){
                    e.printStackTrace();
                }


            }
        }).start();

    }

    @Override
    public void onLoadMore() {
        // Raised on the calling thread before the worker starts, so the worker and the 1003
        // payload both use the new page number.
        loadMoreFlag++;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("loadMoreFlag+onLoadMore",""+loadMoreFlag);
                    String msgStr = getDataFromNet(loadMoreFlag);
                    if(!"1".equals(msgStr)){
                        //网络有数据就显示网络的
                        Message m = new Message();
                        m.what=2;
                        m.obj=msgStr;
                        handler.sendMessage(m);
                    }else if("1".equals(msgStr)){
                        Message m = new Message();
                        m.what=1003;
                        // The int is boxed to Integer here, which is what the handler's cast in
                        // case 1003 expects.
                        m.obj=loadMoreFlag;
                        handler.sendMessage(m);
                    }
                }catch ( Exception e){
                    e.printStackTrace();
                }
            }
        }).start();

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
    /**
     * Adapter over mlist; each item id is simply its position.
     */
    class HrListItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int i) {
            return mlist.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Log.i("mlist",""+mlist.size());
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_myreportlist_hr, null);
            tv_list_avg = (TextView) v.findViewById(R.id.tv_mylist_hr_avg);
            tv_list_date = (TextView) v.findViewById(R.id.tv_mylist_hr_date);
            tv_list_avg.setText(mlist.get(i).getAvgHr());
            tv_list_date.setText(mlist.get(i).getDateHr());
            return v;
        }
    }
    /**
     * Holds one row's two strings exactly as parsed from the response, with no formatting.
     */
    class ItemHr{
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
