/*
 * Draws a sleep chart as a custom Android view: coloured bars for sleep periods and white markers
 * for the gaps after wake-up times, all placed within one sleep window. setData copies the
 * periods, keeps the wake-up list and the window bounds, and derives two scales: the horizontal
 * one from the window length in seconds and the vertical one from the longest period or gap plus
 * one hour. Each onDraw draws the hour axis and the window's start and end clock labels, then
 * recomputes bar and marker geometry through dealWithData and paints it. Times are strings parsed
 * as yyyy-MM-dd HH:mm:ss and compared in whole seconds through getTimeDiff.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.braveto.hekaplus.R;
import com.braveto.w22.constant.SleepDayCount;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Sleep graph: sleep periods as bars and wake-up times as thin markers.
 */
public class SleepDataView extends View {

    /**
     * Minimum bar width in pixels before a bar gets its own start-time label under the baseline.
     */
    public static final int LABEL_WIDTH_THRESHOLD = 55;
    public static final int OFFSET_LEFT_NUMBER = 60;
    public static final int OFFSET_LEFT_LINE = 60;
    /**
     * Subtracted from getWidth() in onDraw to get the drawing width that the right axis and labels
     * use.
     */
    public static final int OFFSET_RIGHT_END = 10;
    /**
     * Distance of the right vertical axis from the drawing width.
     */
    public static final int OFFSET_LEFT_START = 35;
    private static final int DEFAULT_BORDER_WIDTH = 1;
    private static final int DEFAULT_BORDER_COLOR = Color.RED;
    public static final int OFFSET_LEFT = 120;
    public static final int OFFSET_RIGHT = 60;
    public static final int OFFSET_TOP = 60;
    /**
     * The baseline sits this many pixels above the bottom of the view, leaving room for the time
     * labels.
     */
    public static final int OFFSET_BOTTOM = 60;
    public static final int OFFSET_BOTTOM_LABEL = 60;
    public static final int Y_AXIS_EXTRA_SLEEP = 3600;
    /**
     * Bar x positions relative to the left axis at x = 55, filled by dealWithData from the window
     * start.
     */
    float[] startDeepSleepWidth;
    //*********************  view related ********************//
    float[] endDeepSleepWidth;

    //*********************  sleep Data *********************//
    float[] deepsleepHeight;
    ArrayList<Float> startWakeupWidthSleep;
    ArrayList<Float> endWakeupWidthSleep;
    ArrayList<Float> wakeupArray;
    /**
     * Keyed by bar index: map holds each period's type (1 draws green, anything else orange), and
     * map1 holds its HH:mm start label.
     */
    HashMap<Integer, Integer> map;
    //************************* Sleep minute text *******************//
    HashMap<Integer, String> map1;
    boolean isEmpty;
    private Paint paint;
    private String[] endDeepSleep;
    private String[] startDeepSleep;
    private int mBorderColor;
    private float mBorderWidth;
    /**
     * For each wake-up: left x, top y (held in wakeUptimeArray2) and right x (held in
     * wakeUptimeArray1) of its white marker.
     */
    private float[] wakeUptimeArray;
    private float[] wakeUptimeArray2;
    private float[] wakeUptimeArray1;

    // ******************* time related **********************//
    private List<SleepDayCount.SleepDeep> sleepDeeps = new ArrayList<>();
    private List<SleepDayCount.SleepWakeUp> wakeUpTimesOnDraw = new ArrayList<>();
    /**
     * Window start at index 0 and end at index 1. The empty strings make caculateTextTime skip its
     * labels until setData supplies real times.
     */
    private String[] starSleepToEndSleep = { "", "" };
    String response;
    String upSleepDuration;
    String upLightSleepDuration;
    /**
     * Window length in seconds, used as the horizontal scale; set only when the window length is
     * positive.
     */
    long upTimeSecs;
    long upLightTimeSecs;
    /**
     * Vertical scale in seconds: the longest period or gap plus 3600, so the tallest bar never
     * reaches the top.
     */
    long upTimeSecsY;
    /**
     * Highest hour label on the y axis; at 12 or more the fixed 0–12 scale is drawn instead.
     */
    int max_hour = 12;
    float actual_hours = max_hour;
    private float[] data = { 200, 300 };
    /**
     * Clock labels for the window's start, midpoint and end; "-" until a valid window is seen.
     */
    private String[] textTimeArray = { "-", "-", "-" };

