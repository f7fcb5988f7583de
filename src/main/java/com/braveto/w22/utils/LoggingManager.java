/*
 * Hands out one lazily created Logger per log file, all in the LOGS_DIR directory. Each getter
 * uses double-checked locking: it reads the volatile field without a lock and builds the Logger
 * inside a block synchronized on LOCK only when the field is null, so each field gets at most one
 * instance. Every getter passes LOGS_DISABLE, so the returned Loggers create no files and ignore
 * all log calls; passing LOGS_ENABLE instead would make that Logger write its file.
 */
package com.braveto.w22.utils;

import com.braveto.helolx.MyApplication;

import java.util.Arrays;
import java.util.List;

public class LoggingManager {

	/**
	 * Directory under external storage that Logger creates; each FILE_ constant names a file
	 * inside it.
	 */
	public static final String LOGS_DIR = "heka_plus"; 
	public static final String FILE_LOGS_BLE = "heka_ble.txt"; 
	public static final String FILE_LOGS_DEBUG = "debug.txt"; 
	public static final String FILE_LOGS_SLEEP = "sleep.txt"; 
	public static final String FILE_LOGS_LIFE_STYLE = "lifestyle.txt"; 
	public static final String FILE_LOGS_MEASUREMENTS = "measurements.txt"; 
    public static final String FILE_SYNC = "sync.txt";
    public static final String FILE_BLACK_LIST = "black_list.txt";
    public static final String FILE_SOS_INFO = "sos_info.txt";
    public static final String FILE_HTTP = "http.txt";
    public static final String FILE_TOKEN = "token.txt";
    public static final String FIRM_API = "firm_api.txt";
    public static final String FILE_L_F_INDEX = "l_f.txt";
    public static final String FILE_FCM_LOG = "fcm_logs.txt";
	
	/**
	 * Values for Logger's disable argument: true makes a Logger do nothing, false lets it write.
	 */
	public static final boolean LOGS_DISABLE = true; 
	public static final boolean LOGS_ENABLE = false; 
	
	/**
	 * One monitor shared by all getters, so the first creation of any two Loggers happens one at a
	 * time.
	 */
	public static final String LOCK = "lock"; 
	/**
	 * volatile makes a Logger assigned inside the lock visible to threads that read the field
	 * outside it.
	 */
	private static volatile Logger bleInstance;
	private static volatile Logger mainInstance;
	private static volatile Logger sleepInstance;
	private static volatile Logger measurementsInstance;
	private static volatile Logger blackInstance;
	private static volatile Logger syncInstance;
	private static volatile Logger sosInstance;
	private static volatile Logger httpInstance;
	private static volatile Logger tokenInstance;
	private static volatile Logger firmInstance;
	private static volatile Logger lifestyleIndex;
	private static volatile Logger newLifestyleIndex;
	private static volatile Logger flowInstance;
	private static volatile Logger fcmInstance;

	/**
	 * Returns the same Logger on every call; when enabled it writes to l_f.txt.
	 */
	public static Logger getLifestyleIndex() {
		if (lifestyleIndex == null) {
			synchronized (LOCK) {
				if (lifestyleIndex == null)
					lifestyleIndex = new Logger(LOGS_DIR,
							FILE_L_F_INDEX,
							LOGS_DISABLE);
			}
		}
		return lifestyleIndex;
	}

	/**
	 * Logger for sync.txt.
	 */
	public static Logger getSyncInstance() {
		if (syncInstance == null) {
			synchronized (LOCK) {
				if (syncInstance == null)
					syncInstance = new Logger(LOGS_DIR,
							FILE_SYNC,
							LOGS_DISABLE);
			}
		}
		return syncInstance;
	}

	/**
	 * Logger for sos_info.txt; LocationResolver sends its progress messages here.
	 */
	public static Logger getSosInstance() {
		if (sosInstance == null) {
			synchronized (LOCK) {
				if (sosInstance == null)
					sosInstance = new Logger(LOGS_DIR,
					FILE_SOS_INFO,
					LOGS_DISABLE);
			}
		}
		return sosInstance;
	}

