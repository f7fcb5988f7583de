package com.braveto.helolx;

import com.braveto.w22.constant.MainDataList;
import com.braveto.w22.constant.SleepMainNewestDomin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide state shared by the screens, the services and the watch link (ble.LinkBleDevice).
 */
public class GlobalData {

    // Watch link state, set by LinkBleDevice and cleared by the screens on unbind/reset.
    public static boolean status_Connected = false;
    public static boolean status_Connecting = false;
    public static boolean status_Scanning = false;
    /** Advertised name of the connected watch; "" when none. */
    public static String GET_BLE_NAME = "";
    /** MAC of the connected watch; stored as pref "Target" once bound. */
    public static String TOP_MAC = "";
    /** Battery level 0-100 reported by the watch; 0 = unknown. */
    public static int POWER_BATTERY = 0;
    /** Firmware version reported by the watch; 0 = unknown. */
    public static int VERSION_FIRM = 0;
    public static boolean isLxPlus = false;
    /** True while the user wants Bluetooth on. */
    public static boolean isEnabled = false;
    /** True while a Bluetooth enable request is outstanding. */
    public static boolean isRequest = false;
    public static boolean isOnBondRequest_OnPause = false;
    public static boolean isOnFirmwareUpdating = false;
    public static boolean isInitBle = false;
    public static boolean isReconnect = false;
    public static boolean FIRM_DIALOG_PROCESS = false;
    public static int ISCHECKFORUPDATES = 0;
    public static boolean IS_OXYGEN_MEASURE = false;
    public static boolean isDynamic = false;
    public static boolean BPMeasurementCompleted = false;

    // Features
    public static final boolean FEATURE_SLEEP_NEW_24_H = true;
    public static boolean ENABLE_BP = false;
    public static boolean ENABLE_ECG = false;
    /** Plug-in package names looked up among the installed apps. */
    public static String PACKNAMEBP = "com.braveto.plugin.bp";
    public static String PACKNAMEECG = "com.braveto.plugin.ecg";
    public static String PACKNAMEHC = "com.braveto.plugin.hc";

    // Pages
    public static boolean isMain = true;
    public static boolean isMainFragment = true;
    public static boolean isMenu = false;
    public static boolean isFriendMainPage = false;
    public static boolean isOnPause = false;
    public static boolean isPinchVisible = false;
    public static boolean isStepTimeline = false;
    public static boolean isBpTimeline = false;
    public static boolean isUvTimeline = false;
    public static boolean isOxygenTimeline = false;
    public static boolean isMfTimeline = false;
    public static boolean isHrTimeline = false;
    public static boolean isEcgTimeline = false;
    public static boolean isBrTimeline = false;
    public static boolean isDashboardMeasuremntStep = false;
    public static boolean isDashboardMeasuremntUv = false;
    public static int isResume = 0;
    public static int groupPosition = 0;
    public static int childPosition = 0;

    // Server messages
    public static String message_NewFirmwareOnServer = "";
    public static String message_NewAppOnServer = "";
    public static boolean isNewFirmwareOnServer_OnPause = false;
    public static boolean isNewAppOnServer_OnPause = false;

    // Notification counters
    public static int notification_count_measures = 0;
    public static int notification_count_sleep = 0;
    public static int notification_count_steps = 0;
    public static int notification_count_newapp = 0;
    public static int notification_count_newfw = 0;

    // Shared data
    public static int USER_ID = 0;
    public static String INTIAL_PHONE = "";
    public static String INTIAL_EMAIL = "";
    public static String FRIEND_NAME = "";
    public static String FRIEND_SEX = "";
    public static CopyOnWriteArrayList<MainDataList> GlobalData_list = new CopyOnWriteArrayList<MainDataList>();
    public static ArrayList<String> GlobalData_datedata = new ArrayList<String>();
    public static List<SleepMainNewestDomin> mSleepDominList = new ArrayList<SleepMainNewestDomin>();
    // ECG PDF hand-off to EcgPdfVwAct2
    public static ArrayList<Float> ecgList = new ArrayList<Float>();
    public static String userInfo = "";
    public static String pdfDate = "";
}
