package com.braveto.w22.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.utils.ScreenCapture;

/**
 * Draws one measurement as a share card, captures it to a file, returns the path with the flag as
 * result code, then closes.
 */
public class ShareActivity extends FragmentActivity {

    private RelativeLayout rl;
    private ImageView style;
    private TextView tv_uint;
    private TextView tv_value;
    private TextView tv_date;
    private String value;
    private String date;
    private int flag;
    private String filePath;

    /**
     * No message is handled; it exists only for postDelayed in onResume.
     */
    private Handler mhand = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }

    };

    private float sleepDeep;
    private float sleepLight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share);
        rl = (RelativeLayout) findViewById(R.id.share_img);
        style = (ImageView) findViewById(R.id.share_style_ig);
        tv_uint = (TextView) findViewById(R.id.share_uint);
        tv_value = (TextView) findViewById(R.id.share_value);
        tv_date = (TextView) findViewById(R.id.share_date);
        // Flag 1 to 9 picks the card style; any other value keeps the layout defaults but is still
        // captured and returned.
        flag = getIntent().getIntExtra("flag", 0);

        value = getIntent().getStringExtra("data");
        // A null value becomes "" so the equals checks and split below never see null.
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        // Flags 5 and 6 rename the stored labels before display; unmatched values pass through
        // unchanged.
        if (flag == 5 || flag == 6) {
            if (value.equals("Tired")) {
                value = "Low energy";
            }
            if (value.equals("Normal")) {
                value = "Energetic";
            }
            if (value.equals("Excitement")) {
                value = "Anxious";
            }
            if (value.equals("Depression")) {
                value = "Low";
            }
        }
        date = getIntent().getStringExtra("date");
        // Both default to 0 when absent, which lands in the lowest sleep levels.
        sleepDeep = getIntent().getFloatExtra("sleepDeep", 0);
        sleepLight = getIntent().getFloatExtra("sleepLight", 0);

        switch (flag) {
            case 1:

                rl.setBackgroundResource(R.drawable.share_hr);
                style.setImageDrawable(getResources().getDrawable(R.drawable.icon_maindata_hr));
                tv_uint.setText(getResources().getString(R.string.text_share_hr_uint));
                tv_date.setText(date);
                tv_value.setText(value);
                tv_value.setTextColor(getResources().getColor(R.color.color_maindata_hr));
                break;
            case 2:

                rl.setBackgroundResource(R.drawable.share_ecg);
                style.setImageDrawable(getResources().getDrawable(R.drawable.icon_measure_ecg));
                tv_uint.setText(getResources().getString(R.string.text_share_ecg_uint));
                tv_date.setText(date);
                tv_value.setText(value);
                tv_value.setTextColor(getResources().getColor(R.color.color_maindata_ecgTwo));
                break;
            case 3:

                rl.setBackgroundResource(R.drawable.share_bp);
                style.setImageDrawable(getResources().getDrawable(R.drawable.icon_measure_blood));
                tv_uint.setText(getResources().getString(R.string.text_share_bp_uint));
                tv_date.setText(date);
                // Value must contain "/", otherwise splitValue[1] throws
                // ArrayIndexOutOfBoundsException; "120/80/70" shows "120/80".
                String[] splitValue = value.split("/");
                tv_value.setText(splitValue[0] + "/" + splitValue[1]);
                tv_value.setTextColor(getResources().getColor(R.color.color_maindata_bloodTwo));
                break;
            case 4:

                rl.setBackgroundResource(R.drawable.share_br);
                style.setImageDrawable(getResources().getDrawable(R.drawable.icon_measure_breath));
                tv_uint.setText(getResources().getString(R.string.text_share_br_uint));
                tv_date.setText(date);
                tv_value.setText(value);
                tv_value.setTextColor(getResources().getColor(R.color.color_maindata_breathTwo));
                break;
            case 5:

                rl.setBackgroundResource(R.drawable.share_mf);
                style.setImageDrawable(getResources().getDrawable(R.drawable.icon_maindata_mood));
                tv_uint.setText(getResources().getString(R.string.text_share_mood_uint));
                tv_date.setText(date);
                tv_value.setText(value);
                tv_value.setTextColor(getResources().getColor(R.color.color_maindata_mood));
                break;

            case 6:

                rl.setBackgroundResource(R.drawable.share_mf);
                style.setImageDrawable(getResources().getDrawable(R.drawable.icon_maindata_fatigue));
                tv_uint.setText(getResources().getString(R.string.text_share_fatigue_uint));
                tv_date.setText(date);
                tv_value.setText(value);
                tv_value.setTextColor(getResources().getColor(R.color.color_maindata_fatigue));
                break;

            case 7:

                rl.setBackgroundResource(R.drawable.share_step);
                style.setImageDrawable(getResources().getDrawable(R.drawable.icon_maindata_steps));
                tv_uint.setText(getResources().getString(R.string.text_share_steps_uint));
                tv_date.setText(date);
                tv_value.setText(value);
                tv_value.setTextColor(getResources().getColor(R.color.color_maindata_steps));
                break;

            case 8:

                rl.setBackgroundResource(R.drawable.share_sleep);
                style.setImageDrawable(getResources().getDrawable(R.drawable.icon_maindata_sleep));
                tv_uint.setText(getResources().getString(R.string.text_share_sleep_uint));
                tv_date.setText(date);
                String sleepDurationResult = "";
                String sleepQuantityResult = "";
                // For example, sleepDeep 100 plus sleepLight 200 gives 300, below 420, so the
                // level2 duration text.
                float total = sleepDeep + sleepLight;
                if (total < 240)
                    sleepDurationResult = getResources().getString(R.string.text_share_sleepduration_level1);
                else if (total < 420)
                    sleepDurationResult = getResources().getString(R.string.text_share_sleepduration_level2);
                else if (total < 540)
                    sleepDurationResult = getResources().getString(R.string.text_share_sleepduration_level3);
                else
                    sleepDurationResult = getResources().getString(R.string.text_share_sleepduration_level4);

                // Judged on sleepDeep alone; 100 gives level2, and any value of 180 or more gives
                // level4.
                if (sleepDeep < 60)
                    sleepQuantityResult = getResources().getString(R.string.text_share_sleeplight_level1);
                else if (sleepDeep < 120)
                    sleepQuantityResult = getResources().getString(R.string.text_share_sleeplight_level2);
                else if (sleepDeep < 180)
                    sleepQuantityResult = getResources().getString(R.string.text_share_sleeplight_level3);
                else if (sleepDeep < 240)
                    sleepQuantityResult = getResources().getString(R.string.text_share_sleeplight_level4);
                else
                    sleepQuantityResult = getResources().getString(R.string.text_share_sleeplight_level4);

                tv_value.setText(sleepDurationResult + "/" + sleepQuantityResult);
                // setTextSize(float) uses sp; the smaller size is for the longer combined text.
                tv_value.setTextSize(25);
                tv_value.setTextColor(getResources().getColor(R.color.color_maindata_sleep));
                break;
            case 9:

                // Reuses the blood pressure background and color with the oxygenation icon and
                // label.
                rl.setBackgroundResource(R.drawable.share_bp);
                style.setImageDrawable(getResources().getDrawable(R.drawable.leftbar_oxygenation));
                tv_uint.setText(getResources().getString(R.string.oxygenation));
                tv_date.setText(date);
                tv_value.setText(value);
                tv_value.setTextColor(getResources().getColor(R.color.color_maindata_bloodTwo));

                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("", "onPause");

        // Capture is posted rather than run inline, so rl's position and size are read after
        // onResume returns.
        mhand.postDelayed(new Runnable() {

            @Override
            public void run() {
                initData();
                // Finishing right after initData delivers the result to the caller immediately.
                finish();
            }
        }, 10);

    }

    /**
     * 截图
     */
    private void initData() {
        int[] location = new int[2];
        // Screen coordinates serve as the crop origin for the capture.
        rl.getLocationOnScreen(location);
        Log.d("", "" + location.length);
        Log.d("", "x" + location[0]);
        Log.d("", "y" + location[1]);
        Log.d("", "getHeightx" + rl.getHeight());
        Log.d("", "getWidthy" + rl.getWidth());
        Log.d("", "initData2screenshot");
        String path = ScreenCapture.getBitmap(this, location[0], location[1], rl.getWidth(), rl.getHeight());
        Intent resultIntent = new Intent();
        resultIntent.putExtra("filePath", path);
        // The flag is the result code, so flag 0 arrives as RESULT_CANCELED and flags 1 to 9 start
        // at RESULT_FIRST_USER.
        setResult(flag, resultIntent);
    }
}
