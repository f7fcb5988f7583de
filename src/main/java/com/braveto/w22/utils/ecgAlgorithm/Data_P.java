/*
 * Cleans and scales a stream of ECG samples one value per call, keeping all filter history in
 * instance fields, so one instance should follow one stream. data_process is the main path: it
 * passes each raw sample through the 71-tap FIR in Ecg_PreHPfilter, then maps the result into a
 * band of about 300 to 800 using the min and max of the last 250 filtered samples.
 * Ecg_Remove_Drift and the five-stage IIR in filter_data are separate stages with their own state,
 * cleared by their init flag or by filter_resetState; data_process calls neither.
 */
package com.braveto.w22.utils.ecgAlgorithm;

import android.util.Log;

public class Data_P {
    int sampleCount;
    private int ptr;
    private int[] data;
    /**
     * Running sum of the values now held in data, updated per sample so the mean never needs a
     * full rescan.
     */
    private long y_sum;
    public static final int BLW_MEAN_LGTH = 250;
    public static final int ECG_SAMPLE_RATE = 250;
    public static final int CYCNUMBER_PER_TIME = 250;
    /**
     * One biquad section per row: b0, b1, b2, then two feedback coefficients that filter_data
     * negates into a1 and a2.
     */
    static final double[][] ecg_coeff_4ms =
            {
                    {0.306547, 0.484559, 0.306547, 0.976156, -0.681988},
                    {0.306547, -0.613089, 0.306547, 1.987717, -0.98835},
                    {0.400979, 0, -0.400979, 1.578024, -0.598683},
                    {0.9689791799, -0.598862052, 0.9689791799, 0.598862052, -0.9379583001},
                    {0.9629838467, -0.120932512, 0.9629838467, 0.120932512, -0.9259676337},
            };

    /**
     * Two delay values per IIR stage, carried from one filter_data call to the next.
     */
    private double[][] g_state = new double[5][2];
    float g_gain;
    public static final int M = 71;
    public static final int N = 10005;
    /**
     * FIR history, with the newest sample at index 0 and the oldest at M-1.
     */
    int[] x;
    int max_data;
    int min_data;
    public static final int HIGH_BUFFER_LENGTH = 250;
    /**
     * The last 250 FIR outputs, oldest first, used to find the scaling range.
     */
    int[] wave_buffer;
    public static final int upData = 300;
    public static final int THRESHOLD = 500;
    public static final int LEN = 5;
    public static final int STAGES_MAX = 5;
    public static final int ecg_stages_4ms = 5;
    /**
     * max_data minus min_data as a double, the divisor that maps a sample into the 500-wide
     * display band.
     */
    double part_ecg;

    public Data_P() {
        g_gain = 1;
        ptr = 0;
        y_sum = 0;
        data = new int[BLW_MEAN_LGTH];
        x = new int[M];
        wave_buffer = new int[HIGH_BUFFER_LENGTH];
        max_data = 0; //最大值
        min_data = 0; //最小值
        part_ecg = 0.0;
        sampleCount = 0;
    }

    /**
     * Removes baseline wander by subtracting the 250-sample moving mean from a sample 124
     * positions older than the newest one. Passing init 1 clears the window and returns 0 without
     * storing xx.
     */
    public int Ecg_Remove_Drift(int xx, int init) {
        int result = 0;
        if (init == 1) {
            for (int i = 0; i < data.length; i++) {
                data[i] = 0;
            }
            y_sum = 0;
            ptr = 0;
            return result;
        }
        // Adds the new sample and drops the one it overwrites, so y_sum always equals the sum of
        // data.
        y_sum += xx - data[ptr];
        data[ptr] = xx;

        ptr++;
        if (ptr >= BLW_MEAN_LGTH) {
            ptr = 0;
        }

        // Example: after ptr advances to 1, 1 - 125 = -124, which wraps to slot 126.
        int indexTemp = ptr - BLW_MEAN_LGTH / 2;
        if (indexTemp < 0) {
            indexTemp = indexTemp + BLW_MEAN_LGTH;
        }
        // The mean uses integer division, truncated toward zero.
        result = data[indexTemp] - (int) y_sum / BLW_MEAN_LGTH;
        return result;
    }

    /**
     * 71-tap FIR: each call shifts the history one place, stores xx at x[0] and returns the
     * truncated dot product with symmetric coefficients that peak at the middle tap. Passing init
     * 1 zeroes the history and returns 0.
     */
    public int Ecg_PreHPfilter(int xx, int init) {
        int ecgout = 0;
        int i;
        double[] b = {
                -0.0001, 0.0002, 0.0006, 0.0009, 0.0011, 0.0011, 0.0008, 0.0002,
                -0.0008, -0.0020, -0.0031, -0.0038, -0.0037, -0.0026, -0.0005, 0.0026,
                0.0059, 0.0088, 0.0103, 0.0098, 0.0066, 0.0008, -0.0069, -0.0151,
                -0.0221, -0.0258, -0.0243, -0.0162, -0.0010, 0.0205, 0.0467, 0.0749,
                0.1017, 0.1239, 0.1386, 0.1437, 0.1386, 0.1239, 0.1017, 0.0749,
                0.0467, 0.0205, -0.0010, -0.0162, -0.0243, -0.0258, -0.0221, -0.0151,
                -0.0069, 0.0008, 0.0066, 0.0098, 0.0103, 0.0088, 0.0059, 0.0026,
                -0.0005, -0.0026, -0.0037, -0.0038, -0.0031, -0.0020, -0.0008, 0.0002,
                0.0008, 0.0011, 0.0011, 0.0009, 0.0006, 0.0002, -0.0001};
        if (init == 1) {
            for (i = 0; i < x.length; i++) {
                x[i] = 0;
            }
            return ecgout;
        }

        double y = 0;
        // Copies from the end downward so that no value is overwritten before it has been moved.
        for (i = M - 2; i >= 0; i--) {
            x[i + 1] = x[i];
        }
        x[0] = xx;

        for (i = 0; i < M; i++) {
            y = y + x[i] * b[i];
        }

        y = y / 1;
        ecgout = (int) y;
        return ecgout;
    }

