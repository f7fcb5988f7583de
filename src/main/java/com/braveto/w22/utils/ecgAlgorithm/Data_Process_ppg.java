/*
 * PPG counterpart of the ECG block pipeline, with every buffer and counter in static fields, so
 * all instances and the static Remove_Drift share a single stream's state. Remove_Drift subtracts
 * a 125-sample moving mean, Hpass_Filter applies its own 71-tap FIR, Smooth_Data averages over 11
 * samples, and Wave_Show buffers 250 samples and scales blocks into a display band. Smooth_Data
 * and Wave_Show assume five-sample blocks passed in order, and Wave_Show also needs a block number
 * m that starts at 1.
 */
package com.braveto.w22.utils.ecgAlgorithm;

public class Data_Process_ppg {

    static int ptr = 0;
    static long y_sum = 0;
    static int blw_mean_lgth = 125;
    static int[] data = new int[blw_mean_lgth];
    static int M = 71;
    static int[] x = new int[M];
    /**
     * The last 250 samples used for the PPG scaling range.
     */
    static int[] temp = new int[250];
    static int max_data = 0;
    static int min_data = 0;
    static double part_ppg = 0;
    private static int upData = 300;
    static int threshold = 500;
    /**
     * Sliding window that holds the three most recent five-sample blocks.
     */
    static int[] smooth_dat=new int[15];
    /**
     * Counts Smooth_Data calls; it is never reset.
     */
    static int counter_time=0;


    /**
     * Processes the first m inputs, so x.length must be at least m. Each output is the sample 61
     * positions older than the newest minus the window mean.
     */
    public static int[] Remove_Drift(int m,int x[]){
        int[] output = new int[m];
        for(int i=0;i<m;i++)
        {
            // invert the 24-bit sample
            int xx = 0xffffff - x[i];
            int result = 0;
            // Adds the new value and drops the one it overwrites, so y_sum always equals the sum
            // of data.
            y_sum += xx - data[ptr];
            data[ptr] = xx;
            ptr++;

            if (ptr >= blw_mean_lgth) {
                ptr = 0;
            }
            // 125/2 is 62 in integer division; e.g. ptr 1 gives -61, which wraps to 64.
            int indexTemp = ptr - blw_mean_lgth / 2;
            if (indexTemp < 0) {
                indexTemp = indexTemp + blw_mean_lgth;
            }
            // y_sum / blw_mean_lgth is a long division, truncated toward zero before the
            // subtraction.
            result = (int) (data[indexTemp] - y_sum / blw_mean_lgth);
            output[i]=result;
        }
        return output;
    }



    //Low by FIR Filter
    public int[] Hpass_Filter(int N, int x[]) {
        // Filters the first N inputs with symmetric taps that peak at 0.1917 in the middle. The
        // history sits in the static x, so it continues across calls and instances.
        int[] output = new int[N];
        double[] b = {  0.0006,    0.0008,    0.0007,    0.0004,    -0.0002 ,  -0.0009,  -0.0016,   -0.0018,   -0.0012,    0.0001,
                0.0019,    0.0036,  0.0043,  0.0034,    0.0006,   -0.0033,   -0.0071,   -0.0091,   -0.0077,   -0.0027,
                0.0050,  0.0129,  0.0176,    0.0164, 0.0079,   -0.0065,   -0.0228,   -0.0350,   -0.0365,   -0.0228,
                0.0076,    0.0514,    0.1012,    0.1473,    0.1799,    0.1917,
                0.1799,    0.1473,    0.1012,    0.0514,    0.0076,   -0.0228,   -0.0365,   -0.0350,   -0.0228,   -0.0065,
                0.0079,    0.0164, 0.0176, 0.0129, 0.0050,   -0.0027,   -0.0077,  -0.0091,   -0.0071,   -0.0033,
                0.0006,    0.0034, 0.0043, 0.0036,  0.0019,    0.0001,   -0.0012,   -0.0018,   -0.0016,   -0.0009,
                -0.0002,    0.0004, 0.0007, 0.0008,  0.0006};
        for (int i = 0; i < N; i++) {
            double y = 0;
            // shift the filter history kept in the static field, not the input
            for (int j = M - 2; j >= 0; j--) {
                Data_Process_ppg.x[j + 1] = Data_Process_ppg.x[j];
            }
            Data_Process_ppg.x[0] = x[i];
            for (int j = 0; j < b.length; j++) {
                y = y + (Data_Process_ppg.x[j] * b[j]);
            }
            y = y / 1;
            output[i] = (int) y;
        }
        return output;
    }


