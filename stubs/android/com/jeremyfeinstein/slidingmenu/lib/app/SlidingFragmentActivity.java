// Stand-in for SlidingMenu's SlidingFragmentActivity: a FragmentActivity whose behind view lives hidden in its content root.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;
    private View behindView;

    /**
     * Inflates the layout into the activity's content root (after setContentView), replacing the
     * behind view of an earlier call, so its views (e.g. a fragment container) can be found.
     */
    public void setBehindContentView(int layoutResID) {
        ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
        if (behindView != null && behindView.getParent() instanceof ViewGroup) {
            ((ViewGroup) behindView.getParent()).removeView(behindView);
        }
        behindView = getLayoutInflater().inflate(layoutResID, root, false);
        behindView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Taps on the shown menu must not reach the content underneath.
        behindView.setClickable(true);
        root.addView(behindView);
        getSlidingMenu().setMenu(behindView);
    }

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu();
        }
        return slidingMenu;
    }

    public void toggle() {
        getSlidingMenu().toggle();
    }
}
