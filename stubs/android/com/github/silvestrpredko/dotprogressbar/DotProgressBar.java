// Stand-in for DotProgressBar: a plain view for layouts; it draws nothing.
package com.github.silvestrpredko.dotprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DotProgressBar extends View {

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
