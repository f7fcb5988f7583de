/*
 * Shows a modal star-rating dialog and reports the chosen rating to the fragment that opened it,
 * calling that fragment's onActivityResult with request code 10001. onCreateDialog builds the
 * dialog, and initView wires a live star-count label and the confirm and cancel clicks. Confirm
 * sends the rating as a float extra with RESULT_OK; cancel sends RESULT_CANCELED with the host
 * activity's intent. Both then dismiss the dialog, and a target fragment must be set before either
 * button is pressed.
 */
package com.braveto.w22.fragment.sos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;

import com.braveto.hekaplus.R;

/*星级评分*/
public class RateStarDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Built in onCreateDialog; initView looks views up through it, so it must run after
     * setContentView.
     */
    private Dialog dialog;
    private TextView tv_rate_star_num, tv_rate_star_confirm, tv_rate_star_cancel;
    private AppCompatRatingBar rating;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        /* 去掉Dialog顶部的title */
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Outside taps don't close the dialog, so a choice comes from its buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_rate_star);
        initView();
        return dialog;
    }

    private void initView() {
        tv_rate_star_num = (TextView) dialog.findViewById(R.id.tv_rate_star_num);
        tv_rate_star_confirm = (TextView) dialog.findViewById(R.id.tv_rate_star_confirm);
        tv_rate_star_cancel = (TextView) dialog.findViewById(R.id.tv_rate_star_cancel);

        rating = (AppCompatRatingBar) dialog.findViewById(R.id.rating);
        rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // Shows the float as is: half-star steps show e.g. "3.5" followed by the stars
                // label.
                tv_rate_star_num.setText(v + " " + getResources().getString(R.string.rate_stars));
            }
        });
        tv_rate_star_confirm.setOnClickListener(this);
        tv_rate_star_cancel.setOnClickListener(this);
    }

    public void onClick(View v) {
        Intent data;
        switch (v.getId()) {
            case R.id.tv_rate_star_confirm:
                //点击确定按钮，将选定的值回传给目标fragment
                data = new Intent();
                // Stored as a float extra, so the receiver must read it with getFloatExtra under
                // this key.
                data.putExtra("RATE_STAR_ONACTIVITY_RESULT", rating.getRating());
                // Called directly instead of through the framework, so getTargetFragment must be
                // non-null here.
                getTargetFragment().onActivityResult(10001, Activity.RESULT_OK, data);
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case R.id.tv_rate_star_cancel:
                //点击取消按钮，不传递值
                data = getActivity().getIntent();
                getTargetFragment().onActivityResult(10001, Activity.RESULT_CANCELED, data);
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
        }
    }
}
