/*
 * AppCompatTextView drawn in the shared italic typeface from MyApplication; the XML constructor
 * also adds one extra pixel of line spacing at normal multiplier.
 */
package com.braveto.w22.font;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.braveto.helolx.MyApplication;

public class ItalicAppCompact extends AppCompatTextView {

	public ItalicAppCompact(Context context) {
		super(context);
		setTypeface(MyApplication.sItalic);
	}

	public ItalicAppCompact(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(MyApplication.sItalic);
		setLineSpacing(1, 1);
	}
}
