/*
 * Hosts a full-screen report screen that shows one chart fragment at a time in the
 * report_container, picked from a side NavigationView. The starting chart comes from a dashboard
 * flag in the launching intent, and a refresh flag from the same intent is passed on to the
 * fragment. Fragments call back into public methods here to start device measurements, share a
 * screenshot or PDF, open help or measure screens, and push an ECG playback view over the ECG
 * list. Touch handling is tied to the shared GlobalData.isPinchVisible flag and to a pinch-hint
 * image that a fragment registers through setImageVisiblity.
 */
package com.braveto.w22.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.fragment.EcgMyreportListFragment;
import com.braveto.w22.fragment.EcgMyreportPlayFragment2;
import com.braveto.w22.fragment.EcgReportNavigator;
import com.braveto.w22.fragment.GlucoseChartFragment;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.ScreenCapture;
import com.braveto.w22.utils.UIToastUtil;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class NewReportActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, EcgReportNavigator {

    /**
     * Last chart fragment built by onNavigationItemSelected; it is set before setFragment checks
     * the tag, so it can hold an instance that was never attached.
     */
    private Fragment chartFragment;
    private ImageView measure_help_back;
    private AppCompatTextView txt_backBtn;
    private NavigationView navigation;
    /**
     * Pinch-hint image registered by setImageVisiblity; dispatchTouchEvent hides it on the first
     * touch while the pinch flag is set.
     */
    private AppCompatImageView imageView;
    private boolean isImgVisible=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView, so the layout is first drawn without
        // the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.newreport_lx);
        txt_backBtn = findViewById(R.id.txt_back);
        measure_help_back = findViewById(R.id.measure_help_back2);
        txt_backBtn.setOnClickListener(this);
        measure_help_back.setOnClickListener(this);

        navigation = findViewById(R.id.navigationsub);
        navigation.setNavigationItemSelectedListener(this);
        // Glucose is hidden here as in the side menu (MyMainLeftFragment).
        navigation.getMenu().findItem(R.id.item_glucose).setVisible(false);
        // The first branch reads its chart choice from the intent extras; the else branch opens
        // heart rate without a refresh flag.
        if (this.getIntent() != null) {
            displaySelectedView();
        }else{

            onNavigationItemSelected(navigation.getMenu().findItem(R.id.item_hr));
            navigation.setCheckedItem(R.id.item_hr);
        }

    }

    /**
     * Extras are tested in a fixed order and the first true one wins, so an intent with both
     * DASHBOARD_BPTREND and DASHBOARD_HRTREND opens blood pressure. With no matching extra, heart
     * rate is shown.
     */
    private void displaySelectedView() {
        Menu menu = navigation.getMenu();
        // REFRESH_IN_BG defaults to false and is handed to every branch below, which stores it in
        // the fragment arguments under "refresh".
        boolean refresh=getIntent().getBooleanExtra("REFRESH_IN_BG", false);

        if (this.getIntent().getBooleanExtra("DASHBOARD_BPTREND", false)) {
            onNavigationItemSelected(menu.findItem(R.id.item_bp),refresh);
            // The menu highlight is set separately because calling the listener method directly
            // does not mark the item as checked.
            navigation.setCheckedItem(R.id.item_bp);
        } else if (this.getIntent().getBooleanExtra("DASHBOARD_HRTREND", false)) {
            onNavigationItemSelected(menu.findItem(R.id.item_hr),refresh);
            navigation.setCheckedItem(R.id.item_hr);

        } else if (this.getIntent().getBooleanExtra("DASHBOARD_UVTREND", false)) {
            onNavigationItemSelected(menu.findItem(R.id.item_uv),refresh);
            navigation.setCheckedItem(R.id.item_uv);
        } else if (this.getIntent().getBooleanExtra("DASHBOARD_OXYGENTREND", false)) {
            onNavigationItemSelected(menu.findItem(R.id.item_oxygen),refresh);
            navigation.setCheckedItem(R.id.item_oxygen);
        } else if (this.getIntent().getBooleanExtra("DASHBOARD_BRTREND", false)) {
            onNavigationItemSelected(menu.findItem(R.id.item_br),refresh);
            navigation.setCheckedItem(R.id.item_br);
        } else if (this.getIntent().getBooleanExtra("DASHBOARD_STEPSTREND", false)) {
            onNavigationItemSelected(menu.findItem(R.id.item_steps),refresh);
            navigation.setCheckedItem(R.id.item_steps);
        } else if (this.getIntent().getBooleanExtra("DASHBOARD_SLEEPTREND", false)) {
            onNavigationItemSelected(menu.findItem(R.id.item_sleep),refresh);
            navigation.setCheckedItem(R.id.item_sleep);
        } else if (this.getIntent().getBooleanExtra("DASHBOARD_MOODTREND", false)) {
            // Mood and energy dashboard flags both open the same ME chart and check the same menu
            // item.
            onNavigationItemSelected(menu.findItem(R.id.item_me),refresh);
            navigation.setCheckedItem(R.id.item_me);
        } else if (this.getIntent().getBooleanExtra("DASHBOARD_ENERGYTREND", false)) {
            onNavigationItemSelected(menu.findItem(R.id.item_me),refresh);
            navigation.setCheckedItem(R.id.item_me);
        } else if (this.getIntent().getBooleanExtra("DASHBOARD_ECGTREND", false)) {
            onNavigationItemSelected(menu.findItem(R.id.item_ecg),refresh);
            navigation.setCheckedItem(R.id.item_ecg);
        }else{
            onNavigationItemSelected(menu.findItem(R.id.item_hr),refresh);
            navigation.setCheckedItem(R.id.item_hr);
        }

    }

    /**
     * Shows a fragment only if none with this tag is already in the fragment manager, so selecting
     * the current chart again leaves it as it is and the new instance is dropped.
     */
    public void setFragment(String tag, Fragment fr) {
        if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
            Bundle args = new Bundle();
            // The tag doubles as the "data" argument, so the fragment can read which chart it
            // stands for, for example "SLEEP".
            args.putString("data", tag);
            fr.setArguments(args);
            // replace removes whatever fragment is in report_container, so only one chart is shown
            // at a time.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.report_container, fr, tag)
                    .commit();
        } else {
            LoggingManager.getHttpInstance().log("1setFragment fr != null " + tag);
        }
    }

    /**
     * Same as the two-argument form, but also stores the refresh flag under "refresh" in the
     * arguments.
     */
    public void setFragment(String tag, boolean refresh, Fragment fr) {
        if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
            Bundle args = new Bundle();
            args.putString("data", tag);
            args.putBoolean("refresh", refresh);
            fr.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.report_container, fr, tag)
                    .commit();
        } else {
            LoggingManager.getHttpInstance().log("setFragment fr != null " + tag);
        }
    }

    /**
     * Maps a menu item id to a new chart fragment and a fixed tag, returning true for each handled
     * id and false for any other, which tells the NavigationView whether to treat the item as
     * selected.
     */
    public boolean onNavigationItemSelected(@NonNull MenuItem item, boolean refresh) {

        LoggingManager.getHttpInstance().log("onNavigationItemSelected " + item.getTitle());
        switch (item.getItemId()) {
            case R.id.item_ecg:
                chartFragment = new EcgMyreportListFragment();
                setFragment("ECG", refresh, chartFragment);
                return true;

            case R.id.item_sleep:
                // The GlobalData flag picks between two sleep charts; this case uses the
                // two-argument setFragment, so its arguments carry the tag but no "refresh" value.
                chartFragment = (GlobalData.FEATURE_SLEEP_NEW_24_H) ? new SleepNewChartFragment() : new SleepChartFragment();
                setFragment("SLEEP", chartFragment);

                return true;
            case R.id.item_hr:
                chartFragment = new HRChartFragment();
                setFragment("HR", refresh, chartFragment);
                return true;
            case R.id.item_bp:
                chartFragment = new BPChartFragment();
                setFragment("BP", refresh, chartFragment);
                return true;

            case R.id.item_br:
                chartFragment = new BreatheRateFragment();
                setFragment("BR", refresh, chartFragment);
                return true;
            case R.id.item_steps:
                chartFragment = new StepsChartFragment();
                setFragment("STEPS", refresh, chartFragment);
                return true;
            case R.id.item_me:
                chartFragment = new MEChartFragment();
                setFragment("ME", refresh, chartFragment);
                return true;
            case R.id.item_oxygen:

                chartFragment = new OxygenChartFragment();
                setFragment("O2", refresh, chartFragment);
                return true;
            case R.id.item_uv:
                chartFragment = new UvChartFragment();
                setFragment("UV", refresh, chartFragment);
                return true;
            // This case stays reachable from code even though onCreate hides the glucose item in
            // the menu.
            case R.id.item_glucose:
                chartFragment = new GlucoseChartFragment();
                setFragment("GLUCOSE", refresh, chartFragment);
                return true;
        }

        return false;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Taps in the menu always pass refresh as false; only the intent path in
        // displaySelectedView can pass true.
        return onNavigationItemSelected(item, false);
    }

    /**
     * Each of the measure methods below sends one request through WriteToDevice and returns true
     * only when that call returns 1; any other value gives false.
     */
    public boolean startMeasureHrInit() {
        if (WriteToDevice.measureHr(this) == 1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean startMeasureBpInit() {
        if (WriteToDevice.measureBp(this) == 1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean startMeasureEcgInit() {
        if (WriteToDevice.measureECG(this) == 1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean startMeasureBrInit() {
        if (WriteToDevice.measureBr(this) == 1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean startMeasureMFInit() {
        if (WriteToDevice.measureMF(this) == 1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean startMeasureALLInit() {
        if (WriteToDevice.measurePW(this) == 1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean startMeasureStep() {
        if (WriteToDevice.getSteps(this) == 1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean startUVMeasure() {
        if (WriteToDevice.getUvMeasure(this) == 1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean startOxygenMeasure() {
        if (WriteToDevice.getOxygenMeasure(this) == 1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // Both back controls simply close the activity.
        switch (v.getId()) {
            case R.id.txt_back:
                NewReportActivity.this.finish();
                break;
            case R.id.measure_help_back2:
                NewReportActivity.this.finish();
                break;

        }

    }


    /**
     * Builds a comparator that orders dates by calendar day only. Each date is cut to midnight in
     * the device's default time zone before comparing, so 09:15 and 23:40 on the same day compare
     * as 0, while 23:59 and 00:01 on the next day compare as less than.
     */
    public Comparator<Date> byDayComparator() {


        return new Comparator<Date>() {

            @Override
            public int compare(Date first, Date second) {
                return truncateToDay(first).compareTo(truncateToDay(second));
            }

            private Date truncateToDay(Date date) {
                // A new Calendar is made on each call, so the comparator keeps no shared mutable
                // state between compares.
                Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                calendar.setTime(date);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                return calendar.getTime();
            }
        };

    }

    /**
     * Captures the on-screen rectangle of the given view and opens the share dialog with the saved
     * image.
     */
    public void sharePicture(final ViewGroup rel_share, final FragmentActivity activity) {
        int[] location = new int[2];
        // getLocationOnScreen fills x and y in screen pixels, and these with the view's width and
        // height set the capture area; a view at (0, 120) sized 1080 by 900 is captured from y 120
        // to 1020.
        rel_share.getLocationOnScreen(location);
        Log.d("", location.length + "");
        Log.d("", "x" + location[0]);
        Log.d("", "y" + location[1]);
        Log.d("", "getHeightx" + rel_share.getHeight());
        Log.d("", "getWidthy" + rel_share.getWidth());
        Log.d("", "initData2screenshot");
        try {
            final String imagePath = ScreenCapture.getBitmap(activity, location[0], location[1], rel_share.getWidth(), rel_share.getHeight());
            // A null path from ScreenCapture means no image was saved, so a toast is shown and no
            // share dialog opens.
            if (imagePath == null) {
                UIToastUtil.setToast(activity, activity.getResources().getString(R.string.toast_share_null));
            } else {
                showShare(imagePath, activity);

            }
        } catch (Exception e) {
            UIToastUtil.setLongToast(activity, activity.getResources().getString(R.string.toast_share_error));
        }
    }

    /**
     * The PDF path goes through the same share dialog as screenshots, passed as its image path.
     */
    public void sharePdf(String filePath) {
        showShare(filePath, this);
    }

    /**
     * Opens the help screen; the flag is sent as the "help_flag" extra.
     */
    public void goTOMoreinfo(FragmentActivity fragmentActivity, int flag) {
        Intent intent = new Intent(fragmentActivity, Hlep_MyReport_Activity.class);
        intent.putExtra("help_flag", flag);
        fragmentActivity.startActivity(intent);
    }

    /**
     * Opens the measure screen; the flag is sent as the "measure_flag" extra.
     */
    public void goToMeasureNow(FragmentActivity fragmentActivity, int flag) {
        Intent intent = new Intent(fragmentActivity, MeasureNowActivity.class);
        intent.putExtra("measure_flag", flag);
        fragmentActivity.startActivity(intent);

    }

    /**
     * ShareSDK is initialised on every share before OnekeyShare is built. Title, text, comment and
     * site URL are left empty, so the dialog carries only the file and the app name as site.
     */
    private void showShare(String imagePath, FragmentActivity fragmentAct) {
        ShareSDK.initSDK(fragmentAct);
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle("");
        oks.setText("");
        oks.setImagePath(imagePath);
        oks.setComment("");
        oks.setSite(fragmentAct.getResources()
                .getString(com.downloader.R.string.app_name));
        oks.setSiteUrl("");
        oks.show(fragmentAct);
    }

    /**
     * Opens ECG playback for one record. The fragment is added on top of the list rather than
     * replacing it, and the transaction goes on the back stack as "ecgplay", so back or onEcgBack
     * returns to the same list.
     */
    @Override
    public void onEcgDataSelect(String data, long ecgId, long mseconds, String ecgPdf) {
        Bundle args = new Bundle();
        args.putString("measureData", data);
        args.putLong("ecgId", ecgId);
        args.putLong("timeStamp", mseconds);
        args.putString("ecgPdf", ecgPdf);
        EcgMyreportPlayFragment2 fr_pl = new EcgMyreportPlayFragment2();
        fr_pl.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.report_container, fr_pl, "ecgplay").addToBackStack("ecgplay").commit();
    }

    @Override
    public void onEcgBack() {
        // popBackStackImmediate runs the pop at once, removing the playback fragment added by
        // onEcgDataSelect; with an empty back stack nothing is popped.
        getSupportFragmentManager().popBackStackImmediate();
    }

    /**
     * Shows a one-time hint over the view with the given id; if no such view is found, nothing is
     * shown.
     */
    public void presentShowcaseView(int withDelay, @IdRes int id, final AppCompatImageView imageView) {
        View view = findViewById(id);
        if (view == null) {
            return;
        }
        final ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(withDelay);

        // The sequence and its single item use the same id, which the showcase library uses to
        // remember that the hint was already shown.
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "SHOWCASE_ID");
        sequence.setConfig(config);
        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(this)
                        .setTarget(view)
                        .setShapePadding(96)
                        .setContentText("Pinch to Zoom inside and outside the graph")
                        .setDismissOnTouch(true)
                        .setContentTextColor(getResources().getColor(R.color.black))
                        .setMaskColour(getResources().getColor(R.color.ble_toasttext_color))
                        .setDelay(withDelay)
                        .singleUse("SHOWCASE_ID")
                        .build()
        );
        sequence.start();
        // The dismiss listener is added after start and hides the image passed in, which need not
        // be the one stored in the imageView field.
        sequence.setOnItemDismissedListener(new MaterialShowcaseSequence.OnSequenceItemDismissedListener() {


            @Override
            public void onDismiss(MaterialShowcaseView itemView, int position) {
                if (imageView != null)
                    imageView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * While GlobalData.isPinchVisible is true, every touch is consumed here and none reaches the
     * views. The first touch hides a visible hint image and clears the flag; if imageView is null
     * or already hidden, the flag stays set and touches go on being consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (GlobalData.isPinchVisible) {
            if (imageView != null && imageView.getVisibility() == View.VISIBLE) {
                imageView.setVisibility(View.GONE);
                GlobalData.isPinchVisible = false;
            }
            return true;
        } else
            return super.dispatchTouchEvent(ev);
    }

    /**
     * Stores the given image in the imageView field in both branches, so dispatchTouchEvent can
     * hide it later; its visibility follows the pinch flag at the time of the call. A null image
     * is ignored and keeps the earlier one.
     */
    public void setImageVisiblity(AppCompatImageView imgBackground) {
        if (imgBackground != null){
            if (GlobalData.isPinchVisible) {
            imgBackground.setVisibility(View.VISIBLE);
            imageView=imgBackground;
            }else{
                imgBackground.setVisibility(View.GONE);
                imageView=imgBackground;
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Clearing the flag before the default back handling ends the touch gating in
        // dispatchTouchEvent.
        GlobalData.isPinchVisible = false;
        super.onBackPressed();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped so that views inflated by this activity get Calligraphy's
        // font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


}
