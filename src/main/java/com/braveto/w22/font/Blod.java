/*
 * Text view drawn in the shared bold typeface from MyApplication; the XML constructor also adds
 * one extra pixel of line spacing.
 */
package com.braveto.w22.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.braveto.helolx.MyApplication;

public class Blod extends TextView {
	public Blod(Context context) {
		super(context);
		setTypeface(MyApplication.sBold);
	}

	public Blod(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(MyApplication.sBold);
		setLineSpacing(1, 1);
	}
}
