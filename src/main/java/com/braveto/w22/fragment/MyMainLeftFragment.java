/*
 * Builds the app's left navigation drawer and reacts to taps on it. It inflates the menu layout
 * and routes the row clicks to one handler. It shows or hides three collapsible groups: main
 * items, device measurements, and plugin measurements that depend on stored preferences. A click
 * either launches an activity, shows a confirmation dialog, toggles a group, or picks a fragment
 * that switchFragment hands to the hosting MainActivity. Measurement rows first check the shared
 * GlobalData connection flags and send start commands through WriteToDevice, opening their
 * fragment only when the command results equal 1 and showing a toast otherwise. Opening a fragment
 * also clears GlobalData.isMain and raises one static MainActivity flag for that screen.
 */
package com.braveto.w22.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.activity.LeftMenuChildActivity;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.NewReportActivity;
import com.braveto.w22.activity.QuickStart;
import com.braveto.w22.fragment.detail.DetailStepFragment;
import com.braveto.w22.fragment.sos.FragmentGuardian_new;
import com.braveto.w22.fragment.sos.Fragment_SOS_list;
import com.braveto.w22.fragment.wecare.WeCareMainFragment;
import com.braveto.w22.utils.AppManager;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2Plugin;
import com.braveto.w22.utils.UIToastUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own View.OnClickListener, so every row registered with this is handled by onClick
 * and told apart by its view id.
 */
