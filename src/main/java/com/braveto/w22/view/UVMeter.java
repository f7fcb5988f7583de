/*
 * Shows a five-label UV scale from an inflated layout and places a pointer image on it for a given
 * level. LayoutMeasure reports the layout's size through onDim. setLevel refuses to place a
 * pointer until a positive width has arrived, then picks one of nine half-slot positions from the
 * level. getLabel maps a level to a text band independently.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.utils.AppUtil;
import com.braveto.w22.utils.FontHelper;

public class UVMeter extends LinearLayout implements LayoutMeasure.IDimListener {

    LayoutMeasure layoutMeasure;
    RelativeLayout scale_layout;
    ImageView scale_view;
    int width, height;

    public UVMeter(Context context) {
        super(context);
        initialize(context);

    }

    public UVMeter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);

    }

    public UVMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);

    }

    public void initialize(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.uv_scale_layout, this, true);

        FontHelper.setViewFont(MyApplication.sLight,this,R.id.t1,R.id.t2,R.id.t3,R.id.t4,R.id.t5);

        scale_layout = (RelativeLayout) (findViewById(R.id.scale_layout));
        layoutMeasure = (LayoutMeasure) (findViewById(R.id.layout_measure));
        scale_view = (ImageView) (findViewById(R.id.scale_view));
        // Registers for size callbacks; width stays 0 until onDim runs, so setLevel returns false
        // before then.
        layoutMeasure.register(this);
    }

    @Override
    public void onDim(int h, int w) {
        height = h;
        width = w;

    }

    public boolean setLevel(float leve) {
        if (width <= 0)
            return false;
        float dw = 0f;
        // Five equal slots; width is an int, so the division truncates before conversion, and dl
        // is half a slot.
        dw = (width / 5);
        float dl = dw / 2f;
        int slot_no = slot_no(leve);
        int ydp = 45;
        int y = AppUtil.dptopxl(ydp, MyApplication.getInstance());
        ImageView imageView = new ImageView(getContext());
        imageView.setBackground(null);
        imageView.setImageResource(R.drawable.measurement_meter_point);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Pointer x is slot_no half-slots minus 24 px: width 1000 gives dl 100, so level 2.0 (slot
        // 3) sits at 276. The height is scale_view's measured height plus 30, and each call adds a
        // new ImageView to scale_layout.
        layoutParams.leftMargin = (int) ((slot_no * dl) - 24);
        layoutParams.topMargin = 0;
        layoutParams.height = scale_view.getMeasuredHeight() + 30;
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageView.setLayoutParams(layoutParams);
        imageView.setPadding(0, 0, 10, 0);
        scale_layout.addView(imageView);
        return true;
    }

    /**
     * Only exact matches count, in half steps from 1.0 to 4.5, which map to 1 to 8; any other
     * level, such as 5.0 or 2.2, gives 9.
     */
    private int slot_no(float leve) {
        if (leve == 1.0f)
            return 1;
        if (leve == 1.5)
            return 2;
        if (leve == 2.0f)
            return 3;
        if (leve == 2.5f)
            return 4;
        if (leve == 3.0f)
            return 5;
        if (leve == 3.5f)
            return 6;
        if (leve == 4.0f)
            return 7;
        if (leve == 4.5f)
            return 8;
        return 9;
    }

    /**
     * Upper bounds are inclusive: 1.5 is Low, 2.0 Normal, 3.5 Little High, 4.5 High, and anything
     * above 4.5 Very High.
     */
    public String getLabel(float level) {
        if (level <= 1.5)
            return "Low";
        else if (level <= 2.5)
            return "Normal";
        else if (level <= 3.5) {
            return "Little High";
        } else if (level <= 4.5) {
            return "High";
        } else {
            return "Very High";
        }
    }

}
