/*
 * Shows one day of sleep data. onCreate reads a yyyyMMdd day key from the launching intent, puts
 * that date in the header and sends a "daily" request for that one day. A background thread parses
 * the response's data object into one list item per sleep event, plus day totals. It posts the
 * event count to the screen and then sends message 1001, whose handler calls setAdapter to fill
 * the summary and the list, or to show the no-data text. The total and item fields are written by
 * that thread and read on the main thread after the message arrives.
 */
package com.braveto.w22.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.adpter.SleepDayListAdapter;
import com.braveto.w22.adpter.SleepDayListItem;
import com.braveto.w22.constant.SleepDayCount;
import com.braveto.w22.http.HttpServerResponse;
import com.braveto.w22.utils.DateUtils;
import com.braveto.w22.utils.HttpTask;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PHPHttpTask;
import com.braveto.w22.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SleepDayListActivity extends AppCompatActivity {

    /**
     * Shown by callApi and cancelled first in onResults. It is not cancelable, so the user cannot
     * dismiss it while the request runs.
     */
    ProgressDialog progressDialog;
    TextView  total_hour, deep_sleep_hour, light_sleep_hour,
            wakeup_time, date_str,events;
    /**
     * Hour-and-minute strings from DateUtils.getHHmm, written on the parse thread and read by
     * setAdapter.
     */
    String totalSleepDuration, totalDeepSleepDuration, totallightSleepDuration;
    /**
     * Cleared and refilled by parseResponse. Its size is the only test setAdapter uses to choose
     * between showing data and showing the no-data text.
     */
    ArrayList<SleepDayListItem> sleepDayListItems = new ArrayList<>();
    String totalwakeUps;
    ListView sleepDetailsList;
    LinearLayout detail_lay;
    ImageView img_back;
    TextView no_data_txt;
    RelativeLayout expandable_header;

    /**
     * Day key in yyyyMMdd form. It formats the header date and is sent as both the start and end
     * index of the request.
     */
    String startGroupIndex;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sleep_day_list_act);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.loading));
        progressDialog.setMessage(getString(R.string.prog_dialog_pls_w8));
        progressDialog.setCancelable(false);
        startGroupIndex = getIntent().getStringExtra("startGroupIndex");
        expandable_header = (RelativeLayout)findViewById(R.id.expandable_header);
        no_data_txt = (TextView) findViewById(R.id.no_data_txt);
        // The no-data text and the header both stay hidden until setAdapter decides. INVISIBLE
        // keeps the header's space in the layout, while GONE removes the text.
        no_data_txt.setVisibility(View.GONE);
        expandable_header.setVisibility(View.INVISIBLE);
        // The parsed day value is divided by 1000 before DateUtils.date formats it as a short
        // weekday plus dd/MM.
        String s = DateUtils.date(DateUtils.getDate(startGroupIndex, "yyyyMMdd") / 1000, "E dd/MM");
        detail_lay = (LinearLayout) findViewById(R.id.detail_lay);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        date_str = (TextView) findViewById(R.id.date_str);
        date_str.setText(s);

        events= (TextView) findViewById(R.id.events);
        total_hour = (TextView) findViewById(R.id.total_hour);
        deep_sleep_hour = (TextView) findViewById(R.id.deep_sleep_hour);
        light_sleep_hour = (TextView) findViewById(R.id.light_sleep_hour);
        wakeup_time = (TextView) findViewById(R.id.wakeup_time);
        sleepDetailsList = (ListView) findViewById(R.id.listvw);


        // The request is sent last, because its callbacks write into the views bound above.
        callApi();
    }

    /**
     * Sends the request and routes the result. Status 200 passes the data object to parseResponse.
     * A transport error calls setAdapter straight away, which shows the no-data text because the
     * list is still empty.
     */
    private void callApi() {
        progressDialog.show();
        HttpTask httpTask=new PHPHttpTask(this, getURL(), new HttpTask.IHTTP() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onResults(HttpServerResponse r) {
                // Cancelled on every result, whether it succeeded or failed.
                progressDialog.cancel();
                if (!r.hasError()) {
                    try {
                        JSONObject jsonObject = new JSONObject(r.response());
                        int statusCode = jsonObject.getInt("statusCode");
                        // A status other than 200, or a JSON error, leaves the views as onCreate
                        // set them: header invisible and no-data text gone.
                        if (statusCode == 200) {
                            parseResponse(jsonObject.getJSONObject("data"));
                        }

                    } catch (JSONException e) {
                        Log.d("getStatusCode", e.getMessage());
                    }
                } else {
                    setAdapter();
                }
            }
        });
        // Sending the same index as start and end limits the range to one day. The user id comes
        // from preferences and defaults to an empty string.
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("userId", PrefUtils.getString(this, "User_Info_UserId",""));
        mParams.put("startGroupIndex", startGroupIndex);
        mParams.put("endGroupIndex", startGroupIndex);
        mParams.put("type", "daily");
        httpTask.add(mParams);
        httpTask.exec();
    }

    /**
     * Parses on a new thread, so view changes made from here go through the handler.
     */
    private void parseResponse(final JSONObject data) {

       new Thread(new Runnable() {
           @Override
           public void run() {
                try {
                    // Cleared first, so a repeated response replaces the items instead of adding
                    // to them.
                    sleepDayListItems.clear();
                    JSONArray eventsData = data.getJSONArray("eventsData");
                    JSONObject daySummaryObj = data.getJSONObject("daySummaryObj");
                    totalSleepDuration = DateUtils.getHHmm(daySummaryObj.getLong("totalSleepDuration"));
                    // Deep and light totals arrive as strings and are parsed to long. The overall
                    // total is read directly as a long.
                    totalDeepSleepDuration = DateUtils.getHHmm(Long.parseLong(daySummaryObj.getString("totalDeepSleepDuration")));
                    totallightSleepDuration = DateUtils.getHHmm(Long.parseLong(daySummaryObj.getString("totallightSleepDuration")));
                    totalwakeUps = daySummaryObj.getString("totalwakeUps");

                    final int count = eventsData.length();

                    // Posted to the handler because views may only be touched on the main thread.
                    // When there are no events, the label keeps its layout text.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(count > 0){
                                events.setText(count+" Events");
                            }

                        }
                    });


                    // Each event in eventsData becomes one list item.
                    for (int i = 0; i < eventsData.length(); i++) {
                        SleepDayListItem sleepDayListItem = new SleepDayListItem();

                        JSONObject json1 = eventsData.getJSONObject(i);
                        JSONObject categoryObj = json1.getJSONObject("eventSummary");
                        // Begin and end are shown in 12-hour form with AM/PM, built from the event
                        // summary's timestamps.
                        sleepDayListItem.setBeginTime(DateUtils.date(categoryObj.getLong("eventStarttimestamp"), "hh:mm a"));
                        sleepDayListItem.setEndTime(DateUtils.date(categoryObj.getLong("eventEndtimestamp"), "hh:mm a"));
                        long deepsleep = categoryObj.getLong("deepSleepTimestamp");
                        long lightsleep = categoryObj.getLong("lightSleepTimestamp");

                        sleepDayListItem.setDeepSleepDuration(DateUtils.getHHmm(deepsleep));
                        sleepDayListItem.setLightSleepDuration(DateUtils.getHHmm(lightsleep));

                        // The total is only deep plus light; wake-ups add nothing. For example,
                        // deep 5400 and light 3600 give getHHmm(9000).
                        sleepDayListItem.setTotalDuration(DateUtils.getHHmm(deepsleep + lightsleep));

                        List<SleepDayCount.SleepWakeUp> sleepWakeUps = new ArrayList<>();


                        // Despite its name, this list holds every segment kind: type 1 is deep, 0
                        // is light and 2 is awake.
                        List<SleepDayCount.SleepDeep> sleepDeeps = new ArrayList<>();
                        JSONArray eventDetailsObj = json1.getJSONArray("eventDetails");
                        for (int j = 0; j < eventDetailsObj.length(); j++) {


                            JSONObject eventDetailJSONObj = eventDetailsObj.getJSONObject(j);
                            // A detail whose Sleeptype is not deepSleep, lightSleep or wakeUp is
                            // skipped.
                            if (eventDetailJSONObj.getString("Sleeptype").equals("deepSleep")) {
                                String start = DateUtils.dateString(eventDetailJSONObj.getLong("beginSleepTimestamp"),
                                        "yyyy-MM-dd HH:mm:ss");
                                String stop = DateUtils.dateString(eventDetailJSONObj.getLong("endSleepTimestamp"),
                                        "yyyy-MM-dd HH:mm:ss");
                                SleepDayCount sleepDayCount = new SleepDayCount();
                                SleepDayCount.SleepDeep sleepDeep = sleepDayCount.new SleepDeep();
                                sleepDeep.setStartdeepsleep(start);
                                sleepDeep.setStopdeepsleep(stop);
                                sleepDeep.type = 1;// DEEP SLEEP
                                sleepDeeps.add(sleepDeep);
                            } else if (eventDetailJSONObj.getString("Sleeptype").equals("lightSleep")) {
                                String start = DateUtils.dateString(eventDetailJSONObj.getLong("beginSleepTimestamp"),
                                        "yyyy-MM-dd HH:mm:ss");
                                String stop = DateUtils.dateString(eventDetailJSONObj.getLong("endSleepTimestamp"),
                                        "yyyy-MM-dd HH:mm:ss");
                                SleepDayCount sleepDayCount = new SleepDayCount();
                                SleepDayCount.SleepDeep sleepDeep = sleepDayCount.new SleepDeep();
                                sleepDeep.setStartdeepsleep(start);
                                sleepDeep.setStopdeepsleep(stop);
                                sleepDeep.type = 0;// LIGHT SLEEP
                                sleepDeeps.add(sleepDeep);


                            } else if (eventDetailJSONObj.getString("Sleeptype").equals("wakeUp")) {

                                // A wake-up without a non-null begin timestamp is dropped. It is
                                // neither counted nor added as a segment.
                                if (eventDetailJSONObj.has("beginSleepTimestamp") && !eventDetailJSONObj.isNull("beginSleepTimestamp")) {
                                    String wakeuptime = DateUtils.dateString(eventDetailJSONObj.getLong("beginSleepTimestamp"),
                                            "yyyy-MM-dd HH:mm:ss");
                                    SleepDayCount sleepDayCountNew = new SleepDayCount();
                                    SleepDayCount.SleepWakeUp sleepWakeUp = sleepDayCountNew.new SleepWakeUp();
                                    sleepWakeUp.setWakeuptime(wakeuptime);

                                    sleepWakeUps.add(sleepWakeUp);

                                    // a wake-up is stored as a zero-length segment
                                    String start = DateUtils.dateString(eventDetailJSONObj.getLong("beginSleepTimestamp"),
                                            "yyyy-MM-dd HH:mm:ss");
                                    // The same timestamp serves as start and stop, so the awake
                                    // segment has zero length.
                                    String stop = DateUtils.dateString(eventDetailJSONObj.getLong("beginSleepTimestamp"),
                                            "yyyy-MM-dd HH:mm:ss");
                                    SleepDayCount sleepDayCount = new SleepDayCount();
                                    SleepDayCount.SleepDeep sleepDeep = sleepDayCount.new SleepDeep();
                                    sleepDeep.setStartdeepsleep(start);
                                    sleepDeep.setStopdeepsleep(stop);
                                    sleepDeep.type = 2;// Awake
                                    sleepDeeps.add(sleepDeep);

                                }

                            }
                        }
                        // Segments are added in detail order, then sorted by SleepDeep's natural
                        // ordering before the item receives them.
                        Collections.sort(sleepDeeps);
                        sleepDayListItem.setDeepsleep(sleepDeeps);
                        // Counts only the wake-ups kept above, stored as a string; for example, 3
                        // becomes "3".
                        sleepDayListItem.setWakeupCount(Integer.toString(sleepWakeUps.size()));
                        sleepDayListItem.setWakeuptime(sleepWakeUps);
                        // The item is added before start2end is set. The list holds the same
                        // object, so it still sees the values set after this.
                        sleepDayListItems.add(sleepDayListItem);

                        // The full event span, formatted with DateUtils.date as yyyy-MM-dd
                        // HH:mm:ss.
                        String[] start2end = new String[2];
                        start2end[0]=DateUtils.date(categoryObj.getLong("eventStarttimestamp"),
                                "yyyy-MM-dd HH:mm:ss");
                        start2end[1]=DateUtils.date(categoryObj.getLong("eventEndtimestamp"),
                                "yyyy-MM-dd HH:mm:ss");
                        sleepDayListItem.setStart2End(start2end);
                    }
                    // Sent only after every event has parsed. Any JSONException instead sends
                    // 1002, which handleMessage has no case for, so the views stay as they were.
                    handler.sendEmptyMessage(1001);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1002);
                }
            }
        }).start();



    }

    /**
     * Created as the activity is built, on the main thread. Message 1001 is the only one that
     * leads to setAdapter.
     */
    private MyHandler handler = new MyHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                   setAdapter();
                    break;

            }
        }
    };

    /**
     * With items present, it fills the day totals and a new SleepDayListAdapter and shows the
     * header and list. With none, it hides both and shows the no-data text.
     */
    private void setAdapter() {
        if (sleepDayListItems.size() > 0) {
            total_hour.setText(totalSleepDuration);
            // Each total is prefixed with its localized label and a space.
            deep_sleep_hour.setText(getString(R.string.deep_sleep) + " " + totalDeepSleepDuration);
            light_sleep_hour.setText(getString(R.string.light_sleep) + " " + totallightSleepDuration);
            wakeup_time.setText(getString(R.string.wakeup) + " " + totalwakeUps);

            // A new adapter is built from the shared item list on each call.
            SleepDayListAdapter adapter = new SleepDayListAdapter(this,
                    android.R.id.text1, sleepDayListItems);
            sleepDetailsList.setAdapter(adapter);

            expandable_header.setVisibility(View.VISIBLE);
            sleepDetailsList.setVisibility(View.VISIBLE);
            no_data_txt.setVisibility(View.GONE);
        } else {
            expandable_header.setVisibility(View.INVISIBLE);
            sleepDetailsList.setVisibility(View.GONE);
            no_data_txt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy, which the library needs in order to apply its
        // fonts to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * The PHP endpoint URL, built with an empty action. Everything that identifies the request is
     * in the parameters added in callApi.
     */
    private static String getURL() {
        return HttpUtil.getPHPUrlWithAction("");
    }
}
