/*
 * Lays out every row at full height instead of scrolling, so the list can sit inside a scroll
 * view.
 */
package com.braveto.w22.fragment.wgn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class RegisterWGN_ListView extends ListView{
    public RegisterWGN_ListView(Context context, AttributeSet attrs,int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public RegisterWGN_ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegisterWGN_ListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 展开全部高度，便于嵌套在滚动视图中
        int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE>>2 is the largest size a MeasureSpec can hold, so AT_MOST gives the
        // ListView room to measure all of its rows.
        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
