/*
 * Shows a glucose scale and places pointer images on it for given levels. initialize inflates the
 * scale layout into this view and sets a font on five labels. It then finds the scale container,
 * the LayoutMeasure child and the scale image, and registers for that child's size callback. onDim
 * stores the reported size, and setLevel places a pointer only once a positive width has arrived,
 * returning false until then.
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

public class GlucoseMeter extends LinearLayout implements LayoutMeasure.IDimListener {
    int height;
    LayoutMeasure layoutMeasure;
    RelativeLayout scale_layout;
    ImageView scale_view;
    int width;

    public GlucoseMeter(Context context) {
        super(context);
        initialize(context);
    }

    public GlucoseMeter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public GlucoseMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public void initialize(Context context) {
        ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.glucose_scale_layout, this, true);
        FontHelper.setViewFont(MyApplication.sLight, this, Integer.valueOf(R.id.t1), Integer.valueOf(R.id.t2), Integer.valueOf(R.id.t3), Integer.valueOf(R.id.t4), Integer.valueOf(R.id.t5));
        this.scale_layout = (RelativeLayout) findViewById(R.id.scale_layout);
        this.layoutMeasure = (LayoutMeasure) findViewById(R.id.layout_measure);
        this.scale_view = (ImageView) findViewById(R.id.scale_view);
        // Without this registration onDim never runs, width stays 0 and every setLevel call
        // returns false.
        this.layoutMeasure.register(this);
    }

    @Override
    public void onDim(int h, int w) {
        this.height = h;
        this.width = w;
    }

    public boolean setLevel(float level) {
    	float slot;
        if (width > 0) {
            // Half of one fifth of the width, so the scale holds ten slots; with width 503 the int
            // division gives 100 and slot is 50.
            slot = ((float) (this.width / 5)) / 2.0f;
            int slotNo = slot_no(level);
            AppUtil.dptopxl(45, MyApplication.getInstance());
            ImageView imageView = new ImageView(getContext());
            imageView.setBackground(null);
            imageView.setImageResource(R.drawable.measurement_meter_point);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // -2 is WRAP_CONTENT for both sides; the height is then replaced by the scale image's
            // measured height plus 30.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
            // Shifts the pointer 24 px left of its slot edge; level 2.0 gives slot 3, so with slot
            // 50 the margin is 3*50-24 = 126.
            lp.leftMargin = ((int) ((((float) slotNo) * slot) - ((float) 24)));
            lp.topMargin = 0;
            lp.height = this.scale_view.getMeasuredHeight() + 30;
            // Rule 15 is CENTER_VERTICAL, centring the pointer vertically in the container.
            lp.addRule(15);
            imageView.setLayoutParams(lp);
            imageView.setPadding(0, 0, 10, 0);
            // Each call adds a new image; pointers placed by earlier calls remain.
            this.scale_layout.addView(imageView);
            return true;
        }
        return false;
    }

    /**
     * Matches only exact half steps from 1 to 4.5, giving slots 1 to 8; anything else, such as
     * 0.5, 1.2 or 5, falls through to slot 9.
     */
    private int slot_no(float level) {
        if(level==1){
        return 1;
        }else if (level==1.5) {
         return 2;
        } else if (level==2) {
        return 3;
        } else if (level==2.5) {
        return 4;
        } else if (level==3) {
        return 5;
        } else if (level==3.5) {
        return 6;
        } else if (level==4) {
        return 7;
        } else if (level==4.5) {
        return 8;
        } else {
        return 9;
       }
    }

    /**
     * Band limits include their upper value: 1.5 is Low, 2.5 Normal, 3.5 Little High, 4.5 High,
     * and 4.6 Very High.
     */
    public String getLabel(float level) {
        if (level <= 1.5d) {
            return "Low";
        }
        if (level <= 2.5d) {
            return "Normal";
        }
        if (level <= 3.5d) {
            return "Little High";
        }
        if (level <= 4.5d) {
            return "High";
        }
        return "Very High";
    }
}
