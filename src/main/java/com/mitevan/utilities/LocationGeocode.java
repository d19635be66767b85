/*
 * Turns a "latitude,longitude" string into one address string by asking the platform Geocoder for
 * a single result and joining its address lines.
 */
package com.mitevan.utilities;

import android.location.Address;
import android.location.Geocoder;

import com.mitevan.view.BlaBlaApplication;

import java.util.List;
import java.util.Locale;

/**
 * The address of a place for a location message's caption, from the platform's geocoder.
 */
public class LocationGeocode {

    /**
     * coordinates is "latitude,longitude". The address lines are joined with ", "; with no
     * geocoder, no address or bad coordinates the caption is empty.
     */
    public static String getAddressFromCoordinates(String coordinates) {
        try {
            String[] latLng = coordinates.split(",");
            Geocoder geocoder = new Geocoder(BlaBlaApplication.getInstance(), Locale.getDefault());
            // At most one result is asked for, and the call waits for the geocoder's answer.
            // "30.04, 31.23" parses too, since each part is trimmed.
            List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim()), 1);
            if (addresses == null || addresses.isEmpty())
                return "";
            Address address = addresses.get(0);
            StringBuilder text = new StringBuilder();
            // getMaxAddressLineIndex is -1 for an address with no lines, so the loop is skipped
            // and "" results.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (i > 0)
                    text.append(", ");
                text.append(address.getAddressLine(i));
            }
            return text.toString();
        } catch (Exception e) {
            Log.exception(e);
            return "";
        }
    }
}
