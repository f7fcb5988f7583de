/*
 * Draws a wheel from three values: the copied item list, the selected index and mMoveLen, the
 * offset of every item from its resting row. A drag adds the finger's movement to mMoveLen, and
 * followFinger turns each whole row of it into a step of the selected index, keeping the offset
 * within half a row. On release settle animates the offset back to 0, and only an animation that
 * ends without being cancelled reports the item; a new touch cancels it, so a wheel caught
 * mid-settle reports nothing until the next release.
 */
package com.braveto.w22.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items. The selected item sits in the middle at the largest size; the
 * others shrink and fade towards the edges. Dragging moves the items one row at a time; on
 * release the wheel settles on the nearest item and reports it through onSelectListener.
 * <p>
 * Rows are ROW_HEIGHT_SP high; the view shows as many as its height holds (five when its height
 * is wrap_content).
 */
public class PickerView extends View {

    public interface onSelectListener {
        void onSelect(String text);
    }

    private static final float MAX_TEXT_SIZE_SP = 20;
    private static final float MIN_TEXT_SIZE_SP = 12;
    private static final float ROW_HEIGHT_SP = 40;
    private static final int DEFAULT_ROWS = 5;
    private static final int MAX_ALPHA = 255;
    private static final int MIN_ALPHA = 80;
    private static final long SETTLE_DURATION_MS = 150;

    /**
     * Owned copy filled by setData, so later changes to the caller's list don't reach the wheel.
     */
    private final List<String> mDataList = new ArrayList<String>();
    /**
     * Kept within the list by setData and followFinger; 0 when the list is empty.
     */
    private int mCurrentSelected;
    private float mMaxTextSize;
    private float mMinTextSize;
    private float mRowHeight;
    /** How far the items are drawn below their resting place, in px. */
    private float mMoveLen;
    private float mLastDownY;
    private Paint mPaint;
    private ValueAnimator mSettleAnimator;
    private onSelectListener mSelectListener;

    public PickerView(Context context) {
        super(context);
        init();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // In sp, so text and rows follow the user's font scale.
        mMaxTextSize = sp(MAX_TEXT_SIZE_SP);
        mMinTextSize = sp(MIN_TEXT_SIZE_SP);
        mRowHeight = sp(ROW_HEIGHT_SP);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.BLACK);
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    /**
     * selected is clipped to the list, so -1 (an indexOf miss) selects the first item.
     */
    public void setData(List<String> datas, int selected) {
        mDataList.clear();
        if (datas != null) {
            mDataList.addAll(datas);
        }
        // E.g. three items with selected 5 select the last, index 2.
        mCurrentSelected = mDataList.isEmpty() ? 0 : Math.max(0, Math.min(selected, mDataList.size() - 1));
        // setData reports nothing; the listener hears only of selections made by dragging.
        mMoveLen = 0;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is five rows unless the layout fixes it, and at most the space offered.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (mRowHeight * DEFAULT_ROWS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDataList.isEmpty()) {
            return;
        }
        float center = getHeight() / 2f;
        drawItem(canvas, mDataList.get(mCurrentSelected), center + mMoveLen);
        // Neighbours are drawn in pairs outwards until neither side has an item within half a row
        // of the view. E.g. height 400 px, rows 80 px, no offset: rows at 120/280 and 40/360 are
        // drawn, while those three rows away at -40 and 440 fail the strict tests, so five items
        // show.
        for (int i = 1; ; i++) {
            boolean drawn = false;
            float above = center + mMoveLen - i * mRowHeight;
            if (mCurrentSelected - i >= 0 && above > -mRowHeight / 2) {
                drawItem(canvas, mDataList.get(mCurrentSelected - i), above);
                drawn = true;
            }
            float below = center + mMoveLen + i * mRowHeight;
            if (mCurrentSelected + i < mDataList.size() && below < getHeight() + mRowHeight / 2) {
                drawItem(canvas, mDataList.get(mCurrentSelected + i), below);
                drawn = true;
            }
            if (!drawn) {
                break;
            }
        }
    }

    /**
     * Size and opacity fall off with the distance from the centre line.
     */
    private void drawItem(Canvas canvas, String text, float y) {
        float half = getHeight() / 2f;
        // scale is 1 on the centre line and 0 half the height away; e.g. half 200 px and y 280
        // give 0.6, text 12 + 8 × 0.36 ≈ 14.9 sp and alpha 80 + 175 × 0.6 = 185.
        float scale = half <= 0 ? 0 : Math.max(0, 1 - Math.abs(y - half) / half);
        mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale * scale);
        mPaint.setAlpha((int) (MIN_ALPHA + (MAX_ALPHA - MIN_ALPHA) * scale));
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // ascent is negative, so this baseline centres the glyphs on y.
        canvas.drawText(text, getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mSettleAnimator != null) {
                    // Cancelling sets the listener's cancelled flag, so the interrupted settle
                    // reports nothing and mMoveLen stays where the wheel was caught.
                    mSettleAnimator.cancel();
                }
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mLastDownY = event.getY();
                // Claiming the down is what brings the move and up events here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only the change since the last event is added, so the offset builds up over the
                // gesture.
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                followFinger();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Moves the selection by whole rows while the drag is more than half a row away from rest;
     * at either end of the list the drag stops at half a row.
     */
    private void followFinger() {
        float half = mRowHeight / 2;
        // Dragging down brings earlier items in; e.g. with 80 px rows, offset 100 becomes 20 with
        // the previous item selected. At the first item the offset stops at 40.
        while (mMoveLen > half) {
            if (mCurrentSelected > 0) {
                mCurrentSelected--;
                mMoveLen -= mRowHeight;
            } else {
                mMoveLen = half;
                break;
            }
        }
        while (mMoveLen < -half) {
            if (mCurrentSelected < mDataList.size() - 1) {
                mCurrentSelected++;
                mMoveLen += mRowHeight;
            } else {
                mMoveLen = -half;
                break;
            }
        }
    }

    private void settle() {
        // Starts from wherever the drag left the offset, at most half a row away.
        mSettleAnimator = ValueAnimator.ofFloat(mMoveLen, 0);
        mSettleAnimator.setDuration(SETTLE_DURATION_MS);
        mSettleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mMoveLen = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mSettleAnimator.addListener(new AnimatorListenerAdapter() {
            // One flag per settle, since each release builds a new animator.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    // Set to exactly 0 so the chosen item rests on the centre line.
                    mMoveLen = 0;
                    invalidate();
                    performSelect();
                }
            }
        });
        mSettleAnimator.start();
    }

    private void performSelect() {
        if (mSelectListener != null && !mDataList.isEmpty()) {
            mSelectListener.onSelect(mDataList.get(mCurrentSelected));
        }
    }
}
