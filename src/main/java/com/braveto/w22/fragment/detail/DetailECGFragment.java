/*
 * Shows one ECG record. It reads the record's labels from the host activity's intent, asks the
 * server for the record's id, downloads that record's samples as a comma-separated string and
 * plays them back on a DemoView. Network calls run on worker threads and report back through
 * mhandler, which runs on the thread that built the fragment, so all view and toast work happens
 * there. Playback is a second worker that walks the sample list in blocks of five, runs each block
 * through Data_Process and posts it to the handler, which prepends the values to fiveList and
 * redraws. onDestroy sets exit_thread to end that loop.
 */
package com.braveto.w22.fragment.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.activity.Hlep_MyReport_Activity;
import com.braveto.w22.activity.ShareActivity;
import com.braveto.w22.http.HttpServerResponse;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.EcgDetailsModel;
import com.braveto.w22.utils.HttpTask;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.PHPHttpTask;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UserInformationUtils;
import com.braveto.w22.utils.ZipUtil;
import com.braveto.w22.utils.ecgAlgorithm.Data_Process;
import com.braveto.w22.view.DemoView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailECGFragment extends Fragment {
    private TextView ig_share;
    /**
     * Message codes handled by mhandler; the worker threads send these, plus the bare codes 0x03
     * (playback finished) and 0x06 (fetch or sleep failure).
     */
    private static final int GETDATAFROMSERVER = 0x04;
    private static final int NOINTERNETCONN = 0x05;

    private String title;
    private String datadate;
    private String dataday;
    private String datacount;
    private TextView tv_date, tv_up_data, detail_info_tv;
    private DemoView mDemoView;
    /**
     * Sample index reported with each block: i - 5 for the block ending at i, so it tracks how
     * much of ecgdataallList is still left to play.
     */
    private int j1 = 0;
    /**
     * Every filtered value shown so far, newest first; handed whole to DemoView on each redraw and
     * never cleared in this class.
     */
    private ArrayList<Float> fiveList = new ArrayList<>();
    /**
     * Parsed samples, reversed after parsing so that the playback loop, which walks from the end,
     * meets them in the order they were received.
     */
    ArrayList<Float> ecgdataallList = new ArrayList<>();
    ArrayList<Float> ecgdataallList2 = new ArrayList<>();//处理后的
    /**
     * Raw five-sample blocks in the order the playback loop prepends them; listToEcgAlg2 reads
     * only the first five entries, which are the newest block.
     */
    ArrayList<Float> ecgListTemp = new ArrayList<>();
    private Gson gson;
    private static final int GETDATACOMPLETE = 0x02;

    private View view;
    private Data_Process data_process;

    private boolean exit_thread = false;
    /**
     * Static, so the block counter passed to Wave_Show keeps counting across fragment instances in
     * the same process.
     */
    private static int time_ecgAlg = 0;
    private String measureDate;

    private Thread mThread;

    /**
     * Pause after each five-sample block: 5 samples per 20 ms plays about 250 samples per second.
     */
    private long threadSleepTime = 20;
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * the fragment; the worker threads post here so that views are touched only on that thread.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GETDATACOMPLETE:
                    // Each value goes to the front, so a block is reversed on arrival: with
                    // fiveList [9] and tempArray {1,2,3,4,5} the list becomes [5,4,3,2,1,9].
                    j1 = msg.arg1;
                    int[] tempArray = (int[]) msg.obj;
                    if (tempArray != null) {
                        for (int i = 0; i < tempArray.length; i++) {
                            if (fiveList.size() == 0) {
                                fiveList.add((float) tempArray[i]);
                            } else {
                                fiveList.add(0, (float) tempArray[i]);
                            }
                        }
                    }
                    // isAdded keeps redraws from reaching the view after the fragment is detached.
                    if (isAdded())
                        mDemoView.setData(fiveList, 600);
                    break;
                // Sent by the playback loop once j1 drops to 4 or below.
                case 0x03:
                    if (isAdded())
                        UIToastUtil.setToast(getActivity(), getResources().getString(R.string.ecg_movie_close));
                case GETDATAFROMSERVER:
                    // obj holds the downloaded sample string; showUI parses it and starts
                    // playback.
                    String response = (String) msg.obj;
                    showUI(response);
                    break;
                case NOINTERNETCONN:
                    if (isAdded())
                        UIToastUtil.setToast(getActivity(), getResources().getString(R.string.text_toast_loginnocnn));
                    break;
                // Sent as the bare code 6 by the download and playback threads.
                case 0x06:// get data exception
                    if (isAdded())
                        UIToastUtil.setToast(getActivity(), "Exception in getting data from server");

                    break;
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Data_Process and Gson must exist before getData runs, because the network callbacks and
        // playback use them.
        view = inflater.inflate(R.layout.detail_ecg_fragment_new, container, false);
        data_process = new Data_Process();
        gson = new Gson();
        initView(view);
        getData();
        return view;
    }

    private void initView(View v) {
        tv_date = (TextView) v.findViewById(R.id.tv_ecg_day_detail_titledate);
        tv_up_data = (TextView) v.findViewById(R.id.tv_ecg_day__detail_up_data);
        detail_info_tv = (TextView) v.findViewById(R.id.detail_info_tv);
        mDemoView = (DemoView) v.findViewById(R.id.ecgall_playview);
        mDemoView.setGridSize(6, 6, 40, 50);
        detail_info_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Hlep_MyReport_Activity.class);
                intent.putExtra("help_flag", 2);// ECG help_flag=2
                startActivity(intent);
            }
        });
        ig_share = (TextView) v.findViewById(R.id.tv_ecg_day_detail_share);
        ig_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ShareActivity.class);
                intent.putExtra("flag", 2);
                intent.putExtra("data", datacount);
                intent.putExtra("date", datadate);
                // Started through the activity, so the result goes to the activity's
                // onActivityResult with request code 2, not to this fragment.
                getActivity().startActivityForResult(intent, 2);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checked by the playback loop once per block, so playback stops within one sleep
        // interval; the network threads do not check it.
        exit_thread = true;
    }

    /**
     * Reads the record's extras from the host activity's intent and starts two separate requests:
     * the PHP task that resolves the record id and leads to the sample download, and
     * getDataFromNet's list query.
     */
    private void getData() {
        Intent intent = getActivity().getIntent();
        title = intent.getStringExtra("title");
        datacount = intent.getStringExtra("data");
        datadate = intent.getStringExtra("date");
        dataday = intent.getStringExtra("dateday");
        measureDate = intent.getStringExtra("measureDate");
        // Defaults to 0 when the extra is absent; it is sent as the timestamp key that picks the
        // record.
        long timeStamp = intent.getLongExtra("timeStamp", 0);

        String url = HttpUtil.getPHPUrlWithAction("");
        HttpTask task = new PHPHttpTask(getActivity(), url, new HttpTask.IHTTP() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onResults(HttpServerResponse response) {
                // Only a reply with no transport error and a statusCode of 200 leads on to the
                // download; any other reply, or any exception while reading it, is dropped without
                // notice.
                if (response.hasError() == false) {
                    JSONObject stateJson = JSONHelper.json(response.response());
                    try {
                        int code = JSONHelper.getInt(stateJson, "statusCode");
                        if (code == HttpURLConnection.HTTP_OK) {
                            JSONObject data = stateJson.getJSONObject("data");
                            long ecgId = JSONHelper.getLong(data, "id");
                            getECGDataFromServer(ecgId);
                        }
                    } catch (Exception e) {
                    }
                }

            }
        });
        task.add("userId", UserInformationUtils.getUserIDLocal(MyApplication.getInstance()));
        task.add("timestamp", timeStamp);
        task.stat();

        tv_date.setText(datadate + "");
        tv_up_data.setText(datacount + "");
        // datadate must be at least 11 characters long, or substring throws
        // StringIndexOutOfBoundsException before getDataFromNet is reached.
        Log.i("substring---------", datadate.substring(9, 11) + "");
        Log.i("datacount---------", datacount + "");

        if ("Normal".equals(datacount)) {

        } else if ("Abnormal".equals(datacount)) {
        }
        getDataFromNet();
    }

    /**
     * Downloads the sample string for ecgId on a new thread and forwards it to mhandler as
     * GETDATAFROMSERVER.
     */
    private void getECGDataFromServer(final long ecgId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String getDataForWifiServer;
                // Both sides are the same literal, so this branch is the one that runs.
                if ("php".equals("php")) {
                    Map<String, String> ecgdatamodel = new HashMap<String, String>();
                    ecgdatamodel.put("userId", Integer.toString(GlobalData.USER_ID));
                    ecgdatamodel.put("ecgId", Long.toString(ecgId));
                    // Every "null" substring is removed from the reply before it is queued, so
                    // that the string can be split into numbers.
                    getDataForWifiServer = RestHelper.getInstance()
                            .postCallWithHeader(getActivity(), HttpUtil.getPHPUrlWithAction(""), ecgdatamodel, RestHelper.getInstance().getHeaders()).replace("null", "");
                } else {
                    getDataForWifiServer = HttpUrlRequest.getInstance().ecgDataYSFromServer(getActivity(), Long.toString(ecgId), Integer.toString(GlobalData.USER_ID), "/ecg/ecgVedioDownload.action");
                }
                if ("php".equals("php")) {
                    Message msg = new Message();
                    msg.what = GETDATAFROMSERVER;
                    msg.obj = getDataForWifiServer;
                    mhandler.sendMessage(msg);
                } else if ("php".equals("jav")) {
                    if (getDataForWifiServer != null) {
                        try {
                            String getDataForWifiServerNew = ZipUtil.uncompress(getDataForWifiServer);
                            Message msg = new Message();
                            msg.what = GETDATAFROMSERVER;
                            msg.obj = getDataForWifiServerNew;
                            mhandler.sendMessage(msg);
                        } catch (IOException e) {
                            e.printStackTrace();
                            mhandler.sendEmptyMessage(6);
                        }
                    } else {
                        mhandler.sendEmptyMessage(6);
                    }
                }
            }
        }).start();
    }

    /**
     * Queries the record list on a worker thread, sends the device time zone as headers, and hands
     * the reply to parseJson on that same thread.
     */
    private void getDataFromNet() {
        if ("php".equals("php")) {
            try {
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
                        TimeZone tz = TimeZone.getDefault();
                        // getRawOffset and getDSTSavings are in milliseconds; for example, a zone
                        // one hour ahead with one-hour summer time gives 3600000 for both, and
                        // each is sent as a decimal string.
                        long timezoneoffset = tz.getRawOffset();
                        long dstValue = tz.getDSTSavings();
                        // The three keys are listed with the values userId, "1" and "0".
                        Map<String, String> params = NetWorkAccessTools.getParameterMap(new String[]{"userId", "pageSize", "pageNumber"}, userId + "", "1", "0");
                        Map<String, String> headers = NetWorkAccessTools.getParameterMap(new String[]{"time-zone", "time-dst"}, String.valueOf(timezoneoffset), String.valueOf(dstValue));
                        String response = RestHelper.getInstance().postCallWithHeader(getActivity(), HttpUtil.getPHPUrlWithAction(""), params, headers);
                        parseJson(response);
                    }
                });
                t.start();
            } catch (Exception e) {
            }
        } else {
            String content = HttpUrlRequest.getInstance().getEcgWeekData1(getActivity(), "", "0", "findEcgInfosOfPage.action");
            parseJson(content);
        }

    }

    /**
     * Parses the comma-separated samples into ecgdataallList and starts the playback thread; a
     * null string does nothing.
     */
    private void showUI(String getDataForWifiServerNew) {
        if (getDataForWifiServerNew != null) {
            String[] strings = getDataForWifiServerNew.split(",");
            for (int i = 0; i < strings.length; i++) {
                // Empty fields and literal null fields are skipped, and so are fragments that
                // still fail Float.parseFloat after "null" is removed, so one bad field never
                // stops parsing.
                if ("null".equals(strings[i]) || "".equals(strings[i])) {
                    continue;
                }
                strings[i] = strings[i].replace("null", "");
                try {
                    float a = Float.parseFloat(strings[i]);
                    ecgdataallList.add(a);
                } catch (Exception e) {
                    continue;
                }
            }
            // After reversal the first parsed sample sits at the end, where the loop below starts.
            Collections.reverse(ecgdataallList);
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    exit_thread = false;
                    // Steps back five at a time while at least five entries remain at or below i.
                    // With 12 samples, i is 11 and then 6, covering indices 11..7 and 6..2, so
                    // indices 0 and 1 (the last two parsed samples) are never played.
                    for (int i = ecgdataallList.size() - 1; i >= 4; i -= 5) {
                        if (exit_thread) {
                            break;
                        }
                        j1 = i - 5;
                        Log.i("sqs", "j1 = " + j1);
                        // Prepending in this order leaves ecgListTemp starting with get(i-4)
                        // through get(i), which is the block listToEcgAlg2 reads.
                        ecgListTemp.add(0, ecgdataallList.get(i));
                        ecgListTemp.add(0, ecgdataallList.get(i - 1));
                        ecgListTemp.add(0, ecgdataallList.get(i - 2));
                        ecgListTemp.add(0, ecgdataallList.get(i - 3));
                        ecgListTemp.add(0, ecgdataallList.get(i - 4));
                        int[] data = listToEcgAlg2();
                        Message msg = new Message();
                        msg.what = GETDATACOMPLETE;
                        msg.arg1 = j1;
                        msg.obj = data;
                        mhandler.sendMessage(msg);
                        // An interrupt here only sends the error toast; the loop carries on with
                        // the next block.
                        try {
                            Thread.sleep(threadSleepTime);
                        } catch (InterruptedException e) {
                            mhandler.sendEmptyMessage(6);
                        }
                        // With 12 samples, j1 is 6 and then 1, so the playback-finished toast is
                        // sent after the second block.
                        if (j1 <= 4) {
                            mhandler.sendEmptyMessage(0x03);
                        }
                    }
                }
            });
            mThread.start();
        }
    }

    /**
     * Parses the time in the default time zone and returns whole seconds since the epoch, or 0 if
     * parsing fails.
     */
    private long getTimestamp(String time1) {
        DateFormat sdr = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        long time = 0;
        try {
            time = sdr.parse(time1).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Runs one five-sample block through Data_Process: filters, then Hpass_Filter, then Wave_Show
     * with the running block count. It returns null only when ecgListTemp is empty.
     */
    private int[] listToEcgAlg2() {
        int[] pdata = new int[5];
        int[] data = null;
        if (ecgListTemp != null && ecgListTemp.size() != 0) {
            time_ecgAlg++;
            Log.d("sqs", "time ==== " + time_ecgAlg);
            for (int i = 0; i < 5; i++) {
                // The cast truncates toward zero, so 12.7 becomes 12 and -3.9 becomes -3.
                pdata[i] = (int) ecgListTemp.get(i).floatValue();
            }
            int[] filters = data_process.filters(5, pdata);
            int[] hpass_Filter = data_process.Hpass_Filter(5, filters);
            Log.d("sqs", "hpass_Filter" + hpass_Filter[2]);
            data = data_process.Wave_Show(5, hpass_Filter, time_ecgAlg);
            Log.d("sqs", "wave_Show" + data[2]);
            for (int i = 0; i < 5; i++) {
                // The filtered output is also kept newest first in ecgdataallList2.
                ecgdataallList2.add(0, (float) data[i]);
            }
        }
        return data;
    }

    /**
     * Looks for the list entry whose measure time equals measureDate; this runs on
     * getDataFromNet's worker thread.
     */
    private void parseJson(String content) {
        if (measureDate == null) // the home list (MainContentFragment) puts no measureDate
            return;
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long measuring_time;
            // measureDate must match yyyy-MM-dd HH:mm:ss on the 24-hour clock; it is read in the
            // default time zone, giving epoch milliseconds.
            measuring_time = sdf1.parse(measureDate).getTime();
            try {
                JSONObject jsonObject = new JSONObject(content);
                JSONArray jsonArray = jsonObject.getJSONArray("info");
                List<EcgDetailsModel> ecgList = gson.fromJson(jsonArray.toString(), new TypeToken<List<EcgDetailsModel>>() {
                }.getType());
                // A probe model that carries only the timestamp; contains and indexOf find a match
                // through EcgDetailsModel.equals.
                EcgDetailsModel model = new EcgDetailsModel();
                model.setMeasureTimestamp(measuring_time);
                if (ecgList.contains(model)) {
                    Long id = ecgList.get(ecgList.indexOf(model)).getId();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (ParseException e) {
            e.printStackTrace();
            MyApplication.getInstance().showToast("Exception " + e.toString());
        }
    }
}
