/*
 * Shows a mood value as one of three indicator images found in a separate RelativeLayout; this
 * view only inflates view_me_mood into itself. setParentLayout must run before setEmpty or
 * setLevel, because the three fields stay null until it does, and setMood then leaves only the
 * chosen indicator visible.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.braveto.hekaplus.R;

/**
 * 心情压力值view
 */

public class MEMoodView extends LinearLayout {
    ImageView mood_low;
    ImageView mood_calm;
    ImageView mood_anxious;
    RelativeLayout parent_layout;

    public MEMoodView(Context context,@Nullable AttributeSet attrs) {
        super(context,attrs);
        initialize(context);
    }

    private void initialize(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_me_mood,this,true);
    }

    public void setParentLayout(RelativeLayout parent_layout){
        this.parent_layout = parent_layout;
        // The fields map mood_indicator1 to mood_low, mood_indicator2 to mood_calm and
        // mood_indicator3 to mood_anxious.
        mood_low = (ImageView) this.parent_layout.findViewById(R.id.mood_indicator1);
        mood_calm = (ImageView) this.parent_layout.findViewById(R.id.mood_indicator2);
        mood_anxious = (ImageView) this.parent_layout.findViewById(R.id.mood_indicator3);

    }

    public void setEmpty(){
        mood_calm.setVisibility(INVISIBLE);
        mood_anxious.setVisibility(INVISIBLE);
        mood_low.setVisibility(INVISIBLE);
    }

    /**
     * 0 hides all three; 25 or below, negatives included, shows mood_anxious; 26 to 50 shows
     * mood_low; above 50 shows mood_calm. For example 40 fails the first test and passes the
     * second, so only mood_indicator1 is visible.
     */
    public void setLevel(int level){
        if(level==0){
            setEmpty();
            return;
        }
        if(level<=25){
            setMoodAnxios();
        }else if(level>=26&&level<=50){
            setMoodLow();
        }else{
            setMoodCalm();
        }
    }

    public void setMoodLow(){
        setMood(mood_low);
    }

    public void setMoodCalm(){
        setMood(mood_calm);
    }

    public void setMoodAnxios(){
        setMood(mood_anxious);
    }

    private void setMood(ImageView mood){
        if(mood==mood_low){
            mood_calm.setVisibility(INVISIBLE);
            mood_anxious.setVisibility(INVISIBLE);
            mood_low.setVisibility(VISIBLE);
        }else if(mood==mood_calm){
            mood_low.setVisibility(INVISIBLE);
            mood_anxious.setVisibility(INVISIBLE);
            mood_calm.setVisibility(VISIBLE);
        }else if(mood==mood_anxious){
            mood_low.setVisibility(INVISIBLE);
            mood_calm.setVisibility(INVISIBLE);
            mood_anxious.setVisibility(VISIBLE);
        }
    }
}
