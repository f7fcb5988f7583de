/*
 * Feeds a synthetic 75 bpm ECG through Data_Process in 5-sample blocks and checks that the output
 * shows one peak per beat at the input spacing. runPipeline uses one Data_Process for all blocks,
 * so filter state carries from block to block, and the test turns the peak spacing back into a
 * rate.
 */
package com.braveto.w22.utils.ecgAlgorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The ECG measurement's pipeline (filters, Hpass_Filter, Wave_Show in blocks of 5) on a synthetic ECG. */
public class DataProcessTest {

    /**
     * Samples per second: 200-sample beats give 60 × 250 / 200 = 75 bpm.
     */
    private static final int RATE = 250;

    /** A beat every periodSamples: a narrow R wave on a slow baseline wander. */
    private static int[] syntheticEcg(int samples, int periodSamples) {
        int[] ecg = new int[samples];
        for (int i = 0; i < samples; i++) {
            // t is 0 in the middle of each period, so with a 200 period the R peaks sit at 100,
            // 300, 500 ...
            int t = i % periodSamples - periodSamples / 2;
            // Width of 3 samples: 8000 at t = 0, about 4852 at t = ±3.
            double r = 8000 * Math.exp(-(t * t) / 18.0);
            // One wander cycle per 1000 samples (4 s), swinging ±3000.
            double wander = 3000 * Math.sin(2 * Math.PI * i / (RATE * 4.0));
            ecg[i] = (int) (r + wander);
        }
        return ecg;
    }

    private static int[] runPipeline(int[] ecg) {
        Data_Process process = new Data_Process();
        int[] out = new int[ecg.length];
        int block = 0;
        // A tail shorter than 5 samples is not processed and stays 0; 3000 samples divide evenly.
        for (int start = 0; start + 5 <= ecg.length; start += 5) {
            int[] in = new int[5];
            System.arraycopy(ecg, start, in, 0, 5);
            block++;
            int[] shown = process.Wave_Show(5, process.Hpass_Filter(5, process.filters(5, in)), block);
            System.arraycopy(shown, 0, out, start, 5);
        }
        return out;
    }

    @Test
    public void beatsOfA75BpmEcgComeOutEvery200SamplesWithinTheDisplayRange() {
        int[] shown = runPipeline(syntheticEcg(RATE * 12, 200));

        List<Integer> peaks = new ArrayList<>();
        // Starts at 500 samples so the filters' start-up output is not taken for beats, and stops
        // one short so i + 1 stays in range.
        for (int i = RATE * 2; i < shown.length - 1; i++) {
            if (shown[i] > 650 && shown[i] >= shown[i - 1] && shown[i] > shown[i + 1]) {
                // A peak within 50 samples of the last one counts as the same beat.
                if (peaks.isEmpty() || i - peaks.get(peaks.size() - 1) > 50) {
                    peaks.add(i);
                }
            }
        }
        assertTrue("beats found: " + peaks.size(), peaks.size() >= 8);
        for (int k = 1; k < peaks.size(); k++) {
            assertEquals(200, peaks.get(k) - peaks.get(k - 1), 2);
        }
        // E.g. 13 peaks spanning 2400 samples: 60 × 250 × 12 / 2400 = 75.
        int bpm = Math.round(60f * RATE * (peaks.size() - 1) / (peaks.get(peaks.size() - 1) - peaks.get(0)));
        assertEquals(75, bpm);
    }
}
