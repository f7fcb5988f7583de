/*
 * Shows a dialog with no title bar that fills two text lines according to which module opened it,
 * and offers a cancel button and a button that opens the online store. The caller must put one of
 * the FLAG_PAGE_* values under FLAG_PAGE_KEY in the fragment arguments. onCreateDialog builds the
 * dialog, binds its views and then fills the text from that value, and onClick handles both
 * buttons.
 */
package com.braveto.w22.fragment.vip;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.braveto.hekaplus.R;

/**
 * 标志vip弹框
 * 
 */

public class FlagTrailVipDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Key for the int in the fragment arguments that selects the text; the values 1 to 3 below are
     * the ones getData recognises.
     */
    public static final String FLAG_PAGE_KEY = "FLAG_PAGE";// 标识是哪个模块

    public static final int FLAG_PAGE_WECARE = 1;
    public static final int FLAG_PAGE_SOS = 2;
    public static final int FLAG_PAGE_GUARDIAN = 3;


    private TextView tv_flag_trail_content1;// text1
    private TextView tv_flag_trail_content3;// text3
    private TextView tv_ok_flag_vip;
    private TextView tv_cancel_flag_vip;
    private Dialog dialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        // requestFeature has to run before setContentView, because Android throws once the content
        // has been set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_flag_trail_vip);

        // initView must follow setContentView because it looks its views up in the dialog's
        // content, and getData must follow initView because it writes into those views.
        initView();

        getData();

        return dialog;
    }

    private void getData() {
        // getArguments() must be non-null. If the key is absent, getInt returns 0, which matches
        // no case, so the layout's own text stays; for example, passing 2 shows the two SOS
        // strings.
        int flagPage = getArguments().getInt(FLAG_PAGE_KEY);
        switch (flagPage) {
            case FLAG_PAGE_WECARE:
                // we-care
                tv_flag_trail_content1.setText(getString(R.string.flag_trail_vip_content2_wecare));
                tv_flag_trail_content3.setText(getString(R.string.flag_trail_vip_content4_wecare));
                break;
            case FLAG_PAGE_SOS:
                // SOS
                tv_flag_trail_content1.setText(getString(R.string.flag_trail_vip_content2_sos));
                tv_flag_trail_content3.setText(getString(R.string.flag_trail_vip_content4_sos));
                break;
            case FLAG_PAGE_GUARDIAN:
                // guardian
                tv_flag_trail_content1.setText(getString(R.string.flag_trail_vip_content2_guardian));
                tv_flag_trail_content3.setText(getString(R.string.flag_trail_vip_content4_guardian));
                break;
        }
    }

    private void initView() {
        tv_flag_trail_content1 = (TextView) dialog.findViewById(R.id.tv_flag_trail_content1);
        tv_flag_trail_content3 = (TextView) dialog.findViewById(R.id.tv_flag_trail_content3);
        tv_ok_flag_vip = (TextView) dialog.findViewById(R.id.tv_ok_flag_vip);
        tv_ok_flag_vip.setOnClickListener(this);
        tv_cancel_flag_vip = (TextView) dialog.findViewById(R.id.tv_cancel_flag_vip);
        tv_cancel_flag_vip.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel_flag_vip:
                // Cancel dismisses the Dialog object built in onCreateDialog directly.
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case R.id.tv_ok_flag_vip:
                // 打开在线商店
                Uri uri = Uri.parse("https://my.store.example/store");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
        }
    }
}
