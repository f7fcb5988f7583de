/*
 * Dialog shown for an SOS event, displaying a notice with the user's name and the current time,
 * plus map links to the given coordinates. onCreate removes the title and sets the layout, then
 * looks up the views before filling them, because initData writes into fields that initView sets.
 * A click on the OK button is passed on unchanged to the listener the caller supplied.
 */
package com.braveto.w22.adpter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.braveto.hekaplus.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PopSosDialog extends Dialog implements View.OnClickListener {
    private TextView tv_title_sos;
    private TextView tv_username_sos;
    private TextView tv_position_sos;
    private TextView tv_username_sos2;
    private TextView tv_position_sos2;
    private TextView tv_ok_sos;
    private Context context;
    private String userName;
    private String lng, lat;
    private OnSosMessageDialogListener listener;

    public PopSosDialog(Context context, String userName, String lng, String lat, OnSosMessageDialogListener listener) {
        super(context);
        this.context = context;
        this.userName = userName;
        this.lng = lng;
        this.lat = lat;
        this.listener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the framework rejects window features requested
        // after the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_sos_message);
        initView();
        initData();
    }

    /**
     * The time is taken when the dialog is created and formatted in the device's default locale.
     */
    private void initData() {
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String time = sdf.format(d);
        String message_email = userName + " " + context.getResources().getString(R.string.sos_sms_activate) + " " + time + " "
                + context.getResources().getString(R.string.sos_sms_location) + " ";
        String sos_new_email_warn1 = context.getResources().getString(R.string.sos_new_email_warn1);
        // Each link's query is the coordinate pair in latitude,longitude order. The second text
        // repeats the same two messages using the China map domains.
        String SOS_sms = context.getResources().getString(R.string.sos_message_mainactivity_popwindow1) +
                "\n" + "http://www.google.com/maps?q=loc:" + lat + "," + lng + "\n\n" + context.getResources().getString(R.string.sos_message_mainactivity_popwindow2) + "\n"
                + "http://maps.google.com/maps?q=loc:" + lat + "," + lng;
        String SOS_sms_cn = context.getResources().getString(R.string.sos_message_mainactivity_popwindow1) +
                "\n" + "http://www.google.cn/maps?q=loc:" + lat + "," + lng + "\n\n" + context.getResources().getString(R.string.sos_message_mainactivity_popwindow2) + "\n"
                + "http://maps.google.cn/maps?q=loc:" + lat + "," + lng;
        tv_username_sos.setText(message_email);
        tv_position_sos.setText(SOS_sms);
        tv_username_sos2.setText(sos_new_email_warn1);
        tv_position_sos2.setText(SOS_sms_cn);

    }

    private void initView() {
        tv_title_sos = (TextView) this.findViewById(R.id.tv_title_sos);
        tv_username_sos = (TextView) this.findViewById(R.id.tv_username_sos);
        tv_position_sos = (TextView) this.findViewById(R.id.tv_position_sos);
        tv_username_sos2 = (TextView) this.findViewById(R.id.tv_username_sos2);
        tv_position_sos2 = (TextView) this.findViewById(R.id.tv_position_sos2);
        tv_ok_sos = (TextView) this.findViewById(R.id.tv_ok_sos);
        tv_ok_sos.setOnClickListener(this);
    }

    /**
     * Forwards every click to the caller's listener; in this dialog only the OK view is wired to
     * it. The dialog does not dismiss itself here.
     */
    @Override
    public void onClick(View v) {
        listener.onClick(v);
    }

    public interface OnSosMessageDialogListener {
        void onClick(View v);
    }
}
