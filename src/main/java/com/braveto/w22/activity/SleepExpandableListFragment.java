/*
 * Fragment form of the weekly sleep list: it inflates the same layout as the activity, registers
 * itself as the click listener for both back controls and the list, and fills sample rows and
 * headers. No data is loaded from the network and no adapter is attached, so onCreateView only
 * prepares views and in-memory collections. Each click handler returns false or does nothing, so
 * the views keep their default behaviour.
 */
package com.braveto.w22.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.braveto.hekaplus.R;
import com.braveto.w22.fragment.NewSleepData;
import com.braveto.w22.fragment.NewSleepDataHeader;
import com.braveto.w22.fragment.SleepExpandListAdapter;

import java.util.LinkedHashMap;
import java.util.Vector;

public class SleepExpandableListFragment extends Fragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, View.OnClickListener {

    private AppCompatTextView txt_backBtn;
    private ImageView measure_help_back;
    private SleepExpandListAdapter expandableListAdapter;
    private Vector<String> wakesleep = new Vector<String>();
    private Vector<String> deepsleep = new Vector<String>();
    private Vector<String> lightsleep = new Vector<String>();
    private Vector<NewSleepData> list = new Vector<NewSleepData>();
    private Vector<NewSleepDataHeader> listHeaderTitle = new Vector<NewSleepDataHeader>();
    private LinkedHashMap<NewSleepDataHeader, Vector<NewSleepData>> map = new LinkedHashMap<NewSleepDataHeader, Vector<NewSleepData>>();
    private ExpandableListView expandableListView;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null parent with attachToRoot false returns the inflated view unattached; the fragment
        // manager attaches what onCreateView returns.
        View view = inflater.inflate(R.layout.fragment_sleepexpandable, null, false);
        txt_backBtn = (AppCompatTextView) view.findViewById(R.id.txt_back2);
        measure_help_back = (ImageView) view.findViewById(R.id.img_back);
        txt_backBtn.setOnClickListener(this);
        measure_help_back.setOnClickListener(this);
        expandableListView = (ExpandableListView) view.findViewById(R.id.sleepexpandableList);
        expandableListView.setOnGroupClickListener(this);
        expandableListView.setOnChildClickListener(this);

        // One object is refilled on each of the 11 passes and keeps the i = 10 values, e.g. "Jan
        // 10- Jan 12" and "9Hr 20Min"; it is added to list once.
        NewSleepData newSleepData = new NewSleepData();

        for (int i = 0; i <= 10; i++) {
            newSleepData.setDate("Jan " + i + "- Jan " + (i + 2));
            newSleepData.setTime1("4 : " + i + "pm");
            newSleepData.setTime2("6 : " + i + "pm");
            newSleepData.setDuration("9Hr 20Min");
            wakesleep.add("3" + i);

        }
        list.add(newSleepData);

        // The same header object is added on all 4 passes, so listHeaderTitle holds four
        // references to it with the i = 3 text.
        NewSleepDataHeader sleepDataHeader = new NewSleepDataHeader();
        for (int i = 0; i <= 3; i++) {
            sleepDataHeader.setWeekSelectionDate(i + "st April 2018 - " + (i + 7) + "th April 2018");
            sleepDataHeader.setWeekAvgTime(i + "h " + (i + 26) + "m");

            listHeaderTitle.add(sleepDataHeader);
        }

            // All three puts use that single header as key, so map ends with one entry that points
            // to list.
            map.put(listHeaderTitle.get(0), list);
            map.put(listHeaderTitle.get(1), list);
            map.put(listHeaderTitle.get(2), list);


        return view;
    }


    /**
     * The back controls route here, and no action is taken.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
        return false;
    }


}
