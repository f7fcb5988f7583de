/*
 * Shows a paged, newest-first list of ECG reports fetched from a server, and lets the user open
 * one, share a screenshot or start a new measurement. Each fetch runs getDataFromNet on a new
 * thread and passes either the JSON body or a failure code to handler. handleMessage then merges
 * the records into EcgReportAdapter through parseJson, which skips ids already listed and re-sorts
 * by timestamp. Pull-to-refresh resets the page to 1 and load-more advances it, so pages build up
 * in one list. When the arguments set "refresh", the fetch repeats every three seconds a few
 * times, and responses identical to the previous one are ignored.
 */
package com.braveto.w22.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.activity.NewReportActivity;
import com.braveto.w22.adpter.EcgReportModel;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.view.RefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcgMyreportListFragment extends Fragment implements AdapterView.OnItemClickListener,RefreshListView.OnRefreshListener,View.OnClickListener {
    private RefreshListView mListView;
    Button btn_measurenow_ecg;
    Button btn_share_ecg;
    private MyHandler handler;
    private EcgReportAdapter ecgReportAdapter;
    AppCompatTextView txt_lastmeasurement,text_ecgstatus_white_last,last_timestamp;
    AppCompatImageView txt_ecgplus;
    /**
     * True when the fragment arguments ask for repeated automatic fetching; read once in
     * setAutoRefresh.
     */
    private boolean refresh;
    /**
     * Raw body of the latest fetch, written on the worker thread; auto-refresh compares new
     * responses against it to skip unchanged data.
     */
    private String last_response;
    /**
     * Number of auto-refresh runs so far; it bounds the self-reposting chain in setAutoRefresh.
     */
    int count;
    /**
     * Created in setAutoRefresh even when there are no arguments, so onDestroyView can always
     * clear it.
     */
    private Handler rHandler;
    RelativeLayout ecg_root;

    /**
     * Used for the time on each list row; it is created in initListener together with the adapter.
     */
    private SimpleDateFormat mmhhSDF;
    SimpleDateFormat lastMeasuresdf;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ecg_screen1, null, false);
        setAutoRefresh();
        initView(view);
        return view;
    }

    /**
     * Schedules the first auto fetch 3 s out, and each run reposts itself while count is below 3.
     * Trace: count goes 0, 1, 2, 3 on the first three runs, each of which reposts, and the fourth
     * run stops. That gives four fetches, at 3, 6, 9 and 12 s.
     */
    private void setAutoRefresh() {
         rHandler = new Handler();
        Bundle bddle = getArguments();
        if (bddle != null) {
             refresh = bddle.getBoolean("refresh");
            if (refresh == true) {
                rHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reads loadMoreFlag when the runnable runs, so a page number changed by
                        // load-more in between is the one fetched.
                        getEcgListFromServer(loadMoreFlag, true);
                        if (count < 3) {
                            rHandler.postDelayed(this, 3000);
                        }
                        count++;
                    }
                }, 3000);
            }
        }
    }

    private void initView(View view) {
        mListView = (RefreshListView) view.findViewById(R.id.ecg_listview);
        last_timestamp = (AppCompatTextView) view.findViewById(R.id.last_timestamp);
        text_ecgstatus_white_last = (AppCompatTextView) view.findViewById(R.id.text_ecgstatus_white_last);
        btn_measurenow_ecg = (Button) view.findViewById(R.id.btn_measurenow_ecg);
        btn_share_ecg = (Button) view.findViewById(R.id.btn_share_ecg);
        txt_lastmeasurement = (AppCompatTextView) view.findViewById(R.id.txt_lastmeasurement);
        ecg_root = (RelativeLayout) view.findViewById(R.id.ecg_root);
        txt_ecgplus=(AppCompatImageView)view.findViewById(R.id.txt_ecgplus);
        txt_ecgplus.setOnClickListener(this);
        btn_measurenow_ecg.setOnClickListener(this);
        btn_share_ecg.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before the first fetch, because the worker thread posts to handler and
        // parseJson writes into ecgReportAdapter, and both are created here.
        initListener();
        getEcgListFromServer(loadMoreFlag);
    }

    private void initListener() {
        mmhhSDF = new SimpleDateFormat("HH:mm");
        lastMeasuresdf = new SimpleDateFormat("dd/MM HH:mm");

        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);

        ecgReportAdapter = new EcgReportAdapter();
        mListView.setAdapter(ecgReportAdapter);
        // Codes 101 (a fetched JSON body) and 1004 (failure) are the ones getEcgListFromServer
        // posts.
        handler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        String response1= (String) msg.obj;
                        Log.i("EcgListMyreport",response1+"");
                        // Clears before parsing, so this response replaces the list instead of
                        // merging into it.
                        ecgReportAdapter.clear();
                        parseJson(response1);
                        ecgReportAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete(true);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_refresh_success), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case 2:
                        String response2= (String) msg.obj;
                        Log.i("EcgListMyreport",response2+"");
                        // Merges into the existing rows without clearing; duplicates by id are
                        // dropped in parseJson.
                        parseJson(response2);
                        ecgReportAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete(true);
                        break;
                    case 101:


                        // Merges the page, which parseJson re-sorts, then refreshes the header
                        // from the newest row.
                        parseJson((String) msg.obj);
                        ecgReportAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete(true);
                        setLastMeasureTimeStamp();
                        break;
                    case 1003:
                        // The page's JSON comes from a preference cache keyed by page number; an
                        // empty string means nothing is cached, so the refresh ends as failed.
                        int pageNumber = (Integer) msg.obj;

                        String json = PrefUtils2MyReport.getString(getActivity(), "ECG_LIST_DATA_REFRESH" + pageNumber, "");
                        if (!"".equals(json)) {
                            parseJson(json);
                            ecgReportAdapter.notifyDataSetChanged();
                            mListView.onRefreshComplete(true);
                        } else {
                            mListView.onRefreshComplete(false);
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_loadmore_fail), Toast.LENGTH_SHORT).show();
                            }

                        }

                        break;
                    case 1004:
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_unable_to_refresh), Toast.LENGTH_LONG).show();
                        }
                        // Rows are left as they were; only the refresh indicator is closed.
                        ecgReportAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete(true);
                        break;
                }

            }

        };
    }
    /**
     * Fills the header from row 0, which is the newest report after parseJson's descending sort;
     * an empty list leaves the header untouched.
     */
    private void setLastMeasureTimeStamp()
    {
        if(ecgReportAdapter.getCount()==0) return;

        EcgReportModel reportModel=ecgReportAdapter.getItem(0);
        // Stored timestamps are in seconds and Date takes milliseconds, so 90 becomes 90000.
        Date date=new Date(reportModel.getMeasureTimestamp()*1000);
        last_timestamp.setText(lastMeasuresdf.format(date));
        // Any value other than exactly "Normal", including a different letter case, is shown as
        // abnormal.
        if(reportModel.getMeasureData().equals("Normal"))
        {
            text_ecgstatus_white_last.setText("NORMAL");
            if(getActivity()!=null) {
                // The drawable is applied only while attached to an activity; the text is set
                // either way.
                text_ecgstatus_white_last.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ecg_selector_white));
            }
        }
        else
        {
            text_ecgstatus_white_last.setText("ABNORMAL");
            if(getActivity()!=null) {
                text_ecgstatus_white_last.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ecg_selector_orange));
            }

        }



    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try{

            // Position indexes the adapter list directly; the host activity must implement
            // EcgReportNavigator or the cast fails.
            EcgReportModel measureDataModel = ecgReportAdapter.getItem(position);
            (( EcgReportNavigator) getActivity()).onEcgDataSelect(measureDataModel.getMeasureData(), measureDataModel.getId(), measureDataModel.getMeasureTimestamp(),measureDataModel.getEcgPDF());
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }

    }


    @Override
    public void onRefresh() {
        // Restarts at page 1; rows already shown stay, and new ones merge by id because case 101
        // does not clear.
        loadMoreFlag = 1;
        mListView.setScrollContainer(false);
        getEcgListFromServer(loadMoreFlag);
    }

    @Override
    public void onLoadMore() {
        // The page counter advances before the request for that page is made.
        loadMoreFlag++;
        getEcgListFromServer(loadMoreFlag);

    }

    @Override
    public void onClick(View v) {

        // Views are compared by identity; anything that is neither the share button nor the plus
        // icon falls through to the measure branch.
        if(v==btn_share_ecg)
        {
            //take screen shot of currentview
            ((NewReportActivity)getActivity()).sharePicture(ecg_root,getActivity());
        }
        else if (v==txt_ecgplus)
        {
            // Opens the newest report, the same one the header describes.
            if(ecgReportAdapter.getCount()>0) {
                EcgReportModel reportModel = ecgReportAdapter.getItem(0);
                (( EcgReportNavigator) getActivity()).onEcgDataSelect(reportModel.getMeasureData(), reportModel.getId(), reportModel.getMeasureTimestamp(),reportModel.getEcgPDF());
            }
        }
        else
        {
            // Nothing happens unless GlobalData reports a connected device; if startMeasureEcgInit
            // returns false, a failure toast is shown instead.
            if (GlobalData.status_Connected) {
                if (((NewReportActivity) getActivity()).startMeasureEcgInit()) {
                    ((NewReportActivity) getActivity()).goToMeasureNow(getActivity(), 3);
                } else {
                    if (getActivity() != null) {
                        UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.str_measurementfailed));
                    }
                }
            }
        }

    }

    /**
     * Calendar.MONTH is zero-based, so 0 gives the January label and 11 gives December; any value
     * outside 0 to 11 returns "".
     */
    private String getMonthFromCalendar(int calendarValue)
    {
        switch (calendarValue)
        {
            case 0: return getString(R.string.jan);

            case 1:return getString(R.string.feb);

            case  2:return getString(R.string.mar);

            case 3:return getString(R.string.apr);

            case 4:return getString(R.string.may);

            case 5:return getString(R.string.jun);

            case 6: return getString(R.string.jul);

            case 7:return getString(R.string.aug);

            case 8:return getString(R.string.sep);

            case 9:return getString(R.string.oct);

            case 10:return getString(R.string.nov);

            case 11:return getString(R.string.dec);

        }
        return "";

    }

    /**
     * Keeps the report rows in memory; parseJson fills it, and sort keeps the newest at index 0.
     */
    class EcgReportAdapter extends BaseAdapter {

        private List<EcgReportModel> ecgReportDataList = new ArrayList<>();

        public void add(EcgReportModel reportEcgModel) {
            ecgReportDataList.add(reportEcgModel);
        }

        public void clear() {
            ecgReportDataList.clear();
        }

        /**
         * Linear scan by report id, one pass per parsed record, used to drop duplicates across
         * pages and refreshes.
         */
        public boolean contains(int id) {
            int len = ecgReportDataList.size();

            for (int i = 0; i < len; i++) {
                EcgReportModel temp = ecgReportDataList.get(i);
                if (temp.getId() == id) {
                    return true;
                }

            }

            return false;
        }


        @Override
        public int getCount() {
            return ecgReportDataList.size();
        }

        @Override
        public EcgReportModel getItem(int position) {
            return ecgReportDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the list position, not the report id.
            return position;
        }

        /**
         * Sorts descending by timestamp by comparing two against one: for 100 and 200, the row
         * with 200 comes first.
         */
        public void sort() {
            Collections.sort(ecgReportDataList,

                    new Comparator<EcgReportModel>() {
                        @Override
                        public int compare(EcgReportModel one, EcgReportModel two) {
                            return new Long(two.getMeasureTimestamp()).compareTo(new Long(one.getMeasureTimestamp()));
                        }
                    }

            );
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Recycled rows keep their ViewHolder in the tag, so findViewById runs only once per
            // inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_ecg_listitem, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            EcgReportModel model = ecgReportDataList.get(position);
            // Exactly one of the two status labels is visible per row.
            if(model.getMeasureData().equals("Normal"))
            {
               holder.status_normal.setVisibility(View.VISIBLE);
               holder.status_abnormal.setVisibility(View.GONE);
            }
            else
            {
                holder.status_abnormal.setVisibility(View.VISIBLE);
                holder.status_normal.setVisibility(View.GONE);

            }


            Calendar myCalendar = Calendar.getInstance();
            // Converts seconds to milliseconds, then reads day, month and time in the device's
            // default time zone.
            myCalendar.setTimeInMillis(model.getMeasureTimestamp() * 1000);
            holder.txt_day.setText(Integer.toString(myCalendar.get(Calendar.DAY_OF_MONTH)));
            holder.txt_month.setText(getMonthFromCalendar(myCalendar.get(Calendar.MONTH)));
            holder.txt_time.setText(mmhhSDF.format(myCalendar.getTime()));


            return convertView;
        }
    }

    /**
     * Caches a row's child views so getView can refill recycled rows cheaply.
     */
    class ViewHolder {
        AppCompatTextView txt_day;
        AppCompatTextView  txt_month;
        AppCompatTextView txt_time;
        AppCompatTextView status_normal,status_abnormal;


        public ViewHolder(View itemView) {
            txt_day = (AppCompatTextView) itemView.findViewById(R.id.txt_day);
            txt_month = (AppCompatTextView) itemView.findViewById(R.id.txt_month);
            txt_time = (AppCompatTextView) itemView.findViewById(R.id.txt_time);
            status_normal = (AppCompatTextView) itemView.findViewById(R.id.status_normal);
            status_abnormal = (AppCompatTextView) itemView.findViewById(R.id.status_abnormal);
        }
    }

    /**
     * Page number sent to the server; 1 is the first page.
     */
    private int loadMoreFlag = 1;

    private void getEcgListFromServer(final int pageNumber) {
        getEcgListFromServer(pageNumber, false);
    }

    /**
     * During auto-refresh, a non-empty response equal to last_response is dropped silently.
     * Otherwise last_response is updated, and a body that is non-null and not "1" is posted as
     * 101, while anything else is posted as 1004. Trace: a failure stores "1", so a later failing
     * auto run matches it and shows no second error toast.
     */
    private void getEcgListFromServer(final int pageNumber, final boolean autoRefresh) {

        // Each request gets its own thread, and overlapping requests have no ordering between
        // them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response1 = getDataFromNet(pageNumber);
                if (autoRefresh && !TextUtils.isEmpty(last_response) && last_response.equals(response1)) {
                    // unchanged response during auto refresh: nothing to update
                } else {
                    last_response = response1;
                    if (response1 != null && !response1.equals("1")) {
                        Message message1 = new Message();
                        message1.obj = response1;
                        message1.what = 101;
                        handler.sendMessage(message1);


                    } else {
                        handler.sendEmptyMessage(1004);
                    }
                }
            }
        }).start();
    }
    private String getDataFromNet(int pageNumber) {

        // Requests ten reports per page for the stored user id.
        String ecgListSendReportUrl= HttpUtil.getPHPUrlWithAction("");
        HashMap<String, String> map1 = new HashMap<>();
        map1.put("userId", PrefUtils.getString(getActivity(), "User_Info_UserId", ""));
        map1.put("pageSize", "10");
        map1.put("pageNumber", Integer.toString(pageNumber));

        Log.e("info","hrlistJsonData---->"+pageNumber);
        String reponse1;
        // Blocking POST made on the worker thread.
        reponse1 = RestHelper.getInstance().postCall(getActivity(),ecgListSendReportUrl,map1);
        Log.e("info","hrlistJsonData---->"+reponse1);

        // A null response becomes "1", which getEcgListFromServer treats as failure.
        if (reponse1 != null) {

            return reponse1;
        } else {
            return "1";
        }

    }

    //net  -- localmodel
    private void parseJson(String jsonString) {
        // Expects an object with a "data" array whose items hold measureData, measureTimestamp and
        // id. A missing key or invalid JSON ends the loop but keeps the rows already added, and
        // sort still runs.
        try {
            JSONObject object = new JSONObject(jsonString);
            JSONArray array = object.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                String measureData = jsonObject.getString("measureData");
                long measureTimestamp = jsonObject.getLong("measureTimestamp");
                int id = jsonObject.getInt("id");
                EcgReportModel model = new EcgReportModel();
                model.setId(id);
                model.setMeasureData(measureData);
                model.setMeasureTimestamp(measureTimestamp);
                if (!ecgReportAdapter.contains(id)) {
                    ecgReportAdapter.add(model);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ecgReportAdapter.sort();
    }

    @Override
    public void onDestroyView() {
        // Removes pending auto-refresh runs so none fire after the view is gone.
        rHandler.removeCallbacksAndMessages(null);

        super.onDestroyView();
    }
}
