/*
 * Runs an SOS alert from stored settings. It checks that at least one emergency number is saved,
 * then, on a worker thread, tries a GPS fix and falls back to AddressInfoUtil's network location.
 * Coordinates are converted with MarsAdreess, up to three contacts are texted through
 * SendSMSManager, and an SOS mail is submitted to the server. Progress appears as Toasts posted
 * through one shared static Handler, and the outcome is announced as an OK or FAIL broadcast
 * through BleServiceHelper. Locations travel as string maps keyed status, lat, lng and optionally
 * address; a separate method uploads queued offline data.
 */
package com.braveto.w22.operator;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.braveto.hekaplus.R;
import com.braveto.helolx.ble.BleServiceHelper;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.service.AddressInfoUtil;
import com.braveto.w22.service.SendSMSManager;
import com.braveto.w22.utils.Coordinates;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.LocationGetter;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.MarsAdreess;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.UserInformationUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance fields, so any instance behaves the same. It serves as a NetWorkAccessTools
 * listener whose success callback only inspects request code 21.
 */
public class ContentMainOperator implements NetWorkAccessTools.RequestTaskListener<JSONObject>{

	/**
	 * Both limits are passed to LocationGetter.getLocation in getGpsLocation: 180*1000 is 180000
	 * ms (three minutes), and the update value below is 120000 ms (two minutes).
	 */
	public static final long SOS_GPS_TIME = 180*1000;
	public static final long SOS_GPS_UPDATE_TIME = 120*1000;

	/**
	 * Preference keys for three emergency contacts. Each SMS target is the matching prefix joined
	 * to the number. The empty-contact check reads only the numbers, so a stored prefix without a
	 * number still counts as no contact.
	 */
	private static final String USER_INFO_SOS_NUMBER1 = "User_info_sos_number1";
	private static final String USER_INFO_SOS_NUMBER2 = "User_info_sos_number2";
	private static final String USER_INFO_SOS_NUMBER3 = "User_info_sos_number3";
	private static final String USER_INFO_SOS_PREFIX1 = "User_info_sos_prefix1";
	private static final String USER_INFO_SOS_PREFIX2 = "User_info_sos_prefix2";
	private static final String USER_INFO_SOS_PREFIX3 = "User_info_sos_prefix3";

	/**
	 * Request code matched in onRequestSuccess.
	 */
	private static final int RESQUEST_SOS = 21;

	/*
	 * Toast
	 */
	private static final int FINDGPS = 10001; // 获取到经纬度
	/**
	 * Codes 10001 to 10007 are the Handler message codes for each location stage; the Handler also
	 * matches 10008 and 10009 as literals.
	 */
	private static final int NOGPS = 10002; // 未获取到经纬度
	private static final int STARTGPS = 10003; // 打开GPS
	private static final int STARTBASEWIFI = 10004; // 打开基站，网络，蓝牙
	private static final int NOBASEWIFI = 10005; // 未获取到地址
	private static final int BASEWIFIOK = 10006; // 已获取到地址
	private static final int LOCATIONFAIL = 10007; // 定位失败

	private static final String TAG = "com.braveto.w22.operator.ContentMainOperator";
	/**
	 * Reassigned by both SOS entry points before they start their threads; those threads read it
	 * when they submit to the server, so an SOS call made meanwhile swaps in a new instance, which
	 * behaves identically.
	 */
	private static ContentMainOperator operator = null;

