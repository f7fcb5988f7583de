/*
 * AppCompatTextView drawn in the shared light typeface from MyApplication; the XML constructor
 * also adds one extra pixel of line spacing at normal multiplier.
 */
package com.braveto.w22.font;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.braveto.helolx.MyApplication;

public class LightAppCompact extends AppCompatTextView {

	public LightAppCompact(Context context) {
		super(context);
		setTypeface(MyApplication.sLight);
	}

	public LightAppCompact(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(MyApplication.sLight);
		setLineSpacing(1, 1);
	}
}
