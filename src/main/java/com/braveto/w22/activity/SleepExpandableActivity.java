/*
 * Shows a weekly sleep report as an expandable list, one group per week and one child per night.
 * onCreate hides the list, shows a progress dialog and calls callAPI. callAPI either calls
 * getUserInfo directly or first runs getUserToken, which stores a token and then calls
 * getUserInfo. getUserInfo builds SleepExpandListAdapterNew from the response and stores
 * weekDaysDatum, which onChildClick later reads to open SleepDayListActivity for a night.
 * ListCallAsyncTask reads a paged weekly report, merges its entries into listHeaderTitle and
 * sleepDetailMaps by week number, then sorts the headers in setAdapter.
 */
package com.braveto.w22.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.fragment.NewSleepData;
import com.braveto.w22.fragment.NewSleepDataHeader;
import com.braveto.w22.fragment.SleepExpandListAdapterNew;
import com.braveto.w22.http.HttpPostClient;
import com.braveto.w22.net.HttpNetworkAccess;
import com.braveto.w22.utils.Constant;
import com.braveto.w22.utils.DateUtils;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.PrefUtilHelper;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.utils.RetroJson;
import com.braveto.w22.utils.RetrofitObject;
import com.braveto.w22.utils.WeekDaysDatum;
import com.braveto.w22.utils.WeeklyData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SleepExpandableActivity extends AppCompatActivity implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, View.OnClickListener {

    private AppCompatTextView txt_backBtn;
    private TextView no_data_txt;
    private ImageView measure_help_back;
    private SleepExpandListAdapterNew expandableListAdapter;
    /**
     * Receives eleven sample strings in onCreate, "30" through "310".
     */
    private Vector<String> wakesleep = new Vector<String>();
    private Vector<String> deepsleep = new Vector<String>();
    private Vector<String> lightsleep = new Vector<String>();
    /**
     * Holds the single sample NewSleepData built in onCreate.
     */
    private Vector<NewSleepData> list = new Vector<NewSleepData>();
    /**
     * Week headers built by ListCallAsyncTask, where entries that match under
     * NewSleepDataHeader.equals are merged into one; setAdapter sorts it by the header's natural
     * order.
     */
    private Vector<NewSleepDataHeader> listHeaderTitle = new Vector<NewSleepDataHeader>();
    private LinkedHashMap<NewSleepDataHeader, Vector<NewSleepData>> map = new LinkedHashMap<NewSleepDataHeader, Vector<NewSleepData>>();
    private ExpandableListView expandableListView;
    private ProgressDialog progressDialog;
    private String response;
    /**
     * Maps a week number to that week's child rows, merged across report entries and kept sorted.
     */
    private LinkedHashMap<Integer, Vector<NewSleepData>> sleepDetailMaps = new LinkedHashMap<Integer, Vector<NewSleepData>>();
    /**
     * Set only in the getUserInfo success callback; onChildClick indexes it, and the list stays
     * hidden until that callback shows it.
     */
    private List<WeekDaysDatum> weekDaysDatum;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.fragment_sleepexpandable);

        // The dialog cannot be dismissed by the user, so each network callback that ends a request
        // must cancel it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.prog_dialog_pls_w8));
        progressDialog.setTitle(getString(R.string.prog_dialog_loading));
        progressDialog.setCancelable(false);

        txt_backBtn = (AppCompatTextView) findViewById(R.id.txt_back2);
        no_data_txt = (TextView) findViewById(R.id.no_data_txt);
        // The empty-data text and the list both start hidden; the getUserInfo callback decides
        // which one becomes visible.
        no_data_txt.setVisibility(View.GONE);
        measure_help_back = (ImageView) findViewById(R.id.img_back);
        txt_backBtn.setOnClickListener(this);
        measure_help_back.setOnClickListener(this);
        expandableListView = (ExpandableListView) findViewById(R.id.sleepexpandableList);
        expandableListView.setOnGroupClickListener(this);
        expandableListView.setOnChildClickListener(this);
        expandableListView.setVisibility(View.GONE);

        // One object is overwritten on each of the 11 passes, so it keeps the monthdate 10 values,
        // e.g. date "Jan 10- Jan 12", and is added to list once after the loop.
        NewSleepData newSleepData = new NewSleepData();

        for (int monthdate = 0; monthdate <= 10; monthdate++) {
            newSleepData.setDate("Jan " + monthdate + "- Jan " + (monthdate + 2));
            newSleepData.setTime1("4 : " + monthdate + "pm");
            newSleepData.setTime2("6 : " + monthdate + "pm");
            newSleepData.setDuration("");
            wakesleep.add("3" + monthdate);
        }
        list.add(newSleepData);

        // Refilled on each of the 4 passes, so it ends with the weekmonth 3 values: "3st April
        // 2018 - 10th April 2018" and "3h 29m".
        NewSleepDataHeader sleepDataHeader = new NewSleepDataHeader();
        for (int weekmonth = 0; weekmonth <= 3; weekmonth++) {
            sleepDataHeader.setWeekSelectionDate(weekmonth + "st April 2018 - " + (weekmonth + 7) + "th April 2018");
            sleepDataHeader.setWeekAvgTime(weekmonth + "h " + (weekmonth + 26) + "m");

        }

        // Shown before the request starts; the callbacks in getUserToken and getUserInfo cancel
        // it.
        progressDialog.show();

        callAPI();

    }

    /**
     * Both branches reach getUserInfo on the success path; the token branch only adds a token
     * request before it.
     */
    private void callAPI() {
        // A helo_dev.txt marker on external storage means a token is fetched first
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/helo_dev.txt");
        if (!file.exists()) {
            getUserInfo();
        } else {
            getUserToken();

        }

    }

    /**
     * Applies the typeface to each id that resolves to a view; ids with no view are skipped, and a
     * view that is not a TextView makes the cast throw ClassCastException.
     */
    public void applyFont(final Typeface typeface, final Integer... ids) {
        for (Integer id : ids) {
            final TextView v = (TextView) findViewById(id);
            if (v != null) {
                v.setTypeface(typeface);
            }
        }
    }

    /**
     * An AsyncTask instance can be executed only once, so each call creates a new task.
     */
    private void getSleepReportListData() {
        ListCallAsyncTask listCallAsyncTask = new ListCallAsyncTask();
        listCallAsyncTask.execute();
    }

    /**
     * Collections.sort requires NewSleepDataHeader to be Comparable; the headers end in that
     * type's natural order.
     */
    private void setAdapter() {

        Collections.sort(listHeaderTitle);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returning false leaves the default behaviour in place, so tapping a group expands or
     * collapses it.
     */
    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {


        return false;
    }

    /**
     * The row is found by child position i1 alone, so child 2 of any group reads
     * weekDaysDatum.get(2); its begin timestamp is narrowed to int and formatted as yyyyMMdd for
     * the next screen.
     */
    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
        String dateInString = DateUtils.date(weekDaysDatum.get(i1).getBeginSleepTimestamp().intValue(), "yyyyMMdd");
        Intent i2 = new Intent(this, SleepDayListActivity.class);
        i2.putExtra("startGroupIndex", dateInString);
        startActivity(i2);
        return false;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Wraps the base context with Calligraphy so the library's font injection applies to views
     * inflated by this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Both back controls close the activity the same way.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.img_back:
                finish();
                break;
            case R.id.txt_back2:
                finish();
                break;
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and show and cancel the dialog;
     * doInBackground does the HTTP request and fills the shared headers and detail map.
     */
    private class ListCallAsyncTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Asks for the first page of at most 10 weekly reports for the stored user id, which
            // is empty if none is saved.
            String userId = PrefUtils.getString(SleepExpandableActivity.this, "User_Info_UserId", "");
            String limit = "10";
            String offset = "0";

            String url = "https://api.example/api/v1/readSleepWeeklyReport?userID=" + userId + "&limit=" + limit + "&offset=" + offset;
            JSONObject jo = JSONHelper.json(HttpPostClient.httpGetSleep(url).response());

            int statusCode = JSONHelper.getInt(jo, "statusCode");

            // Any status other than 200 leaves both collections unchanged, and onPostExecute still
            // runs.
            if (statusCode == 200) {

                JSONArray dataArray = JSONHelper.json(jo, "data");

                Log.i("arrsiz", "" + dataArray.length());

                for (int i = 0; i < dataArray.length(); i++) {

                    // A new header is built for each report entry, then either added or merged
                    // into an existing one below.
                    NewSleepDataHeader sleepDataHeader = new NewSleepDataHeader();

                    try {
                        JSONObject reportObj = dataArray.getJSONObject(i);
                        int weekNum = reportObj.getInt("WeekNumber");

                        sleepDataHeader.setWeekNum(weekNum);
                        String weekHeaderDate = DateUtils.ordinalDateDD(reportObj.getInt("beginSleepTime"));
                        sleepDataHeader.setWeekSelectionDate(weekHeaderDate);
                        // The average arrives as a string and goes through Long.parseLong, so it
                        // must be a plain integer string.
                        long avgDuration = Long.parseLong(reportObj.getString("sleepDuration"));
                        sleepDataHeader.setAvgTime(avgDuration);

                        sleepDataHeader.setBeginSleepTime(reportObj.getLong("beginSleepTime"));

                        /*
                         *  Child entries of this week header
                         */

                        Vector<NewSleepData> childVector = new Vector<NewSleepData>();

                        // Holds the latest endSleepTimestamp among this entry's details; with ends
                        // 100, 250 and 180 it ends as 250, and it stays 0 when there are no
                        // details.
                        long timeStamp = 0;
                        // isNull is true both for a missing key and for a JSON null, and in both
                        // cases the week gets no children from this entry.
                        if (!reportObj.isNull("details")) {
                            JSONArray detailsArray = reportObj.getJSONArray("details");
                            for (int j = 0; j < detailsArray.length(); j++) {

                                JSONObject detailsObj = detailsArray.getJSONObject(j);
                                NewSleepData sleepData = new NewSleepData();
                                // Each night keeps its begin and end both as "hh:mm a" text and as
                                // raw timestamps, and its duration is formatted through
                                // DateUtils.getHHmm.
                                String time1 = DateUtils.date(detailsObj.getLong("beginSleepTimestamp"), "hh:mm a");
                                String time2 = DateUtils.date(detailsObj.getLong("endSleepTimestamp"), "hh:mm a");
                                sleepData.setTime1(time1);
                                sleepData.setTime2(time2);
                                sleepData.setTime1Stamp(detailsObj.getLong("beginSleepTimestamp"));
                                sleepData.setTime2Stamp(detailsObj.getLong("endSleepTimestamp"));
                                sleepData.setDuration(DateUtils.getHHmm(detailsObj.getLong("duration")));

                                String date = DateUtils.ordinalDateEEE(detailsObj.getLong("beginSleepTimestamp"));
                                sleepData.setDate(date);

                                /*
                                 *  Keep the latest endSleepTimestamp within this week.
                                 */


                                long endTimeStamp = detailsObj.getLong("endSleepTimestamp");
                                if (endTimeStamp > timeStamp) {
                                    timeStamp = endTimeStamp;
                                }

                                childVector.add(sleepData);

                            }
                        }

                        // we will check first that if the list already contains that wekHeader then we need to merge the avgDuration and child Index against the header.
                        if (listHeaderTitle.contains(sleepDataHeader)) {
                            int headerIndex = listHeaderTitle.indexOf(sleepDataHeader);

                            NewSleepDataHeader headerData = listHeaderTitle.get(headerIndex);
                            headerData.setAvgTime(sleepDataHeader.getAvgTime() + headerData.getAvgTime());

                            if (sleepDataHeader.getBeginSleepTime() < headerData.getBeginSleepTime()) {
                                headerData.setBeginSleepTime(sleepDataHeader.getBeginSleepTime());
                            }
                            if (timeStamp > headerData.getEndSleepTime()) {
                                headerData.setEndSleepTime(timeStamp);

                            }

                            listHeaderTitle.set(headerIndex, headerData);
                        } else {
                            // A first-seen header takes the latest end time found in its own
                            // details, or 0 if it had none.
                            sleepDataHeader.setEndSleepTime(timeStamp);
                            listHeaderTitle.add(sleepDataHeader);
                        }

                        // Children already stored for the same week number are appended, the whole
                        // set is sorted by NewSleepData's natural order, and the result replaces
                        // the map entry.
                        if (sleepDetailMaps.containsKey(sleepDataHeader.getWeekNum())) {
                            childVector.addAll(sleepDetailMaps.get(sleepDataHeader.getWeekNum()));
                        }
                        Collections.sort(childVector);
                        sleepDetailMaps.put(sleepDataHeader.getWeekNum(), childVector);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                Log.i("test", "" + listHeaderTitle.size());

            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is cancelled before the headers are sorted; both run on the UI thread
            // after the background work ends.
            progressDialog.cancel();
            setAdapter();

        }
    }


    /**
     * Without a network it only cancels the dialog and shows a toast; otherwise the request is
     * queued and its result arrives asynchronously in the callback.
     */
    public void getUserToken() {

        if (HttpNetworkAccess.isNetworkAvailableIntime(this)) {
            try {


                String userID = PrefUtils.getString(SleepExpandableActivity.this, "User_Info_UserId", "");

                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                RetroJson retrofitService = RetrofitObject.getInstance().create(RetroJson.class);

                final Call<JsonObject> getListCall = retrofitService.getToken("demo_user", "PASSWORD_PLACEHOLDER");
                getListCall.enqueue(
                        new Callback<JsonObject>() {
                            @Override
                            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                try {
                                    if (response.isSuccessful()) {

                                        // The Gson body is reparsed as org.json to read the token
                                        // field.
                                        JSONObject jsonObject = new JSONObject(response.body().toString());

                                        // The token is both saved to preferences under "Token" and
                                        // kept in Constant.TOKEN before getUserInfo runs.
                                        PrefUtils.setString(SleepExpandableActivity.this, "Token", jsonObject.getString("token"));

                                        Constant.TOKEN = jsonObject.getString("token");
                                        getUserInfo();

                                    } else {
                                        String error = response.errorBody().toString();
                                        // errorBody().string() reads the error stream, and a body
                                        // that is not JSON throws into the catch below, which
                                        // still cancels the dialog.
                                        JSONObject errResponse = new JSONObject(response.errorBody().string());
                                        Toast.makeText(SleepExpandableActivity.this, errResponse.toString(), Toast.LENGTH_SHORT).show();
                                        progressDialog.cancel();
                                    }
                                } catch (Exception e) {
                                    progressDialog.cancel();
                                    e.printStackTrace();
                                }


                            }

                            @Override
                            public void onFailure(Call<JsonObject> call, Throwable t) {
                                progressDialog.cancel();
                                t.printStackTrace();
                                Toast.makeText(SleepExpandableActivity.this, getResources().getString(R.string.failed), Toast.LENGTH_LONG).show();
                            }
                        }
                );
            } catch (Exception e) {
                Toast.makeText(SleepExpandableActivity.this, e.toString(), Toast.LENGTH_LONG).show();
            }
        } else {
            // Cancelled here so the non-cancellable dialog does not stay on screen when no request
            // is made.
            progressDialog.cancel();
            Toast.makeText(SleepExpandableActivity.this, getResources().getString(R.string.text_toast_loginnocnn), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Requests weekly data for the date range given by the startDate and endDate intent extras,
     * authorised by a bearer token from PrefUtilHelper.
     */
    public void getUserInfo() {

        if (HttpNetworkAccess.isNetworkAvailableIntime(this)) {
            try {
                String userID = PrefUtils.getString(this, "User_Info_UserId", "");

                Log.e("Id-StartMilli-StopMilli", userID + "----" + getIntent().getStringExtra("startDate") + "----" + getIntent().getStringExtra("endDate"));
                RetroJson retrofitService = RetrofitObject.getInstance().create(RetroJson.class);
                // The user id, both intent dates, the fixed "weekly" type and a "Bearer " prefixed
                // token are the request arguments.
                final Call<WeeklyData> getListCall = retrofitService.getWeeklyData(userID, getIntent().getStringExtra("startDate"), getIntent().getStringExtra("endDate"), "weekly", "Bearer " + PrefUtilHelper.getBearerToken(MyApplication.getAppContext()));
                getListCall.enqueue(
                        new Callback<WeeklyData>() {
                            @Override
                            public void onResponse(Call<WeeklyData> call, Response<WeeklyData> response) {
                                // The dialog is closed as soon as any HTTP response arrives,
                                // before the body is parsed.
                                progressDialog.cancel();
                                try {
                                    if (response.isSuccessful()) {
                                        WeeklyData weeklData = response.body();
                                        weekDaysDatum = weeklData.getData().getWeekDaysData();
                                        if (weeklData != null) {

                                            // The adapter gets the week summary object plus the
                                            // per-day list that onChildClick indexes later.
                                            expandableListAdapter = new SleepExpandListAdapterNew(SleepExpandableActivity.this, weeklData.getData().getWeekSummaryObj(), weekDaysDatum);
                                            expandableListView.setAdapter(expandableListAdapter);
                                            expandableListView.setVisibility(View.VISIBLE);
                                            no_data_txt.setVisibility(View.GONE);
                                        } else {
                                            no_data_txt.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        // A non-success response is expected to carry JSON with a
                                        // "uiMessage" field, which is shown as a toast.
                                        JSONObject errResponse = new JSONObject(response.errorBody().string());
                                        Toast.makeText(SleepExpandableActivity.this, errResponse.getString("uiMessage"), Toast.LENGTH_SHORT).show();
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                    no_data_txt.setVisibility(View.VISIBLE);
                                }


                            }

                            @Override
                            public void onFailure(Call<WeeklyData> call, Throwable t) {
                                // A failed call closes the dialog, shows the generic failure text
                                // and the no-data text.
                                progressDialog.cancel();
                                t.printStackTrace();
                                Toast.makeText(SleepExpandableActivity.this, getResources().getString(R.string.failed), Toast.LENGTH_LONG).show();
                                no_data_txt.setVisibility(View.VISIBLE);
                            }
                        }
                );
            } catch (Exception e) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
            }
        } else {
            progressDialog.cancel();
            Toast.makeText(this, getResources().getString(R.string.text_toast_loginnocnn), Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Collects the user id, the startDate and endDate intent extras as group indexes and the
     * "weekly" type as form params, and passes them to RestHelper.postCall from a new background
     * thread.
     */
    private void getDetails() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String user_id = "";

                String userID = PrefUtils.getString(SleepExpandableActivity.this, "User_Info_UserId", "");
                user_id = userID;
                Intent i = getIntent();
                HashMap<String, String> params = new HashMap<String, String>();
                String newDate = i.getStringExtra("startDate");
                params.put("userId", user_id);
                params.put("startGroupIndex", newDate);
                String eDate = i.getStringExtra("endDate");
                params.put("endGroupIndex", eDate);
                params.put("type", "weekly");
                RestHelper.getInstance().postCall(SleepExpandableActivity.this, HttpUtil.getPHPUrlWithAction(""), params);
            }
        }).start();
    }
}