    public SleepDataView(Context context) {
        super(context);
    }

    public SleepDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor reads the border colour and width from the styled attributes; the
     * other two leave both fields at zero.
     */
    public SleepDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainCensusView, 0,
                0);
        try {
            mBorderColor = array.getColor(0, DEFAULT_BORDER_COLOR);
            mBorderWidth = array.getDimension(1, DEFAULT_BORDER_WIDTH);
        } finally {
            // Recycling in finally returns the TypedArray even if a lookup throws.
            array.recycle();
        }
    }

    /**
     * Empties both drawing lists and redraws. The window bounds and scales stay as they were.
     */
    public void reset() {

        sleepDeeps.clear();
        wakeUpTimesOnDraw.clear();
        invalidate();
    }

    /**
     * Rebuilds all geometry arrays and maps from scratch on every draw, so they always match the
     * current list sizes. Every x is the time distance from the window start, scaled by
     * calculateWidth to the given width. Every bar top comes from calculateHeight against the
     * baseline (height - 60).
     */
    private void dealWithData(float width, float height, float offset, List<SleepDayCount.SleepDeep> response) {

        startDeepSleep = new String[response.size()];
        endDeepSleep = new String[response.size()];

        startDeepSleepWidth = new float[response.size()];
        endDeepSleepWidth = new float[response.size()];

        deepsleepHeight = new float[response.size()];
        //***********************Wakeup Time ARRAY ***************************//
        wakeUptimeArray = new float[wakeUpTimesOnDraw.size()];
        wakeUptimeArray1 = new float[wakeUpTimesOnDraw.size()];
        wakeUptimeArray2 = new float[wakeUpTimesOnDraw.size()];

        wakeupArray = new ArrayList<>();
        startWakeupWidthSleep = new ArrayList<>();
        endWakeupWidthSleep = new ArrayList<>();

        map = new HashMap<>();
        map1 = new HashMap<>();

        for (int i = 0; i < response.size(); i++) {
            startDeepSleep[i] = response.get(i).getStartdeepsleep();
            endDeepSleep[i] = response.get(i).getStopdeepsleep();
            float startDeepsleepWidth = this.calculateWidth(starSleepToEndSleep[0], startDeepSleep[i], (float) width);
            float endDeepsleepWidth = this.calculateWidth(starSleepToEndSleep[0], endDeepSleep[i], (float) width);
            startDeepSleepWidth[i] = (startDeepsleepWidth);
            endDeepSleepWidth[i] = (endDeepsleepWidth);
            // The bar top is y = baseline - (duration share of upTimeSecsY) * baseline, so longer
            // periods give taller bars.
            deepsleepHeight[i] = this.calculateHeight((float) (height - OFFSET_BOTTOM), response.get(i).getStartdeepsleep(), response.get(i).getStopdeepsleep());

            map.put(i, response.get(i).type);

            String Time = this.getTime(startDeepSleep[i]);

            map1.put(i, Time);
        }

        // For each wake-up except the last, the marker spans from the wake-up to the next sleep
        // start. The last one gets the same x for both edges, so onDraw draws it as a 3-pixel-wide
        // tick 20 pixels high.
        for (int i = 0; i < wakeUpTimesOnDraw.size(); i++) {
            String wakeup_time = wakeUpTimesOnDraw.get(i).getWakeuptime();
            if (i == wakeUpTimesOnDraw.size() - 1) {
                String end_sleep_time = starSleepToEndSleep[0];
                wakeUptimeArray[i] = (this.calculateWidth(end_sleep_time, wakeup_time, (float) width));
                wakeUptimeArray1[i] = (this.calculateWidth(end_sleep_time, wakeup_time, (float) width));
                wakeUptimeArray2[i] = ((float) (height - OFFSET_BOTTOM) - 20);

            } else {

                String next_sleep_time = getNextSleep(wakeup_time, response);
                wakeUptimeArray[i] = (this.calculateWidth(starSleepToEndSleep[0], wakeup_time, (float) width));
                wakeUptimeArray1[i] = (this.calculateWidth(starSleepToEndSleep[0], next_sleep_time, (float) width));
                wakeUptimeArray2[i] = this.calculateHeight1((float) (height - OFFSET_BOTTOM), wakeup_time, next_sleep_time);
            }


        }

    }

    /**
     * get next sleep start after the wakeup time, if there is none then the sleep start time
     *
     * @param wakeup_time wakeup time
     * @return String
     */
    private String getNextSleep(String wakeup_time, List<SleepDayCount.SleepDeep> response) {
        // The result is the first period in list order whose start is at or after the wake-up, so
        // it is the nearest one only if the list is sorted by start time. A start that fails to
        // parse gives null and is skipped.
        Date wakeup_date = strToDateObj(wakeup_time);
        for (int i = 0; i < response.size(); i++) {
            Date sleep_date = strToDateObj(response.get(i).getStartdeepsleep());
            if (sleep_date != null && wakeup_date.compareTo(sleep_date) <= 0) {
                return response.get(i).getStartdeepsleep();
            }
        }
        return starSleepToEndSleep[0];
    }

    /**
     * The periods are copied, but the wake-up list and the bounds array are kept by reference, so
     * later changes by the caller show on the next draw.
     */
    public void setData(List<SleepDayCount.SleepDeep> data, List<SleepDayCount.SleepWakeUp> wakeUpTimesOnDraw, String[] starSleepToEndSleep) {
        isEmpty = false;
        //copy the given items into the view's own list
        sleepDeeps.clear();
        for (int i = 0; i < data.size(); i++) {
            SleepDayCount.SleepDeep item = data.get(i);
            sleepDeeps.add(item);
        }

        this.wakeUpTimesOnDraw = wakeUpTimesOnDraw;
        this.starSleepToEndSleep = starSleepToEndSleep;
        if (this.starSleepToEndSleep != null && this.starSleepToEndSleep.length > 1) {

            // Example: a window from 23:00:00 to 07:00:00 the next day gives 28800 seconds.
            // upTimeSecs becomes 28800 and, after integer division, actual_hours becomes 8.
            long total_sleep_time = this.getTimeDiff(this.starSleepToEndSleep[0], this.starSleepToEndSleep[1]);
            if (total_sleep_time > 0) {
                upTimeSecs = total_sleep_time;
                actual_hours = upTimeSecs / 3600;
                max_hour = (int) Math.floor(actual_hours);
            }
        }

        //longest in list
        String[] temp = new String[sleepDeeps.size()];
        String[] temp2 = new String[sleepDeeps.size()];
        long longestSleep = 0;
        // Math.abs lets a period given end-first still count toward the longest span.
        for (int i = 0; i < sleepDeeps.size(); i++) {
            temp[i] = sleepDeeps.get(i).getStartdeepsleep();
            temp2[i] = sleepDeeps.get(i).getStopdeepsleep();

            long diff = Math.abs(getTimeDiff(temp[i], temp2[i]));
            if (diff > longestSleep) {
                longestSleep = diff;
            }
        }

        //loop for longest wakeup
        for (int i = 0; i < this.wakeUpTimesOnDraw.size(); i++) {

            String wakeupTime = this.wakeUpTimesOnDraw.get(i).getWakeuptime();

            long diff;
            if (i == this.wakeUpTimesOnDraw.size() - 1) {
                diff = Math.abs(getTimeDiff(wakeupTime, this.starSleepToEndSleep[1]));
                if (diff > longestSleep) {
                    longestSleep = diff;
                }
            } else {

                String next_sleep_time = getNextSleep(wakeupTime, sleepDeeps);
                diff = Math.abs(getTimeDiff(wakeupTime, next_sleep_time));
                if (diff > longestSleep) {
                    longestSleep = diff;
                }
            }


        }
        // Example: a longest span of 5400 seconds gives upTimeSecsY = 9000. Integer division gives
        // 9000 / 3600 = 2, so max_hour = 2. Because upTimeSecsY is at least 3600, the divisions in
        // calculateHeight have a nonzero divisor.
        upTimeSecsY = longestSleep + 3600;
        actual_hours = upTimeSecsY / 3600;
        max_hour = (int) Math.floor(actual_hours);

        // postInvalidate lets setData be called from a thread other than the UI thread.
        this.postInvalidate();
    }

    public void setEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
        this.postInvalidate();
    }

    /**
     * The long division truncates the share to a whole percent before it is scaled. Example: 3600
     * seconds out of 9000 gives 40, which becomes 0.4 of the layout height. A zero or negative
     * duration returns the baseline itself, which gives a bar with no height.
     */
    private float calculateHeight(float layoutHeight,String startDeepSleep, String stopDeepSleep) {
        float height;
        float timeDuration = this.getTimeDiff(startDeepSleep, stopDeepSleep) * 100 / upTimeSecsY;
        timeDuration = timeDuration / 100;
        height = (timeDuration * ((float) layoutHeight));
        if (height > 0) {
            return (layoutHeight) - height;
        } else {
            return layoutHeight;
        }
    }

    /**
     * Gaps longer than 30 minutes return the baseline, so their marker has no height. Gaps of 30
     * minutes or less get a top 20 pixels above the baseline.
     */
    private float calculateHeight1(float layoutHeight, String wakeup_time, String next_sleep_time) {
        long duration = getTimeDiff(wakeup_time, next_sleep_time);
        if (duration > 1800) {
            return layoutHeight;
        } else {
            //hard code for display
            layoutHeight = layoutHeight - 20;
        }
        return layoutHeight;
    }

    /**
     * Returns epoch milliseconds, or 0 when the string does not parse.
     */
    private long strParseDate(String endSleepDate) {
        long time = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = null;
        try {
            date = formatter.parse(endSleepDate);
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Fills textTimeArray only when the bounds array exists and both entries are non-empty. The
     * midpoint is start + (end - start) / 2 in milliseconds. Example: 23:00 to 07:00 gives 03:00.
     * An entry that does not parse counts as epoch zero.
     */
    private void caculateTextTime() {

        //***************************STAR SLEEP TO END SLEEP ***************************************//
        if (starSleepToEndSleep != null && !"".equals(starSleepToEndSleep[0]) && !"".equals(starSleepToEndSleep[1])) {
            String startSleepTime = starSleepToEndSleep[0].substring(11, 13);
            String endSleepTime = starSleepToEndSleep[1].substring(11, 13);

            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            Date date;
            String date1 = "--";
            long timeInMilliseconds = 0;
            //*******Time Duration of star sleep and end sleep
            long timeDuration = strParseDate(starSleepToEndSleep[0]);

            date = new Date(timeDuration);
            date1 = formatter.format(date);
            textTimeArray[0] = date1;//starsleep

            long timeMiddle = (strParseDate(starSleepToEndSleep[1]) - strParseDate(starSleepToEndSleep[0])) / 2;
            timeInMilliseconds = strParseDate(starSleepToEndSleep[0]) + timeMiddle;
            date = new Date(timeInMilliseconds);
            date1 = formatter.format(date);

            textTimeArray[1] = date1;//middle

            timeInMilliseconds = strParseDate(starSleepToEndSleep[1]);
            date = new Date(timeInMilliseconds);
            date1 = formatter.format(date);
            textTimeArray[2] = date1;//endsleep

        }
    }

    /**
     * Each non-null duration must hold at least three colon-separated integers; fewer parts or
     * text that is not numeric throws. Example: "01:30:00" sets upLightTimeSecs to 5400.
     */
    public void setUpSleepDuration(String response, String upSleepDuration, String upLightSleepDuration) {
        this.response = response;
        if (upSleepDuration != null) {
            this.upSleepDuration = upSleepDuration;
            String[] SleepDuration = upSleepDuration.split(":");
            if (SleepDuration.length > 0) {
                long sleepHours = (Integer.parseInt(SleepDuration[0]) * 60 * 60
                        + Integer.parseInt(SleepDuration[1]) * 60 + Integer
                        .parseInt(SleepDuration[2])) / 3600;
            }
        }

        if (upLightSleepDuration != null) {
            this.upLightSleepDuration = upLightSleepDuration;
            String[] LightSleepDuration = upLightSleepDuration.split(":");
            if (LightSleepDuration.length > 0) {
                upLightTimeSecs = (Integer.parseInt(LightSleepDuration[0]) * 60 * 60
                        + Integer.parseInt(LightSleepDuration[1]) * 60 + Integer
                        .parseInt(LightSleepDuration[2]));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A new Paint is built on every draw, and the configured border colour is overwritten with
        // white before any drawing.
        paint = new Paint();
        paint.setColor(mBorderColor);

        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
        paint.setTextSize(20);
        paint.setColor(Color.WHITE);

        float height = this.getHeight();
        float width = this.getWidth() - OFFSET_RIGHT_END;

        // The variable scale puts label max_hour - i at y = i * (height - 45) / max_hour. Example:
        // max_hour 4 and height 445 put "3" at 100, "2" at 200 and "1" at 300, with "0" on the
        // baseline and "4" at y = 15.
        if (isEmpty || max_hour >= 12) {
            canvas.drawText("0", 30, height - OFFSET_BOTTOM, paint);
            canvas.drawText("3", 30, (height - 40) * 3 / 4, paint);
            canvas.drawText("6", 30, ((height - 40) * 2) / 4, paint);
            canvas.drawText("9", 30, (height - 40) / 4, paint);
            canvas.drawText("12", 25, 15, paint);
        } else {
            for (int i = 0; i <= max_hour; i++) {
                if (i == 0) {
                    canvas.drawText("" + 0, 30, height - OFFSET_BOTTOM, paint);
                } else if (i == max_hour) {
                    canvas.drawText("" + max_hour, 30, 15, paint);
                } else {
                    canvas.drawText("" + (max_hour - i), 30, (i * (height - 45)) / max_hour, paint);
                }
            }
        }

        // left axis at x = 55, right axis at width - OFFSET_LEFT_START
        canvas.drawLine(55, 0, 55, height - OFFSET_BOTTOM, paint);
        // Baseline from the left axis at x = 55 to the right axis.
        canvas.drawLine(55, height - OFFSET_BOTTOM, width - OFFSET_LEFT_START, height - OFFSET_BOTTOM, paint);
        canvas.drawLine(width - OFFSET_LEFT_START, 0, width - OFFSET_LEFT_START, height - OFFSET_BOTTOM, paint);


        // An empty view shows only the axes and hour labels.
        if (isEmpty) {
            return;
        }
        this.caculateTextTime();
        // Only the start and end labels are drawn; the midpoint in textTimeArray[1] is computed
        // but not shown.
        canvas.drawText(textTimeArray[0], 15, height - 15, paint);
        canvas.drawText(textTimeArray[2], width - OFFSET_LEFT_START - 10, height - 15, paint);

        paint.setColor(getResources().getColor(R.color.sleep_green));
        paint.setStyle(Paint.Style.FILL);


        //******************* Sleep Drawn on the BASIS of Star Sleep and End SLEEP Sleep Time ****************//
        this.dealWithData((float) (this.getWidth() - 100), ((float) (height)), 0, sleepDeeps);


        for (int k = 0; k < sleepDeeps.size(); k++) {


            // Unboxing map.get(k) relies on dealWithData having just filled one entry for every
            // index in sleepDeeps.
            if (map.get(k) == 1) {
                paint.setColor(getResources().getColor(R.color.sleep_green));//Deep sleep Green
                paint.setStyle(Paint.Style.FILL);
            } else {
                paint.setColor(getResources().getColor(R.color.sleep_orange));//Deep sleep orange
                paint.setStyle(Paint.Style.FILL);
            }


            canvas.drawRect(55/*every view left space*/ + startDeepSleepWidth[k], deepsleepHeight[k], 55/*every view left space*/ + endDeepSleepWidth[k], height - OFFSET_BOTTOM, paint);
            String text = map1.get(k);

            float x = 0;
            // A start label is drawn only when the bar lies inside the plot margins and is wider
            // than LABEL_WIDTH_THRESHOLD. Every bar after the first has its label moved 25 pixels
            // left.
            if ((startDeepSleepWidth[k] > 15) && endDeepSleepWidth[k] < (width - 75)) {
                if (endDeepSleepWidth[k] - startDeepSleepWidth[k] > LABEL_WIDTH_THRESHOLD) {
                    x = k == 0 ? 0 : 25;

                    paint.setColor(Color.WHITE);
                    canvas.drawText(text, 55 + startDeepSleepWidth[k] - x, height - 15, paint);
                    x = startDeepSleepWidth[k];
                }
            }
        }
        //***************************** wakeUp TIME ARRAY FILLED *************************//
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        {
            for (int i = 0; i < wakeUpTimesOnDraw.size(); i++) {
                // Each marker runs from its wake-up x to its right-edge x plus 3 pixels, and from
                // its computed top down to the baseline. The markers are drawn after the bars, so
                // they paint over them.
                canvas.drawRect(wakeUptimeArray[i] + 55, wakeUptimeArray2[i], wakeUptimeArray1[i] + 55 + 3, height - OFFSET_BOTTOM, paint);

            }
        }
    }

    /**
     * Returns epoch milliseconds in the device's default time zone, or 0 when the text does not
     * parse.
     */
    public static long strToDate(String dateTime) {

        long time = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = formatter.parse(dateTime);
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;

    }

    /**
     * Returns null when the text does not parse.
     */
    public static Date strToDateObj(String dateTime) {

        Date time = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            time = formatter.parse(dateTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;

    }

    /**
     * Use to calculate time difference (sleep calculation)
     *
     * @param from start time
     * @param to   end time
     * @return time difference in seconds
     */
    public long getTimeDiff(String from, String to) {
        long time = strToDate(from);
        long timeTo = strToDate(to);
        long difference = timeTo - time;
        //seconds
        long seconds = difference / 1000;
        return seconds;
    }

    /**
     * The x offset is the absolute time distance as a share of upTimeSecs, scaled to query pixels.
     * Example: 3600 seconds in a 28800-second window across 600 pixels gives 75.
     */
    public float calculateWidth(String date1, String date2, float query) {
        float width;
        long diff = Math.abs(getTimeDiff(date1, date2));
        width = this.percentage(query, diff, upTimeSecs);
        return width;
    }

    /**
     * Returns true when the gap is more than 15 percent of upLightTimeSecs. That value must be set
     * by setUpSleepDuration first, because at zero the long division throws ArithmeticException.
     */
    public boolean checkSleepInterval(String date1, String date2, float query) {
        long timeDuration = Math.abs(this.getTimeDiff(date1, date2)) * 100 / upLightTimeSecs;
        if (timeDuration > 15) {
            return true;
        }
        return false;
    }

    /**
     * Formate date to HH:mm:ss
     *
     * @param date2 String Date
     * @return time string, empty if it cannot be parsed
     */
    public static String dateFormat(String date2) {
        Date date;
        String date1 = "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = formatter.parse(date2);
            String startSleepTime = new SimpleDateFormat("HH:mm:ss").format(date);
            date1 = startSleepTime;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date1;
    }

    /**
     * Same parsing as dateFormat but without seconds. This is the bar label used in map1, and it
     * is empty when the text does not parse.
     */
    public static String getTime(String date2) {


        Date date;
        String date1 = "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = formatter.parse(date2);

            String startSleepTime = new SimpleDateFormat("HH:mm").format(date);
            date1 = startSleepTime;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date1;
    }

    /**
     * This is float division, so a total of zero gives infinity or NaN instead of throwing.
     */
    private float percentage(float width, float value, long total) {
        return (((width) * value) / total);
    }
}
