/*
 * Hands out one cached Fragment per layout id from a lazily created shared factory, building each
 * on first request by switching on the id.
 */
package com.braveto.w22.utils;

import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.braveto.hekaplus.R;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.fragment.sos.FragmentGuardians;
import com.braveto.w22.fragment.wecare.WeCareMainFragment;

public class FragmentFactory {
    private static FragmentFactory factory;
    SparseArray<Fragment> sparseArray = new SparseArray<Fragment>();

    public static FragmentFactory getFragmentFactory() {
        if (factory == null) {
            factory = new FragmentFactory();
        }
        return factory;
    }

    public Fragment getFragment(int id) {
        Fragment f = null;
        // A cached fragment is returned as is, so repeated calls with one id share the same
        // object.
        if (sparseArray.get(id) != null)
            return sparseArray.get(id);
        switch (id) {
            // The measure and db ids both build NewMainContentFramgment, but each id caches its
            // own separate instance.
            case R.id.main_content_measure: {
                f = new NewMainContentFramgment();
            }
            break;
            case R.id.main_content_db: {
                f = new NewMainContentFramgment();
            }
            break;
            case R.id.main_content_wrcare: {
                f = new WeCareMainFragment();
            }
            break;
            case R.id.main_content_guardian: {
                f = new FragmentGuardians();
            }
            break;
        }
        // For an id not in the switch, null is stored; a later lookup reads null and runs the
        // switch again.
        sparseArray.put(id, f);
        return f;

    }
}
