/*
 * AppCompatTextView drawn in the shared regular typeface from MyApplication; the XML constructor
 * also adds one extra pixel of line spacing at normal multiplier.
 */
package com.braveto.w22.font;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.braveto.helolx.MyApplication;

public class RegularAppCompact extends AppCompatTextView {

	public RegularAppCompact(Context context) {
		super(context);
		setTypeface(MyApplication.sRegular);
	}

	public RegularAppCompact(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(MyApplication.sRegular);
		setLineSpacing(1, 1);
	}
}
