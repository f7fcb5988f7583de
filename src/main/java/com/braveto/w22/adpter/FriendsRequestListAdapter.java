/*
 * Lists incoming friend requests, each with an accept button and a reject button. Two lists run in
 * parallel by index: friendsInfoList supplies the sex icon and name, and friendRelationShipList
 * supplies the two ids sent with each answer. Accepting posts response "1" and closes the host
 * activity when statusCode is 1. Rejecting posts "0" and, when statusCode is 200004, removes the
 * entry at that position from both lists and refreshes the rows. Both requests are made directly
 * inside the click handlers.
 */
package com.braveto.w22.adpter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.constant.FriendRelationShip;
import com.braveto.w22.constant.FriendsQuery.FriendsInfo;
import com.braveto.w22.net.HttpUrlRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsRequestListAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater mLayoutInflater;
	/**
	 * Kept from the constructor but not read by the code below.
	 */
	private ListView mListView;

	private List<FriendsInfo> friendsInfoList;
	/**
	 * Must stay the same length and order as friendsInfoList, since both are read and removed at
	 * the same position.
	 */
	private List<FriendRelationShip> friendRelationShipList;

	public FriendsRequestListAdapter(List<FriendsInfo> friendsInfoList,
			List<FriendRelationShip> friendRelationShipList, Context context,
			ListView mListView) {
		this.friendsInfoList = friendsInfoList;
		this.friendRelationShipList = friendRelationShipList;
		this.mLayoutInflater = LayoutInflater.from(context);
		// The context is cast to Activity, so passing any other kind of Context throws
		// ClassCastException here.
		activity = (Activity) context;
		this.mListView = mListView;
	}

	/**
	 * Return the size of data list
	 * */
	@Override
	public int getCount() {
		return friendsInfoList.size();
	}

	/**
	 * Get item from data source
	 */
	@Override
	public Object getItem(int position) {
		return friendsInfoList.get(position);
	}

	/**
	 * Get item ID from data source
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Show display, use getView to get View object
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Get Item layout
			convertView = mLayoutInflater.inflate(
					R.layout.item_friends_requestlist_lv, null);

			// cache View object to holder
			holder.sex = (ImageView) convertView
					.findViewById(R.id.iv_friend_requesticon_sex);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_friendrequest_name);
			holder.agree = (TextView) convertView
					.findViewById(R.id.tv_friend_requesticon_agree);
			holder.refuse = (TextView) convertView
					.findViewById(R.id.tv_friend_requesticon_disagree);

			// Use setTag save convertView
			convertView.setTag(holder);

		} else {
			// Use getTag achieve convertView
			holder = (ViewHolder) convertView.getTag();
		}

		// Initialize holder
		if ("m".equals(friendsInfoList.get(position).getSex())) {
			holder.sex.setBackgroundResource(R.drawable.icon_wecare_request_male);
		} else {
			holder.sex.setBackgroundResource(R.drawable.icon_wecare_request_female);
		}
		holder.name.setText(friendsInfoList.get(position).getName());

		holder.agree.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The ids are read from the relationship entry at the same position as the
				// displayed friend.
				String id1 = friendRelationShipList.get(position)
						.getWhoWantMeId();
				String id2 = friendRelationShipList.get(position)
						.getRelationId();
				String addFriendsResponse = HttpUrlRequest.getInstance()
						.addFriendsResponse(activity, String.valueOf(id1),
								String.valueOf(id2), "1",
								"addfriend.do");
				Log.i("addFriendsResponse", "agree:" + addFriendsResponse);
				
				// Starting at 0 means a reply that fails to parse or lacks statusCode matches
				// neither success code, so nothing changes.
				Integer status = 0;
				try {
					JSONObject jsonObject = new JSONObject(addFriendsResponse);
					status = jsonObject.getInt("statusCode");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Refresh User Interface
				if (status.equals(1)) {
					activity.finish();//添加完后清空界面，返回上一个界面
					Log.i("\ufffd\ufffd\u04bb\ufffd\ufffdFragment", "");
				}
			}
		});

		holder.refuse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String id1 = friendRelationShipList.get(position)
						.getWhoWantMeId();
				String id2 = friendRelationShipList.get(position)
						.getRelationId();
				String addFriendsResponse = HttpUrlRequest.getInstance()
						.addFriendsResponse(activity, String.valueOf(id1),
								String.valueOf(id2), "0",
								"addfriend.do");
				Log.i("addFriendsResponse", "id1:"+id1+"id2:"+id2);
				Integer status = 0;
				try {
					JSONObject jsonObject = new JSONObject(addFriendsResponse);
					status = jsonObject.getInt("statusCode");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Refresh User Interface
				if (status.equals(200004)) {
					friendsInfoList.remove(position);
					friendRelationShipList.remove(position);
					notifyDataSetChanged();
					
					Log.i("shuaxin", "" + status);
				}

			}
		});

		// Return View
		return convertView;
	}

	/**
	 * Only delegates to BaseAdapter, which redraws the attached ListView.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	// class ViewHoler declare View object
	class ViewHolder {
		ImageView sex;
		TextView name;
		TextView agree;
		TextView refuse;
	}
}
