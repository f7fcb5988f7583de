/*
 * AppCompatTextView drawn in the shared bold typeface from MyApplication; the XML constructor also
 * adds one extra pixel of line spacing at normal multiplier.
 */
package com.braveto.w22.font;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.braveto.helolx.MyApplication;

public class BoldAppCompact extends AppCompatTextView {
	public BoldAppCompact(Context context) {
		super(context);
		setTypeface(MyApplication.sBold);
	}

	public BoldAppCompact(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(MyApplication.sBold);
		setLineSpacing(1, 1);
	}
}
