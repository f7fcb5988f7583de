/*
 * Runs a five-page walkthrough fragment and lets that fragment change this activity's own views
 * through static methods, since the fragment holds no reference to the activity. switchStartnow
 * and updateBackground only post message codes to a static handler, and its handleMessage then
 * toggles either the skip/start-now links or the background of one layout. The view references are
 * static fields that initView sets and onDestroy clears, and each toggle returns early while they
 * are null. Tapping either link leaves the walkthrough for WGNActivity or MainActivity and
 * finishes this activity.
 */
package com.braveto.w22.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.utils.MyHandler;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class QuickStart extends FragmentActivity implements View.OnClickListener {
    private Fragment mContent;

    /**
     * Static so that the static toggles reached from the fragment can use them; they are null
     * before initView and after onDestroy.
     */
    private static TextView tvskip;
    private static TextView tvstartnow;
    private static RelativeLayout frameAndSkipLayout;
    /**
     * Captured once at inflation so the background can be put back after it has been removed.
     */
    private static Drawable frameAndSkipBackground;

    /**
     * Message codes for mHandler; each of the four maps to exactly one toggle call in
     * handleMessage.
     */
    private static final int REMOVE_BACKGROUND = 0;
    private static final int SET_BACKGROUND = 1;
    private static final int SET_SKIP = 100;
    private static final int SET_STARTNOW = 101;

    /**
     * Created once for the class with a null argument whose meaning lies in MyHandler; codes other
     * than the four constants are ignored.
     */
    private static MyHandler mHandler = new MyHandler(null) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REMOVE_BACKGROUND:
                    updateFrameworkAndSkipBackgroud(false);
                    break;
                case SET_BACKGROUND:
                    updateFrameworkAndSkipBackgroud(true);
                    break;
                case SET_SKIP:
                    switchStartnowAndSkip(false);
                    break;
                case SET_STARTNOW:
                    switchStartnowAndSkip(true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows exactly one of the two links. It checks only tvskip, relying on initView setting both
     * fields together and onDestroy clearing both together.
     */
    private static void switchStartnowAndSkip(boolean isStartNow) {
        if (tvskip == null) return;
        if (isStartNow) {
            tvskip.setVisibility(View.GONE);
            tvstartnow.setVisibility(View.VISIBLE);
        } else {
            tvskip.setVisibility(View.VISIBLE);
            tvstartnow.setVisibility(View.GONE);
        }
    }

    /**
     * True restores the background the layout was inflated with, false removes it.
     */
    private static void updateFrameworkAndSkipBackgroud(boolean isBackground) {
        if (frameAndSkipLayout == null) return;
        frameAndSkipLayout.setBackground(isBackground ? frameAndSkipBackground : null);
    }

    /**
     * The change happens when the handler processes the message, not during this call.
     */
    public static void switchStartnow(boolean isStartnow) {
        if (isStartnow) mHandler.sendEmptyMessage(SET_STARTNOW);
        else mHandler.sendEmptyMessage(SET_SKIP);
    }

    public static void updateBackground(boolean isBackground) {
        if (isBackground) mHandler.sendEmptyMessage(SET_BACKGROUND);
        else mHandler.sendEmptyMessage(REMOVE_BACKGROUND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must follow setContentView because findViewById needs the inflated layout, and
        // the static fields are set before the fragment is added.
        setContentView(R.layout.activity_quickstart);
        initView();
        showContent();
    }

    private void initView() {
        tvskip = (TextView) findViewById(R.id.tv_linkwizard);
        // setFlags replaces every paint flag with underline alone, so anti-aliasing has to be
        // switched back on afterwards.
        tvskip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvskip.getPaint().setAntiAlias(true);
        tvskip.setOnClickListener(this);

        tvstartnow = (TextView) findViewById(R.id.tv_startnow);
        tvstartnow.setOnClickListener(this);

        frameAndSkipLayout = (RelativeLayout) findViewById(R.id.ff_qs3);
        frameAndSkipBackground = frameAndSkipLayout.getBackground();
    }

    private void showContent() {
        mContent = new QuickStartContentFramgment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // commitAllowingStateLoss lets the replace go through even if the activity state has
        // already been saved.
        fragmentManager.beginTransaction()
                .replace(R.id.active_quickstart_content_frameid, mContent)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // Clears the statics only while they still belong to this instance's layout, so a newer
        // QuickStart that already ran initView keeps its references when an older one is
        // destroyed.
        if (tvskip != null && findViewById(R.id.tv_linkwizard) == tvskip) {
            tvskip = null;
            tvstartnow = null;
            frameAndSkipLayout = null;
            frameAndSkipBackground = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void jump2PersonalInfoActivity() {
        String countryName = getIntent().getStringExtra("countryName");
        String prefix = getIntent().getStringExtra("prefix");
        String phone = getIntent().getStringExtra("phone");
        String email = getIntent().getStringExtra("email");

        // Forwards the four extras this activity was started with; an extra that is absent is
        // forwarded as null.
        Intent intent = new Intent(this, RegistrationPersonalInfoActivity.class);
        intent.putExtra("countryName", countryName);
        intent.putExtra("prefix", prefix);
        intent.putExtra("phone", phone);
        intent.putExtra("email", email);
        startActivity(intent);
    }

    private void jump2WGNActivity() {
        String countryName = getIntent().getStringExtra("countryName");
        String prefix = getIntent().getStringExtra("prefix");
        String phone = getIntent().getStringExtra("phone");
        String email = getIntent().getStringExtra("email");

        Intent intent = new Intent(this, WGNActivity.class);
        intent.putExtra("countryName", countryName);
        intent.putExtra("prefix", prefix);
        intent.putExtra("phone", phone);
        intent.putExtra("email", email);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_linkwizard:
            case R.id.tv_startnow:
                // Called on both branches, before choosing the next screen from
                // MyApplication.isNewUser.
                MyApplication.getInstance().getLocationOnLogin(MyApplication.getInstance());
                if (MyApplication.isNewUser) {
                    jump2WGNActivity();
                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
                // Finishing removes the walkthrough from the back stack, so Back from the next
                // screen does not return here.
                finish();
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
