/*
 * Shows a live pulse-wave (PPG) trace and a signal-quality indicator, fed by Bluetooth service
 * broadcasts. A receiver registered in onCreate parses each pulse-wave or oxygen-wave string into
 * five integer samples. It runs them through the Data_Process_ppg filter chain into a display
 * buffer that DemoView draws, and appends them to a comma-separated record that getPpgArrayString
 * returns. Quality codes arrive separately and are only shown when updatePPGArrow is called. A
 * 40-second countdown, started by startTimer or resetData, checks about every 3 seconds that fresh
 * wave data came in, and tells the parent fragment, which has to implement PpgTimerInteractor,
 * when none did.
 */
package com.braveto.w22.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.utils.FontHelper;
import com.braveto.w22.utils.HexUtil;
import com.braveto.w22.utils.PpgTimerInteractor;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.ecgAlgorithm.Data_Process_ppg;
import com.braveto.w22.view.DemoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A simple {@link Fragment} subclass.
 */
public class PpgViewFragment extends Fragment {
    /**
     * Packet counter passed to Wave_Show. It is static, so every instance shares it, and it keeps
     * counting across resetData and new fragments.
     */
    private static int timePpg;

    DemoView dv_measureBp;

    /**
     * Raw samples, newest first. Each packet inserts its five values at index 0, so the packet's
     * last field ends up at index 0.
     */
    private ArrayList<Float> pwdataAllList = new ArrayList<Float>();
    /**
     * One comma-separated line per packet, newest at index 0; only index 0 is read after each
     * insert.
     */
    private List<String> pwDataSaveStr = new ArrayList<String>();
    /**
     * Filtered samples from listToAlgOfPPG, newest first; this is the list DemoView draws.
     */
    private ArrayList<Float> pwdataAllList2 = new ArrayList<>();
    private Data_Process_ppg data_process_ppg;
    /**
     * Every packet's line appended in arrival order, e.g. packets 1,2,3,4,5 and 6,7,8,9,10 give
     * "1,2,3,4,5,6,7,8,9,10,". It is null until the first packet and again after resetData.
     */
    private String dataStrArray2 = null;
    private AppCompatImageView poor_indicator, medium_indicator, good_indicator;
    /**
     * Quality codes in arrival order; only the last one is ever shown.
     */
    private Vector<Integer> ppgQualityList = new Vector<>();
    private TextView txtDate;
    /**
     * Latest raw string of each wave kind since the last timer check; an empty value means none
     * arrived.
     */
    private String pw_cp = "";
    private String pw_oxy = "";
    private AppCompatTextView txtTipsDetail,txtTips,txtBpLegalDisclaimer;
    private CountDownTimer countDownTimer;
    /**
     * Countdown length and tick spacing in milliseconds: 40 s, with a tick about every 3 s.
     */
    private final long countTime=40000;
    private final long intervalime=3000;
    /**
     * Selects which of pw_oxy and pw_cp the timer check reads; set by startTimer.
     */
    private boolean isOxy = false;

