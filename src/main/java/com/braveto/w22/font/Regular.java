/*
 * Text view drawn in the shared regular typeface from MyApplication; the XML constructor also adds
 * one extra pixel of line spacing.
 */
package com.braveto.w22.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.braveto.helolx.MyApplication;

public class Regular extends TextView {
	public Regular(Context context) {
		super(context);
		setTypeface(MyApplication.sRegular);
	}

	public Regular(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(MyApplication.sRegular);
		setLineSpacing(1, 1);
	}
}
