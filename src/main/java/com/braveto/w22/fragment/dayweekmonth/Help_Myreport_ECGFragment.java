/*
 * Inflates the common report help layout and puts the ECG title and text strings into its two text
 * views; the fragment keeps no state, so every recreation shows the same page.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braveto.hekaplus.R;

/**
 * Help page of the ECG report.
 */
public class Help_Myreport_ECGFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain both text view ids used below; a missing one makes findViewById
        // return null and setText throw.
        View view = inflater.inflate(R.layout.fragment_help_myreport_own, container, false);
        ((TextView) view.findViewById(R.id.tv_help_myreport_title)).setText(R.string.help_myreport_ecg_title_own2);
        ((TextView) view.findViewById(R.id.tv_help_myreport_text)).setText(R.string.help_myreport_ecg_text_own2);
        return view;
    }
}
