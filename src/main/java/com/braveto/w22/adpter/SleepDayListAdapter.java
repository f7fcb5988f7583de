/*
 * Fills one list row for each SleepDayListItem. Each row shows begin and end time, total duration,
 * deep and light sleep durations, the wake-up count, a sleep chart and a detail section that can
 * be opened and closed. getView reuses recycled rows through a ViewHolder kept in the row's tag
 * and writes the item's preformatted strings into its views. It then always resets the row to its
 * collapsed state. The click listener on the expand button, owned by the ViewHolder, switches the
 * row between the summary lines and the detail layout.
 */
package com.braveto.w22.adpter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.view.SleepDataView;

import java.util.List;

public class SleepDayListAdapter extends ArrayAdapter<SleepDayListItem> {
    /**
     * This is the same list handed to the ArrayAdapter superclass. getView indexes it directly by
     * position, so it must hold an entry for every position the adapter reports.
     */
    private List<SleepDayListItem> sleepDayListItems;
    private Context context;
    /**
     * Refers to the holder of the row most recently bound. It is overwritten at the start of every
     * getView call, so it only means the row currently being filled.
     */
    private ViewHolder viewHolder;

    public SleepDayListAdapter(@NonNull Context context, int resource, List<SleepDayListItem> sleepDayListItems) {
        super(context, resource, sleepDayListItems);
        this.context = context;
        this.sleepDayListItems = sleepDayListItems;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View contentView, @NonNull ViewGroup parent) {
        // A new row is inflated with attachToRoot false and left to the list to attach. Its holder
        // goes into the tag, so a recycled row skips the findViewById lookups.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.sleep_day_list_child_lay, parent, false);
            viewHolder = new ViewHolder(contentView);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }

        SleepDayListItem sleepDayListItem = this.sleepDayListItems.get(position);
        viewHolder.begintimestamp.setText(sleepDayListItem.getBeginTime());
        viewHolder.endtimestamp.setText(sleepDayListItem.getEndTime());
        viewHolder.total_hour.setText(sleepDayListItem.getTotalDuration());
        // Each summary line puts a localized label, then a space, in front of the item's string,
        // which is shown exactly as stored.
        viewHolder.deep_sleep_hour.setText(context.getString(R.string.deep_sleep) + " " + sleepDayListItem.getDeepSleepDuration());
        viewHolder.light_sleep_hour.setText(context.getString(R.string.light_sleep) + " " + sleepDayListItem.getLightSleepDuration());
        viewHolder.wakeup_time.setText(context.getString(R.string.wakeup) + " " + sleepDayListItem.getWakeupCount());

        // The chart gets the item's deep-sleep segments, wake-up times and start/end array
        // unchanged.
        viewHolder.sleep_chart_day.setData(sleepDayListItem.getDeepsleep(), sleepDayListItem.getWakeuptime(), sleepDayListItem.getStart2End());
        // The light-sleep duration is reshaped before it reaches the chart. "7h 30m" becomes
        // "7:30m" after the first replace and "7:30:00" after the second. Neither pattern holds
        // regex metacharacters, so both match literally. A string in another shape passes through
        // partly or wholly unchanged.
        viewHolder.sleep_chart_day.setUpSleepDuration("", null,
                sleepDayListItem.getLightSleepDuration().replaceAll("h ", ":").replaceAll("m", ":00"));

        viewHolder.deepsleep_graph_str.setText(context.getString(R.string.deep_sleep) + " " + sleepDayListItem.getDeepSleepDuration());
        viewHolder.lightsleep_graph_str.setText(context.getString(R.string.light_sleep) + " " + sleepDayListItem.getLightSleepDuration());
        viewHolder.wakeup_graph_str.setText(context.getString(R.string.wakeup) + " " + sleepDayListItem.getWakeupCount());
        // The collapsed state is set on every bind because rows are recycled. Without it, a row
        // reused from an expanded item would show the new item's data still expanded.
        viewHolder.detail_lay.setVisibility(View.GONE);
        viewHolder.expand_img.setImageDrawable(context.getResources().getDrawable(R.drawable.plus_list));
        viewHolder.deep_sleep_hour.setVisibility(View.VISIBLE);
        viewHolder.light_sleep_hour.setVisibility(View.VISIBLE);
        viewHolder.wakeup_time.setVisibility(View.VISIBLE);

        return contentView;
    }


    /**
     * Caches the child views of one inflated row. It is created once for each row and kept in that
     * row's tag.
     */
    class ViewHolder {
        TextView begintimestamp, endtimestamp, total_hour, deep_sleep_hour, light_sleep_hour, wakeup_time, deepsleep_graph_str,
                lightsleep_graph_str, wakeup_graph_str;
        SleepDataView sleep_chart_day;
        ImageView expand_img;
        LinearLayout detail_lay;

        public ViewHolder(View view) {
            begintimestamp = view.findViewById(R.id.begintimestamp);
            endtimestamp = view.findViewById(R.id.endtimestamp);
            total_hour = view.findViewById(R.id.total_hour);
            deep_sleep_hour = view.findViewById(R.id.deep_sleep_hour);
            light_sleep_hour = view.findViewById(R.id.light_sleep_hour);
            wakeup_time = view.findViewById(R.id.wakeup_time);
            expand_img = view.findViewById(R.id.expand_img);
            detail_lay = view.findViewById(R.id.detail_lay);
            sleep_chart_day = view.findViewById(R.id.sleep_chart_day);
            deepsleep_graph_str = view.findViewById(R.id.deepsleep_graph_str);
            lightsleep_graph_str = view.findViewById(R.id.lightsleep_graph_str);
            wakeup_graph_str = view.findViewById(R.id.wakeup_graph_str);
            // The listener is registered once for each row, not on each bind. It touches only this
            // holder's views, so it stays correct when the row is rebound to another item. As an
            // inner class it reads the adapter's context field.
            expand_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expanding shows the detail layout with the minus icon and hides the three
                    // summary lines. Collapsing does the reverse and matches the state getView
                    // sets.
                    if (detail_lay.getVisibility() == View.VISIBLE) {
                        detail_lay.setVisibility(View.GONE);
                        expand_img.setImageDrawable(context.getResources().getDrawable(R.drawable.plus_list));
                        deep_sleep_hour.setVisibility(View.VISIBLE);
                        light_sleep_hour.setVisibility(View.VISIBLE);
                        wakeup_time.setVisibility(View.VISIBLE);
                    } else {
                        detail_lay.setVisibility(View.VISIBLE);
                        expand_img.setImageDrawable(context.getResources().getDrawable(R.drawable.minus_list));
                        deep_sleep_hour.setVisibility(View.GONE);
                        light_sleep_hour.setVisibility(View.GONE);
                        wakeup_time.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
}
