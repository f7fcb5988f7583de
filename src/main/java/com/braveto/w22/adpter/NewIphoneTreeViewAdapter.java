/*
 * Feeds an expandable list whose groups are days and whose children are measurement rows, and
 * answers the pinned-header callbacks the custom tree view asks for. The full constructor or
 * update fills three arrays indexed [group][child]: children holds the status text, datatype picks
 * which branch of getChildView styles the row, and dataCount holds the value shown. Group titles
 * are built from the day strings by dayForWeek, both in getGroupView and in configureTreeHeader
 * for the floating header. The shorter constructor starts a header-only state with one blank group
 * until update supplies data. Header click states are kept per group for the tree view to read
 * back.
 */
package com.braveto.w22.adpter;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.fragment.MyMesureFragment;
import com.braveto.w22.fragment.sos.GuardianHelper;
import com.braveto.w22.view.MesureRelative;
import com.braveto.w22.view.NewIphoneTreeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

public class NewIphoneTreeViewAdapter extends BaseExpandableListAdapter implements NewIphoneTreeView.IphoneTreeHeaderAdapter{

    private LayoutInflater mInflater;
    private NewIphoneTreeView iphoneTreeView;
    /**
     * days and groups are built from the same array by the full constructor and update, so they
     * hold equal strings. In header-only mode, days is empty while groups has one blank entry.
     */
    ArrayList<String> days;
    /**
     * getChildView reads children, datatype and dataCount at the same [group][child] index, but
     * the child count comes from children alone. The other two arrays need at least as many
     * entries per row.
     */
    public String[][] children;
    private String[][] datatype;
    private String[][] dataCount;
    ArrayList<String> groups;
    private GuardianHelper guardianHelper;
    /**
     * Static, so it is shared by every instance and holds the context passed to the latest
     * constructor. The static dayForWeek reads resources through it and throws
     * NullPointerException if no adapter has been built yet.
     */
    private static Context context;

