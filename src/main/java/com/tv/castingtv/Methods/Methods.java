package com.tv.castingtv.Methods;

/**
 * Time and percentage helpers for the ffmpeg progress shown while a video is compressed.
 */
public class Methods {

    /**
     * "HH:MM:SS" to seconds, for example "00:01:23" gives 83.
     */
    public static int getDuration(String time) {
        // Expects exactly three whole-number fields. Fractional seconds such as "00:00:05.50"
        // throw NumberFormatException.
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }

    /**
     * For example, 30 of 120 gives 25. A total of 0 divides to infinity or NaN instead of
     * throwing.
     */
    public static long getConversionPercentage(double current, double total) {
        return (long) (current / total * 100);
    }

    public static int safeLongToInt(long value) {
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(value + " cannot be cast to int without changing its value.");
        }
        return (int) value;
    }
}
