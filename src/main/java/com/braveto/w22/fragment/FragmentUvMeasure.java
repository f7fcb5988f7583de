/*
 * Runs a 20-second UV reading from a connected Bluetooth LE device, shows the value and its time
 * on a scale bar, and after the user rates it saves the value locally and uploads it. onCreateView
 * registers UvReceiver and starts a one-second countdown: timetask decrements the shared
 * truesecond and posts message 2, and the handler shows the seconds and calls MeasureControl,
 * which either schedules the next tick or, at zero, shows the result or the failure panel and
 * calls resultState. Readings arrive as broadcasts that set UV, which stays the value shown and
 * uploaded until onActivityResult clears it. Only the repeat buttons send a new measure command,
 * through mesureState. onDestroy stops the countdown, asks the device to stop if a measurement was
 * still flagged, and unregisters the receiver.
 */
package com.braveto.w22.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.ble.LinkBleDevice;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.constant.MainDataList;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.fragment.sos.RateStarDialogFragment;
import com.braveto.w22.net.HttpNetworkAccess;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.AppUtil;
import com.braveto.w22.utils.GetLatAndLng;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2SaveObj;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UserInformationUtils;
import com.braveto.w22.view.CustomUVSeekBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public class FragmentUvMeasure extends Fragment implements View.OnClickListener {
    /**
     * Request code passed to the rating dialog through setTargetFragment; onActivityResult acts
     * only on results carrying this code.
     */
    public static final int DIALOG_FRAGMENT = 10001;

    // BLE
    private static volatile boolean isMeasuring = false;
    /**
     * True when the fragment was opened with UV_MEASURENOW set; it then leaves the sliding menu's
     * touch mode alone both on creation and in onDestroy.
     */
    private boolean isMeasureNow;
    // init User
    private DBManager dbManager;
    /**
     * Measurement type label, read from R.string.str_MeasureUv in initData; it is stored as the
     * measurement name in the local record and sent as "cmd" in the upload.
     */
    private String upString;
    private int USER_ID;
    private ArrayList<Long> datalist = new ArrayList<Long>();
    private long dataresult;
    // TAG
    public static String flag_uv_measure = "";
    // UI
    private TextView uv_time;
    private TextView mUVresponseValue;
    private LinearLayout uv_linearlayout;
    private RelativeLayout rl_measure_fail_all_use;
    private RelativeLayout rl_circle;
    private TextView measure_fail_repeat;
    /**
     * Passed to switchFragment on every navigation; it is never assigned here, so it stays null.
     */
    private String title;
    //newUI
    private CustomUVSeekBar uvSeekBar;
    private TextView mLastMeasurement_time;
    private TextView mLastMeasurement_value;
    private TextView mText_seekShade;
    private TextView mText_protective;
    private TextView mText_hat;
    private TextView mText_sunglasses;
    private TextView mText_sunscreen;
    private TextView mText_stayhome;
    private ImageView mImage_protective;
    private ImageView mImage_hat;
    private ImageView mImage_shade;
    private ImageView mImage_stayhome;
    private ImageView mImage_sunglass;
    private ImageView mImage_sunscreen;
    /**
     * Seconds left in the countdown. It is static, so every instance shares it; resultState puts
     * it back to 20, and each tick of timetask lowers it by one before the handler reads it.
     */
    private static int truesecond = 20;// /测量的总时间
    private AppCompatButton buttonConfirmStore;
    private AppCompatButton buttonRepeat;
    /**
     * Latest reading as text, set by UvReceiver. The empty string means no reading yet, and the
     * confirm button, MeasureControl and onActivityResult all branch on that.
     */
    private String UV = "";
    private ScaleAnimation Scalein = null;
    private ScaleAnimation Scaleout = null;
    /**
     * Star rating from the dialog, truncated to an int; it keeps its previous value (0 at first)
     * when the dialog does not return RESULT_OK, and is sent as "rating" in the upload.
     */
    private int starFlag = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not resolved
        // against the container.
        View convertView = inflater.inflate(R.layout.fragment_measure_uv,
                null);
        dbManager = new DBManager(getActivity().getApplicationContext());
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Copied into a public static field, so the value outlives this fragment and is seen
            // by any code that reads flag_uv_measure.
            flag_uv_measure = bundle.getString("KEY");
        }
        initUi(convertView);
        initData();
        GlobalData.isMainFragment = false;
        // Without arguments, or with UV_MEASURENOW false, the menu touch mode is set to 2 here and
        // restored to 1 in onDestroy; with UV_MEASURENOW true neither call happens.
        if (getArguments()==null||!getArguments().getBoolean("UV_MEASURENOW")) {
            ((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(2);
        }else {
            isMeasureNow = getArguments().getBoolean("UV_MEASURENOW");
        }
        return convertView;
    }

    private void initUi(View convertView) {
        rl_measure_fail_all_use = (RelativeLayout) convertView.findViewById(R.id.rl_measure_fail_all_use);
        measure_fail_repeat = (TextView) convertView.findViewById(R.id.measure_fail_repeat);
        measure_fail_repeat.setOnClickListener(this);
        uv_linearlayout = (LinearLayout) convertView.findViewById(R.id.uv_linearlayout);
        mLastMeasurement_time = (TextView) convertView.findViewById(R.id.lastmeasurement_time);
        mLastMeasurement_value = (TextView) convertView.findViewById(R.id.lastmeasurement_value);
        uv_time = (TextView) convertView.findViewById(R.id.uv_measure_time);
        mImage_protective = (ImageView) convertView.findViewById(R.id.image_protective);
        mImage_hat = (ImageView) convertView.findViewById(R.id.image_hat);
        mImage_shade = (ImageView) convertView.findViewById(R.id.image_shade);
        mImage_stayhome = (ImageView) convertView.findViewById(R.id.image_stayhome);
        mImage_sunglass = (ImageView) convertView.findViewById(R.id.image_sunglass);
        mImage_sunscreen = (ImageView) convertView.findViewById(R.id.image_sunscreen);
        mText_protective = (TextView) convertView.findViewById(R.id.text_protective);
        mText_hat = (TextView) convertView.findViewById(R.id.text_hat);
        mText_seekShade = (TextView) convertView.findViewById(R.id.text_seekShade);
        mText_stayhome = (TextView) convertView.findViewById(R.id.text_stayhome);
        mText_sunglasses = (TextView) convertView.findViewById(R.id.text_sunglasses);
        mText_sunscreen = (TextView) convertView.findViewById(R.id.text_sunscreen);
        buttonConfirmStore = (AppCompatButton) convertView.findViewById(R.id.uv_buttonConfirmStore);
        buttonRepeat = (AppCompatButton) convertView.findViewById(R.id.uv_buttonRepeat);
        buttonRepeat.setOnClickListener(this);
        buttonConfirmStore.setOnClickListener(this);

        LinearLayout seekbar_linearlayout = (LinearLayout) convertView.findViewById(R.id.seekbar_linearlayout);
        LinearLayout uv_measure_layout = (LinearLayout) convertView.findViewById(R.id.uv_measure_layout);
        // The bar is added into seekbar_linearlayout; its position is moved only from code,
        // through setSeekbarItem, when a reading arrives or the countdown ends.
        uvSeekBar = new CustomUVSeekBar(getContext(), 5, -1);
        uvSeekBar.addSeekBar(seekbar_linearlayout);
        uvSeekBar.diableSeekBarOnTouchListener();
        // The numbers are the handler message codes each animation posts when it ends; codes 5 and
        // 6 fall into the handler's empty case.
        Scalein = scaleinInit(5);
        Scaleout = scaleoutInit(6);
    }

    private void initData() {
        upString = getString(R.string.str_MeasureUv);
        // Registered here and unregistered in onDestroy, so broadcasts reach this fragment only
        // while it exists.
        getActivity().registerReceiver(UvReceiver, makeGattUpdateIntentFilter());
        // Flags a measurement as running for the first countdown without writing a command;
        // startMeasureUv refuses to start another until resultState or a received reading clears
        // this flag.
        isMeasuring = true;
        initMesureState();
    }

    /**
     * Runs on the thread that created the fragment, so UI updates from timetask and from failure
     * paths happen there. Code 2 is a countdown tick, 5 and 6 do nothing, and 7 ends the
     * measurement through resultState.
     */
    private Handler mhand = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // ///20秒倒计时
                    uv_time.setText((truesecond >= 10 ? truesecond : "0"
                            + truesecond) + "'");

                    // Passes the current UV, so a reading that arrived mid-countdown is what is
                    // shown at zero.
                    MeasureControl(truesecond, UV);

                    break;
                case 5:
                case 6:
                    break;
                case 7:
                    resultState();
                    break;
            }
        };
    };

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Returns true only when the device is connected, no measurement is flagged, and WriteToDevice
     * reports status 1 for the measure command; on any other status the flag is cleared again.
     * While a measurement is flagged it returns false at once, so mesureState takes its failure
     * path.
     */
    private boolean startMeasureUv() {
        if (GlobalData.status_Connected) {
            if (isMeasuring == false) {
                int writeStatus = WriteToDevice.getUvMeasure(getActivity());
                if (writeStatus == 1) {
                    isMeasuring = true;
                    Log.i("UvMeasurement", "getUvMeasure：writeStatus = true");
                } else {
                    isMeasuring = false;
                    Log.i("UvMeasurement", "getUvMeasure：writeStatus = false");
                }

                return writeStatus == 1 ? true : false;

            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Resets the display to 20' and schedules the first tick one second later; removing timetask
     * first keeps two tick chains from running at once.
     */
    private void initMesureState() {
        Log.d("", "");
        uv_time.setText("20'");
        uv_time.setTextColor(Color.WHITE);
        uv_time.setTextSize(40);
        mhand.removeCallbacks(timetask);
        mhand.sendEmptyMessage(5);
        mhand.postDelayed(timetask, 1000);

    }

    /**
     * Same reset as initMesureState, but only after the measure command was written; otherwise
     * message 7 stops any running countdown and a failure toast is shown.
     */
    private void mesureState() {
        Log.d("FragmentUvMeasure", "");
        if (startMeasureUv()) {
            uv_time.setText("20'");
            uv_time.setTextColor(Color.WHITE);
            uv_time.setTextSize(40);
            mhand.removeCallbacks(timetask);
            mhand.sendEmptyMessage(5);
            mhand.postDelayed(timetask, 1000);

        } else {
            mhand.sendEmptyMessage(7);
            UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_measurementfailed));
        }
    }

    /**
     * Stops the measurement: clears the flag, drops queued animation messages and the pending
     * tick, cancels both animations, resets the counter to 20 for the next run and turns off
     * notifications on the characteristic named by the two fixed UUID strings. It is called at the
     * end of a countdown, on message 7 and in onDestroy.
     */
    private void resultState() {
        Log.d("FragmentUvMeasure", "");
        isMeasuring = false;
        mhand.removeMessages(5);
        mhand.removeMessages(6);
        mhand.removeCallbacks(timetask);
        Scalein.cancel();
        Scaleout.cancel();
        truesecond = 20;
        LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0001-facebeadaaaa", false);
    }


    /**
     * One countdown step. It only decrements and posts message 2; the handler decides whether
     * another step is scheduled, so the chain ends when MeasureControl sees zero or the fragment
     * is detached.
     */
    private Runnable timetask = new Runnable() {
        @Override
        public void run() {
            truesecond--;
            mhand.sendEmptyMessage(2);

        }
    };


    /**
     * Called once per tick with the seconds left. Starting from 20, the twentieth tick brings the
     * value to 0, about twenty seconds after the start, and only then is the result shown.
     */
    private void MeasureControl(int truesecond, String result) {
        // ///countdown tick: show the result when time is up, else schedule the next tick
        if (getActivity() == null)
            return;
        if (truesecond <= 0) {

            // Notifications are turned off before the result is shown, so no later reading changes
            // the value on screen.
            LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0001-facebeadaaaa", false);
            if (!result.equals("")) {
                Log.d("锟斤拷锟斤拷", "hr=" + result);
                uv_linearlayout.setVisibility(View.VISIBLE);
                mLastMeasurement_value.setText(result);
                mLastMeasurement_time.setText(getMeasurementTime());
                // Expects UV to hold a decimal integer, as Integer.parseInt throws on any other
                // text.
                uvSeekBar.setSeekbarItem(Integer.parseInt(result));

            } else {
                if (getActivity() != null) {
                    getActivity().getResources();
                    // With no reading, the value shows 0 and the failure panel is made visible;
                    // its repeat control is measure_fail_repeat in onClick.
                    mLastMeasurement_value.setText("0");
                    rl_measure_fail_all_use.setVisibility(View.VISIBLE);
                }

            }
            resultState();
        } else {
            mhand.postDelayed(timetask, 1000);
        }

    }

    /**
     * Formats the current time as hours and minutes in 24-hour form, for example 14:05, using the
     * default locale.
     */
    private String getMeasurementTime() {
        long time = System.currentTimeMillis();

        final Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(time);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        return simpleDateFormat.format(mCalendar.getTime());
    }

    /**
     * Receives readings broadcast under the UV action. Each one replaces UV, updates the value,
     * time and bar at once, and clears isMeasuring, but the countdown keeps running until zero.
     */
    private final BroadcastReceiver UvReceiver = new BroadcastReceiver() {
        @SuppressWarnings("static-access")
        public void onReceive(Context context, Intent intent) {
            if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_UV".equals(intent.getAction())) {
                UV = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_UV");
                Log.i("UvReceiver-Value", UV);
                mLastMeasurement_value.setText(UV);
                mLastMeasurement_time.setText(getMeasurementTime());
                // The extra must be an integer string for this parse to succeed.
                uvSeekBar.setSeekbarItem(Integer.parseInt(UV));
                isMeasuring = false;

            }
        }

    };


    /**
     * Filters for the single UV data action, so the receiver sees no other broadcasts.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_UV");

        return intentFilter;
    }

    /**
     * upload the data to the web server with bluetooth result
     *
     * @param result
     */
    protected void updataTheMeasure(String result) {

        // Index 0 is latitude and index 1 longitude, matching the keys used in the upload below.
        String[] latAndLngFromSp = GetLatAndLng.getLatAndLngFromSp(getActivity());
        Log.d("sqs", "hr上传！lat:" + latAndLngFromSp[0] + ":" + latAndLngFromSp[1]);
        final String dataresult = result;
        System.out.println("" + dataresult);
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Local time stamp with seconds, used for the saved record and the home screen entry; the
        // upload itself sends epoch milliseconds instead.
        final String time = sDateFormat.format(new Date(System.currentTimeMillis()));
        Log.i("aa", "time hr-->" + time);
        final String userIdStr = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
        Log.i("", "userIdStr = " + userIdStr);
        // Without a stored user id nothing is saved or uploaded; a non-numeric id would make
        // parseInt throw.
        if (!userIdStr.equals("")) {
            USER_ID = Integer.parseInt(userIdStr);
        } else {
            Log.e("", "USER_ID =上传数据失败 ");
            return;
        }

        ArrayList<Person> persons = new ArrayList<Person>();
        // 用户id,时间,测量结果
        persons.add(new Person(USER_ID, time, upString, dataresult, PrefUtils.getString(getActivity(), "Target", "")));
        // The local save happens on the calling thread before the upload thread starts, so the
        // record exists even if the upload fails.
        dbManager.add(persons);

        /* upload data to web server starts */
        new Thread(new Runnable() {
            @Override
            public void run() {
                if ("php".equals("php")) {
                    // One measurement becomes one map: time in milliseconds, type label, value,
                    // rating, device address from the Target preference, location and extra data.
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("time", System.currentTimeMillis());
                    params.put("cmd", upString);
                    params.put("value", dataresult);
                    params.put("rating", String.valueOf(starFlag));
                    params.put("mac", PrefUtils.getString(getActivity(), "Target", ""));
                    // 纬度
                    params.put("latitude", latAndLngFromSp[0]);
                    // 经度
                    params.put("longitude", latAndLngFromSp[1]);
                    params.put("extra", AppUtil.getManualExtra(getActivity()));

                    ArrayList<Map<String, Object>> mainArray = new ArrayList<Map<String, Object>>();
                    mainArray.add(params);

                    // The map is wrapped in a one-element JSON array and sent as the "data" field
                    // next to the user id and extra fields.
                    JSONArray jsonArray = new JSONArray(mainArray);

                    HashMap<String, String> kvs = new HashMap<String, String>();
                    kvs.put("userId", UserInformationUtils.getUserIDLocal(getActivity()));
                    kvs.put("data", jsonArray.toString());
                    kvs.put("extra", AppUtil.getManualExtra(getActivity()));

                    RestHelper.getInstance().postCall(getActivity(),
                            HttpUtil.getPHPUrlWithAction(
                                    ""), kvs);
                } else {
                    if (HttpNetworkAccess.isNetworkAvailable(getActivity())) {
                        int update = HttpUrlRequest.getInstance()
                                .queryUserMainDataload(getActivity(),
                                        USER_ID + "", time, upString, dataresult + "", starFlag + "", latAndLngFromSp[0], latAndLngFromSp[1], "add.do");
                        Log.d("into", "run() returned: " + update);
                        if (update == 1) {
                            mhand.sendEmptyMessage(1001);
                        } else {
                            mhand.sendEmptyMessage(1002);
                        }
                    } else {
                        mhand.sendEmptyMessage(1002);
                    }
                }
            }
        }).start();
        /* upload data to web server ends */
        Log.d("", "str_MeasureUv" + getString(R.string.str_MeasureUv));

        //----------------------新首页相关----------------------------

        MainDataList mainDataList = new MainDataList();
        mainDataList.setMeasureData(dataresult);
        mainDataList.setMeasuretype(getString(R.string.str_MeasureUv));
        mainDataList.setMeasuredate(time);
        // The latest reading is kept in preferences under the key maindata0 and under measureuv,
        // with value, type label and formatted time.
        PrefUtils2SaveObj.setObject(getActivity(), "maindata" + 0, mainDataList);
        PrefUtils2SaveObj.setObject(getActivity(), "measureuv", mainDataList);
        PrefUtils2SaveObj.setBoolean(getActivity(), "", true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("sqs", "");
        if (requestCode == DIALOG_FRAGMENT) {

            if (resultCode == Activity.RESULT_OK) {
                // The dialog returns a float; the cast truncates it, so 3.5 becomes 3. It is set
                // before the upload below, which reads starFlag.
                starFlag = (int) data.getFloatExtra("RATE_STAR_ONACTIVITY_RESULT", 0);
                Log.d("sqs", "starFlag 星星" + starFlag);
            }
            // ///upload the data
            if (!UV.equals("")) {
                String result = UV;
                updataTheMeasure(result);

                UV = "";
            }

            // Code 0 is the value of Activity.RESULT_CANCELED; in that case the home fragment gets
            // GUARDIAN_FLAG_CANCEL1 set. Both branches clear MainActivity.isUv and set
            // GlobalData.isMain before switching.
            if (resultCode == 0) {
                MainActivity.isUv = false;
                GlobalData.isMain = true;
                Fragment fragment = new NewMainContentFramgment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("GUARDIAN_FLAG_CANCEL1", true);
                fragment.setArguments(bundle);
                switchFragment(fragment, title, true);
            } else {
                MainActivity.isUv = false;
                GlobalData.isMain = true;
                switchFragment(new NewMainContentFramgment(), title, true);
            }

        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        // Captured before resultState, because resultState clears isMeasuring and the stop command
        // must depend on the earlier state.
        final boolean wasMeasuring = isMeasuring;
        resultState();

        // The stop command is written on a separate thread, only when a measurement was flagged at
        // destroy time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (wasMeasuring) {
                    WriteToDevice.stopMeasuring(getActivity());
                }
            }
        }).start();
        LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0001-facebeadaaaa", false);
        // Pairs with the registration in initData; the fragment must not be destroyed twice, as a
        // second unregister would throw.
        getActivity().unregisterReceiver(UvReceiver);
        // Restores menu touch mode 1 only when onCreateView had set it to 2.
        if (!isMeasureNow) {
            ((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(1);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // With a reading, the rating dialog opens and targets this fragment, so its result
            // comes back through onActivityResult, which saves and uploads. Without a reading the
            // user goes straight to the home fragment and nothing is saved.
            case R.id.uv_buttonConfirmStore:
                if (!UV.equals("")) {
                    RateStarDialogFragment dialog = new RateStarDialogFragment();
                    dialog.setTargetFragment(this, DIALOG_FRAGMENT);
                    dialog.show(getActivity().getSupportFragmentManager(), "");
                } else {
                    MainActivity.isUv = false;
                    GlobalData.isMain = true;
                    switchFragment(new NewMainContentFramgment(), title, true);
                }

                break;
            case R.id.uv_buttonRepeat:
                // When disconnected, message 7 ends any running countdown without trying a new
                // measurement.
                if (GlobalData.status_Connected) {
                    if (rl_measure_fail_all_use.getVisibility() == View.VISIBLE) {
                        rl_measure_fail_all_use.setVisibility(View.GONE);
                    }
                    // ///measurment again
                    mesureState();
                } else {
                    mhand.sendEmptyMessage(7);
                }
                break;
            // Hides the failure panel in every case and shows the result layout again before the
            // new attempt; the disconnected path is the same as for uv_buttonRepeat.
            case R.id.measure_fail_repeat:
                rl_measure_fail_all_use.setVisibility(View.GONE);
                if (GlobalData.status_Connected) {
                    uv_linearlayout.setVisibility(View.VISIBLE);

                    // ///measurment again
                    mesureState();
                } else {
                    mhand.sendEmptyMessage(7);
                }
                break;

            default:
                break;

        }
    }

    // //切换Fragment
    private void switchFragment(Fragment fragment, String title,
                                Boolean addToBacktack) {
        // Does nothing when detached or when the host is not MainActivity; otherwise
        // MainActivity.switchConent performs the replacement, with the back stack flag passed
        // through.
        if (getActivity() == null)
            return;
        if (getActivity() instanceof MainActivity) {
            MainActivity ra = (MainActivity) getActivity();
            ra.switchConent(fragment, addToBacktack);
        }

    }


    /**
     * Shrinks from 1.5 to 0.2 times size about the view's centre over one second and keeps the
     * final scale. At the end it posts msg while a measurement is flagged, or drops queued
     * messages with that code when none is.
     */
    private ScaleAnimation scaleinInit(final int msg) {

        ScaleAnimation scalein = new ScaleAnimation(1.5f, 0.2f, 1.5f, 0.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scalein.setDuration(1000);
        scalein.setFillAfter(true);
        scalein.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isMeasuring) {
                    mhand.sendEmptyMessage(msg);
                } else {
                    mhand.removeMessages(msg);
                }

            }
        });

        return scalein;

    }

    /**
     * Mirror of scaleinInit: grows from 0.2 to 1.5 times size about the centre over one second,
     * with the same end rule for msg.
     */
    private ScaleAnimation scaleoutInit(final int msg) {

        ScaleAnimation scaleout = new ScaleAnimation(0.2f, 1.5f, 0.2f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleout.setDuration(1000);
        scaleout.setFillAfter(true);
        scaleout.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isMeasuring) {
                    mhand.sendEmptyMessage(msg);
                } else {
                    mhand.removeMessages(msg);
                }

            }
        });

        return scaleout;

    }

    /**
     * Short press-style shrink to 80% about the centre over 300 ms, without fill-after, so the
     * view returns to full size when it ends.
     */
    private ScaleAnimation scaleImage() {
        ScaleAnimation scalein = new ScaleAnimation(1f, 0.8f, 1f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scalein.setDuration(300);
        return scalein;
    }
}
