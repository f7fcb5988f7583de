/*
 * Shows the user's SOS contacts in a list, loads them from the server by the local user id, and
 * lets the user add, edit or delete them. initData starts the fetch from onCreate. The network
 * layer calls back onRequestStart, onRequestSuccess or onRequestFail with the request code, and
 * that code picks the branch that handles the reply. A successful fetch replaces mData, copies it
 * into preference slots through saveInPre, refreshes MyAdater and updates the "can add" text
 * through howManyAdd. The vip value read from preferences decides whether the upgrade prompt shows
 * and how many contacts may be added; add and edit both go to Fragment_SOS_add through
 * MainActivity.
 */
package com.braveto.w22.fragment.sos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braveto.hekaplus.R;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.constant.EntitySosContact;
import com.braveto.w22.net.HttpNetworkAccess;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.MyUtil;
import com.braveto.w22.utils.PhoneUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2SaveObj;
import com.braveto.w22.utils.TextViewUtil;
import com.braveto.w22.utils.UserInformationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the add and upgrade buttons and as the JSONObject callback for
 * every request it sends, so each request passes this plus a request code that tells the replies
 * apart.
 */
public class Fragment_SOS_list extends Fragment implements View.OnClickListener,
		NetWorkAccessTools.RequestTaskListener<JSONObject> {

	private View view;
	private ListView listView;
	private MyAdater adapter;
	private TextView tv_addNumber_avaiable;
	private ImageView iv_addContact;
	protected ProgressDialog pd;
	/**
	 * Shared by the adapter, the click handlers and the network callbacks. It is created in
	 * initData before any view exists, so the adapter always has a list to count.
	 */
	private List<EntitySosContact> mData = null;
	/**
	 * Preference keys for three slots: slot n holds the nth contact's number, its prefix and the
	 * whole contact object. saveInPre writes them all, and a confirmed delete clears one slot by
	 * row position.
	 */
	private static final String USER_INFO_SOS_NUMBER1 = "User_info_sos_number1";
	private static final String USER_INFO_SOS_NUMBER2 = "User_info_sos_number2";
	private static final String USER_INFO_SOS_NUMBER3 = "User_info_sos_number3";
	private static final String USER_INFO_SOS_PREFIX1 = "User_info_sos_prefix1";
	private static final String USER_INFO_SOS_PREFIX2 = "User_info_sos_prefix2";
	private static final String USER_INFO_SOS_PREFIX3 = "User_info_sos_prefix3";
	private static final String USER_SOS_ONE = "User_sos_one";
	private static final String USER_SOS_TWO = "User_sos_two";
	private static final String USER_SOS_THREE = "User_sos_three";
	private boolean isCancel = false;
	/**
	 * Request code under which replies to an SOS alert request are handled; replies only log
	 * success.
	 */
	private static final int RESQUEST_SOS = 295;
	private TextView tv_sos_vip;
	private TextView tv_sos_upgrade;
	private int vip = 0;// 0,未开通vip,SOS最多只能添加一个

	/**
	 * Set by onRequestFail when the contact list fetch fails; while it is true, the add button
	 * only shows a no-connection toast.
	 */
	private boolean error;
	/**
	 * The delete and search codes route the shared callbacks; the delete reply also decides
	 * whether the progress dialog stays open.
	 */
	private static final int REQUEST_CODE_DELETE_GUARDIAN_SOS = 293;
	private static final int REQUEST_CODE_SEARCH_GUARDIAN_SOS = 294;
	/**
	 * Contact chosen in the delete dialog, kept so the success reply can remove that same object
	 * from mData.
	 */
	private EntitySosContact deleteEntitySosContact = null;

	private int flag_trail_vip = 0;

	/**
	 * Starts the contact fetch before the view is built; the reply handlers check isAdded before
	 * touching views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		initData();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Sets MainActivity.isSOS and changes the sliding menu's touch mode; onDestroy puts the touch
	 * mode back to 1.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((MainActivity) getActivity())
				.updateMeasurementTitle(getString(R.string.sos_title));
		MainActivity.isSOS = true;
		view = inflater.inflate(R.layout.fragment_sos_list, container, false);
		initView();
		((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(2);
		return view;
	}

	private void showFlagTrailVip() {

		Bundle bundle = getArguments();
		if (bundle != null) {
			bundle.getInt("FLAG_TRAIL_VIP_KEY_FIRST");
		}
		// 默认为不是试用vip用户
		flag_trail_vip = 0;

	}

	private void initData() {
		mData = new ArrayList<EntitySosContact>();

		searchDataFromServer();
	}

	/**
	 * Sends a GET to the PHP base URL followed by "/" and the local user id, so user id 42 gives
	 * base + "/42". The reply arrives in onRequestSuccess or onRequestFail under
	 * REQUEST_CODE_SEARCH_GUARDIAN_SOS.
	 */
	private void searchDataFromServer() {

		String userIdKey = "userId";
		if ("php".equals("php")) {
			userIdKey = "userId";
		} else {
			userIdKey = "userID";
		}

		Map<String, String> requestMap = NetWorkAccessTools.getParameterMap(
				new String[] { userIdKey },
				UserInformationUtils.getUserIDLocal(getActivity()));
		System.out.println("--->> userId"
				+ UserInformationUtils.getUserIDLocal(getActivity()));
		isCancel = true;

		if ("php".equals("php")) {

			/** SOS联系人列表地址(php) */
			String path = HttpUtil
					.getPHPUrlWithAction("")
					+ "/"
					+ UserInformationUtils.getUserIDLocal(getActivity());
			HttpNetworkAccess.getReq(path, REQUEST_CODE_SEARCH_GUARDIAN_SOS,
					this);
		} else {

			// 请求网络
			NetWorkAccessTools
					.initNetWorkAccessTools(getActivity())
					.getRequest(
							HttpUtil.getURLWithActionNameRead("getSosContact.do"),
							requestMap, REQUEST_CODE_SEARCH_GUARDIAN_SOS,
							this);
		}

	}

	private void getSharePre() {
		System.out.println("--->>从Pre获取数据");
		// 读取本地的preferences
		Object sos_1 = PrefUtils2SaveObj.getObject(getActivity(),
				USER_SOS_ONE, "");

		Object sos_2 = PrefUtils2SaveObj.getObject(getActivity(),
				USER_SOS_TWO, "");
		Object sos_3 = PrefUtils2SaveObj.getObject(getActivity(),
				USER_SOS_THREE, "");

		if (!TextUtils.isEmpty(sos_1.toString())) {
			EntitySosContact entitySosContact = (EntitySosContact) sos_1;
			mData.add(entitySosContact);
			System.out.println("--->>Pre中的数据" + entitySosContact.toString());
		}

		if (!TextUtils.isEmpty(sos_2.toString())) {
			EntitySosContact entitySosContact = (EntitySosContact) sos_2;
			mData.add(entitySosContact);
		}

		if (!TextUtils.isEmpty(sos_3.toString())) {
			EntitySosContact entitySosContact = (EntitySosContact) sos_3;
			mData.add(entitySosContact);
		}

		System.out.println("--->> number1"
				+ PrefUtils.getString(getActivity(),
						USER_INFO_SOS_PREFIX1, "")
				+ PrefUtils.getString(getActivity(),
						USER_INFO_SOS_NUMBER1, ""));
		System.out.println("--->> number2"
				+ PrefUtils.getString(getActivity(),
						USER_INFO_SOS_PREFIX1, "")
				+ PrefUtils.getString(getActivity(),
						USER_INFO_SOS_NUMBER2, ""));
		System.out.println("--->> number3"
				+ PrefUtils.getString(getActivity(), USER_INFO_SOS_NUMBER3,
						""));

	}

	/**
	 * Must run after the layout is inflated, because it looks up every widget in view. vip is read
	 * from preferences here, and every later branch on vip uses this value.
	 */
	private void initView() {
		listView = (ListView) view.findViewById(R.id.lv_contact);
		tv_addNumber_avaiable = (TextView) view
				.findViewById(R.id.tv_addNumber_avaiable);

		iv_addContact = (ImageView) view.findViewById(R.id.iv_addContact);
		iv_addContact.setOnClickListener(this);
		adapter = new MyAdater(getActivity());
		listView.setAdapter(adapter);
		tv_sos_vip = (TextView) view.findViewById(R.id.tv_sos_vip);
		SpannableStringBuilder sb = TextViewUtil.setSOS_SpanString(
				getActivity(), getString(R.string.sos_vip_message1),
				getString(R.string.sos_vip_message2),
				getString(R.string.sos_vip_message3));

		tv_sos_vip.setText(sb);

		tv_sos_upgrade = (TextView) view.findViewById(R.id.tv_sos_upgrade);
		tv_sos_upgrade.setOnClickListener(this);
		vip = PrefUtils.getInt(getActivity(),
				"VIP_HELO_WORLD_ACCOUNT", 0);
		Log.d("sqs", "SOS从sp取出vip为:" + vip);
		// vip 0 shows the upgrade prompt and disables adding; any other value hides the prompt.
		if (vip == 0) {
			showVipView();
		} else {
			hideVipView();
			showFlagTrailVip();
		}
	}

	/**
	 * howManyAdd later re-enables the add button for a non-VIP user who has no contacts, so the
	 * disabled state set here lasts only until the fetch returns.
	 */
	private void showVipView() {
		tv_sos_vip.setVisibility(View.VISIBLE);
		tv_sos_upgrade.setVisibility(View.VISIBLE);
		tv_sos_upgrade.setEnabled(true);
		iv_addContact.setEnabled(false);
	}

	private void hideVipView() {

		tv_sos_vip.setVisibility(View.INVISIBLE);
		tv_sos_upgrade.setVisibility(View.INVISIBLE);
		tv_sos_upgrade.setEnabled(false);
		iv_addContact.setEnabled(true);
	}

	/**
	 * On OK, remembers the contact, sends a GET to the PHP base URL plus "/" plus the contact id,
	 * and clears the preference slot that matches the row position. The slot is cleared at once
	 * and does not wait for the server's reply. Cancel does nothing.
	 */
	private void showDialogConfirm(final EntitySosContact entity,
			final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// 设置Content来显示一个信息
		builder.setMessage(R.string.dialog_sos_message);
		// 设置Title的内容
		builder.setTitle(R.string.dialog_sos_title);
		// 设置一个PositiveButton
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteEntitySosContact = entity;
						Map<String, String> requestMap = NetWorkAccessTools
								.getParameterMap(new String[] { "" }, entity.getContactId());

						if ("php".equals("php")) {

							// php版本接口
							String path = HttpUtil
									.getPHPUrlWithAction("")
									+ "/" + entity.getContactId();

							HttpNetworkAccess.getReq(path,
									REQUEST_CODE_DELETE_GUARDIAN_SOS,
									Fragment_SOS_list.this);
						} else {
							// 请求网络
							NetWorkAccessTools
									.initNetWorkAccessTools(getActivity())
									.getRequest(
											HttpUtil.getURLWithActionNameWrite("delSosContact.do"),
											requestMap,
											REQUEST_CODE_DELETE_GUARDIAN_SOS,
											Fragment_SOS_list.this);

						}

						// Row position maps straight to a preference slot: 0 clears slot one, 1
						// slot two, 2 slot three; any higher position clears nothing.
						switch (position) {
						case 0:
							PrefUtils2SaveObj.setObject(getActivity(),
									USER_SOS_ONE, "");
							PrefUtils.setString(getActivity(),
									USER_INFO_SOS_NUMBER1,
									"");

							PrefUtils.setString(getActivity(),
									USER_INFO_SOS_PREFIX1, "");
							break;
						case 1:
							PrefUtils2SaveObj.setObject(getActivity(),
									USER_SOS_TWO, "");
							PrefUtils.setString(getActivity(),
									USER_INFO_SOS_NUMBER2,
									"");

							PrefUtils.setString(getActivity(),
									USER_INFO_SOS_PREFIX2,
									"");

							break;
						case 2:
							PrefUtils2SaveObj.setObject(getActivity(),
									USER_SOS_THREE, "");
							PrefUtils.setString(getActivity(),
									USER_INFO_SOS_NUMBER3, "");

							PrefUtils.setString(getActivity(),
									USER_INFO_SOS_PREFIX3, "");

							break;
						}

					}

				});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}

				});
		builder.create().show();

	}

	/**
	 * Handles only the add button and the upgrade text; any other id falls through the switch.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_addContact:

			if (error) {
				Toast.makeText(getActivity(),
						getString(R.string.text_toast_loginnocnn),
						Toast.LENGTH_SHORT).show();

				return;
			} else {
				// Three is the limit for every user. A non-VIP user is held to one by howManyAdd
				// disabling the button.
				if (mData.size() >= 3) {
					Toast.makeText(getActivity(),
							getString(R.string.sos_new_toast9),
							Toast.LENGTH_SHORT).show();
				} else {
					changeToAdd();
					System.out.println("--->>点击了增加人员");
				}
			}

			break;
		case R.id.tv_sos_upgrade:

			// Opens the store page in whatever app handles ACTION_VIEW for that URI.
			Uri uri = Uri.parse("https://store.example/store");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			break;
		}

	}

	/**
	 * isSos2 set to true with a null contact tells Fragment_SOS_add to create a new entry; the
	 * edit path passes the chosen contact instead. Nothing happens unless the host activity is
	 * MainActivity.
	 */
	private void changeToAdd() {
		if (getActivity() instanceof MainActivity) {
			MainActivity ma = (MainActivity) getActivity();
			// 传递是新建还是编辑
			MainActivity.isSos2 = true;
			ma.setSos_date(null);
			ma.switchConent(new Fragment_SOS_add(), false);
		}
	}

	/**
	 * Creates and shows one non-cancelable progress dialog only when the fragment is attached and
	 * no dialog is already open. A second request started while pd exists reuses the open dialog.
	 */
	@Override
	public void onRequestStart(int requestCode) {

		if (getActivity() != null) {

			if (pd == null) {
				pd = new ProgressDialog(getActivity());
				pd.setTitle(getString(R.string.loading));
				pd.setMessage(getString(R.string.text_text_dialog_registration));
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}
		}
		Log.d("sqs", "");
	}

	@Override
	public void onRequestLoading(int requestCode, long currentBytes,
			long totalBytes) {
	}

	/**
	 * isSuccess starts at -1, so a reply without a readable statusCode counts as a failure. Only 1
	 * or 200 count as success for each request code.
	 */
	@Override
	public void onRequestSuccess(JSONObject result, int requestCode) {
		int isSuccess = -1;

		switch (requestCode) {
		case REQUEST_CODE_SEARCH_GUARDIAN_SOS:
			try {
				isSuccess = result.getInt("statusCode");
				Log.d("sqs", "SOS联系人list访问成功" + result.toString());
			} catch (Exception e) {

			}
			if (isSuccess == 1 || isSuccess == 200) {

				// The list is emptied before parsing, so a good reply fully replaces the old
				// contents rather than adding to them.
				mData.clear();
				try {

					/** 各个节点的具体名称 */
					String data = "info";
					String id = "id";

					if ("php".equals("php")) {
						data = "data";
						id = "ID";
					}

					// With the PHP field names, the array is read from "data" and each element's
					// id from "ID". The fields ID, sosUserName, sosPhoneNumber, prefix, email and
					// country are required. If one is missing, a JSONException leaves the loop
					// with mData only partly filled, and saveInPre and the adapter refresh are
					// skipped.
					JSONArray jsonarray = result.getJSONArray(data);
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject o = (JSONObject) jsonarray.get(i);
						EntitySosContact model = new EntitySosContact();
						model.setContactId(o.getString(id));
						model.setName(o.getString("sosUserName"));
						model.setNumber(o.getString("sosPhoneNumber"));
						model.setPrefix(o.getString("prefix"));
						model.setEmail(o.getString("email"));
						model.setCountry(o.getString("country"));
						// isHelo is optional. When it is absent, the contact keeps whatever
						// default EntitySosContact has, and getView then leaves the icon's
						// visibility unchanged.
						try {
							model.setIsHelo(o.getString("isHelo"));
						} catch (Exception e) {
						}
						mData.add(model);

						System.out.println("--->>\n" + model.toString());
					}
					// Preferences are written even when the fragment is detached; only the view
					// updates need isAdded.
					saveInPre(mData);
					if (isAdded()) {
						adapter.notifyDataSetChanged();
						howManyAdd(mData.size());
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {

				// On a non-success status the list is left as it was, and only the remaining-slot
				// text is recomputed from its current size.
				int num = mData.size();
				if (isAdded()) {
					howManyAdd(num);
				}

			}

			break;

		case REQUEST_CODE_DELETE_GUARDIAN_SOS:
			try {
				isSuccess = result.getInt("statusCode");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (isSuccess == 1 || isSuccess == 200) {

				Toast.makeText(getActivity(), R.string.guardian_sos_delete,
						Toast.LENGTH_SHORT).show();
				// The stored contact is the same object the row showed, so remove finds it. The
				// list is then refetched so mData matches the server.
				mData.remove(deleteEntitySosContact);
				adapter.notifyDataSetChanged();
				howManyAdd(mData.size());

				searchDataFromServer();
			}

			break;

		// Reply to sendSosRequestToServer; a success is only logged.
		case RESQUEST_SOS:
			try {
				isSuccess = result.getInt("statusCode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (isSuccess == 1 || isSuccess == 200) {
				System.out.println("--->>SOS警报发送成功");
			}
			break;
		}

		// After a successful delete the dialog stays open, because searchDataFromServer has just
		// started a refetch and onRequestStart reuses the existing pd. The search reply then
		// closes it. Every other reply closes it here.
		if (pd != null && (requestCode != REQUEST_CODE_DELETE_GUARDIAN_SOS || (isSuccess != 1 && isSuccess != 200))) {
			pd.dismiss();
			pd = null;
		}

	}

	/**
	 * Copies contacts into the three preference slots in list order and blanks any slot without a
	 * contact. For a non-VIP user only the first contact is stored, even if the list holds more.
	 */
	private void saveInPre(List<EntitySosContact> lists) {

		// Non-VIP user: an empty list blanks all three slots; otherwise slot one gets lists.get(0)
		// and slots two and three are blanked.
		if (vip == 0) {
			// 不是vip
			if (lists.size() == 0) {
				PrefUtils2SaveObj.setObject(getActivity(),
						USER_SOS_ONE, "");
				PrefUtils2SaveObj.setObject(getActivity(),
						USER_SOS_TWO, "");
				PrefUtils2SaveObj.setObject(getActivity(),
						USER_SOS_THREE, "");

				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_NUMBER1, "");
				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_NUMBER2, "");
				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_NUMBER3, "");
				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_PREFIX1, "");
				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_PREFIX2, "");
				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_PREFIX3, "");
			} else if (lists.size() > 0) {
				// 设置第一个
				PrefUtils2SaveObj.setObject(getActivity(),
						USER_SOS_ONE, lists.get(0));
				PrefUtils2SaveObj.setObject(getActivity(),
						USER_SOS_TWO, "");
				PrefUtils2SaveObj.setObject(getActivity(),
						USER_SOS_THREE, "");

				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_NUMBER1, lists
								.get(0).getNumber());
				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_NUMBER2, "");
				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_NUMBER3, "");
				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_PREFIX1, lists
								.get(0).getPrefix());
				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_PREFIX2, "");
				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_PREFIX3, "");
			}

		} else {
			// 是vip
			switch (lists.size()) {
			// VIP user: each case fills slots 1..n and blanks the rest; for example two contacts
			// fill slots one and two and empty slot three. A size above three matches no case and
			// leaves the preferences unchanged.
			case 0:
				PrefUtils2SaveObj.setObject(getActivity(),
						USER_SOS_ONE, "");
				PrefUtils2SaveObj.setObject(getActivity(),
						USER_SOS_TWO, "");
				PrefUtils2SaveObj.setObject(getActivity(),
						USER_SOS_THREE, "");

				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_NUMBER1, "");
				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_NUMBER2, "");
				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_NUMBER3, "");
				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_PREFIX1, "");
				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_PREFIX2, "");
				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_PREFIX3, "");
				break;
			case 1:
				PrefUtils2SaveObj.setObject(getActivity(),
						USER_SOS_ONE, lists.get(0));
				PrefUtils2SaveObj.setObject(getActivity(),
						USER_SOS_TWO, "");
				PrefUtils2SaveObj.setObject(getActivity(),
						USER_SOS_THREE, "");

				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_NUMBER1, lists
								.get(0).getNumber());
				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_NUMBER2, "");
				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_NUMBER3, "");
				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_PREFIX1, lists
								.get(0).getPrefix());
				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_PREFIX2, "");
				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_PREFIX3, "");
				break;
			case 2:
				PrefUtils2SaveObj.setObject(getActivity(),
						USER_SOS_ONE, lists.get(0));
				PrefUtils2SaveObj.setObject(getActivity(),
						USER_SOS_TWO, lists.get(1));
				PrefUtils2SaveObj.setObject(getActivity(),
						USER_SOS_THREE, "");

				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_NUMBER1, lists
								.get(0).getNumber());
				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_NUMBER2, lists
								.get(1).getNumber());
				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_NUMBER3, "");
				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_PREFIX1, lists
								.get(0).getPrefix());
				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_PREFIX2, lists
								.get(1).getPrefix());
				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_PREFIX3, "");

				break;
			case 3:
				PrefUtils2SaveObj.setObject(getActivity(),
						USER_SOS_ONE, lists.get(0));
				PrefUtils2SaveObj.setObject(getActivity(),
						USER_SOS_TWO, lists.get(1));
				PrefUtils2SaveObj.setObject(getActivity(),
						USER_SOS_THREE, lists.get(2));

				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_NUMBER1, lists
								.get(0).getNumber());
				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_NUMBER2, lists
								.get(1).getNumber());
				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_NUMBER3, lists
								.get(2).getNumber());
				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_PREFIX1, lists
								.get(0).getPrefix());
				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_PREFIX2, lists
								.get(1).getPrefix());
				PrefUtils.setString(getActivity(),
						USER_INFO_SOS_PREFIX3, lists
								.get(2).getPrefix());

				break;
			}

		}

	}

	/**
	 * The toasts and text for a failed list fetch run even if the fragment has been detached,
	 * since this branch has no isAdded check.
	 */
	@Override
	public void onRequestFail(int requestCode) {

		switch (requestCode) {
		case REQUEST_CODE_SEARCH_GUARDIAN_SOS:
			error = true;
			Toast.makeText(getActivity(), R.string.net_work_error_,
					Toast.LENGTH_SHORT).show();
			Log.d("sqs", "SOS联系人list访问失败");

			// The remaining count comes from the contacts still in mData. For vip 1 it is 3 minus
			// the size, so 1 contact gives 2. For vip 0 it is fixed at 1. Any other vip value
			// leaves the text unchanged.
			int size = mData.size();
			/** 计算还可以添加多少人 */

			if (vip == 1) {
				// vip们
				tv_addNumber_avaiable.setText(getResources().getString(
						R.string.sos_list_add)
						+ " "
						+ (3 - size) + " "
						+ getResources().getString(R.string.sos_list_more));

			} else {
				if (vip == 0) {
					tv_addNumber_avaiable.setText(getResources().getString(
							R.string.sos_list_add)
							+ " "
							+ "1"
							+ " "
							+ getResources().getString(R.string.sos_list_more));
				}

			}
			break;

		case REQUEST_CODE_DELETE_GUARDIAN_SOS:
			Toast.makeText(getActivity(), R.string.net_work_error_,
					Toast.LENGTH_SHORT).show();
			break;
		case RESQUEST_SOS:
			break;
		}

		// Every failure closes the progress dialog, whatever the request code.
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}

	@Override
	public void onRequestFinish() {

	}

	// 以下是适配器----SOS联系人动态
	class MyAdater extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		public MyAdater(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		/**
		 * Reads mData live, so any change to the list must be followed by notifyDataSetChanged to
		 * reach the ListView.
		 */
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Row position is the item id; rows have no id of their own.
			return position;
		}

		/**
		 * Uses the ViewHolder pattern: a new row is inflated and its widgets looked up once, then
		 * stored as the view's tag for reuse. The text, icon and click handlers are set on every
		 * call.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mLayoutInflater.inflate(
						R.layout.fragment_sos_list_item, null);

				holder.ll_item_sos_vip = (LinearLayout) convertView
						.findViewById(R.id.ll_item_sos_vip);

				holder.iv_iconContact = (ImageView) convertView
						.findViewById(R.id.iv_iconContact);

				holder.iv_editContact = (ImageView) convertView
						.findViewById(R.id.iv_editContact);
				// For a non-VIP user, every row but the first has editing disabled and a gray
				// background at alpha 30 of 255. This runs only when a row is first inflated, not
				// when a row is reused.
				if (vip == 0) {
					//设置透明度
					if(position!=0){
						Log.d("sqs",
								"vip设置透明度.");
						if (holder.ll_item_sos_vip!=null) {
							Log.d("sqs", "ll_item_sos_vip不为空");
						} else {
							Log.d("sqs", "ll_item_sos_vip为空");
						}
						holder.iv_editContact.setEnabled(false);
						holder.ll_item_sos_vip
								.setBackgroundColor(getResources().getColor(
										R.color.color_gray_title));
						holder.ll_item_sos_vip.getBackground().setAlpha(30);
					}
				}

				holder.iv_deleteContact = (ImageView) convertView
						.findViewById(R.id.iv_deleteContact);

				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_number = (TextView) convertView
						.findViewById(R.id.tv_number);
				holder.tv_email = (TextView) convertView
						.findViewById(R.id.tv_email);
				holder.iv_iconsome_one = (ImageView) convertView
						.findViewById(R.id.iv_iconsome_one);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The name is set only when it is non-null and non-empty. A reused row with an empty
			// name keeps the name shown before.
			holder.tv_email.setText(mData.get(position).getEmail());
			// 获取名字

			if (!(mData.get(position).getName() == null)
					&& !("".equals(mData.get(position).getName()))) {
				// The stored name is passed through MyUtil.unicodeToUtf8 before display.
				String myName = MyUtil.unicodeToUtf8(mData.get(position)
						.getName());
				holder.tv_name.setText(myName);
			}
			// 拼接联系人号码
			holder.tv_number.setText(mData.get(position).getPrefix()
					+ mData.get(position).getNumber());

			// 判断是否是helo用户
			if ("0".equals(mData.get(position).getIsHelo())) {
				// "0" hides the marker icon and "1" shows it. Any other value, including null,
				// leaves the visibility from the row's previous use.
				holder.iv_iconsome_one.setVisibility(View.INVISIBLE);
			} else if ("1".equals(mData.get(position).getIsHelo())) {
				holder.iv_iconsome_one.setVisibility(View.VISIBLE);
			}
			// 删除联系人
			holder.iv_deleteContact.setOnClickListener(new View.OnClickListener() {

				// Captures this row's position, which showDialogConfirm uses both to pick the
				// contact and to choose which preference slot to clear.
				@Override
				public void onClick(View v) {
					// 确认后删除此人

					showDialogConfirm(mData.get(position),
							position);

				}

			});

			// 编辑联系人
			holder.iv_editContact.setOnClickListener(new View.OnClickListener() {

				// Marks the add screen and hands it this row's contact through setSos_date, so
				// Fragment_SOS_add opens in edit mode. This casts the activity to MainActivity
				// without checking its type.
				@Override
				public void onClick(View v) {
					// 弹出此联系人输入页
					MainActivity.isSos2 = true;
					Fragment_SOS_add fragment_sos_add = new Fragment_SOS_add();
					MainActivity ma = (MainActivity) getActivity();
					ma.setSos_date(mData.get(position));
					ma.switchConent(fragment_sos_add, false);

				}
			});
			return convertView;
		}

	}

	/**
	 * Caches one row's widget references so reused rows skip findViewById.
	 */
	public final class ViewHolder {
		public ImageView iv_iconContact;// 联系人图标
		public LinearLayout ll_item_sos_vip;
		public TextView tv_name;// 联系人名字
		public TextView tv_email;// 联系人邮箱
		public TextView tv_number;// 联系人号码
		public ImageView iv_editContact;// 编辑联系人
		public ImageView iv_deleteContact;// 删除联系人
		public ImageView iv_iconsome_one;
	}

	private void sendSosRequestToServer(Context context) {
		// 新建一个sos请求
		Map<String, String> requestMap = NetWorkAccessTools.getParameterMap(
				new String[] { "userID", "token", "deviceid", "action" },
				UserInformationUtils.getUserIDLocal(context),
				HttpUtil.ORIG_TOKEN, PhoneUtil.getDeviceID(context),
				"get_profile");
		NetWorkAccessTools.initNetWorkAccessTools(context).getRequest(
				HttpUtil.getURLWithActionNameRead("sendMail.do"),
				requestMap, RESQUEST_SOS, this);
	}

	/**
	 * Restores touch mode 1 on the sliding menu, undoing the change made in onCreateView.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 恢复滑动
		((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(1);
	}

	// 判断还有几个可以添加
	private void howManyAdd(int num) {
		// Updates the "can add N more" text and the add button from the number of contacts already
		// stored.
		Log.d("sqs", "判断还有多少人可以添加-已经有" + num + "人");

		// VIP users see 3 minus num, so num 3 gives 0. The button stays in whatever enabled state
		// it already had, and the image is the same in both branches.
		if (vip == 1) {
			// vip们
			tv_addNumber_avaiable.setText(getResources().getString(
					R.string.sos_list_add)
					+ " "
					+ (3 - num) + " "
					+ getResources().getString(R.string.sos_list_more));

			if (num == 3) {
				iv_addContact.setImageResource(R.drawable.add_user);
			} else {
				iv_addContact.setImageResource(R.drawable.add_user);
			}

		} else {
			// Any vip value other than 1 is treated as non-VIP: one or more contacts shows 0 and
			// disables adding, none shows 1 and enables it.
			if (num >= 1) {
				tv_addNumber_avaiable.setText(getResources().getString(
						R.string.sos_list_add)
						+ " "
						+ "0"
						+ " "
						+ getResources().getString(R.string.sos_list_more));
				iv_addContact.setEnabled(false);
				iv_addContact.setImageResource(R.drawable.add_user);
			} else {
				tv_addNumber_avaiable.setText(getResources().getString(
						R.string.sos_list_add)
						+ " "
						+ "1"
						+ " "
						+ getResources().getString(R.string.sos_list_more));
				iv_addContact.setEnabled(true);
				iv_addContact.setImageResource(R.drawable.add_user);
			}

		}

	}

}
