/*
 * Shows short or long toasts with a custom layout: a default layout, or a report layout for the
 * Myreport variants. Every overload ends in showToast or showMyReportToast. Both reuse a single
 * static Toast: each call inflates a new view, sets the text, gravity, offset and duration on the
 * shared Toast and shows it, so a new message replaces the view of the one before.
 */
package com.braveto.w22.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.braveto.hekaplus.R;

public class PopToast
{
	/**
	 * Shared by every call; it is created on first use and never cleared.
	 */
	private static Toast mToast;
	private synchronized static  Toast getmToast() {
		return mToast;
	}

	private static void setmToast(Toast mToast) {
		PopToast.mToast = mToast;
	}

	public static void popLongToast(Context context, String text, int gravity, int x,
								int y) {
		showToast(context, text, gravity, x, y, Toast.LENGTH_LONG);
	}

	public static void popLongToast(Context context, String text, int gravity) {
		popLongToast(context, text, gravity, 0, 0);
	}

	/**
	 * Defaults to centered with no offset, as does the matching short overload.
	 */
	public static void popLongToast(Context context, String text) {
		popLongToast(context, text, Gravity.CENTER);
	}

	public static void popShortToast(Context context, String text, int gravity, int x,
								 int y) {
		showToast(context, text, gravity, x, y, Toast.LENGTH_SHORT);
	}

	public static void popShortToast(Context context, String text, int gravity) {
		popShortToast(context, text, gravity, 0, 0);
	}

	public static void popShortToast(Context context, String text) {
		popShortToast(context, text, Gravity.CENTER);
	}

    public static void popMyreportShortToast(Context context, String text) {
        showMyReportToast(context, text, Gravity.CENTER, 0, 0,Toast.LENGTH_SHORT);
    }

    public static void popMyreportLongToast(Context context, String text) {
        showMyReportToast(context,text,Gravity.CENTER,0,0,Toast.LENGTH_LONG);
    }
	private static void showToast(Context context, String text, int gravity, int x,
							  int y, int duration) {
		// Created lazily on first use, and the shared Toast is built with the application context
		// of the context passed first.
		if (getmToast() == null) {
			setmToast(new Toast(context.getApplicationContext()));
		}
		// get layout
		ViewGroup parentLayout = new ViewGroup(context) {
			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
			}
		};
		View layout = LayoutInflater.from(context).inflate(R.layout.toast_layout,
				parentLayout, false);
		// set text
		TextView textView = (TextView) layout.findViewById(R.id.text_view);
		textView.setText(text);
		// set params
		mToast.setView(layout);
		mToast.setGravity(gravity, x, y);
		mToast.setDuration(duration);
		mToast.show();
	}
	/**
	 * Same steps as showToast with the report layout, which must also contain a TextView with id
	 * text_view.
	 */
	private static void showMyReportToast(Context context, String text, int gravity, int x,
									  int y, int duration) {
		if (getmToast() == null) {
			setmToast(new Toast(context.getApplicationContext()));
		}
		// get layout
		ViewGroup parentLayout = new ViewGroup(context) {
			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
			}
		};
		View layout = LayoutInflater.from(context).inflate(R.layout.my_report_toast_layout,
				parentLayout, false);
		// set text
		TextView textView = (TextView) layout.findViewById(R.id.text_view);
		textView.setText(text);
		// set params
		mToast.setView(layout);
		mToast.setGravity(gravity, x, y);
		mToast.setDuration(duration);
		mToast.show();
	}
}
