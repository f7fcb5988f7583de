/*
 * Shows an energy level as a battery image inflated into this layout plus one of five indicator
 * images that live in a separate RelativeLayout. setParentLayout must be called with that layout
 * before setEmpty or any setEnergyLevel method, since until then the indicator fields are null.
 * setEnergyLevel sorts a number into five bands, and each band method sets the battery drawable
 * and, through setEnergy, leaves only its own indicator visible.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.braveto.hekaplus.R;

/**
 * 能量电量控件
 */

public class MEEnergyView extends LinearLayout {
    ImageView battery_view;
    ImageView energy_indicator1;
    ImageView energy_indicator2;
    ImageView energy_indicator3;
    ImageView energy_indicator4;
    ImageView energy_indicator5;
    /**
     * Indices 0 to 3 are the images for bands one to four; indices 4 and 5 hold the same drawable,
     * used for band five and for the empty state.
     */
    int[] ENERGY_LEVELS = {R.drawable.ic_battery_1,R.drawable.ic_battery_2,R.drawable.ic_battery_3,
            R.drawable.ic_battery_4,R.drawable.ic_battery,R.drawable.ic_battery};
    RelativeLayout parent_layout;

    public MEEnergyView(Context context,@Nullable AttributeSet attrs) {
        super(context,attrs);
        initialize(context);
    }

    private void initialize(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as parent and attachToRoot true adds the layout's views to this
        // LinearLayout, so battery_view is found inside it.
        View view = inflater.inflate(R.layout.view_me_energy,this,true);
        battery_view = (ImageView) view.findViewById(R.id.battery_view);
    }

    public void setParentLayout(RelativeLayout parentLayout){
        parent_layout = parentLayout;
        energy_indicator1 = (ImageView)parentLayout.findViewById(R.id.energy_indicator1);
        energy_indicator2 =(ImageView)parentLayout.findViewById(R.id.energy_indicator2);
        energy_indicator3 = (ImageView)parentLayout.findViewById(R.id.energy_indicator3);
        energy_indicator4 =(ImageView)parentLayout.findViewById(R.id.energy_indicator4);
        energy_indicator5 =(ImageView)parentLayout.findViewById(R.id.energy_indicator5);
    }

    public void setEmpty(){
        // Unlike the band methods, this leaves no indicator visible.
        energy_indicator5.setVisibility(INVISIBLE);
        energy_indicator4.setVisibility(INVISIBLE);
        energy_indicator3.setVisibility(INVISIBLE);
        energy_indicator2.setVisibility(INVISIBLE);
        energy_indicator1.setVisibility(INVISIBLE);
        battery_view.setImageResource(ENERGY_LEVELS[5]);
    }

    /**
     * Bands: 0 is empty, 1 to 15 band one, 16 to 30 band two, 31 to 45 band three, 46 to 60 band
     * four, above 60 band five; negative values also fall to band one. For example 50 passes the
     * 45 to 60 test, so ENERGY_LEVELS[3] is shown with only energy_indicator4 visible.
     */
    public void setEnergyLevel(int level){
        if(level==0){
            setEmpty();
            return;
        }
        if(level>60){
            setEnergyLevel5();
        }else if(level>45&&level<=60){
            setEnergyLevel4();
        }else if(level>30&&level<=45){
            setEnergyLevel3();
        }else if(level>15&&level<=30){
            setEnergyLevel2();
        }else{
            setEnergyLevel1();
        }
    }

    public void setEnergyLevel5(){
        battery_view.setImageResource(ENERGY_LEVELS[4]);
        setEnergy(energy_indicator5);
    }

    public void setEnergyLevel4(){
        battery_view.setImageResource(ENERGY_LEVELS[3]);
        setEnergy(energy_indicator4);
    }
    public void setEnergyLevel3(){

        battery_view.setImageResource(ENERGY_LEVELS[2]);
        setEnergy(energy_indicator3);
    }
    public void setEnergyLevel2(){
        battery_view.setImageResource(ENERGY_LEVELS[1]);
        setEnergy(energy_indicator2);
    }
    public void setEnergyLevel1(){
        battery_view.setImageResource(ENERGY_LEVELS[0]);
        setEnergy(energy_indicator1);
    }

    /**
     * Matches by reference against the five fields; a view that is none of them changes nothing,
     * and a match hides the other four before showing itself.
     */
    private void setEnergy(ImageView indicator){
        if(indicator==energy_indicator1){
            energy_indicator2.setVisibility(INVISIBLE);
            energy_indicator3.setVisibility(INVISIBLE);
            energy_indicator4.setVisibility(INVISIBLE);
            energy_indicator5.setVisibility(INVISIBLE);
            energy_indicator1.setVisibility(VISIBLE);
        }else if(indicator==energy_indicator2){
            energy_indicator1.setVisibility(INVISIBLE);
            energy_indicator3.setVisibility(INVISIBLE);
            energy_indicator4.setVisibility(INVISIBLE);
            energy_indicator5.setVisibility(INVISIBLE);
            energy_indicator2.setVisibility(VISIBLE);
        }else if(indicator==energy_indicator3){
            energy_indicator1.setVisibility(INVISIBLE);
            energy_indicator2.setVisibility(INVISIBLE);
            energy_indicator4.setVisibility(INVISIBLE);
            energy_indicator5.setVisibility(INVISIBLE);
            energy_indicator3.setVisibility(VISIBLE);
        }else if(indicator==energy_indicator4){
            energy_indicator1.setVisibility(INVISIBLE);
            energy_indicator2.setVisibility(INVISIBLE);
            energy_indicator3.setVisibility(INVISIBLE);
            energy_indicator5.setVisibility(INVISIBLE);
            energy_indicator4.setVisibility(VISIBLE);
        }else if(indicator==energy_indicator5){
            energy_indicator1.setVisibility(INVISIBLE);
            energy_indicator2.setVisibility(INVISIBLE);
            energy_indicator3.setVisibility(INVISIBLE);
            energy_indicator4.setVisibility(INVISIBLE);
            energy_indicator5.setVisibility(VISIBLE);
        }
    }
}
