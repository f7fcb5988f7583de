/*
 * Shows a dialog that lists friends passed in the arguments and lets the user tick up to ten of
 * them. On confirm it returns the ticked user ids to the target fragment through onActivityResult
 * with request code 1003. isCheckMap holds the selection, mapping list position to user id.
 * getData seeds it from the friends whose getIsGuardian is 1, getView reapplies it each time a row
 * is bound, and the checkbox listeners update it. GlobalData.isResume tells the listeners apart
 * from setChecked calls made while a row is being bound. onCreateDialog runs initView before
 * getData because getData attaches the adapter to the list view that initView looks up.
 */
package com.braveto.w22.fragment.sos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.constant.FollowerInfo.FrendsInfo;
import com.braveto.w22.utils.MyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuardianFollowerList extends DialogFragment implements View.OnClickListener {
	private Dialog dialog;
	private ListView lv_guardian_follower;
	private TextView tv_guardian_confirm;
	public boolean flag;
	private ArrayList<String> userNameList = new ArrayList<String>();
	private ArrayList<Integer> userIdList = new ArrayList<Integer>();
	private List<FrendsInfo> frendsinfos = new ArrayList<FrendsInfo>();
	private List<FrendsInfo> frendsinfos_confirm = new ArrayList<FrendsInfo>();
	/**
	 * Its size is the selection count compared with checkNumMax, and its values become the
	 * returned id array.
	 */
	private Map<Integer, Integer> isCheckMap = new HashMap<Integer, Integer>();

	/**
	 * Upper limit on ticked rows, enforced by the touch listener in getView.
	 */
	private static final int checkNumMax = 10;
	public GuardianFollowerList() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.dialog_guardian_follower);
		initView();
		// getArguments must not be null, because getData reads from it without a check.
		getData(getArguments());
		initListerer();
		return dialog;
	}

	private void initListerer() {
		lv_guardian_follower.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});

	}

	private void getData(Bundle arguments) {
		// If "tests" is missing, frendsinfos becomes null, no adapter is set and the list stays
		// empty.
		frendsinfos = (List<FrendsInfo>) arguments.getSerializable("tests");
		Log.d("ZABQQ", "frendsinfos" + String.valueOf(frendsinfos));
		if (frendsinfos != null) {
			for (int i = 0; i < frendsinfos.size(); i++) {
				if (frendsinfos.get(i).getIsGuardian() == 1) {
					// For example, guardians at positions 0 and 3 with ids 7 and 9 give the map
					// {0=7, 3=9}.
					isCheckMap.put(i, frendsinfos.get(i).getUserId());
				}
			}
			Adapter adapter = new Adapter();
			lv_guardian_follower.setAdapter(adapter);
		}
		// An absent "ischeck" entry gives false.
		flag = arguments.getBoolean("ischeck");
	}

	/**
	 * onCreate-onCreateDialog-onCreateView-onActivityCreated-onResume
	 */

	@Override
	public void onResume() {
		super.onResume();
		// 0 means rows are being bound; getView sets it to 1 once a row shows its stored state,
		// which enables the checked-change listener.
		GlobalData.isResume = 0;
	}

	private void initView() {
		lv_guardian_follower = (ListView) dialog.findViewById(R.id.lv_guardian_follower);
		tv_guardian_confirm = (TextView) dialog.findViewById(R.id.tv_guardian_confirm);
		tv_guardian_confirm.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_guardian_confirm:
			saveFriendIdToSp();
			Intent intent = getActivity().getIntent();

			// CHECKEDFOLLOWER is 1 when at least one row is ticked and 0 otherwise.
			if (isCheckMap != null && isCheckMap.size() > 0) {
				intent.putExtra("CHECKEDFOLLOWER", 1);
			} else {
				intent.putExtra("CHECKEDFOLLOWER", 0);
			}
			
			int[] frindIdArray = new int[isCheckMap.size()];
			int index = 0;
			// The ids are copied in HashMap key order, which is not guaranteed to match list
			// position.
			for (int i : isCheckMap.keySet()) {
				frindIdArray[index] = isCheckMap.get(i);
				index++;
			}
			for (int i = 0; i < frindIdArray.length; i++) {
				Log.d("ZABQQ", "frindIdArray"+frindIdArray[i]);
			}
			Log.d("ZABQQ", "frindIdArray"+"回传选中的数组长度"+frindIdArray.length);

			Bundle bundle = new Bundle();
			bundle.putIntArray("CHECKED_FRIEND_ID", frindIdArray);
			intent.putExtras(bundle);
			// getTargetFragment must have been set by whoever showed this dialog, or this call
			// throws a NullPointerException.
			getTargetFragment().onActivityResult(1003, Activity.RESULT_OK, intent);
			if (dialog != null) {
				dialog.dismiss();
			}
			break;

		default:
			break;
		}

	}

	private void saveFriendIdToSp() {

	}

	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return frendsinfos.size();
		}

		@Override
		public Object getItem(int position) {
			return frendsinfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_guardian_follower, parent, false);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_guardian_follower_name);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_guardian_follower);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String name = frendsinfos.get(position).getName();
			if(name==null||name.equals("")){
				name = getResources().getString(R.string.no_name);
			}
			holder.tvName.setText(MyUtil.unicodeToUtf8(name));

			FrendsInfo boolean_GuardianID = frendsinfos.get(position);
			// A recycled convertView still carries the checked-change listener from its earlier
			// position. Clearing the flag keeps the setChecked calls below from editing the map
			// for that position.
			GlobalData.isResume = 0;
			// Each bind shows the row's state from the map, which getData seeds from getIsGuardian.
			if (isCheckMap.containsKey(position)) {
				Log.d("ZABQQ", "index" + position);
				Log.d("ZABQQ", ">>>" + boolean_GuardianID.getIsGuardian() + "IsGuardianID" + boolean_GuardianID.getUserId());
				holder.checkBox.setChecked(true);
				isCheckMap.put(position, frendsinfos.get(position).getUserId());
				Log.d("ZABQQ", ">>>>>>>>>>>>" + String.valueOf(isCheckMap));
			} else {
				holder.checkBox.setChecked(false);
				// Removing a key that is absent leaves the map unchanged.
				isCheckMap.remove(position);
			}
			GlobalData.isResume = 1;
			// Touch Listener
			holder.checkBox.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Log.d("sqs", "响应Touch" + position);
					
					// With ten rows ticked and this row not among them, the box is made
					// non-clickable so the tap cannot tick an eleventh. Returning false lets the
					// checkbox still handle the touch itself.
					if (isCheckMap.size() >= checkNumMax && isCheckMap.containsKey(position) == false) {
						//选中的坚持数量超过了十个并且，当前点击的孩子不在被选中的map里面。
						v.setClickable(false);
					} else {
						v.setClickable(true);
					}

					return false;
				}
			});

			// CheckBox Listener
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Log.d("ZABQQ", "响应改变" + position);
					Log.d("ZABQQ", "isChecked" + isChecked);

					// Only taps made after binding finishes, when the flag is 1, change the
					// selection.
					if (GlobalData.isResume != 0) {
						if (isChecked) {
							// A new tick stores the row's user id under its position. For example,
							// ticking position 2 whose user id is 15 adds 2=15.
							isCheckMap.put(position, frendsinfos.get(position).getUserId());
							Log.d("ZABQQ", "你选择的是." + position);
							Log.d("ZABQQ", "ID" + frendsinfos.get(position).getUserId());
						} else {
							isCheckMap.remove(position);
							Log.d("ZABQQ", "你取消选择的是." + position);
							Log.d("ZABQQ", "取消ID" + frendsinfos.get(position).getUserId());
						}
					}

				}
			});
			Log.d("ZABQQ", "isCheckMap=============================" + String.valueOf(isCheckMap));

			return convertView;
		}
	}

	class ViewHolder {
		TextView tvName;
		CheckBox checkBox;
	}

}
