/*
 * A Robolectric suite that brings every screen of the app up against its resources and checks that
 * each comes up. The main check, everyActivityAndFragmentComesUp, collects the manifest's
 * activities and every concrete Fragment class under target/classes. It runs each Screen of the
 * static table through comeUp, which starts the activity, puts the test's fragment or dialog, and
 * looks for each expected fragment in the fragment tree. Any class left without a screen is
 * reported as a failure. The other tests point the server_url preference at a local HttpServer
 * whose reply waits on a latch, so they can check a view before and after the server answers.
 * signedInOnANamedNetwork resets the shared preferences before each run, because a screen may
 * change them.
 */
package com.braveto.w22;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.InetSocketAddress;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.activity.*;
import com.braveto.w22.adpter.FollowerAdapter;
import com.braveto.w22.fragment.*;
import com.braveto.w22.fragment.dayweekmonth.*;
import com.braveto.w22.fragment.detail.*;
import com.braveto.w22.fragment.sos.*;
import com.braveto.w22.fragment.vip.FlagTrailVipDialog;
import com.braveto.w22.fragment.wecare.*;
import com.braveto.w22.fragment.wgn.*;
import com.braveto.w22.utils.AddFragmentDialog;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.WecareDialog;
import com.braveto.w22.view.DatePickerFragment;
import com.braveto.w22.view.HrvDayView;
import com.braveto.w22.view.SleepDetailDataView;

