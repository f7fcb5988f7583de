package com.braveto.w22.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The We-Care friend page's pinned-header tree: the same view as IphoneTreeView, under the name
 * its layout and adapters use.
 */
public class NewIphoneTreeView extends IphoneTreeView {

    public NewIphoneTreeView(Context context) {
        super(context);
    }

    public NewIphoneTreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewIphoneTreeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
