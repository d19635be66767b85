/*
 * Static helpers with no shared mutable state apart from the SecureRandom. Dates are parsed by
 * trying fixed patterns in order, and the day labels compare dates cut to local midnight. Phone
 * numbers are normalised with libphonenumber against the logged-in account's country code. The
 * remaining methods hash text, generate random text or read device settings.
 */
package com.mitevan.utilities;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mitevan.R;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.view.BlaBlaApplication;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers for server dates, phone numbers, request signing and device state.
 */
public class Utils {

    /**
     * Server and XMPP time stamps are ISO 8601, e.g. "2021-03-04T10:15:30Z", sometimes with
     * milliseconds or a numeric offset; the web services also send "2021-03-04 10:15:30". Text
     * without a zone is read as local time.
     */
    private static final String[] SERVER_DATE_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd"
    };

    private static final String RANDOM_CHARACTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom random = new SecureRandom();

    private Utils() {
    }

    /**
     * Parses a server time stamp (see SERVER_DATE_PATTERNS). Returns null for null, blank or
     * unreadable text, including the server's "0000-00-00T00:00:00Z" for "never".
     */
    public static Date getFormatedDate(String date) {
        if (date == null || date.trim().isEmpty()) {
            return null;
        }
        String text = date.trim();
        // Order matters: parse accepts a matching prefix and ignores the rest. With "yyyy-MM-dd"
        // first, every full time stamp would read as midnight, so the longest patterns come first.
        for (String pattern : SERVER_DATE_PATTERNS) {
            // Each attempt gets a new formatter, since SimpleDateFormat holds parse state. Strict
            // mode rejects out-of-range fields instead of rolling them over.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            format.setLenient(false);
            try {
                return format.parse(text);
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        Log.normal("Utils", "unreadable date: " + date);
        return null;
    }

    /**
     * A server date shown as day, short month and year, e.g. "04 Mar 2021". Null gives "", and
     * text that is not a date is returned unchanged.
     */
    public static String getFormatRewardDate(String date) {
        if (date == null) {
            return "";
        }
        Date parsed = getFormatedDate(date);
        if (parsed == null) {
            return date;
        }
        // English month names whatever the device language.
        return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(parsed);
    }

    /**
     * The localized "today" or "yesterday" label when the date falls on today or yesterday (local
     * time), otherwise the empty string "" (the literal, so callers may compare it by reference).
     */
    public static String compareWithCurrentDate(Date date) {
        if (date == null) {
            return "";
        }
        Date day = getZeroTimeDate(date);
        Calendar today = Calendar.getInstance();
        // Both sides are cut to local midnight, so any time on the same calendar day matches.
        today.setTime(getZeroTimeDate(new Date()));
        if (day.equals(today.getTime())) {
            return BlaBlaApplication.getInstance().getString(R.string.today);
        }
        // Calendar arithmetic crosses month and year ends: on 1 January, yesterday is 31 December.
        today.add(Calendar.DAY_OF_YEAR, -1);
        if (day.equals(today.getTime())) {
            return BlaBlaApplication.getInstance().getString(R.string.yesterday);
        }
        return "";
    }

    /**
     * The same day at 00:00:00.000 local time.
     */
    public static Date getZeroTimeDate(Date date) {
        // Uses the default time zone, so the result depends on the device's zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Turns a typed or address-book number into the form the app stores: country code and
     * national number, digits only, no "+" or "00", e.g. "201001234567". Characters other than
     * digits and "+" are dropped first. A number with "+" or "00" is taken as international. Any
     * other number is read as a national number of the logged-in account's country when that makes
     * a valid number, as an international number without its "+" when that is valid instead, and
     * otherwise gets the account's country code in front, minus one leading trunk "0". Without an
     * account country code the digits are returned as they are. Empty input gives "".
     */
    public static String adjustNumber(String number) {
        if (number == null) {
            return "";
        }
        // Keeps only digits and "+": "(010) 123-45" becomes "01012345".
        String cleaned = number.replaceAll("[^0-9+]", "");
        if (cleaned.startsWith("+")) {
            return cleaned.replace("+", "");
        }
        // A "+" that is not in front is dropped here, so "12+34" is read as "1234".
        cleaned = cleaned.replace("+", "");
        if (cleaned.startsWith("00")) {
            // "0020123" gives "20123", and "00" alone gives the empty string.
            return cleaned.substring(2);
        }
        if (cleaned.isEmpty()) {
            return "";
        }
        String countryCode = getUserCountryCode();
        if (countryCode.isEmpty()) {
            return cleaned;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            // A code too long for an int, or a parse failure, falls through to the next check.
            String region = util.getRegionCodeForCountryCode(Integer.parseInt(countryCode));
            Phonenumber.PhoneNumber national = util.parse(cleaned, region);
            if (util.isValidNumber(national)) {
                // E164 starts with "+", which substring(1) removes.
                return util.format(national, PhoneNumberUtil.PhoneNumberFormat.E164).substring(1);
            }
        } catch (NumberParseException | NumberFormatException ignored) {
            // not a national number of the user's country
        }
        try {
            // A null region is allowed here because the text now begins with "+".
            if (util.isValidNumber(util.parse("+" + cleaned, null))) {
                return cleaned;
            }
        } catch (NumberParseException ignored) {
            // not an international number either
        }
        // Last resort, when neither check gave a valid number. With country code 20, "0123"
        // becomes "20123", and "123" also becomes "20123".
        if (cleaned.startsWith("0")) {
            return countryCode + cleaned.substring(1);
        }
        return countryCode + cleaned;
    }

    /**
     * The user's dialing code as digits, or "" when unknown.
     */
    private static String getUserCountryCode() {
        if (UserProfile.loggedInAccount == null || UserProfile.loggedInAccount.countryCode == null) {
            return "";
        }
        // "+20" becomes "20". A code with no digits gives "", which adjustNumber treats as
        // unknown.
        return UserProfile.loggedInAccount.countryCode.replaceAll("[^0-9]", "");
    }

    /**
     * A random string of the given length made of ASCII letters and digits.
     */
    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from 62. Length 0 gives "", and a negative length
            // makes the StringBuilder throw.
            builder.append(RANDOM_CHARACTERS.charAt(random.nextInt(RANDOM_CHARACTERS.length())));
        }
        return builder.toString();
    }

    /**
     * The SHA-1 of the text's UTF-8 bytes as 40 lower-case hex digits.
     */
    public static String sha1(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // The mask stops sign extension, so byte -1 prints as "ff" rather than "ffffffff".
                builder.append(String.format(Locale.ENGLISH, "%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this is not expected to happen.
            throw new IllegalStateException("SHA-1 is not available", e);
        }
    }

    /**
     * True when airplane mode is on.
     */
    public static boolean isAirplaneMode(Context context) {
        // A missing setting reads as 0, which counts as off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * True when the device runs the given API level or a later one.
     */
    public static boolean isCompatible(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }
}
