package com.braveto.w22.utils;

/**
 * Time and progress conversions for the music player of the run screen. Progress is a percentage,
 * 0 to 100.
 */
public class Utilities {

    /**
     * "m:ss" below one hour and "h:mm:ss" from one hour on, e.g. 65000 gives "1:05".
     */
    public String milliSecondsToTimer(long milliseconds) {
        long totalSeconds = milliseconds / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        StringBuilder timer = new StringBuilder();
        if (hours > 0) {
            timer.append(hours).append(":");
            if (minutes < 10) {
                timer.append("0");
            }
        }
        timer.append(minutes).append(":");
        if (seconds < 10) {
            timer.append("0");
        }
        timer.append(seconds);
        return timer.toString();
    }

    /**
     * Percentage of totalDuration played at currentDuration; 0 while the total is unknown (0).
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        return (int) (currentDuration * 100 / totalDuration);
    }

    /**
     * Position in ms for a progress percentage of totalDuration (ms).
     */
    public int progressToTimer(int progress, int totalDuration) {
        return (int) ((long) progress * totalDuration / 100);
    }
}
