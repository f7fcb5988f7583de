/*
 * Shows a pull-to-refresh, load-more list of rows that pair a fatigue value with a mood value
 * taken at the same timestamp. Each page comes from two requests, a mood page and a fatigue page,
 * which paresJson merges into ItemHr rows in mlist; the inner adapter renders each row as its
 * joined text and a formatted time. Requests run on new worker threads, and results reach the UI
 * either through handler.post or through handler messages: 1 for refresh, 2 for the next page,
 * 1003 for a failed load-more and 1004 for a failed refresh. onRefresh caches page 1 under
 * unsuffixed preference keys, which are read at creation, while getDataFromNet caches each page
 * under keys suffixed with its page number.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.os.Bundle;
import android.os.Handler;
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
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.view.RefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Hrv_List_MyReport_Fragment extends Fragment implements RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {

    private View view;

    private RefreshListView mListView;
    private HrListItemAdapter mHrListItemAdapter;
    /**
     * Rows shown by the adapter. paresJson appends to it, refresh clears it first, and the adapter
     * reads it directly.
     */
    private List<ItemHr> mlist;

    /**
     * getView reassigns the last two fields for every row it builds, so they end up pointing at
     * the last row inflated.
     */
    private TextView tv_list_avg, tv_list_date, tv_list_middle;
    /**
     * Page number last requested. It starts at 1, onRefresh resets it, onLoadMore raises it and
     * rolls it back on failure.
     */
    private int loadMoreFlag = 1;
    /**
     * Only paresJson uses this field, as a scratch slot for each fatigue entry's measureData;
     * other methods declare locals of the same name that shadow it.
     */
    String measureMoodData = null;
    /**
     * Set by each paresJson call and read by the refresh case of the handler to decide between
     * restoring old rows and keeping new ones.
     */
    private boolean parseFailed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myreport_hr_list, container, false);
        // initView must run first, because the cached branch of getDefualtData calls showUI at
        // once, and showUI uses mListView.
        initView(view);
        // On the cached path paresJson appends to this list synchronously, so the list must exist
        // before getDefualtData runs.
        mlist = new ArrayList<ItemHr>();
        getDefualtData();

        return view;
    }

    private void initView(View view) {
        tv_list_middle = (TextView) view.findViewById(R.id.tv_list_middle);
        tv_list_middle.setText(R.string.text_myreport_list_item_hrv_middle);
        mListView = (RefreshListView) view.findViewById(R.id.hr_myreport_listview);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
    }

    /**
     * Uses the cached page-1 strings when both exist. Otherwise it fetches page loadMoreFlag on
     * a worker thread and shows it on the handler thread.
     */
    private void getDefualtData() {
        Log.i("loadMoreFlag+getDefualtData", loadMoreFlag + "");

        // Created before either branch, so that showUI and every handler case have an adapter to
        // attach or notify.
        mHrListItemAdapter = new HrListItemAdapter();

        // A missing key reads as "", which AppUtil.isEmpty treats as absent, so a network fetch
        // follows.
        String measureMoodData = PrefUtils2MyReport.getString(getActivity(), "HRV_LIST_DATA_REFRESH_MOOD", "");
        String measureEnergedata = PrefUtils2MyReport.getString(getActivity(), "HRV_LIST_DATA_REFRESH_FATIGUE", "");
        if (AppUtil.isEmpty(measureMoodData) || AppUtil.isEmpty(measureEnergedata)) {

            new Thread(new Runnable() {
                public void run() {
                    try {
                        // The result is "1" when either request failed; otherwise it is the mood
                        // response and the fatigue response joined by "q".
                        final String data = getDataFromNet(loadMoreFlag);
                        // A posted Runnable does not go through handleMessage, so the
                        // getActivity() check there does not cover this path.
                        handler.post(new Runnable() {
                            public void run() {
                                if (!"1".equals(data)) {
                                    // Index 0 is the mood response and index 1 the fatigue
                                    // response, matching the join order in getDataFromNet.
                                    String[] datas = data.split("q");
                                    String measureData1 = datas[1];
                                    String measureData = datas[0];

                                    showUI(measureData, measureData1);

                                }
                            }
                        });
                    } catch (Exception e) {
                        // Failures are only printed, so the list stays empty and no toast is
                        // shown.
                        e.printStackTrace();
                    }
                }
            }).start();


        } else {
            showUI(measureMoodData, measureEnergedata);

        }

    }

    /**
     * 请求网络数据
     */
    private String getDataFromNet(int pageNO) {
        // Both endpoints are asked for the same page, passed as a decimal string.
        String data1 = HttpUrlRequest.getInstance().getEcgWeekData1(getActivity(), "", pageNO + "", "findMoodInfosOfPage.action");
        String data2 = HttpUrlRequest.getInstance().getEcgWeekData1(getActivity(), "", pageNO + "", "findFatigueInfosOfPage.action");

        // Both responses must be present; if either is null, both are dropped and the "1" sentinel
        // is returned.
        if (data1 != null && data2 != null) {

            // The key carries the page number, so page 3 is stored under
            // HRV_LIST_DATA_REFRESH_MOOD3. Handler case 1003 checks these keys, which are separate
            // from the unsuffixed ones.
            PrefUtils2MyReport.setString(getActivity(), "HRV_LIST_DATA_REFRESH_MOOD" + pageNO, data1);
            PrefUtils2MyReport.setString(getActivity(), "HRV_LIST_DATA_REFRESH_FATIGUE" + pageNO, data2);

            String data = data1 + "q" + data2;
            return data;
        } else {
            return "1";
        }
    }


    private void showUI(String measureMoodData, String measureEnerfeData) {

        // If either string is null, nothing is parsed and parseFailed keeps its value from the
        // previous call.
        if (measureMoodData != null && measureEnerfeData != null) {

            paresJson(measureMoodData, measureEnerfeData);

            // This runs on every showUI, including each refresh, and binds the list view to the
            // same adapter again.
            mListView.setAdapter(mHrListItemAdapter);
        }

    }


    /**
     * Fatigue entries are read first, so a fatigue timestamp seen twice keeps its first value.
     * Mood entries then join on measureTimestamp. The rows are sorted newest first and appended to
     * mlist. Any exception drops the whole page and sets parseFailed.
     */
    private void paresJson(String measureMoodData1, String measureEnerfeData2) {
        parseFailed = false;
        try {
            Log.v("paresJson", measureEnerfeData2);
            Log.v("paresJson", measureMoodData1);
            String measureTimestamp1 = null;
            // Keyed by the raw timestamp string, so "100" and "0100" become separate rows.
            Map<String, ItemHr> itemMap = new HashMap<String, ItemHr>();
            JSONArray mJSONArray = JSONHelper.json(measureEnerfeData2).getJSONArray("info");
            int j;
            for (j = 0; j < mJSONArray.length(); j++) {
                JSONObject mEcg_byte = mJSONArray.getJSONObject(j);
                measureMoodData = mEcg_byte.getString("measureData");
                measureTimestamp1 = mEcg_byte.getString("measureTimestamp");
                ItemHr itemHr = itemMap.get(measureTimestamp1);
                if (itemHr == null) {
                    ItemHr itemMood = new ItemHr();
                    itemMood.setAvgHr(measureMoodData);
                    itemMood.setDateHr(measureTimestamp1);
                    itemMap.put(measureTimestamp1, itemMood);
                }
            }
            String measureData, measureTimestamp, measureType;
            JSONArray mJSONArray1 = new JSONObject(measureMoodData1).getJSONArray("info");
            for (j = 0; j < mJSONArray1.length(); j++) {
                JSONObject mEcg_byte = mJSONArray1.getJSONObject(j);
                measureData = mEcg_byte.getString("measureData");
                // Only this exact value is renamed before joining; every other mood value passes
                // through unchanged.
                if (measureData.equals("Depression")) {
                    measureData = "Low";
                }
                measureTimestamp = mEcg_byte.getString("measureTimestamp");
                measureType = mEcg_byte.getString("measureType");

                ItemHr itemHr = itemMap.get(measureTimestamp);
                if (itemHr != null) {
                    // Fatigue "Tired" and mood "Depression", both at "100", become "Tired/Low". A
                    // second mood at "100" appends again, giving for example "Tired/Low/Calm".
                    itemHr.setAvgHr(itemHr.getAvgHr() + "/" + measureData);
                    itemMap.put(measureTimestamp, itemHr);
                } else {
                    // A timestamp that has mood but no fatigue gets a row holding the mood value
                    // alone.
                    ItemHr itemMood = new ItemHr();
                    itemMood.setAvgHr(measureData);
                    itemMood.setDateHr(measureTimestamp);
                    itemMap.put(measureTimestamp, itemMood);

                }
            }

            // HashMap values come out in no fixed order, which is why the sort follows.
            List<ItemHr> itemList = new ArrayList(itemMap.values());
            Collections.sort(itemList, new Comparator<ItemHr>() {
                @Override
                public int compare(ItemHr lhs, ItemHr rhs) {
                    // timestamp() returns 0 when dateHr is not a number, so such rows sort last.
                    long left = lhs.timestamp();
                    long right = rhs.timestamp();
                    // right is compared before left, so the order is descending: 200 comes before
                    // 100.
                    return Long.compare(right, left);
                }
            });

            for (int i = 0; i < itemList.size(); i++) {
                // A row reads exactly "/" only when both the fatigue and the mood measureData were
                // empty strings. The i-- keeps the element that shifts into slot i from being
                // skipped.
                if (itemList.get(i).getAvgHr().equals("/")) {
                    itemList.remove(i);
                    i--;
                }
            }

            if (itemList.size() > 0) {
                // The rows are appended, not replaced. Refresh clears mlist before parsing and
                // load-more does not, so pages add up.
                mlist.addAll(itemList);
            }

        } catch (Exception e) {
            // addAll is the last step in the try block, so after an exception nothing from this
            // page has reached mlist.
            parseFailed = true;
        }
    }


    private void paresJson1(String measureMoodData1, String measureEnerfeData2) {
        try {
            ItemHr itemEnergy = new ItemHr();


            JSONArray mJSONArray1 = new JSONObject(measureMoodData1).getJSONArray("info");
            JSONArray mJSONArray2 = new JSONObject(measureEnerfeData2).getJSONArray("info");

            for (int i = 0; i < mJSONArray1.length(); i++) {

                JSONObject mEcg_byte = mJSONArray1.getJSONObject(i);

                String measureData1 = mEcg_byte.getString("measureData");
                String measureTimestamp1 = mEcg_byte.getString("measureTimestamp");
                String measureType1 = mEcg_byte.getString("measureType");
                for (int j = 0; j < mJSONArray2.length(); j++) {

                    JSONObject mEcg_byte2 = mJSONArray2.getJSONObject(j);
                    String measureData2 = mEcg_byte2.getString("measureData");
                    String measureTimestamp2 = mEcg_byte2.getString("measureTimestamp");
                    String measureType2 = mEcg_byte2.getString("measureType");

                    if (measureTimestamp1.equals(measureTimestamp2) && measureType1 != measureType2) {
                        itemEnergy.setAvgHr(measureData1 + "/" + measureData2);

                        itemEnergy.setDateHr(measureTimestamp1);
                        mlist.add(itemEnergy);

                    }

                }


            }
            Log.e("infop", "-size-" + "-2-->" + mlist.size());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * handleMessage runs there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the fragment has left its activity are dropped, because
            // getResources and Toast below need the activity.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 1:

                    // onRefresh builds obj as {fatigue, mood}, so data2 is the mood response and
                    // data1 the fatigue response.
                    String[] datas = (String[]) msg.obj;
                    // The snapshot lets a failed parse put the previous rows back. The clear makes
                    // a successful parse replace the rows instead of appending to them.
                    List<ItemHr> oldList = new ArrayList<ItemHr>(mlist);
                    mlist.clear();
                    String data1 = datas[0];
                    String data2 = datas[1];
                    showUI(data2, data1);
                    if (parseFailed) {
                        mlist.addAll(oldList);
                    }

                    mHrListItemAdapter.notifyDataSetChanged();
                    mListView.onRefreshComplete(true);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getResources().getString(parseFailed ? R.string.text_myreport_unable_to_refresh : R.string.text_myreport_refresh_success), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 2:
                    String mData = (String) msg.obj;
                    // This is the "mood q fatigue" string from getDataFromNet. If parsing fails,
                    // mlist is unchanged, no toast is shown and loadMoreFlag keeps its increment.
                    String[] datas1 = mData.split("q");
                    Log.e("info", "msgStr----> 2----->" + datas1[0]);
                    String measureData1 = datas1[1];
                    String measureData2 = datas1[0];
                    paresJson(measureData2, measureData1);

                    mHrListItemAdapter.notifyDataSetChanged();
                    mListView.onRefreshComplete(true);
                    break;

                case 1003:

                    // obj is the page number already rolled back by onLoadMore. Its data is read
                    // from the page-suffixed keys written by getDataFromNet. That page is already
                    // shown, so it is not appended again.
                    int pageNO = (Integer) msg.obj;
                    String measureEnergedata = PrefUtils2MyReport.getString(getActivity(), "HRV_LIST_DATA_REFRESH_MOOD" + pageNO, "");
                    String measureMoodData = PrefUtils2MyReport.getString(getActivity(), "HRV_LIST_DATA_REFRESH_FATIGUE" + pageNO, "");
                    // Both values are non-empty only if an earlier getDataFromNet stored that
                    // page. Page 1 shown through onRefresh or the unsuffixed cache may lack these
                    // keys, and then the failure branch runs.
                    if (!"".equals(measureEnergedata) && !"".equals(measureMoodData)) {
                        mHrListItemAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete(true);

                    } else {
                        mListView.onRefreshComplete(false);
                        Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_loadmore_fail), Toast.LENGTH_SHORT).show();
                    }

                    break;

                case 1004:

                    // mlist is left as it was, so the rows already on screen stay.
                    Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_unable_to_refresh), Toast.LENGTH_LONG).show();
                    mHrListItemAdapter.notifyDataSetChanged();
                    mListView.onRefreshComplete(true);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh() {

        // The reset makes the next load-more ask for page 2.
        loadMoreFlag = 1;
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The local named measureEnergedata holds the mood response and
                    // measureMoodData holds the fatigue response; the cache keys and message order
                    // below follow that.
                    String measureEnergedata = HttpUrlRequest.getInstance().getEcgWeekData1(getActivity(), "", loadMoreFlag + "", "findMoodInfosOfPage.action");
                    String measureMoodData = HttpUrlRequest.getInstance().getEcgWeekData1(getActivity(), "", loadMoreFlag + "", "findFatigueInfosOfPage.action");
                    Log.e("info", measureEnergedata + "------------" + measureMoodData);

                    if (measureEnergedata != null && measureMoodData != null) {

                        //缓存
                        PrefUtils2MyReport.setString(getActivity(), "HRV_LIST_DATA_REFRESH_MOOD", measureEnergedata);
                        // These unsuffixed keys are what getDefualtData reads, so the next
                        // onCreateView shows this page without a request.
                        PrefUtils2MyReport.setString(getActivity(), "HRV_LIST_DATA_REFRESH_FATIGUE", measureMoodData);
                        Message message = new Message();
                        message.what = 1;
                        // The order is {fatigue, mood}, which case 1 unpacks.
                        message.obj = new String[]{measureMoodData, measureEnergedata};
                        handler.sendMessage(message);
                    } else {
                        //刷新失败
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
        // The increment happens on the calling thread before the worker starts; the worker reads
        // the field when it runs.
        loadMoreFlag++;

        new Thread(new Runnable() {
            public void run() {
                try {
                    Log.i("loadMoreFlag+onLoadMore", loadMoreFlag + "");
                    String data = getDataFromNet(loadMoreFlag);

                    // On success, case 2 parses the page and appends it to mlist.
                    if (!"1".equals(data)) {

                        Message message = new Message();
                        message.what = 2;
                        message.obj = data;
                        handler.sendMessage(message);
                    } else if ("1".equals(data)) {
                        Message message = new Message();
                        message.what = 1003;
                        // Rolled back so the next load-more asks for the same page again, and the
                        // handler keeps the last page that loaded as it is.
                        loadMoreFlag--;
                        message.obj = loadMoreFlag;
                        handler.sendMessage(message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }


    /**
     * Reads mlist directly, so every change to mlist must be followed by notifyDataSetChanged.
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
            // The id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.i("mlist", mlist.size() + "");
            // A new row is inflated on every call and convertView is not reused.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_myreportlist_hr, parent, false);
            tv_list_avg = (TextView) view.findViewById(R.id.tv_mylist_hr_avg);
            tv_list_date = (TextView) view.findViewById(R.id.tv_mylist_hr_date);
            String avg = mlist.get(position).getAvgHr();

            Log.e("info", "mlist---------->" + mlist.get(position).getAvgHr());

            tv_list_avg.setText(avg);
            // dateHr is taken as seconds and multiplied by 1000 to get milliseconds, so 90 becomes
            // 90000. Unlike timestamp(), this parse has no fallback, so dateHr must be numeric
            // here.
            long date1 = Long.parseLong(mlist.get(position).getDateHr());
            Date date = new Date(date1 * 1000);
            // The pattern is applied in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String finalTime = sdf.format(date);

            tv_list_date.setText(finalTime);

            return view;
        }

    }

    /**
     * One list row: avgHr holds the joined display text and dateHr holds the timestamp string used
     * for sorting and display.
     */
    class ItemHr {
        private String avgHr;
        private String dateHr;

        /**
         * Returns 0 for a null or non-numeric dateHr instead of throwing, so sorting never fails
         * on a bad timestamp.
         */
        public long timestamp() {
            try {
                return Long.parseLong(dateHr);
            } catch (Exception ex) {}
            return 0;
        }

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

    private String dealWithMoodAndEnergy(String content) {
        if (getActivity() == null) {
            return content;
        }
        if (getResources().getString(R.string.str_Depression).equals(content)) {
            content = getResources().getString(R.string.main_Depression);
        }

        if ((getResources().getString(R.string.str_Calm)).equals(content)) {
            content = getResources().getString(R.string.main_Calm);
        }

        if ((getResources().getString(R.string.str_Normal)).equals(content)) {
            content = getResources().getString(R.string.main_Normal);
        }

        if ((getResources().getString(R.string.str_Excitement)).equals(content)) {
            content = getResources().getString(R.string.main_Excitement);
        }

        if ((getResources().getString(R.string.str_Tired)).equals(content)) {
            content = getResources().getString(R.string.main_Tired);
        }
        if ((getResources().getString(R.string.str_Verytired)).equals(content)) {
            content = getResources().getString(R.string.main_Verytired);
        }
        return content;
    }


}