    private Handler ppgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && pwdataAllList2.size() != 0 && pwdataAllList2 != null) {
                Log.v("ppg_data", "handleMessage " + Thread.currentThread().getId() + "   "
                        + pwdataAllList2.size());
                dv_measureBp.setData(pwdataAllList2, 600);
            }
        }
    };

    public PpgViewFragment() {
    }

    /**
     * Receiver to get live wave data
     */
    private final BroadcastReceiver PpgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_PW".equals(action)) {
                String veinOxyPwData = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_PW");
                // Kept for checkPWEmpty, which clears it on each tick that finds data.
                pw_cp = veinOxyPwData;

                parsePPGData(veinOxyPwData);
            } else if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_OXYGEN_PPG_QUALITY".equals(action)) {
                // -1 is the default when the extra is missing, so such broadcasts are ignored.
                int ppg_quality = intent.getIntExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_OXYGEN_PPG_QUALITY", -1);
                if (ppg_quality != -1) {
                    // The list is nulled in onDestroy; after that, quality readings
                    // are dropped.
                    if (ppgQualityList != null) {
                        Log.d("PPGView-Quality", String.valueOf(ppg_quality));
                        ppgQualityList.add(ppg_quality);
                    }
                }


            } else if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_OXYGEN_PPG_WAVE".equals(action)) {
                String wave = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_OXYGEN_PPG_WAVE");
                // Same timer bookkeeping as the pulse-wave branch, but the string is padded before
                // parsing.
                pw_oxy = wave;

                parseNewOxygenPPGData(wave);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so broadcasts arrive between those two
        // calls, not only while the fragment is visible.
        getActivity().registerReceiver(PpgReceiver, getIntentFilters());

        // Created but not started; startTimer or resetData starts it.
        countDownTimer=new CountDownTimer(countTime,intervalime) {
            @Override
            public void onTick(long millisUntilFinished) {
                int time= (int) (millisUntilFinished/1000);
               // The first tick comes right at start with just under 40000 ms left, giving 39. It
               // is skipped so the device has one interval to send data; later ticks, at about 36,
               // 33, 30 and so on, each run the check.
               if(time!=39) checkPWEmpty();
            }

            @Override
            public void onFinish() {

            }
        };
    }

    /**
     * If no string of the selected kind arrived since the previous tick, reports to the parent and
     * stops the countdown. Otherwise it clears both strings, so the next tick needs new data. The
     * parent must implement PpgTimerInteractor or the cast throws ClassCastException.
     */
    private void checkPWEmpty()
    {
        String pw="";
        pw=isOxy?pw_oxy:pw_cp;
        if(pw.equals(""))
        {
            ((PpgTimerInteractor) getParentFragment()).onPpgNotreceived();
            countDownTimer.cancel();
        }
        else
        {
            pw_oxy="";
            pw_cp="";
        }
    }


    private IntentFilter getIntentFilters() {
        // Quality broadcasts are always received, but only one wave action is registered, chosen
        // by GlobalData.IS_OXYGEN_MEASURE, so only one of the two parsers ever runs.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_OXYGEN_PPG_QUALITY");
        if (GlobalData.IS_OXYGEN_MEASURE) {
            //If oxygen supported device
            intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_OXYGEN_PPG_WAVE");
        } else {
            intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_PW");
        }

        return intentFilter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so no container layout params are applied to the root.
        View view = inflater.inflate(R.layout.ppg_view, null);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Inside the blood-pressure screen the legal disclaimer takes the place of the tips.
        if (getParentFragment() instanceof FragmentBpMeasure) {
            //You are from fragment bp measure
            bpLegalTextMakeVisibile();
            bpTipsMakeInVisibile();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Runs from onCreateView, so every view field and data_process_ppg stay null until then; a
     * fresh Data_Process_ppg is made each time the view is created.
     */
    private void initView(View view) {
        data_process_ppg = new Data_Process_ppg();
        dv_measureBp = (DemoView) view.findViewById(R.id.dv_measureBp);
        poor_indicator = (AppCompatImageView) view.findViewById(R.id.arrow_indicator1);
        medium_indicator = (AppCompatImageView) view.findViewById(R.id.arrow_indicator2);
        good_indicator = (AppCompatImageView) view.findViewById(R.id.arrow_indicator3);
        txtTipsDetail= (AppCompatTextView) view.findViewById(R.id.txtTipsDetail);
        txtTips= (AppCompatTextView) view.findViewById(R.id.txtTips);
        txtDate= (TextView) view.findViewById(R.id.txtDate);
        txtBpLegalDisclaimer= (AppCompatTextView) view.findViewById(R.id.txtBpLegalDisclaimer);

        FontHelper.setFont(MyApplication.sRegular, txtTipsDetail,txtDate);

        FontHelper.setFont(MyApplication.sBold, txtTips);


        FontHelper.setViewFont(MyApplication.sRegular, view, R.id.txtPPG,
                R.id.txtPoor, R.id.txtMedium,
                R.id.txtGood, R.id.txtBpLegalDisclaimer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the list makes the receiver drop later quality codes, and makes updatePPGArrow
        // show poor until resetData replaces the list.
        ppgQualityList=null;
        countDownTimer.cancel();
        // If the activity is already detached here, the receiver is not unregistered.
        if (getActivity() != null) {
            getActivity().unregisterReceiver(PpgReceiver);
        }
    }

    /**
     * Splits a packet into samples: five 11-character fields, each four hex bytes such as "01 02
     * 03 04", at offsets 0, 12, 24, 36 and 48, with one separator character between fields.
     * Strings shorter than 48 characters are ignored.
     */
    private void parsePPGData(String pwData) {
        if (pwData != null && pwData.length() >= 48) {
            if (pwdataAllList == null) {
                pwdataAllList.add(parsePwdata(pwData.substring(48)));

                pwdataAllList.add(parsePwdata(pwData.substring(36, 47)));

                pwdataAllList.add(parsePwdata(pwData.substring(24, 35)));

                pwdataAllList.add(parsePwdata(pwData.substring(12, 23)));

                pwdataAllList.add(parsePwdata(pwData.substring(0, 11)));


                float pw0 = pwdataAllList.get(0);
                float pw1 = pwdataAllList.get(1);
                float pw2 = pwdataAllList.get(2);
                float pw3 = pwdataAllList.get(3);
                float pw4 = pwdataAllList.get(4);

                String s0 = String.valueOf((int) pw0);
                String s1 = String.valueOf((int) pw1);
                String s2 = String.valueOf((int) pw2);
                String s3 = String.valueOf((int) pw3);
                String s4 = String.valueOf((int) pw4);


                pwDataSaveStr.add(0, s0 + "," + s1 + "," + s2 + "," + s3 + "," + s4 + ",");
            } else {
                // Inserting each field at index 0 reverses the packet: afterwards index 0 holds
                // the field at offset 48 and index 4 the field at offset 0.
                pwdataAllList.add(0, parsePwdata(pwData.substring(0, 11)));
                pwdataAllList.add(0, parsePwdata(pwData.substring(12, 23)));
                pwdataAllList.add(0, parsePwdata(pwData.substring(24, 35)));
                pwdataAllList.add(0, parsePwdata(pwData.substring(36, 47)));
                pwdataAllList.add(0, parsePwdata(pwData.substring(48)));
                // Filters the five just-inserted samples, which sit at indices 0 to 4.
                listToAlgOfPPG();


                float pw0 = pwdataAllList.get(0);
                float pw1 = pwdataAllList.get(1);
                float pw2 = pwdataAllList.get(2);
                float pw3 = pwdataAllList.get(3);
                float pw4 = pwdataAllList.get(4);

                String s0 = String.valueOf((int) pw0);
                String s1 = String.valueOf((int) pw1);
                String s2 = String.valueOf((int) pw2);
                String s3 = String.valueOf((int) pw3);
                String s4 = String.valueOf((int) pw4);

                // Reading indices 4 down to 0 restores packet order, e.g. fields 10, 20, 30, 40,
                // 50 are saved as "10,20,30,40,50,".
                pwDataSaveStr.add(0, s4 + "," + s3 + "," + s2 + "," + s1 + "," + s0 + ",");

            }
            if (pwDataSaveStr.size() != 0) {
                dataStrArray2 = (dataStrArray2 == null ? "" : dataStrArray2) + pwDataSaveStr.get(0);
            }
            // Redraws with the filtered buffer, not the raw one.
            dv_measureBp.setData(pwdataAllList2, 600);
        }
    }

    /**
     * Appends four zero bytes so an oxygen wave string can be split like a five-field pulse-wave
     * packet; a null string is dropped.
     */
    private void parseNewOxygenPPGData(String data) {
        if (data != null) {
            String array = new StringBuilder(data).append("00 00 00 00").toString();
            parsePPGData(array);
            Log.v("ppg_data", "parse ppg " + Thread.currentThread().getId());
        }
    }

    /**
     * Reads one field of four space-separated hex bytes in little-endian order: "01 02 03 04"
     * becomes hex "04030201" before HexUtil turns it into an int. Any exception, such as from a
     * field that is too short, leaves the result at 0.
     */
    protected float parsePwdata(String data) {
        int senst = 0;

        try {
            String hex = data.substring(9, 11)
                    + data.substring(6, 8)
                    + data.substring(3, 5)
                    + data.substring(0, 2);
            Log.d("sqs", "hex:  " + hex);

            byte[] byte2 = HexUtil.hexStringToBytes(hex);
            String bytesString = HexUtil.bytesToHexString(byte2);
            Log.d("sqs", "PPG+" + "bytesToString:  " + bytesString);

            senst = HexUtil.getInt(byte2, false, 4);
            Log.d("sqs", "PPG+" + "bytesToInt" + senst);
        } catch (Exception e) {
        }


        return senst;

    }

    /**
     * Runs the five newest raw samples through Remove_Drift, Hpass_Filter, Smooth_Data and
     * Wave_Show in turn, each output feeding the next. The results go to the front of
     * pwdataAllList2. An empty raw list returns without counting a packet.
     */
    private void listToAlgOfPPG() {
        int[] allint = new int[5];
        int[] allint2;
        int k = 0;
        if (pwdataAllList == null) {
            return;
        }
        if (pwdataAllList.size() == 0) {
            return;
        }
        timePpg++;
        Log.d("sqs", "time_ppg ==== " + timePpg);
        for (int i = 0; i < 5; i++) {
            allint[i] = (int) pwdataAllList.get(i).floatValue();
        }
        int[] remove_Drift = Data_Process_ppg.Remove_Drift(5, allint);
        Log.d("sqs", "remove_Drift" + remove_Drift[2]);

        int[] hpass_Filter = data_process_ppg.Hpass_Filter(5, remove_Drift);
        Log.d("sqs", "hpass_Filter" + hpass_Filter[2]);

        int[] sig_earPPG = data_process_ppg.Smooth_Data(5, hpass_Filter);
        allint = sig_earPPG;
        allint2 = data_process_ppg.Wave_Show(5, allint, timePpg);
        Log.d("sqs", "wave_Show" + allint2[2]);

        while (k < 5) {
            // Inserting at index 0 one at a time leaves allint2[4] at the front, keeping the
            // buffer newest first.
            pwdataAllList2.add(0, Float.valueOf(allint2[k]));
            k++;

        }

    }

    public String getPpgArrayString() {
        // Null before the first packet and after resetData.
        return dataStrArray2;
    }

    /**
     * Shows the given time once PPG data has been received
     *
     * @param time
     */
    public void updateTime(String time) {
        // The time is shown only once at least one raw sample exists.
        if (pwdataAllList.size() > 0)
            txtDate.setText(time);
    }

    /**
     * Clears all buffers and restarts the empty-data timer. Quality collection starts again
     * with an empty list.
     */
    public void resetData() {
        pwdataAllList.clear();
        pwdataAllList2.clear();
        pwDataSaveStr.clear();
        dataStrArray2 = null;
        dv_measureBp.setData(pwdataAllList2, 600);
        ppgQualityList = new Vector<>();
        txtDate.setText("");
        // Restarts the countdown from 40 s; isOxy keeps the value from the last startTimer call.
        countDownTimer.start();
    }

    /**
     * isOxy picks which string checkPWEmpty tests. pw_oxy is filled only by oxygen-wave broadcasts
     * and pw_cp only by pulse-wave ones, so if this flag does not match the action registered in
     * getIntentFilters, every check reports missing data.
     */
    public void startTimer(boolean isOxy){
        Log.i("timerr","starttimer");
        this.isOxy=isOxy;

        countDownTimer.start();
    }
    /**
     * Maps the device quality code to an arrow and tip: 0 shows medium, 1 shows good, and anything
     * else, including -1 for no reading, shows poor. The saved preference uses another scale: code
     * 0 saves 1, code 1 saves 0, and any other code saves 2.
     */
    private void showPPGQualityArrow(int ppg_quality) {

            if (ppg_quality == 0) {
                medium_indicator.setVisibility(View.VISIBLE);
                poor_indicator.setVisibility(View.INVISIBLE);
                good_indicator.setVisibility(View.INVISIBLE);
                txtTips.setVisibility(View.VISIBLE);
                txtTipsDetail.setText(getResources().getString(R.string.ppgQuality_medium));
            } else if (ppg_quality == 1) {
                good_indicator.setVisibility(View.VISIBLE);
                medium_indicator.setVisibility(View.INVISIBLE);
                poor_indicator.setVisibility(View.INVISIBLE);
                txtTips.setVisibility(View.VISIBLE);
                txtTipsDetail.setText(getResources().getString(R.string.ppgQuality_good));
            } else {
                poor_indicator.setVisibility(View.VISIBLE);
                medium_indicator.setVisibility(View.INVISIBLE);
                good_indicator.setVisibility(View.INVISIBLE);
                txtTips.setVisibility(View.VISIBLE);
                txtTipsDetail.setText(getResources().getString(R.string.ppgQuality_poor));
            }
        if (ppg_quality==0) {
            PrefUtils.setInt(getActivity(), "ppg-quality", 1);
        } else if (ppg_quality==1) {
            PrefUtils.setInt(getActivity(), "ppg-quality", 0);
        } else {
            PrefUtils.setInt(getActivity(), "ppg-quality",2);
        }
    }

    /**
     * Uses the latest quality code; an empty or nulled list shows poor.
     */
    public void updatePPGArrow() {
        int ppg_quality = -1;
        if (ppgQualityList != null) {
            int size = ppgQualityList.size();
            if (size > 0) {
                ppg_quality = ppgQualityList.get(size - 1).intValue();
            }
            Log.d("updatePPGArrow", String.valueOf(ppg_quality));
            showPPGQualityArrow(ppg_quality);
        } else {
            showPPGQualityArrow(-1);
        }

    }

    public void bpLegalTextMakeVisibile(){
        txtBpLegalDisclaimer.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses the disclaimer setup done in onViewCreated, bringing the tips back.
     */
    public void bpLegalTextMakeInVisibile(){
        txtBpLegalDisclaimer.setVisibility(View.GONE);
        txtTips.setVisibility(View.VISIBLE);
        txtTipsDetail.setVisibility(View.VISIBLE);
    }

    public void bpTipsMakeInVisibile(){
        txtTips.setVisibility(View.GONE);
        txtTipsDetail.setVisibility(View.GONE);
    }

}
