/*
 * Runs a 40-second breath-rate measurement screen. A one-second countdown drives a circular
 * progress bar, while a broadcast receiver keeps the latest breath value sent by the BLE service.
 * When the countdown reaches zero, the value is shown next to the previously stored reading, or a
 * failure overlay appears if no value arrived. Pressing done with a value opens a star-rating
 * dialog; its result saves the value locally, uploads it or queues it offline, and then switches
 * to the detail screen. The countdown and the measuring flag are static, so every instance shares
 * them, and onCreateView casts the host to MainActivity or MeasureNowActivity.
 */
package com.braveto.w22.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.helolx.ble.LinkBleDevice;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.MeasureNowActivity;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.constant.MainDataList;
import com.braveto.w22.constant.OutLineEntity;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.fragment.detail.DetailBRFragment;
import com.braveto.w22.fragment.sos.RateStarDialogFragment;
import com.braveto.w22.http.HttpServerResponse;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.service.LoadDataReceiver;
import com.braveto.w22.utils.AppUtil;
import com.braveto.w22.utils.DateFormatTool;
import com.braveto.w22.utils.GetLatAndLng;
import com.braveto.w22.utils.HttpTask;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.utils.PHPHttpTask;
import com.braveto.w22.utils.PpgTimerInteractor;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2SaveObj;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UserInformationUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public class FragmentBrMeasure extends Fragment implements View.OnClickListener, PpgTimerInteractor, HttpTask.IHTTP {
    /**
     * Static and volatile, so one flag is shared by all instances. startMeasureBr refuses to send
     * device commands while it is true, and the scale animation listeners read it to decide
     * whether to keep posting their messages.
     */
    private static volatile boolean isMeasuring = false;
    public static final String TITLE = "title";
    public static final String DATA = "data";
    public static final String DATE = "date";
    public static final String DAYDATE = "dateday";
    /**
     * Static copy of the "KEY" argument, reset to "" when the argument is missing so it is never
     * left null by onCreateView.
     */
    public static String flag_br_measure = "";
    private ScaleAnimation Scalein = null;
    private ScaleAnimation Scaleout = null;

    private ProgressBar pb;
    private LinearLayout rl_circle;
    int USER_ID;
    private String title;
    /**
     * Latest breath value from BrReceiver as a string. "" means no value has arrived yet, which
     * MeasureControl and the done button treat as a failed measurement.
     */
    private String br = "";
    /**
     * Star rating returned by RateStarDialogFragment, sent as "rating" in the upload; stays 0 if
     * the dialog does not return RESULT_OK.
     */
    private int starFlag = 0;
    private AppCompatButton iv_done, iv_repeat;
    private AppCompatTextView  tvStatus;
    private RelativeLayout rl_measure_fail_all_use;
    private TextView measure_fail_repeat;
    private TextView tv_data;
    private AppCompatTextView    tv_time, tvSeconds;
    private TextView tv_warn;
    private SimpleDateFormat sdf;
    private Date measureStartTime;
    private DBManager dbManager;
    private String upString;
    long dataresult;
    String measurementDate;
    String measurementDayDate;
    String measurementName;
    String measurementData;
    /**
     * Previous stored breath rate, filled by a background thread; -1 means no earlier record was
     * found, which hides the comparison arrow.
     */
    int lastBrMeasure = -1;
    /**
     * True when the fragment runs inside MeasureNowActivity, which decides whether the
     * sliding-menu touch mode is restored in onDestroy.
     */
    private boolean isMeasureNow;
    private AppCompatImageView measurement_compare;
    private AppCompatTextView measurement_compare_txt;
    private String PPG_TAG = "PPG_TAG";
    private PpgViewFragment ppgViewFragment;

    /**
     * Builds the view, then loads the previous reading in the background, starts the countdown
     * through initData, and finally sets the title on whichever host activity the BR_MEASURENOW
     * argument indicates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        GlobalData.isMainFragment = false;
        View v = inflater.inflate(R.layout.br_measurement, null);
        dbManager = new DBManager(getActivity().getApplicationContext());
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            flag_br_measure = mBundle.getString("KEY");
            if (flag_br_measure == null) {
                flag_br_measure = "";
            }
        }
        initUI(v);
        getLastMeasureData();//取上次的测量结果
        initData();
        // BR_MEASURENOW true means the host is MeasureNowActivity; otherwise the host is cast to
        // MainActivity and its sliding menu is switched to touch mode 2 for the duration of the
        // screen.
        if (this.getArguments() != null && this.getArguments()
                .getBoolean("BR_MEASURENOW")) {
            isMeasureNow = this.getArguments().getBoolean("BR_MEASURENOW");
            ((MeasureNowActivity) getActivity()).updateMeasurementTitle(getString(R.string.breath));
        } else {
            MainActivity parentFrameActivity = (MainActivity) getActivity();
            parentFrameActivity.getSlidingMenu().setTouchModeAbove(2);
            parentFrameActivity.updateMeasurementTitle(getString(R.string.breath));
        }
        return v;
    }

    /**
     * Runs the database query off the main thread. lastBrMeasure is written from that thread, so a
     * countdown that finishes first sees -1 and shows no comparison.
     */
    private void getLastMeasureData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads records of type "Breath Rate" for the current user; only the first
                // returned entry is used, and its measureData must parse as an integer or parseInt
                // throws inside the thread.
                List<Person> listP = dbManager.queryFromOneType(GlobalData.USER_ID + "", "Breath Rate", 0);
                if (listP != null && listP.size() > 0) {
                    if (!listP.isEmpty() && listP.get(0) != null)
                        lastBrMeasure = Integer.parseInt(listP.get(0).measureData);
                }
            }
        }).start();
    }

    /**
     * Binds the views and sets the idle layout: result circle hidden, buttons shown.
     * initMesureState then hides the buttons again once measuring starts.
     */
    private void initUI(View v) {
        pb = (ProgressBar) v.findViewById(R.id.pb);
        tvStatus = (AppCompatTextView) v.findViewById(R.id.tvStatus);
        tvStatus.setText(getString(R.string.measurement_progress));
        measurement_compare = (AppCompatImageView) v.findViewById(R.id.measurement_compare);
        measurement_compare_txt = (AppCompatTextView) v.findViewById(R.id.measurement_compare_txt);
        rl_measure_fail_all_use = (RelativeLayout) v.findViewById(R.id.rl_measure_fail_all_use);
        measure_fail_repeat = (TextView) v.findViewById(R.id.measure_fail_repeat);
        measure_fail_repeat.setOnClickListener(this);
        tv_time = (AppCompatTextView) v.findViewById(R.id.br_measure_time);
        tvSeconds = (AppCompatTextView) v.findViewById(R.id.tvSeconds);

        tv_warn = (TextView) v.findViewById(R.id.br_measure_warnning_text);
        tv_data = (TextView) v.findViewById(R.id.br_measure_circle_data);
        iv_done = (AppCompatButton) v.findViewById(R.id.br_measure_done);

        iv_repeat = (AppCompatButton) v.findViewById(R.id.br_measure_repeat);

        rl_circle = (LinearLayout) v.findViewById(R.id.layout_br_measure_circle);

        iv_done.setOnClickListener(this);

        iv_repeat.setOnClickListener(this);

        rl_circle.setVisibility(View.GONE);
        iv_done.setVisibility(View.VISIBLE);
        iv_repeat.setVisibility(View.VISIBLE);
        tv_warn.setVisibility(View.GONE);

        //scale动画视图
        Scalein = scaleinInit(5);
        Scaleout = scaleoutInit(6);
    }

    //测量完成的处理事件
    private Handler mHandler = new Handler() {
        // What 2 is one countdown tick, 7 (MAINCHRECEIVID) ends the measurement, and 5 and 6 from
        // the animations do nothing.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                case 6:
                    break;
                case MAINCHRECEIVID:
                    resultState();
                    break;
                case 2:
                    // Progress counts up as the seconds count down; for example, truesecond 25
                    // gives progress 15 of 40.
                    pb.setProgress(40 - truesecond);
                    // Pads single digits with a leading zero, so 7 is shown as "07" and 12 as
                    // "12".
                    tv_time.setText((truesecond >= 10 ? truesecond : "0" + truesecond) + "");
                    MeasureControl(truesecond, br);
                    break;
            }
        }
    };
    /**
     * Static countdown shared across instances. Each tick decrements it, and resultState and
     * onPpgNotreceived reset it to 40.
     */
    private static int truesecond = 40;
    /**
     * Each run removes one second and hands the update to the handler, which either reposts this
     * runnable a second later through MeasureControl or ends the measurement.
     */
    private Runnable timetask = new Runnable() {
        public void run() {
            truesecond--;
            mHandler.sendEmptyMessage(2);
        }
    };

    /**
     * Must run after initUI because initMesureState uses the bound views and the handler.
     */
    private void initData() {
        sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.getDefault());
        measureStartTime = new Date();
        upString = getString(R.string.str_Measurebreath);
        // commit() is asynchronous, so the lookup on the next line can find nothing yet;
        // startPpgTimeChecker forces the pending transaction before using the child fragment.
        getChildFragmentManager().beginTransaction().add(R.id.ppg_lay, new PpgViewFragment(), PPG_TAG).commit();
        ppgViewFragment = (PpgViewFragment) getChildFragmentManager().findFragmentByTag(PPG_TAG);
        // Registered here and unregistered in onDestroy, so breath broadcasts are only captured
        // while this fragment exists.
        getActivity().registerReceiver(BrReceiver, makeGattUpdateIntentFilter());
        // Set directly without sending device commands, so a startMeasureBr call made while this
        // is still true returns false.
        isMeasuring = true;
        initMesureState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * 开始测量
     */
    private boolean startMeasureBr() {
        // Returns true only when connected, not already measuring, and the breath command reports
        // status 1. isMeasuring becomes true only if both the breath and pulse-wave commands
        // report 1; a PPG failure alone still lets the caller start the countdown.
        if (GlobalData.status_Connected) {
            if (!isMeasuring) {
                int status_br = WriteToDevice.measureBr(getActivity());
                int status_ppg = WriteToDevice.measurePW(getActivity());
                if (status_br == 1 && status_ppg == 1)
                    isMeasuring = true;
                else
                    isMeasuring = false;

                if (status_br == 1)
                    return true;
                else
                    return false;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Starts the first countdown: shows the warning text, sets the timer to 40, clears any queued
     * tick, schedules the first one a second later, and starts the PPG watchdog in the child
     * fragment.
     */
    private void initMesureState() {
        rl_circle.setVisibility(View.GONE);
        iv_done.setVisibility(View.GONE);
        iv_repeat.setVisibility(View.GONE);
        tv_warn.setVisibility(View.VISIBLE);
        tv_time.setText("40");
        //关闭之前的数据
        mHandler.removeCallbacks(timetask);
        mHandler.sendEmptyMessage(5);
        mHandler.postDelayed(timetask, 1000);
        startPpgTimeChecker();
    }

    /**
     * Restarts a measurement for the repeat buttons. It clears br so an old value cannot be
     * reported, and it only resets the UI and countdown if the device accepted the breath command.
     */
    private void mesureState() {
        br = "";
        if (startMeasureBr()) {
            // Restarting the start time makes the time shown in the PPG view belong to this run,
            // not the first one.
            measureStartTime = new Date();
            if (ppgViewFragment != null) ppgViewFragment.resetData();

            rl_circle.setVisibility(View.GONE);
            iv_done.setVisibility(View.GONE);
            iv_repeat.setVisibility(View.GONE);
            tv_warn.setVisibility(View.VISIBLE);
            tv_time.setText("40");
            tv_time.setTextSize(40);
            //关闭之前的数据
            mHandler.removeCallbacks(timetask);
            mHandler.sendEmptyMessage(5);
            mHandler.postDelayed(timetask, 1000);
        } else {
            // On refusal, message 7 drives resultState, which restores the done and repeat buttons
            // so the user can try again.
            mHandler.sendEmptyMessage(MAINCHRECEIVID);
            String string = getActivity().getResources().getString(R.string.str_measurementfailed);
            UIToastUtil.setToast(getActivity(), string);
        }
    }

    /**
     * 结束测量，显示相应br结果
     */
    private void resultState() {
        // Ends a measurement in every path (timeout, refusal, disconnect, destroy): it stops
        // animations and ticks, shows the result controls, resets the countdown for the next run,
        // and disables notifications on the device characteristic.
        System.out.println("measure end ..");
        isMeasuring = false;
        mHandler.removeMessages(5);
        mHandler.removeMessages(6);
        mHandler.removeCallbacks(timetask);
        Scalein.cancel();
        Scaleout.cancel();
        tv_warn.setVisibility(View.GONE);
        rl_circle.setVisibility(View.VISIBLE);

        iv_done.setVisibility(View.VISIBLE);
        iv_repeat.setVisibility(View.VISIBLE);
        // Reset here because truesecond is static; without it, the next run or the next fragment
        // would continue from 0.
        truesecond = 40;
        LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0002-facebeadaaaa", false);
    }

    /**
     * Called on every tick. The parameters shadow the fields, so they carry the values read at the
     * moment message 2 is handled.
     */
    private void MeasureControl(int truesecond, String br) {

        // A tick that arrives after the fragment is detached stops here without reposting, which
        // ends the timer chain.
        if (!this.isAdded())
            return;
        if (truesecond <= 0) {
            LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0002-facebeadaaaa", false);

            // No broadcast during the 40 seconds: shows "--" and the failure overlay with an empty
            // progress ring.
            if (br.equals("")) {
                tv_data.setText("--");
                if (getActivity() != null) {
                    getActivity().getResources();
                    rl_measure_fail_all_use.setVisibility(View.VISIBLE);
                    pb.setProgress(0);
                }
            } else {
                tvStatus.setText(getString(R.string.measurement_completed));
                Log.d("value br", "br=" + br);
                tv_data.setText(br);
                if (getActivity() != null) {
                    // br must be a plain integer string or parseInt throws.
                    int brData = Integer.parseInt(br);
                    if (lastBrMeasure != -1) {
                        measurement_compare.setVisibility(View.VISIBLE);
                        // An equal value counts as up, so 16 after 16 shows the up arrow.
                        if (brData >= lastBrMeasure) {
                            measurement_compare.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.up_arrow_blue));
                        } else {
                            measurement_compare.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.down_arrow_blue));
                        }
                        // Only the magnitude is shown: previous 16 and now 14 give -2, shown as
                        // "2%" next to the down arrow.
                        int difference = brData - lastBrMeasure;
                        measurement_compare_txt.setVisibility(View.VISIBLE);
                        measurement_compare_txt.setText((String.valueOf(difference).replaceAll("-", "")) + "%");
                    } else {
                        measurement_compare.setVisibility(View.INVISIBLE);
                        measurement_compare_txt.setVisibility(View.INVISIBLE);
                    }
                    tv_time.setVisibility(View.GONE);
                    tvSeconds.setVisibility(View.GONE);
                    // Tints the finished ring lime green; the repeat button restores the normal
                    // drawable.
                    pb.getProgressDrawable().setColorFilter(getActivity().getResources().getColor(R.color.limegreen), PorterDuff.Mode.SRC_IN);
                    //update time and PPG arrow
                    ppgViewFragment = (PpgViewFragment) getChildFragmentManager().findFragmentByTag(PPG_TAG);
                    if (ppgViewFragment != null) {
                        ppgViewFragment.updateTime(sdf.format(measureStartTime));
                        ppgViewFragment.updatePPGArrow();
                    }
                }
            }
            resultState();
        } else {
            // Keeps the countdown going, one tick per second, until truesecond reaches 0.
            mHandler.postDelayed(timetask, 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Captured before resultState, which sets isMeasuring to false; without this copy, the
        // device would never be told to stop.
        final boolean wasMeasuring = isMeasuring;
        resultState();
        ppgViewFragment = null;
        // The device stop command is sent from a separate thread, and it calls getActivity()
        // later, when the fragment may already be detached.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (wasMeasuring)
                    WriteToDevice.stopMeasuring(FragmentBrMeasure.this.getActivity());
            }
        }).start();
        LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0002-facebeadaaaa", false);
        // Matches the registerReceiver call in initData; unregistering a receiver that was never
        // registered would throw.
        getActivity().unregisterReceiver(BrReceiver);

        // Restores touch mode 1 only for MainActivity, undoing the mode 2 set in onCreateView.
        if (!isMeasureNow) {
            MainActivity parentFrameActivity = (MainActivity) getActivity();
            parentFrameActivity.getSlidingMenu().setTouchModeAbove(1);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Clears the previous comparison and status and restores the normal ring before
            // restarting; when disconnected, message 7 just shows the end state again.
            case R.id.br_measure_repeat:
                measurement_compare_txt.setText("");
                measurement_compare_txt.setVisibility(View.INVISIBLE);
                measurement_compare.setVisibility(View.INVISIBLE);
                tvStatus.setText(getString(R.string.measurement_progress));
                tv_time.setVisibility(View.VISIBLE);
                tvSeconds.setVisibility(View.VISIBLE);
                pb.setProgressDrawable(getActivity().getResources().getDrawable(R.drawable.circular_progress_bar));
                if (GlobalData.status_Connected) {
                    mesureState();
                } else {
                    mHandler.sendEmptyMessage(MAINCHRECEIVID);
                }
                break;
            // With a value, the rating dialog is shown and the flow continues in onActivityResult;
            // without one, the user returns to the main content screen and nothing is saved.
            case R.id.br_measure_done:
                v.startAnimation(scaleImage());
                if (!br.equals("")) {
                    RateStarDialogFragment dialog = new RateStarDialogFragment();
                    // Setting this fragment as target makes the dialog deliver its rating through
                    // onActivityResult with request code RateStarOnActivityResult.
                    dialog.setTargetFragment(this, RateStarOnActivityResult);
                    dialog.show(getActivity().getSupportFragmentManager(), "");
                } else {
                    MainActivity.isHr = false;
                    GlobalData.isMain = true;
                    switchFragment(new NewMainContentFramgment(), title, true);

                }
                break;
            // Hides the failure overlay and restarts like the repeat button, then falls through to
            // default, which only breaks.
            case R.id.measure_fail_repeat:
                rl_measure_fail_all_use.setVisibility(View.GONE);
                tvSeconds.setVisibility(View.VISIBLE);
                if (GlobalData.status_Connected) {
                    mesureState();
                } else {
                    mHandler.sendEmptyMessage(MAINCHRECEIVID);
                }

            default:
                break;
        }
    }

    /**
     * Runs after the rating dialog closes. It saves the value whether or not the rating was given,
     * then opens the detail screen with the shown value.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RateStarOnActivityResult:
                if (resultCode == Activity.RESULT_OK) {
                    // The rating arrives as a float and is truncated, so 3.5 stars is stored as 3.
                    starFlag = (int) data.getFloatExtra("RATE_STAR_ONACTIVITY_RESULT", 0);
                    Log.d("sqs", "starFlag 星星" + starFlag);
                }
                // br is cleared after saving, so a second delivery cannot store the same value
                // twice.
                if (!br.equals("")) {
                    updataTheMeasure(br);
                    br = "";
                }
                if (isMeasureNow) {
                    MyApplication.getInstance().refresh_report = true;
                }
                if (getActivity() instanceof MainActivity) {
                    MainActivity.isBr = true;
                    GlobalData.isMain = false;
                }
                Fragment fragment = new DetailBRFragment();
                Bundle mBundle = new Bundle();
                mBundle.putString(TITLE, "Breath Rate");
                // Uses the displayed text, not br, because br has just been cleared.
                mBundle.putString(DATA, tv_data.getText().toString());
                mBundle.putString(DATE, DateFormatTool.getDayDate());
                mBundle.putString(DAYDATE, DateFormatTool.getDate());
                fragment.setArguments(mBundle);
                switchFragment(fragment, "Breath Rate", false);
            default:
                break;
        }
    }

    /**
     * Dispatches by host type: MainActivity receives the extra flag, MeasureNowActivity does not,
     * and any other host does nothing.
     */
    private void switchFragment(Fragment fragment, String title, Boolean b) {
        if (getActivity() == null)
            return;
        if (getActivity() instanceof MainActivity) {
            MainActivity fca = (MainActivity) getActivity();
            fca.switchConent(fragment, b);
        }
        if (getActivity() instanceof MeasureNowActivity) {
            MeasureNowActivity fca2 = (MeasureNowActivity) getActivity();
            fca2.switchConent(fragment);
        }
    }


    /**
     * Shrinks from 1.5x to 0.2x around the centre in one second and keeps the final scale; on end
     * it posts Msg while measuring, or drops any queued Msg once measuring has stopped.
     */
    private ScaleAnimation scaleinInit(final int Msg) {
        ScaleAnimation scale = new ScaleAnimation(1.5f, 0.2f, 1.5f, 0.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(1000);
        scale.setFillAfter(true);
        scale.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                if (isMeasuring)
                    mHandler.sendEmptyMessage(Msg);
                else
                    mHandler.removeMessages(Msg);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        return scale;
    }

    /**
     * Mirror of scaleinInit, growing from 0.2x to 1.5x, with the same end-of-animation message
     * rule.
     */
    private ScaleAnimation scaleoutInit(final int Msg) {
        ScaleAnimation scale = new ScaleAnimation(0.2f, 1.5f, 0.2f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(1000);
        scale.setFillAfter(true);
        scale.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                if (isMeasuring)
                    mHandler.sendEmptyMessage(Msg);
                else
                    mHandler.removeMessages(Msg);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        return scale;
    }

    /**
     * Keeps only the newest value: each broadcast overwrites br, so the result shown at timeout is
     * the last one received.
     */
    private final BroadcastReceiver BrReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_BREATH".equals(intent.getAction())) {
                br = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_BREATH");
            }
        }
    };

    /**
     * Filters for the single breath-data action that BrReceiver handles.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_BREATH");
        return intentFilter;
    }

    /**
     * Stores one breath reading: first in the local database, then as the latest "measurebreath"
     * object in preferences, then either to the server or, with no network, to the offline queue.
     * Nothing is stored when no user id is saved.
     */
    @SuppressLint("SimpleDateFormat")
    protected void updataTheMeasure(String data) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The returned array is read as latitude at index 0 and longitude at index 1.
        String[] strs = GetLatAndLng.getLatAndLngFromSp(getActivity());

        System.out.println(data + "");

        // Database and preference records use a 24-hour "yyyy-MM-dd HH:mm:ss" time, while the
        // upload sends epoch milliseconds.
        final String date = format.format(new Date(System.currentTimeMillis()));
        String userIdStr = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
        Log.i("", "userIdStr = " + userIdStr);
        if (userIdStr == null || userIdStr.equals("")) {
            Log.e("", "USER_ID =上传数据失败 ");
        } else {

            // The saved id must be numeric or parseInt throws.
            USER_ID = Integer.parseInt(userIdStr);
            List<Person> lsP = new ArrayList<Person>();
            // The stored quality defaults to 2 when no "ppg-quality" preference exists, the same
            // default used in the upload.
            Person pB = new Person(USER_ID, date,
                    upString,
                    data, PrefUtils.getString(getActivity(), "Target", ""), String.valueOf(PrefUtils.getInt(getActivity(), "ppg-quality", 2)));
            lsP.add(pB);
            dbManager.add(lsP);

            // 对数据进行保存
            MainDataList dataList = new MainDataList();
            dataList.setMeasureData(data);
            dataList.setMeasuretype(getString(R.string.str_Measurebreath));
            dataList.setMeasuredate(date);
            PrefUtils2SaveObj.setObject(getActivity(), "measurebreath", dataList);
            PrefUtils2SaveObj.setBoolean(getActivity(), "", true);

            // 无网络环境下将不上传到服务器
            if (MyApplication.getInstance().isConnected()) {
                HttpTask httpTask;
                // The condition compares two equal literals, so the PHP task is the one built, and
                // the parameter name below is "userId".
                if ("php".equals("php")) {
                    httpTask = new PHPHttpTask(getActivity(), HttpUtil.getPHPUrlWithAction(""), this);
                } else {
                    httpTask = new HttpTask(HttpUtil.getURLWithActionNameWrite(
                            "bleOffData.do"), this);
                }

                Map<String, Object> dataMap = new HashMap<String, Object>();
                dataMap.put("time", System.currentTimeMillis());
                dataMap.put("cmd", upString);
                // The server record holds time, command text, parsed value, rating, device mac,
                // location, quality and extra; the list of one map becomes a JSON array string for
                // the "data" parameter.
                dataMap.put("value", AppUtil.parse(data));
                dataMap.put("rating", String.valueOf(starFlag));
                dataMap.put("mac", PrefUtils.getString(getActivity(), "Target", ""));
                dataMap.put("latitude", strs[0]);
                dataMap.put("longitude", strs[1]);
                dataMap.put("quality", PrefUtils.getInt(getActivity(), "ppg-quality", 2));
                dataMap.put("extra", AppUtil.getManualExtra(getActivity()));

                List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
                listMap.add(dataMap);
                JSONArray array = new JSONArray(listMap);

                String[] names = {"php".equals("php") ? "userId"
                        : "userID", "data", "extra"};
                httpTask.add(NetWorkAccessTools.getParameterMap(names, UserInformationUtils.getUserIDLocal(getActivity()), array.toString(), AppUtil.getManualExtra(getActivity())));
                // The response comes back through onResults.
                httpTask.exec();
            } else {
                mHandler.sendEmptyMessage(1002);
                ArrayList<OutLineEntity> onlineEntities = new ArrayList<OutLineEntity>();
                // The offline record parses the stored coordinates as doubles, so non-numeric
                // location strings make Double.parseDouble throw.
                onlineEntities.add(new OutLineEntity(upString, data, Long.valueOf(System.currentTimeMillis()),
                        PrefUtils.getString(getActivity(), "Target", ""), Double.parseDouble(strs[0]), Double.parseDouble(strs[1])));
                LoadDataReceiver.updateOfflineDataJson(getActivity(), onlineEntities);
            }
        }
    }

    /**
     * Short press feedback: the done button shrinks to 0.8x over 300 ms and does not keep the
     * scale afterwards.
     */
    private ScaleAnimation scaleImage() {
        final ScaleAnimation scaleani = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleani.setDuration(300);
        return scaleani;
    }

    /**
     * Handler code for ending a measurement, sent by mesureState, the click handlers and
     * indirectly by resultState callers.
     */
    private static final int MAINCHRECEIVID = 7;
    /**
     * Request code pairing the rating dialog with its case in onActivityResult.
     */
    private final int RateStarOnActivityResult = 10001;

    private void startPpgTimeChecker() {
        // Runs the child add() committed in initData so the tag lookup finds the PpgViewFragment;
        // without it the lookup can return null and startTimer would throw.
        getChildFragmentManager().executePendingTransactions();
        ppgViewFragment = (PpgViewFragment) getChildFragmentManager().findFragmentByTag(PPG_TAG);
        ppgViewFragment.startTimer(false);
    }

    // From PpgTimerInteractor
    @Override
    public void onPpgNotreceived() {
        // Callback from the PPG watchdog when no pulse data arrives. It stops the device and the
        // countdown, resets the timer to 40, and shows the failure overlay; the result buttons
        // stay hidden until the user retries.
        if (getActivity() != null) {
            WriteToDevice.stopMeasuring(getActivity());
            isMeasuring = false;
            mHandler.removeCallbacks(timetask);
            truesecond = 40;

            rl_measure_fail_all_use.setVisibility(View.VISIBLE);
            pb.setProgress(0);
        }
    }

    @Override
    public void onPreExecute() {
    }

    /**
     * Status codes 1 and 200 both count as success and post 1001; anything else posts 1002.
     */
    @Override
    public void onResults(HttpServerResponse result) {
        Log.d("UV POST Response", result.response());
        int statusCode = JsonUtil.parseHttpStatusCode(getActivity(), result.response());
        Log.d("parseHttpStatusCode", String.valueOf(statusCode));
        if (statusCode == 1 || statusCode == 200) {
            mHandler.sendEmptyMessage(1001);
        } else {
            mHandler.sendEmptyMessage(1002);

        }
    }
}
