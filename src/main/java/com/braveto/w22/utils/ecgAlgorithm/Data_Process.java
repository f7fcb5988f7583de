/*
 * Block version of the ECG pipeline that takes an array of samples per call. filters runs the
 * five-stage IIR, Hpass_Filter runs the 71-tap FIR, and Wave_Show buffers 250 samples and scales
 * each block into a band of about 300 to 800. Each method keeps its state in instance fields
 * between calls, so one instance should follow one stream, with blocks passed in order. Wave_Show
 * assumes five-sample blocks and a block number m that starts at 1 and rises by one per call.
 */
package com.braveto.w22.utils.ecgAlgorithm;

public class Data_Process {

    private int ptr = 0;
    private long y_sum = 0;
    private int blw_mean_lgth = 250;
    private int[] data = new int[blw_mean_lgth];
    private int M = 71;
    private int[] x = new int[M];
    /**
     * The latest 250 samples, from which Wave_Show takes its min and max.
     */
    private int[] temp = new int[250];
    private int max_data = 0;
    private int min_data = 0;
    private double part_ecg = 0;
    private int upData = 300;
    private int threshold = 500;
    private int STAGES_MAX = 5;
    private double[][] g_state = new double[STAGES_MAX][2];
    private int ecg_stages_4ms = 5;

    //High by IIR Filter
    public int[] filters(int N, int x[]) {
        // Writes one output per element of x, so N must be at least x.length. g_state is not
        // cleared here, so successive calls continue a single filter.
        int[] output = new int[N];
        double[][] ecg_coeff_4ms =
                {
                        {0.306547, 0.484559, 0.306547, 0.976156, -0.681988},
                        {0.306547, -0.613089, 0.306547, 1.987717, -0.98835},
                        {0.400979, 0, -0.400979, 1.578024, -0.598683},
                        {0.9689791799, -0.598862052, 0.9689791799, 0.598862052, -0.9379583001},
                        {0.9629838467, -0.120932512, 0.9629838467, 0.120932512, -0.9259676337},
                };
        for (int m = 0; m < x.length; m++) {
            double y = 0;
            double xn = x[m];
            double b0 = 0;
            double b1 = 0;
            double b2 = 0;
            double z1 = 0;
            double z2 = 0;
            double a1 = 0;
            double a2 = 0;
            for (int s = 0; s < ecg_stages_4ms; s++) {
                b0 = ecg_coeff_4ms[s][0];
                b1 = ecg_coeff_4ms[s][1];
                b2 = ecg_coeff_4ms[s][2];
                a1 = -ecg_coeff_4ms[s][3];
                a2 = -ecg_coeff_4ms[s][4];
                z1 = g_state[s][0];
                z2 = g_state[s][1];
                // y uses the old z1, then both delays are refreshed from the stage input and y
                // before y becomes the next stage's input.
                y = b0 * xn + z1;
                z1 = b1 * xn - a1 * y + z2;
                z2 = b2 * xn - a2 * y;
                g_state[s][0] = z1;
                g_state[s][1] = z2;
                xn = y;
            }
            output[m] = (int) (1 * xn);
        }
        return output;
    }


    //Low by FIR Filter
    public int[] Hpass_Filter(int N, int x[]) {
        // Filters the first N inputs, so x.length must be at least N. The history in the field
        // carries over between calls.
        int[] output = new int[N];
        double[] b = {-0.0001, 0.0002, 0.0006, 0.0009, 0.0011, 0.0011, 0.0008, 0.0002,
                -0.0008, -0.0020, -0.0031, -0.0038, -0.0037, -0.0026, -0.0005, 0.0026,
                0.0059, 0.0088, 0.0103, 0.0098, 0.0066, 0.0008, -0.0069, -0.0151,
                -0.0221, -0.0258, -0.0243, -0.0162, -0.0010, 0.0205, 0.0467, 0.0749,
                0.1017, 0.1239, 0.1386, 0.1437, 0.1386, 0.1239, 0.1017, 0.0749,
                0.0467, 0.0205, -0.0010, -0.0162, -0.0243, -0.0258, -0.0221, -0.0151,
                -0.0069, 0.0008, 0.0066, 0.0098, 0.0103, 0.0088, 0.0059, 0.0026,
                -0.0005, -0.0026, -0.0037, -0.0038, -0.0031, -0.0020, -0.0008, 0.0002,
                0.0008, 0.0011, 0.0011, 0.0009, 0.0006, 0.0002, -0.0001};
        for (int n = 0; n < N; n++) {
            double y = 0;
            // shift the filter history kept in the field, not the input
            for (int m = M - 2; m >= 0; m--) {
                this.x[m + 1] = this.x[m];
            }
            this.x[0] = x[n];
            // b has 71 taps, matching M, so every history slot is used.
            for (int m = 0; m < b.length; m++) {
                y = y + (this.x[m] * b[m]);
            }
            y = y / 1;
            output[n] = (int) y;
        }
        return output;
    }


    //Data_Process
    public int[] Wave_Show(int N, int x[], int m) {
        int[] output = new int[N];
        // tt is the end of block m in temp; with N 5, block 1 fills temp[0..4] and block 50 fills
        // temp[245..249].
        int tt = m * N;
        int tt0 = 0;
        int data_t = 0;

        // Blocks 1 to 49 only buffer and return input divided by 10000; block 50 completes 250
        // samples and sets the range.
        if (m <= 50) {
            for (int i = tt - N; i < tt; i++) {
                temp[i] = x[tt0++];
            }
            if (m == 50) {
                max_data = temp[0];
                min_data = temp[0];
                for (int i = 1; i < temp.length; i++) {
                    if (max_data < temp[i])
                        max_data = temp[i];
                    if (min_data > temp[i])
                        min_data = temp[i];
                }
                part_ecg = (double) ((max_data - min_data) * 1.0);
                for (int i = 0; i < N; i++) {
                    data_t = (int) (x[i] - min_data);
                    // Example: min 100, max 1100 and x 600 give 500/1000*500 + 300 = 550.
                    output[i] = (int) (data_t / part_ecg * threshold + upData);
                }
            } else {
                for (int i = 0; i < x.length; i++) {
                    output[i] = x[i] / 10000;
                }
            }
        } else {
            if (m % 50 < 50) {
                // After block 50, temp drops its five oldest values and appends the block, reading
                // x[0..4] as i runs from 245 to 249.
                for (int i = 0; i < temp.length - 5; i++) {
                    temp[i] = temp[i + 5];
                }
                int temp_i = temp.length - 5;
                for (int i = temp_i; i < temp.length; i++) {
                    temp[i] = x[temp_i++ - temp.length + 5];
                }

                // Blocks off a multiple of 50 reuse the stored range; every 50th block, which is
                // every 250 samples, recomputes it first.
                if (m % 50 != 0) {
                    for (int i = 0; i < N; i++)
                        output[i] = (int) ((x[i] - min_data) / part_ecg * threshold + upData);
                }

                if (m % 50 == 0) {
                    max_data = temp[0];
                    min_data = temp[0];
                    for (int i = 1; i < temp.length; i++) {
                        if (max_data < temp[i])
                            max_data = temp[i];
                        if (min_data > temp[i])
                            min_data = temp[i];
                    }

                    part_ecg = (double) ((max_data - min_data) * 1.0);
                    for (int i = 0; i < N; i++) {
                        data_t = (int) (x[i] - min_data);
                        output[i] = (int) (data_t / part_ecg * threshold + upData);
                    }
                }
            }
        }
        return output;
    }

}
