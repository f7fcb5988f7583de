/*
 * Builds a glucose screen: onCreateView inflates the layout, binds the summary labels, applies
 * fonts, stamps the current date and wires the measure button, and then loaddata fills the
 * LineChart with a fixed 24-point series and styles its axes. chart_view must be bound before
 * loaddata runs, because loaddata reads it directly. The chart-selection and date callbacks are
 * required by the implemented interfaces and have empty bodies, and onClick only reads the view
 * id.
 */
package com.braveto.w22.fragment;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.utils.FontHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GlucoseChartFragment extends Fragment implements OnChartValueSelectedListener,View.OnClickListener,DatePickerDialog.OnDateSetListener{
	
	TextView last_value_lable;
	TextView last_value;
	TextView min_value_lable;
	TextView min_value;
	TextView max_value_lable;
	TextView max_value;
	TextView last_value_lable_date;
	
	LineChart chart_view;
	
	
	 /**
	  * Inflates with a null root and attachToRoot false, so no container layout params are applied
	  * at inflate time; every findViewById below searches this freshly inflated tree.
	  */
	 @Override
	    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	
	                             @Nullable Bundle savedInstanceState) {
		    View layout_glucose_chartfragment = inflater.inflate(R.layout.layout_glucose_chartfragment, 
                    null, false);

		    last_value_lable=(TextView) layout_glucose_chartfragment.findViewById(R.id.last_value_lable);
		    last_value   		=(TextView) layout_glucose_chartfragment.findViewById(R.id.last_value);
		    last_value_lable_date   =(TextView) layout_glucose_chartfragment.findViewById(R.id.last_value_lable_date);
		    min_value_lable    =(TextView) layout_glucose_chartfragment.findViewById(R.id.min_value_lable);
		    min_value   		=(TextView) layout_glucose_chartfragment.findViewById(R.id.min_value);
		    max_value_lable     =(TextView) layout_glucose_chartfragment.findViewById(R.id.max_value_lable);
		    max_value  		=(TextView) layout_glucose_chartfragment.findViewById(R.id.max_value);
		    Button btn_measurenow_glucose=(Button)layout_glucose_chartfragment.findViewById(R.id.btn_measurenow_glucose);
		    
		    // last_value_lable is passed to both font calls, and the bold call runs second.
		    FontHelper.setFont(MyApplication.sRegular,last_value_lable,min_value_lable,min_value ,max_value_lable,max_value ,last_value_lable_date);
		    FontHelper.setFont(MyApplication.sBold, last_value_lable,last_value);
		    
		    // setViewFont takes view ids rather than views and looks them up inside the given
		    // layout root.
		    FontHelper.setViewFont(MyApplication.sRegular, layout_glucose_chartfragment,R.id.last_measurements_lbl,R.id.tip_lbl,R.id.txt_tips,R.id.txt_date_time_hr);
		    FontHelper.setViewFont(MyApplication.sBold, layout_glucose_chartfragment,R.id.btn_moreinfo_hr,R.id.btn_measurenow_glucose,R.id.btn_share_hr);
		   
		    last_value_lable_date.setText(getDate());
		    // Bound before loaddata is called, because loaddata dereferences chart_view.
		    chart_view=(LineChart) layout_glucose_chartfragment.findViewById(R.id.chart_view);
		    
		    btn_measurenow_glucose.setOnClickListener(this);

		    loaddata();
		    
		return layout_glucose_chartfragment;
	 }
	 
	
	/**
	 * Builds one LineDataSet of 24 points with x running from 1 to 24 and hands it to the chart.
	 * It then hides both y axes, the description text and the legend, and moves the x axis to the
	 * bottom. It finishes with invalidate so the chart redraws with the new data and settings.
	 */
	void loaddata()
	{
		 ArrayList<Entry> lineentries = new ArrayList<>();

	        // Points x=1 through x=7 all sit at y=1.5, which gives a flat start; the explicit
	        // entries continue the series from x=8 to x=24.
	        for (int i = 1; i < 8; i++) lineentries.add(new Entry(i, 1.5f));
	        lineentries.add(new Entry(8, 2));
	        lineentries.add(new Entry(9, 2.5f));
	        lineentries.add(new Entry(10, 3));
	        lineentries.add(new Entry(11, 2.5f));
	        lineentries.add(new Entry(12, 2.0f));
	        lineentries.add(new Entry(13, 1.5f));
	        lineentries.add(new Entry(14, 2.0f));
	        lineentries.add(new Entry(15, 2.5f));
	        lineentries.add(new Entry(16, 2.0f));
	        lineentries.add(new Entry(17, 1.5f));
	        lineentries.add(new Entry(18, 1.5f));
	        lineentries.add(new Entry(19, 1.5f));
	        lineentries.add(new Entry(20, 1.5f));
	        lineentries.add(new Entry(21, 2.0f));
	        lineentries.add(new Entry(22, 2.5f));
	        lineentries.add(new Entry(23, 2.0f));
	        lineentries.add(new Entry(24, 1.5f));

	        // The data set label is empty; the legend that would show it is disabled further down.
	        LineDataSet line_data = new LineDataSet(lineentries, "");
	        line_data.isDrawCirclesEnabled();
	        line_data.setCircleRadius(3.0f);
	        line_data.setLineWidth(2.5f);
	        line_data.setValueTextSize(0f);
	        line_data.setColor(Color.WHITE);
	        // The array holds a single color, which is used for every circle.
	        line_data.setCircleColors(new int[]{Color.BLACK});

	        ArrayList<String> xaxis = new ArrayList<String>();

	        xaxis.add("0");
	        xaxis.add("1");
	        xaxis.add("2");
	        xaxis.add("3") ;
	        xaxis.add("4");
	        xaxis.add("5");

	        // The chart receives only this one data set.
	        LineData data = new LineData(line_data);
	        chart_view.setData(data);

	        XAxis xAxis = chart_view.getXAxis();
	       
	        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
	        // The same local is reused for the left axis after the right axis is disabled.
	        YAxis yaxis=chart_view.getAxisRight();
	        yaxis.setEnabled(false);
	         yaxis=chart_view.getAxisLeft();
	        yaxis.setEnabled(false);
	        yaxis.setTextColor(Color.TRANSPARENT);
	        yaxis.setDrawGridLines(true);
	        // Every y value in the series lies between 1.5 and 3, so this range of 1 to 5 keeps
	        // each point inside the plot with room above it.
	        yaxis.setAxisMaximum(5.0f);
	        yaxis.setAxisMinimum(1.0f);	        
	        Description description=new Description();
	        description.setText("");
	      
	        chart_view.setDescription(description);
	        chart_view.getLegend().setEnabled(false);
	        

	         xAxis = chart_view.getXAxis();
	       xAxis.setTextColor(Color.WHITE);
	        xAxis.setDrawAxisLine(false);
	        xAxis.setDrawGridLines(false);
	        chart_view.setBackgroundColor(Color.parseColor(""));
	         
	        
	        // Makes the chart repaint after the data and style changes that were applied after
	        // setData.
	        chart_view.invalidate();
	}
	
	
	@Override
	public void onValueSelected(Entry e, Highlight h) {
		
	}


	@Override
	public void onNothingSelected() {
		
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	  /**
	   * Creates a new formatter on every call and formats the current moment with it.
	   */
	  private String getDate() {
	        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("");
	        String formatedDate = simpleDateFormat.format(new Date());
	        return formatedDate;
	    }

	@Override
	public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
		
	}

}
