package com.braveto.w22.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * Builds styled text for TextViews. start and end are character offsets into the text, end
 * exclusive; they are clipped to the text's length.
 */
public class TextViewUtil {

    public static SpannableStringBuilder changeColorForText(String text, int start, int end, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int[] range = clip(text, start, end);
        builder.setSpan(new ForegroundColorSpan(color), range[0], range[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * style is a Typeface style: Typeface.BOLD (1), ITALIC (2) or BOLD_ITALIC (3).
     */
    public static SpannableStringBuilder changeTypefaceForText(String text, int start, int end, int style) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int[] range = clip(text, start, end);
        builder.setSpan(new StyleSpan(style), range[0], range[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * The three parts joined in order, the middle one in bold: the VIP notices put what the user
     * gets by upgrading there.
     */
    public static SpannableStringBuilder setSOS_SpanString(Context context, String first, String middle, String last) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(first);
        int start = builder.length();
        builder.append(middle);
        builder.setSpan(new StyleSpan(Typeface.BOLD), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(last);
        return builder;
    }

    private static int[] clip(String text, int start, int end) {
        int length = text.length();
        int s = Math.max(0, Math.min(start, length));
        int e = Math.max(s, Math.min(end, length));
        return new int[]{s, e};
    }
}
