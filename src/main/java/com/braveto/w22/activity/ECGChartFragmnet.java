/*
 * Shows, for one calendar day, how many normal and abnormal ECG measurements fall into each hour,
 * as two totals and a 24-slot chart. Today is requested when the view is created; the arrows move
 * one day back or forward, and the date picker jumps to a chosen past or present day. Every
 * request builds a new handler and starts a worker thread that posts to the server and hands the
 * reply back as message 1001, tagged with the requested day's end in seconds. The handler keeps a
 * reply only if that tag still matches the day shown in the date text, and then updateUi parses it
 * into the count arrays and the chart. The date text is the shared record of the shown day:
 * setEndDateStr writes it and selectedEndDate reads it back.
 */
package com.braveto.w22.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.utils.TimeUtils;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.view.ECGDayView2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ECGChartFragmnet extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener{

    private Button moreInfo;
    private Button btn_measurenow;
    private Button btn_share;
    private ImageView imgLeftarrow;
    private ImageView imgRightarrow;
    private ImageView datepickerImg;
    private TextView txtdateTimeSeletion;
    private ECGDayView2 ecgDayView2;
    /**
     * Start of the shown day in epoch milliseconds. Until an arrow or the picker sets it, it holds
     * the moment the fragment was created rather than midnight; incrementOrDecrement resets the
     * time part after shifting the day.
     */
    private long currentstartSelection = new Date().getTime();
    private DatePickerDialog datePickerDialog;
    private MyHandler handler;
    private String ecgJson;
    /**
     * statusCode from the most recent reply that had one; a reply without it leaves the previous
     * value in place.
     */
    private int status;
    private TextView txt_normal_ecg;
    private TextView txt_abnormal_ecg;
    /**
     * Hourly counts indexed by hour of day, 0 to 23. parseJson replaces both arrays with new ones
     * rather than clearing them in place.
     */
    private int abnormalCount[] = new int[24];
    private int normalCount[] = new int[24];

    /**
     * Totals over all hours of the last parsed reply, shown in the two count text views.
     */
    private int abnormalCountSum = 0;
    private int normalCountSum = 0;
    private LinearLayout ecgLinearlayout;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ecg_screen1,null,false);
        initView(view);
        // The dialog must exist before setEndDateStr runs, because setEndDateStr calls updateDate
        // on it.
        initDatePicker();
        setEndDateStr(new Date());
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The chart view is looked up here, before LoadTodayData starts the first request, so
        // updateUi finds it assigned.
        initChart(view);
        LoadTodayData();
    }

    private void initView(View view)
    {
    	ecgLinearlayout=(LinearLayout) view.findViewById(R.id.ecg_root);
        moreInfo =(Button)view.findViewById(R.id.btn_moreinfo_ecg);
        btn_measurenow =(Button)view.findViewById(R.id.btn_measurenow_ecg);
        btn_share =(Button)view.findViewById(R.id.btn_share_ecg);
        imgLeftarrow =(ImageView)view.findViewById(R.id.img_leftarrow_ecg);
        imgRightarrow =(ImageView)view.findViewById(R.id.img_rightarrow_ecg);
        txtdateTimeSeletion =(TextView)view.findViewById(R.id.txt_date_time_ecg);
        datepickerImg =(ImageView)view.findViewById(R.id.ecg_datepicker);
        moreInfo.setOnClickListener(this);
        btn_measurenow.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        imgLeftarrow.setOnClickListener(this);
        imgRightarrow.setOnClickListener(this);
        datepickerImg.setOnClickListener(this);
        txt_normal_ecg = (TextView)view.findViewById(R.id.txt_normal_ecg);
        txt_abnormal_ecg = (TextView)view.findViewById(R.id.txt_abnormal_ecg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_moreinfo_ecg:
                ((NewReportActivity)getActivity()).goTOMoreinfo(getActivity(), 2);
                break;
            case R.id.btn_measurenow_ecg:
                // Without a device connection the button does nothing.
                if(GlobalData.status_Connected)
                {
                    ((NewReportActivity)getActivity()).startMeasureEcgInit();
                    ((NewReportActivity)getActivity()).goToMeasureNow(getActivity(),3);
                }
                break;
            case R.id.btn_share_ecg:
                ((NewReportActivity)getActivity()).sharePicture(ecgLinearlayout,getActivity());
                break;
            case R.id.img_leftarrow_ecg:
                incrementOrDecrement(false);
                break;
            case R.id.img_rightarrow_ecg:
                incrementOrDecrement(true);
                break;
            case R.id.ecg_datepicker:
                datePickerDialog.show();
                break;

        }

    }

    private void setEndDateStr(Date date) {
        // selectedEndDate parses this text back with the same pattern and the default locale, so
        // the two patterns must stay identical.
        String timeStr = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault()).format(date);
        txtdateTimeSeletion.setText(timeStr);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Keeps the dialog opening on the day being shown. Calendar months are zero-based, which
        // is what DatePickerDialog expects.
        datePickerDialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }


    private void initChart(View view)
    {
        ecgDayView2 = (ECGDayView2)view.findViewById(R.id.ecg_chart);
       
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

        Log.i("DATEPICKER", year+" "+month+" "+dayOfMonth);
        Calendar calendar = Calendar.getInstance();
        // Sets the picked day at 00:00:00; the month arrives zero-based from the dialog and is
        // passed through unchanged.
        calendar.set(year,month,dayOfMonth,0,0,0);
        Long selectedTime = calendar.getTime().getTime();
        // Midnight of today is earlier than now and passes, while the midnight of any later day
        // does not, so only today and earlier days are accepted.
        if(selectedTime>new Date().getTime())
        {
            UIToastUtil.setLongToast(getActivity(),"Selected date is not allowed");
            return;
        }
        currentstartSelection = calendar.getTime().getTime();
        setEndDateStr(calendar.getTime());
        // Must follow setEndDateStr, because the request's end time is read back from the text it
        // writes.
        incrementDecrementdata();

    }
    private void LoadTodayData()
    {
        // Takes fresh bounds from the clock, independent of currentstartSelection.
        intiHandler(setStartTodayDate(),setEndTodayDate());
    }

    private long setStartTodayDate() {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        long startMillis = calendar.getTimeInMillis();
        return startMillis;
    }

    private long setEndTodayDate() {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        // The millisecond field keeps its current value, so the end falls somewhere within second
        // 23:59:59.
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        long startMillis = calendar.getTimeInMillis();
        return startMillis;
    }



    private long selectedEndDate() {
        // end of the selected day: 23:59:59
        String selectedStartDate = txtdateTimeSeletion.getText().toString();
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(formatter.parse(selectedStartDate));
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
        } catch (ParseException e) {
            Log.d("selectedStartDate", e.getMessage());
        }
        long startMillis = calendar.getTimeInMillis();
        return startMillis;
    }



    /**
     * The Date and Calendar round trip gives back the same millisecond value. The request
     * therefore spans from currentstartSelection to the end of the day written in the date text.
     */
    private void incrementDecrementdata() {

        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        date.setTime(currentstartSelection);
        calendar.setTime(date);
        currentstartSelection = calendar.getTimeInMillis();
        intiHandler(currentstartSelection,selectedEndDate());

    }


    private void incrementOrDecrement(boolean isIncrement) {

        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        date.setTime(currentstartSelection);
        calendar.setTime(date);

        if (isIncrement) {
            calendar.add(Calendar.DATE, +1);
        } else {
            calendar.add(Calendar.DATE, -1);
        }
        // The day is shifted before the time is zeroed, so the first press works even from the
        // creation moment. For example, 15:30 on the 10th, after the left arrow, becomes 15:30 on
        // the 9th and then 00:00:00.000 on the 9th.
        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);
        calendar.set(Calendar.MILLISECOND, 00);
        currentstartSelection = calendar.getTimeInMillis();
        setEndDateStr(calendar.getTime());
        incrementDecrementdata();


    }

    private void initDatePicker()
    {
        // The date given to the constructor is overwritten at once by today's date.
        datePickerDialog = new DatePickerDialog(getActivity(), R.style.report_datepicker, this, 1990, 1, 1);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        datePickerDialog.updateDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Runs on the worker thread started by intiHandler, so it makes the blocking network call and
     * only posts the result back instead of touching views.
     */
    private  void getSelectedECGDataShow(long begintime, long endtime)
    {
        List<NameValuePair> urlConnect = new ArrayList<NameValuePair>();
        String userID = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
        // time_zone is the raw offset plus the zone's DST amount in milliseconds, whether or not
        // DST is in effect now. A raw offset of 3600000 with DST savings of 3600000 gives 7200000.
        long time_raw = TimeZone.getDefault().getRawOffset();
        long dst = TimeZone.getDefault().getDSTSavings();
        urlConnect.add(new BasicNameValuePair("groupType", "hour"));
        urlConnect.add(new BasicNameValuePair("userId", userID));
        urlConnect.add(new BasicNameValuePair("begingTimestamp", String.valueOf(begintime)));
        urlConnect.add(new BasicNameValuePair("endTimestamp", String.valueOf(endtime)));
        urlConnect.add(new BasicNameValuePair("time_zone", String.valueOf(time_raw + dst)));
        urlConnect.add(new BasicNameValuePair("time_dst", String.valueOf(dst)));
        String partialUrl="php";
        String ecgJson;

        if(partialUrl.equals("php"))
        {
        	String[] keys={"userId","begingTimestamp","endTimestamp","time_zone","time_dst","groupType"};
        	String[] values={userID,String.valueOf(begintime),String.valueOf(endtime),String.valueOf(time_raw + dst),String.valueOf(dst),"hour"};
        	Map<String,String> paramMap=NetWorkAccessTools.getParameterMap(keys, values);
        	ecgJson = RestHelper.getInstance().postCall(getActivity(), HttpUtil.getPHPUrlWithAction(""), paramMap);
        }
        else
        {
        	ecgJson = HttpUrlRequest.getInstance().queryAllFriendsData1(getActivity(), urlConnect, "findEcgStatisticsByGroupType.action");
        }
        Log.v("lpy", "ecgJson = " + ecgJson);
        
    if (ecgJson!=null) {
        // arg1 carries endtime truncated to whole seconds as an int, which is the tag the handler
        // compares. A null reply sends nothing, and the screen keeps its previous values.
        handler.obtainMessage(1001, (int) (endtime / 1000), 0, ecgJson).sendToTarget();
        }

    }

    private void intiHandler(final long starttime, final long endtime) {

        // The field is replaced on every request, and the worker reads it only when posting. A
        // slow reply therefore reaches the latest handler, whose arg1 check drops it if its day is
        // no longer shown.
        handler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1001:
                        // a reply for another day than the one shown is dropped
                        if (msg.arg1 != (int) (selectedEndDate() / 1000)) break;
                        ecgJson = (String) msg.obj;
                        updateUi();
                        break;
                }
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                getSelectedECGDataShow(starttime,endtime);
            }
        }).start();
    }

    private void updateUi()
    {
        // status is refreshed here before it is tested; if parsing fails, the value from an
        // earlier reply stays.
        paresStatus(ecgJson);
        if(ecgJson!=null) {
            // A statusCode of 2 shows zero totals and an empty chart, without touching the stored
            // count arrays or sums.
            if(status==2)
            {
                txt_normal_ecg.setText("0");
                txt_abnormal_ecg.setText("0");
                ecgDayView2.addValue(new int[24], new int[24]);
            }
            else
            {
                parseJson(ecgJson);
                txt_normal_ecg.setText(String.valueOf(normalCountSum));
                txt_abnormal_ecg.setText(String.valueOf(abnormalCountSum));
                ecgDayView2.addValue(abnormalCount, normalCount);
            }
        }
    }

    private void parseJson(String json )
    {

        if (json != null && !"".equals(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // The result is discarded, but a reply without a newestEcg object throws here
                // before anything is reset, so the previous counts stay.
                jsonObject.getJSONObject("newestEcg");
                JSONArray jsonArray = jsonObject.getJSONArray("info");
                // clear the previous day's hourly counts before filling in the new ones
                abnormalCount = new int[24];
                normalCount = new int[24];
                abnormalCountSum=0;
                normalCountSum=0;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject measureObject = jsonArray.getJSONObject(i);
                    long measuredateTimestamp = measureObject.getLong("measuredateTimestamp");
                    // measuredateTimestamp is in seconds and is multiplied by 1000 for
                    // stamp2String. The hour is taken from characters 11 and 12 of its result, and
                    // an hour outside 0 to 23 is skipped.
                    int hour = Integer.parseInt(TimeUtils.stamp2String((measuredateTimestamp * 1000)).substring(11, 13));
                    if(hour>=0&&hour<24)
                    {
                        abnormalCount[hour] = measureObject.getInt("abNormalCount");
                        normalCount[hour] = measureObject.getInt("normalCount");
                        abnormalCountSum=abnormalCountSum+abnormalCount[hour];
                        normalCountSum=normalCountSum+normalCount[hour];

                    }

                }
            } catch (JSONException e) {
                // A failure after the reset leaves only the entries read so far in the arrays and
                // sums, and updateUi still shows them.
                e.printStackTrace();
            }

        }
    }
    private void paresStatus(String json)
    {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int statusCode=jsonObject.getInt("statusCode");
            status=statusCode;
        }catch (Exception e)
        {
            LoggingManager.getInstance().log("ECG-paresStatus" + e.getMessage());
        }

    }

}
