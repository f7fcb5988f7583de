package com.braveto.w22.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewReportActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void heartRateTrendShowsTodaysReadingsFromTheServer() throws Exception {
        String user = StubServerRule.signIn();
        long now = System.currentTimeMillis();
        StubServerRule.upload(user, "Heart Rate", "70", now - 60000);
        StubServerRule.upload(user, "Heart Rate", "90", now - 30000);

        Intent intent = new Intent().putExtra("DASHBOARD_HRTREND", true);
        NewReportActivity a = Robolectric.buildActivity(NewReportActivity.class, intent).setup().get();
        TextView last = a.findViewById(R.id.txt_lastValue_hr);
        StubServerRule.waitFor(() -> last.getText().toString().equals("80 BPM"));
        assertEquals("90", ((TextView) a.findViewById(R.id.txt_maximum_value_hr)).getText().toString());
        assertEquals("70", ((TextView) a.findViewById(R.id.txt_minimum_Value_hr)).getText().toString());
        LineData data = ((LineChart) a.findViewById(R.id.hr_chart)).getData();
        assertEquals(80f, ((LineDataSet) data.getDataSetByIndex(0)).getValues().get(0).getY(), 0.01);
    }
}
