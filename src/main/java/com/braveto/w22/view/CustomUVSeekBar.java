/*
 * Builds a horizontal SeekBar with a row of UV level names under it and adds both to a parent
 * LinearLayout. The constructor keeps the context, the number of steps and the label color.
 * addSeekBar creates the bar, and the other methods act on it through getSeekBar. Called before
 * addSeekBar, getSeekBar makes a SeekBar that belongs to no layout. The labels come from the
 * five-entry uvRange array, so maxCount must be at most 5.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braveto.hekaplus.R;

public class CustomUVSeekBar {

    private int maxCount;
    private Context mContext;
    private SeekBar mSeekBar;
    private LinearLayout mSeekLin;

    /**
     * After addSeekBar this holds the last label created, so invokeUvRange rewrites that label
     * only.
     */
    private TextView textView;
    private int textColor;
    private static final String[] uvRange = new String[]{"Low", "Moderate", "High", "Very High", "Extreme"};

    public CustomUVSeekBar(Context context, int maxCount, int themeColor) {
        mContext = context;
        this.maxCount = maxCount;
        this.textColor = themeColor;
    }


    public void addSeekBar(LinearLayout parent) {
        // Because the parameter is already a LinearLayout, this check fails only for null, which
        // logs an error and adds nothing.
        if (parent instanceof LinearLayout) {
            parent.setOrientation(LinearLayout.VERTICAL);
            mSeekBar = new SeekBar(mContext);
            mSeekBar.setThumbOffset(10);
            // Progress runs from 0 to maxCount - 1, one step per label; with 5 labels it is 0 to
            // 4.
            mSeekBar.setMax(maxCount - 1);
            mSeekBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.uv_progress_drawable));
            mSeekLin = new LinearLayout(mContext);
            mSeekLin.setOrientation(LinearLayout.HORIZONTAL);
            mSeekLin.setPadding(10, 0, 10, 0);
            LinearLayout.LayoutParams seekLinParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The margins are raw pixels, not dp.
            seekLinParams.setMargins(35, 10, 35, 0);
            mSeekLin.setLayoutParams(seekLinParams);
            // The labels are filled in before the row is attached, and the bar is added before the
            // row so that the labels appear beneath it.
            addLabelsBelowSeekBar();
            parent.addView(mSeekBar);
            parent.addView(mSeekLin);
        } else {
            Log.e("CustomUVSeekBar", " Parent is not a LinearLayout");
            return;
        }
    }

    private void addLabelsBelowSeekBar() {
        for (int i = 0; i < maxCount; i++) {
            textView = new TextView(mContext);
            textView.setText(uvRange[i]);
            textView.setTextColor(textColor);
            textView.setGravity(Gravity.LEFT);
            mSeekLin.addView(textView);
            // Every label except the last gets weight 1, so the spare width goes into the gaps and
            // the last label sits at the right edge.
            textView.setLayoutParams(getLayoutParams(i == maxCount - 1 ? 0 : 1));
        }
    }

    public void invokeUvRange(int ordinal) {
        // ordinal must be between 0 and 4 to index uvRange.
        textView.setText(uvRange[ordinal]);
    }

    public void setSeekbarItem(int progress) {
        // progress is expected to lie between 0 and maxCount - 1, matching the max set in
        // addSeekBar.
        getSeekBar().setProgress(progress);
    }

    LinearLayout.LayoutParams getLayoutParams(float weight) {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener seekBarChangeListener) {
        getSeekBar().setOnSeekBarChangeListener(seekBarChangeListener);
    }

    public void setSeekBarOnTouchListener(View.OnTouchListener seekBarOnTouchListener) {
        getSeekBar().setOnTouchListener(seekBarOnTouchListener);
    }

    public void diableSeekBarOnTouchListener() {
        // The listener consumes every touch by returning true, so the SeekBar's own handling never
        // runs and the user can't drag it.
        getSeekBar().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private SeekBar getSeekBar() {
        if (mSeekBar == null) {
            mSeekBar = new SeekBar(mContext);
        }
        return mSeekBar;
    }

    public TextView getTextView() {
        if (textView == null) {
            textView = new TextView(mContext);
        }
        return textView;
    }
}
