/*
 * Backs a notification list with an in-memory ArrayList that callers fill through add, addAll,
 * remove and clear. None of these methods notify the list view, so callers must refresh it
 * themselves. Each row shows the item's drawable and an HTML line made of its content followed by
 * its time-ago text in grey. Each row's close button gets the shared public listener and carries
 * its row position as a tag.
 */
package com.braveto.w22.adpter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.utils.NotificationModel;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    ArrayList<NotificationModel> list;
    /**
     * Handed to a row's close button when that row's ViewHolder is created, so it must be assigned
     * before rows are first built.
     */
    public View.OnClickListener listener;
    private String font_color;

    public NotificationAdapter(Activity activity) {
        inflater = activity.getLayoutInflater();
        list = new ArrayList<NotificationModel>();
        // Color.GRAY masked to RGB gives "#888888", so this opens a grey font span for the time
        // text.
        font_color = "<font color=\"" + colorTohex(Color.GRAY) + "\">";
    }

    public void remove(int p) {
        list.remove(p);

    }

    public void clear() {
        list.clear();
    }

    public void add(NotificationModel notification) {
        list.add(notification);
    }

    public void addAll(ArrayList<NotificationModel> notifications) {
        list.addAll(notifications);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public NotificationModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        NotificationModel list_mode = getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.notification_item, parent,
                    false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TextView tv_content = viewHolder.content;
        TextView tv_cross = viewHolder.cross;
        ImageView iv_photo = viewHolder.imageView;

        // Set again on every bind because recycled rows change position; the click listener can
        // read it back to learn which row was tapped.
        tv_cross.setTag(position);

        iv_photo.setImageDrawable(list_mode.drawable);
        tv_content.setText(Html.fromHtml(list_mode.content + " " + font_color
                + list_mode.time_ago + "</font>" + "</small>"));
        return convertView;
    }

    class ViewHolder {
        TextView content, cross;
        ImageView imageView;

        public ViewHolder(View convertView) {
            content = (TextView) convertView.findViewById(R.id.content);
            cross = (TextView) convertView.findViewById(R.id.cross);
            imageView = (ImageView) convertView
                    .findViewById(R.id.notification_photo);
            cross.setOnClickListener(listener);
        }
    }

    /**
     * Drops the alpha byte and prints the remaining 24 bits as six uppercase hex digits after a
     * "#".
     */
    public static String colorTohex(int color) {

        String colorHEX = String.format("#%06X", (0xFFFFFF & color));

        return colorHEX;
    }
}
