/*
 * Callback contract that lets a caller ask its implementer to show a given Fragment.
 */
package com.braveto.w22.activity;

import android.support.v4.app.Fragment;

public interface SwitchCallBack
{
    void toSwitchFrag(Fragment fragment);
}