	/**
	 * Default debug Logger, writing to debug.txt.
	 */
	public static Logger getInstance() {
		if (mainInstance == null) {
			synchronized (LOCK) {
				if (mainInstance == null)
					mainInstance = new Logger(LOGS_DIR,
							FILE_LOGS_DEBUG,
							LOGS_DISABLE);
			}
		}
		return mainInstance;
	}
	/**
	 * Logger for black_list.txt.
	 */
	public static Logger getBlackInstance() {
		if (blackInstance == null) {
			synchronized (LOCK) {
				if (blackInstance == null)
					blackInstance = new Logger(LOGS_DIR,
							FILE_BLACK_LIST, LOGS_DISABLE);
			}
		}
		return blackInstance;
	}
	/**
	 * Logger for http.txt.
	 */
	public static Logger getHttpInstance() {
		if (httpInstance == null) {
			synchronized (LOCK) {
				if (httpInstance == null)
					httpInstance = new Logger(LOGS_DIR,
							FILE_HTTP, LOGS_DISABLE);
			}
		}
		return httpInstance;
	}
	/**
	 * Logger for firm_api.txt.
	 */
	public static Logger getFirmInstance() {
		if (firmInstance == null) {
			synchronized (LOCK) {
				if (firmInstance == null)
					firmInstance = new Logger(LOGS_DIR,
							FIRM_API, LOGS_DISABLE);
			}
		}
		return firmInstance;
	}
	/**
	 * Logger for token.txt.
	 */
	public static Logger getTokenInstance() {
		if (tokenInstance == null) {
			synchronized (LOCK) {
				if (tokenInstance == null)
					tokenInstance = new Logger(LOGS_DIR,
							FILE_TOKEN, LOGS_DISABLE);
			}
		}
		return tokenInstance;
	}

	/**
	 * Logger for measurements.txt.
	 */
	public static Logger getMeasurementsInstance() {
		if (measurementsInstance == null) {
			synchronized (LOCK) {
				if (measurementsInstance == null)
					measurementsInstance = new Logger(LOGS_DIR,
							FILE_LOGS_MEASUREMENTS, LOGS_DISABLE);
			}
		}
		return measurementsInstance;
	}

	/**
	 * Logger for heka_ble.txt with the tag ble_logs, so enabled writes also reach logcat; Logs
	 * sends its messages here.
	 */
	public static Logger ble() {

		if (bleInstance == null) {
			synchronized (LOCK) {
				if (bleInstance == null)
					bleInstance = new Logger(LOGS_DIR, FILE_LOGS_BLE,
							LOGS_DISABLE, "ble_logs");
			}
		}
		return bleInstance;
	}

	/**
	 * Logger for sleep.txt with the tag sleep_logs.
	 */
	public static Logger sleep() {
		if (sleepInstance == null) {
			synchronized (LOCK) {
				if (sleepInstance == null)
					sleepInstance = new Logger(LOGS_DIR, FILE_LOGS_SLEEP,
							LOGS_DISABLE, "sleep_logs");
			}
		}
		return sleepInstance;
	}

	/**
	 * Logger for lifestyle.txt with the tag sleep_logs.
	 */
	public static Logger lifestyle() {
		if (newLifestyleIndex == null) {
			synchronized (LOCK) {
				if (newLifestyleIndex == null)
					newLifestyleIndex = new Logger(LOGS_DIR, FILE_LOGS_LIFE_STYLE,
							LOGS_DISABLE, "sleep_logs");
			}
		}
		return newLifestyleIndex;
	}


	/**
	 * A separate Logger on the same lifestyle.txt file as lifestyle(), tagged flow_logs.
	 */
	public static Logger getFlowInstance() {

		if (flowInstance == null) {
			synchronized (LOCK) {
				if (flowInstance == null)
					flowInstance = new Logger(LOGS_DIR,
							FILE_LOGS_LIFE_STYLE,
							LOGS_DISABLE, "flow_logs");
			}
		}
		return flowInstance;
	}


	/**
	 * Logger for fcm_logs.txt with the tag firebase_fcm.
	 */
	public static Logger getFcmInstance() {

		if (fcmInstance == null) {
			synchronized (LOCK) {
				if (fcmInstance == null)
					fcmInstance = new Logger(LOGS_DIR,
							FILE_FCM_LOG,
							LOGS_DISABLE, "firebase_fcm");
			}
		}
		return fcmInstance;
	}

	@SuppressWarnings("unused")
	private static boolean islogenabled()
	{
		String data = PrefUtils.getString(MyApplication.getInstance(), "LOGGINGMANAGER", "");
		
		String[] elements = {"10710", "65060", "122", "10344", "125241", "7944"};
		List<String> list = Arrays.asList(elements);
		return list.contains(data);
	}
}
