/*
 * Loads one stored ECG recording and animates it on a DemoView in blocks of five samples. getData
 * takes the newest ECG record for the user from the local database, then either reads the matching
 * cached text file or asks the server for the recording id by timestamp and then for its samples.
 * Each successful path posts the comma-separated text to mhandler. showUI parses that text and
 * starts a worker thread that filters each five-sample block through Data_Process and posts it
 * back. The handler prepends each block to fiveList, redraws, and shows the replay button near the
 * end.
 */
package com.braveto.w22.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.http.HttpServerResponse;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.HttpTask;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.PHPHttpTask;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UserInformationUtils;
import com.braveto.w22.utils.ZipUtil;
import com.braveto.w22.utils.ecgAlgorithm.Data_Process;
import com.braveto.w22.view.DemoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DashboardECGPlay extends Fragment {


    DemoView demoView;

    private static final int GETDATAFROMSERVER = 4;
    AppCompatTextView tvEcgDate;
    private static final int NOINTERNETCONN = 5;

    private Data_Process data_process;

    private AppCompatImageView replay;
    /**
     * Static, so this block counter passed to Wave_Show is shared by every instance and is never
     * reset by resetEcgView.
     */
    private static int time_ecgAlg = 0;

    /**
     * After showUI this holds the samples in reverse of the text order, so the worker can walk it
     * from the highest index down and still read them in text order.
     */
    ArrayList<Float> ecgdataallList = new ArrayList<>();
    ArrayList<Float> ecgdataallList2 = new ArrayList<>();
    ArrayList<Float> ecgListTemp = new ArrayList<>();
    File ecgFile = null;
    private String ecgStr;
    private int index = 0;
    private Thread mThread;
    /**
     * Everything drawn so far; it grows by five values per block and only resetEcgView empties it.
     */
    private ArrayList<Float> fiveList = new ArrayList<>();
    private boolean exit_thread = false;
    /**
     * Pause after each block: 5 samples per 20 ms is about 250 samples per second, plus processing
     * time.
     */
    private long threadSleepTime = 20l;
    private String vij_tag="VIJAY_TAG";
    private String lastMeasureDate = "";
    /**
     * Set before loading starts and never cleared here, so only the first getData call that finds
     * a record starts playback.
     */
    private boolean isPlayed = false;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment; background threads post here so views are touched only on that thread.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 2:
                    index = msg.arg1;
                    int[] b = (int[]) msg.obj;
                    if (b != null) {
                        for (int i = 0; i < b.length; i++) {
                            // Both branches insert at position 0 when the list is empty, so a
                            // block [b0..b4] ends up as b4, b3, b2, b1, b0 ahead of all earlier
                            // blocks.
                            if (fiveList.size() == 0) {
                                fiveList.add(Float.valueOf(b[i]));
                            } else {
                                fiveList.add(0, Float.valueOf(b[i]));
                            }

                        }
                    }
                    demoView.setData(fiveList, 600);
                    break;
                case 3:
                    // The worker can post this after the fragment was removed, so the button is
                    // touched only while the fragment is added.
                    if(isAdded()) {
                        replay.setVisibility(View.VISIBLE);
                    }
                    break;
                case GETDATAFROMSERVER:
                    String tempStr = (String) msg.obj;
                    // Only non-empty text replaces ecgStr, so replay keeps the last usable
                    // recording; showUI still runs and returns at once on null.
                    if (tempStr != null && tempStr.length() > 0) {
                        ecgStr = tempStr;
                    }


                    showUI(tempStr);
                    break;

                case NOINTERNETCONN:
                    UIToastUtil.setToast(getActivity(), getResources().getString(R.string.text_toast_loginnocnn));

                    break;

                // Posted by the playback loop when its sleep is interrupted; the loop then carries
                // on with the next block.
                case 6:
                    UIToastUtil.setToast(getActivity(),  "Exception in getting data from server");
                    break;
            }

        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = null;

        //Inflating different layouts on Main screen and fragment screen

        if (getParentFragment() instanceof NewMainContentFramgment) {
            v = inflater.inflate(R.layout.card_ecg3, container, false);

        } else {
            v = inflater.inflate(R.layout.card_ecg, container, false);

        }
        data_process = new Data_Process();
        initView(v);
        return v;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onStart() {
        super.onStart();

        Log.i(vij_tag, "DASH onStart");

    }


    @Override
    public void onResume() {
        super.onResume();
        Log.i(vij_tag, "DASH onResume");

    }

    public void getData() {
        if (!isAdded()) {
            //If the fragment is not added
            return;
        }
        if (isPlayed) {
            return;
        }
        DBManager db = new DBManager(getActivity().getApplicationContext());
        // Only the first returned record is used; nothing happens if the list is empty or its
        // measureData is null.
        List<Person> listData = db.queryFromOneType(GlobalData.USER_ID + "", "ECG", 0);
        if (listData != null && listData.size() > 0) {
            if (listData.get(0).measureData != null) {

                isPlayed = true;
                String ecgData = listData.get(0).measureData;
                String timestamp = listData.get(0).measuredate;
                lastMeasureDate = timestamp;
                Log.i(vij_tag, "ecg date " + ecgData);
                // checkEcgFileExist also assigns ecgFile, which playFromFile reads, so this check
                // must come first.
                if (checkEcgFileExist(timestamp)) {
                    playFromFile();

                } else {

                    getEcgPlay(timestamp);

                }
            }
        }


    }

    /**
     * Reads the cached file on a new thread and posts it as the same code-4 message the server
     * path sends. Each byte becomes one char, so the file is read as single-byte text. An
     * exception is only printed, so nothing plays.
     */
    private void playFromFile() {

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                FileInputStream fis;
                try {
                    fis = new FileInputStream(ecgFile);
                    StringBuffer sb = new StringBuffer();
                    int ch;
                    while ((ch = fis.read()) != -1) {
                        sb.append((char) ch);
                    }
                    Message msg = new Message();
                    msg.what = GETDATAFROMSERVER;
                    msg.obj = new String(sb);
                    mhandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });

        thread.start();


    }

    /**
     * Points ecgFile at ECGData/a<timestamp>.txt under external storage, keeping it as a side
     * effect, and reports whether the file exists.
     */
    private boolean checkEcgFileExist(String timestamp) {
        String strPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File myFilepath = null;
        String filepath = strPath + "/ECGData";
        myFilepath = new File(filepath);
        ecgFile = new File(filepath, "a" + timestamp + ".txt");

        if (ecgFile.exists()) {

            return true;
        }

        return false;

    }

    private void initView(View v) {
        tvEcgDate = (AppCompatTextView) v.findViewById(R.id.tvEcgDate);
        demoView = (DemoView) v.findViewById(R.id.demoEcg);

        replay = (AppCompatImageView) v.findViewById(R.id.replay);
        replay.setVisibility(View.INVISIBLE);
        // The lists are cleared first because showUI appends to ecgdataallList; otherwise the old
        // samples would be played again before the stored ones.
        replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetEcgView();
                showUI(ecgStr);
                replay.setVisibility(View.INVISIBLE);

            }
        });
    }

    /**
     * Goes straight to the server, bypassing the isPlayed guard and the file cache;
     * lastMeasureDate is not updated here.
     */
    public void setTimestampandUserId(String timestamp) {

        getEcgPlay(timestamp);

    }


    /**
     * First of two requests: sends userId and the timestamp in epoch seconds; on success it reads
     * data.id and starts getECGDataFromServer.
     */
    private void getEcgPlay(String timestamp) {
        String fun = "";
        String url = HttpUtil.getPHPUrlWithAction(fun);
        HttpTask task = new PHPHttpTask(getActivity(), url, new HttpTask.IHTTP() {

            @Override
            public void onResults(HttpServerResponse respon) {
                // Only an error-free response with statusCode 200 goes on; other codes and JSON
                // errors end here silently, and nothing is played.
                if (!respon.hasError()) {

                    JSONObject jobj = JSONHelper.json(respon.response());
                    try {
                        int status_Code = JSONHelper.getInt(jobj, "statusCode");
                        if (status_Code == 200) {
                            JSONObject dataObj = jobj.getJSONObject("data");
                            long idRecievedOnUpload = JSONHelper.getLong(dataObj, "id");
                            getECGDataFromServer(idRecievedOnUpload);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onPreExecute() {

            }
        });


        task.add("userId", UserInformationUtils.getUserIDLocal(MyApplication.getInstance()));


        task.add("timestamp", getTimestamp(timestamp));

        task.stat();
    }


    /**
     * Parses in the default time zone and divides the epoch milliseconds by 1000, dropping the
     * remainder: 1,500,000,000,999 ms gives 1,500,000,000. Returns 0 on a ParseException.
     */
    private long getTimestamp(String timestampWithDate) {

        SimpleDateFormat yyyyMMdd_HHmmssFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Date date = null;
        long unixTime = 0;
        try {
            date = yyyyMMdd_HHmmssFormat.parse(timestampWithDate);
            unixTime = date.getTime();
            unixTime = unixTime / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return unixTime;
    }


    private void getECGDataFromServer(final long ecgId) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                String response = "";

                if ("php".equals("php")) {
                    HashMap<String, String> parameters = new HashMap<>();
                    parameters.put("userId", Integer.toString(GlobalData.USER_ID));
                    parameters.put("ecgId", Long.toString(ecgId));

                    // This request uses GlobalData.USER_ID, while getEcgPlay sends the id from
                    // UserInformationUtils.
                    response = RestHelper.getInstance().postCallWithHeader(getActivity(), HttpUtil.getPHPUrlWithAction(""), parameters, RestHelper.getInstance().getHeaders());

                    // Removes every "null" substring, so "1,null2,null" becomes "1,2,"; showUI
                    // then skips the empty token.
                    response = response.replace("null", "");
                } else {

                    response = HttpUrlRequest.getInstance().ecgDataYSFromServer(getActivity(), Long.toString(ecgId),
                            Integer.toString(GlobalData.USER_ID), "/ecg/ecgVedioDownload.action");

                }

                if ("php".equals("php")) {

                    Message msg = new Message();
                    msg.what = GETDATAFROMSERVER;
                    msg.obj = response;
                    mhandler.sendMessage(msg);


                } else if ("php".equals("jav")) {
                    if (response != null) {
                        try {
                            String unzipReuslt = ZipUtil.uncompress(response);
                            Message msg = new Message();
                            msg.what = GETDATAFROMSERVER;
                            msg.obj = unzipReuslt;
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
        });
        thread.start();


    }

    /**
     * Appends the parsed samples to ecgdataallList without clearing it, then starts one playback
     * thread. Replay calls resetEcgView first.
     */
    private void showUI(String ecgDataStringEcg) {

        if (ecgDataStringEcg != null) {

            replay.setVisibility(View.INVISIBLE);
            tvEcgDate.setText(lastMeasureDate);
            String[] ecgarray = ecgDataStringEcg.split(",");


            for (int i = 0; i < ecgarray.length; i++) {
                // Tokens equal to "null" or empty are skipped. Others lose any "null" substring,
                // and tokens that still fail to parse are dropped. For example, "3.5,null,,7"
                // yields 3.5 and 7.
                if (!"null".equals(ecgarray[i]) && !"".equals(ecgarray[i])) {
                    try {
                        ecgarray[i] = ecgarray[i].replace("null", "");

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        continue;
                    }


                    try {
                        float ff = Float.parseFloat(ecgarray[i]);
                        ecgdataallList.add(ff);
                    } catch (Exception ne) {
                    }
                }
            }

            // For the samples [3.5, 7, 9] the list becomes [9, 7, 3.5], so the loop starts at
            // index 2 with 3.5, the first sample in the text.
            Collections.reverse(ecgdataallList);


            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    exit_thread = false;
                    //start of for
                    for (int i = ecgdataallList.size() - 1; (i >= 4) && (exit_thread == false); i = i - 5) {
                        index = (i - 5);
                        // After these inserts, ecgListTemp[0..4] holds samples i-4 down to i,
                        // which is this block in reverse text order, ahead of all earlier blocks.
                        ecgListTemp.add(0, ecgdataallList.get(i));
                        ecgListTemp.add(0, ecgdataallList.get(i - 1));
                        ecgListTemp.add(0, ecgdataallList.get(i - 2));
                        ecgListTemp.add(0, ecgdataallList.get(i - 3));
                        ecgListTemp.add(0, ecgdataallList.get(i - 4));
                        int[] b = listToEcgAlg2();
                        Message msg = new Message();
                        msg.what = 2;
                        msg.arg1 = index;
                        msg.obj = b;

                        mhandler.sendMessage(msg);
                        try {
                            Thread.sleep(threadSleepTime);
                        } catch (InterruptedException e) {
                            mhandler.sendEmptyMessage(6);

                        }
                        // index is i-5, so this fires for a block that starts with fewer than ten
                        // unread samples. With 10 samples it fires twice (index 4 and -1); with 12
                        // samples it fires once (index 1).
                        if (index <= 4) {

                            mhandler.sendEmptyMessage(3);
                        }


                    }//end of for
                }
            });
            mThread.start();
        }

    }


    /**
     * The playback loop sees this flag before its next block; the thread is neither interrupted
     * nor joined.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        exit_thread = true;
    }

    /**
     * Takes the newest raw block at ecgListTemp[0..4] and runs it through filters, Hpass_Filter
     * and Wave_Show in that order, each with a count of 5. It records the output in
     * ecgdataallList2 and returns it. Returns null when ecgListTemp is empty; the loop adds five
     * values just before each call.
     */
    private int[] listToEcgAlg2() {
        int[] b = new int[5];
        if (ecgListTemp == null || ecgListTemp.size() == 0) {
            b = null;
        } else {

            time_ecgAlg++;

            for (int i = 0; i < 5; i++) {
                // The cast truncates toward zero: 12.7 becomes 12 and -3.9 becomes -3.
                b[i] = (int) (ecgListTemp.get(i) + 0);
            }

            b = data_process.filters(5, b);
            b = data_process.Hpass_Filter(5, b);
            b = data_process.Wave_Show(5, b, time_ecgAlg);

            for (int i = 0; i < 5; i++) {
                ecgdataallList2.add(0, Float.valueOf(b[i]));
            }
        }
        return b;

    }

    /**
     * Empties every sample list and redraws with the empty fiveList; a running playback thread is
     * not stopped.
     */
    public void resetEcgView() {
        fiveList.clear();
        ecgdataallList.clear();
        ecgdataallList2.clear();
        ecgListTemp.clear();
        demoView.setData(fiveList, 600);
    }
}
