/*
 * Receives JPush broadcasts and routes them by intent action. A custom message is scanned for
 * marker substrings and turned into app notifications and broadcasts, while registration,
 * notification and rich-push actions are only read or logged. A message containing "SOS" is split
 * on "/", one containing "GUARDIAN" is split on "<", one containing "msgType" is handed to
 * sendWecareBroadcast on a new thread, and update keywords raise an app or firmware notice. After
 * that scan, processCustomMessage forwards the raw message in-process. onReceive sets
 * localBroadcastManager before any branch runs, and both helper methods read that field.
 */
package com.braveto.w22.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.downloader.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.constant.FrendsDetailInfo;
import com.braveto.w22.fragment.sos.GuardianHelper;
import com.braveto.w22.utils.BroadcastHelper;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.utils.MyUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	/**
	 * Holds the most recent msgType 1 payload; it is written by sendWecareBroadcast on its worker
	 * thread, not on the receiver's thread.
	 */
	private FrendsDetailInfo frendsDetailInfo;
    /**
     * Reassigned at the start of every onReceive call; processCustomMessage and
     * sendWecareBroadcast send through it, so it must be set before they run.
     */
    private LocalBroadcastManager localBroadcastManager;
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		localBroadcastManager=LocalBroadcastManager.getInstance(context);
		if (bundle.containsKey(JPushInterface.EXTRA_TITLE)) {
			String title = bundle.getString(JPushInterface.EXTRA_TITLE);
		}

		if (bundle.containsKey(JPushInterface.EXTRA_EXTRA)) {
			// 消息内容的extra字段
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
		}

		if (bundle.containsKey(JPushInterface.EXTRA_CONTENT_TYPE)) {
			// 消息内容的类型
			String type = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
		}

		if (bundle.containsKey(JPushInterface.EXTRA_MSG_ID)) {
			// 消息ID
			String msg_id = bundle.getString(JPushInterface.EXTRA_MSG_ID);
		}

		// At most one branch runs per intent, chosen by comparing the action string against each
		// JPush action constant in turn.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String registrationIdString = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.i("cq", "registrationIdString=" + registrationIdString);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			System.out.println("收到了自定义消息。消息内容是："
					+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			if (bundle.containsKey(JPushInterface.EXTRA_MESSAGE)) {
				String messageString = bundle
						.getString(JPushInterface.EXTRA_MESSAGE);
				String extra=bundle.getString(JPushInterface.EXTRA_EXTRA);
				Log.i("lys", "messageString="+messageString);
				Log.i("lys", "extra="+extra);
				Log.i("lys", "收到了自定义消息messageString="+messageString);
				// The SOS, GUARDIAN and msgType checks are separate ifs, so a message containing
				// several markers triggers each matching handler.
				if (messageString.contains("SOS")) {

					Log.e("lys", "SOS接收到了自定义消息！！！"+messageString);
					// For example, "SOS/name/113.9/22.5" splits into four parts: index 1 is the
					// friend name, 2 the longitude and 3 the latitude. The notification gets the
					// name and the longitude only.
					String[] sos_content = messageString.split("/");

					if (sos_content.length >= 4) {
						MyApplication.NotificationSOS(sos_content[1], sos_content[2]);
						Intent intentSOS = new Intent();
						intentSOS.setAction("SOS_REQUEST_MESSAGE");
						intentSOS.putExtra("friendsname", sos_content[1]);
						intentSOS.putExtra("lng", sos_content[2]);
						intentSOS.putExtra("lat", sos_content[3]);
						BroadcastHelper.sendBroadcast(context, intentSOS);
					} else {
						Log.e("lys", "SOS message format invalid: " + messageString);
					}
				}

				if (messageString.contains("GUARDIAN")) {
					Log.d("lsy","进入guardian消息接收");
					// The counter is incremented before the format check, so it advances even for
					// a malformed message, and its new value is passed to the notification.
					GuardianHelper.FLAG_NOTIFY++;
					// For example, "GUARDIAN<text" yields ["GUARDIAN", "text"] and "text" is
					// shown. With further "<" characters, only the segment between the first and
					// second one is used.
					String guardian_content[] = messageString.split("<");

					if (guardian_content.length >= 2) {
						MyApplication.NotificationGuardian(guardian_content[1],GuardianHelper.FLAG_NOTIFY,null);
					} else {
						Log.e("lsy", "guardian message format invalid: " + messageString);
					}
				}
			
				// The update checks hang off this if as else-ifs, so a JSON message that also
				// mentions "Bin" goes only to sendWecareBroadcast.
				if (messageString.contains("msgType")) {

					// The thread is never joined, so onReceive returns while JSON parsing and the
					// notification still run in the background.
					new Thread() {

						@Override
						public void run() {
							sendWecareBroadcast(messageString);
						}
					}.start();


				}
				else if (messageString.contains("helo has update")||messageString.contains("helo update")) {

					// Uses the app-update counter from GlobalData with the fixed arguments 4 and
					// 10, distinct from the firmware branch's 5 and 11, then announces the app
					// update through BroadcastHelper.
					MyApplication.Notification(context.getString(R.string.app_name)+":"+context.getString(com.braveto.hekaplus.R.string.receive_new_message),context.getString(com.braveto.hekaplus.R.string.receive_new_app),context.getString(com.braveto.hekaplus.R.string.receive_new_app_on_server), GlobalData.notification_count_newapp, 4, 10);
					Intent intentNewAPP = new Intent();
					intentNewAPP.setAction("com.braveto.w22.ACTION_NEWVERSION_APP");
					intentNewAPP.putExtra("message", messageString);
					BroadcastHelper.sendBroadcast(context, intentNewAPP);


				}
				else if (messageString.contains("firmware update")||messageString.contains("Bin")) {

					MyApplication.Notification(context.getString(R.string.app_name)+":"+context.getString(com.braveto.hekaplus.R.string.receive_new_message),context.getString(com.braveto.hekaplus.R.string.receive_new_firmware),context.getString(com.braveto.hekaplus.R.string.receive_new_firmware_on_server), GlobalData.notification_count_newfw, 5, 11);
					Intent intentNewAPP = new Intent();
					intentNewAPP.setAction("com.braveto.w22.ACTION_NEWVERSION_FIRMVERSION");
					intentNewAPP.putExtra("message", messageString);
					BroadcastHelper.sendBroadcast(context, intentNewAPP);


				}






			}
			// Runs for every custom-message action after the keyword dispatch, including when
			// EXTRA_MESSAGE is absent.
			processCustomMessage(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			System.out.println("收到了通知");
			Log.i("lys", "jp -收到通知");
			Log.i("lys",
					"notificationTileString="
							+ bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
			Log.i("lys",
					"alertString="
							+ bundle.getString(JPushInterface.EXTRA_ALERT));
			// Bundle.getInt yields 0 for a missing key, so the logged id is then "0".
			String notificationId = bundle
					.getInt(JPushInterface.EXTRA_NOTIFICATION_ID)
					+ "";
			Log.i("lys", "notificationId=" + notificationId);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {

			// Reports the opened notification back to JPush, identified by its message id.
			JPushInterface.reportNotificationOpened(context,
					bundle.getString(JPushInterface.EXTRA_MSG_ID));
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			if (bundle.containsKey(JPushInterface.EXTRA_EXTRA)) {
				String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
			}

			if (bundle.containsKey(JPushInterface.EXTRA_RICHPUSH_FILE_PATH)) {
				String pushFilePath = bundle.getString(JPushInterface.EXTRA_RICHPUSH_FILE_PATH);
			}

			if (bundle.containsKey(JPushInterface.EXTRA_RICHPUSH_HTML_PATH)) {
				String pushHtmlPath = bundle.getString(JPushInterface.EXTRA_RICHPUSH_HTML_PATH);
			}

			if (bundle.containsKey(JPushInterface.EXTRA_RICHPUSH_HTML_RES)) {
				String pushHtmlRes = bundle.getString(JPushInterface.EXTRA_RICHPUSH_HTML_RES);
				String[] sidArray = pushHtmlRes.split(",");
			}
		} else {
			Log.d("其它的action行为", "Unhandled intent - " + intent.getAction());
		}
	}

    /**
     * Forwards the custom message to in-process receivers only while MainActivity.isForeground is
     * true. Extras are attached only when they parse as a non-empty JSON object, so "{}" or
     * malformed text leaves the "extras" extra off while the message itself is still sent.
     */
    private void processCustomMessage(Context context, Bundle bundle) {
		Log.d("lys", "processCustomMessage jp = MainActivity.isForeground=="+MainActivity.isForeground);
		if (MainActivity.isForeground) { //收到消息之后 如果当前activity在运行的情况下 继续发送
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Intent msgIntent = new Intent("com.yunmo.mypushdemo.permission.JPUSH_MESSAGE");
			msgIntent.putExtra("message", message);
			if (!MyUtil.isEmpty(extras)) {
				try {
					JSONObject extraJson = new JSONObject(extras);
					if (null != extraJson && extraJson.length() > 0) {
						msgIntent.putExtra("extras", extras);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			localBroadcastManager.sendBroadcast(msgIntent);
		}

		

	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id and the connection flag are stored as int and boolean, so they
			// need matching getters; every other key is read as a String.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * Parses the message as JSON and acts on its integer msgType. Type 1 decodes a
	 * FrendsDetailInfo and notifies with the first friend's name; types 2 and 3 send the same
	 * local refresh broadcast. JSON errors and runtime errors, such as an empty info list, are
	 * caught and printed, so nothing escapes the worker thread.
	 */
	public void sendWecareBroadcast(String messageString) {

		try {
			JSONObject data_array=new JSONObject(messageString);

			int msgType = data_array.getInt("msgType");
			if (msgType == 1) {
				frendsDetailInfo = JsonUtil.parseOneDay(messageString,
						FrendsDetailInfo.class);
				frendsDetailInfo.getInfo().get(0).getId();
				String friendsName = frendsDetailInfo.getInfo().get(0)
						.getName();
				// The literal text "null" is treated like a missing name and shows the no_name
				// string. Any other name is passed through MyUtil.unicodeToUtf8 before display.
				if ("".equals(friendsName) || "null".equals(friendsName)
						|| friendsName == null) {
					MyApplication.Notificationa(MyApplication
							.mApplication.getString(com.braveto.hekaplus.R.string.no_name));
				} else {
					MyApplication.Notificationa(MyUtil.unicodeToUtf8(friendsName));
				}
			}
				if (data_array.getInt("msgType") == 2) {

					Intent intent = new Intent();
					intent.setAction("com.braveto.w22.MY_BROADCASTRECEIVER_REFRESH");
					localBroadcastManager.sendBroadcast(intent);

				}

				if (data_array.getInt("msgType") == 3) {

					Intent intent = new Intent();
					intent.setAction("com.braveto.w22.MY_BROADCASTRECEIVER_REFRESH");
					localBroadcastManager.sendBroadcast(intent);

				}



		} catch (JSONException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}




	}
}