    /**
     * Needs N of 5: the first three calls fill smooth_dat[0..14], calls 1 and 2 return their input
     * unchanged, and from call 3 output i is the mean of smooth_dat[i..i+10], truncated toward
     * zero.
     */
    public int[] Smooth_Data(int N,int x[]){
        int[] output = new int[N];
        counter_time++;
        if(counter_time>3){
            // From call 4 on, the window drops its five oldest values and stores the new block in
            // slots 10 to 14.
            for(int i=0;i<10;i++)
                smooth_dat[i]=smooth_dat[i+5];
            int temp_i=10;
            for(int i=10;i<15;i++)
                smooth_dat[i]=x[temp_i++-10];
            for(int i=0;i<N;i++){
                int sum=0;
                // For i 4 the window reads slots 4 to 14, the last slot, which is why N cannot
                // exceed 5.
                for(int j=i;j<=i+10;j++){
                    sum=sum+smooth_dat[j];
                }
                output[i]= (int) (sum/11.0);
            }
        }
        else
        {
            // Call c fills slots (c-1)*N to c*N-1; e.g. call 2 with N 5 fills slots 5 to 9.
            int tt=counter_time*N;
            int tt0=(counter_time-1)*N;
            for(int i=tt0;i<tt;i++)
                smooth_dat[i]=x[i-tt0];
            if(counter_time==3){
                for(int i=0;i<N;i++){
                    int sum=0;
                    for(int j=i;j<=i+10;j++){
                        sum=sum+smooth_dat[j];
                    }
                    output[i]= (int) (sum/11.0);
                }
            }
            else{
                for(int i=0;i<N;i++)
                    output[i]=x[i];
            }
        }
        return output;
    }


    //Data_Process Finger
    public int[] Wave_Show(int N, int x[], int m) {

        int[] output = new int[N];
        // Buffers like the ECG Wave_Show: block m fills temp[m*N-N..m*N-1] up to block 50, then
        // the window slides five samples per block.
        int tt = m * N;
        int tt0 = 0;
        int data_t = 0;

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
                part_ppg = (double) ((max_data - min_data) * 1.0);
                for (int i = 0; i < N; i++) {
                    data_t = (int) (x[i] - min_data);
                    // Example: min 1000, max 3000 and x 2000 give 1000/2000*500 + 300 = 550.
                    output[i] = (int) (data_t / part_ppg * threshold + upData);
                    System.out.println("ppg[" + i + "]=" + output[i]);
                }
            } else {
                // Before a range exists, e.g. input 150000 becomes 1500 and is then clamped to
                // 1100; results at or below 0 become 100.
                for (int i = 0; i < x.length; i++) {
                   output[i] = x[i]/100;	// reduced range
                    if (output[i] >= 1200){
                        output[i] = 1100;  // curve appears in blank area of chart.
                    }else if (output[i] <= 0){
                        output[i] = 100;  // curve appears in blank area of chart.
                    }
                }
            }
        } else {
            if (m % 50 < 50) {
                for (int i = 0; i < temp.length - 5; i++) {
                    temp[i] = temp[i + 5];
                }
                int temp_i = temp.length - 5;
                for (int i = temp_i; i < temp.length; i++) {
                    temp[i] = x[temp_i++ - temp.length + 5];
                }

                // Between refreshes, the stored range scales each sample. Every 50th block first
                // recomputes min and max from the 250 buffered samples and prints them, with the
                // outputs, to standard output.
                if (m % 50 != 0) {
                    for (int i = 0; i < N; i++)
                        output[i] = (int) ((x[i] - min_data) / part_ppg * threshold + upData);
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
                    System.out.println("max_data=" + max_data);
                    System.out.println("min_data=" + min_data);
                    part_ppg = (double) ((max_data - min_data) * 1.0);
                    for (int i = 0; i < N; i++) {
                        data_t = (int) (x[i] - min_data);
                        output[i] = (int) (data_t / part_ppg * threshold + upData);
                        System.out.println("ppg[" + i + "]=" + output[i]);
                    }
                }
            }
        }
        return output;
    }

}
