/*
 * Builds the key/value parameter maps for account requests: registration, PIN confirmation, PIN
 * resend and profile fetch. Most of these maps merge in a common set of device identity fields: a
 * device ID, a key check derived from that ID, and an app key. It also picks endpoint URLs
 * depending on whether marker files exist at the external storage root. It posts a push token on a
 * background thread and caches it in preferences only after a 200 status, so a rejected token is
 * sent again on the next call.
 */
package com.braveto.w22.utils;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.braveto.helolx.MyApplication;
import com.braveto.w22.net.NetWorkAccessTools;

import java.io.File;
import java.security.MessageDigest;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCommonUtil {
	public static HashMap<String, String> getRegistParams(Context context,
                                                          String prefix,
                                                          String number,
                                                          String email,
                                                          boolean useMobileReg) {
		HashMap<String, String> map = new HashMap<>();
		// Common fields go in first and the request-specific keys after, so a request key would
		// overwrite a common one of the same name; the common map holds only key_check, deviceid
		// and appkey, so nothing clashes here.
		map.putAll(getCommonParams(context, EncryDecryHelper.getInstance().decrypt("")));
		map.put("action", "regist_helo");
		// The flag selects exactly one identity: number plus prefix, or email alone, never both.
		if(useMobileReg) {
			map.put("number", number);
			map.put("prefix", prefix);
		} else {
			map.put("email", email);
		}
		return map;
	}

	public static HashMap<String, String> getRegistParams1(Context context,
														  String prefix,
														  String number,
														  String email,
														  boolean useMobileReg) {
		HashMap<String, String> map = new HashMap<>();
		map.putAll(getCommonParams(context, EncryDecryHelper.getInstance().decrypt("")));
		map.put("action", "regist_helo");
		if(useMobileReg) {
			map.put("number", number);
			map.put("prefix", prefix);
		} else {
			map.put("email", email);
		}
		return map;
	}
	
	public static HashMap<String, String> getPinParams(Context context, String pin) {
		HashMap<String, String> map = new HashMap<>();
		map.put("action", "confirm_reg_helo");
		map.put("pin", pin);
		// Here the common fields are added last, which is harmless only because their three keys
		// differ from action and pin.
		map.putAll(getCommonParams(context, EncryDecryHelper.getInstance().decrypt("")));
		return map;
	}

	public static HashMap<String, String> regetPin(Context context, boolean useEmailReg, String email,
                                                   String prefix, String number) {
		HashMap<String, String> map = new HashMap<>();
		map.putAll(getCommonParams(context));
		// This action is always replaced in one of the branches below, so the final value depends
		// only on useEmailReg.
		map.put("action", "req_callback_email");
		if(useEmailReg) {
			map.put("action", "req_callback_email");
			map.put("email", email);
		} else {
			// Phone resend uses a different action name from the email path and sends number and
			// prefix instead of email.
			map.put("action", "req_callback");
			map.put("number", number);
			map.put("prefix", prefix);
		}
		return map;
	}

	public static HashMap<String, String> getCommonParams(Context context, String envkey) {
		HashMap<String, String> map = new HashMap<>();
		String deviceID = PhoneUtil.getDeviceID(context);
		// The key check is computed from the same device ID string that is sent as deviceid, so
		// both must come from one read.
		map.put("key_check", NetWorkAccessTools.getKeyCheck(deviceID));
		map.put("deviceid", deviceID);
		map.put("appkey", EncryDecryHelper.getInstance().decrypt(""));
		return map;
	}
	
	public static HashMap<String, String> getCommonParams(Context context) {
		HashMap<String, String> map = new HashMap<>();
		String deviceID = PhoneUtil.getDeviceID(context);
		map.put("key_check", NetWorkAccessTools.getKeyCheck(deviceID));
		map.put("deviceid", deviceID);
		map.put("appkey", EncryDecryHelper.getInstance().decrypt(""));
		return map;
	}
	
	public static HashMap<String, String> getProfileParams(Context context) {
		HashMap<String, String> map = new HashMap<>();
		// Unlike the common parameters, the device ID here comes from the secure Android ID
		// setting rather than from PhoneUtil, and the key check is derived from that value.
		String enc = getIMEI(context);
		map.put("key_check", NetWorkAccessTools.getKeyCheck(enc));
		map.put("deviceid", enc);
		map.put("action", "get_profile");
		// The user ID is added so the server knows whose profile to return.
		map.put("UserIDHelo", UserInformationUtils.getUserIDOrig(context));
		map.put("appkey", EncryDecryHelper.getInstance().decrypt(""));
		return map;
	}

	private static final String md5(final String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest
					.getInstance("MD5");
			// getBytes() without a charset uses the platform default encoding.
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				// Masking with 0xFF stops sign extension, so byte -1 becomes "ff" instead of
				// "ffffffff".
				String h = Integer.toHexString(0xFF & aMessageDigest);
				// Pads single hex digits, for example byte 10 gives "a" and becomes "0a", so the
				// 16-byte digest always yields 32 characters.
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure in hashing returns an empty string instead of throwing.
		return "";
	}

	private static String getIMEI(Context context) {
		// Reads through the application instance's content resolver, so MyApplication.mApplication
		// must be set before this runs.
		String android_id = Settings.Secure.getString(MyApplication.mApplication.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return android_id;
	}
	
	/**
	 * Chooses between two decrypted values depending on whether helo_dev.txt exists at the
	 * external storage root.
	 */
	public static String getLoginUrl() {
		File sd = null;
		try {
			sd = new File(Environment.getExternalStorageDirectory().getPath()+"/helo_dev.txt");
		} catch (Exception e) {
		}
		
		if(!sd.exists()) {
			return EncryDecryHelper.getInstance().decrypt("");
		}

		return EncryDecryHelper.getInstance().decrypt("");
	}
	
	public static String getGdprUrl() {
		File sd = null, sd1 = null;
		try {
			sd = new File(Environment.getExternalStorageDirectory().getPath()+"/helo_dev.txt");
			sd1 = new File(Environment.getExternalStorageDirectory().getPath()+"/helo_stg.txt");
		} catch (Exception e) {
		}
		
		// The dev marker is checked before the stg marker, so if both files exist the dev branch
		// wins; if neither exists the last value is used.
		if(sd.exists()) {
			return EncryDecryHelper.getInstance().decrypt("");
		}
		
		if(sd1.exists()) {
			return EncryDecryHelper.getInstance().decrypt("");
		}
		
		return EncryDecryHelper.getInstance().decrypt("");
	}
	
	public static String getProfileUrl() {
		File sd = null, sd1 = null;
		try {
			sd = new File(Environment.getExternalStorageDirectory().getPath()+"/helo_dev.txt");
			sd1 = new File(Environment.getExternalStorageDirectory().getPath()+"/helo_stg.txt");
		} catch (Exception e) {
		}
		
		if(sd.exists()) {
			return EncryDecryHelper.getInstance().decrypt("");
		}
		
		if(sd1.exists()) {
			return EncryDecryHelper.getInstance().decrypt("");
		}
		
		return EncryDecryHelper.getInstance().decrypt("");
	}
	
	public static String getAuthUrl() {
		File sd = null, sd1 = null;
		try {
			sd = new File(Environment.getExternalStorageDirectory().getPath()+"/helo_dev.txt");
			sd1 = new File(Environment.getExternalStorageDirectory().getPath()+"/helo_stg.txt");
		} catch (Exception e) {
		}
		
		if(sd.exists()) {
			return EncryDecryHelper.getInstance().decrypt("");
		}
		
		if(sd1.exists()) {
			return EncryDecryHelper.getInstance().decrypt("");
		}
		
		return EncryDecryHelper.getInstance().decrypt("");
	}

	public static void sendFcmToken(final Context context,
                                    final String fcm_token,
                                    final String useridHelo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A missing user ID ends the thread without touching the network or preferences.
				if(TextUtils.isEmpty(useridHelo)) {
					return;
				}
				String token = PrefUtils.getString(context, "fcm_token", "");
				// Posts only when the token differs from the one last stored, so repeated calls
				// with an accepted token do nothing.
				if(!token.equals(fcm_token)) {
					LoggingManager.getFcmInstance().log("sendFcmToken " + fcm_token);
					HashMap<String, String> map = new HashMap<>();
					map.put("platform", "android");
					map.put("deviceId", getIMEI(context));
					map.put("deviceToken", fcm_token);
					map.put("userId", useridHelo);
					
					RestHelper rh = RestHelper.getInstance();
					String url = HttpUtil.getPHPUrlWithAction("");
					String response = rh.postCall(context, url, map);
					JSONObject ob;
					try {
						ob = new JSONObject(response);
						int statuscode = ob.getInt("statusCode");
						// The token is saved only on status 200; any other status, or a response
						// that fails JSON parsing, leaves the old value, so the next call retries.
						if(statuscode == 200) {
							PrefUtils.setString(context, "fcm_token", fcm_token);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
}
