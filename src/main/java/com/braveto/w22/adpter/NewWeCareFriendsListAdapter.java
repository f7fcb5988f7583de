/*
 * Shows a list of FriendsQueryByPhone.FriendsOne records, with a gender icon, a name and a phone
 * number on each row, read directly from the list passed to the constructor. getView reuses
 * recycled rows through a ViewHolder stored in the view's tag.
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
import com.braveto.w22.constant.FriendsQueryByPhone;

import java.util.List;

public class NewWeCareFriendsListAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private List<FriendsQueryByPhone.FriendsOne> friendsOneList;

    public NewWeCareFriendsListAdapter(Context context,List<FriendsQueryByPhone.FriendsOne> friendsOneList) {
        this.friendsOneList = friendsOneList;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return friendsOneList.size();
    }

    @Override
    public Object getItem(int position) {
        return friendsOneList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        System.out.println("viewHolder = ");
        // Only a fresh row is inflated and has its views looked up. A recycled row gets its holder
        // back from the tag, so the binding code below must set every field again.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_friendslist_by_phone_lv,null);
            viewHolder.sex = (ImageView) convertView.findViewById(R.id.iv_addnewfriends_friendicon_sex);
            viewHolder.name = (TextView) convertView.findViewById(R.id.item_newfriend_name);
            viewHolder.remark = (TextView) convertView.findViewById(R.id.item_newfriend_remark);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Only the exact value "m" shows the male icon; null or any other value falls through to
        // the female icon.
        if("m".equals(friendsOneList.get(position).getSex())){
            viewHolder.sex.setBackgroundResource(R.drawable.icon_wecare_male);
        }else{
            viewHolder.sex.setBackgroundResource(R.drawable.icon_wecare_female);
        }
        viewHolder.name.setText(friendsOneList.get(position).getName());
        // The remark view displays the friend's phone number.
        viewHolder.remark.setText(friendsOneList.get(position).getPhoneNumber());
        return convertView;
    }

    class ViewHolder{
        ImageView sex;
        TextView name;
        TextView remark;
    }
}
