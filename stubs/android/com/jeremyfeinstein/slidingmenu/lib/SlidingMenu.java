// Stand-in for SlidingMenu's SlidingMenu: keeps the menu open or closed and shows or hides the behind view to match.
package com.jeremyfeinstein.slidingmenu.lib;

import android.graphics.drawable.Drawable;
import android.view.View;

/** Shadow, offsets, fading, touch modes and sliding are ignored; there is no swipe gesture. */
public class SlidingMenu {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private View menu;
    private boolean menuShowing;

    /** The behind view; it is visible only while the menu shows. */
    public void setMenu(View menu) {
        this.menu = menu;
        updateMenuView();
    }

    public void setMode(int mode) {
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setShadowDrawable(Drawable d) {
    }

    public void setBehindOffsetRes(int resId) {
    }

    public void setFadeDegree(float f) {
    }

    public void setBehindScrollScale(float f) {
    }

    public void setTouchModeAbove(int i) {
    }

    public void setSlidingEnabled(boolean b) {
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        menuShowing = true;
        updateMenuView();
    }

    public void showContent() {
        menuShowing = false;
        updateMenuView();
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    private void updateMenuView() {
        if (menu == null) {
            return;
        }
        menu.setVisibility(menuShowing ? View.VISIBLE : View.GONE);
        if (menuShowing) {
            menu.bringToFront();
        }
    }
}
