/*
 * Binds followed-friend records to list rows whose look depends on each record's app status: "1"
 * rows show the name, last update time and an unread marker, "0" rows a waiting label on grey, and
 * "2" rows a refusal label on red. When vip is 0, every status "1" row except the one at index
 * noVipCanShow is greyed out and given a delete button, and noVipDecide moves that index to the
 * first status "1" entry after a removal. A deletion first removes the record from the shared list
 * on the UI thread and refreshes the rows. deletefrends then posts the removal to the server on a
 * background thread.
 */
package com.braveto.w22.adpter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.constant.FollowingInfo.FollowingFrendsInfo;
import com.braveto.w22.fragment.wecare.WeCareStatusListener;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.MyUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.SpUtil;
import com.braveto.w22.utils.RestHelper;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowingAdapter extends BaseAdapter {
	/**
	 * Stored as passed rather than copied, so removals made here also shrink the caller's list.
	 */
	private List<FollowingFrendsInfo> frendsInfos;
	private Context context;
	private LayoutInflater inflater;
	private Activity activity;
	/**
	 * 0 means a non-VIP user, which restricts all but one of the status "1" rows.
	 */
	private int vip = 0;
	/**
	 * Number of pending ("0") or refused ("2") entries counted at construction.
	 */
	private int waitFlag = 0;
	/**
	 * Index of the single status "1" row a non-VIP user sees normally; the caller supplies it and
	 * noVipDecide recomputes it after deletions.
	 */
	private int noVipCanShow = 0;
	/**
	 * May be null; it is told when deleting through a "0" or "2" row empties the list.
	 */
	private WeCareStatusListener mWeCareStatusListener;

	public FollowingAdapter(List<FollowingFrendsInfo> frendsInfos,
			Context context, Activity activity, int vip,
			WeCareStatusListener weCareStatusListener, int noVipCanShow) {
		inflater = LayoutInflater.from(context);
		this.activity = activity;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.frendsInfos = frendsInfos;
		this.vip = vip;
		this.mWeCareStatusListener = weCareStatusListener;
		this.noVipCanShow = noVipCanShow;
		// For example, entries with statuses 1, 0 and 2 give waitFlag 2.
		for (int i = 0; i < frendsInfos.size(); i++) {
			if ("0".equals(frendsInfos.get(i).getAppstatus())
					|| "2".equals(frendsInfos.get(i).getAppstatus()))
				waitFlag++;
		}
		Log.d("sqs", "waitFlag:" + waitFlag);
	}

	@Override
	public int getCount() {
		return frendsInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return frendsInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A recycled row keeps whatever its previous entry set, so each status branch resets the
	 * background, icons, labels, colours and delete listener before returning the row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Passing the parent with false gives the row the parent's layout parameters while
			// leaving the attaching to the ListView.
			convertView = inflater
					.inflate(R.layout.layout_heka_wecare_renew, parent, false);
			holder.ivGender = (ImageView) convertView
					.findViewById(R.id.iv_wecare_following_gender);
			holder.ivNewMessage = (ImageView) convertView
					.findViewById(R.id.iv_wecare_following_new_message);
			holder.ivDelete = (ImageView) convertView
					.findViewById(R.id.wecare_following_delete);
			holder.tvDelete = (TextView) convertView
					.findViewById(R.id.tv_wecare_following_delete);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_wecare_following_frends_name);
			holder.tvUpdateTime = (TextView) convertView
					.findViewById(R.id.tv_wecare_following_lastupdate);
			holder.llBackGround = (LinearLayout) convertView
					.findViewById(R.id.ll_following_item);
			// The holder rides on the row view so that later calls with this convertView skip the
			// findViewById lookups.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final FollowingFrendsInfo frendsInfo = frendsInfos.get(position);

		// receive following status
		if ("1".equals(frendsInfo.getAppstatus())) {
			holder.llBackGround.setBackgroundColor(context.getResources()
					.getColor(R.color.transparent));
			holder.ivDelete.setImageResource(R.drawable.next);
			holder.tvDelete.setVisibility(View.GONE);
			if ("1".equals(frendsInfo.getSex())) {
				holder.ivGender.setImageResource(R.drawable.male);
			}
			if ("2".equals(frendsInfo.getSex())) {
				holder.ivGender.setImageResource(R.drawable.female);
			}
			// A null sex falls back to the male icon.
			if (frendsInfo.getSex() == null) {
				holder.ivGender.setImageResource(R.drawable.male);
			}

			// A non-empty remark takes precedence over the name. A name that is null, empty or the
			// literal text "null" shows the no-name string, and any other text passes through
			// MyUtil.unicodeToUtf8.
			if (frendsInfo.getRemarks() != null
					&& !frendsInfo.getRemarks().isEmpty()) {

				Log.d("sqs", frendsInfo.getRemarks().length() + "remark 长度！");
				holder.tvName.setText(MyUtil.unicodeToUtf8(frendsInfo
						.getRemarks()));
			} else {
				if (frendsInfo.getName() == null
						|| frendsInfo.getName().equals("null")
						|| frendsInfo.getName().isEmpty()) {
					holder.tvName.setText(R.string.no_name);
				} else {
					holder.tvName.setText(MyUtil.unicodeToUtf8(frendsInfo
							.getName()));
				}
			}
			holder.tvName.setTextColor(context.getResources().getColor(
					R.color.main_toasttextcolor));
			holder.tvUpdateTime.setText(context.getResources().getString(
					R.string.last_update)
					+ frendsInfo.getTestDataUpdateTimeStr());

			// readStatus 0 marks unread data and shows the new-message dot.
			if (frendsInfo.getReadStatus() == 0) {
				holder.ivNewMessage.setVisibility(View.VISIBLE);
			} else {
				holder.ivNewMessage.setVisibility(View.GONE);
			}
			// Example: with vip 0 and noVipCanShow 2, rows 0, 1 and 3 get the faded colours,
			// blurred icon and delete button, while row 2 stays normal.
			if (vip == 0 && position != noVipCanShow) {
				Log.d("sqs", "vip设置透明度.");
				holder.tvName.setTextColor(context.getResources().getColor(
						R.color.vip_word2));
				holder.tvUpdateTime.setTextColor(context.getResources()
						.getColor(R.color.vip_word2));
				holder.ivDelete.setImageResource(R.drawable.ic_delete);
				holder.tvDelete.setVisibility(View.VISIBLE);
				holder.ivGender.setImageResource(R.drawable.vip_wecare_mohu);
				holder.ivDelete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// deleteSomeOne only opens a confirmation dialog. The SpUtil.removeAllSp
						// call on the next line runs as soon as the icon is clicked, whatever the
						// user answers.
						deleteSomeOne(frendsInfo.getFriendsTableId() + "",
								position);
						SpUtil.removeAllSp(context);
					}

				});
			} else {
				holder.ivDelete.setClickable(false);
			}

		} else if ("0".equals(frendsInfo.getAppstatus())) {
			holder.tvUpdateTime.setTextColor(Color.parseColor("#949599"));
			holder.llBackGround.setBackgroundColor(Color.parseColor("#ECECED"));
			holder.ivDelete.setImageResource(R.drawable.ic_delete);
			holder.tvDelete.setVisibility(View.VISIBLE);
			if ("1".equals(frendsInfo.getSex())) {
				holder.ivGender.setImageResource(R.drawable.male);
			} else if ("2".equals(frendsInfo.getSex())) {
				holder.ivGender.setImageResource(R.drawable.female);
			} else {
				holder.ivGender.setImageResource(R.drawable.male);
			}

			holder.ivNewMessage.setVisibility(View.GONE);

			if (frendsInfo.getRemarks() != null
					&& !frendsInfo.getRemarks().isEmpty()) {
				holder.tvName.setText(MyUtil.unicodeToUtf8(frendsInfo
						.getRemarks()));
			} else {
				if (frendsInfo.getName() == null
						|| frendsInfo.getName().equals("null")
						|| frendsInfo.getName().isEmpty()) {
					holder.tvName.setText(R.string.no_name);
				} else {
					holder.tvName.setText(MyUtil.unicodeToUtf8(frendsInfo
							.getName()));
				}
			}
			holder.tvName.setTextColor(context.getResources().getColor(
					R.color.main_toasttextcolor));
			// The update time field shows the waiting text instead of a time.
			holder.tvUpdateTime.setText(R.string.wait);

			holder.ivDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					noVipDecide();
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							activity);
					dialog.setTitle(context.getString(R.string.wecare_delete));
					dialog.setMessage(context
							.getString(R.string.wecare_delete_follower));
					dialog.setPositiveButton(
							context.getString(R.string.excited_sure),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
									if (frendsInfos != null
											|| frendsInfos.size() != 0) {
										frendsInfos.remove(position);
									}
									// The row disappears at once, before the server request below
									// has finished.
									notifyDataSetChanged();
									// An empty list lets the listener switch the screen to its
									// no-following state.
									if(frendsInfos.size()==0 && mWeCareStatusListener!=null){
										Log.d("sqs", "");
										mWeCareStatusListener.moreFriendsFollowing();
									}
									
									// The request runs off the main thread because Android forbids
									// network access on it. Its result is ignored, and the shared
									// preferences are cleared only after it returns.
									new Thread(new Runnable() {

										@Override
										public void run() {

											FollowingAdapter.this
													.deletefrends(frendsInfo
															.getFriendsTableId()
															+ "");
											SpUtil.removeAllSp(context);
										}
									}).start();

								}

							});
					dialog.setNegativeButton(
							context.getString(R.string.excited_cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
								}

							});
					dialog.show();

				}
			});
		} else if ("2".equals(frendsInfo.getAppstatus())) {
			holder.tvUpdateTime.setTextColor(Color.parseColor("#949599"));
			holder.llBackGround.setBackgroundColor(context.getResources()
					.getColor(R.color.we_care_refuse_red));
			holder.ivDelete.setImageResource(R.drawable.ic_delete);
			holder.tvDelete.setVisibility(View.VISIBLE);
			if ("1".equals(frendsInfo.getSex())) {
				holder.ivGender.setImageResource(R.drawable.male);
			}
			if ("2".equals(frendsInfo.getSex())) {
				holder.ivGender.setImageResource(R.drawable.female);
			}
			if (frendsInfo.getSex() == null) {
				holder.ivGender.setImageResource(R.drawable.male);
			}

			holder.ivNewMessage.setVisibility(View.GONE);

			if (frendsInfo.getRemarks() != null
					&& !frendsInfo.getRemarks().isEmpty()) {
				holder.tvName.setText(MyUtil.unicodeToUtf8(frendsInfo
						.getRemarks()));
			} else {
				if (frendsInfo.getName() == null
						|| frendsInfo.getName().equals("null")
						|| frendsInfo.getName().isEmpty()) {
					holder.tvName.setText(R.string.no_name);
				} else {
					holder.tvName.setText(MyUtil.unicodeToUtf8(frendsInfo
							.getName()));
				}
			}

			holder.tvName.setTextColor(context.getResources().getColor(
					R.color.main_toasttextcolor));
			// The update time field shows the refusal text instead of a time.
			holder.tvUpdateTime.setText(R.string.refuse);

			holder.ivDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					AlertDialog.Builder dialog = new AlertDialog.Builder(
							activity);
					dialog.setTitle(context.getString(R.string.wecare_delete));
					dialog.setMessage(context
							.getString(R.string.wecare_delete_follower));
					dialog.setPositiveButton(
							context.getString(R.string.excited_sure),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();

									// Removing first and then calling noVipDecide makes the
									// recomputed index match the shifted positions.
									frendsInfos.remove(position);
									noVipDecide();
									notifyDataSetChanged();
									if(frendsInfos.size()==0 && mWeCareStatusListener!=null){
										Log.d("sqs", "");
										mWeCareStatusListener.moreFriendsFollowing();
									}
									new Thread(new Runnable() {

										@Override
										public void run() {

											FollowingAdapter.this
													.deletefrends(frendsInfo
															.getFriendsTableId()
															+ "");
											SpUtil.removeAllSp(context);
										}
									}).start();

								}

							});
					dialog.setNegativeButton(
							context.getString(R.string.excited_cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
								}

							});
					dialog.show();

				}
			});
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so that rebinding a recycled row costs no view lookups.
	 */
	class ViewHolder {
		ImageView ivGender;
		ImageView ivNewMessage;
		ImageView ivDelete;
		TextView tvDelete;
		TextView tvName;
		TextView tvUpdateTime;
		LinearLayout llBackGround;
	}

	/**
	 * Posts the current user id and the friend table id, then returns 1 when the JSON reply's
	 * statusCode is 1 or 200. It returns 0 for any other code, a null reply or a reply that fails
	 * to parse. The request runs synchronously, so callers invoke it from a background thread.
	 */
	private int deletefrends(String id) {
		Map<String, String> parameterMap;
		String result = null;
		// The user id comes from preferences and falls back to an empty string.
		String userId = PrefUtils.getString(activity, "User_Info_UserId", "");
		if ("php".equals("php")) {
			parameterMap = NetWorkAccessTools.getParameterMap(new String[] {
					"userId", "friendsTableId" }, userId, id);
			result = RestHelper.getInstance().postCall(context,
					HttpUtil.getPHPUrlWithAction(""), parameterMap);
		} else {
			result = HttpUrlRequest
					.getInstance()
					.DeleteFrends(
							activity,
							userId,
							id,
							"/friends/deletefollowinginfobycondition.action");
		}

		if (result != null) {
			JSONObject jsonobject;
			try {
				jsonobject = new JSONObject(result);

				// getInt throws JSONException when statusCode is missing or not numeric, and the
				// catch then leads to the final return of 0.
				int statusCode = jsonobject.getInt("statusCode");
				String statusText = String.valueOf(statusCode);
				if ("1".equals(statusText) || "200".equals(statusText)) {
					return 1;
				} else {
					return 0;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return 0;

	}

	/**
	 * Confirmation for deleting a restricted status "1" row. Unlike the "0" and "2" paths, it does
	 * not notify mWeCareStatusListener when the list becomes empty.
	 */
	private void deleteSomeOne(final String friendsTableId, final int position) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(activity.getString(R.string.we_care_new_delete_title1));
		dialog.setMessage(activity
				.getString(R.string.we_care_new_delete_title2));
		dialog.setIcon(R.drawable.icon_left_main_quit);

		dialog.setPositiveButton(activity.getString(R.string.excited_sure),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// position is the row index captured when the row was bound.
						frendsInfos.remove(position);
						noVipDecide();
						notifyDataSetChanged();
						new Thread(new Runnable() {

							@Override
							public void run() {
								FollowingAdapter.this.deletefrends(friendsTableId);
							}
						}).start();

					}

				});
		dialog.setNegativeButton(activity.getString(R.string.excited_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
		dialog.show();
	}

	/**
	 * Only for non-VIP users: noVipCanShow becomes the index of the first status "1" entry, or
	 * stays 0 if there is none. For example, statuses 0, 2, 1, 1 give 2.
	 */
	private void noVipDecide() {
		if (vip == 0) {
			noVipCanShow = 0;
			for (int i = 0; i < frendsInfos.size(); i++) {
				if ("1".equals(frendsInfos.get(i).getAppstatus())) {
					noVipCanShow = i;
					break;
				}
			}
		}

	}

}
