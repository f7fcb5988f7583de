/*
 * Backs an expandable list whose groups are day strings and whose children are measurement rows,
 * and supplies the pinned group header drawn by IphoneTreeView. Group rows show a weekday name and
 * day of month parsed from each day string. Child rows pick an icon, labels and text colour from
 * the datatype entry, show the matching dataCount value, and use the children entry as a state
 * line. A header-only mode, set by the short constructor and cleared by update, shows one empty
 * group. Heart rate, breath rate and blood pressure values are checked through GuardianHelper and
 * turn red when the check returns 1.
 */
package com.braveto.w22.adpter;

import android.content.Context;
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
import com.braveto.w22.view.IphoneTreeView;
import com.braveto.w22.view.MesureRelative;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

public class IphoneTreeViewAdapter extends BaseExpandableListAdapter implements
		IphoneTreeView.IphoneTreeHeaderAdapter {
	/**
	 * Static, so it is shared by every adapter and replaced by each constructor. The static
	 * dayForWeek reads it, so an adapter must be constructed before that method is called.
	 */
	private static Context context;
	private LayoutInflater mInflater;
	private IphoneTreeView iphoneTreeView;
	/**
	 * Date strings read by the group and header labels. In header-only mode this list is empty,
	 * while groups still holds one entry.
	 */
	ArrayList<String> days;
	/**
	 * children, datatype and dataCount are parallel arrays: index [g][c] in each describes the
	 * same child row.
	 */
	public String[][] children;
	private String[][] datatype;
	private String[][] dataCount;
	/**
	 * When true, group rows hide their date area and return early, and no child arrays are set.
	 */
	private boolean onlyHeaderView = false;
	private GuardianHelper guardianHelper;

	/**
	 * Leaves header-only mode and swaps in new data. groupData is copied into fresh lists for days
	 * and groups, but the three child arrays are kept by reference, so later edits to them are
	 * read whenever rows are rebuilt.
	 */
	public void update(String[] groupData, String[][] datas, String[][] datatype, String[][] dataCount) {
		this.onlyHeaderView = false;
		this.days = new ArrayList<String>(Arrays.asList(groupData));
		this.children = datas;
		this.datatype = datatype;
		this.dataCount = dataCount;
		this.groups = new ArrayList<String>(Arrays.asList(groupData));
	}

	/**
	 * Recursively applies one asset font to every TextView under v at any depth. v itself must be
	 * a ViewGroup or the cast fails.
	 */
	private void setFonts(View v,String fontName){

		Typeface font = Typeface.createFromAsset(mInflater.getContext().getAssets(), fontName);
		for(int i = 0; i < ((ViewGroup)v).getChildCount(); ++i) {
			View nextChild = ((ViewGroup)v).getChildAt(i);
			if (nextChild != null && nextChild instanceof TextView) {
				((TextView) nextChild).setTypeface(font);
			}
			if (nextChild != null && nextChild instanceof  ViewGroup) {
				setFonts(nextChild, fontName);
			}
		}
	}

	public IphoneTreeViewAdapter(LayoutInflater mInflater,
			IphoneTreeView iphoneTreeView, String[] groupData,
			String[][] datas, String[][] datatype, String[][]dataCount ,Context context) {
		super();
		this.mInflater = mInflater;
		this.iphoneTreeView = iphoneTreeView;
		this.days = new ArrayList<String>(Arrays.asList(groupData));
		this.children = datas;
		this.datatype = datatype;
		this.dataCount = dataCount;
		this.groups = new ArrayList<String>(Arrays.asList(groupData));

		// Overwrites the shared static context for all adapters, not just this one.
		IphoneTreeViewAdapter.context = context;
		if(guardianHelper == null){
			guardianHelper = new GuardianHelper(context);
		}
	}

	/**
	 * Header-only constructor: one group with an empty name and no child arrays, so
	 * getChildrenCount(0) takes its null branch and returns 0.
	 */
	public IphoneTreeViewAdapter(LayoutInflater mInflater,
			IphoneTreeView iphoneTreeView, Context context) {
		super();
		this.mInflater = mInflater;
		this.iphoneTreeView = iphoneTreeView;

		String[] groupData = new String[] {""};
		this.days = new ArrayList<String>();
		this.groups = new ArrayList<String>(Arrays.asList(groupData));
		onlyHeaderView = true;
		IphoneTreeViewAdapter.context = context;

		if(guardianHelper == null){
			guardianHelper = new GuardianHelper(context);
		}
	}

	/**
	 * Drives getGroupCount and getGroup. In header-only mode it holds a single empty string, so
	 * exactly one group row is drawn.
	 */
	ArrayList<String> groups;

	public Object getChild(int groupPosition, int childPosition) {
		return children[groupPosition][childPosition];
	}

	/**
	 * Child and group ids are simply their positions.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public int getChildrenCount(int groupPosition) {
		// With children null (header-only mode) the position itself is returned, which for the
		// only group, position 0, gives 0 children.
		if (children != null && groupPosition >= 0) {
			return children[groupPosition].length;
		} else
			return groupPosition;
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public int getGroupCount() {
		return groups.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Caches a row's sub-views in the row's tag so a recycled row skips findViewById. The icon id
	 * comes from the support library's R.
	 */
	public class ViewHolder{
		TextView tv,state,item_iv_desc;
		ImageView icon,plugin_icon;
		TextView tv_measuredata;
		public ViewHolder(View v){
			tv = (TextView) v.findViewById(R.id.contact_list_item_name);
			tv_measuredata = (TextView)v.findViewById(R.id.item_maindata_measureresult);
			state = (TextView) v.findViewById(R.id.cpntact_list_item_state);
			icon = (ImageView) v.findViewById(android.support.v4.R.id.icon);
			plugin_icon = (ImageView) v.findViewById(R.id.plugin);
			item_iv_desc = (TextView)v.findViewById(R.id.item_maindata_desc);
		}
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Resources resources = mInflater.getContext().getResources();
		ViewHolder vh = null;
		// Inflate and tag only when no recycled row is given; a recycled row already carries its
		// holder from an earlier call.
		if(convertView==null){
			convertView = mInflater.inflate(
					R.layout.main_lv_adapter_item, null);
			vh = new ViewHolder(convertView);

			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}

		// State text and fonts are set on every call because a recycled row still holds the values
		// of the row it last showed.
		vh.state.setText(children[groupPosition][childPosition]);
		vh.tv_measuredata.setTypeface(MyApplication.sRegular);
		vh.state.setTypeface(MyApplication.sRegular);
		vh.item_iv_desc.setTypeface(MyApplication.sRegular);
		vh.tv.setTypeface(MyApplication.sRegular);
		// The branch is chosen by an exact English key in datatype. A key matching none of the
		// branches updates only the state text and fonts.
		if ("Steps".equals(datatype[groupPosition][childPosition])) {
			vh.plugin_icon.setVisibility(View.GONE);
			vh.tv_measuredata.setTextColor(Color.BLACK);
			vh.icon.setImageResource(R.drawable.tu2);
			vh.tv_measuredata.setText(dataCount[groupPosition][childPosition]);
			vh.item_iv_desc.setText(mInflater.getContext().getString(R.string.main_Step));

			vh.tv.setText(mInflater.getContext().getString(R.string.steps5000));
		} else if ("Sleep".equals(datatype[groupPosition][childPosition])) {
			vh.plugin_icon.setVisibility(View.GONE);
			ColorStateList csl = resources.getColorStateList(R.color.color_maindata_sleep);
			vh.tv_measuredata.setTextColor(Color.BLACK);
			vh.icon.setImageResource(R.drawable.tu1);
			// Shows dataCount up to its last colon, e.g. "7:30:00" becomes "7:30".
			vh.tv_measuredata.setText(dataCount[groupPosition][childPosition].substring(0,dataCount[groupPosition][childPosition].lastIndexOf(":")));
			Log.e("info",dataCount[groupPosition][childPosition].substring(0,dataCount[groupPosition][childPosition].lastIndexOf(":")));
			vh.state.setText(children[groupPosition][childPosition]);
			// The description comes from the shared lastMeasurement map entry keyed by
			// lastDeepSleepMeasure, bucketed by dealWithData.
			vh.item_iv_desc.setText(dealWithData(mInflater.getContext(),NewMainContentFramgment.lastMeasurement.get(NewMainContentFramgment.lastDeepSleepMeasure)));
			vh.tv.setText(mInflater.getContext().getString(R.string.main_slept));
		} else if ("Blood Pressure".equals(datatype[groupPosition][childPosition])) {
			vh.plugin_icon.setVisibility(View.VISIBLE);
			ColorStateList csl = resources.getColorStateList(R.color.color_maindata_blood);
			// guardianCheckBP is given the raw value string. A result of 1 colours the value red,
			// and anything else colours it black.
			if(1 == guardianHelper.guardianCheckBP(dataCount[groupPosition][childPosition])){
				vh.tv_measuredata.setTextColor(Color.RED);
			}else{
				vh.tv_measuredata.setTextColor(Color.BLACK);
			}
			vh.icon.setImageResource(R.drawable.tu5);
			vh.tv_measuredata.setText(dataCount[groupPosition][childPosition]);
			vh.item_iv_desc.setText(context.getString(R.string.main_mgmp));
			vh.tv.setText(context.getResources().getString(R.string.bp_new_systolic)+"/"+context.getResources().getString(R.string.bp_new_diastolic));
		} else if ("ECG".equals(datatype[groupPosition][childPosition])) {
			vh.plugin_icon.setVisibility(View.VISIBLE);
			ColorStateList csl = resources.getColorStateList(R.color.color_maindata_ecg);
			vh.tv_measuredata.setTextColor(Color.BLACK);
			vh.icon.setImageResource(R.drawable.home_ecg);
			// The raw status is compared with localized str_ resources and replaced by the
			// matching main_ display string. Any other value is shown as received.
			if(dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Normal))) {
				vh.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_NormalECG));
			}else if(dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Abnormal))){
				vh.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Abnormal));
			}else{
				vh.tv_measuredata.setText(dataCount[groupPosition][childPosition]);
			}
			vh.item_iv_desc.setText(context.getString(R.string.main_status));
			vh.tv.setText(mInflater.getContext().getString(R.string.main_ECG));
		} else if ("Mood".equals(datatype[groupPosition][childPosition])) {
			vh.plugin_icon.setVisibility(View.GONE);
			ColorStateList csl = resources.getColorStateList(R.color.color_maindata_mood);
			vh.tv_measuredata.setTextColor(Color.BLACK);
			vh.icon.setImageResource(R.drawable.datu2);
			// Same mapping as ECG, over four mood values.
			if(dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Depression))) {
				vh.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Depression));
			}else if(dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Calm))){
				vh.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Calm));
			}else if(dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Excitement))){
				vh.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Excitement));
			}else if(dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Invalid))){
				vh.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Invalid));
			}else{
				vh.tv_measuredata.setText(dataCount[groupPosition][childPosition]);
			}
			vh.item_iv_desc.setText(context.getResources().getString(R.string.main_trend));
			vh.tv.setText(mInflater.getContext().getString(R.string.main_Mood));
		} else if ("Fatigue".equals(datatype[groupPosition][childPosition])) {
			vh.plugin_icon.setVisibility(View.GONE);
			ColorStateList csl = resources.getColorStateList(R.color.color_maindata_fatigue);
			vh.tv_measuredata.setTextColor(Color.BLACK);
			vh.icon.setImageResource(R.drawable.home_energy);
			vh.item_iv_desc.setText(context.getResources().getString(R.string.main_Tiredtrend));
			// Same mapping again, over four fatigue values.
			if(dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Normal))) {
				vh.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Normal));
			}else if(dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Tired))){
				vh.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Tired));
			}else if(dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Verytired))){
				vh.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Verytired));
			}else if(dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Invalid))){
				vh.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Invalid));
			}else{
				vh.tv_measuredata.setText(dataCount[groupPosition][childPosition]);
			}
			vh.item_iv_desc.setText(context.getResources().getString(R.string.main_trend));
			vh.tv.setText(mInflater.getContext().getString(R.string.main_Fatigue));
		} else if ("Heart Rate".equals(datatype[groupPosition][childPosition])) {
			vh.plugin_icon.setVisibility(View.GONE);
			ColorStateList csl = resources.getColorStateList(R.color.colro_maindata_hrs);
			try{
				// Only integer strings can be range-checked; here guardianCheck receives the rate
				// with the argument 3. A parse failure, such as "--", falls back to black text.
				int hrs = Integer.parseInt(dataCount[groupPosition][childPosition]);
				if(1== guardianHelper.guardianCheck(hrs,3)){
					vh.tv_measuredata.setTextColor(Color.RED);
				}else{
					vh.tv_measuredata.setTextColor(Color.BLACK);
				}
			}catch (Exception e){
				vh.tv_measuredata.setTextColor(Color.BLACK);
			}
			vh.icon.setImageResource(R.drawable.datu4);
			vh.tv_measuredata.setText(dataCount[groupPosition][childPosition]);
			vh.item_iv_desc.setText(mInflater.getContext().getString(R.string.main_beats));
			vh.tv.setText(context.getResources().getString(R.string.main_minute));
		} else if ("Breath Rate".equals(datatype[groupPosition][childPosition])) {
			vh.plugin_icon.setVisibility(View.GONE);
			ColorStateList csl = resources.getColorStateList(R.color.color_maindata_breathTwo);
			try{
				// Same check as heart rate, but passing 4 to guardianCheck.
				int hrs = Integer.parseInt(dataCount[groupPosition][childPosition]);
				if(1== guardianHelper.guardianCheck(hrs,4)){
					vh.tv_measuredata.setTextColor(Color.RED);
				}else{
					vh.tv_measuredata.setTextColor(Color.BLACK);
				}
			}catch (Exception e){
				vh.tv_measuredata.setTextColor(Color.BLACK);
			}
			vh.icon.setImageResource(R.drawable.datu3);
			vh.tv_measuredata.setText(dataCount[groupPosition][childPosition]);
			vh.item_iv_desc.setText(mInflater.getContext().getString(R.string.main_breaths));
			vh.tv.setText(context.getResources().getString(R.string.main_minute));
		}
		return convertView;
	}

	/**
	 * Maps a numeric string to one of four description strings by range: [0,60) gives measure8,
	 * [60,120) measure7, [120,180) measure6, and 180 and up measure5. For example, "95" parses to
	 * 95.0 and yields measure7. Null, "--", non-numeric or negative input leaves the value below 0
	 * and returns an empty string.
	 */
	private String dealWithData(Context context, String measure) {
		String value = "";
		float floatsleep = -1.0f;
		if(null != measure&&!"--".equals(measure)){
			try
			{
				floatsleep = Float.parseFloat(measure);
			}
			catch(NumberFormatException e)
			{
				floatsleep = -1.0f;
			}
		}
		if (floatsleep>=0 && floatsleep<60){
			value= context.getResources().getString(R.string.text_detail_sleep_measure8);
		}else if (floatsleep>=60 && floatsleep<120){
			value= context.getResources().getString(R.string.text_detail_sleep_measure7);
		}else if (floatsleep>=120 && floatsleep<180){
			value= context.getResources().getString(R.string.text_detail_sleep_measure6);
		}else if (floatsleep>=180){
			value= context.getResources().getString(R.string.text_detail_sleep_measure5);
		}
		return value;
	}

	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
							 ViewGroup parent) {
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.mainexplist_head_view2, null);

		}
		MesureRelative measureRelative = (MesureRelative)convertView.findViewById(R.id.dataview_maindata);
		// The measure panel appears only on group 0, and only while
		// MyMesureFragment.isMyMesureFragment is set. It is hidden and disabled on every other
		// path because a recycled row may have shown it.
		if(MyMesureFragment.isMyMesureFragment){
			if(groupPosition != 0){
				measureRelative.setVisibility(View.GONE);
				measureRelative.setEnabled(false);
			}else{
				measureRelative.setVisibility(View.VISIBLE);
				measureRelative.setEnabled(true);
				// Panel clicks are forwarded as a resource id to the detail listener, and dropped
				// while none is registered.
				measureRelative.setonClickToMesure(new MesureRelative.onClickToMesure() {
					@Override
					public void click(int resId) {
						if(null != listenerDetail){
							listenerDetail.goToDetail(resId);
						}
					}
				});
			}
		}else{
			measureRelative.setVisibility(View.GONE);
			measureRelative.setEnabled(false);
		}
		RelativeLayout r_layout_1 = (RelativeLayout) convertView.findViewById(R.id.r_layout_1);
		// Header-only mode hides the date row but keeps its space (INVISIBLE), and returns before
		// any date text is set.
		if(onlyHeaderView) {
			r_layout_1.setVisibility(View.INVISIBLE);
			return convertView;
		}else{
			r_layout_1.setVisibility(View.VISIBLE);
		}

		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.group_indicator);
		TextView tv = (TextView) convertView.findViewById(R.id.online_counts);
		tv.setTypeface(MyApplication.sBold);
		String result = "";
		try {
			// The first ten characters are parsed as yyyy-MM-dd. The label is the weekday name, a
			// space, and characters 8-9, the two-digit day of month. A short or unparsable string
			// is caught and leaves the label empty.
			if (days.size() > 0) {
				String data = days.get(groupPosition);
				if (!TextUtils.isEmpty(data)) {
					result = dayForWeek(data.substring(0, 10)) + " " +data.substring(8, 10);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		tv.setText(result);
		// The indicator image follows the expanded state and is set on each call because rows are
		// reused.
		if (isExpanded) {
			imageView.setImageResource(R.drawable.leftbar_btn3_press);
		} else {
			imageView.setImageResource(R.drawable.leftbar_btn3);
		}

		return convertView;
	}
	/**
	 * Optional receiver for panel clicks; while it is null, clicks are ignored.
	 */
	private IphoneTreeViewAdapter.goToDetailListener listenerDetail;
	public void setGoToDetailListener(IphoneTreeViewAdapter.goToDetailListener listener){
		listenerDetail = listener;
	}
	public static interface goToDetailListener{
		public void goToDetail(int resId);
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	// 2: header pushed up, 0: header gone, 1: header visible
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		// For a group with 3 children, child 2 (its last row) returns 2. With 0 children,
		// childCount - 1 is -1, so position -1 returns 2 before the collapsed check. Otherwise,
		// position -1 with the group collapsed returns 0.
		final int childCount = getChildrenCount(groupPosition);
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
	 * Parses pTime as yyyy-MM-dd in the default time zone and returns the localized weekday name
	 * from the shared static context. A parse failure throws to the caller.
	 */
	public static String dayForWeek(String pTime) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String Week = "";
		Calendar c = Calendar.getInstance();
		c.setTime(format.parse(pTime));
		// Calendar numbers Sunday 1 through Saturday 7, so the shift below turns Sunday 1 into 7
		// and Monday 2 into 1.
		int day = c.get(Calendar.DAY_OF_WEEK);
		// Monday = 1 ... Sunday = 7
		if(day != 1){
			day = day -1;
		}else{
			day = 7;
		}
		switch(day){
			case 1:
				Week = context.getResources().getString(R.string.time_line_monday);
				break;
			case 2:
				Week = context.getResources().getString(R.string.time_line_tuesday);
				break;
			case 3:
				Week = context.getResources().getString(R.string.time_line_wens);
				break;
			case 4:
				Week = context.getResources().getString(R.string.time_line_thurs);
				break;
			case 5:
				Week = context.getResources().getString(R.string.time_line_friday);
				break;
			case 6:
				Week = context.getResources().getString(R.string.time_line_sat);
				break;
			case 7:
				Week = context.getResources().getString(R.string.time_line_sun);
				break;
		}
		return Week;
	}

	/**
	 * Writes the same weekday-and-day label as getGroupView onto the pinned header. In header-only
	 * mode days is empty, so get throws, the exception is caught, and the header text is set
	 * empty.
	 */
	public void configureTreeHeader(View header, int groupPosition,
			int childPosition, int alpha) {
		String result = "";
		try {
			String data = days.get(groupPosition);
			result = dayForWeek(data.substring(0, 10)) + " " +data.substring(8, 10);
		} catch (Exception e) {
			e.printStackTrace();
		}
		((TextView) header.findViewById(R.id.head_online_count))
				.setText(result);
	}

	/**
	 * Per-group status recorded by header clicks; a group that was never clicked reports 0.
	 */
	private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();

	public void onHeadViewClick(int groupPosition, int status) {
		// A later click for the same group replaces its stored status.
		groupStatusMap.put(groupPosition, status);
	}

	public int getHeadViewClickStatus(int groupPosition) {
		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}
}
