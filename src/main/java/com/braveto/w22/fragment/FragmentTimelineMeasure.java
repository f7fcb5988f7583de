/*
 * Shows the user's measurements as an expandable list grouped by day, and lets the user start a
 * new measurement from a row of tiles. On view creation, getData queries DBManager for today and
 * the two previous days. It then installs a CustomExpandListAdapter built from the
 * expandableListTitle and expandableListDetail fields. The row click listener reads those same
 * fields by position. parseJson, loadAllToList and addtoList merge JSON measurement arrays, sort
 * them by timestamp and bucket them into at most three days. onClick starts a device measurement
 * and hands a fragment to MainActivity, coordinating through static flags in GlobalData and
 * MainActivity.
 */
package com.braveto.w22.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.activity.ChildMainClickDataActivity;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.adpter.Child;
import com.braveto.w22.adpter.CustomExpandListAdapter;
import com.braveto.w22.adpter.ExpandListAdapter;
import com.braveto.w22.adpter.Group;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.fragment.detail.DetailStepFragment;
import com.braveto.w22.utils.FontHelper;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.UIToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTimelineMeasure extends Fragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, View.OnClickListener {

    /**
     * Keys of the ten measurement arrays that parseJson reads from its input object; getJSONArray
     * throws when any one is absent, which sends parseJson straight to its catch block.
     */
    private static final String HR_LIST = "hrList";
    private static final String OXYGEN_LIST = "oxygenList";
    private static final String BP_LIST = "bpList";
    private static final String STEPS_LIST = "stepsList";
    private static final String FATIGUE_LIST = "fatigueList";
    private static final String MOOD_LIST = "moodList";
    private static final String BR_LIST = "breathList";
    private static final String UV_LIST = "uvList";
    private static final String SLEEP_LIST = "sleepList";
    private static final String ECG_LIST = "ecgList";
    /**
     * Per-entry keys: the type selects the row style in addtoList, the data becomes the displayed
     * value, and the timestamp is read as seconds since the epoch and multiplied by 1000 before a
     * Date is built.
     */
    private static final String MEASURE_TYPE = "measureType";
    private static final String MEASURE_DATA = "measureData";
    private static final String MEASURE_DATE = "measureTimestamp";
    /**
     * Formats applied to every child in addtoList: hour and minute for setTime, the dash-separated
     * day for setDateDay, and the full date and time for setDateFull, which the click listener
     * forwards as measureDate.
     */
    private SimpleDateFormat hourMinuteformat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");

    private LinearLayout layoutBp, layoutHr, layoutUv, layoutOxygen, layoutBr, layoutSteps, layoutEcg, layoutMood;

    private TextView tvBp, tvHr, tvUv, tvOxygen, tvBr, tvSteps, tvEcg, tvMood, tvMeasurement, tvPrevious;

    private ExpandableListView expandableListView;

    private ExpandListAdapter expandListAdapter;
    private DBManager dbManager;
    public static String flag_timeline_measure = "";
    private ProgressDialog pDialog;
    private static final Boolean BACK_STATUS = false;
    private Vector<String> expandableListTitle;
    /**
     * Group titles in display order and the children under each title; the adapter is built from
     * both, and a tapped row is resolved through both, so they must describe the same groups in
     * the same order.
     */
    private LinkedHashMap<String, Vector<Child>> expandableListDetail;
    private CustomExpandListAdapter expandableListAdapter;
    /**
     * Shared accumulator for parseJson: loadAllToList appends to it and returns it, so it has to
     * be recreated before the first append of each parse.
     */
    private List<JSONObject> jsonValues;

    /**
     * Day buckets filled by addtoList, indexed by a day's position among the first three distinct
     * dates: childList1 for index 0, childList2 for 1, childList3 for 2. Being fields, their
     * contents persist between calls on the same fragment instance.
     */
    private Vector<Child> childList1 = new Vector<>();
    private Vector<Child> childList2 = new Vector<>();
    private Vector<Child> childList3 = new Vector<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View basePage = inflater.inflate(R.layout.fragment_timeline, null);
        // The title is set only when the host is MainActivity; any other host gets the view
        // without a title change.
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.setAppTitle(true, getString(R.string.main_activity_pop_name));
            }
        }
        // Created here because getData, reached through prepareListData at the end of this method,
        // queries through it.
        dbManager = new DBManager(getActivity());
        // Lowers every timeline flag each time the view is built; onClick raises only the flag of
        // the tile it opens, right before switchFragment.
        GlobalData.isBpTimeline = false;
        GlobalData.isHrTimeline = false;
        GlobalData.isUvTimeline = false;
        GlobalData.isOxygenTimeline = false;
        GlobalData.isBrTimeline = false;
        GlobalData.isStepTimeline = false;
        GlobalData.isEcgTimeline = false;
        GlobalData.isMfTimeline = false;
        tvBp = basePage.findViewById(R.id.tvBp);
        tvHr = basePage.findViewById(R.id.tvHr);
        tvUv = basePage.findViewById(R.id.tvUv);
        tvOxygen = basePage.findViewById(R.id.tvOxygen);
        tvBr = basePage.findViewById(R.id.tvBr);
        tvSteps = basePage.findViewById(R.id.tvSteps);
        tvEcg = basePage.findViewById(R.id.tvEcg);
        tvMood = basePage.findViewById(R.id.tvMood);
        tvMeasurement = basePage.findViewById(R.id.tvMeasurement);
        tvPrevious = basePage.findViewById(R.id.tvPrevious);

        layoutBp = basePage.findViewById(R.id.layout_bp);
        layoutHr = basePage.findViewById(R.id.layout_hr);
        layoutUv = basePage.findViewById(R.id.layout_uv);
        layoutOxygen = basePage.findViewById(R.id.layout_oxygen);
        layoutBr = basePage.findViewById(R.id.layout_br);
        layoutSteps = basePage.findViewById(R.id.layout_steps);
        layoutEcg = basePage.findViewById(R.id.layout_ecg);
        layoutMood = basePage.findViewById(R.id.layout_mood);

        // All eight tiles share onClick, which dispatches on the view id.
        layoutBp.setOnClickListener(this);
        layoutHr.setOnClickListener(this);
        layoutUv.setOnClickListener(this);
        layoutOxygen.setOnClickListener(this);
        layoutBr.setOnClickListener(this);
        layoutSteps.setOnClickListener(this);
        layoutEcg.setOnClickListener(this);
        layoutMood.setOnClickListener(this);

        FontHelper.setViewFont(MyApplication.sRegular, basePage, R.id.tvBp, R.id.tvHr, R.id.tvUv, R.id.tvOxygen, R.id.tvBr, R.id.tvSteps, R.id.tvEcg, R.id.tvMood, R.id.tvMeasurement, R.id.tvPrevious);
        expandableListView = basePage.findViewById(R.id.expandableList);
        expandableListView.setOnGroupClickListener(this);
        expandableListView.setOnChildClickListener(this);

        // Handles taps on timeline rows. The text of the row's tvTag view picks which extras go to
        // ChildMainClickDataActivity; most types send the group title as date, plus the value, the
        // dash-separated day and the full date-time.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent,
                                        View v, int groupPosition,
                                        int childPosition, long id) {

                TextView tvTag = v.findViewById(R.id.tvTag);
                Intent intent = new Intent(getContext(), ChildMainClickDataActivity.class);
                // The tapped child is found by group title and then child index, which relies on
                // both fields matching the adapter's current groups and children.
                final Child selectedChild = expandableListDetail.get(
                        expandableListTitle.get(groupPosition)).get(
                        childPosition);
                // Tag strings must match the tags the children were built with; a tag with no case
                // starts nothing and falls through to return false.
                switch (tvTag.getText().toString()) {
                    case "bp":
                        intent.putExtra("title", "Blood Pressure");
                        intent.putExtra("date", expandableListTitle.get(groupPosition));
                        intent.putExtra("data", selectedChild.getName());
                        intent.putExtra("dateday", selectedChild.getDateDay());
                        intent.putExtra("measureDate", selectedChild.getDateFull());
                        startActivity(intent);
                        break;
                    case "hr":
                        intent.putExtra("title", "Heart Rate");
                        intent.putExtra("date", expandableListTitle.get(groupPosition));
                        intent.putExtra("data", selectedChild.getName());
                        intent.putExtra("dateday", selectedChild.getDateDay());
                        intent.putExtra("measureDate", selectedChild.getDateFull());
                        startActivity(intent);
                        break;
                    case "ecg":
                        intent.putExtra("title", "ECG");
                        intent.putExtra("date", expandableListTitle.get(groupPosition));
                        intent.putExtra("data", selectedChild.getName());
                        intent.putExtra("dateday", selectedChild.getDateDay());
                        // ECG rows also pass the raw seconds timestamp.
                        intent.putExtra("timeStamp", selectedChild.getTimestamp());
                        intent.putExtra("measureDate", selectedChild.getDateFull());
                        startActivity(intent);
                        break;
                    case "fatigue":
                        intent.putExtra("title", "Fatigue");
                        intent.putExtra("date", expandableListTitle.get(groupPosition));
                        intent.putExtra("data", selectedChild.getName());
                        intent.putExtra("dateday", selectedChild.getDateDay());
                        intent.putExtra("measureDate", selectedChild.getDateFull());
                        startActivity(intent);
                        break;
                    case "mood":
                        intent.putExtra("title", "Mood");
                        intent.putExtra("date", expandableListTitle.get(groupPosition));
                        intent.putExtra("data", selectedChild.getName());
                        intent.putExtra("dateday", selectedChild.getDateDay());
                        intent.putExtra("measureDate", selectedChild.getDateFull());
                        startActivity(intent);
                        break;
                    case "br":
                        intent.putExtra("title", "Breath Rate");
                        intent.putExtra("date", expandableListTitle.get(groupPosition));
                        intent.putExtra("data", selectedChild.getName());
                        intent.putExtra("dateday", selectedChild.getDateDay());
                        intent.putExtra("measureDate", selectedChild.getDateFull());
                        startActivity(intent);
                        break;
                    case "steps":
                        intent.putExtra("title", "Steps");
                        // Steps rows pass the full date-time as date instead of the group title,
                        // and raise GlobalData.isDashboardMeasuremntStep before starting the
                        // activity.
                        intent.putExtra("date", selectedChild.getDateFull());
                        intent.putExtra("data", selectedChild.getName());
                        intent.putExtra("dateday", selectedChild.getDateDay());
                        intent.putExtra("measureDate", selectedChild.getDateFull());
                        GlobalData.isDashboardMeasuremntStep = true;
                        startActivity(intent);
                        break;
                    case "Distance":
                        // A Distance row opens the Steps screen using the child directly above it
                        // in the same group, so all its extras come from that neighbouring row.
                        Child selectedChild1 = expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition - 1);
                        intent.putExtra("title", "Steps");
                        intent.putExtra("date", selectedChild1.getDateFull());
                        intent.putExtra("data", selectedChild1.getName());
                        intent.putExtra("dateday", selectedChild1.getDateDay());
                        intent.putExtra("measureDate", selectedChild1.getDateFull());
                        GlobalData.isDashboardMeasuremntStep = true;
                        startActivity(intent);
                        break;
                    case "sleep":
                        // Sleep passes deep sleep, light sleep and wake-up values instead of the
                        // day and full-date extras.
                        intent.putExtra("title", "Sleep");
                        intent.putExtra("date", expandableListTitle.get(groupPosition));
                        intent.putExtra("data", selectedChild.getName());
                        intent.putExtra("sleepDeep", selectedChild.getDeepSleep());
                        intent.putExtra("sleepLight", selectedChild.getLightSleep());
                        intent.putExtra("wakeUpTime", selectedChild.getWakeUp());
                        startActivity(intent);
                        break;
                    case "uv":

                        // UV opens FragmentUVMeasureNew inside MainActivity rather than starting
                        // an activity, passing the value and HH:mm time as arguments and a back
                        // status of false.
                        Fragment fragment = new FragmentUVMeasureNew();
                        Bundle args = new Bundle();
                        args.putString("KEY", "LEFT_FLAG");
                        args.putString("data", selectedChild.getName());
                        args.putString("time", selectedChild.getTime());
                        GlobalData.isDashboardMeasuremntUv = true;
                        fragment.setArguments(args);
                        switchFragment(fragment, null, false);


                        break;
                    case "oxygen":
                        intent.putExtra("title", "Oxygenation");
                        intent.putExtra("date", expandableListTitle.get(groupPosition));
                        intent.putExtra("data", selectedChild.getName());
                        intent.putExtra("dateday", selectedChild.getDateDay());
                        intent.putExtra("measureDate", selectedChild.getDateFull());
                        startActivity(intent);
                        break;
                }
                // Returning false reports the click as not consumed.
                return false;
            }
        });

        prepareListData();

        return basePage;
    }


    /**
     * Reads the tapped row's tag; every listed case only breaks, so the method returns false for
     * every row.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        TextView tvTag = v.findViewById(R.id.tvTag);
        switch (tvTag.getText().toString()) {
            case "bp":
                break;
            case "hr":
                break;
            case "ecg":
                break;
            case "fatigue":
                break;
            case "mood":
                break;
            case "br":
                break;
            case "uv":
                break;
            case "oxygen":
                break;
            case "sleep":
                break;
        }
        return false;
    }

    /**
     * Single entry point for loading rows; it delegates straight to getData.
     */
    private void prepareListData() {
        getData();
    }

    /**
     * Builds up to three groups for today and the two previous calendar days, newest first,
     * skipping any day whose query returns no rows. All work runs synchronously on the calling
     * thread, so the progress dialog is shown and cancelled within this one call, before the
     * adapter is installed.
     */
    private void getData() {

        pDialog = ProgressDialog.show(getActivity(), "", "Fetching data please wait...", true);
        pDialog.setCancelable(false);

        expandableListDetail = new LinkedHashMap<>();
        expandableListTitle = new Vector<>();

        // postFormater produces the dash-separated day passed to querybyDate; newDateFormat
        // produces the weekday, day, month and year title shown to the user and used as the map
        // key.
        SimpleDateFormat postFormater = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat newDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy");

        Calendar cal = Calendar.getInstance();
        Date dateInFormat = cal.getTime();
        String newDateStr = postFormater.format(dateInFormat);
        Vector<Child> child = dbManager.querybyDate(GlobalData.USER_ID + " ", newDateStr);
        // An empty result adds neither a title nor a map entry, so group positions only count days
        // that have rows.
        if (child.size() != 0) {
            String finalFormat = newDateFormat.format(dateInFormat);
            expandableListTitle.add(finalFormat);
            expandableListDetail.put(finalFormat, child);
        }

        // Calendar.add steps back one day and rolls month and year boundaries, so this query
        // targets yesterday even on the first day of a month.
        cal.add(Calendar.DATE, -1);
        dateInFormat = cal.getTime();
        newDateStr = postFormater.format(dateInFormat);
        child = dbManager.querybyDate(GlobalData.USER_ID + " ", newDateStr);
        if (child.size() != 0) {
            String finalFormat = newDateFormat.format(dateInFormat);

            expandableListTitle.add(finalFormat);
            expandableListDetail.put(finalFormat, child);
        }

        // Third and last day; older days are never queried on this path.
        cal.add(Calendar.DATE, -1);
        dateInFormat = cal.getTime();
        newDateStr = postFormater.format(dateInFormat);
        child = dbManager.querybyDate(GlobalData.USER_ID + " ", newDateStr);
        if (child.size() != 0) {
            String finalFormat = newDateFormat.format(dateInFormat);
            expandableListTitle.add(finalFormat);
            expandableListDetail.put(finalFormat, child);
        }
        pDialog.cancel();
        // A new adapter is built from the freshly assigned fields, keeping the click listener's
        // lookups in step with what is shown.
        expandableListAdapter = new CustomExpandListAdapter(getActivity(), expandableListTitle, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);

    }

    /**
     * Rebuilds the list from a JSON object holding ten measurement arrays. Returns 0 when all ten
     * are empty, leaving the current list untouched. Otherwise it merges every entry into
     * jsonValues, sorts them ascending by timestamp, groups them with addtoList, installs a new
     * adapter and returns 1. Any exception, including a missing array key, is logged and still
     * yields 1.
     */
    private int parseJson(JSONObject jsonObject) {
        try {

            JSONArray hrObject, oxygenObject, steepObject, bpObject, stepsObject, fatigueObject, moodObject, brObject, uvObject, ecgObject;

            hrObject = jsonObject.getJSONArray(HR_LIST);
            oxygenObject = jsonObject.getJSONArray(OXYGEN_LIST);
            bpObject = jsonObject.getJSONArray(BP_LIST);
            stepsObject = jsonObject.getJSONArray(STEPS_LIST);
            fatigueObject = jsonObject.getJSONArray(FATIGUE_LIST);
            moodObject = jsonObject.getJSONArray(MOOD_LIST);
            brObject = jsonObject.getJSONArray(BR_LIST);
            uvObject = jsonObject.getJSONArray(UV_LIST);
            steepObject = jsonObject.getJSONArray(SLEEP_LIST);
            ecgObject = jsonObject.getJSONArray(ECG_LIST);

            if (hrObject.length() == 0 && oxygenObject.length() == 0 && bpObject.length() == 0 && stepsObject.length() == 0 && fatigueObject.length() == 0 && moodObject.length() == 0 && brObject.length() == 0 && uvObject.length() == 0 && steepObject.length() == 0 && ecgObject.length() == 0) {
                return 0;
            }

            // Must be a fresh list before the loadAllToList calls, since each of them appends to
            // this field.
            jsonValues = new ArrayList<>();

            loadAllToList(hrObject);
            loadAllToList(oxygenObject);
            loadAllToList(bpObject);
            loadAllToList(stepsObject);
            loadAllToList(fatigueObject);
            loadAllToList(moodObject);
            loadAllToList(brObject);
            loadAllToList(uvObject);
            loadAllToList(steepObject);
            // Each call appends to and returns the same jsonValues list, so this last result holds
            // the entries of all ten arrays in call order: hr, oxygen, bp, steps, fatigue, mood,
            // breath, uv, sleep, then ecg.
            List<JSONObject> sortedValues = loadAllToList(ecgObject);
            // Orders entries by their timestamp text using String.compareTo. This matches numeric
            // order while timestamps have the same number of digits; for example, "1699999999"
            // sorts before "1700000000".
            Collections.sort(sortedValues, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    // If a lookup throws, any value not yet read stays empty and the comparison
                    // uses the empty string, which sorts before any non-empty timestamp.
                    String valA = "";
                    String valB = "";

                    try {
                        valA = a.getString(MEASURE_DATE);
                        valB = b.getString(MEASURE_DATE);
                    } catch (JSONException e) {
                        Log.d("parseJson", e.getMessage());
                        LoggingManager.getInstance().log(e.getMessage());
                    }

                    return valA.compareTo(valB);
                }
            });

            Log.d("timeline", sortedValues.toString());
            // The sorted list is serialized and parsed back because addtoList takes a JSONArray;
            // its returned map replaces expandableListDetail.
            expandableListDetail = addtoList(new JSONArray(sortedValues.toString()));
            // Titles are then taken from the map's key order, which is LinkedHashMap insertion
            // order, replacing the vector that addtoList built.
            expandableListTitle = new Vector<>(expandableListDetail.keySet());
            expandableListAdapter = new CustomExpandListAdapter(getActivity(), expandableListTitle, expandableListDetail);
            expandableListView.setAdapter(expandableListAdapter);

        } catch (Exception e) {
            Log.d("timeline-parseJson", e.getMessage());
            LoggingManager.getInstance().log(e.getMessage());
        }
        return 1;
    }


    /**
     * Appends every object of the array to jsonValues and returns that same list. An empty array
     * adds nothing. An element that getJSONObject cannot return as an object throws, ends the loop
     * for that array, and is only logged; elements appended before it remain.
     */
    private List loadAllToList(JSONArray jsonArray) {
        try {
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonValues.add(jsonArray.getJSONObject(i));
                }
            }
        } catch (Exception e) {
            Log.d("timeline-loadAllToList", e.getMessage());
        }
        return jsonValues;
    }

    /**
     * Groups time-sorted measurement entries into at most three day buckets and returns a
     * title-to-children map with the newest day first. A first pass collects distinct day labels
     * in array order, so ascending input gives oldest to newest. A second pass walks the array
     * backwards and files each entry by its label's index. It also reassigns expandableListDetail
     * and expandableListTitle.
     */
    private LinkedHashMap<String, Vector<Child>> addtoList(JSONArray jsonArrayMeasures) {
        Vector<String> datesArray = new Vector<>();
        Vector<Group> groupItems = new Vector<>();


        expandableListDetail = new LinkedHashMap<>();

        // The switch below picks icons by index: 0 blood pressure, 1 breath rate, 2 heart rate, 3
        // ECG, 4 mood, 5 oxygen, 6 sleep, 7 steps, 8 UV, 9 fatigue.
        int[] images = new int[]{
                R.drawable.timeline_bp_trend,
                R.drawable.timeline_breath_rate,
                R.drawable.timeline_heart_beat,
                R.drawable.timeline_heart_rate_graph,
                R.drawable.timeline_mood,
                R.drawable.timeline_o2,
                R.drawable.timeline_sleep,
                R.drawable.timeline_steps,
                R.drawable.timeline_uv,
                R.drawable.timeline_fatigue,
        };
        for (int i = 0; i < jsonArrayMeasures.length(); i++) {
            try {

                // Seconds become the milliseconds Date expects; an entry whose timestamp cannot be
                // read is logged and contributes no label.
                long timestamp = jsonArrayMeasures.getJSONObject(i).getLong(MEASURE_DATE) * 1000L;
                Date date = new Date(timestamp);
                Locale locale = Locale.getDefault();
                // The label uses the default locale and doubles as the group title, so the second
                // pass matches strings produced by this same pattern.
                SimpleDateFormat fmt = new SimpleDateFormat("E, dd MMM yyyy", locale);
                // Keeps labels unique and in first-seen order.
                if (!datesArray.contains(fmt.format(date)))
                    datesArray.add(fmt.format(date));

            } catch (Exception e) {
                Log.d("timeline-addtoList", e.getMessage());
                LoggingManager.getInstance().log(e.getMessage());
            }
        }

        // Only the first three distinct labels get buckets. Example: entries spanning five days
        // give datesArray five labels, but sizeOfDates is 3, so entries from the fourth and fifth
        // days match no index and get no child.
        int sizeOfDates = datesArray.size();
        if (sizeOfDates > 3)
            sizeOfDates = 3;

        // Walking backwards over ascending input adds each day's most recent entry to its bucket
        // first.
        for (int i = jsonArrayMeasures.length() - 1; i >= 0; i--) {
            try {
                JSONObject object = jsonArrayMeasures.getJSONObject(i);
                Long chartsTimestamp = object.getLong(MEASURE_DATE);
                Date date = new Date(chartsTimestamp * 1000L);
                Locale locale = Locale.getDefault();
                SimpleDateFormat fmt = new SimpleDateFormat("E, dd MMM yyyy", locale);
                String dateIn = fmt.format(date);
                // Finds the bucket index of this entry's day among the capped labels; labels are
                // unique, so at most one index matches.
                for (int itr = sizeOfDates - 1; itr >= 0; itr--) {
                    if (datesArray.get(itr).equalsIgnoreCase(dateIn)) {
                        Child child = new Child();
                        // A type with no case still yields a child, carrying only the time, data,
                        // date and timestamp fields set after the switch.
                        switch (object.getString(MEASURE_TYPE)) {
                            case "Blood Pressure":
                                child.setName(object.getString(MEASURE_DATA) + " mg/mg");
                                child.setBp("Systolic/ Diastolic");
                                child.setImage(images[0]);
                                child.setTag("bp");
                                break;
                            case "Heart Rate":
                                child.setName(object.getString(MEASURE_DATA) + " bpm");
                                child.setBp("");
                                child.setImage(images[2]);
                                child.setTag("hr");
                                break;
                            case "ECG":
                                child.setName((object.getString(MEASURE_DATA)));
                                child.setBp("");
                                child.setImage(images[3]);
                                child.setTag("ecg");
                                break;
                            case "Steps":
                                child.setName(object.getString(MEASURE_DATA) + " steps");
                                child.setBp("");
                                child.setImage(images[7]);
                                child.setTag("steps");
                                break;
                            case "Oxygen":
                                child.setName(object.getString(MEASURE_DATA) + " %");
                                child.setBp("");
                                child.setImage(images[5]);
                                child.setTag("oxygen");
                                break;
                            case "Mood":
                                child.setName((object.getString(MEASURE_DATA)));
                                child.setBp("");
                                child.setImage(images[4]);
                                child.setTag("mood");
                                break;
                            case "UV":
                                child.setName(object.getString(MEASURE_DATA));
                                child.setBp("");
                                child.setImage(images[8]);
                                child.setTag("uv");
                                break;
                            case "Fatigue":
                                child.setName(object.getString(MEASURE_DATA));
                                child.setBp("");
                                child.setImage(images[9]);
                                child.setTag("fatigue");
                                break;
                            case "Breath Rate":
                                child.setName(object.getString(MEASURE_DATA) + " Breath pm");
                                child.setBp("");
                                child.setImage(images[1]);
                                child.setTag("br");
                                break;
                            case "Sleep":
                                child.setName(object.getString(MEASURE_DATA) + " hrs");
                                child.setBp("");
                                child.setImage(images[6]);
                                child.setTag("sleep");
                                break;
                        }
                        // Every matched child gets the same time fields whatever its type: HH:mm
                        // for the row, the dash-separated day, the full date-time and the raw
                        // seconds timestamp.
                        String date1 = hourMinuteformat.format(date);
                        String date2 = yearFormat.format(date);
                        child.setTime(date1);
                        child.setData(object.getString(MEASURE_DATA));
                        child.setDate(dateIn);
                        child.setDateDay(date2);
                        // In fullDateFormat the month is not zero-padded.
                        child.setDateFull(fullDateFormat.format(date));
                        child.setTimestamp(chartsTimestamp);
                        // With ascending input, itr 0, 1 and 2 are the oldest, middle and newest
                        // of the kept days.
                        if (itr == 0) {
                            childList1.add(child);
                        } else if (itr == 1) {
                            childList2.add(child);
                        } else if (itr == 2) {
                            childList3.add(child);
                        }
                    }
                }
            } catch (Exception e) {
                // An entry whose type or data cannot be read is logged and skipped; the child is
                // added only after all its fields are set, so no partial child reaches a bucket.
                Log.d("addtoList-exapandable", e.getMessage());
                LoggingManager.getInstance().log(e.getMessage());
            }
        }

        // Pairs each of the first three labels with its bucket as a Group, then reverses the list
        // so the newest day comes first.
        Vector<Group> groupCheck = new Vector<>();

        if (datesArray.size() > 0) {
            Group group1 = new Group();
            group1.setName(datesArray.get(0));
            group1.setItems(childList1);
            groupCheck.add(0, group1);
        }

        if (datesArray.size() > 1) {
            Group group2 = new Group();
            group2.setName(datesArray.get(1));
            group2.setItems(childList2);
            groupCheck.add(1, group2);
        }

        if (datesArray.size() > 2) {
            Group group3 = new Group();
            group3.setName(datesArray.get(2));
            group3.setItems(childList3);
            groupCheck.add(2, group3);
        }


        for (Group group : groupCheck)
            groupItems.add(group);

        Collections.reverse(groupItems);

        // Titles run newest first over every collected label.
        expandableListTitle = new Vector<>();
        for (int itr = datesArray.size() - 1; itr >= 0; itr--)
            expandableListTitle.add(datesArray.get(itr));

        // Pairs titles with buckets in reverse. Example with days A, B, C in ascending order:
        // titles are C, B, A, and the map becomes C to childList3, B to childList2, A to
        // childList1. With two days B and C, the map becomes C to childList2 and B to childList1.
        if (expandableListTitle.size() == 1) {
            expandableListDetail.put(expandableListTitle.get(0), childList1);
        } else if (expandableListTitle.size() == 2) {
            expandableListDetail.put(expandableListTitle.get(0), childList2);
            expandableListDetail.put(expandableListTitle.get(1), childList1);
        } else {
            expandableListDetail.put(expandableListTitle.get(0), childList3);
            expandableListDetail.put(expandableListTitle.get(1), childList2);
            expandableListDetail.put(expandableListTitle.get(2), childList1);
        }
        return expandableListDetail;
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
        return false;
    }

    /**
     * Starts a measurement from the tapped tile. Each case requires GlobalData.status_Connected,
     * and oxygen and UV also require GlobalData.isLxPlus. Every tile except blood pressure then
     * asks MyMainLeftFragment to start the device measurement. Only on success does it build the
     * screen, clear GlobalData.isMain and set the matching MainActivity flag. A failed check shows
     * a toast and leaves fragment null, so no switch happens.
     */
    @Override
    public void onClick(View v) {
        Fragment fragment = null;
        Bundle args = null;

        // A fresh instance is created on every click and used only for its start methods; nothing
        // here attaches it to a fragment manager.
        MyMainLeftFragment myMainLeftFragment = new MyMainLeftFragment();

        boolean backStatus = false;

        switch (v.getId()) {

            case R.id.layout_bp:
                // Blood pressure needs only the connection; no start call is made before opening
                // its screen.
                if (GlobalData.status_Connected) {
                    fragment = new FragmentBpMeasure();
                    GlobalData.isMain = false;
                    MainActivity.isBp = true;
                    args = new Bundle();
                    args.putString("KEY", "LEFT_FLAG");
                    fragment.setArguments(args);
                } else {
                    UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
                    backStatus = true;
                }
                // The timeline flag is raised only when a fragment was built, right before the
                // switch.
                if (fragment != null) {
                    GlobalData.isBpTimeline = true;
                    switchFragment(fragment, null, backStatus);

                }
                break;
            case R.id.layout_hr:
                if (GlobalData.status_Connected) {
                    if (myMainLeftFragment.startMeasureHrInit()) {
                        fragment = new FragmentHrMeasure();
                        GlobalData.isMain = false;
                        MainActivity.isHr = true;
                        args = new Bundle();
                        args.putString("KEY", "LEFT_FLAG");
                        fragment.setArguments(args);
                    } else {
                        UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.str_measurementfailed));
                        backStatus = true;
                    }
                } else {
                    UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
                    backStatus = true;
                }
                if (fragment != null) {
                    GlobalData.isHrTimeline = true;
                    switchFragment(fragment, null, backStatus);
                }
                break;
            case R.id.layout_oxygen:
                if (GlobalData.status_Connected) {
                    if (GlobalData.isLxPlus) {
                        // The start result is logged before it is tested, so failures also appear
                        // in the log.
                        boolean status = myMainLeftFragment.startOxygenMeasure();
                        Log.d("oxygen", status + "");
                        if (status) {
                            fragment = new FragmentOxygenMeasure();
                            GlobalData.isMain = false;
                            MainActivity.isOxygen = true;
                            args = new Bundle();
                            args.putString("KEY", "LEFT_FLAG");
                            fragment.setArguments(args);
                        } else {
                            UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.str_measurementfailed));
                            backStatus = true;
                        }
                    } else {
                        UIToastUtil.setToast(getActivity(), getResources().getString(R.string.pls_connect_lx_plus));
                        backStatus = true;
                    }

                } else {
                    UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
                    backStatus = true;
                }
                if (fragment != null) {
                    GlobalData.isOxygenTimeline = true;
                    switchFragment(fragment, null, backStatus);
                }
                break;

            case R.id.layout_uv:
                if (GlobalData.status_Connected) {
                    if (GlobalData.isLxPlus) {
                        if (myMainLeftFragment.startUVMeasure()) {
                            fragment = new FragmentUVMeasureNew();
                            GlobalData.isMain = false;
                            MainActivity.isUv = true;
                            args = new Bundle();
                            args.putString("KEY", "LEFT_FLAG");
                            fragment.setArguments(args);
                        } else {
                            UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.str_measurementfailed));
                            backStatus = true;
                        }
                        // Logged whenever the LxPlus check passes, whether or not the start call
                        // succeeded.
                        Log.d("UvMeasurement", "Started");
                    } else {
                        UIToastUtil.setToast(getActivity(), getResources().getString(R.string.pls_connect_lx_plus));
                        backStatus = true;
                    }

                } else {
                    UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
                    backStatus = true;
                }
                if (fragment != null) {
                    GlobalData.isUvTimeline = true;
                    switchFragment(fragment, null, backStatus);
                }
                break;
            case R.id.layout_mood:
                if (GlobalData.status_Connected) {
                    if (myMainLeftFragment.startMeasureMFInit()) {
                        fragment = new FragmentMFMeasure();
                        GlobalData.isMain = false;
                        MainActivity.isMF = true;
                        args = new Bundle();
                        args.putString("KEY", "LEFT_FLAG");
                        fragment.setArguments(args);
                    } else {
                        UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.str_measurementfailed));
                        backStatus = true;
                    }
                } else {
                    UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
                    backStatus = true;
                }
                if (fragment != null) {
                    GlobalData.isMfTimeline = true;
                    switchFragment(fragment, null, backStatus);
                }
                break;
            case R.id.layout_ecg:
                if (GlobalData.status_Connected) {
                    if (myMainLeftFragment.startMeasureEcgInit()) {
                        fragment = new FragmentEcgMeasure();
                        args = new Bundle();
                        args.putString("KEY", "LEFT_FLAG");
                        fragment.setArguments(args);
                        GlobalData.isMain = false;
                        MainActivity.isEcg = true;
                        // Among the tiles, only ECG also sets MainActivity.isTimeline.
                        MainActivity.isTimeline = true;
                    } else {
                        UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.str_measurementfailed));
                        backStatus = true;
                    }
                } else {
                    UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
                    backStatus = true;
                }
                if (fragment != null) {
                    GlobalData.isEcgTimeline = true;
                    switchFragment(fragment, null, backStatus);
                }
                break;
            case R.id.layout_br:
                if (GlobalData.status_Connected) {
                    if (myMainLeftFragment.startMeasureBrInit()) {
                        fragment = new FragmentBrMeasure();
                        GlobalData.isMain = false;
                        MainActivity.isBr = true;
                        args = new Bundle();
                        args.putString("KEY", "LEFT_FLAG");
                        fragment.setArguments(args);
                    } else {
                        UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_measurementfailed));
                        backStatus = true;
                    }
                } else {
                    UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
                    backStatus = true;
                }
                if (fragment != null) {
                    GlobalData.isBrTimeline = true;
                    switchFragment(fragment, null, backStatus);
                }
                break;
            case R.id.layout_steps:
                if (GlobalData.status_Connected) {
                    boolean status = myMainLeftFragment.startMeasureStep();
                    Log.d("sqs", status + "");
                    if (status) {
                        // Steps opens DetailStepFragment without an arguments bundle, unlike the
                        // other tiles.
                        fragment = new DetailStepFragment();
                        GlobalData.isMain = false;
                        MainActivity.isSteps = true;
                    } else {
                        UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.str_measurementfailed));
                        backStatus = true;
                    }
                } else {
                    UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
                    backStatus = true;
                }
                if (fragment != null) {
                    GlobalData.isStepTimeline = true;
                    switchFragment(fragment, null, backStatus);
                }
                break;
        }
    }

    /**
     * Hands the fragment and back flag to MainActivity.switchConent; it does nothing once the
     * fragment is detached from its activity or when the host is not MainActivity.
     */
    private void switchFragment(Fragment fragment, String tag, Boolean backStatus) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof MainActivity) {
            MainActivity main = (MainActivity) getActivity();
            main.switchConent(fragment, backStatus);
        }
    }
}
