/*
 * Shows a week of ECG results as per-day counts of normal and abnormal readings, with weekly
 * totals and the time of the newest reading. onCreateView builds the views and the handler, draws
 * any cached reply at once, and starts a background thread that requests this week's statistics.
 * When a reply arrives, the thread posts message 1001 and caches the reply. The handler then calls
 * updateUi on its own thread, which reads the status and, unless it is 2, parses the reply into
 * the shared count fields and redraws.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.utils.TimeUtils;
import com.braveto.w22.view.ECGWeekView2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Week_ECG_Fragment extends Fragment {


    private View
            view;

    private TextView tv_ecg_week_normalcnt;
    private TextView tv_ecg_week_abnormalcnt;
    private TextView tv_title_date;

    private ECGWeekView2 ecgWeekView2;
    private Resources resources;

    private MyHandler handler;
    private String ecgJson;
    /**
     * Last statusCode read by paresStatus; it starts at 0 and stays unchanged when a reply can't
     * be read.
     */
    private int status;


    /**
     * Per-day counts indexed 0..6 by TimeUtils.dayForWeekUs; replaced with fresh arrays each time
     * parseJson gets past reading the newest entry.
     */
    private int[] abnormalCount = new int[7];
    private int[] normalCount = new int[7];
    private int abnormalCountSum = 0;//异常个数
    private int normalCountSum = 0;//正常个数
    private String date = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myreport_ecg_week4, container, false);
        resources = getActivity().getResources();
        initView(view);
        // The handler must exist before getData starts the thread that posts to it.
        intiHandler();
        getData();
        return view;
    }

    private void intiHandler() {
        handler = new MyHandler(getActivity()){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what==1001){
                    updateUi();
                }
            }
        };
    }

    private void initView(View view) {
        ecgWeekView2 = (ECGWeekView2) view.findViewById(R.id.ECGWeekView2);
        tv_title_date = (TextView) view.findViewById(R.id.tv_ecg_week_titledate);
        tv_ecg_week_normalcnt = (TextView) view.findViewById(R.id.tv_ecg_week_normalcnt);
        tv_ecg_week_abnormalcnt = (TextView) view.findViewById(R.id.tv_ecg_week_abnormalcnt);

    }

    private void getData() {
        // Reads the same cache key that getDataFromNet2Show writes, and draws it before the
        // network is tried.
        ecgJson = PrefUtils2MyReport.getString(getActivity(), "", "");
        if(!"".equals(ecgJson)){
            updateUi();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                getDataFromNet2Show();
            }
        }).start();
    }

    private void getDataFromNet2Show() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
        long begingTimestamp = TimeUtils.String2Stamp_Thisweek();
        long endTimestamp = TimeUtils.String2Stamp_Thisweek_end();
        // time_zone sends the raw offset plus DST savings in milliseconds, and time_dst sends the
        // DST part alone; getDSTSavings gives the zone's amount whether or not DST is in effect
        // now. For example, a raw offset of 3600000 and savings of 3600000 send time_zone 7200000
        // and time_dst 3600000.
        TimeZone timeZone = TimeZone.getDefault();
        long time_zone = timeZone.getRawOffset();
        long time_dst = timeZone.getDSTSavings();

        params.add(new BasicNameValuePair("groupType", "day"));
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("begingTimestamp", begingTimestamp + ""));
        params.add(new BasicNameValuePair("endTimestamp", endTimestamp + ""));
        params.add(new BasicNameValuePair("time_zone", String.valueOf(time_zone + time_dst)));
        params.add(new BasicNameValuePair("time_dst", String.valueOf(time_dst)));
        //网络请求
        String phpOrJsp = "php";
        // phpOrJsp is fixed to "php", so this branch is the one taken.
        if("php".equals(phpOrJsp)){

            // names and values are paired by index, so both arrays must keep the same order and
            // length.
            String[] names = new String[]{"userId", "begingTimestamp", "endTimestamp", "time_zone", "time_dst", "groupType"};
            String[] values=new String[]{userId, begingTimestamp + "", endTimestamp + "", String.valueOf(time_zone + time_dst), time_dst + "", "day"};
            Map<String, String> paramsMap = NetWorkAccessTools.getParameterMap(names, values);
            String timeupUrl = HttpUtil.getPHPUrlWithAction("");
            ecgJson = RestHelper.getInstance().postCall(getActivity(), timeupUrl, paramsMap);
        }else {
            String url = "findEcgStatisticsByGroupType.action";

            ecgJson = HttpUrlRequest.getInstance().queryAllFriendsData1(getActivity(), params, url);

        }
        // A null reply leaves the cache and the screen as they were; otherwise the redraw is
        // posted before the cache is written.
        if(ecgJson!=null){
            handler.sendEmptyMessage(1001);
            PrefUtils2MyReport.setString(getActivity(), "", ecgJson);
        }
    }

    /**
     * Only status 2 stops the redraw; any other value, including one kept from an earlier reply,
     * lets the parse and draw go ahead.
     */
    private void updateUi() {
        paresStatus(ecgJson);
        if( ecgJson!=null&& status!= 2) {
            parseJson(ecgJson);
            if (date != null) {
                // date needs at least 16 characters here; the character at index 10 becomes a
                // space and the text is cut after 16.
                StringBuffer sb = new StringBuffer(date);
                sb.replace(10, 11, " ");
                tv_title_date.setText(sb.substring(0, 16));
            }
            String msg1 = resources.getString(R.string.text_myreport_normalecg);
            String msg2 = resources.getString(R.string.text_myreport_abnormalecg);
            // Each label is the resource text followed by the total in brackets, for example "
            // (5)" for five normal readings.
            tv_ecg_week_normalcnt.setText(msg1 + " (" + normalCountSum + ")");
            tv_ecg_week_abnormalcnt.setText(msg2 + " (" + abnormalCountSum + ")");
            ecgWeekView2.addValue(abnormalCount, normalCount);
        }
    }

    /**
     * The reply's timestamps are in seconds and are multiplied by 1000 before formatting. Totals
     * and arrays are reset before the loop, so each parse describes only this reply; a failure
     * part-way keeps what was counted so far.
     */
    private void parseJson(String json) {
        if (json != null && !"".equals(json)) {
            try {
                JSONObject jsonAll = new JSONObject(json);
                JSONObject newestEcg = jsonAll.getJSONObject("newestEcg");

                date = TimeUtils.stamp2String(newestEcg.getLong("measuredateTimestamp")*1000L);
                JSONArray jsonArray = jsonAll.getJSONArray("info");
                abnormalCountSum = 0;//异常个数
                normalCountSum = 0;//正常个数
                abnormalCount = new int[7];
                normalCount = new int[7];
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String stamp2String = TimeUtils.stamp2String(jsonObject.getLong("measuredateTimestamp")*1000L);
                    // Only the first 10 characters of the formatted time are passed on to find the
                    // weekday index.
                    String time = stamp2String.substring(0,10);
                    int dayForWeek = TimeUtils.dayForWeekUs(time);
                    // Indices outside 0..6 are skipped so they can't index past the seven-day
                    // arrays.
                    if(dayForWeek<0 || dayForWeek>=7){
                        continue;
                    }
                    abnormalCount[dayForWeek] = jsonObject.getInt("abNormalCount");
                    normalCount[dayForWeek] = jsonObject.getInt("normalCount");
                    abnormalCountSum = abnormalCountSum + abnormalCount[dayForWeek];//异常个数
                    normalCountSum = normalCountSum + normalCount[dayForWeek];//正常个数
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any failure is swallowed, leaving status as it was.
     */
    private void paresStatus(String json) {
        try {
            JSONObject full = new JSONObject(json);
            status = full.getInt("statusCode");
        } catch (Exception e) {
        }
    }


}
