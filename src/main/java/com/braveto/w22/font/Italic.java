/*
 * Text view drawn in the shared italic typeface from MyApplication; the XML constructor also adds
 * one extra pixel of line spacing.
 */
package com.braveto.w22.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.braveto.helolx.MyApplication;

public class Italic extends TextView {
	public Italic(Context context) {
		super(context);
		setTypeface(MyApplication.sItalic);
	}

	public Italic(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(MyApplication.sItalic);
		setLineSpacing(1, 1);
	}
}
