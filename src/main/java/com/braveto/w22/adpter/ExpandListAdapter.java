/*
 * Shows Group objects as expandable-list headers, each with its own vector of Child entries as
 * rows. Child rows are bound directly from the Child's name, image, time, value and tag, with no
 * per-type rewriting. Group rows show the group's name with a plus or minus end icon that follows
 * the expansion state.
 */
package com.braveto.w22.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.utils.FontHelper;

import java.util.ArrayList;
import java.util.Vector;

public class ExpandListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private Vector<Group> groups;

    public ExpandListAdapter(Context context, Vector<Group> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children come directly from the Group at that position, so both positions must be in
        // range of the current vectors.
        Vector<Child> chList = groups.get(groupPosition).getItems();
        return chList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Positions serve as ids, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final Child child = (Child) getChild(groupPosition, childPosition);
        // Inflates only when there is no recycled row; every view below is set on each bind so a
        // reused row shows none of its old data.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_submenu, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.submenu);
        TextView bp = (TextView) convertView.findViewById(R.id.tvBp);
        TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);
        TextView tvTag = (TextView) convertView.findViewById(R.id.tvTag);
        ImageView imgTime = (ImageView) convertView.findViewById(R.id.img);
        // Applies the shared font setting to three text views by id; tvTag is not among them.
        FontHelper.setViewFont(MyApplication.sRegular, convertView, R.id.submenu, R.id.tvBp, R.id.tvTime);
        tv.setText(child.getName());
        imgTime.setImageResource(child.getImage());
        tvTime.setText((child.getTime()));
        bp.setText(child.getBp());
        tvTag.setText(child.getTag());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Vector<Child> chList = groups.get(groupPosition).getItems();
        return chList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        // getGroup returns the Group as an Object, so it is cast back here to read the name.
        Group group = (Group) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_header_item, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.submenu);

        FontHelper.setViewFont(MyApplication.sRegular, convertView, R.id.submenu);
        tv.setText(group.getName());
        // Minus when expanded and plus when collapsed, set every time because a recycled header
        // row may come from either state.
        if (isExpanded) {
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.leftbar_minus, 0);
        } else {
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.leftbar_plus, 0);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