    /**
     * Scans buf[0..n-1]; n must be between 1 and buf.length because buf[0] seeds the result.
     */
    int max(int buf[], int n) {
        int max = buf[0];
        for (int i = 0; i < n; i++)
            if (max < buf[i])
                max = buf[i];
        return max;
    }


    /**
     * Same scan as max, keeping the smallest value.
     */
    int min(int buf[], int n) {
        int min = buf[0];
        for (int i = 0; i < n; i++)
            if (min > buf[i])
                min = buf[i];
        return min;
    }

    /**
     * Clears the IIR delays, so the next filter_data call starts from rest.
     */
    public void filter_resetState() {
        for (int i = 0; i < STAGES_MAX; i++) {
            g_state[i][0] = 0;
            g_state[i][1] = 0;
        }
    }

    /**
     * Runs one sample through five biquads in transposed direct form II. Each stage's output feeds
     * the next stage, and its delays are saved in g_state for the next call. The final value is
     * multiplied by g_gain, which is 1, and truncated.
     */
    public int filter_data(int xx) {
        double[][] coeff = ecg_coeff_4ms;
        double[][] state = g_state;
        float gain = g_gain;
        int stages_max = STAGES_MAX;
        double x = 0;
        double b0 = 0;
        double b1 = 0;
        double b2 = 0;
        double a1 = 0;
        double a2 = 0;
        double xn = xx;
        double z1 = 0;
        double z2 = 0;

        for (int s = 0; s < stages_max; s++) {
            x = xn;
            b0 = coeff[s][0];
            b1 = coeff[s][1];
            b2 = coeff[s][2];
            // Negating here makes the updates below add the stored terms, e.g. z1 = b1*x +
            // coeff[s][3]*xn + z2.
            a1 = -coeff[s][3];
            a2 = -coeff[s][4];
            z1 = state[s][0];
            z2 = state[s][1];
            xn = (double) (b0 * x + z1);
            z1 = b1 * x - a1 * xn + z2;
            z2 = b2 * x - a2 * xn;
            state[s][0] = z1;
            state[s][1] = z2;
        }
        return (int) ((1 * xn * gain));
    }

    public int data_process(int xx) {
        int result_data = 0;
        int _data = 0;

        sampleCount++;
        // Only the FIR stage runs here, and its output replaces the raw sample.
        xx = Ecg_PreHPfilter(xx, 0);


        // Samples 1 to 249 are only buffered and returned divided by 10000, because no range
        // exists yet.
        if (sampleCount <= 250) {
            if (sampleCount == 250) {
                wave_buffer[249] = xx;
                max_data = max(wave_buffer, 250);
                min_data = min(wave_buffer, 250);
                // Example: min -200, max 800 and xx 300 give 500/1000*500 + 300 = 550.
                part_ecg = (double) ((max_data - min_data) * 1.0);
                _data = (int) (xx - min_data);
                result_data = (int) ((_data / part_ecg * 500.0 + upData));
            } else {
                wave_buffer[sampleCount - 1] = xx;
                result_data = (int) (xx / 10000);
            }
        } else {
            // Runs for every sample after the 250th, sliding the window by one.
            if ((sampleCount % 250) < 250) {
                for (int i = 0; i < 249; i++)
                    wave_buffer[i] = wave_buffer[i + 1];

                wave_buffer[249] = xx;
                // Between refreshes, samples scale against the last stored range, so values
                // outside it fall below 300 or above 800; a zero range leaves the result at 0.
                if (sampleCount % 250 != 0 && part_ecg != 0) {
                    result_data = (int) ((xx - min_data) / part_ecg * 500.0 + upData);
                    if (result_data == 0) {
                        Log.v("EcgValue", "result_data1 ..." + result_data);
                    }
                }

                // Every 250th sample recomputes min and max from the current window before scaling
                // against them.
                if (sampleCount % 250 == 0) {
                    max_data = max(wave_buffer, 250);
                    min_data = min(wave_buffer, 250);
                    part_ecg = (double) ((max_data - min_data) * 1.0);
                    if (part_ecg != 0) {
                        result_data = (int) ((xx - min_data) / part_ecg * 500.0 + upData);
                        if (result_data == 0) {
                            Log.v("EcgValue", "result_data2..." + result_data);
                        }
                    }
                }
            }
        }
        return result_data;
    }

}