/**
 * Every screen comes up against the resources: each layout inflates, each activity of the manifest starts with the
 * extras its callers put, and each fragment and dialog creates its view in the activity the app puts it in (put there
 * by that activity's own code where it does so), so every findViewById and cast of their onCreate, onCreateView and
 * onViewCreated runs.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Screens the test does not start, with the reason. */
    private static final Map<Class<?>, String> NOT_STARTED = new LinkedHashMap<>();
    static {
        // everyActivityAndFragmentComesUp removes these keys from its unseen set, so an entry here
        // is what lets a class go without a screen; the strings are only read as documentation.
        NOT_STARTED.put(MainActivity.SearchDialog.class, "an inner (non-static) DialogFragment no FragmentManager"
                + " accepts; nothing creates it");
        NOT_STARTED.put(GlucoseChartFragment.class, "Color.parseColor(\"\") in loaddata: the colour is blank in the"
                + " source");
        NOT_STARTED.put(ECGChartFragmnet.class, "casts ecg_root to LinearLayout, where EcgMyreportListFragment casts"
                + " the same view of fragment_ecg_screen1 to RelativeLayout; nothing creates it");
        NOT_STARTED.put(DetailHRVFragment.class, "its initView finds no view, so getData writes to a null TextView;"
                + " nothing creates it");
        NOT_STARTED.put(MyStepChildFragment.class, "shown only when ChildMainClickDataActivity gets no title, which"
                + " no caller does; it asks getSteps.do, which the server stand-in does not answer, and reads its info");
        NOT_STARTED.put(MyBloodChildenFragment.class, "nothing creates it; it asks getBp.do, which the server"
                + " stand-in does not answer, and reads its info");
        NOT_STARTED.put(MySleepChildenFragment.class, "nothing creates it; it asks getSleep.do, which the server"
                + " stand-in does not answer, and reads its list");
        NOT_STARTED.put(MyReportFragment.class, "puts Day_Hr_Fragment in without the endDate argument it reads;"
                + " nothing creates it");
    }

    /**
     * Key/value pairs that bundle turns into String extras, so registration screens started with
     * them read every field as a String.
     */
    private static final Object[] REGISTRATION = {"countryName", "Italy", "prefix", "0039", "phone", "3331234567",
            "email", ""};
    /**
     * Passed as the "date" extra of several screens, always as a String.
     */
    private static final String DAY = "Thu, 29 Nov 2018";

    /** Host activities → the frame they put their fragments in. */
    private static final Map<Class<?>, Integer> FRAMES = new LinkedHashMap<>();
    static {
        // comeUp looks up the frame by the Screen's activity when it replaces with a non-dialog
        // fragment. Each screen that puts a fragment starts one of these four hosts; for any other
        // host the lookup gives null, and unboxing it throws.
        FRAMES.put(MainActivity.class, R.id.contentmain_framelayout);
        FRAMES.put(NewReportActivity.class, R.id.report_container);
        FRAMES.put(ChildMainClickDataActivity.class, R.id.mainclickdata_framelayout);
        FRAMES.put(LeftMenuChildActivity.class, R.id.leftmenuchilddata_framelayout);
    }

    /** One start: an activity with extras, the fragment the test puts in it, and the screens expected to be up. */
    private static final class Screen {
        final Class<? extends Activity> activity;
        final Object[] extras;
        /**
         * Null when the screen only starts the activity; comeUp then skips both the fragment and
         * the dialog step.
         */
        Callable<Fragment> put;
        /**
         * Empty unless put(fragment, arguments) sets it, so a fragment built through made() gets
         * an empty Bundle as its arguments.
         */
        Object[] args = new Object[0];
        /**
         * Only used when put is set, because the dialog is shown after that fragment and gets it
         * as parent and target.
         */
        Class<?> dialog;
        Object[] dialogArgs;
        /**
         * Each class here must be found added in the fragment tree with a view (or a dialog); the
         * last one also names the screen in failure messages.
         */
        final List<Class<?>> expected = new ArrayList<>();

        Screen(Class<? extends Activity> activity, Object[] extras) {
            this.activity = activity;
            this.extras = extras;
        }

        /** The activity's own code puts these fragments in (or the fragment the test put in shows them). */
        Screen shows(Class<?>... fragments) {
            // Adds to expected without touching put, so an activity whose own code shows fragments
            // needs no put.
            expected.addAll(Arrays.asList(fragments));
            return this;
        }

        /** The test puts this fragment in the activity's frame (a dialog: shows it), with these arguments. */
        Screen put(final Class<?> fragment, Object... arguments) {
            made(fragment, new Callable<Fragment>() {
                @Override
                public Fragment call() throws Exception {
                    // The declared no-arg constructor with setAccessible lets fragments whose
                    // constructor is not public be built too; a class without a no-arg constructor
                    // needs made() instead.
                    Constructor<?> c = fragment.getDeclaredConstructor();
                    c.setAccessible(true);
                    return (Fragment) c.newInstance();
                }
            });
            // Set after made(), which leaves args alone, so these arguments win over the empty
            // default.
            args = arguments;
            return this;
        }

        /** The test puts this fragment, made as its callers make it, in the activity (a dialog: shows it). */
        Screen made(Class<?> fragment, Callable<Fragment> make) {
            // A later put or made on the same Screen replaces the factory, but every class given
            // stays in expected.
            put = make;
            expected.add(fragment);
            return this;
        }

        /** Then shows this dialog of the fragment put in, which it opens on a tap: parent and target set. */
        Screen dialog(Class<?> cls, Object... arguments) {
            // The constructor is looked up when comeUp runs, so a dialog without a public no-arg
            // constructor fails there and not here.
            dialog = cls;
            dialogArgs = arguments;
            expected.add(cls);
            return this;
        }

        /**
         * For
         * open(main).put(RunFragment.class).dialog(RunFragment.SessionCompleteDialogFragment.class)
         * this gives the binary name of the dialog, with $ before its simple name, then " in
         * MainActivity". A screen with nothing expected falls back to the activity's simple name.
         */
        String name() {
            return (expected.isEmpty() ? activity.getSimpleName() : expected.get(expected.size() - 1).getName())
                    + " in " + activity.getSimpleName();
        }
    }

    /**
     * Declared above the static block that fills it, because static initializers run in textual
     * order and open adds to this list; comeUp runs the screens in this order.
     */
    private static final List<Screen> SCREENS = new ArrayList<>();

    /**
     * Registers the screen as a side effect; the returned Screen is only kept for chained shows,
     * put, made and dialog calls.
     */
    private static Screen open(Class<? extends Activity> activity, Object... extras) {
        Screen s = new Screen(activity, extras);
        SCREENS.add(s);
        return s;
    }

    static {
        // Start-up, sign-in and registration.
        open(WelcomeActivity.class);
        open(LoginActivity.class);
        open(LoginActivityNew.class);
        // The extras are key/value pairs that bundle reads two at a time, here all Strings.
        open(RegistrationConfirmPINWithEmail.class, "email", "anna@example.org");
        open(RegistrationConfirmPINWithPhone.class, "phone", "3331234567", "prefix", "0039", "countryName", "Italy");
        // concat appends one pair to the four registration pairs: 8 + 2 = 10 values, 5 extras,
        // with "fromLogin" as an Integer and so put with putInt.
        open(UserPolicy.class, concat(REGISTRATION, "fromLogin", 1));
        open(UserPolicyAccept.class, concat(REGISTRATION, "fromLogin", 1));
        // No put: the activity's own code must show this fragment for the screen to pass.
        open(QuickStart.class, REGISTRATION).shows(QuickStartContentFramgment.class);
        open(WGNActivity.class, REGISTRATION).shows(WorldAccountFragment.class);
        open(RegistrationPersonalInfoActivity.class, REGISTRATION);

        // The home screen: the dashboard, the side menu and what they open in the content frame.
        Class<MainActivity> main = MainActivity.class;
        // The plain home screen; the four classes must be put in by MainActivity itself and its
        // dashboard.
        open(main).shows(NewMainContentFramgment.class, DeviceStatusHeader.class, DashboardECGPlay.class,
                MyMainLeftFragment.class);
        // With no arguments, args is an empty array and the fragment gets an empty Bundle.
        open(main).put(MyMesureFragment.class);
        open(main).put(MainContentFragment.class);
        open(main).put(FragmentTimelineMeasure.class, "KEY", "LEFT_FLAG");
        // shows after put expects a fragment that the put fragment itself shows, so its own code
        // is checked too.
        open(main).put(FragmentAllMeasure.class, "KEY", "LEFT_FLAG").shows(FragmentAllMeasure.BPDialogFragment.class);
        open(main).put(FragmentBpMeasure.class, "KEY", "LEFT_FLAG").shows(FragmentBpMeasure.BPDialogFragment.class);
        // The same fragment as the line above, but here the test builds and shows the dialog; each
        // Screen starts a fresh activity, so the two do not see each other.
        open(main).put(FragmentBpMeasure.class, "KEY", "LEFT_FLAG").dialog(NewBPDialogFragment.class);
        open(main).put(FragmentBrMeasure.class, "KEY", "LEFT_FLAG").dialog(RateStarDialogFragment.class);
        open(main).put(FragmentEcgMeasure.class, "KEY", "LEFT_FLAG");
        open(main).put(FragmentHrMeasure.class, "KEY", "LEFT_FLAG").shows(PpgViewFragment.class);
        open(main).put(FragmentMFMeasure.class, "KEY", "LEFT_FLAG");
        open(main).put(FragmentOxygenMeasure.class, "KEY", "LEFT_FLAG");
        open(main).put(FragmentUVMeasureNew.class, "KEY", "LEFT_FLAG");
        open(main).put(FragmentUvMeasure.class, "KEY", "LEFT_FLAG");
        open(main).put(FragmentGlucoseMeasure.class, "KEY", "LEFT_FLAG");
        // The dialog is built with its no-arg constructor, then gets setParent (if it has a
        // matching one), a target and an empty Bundle.
        open(main).put(RunFragment.class).dialog(RunFragment.SessionCompleteDialogFragment.class);
        // Every value is a String, so bundle stores each one with putString.
        open(main).put(DetailMEFragment.class, "title", "Mood", "data", "Calm", "data_energy", "Normal", "date", DAY,
                "dateday", "2018-11-29");
        // Four screens, one per dialog of the settings page, each on its own start of
        // MainActivity.
        open(main).put(MySettingsFragment.class).dialog(MySettingsFragment.unBindDialogFragment.class);
        open(main).put(MySettingsFragment.class).dialog(MySettingsFragment.BPDialogFragment.class);
        open(main).put(MySettingsFragment.class).dialog(MySettingsFragment.BindDialogFragment.class);
        open(main).put(MySettingsFragment.class).dialog(MySettingsFragment.HeloOffDialogFragment.class);
        open(main).put(AboutMeFragment.class);
        open(main).put(CheckForUpdates.class);
        open(main).put(CheckFirmWareEveryUpdate.class);
        open(main).put(PluginManagerFragment.class);
        // One screen per plugin number, 1 to 3; plugin is final so each anonymous factory keeps
        // its own value.
        for (final int plugin : new int[] {1, 2, 3}) {
            open(main).made(PluginManagerFragment.SelectDialogFragment.class, new Callable<Fragment>() {
                @Override
                public Fragment call() {
                    return new PluginManagerFragment.SelectDialogFragment(plugin);
                }
            });
        }
        open(main).put(PluGinsSearchNewFragment.class);
        // made with a factory because this dialog is built through a constructor that takes an
        // argument.
        open(main).made(PluGinsDiaLogFragment.class, new Callable<Fragment>() {
            @Override
            public Fragment call() {
                return new PluGinsDiaLogFragment(1);
            }
        });
        open(main).put(LedSettingFragment.class);
        open(main).put(WorldAccountFragment.class).dialog(WorldAccountFragment.LinkFailDialog.class);
        open(main).put(WorldAccountFragment.class).dialog(WorldAccountFragment.LinkSuccessDialog.class);
        open(main).put(WorldAccountFragment.class).dialog(WorldAccountFragment.UnlinkDialog.class);
        open(main).put(WorldAccountFragment.class).dialog(WorldAccountFragment.UnlinkFailDialog.class);
        open(main).put(WorldAccountFragment.class).dialog(WorldAccountFragment.UnlinkSuccessDialog.class);
        open(main).put(UpdateUserInfoFragment.class);
        open(main).put(ChangeUserInfoFragment.class);
        open(main).put(NotificationFragment.class);
        open(main).put(GuardianSOSFragment.class);
        open(main).put(MeasureResultFailFragment.class);
        open(main).put(HumanDetectFragment.class);
        // A Boolean value, so bundle uses putBoolean and a getBoolean reader sees it.
        open(main).put(LXSkinCalibrationFragment.class, "isDirect", true);
        open(main).put(LXSkinCalibrationMeasurementFragment.class, "isDirect", true)
                .dialog(SkinCalibrationFailedDialog.class);
        open(main).put(LXSkinCalibrationMeasurementFragment.class, "isDirect", true).dialog(SkinCalibrationCheck.class);
        open(main).put(LXSkinCalibrationMeasurementFragment.class, "isDirect", true)
                .dialog(SkinCalibrationCheckAgain.class);
        open(main).put(LXSkinCalibrationSuccessFragment.class, "isDirect", true);
        open(main).put(MyPlanFragment.class);
        open(main).put(FragmentGuardians.class);
        // The ArrayList goes in through putSerializable, and false through putBoolean.
        open(main).put(FragmentGuardian_new.class).dialog(GuardianFollowerList.class,
                "tests", new ArrayList<>(), "ischeck", false);
        open(main).put(Fragment_SOS_list.class, "FLAG_TRAIL_VIP_KEY_FIRST", 1, "SHOW_DIALOG", true);
        open(main).put(Fragment_SOS_add.class);
        open(main).put(WeCareMainFragment.class, "FLAG_TRAIL_VIP_KEY_FIRST", 1, "SHOW_DIALOG", true,
                "sliding", false);
        // The key comes from the dialog's own constant, so it always matches what the dialog
        // reads.
        open(main).put(FlagTrailVipDialog.class, FlagTrailVipDialog.FLAG_PAGE_KEY, 1);
        open(main).put(WeCarePeopleFragment.class);
        open(main).put(PeopleCareMeFragment.class);
        open(main).put(WeCareAddUserFragment.class);
        open(main).put(WeCareFriendDateFragment.class);
        open(main).put(AddFragmentDialog.class);
        // The constructor arguments are those the callers pass; a no-arg constructor would not set
        // the fields this dialog shows.
        open(main).made(FollowerAdapter.ModifyRemarksDialogFragment.class, new Callable<Fragment>() {
            @Override
            public Fragment call() {
                return new FollowerAdapter.ModifyRemarksDialogFragment("Anna", "2", "5", 0);
            }
        });
        open(main).made(WecareDialog.class, new Callable<Fragment>() {
            @Override
            public Fragment call() {
                return new WecareDialog(2L, "Anna");
            }
        });
        open(main).put(RegisterWGN_ListFragment.class);
        open(main).put(RegisterWGN_LoginFragment.class).dialog(RegisterWGN_LoginFragment.LinkFailDialog.class);
        // Put as a DialogFragment, so comeUp shows it with showNow instead of placing it in the
        // frame.
        open(main).put(MainActivity.HeloBindDialogFragment.class);
        open(main).put(MainActivity.PairedDeviceNotFoundFragment.class);
        open(main).put(com.braveto.w22.view.BPDialogFragment.class);

        // Measuring now, by kind.
        open(MeasureNowActivity.class, "measure_flag", 1).shows(FragmentBpMeasure.class);
        open(MeasureNowActivity.class, "measure_flag", 2).shows(FragmentBrMeasure.class);
        open(MeasureNowActivity.class, "measure_flag", 3).shows(FragmentEcgMeasure.class);
        open(MeasureNowActivity.class, "measure_flag", 4).shows(FragmentHrMeasure.class);
        open(MeasureNowActivity.class, "measure_flag", 5).shows(FragmentMFMeasure.class);
        open(MeasureNowActivity.class, "measure_flag", 6).shows(FragmentUVMeasureNew.class);
        open(MeasureNowActivity.class, "measure_flag", 7).shows(FragmentOxygenMeasure.class);
        open(MeasureNowActivity.class, "measure_flag", 10).shows(DetailStepFragment.class);

        // The trend report, by item of its side menu.
        Class<NewReportActivity> report = NewReportActivity.class;
        // Each boolean flag picks the chart that NewReportActivity shows first.
        open(report, "DASHBOARD_BPTREND", true, "REFRESH_IN_BG", true).shows(BPChartFragment.class);
        open(report, "DASHBOARD_HRTREND", true).shows(HRChartFragment.class);
        open(report, "DASHBOARD_UVTREND", true).shows(UvChartFragment.class);
        open(report, "DASHBOARD_OXYGENTREND", true).shows(OxygenChartFragment.class);
        open(report, "DASHBOARD_BRTREND", true).shows(BreatheRateFragment.class);
        open(report, "DASHBOARD_STEPSTREND", true).shows(StepsChartFragment.class);
        open(report, "DASHBOARD_SLEEPTREND", true).shows(SleepNewChartFragment.class);
        open(report, "DASHBOARD_MOODTREND", true).shows(MEChartFragment.class);
        open(report, "DASHBOARD_ECGTREND", true).shows(EcgMyreportListFragment.class);
        // Fragments the report's side menu shows after a tap, so the test puts them in
        // report_container itself.
        open(report).put(SleepChartFragment.class, "data", "SLEEP");
        // Long literals (1L and the time stamp) go in through putLong, so a getLong reader finds
        // them; an int literal would be stored with putInt.
        open(report).put(EcgMyreportPlayFragment2.class, "measureData", "Normal", "ecgId", 1L,
                "timeStamp", 1543486800000L, "ecgPdf", "");
        open(report).put(EcgMyreportPlayFragment.class, "measureData", "Normal", "ecgId", 1L,
                "timeStamp", 1543486800000L);
        open(report).put(MoodEnergyChartFragment.class, "data", "ME");
        open(report).put(MESemiPieChartFragment.class, "data", "ME");
        open(report).put(MEReporFragment.class);
        open(report).put(SleepExpandableListFragment.class);
        // The key is the fragment's own constant.
        open(report).put(DatePickerFragment.class, DatePickerFragment.EXTRA_PREV_TIME, 1543486800000L);

        // One reading's detail, by the title its callers put.
        Class<ChildMainClickDataActivity> child = ChildMainClickDataActivity.class;
        // The title picks which detail fragment ChildMainClickDataActivity shows; each title below
        // is paired with the fragment it should show.
        open(child, "title", "Heart Rate", "data", "72", "date", DAY, "dateday", "2018-11-29",
                "measureDate", "2018-11-29 10:20:00").shows(DetailHRFragment.class);
        open(child, "title", "Blood Pressure", "data", "120/80", "date", DAY, "dateday", "2018-11-29",
                "measureDate", "2018-11-29 10:20:00").shows(DetailBPFragment.class);
        open(child, "title", "Breath Rate", "data", "16", "date", DAY, "dateday", "2018-11-29",
                "measureDate", "2018-11-29 10:20:00").shows(DetailBRFragment.class);
        open(child, "title", "ECG", "data", "Normal", "date", DAY, "dateday", "2018-11-29",
                "measureDate", "2018-11-29 10:20:00", "timeStamp", 1543486800L).shows(DetailECGFragment.class);
        open(child, "title", "Mood", "data", "Calm", "date", DAY, "dateday", "2018-11-29",
                "measureDate", "2018-11-29 10:20:00").shows(DetailMoodFragment.class);
        open(child, "title", "Fatigue", "data", "Normal", "date", DAY, "dateday", "2018-11-29",
                "measureDate", "2018-11-29 10:20:00").shows(DetailFatigueFragment.class);
        open(child, "title", "Sleep", "data", "7", "date", DAY, "dateday", "2018-11-29",
                "measureDate", "2018-11-29 10:20:00").shows(DetailSleepFragment.class);
        open(child, "title", "Oxygenation", "data", "98", "date", DAY, "dateday", "2018-11-29",
                "measureDate", "2018-11-29 10:20:00").shows(DetailOxygenFragment.class);
        open(child, "title", "Steps", "data", "1000", "date", DAY, "dateday", "2018-11-29",
                "measureDate", "2018-11-29 10:20:00").shows(DetailStepFragment.class);
        // A title that matches no branch leaves the frame to the fragment the test puts in.
        Object[] childDay = {"title", "", "data", "72", "date", DAY, "dateday", "2018-11-29 10:20"};
        open(child, childDay).put(MyHrChildFragment.class);
        open(child, childDay).put(MyECGChildenFragment.class);
        open(child, childDay).put(MyFatigueChildFragment.class);
        open(child, childDay).put(MyMoodChildenFragment.class);
        // flag is an Integer extra, so it is put with putInt.
        open(ShareActivity.class, "flag", 1, "data", "72", "date", DAY);

        // Help pages, by the flag their callers put.
        Class<Hlep_MyReport_Activity> help = Hlep_MyReport_Activity.class;
        // help_flag values 1 to 9 each pick one help fragment, put with putInt.
        open(help, "help_flag", 1).shows(Help_Myreport_HrFragment.class);
        open(help, "help_flag", 2).shows(Help_Myreport_ECGFragment.class);
        open(help, "help_flag", 3).shows(Help_Myreport_BpFragment.class);
        open(help, "help_flag", 4).shows(Help_Myreport_BrFragment.class);
        open(help, "help_flag", 5).shows(Help_Myreport_HRVFragment.class);
        open(help, "help_flag", 6).shows(Help_Myreport_StepFragment.class);
        open(help, "help_flag", 7).shows(Help_Myreport_SleepFragment.class);
        open(help, "help_flag", 8).shows(Help_Myreport_OxygenFragment.class);
        open(help, "help_flag", 9).shows(Help_Myreport_UVFragment.class);

        // Side-menu pages; the report page puts its day/week/month and list parts in the same frame.
        Class<LeftMenuChildActivity> left = LeftMenuChildActivity.class;
        // The title extra picks the collection page in LeftMenuChildActivity.
        open(left, "title", "My collection").shows(MyCollectionFragment.class);
        // Without extras the activity shows the report page, which itself puts the day heart-rate
        // part in the same frame.
        open(left).shows(MyNewReportFragment.class, Day_Hr_Fragment.class);
        open(left).put(MyDocumentFragment.class);
        // Every report part gets the same long endDate and replaces whatever the activity put in
        // the frame.
        for (Class<?> part : Arrays.asList(Week_Hr_Fragment.class, Month_Hr_Fragment.class, Day_Bp_Fragment.class,
                Week_Bp_Fragment.class, Month_Bp_Fragment.class, Day_BR_Fragment.class, Week_BR_Fragment.class,
                Month_BR_Fragment.class, Day_ECG_Fragment.class, Week_ECG_Fragment.class, Month_ECG_Fragment.class,
                Day_Hrv_Fragment.class, Week_HRV_Fragment.class, Month_HRV_Fragment.class, Day_Step_Fragment.class,
                Week_Step_Fragment.class, Month_Step_Fragment.class, Day_Sleep_Fragment.class,
                Week_Sleep_Fragment.class, Month_Sleep_Fragment.class, HrList_MyReport_Fragment.class,
                Bp_List_MyReport_Fragment.class, Br_List_MyReport_Fragment.class, Ecg_List_MyReport_Fragment.class,
                Hrv_List_MyReport_Fragment.class, Step_List_MyReport_Fragment.class,
                Sleep_List_MyReport_Fragment.class, HrMyReport_DayFragment.class, HrMyReport_WeekFragment.class,
                BpMyReport_DayFragment.class, BpMyReport_MonthFragment.class, ECGMyReport_DayFragment.class,
                List_item_Hr_Fragment.class, List_item_bp_Fragment.class, List_item_br_Fragment.class,
                List_item_hrv_Fragment.class, List_item_Ecg_Fragment.class)) {
            // A fresh start of LeftMenuChildActivity for each part.
            open(left).put(part, "endDate", 1543486800000L);
        }

        // Sleep lists, ECG replay, contacts and the rest.
        open(SleepExpandableActivity.class, "startDate", "20181125", "endDate", "20181201");
        open(SleepDayListActivity.class, "startGroupIndex", "20181129");
        open(EcgListVideoRecActivity.class, "ecglist_item", "72", "ecglist_time", "1543486800", "ecglist_id", "1");
        // The path is resolved against the working directory when the class initializes.
        open(EcgPdfVwAct2.class, "path", new File("target/none.pdf").getAbsolutePath());
        open(WeCareContactSync.class);
        // nextResync is a Long, so bundle uses putLong.
        open(DialogTestActivity.class, "msg", "Next resync", "nextResync", 60L);
        open(ListItem_MyReport.class);
        open(MainButtomBlood.class);
        open(MainButtomHr.class);
    }

    /**
     * Screens whose pulse animation starts the next one when it ends. Robolectric runs animation frames without
     * moving the clock, so the looper would never fall idle; with the choreographer paused, frames wait for the clock.
     */
    private static final List<Class<?>> PULSING = Arrays.<Class<?>>asList(MainButtomBlood.class,
            MainButtomHr.class);

    /** Before each screen (a screen may sign out or forget settings): signed in, on a named network. */
    private static void signedInOnANamedNetwork() throws Exception {
        // The order of the writes does not matter; all of them are in place before the next
        // activity starts.
        Context app = RuntimeEnvironment.getApplication();
        // Points requests at the rule's server; tests that need a held answer change server_url
        // again after their activity starts.
        PrefUtils.setString(app, "server_url", "http://127.0.0.1:" + StubServerRule.server().port() + "/");
        PrefUtils.setString(app, "User_Info_UserId_Helo", "1");
        PrefUtils.setString(app, "User_Info_UserId", "1");
        PrefUtils.setString(app, "USER_LOGIN_ACCOUNT", "00393331234567");
        PrefUtils.setBoolean(app, "from_php", true);
        PrefUtils.setInt(app, "agreed_terms", 1);
        // A phone names its networks; Robolectric's stand-ins have no type name.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's NetworkInfo objects leave mTypeName unset, so each is named: TYPE_WIFI
        // becomes "WIFI" and every other type "MOBILE".
        for (NetworkInfo n : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(n, "mTypeName", n.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        // Needed before MainActivity starts, since its start reads these preferences.
        signedInOnANamedNetwork();
        // In the home screen, which custom views of the dashboard's lists register with.
        Activity activity = start(MainActivity.class, new Object[0]).get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failures = new ArrayList<>();
        // Each public static int of R.layout is a layout id; getInt(null) reads the static value.
        for (Field f : R.layout.class.getFields()) {
            try {
                // A fresh parent each time with attachToRoot true, so the root's layout_
                // attributes are applied and one layout's views do not stay in the next one's
                // parent.
                inflater.inflate(f.getInt(null), new FrameLayout(activity), true);
            } catch (Throwable e) {
                failures.add("layout " + f.getName() + ": " + describe(e));
            }
        }
        // All failures are joined into one message, so one run lists every layout that did not
        // inflate.
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    @Test
    public void hrvDayChartRedrawsAfterTapAndShorterDay() {
        // Built straight on the application, with no activity or layout around it.
        HrvDayView view = new HrvDayView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // Measured and laid out at 720 by 400 px, so drawing has a real size to work with.
        view.layout(0, 0, 720, 400);
        // A full day: 24 hourly values of 40, given as both series.
        float[] fullDay = new float[24];
        Arrays.fill(fullDay, 40);
        view.addValue(fullDay, fullDay);
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 400, Bitmap.Config.ARGB_8888));
        // The first draw, with 24 values.
        view.draw(canvas);
        // Tap the last hour, then a day with readings only up to hour 1 arrives before the redraw.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 705, 200, 0));
        // Two values where there were 24, so the draw after it runs with the tap from the longer
        // day still set; the test passes if neither draw throws.
        view.addValue(new float[] {40, 40}, new float[] {40, 40});
        view.draw(canvas);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sleepDetailShowsTheLowLevelsLabel() {
        // The levels are checked one at a time, each on a new view, so one level's drawing cannot
        // count toward the other.
        for (float value : new float[] {25, 55}) { // the lowest two levels
            SleepDetailDataView view = new SleepDetailDataView(RuntimeEnvironment.getApplication());
            view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 720, 400);
            // The native graphics mode set on this method makes the draw write real pixels, which
            // the scan below reads.
            view.setData(value);
            Bitmap b = Bitmap.createBitmap(720, 400, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(b));
            int blue = 0; // the highlighted label's pixels, left of the bar; the other labels are grey
            // Scans x 0 to 549 over all 400 rows, 220000 pixels.
            for (int x = 0; x < 550; x++) {
                for (int y = 0; y < 400; y++) {
                    // A pixel counts when blue exceeds red by more than 60; a grey such as
                    // (128,128,128) gives 0 and is not counted.
                    blue += Color.blue(b.getPixel(x, y)) - Color.red(b.getPixel(x, y)) > 60 ? 1 : 0;
                }
            }
            // Over 20 pixels are needed, so a few stray anti-aliased pixels do not pass for the
            // label.
            assertTrue("label pixels for " + value + ": " + blue, blue > 20);
        }
    }

    /** Signed in with a night (1 h 10 min light, 40 min deep, one wake-up) that many days ago; the sleep report open. */
    private static Fragment sleepChartWithANight(int daysAgo) throws Exception {
        // Signs in through StubServerRule after the preferences are set, and gets back the user
        // whose data is uploaded.
        signedInOnANamedNetwork();
        String user = StubServerRule.signIn();
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DATE, -daysAgo);
        // Hour 1 of the day daysAgo days back; minutes and seconds stay as they are now.
        c.set(java.util.Calendar.HOUR_OF_DAY, 1);
        // t is in seconds, the unit of the segments uploaded below.
        long t = c.getTimeInMillis() / 1000;
        // The night is filed under that day's date as yyyyMMdd.
        String day = new java.text.SimpleDateFormat("yyyyMMdd").format(c.getTime());
        // Segments are {start, end, kind}: kind 0 spans 4200 s = 70 min (1 h 10 min), kind 1 spans
        // 2400 s = 40 min, and kind 2 has zero length and stands for the one wake-up.
        StubServerRule.uploadSleep(user, day, new long[] {t, t + 4200, 0}, new long[] {t + 4200, t + 6600, 1},
                new long[] {t + 6600, t + 6600, 2});
        // The report activity is started without extras; the sleep chart is put in by hand below.
        FragmentActivity a = (FragmentActivity) start(NewReportActivity.class, new Object[0]).get();
        Fragment f = new SleepChartFragment();
        f.setArguments(bundle(new Object[] {"data", "SLEEP"}));
        // commitNow so the fragment's view exists when this method returns it.
        a.getSupportFragmentManager().beginTransaction().replace(R.id.report_container, f).commitNow();
        // Runs work the fragment posted while it was created.
        shadowOf(Looper.getMainLooper()).idle();
        return f;
    }

    @Test
    public void sleepChartLeftArrowShowsTheNightBeforeInDailyMode() throws Exception {
        Fragment f = sleepChartWithANight(1);
        // The night is one day back, so one step to the left lands on it.
        f.getView().findViewById(R.id.img_leftarrow_sleep).performClick();
        TextView deepMin = f.getView().findViewById(R.id.tv_min_day_child_Deepdata_data);
        // Waits for the 40 min of deep sleep; the request runs off the main thread, so a single
        // read could come too early.
        StubServerRule.waitFor(() -> "40".equals(deepMin.getText().toString()));
        // Light sleep of 70 min is 1 h 10 min, and this field holds only the minutes, "10".
        assertEquals("10", ((TextView) f.getView().findViewById(R.id.tv_min_day_child_Lightdata_data)).getText().toString());
    }

    @Test
    public void sleepChartWeeklyShowsTheWeeksNights() throws Exception {
        Fragment f = sleepChartWithANight(2);
        ((android.widget.Spinner) f.getView().findViewById(R.id.sleep_report_selector)).setSelection(1); // Weekly
        // Position 1 of the selector is the weekly view; the night two days back is the data
        // expected there.
        TextView deepMin = f.getView().findViewById(R.id.tv_min_day_child_Deepdata_data);
        StubServerRule.waitFor(() -> "40".equals(deepMin.getText().toString()));
        // The same minute figures as in daily mode: 40 deep, 10 for 70 min of light.
        assertEquals("10", ((TextView) f.getView().findViewById(R.id.tv_min_day_child_Lightdata_data)).getText().toString());
    }

    @Test
    public void homeListComesUpBeforeTheServerGivesItsToken() throws Exception {
        signedInOnANamedNetwork();
        Context app = RuntimeEnvironment.getApplication();
        CountDownLatch answer = new CountDownLatch(1);
        // The reply carries token t1 and waits until answer counts down, or for 10 s at most.
        HttpServer slow = holding(answer, "{\"statusCode\":1,\"token\":\"t1\"}");
        // Starts against the rule's server, so the dashboard's first fetch is answered at once.
        FragmentActivity main = (FragmentActivity) start(MainActivity.class, new Object[0]).get();
        // the dashboard's own first fetch marks a token when it is in; the home list below starts without one
        StubServerRule.waitFor(() -> "asas".equals(PrefUtils.getString(app, "login_token_userInfo", "")));
        // Only requests made after this point go to the held server.
        PrefUtils.setString(app, "server_url", "http://127.0.0.1:" + slow.getAddress().getPort() + "/");
        PrefUtils.setString(app, "login_token_userInfo", ""); // no token cached
        // commitNow returns once the view is up; if creating it waited on the network, it would
        // not return before the server answers.
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.contentmain_framelayout, new MainContentFragment()).commitNow();
        // the home list is up while the server still holds its answer
        assertEquals("", PrefUtils.getString(app, "login_token_userInfo", ""));
        // Releases the held reply to the request the home list sent.
        answer.countDown();
        // The token is read from the held reply, so it shows up only after the countdown.
        StubServerRule.waitFor(() -> "t1".equals(PrefUtils.getString(app, "login_token_userInfo", "")));
        // Delay 0: stops at once, with no wait for open exchanges.
        slow.stop(0);
    }

    @Test
    public void bloodDayComesUpBeforeTheServerGivesItsReadings() throws Exception {
        signedInOnANamedNetwork();
        CountDownLatch answer = new CountDownLatch(1);
        // One reading at 10:20, so it goes into hour slot 10 of the chart.
        HttpServer slow = holding(answer, "{\"statusCode\":1,\"info\":[{\"measureData\":\"120/80\","
                + "\"measuredate\":\"2018-11-29 10:20:00\",\"measuretype\":\"Blood Pressure\"}]}");
        // The reading's data must match what the reply carries, as a caller would pass it.
        Fragment f = onDetailScreen(new MyBloodChildenFragment(), slow, "120/80");
        View chart = f.getView().findViewById(R.id.dataview_blood);
        // the day is up while the server still holds its answer; then the 10 o'clock reading is drawn
        assertEquals(0f, ((float[]) ReflectionHelpers.getField(chart, "data_up_temp"))[10], 0);
        answer.countDown();
        // Polls until the reply's reading reaches slot 10 after the countdown.
        StubServerRule.waitFor(() -> ((float[]) ReflectionHelpers.getField(chart, "data_up_temp"))[10] == 80f);
        slow.stop(0);
    }

    @Test
    public void bpReportDayComesUpBeforeTheServerGivesItsReadings() throws Exception {
        signedInOnANamedNetwork();
        CountDownLatch answer = new CountDownLatch(1);
        // The info array holds three lists, and only the first one holds a reading.
        HttpServer slow = holding(answer, "{\"statusCode\":1,\"info\":[[{\"measureData\":\"80/120\","
                + "\"measuredate\":\"2018-11-29 10:20:00\",\"measuretype\":\"Blood Pressure\"}],[],[]]}");
        // onDetailScreen starts the detail activity with a title that picks no fragment, so this
        // part takes the frame.
        Fragment f = onDetailScreen(new BpMyReport_DayFragment(), slow, "120/80");
        View chart = f.getView().findViewById(R.id.dataview_blood1);
        // the report is up while the server still holds its answer; then the 10 o'clock reading is drawn
        assertEquals(0f, ((float[]) ReflectionHelpers.getField(chart, "data_up_temp"))[10], 0);
        answer.countDown();
        // After the answer, slot 10 holds 120 from the reading at 10:20.
        StubServerRule.waitFor(() -> ((float[]) ReflectionHelpers.getField(chart, "data_up_temp"))[10] == 120f);
        slow.stop(0);
    }

    @Test
    public void ecgReportDayDrawsTheServersCounts() throws Exception {
        signedInOnANamedNetwork();
        CountDownLatch answer = new CountDownLatch(1);
        // Counts of 1 abnormal and 3 normal, 4 in all.
        HttpServer slow = holding(answer, "{\"info\":[[{\"count\":1,\"measuredate\":\"2018-11-29 10:20:00\","
                + "\"measureData\":\"abnormal\"},{\"count\":3,\"measuredate\":\"2018-11-29 10:30:00\","
                + "\"measureData\":\"normal\"}]]}");
        // Unlike the tests above, nothing is asserted before the answer comes; only the drawn
        // result is checked.
        Fragment f = onDetailScreen(new ECGMyReport_DayFragment(), slow, "Normal");
        View chart = f.getView().findViewById(R.id.myreport_dataview_ecg1);
        // The latch is released right after the view is up, so the reply comes in after
        // onCreateView.
        answer.countDown();
        // the answer comes after the view is up; one ECG in four abnormal takes 90 of the chart's 360 degrees
        StubServerRule.waitFor(() -> ((float[]) ReflectionHelpers.getField(chart, "humidity"))[0] == 90f);
        slow.stop(0);
    }

    @Test
    public void ecgDetailComesUpBeforeTheServerAnswers() throws Exception {
        signedInOnANamedNetwork();
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer slow = holding(answer, "{\"statusCode\":1,\"info\":[]}");
        // The timeStamp extra is a long, so it is put with putLong for the ECG detail to read.
        FragmentActivity a = (FragmentActivity) start(ChildMainClickDataActivity.class, new Object[] {"title", "",
                "data", "Normal", "date", DAY, "dateday", "2018-11-29", "measureDate", "2018-11-29 10:20:00",
                "timeStamp", 1543486800L}).get();
        // Set after the activity starts, so only the detail's own requests are held.
        PrefUtils.setString(a, "server_url", "http://127.0.0.1:" + slow.getAddress().getPort() + "/");
        // The time just before the commit, used to measure how long the detail takes to come up.
        long begin = System.currentTimeMillis();
        a.getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainclickdata_framelayout, new DetailECGFragment()).commitNow();
        // the detail is up while the server still holds its answers (it holds them 10 s)
        assertTrue(System.currentTimeMillis() - begin < 10000);
        // Releases any held requests before the server stops.
        answer.countDown();
        slow.stop(0);
    }

    @Test
    public void sleepDayComesUpBeforeTheServerGivesItsNight() throws Exception {
        signedInOnANamedNetwork();
        CountDownLatch answer = new CountDownLatch(1);
        // The night's data holds two wake-ups, which the test waits to see.
        HttpServer slow = holding(answer, "{\"statusCode\":1,\"data\":[{\"measureData\":\"7:30\","
                + "\"deepSleepTime\":\"2:10\",\"lightSleepTime\":\"5:20\",\"wakeupTimes\":2}]}");
        // The data "7:30" matches the night in the reply, as its callers would pass it.
        Fragment f = onDetailScreen(new MySleepChildenFragment(), slow, "7:30");
        TextView wakeups = f.getView().findViewById(R.id.tv_child_Wakeupsdata_data);
        // the day is up while the server still holds its answer; then the night's wake-ups are shown
        assertEquals("", wakeups.getText().toString());
        answer.countDown();
        // Polls until the reply has been read and the count of two shown.
        StubServerRule.waitFor(() -> "2".equals(wakeups.getText().toString()));
        slow.stop(0);
    }

    @Test
    public void sleepDayWithoutANightStaysEmpty() throws Exception {
        signedInOnANamedNetwork();
        // A latch of 0: every request is answered at once.
        HttpServer empty = holding(new CountDownLatch(0), "{\"statusCode\":1,\"data\":[]}");
        Fragment f = onDetailScreen(new MySleepChildenFragment(), empty, "0:00");
        // One second for the background request and its reply, then the idle below runs what they
        // posted to the main thread.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        empty.stop(0);
        // Checked after the server stops: with no night in the reply, the field keeps its empty
        // text.
        assertEquals("", ((TextView) f.getView().findViewById(R.id.tv_child_Wakeupsdata_data)).getText().toString());
    }

    @Test
    public void sleepDayWhoseRequestFailsStaysEmpty() throws Exception {
        signedInOnANamedNetwork();
        // The held latch is 0 here too, so the reply comes at once.
        HttpServer failing = holding(new CountDownLatch(0), ""); // an empty answer, as RestHelper gives on a failure
        Fragment f = onDetailScreen(new MySleepChildenFragment(), failing, "0:00");
        // Same wait-then-idle order as the test above, so a posted update would be shown before
        // the assertion.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        failing.stop(0);
        assertEquals("", ((TextView) f.getView().findViewById(R.id.tv_child_Wakeupsdata_data)).getText().toString());
    }

    @Test
    public void dayStepsLeftBeforeTheServerAnswersDoesNotCrash() throws Exception {
        signedInOnANamedNetwork();
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer slow = holding(answer, "{\"statusCode\":1,\"info\":[]}");
        // Set from a background thread by the handler below, hence an AtomicReference.
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // Kept so the default handler can be put back once the test is done.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            // Only throwables with a Day_Step_Fragment frame are recorded; other uncaught ones are
            // dropped while this handler is set.
            if (Arrays.toString(e.getStackTrace()).contains(Day_Step_Fragment.class.getName())) {
                crash.set(e);
            }
        });
        // Started against the rule's server; the held server gets only requests made after the
        // next line.
        Activity a = start(LeftMenuChildActivity.class, new Object[0]).get();
        PrefUtils.setString(a, "server_url", "http://127.0.0.1:" + slow.getAddress().getPort() + "/");
        // Opens the steps tab, which puts Day_Step_Fragment in and sends its request to the held
        // server.
        a.findViewById(R.id.tv_datacount_tab_step).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // back to heart rate while the server still holds the day's steps
        a.findViewById(R.id.tv_datacount_tab_hr).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The reply now reaches a fragment that is no longer shown.
        answer.countDown();
        // Gives the late callback a second to run on its thread before the handler is put back.
        Thread.sleep(1000);
        Thread.setDefaultUncaughtExceptionHandler(before);
        slow.stop(0);
        // Null means no uncaught throwable came from the day-steps fragment.
        assertEquals(null, crash.get());
    }

    /**
     * The week's reply holds a single day, at index 0 of databoo.
     */
    @Test
    public void heartRateWeekShowsSundayInTheFirstColumn() throws Exception {
        // 2 December 2018 was a Sunday; the chart's columns run Sunday to Saturday
        assertEquals(70f, ((float[]) ReflectionHelpers.getField(heartRateWeekChart(), "databoo"))[0], 0);
    }

    @Test
    public void heartRateWeekChartDraws() throws Exception {
        View chart = heartRateWeekChart();
        chart.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 720, 400);
        chart.draw(new Canvas(Bitmap.createBitmap(720, 400, Bitmap.Config.ARGB_8888)));
    }

    /** The first chart of the heart-rate week, its server giving 70 bpm on Sunday 2 December 2018. */
    private static View heartRateWeekChart() throws Exception {
        signedInOnANamedNetwork();
        // The latch is 0, so the week is answered at once; only the first of the three lists holds
        // data.
        HttpServer server = holding(new CountDownLatch(0), "{\"info\":[[{\"avgHr\":70,\"date\":\"2018-12-02\"}],[],[]]}");
        FragmentActivity a = (FragmentActivity) start(LeftMenuChildActivity.class, new Object[0]).get();
        // Set after start so the week fragment's request goes to this server.
        PrefUtils.setString(a, "server_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        Fragment f = new HrMyReport_WeekFragment();
        // commitNow puts the week fragment in so its view exists before the wait.
        a.getSupportFragmentManager().beginTransaction().replace(R.id.leftmenuchilddata_framelayout, f).commitNow();
        View chart = f.getView().findViewById(R.id.myreport_dataview_hr1_week);
        // Polls until the first column is set, meaning the answer was read.
        StubServerRule.waitFor(() -> ((float[]) ReflectionHelpers.getField(chart, "databoo"))[0] != 0); // the answer is in
        // Stopped before the chart is returned; callers only read the chart after this.
        server.stop(0);
        return chart;
    }

    /** The wgn device list put in after linking (no wgn id, so no list query): a device added there is listed. */
    @Test
    public void wgnDeviceAddedWithoutAListQueryIsListed() throws Exception {
        // Signed in on the rule's server, which answers the add-device request.
        signedInOnANamedNetwork();
        StubServerRule.signIn();
        FragmentActivity a = (FragmentActivity) start(MainActivity.class, new Object[0]).get();
        // The Target preference holds StubServerRule's MAC, the device the add is made for.
        PrefUtils.setString(a, "Target", StubServerRule.MAC);
        Fragment f = new RegisterWGN_ListFragment();
        a.getSupportFragmentManager().beginTransaction().replace(R.id.contentmain_framelayout, f).commitNow();
        ((TextView) f.getView().findViewById(R.id.et_add_device_name)).setText("Anna");
        // A tap on add sends the request with the name set just before.
        f.getView().findViewById(R.id.tv_wgn_add_new_helo).performClick();
        android.widget.ListView list = f.getView().findViewById(R.id.lv_wgn_helo_list);
        // The adapter is set by the answer, so both its presence and its count are polled.
        StubServerRule.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    /** part on the detail screen of a reading of 29 November 2018 showing data, its requests going to slow. */
    private static Fragment onDetailScreen(Fragment part, HttpServer slow, String data) throws Exception {
        // The title picks no detail fragment, so the frame is left for part.
        FragmentActivity a = (FragmentActivity) start(ChildMainClickDataActivity.class,
                new Object[] {"title", "", "data", data, "date", DAY, "dateday", "2018-11-29 10:20"}).get();
        // Set after start, so only part's requests go to slow.
        PrefUtils.setString(a, "server_url", "http://127.0.0.1:" + slow.getAddress().getPort() + "/");
        // commitNow returns once part's view is created, before any held answer.
        a.getSupportFragmentManager().beginTransaction().replace(R.id.mainclickdata_framelayout, part).commitNow();
        return part;
    }

    /** A server that answers every request with reply once answer is counted down (after 10 s at most). */
    private static HttpServer holding(CountDownLatch answer, String reply) throws Exception {
        // Port 0 lets the system pick a free port, which callers read back with
        // getAddress().getPort(); a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context on "/" answers every path and method the same way.
        server.createContext("/", exchange -> {
            try {
                // await returns false after 10 s, and the reply is still sent, so a latch no one
                // releases holds for 10 s at most.
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Sets the interrupt flag again and then answers anyway.
                Thread.currentThread().interrupt();
            }
            // The length is counted in UTF-8 bytes, not chars, as sendResponseHeaders needs.
            byte[] body = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // Without an executor the server runs handlers on its one dispatcher thread, so held
        // requests would queue behind each other; the cached pool gives each its own thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    @Test
    public void everyActivityAndFragmentComesUp() throws Exception {
        // Every problem is collected, so one run reports all failing screens.
        List<String> failures = new ArrayList<>();
        // Sorted, so missing classes are listed in name order.
        TreeSet<String> unseen = new TreeSet<>();
        Context app = RuntimeEnvironment.getApplication();
        // GET_ACTIVITIES fills the activities array with the manifest's activities.
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            unseen.add(info.name);
        }
        // Fragments found in the compiled classes are added to the same set, by binary name.
        unseen.addAll(appFragments());
        // Excused classes come out before the screens run.
        for (Class<?> c : NOT_STARTED.keySet()) {
            unseen.remove(c.getName());
        }
        // A class counts as seen even when its screen fails; that failure is reported on its own.
        for (Screen s : SCREENS) {
            unseen.remove(s.activity.getName());
            for (Class<?> c : s.expected) {
                unseen.remove(c.getName());
            }
            // Set before each screen, so a pulsing screen's paused state does not carry over to
            // the next.
            ShadowChoreographer.setPaused(PULSING.contains(s.activity));
            try {
                // Inside the try, so a failure while setting up is reported for this screen and
                // the loop goes on.
                signedInOnANamedNetwork();
                comeUp(s);
            } catch (Throwable e) {
                failures.add(s.name() + ": " + describe(e));
            }
        }
        // Frames run normally again for any later test.
        ShadowChoreographer.setPaused(false);
        // Any name left was covered by neither a screen nor NOT_STARTED.
        for (String name : unseen) {
            failures.add(name + ": no screen of this test starts it");
        }
        // An empty list passes; otherwise the message lists every failure, one per line.
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    private void comeUp(Screen s) throws Exception {
        // start sets up the activity and idles the main looper, so everything the activity puts in
        // itself is already there.
        ActivityController<? extends Activity> c = start(s.activity, s.extras);
        Activity activity = c.get();
        // Screens built only with open and shows skip to the checks.
        if (s.put != null) {
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            // A new instance for each screen, made by put's constructor call or by made's factory.
            Fragment f = s.put.call();
            // Arguments are set before the fragment is added, as a fragment needs.
            f.setArguments(bundle(s.args));
            // A DialogFragment is shown with showNow, which adds it at once; anything else
            // replaces the host's frame.
            if (f instanceof DialogFragment) {
                ((DialogFragment) f).showNow(fm, "screen");
            } else {
                // The tag "screen" is the same each time, but every screen starts its own
                // activity.
                fm.beginTransaction().replace(FRAMES.get(s.activity), f, "screen").commitNow();
            }
            // Runs work posted while the fragment was created, before any dialog is shown.
            shadowOf(Looper.getMainLooper()).idle();
            if (s.dialog != null) {
                // The public no-arg constructor; arguments come from the screen's dialog arguments
                // below.
                DialogFragment d = (DialogFragment) s.dialog.getDeclaredConstructor().newInstance();
                // getMethods gives public methods, including inherited ones; every setParent whose
                // first parameter accepts the put fragment is called with it.
                for (Method m : s.dialog.getMethods()) {
                    if (m.getName().equals("setParent") && m.getParameterTypes()[0].isInstance(f)) {
                        m.invoke(d, f);
                    }
                }
                // dialogArgs is null when dialog was called with no arguments only if it was set
                // so; varargs with none gives an empty array, so an empty Bundle.
                d.setArguments(bundle(s.dialogArgs));
                // Request code 1; the dialog can reach the put fragment through getTargetFragment,
                // as when it is opened by a tap.
                d.setTargetFragment(f, 1);
                // Shown through the same manager as the fragment, under the tag "dialog".
                d.showNow(fm, "dialog");
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // Checked after every put and show, so fragments the put fragment shows itself are also
        // looked for.
        for (Class<?> cls : s.expected) {
            Fragment f = find(((FragmentActivity) activity).getSupportFragmentManager(), cls);
            if (f == null) {
                throw new AssertionError(cls.getSimpleName() + " is not in " + s.activity.getSimpleName());
            }
            // A dialog is up when it has its Dialog; any other fragment when it has its view.
            if (f instanceof DialogFragment ? ((DialogFragment) f).getDialog() == null : f.getView() == null) {
                throw new AssertionError(cls.getSimpleName() + " has no view");
            }
        }
        // Each screen is torn down, so its activity and fragments are gone before the next one
        // starts.
        c.pause().stop().destroy();
        // Runs work posted during teardown, so it does not run during the next screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment find(FragmentManager fm, Class<?> cls) {
        // Depth-first over each manager's fragments, then their children; the first added match
        // wins.
        for (Fragment f : fm.getFragments()) {
            // Only added fragments count, so one that was removed or replaced is not reported as
            // up.
            if (cls.isInstance(f) && f.isAdded()) {
                return f;
            }
            // The children of a fragment that is not added are not searched.
            Fragment inner = f.isAdded() ? find(f.getChildFragmentManager(), cls) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> cls, Object[] extras) {
        // An explicit intent for cls with the given extras, as the app's callers send.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        // bundle reads the extras in pairs, so an empty array gives no extras.
        intent.putExtras(bundle(extras));
        // setup() runs create, start, postCreate, resume and visible in that order.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        // Runs work the activity posted during setup, so fragments it committed later are in.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static Bundle bundle(Object[] kv) {
        Bundle b = new Bundle();
        // Two values per step: key at i, value at i + 1.
        for (int i = 0; i < kv.length; i += 2) {
            // The key must be a String; the array must have an even length.
            String k = (String) kv[i];
            // The type of the value picks the putter, so {"measure_flag", 1} goes in with putInt
            // and {"ecgId", 1L} with putLong.
            Object v = kv[i + 1];
            if (v instanceof Boolean) {
                b.putBoolean(k, (Boolean) v);
            } else if (v instanceof Integer) {
                b.putInt(k, (Integer) v);
            } else if (v instanceof Long) {
                b.putLong(k, (Long) v);
            } else if (v instanceof ArrayList) {
                // An ArrayList goes in as Serializable, which getSerializable reads back.
                b.putSerializable(k, (ArrayList<?>) v);
            } else {
                // Anything else is cast to String, so a value of another type throws
                // ClassCastException here.
                b.putString(k, (String) v);
            }
        }
        return b;
    }

    private static Object[] concat(Object[] a, Object... b) {
        // copyOf keeps a's values and pads with nulls up to the new length; the arraycopy then
        // fills that tail from b.
        Object[] r = Arrays.copyOf(a, a.length + b.length);
        // For REGISTRATION (8 values) plus {"fromLogin", 1} the result has 10 values.
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** Every Fragment class compiled from the app's sources. */
    private static TreeSet<String> appFragments() throws Exception {
        TreeSet<String> names = new TreeSet<>();
        // Relative to the working directory; the test expects the app's classes compiled there.
        Path root = Paths.get("target/classes");
        // Only the com/braveto tree is walked; try-with-resources closes the stream of the walk.
        try (Stream<Path> files = Files.walk(root.resolve("com/braveto"))) {
            // files::iterator makes the stream usable in a for-each, once.
            for (Path p : (Iterable<Path>) files::iterator) {
                String rel = root.relativize(p).toString();
                if (rel.endsWith(".class")) {
                    // Dropping the 6 chars of ".class" and swapping separators for dots gives the
                    // binary name: com/braveto/x/A$B.class becomes com.braveto.x.A$B, which is
                    // what Class.getName gives for nested classes.
                    String name = rel.substring(0, rel.length() - 6).replace(File.separatorChar, '.');
                    // initialize false loads the class without running its static initializers.
                    Class<?> c = Class.forName(name, false, ScreensTest.class.getClassLoader());
                    // Subclasses of the support Fragment, DialogFragments included, that can be
                    // instantiated and have a name a screen can give.
                    if (Fragment.class.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers())
                            && !c.isAnonymousClass()) {
                        names.add(name);
                    }
                }
            }
        }
        return names;
    }

    /** The error, its root cause and the app's frame nearest to it. */
    private static String describe(Throwable e) {
        // Starts with the outer throwable's class and message.
        StringBuilder sb = new StringBuilder(e.toString());
        Throwable root = e;
        // Walks to the deepest cause; the check against root itself stops at a cause that points
        // to itself.
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        // The root is added only when it differs, so a throwable with no cause is not printed
        // twice.
        if (root != e) {
            sb.append(" / ").append(root);
        }
        // The first frame of the root's stack from the app's own packages, which is usually where
        // a screen failed: a RuntimeException wrapping a NullPointerException gives both, then "
        // at " and that frame.
        for (StackTraceElement el : root.getStackTrace()) {
            if (el.getClassName().startsWith("com.braveto")) {
                sb.append(" at ").append(el);
                break;
            }
        }
        return sb.toString();
    }

    @Test
    public void heartRateWeekComesUpBeforeTheServerGivesItsWeek() throws Exception {
        signedInOnANamedNetwork();
        CountDownLatch answer = new CountDownLatch(1);
        // Same week reply as heartRateWeekChart, but held until the countdown.
        HttpServer slow = holding(answer, "{\"info\":[[{\"avgHr\":70,\"date\":\"2018-12-02\"}],[],[]]}");
        FragmentActivity a = (FragmentActivity) start(LeftMenuChildActivity.class, new Object[0]).get();
        PrefUtils.setString(a, "server_url", "http://127.0.0.1:" + slow.getAddress().getPort() + "/");
        Fragment f = new HrMyReport_WeekFragment();
        // commitNow returns with the view up, while the request is still held.
        a.getSupportFragmentManager().beginTransaction().replace(R.id.leftmenuchilddata_framelayout, f).commitNow();
        View chart = f.getView().findViewById(R.id.myreport_dataview_hr1_week);
        // the week is up while the server still holds its answer; then Sunday's average is drawn
        assertEquals(0f, ((float[]) ReflectionHelpers.getField(chart, "databoo"))[0], 0);
        answer.countDown();
        // Sunday's 70 is drawn only after the release.
        StubServerRule.waitFor(() -> ((float[]) ReflectionHelpers.getField(chart, "databoo"))[0] == 70f);
        slow.stop(0);
    }

    @Test
    public void sleepReportDayWithoutANightDropsTheNightShownBefore() throws Exception {
        signedInOnANamedNetwork();
        String user = StubServerRule.signIn();
        // t is in seconds, eight hours before now; the segments are the same night as in
        // sleepChartWithANight.
        long t = System.currentTimeMillis() / 1000 - 8 * 3600;
        // Filed under today's date, the day the report opens on.
        String day = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        StubServerRule.uploadSleep(user, day, new long[] {t, t + 4200, 0}, new long[] {t + 4200, t + 6600, 1},
                new long[] {t + 6600, t + 6600, 2});
        // Started on the rule's server, which holds the uploaded night.
        Activity a = start(LeftMenuChildActivity.class, new Object[0]).get();
        // Opens the sleep tab; its view is created after this tap, so the wait below also checks
        // that it exists.
        a.findViewById(R.id.tv_datacount_tab_sleep).performClick();
        // One wake-up from the zero-length kind-2 segment.
        StubServerRule.waitFor(() -> a.findViewById(R.id.tv_day_child_Wakeupsdata_data) != null
                && "1".equals(((TextView) a.findViewById(R.id.tv_day_child_Wakeupsdata_data)).getText().toString()));
        // the day before: the server has no night for it
        HttpServer empty = holding(new CountDownLatch(0), "{\"statusCode\":1,\"data\":[],\"deepsleep\":[],\"wakeuptime\":[]}");
        // Only requests made after this go to the server with no night.
        PrefUtils.setString(a, "server_url", "http://127.0.0.1:" + empty.getAddress().getPort() + "/");
        // Steps back one day, which the server answers with empty lists.
        a.findViewById(R.id.previous_date).performClick();
        // The wake-up count dropping to "0" shows the answer for the day before was applied.
        StubServerRule.waitFor(() -> "0".equals(((TextView) a.findViewById(R.id.tv_day_child_Wakeupsdata_data)).getText().toString()));
        empty.stop(0);
        // Deep minutes show "00" once the night shown before is gone.
        assertEquals("00", ((TextView) a.findViewById(R.id.tv_min_day_child_Deepdata_data)).getText().toString());
    }
}
