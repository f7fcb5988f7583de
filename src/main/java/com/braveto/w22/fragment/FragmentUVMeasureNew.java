/*
 * Shows a UV index reading taken by a connected BLE device, advises protection for it, and stores
 * and uploads it. A broadcast receiver is registered in onCreateView through initData and removed
 * in onDestroy. It passes each reading string to MeasureControl, which maps the value to one of
 * five bands and updates the seek bar, the titles and the advice icons. In automatic mode, set by
 * a radio group and kept in the "UVMeasurementType" preference, a 10-second timer requests
 * readings again and again. The confirm button opens a rating dialog, and its result in
 * onActivityResult saves the reading, uploads it or queues it offline, and leaves the screen.
 */
package com.braveto.w22.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.helolx.ble.LinkBleDevice;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.MeasureNowActivity;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.activity.NewReportActivity;
import com.braveto.w22.constant.MainDataList;
import com.braveto.w22.constant.OutLineEntity;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.fragment.sos.RateStarDialogFragment;
import com.braveto.w22.http.HttpServerResponse;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.service.LoadDataReceiver;
import com.braveto.w22.utils.AppUtil;
import com.braveto.w22.utils.GetLatAndLng;
import com.braveto.w22.utils.HttpTask;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.utils.PHPHttpTask;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2SaveObj;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UserInformationUtils;
import com.braveto.w22.view.CustomUVSeekBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public class FragmentUVMeasureNew extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, HttpTask.IHTTP {
    private ImageView mImage_protective;
    private ImageView mImage_hat;
    private ImageView mImage_shade;
    private ImageView mImage_stayhome;
    private ImageView mImage_sunglass;
    private ImageView mImage_sunscreen;

    private TextView mText_protective;
    private TextView mText_hat;
    private TextView mText_seekShade;
    private TextView mText_stayhome;
    private TextView mText_sunglasses;
    private TextView mText_sunscreen;
    public static final int DIALOG_FRAGMENT = 10001;
    private RadioGroup measurementRadioGroup;
    private Switch toggle_measurement;
    private CustomUVSeekBar uvSeekBar;
    private LinearLayout uv_linearlayout;
    private RelativeLayout uv_layout;
    private RelativeLayout rl_measure_fail_all_use;
    private TextView measure_fail_repeat;
    private TextView mLastMeasurement_time;
    private TextView mLastMeasurement_value;
    private TextView measure_title;
    private TextView measure_title2;
    private AppCompatButton buttonConfirmStore;
    private AppCompatButton buttonRepeat;
    private DBManager dbManager;
    private CountDownTimer countDownTimer;
    private String title;
    private String upString;
    /**
     * True only when the arguments carry UV_MEASURENOW, meaning the host is MeasureNowActivity
     * instead of MainActivity; this picks the activity casts, the navigation after saving and the
     * touch-mode restore in onDestroy.
     */
    private boolean isMeasureNow;
    public static String flag_uv_measure = "";
    private int USER_ID;
    public static int flag = 0;
    private ArrayList<Long> datalist = new ArrayList<Long>();
    /**
     * Latest raw reading string from the receiver, or empty when no reading is pending. The
     * confirm button, onActivityResult and the automatic radio branch all test it, and it is
     * cleared once the reading has been uploaded.
     */
    private String UV = "";
    /**
     * Star rating from the dialog, sent as "rating" in the upload; it keeps its previous value
     * when the dialog does not return RESULT_OK.
     */
    private int starFlag = 0;
    /**
     * Only message 7 does work here (it calls resultState); every other listed case is empty, and
     * the codes 1001 and 1002 sent by onResults reach the default branch.
     */
    private Handler mhand = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                case 3:

                    break;
                case 4:

                    break;
                case 2:
                    break;
                case 5:
                case 6:
                    break;
                case 7:
                    resultState();
                    break;
                case 8:

                    break;
                case 9:
                    break;
                case 10:
                    break;
                case 11:

                    break;
                case 12:

                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_measure_new_uv, null);
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            MainActivity netMainActivity = (MainActivity) activity;
            if (netMainActivity != null) {
                netMainActivity.setAppTitle(true, getString(R.string.uv_title));
            }
        }
        // Uses the application context so the database helper does not hold a reference to the
        // activity.
        dbManager = new DBManager(getActivity().getApplicationContext());

        Bundle args = this.getArguments();
        if (args != null) {
            flag_uv_measure = args.getString("KEY");
        }
        // initUi must run before initData and the branches below, because they rely on the views
        // and on the seek bar it builds.
        initUi(v);
        initData();
        GlobalData.isMainFragment = false;
        // The measure-now path casts the host to MeasureNowActivity; any other arguments take the
        // else branch, which casts it to MainActivity, so the fragment must be hosted by one of
        // these two.
        if (this.getArguments() != null && this.getArguments().getBoolean("UV_MEASURENOW")) {
            isMeasureNow = this.getArguments().getBoolean("UV_MEASURENOW");
            ((MeasureNowActivity) getActivity()).updateMeasurementTitle(getString(R.string.str_MeasureUv));
        } else {
            // A measurement started from the dashboard consumes its one-shot flag here and marks
            // the session as a UV timeline session.
            if (GlobalData.isDashboardMeasuremntUv) {
                GlobalData.isDashboardMeasuremntUv = false;
                MainActivity.isUv = true;
                GlobalData.isUvTimeline = true;
            }
            MainActivity netMainActivity = (MainActivity) getActivity();
            // 2: no touch mode above while measuring
            netMainActivity.getSlidingMenu().setTouchModeAbove(2);
            netMainActivity.updateMeasurementTitle(getString(R.string.str_MeasureUv));
        }
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs 10000 ms with 1000 ms ticks and does nothing per tick. Each onFinish requests a
        // reading and restarts the timer while the stored type is still "Automatic", so automatic
        // mode measures about every 10 seconds until the timer is cancelled.
        countDownTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                startMeasureUv();
                if (PrefUtils.getString(MyApplication.getInstance(), "UVMeasurementType", "").equals("Automatic")) {
                    countDownTimer.start();
                }
            }
        };
        // The timer has to exist before this check, because checking a button fires
        // onCheckedChanged, which may start or cancel countDownTimer.
        if (PrefUtils.getString(MyApplication.getInstance(), "UVMeasurementType", "").equals("Automatic")) {
            measurementRadioGroup.check(R.id.radio_automatic);
        } else {
            measurementRadioGroup.check(R.id.radio_manual);
        }
    }

    /**
     * Checks the toggle switch; initUi never looks up the switch from the layout.
     */
    private void startAuto() {
        toggle_measurement.setChecked(true);
    }


    private void initUi(View view) {
        rl_measure_fail_all_use = (RelativeLayout) view.findViewById(R.id.rl_measure_fail_all_use);
        measure_fail_repeat = (TextView) view.findViewById(R.id.measure_fail_repeat);
        measurementRadioGroup = (RadioGroup) view.findViewById(R.id.measurement_radiogroup);
        measurementRadioGroup.setOnCheckedChangeListener(this);
        uv_layout = (RelativeLayout) view.findViewById(R.id.uv_layout);
        measure_fail_repeat.setOnClickListener(this);
        uv_linearlayout = (LinearLayout) view.findViewById(R.id.uv_linearlayout);
        mLastMeasurement_time = (TextView) view.findViewById(R.id.lastmeasurement_time);
        mLastMeasurement_value = (TextView) view.findViewById(R.id.lastmeasurement_value);
        measure_title = (TextView) view.findViewById(R.id.measure_title);
        measure_title2 = (TextView) view.findViewById(R.id.measure_title2);
        mImage_protective = (ImageView) view.findViewById(R.id.image_protective);
        mImage_hat = (ImageView) view.findViewById(R.id.image_hat);
        mImage_shade = (ImageView) view.findViewById(R.id.image_shade);
        mImage_stayhome = (ImageView) view.findViewById(R.id.image_stayhome);
        mImage_sunglass = (ImageView) view.findViewById(R.id.image_sunglass);
        mImage_sunscreen = (ImageView) view.findViewById(R.id.image_sunscreen);

        mText_protective = (TextView) view.findViewById(R.id.text_protective);
        mText_hat = (TextView) view.findViewById(R.id.text_hat);
        mText_seekShade = (TextView) view.findViewById(R.id.text_seekShade);
        mText_stayhome = (TextView) view.findViewById(R.id.text_stayhome);
        mText_sunglasses = (TextView) view.findViewById(R.id.text_sunglasses);
        mText_sunscreen = (TextView) view.findViewById(R.id.text_sunscreen);


        buttonConfirmStore = (AppCompatButton) view.findViewById(R.id.uv_buttonConfirmStore);
        buttonRepeat = (AppCompatButton) view.findViewById(R.id.uv_buttonRepeat);

        buttonRepeat.setOnClickListener(this);
        buttonConfirmStore.setOnClickListener(this);

        LinearLayout seekContainerLayout = (LinearLayout) view.findViewById(R.id.seekbar_linearlayout);
        LinearLayout uvMeasureParentLayout = (LinearLayout) view.findViewById(R.id.uv_measure_layout);


        // Builds the scale bar in code rather than from the layout; MeasureControl later selects
        // items 0 through 4 on it, and touch input on it is turned off so the user cannot move it.
        uvSeekBar = new CustomUVSeekBar(getContext(), 5, -1);
        uvSeekBar.addSeekBar(seekContainerLayout);
        uvSeekBar.diableSeekBarOnTouchListener();

        // Arguments with a "time" entry replay a stored reading: the confirm and repeat buttons
        // are hidden and the reading is drawn at once. In that case "data" must also be present,
        // since MeasureControl calls equals on it.
        Bundle args = this.getArguments();
        if (args != null) {
            flag_uv_measure = args.getString("KEY");
            if (args.getString("data") != null) {
                mLastMeasurement_value.setText(args.getString("data"));
            }
            if (args.getString("time") != null) {
                mLastMeasurement_time.setText(args.getString("time"));
                buttonConfirmStore.setVisibility(View.INVISIBLE);
                buttonRepeat.setVisibility(View.INVISIBLE);
                MeasureControl(args.getString("data"), args.getString("time"));
            }
        }


    }

    private void initData() {
        upString = getString(R.string.str_Upstring);
        // Must be matched by the unregisterReceiver call in onDestroy; the filter accepts only the
        // UV data action.
        getActivity().registerReceiver(UvReceiver, makeGattUpdateIntentFilter());

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    /**
     * Returns true only when GlobalData reports a connection and the device write returns 1; the
     * reading itself arrives later through UvReceiver, not as a return value.
     */
    private boolean startMeasureUv() {
        if (GlobalData.status_Connected) {
            if (WriteToDevice.getUvMeasure(getActivity()) == 1) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private void mesureState() {
        if (!startMeasureUv()) {
            UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_measurementfailed));
        }
    }

    /**
     * Calls setNotifCharacteristic on the shared LinkBleDevice with two fixed identifier strings
     * and false. It runs after each displayed result, on handler message 7 and in onDestroy.
     */
    private void resultState() {
        LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0001-facebeadaaaa", false);
    }

    /**
     * The bands are chosen by exact string match, so "0"–"2" is low (item 0), "3"–"5" moderate
     * (1), "6"–"7" high (2) and "8"–"10" very high (3). Any other string goes to Integer.parseInt:
     * for example "12" becomes 12, which is at least 11 and selects item 4 (extreme). "05" parses
     * to 5 and matches no band, so only the value and time change, and a non-numeric string throws
     * NumberFormatException.
     */
    private void MeasureControl(String UV_VALUE, String time) {
        if (getActivity() == null) {
            return;
        }
        // An empty reading is treated as a failed measurement: the value shows "0" and the failure
        // panel appears instead of band advice.
        if (!UV_VALUE.equals("")) {

            Log.d("MeasureControl", "UV =" + UV_VALUE);
            final Resources resources = MyApplication.getAppContext().getResources();

            uv_linearlayout.setVisibility(View.VISIBLE);
            mLastMeasurement_value.setText(UV_VALUE);
            // An empty time means a live reading from the receiver, which is stamped with the
            // current HH:mm; replayed readings keep their stored time.
            if (time.equals("")) {
                mLastMeasurement_time.setText(getMeasurementTime());
            } else {
                mLastMeasurement_time.setText(time);
            }

            // Low band turns every advice icon to its inactive image and recolors each label with
            // uvTextInactive.
            if (UV_VALUE.equals("0") || UV_VALUE.equals("1") || UV_VALUE.equals("2")) {
                uvSeekBar.setSeekbarItem(0);
                measure_title.setText(resources.getString(R.string.low_1));
                measure_title2.setText(resources.getString(R.string.low_2));
                mImage_sunglass.setBackgroundResource(R.drawable.uv_glass_inactive);
                uvTextInactive(mText_sunglasses);
                mImage_sunscreen.setBackgroundResource(R.drawable.uv_hand_cream_inactive);
                uvTextInactive(mText_sunscreen);
                mImage_protective.setBackgroundResource(R.drawable.uv_shirt_inactive);
                uvTextInactive(mText_protective);
                mImage_hat.setBackgroundResource(R.drawable.uv_cap_inactive);
                uvTextInactive(mText_hat);

                uvCommmonInactive();
                uvCommmonHomeInactive();
            } else if (UV_VALUE.equals("3") || UV_VALUE.equals("4") || UV_VALUE.equals("5")) {
                uvSeekBar.setSeekbarItem(1);
                measure_title.setText(resources.getString(R.string.moderate_1));
                measure_title2.setText(resources.getString(R.string.moderate_2));

                uvModerateActive();
                uvCommmonHomeInactive();
                uvCommmonInactive();

            } else if (UV_VALUE.equals("6") || UV_VALUE.equals("7")) {
                uvSeekBar.setSeekbarItem(2);
                measure_title2.setText(resources.getString(R.string.high_1));
                measure_title.setText(resources.getString(R.string.high_desc));
                uvHighActive();
                uvCommmonInactive();
            } else if (UV_VALUE.equals("8") || UV_VALUE.equals("9") || UV_VALUE.equals("10")) {
                uvSeekBar.setSeekbarItem(3);
                measure_title2.setText(resources.getString(R.string.very_high_1));
                measure_title.setText(resources.getString(R.string.very_high_desc));

                uvHighActive();
                uvCommmonInactive();
            } else {
                // Extreme band adds the stay-home advice on top of everything uvHighActive turns
                // on.
                if (Integer.parseInt(UV_VALUE) >= 11) {
                    uvSeekBar.setSeekbarItem(4);
                    measure_title2.setText(resources.getString(R.string.extreme_1));
                    measure_title.setText(resources.getString(R.string.extreme_desc));


                    uvHighActive();
                    mImage_stayhome.setBackgroundResource(R.drawable.uv_home_active);
                    mText_stayhome.setEnabled(true);
                }
            }
        } else {
            if (getActivity() != null) {
                mLastMeasurement_value.setText("0");
                rl_measure_fail_all_use.setVisibility(View.VISIBLE);
            }
        }
        // Runs for both empty and non-empty readings; only the early return for a detached
        // fragment skips it.
        resultState();
    }

    /**
     * Turns on the hat, shirt, sunglasses and sunscreen advice. Labels are re-enabled here, but
     * the color that uvTextInactive gave them is not changed.
     */
    private void uvModerateActive() {
        mImage_hat.setBackgroundResource(R.drawable.uv_cap_active);
        mText_hat.setEnabled(true);
        mImage_protective.setBackgroundResource(R.drawable.uv_shirt_active);
        mText_protective.setEnabled(true);
        mImage_sunglass.setBackgroundResource(R.drawable.uv_glass_active);
        mText_sunglasses.setEnabled(true);
        mImage_sunscreen.setBackgroundResource(R.drawable.uv_hand_cream_active);
        mText_sunscreen.setEnabled(true);
    }

    /**
     * Builds on the moderate advice and adds the shade icon and label.
     */
    private void uvHighActive() {
        uvModerateActive();
        mImage_shade.setBackgroundResource(R.drawable.uv_umberla_active);
        mText_seekShade.setEnabled(true);
    }

    /**
     * Resets only the stay-home icon and label.
     */
    private void uvCommmonInactive() {
        mImage_stayhome.setBackgroundResource(R.drawable.uv_home_inactive);
        uvTextInactive(mText_stayhome);

    }

    /**
     * Resets only the shade icon and label.
     */
    private void uvCommmonHomeInactive() {
        mImage_shade.setBackgroundResource(R.drawable.uv_umberla_inactive);
        uvTextInactive(mText_seekShade);
    }

    /**
     * Marks a label inactive only by giving it a fixed light text color; the view stays enabled.
     */
    private void uvTextInactive(TextView textview) {
        textview.setTextColor(Color.parseColor("#97e5f2"));
    }


    /**
     * Formats the current time as 24-hour hours and minutes in the default locale, for example
     * 14:05.
     */
    private String getMeasurementTime() {
        long time = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return format.format(calendar.getTime());
    }


    private final BroadcastReceiver UvReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The action string is also the key of the extra that carries the reading string.
            if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_UV".equals(action)) {
                // The reading is kept in the UV field so that a later confirm tap or the automatic
                // radio branch can store it.
                UV = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_UV");
                Log.i("UvReceiver-Value", UV);
                MeasureControl(UV, "");
                // In automatic mode the reading is passed to the host activity's preference right
                // away; in manual mode this happens later, in updataUVMeasure.
                if (PrefUtils.getString(MyApplication.getInstance(), "UVMeasurementType", "").equals("Automatic")) {
                    saveUvPref(UV);
                }
            }
        }
    };

    private IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_UV");
        return intentFilter;
    }

    /**
     * Does nothing when the host is not MainActivity, so under MeasureNowActivity no preference is
     * saved through this path.
     */
    private void saveUvPref(String uv) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).saveUvPref(uv);
        }
    }

    /**
     * Inserts one local database row with the current timestamp, the UV label string, the value
     * and the "Target" preference, with no upload. It is skipped when no user id is stored, and a
     * non-numeric stored id makes parseInt throw.
     */
    private void updateAutomaticMeasurement(String uvValue) {

        String userIdStr = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        String str = sdf.format(new Date(System.currentTimeMillis()));

        Log.i("aa", "time hr-->" + str);
        if (!userIdStr.equals("")) {
            USER_ID = Integer.parseInt(userIdStr);
            ArrayList<Person> arr_UV = new ArrayList<Person>();
            arr_UV.add(new Person(USER_ID, str, upString, uvValue, PrefUtils.getString(getActivity(), "Target", "")));
            dbManager.add(arr_UV);
        } else {
            Log.e("", "USER_ID =上传数据失败 ");
        }
    }

    /**
     * Saves a confirmed reading and sends it on. It inserts a database row, caches a MainDataList
     * item under the "maindata0" and "measureuv" keys, and then either posts the reading to the
     * server or queues it offline. Element 0 of the location array is used as latitude and element
     * 1 as longitude.
     */
    protected void updataUVMeasure(final String value) {
        final String[] getLatAndLng = GetLatAndLng.getLatAndLngFromSp(getActivity());
        Log.d("sqs", "hr上传！lat:" + getLatAndLng[0] + ":" + getLatAndLng[1]);
        System.out.println("" + value);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        final String str = sdf.format(new Date(System.currentTimeMillis()));

        Log.i("aa", "time hr-->" + str);
        final String userIdStr = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
        Log.i("", "userIdStr = " + userIdStr);
        if (!userIdStr.equals("")) {
            USER_ID = Integer.parseInt(userIdStr);
            ArrayList<Person> arr_UV = new ArrayList<Person>();
            arr_UV.add(new Person(USER_ID, str, upString, value, PrefUtils.getString(getActivity(), "Target", "")));
            dbManager.add(arr_UV);
            MainDataList item = new MainDataList();
            item.setMeasureData(value);
            item.setMeasuretype(getString(R.string.str_Upstring));
            item.setMeasuredate(str);
            PrefUtils2SaveObj.setObject(getActivity(), "maindata" + 0, item);
            PrefUtils2SaveObj.setObject(getActivity(), "measureuv", item);
            PrefUtils2SaveObj.setBoolean(getActivity(), "", true);

            // Automatic mode already saved this preference when the reading arrived. UV still
            // holds the reading here, because onActivityResult clears it only after this method
            // returns.
            if (!PrefUtils.getString(MyApplication.getInstance(), "UVMeasurementType", "").equals("Automatic")) {
                saveUvPref(UV);
            }


            if (MyApplication.getInstance().isConnected()) {

                HttpTask httpTask;

                // The condition compares two equal literals, so a PHPHttpTask is built every time
                // and "userId" is chosen as the id key below.
                if ("php".equals("php")) {
                    httpTask = new PHPHttpTask(getActivity(), HttpUtil.getPHPUrlWithAction(""), this);
                } else {
                    httpTask = new HttpTask(HttpUtil.getURLWithActionNameWrite("bleOffData.do"), this);
                }

                // One reading is sent as a one-element JSON array of maps holding the time in
                // milliseconds, the command label, the parsed value, the rating, the device key
                // and the location.
                Map<String, Object> map = new HashMap<>();
                map.put("time", System.currentTimeMillis());
                map.put("cmd", upString);
                map.put("value", AppUtil.parse(value));
                map.put("rating", String.valueOf(starFlag));
                map.put("mac", PrefUtils.getString(getActivity(), "Target", ""));
                map.put("latitude", getLatAndLng[0]);
                map.put("longitude", getLatAndLng[1]);
                map.put("extra", AppUtil.getManualExtra(getActivity()));
                List<Map<String, Object>> list = new ArrayList<>();
                list.add(map);
                JSONArray json = new JSONArray(list);
                httpTask.add(NetWorkAccessTools.getParameterMap(new String[]{"php".equals("php") ? "userId" : "userID",
                        "data", "extra"}, UserInformationUtils.getUserIDLocal(getActivity()),
                        json.toString(), AppUtil.getManualExtra(getActivity())));
                // The server reply comes back through onResults on this fragment, which was passed
                // as the callback.
                httpTask.exec();
            } else {
                // Offline readings are queued with their capture time so they can be sent later;
                // the location strings must parse as doubles or parseDouble throws.
                ArrayList<OutLineEntity> data = new ArrayList<>();
                data.add(new OutLineEntity(upString, value, System.currentTimeMillis(), PrefUtils.getString(getActivity(), "Target", ""),
                        Double.parseDouble(getLatAndLng[0]), Double.parseDouble(getLatAndLng[1])));
                LoadDataReceiver.updateOfflineDataJson(getActivity(), data);
            }
            Log.d("", "str_MeasureUv" + getString(R.string.str_Upstring));
        } else {
            Log.e("", "USER_ID =上传数据失败 ");
        }

    }

    /**
     * 回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("sqs", "");
        // DIALOG_FRAGMENT is the request code set on the rating dialog in onClick, so this branch
        // handles only that dialog's result.
        if (requestCode == DIALOG_FRAGMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // The rating arrives as a float and is cut down to an int, so 3.5 stars is stored
                // as 3.
                starFlag = (int) data.getFloatExtra("RATE_STAR_ONACTIVITY_RESULT", 0);
                Log.d("sqs", "starFlag 星星" + starFlag);
            }
            // Clearing UV after the upload stops a second dialog result from uploading the same
            // reading again.
            if (!UV.equals("")) {
                updataUVMeasure(UV);
                UV = "";
                if (isMeasureNow) {
                    Intent intent = new Intent(getActivity(), NewReportActivity.class);
                    intent.putExtra("DASHBOARD_UVTREND", true);
                    intent.putExtra("REFRESH_IN_BG", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intent);
                }

            }
            // Both branches return to the main content; only a cancelled dialog adds the
            // GUARDIAN_FLAG_CANCEL1 argument.
            if (resultCode == Activity.RESULT_CANCELED) {
                MainActivity.isUv = false;
                GlobalData.isMain = true;
                Fragment mfragment = new NewMainContentFramgment();
                Bundle args = new Bundle();
                args.putBoolean("GUARDIAN_FLAG_CANCEL1", true);
                mfragment.setArguments(args);
                switchFragment(mfragment, title, true);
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
        resultState();
        // Cancelling stops a pending onFinish from sending a device request, or restarting the
        // timer, after the fragment is gone.
        if(countDownTimer != null){
            countDownTimer.cancel();
        }

        LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0001-facebeadaaaa", false);
        getActivity().unregisterReceiver(UvReceiver);
        // Only the MainActivity path changed the sliding menu's touch mode in onCreateView, so
        // only that path restores it.
        if (!isMeasureNow) {
            // 1: full screen touch mode restored
            ((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(1);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.uv_buttonRepeat:
                // A repeat tap does nothing while disconnected; otherwise it hides any failure
                // panel and requests a new reading, which arrives through UvReceiver.
                if (GlobalData.status_Connected) {
                    if (rl_measure_fail_all_use.getVisibility() == View.VISIBLE) {
                        rl_measure_fail_all_use.setVisibility(View.GONE);
                    }
                    mesureState();
                }
                break;
            case R.id.uv_buttonConfirmStore:
                // With a pending reading the rating dialog is shown and saving continues in
                // onActivityResult; without one the screen is left and nothing is stored.
                if (!UV.equals("")) {
                    RateStarDialogFragment dialogFragment = new RateStarDialogFragment();
                    dialogFragment.setTargetFragment(this, DIALOG_FRAGMENT);
                    dialogFragment.show(getActivity().getSupportFragmentManager(), "");
                } else {
                    if (isMeasureNow) {
                        Intent intent = new Intent(getActivity(), NewReportActivity.class);
                        intent.putExtra("DASHBOARD_UVTREND", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivity().startActivity(intent);
                    } else {
                        MainActivity.isUv = false;
                        GlobalData.isMain = true;
                        switchFragment(new NewMainContentFramgment(), title, true);
                    }
                }
                break;
            case R.id.measure_fail_repeat:
                // The failure panel is hidden even when disconnected, but a measurement is
                // requested only while connected.
                rl_measure_fail_all_use.setVisibility(View.GONE);
                if (GlobalData.status_Connected) {
                    uv_linearlayout.setVisibility(View.VISIBLE);
                    mesureState();
                }
                break;
        }
    }

    /**
     * Acts only when the host is MainActivity; under any other host the call is ignored.
     */
    private void switchFragment(final Fragment targetFragment, String tabTitle, Boolean refreshTitle) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof MainActivity) {
            MainActivity netMainActivity = (MainActivity) getActivity();
            netMainActivity.switchConent(targetFragment, refreshTitle);
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        RadioButton checkedButton = (RadioButton) radioGroup.findViewById(i);
        if (checkedButton != null) {
            // The guard skips the -1 id that a cleared radio group reports.
            if (i > -1) {
                String checkedText = checkedButton.getText().toString();
                // The mode is chosen by comparing the button's displayed text, so labels that read
                // anything other than "Automatic" or "Manual" match neither branch.
                if (checkedText.equals("Automatic")) {
                    uv_layout.setVisibility(View.GONE);
                    // An already-received reading is stored in the database at once instead of
                    // starting the timer. UV must then be numeric, because parseInt throws on any
                    // other string.
                    if (!UV.equals("") && Integer.parseInt(UV) >= 0) {
                        updateAutomaticMeasurement(UV);
                    } else {
                        // Starts the 10-second cycle and also requests a reading at once, so the
                        // first value does not wait for the timer. The 300 ms sleep then blocks
                        // the UI thread.
                        countDownTimer.start();
                        startMeasureUv();
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    PrefUtils.setString(MyApplication.getInstance(), "UVMeasurementType", "Automatic");
                } else if (checkedText.equals("Manual")) {
                    // Manual mode shows the confirm and repeat controls again and stops the
                    // automatic cycle.
                    uv_layout.setVisibility(View.VISIBLE);
                    PrefUtils.setString(MyApplication.getInstance(), "UVMeasurementType", "Manual");
                    countDownTimer.cancel();
                }
            }
        }
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public void onResults(HttpServerResponse results) {
        Log.d("UV POST Response", results.response());
        int statuscode = JsonUtil.parseHttpStatusCode(getActivity(), results.response());
        Log.d("parseHttpStatusCode", String.valueOf(statuscode));
        // Status codes 1 and 200 both count as success; each outcome is posted to mhand as 1001 or
        // 1002.
        if (statuscode == 1 || statuscode == 200) {
            mhand.sendEmptyMessage(1001);
        } else {
            mhand.sendEmptyMessage(1002);
        }
    }

}
