/*
 * Text view drawn in the shared light typeface from MyApplication; the XML constructor also adds
 * one extra pixel of line spacing.
 */
package com.braveto.w22.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.braveto.helolx.MyApplication;

public class Light extends TextView {
	public Light(Context context) {
		super(context);
		setTypeface(MyApplication.sLight);
	}

	public Light(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(MyApplication.sLight);
		setLineSpacing(1, 1);
	}
}