	/**
	 * 1000*60*20 = 1200000 ms, 20 minutes; getGpsLocation1 treats an older last-known GPS fix as
	 * missing.
	 */
	private static final int DELTA_TIME = 1000 * 60 * 20; // 20分钟有效期
	/**
	 * Turns messages posted from SOS worker threads into long Toasts on the thread whose Looper
	 * this Handler was bound to by its no-argument constructor, which is the thread that loads the
	 * class. Every message carries the Context in obj, and a null obj shows nothing.
	 */
	private static Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Context context;
			switch (msg.what) {
			case FINDGPS: // 获取到精确经纬度
				context = (Context) msg.obj;
				if (context != null) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.sos_new_toast1), Toast.LENGTH_LONG)
							.show();
				}
				break;
			case NOGPS: // GPS已开启，但获取经纬度为空时
				context = (Context) msg.obj;
				if (context != null) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.sos_new_toast2), Toast.LENGTH_LONG)
							.show();
				}
				break;
			case STARTGPS: // 尝试打开GPS时
				context = (Context) msg.obj;
				if (context != null) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.sos_new_toast3), Toast.LENGTH_LONG)
							.show();
				}
				break;
			case STARTBASEWIFI: // 未开启GPS
				context = (Context) msg.obj;
				if (context != null) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.sos_new_toast5), Toast.LENGTH_LONG)
							.show();
				}

				break;
			case NOBASEWIFI: // 基站、网络、蓝牙未开启
				context = (Context) msg.obj;
				if (context != null) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.sos_new_toast6), Toast.LENGTH_LONG)
							.show();
				}

				break;
			case BASEWIFIOK: // ,基站,网络,蓝牙定位成功
				context = (Context) msg.obj;
				if (context != null) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.sos_new_toast7), Toast.LENGTH_LONG)
							.show();
				}
				break;
			case LOCATIONFAIL: // 基站、网络、蓝牙定位失败
				context = (Context) msg.obj;
				if (context != null) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.sos_new_toast8), Toast.LENGTH_LONG)
							.show();
				}
				break;
			// Shows fixed text instead of a string resource.
			case 10008:

				context = (Context) msg.obj;
				if (context != null) {
					Toast.makeText(context, "发送邮件成功!!", Toast.LENGTH_LONG)
							.show();
				}
				break;
			case 10009:

				context = (Context) msg.obj;
				if (context != null) {
					Toast.makeText(context, "发送邮件失败!!", Toast.LENGTH_LONG)
							.show();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns false on both of its return paths, including when the worker thread starts, so
	 * callers must rely on the OK or FAIL broadcast for the outcome. On the worker thread,
	 * locating falls through up to three tiers: GPS, then network location, then none. Each tier
	 * posts its own Toast code before contacts are texted.
	 */
	public static boolean sendSosRequest(final Context context) {
		operator = new ContentMainOperator();

		String number1 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER1, "");
		String number2 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER2, "");
		String number3 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER3, "");

		String prefix1 = PrefUtils.getString(context, USER_INFO_SOS_PREFIX1, "");
		String prefix2 = PrefUtils.getString(context, USER_INFO_SOS_PREFIX2, "");
		String prefix3 = PrefUtils.getString(context, USER_INFO_SOS_PREFIX3, "");

		final String id = PrefUtils.getString(context,
				"User_Info_UserId", "");
		Log.i(TAG, "ContentMainOperatorid--->" + id);
		Log.e("sqs","PREfix!!!!!!!!!id--->"+prefix1);
		LoggingManager.getSosInstance().log("sendSosRequest " );


		/*********************************  执行发送紧急信息start  **********************************/

		if (TextUtils.isEmpty(number1) && TextUtils.isEmpty(number2) && TextUtils.isEmpty(number3)) {
			// All three numbers are empty, so nobody can be texted: FAIL is broadcast and a short
			// Toast is made right here on the calling thread, which therefore needs a Looper, and
			// no worker thread is started.
			BleServiceHelper.sendBroadcast(context,
					"com.braveto.w22.BLE_SOS_REQUEST_FAIL");
			Toast.makeText(
					context,
					context.getResources().getString(R.string.sos_new_toast10),
					Toast.LENGTH_SHORT).show();
			Log.i(TAG,
					"ContentMainOperator sendSosRequest phone num is null!");

			LoggingManager
			.getSosInstance()
			.log("sendFirstSosRequest ContentMainOperator sendSosRequest phone num is null!");
			return false;
		} else {
			/*********************************  发送短信给三组联系人start  **********************************/
			new Thread(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "ContentMainOperatorRunnable-->");
					/*********************************  定位start  **********************************/
					// 获取当前Gps经纬度信息
					Map<String, String> locat = getGpsLocation(context);
					// 弹出Toast
					Message msg = new Message();
					// STARTGPS is posted only after getGpsLocation has returned, so its Toast
					// follows the GPS attempt rather than preceding it.
					msg.what = STARTGPS;
					msg.obj = context;
					handler.sendMessage(msg);
					if (locat == null) {// gps开启失败或超时
						Message msg2 = new Message();
						msg2.what = NOGPS;
						msg2.obj = context;
						handler.sendMessage(msg2);
						// Network fallback; only a map whose status is "ok" is taken as a fix
						// below.
						Map<String, String> location = AddressInfoUtil
								.getLocation(context);
						// 弹出Toast
						Message msg3 = new Message();
						msg3.what = STARTBASEWIFI;
						msg3.obj = context;
						handler.sendMessage(msg3);
						if (location == null) { // 三种定位方法失败,直接向三组发送短信

							// With no location at all, the contacts are texted first without
							// coordinates, and the server then receives a null map.
							Message msg4 = new Message();
							msg4.what = NOBASEWIFI;
							msg4.obj = context;
							handler.sendMessage(msg4);

							// id must parse as a decimal int here; an empty id skips the SMS.
							// Each target is prefix +
							// number, e.g. "+44" + "7700" gives "+447700".
							if (!id.equals("")) {
								SendSMSManager.getInstance().sendMessage2(
										context, Integer.parseInt(id), prefix1
												+ number1, prefix2 + number2,
										prefix3 + number3);
							}
							// A null map makes sendSosRequestToServer use its fallback body with
							// no coordinates and a title ending in 0/0.
							operator.sendSosRequestToServer(context, location);
							System.out.println("--->>location为空");
							// FAIL is broadcast here even after sendMessage2 ran, since no result
							// from it is read.
							sendSMSBroadcast(context, false);
						} else {
							if ("ok".equals(location.get("status"))) {
								// 弹出Toast
								Message msg4 = new Message();
								msg4.what = BASEWIFIOK;
								msg4.obj = context;
								handler.sendMessage(msg4);
								/*
								 * 转换为gps坐标格式供手机地图匹配
								 */
								double[] baiduToGps = MarsAdreess.transFormLatLngChinaOfMars(
										Double.valueOf(location.get("lat")), Double.valueOf(location.get("lng")));
								// The converted values are written back into the map, so the
								// server mail and the SMS carry the same coordinates; lat and lng
								// are their decimal strings.
								String lat = ""+baiduToGps[0];
								String lng = ""+baiduToGps[1];

								location.put("lat", ""+baiduToGps[0]);
								location.put("lng", ""+baiduToGps[1]);
								// The server submission runs before the SMS on this worker thread,
								// so a slow reply delays the texts.
								operator.sendSosRequestToServer(context,
										location);
								// With an empty id the && stops before sendMessage1, so result is
								// false and FAIL is broadcast without any text being sent.
								boolean result = !id.equals("") && SendSMSManager
										.getInstance()
										.sendMessage1(context, Integer.parseInt(id),lat,lng,
												prefix1 + number1,
												prefix2 + number2,
												prefix3 + number3,prefix1,prefix2,prefix3);

								sendSMSBroadcast(context, result);
							} else { // 未获取到地址,直接向三组发送不带地址的信息
								// The network lookup answered with a status other than "ok". The
								// map is still passed on, and sendSosRequestToServer falls to its
								// no-location body because it checks status itself.
								Message msg5 = new Message();
								msg5.what = LOCATIONFAIL;
								msg5.obj = context;
								handler.sendMessage(msg5);
								operator.sendSosRequestToServer(context,
										location);
								if (!id.equals(""))
									SendSMSManager
											.getInstance()
											.sendMessage2(
													context,
													Integer.parseInt(id),
													prefix1 + number1,
													prefix2 + number2,
													prefix3 + number3);
								// As in the no-location branch, FAIL is reported whether or not
								// sendMessage2 sent anything.
								sendSMSBroadcast(context, false);
							}
						}
					} else {
						Log.i(TAG, "ContentMainOperatorRunnable locat-->"
								+ locat);
						if (locat != null) {

							Message msg4 = new Message();
							msg4.what = FINDGPS;
							msg4.obj = context;
							handler.sendMessage(msg4);

							/*
							 * 转化为gps坐标
							 */
							double[] baiduToGps = MarsAdreess.transFormLatLngChinaOfMars(
									Double.valueOf(locat.get("lat")), Double.valueOf(locat.get("lng")));
							// Same conversion as the network branch. The map from getGpsLocation
							// always has status "ok" and no address key, so the server body gets
							// the map links and a single space for the address.
							locat.put("lat", ""+baiduToGps[0]);
							locat.put("lng", ""+baiduToGps[1]);
							String lat = ""+baiduToGps[0];
							String lng = ""+baiduToGps[1];

							operator.sendSosRequestToServer(context, locat);
							/*********************************
							 * 发短信给三组联系人 start
							 **********************************/
							if (!id.equals("")) {
								boolean result = SendSMSManager.getInstance()
										.sendMessage1(context, Integer.parseInt(id),lat,lng,
												prefix1 + number1,
												prefix2 + number2,
												prefix3 + number3,prefix1,prefix2,prefix3);

								sendSMSBroadcast(context, result);
							} else {
								// No SMS is sent on this path, so listeners receive FAIL.
								Log.i(TAG,
										"ContentMainOperator sendSosRequest result no id!");
								sendSMSBroadcast(context, false);
							}

							/*********************************
							 * 发短信给三组联系人 over
							 **********************************/

						}
					}
				}

				/**
				 * 根据短信发送结果发送广播
				 * */
				private void sendSMSBroadcast(Context context, boolean result) {
					// Maps the SMS result onto the OK or FAIL broadcast action; it is the only
					// broadcast this worker thread sends.
					if (result) {
						Log.i(TAG,
								"ContentMainOperator sendSosRequest result success");
						// 当发送成功时,发送广播
						BleServiceHelper.sendBroadcast(context,
								"com.braveto.w22.BLE_SOS_REQUEST_OK");

					} else {
						Log.i(TAG,
								"ContentMainOperator sendSosRequest result send error");
						// 当发送失败时,发送广播
						BleServiceHelper.sendBroadcast(context,
								"com.braveto.w22.BLE_SOS_REQUEST_FAIL");

					}
				}

			}).start();
		}

		/*********************************  执行发送紧急信息over  **********************************/
		return false;
	}

	/**
	 * Uploads the offline data JSON that LoadDataReceiver queues under offline_data_json_string. An empty string means
	 * nothing is pending.
	 */
	public static void sendLoadDataToServer(final Context context) {
		Log.d(TAG, "sendLoadDataToServer go");
		String json = PrefUtils.getString(context,
				"offline_data_json_string", "");
		if (!TextUtils.isEmpty(json)) {
			// Posts userID and the stored JSON as parameters with request code 0. The listener is
			// anonymous, so this class's own callbacks are not involved.
			String url = HttpUtil.getURLWithActionNameWrite("bleOffData.do");
			String[] key = { "userID", "data" };
			String userID = UserInformationUtils.getUserIDLocal(context);
			Map<String, String> params = NetWorkAccessTools.getParameterMap(key,
					userID, json);
			NetWorkAccessTools tools = NetWorkAccessTools
					.initNetWorkAccessTools(context);

			tools.postRequest(url, params, null, 0,
					new NetWorkAccessTools.RequestTaskListener<JSONObject>() {

						@Override
						public void onRequestSuccess(JSONObject data,
								int requestCode) {
							Log.d("sendLoadDataToServer",
									"onRequestSuccess and the json is "
											+ data.toString());
							// Clearing only on success keeps the queued JSON when the post fails,
							// so a later call uploads it again.
							PrefUtils.setString(context,
									"offline_data_json_string", "");
						}

						@Override
						public void onRequestStart(int requestCode) {

						}

						@Override
						public void onRequestLoading(int requestCode, long total,
								long current) {

						}

						@Override
						public void onRequestFinish() {

						}

						@Override
						public void onRequestFail(int errorCode) {
							Log.d(TAG,
									"sendLoadDataToServer upload outline data failed! the requestCode is "
											+ errorCode);
						}
					});
		} else {
			Log.d(TAG, "sendLoadDataToServer dont't have out_line data");
		}

	}

	/**
	 * Asks LocationGetter for a fix using the SOS time limits and wraps it in the map shape the
	 * callers expect: status "ok", with lat and lng as decimal strings, e.g. latitude 31.2 becomes
	 * "31.2". A null fix is written to the SOS log and returned as null, which sends callers to
	 * the network fallback.
	 */
	private static Map<String, String> getGpsLocation(Context context) {
		Coordinates location = new LocationGetter(context).getLocation(
				SOS_GPS_TIME, SOS_GPS_UPDATE_TIME);
		if (location != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("status", "ok");
			map.put("lat", String.valueOf(location.getLatitude()));
			map.put("lng", String.valueOf(location.getLongitude()));
			return map;
		} else {
			LoggingManager.getSosInstance().log(
					"getGpsLocation(Context context) is null");

			return null;
		}

	}

	/*
	 * 读取GPS最近一次已知的经纬度,超过20分钟视为无效
	 */

	private static Map<String, String> getGpsLocation1(Context context) {

		// Reads only the last known GPS fix and requests no new one, so it can return at once,
		// with data that may be old.
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		Location location = lm
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location != null) {
			// Age check: a fix taken 25 minutes ago gives 1500000 ms, above 1200000, so null is
			// returned; one taken 10 minutes ago gives 600000 and is kept.
			if (System.currentTimeMillis() - location.getTime() > DELTA_TIME) {
				return null;
			}
			System.out.println("--->>纬度：" + location.getLatitude());
			System.out.println("--->>经度：" + location.getLongitude());
			Map<String, String> map = new HashMap<String, String>();
			map.put("status", "ok");
			map.put("lat", String.valueOf(location.getLatitude()));
			map.put("lng", String.valueOf(location.getLongitude()));
			return map;
		} else {
			System.out.println("--->>loacation为null");
			return null;
		}
	}

	/**
	 * 添加位置信息到发送内容中
	 * 
	 * @param context
	 * @param lat
	 * @param lng
	 * @param address
	 * @return
	 */
	private String contentToServerSplice(Context context, String lat,
			String lng, String address) {

		// Builds the mail body from the name, the activation text, the address or a single space
		// when it is null, the current local time, and then two pairs of map links. Each link has
		// the query loc:lat,lng; lat 31.2 and lng 121.5 give loc:31.2,121.5. lat and lng are
		// inserted unchanged, so callers pass the already converted values.
		String firstName = PrefUtils.getString(context,
				"USER_INFO_NAME", "");
		String lastName = PrefUtils.getString(context,
				"USER_INFO_SURNAME", "");

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		String time = format.format(new Date());

		String site1 = "http://www.google.cn/maps?q=loc:" + lat + "," + lng;
		String site2 = "http://www.google.com/maps?q=loc:" + lat + "," + lng;
		String site5 = "http://maps.google.com/maps?q=loc:" + lat + "," + lng;
		String site6 = "http://maps.google.cn/maps?q=loc:" + lat + "," + lng;

		String locationDesc = address;
		if (locationDesc == null) {
			locationDesc = " ";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(firstName).append(" ").append(lastName).append(" ")
				.append(context.getResources().getString(R.string.sos_sms_activate))
				.append(locationDesc).append(" ").append(time).append(" ")
				.append(context.getResources().getString(R.string.sos_sms_location)).append(" ")
				.append(context.getResources().getString(R.string.sos_message_browser)).append(": ").append(site2).append("\n ")

				.append(context.getResources().getString(R.string.sos_message_google_maps)).append(": ").append(site5).append("\n")
				.append(context.getResources().getString(R.string.sos_new_email_warn1)).append(" ").append(context.getResources().getString(R.string.sos_message_browser)).append(": ").append(site1)
				.append("\n ").append(context.getResources().getString(R.string.sos_message_google_maps)).append(": ").append(site6);
		return sb.toString();

	}

	/**
	 * 向服务器提交求救邮件
	 * 
	 * @param context
	 * @param location
	 */
	private void sendSosRequestToServer(final Context context,
			Map<String, String> location) {
		// Runs on the SOS worker thread; the mail request goes through HttpUrlRequest, whose
		// returned string is taken as the server reply.
		String firstName = PrefUtils.getString(context,
				"USER_INFO_NAME", "");
		String lastName = PrefUtils.getString(context,
				"USER_INFO_SURNAME", "");
		SimpleDateFormat format1 = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String time1 = format1.format(new Date());
		String maincontent;
		String lat = null;// 经纬度
		String lng = null;

		// A fix counts only when the map exists and its status is "ok". If such a map lacks lat or
		// lng, the body becomes "- -", while any present value still feeds the title.
		if (location != null && "ok".equals(location.get("status"))) {
			Log.i("sqs", "获取经纬度map" + location.size());
			Log.i(
					"sqs",
					"经纬度map是否异常:errorMessage:==="
							+ location.get("errorMessage")
							+ "errorToString:===" + location.get("errorToString"));
			Log.i("sqs", "成功获取经纬度!开始拼接字符串lat:" + location.get("lat")
					+ "lng:" + location.get("lng"));

			maincontent = (location.get("lat") != null && location.get("lng") != null) ? contentToServerSplice(
					context, location.get("lat"), location.get("lng"),
					location.get("address")) : "- -";
			lng = location.get("lng");
			lat = location.get("lat");

		} else {
			Log.i("sqs", "上传服务器获取经纬度为空！");
			// Fallback body for a null map or a non-ok status: the name, the activation text, this
			// method's own timestamp and the location_missed text, with no links.
			maincontent = firstName
					+ " "
					+ lastName
					+ " "
					+ context.getResources().getString(R.string.sos_sms_activate)
					+ " "
					+ time1
					+ " "
					+ context.getResources().getString(R.string.sos_sms_location)
					+ ": "
					+ context.getResources().getString(R.string.location_missed);
		}

		// The title is SOS/name/lng/lat, longitude first. First name A, last name B, lng 121.5 and
		// lat 31.2 give SOS/A B/121.5/31.2; with no fix both values become 0, giving SOS/A B/0/0.
		String sosTitle = "SOS/" + firstName + " " + lastName + "/"
				+ (lng == null ? "0" : lng) + "/"
				+ (lat == null ? "0" : lat);
		String subject = firstName
				+ " "
				+ lastName
				+ " "
				+ context.getResources().getString(R.string.sos_new_title2);
		// 标题需转义后再拼进JSON
		String payload = "{" + '"' + "aps" + '"' + ":{" + '"' + "alert"
				+ '"' + ":" + JSONObject.quote(sosTitle) + "}}";

		// The payload built above comes out as {"aps":{"alert":"SOS/A B/0/0"}}, because quote adds
		// the surrounding quotes itself. The payload, title, subject, body and local user id are
		// passed with the action name sendIosMail.do.
		String json = HttpUrlRequest.getInstance().getSOSEmail2Server(
				context, UserInformationUtils.getUserIDLocal(context),
				maincontent, subject, payload, sosTitle, "sendIosMail.do");//服务器邮件上传
		Log.d("sqs", "sendIosMail.do发邮件！！！" + json);
		// A null reply skips parsing, and malformed JSON or a missing statusCode is caught and
		// printed, so no server problem reaches the SOS flow or its broadcasts.
		if (json != null) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				int statueCode = jsonObject.getInt("statusCode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Empty: no start, progress or finish handling is done for requests that use this listener.
	 */
	@Override
	public void onRequestStart(int requestCode) {

	}

	@Override
	public void onRequestLoading(int requestCode, long total, long currentLength) {

	}

	@Override
	public void onRequestFinish() {

	}

	@Override
	public void onRequestSuccess(JSONObject data, int requestCode) {
		Log.d("sqs", data+"sos提交网络");
		// Only request code 21 is inspected; statusCode keeps -1 when the reply lacks it or holds
		// a value that is not an int.
		switch (requestCode) {
		case RESQUEST_SOS:
			int statueCode = -1;

			try {
				statueCode = data.getInt("statusCode");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			break;
		default:
			break;
		}

	}

	@Override
	public void onRequestFail(int requestCode) {
		// Only logs the code; no retry is attempted.
		Log.d("sqs", requestCode+"sos提交网络失败");
	}


	/**
	 * Repeats the contact check, the worker thread and the GPS step of sendSosRequest, and
	 * likewise returns false on both paths. It differs only when GPS gives nothing. A null network
	 * result or status "exception" restarts the whole flow through sendSosRequest, and any other
	 * non-ok status ends the thread with nothing sent.
	 */
	public static boolean sendFirstSosRequest(final Context context) {
		operator = new ContentMainOperator();

		String number1 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER1, "");
		String number2 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER2, "");
		String number3 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER3, "");

		String prefix1 = PrefUtils.getString(context, USER_INFO_SOS_PREFIX1, "");
		String prefix2 = PrefUtils.getString(context, USER_INFO_SOS_PREFIX2, "");
		String prefix3 = PrefUtils.getString(context, USER_INFO_SOS_PREFIX3, "");

		final String id = PrefUtils.getString(context,
				"User_Info_UserId", "");
		Log.i(TAG, "ContentMainOperatorid--->" + id);
		Log.e("sqs","PREfix!!!!!!!!!id--->"+prefix1);



		LoggingManager.getSosInstance().log("sendFirstSosRequest " );


		/*********************************  执行发送紧急信息start  **********************************/

		if (TextUtils.isEmpty(number1) && TextUtils.isEmpty(number2) && TextUtils.isEmpty(number3)) {
			BleServiceHelper.sendBroadcast(context,
					"com.braveto.w22.BLE_SOS_REQUEST_FAIL");
			Toast.makeText(
					context,
					context.getResources().getString(R.string.sos_new_toast10),
					Toast.LENGTH_SHORT).show();
			Log.i(TAG,
					"ContentMainOperator sendSosRequest phone num is null!");

			LoggingManager
			.getSosInstance()
			.log("ContentMainOperator sendSosRequest phone num is null! ");
			return false;
		} else {
			/*********************************  发送短信给三组联系人start  **********************************/
			new Thread(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "ContentMainOperatorRunnable-->");
					/*********************************  定位start  **********************************/
					// 获取当前Gps经纬度信息
					Map<String, String> locat = getGpsLocation(context);
					// 弹出Toast
					Message msg = new Message();
					msg.what = STARTGPS;
					msg.obj = context;

					handler.sendMessage(msg);
					if (locat == null) {// gps开启失败或超时
						Message msg2 = new Message();
						msg2.what = NOGPS;
						msg2.obj = context;
						handler.sendMessage(msg2);
						Map<String, String> location = AddressInfoUtil
								.getLocation(context);
						// 弹出Toast
						Message msg3 = new Message();
						msg3.what = STARTBASEWIFI;
						msg3.obj = context;
						handler.sendMessage(msg3);
						// Unlike sendSosRequest, the status "exception" is grouped with a null
						// result here and handed to a full retry.
						if (location == null||"exception".equals(location.get("status"))) { // 定位失败,通过sendSosRequest再定位一次
							Log.d("sqs","定位不成功,再定位一次");
							// sendSosRequest rereads the preferences, replaces operator and starts
							// a new thread that tries GPS again. This thread then ends, so the
							// outcome broadcast comes from the new one, whose own fallback texts
							// the contacts even without a location.
							sendSosRequest(context);

						} else {
							if ("ok".equals(location.get("status"))) {
								// 弹出Toast
								Message msg4 = new Message();
								msg4.what = BASEWIFIOK;
								msg4.obj = context;
								handler.sendMessage(msg4);
								/*
								 * 转换为gps坐标格式供手机地图匹配
								 */
								double[] baiduToGps = MarsAdreess.transFormLatLngChinaOfMars(
										Double.valueOf(location.get("lat")), Double.valueOf(location.get("lng")));
								String lat = ""+baiduToGps[0];
								String lng = ""+baiduToGps[1];

								location.put("lat", ""+baiduToGps[0]);
								location.put("lng", ""+baiduToGps[1]);
								operator.sendSosRequestToServer(context,
										location);
								boolean result = !id.equals("") && SendSMSManager
										.getInstance()
										.sendMessage1(context, Integer.parseInt(id),lat,lng,
												prefix1 + number1,
												prefix2 + number2,
												prefix3 + number3,prefix1,prefix2,prefix3);

								sendSMSBroadcast(context, result);
							} else {
								// Any other status ends the thread with no SMS, no server
								// submission and no broadcast, so listeners receive neither OK nor
								// FAIL.
								return;
							}
						}

					} else {
						Log.i(TAG, "ContentMainOperatorRunnable locat-->"
								+ locat);
						if (locat != null) {

							Message msg4 = new Message();
							msg4.what = FINDGPS;
							msg4.obj = context;
							handler.sendMessage(msg4);

							/*
							 * 转化为gps坐标
							 */
							double[] baiduToGps = MarsAdreess.transFormLatLngChinaOfMars(
									Double.valueOf(locat.get("lat")), Double.valueOf(locat.get("lng")));
							locat.put("lat", ""+baiduToGps[0]);
							locat.put("lng", ""+baiduToGps[1]);
							String lat = ""+baiduToGps[0];
							String lng = ""+baiduToGps[1];

							// From here the GPS path is the same as in sendSosRequest: submit to
							// the server first, then text the contacts and broadcast the result.
							operator.sendSosRequestToServer(context, locat);
							/*********************************
							 * 发短信给三组联系人 start
							 **********************************/
							if (!id.equals("")) {
								boolean result = SendSMSManager.getInstance()
										.sendMessage1(context, Integer.parseInt(id),lat,lng,
												prefix1 + number1,
												prefix2 + number2,
												prefix3 + number3,prefix1,prefix2,prefix3);

								sendSMSBroadcast(context, result);
							} else {
								Log.i(TAG,
										"ContentMainOperator sendSosRequest result no id!");
								sendSMSBroadcast(context, false);
							}

							/*********************************
							 * 发短信给三组联系人 over
							 **********************************/

						}
					}
				}

				/**
				 * 根据短信发送结果发送广播
				 * */
				private void sendSMSBroadcast(Context context, boolean result) {
					// Same mapping as the helper in sendSosRequest's runnable; each anonymous
					// Runnable carries its own copy.
					if (result) {
						Log.i(TAG,
								"ContentMainOperator sendSosRequest result success");
						// 当发送成功时,发送广播
						BleServiceHelper.sendBroadcast(context,
								"com.braveto.w22.BLE_SOS_REQUEST_OK");

					} else {
						Log.i(TAG,
								"ContentMainOperator sendSosRequest result send error");
						// 当发送失败时,发送广播
						BleServiceHelper.sendBroadcast(context,
								"com.braveto.w22.BLE_SOS_REQUEST_FAIL");

					}
				}

			}).start();
		}

		/*********************************  执行发送紧急信息over  **********************************/
		return false;
	}
}