    /**
     * Loads the typeface once from the asset path fontName, then walks the view tree depth-first.
     * It applies the typeface to every TextView at any depth. The view passed in must be a
     * ViewGroup, or the cast below throws ClassCastException.
     */
    private void setFonts(View view, String fontName) {

        AssetManager am = mInflater.getContext().getAssets();
        Typeface font = Typeface.createFromAsset(am, fontName);

        ViewGroup vg = (ViewGroup) view;
        for (int i = 0; i < vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);
            if (v != null) {
                if (v instanceof TextView) {
                    ((TextView) v).setTypeface(font);
                }
            }
            if (v != null) {
                if (v instanceof ViewGroup) {
                    // Nested groups are handled by recursion, so TextViews inside child layouts
                    // are reached too.
                    setFonts(v, fontName);
                }
            }
        }
    }

    public NewIphoneTreeViewAdapter(LayoutInflater mInflater, NewIphoneTreeView iphoneTreeView,
                                    String[] groups, String[][] children, String[][] datatype, String[][] dataCount, Context mContext
    ) {
        this.mInflater = mInflater;
        this.iphoneTreeView = iphoneTreeView;
        // Copying into a new ArrayList means later writes to the caller's groups array do not
        // change days or groups.
        this.days = new ArrayList<>(Arrays.asList(groups));
        // The three 2D arrays are kept by reference, so a caller's edits to them appear on the
        // next bind.
        this.children = children;
        this.datatype = datatype;
        this.dataCount = dataCount;
        this.groups = new ArrayList<>(Arrays.asList(groups));
        this.context =mContext;
        // Creates the helper whose check result of 1 turns Blood Pressure, Heart Rate and Breath
        // Rate values red.
        if (guardianHelper == null)
            guardianHelper = new GuardianHelper(mContext);
    }

    /**
     * Header-only constructor: children, datatype and dataCount stay null. getChildrenCount
     * therefore takes its early return, which gives 0 for the single group at position 0.
     */
    public NewIphoneTreeViewAdapter(LayoutInflater mInflater, NewIphoneTreeView iphoneTreeView, Context mContext) {
        this.onlyHeaderView = true;
        this.mInflater = mInflater;
        this.iphoneTreeView = iphoneTreeView;
        // The one-element blank array makes getGroupCount return 1, so exactly one group view, the
        // header, is drawn.
        String[] strArr ={""};
        this.days = new ArrayList<>();
        this.groups = new ArrayList<>(Arrays.asList(strArr));
        this.context =mContext;
        if (guardianHelper == null)
            guardianHelper = new GuardianHelper(mContext);
    }

    /**
     * Java runs field initializers before constructor bodies, so the true set by the header-only
     * constructor is not overwritten by this false.
     */
    private boolean onlyHeaderView =false;

    /**
     * Switches to full mode and replaces all data. It does not notify the list view of the change
     * itself.
     */
    public void update(String[] groups, String[][] children, String[][] datatype, String[][] dataCount) {
        onlyHeaderView =false;
        this.days = new ArrayList<>(Arrays.asList(groups));
        this.children = children;
        this.datatype=datatype;
        this.dataCount=dataCount;
        this.groups = new ArrayList<>(Arrays.asList(groups));
    }
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Reads straight from children, so both positions must lie within that array.
        return children[groupPosition][childPosition];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only unique within one group. hasStableIds reports true for these position-based
        // ids.
        return childPosition;
    }
    @Override
    public int getChildrenCount(int groupPosition) {
        // With no children loaded, this returns groupPosition itself, which is 0 for the one group
        // of header-only mode.
        if(children==null || groupPosition <0){
            return groupPosition;
        }
        return children[groupPosition].length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Binds one measurement row, reusing convertView and its ViewHolder tag when the list hands
     * one back. The datatype entry chooses icon, colour, value formatting and labels. The value
     * comes from dataCount and the status line from children.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        Resources resource = mInflater.getContext().getResources();
        View item = null;
        ViewHolder holder = null;
        // The row is inflated with a null parent and tagged with its holder, so recycled rows skip
        // the findViewById lookups.
        if (convertView == null) {
            item = mInflater.inflate(R.layout.main_lv_adapter_item, null);
            holder = new ViewHolder(item);
            item.setTag(holder);
        } else {
            item = convertView;
            holder = (ViewHolder) item.getTag();
        }
        // The status text is set before branching, so it is filled even when no type branch
        // matches.
        holder.state.setText(children[groupPosition][childPosition]);

        // Typefaces are reapplied on every bind because recycled rows may come from any type.
        holder.tv_measuredata.setTypeface(MyApplication.sRegular);
        holder.state.setTypeface(MyApplication.sRegular);
        holder.item_iv_desc.setTypeface(MyApplication.sRegular);
        holder.tv.setTypeface(MyApplication.sRegular);
        // Types are matched by exact string. A type matching no branch leaves icon, colours and
        // labels from whatever row the recycled view last showed.
        if ("Steps".equals(datatype[groupPosition][childPosition])) {
            // plugin_icon is made visible only in the Blood Pressure and ECG branches and hidden
            // in the others.
            holder.plugin_icon.setVisibility(View.GONE);
            holder.tv_measuredata.setTextColor(Color.WHITE);
            holder.icon.setImageResource(R.drawable.leftbar_steps);
            holder.tv_measuredata.setText(dataCount[groupPosition][childPosition]);
            holder.item_iv_desc.setText(mInflater.getContext().getString(R.string.main_Step));
            holder.tv.setText(mInflater.getContext().getString(R.string.steps5000));
        } else if ("Sleep".equals(datatype[groupPosition][childPosition])) {
            holder.plugin_icon.setVisibility(View.GONE);

            ColorStateList listSleep = resource.getColorStateList(R.color.color_maindata_sleep);
            holder.tv_measuredata.setTextColor(Color.WHITE);
            holder.icon.setImageResource(R.drawable.tu1);
            // Everything after the last ':' in the Sleep value is dropped, so
            // "7:30:00" shows as "7:30". A value without a colon is shown whole.
            String sleepValue = dataCount[groupPosition][childPosition];
            int sleepColon = sleepValue.lastIndexOf(":");
            String sleepShown = sleepColon < 0 ? sleepValue : sleepValue.substring(0, sleepColon);
            holder.tv_measuredata.setText(sleepShown);
            Log.e("info", sleepShown);
            holder.state.setText(children[groupPosition][childPosition]);
            // The description ignores this row's value. It is a sleep-band text from dealWithData,
            // applied to the value found in NewMainContentFramgment.lastMeasurement under
            // lastDeepSleepMeasure.
            holder.item_iv_desc.setText(dealWithData(mInflater.getContext(), NewMainContentFramgment.lastMeasurement.get(NewMainContentFramgment.lastDeepSleepMeasure)));
            holder.tv.setText(mInflater.getContext().getString(R.string.main_slept));

        } else if ("Blood Pressure".equals(datatype[groupPosition][childPosition])) {
            holder.plugin_icon.setVisibility(View.VISIBLE);

            ColorStateList listBlood = resource.getColorStateList(R.color.color_maindata_blood);
            // The raw string goes to guardianCheckBP unparsed. A result of 1 turns the value red,
            // and any other result turns it white.
            if (1 == guardianHelper.guardianCheckBP(dataCount[groupPosition][childPosition])) {
                holder.tv_measuredata.setTextColor(Color.RED);
            } else {
                holder.tv_measuredata.setTextColor(Color.WHITE);
            }

            holder.icon.setImageResource(R.drawable.leftbar_breathrate);
            holder.tv_measuredata.setText(dataCount[groupPosition][childPosition]);
            holder.item_iv_desc.setText(context.getString(R.string.main_mgmp));
            // The label reads as the systolic and diastolic strings joined by "/".
            holder.tv.setText(context.getResources().getString(R.string.bp_new_systolic) + "/" + context.getResources().getString(R.string.bp_new_diastolic));
        } else if ("ECG".equals(datatype[groupPosition][childPosition])) {
            holder.plugin_icon.setVisibility(View.VISIBLE);
            ColorStateList listEcg = resource.getColorStateList(R.color.color_maindata_ecg);
            holder.tv_measuredata.setTextColor(Color.WHITE);
            holder.icon.setImageResource(R.drawable.leftbar_hr_graph);
            // The stored value is compared with the localized str_* resources. A value matching
            // none of them is shown as it is.
            if (dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Normal))) {
                holder.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_NormalECG));
            } else if (dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Abnormal))) {
                holder.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Abnormal));
            } else {
                holder.tv_measuredata.setText(dataCount[groupPosition][childPosition]);
            }
            holder.item_iv_desc.setText(context.getString(R.string.main_status));
            holder.tv.setText(mInflater.getContext().getString(R.string.main_ECG));
        } else if ("Mood".equals(datatype[groupPosition][childPosition])) {
            holder.plugin_icon.setVisibility(View.GONE);

            ColorStateList listMood = resource.getColorStateList(R.color.color_maindata_mood);
            holder.tv_measuredata.setTextColor(Color.WHITE);
            holder.icon.setImageResource(R.drawable.leftbar_mood_energy_level);
            // Same matching as ECG: the four listed states are replaced by their main_* text.
            if (dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Depression))) {
                holder.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Depression));
            } else if (dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Calm))) {
                holder.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Calm));
            } else if (dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Excitement))) {
                holder.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Excitement));
            }else if (dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Invalid))) {
                holder.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Invalid));
            } else {
                holder.tv_measuredata.setText(dataCount[groupPosition][childPosition]);
            }
            holder.item_iv_desc.setText(context.getResources().getString(R.string.main_trend));
            holder.tv.setText(mInflater.getContext().getString(R.string.main_Mood));
        } else if ("Fatigue".equals(datatype[groupPosition][childPosition])) {
            holder.plugin_icon.setVisibility(View.GONE);


            ColorStateList listFatigue = resource.getColorStateList(R.color.color_maindata_fatigue);
            holder.tv_measuredata.setTextColor(Color.WHITE);
            holder.icon.setImageResource(R.drawable.leftbar_mood_energy_level);
            holder.item_iv_desc.setText(context.getResources().getString(R.string.main_Tiredtrend));
            // Unlike ECG, a value equal to str_Normal is shown as main_Normal here, not
            // main_NormalECG.
            if (dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Normal))) {
                holder.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Normal));
            } else if (dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Tired))) {
                holder.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Tired));
            } else if (dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Verytired))) {
                holder.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Verytired));
            }else if (dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Invalid))) {
                holder.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Invalid));
            } else {
                holder.tv_measuredata.setText(dataCount[groupPosition][childPosition]);
            }
            holder.item_iv_desc.setText(context.getResources().getString(R.string.main_trend));
            holder.tv.setText(mInflater.getContext().getString(R.string.main_Fatigue));
        } else if ("Heart Rate".equals(datatype[groupPosition][childPosition])) {
            holder.plugin_icon.setVisibility(View.GONE);
            ColorStateList list_hrs = resource.getColorStateList(R.color.colro_maindata_hrs);
            try {
                // A value that is not a plain integer, such as "72.5" or "--", throws and is
                // caught, and the value stays white. Any exception from guardianCheck is caught
                // the same way.
                int value = Integer.parseInt(dataCount[groupPosition][childPosition]);
                // The second argument is 3 here and 4 in the Breath Rate branch. A result of 1
                // means red.
                if (1 == guardianHelper.guardianCheck(value, 3)) {
                    holder.tv_measuredata.setTextColor(Color.RED);
                } else {
                    holder.tv_measuredata.setTextColor(Color.WHITE);
                }
            } catch (Exception e) {
                holder.tv_measuredata.setTextColor(Color.WHITE);
            }
            holder.icon.setImageResource(R.drawable.leftmenu_heart_rate);
            holder.tv_measuredata.setText(dataCount[groupPosition][childPosition]);
            holder.item_iv_desc.setText(mInflater.getContext().getString(R.string.main_beats));
            holder.tv.setText(context.getResources().getString(R.string.main_minute));
        } else if ("Breath Rate".equals(datatype[groupPosition][childPosition])) {
            holder.plugin_icon.setVisibility(View.GONE);
            ColorStateList listBreath = resource.getColorStateList(R.color.color_maindata_breathTwo);
            try {
                int value = Integer.parseInt(dataCount[groupPosition][childPosition]);
                if (1 == guardianHelper.guardianCheck(value, 4)) {
                    holder.tv_measuredata.setTextColor(Color.RED);
                } else {
                    holder.tv_measuredata.setTextColor(Color.WHITE);
                }
            } catch (Exception e) {
                holder.tv_measuredata.setTextColor(Color.WHITE);
            }
            holder.icon.setImageResource(R.drawable.leftbar_breathrate);
            holder.tv_measuredata.setText(dataCount[groupPosition][childPosition]);
            holder.item_iv_desc.setText(mInflater.getContext().getString(R.string.main_breaths));
            holder.tv.setText(context.getResources().getString(R.string.main_minute));
        }
        return item;
    }
    /**
     * Maps a numeric text to one of four sleep descriptions by band: values from 0 up to 60 give
     * measure8, 60 up to 120 give measure7, 120 up to 180 give measure6, and 180 or more give
     * measure5. For example, "95" falls in 60 up to 120 and returns measure7. Null, "--",
     * unparsable text, negatives and NaN keep sleepTime below 0 or fail every comparison, so they
     * return an empty string.
     */
    private String dealWithData(Context mContext, String data) {
        float sleepTime = -1f;
        String returnedStr = "";
        // "--" is skipped before parsing. An unparsable value leaves the -1 sentinel, which no
        // band accepts.
        if (data != null && !"--".equals(data)) {
            try {
                sleepTime = Float.parseFloat(data);
            } catch (NumberFormatException e) {
            }
        }
        if (sleepTime >= 0 && sleepTime < 60) {
            returnedStr = mContext.getResources()
                    .getString(R.string.text_detail_sleep_measure8);
        } else if (sleepTime >= 60 && sleepTime < 120) {
            returnedStr = mContext.getResources()
                    .getString(R.string.text_detail_sleep_measure7);
        } else if (sleepTime >= 120 && sleepTime < 180) {
            returnedStr = mContext.getResources()
                    .getString(R.string.text_detail_sleep_measure6);
        } else if (sleepTime >= 180) {
            returnedStr = mContext.getResources()
                    .getString(R.string.text_detail_sleep_measure5);
        }
        return returnedStr;
    }
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // Reuses the recycled header view when one is given and inflates a new one otherwise.
        if (convertView == null) {
            convertView = mInflater.inflate( R.layout.wecare_following_headview, null);
        }

        MesureRelative mMesureRelative = (MesureRelative) convertView.findViewById(R.id.dataview_maindata);
        // The measure panel appears only on group 0 while MyMesureFragment.isMyMesureFragment is
        // set. Its click flag is forwarded to listenerDetail when one is registered. The click
        // handler is reattached on every bind of group 0.
        if (MyMesureFragment.isMyMesureFragment) {
            if (groupPosition != 0) {
                mMesureRelative.setVisibility(View.GONE);
                mMesureRelative.setEnabled(false);
            } else {
                mMesureRelative.setVisibility(View.VISIBLE);
                mMesureRelative.setEnabled(true);
                mMesureRelative.setonClickToMesure(new MesureRelative.onClickToMesure() {
                    @Override
                    public void click(int flag) {
                        if (listenerDetail != null) {
                            listenerDetail.goToDetail(flag);
                        }
                    }
                });
            }
        } else {
            mMesureRelative.setVisibility(View.GONE);
            mMesureRelative.setEnabled(false);
        }
        RelativeLayout mTrueChildView = (RelativeLayout)convertView.findViewById(R.id.r_layout_1);

        // INVISIBLE keeps the space of r_layout_1 in the layout. The early return leaves title and
        // indicator untouched, which matters because days is empty in this mode.
        if(onlyHeaderView){//only header view,remove default view
            mTrueChildView.setVisibility(View.INVISIBLE);
            return convertView;
        }else{
            mTrueChildView.setVisibility(View.VISIBLE);
        }

        ImageView indicator = (ImageView) convertView.findViewById(R.id.group_indicator);
        TextView title = (TextView) convertView.findViewById(R.id.online_counts);
        title.setTypeface(MyApplication.sBold);
        // The title is the weekday name for the first ten characters, read as yyyy-MM-dd, then a
        // space and characters 8 to 10, the two-digit day. A string shorter than ten characters,
        // an unparsable date, or a position past the end of days throws, is caught and printed,
        // and leaves the title empty.
        String showTitle = "";
        try {
            String dataTime = "";
            if (days.size() > 0) {
                dataTime = days.get(groupPosition);
                if (!TextUtils.isEmpty(dataTime))
                    showTitle = dayForWeek(dataTime.substring(0, 10)) + " " + dataTime.substring(8, 10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        title.setText(showTitle);
        // Shows a minus icon for an expanded group and a plus icon for a collapsed one.
        if (isExpanded) {
            indicator.setImageResource( R.drawable.leftmenu_minus);
        } else {
            indicator.setImageResource(R.drawable.leftbar_plus);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getTreeHeaderState(int groupPosition, int childPosition) {
        // Worked case: a group with 3 children gives 2 at childPosition 2. At -1, the group row
        // itself, it gives 0 if collapsed and 1 if expanded. For a group with no children,
        // childCount - 1 is -1, so its group row gives 2 even when collapsed.
        final int childCount = getChildrenCount(groupPosition);
        // 2: header pushed up, 0: header gone, 1: header visible
        if (childPosition == childCount - 1) {
            return 2;
        } else if (childPosition == -1
                && !iphoneTreeView.isGroupExpanded(groupPosition)) {
            return 0;
        } else {
            return 1;
        }
    }
    /**
     * Parses a yyyy-MM-dd string in the default time zone and returns the localized weekday name.
     * A parse failure throws ParseException to the caller.
     */
    public static String dayForWeek(String pTime) throws Exception {
        String returnedStr="";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.setTime(format.parse(pTime));
        int dayForWeek = 0;
        // Calendar numbers Sunday as 1 through Saturday as 7. This remaps Monday to 1 and Sunday
        // to 7, so Wednesday (4) becomes 3 and selects time_line_wens.
        if (c.get(Calendar.DAY_OF_WEEK) == 1) {
            dayForWeek = 7;
        } else {
            dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
        }
        switch (dayForWeek) {
            case 1:
                returnedStr=context.getResources().getString(R.string.time_line_monday);
                break;
            case 2:
                returnedStr=context.getResources().getString(R.string.time_line_tuesday);
                break;
            case 3:
                returnedStr=context.getResources().getString(R.string.time_line_wens);
                break;
            case 4:
                returnedStr=context.getResources().getString(R.string.time_line_thurs);
                break;
            case 5:
                returnedStr=context.getResources().getString(R.string.time_line_friday);
                break;
            case 6:
                returnedStr=context.getResources().getString(R.string.time_line_sat);
                break;
            case 7:
                returnedStr=context.getResources().getString(R.string.time_line_sun);
                break;
            default:
                break;
        }
        return returnedStr;
    }
    /**
     * Gives the floating header the same weekday-and-day title as the group row; childPosition and
     * alpha are not used. There is no size check on days here, so in header-only mode the lookup
     * throws, is caught, and leaves the title empty.
     */
    @Override
    public void configureTreeHeader(View header, int groupPosition,
                                    int childPosition, int alpha) {
        TextView textView = ((TextView) header.findViewById(R.id.head_online_count));
        String showTitle="";
        try {
            String dateTime = days.get(groupPosition);
            showTitle=dayForWeek(dateTime.substring(0, 10))+" "+ dateTime.substring(8, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        textView.setText(showTitle);
    }

    /**
     * Keyed by group position, not by content. update does not clear it, so a stored status stays
     * with the position after the data changes.
     */
    private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();

    @Override
    public void onHeadViewClick(int groupPosition, int status) {
        groupStatusMap.put(groupPosition, status);
    }

    @Override
    public int getHeadViewClickStatus(int groupPosition) {
        if (groupStatusMap.containsKey(groupPosition)) {
            return groupStatusMap.get(groupPosition);
        } else {
            return 0;
        }
    }
    /**
     * Receives the flag from a click on the measure panel in group 0.
     */
    public  interface goToDetailListener{
        public void goToDetail(int position);
    }
    private goToDetailListener listenerDetail;
    public void setGoToDetailListener(goToDetailListener listenerDetail) {
        this.listenerDetail = listenerDetail;
    }

    /**
     * Holds the row's views, looked up once per inflated row and stored as the row's tag by
     * getChildView.
     */
    public class ViewHolder {
        TextView tv;
        TextView tv_measuredata;
        TextView state;
        ImageView icon;
        ImageView plugin_icon;
        TextView item_iv_desc;

        public ViewHolder(View view) {
            tv = (TextView) view.findViewById(R.id.contact_list_item_name);
            tv_measuredata = (TextView) view.findViewById(R.id.item_maindata_measureresult);
            state = (TextView) view.findViewById(R.id.cpntact_list_item_state);
            // The icon is looked up under the support library's R.id.icon rather than an id from
            // the app's own R.
            icon = (ImageView) view.findViewById(android.support.v4.R.id.icon);
            plugin_icon = (ImageView) view.findViewById(R.id.plugin);
            item_iv_desc = (TextView) view.findViewById(R.id.item_maindata_desc);
        }
    }

}
