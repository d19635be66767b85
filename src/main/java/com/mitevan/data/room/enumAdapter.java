/*
 * Maps announcement type and file type strings, case-insensitively, to the integer codes stored on
 * Announcement; any unmatched string gives 2.
 */
package com.mitevan.data.room;

import java.util.Locale;

public class enumAdapter {

    public static int getAnnouncementType(String data) {
        // A null argument throws NullPointerException here; "offers" upper-cases to OFFERS and
        // returns 1.
        switch (data.toUpperCase()) {
            case "UPDATE":
                return 0;
            case "UP":
                return 3;
            case "OFFERS":
                return 1;
            case "DOWN":
                return 4;
        }
        return 2;
    }

    public static int getAnnouncementFileType(String data) {
        switch (data.toUpperCase(Locale.ROOT)) {
            case "IMAGE":
                return 0;
            case "VIDEO":
                return 1;
        }
        return 2;
    }
}
