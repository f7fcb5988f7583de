/*
 * Pins a header view over the top of an expandable list and keeps it in step with the group whose
 * rows are at the top. The view is its own scroll and group-click listener. Each scroll and each
 * layout pass turns the first visible flat position into a group and child, asks the adapter for
 * the header state, and moves the header, which dispatchDraw then paints over the rows.
 * mHeaderViewVisible, set only by configureHeaderView, also decides whether onTouchEvent treats a
 * tap as a header click. Nothing is pinned until both setHeaderView and an IphoneTreeHeaderAdapter
 * adapter are set.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that keeps the header of the group at the top of the list pinned while the
 * group's children scroll under it; the next group row pushes it up and out. Tapping the pinned
 * header expands or collapses its group. The adapter decides the header's state and content
 * through IphoneTreeHeaderAdapter.
 */
public class IphoneTreeView extends ExpandableListView implements AbsListView.OnScrollListener,
        ExpandableListView.OnGroupClickListener {

    /**
     * Header states returned by getTreeHeaderState: 0 gone, 1 visible, 2 being pushed up by the
     * next group.
     */
    public interface IphoneTreeHeaderAdapter {
        /**
         * @param childPosition -1 when the row at the top is the group row itself
         */
        int getTreeHeaderState(int groupPosition, int childPosition);

        /**
         * Fills in the header for the given row; alpha is 255 when pinned and falls towards 0 as
         * the next group pushes the header out.
         */
        void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

        /**
         * status 1: the group was expanded from the header, 0: collapsed.
         */
        void onHeadViewClick(int groupPosition, int status);

        int getHeadViewClickStatus(int groupPosition);
    }

    private static final int TREE_HEADER_GONE = 0;
    private static final int TREE_HEADER_VISIBLE = 1;
    private static final int TREE_HEADER_PUSHED_UP = 2;
    private static final int MAX_ALPHA = 255;

    /**
     * The list's adapter when it implements IphoneTreeHeaderAdapter, otherwise null, which keeps
     * the header hidden.
     */
    private IphoneTreeHeaderAdapter mAdapter;
    private View mHeaderView;
    /**
     * Read by dispatchDraw and onTouchEvent, so a hidden header neither draws nor takes taps.
     */
    private boolean mHeaderViewVisible;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;
    private float mDownX;
    private float mDownY;

    public IphoneTreeView(Context context) {
        super(context);
        registerListeners();
    }

    public IphoneTreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerListeners();
    }

    public IphoneTreeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        registerListeners();
    }

    private void registerListeners() {
        // AbsListView keeps one scroll listener and ExpandableListView one group-click listener,
        // so an owner setting its own would replace this view and the header would stop following
        // scrolls or group taps.
        setOnScrollListener(this);
        setOnGroupClickListener(this);
    }

    /**
     * The view drawn pinned at the top; the adapter fills it in configureTreeHeader.
     */
    public void setHeaderView(View view) {
        mHeaderView = view;
        if (mHeaderView != null) {
            // measureChild in onMeasure reads the child's layout params, so the header gets
            // list-style params here: full width, its own height.
            mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    /**
     * Records status (1 expanded, 0 collapsed) as the header-click status of the group now at the
     * top of the list, for a group the owner expanded or collapsed itself.
     */
    public void setGroupClickStatus(int status) {
        if (mAdapter == null) {
            return;
        }
        // A flat position on a list header or footer view unpacks to group -1, which is skipped.
        int groupPosition = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
        if (groupPosition >= 0) {
            mAdapter.onHeadViewClick(groupPosition, status);
        }
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter instanceof IphoneTreeHeaderAdapter ? (IphoneTreeHeaderAdapter) adapter : null;
    }

    /**
     * Keeps the header-click status in step when a group row itself is tapped.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (mAdapter != null) {
            // This runs before the list toggles the group, so an expanded group is reported as 0
            // because the tap is about to collapse it.
            mAdapter.onHeadViewClick(groupPosition, isGroupExpanded(groupPosition) ? 0 : 1);
        }
        // false lets ExpandableListView go on to expand or collapse the group itself.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mHeaderViewVisible && mHeaderView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    // A down inside the visible part of the header is consumed, so the row under
                    // it starts no press; getBottom shrinks while the header is pushed up.
                    if (mDownX <= mHeaderViewWidth && mDownY <= mHeaderView.getBottom()) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    float x = ev.getX();
                    float y = ev.getY();
                    float offsetX = Math.abs(x - mDownX);
                    float offsetY = Math.abs(y - mDownY);
                    // A click needs the lift inside the header too, and the finger must have moved
                    // at most the header's width across and its height down; e.g. with a 120 px
                    // header, a down at y 50 and a lift at y 110 counts.
                    if (x <= mHeaderViewWidth && y <= mHeaderView.getBottom()
                            && offsetX <= mHeaderViewWidth && offsetY <= mHeaderViewHeight) {
                        headerViewClick();
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void headerViewClick() {
        long packedPosition = getExpandableListPosition(getFirstVisiblePosition());
        int groupPosition = getPackedPositionGroup(packedPosition);
        if (groupPosition < 0) {
            return;
        }
        // The adapter hears the new state after the group has changed: 0 after collapsing, 1 after
        // expanding.
        if (isGroupExpanded(groupPosition)) {
            collapseGroup(groupPosition);
            if (mAdapter != null) {
                mAdapter.onHeadViewClick(groupPosition, 0);
            }
        } else {
            expandGroup(groupPosition);
            if (mAdapter != null) {
                mAdapter.onHeadViewClick(groupPosition, 1);
            }
        }
        // Brings the group row to the top, so after collapsing from a header pinned over children
        // the list is not left scrolled past rows that have gone.
        setSelectedGroup(groupPosition);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // Measured with the list's own specs, so the header takes the list's width.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout passes redo the header as well, so it also follows changes made without a scroll,
        // such as the first layout or an expand or collapse.
        long packedPosition = getExpandableListPosition(getFirstVisiblePosition());
        int groupPos = getPackedPositionGroup(packedPosition);
        int childPos = getPackedPositionChild(packedPosition);
        if (mHeaderView != null && mAdapter != null && groupPos >= 0) {
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            configureHeaderView(groupPos, childPos);
        }
    }

    /**
     * Lays the header out for the row now at the top: hidden, pinned, or shifted up (and faded)
     * as much as the next group row overlaps it.
     */
    private void configureHeaderView(int groupPosition, int childPosition) {
        if (mHeaderView == null || mAdapter == null || getExpandableListAdapter() == null
                || getExpandableListAdapter().getGroupCount() == 0) {
            mHeaderViewVisible = false;
            return;
        }
        int state = mAdapter.getTreeHeaderState(groupPosition, childPosition);
        switch (state) {
            case TREE_HEADER_GONE:
                mHeaderViewVisible = false;
                break;
            case TREE_HEADER_VISIBLE:
                mAdapter.configureTreeHeader(mHeaderView, groupPosition, childPosition, MAX_ALPHA);
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mHeaderViewVisible = true;
                break;
            case TREE_HEADER_PUSHED_UP:
                View firstView = getChildAt(0);
                if (firstView == null) {
                    mHeaderViewVisible = false;
                    break;
                }
                // The header follows the bottom of the top row on screen: once that bottom rises
                // above the header's height, the header moves up by the difference and fades in
                // proportion.
                int bottom = firstView.getBottom();
                int headerHeight = mHeaderView.getHeight();
                int y;
                int alpha;
                if (bottom < headerHeight) {
                    y = bottom - headerHeight;
                    // E.g. a 100 px header over a row ending at 40 px gives y -60 and alpha 255 *
                    // 40 / 100 = 102; a row ending at 100 px or lower leaves it in place and
                    // opaque.
                    alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
                } else {
                    y = 0;
                    alpha = MAX_ALPHA;
                }
                mAdapter.configureTreeHeader(mHeaderView, groupPosition, childPosition, alpha);
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                }
                mHeaderViewVisible = true;
                break;
            default:
                mHeaderViewVisible = false;
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible && mHeaderView != null) {
            // Drawn after the rows so it sits on top of them.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // firstVisibleItem counts list header views; a position that maps to no group leaves the
        // header as it was.
        long packedPosition = getExpandableListPosition(firstVisibleItem);
        int groupPos = getPackedPositionGroup(packedPosition);
        int childPos = getPackedPositionChild(packedPosition);
        if (groupPos >= 0) {
            configureHeaderView(groupPos, childPos);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
