/*
 * Shows one day of breathing readings: an hourly chart in BrDayView plus the day's date, average,
 * minimum and maximum. loadData asks for the default day and caches the answer under
 * MyReport_BR_CACHE_DAY; loadSelectedData asks for the day at a given time and does not cache.
 * Both hand the response to showData, which rebuilds the 24-slot data array and the summary fields
 * before writing them to the views. A second path, getData, draws the cached string at once,
 * fetches on a background thread and, through message 1001, redraws via upDateUi and paresJson,
 * which read a different JSON layout.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.braveto.w22.utils.PHPHttpTaskWithHeader;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.view.BrDayView;

import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Day_BR_Fragment extends Fragment {

    /**
     * Chart values, one slot per hour of the day, indexed by the hour parsed from each reading's
     * date string.
     */
    private float[] data = new float[24];
    private String brJson;
    private BrDayView BrDayView;
    private TextView tv_date;
    private MyHandler handler;
    private String upMeasuredate = "";
    /**
     * -1 means no average; the average view then shows dashes.
     */
    private double upBrData = -1;
    private TextView tv_up_data;
    private View view;
    /**
     * 0 is the no-data value of max; showData and paresJson reset it to 0, and the view shows
     * dashes for it.
     */
    private int max = 0;// 最大呼吸
    /**
     * 50 is the no-data value of min, reset together with max; paresJson only lowers it from this
     * start.
     */
    private int min = 50; // 最小呼吸
    private TextView tv_min;
    private TextView tv_max;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myreport_br_day2, container,false);
        initView(view);
        loadData();
        return view;
    }

    private void initView(View view) {
        BrDayView = (BrDayView) view.findViewById(R.id.BrDayView);
        tv_date = (TextView) view.findViewById(R.id.tv_br_day_titledate);
        tv_up_data = (TextView) view.findViewById(R.id.tv_br_day_up_data);
        tv_min = (TextView) view.findViewById(R.id.br_report_MIN_value);
        tv_max = (TextView) view.findViewById(R.id.br_report_MAX_value);
    }

    private void loadData() {
        if ("php".equals("php")) {
            HttpTask task = new PHPHttpTaskWithHeader(getActivity(), HttpUrlRequest.getInstance().getUriRead(""), new HttpTask.IHTTP() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onResults(HttpServerResponse resp) {
                    // A failed request changes nothing, neither the cache nor the views.
                    if (resp.hasError()) {
                        return;
                    }

                    // After detaching, getActivity returns null, and the cache write and view
                    // updates below need the fragment attached.
                    if (!isAdded()) return;
                    brJson = resp.response();
                    // Only this default-day answer is cached; loadSelectedData does not write the
                    // cache.
                    PrefUtils2MyReport.setString(getActivity(), "MyReport_BR_CACHE_DAY", brJson);
                    showData(brJson);
                }
            });
            task.add(HttpUrlRequest.getInstance().getMapDailyPhp());
            task.exec();
        } else {
            HttpTask task = new HttpTask(HttpUrlRequest.getInstance().getUriRead("findBreathStatisticsByGroupType.action"), new HttpTask.IHTTP() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onResults(HttpServerResponse resp) {
                    if (resp.hasError()) {
                        return;
                    }

                    if (!isAdded()) return;
                    brJson = resp.response();
                    PrefUtils2MyReport.setString(getActivity(), "MyReport_BR_CACHE_DAY", brJson);
                    showData(brJson);
                }
            });
            task.add(HttpUrlRequest.getInstance().getMapDaily());
            task.exec();
        }
    }

    /**
     * 0 means no selected time, so the title date comes from the response.
     */
    private void showData(String jsonResult) {
        showData(jsonResult, 0);
    }

    /**
     * dateX is a time in milliseconds; when non-zero it replaces the title date, so a chosen day
     * is titled even when the answer has no data.
     */
    private void showData(String jsonResult, long dateX) {
        if (!TextUtils.isEmpty(jsonResult)) {
            // Any parse error is swallowed, and values filled in before the error are still shown.
            try {
                JSONObject jo = JSONHelper.json(jsonResult);
                int code = JSONHelper.getInt(jo, "statusCode", -1);
                // the answer replaces the day shown before; one without data (statusCode 2) leaves it empty
                data = new float[24];
                upBrData = -1;
                max = 0;
                min = 50;
                // A missing statusCode, which yields the -1 fallback, is handled like code 2.
                if (code != -1 && code != 2) {
                    JSONObject jResultSumary = JSONHelper.json(jsonResult, "summaryObj");
                    upBrData = JSONHelper.getDouble(jResultSumary, "avgBreath");
                    upMeasuredate = DateUtils.date(JSONHelper.getLong(jResultSumary, "measureTimestamp", -1L));
                    max = JSONHelper.getInt(jResultSumary, "maxBreath");
                    min = JSONHelper.getInt(jResultSumary, "minBreath");

                    JSONArray infoArr = jo.getJSONArray("info");

                    for (int i = 0; i < infoArr.length(); i++) {
                        JSONObject info = infoArr.getJSONObject(i);

                        String measuredate = DateUtils.date(JSONHelper.getLong(info, "measureTimestamp", -1L));
                        double abr = JSONHelper.getDouble(info, "avgBreath");
                        if (!TextUtils.isEmpty(measuredate)) {
                            // Characters 11 and 12 of the formatted date are read as the hour, so
                            // a reading at hour 07 fills data[7]; a later reading in the same hour
                            // overwrites the earlier one.
                            int time = Integer.parseInt(measuredate.substring(11, 13));
                            data[time] = (float) abr;
                        }
                    }
                }

            } catch (Exception e) {
            }

        }

        // Divided by 1000 to match the unit in which measureTimestamp values are handed to
        // DateUtils.date.
        if (dateX != 0) {
            upMeasuredate = DateUtils.date(dateX / 1000);
        }

        // An empty but non-null answer skips the parse, so the previous data and summary are drawn
        // again.
        if (jsonResult != null) {
            BrDayView.addValue(data);
            if (upMeasuredate != null && !"".equals(upMeasuredate) && !"null".equals(upMeasuredate)) {
                StringBuffer buffer = new StringBuffer(upMeasuredate);
                // The character at index 10 becomes a space and the first 16 characters are kept,
                // so the date string must be at least 16 characters long.
                buffer.replace(10, 11, " ");
                tv_date.setText(buffer.substring(0, 16));
            }


            if (upBrData != -1) {
                tv_up_data.setText("" + (int) upBrData);
            } else {
                tv_up_data.setText("--");
            }
            if (min == 50) {
                tv_min.setText("--");
            } else {
                tv_min.setText("" + min);
            }
            if (max == 0) {
                tv_max.setText("--");
            } else {
                tv_max.setText("" + max);
            }

        }
    }

    /**
     * The handler is set up first because the background fetch sends 1001 to it; the cached answer
     * is drawn at once, before the network refresh.
     */
    private void getData() {

        handler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1001:
                    upDateUi();
                    break;
                default:
                    break;
                }

            }
        };
        brJson = PrefUtils2MyReport.getString(getActivity(), "MyReport_BR_CACHE_DAY",
                "");
        if (!"".equals(brJson)) {
            upDateUi();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // 耗时操作
                getDataFromNet2Show();
            }
        }).start();

    }

    private void getDataFromNet2Show() {
        // This if governs only the following if/else; the brJson check below runs either way.
        if (getActivity() != null)
            if ("php".equals("php")) {
                TimeZone tz = TimeZone.getDefault();
                // The raw UTC offset and the DST saving, both in milliseconds from TimeZone, are
                // sent as the time_zone and time_dst headers.
                long timeZone = tz.getRawOffset();
                long time_dst = tz.getDSTSavings();
                String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
                Map<String, String> map = NetWorkAccessTools.getParameterMap(new String[]{"userId"}, userId);
                Map<String, String> header = NetWorkAccessTools.getParameterMap(new String[]{"time_zone", "time_dst"}, String.valueOf(timeZone), String.valueOf(time_dst));
                String response = RestHelper.getInstance().postCallWithHeader(getActivity(), HttpUtil.getPHPUrlWithAction(""), map, header);
                brJson = response;
            } else {
                brJson = HttpUrlRequest.getInstance().queryAllFriendsData(getActivity(), "", "getBreathMyreport.do");
            }
        // A null answer sends no message, so the views stay as drawn from the cache.
        if (brJson != null) {
            handler.sendEmptyMessage(1001);
            PrefUtils2MyReport.setString(getActivity(), "MyReport_BR_CACHE_DAY", brJson);
        }
    }

    /**
     * Unlike showData it does not clear data, so hours missing from this answer keep earlier
     * values, and the average text is left unchanged while upBrData is -1.
     */
    private void upDateUi() {
        if (brJson != null) {
            paresJson(brJson);
            BrDayView.addValue(data);
            if (upMeasuredate != null && !"".equals(upMeasuredate) && !"null".equals(upMeasuredate)) {
                StringBuffer buffer = new StringBuffer(upMeasuredate);
                buffer.replace(10, 11, " ");
                tv_date.setText(buffer.substring(0, 16));
            }
            if (upBrData != -1) {
                tv_up_data.setText("" + (int) upBrData);
            }

            if (min == 50) {
                tv_min.setText("--");
            } else {
                tv_min.setText("" + min);
            }
            if (max == 0) {
                tv_max.setText("--");
            } else {
                tv_max.setText("" + max);
            }

        }
    }

    /**
     * Reads breath, measuredate and the info array, and computes max and min from the entries
     * rather than from a summary. Example: minBr values 0, 12 and 15 give min 12, because
     * non-positive minima are ignored. A missing key throws and ends the parse, keeping the
     * entries already read.
     */
    private void paresJson(String result) {
        JSONObject jsonResult;
        try {
            jsonResult = new JSONObject(result);
            upBrData = jsonResult.getDouble("breath");
            upMeasuredate = jsonResult.getString("measuredate");
            JSONArray infoArr = jsonResult.getJSONArray("info");
            max = 0;
            min = 50;
            for (int i = 0; i < infoArr.length(); i++) {
                JSONObject info = infoArr.getJSONObject(i);
                String measuredate = info.getString("measuredate");
                double avg = info.getDouble("avgBr");
                double minbr = info.getDouble("minBr");
                double maxbr = info.getDouble("maxBr");
                // 时间
                int time = Integer.parseInt(measuredate.substring(11, 13));

                // 最小呼吸
                if (minbr < min && minbr > 0) {
                    min = (int) minbr;
                }
                // 最大呼吸
                if (maxbr > max) {
                    max = (int) maxbr;
                }

                data[time] = (float) avg;

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the same request as loadData but for the day at time, and showData titles the view
     * from time; this answer is not cached.
     */
    public void loadSelectedData(final long time) {
        if ("php".equals("php")) {
            HttpTask task = new PHPHttpTaskWithHeader(getActivity(), HttpUrlRequest.getInstance().getUriRead(""), new HttpTask.IHTTP() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onResults(HttpServerResponse resp) {
                    if (resp.hasError()) {
                        return;
                    }

                    if (!isAdded()) return;
                    brJson = resp.response();
                    showData(brJson, time);
                }
            });
            task.add(HttpUrlRequest.getInstance().getMapDailyPhp(time));
            task.exec();
        } else {
            HttpTask task = new HttpTask(HttpUrlRequest.getInstance().getUriRead("findBreathStatisticsByGroupType.action"), new HttpTask.IHTTP() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onResults(HttpServerResponse resp) {
                    if (resp.hasError()) {
                        return;
                    }

                    if (!isAdded()) return;
                    brJson = resp.response();
                    showData(brJson, time);
                }
            });
            task.add(HttpUrlRequest.getInstance().getMapDaily(time));
            task.exec();
        }
    }
}
