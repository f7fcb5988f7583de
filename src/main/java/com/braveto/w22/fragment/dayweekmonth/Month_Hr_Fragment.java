/*
 * Shows one month of heart-rate data: cached report JSON is drawn first, then an HttpTask fetches
 * a fresh copy that is stored back in preferences and drawn again. showData parses a summary
 * (average, max, min, last measure time) and a per-day "info" list into fields, then pushes them
 * to the text views, the HrMonthView chart and the HrProgressView. The parsed values live in
 * fields, so a reply that parses only partly, or that the status check skips, leaves the earlier
 * values on screen. Picking a value on the chart sends it to the progress view.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.http.HttpServerResponse;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.DateUtils;
import com.braveto.w22.utils.HttpTask;
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.view.HrMonthView;
import com.braveto.w22.view.HrProgressView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

public class Month_Hr_Fragment extends Fragment {
    /**
     * Summary values from the last parsed reply; they stay as they are when a reply is skipped or
     * fails to parse.
     */
    private double avgHrDouble;
    private String maxHrStr,minHrStr;
    /**
     * Holds one slot per day of the month, at index day minus one. The array is cleared before
     * each reply's days are stored, so days missing from a reply read as zero.
     */
    private float[] dataFloatArray = new float[32];
    private TextView tv_title_date;
    private TextView tv_max;
    private TextView tv_avg;
    private HrProgressView hrProgress;
    private HrMonthView HrMonthView;
    private TextView tv_min;
    /**
     * statusCode of the last parsed reply, or -1 when the key is absent; the value 2 stops both
     * parsing and display.
     */
    private int status;
    /**
     * Formatted time of the latest measurement, shown as the title date.
     */
    private String upMeasuredate = "";
    private MyHandler handler;
    private int statusCode = -1;
    private View view;
    /**
     * Raw report JSON, taken from the cache first and then from the server reply.
     */
    private String hrMonthJson;

    public Month_Hr_Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_myreport_hr_month2,container,false);
        // Views must be bound before loadData, because a cached report is drawn right away.
        initView(view);
        loadData();
        return view;
    }

    private void initView(View view) {
        tv_title_date = (TextView) view.findViewById(R.id.tv_hr_month_titledate);
        tv_max = (TextView) view.findViewById(R.id.average_title_tv_month_max2);
        tv_min = (TextView) view.findViewById(R.id.average_title_tv_month_min2);
        tv_avg = (TextView) view.findViewById(R.id.average_title_textmonth_tv2);
        hrProgress = (HrProgressView) view.findViewById(R.id.hrProgress);
        HrMonthView= (HrMonthView) view.findViewById(R.id.HrMonthView);
        // A tap on the month chart moves the progress view to the chosen day's value.
        HrMonthView.setSelectListener(new HrMonthView.OnSelectListener() {
            @Override
            public void onSelect(int value) {
                hrProgress.addValue(value);
            }
        });
    }

    private void loadData() {
        // show the cached report first, then refresh it from the server
        hrMonthJson = PrefUtils2MyReport.getString(getActivity(), "MyReport_Hr_Month", "");
        if(!TextUtils.isEmpty(hrMonthJson)){
            showData(hrMonthJson);
        }


        final String url = HttpUrlRequest.getInstance().getUriRead("findHrDayReportByGrouType.action");
        HttpTask hrMonthData=new HttpTask(url,new HttpTask.IHTTP() {
            @Override
            public void onResults(HttpServerResponse response) {
                if(response.hasError()){
                    // with nothing cached, report the failure
                    if(isAdded()&&TextUtils.isEmpty(hrMonthJson)){
                        showData(hrMonthJson);
                    }
                    return;
                }
                // getActivity and the views below need the fragment to still be attached.
                if(!isAdded()){
                    return;
                }
                hrMonthJson=response.response();
                // The reply is cached before it is shown, so the next open can draw it without
                // waiting for the network.
                PrefUtils2MyReport.setString(getActivity(), "MyReport_Hr_Month",hrMonthJson);
                showData(hrMonthJson);
            }

            @Override
            public void onPreExecute() {
            }
        });
        // Adds the monthly request parameters before the task runs.
        hrMonthData.add(HttpUrlRequest.getInstance().getMapMonthly());
        hrMonthData.exec();
    }

    private void showData(String json) {
        // An empty string skips parsing and the display block below, and shows the failure
        // toast instead.
        if(!TextUtils.isEmpty(json)){

            JSONArray infoArray;
            String maxHr = "";
            String minHr = "";

            try {
                JSONObject jsonObject = JSONHelper.json(json);
                // A missing statusCode reads as -1, which skips parsing.
                status = JSONHelper.getInt(jsonObject, "statusCode", -1);
                if (status != -1 && status != 2) {
                    JSONObject summaryObj=JSONHelper.json(json,"summaryObj");
                    double hrAvg = JSONHelper.getDouble(summaryObj, "avgHr");
                    avgHrDouble = hrAvg;
                    maxHr = JSONHelper.getString(summaryObj, "maxHr");
                    maxHrStr=maxHr;
                    minHr = JSONHelper.getString(summaryObj, "minHr");
                    minHrStr=minHr;
                    long timestamp = JSONHelper.getLong(summaryObj, "measureTimestamp",-1);
                    upMeasuredate = DateUtils.date(timestamp);


                    // getJSONArray throws when "info" is missing; the catch below then ends
                    // parsing with only the summary fields updated.
                    infoArray=jsonObject.getJSONArray("info");
                    // Cleared before filling so days from an earlier month don't remain.
                    Arrays.fill(dataFloatArray, 0f);
                    for (int i = 0; i < infoArray.length(); i++) {
                        JSONObject infoObject = infoArray.getJSONObject(i);
                        double dateInt = JSONHelper.getDouble(infoObject, "avgHr");
                        long measureTimestamp = JSONHelper.getLong(infoObject, "measureTimestamp",-1);
                        String date = DateUtils.date(measureTimestamp);
                        if (!TextUtils.isEmpty(date)) {
                            // Characters 8 and 9 of the formatted date are read as the day of
                            // month; day 05 goes to index 4. When two entries share a day, the
                            // later one wins.
                            int dateIntt = Integer.parseInt(date.substring(8,10));
                            dataFloatArray[dateIntt - 1] = (float) dateInt;
                        }
                    }
                }

            } catch (Exception e){
            }
        }

        // Status -1 still displays, using whatever the fields hold.
        if(!TextUtils.isEmpty(json)&&status!=2){
            HrMonthView.addValue(dataFloatArray);
            // The cast truncates, so an average of 72.8 shows as "72 BPM".
            String averageHrString = (int) avgHrDouble+" BPM";
            tv_avg.setText(averageHrString);
            tv_max.setText(maxHrStr+"");
            tv_min.setText(minHrStr+"");
            if(upMeasuredate!=null&&!upMeasuredate.equals(""))
            {
                if(!upMeasuredate.equals("null"))
                {
                    StringBuffer sb=new StringBuffer(upMeasuredate);
                    // Replaces the character at index 10 with a space and shows the first 16
                    // characters.
                    sb.replace(10, 11, " ");
                    tv_title_date.setText(""+sb.substring(0, 16));
                }
            }

            // The progress view starts at the first day that has a value above zero.
            for (int i = 0; i <dataFloatArray.length ; i++) {
                if (dataFloatArray[i]>0){
                    hrProgress.addValue((int)dataFloatArray[i]);
                    break;
                }
            }
        }else{
            // A status of 2 shows nothing at all. The toast is only shown while an activity is
            // attached.
            if(status!=2&&getActivity()!=null){
                UIToastUtil.setLongToast(getActivity(), getResources().getString(R.string.text_myreport_getDatafail));
            }
        }
    }

}