public class MyMainLeftFragment extends Fragment implements View.OnClickListener {
    private MyHandler handler;
    private RelativeLayout wizardView, reportView, collectionView, planView, settingView, SOSView, personalInfoView, quitView,
            layout_leftmenu_oxygenation, layout_leftmenu_uv, layout_leftmenu_timeline, layout_leftmenu_glucose,
            wecareView, notificationView, guardianView2, layout_leftmenu_step_test, layout_leftmenu_help;
    private RelativeLayout layout_leftmenu_play;
    private TextView mLoginAccount;
    private ViewGroup mContainer;
    /**
     * Measurement row handles. The measure and plugin on/off methods switch their visibility and
     * enabled state; breath, hr, hrv, blood, ecg and allin rows also get their click listener
     * there.
     */
    private View bloodlayout, breathlayout, hrlayout, hrvlayout, ecglayout, allinlayout;
    private RelativeLayout up_rl1, down_rl1,down_rl_plugin;
    RelativeLayout PluginMenu;
    private ImageView tv_trangle_up, tv_trangle_down,tv_trangle_down_plugin;
    /**
     * Collapse flags: isMenuOn true means the main group is currently collapsed, isDownMenuOn the
     * same for the measure group, isPluginOn for the plugin group. All start false because
     * findViews expands all three groups.
     */
    private boolean isMenuOn = false, isMeasuring = false, isDownMenuOn = false, isPluginOn = false;
    private String upString;
    private String title;
    private String moodStr = "", fatigueStr = "";
    private TextView tv_titleMeasureView, tv_menushow, tv_dialog_message,tv_PluginMeunshow;
    TextView tv_dialog_countdown;
    Timer timer = null;
    TimerTask task = null;
    private String datatypeStr = "", dataInfoStr = "";
    private int recLen = 41;

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so this
     * constructor has to stay.
     */
    public MyMainLeftFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root-level layout parameters are not resolved
        // against a parent here; the fragment machinery attaches the returned view.
        View v = inflater.inflate(R.layout.layout_menucontent_left, null);
        findViews(v);
        // Kept so the wizard and report cases can start activities from the container's context.
        this.mContainer = container;
        return v;
    }

    /**
     * Looks up the rows, registers this fragment as their listener, fills in the login label, then
     * expands all three groups. The three expand calls at the end must come after the lookups,
     * because they dereference the fields assigned above and are the only place some rows get
     * their click listener.
     */
    public void findViews(View v) {

        layout_leftmenu_oxygenation = (RelativeLayout) v.findViewById(R.id.layout_leftmenu_oxygenation);
        layout_leftmenu_uv = (RelativeLayout) v.findViewById(R.id.layout_leftmenu_uv);
        layout_leftmenu_timeline = (RelativeLayout) v.findViewById(R.id.layout_leftmenu_timeline);
        layout_leftmenu_glucose = (RelativeLayout) v.findViewById(R.id.layout_leftmenu_glucose);

        layout_leftmenu_oxygenation.setOnClickListener(this);
        layout_leftmenu_uv.setOnClickListener(this);
        layout_leftmenu_timeline.setOnClickListener(this);
        layout_leftmenu_glucose.setOnClickListener(this);

        wizardView = (RelativeLayout) v.findViewById(R.id.layout_leftmenu_wizard);
        reportView = (RelativeLayout) v.findViewById(R.id.layout_leftmenu_report);
        collectionView = (RelativeLayout) v.findViewById(R.id.layout_leftmenu_collection);
        planView = (RelativeLayout) v.findViewById(R.id.layout_leftmenu_plan);
        settingView = (RelativeLayout) v.findViewById(R.id.layout_leftmenu_setting);
        SOSView = (RelativeLayout) v.findViewById(R.id.layout_leftmenu_SoS);
        wecareView = (RelativeLayout) v.findViewById(R.id.layout_leftmenu_wecare);
        notificationView = (RelativeLayout) v.findViewById(R.id.layout_leftmenu_notifications);
        tv_titleMeasureView = (TextView) v.findViewById(R.id.tv_leftmenu_titlemeasureclick);
        tv_titleMeasureView.setTypeface(MyApplication.sBold);
        tv_menushow = (TextView) v.findViewById(R.id.tv_leftmenu_measureclick);
        tv_menushow.setTypeface(MyApplication.sBold);
        tv_PluginMeunshow = (TextView) v.findViewById(R.id.tv_leftmenu_titlemeasureclick_plugin);
        tv_PluginMeunshow.setTypeface(MyApplication.sBold);


        mLoginAccount = (TextView) v.findViewById(R.id.tv_leftmenu_login_account);
        // The stored login account is read with "-" as the default, and a leading "00" is
        // rewritten by firstTwo, e.g. "0044123" is shown as "+44123".
        String strLoginTxt = firstTwo(PrefUtils.getString(getActivity(), "USER_LOGIN_ACCOUNT", "-"));
        // A value containing "@" has all four compound drawables of the label cleared; other
        // values keep whatever drawable the layout gives the label.
        if ((strLoginTxt.contains("@"))) {
            mLoginAccount.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        mLoginAccount.setText(strLoginTxt);
        mLoginAccount.setTypeface(MyApplication.sLight);

        wecareView.setOnClickListener(this);

        notificationView.setOnClickListener(this);
        wizardView.setOnClickListener(this);
        reportView.setOnClickListener(this);
        collectionView.setOnClickListener(this);
        planView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        SOSView.setOnClickListener(this);
        guardianView2 = (RelativeLayout) v.findViewById(R.id.layout_leftmenu_guardian2);
        guardianView2.setOnClickListener(this);

        bloodlayout = v.findViewById(R.id.layout_leftmenu_blood);
        breathlayout = v.findViewById(R.id.layout_leftmenu_breath);
        hrlayout = v.findViewById(R.id.layout_leftmenu_hr);
        ecglayout = v.findViewById(R.id.layout_leftmenu_ecg);
        hrvlayout = v.findViewById(R.id.layout_leftmenu_hrv);
        allinlayout = v.findViewById(R.id.layout_leftmenu_allin);

        // Left Up Menu
        up_rl1 = (RelativeLayout) v.findViewById(R.id.up_rl);
        // Group headers: up_rl toggles the main group, down_rl the measure group, up_rl_plugin the
        // plugin group; see the matching onClick cases.
        up_rl1.setOnClickListener(this);

        // Left Down Menu
        down_rl1 = (RelativeLayout) v.findViewById(R.id.down_rl);
        down_rl1.setOnClickListener(this);
        down_rl_plugin = (RelativeLayout) v.findViewById(R.id.up_rl_plugin);
        down_rl_plugin.setOnClickListener(this);
        // Container of the plugin rows; only the plugin on/off methods change its visibility.
        PluginMenu = (RelativeLayout) v.findViewById(R.id.layout_leftmenu_plugin);


        tv_trangle_up=(ImageView)v.findViewById(R.id.group_indicator_up);
        tv_trangle_down=(ImageView)v.findViewById(R.id.group_indicator_dwon);
        tv_trangle_down_plugin = (ImageView)v.findViewById(R.id.group_indicator_dwon_plugin);
        personalInfoView = (RelativeLayout) v.findViewById(R.id.layout_leftmenu_personal_info);
        personalInfoView.setOnClickListener(this);
        quitView = (RelativeLayout) v.findViewById(R.id.layout_leftmenu_quit);
        quitView.setOnClickListener(this);
        layout_leftmenu_step_test = (RelativeLayout)v.findViewById(R.id.layout_leftmenu_step_test);
        layout_leftmenu_step_test.setOnClickListener(this);

        layout_leftmenu_help = (RelativeLayout)v.findViewById(R.id.layout_leftmenu_help);
        layout_leftmenu_help.setOnClickListener(this);
        layout_leftmenu_play = (RelativeLayout) v.findViewById(R.id.layout_leftmenu_play);
        layout_leftmenu_play.setOnClickListener(this);

        // Initial state is every group expanded, which matches the three collapse flags starting
        // false.
        setMeasureMenuVisibilityOn();
        setMainMenuVisibilityOn();
        setPluginMenuVisibilityOn();

    }

    //measure on
    private void setMeasureMenuVisibilityOn()
    {
        // Expands the measure group: each row becomes visible and enabled, and the group indicator
        // switches to the minus icon.
        layout_leftmenu_timeline.setVisibility(View.VISIBLE);
        layout_leftmenu_timeline.setEnabled(true);
        hrvlayout.setEnabled(true);
        hrvlayout.setVisibility(View.VISIBLE);
        breathlayout.setEnabled(true);
        breathlayout.setVisibility(View.VISIBLE);
        hrlayout.setEnabled(true);
        hrlayout.setVisibility(View.VISIBLE);
        layout_leftmenu_step_test.setVisibility(View.VISIBLE);
        layout_leftmenu_step_test.setEnabled(true);

        // breathlayout, hrlayout and hrvlayout receive their listener only here, so they react to
        // taps only after this method has run once; calling it again on each expand just sets the
        // same listener object again.
        layout_leftmenu_step_test.setOnClickListener(this);
        breathlayout.setOnClickListener(this);
        hrlayout.setOnClickListener(this);
        hrvlayout.setOnClickListener(this);
        tv_trangle_up.setImageResource(R.drawable.leftbar_minus);

        layout_leftmenu_uv.setVisibility(View.VISIBLE);
        layout_leftmenu_uv.setEnabled(true);

        layout_leftmenu_oxygenation.setVisibility(View.VISIBLE);
        layout_leftmenu_oxygenation.setEnabled(true);

        // The glucose row is enabled but kept GONE here, and the off method hides it too, so
        // neither measure-group state shown here makes it visible.
        layout_leftmenu_glucose.setVisibility(View.GONE);
        layout_leftmenu_glucose.setEnabled(true);
    }

    //plugin menu on
    private void setPluginMenuVisibilityOn()
    {

        //local information
        if( PrefUtils2Plugin.getBoolean(getActivity(), "bp_plugin",false))
        {
            // Each plugin row is shown and enabled only when its PrefUtils2Plugin boolean
            // (bp_plugin, ecg_plugin, hc_plugin) is true, with false passed as the default;
            // otherwise it is hidden and disabled.
            bloodlayout.setEnabled(true);
            bloodlayout.setVisibility(View.VISIBLE);
        }
        else
        {
            bloodlayout.setEnabled(false);
            bloodlayout.setVisibility(View.GONE);
        }



        if(PrefUtils2Plugin.getBoolean(getActivity(), "ecg_plugin",false))
        {
            ecglayout.setEnabled(true);
            ecglayout.setVisibility(View.VISIBLE);
        }
        else
        {
            ecglayout.setEnabled(false);
            ecglayout.setVisibility(View.GONE);
        }



        if(PrefUtils2Plugin.getBoolean(getActivity(), "hc_plugin",false))
        {
            allinlayout.setEnabled(true);
            allinlayout.setVisibility(View.VISIBLE);
        }
        else
        {
            allinlayout.setEnabled(false);
            allinlayout.setVisibility(View.GONE);
        }

        // These three listeners are attached only here, on every expand, whether or not each row
        // is visible; a row set to GONE cannot be tapped.
        allinlayout.setOnClickListener(this);
        bloodlayout.setOnClickListener(this);
        ecglayout.setOnClickListener(this);
        // The container becomes visible even when all three plugin flags are false, so the group
        // can be expanded while showing no rows.
        PluginMenu.setVisibility(View.VISIBLE);

        tv_trangle_down_plugin.setImageResource(R.drawable.leftbar_minus);
    }

    //plugin menu off
    private void setPluginMenuVisibilityOff()
    {
         // Collapses the plugin group by hiding all three rows and their container regardless of
         // the stored flags; the next expand reads the flags again.
         bloodlayout.setEnabled(false);
         bloodlayout.setVisibility(View.GONE);
         ecglayout.setVisibility(View.GONE);
         ecglayout.setEnabled(false);
         allinlayout.setVisibility(View.GONE);
         allinlayout.setEnabled(false);
         PluginMenu.setVisibility(View.GONE);

        tv_trangle_down_plugin.setImageResource(R.drawable.leftbar_plus);
    }

    //measure off
    private void setMeasureMenuVisibilityOff()
    {
        // Reverse of the measure-on method: every row is hidden and disabled and the indicator
        // shows the plus icon. Listeners stay attached; hidden rows simply receive no taps.
        layout_leftmenu_timeline.setVisibility(View.GONE);
        layout_leftmenu_timeline.setEnabled(false);
        hrvlayout.setEnabled(false);
        hrvlayout.setVisibility(View.GONE);
        breathlayout.setEnabled(false);
        breathlayout.setVisibility(View.GONE);
        hrlayout.setEnabled(false);
        hrlayout.setVisibility(View.GONE);
        tv_trangle_up.setImageResource(R.drawable.leftbar_plus);
        layout_leftmenu_step_test.setVisibility(View.GONE);
        layout_leftmenu_step_test.setEnabled(false);
        layout_leftmenu_uv.setVisibility(View.GONE);
        layout_leftmenu_uv.setEnabled(false);
        layout_leftmenu_oxygenation.setVisibility(View.GONE);
        layout_leftmenu_oxygenation.setEnabled(false);
        layout_leftmenu_glucose.setVisibility(View.GONE);
        layout_leftmenu_glucose.setEnabled(false);
    }

    //MainMenu Off
    private void setMainMenuVisibilityOff()
    {
        // Hides and disables every main-group row. layout_leftmenu_play is changed by neither
        // main-group method, so its visibility comes from the layout.
        wizardView.setEnabled(false);
        wizardView.setVisibility(View.GONE);
        reportView.setEnabled(false);
        reportView.setVisibility(View.GONE);
        planView.setEnabled(false);
        planView.setVisibility(View.GONE);
        settingView.setEnabled(false);
        settingView.setVisibility(View.GONE);
        SOSView.setEnabled(false);
        SOSView.setVisibility(View.GONE);
        wecareView.setEnabled(false);
        wecareView.setVisibility(View.GONE);
        collectionView.setEnabled(false);
        collectionView.setVisibility(View.GONE);
        tv_trangle_down.setImageResource(R.drawable.leftbar_plus);
        personalInfoView.setEnabled(false);
        personalInfoView.setVisibility(View.GONE);
        quitView.setEnabled(false);
        quitView.setVisibility(View.GONE);
        guardianView2.setEnabled(false);
        guardianView2.setVisibility(View.GONE);
        layout_leftmenu_help.setVisibility(View.GONE);
        layout_leftmenu_help.setEnabled(false);
        notificationView.setEnabled(false);
        notificationView.setVisibility(View.GONE);
    }

    //Main menu ON
    private void setMainMenuVisibilityOn()
    {
        wizardView.setEnabled(true);
        wizardView.setVisibility(View.VISIBLE);
        reportView.setEnabled(true);
        reportView.setVisibility(View.VISIBLE);
        planView.setEnabled(true);
        planView.setVisibility(View.VISIBLE);
        settingView.setEnabled(true);
        settingView.setVisibility(View.VISIBLE);
        SOSView.setEnabled(true);
        SOSView.setVisibility(View.VISIBLE);
        guardianView2.setEnabled(true);
        guardianView2.setVisibility(View.VISIBLE);
        wecareView.setEnabled(true);
        wecareView.setVisibility(View.VISIBLE);
        // Collection stays disabled and GONE even in the expanded state, so this method never
        // shows that row.
        collectionView.setEnabled(false);
        collectionView.setVisibility(View.GONE);
        tv_trangle_down.setImageResource(R.drawable.leftbar_minus);
        personalInfoView.setEnabled(true);
        personalInfoView.setVisibility(View.VISIBLE);
        quitView.setEnabled(true);
        quitView.setVisibility(View.VISIBLE);
        // The help row follows GlobalData.ENABLE_BP: shown and enabled only while that flag is
        // true.
        if(!GlobalData.ENABLE_BP)
        {
            layout_leftmenu_help.setVisibility(View.GONE);
            layout_leftmenu_help.setEnabled(false);
        }
        else
        {
            layout_leftmenu_help.setVisibility(View.VISIBLE);
            layout_leftmenu_help.setEnabled(true);
        }
        notificationView.setEnabled(true);
        notificationView.setVisibility(View.VISIBLE);
    }
    @Override
    public void onDestroyView() {
        // Both teardown callbacks clear the shared GlobalData.isMainFragment flag, so it is false
        // once the view is gone even if the fragment instance is kept.
        super.onDestroyView();
        GlobalData.isMainFragment = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalData.isMainFragment = false;
    }

    @Override
    public void onClick(View v) {
        // mFragment stays null for cases that launch an activity, show the dialog, toggle a group,
        // or fail a check; only a non-null value reaches switchFragment after the switch.
        Fragment mFragment = null;
        // every fragment opened from the menu is switched in without keeping the back stack
        boolean keepBackStack = false;
        // mIntent and bundle are built on every click but used by few cases: mIntent only by
        // collection, and bundle (trail flag 1, SHOW_DIALOG true) only by the SOS, WeCare and
        // guardian fragments.
        Intent mIntent = new Intent(getActivity(), LeftMenuChildActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("FLAG_TRAIL_VIP_KEY_FIRST", 1);
        bundle.putBoolean("SHOW_DIALOG", true);
        switch (v.getId()) {
            case R.id.layout_leftmenu_wizard:
                // Clears MyApplication.isNewUser, then starts the quick-start screen from the
                // container's context.
                Intent quickStartIntent = new Intent(mContainer.getContext(), QuickStart.class);
                MyApplication.isNewUser = false;
                mContainer.getContext().startActivity(quickStartIntent);
                break;
            case R.id.layout_leftmenu_report:
                // The report screen gets its title string as the "title" extra.
                Intent mainIntent = new Intent(mContainer.getContext(), NewReportActivity.class);
                mainIntent.putExtra("title", getString(R.string.str_Myreport));
                mContainer.getContext().startActivity(mainIntent);
                break;
            case R.id.layout_leftmenu_collection:
                mIntent.putExtra("title", getString(R.string.str_Collectiontitle));
                startActivity(mIntent);
                break;
            case R.id.layout_leftmenu_plan:
                // Fragment cases share one pattern: create the fragment, clear GlobalData.isMain
                // and raise the MainActivity static flag for that screen; the actual switch
                // happens after the switch statement.
                mFragment = new MyPlanFragment();
                GlobalData.isMain = false;
                MainActivity.isPLAN = true;
                break;
            case R.id.layout_leftmenu_setting:
                mFragment = new MySettingsFragment();
                GlobalData.isMain = false;
                MainActivity.isMysetting = true;
                break;
            case R.id.layout_leftmenu_SoS:
                mFragment = new Fragment_SOS_list();
                mFragment.setArguments(bundle);
                GlobalData.isMain = false;
                MainActivity.isSOS = true;
                break;
            case R.id.layout_leftmenu_wecare:
                mFragment = new WeCareMainFragment();
                // WeCare gets the shared bundle plus "sliding" set to false; only one case runs
                // per click, so the extra key reaches no other fragment.
                bundle.putBoolean("sliding",false);
                mFragment.setArguments(bundle);
                GlobalData.isMain = false;
                MainActivity.isWeCare = true;
                break;
            case R.id.layout_leftmenu_guardian2:
                mFragment = new FragmentGuardian_new();
                mFragment.setArguments(bundle);
                GlobalData.isMain = false;
                MainActivity.isGuradian = true;
                break;
            case R.id.layout_leftmenu_uv:
                // UV passes three gates in order: a connected device, GlobalData.isLxPlus, and
                // startUVMeasure returning true. Each failed gate shows its own toast and leaves
                // mFragment null.
                if (GlobalData.status_Connected) {
                    if (GlobalData.isLxPlus) {
                        if (startUVMeasure()) {
                            mFragment = new FragmentUVMeasureNew();

                            GlobalData.isMain = false;
                            MainActivity.isUv = true;
                            keepBackStack = false;

                            // Measurement fragments opened from this menu receive "KEY" set to
                            // "LEFT_FLAG" in their arguments.
                            Bundle bundles = new Bundle();
                            bundles.putString("KEY", "LEFT_FLAG");
                            mFragment.setArguments(bundles);

                        } else {
                            UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.str_measurementfailed));
                        }
                        // "Started" is logged after both outcomes of the inner check, and again
                        // after the isLxPlus check, including when a toast was shown instead.
                        Log.d("UvMeasurement", "Started");
                    } else {
                        UIToastUtil.setToast(getActivity(), getResources().getString(R.string.pls_connect_lx_plus));
                    }
                    Log.d("UvMeasurement", "Started");
                } else {
                    UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
                }
                break;


            case R.id.layout_leftmenu_timeline:
                PrefUtils.getString(getActivity(), "token_time", "");

                // Timeline opens without a connection check or any device command.
                mFragment = new FragmentTimelineMeasure();
                GlobalData.isMain = false;
                MainActivity.isTimeline = true;

                Bundle bundles = new Bundle();
                bundles.putString("KEY", "LEFT_FLAG");
                mFragment.setArguments(bundles);
                Log.d("timeline Measurement", "Started");
                break;
            case R.id.layout_leftmenu_oxygenation:
                if (GlobalData.status_Connected) {
                    if (GlobalData.isLxPlus) {
                        // Oxygen uses the same gates as UV: connection, isLxPlus, then
                        // startOxygenMeasure must return true.
                        boolean isOxygen = startOxygenMeasure();
                        Log.d("oxygen", isOxygen + "");
                        if (isOxygen) {
                            mFragment = new FragmentOxygenMeasure();

                            GlobalData.isMain = false;
                            MainActivity.isOxygen = true;
                            keepBackStack = false;

                            Bundle bundle1 = new Bundle();
                            bundle1.putString("KEY", "LEFT_FLAG");
                            mFragment.setArguments(bundle1);
                        } else {
                            UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.str_measurementfailed));
                        }
                    } else {
                        UIToastUtil.setToast(getActivity(), getResources().getString(R.string.pls_connect_lx_plus));
                    }
                } else {
                    UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
                }
                break;
            case R.id.layout_leftmenu_glucose:
                if (GlobalData.status_Connected) {
                    // Glucose checks only the connection, not isLxPlus, and is started with
                    // startOxygenMeasure; on true it opens FragmentGlucoseMeasure.
                    boolean isOxygen = startOxygenMeasure();
                    Log.d("oxygen", isOxygen + "");
                    if (isOxygen) {
                        mFragment = new FragmentGlucoseMeasure();
                        GlobalData.isMain = false;
                        MainActivity.isGlucose = true;
                    } else {
                        UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.str_measurementfailed));
                    }
                } else {
                    UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
                }
                break;


            case R.id.up_rl:
                // isMenuOn true means the main group is collapsed, so this branch expands it and
                // clears the flag; the other branch collapses it and sets the flag. Both branches
                // apply the same text colour state list.
                if (isMenuOn) {
                    setMainMenuVisibilityOn();
                    ColorStateList CSFGD = getActivity().getBaseContext().getResources().getColorStateList(R.color.color_leftmenutitle_top);
                    tv_titleMeasureView.setTextColor(CSFGD);
                    isMenuOn = false;
                } else if (!isMenuOn) {
                    setMainMenuVisibilityOff();
                    isMenuOn = true;
                    ColorStateList CSFGD = getActivity().getBaseContext().getResources().getColorStateList(R.color.color_leftmenutitle_top);
                    tv_titleMeasureView.setTextColor(CSFGD);
                }
                break;

            case R.id.tv_leftmenu_measureclick:
            case R.id.down_rl:
                // Measure-group toggle keyed by isDownMenuOn, where true means collapsed; it works
                // the same way as the main-group toggle.
                if (isDownMenuOn) {
                    setMeasureMenuVisibilityOn();
                    ColorStateList CSFGD = getActivity().getBaseContext().getResources().getColorStateList(R.color.color_leftmenutitle_top);
                    tv_menushow.setTextColor(CSFGD);
                    isDownMenuOn = false;
                }
                else if (!isDownMenuOn) {
                    setMeasureMenuVisibilityOff();
                    isDownMenuOn = true;
                    ColorStateList CSFGD = getActivity().getBaseContext().getResources().getColorStateList(R.color.color_leftmenutitle_top);
                    tv_menushow.setTextColor(CSFGD);
                }
                break;

            // These two ids take no action here.
            case R.id.layout_leftmenu_plugin_add:
                break;
            case R.id.layout_leftmenu_plugin_refresh:
                break;
            case R.id.up_rl_plugin:
                // Plugin-group toggle keyed by isPluginOn; expanding reads the three plugin
                // preferences again, so a flag changed while the group was collapsed shows on the
                // next expand.
                if (isPluginOn) {
                    setPluginMenuVisibilityOn();
                    ColorStateList CSFGD = getActivity().getBaseContext().getResources().getColorStateList(R.color.color_leftmenutitle_top);
                    tv_PluginMeunshow.setTextColor(CSFGD);
                    isPluginOn = false;
                } else if (!isPluginOn) {
                    setPluginMenuVisibilityOff();
                    isPluginOn = true;
                    ColorStateList CSFGD = getActivity().getBaseContext().getResources().getColorStateList(R.color.color_leftmenutitle_top);
                    tv_PluginMeunshow.setTextColor(CSFGD);
                }
                break;


            case R.id.layout_leftmenu_personal_info:
                mFragment = new UpdateUserInfoFragment();
                GlobalData.isMain = false;
                MainActivity.isPersonInfo = true;
                break;
            case R.id.layout_leftmenu_quit:
                // Only shows the confirmation dialog; exiting happens in its positive button.
                quit2Login();
                break;
            case R.id.layout_leftmenu_step_test:
                if (GlobalData.status_Connected) {
                    // Step test needs a connection and startMeasureStep returning true; otherwise
                    // a toast is shown and no fragment opens.
                    boolean isStep = startMeasureStep();
                    Log.d("sqs",isStep+"");
                    if (isStep) {
                        mFragment = new DetailStepFragment();
                        GlobalData.isMain = false;
                        MainActivity.isSteps = true;
                    } else {
                        UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.str_measurementfailed));
                    }
                } else {
                    UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
                }
                break;
            case R.id.layout_leftmenu_blood:
                // Blood pressure opens its fragment after only the connection check; no start
                // command is sent from this case.
                if (GlobalData.status_Connected) {
                    mFragment = new FragmentBpMeasure();
                    GlobalData.isMain = false;
                    MainActivity.isBp = true;
                    Bundle bundles2 = new Bundle();
                    bundles2.putString("KEY", "LEFT_FLAG");
                    mFragment.setArguments(bundles2);
                } else {
                    UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
                }
                break;
            case R.id.layout_leftmenu_breath:
                if (GlobalData.status_Connected) {
                    // Breath, hr, hrv, ecg and allin each send their start commands first and open
                    // the fragment only when the matching Init helper returns true.
                    boolean startMsr = startMeasureBrInit();
                    if (startMsr) {
                        mFragment = new FragmentBrMeasure();
                        GlobalData.isMain = false;
                        MainActivity.isBr = true;
                        Bundle bundles2 = new Bundle();
                        bundles2.putString("KEY", "LEFT_FLAG");
                        mFragment.setArguments(bundles2);
                    } else {
                        UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_measurementfailed));
                    }
                } else {
                    UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
                }
                break;
            case R.id.layout_leftmenu_hr:

                if (GlobalData.status_Connected) {
                    boolean startMsr = startMeasureHrInit();
                    if (startMsr) {
                        mFragment = new FragmentHrMeasure();
                        GlobalData.isMain = false;
                        MainActivity.isHr = true;
                        Bundle bundles2 = new Bundle();
                        bundles2.putString("KEY", "LEFT_FLAG");
                        mFragment.setArguments(bundles2);
                    } else {
                        UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.str_measurementfailed));
                    }
                } else {
                    UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
                }
                break;
            case R.id.layout_leftmenu_ecg:
                if (GlobalData.status_Connected) {
                    boolean startMsr = startMeasureEcgInit();
                    if (startMsr) {
                        mFragment = new FragmentEcgMeasure();
                        Bundle bundles2 = new Bundle();
                        bundles2.putString("KEY", "LEFT_FLAG");
                        mFragment.setArguments(bundles2);
                        GlobalData.isMain = false;
                        MainActivity.isEcg = true;
                    } else {
                        UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.str_measurementfailed));
                    }

                } else {
                    UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
                }
                break;
            case R.id.layout_leftmenu_hrv:
                if (GlobalData.status_Connected) {
                    boolean startMsr = startMeasureMFInit();
                    if (startMsr) {
                        mFragment = new FragmentMFMeasure();
                        GlobalData.isMain = false;
                        MainActivity.isMF = true;
                        Bundle bundles2 = new Bundle();
                        bundles2.putString("KEY", "LEFT_FLAG");
                        mFragment.setArguments(bundles2);
                    } else {
                        UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.str_measurementfailed));
                    }
                } else {
                    UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
                }
                break;
            case R.id.layout_leftmenu_allin:
                if (GlobalData.status_Connected) {
                    boolean startMsr = startMeasureALLInit();
                    if (startMsr) {
                        mFragment = new FragmentAllMeasure();
                        GlobalData.isMain = false;
                        MainActivity.isALLINONE = true;
                        Bundle bundles2 = new Bundle();
                        bundles2.putString("KEY", "LEFT_FLAG");
                        mFragment.setArguments(bundles2);
                    } else {
                        UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.str_measurementfailed));
                    }
                } else {
                    UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
                }
                break;
            case R.id.layout_leftmenu_notifications:
                mFragment = new NotificationFragment();
                GlobalData.isMain = false;
                MainActivity.isNotification = true;
                break;
            case R.id.layout_leftmenu_play:
                if (GlobalData.status_Connected) {
                    // Play needs a connection and GlobalData.VERSION_FIRM of at least 5017; a
                    // lower value shows the same not-connected toast as a missing connection. This
                    // case raises MainActivity.isBr as its screen flag.
                    if (GlobalData.VERSION_FIRM >= 5017) {
                        mFragment = new RunFragment();
                        GlobalData.isMain = false;
                        MainActivity.isBr = true;
                    } else {
                        UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
                    }
                } else {
                    UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
                }
                break;
            case R.id.layout_leftmenu_help:
                // The tutorial page is opened through ACTION_VIEW; startActivity throws
                // ActivityNotFoundException when no installed app handles the URI.
                Uri uri = Uri.parse("https://app.example/tutorial.html");
                Intent intentHelp = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intentHelp);
                break;
        }
        // The title passed is the field, which this class never assigns, so it is null here.
        if (mFragment != null) {
            switchFragment(mFragment, title, keepBackStack);
        }
    }

    /**
     * True when the running device's SDK level is at least apiLevel, e.g. a device on level 26
     * gives true for an argument of 21 and false for 28.
     */
    public static boolean isCompatible(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    private void switchFragment(Fragment target, String title, Boolean keepBackStack) {
        // A detached fragment has no activity and drops the switch; a host that is not a
        // MainActivity also drops it without a message.
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof MainActivity) {
            MainActivity mActivity = (MainActivity) getActivity();
            mActivity.switchConent(target, keepBackStack);
        }
    }

    /**
     * Sends the heart-rate command and then measurePW; both calls always run, even when the first
     * fails. Returns true only when both return exactly 1: results 1 and 1 give workCount 2 and
     * start_stopCount 0, so true; results 1 and 0 give workCount 1, so false.
     */
    public boolean startMeasureHrInit() {
        int start_stopCount = 0;
        int workCount = 0;
        int num = WriteToDevice.measureHr(getActivity());
        if (num != 1) {
            start_stopCount++;
        }
        if (num == 1) {
            workCount++;
        }
        int num1 = WriteToDevice.measurePW(getActivity());
        if (num1 != 1) {
            start_stopCount++;
        }
        if (num1 == 1) {
            workCount++;
        }
        boolean ret=false;
        if (start_stopCount == 0 && workCount == 2) {
            ret=true;
        } else {
            ret=false;
        }

        return ret;
    }

    /**
     * Same pattern for blood pressure: measureBp then measurePW, true only when both return 1.
     */
    public boolean startMeasureBpInit() {
        int start_stopCount = 0;
        int workCount = 0;
        int num = WriteToDevice.measureBp(getActivity());
        if (num != 1) {
            start_stopCount++;
        }
        if (num == 1) {
            workCount++;
        }
        int num1 = WriteToDevice.measurePW(getActivity());
        if (num1 != 1) {
            start_stopCount++;
        }
        if (num1 == 1) {
            workCount++;
        }

        boolean ret=false;

        if (start_stopCount == 0 && workCount == 2) {
            ret=true;
        } else {
            ret=false;
        }

        return ret;
    }



    /**
     * Single command: true only when measureECG returns 1, because that is the only way workCount
     * reaches 1.
     */
    public boolean startMeasureEcgInit() {
        int start_stopCount = 0;
        int workCount = 0;
        int num = WriteToDevice.measureECG(getActivity());
        if (num != 1) {
            start_stopCount++;
        }
        if (num == 1) {
            workCount++;
        }
        boolean ret=false;
        if ( workCount == 1) {
            ret=true;
        } else {
            ret=false;
        }
        return ret;
    }

    /**
     * Breath version of the two-command pattern: measureBr then measurePW, true only when both
     * return 1.
     */
    public boolean startMeasureBrInit() {
        int start_stopCount = 0;
        int workCount = 0;
        int num = WriteToDevice.measureBr(getActivity());
        if (num != 1) {
            start_stopCount++;
        }
        if (num == 1) {
            workCount++;
        }
        int num1 = WriteToDevice.measurePW(getActivity());
        if (num1 != 1) {
            start_stopCount++;
        }
        if (num1 == 1) {
            workCount++;
        }

        boolean ret=false;

        if (start_stopCount == 0 && workCount == 2) {
            ret=true;
        } else {
            ret=false;
        }

        return ret;
    }

    /**
     * MF version of the two-command pattern: measureMF then measurePW, true only when both return
     * 1.
     */
    public boolean startMeasureMFInit() {
        int start_stopCount = 0;
        int workCount = 0;
        int num = WriteToDevice.measureMF(getActivity());
        if (num != 1) {
            start_stopCount++;
        }
        if (num == 1) {
            workCount++;
        }
        int num1 = WriteToDevice.measurePW(getActivity());
        if (num1 != 1) {
            start_stopCount++;
        }
        if (num1 == 1) {
            workCount++;
        }
        boolean ret=false;

        if (start_stopCount == 0 && workCount == 2) {
           ret=true;
        } else {
           ret=false;
        }

        return ret;
    }

    /**
     * Sends only measurePW; returns true exactly when it returns 1, since that gives workCount 1
     * and start_stopCount 0 together.
     */
    public boolean startMeasureALLInit() {
        int start_stopCount = 0;
        int workCount = 0;
        int num1 = WriteToDevice.measurePW(getActivity());
        if (num1 != 1) {
            start_stopCount++;
        }
        if (num1 == 1) {
            workCount++;
        }
        if (start_stopCount == 0 && workCount == 1) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * True only when getSteps returns exactly 1; 0, negative values or any other number give
     * false.
     */
    public boolean startMeasureStep() {
        int num1 = WriteToDevice.getSteps(getActivity());
        if (num1 != 1) {
            return false;
        }
        return true;
    }

    /**
     * Same rule for getUvMeasure: only a result of 1 counts as started.
     */
    public boolean startUVMeasure() {
        int num1 = WriteToDevice.getUvMeasure(getActivity());
        if (num1 != 1) {
            return false;
        }
        return true;
    }

    /**
     * Same rule for getOxygenMeasure; the glucose case uses this helper as well.
     */
    public boolean startOxygenMeasure() {
        int num1 = WriteToDevice.getOxygenMeasure(getActivity());
        if (num1 != 1) {
            return false;
        }
        return true;
    }


    private void quit2Login() {
        // Builds the dialog on the fragment's activity, so it has to be called while the fragment
        // is attached.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.quittext));
        builder.setMessage(getString(R.string.excited_hint));
        builder.setIcon(R.drawable.icon_left_main_quit3);
        builder.setPositiveButton(getString(R.string.excited_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On confirm: clears the shared connecting flag, dismisses the dialog, asks
                // AppManager to exit the app, then asks the system to kill this package's
                // background processes.
                GlobalData.status_Connecting = false;
                dialog.dismiss();
                AppManager.getAppManager().AppExit(MyApplication.mApplication);
                ActivityManager am = (ActivityManager) getActivity().getSystemService(
                        Context.ACTIVITY_SERVICE);
                // killBackgroundProcesses requires the KILL_BACKGROUND_PROCESSES permission and
                // affects only processes that are in the background.
                am.killBackgroundProcesses(getActivity().getPackageName());
            }
        });
        builder.setNegativeButton(getString(R.string.excited_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Cancel only dismisses the dialog and changes no state.
                arg0.dismiss();
            }
        });
        builder.show();
    }

    // Turns a leading "00" international prefix into "+"
    public String firstTwo(String strAcc) {
        // strAcc must be non-null, because length() is called on it. Only strings longer than two
        // characters are changed: "00" stays "00", "0012" becomes "+12", and "-" or an email
        // address comes back unchanged.
        String returnVal = strAcc;
        if (strAcc.length() > 2) {
            if (strAcc.substring(0, 2).equals("00")) {

                returnVal = "+" + strAcc.substring(2, strAcc.length());
            }
        }
        return returnVal;
    }

}
