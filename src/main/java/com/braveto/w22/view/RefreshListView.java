/*
 * Tracks a pull through mState: DONE, then PULL or RELEASE while the finger drags down from the
 * top, REFRESHING after a release past mHeaderHeight, and DONE again only through
 * onRefreshComplete. The pull is applied as extra top padding, and dispatchDraw writes the status
 * text into that gap. Load-more starts from onScrollStateChanged and shows the footer's content.
 * The view is its own scroll listener and forwards the calls to the owner's; while refreshing or
 * loading more, neither a new pull nor another load-more can start.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braveto.hekaplus.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ListView with pull-down refresh and load-more at the end. Pulling the list down from its top
 * past the header height and letting go calls onRefresh; coming to rest at the last row calls
 * onLoadMore. Either state lasts until the owner calls onRefreshComplete.
 * <p>
 * The pull header is drawn in the top padding rather than added as a header view, so adapter
 * positions in item clicks stay those of the owner's adapter. The load-more footer is not
 * selectable, so it never reaches item click listeners.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;
    /** Finger distance per pixel the header opens, so the pull feels damped. */
    private static final float PULL_RATIO = 2.0f;

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private OnRefreshListener mRefreshListener;
    private OnScrollListener mScrollListener;
    private int mState;
    private boolean mLoadingMore;
    private boolean mPulling;
    /**
     * Finger y the pull is measured from; -1 while no pull can start in this gesture.
     */
    private float mStartY;
    /**
     * How far the header is open, in px, added to the top padding.
     */
    private int mPull;
    private int mHeaderHeight;
    /**
     * Top padding from the layout, captured before any pull padding is added.
     */
    private int mBasePaddingTop;
    private Paint mTextPaint;
    private Paint mSmallTextPaint;
    /**
     * null until the first successful refresh; until then the header shows a single line.
     */
    private String mLastUpdated;
    private View mFooterContent;

    public RefreshListView(Context context) {
        super(context);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mState = STATE_DONE;
        mStartY = -1;
        mBasePaddingTop = getPaddingTop();
        // 60 dp is both the pull needed to reach RELEASE and the gap kept open while refreshing.
        mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.GRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        mSmallTextPaint = new Paint(mTextPaint);
        mSmallTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));

        // The footer keeps a slot at the end of the list; it has no height while its content is gone.
        LinearLayout footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        int padding = mHeaderHeight / 5;
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView text = new TextView(context);
        text.setText(R.string.refresh_list_loading_own2);
        text.setPadding(padding, 0, 0, 0);
        content.addView(text);
        content.setVisibility(View.GONE);
        footer.addView(content);
        mFooterContent = content;
        // Added in the constructor, so the footer is in place before the owner sets an adapter.
        addFooterView(footer, null, false);

        // super is called because this class's own setOnScrollListener stores the owner's listener
        // instead.
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    /**
     * Ends a refresh or load-more. success true after a refresh updates the "updated at" time shown
     * in the header.
     */
    public void onRefreshComplete(boolean success) {
        // Only a successful refresh updates the time; finishing a load-more leaves it.
        if (mState == STATE_REFRESHING && success) {
            mLastUpdated = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        }
        mState = STATE_DONE;
        setPull(0);
        mLoadingMore = false;
        mFooterContent.setVisibility(View.GONE);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
        // Fires once the list comes to rest with its last position, the footer slot, on screen and
        // at least one real row; e.g. 10 rows plus the footer give a count of 11 and need last
        // visible position 10. mLoadingMore then blocks repeats until onRefreshComplete.
        if (scrollState == SCROLL_STATE_IDLE && mRefreshListener != null && !mLoadingMore
                && mState == STATE_DONE && getAdapter() != null
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() == getCount() - 1) {
            mLoadingMore = true;
            mFooterContent.setVisibility(View.VISIBLE);
            // Scrolls to the footer so its loading row, just made visible, comes into view.
            setSelection(getCount() - 1);
            mRefreshListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private boolean isAtTop() {
        // At the top means the first row is unscrolled; an empty list also counts.
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPulling = false;
                // The anchor is set only when nothing is in progress and the list is already at
                // its top.
                mStartY = (mState == STATE_DONE && !mLoadingMore && isAtTop()) ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState == STATE_REFRESHING || mLoadingMore) {
                    break;
                }
                // A gesture that began lower can still pull once it has scrolled the list back to
                // the top.
                if (mStartY < 0 && isAtTop()) {
                    mStartY = ev.getY();
                }
                if (mStartY >= 0) {
                    // Damped: e.g. 150 px of finger travel opens 75 px; with a 60 dp header at 2
                    // px per dp, RELEASE needs 240 px of travel.
                    int pull = (int) ((ev.getY() - mStartY) / PULL_RATIO);
                    if (pull > 0) {
                        if (!mPulling) {
                            // The list itself must not treat this gesture as a press or long press.
                            mPulling = true;
                            // Sends the list a cancel so it drops the press it started on the
                            // down.
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.onTouchEvent(cancel);
                            cancel.recycle();
                        }
                        mState = pull >= mHeaderHeight ? STATE_RELEASE : STATE_PULL;
                        setPull(pull);
                        // Consumed so the list doesn't scroll its rows while the header opens.
                        return true;
                    } else if (mPulling) {
                        mState = STATE_DONE;
                        setPull(0);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mStartY = -1;
                if (mPulling) {
                    mPulling = false;
                    if (mState == STATE_RELEASE && mRefreshListener != null) {
                        mState = STATE_REFRESHING;
                        // The header stays open at its full height while the owner refreshes.
                        setPull(mHeaderHeight);
                        mRefreshListener.onRefresh();
                    } else {
                        // A release short of the threshold, or with no listener, closes the
                        // header.
                        mState = STATE_DONE;
                        setPull(0);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setPull(int pull) {
        // The state text can change without the pull changing, e.g. a release exactly at the
        // header height turns RELEASE into REFRESHING, so a redraw is still needed.
        if (mPull == pull) {
            invalidate();
            return;
        }
        mPull = pull;
        // The added padding pushes the rows down and leaves the gap the header text is drawn in.
        setPadding(getPaddingLeft(), mBasePaddingTop + pull, getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mPull <= 0) {
            return;
        }
        int textRes;
        if (mState == STATE_REFRESHING) {
            textRes = R.string.refresh_list_refreshing_own2;
        } else if (mState == STATE_RELEASE) {
            textRes = R.string.refresh_list_release_own2;
        } else {
            textRes = R.string.refresh_list_pull_own2;
        }
        float centerX = getWidth() / 2f;
        // Text is centred in the open gap, below the layout's own top padding.
        float centerY = mBasePaddingTop + mPull / 2f;
        if (mLastUpdated == null) {
            canvas.drawText(getResources().getString(textRes), centerX,
                    centerY - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
        } else {
            // With a time shown, the status line's baseline sits just above the centre and the
            // smaller time line's top at the centre.
            canvas.drawText(getResources().getString(textRes), centerX, centerY - mTextPaint.descent(), mTextPaint);
            canvas.drawText(getResources().getString(R.string.refresh_list_updated_own2, mLastUpdated),
                    centerX, centerY - mSmallTextPaint.ascent(), mSmallTextPaint);
        }
    }
}
