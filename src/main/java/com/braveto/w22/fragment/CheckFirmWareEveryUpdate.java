/*
 * Lists firmware builds published on the server and starts a firmware update for the one the user
 * taps. getData fetches the list on a worker thread and posts it as message 10001 to the handler,
 * which parses it and then attaches a new adapter. Parsing fills two lists in step, display labels
 * and VerisonInfo entries, so a row's position also indexes its matching entry. A tap checks
 * connection and battery, picks a device type from the BLE name and passes the entry to
 * UpdataFirmware.
 */
package com.braveto.w22.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.constant.VerisonInfo;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UpdataFirmware;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckFirmWareEveryUpdate extends Fragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "CheckFirmWareEveryUpdate";
	private ListView mListView;
	private View view;
	private String resultJsonData;
	private String statusCode;
	private String versionNames;
	private int verSionCode;
	private String md5;
	private String filepath;
	private List<String> upDateFirmWareList = new ArrayList<String>();
	private List<VerisonInfo> infoList = new ArrayList<VerisonInfo>();

	/**
	 * Handler made without a looper argument, so it runs on the looper of the thread that
	 * constructs the fragment; message 10001 carries the raw reply string, which may be null.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10001:
				String response = (String) msg.obj;
				if (response != null) {
					pharesData(response);
					Log.i(TAG, "" + upDateFirmWareList.size());
				}
				// The fragment can be detached by the time the reply arrives, so the adapter is
				// built only while an activity is present; a null reply still gets an adapter,
				// showing whatever the lists already hold.
				if (getActivity() != null) {
					LvAdapter adapter = new LvAdapter(getActivity());
					mListView.setAdapter(adapter);
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_checkeveryupdate_list, container, false);
		initView(view);
		getData();
		return view;
	}

	private void initView(View view) {

		mListView = (ListView) view.findViewById(R.id.lv_firmware_update_list);
		mListView.setOnItemClickListener(this);
	}

	private void getData() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Network call made off the main thread; the reply goes back through the handler
				// instead of touching views here.
				resultJsonData = HttpUrlRequest.getInstance().queryFirmWareRequestData(getActivity(), "0",
						"getAllFirmware.do");
				Log.i(TAG, "" + resultJsonData);
				Message message = new Message();
				message.what = 10001;
				message.obj = resultJsonData;
				handler.sendMessage(message);
			}
		}).start();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		checkVersion_FirmwareUpdata1(position);
	}

	class LvAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mLayoutInflater;

		public LvAdapter(Context con) {
			this.context = con;
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return upDateFirmWareList.size();
		}

		@Override
		public Object getItem(int position) {
			return upDateFirmWareList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new view and holder are made only when convertView is null,
			// otherwise the holder stored in the tag is reused.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = mLayoutInflater.inflate(R.layout.fragment_checkupdate_list_item, null);
				viewHolder.name = (TextView) convertView.findViewById(R.id.tv_item_update_firmware);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.name.setText(upDateFirmWareList.get(position));
			return convertView;
		}

		class ViewHolder {
			TextView name;
		}

	}

	/**
	 * Both lists are only appended to, never cleared, so each parse adds to entries from earlier
	 * parses in the same fragment instance. A JSONException partway through keeps the entries
	 * added before it and shows a failure toast if still attached.
	 */
	private void pharesData(String data) {

		try {
			JSONObject jsonRoot = new JSONObject(data);

			statusCode = jsonRoot.getString("statusCode");
			JSONArray jsonArray = jsonRoot.getJSONArray("data");

			for (int i = 0; i < jsonArray.length(); i++) {
				VerisonInfo verisonInfo = new VerisonInfo();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				verSionCode = jsonObject.getInt("versionCode");
				filepath = jsonObject.getString("filepath");
				versionNames = jsonObject.getString("versionName");

				verisonInfo.setVersionCode(verSionCode);
				verisonInfo.setFilepath(filepath);
				verisonInfo.setVersionName(versionNames);
				// The label is fixed text followed by the version code, e.g. versionCode 12 gives
				// a label ending in 12.
				upDateFirmWareList.add("服务器上的版本：" + verSionCode);
				infoList.add(verisonInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (getActivity() != null) {
				UIToastUtil.setToast(getActivity(),
						getActivity().getResources().getString(R.string.get_info_of_the_new_firmware_failed));
			}
		}
	}

	private void checkVersion_FirmwareUpdata1(final int position) {

		if (GlobalData.status_Connected) {
			// Battery must be at least 30: a level of 29 shows the no-charge toast, 30 proceeds.
			if (GlobalData.POWER_BATTERY >= 30) {

				// Names not matched below leave deviceType at 0; both spellings HelolX and HeloLX
				// map to 100.
				int deviceType = 0;
				if (GlobalData.GET_BLE_NAME.equals("HelolX")
						|| GlobalData.GET_BLE_NAME.equals("HeloLX")) {
					deviceType = 100;
				} else if (GlobalData.GET_BLE_NAME.equals("HeloHL02")) {
					deviceType = 101;
				} else if (GlobalData.GET_BLE_NAME.equals("HeloHL01")) {
					deviceType = 2;
				}
				else if (GlobalData.GET_BLE_NAME.equals("HeloLX+")) {
					deviceType = 102;
				}

				if (infoList != null) {

					UpdataFirmware updataFirmware = UpdataFirmware.newInstance(getActivity());
					Log.i(TAG, "version_firmware" + " url = " + infoList.get(position).getFilepath() + ":versionname = "
							+ infoList.get(position).getVersionName() + ": versioncode = "
							+ infoList.get(position).getVersionCode());
					updataFirmware.checkUpdateInfo(infoList.get(position).getFilepath(), // url
							infoList.get(position).getVersionName(), // versionname
							infoList.get(position).getVersionCode(), // versioncode
							infoList.get(position).getDescription(), // info
							deviceType);

					// Clearing the stored firmware version makes the about page show its connect
					// prompt until a new version is saved.
					PrefUtils.setString(getActivity(), "version_firmware", "");
				} else
					UIToastUtil.setToast(getActivity(),
							getActivity().getResources().getString(R.string.get_info_of_the_new_firmware_failed));
			} else {

				UIToastUtil.setToast(getActivity(),
						getActivity().getResources().getString(R.string.ble_connect_status_ble_nocharge));
			}
		} else {
			UIToastUtil.setToast(getActivity(),
					getActivity().getResources().getString(R.string.ble_connect_status_ble_nolinkble));
		}
	}

}
