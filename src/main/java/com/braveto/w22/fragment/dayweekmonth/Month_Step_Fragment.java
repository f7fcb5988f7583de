/*
 * Shows a month of step counts as a per-day chart plus total steps, distance and calories. At
 * creation the fragment draws the JSON cached under "MyReport_STEP_CACHE_MONTH", then fetches
 * fresh JSON on a worker thread and draws it on the UI thread; loadSelectedData repeats the fetch
 * for a chosen month. showData parses the response into shared fields (the 31-slot day array,
 * totals, title date), then writes those fields to the views. getData, getDataFromNet2Show,
 * upDateUi and paresJson form a second handler-driven path that reads another response shape into
 * the same fields.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.http.HttpServerResponse;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.DateUtils;
import com.braveto.w22.utils.HttpTask;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.view.Month_StepDataView;
import com.braveto.w22.view.StepMonthView;

import java.text.DecimalFormat;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Month_Step_Fragment extends Fragment{

    private View view;
    private StepMonthView StepMonthView;
    private Month_StepDataView mMonth_StepDataView;
    private String stepMonthJson;
    /**
     * One slot per day of the month: index 0 holds day 1 and index 30 holds day 31. Each parse
     * replaces or overwrites it before it is handed to the chart.
     */
    private float[] data = new float[31];
    private TextView tv_step_total;
    private TextView tv_distance;
    private TextView tv_step_kll;
    /**
     * Every parse fills this from the response, but only stepTot is shown on screen.
     */
    private String stepTotal;
    private String measuredate;
    private double distance;
    private int stepTot;
    private int calorie;
    /**
     * Set to a formatted date string, and shown after being cut to its first 16 characters, so a
     * shorter value would throw in substring.
     */
    private String titleDate;
    /**
     * Must be assigned before getDataFromNet2Show runs, because that method posts message 1001 to
     * it.
     */
    private MyHandler handler;
    private TextView tv_step_title_date;
    private TextView tv_distance_text;
    private TextView tv_distance_text_mile;
    private TextView tv_distance_text_mile1;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {


        view = inflater.inflate(com.braveto.hekaplus.R.layout.fragment_myreport_steps_month2, container, false);
        // Views are looked up before loadData because showData writes to them at once when cached
        // JSON is present.
        initView(view);
      loadData();
        return view;
    }
    private void initView(View view ) {
        mMonth_StepDataView = view.findViewById(com.braveto.hekaplus.R.id.dataview_steps_myreport_month);
        StepMonthView = view.findViewById(com.braveto.hekaplus.R.id.StepMonthView);
        tv_step_total = view.findViewById(com.braveto.hekaplus.R.id.tv_myreport_month_stepstotal);
        tv_distance = view.findViewById(com.braveto.hekaplus.R.id.tv_myreport_month_steps_distance);
        tv_step_kll = view.findViewById(com.braveto.hekaplus.R.id.tv_myreport_steps_kll_month);
        tv_step_title_date = view.findViewById(com.braveto.hekaplus.R.id.tv_step_title_date_month);
        tv_distance_text = view.findViewById(com.braveto.hekaplus.R.id.tv_child_rangedata_text_month);
        tv_distance_text_mile = view.findViewById(com.braveto.hekaplus.R.id.tv_myreport_month_steps_distance_mile_data);
        tv_distance_text_mile1 = view.findViewById(com.braveto.hekaplus.R.id.tv_myreport_month_steps_distance_mile);
    }



    private void loadData(){
        // The cache is drawn first, so the screen has values before the network reply comes back;
        // an empty default skips parsing in showData.
        stepMonthJson = PrefUtils2MyReport.getString(getActivity(),"MyReport_STEP_CACHE_MONTH", "");
        showData(stepMonthJson);
        String serverHostType = "php";

        if(serverHostType.equals("php")) {
            new Thread(new Runnable(){
                @Override
                public void run()
                {

                    // The raw offset and DST savings are both in milliseconds and go out as the
                    // "time-zone" and "time-dst" headers, so the server can group steps by local
                    // day.
                    TimeZone tz = TimeZone.getDefault() ;
                    long timeZone= tz.getRawOffset();
                    long timeDst= tz.getDSTSavings();
                    Map<String, String> map = HttpUrlRequest.getInstance().getMapMonthlyPhp();
                    Map<String, String> headerMap = NetWorkAccessTools.getParameterMap(new String[]{"time-zone","time-dst"}, String.valueOf(timeZone), String.valueOf(timeDst));
                    // The blocking POST runs on this worker thread; the main thread must not do
                    // network I/O.
                    final String StepMonthJson = RestHelper.getInstance().postCallWithHeader(getActivity(), HttpUtil.getPHPUrlWithAction(""),map, headerMap );
                    Activity activity = getActivity();
                    // The fragment may have been detached while the request ran, leaving no
                    // activity to post to, so the result is dropped.
                    if (activity == null) {
                        return;
                    }
                    // Views may only be touched on the UI thread, so the response is passed back
                    // there before showData changes fields and views.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showData(StepMonthJson);
                        }
                    });
                }
            }).start();

        } else{

            HttpTask task_day = new HttpTask(HttpUrlRequest.getInstance().getUriRead("findStepStatisticsByGroupType.action"),
                    new HttpTask.IHTTP() {
                        @Override
                        public void onPreExecute() {
                        }

                        @Override
                        public void onResults(HttpServerResponse result) {
                            if (result.hasError());
                            else {
                                // Drops the response if the fragment is no longer attached, since
                                // getActivity and the views would not be usable.
                                if (!isAdded()) {
                                    return;
                                }
                                stepMonthJson =  result.response();
                                // The response is cached before drawing, so the next onCreateView
                                // can show it straight away.
                                PrefUtils2MyReport.setString(getActivity(),"MyReport_STEP_CACHE_MONTH", stepMonthJson);
                                showData(stepMonthJson);
                            }

                        }
                    });
            task_day.add(HttpUrlRequest.getInstance().getMapMonthly());
            task_day.exec();
        }
    }
    /**
     * Same flow as loadData, but the request map is built for timeInMillis, and that time goes on
     * to showData so the title shows the chosen month and not the current one.
     */
    public void loadSelectedData(final long timeInMillis) {
        String serverHostType = "php";

        if(serverHostType.equals("php")) {
            new Thread(new Runnable(){
                @Override
                public void run()
                {

                    TimeZone tz = TimeZone.getDefault() ;
                    long timeZone= tz.getRawOffset();
                    long timeDst= tz.getDSTSavings();
                    Map<String, String> map = HttpUrlRequest.getInstance().getMapMonthlyPhp(timeInMillis);
                    Map<String, String> headerMap = NetWorkAccessTools.getParameterMap(new String[]{"time-zone","time-dst"}, String.valueOf(timeZone), String.valueOf(timeDst));
                    final String StepMonthJson = RestHelper.getInstance().postCallWithHeader(getActivity(), HttpUtil.getPHPUrlWithAction(""),map, headerMap );
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showData(StepMonthJson, timeInMillis);
                        }
                    });
                }
            }).start();

        } else{

            HttpTask task_day = new HttpTask(HttpUrlRequest.getInstance().getUriRead("findStepStatisticsByGroupType.action"),
                    new HttpTask.IHTTP() {
                        @Override
                        public void onPreExecute() {
                        }

                        @Override
                        public void onResults(HttpServerResponse result) {
                            if (result.hasError());
                            else {
                                if (!isAdded()) {
                                    return;
                                }

                                stepMonthJson =  result.response();
                                Log.v("report_data",""+timeInMillis);
                                Log.v("report_data",stepMonthJson);

                                PrefUtils2MyReport.setString(getActivity(),"MyReport_STEP_CACHE_MONTH", stepMonthJson);
                                showData(stepMonthJson, timeInMillis);


                            }

                        }
                    });
            task_day.add(HttpUrlRequest.getInstance().getMapMonthly(timeInMillis));
            task_day.exec();
        }
    }
    private void showData(String json) {
        // A time of 0 tells showData to title the report with the current time.
        showData(json, 0);
    }
    private void showData(String json, long timeInMillis) {

        if (!TextUtils.isEmpty(json)) {
            // The chart array is cleared before parsing, so days missing from the new response
            // show zero and not old values.
            data = new float[31];

            boolean splashFailed = false;

            try {

                JSONObject rootObject = JSONHelper.json(json);
                int status = JSONHelper.getInt(rootObject, "statusCode", -1);
                // A status other than 1 (or -1 when the key is missing) skips parsing, and the
                // views then show the cleared chart with the totals left from the previous parse.
                if (status == 1) {

                    JSONObject jsonObject = JSONHelper.json(json, "summaryObj");
                    if (timeInMillis != 0) {
                        // The millisecond time is divided by 1000 because DateUtils.date is given
                        // seconds here, the same unit passed in for each measureTimestamp.
                        titleDate = DateUtils.date(timeInMillis / 1000);
                    } else {
                        titleDate = DateUtils.date(System.currentTimeMillis() / 1000);
                    }
                    distance = JSONHelper.getDouble(jsonObject, "distance");
                    stepTotal = JSONHelper.getString(jsonObject, "step");


                    // org.json throws JSONException if "info" is missing; the catch below then
                    // keeps whatever was already parsed.
                    JSONArray jsonArray = rootObject.getJSONArray("info");

                    // An empty "info" array marks the month as having no data, and all totals are
                    // reset after the try block.
                    splashFailed = jsonArray.length() == 0;


                    stepTot = 0;

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject errorObject = jsonArray.getJSONObject(i);
                        String mesasuredata = JSONHelper.getString(errorObject, "measureData");
                        measuredate = DateUtils.date(JSONHelper.getLong(errorObject, "measureTimestamp"));

                        // measureData is parsed as a float for the chart, but truncated to an int
                        // before being added to the step total.
                        float stepfload = Float.parseFloat(mesasuredata);
                        stepTot = stepTot + (int) stepfload;
                        // Characters 8 to 10 of the date string are read as the day of the month:
                        // "07" gives index 6. A day outside 1 to 31 throws and ends the loop by
                        // way of the catch.
                        String mun = measuredate.substring(8, 10);
                        measuredate = measuredate.substring(0, 10);
                        int dd_index = Integer.parseInt(mun) - 1;
                        data[dd_index] = stepfload;
                    }
                    // Calories come from steps alone: 1800 steps gives 1800 * 4.5 * 1.75 / 4 / 2 *
                    // 75 / 1800 = 73.83, truncated to 73.
                    calorie = (int) (stepTot * 4.5 * 1.75 / 4 / 2 * 75 / 1800);
                }


            } catch (Exception e) {
                // a malformed response keeps whatever was parsed so far
            }

            if (splashFailed) {

                data = new float[31];
                distance = 0;
                stepTot = 0;
                calorie = 0;

            }
        }

        // An empty string still passes this check, so a missing cache redraws the views from the
        // field values already held.
        if (json != null && getActivity() != null) {

            StepMonthView.addValue(data);
            tv_step_total.setText(stepTot + "");
            // When distance is 0 both the distance and mile views show "0.0"; a positive distance
            // is overwritten by the branches below.
            if (distance != 0) {
                tv_distance.setText(distance + "");
            } else {
                tv_distance.setText(distance + "");
                tv_distance_text_mile.setText(distance + "");
            }
            if (calorie != 0) {
                tv_step_kll.setText(calorie + "");
            } else {
                tv_step_kll.setText(calorie + "");
            }
            if (titleDate != null) {
                tv_step_title_date.setText(titleDate.substring(0,16) + "");
            }
            // Distance is taken as meters: this gives miles, 0.621 per kilometer.
            double distance_km_1 = distance / 1000 * 0.621;
            // Under 1000 m the views show whole meters and feet: 500 m gives "500" and 0.3105
            // miles * 5280 = 1639 feet.
            if (distance > 0 && distance < 1000) {
                tv_distance.setText(((int)distance) + "");

                // miles to feet
                String distance_mile = (int)( distance_km_1  *  5280 ) + "";
                tv_distance_text_mile.setText(distance_mile + "");
            } else if (distance >= 1000) {
                DecimalFormat df = new DecimalFormat("0.0");
                String distance_km = df.format(distance / 1000);
                tv_distance_text.setText(getResources().getString(R.string.mainclick_utils_kmtext) + "");
                tv_distance.setText(distance_km + "");
                DecimalFormat df_m = new DecimalFormat("0.0");
                String distance_mile = df_m.format(distance_km_1);
                tv_distance_text_mile1.setText(getResources().getString(R.string.mainclick_utils_miles) + "");
                tv_distance_text_mile.setText(distance_mile + "");
            }
        }
    }

    private void getData(){
        // Message 1001 from the worker thread makes the handler redraw with the new stepMonthJson.
        handler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case 1001:
                         upDateUi();
                        break;
                }
            }
        };
        stepMonthJson = PrefUtils2MyReport.getString(getActivity(),"MyReport_STEP_CACHE_MONTH", "");
        // The cached value is drawn before the network request, so the screen is filled while the
        // request runs.
        if (!"".equals(stepMonthJson)) {
            upDateUi();
        }
        // getDataFromNet2Show makes a blocking network call, so it runs on its own thread and
        // reaches the UI only through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getDataFromNet2Show();
            }
        }).start();

    }
    private void getDataFromNet2Show(){
        stepMonthJson = HttpUrlRequest.getInstance().getEcgWeekData(getActivity(), "1","0","getmonthStepMyreport.do");
        if (stepMonthJson != null) {
            // The message is sent before the cache write, so the redraw can begin while the write
            // is still being done; both read the same stepMonthJson field.
            handler.sendEmptyMessage(1001);
            PrefUtils2MyReport.setString(getActivity(),"MyReport_STEP_CACHE_MONTH", stepMonthJson);
        }
    }
    private void upDateUi(){
        if (stepMonthJson != null&&getActivity()!=null) {
            Log.d("stepMonthJsonstepMonthJson", ""+stepMonthJson);
            // Parsing must come before the view updates, since they read the fields paresJson
            // sets.
            paresJson(stepMonthJson);
            StepMonthView.addValue(data);
            tv_step_total.setText(stepTot + "");
            // Unlike showData, a zero distance or calorie count leaves the view's old text in
            // place.
            if(distance!=0){
                tv_distance.setText(distance + "");
            }
            if(calorie!=0){
                tv_step_kll.setText(calorie + "");
            }
            if(titleDate!=null) {
                tv_step_title_date.setText(titleDate.substring(0, 16) + "");
            }
            double distance_km_1 = distance / 1000 * 0.621;
            if (distance > 0 && distance < 1000) {
                tv_distance.setText(((int)distance) + "");
                // miles to feet
                String distance_mile = (int)( distance_km_1  *  5280 ) + "";
                tv_distance_text_mile.setText(distance_mile + "");
            } else if (distance >= 1000) {
                DecimalFormat df = new DecimalFormat("0.0");
                String distance_km = df.format(distance / 1000);
                tv_distance_text.setText(getResources().getString(R.string.mainclick_utils_kmtext) + "");
                tv_distance.setText(distance_km + "");
                DecimalFormat df_m=new DecimalFormat("0.0");
                String distance_mile=df_m .format(distance_km_1);
                tv_distance_text_mile1.setText(getResources().getString(R.string.mainclick_utils_miles) + "");
                tv_distance_text_mile.setText(distance_mile+"");
            }
        }

    }
    /**
     * Reads a response whose top level carries "measuredate", "distance", "stepsInTotal" and an
     * "info" array whose items carry "measureData" and "date". The data array is not cleared here,
     * so days missing from this response keep earlier values.
     */
    private void paresJson(String json) {
        try {
            JSONObject jb = new JSONObject(json);
            if (json!= null) {
                // These getters throw JSONException when the key is missing, which skips all later
                // parsing, including the step total.
                titleDate = jb.getString("measuredate");
                distance = jb.getDouble("distance");
                stepTotal = jb.getString("stepsInTotal");
            }
            JSONArray jsonArray = jb.getJSONArray("info");
            stepTot = 0;

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject errorObject = jsonArray.getJSONObject(i);
                String mesasuredata = errorObject.getString("measureData");
                measuredate = errorObject.getString("date");
                float stepfload = Float.parseFloat(mesasuredata);
                stepTot = stepTot + (int) stepfload;
                // The day of the month is read from characters 8 to 10 of "date", as in showData:
                // "31" maps to index 30, the last slot.
                String mun = measuredate.substring(8, 10);
                measuredate = measuredate.substring(0, 10);
                int dd_index = Integer.parseInt(mun) - 1;
                data[dd_index] = stepfload;
            }
            // Same calorie formula as showData, so both paths show the same number for the same
            // step total.
            calorie = (int) (stepTot * 4.5 * 1.75 / 4 / 2 * 75 / 1800);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
