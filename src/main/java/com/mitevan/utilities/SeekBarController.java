package com.mitevan.utilities;

import java.util.Locale;

/**
 * Time labels of the voice-note players.
 */
public class SeekBarController {

    /** A duration in milliseconds as minutes and seconds, "m:ss". */
    public static String milliSecondsToTimer(float milliseconds) {
        // Truncates to whole seconds, and minutes keep counting past 60: 125,999 ms gives "2:05"
        // and an hour gives "60:00".
        long seconds = (long) (milliseconds / 1000);
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
