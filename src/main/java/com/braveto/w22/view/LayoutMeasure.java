/*
 * Extends LinearLayout so each measure pass stores the spec sizes, not the measured size, and
 * hands them, height first, to the one registered IDimListener.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 测量LinearLayout的高、宽
 */
public class LayoutMeasure extends LinearLayout {
    int height;
    int width;
    IDimListener listener;

    public LayoutMeasure(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutMeasure(Context context) {
        super(context);
    }

    /**
     * Calls back at once with the stored size, which is 0, 0 before the first measure pass; a new
     * listener replaces the old one, and null stops callbacks.
     */
    public void register(IDimListener listener){
        this.listener = listener;
        if(this.listener != null){
            this.listener.onDim(height, width) ;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mw = MeasureSpec.getSize(widthMeasureSpec);
        int mh = MeasureSpec.getSize(heightMeasureSpec);
        width = mw;
        height = mh;
        if(this.listener != null){
            this.listener.onDim(mh, mw);
        }

    }



    public interface IDimListener{
        void onDim(int height, int width);
    }
}
