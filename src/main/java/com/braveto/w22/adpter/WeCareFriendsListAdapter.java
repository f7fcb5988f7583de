/*
 * Binds a list of FriendsQuery.FriendsInfo entries to rows that show a sex icon, the friend's name
 * and an online or offline icon. getCount, getItem and getView all read the list given to the
 * two-argument constructor. Row views are reused through a ViewHolder kept in each row's tag.
 */
package com.braveto.w22.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.constant.FriendsQuery;

import java.util.List;

public class WeCareFriendsListAdapter extends BaseAdapter {
    private List<FriendsQuery.FriendsInfo> friendsInfoList;

    private LayoutInflater mLayoutInflater;

    public WeCareFriendsListAdapter(Context context, List<FriendsQuery.FriendsInfo> friendsInfoList) {
        this.friendsInfoList = friendsInfoList;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public WeCareFriendsListAdapter() {
        super();
    }
    @Override
    public int getCount() {
        return friendsInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return friendsInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        System.out.println("viewHolder = ");
        // A new row looks up its three views once and stores them in its tag. A recycled row gets
        // that holder back instead.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_friendslist_lv, null);
            viewHolder.sex = (ImageView) convertView.findViewById(R.id.iv_friendicon_sex);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_friendlist_name);
            viewHolder.whetherOnline = (ImageView) convertView.findViewById(R.id.iv_friendicon_online);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only the exact lowercase string "m" picks the male icon. Any other value, null included,
        // shows the female icon, and calling equals on the literal keeps a null sex from throwing.
        if ("m".equals(friendsInfoList.get(position).getSex())) {
            viewHolder.sex.setBackgroundResource(R.drawable.icon_wecare_male);
        } else {
            viewHolder.sex.setBackgroundResource(R.drawable.icon_wecare_female);
        }
        viewHolder.name.setText(friendsInfoList.get(position).getName());

       // The online icon appears only for the string "2". Every other value, null included, shows
       // the offline icon.
       if ("2".equals(friendsInfoList.get(position).getOnlin())) {
            viewHolder.whetherOnline.setBackgroundResource(R.drawable.icon_wecare_online);
        } else {
            viewHolder.whetherOnline.setBackgroundResource(R.drawable.icon_wecare_offline);
        }

        return convertView;
    }


    /**
     * View cache for one inflated row.
     */
    class ViewHolder {
        ImageView sex;
        TextView name;
        ImageView whetherOnline;
    }

}
