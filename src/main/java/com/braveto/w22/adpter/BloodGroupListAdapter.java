/*
 * Lists blood-group strings in a ListView, one row per string. Each row inflates
 * item_userinfo_bloodgroup once and caches its TextView in a ViewHolder stored as the view's tag.
 */
package com.braveto.w22.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braveto.hekaplus.R;

import java.util.List;

public class BloodGroupListAdapter extends BaseAdapter {
    private Context context;
    private List<String> bloodGroupList;

    public BloodGroupListAdapter(Context context, List<String> bloodGroupList) {
        this.context = context;
        this.bloodGroupList = bloodGroupList;
    }

    @Override
    public int getCount() {
        return bloodGroupList.size();
    }

    @Override
    public Object getItem(int i) {
        return bloodGroupList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids are not tied to the strings themselves.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A null view means there is no row to recycle, so only then is the layout inflated and
        // the holder built; otherwise the holder is read back from the tag set here.
        if (view == null) {
            view = View.inflate(context, R.layout.item_userinfo_bloodgroup, null);
            holder = new ViewHolder();
            view.setTag(holder);
            holder.tv_bloodGroup = (TextView) view.findViewById(R.id.tv_item_bloodGroup);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.tv_bloodGroup.setText(bloodGroupList.get(i));
        return view;
    }

    class ViewHolder {

        TextView tv_bloodGroup;
    }

}
