/*
 * Inflates the fragment_help_myreport_uv layout into the given container without attaching it, and
 * holds no other state or behavior.
 */
package com.braveto.w22.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braveto.hekaplus.R;

public class Help_Myreport_UVFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_help_myreport_uv, container, false);
        return rootView;
    }
}
