/*
 * Turns a stream of raw ECG samples, fed one per call, into display values using a 500-sample
 * sliding window. All state is static, so every caller shares one stream, and Alg_ecgInit restarts
 * it. For the first 500 calls the raw sample is returned unchanged. After that each call shifts
 * the window, rescales all of it, and returns only the newest rescaled sample in value[0].
 */
package com.braveto.w22.utils.ecgAlgorithm;

public class alg_ecg {
	private static final int WIN_LEN = 500;
	private static final int MOVE_WIN_LEN = 1;
	/**
	 * Extremes of every sample since the last reset; they are reseeded from the first sample
	 * whenever count is 0.
	 */
	static int maxValue;
	static int minValue;
	static int cc;
	static int count;
	static boolean first_show = true;
	static int move_count;
	static int r_index;
	/**
	 * Window with the oldest sample at index 0 and the newest at 499 once it is full.
	 */
	static int[] ecg_buf = new int[WIN_LEN];
	static float[] result_save = new float[WIN_LEN];
	static int[] ecg_move_buf = new int[MOVE_WIN_LEN];

	public static void Alg_ecgInit()
    {
        // maxValue and minValue are not cleared here; count 0 makes the next call reseed them.
        count = 0;
        move_count = 0;
        r_index = 0;
        first_show = true;
        cc = 0;
    }
	
	public static ecg_return Alg_ecg(int ecg_adc)
	{
		 int r_tmp;
        int r_min;
        float tmp;
        float center;
        int i,j;
        float max,min;
        ecg_return result = new ecg_return();
        
        /*计数 前WIN_LEN个点直接存入，搜索最大最小；WIN_LEN个点后，点进点出，动态搜索最大最小*/
        result.setNum(0);
        if (alg_ecg.count == 0)
        {
            minValue = ecg_adc;
            maxValue = ecg_adc;
        }
        maxValue = maxValue > ecg_adc ? maxValue : ecg_adc;
        minValue = minValue < ecg_adc ? minValue : ecg_adc;
        count++;
       
        if(alg_ecg.count <= 500)
        {
            first_show = true;
            ecg_buf[r_index] = ecg_adc;
            r_index++;
            // r_index%1 is always 0, so each fill call returns its raw sample as value[0] with num
            // 1.
            if (r_index%1 == 0)
            {
                result.setNum(1);
                for(i = 0; i < 1; i++)
                {

                    result.setValue(i, ecg_buf[r_index + i - 1]);
                }
            }

            return result;
        }

        if(alg_ecg.count > 500)
        {
            first_show = false;
            ecg_move_buf[move_count] = ecg_adc;
            move_count++;
            if(move_count == 1)
            {
                move_count = 0;
            }
            else
            {
                return result;
            }
            // With a one-slot move buffer, move_count resets on every call, so the window shifts
            // by exactly one sample.
            for(j = 0; j < 499; j++)
            {
                ecg_buf[j] = ecg_buf[j + 1];
            }
            for(j = 0; j < 1; j++)
            {
                ecg_buf[j + 499] = ecg_move_buf[j];
            }

        }

        r_tmp = ecg_buf[0];
        r_min = r_tmp;
        for(i = 0;i < 500;i++)
        {
            r_tmp = r_tmp <= ecg_buf[i] ? ecg_buf[i] : r_tmp;//求取最大值
            r_min = r_min >= ecg_buf[i] ? ecg_buf[i] : r_min;//求取最小值
        }

        max = 0;
        min = 0;
        for(j=0;j<(WIN_LEN);j++)
        {
            // The window's own range is used only when neither window extreme equals the all-time
            // extreme and the window is not flat, e.g. window 100..300 maps 200 to 0.5. Otherwise
            // the divisor is the all-time range plus 300, which is never 0 and keeps values below
            // 1.
            if(r_tmp != maxValue && r_min != minValue && r_tmp != r_min)
            {
                tmp = r_tmp - r_min;//转换到（0-1）
                tmp = ((float) ecg_buf[j] - r_min) / tmp;
                result.setValue(j, tmp);
            }
            else
            {
                tmp = (maxValue - minValue + 300);
                tmp = ((float) ecg_buf[j] - minValue) / tmp;
                result.setValue(j, tmp);
            }

            tmp = result.getValue()[j];
            if(j == 0)
            {
                min = tmp * 1100;
                max = min;
            }
            max = (max > (tmp * 1100)) ? max : (tmp * 1100);//求取最大值
            min = (min < (tmp * 1100)) ? min : (tmp * 1100);//求取最小值
        }
        center = (max + min) / 2;

        for(j = 0;j < 500;j++)
        {
            // A window scaled by its own range reaches 1100, so only the all-time path can be
            // lifted. For example, all-time 0..700 gives divisor 1000, so a sample of 700 becomes
            // 770. With window min 0 the center is 385, and the output is 770+700-385-200 = 885.
            if(center <= 400 && max <= 800)
            {
                tmp  = result.getValue()[j] * 1100.0f + 700.0f - center;
                result.setValue(j, tmp - 200);
            }
            else
            {
                tmp  = result.getValue()[j];
                tmp  *= 1100.0f;
                result.setValue(j, tmp - 200 );
            }
            result_save[j] = tmp;
        }

        result.setNum(1);

        for(i = 0;i < 1;i++)
        {
            // Only index 499, the newest sample, is returned, copied to slot 0 with num 1.
            result.setValue(i, result.getValue()[WIN_LEN - MOVE_WIN_LEN + i]);
        }
        
        return result;
    }
}
