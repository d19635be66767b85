/*
 * Maps between phone numbers, ISO region codes, dialing codes and localised country name
 * resources, all answered by libphonenumber's metadata through one shared PhoneNumberUtil.
 * getCountryCode builds the static countrycode map on first use, keeping only regions whose name
 * resource exists; the lookup methods work without that map. A number is reduced to its digits,
 * stripped of a leading 00 and parsed as international, and its region then feeds
 * getCountryNameByISO to find the name resource. Name lookups need the Application object and
 * answer -1 while it is missing.
 */
package com.mitevan.utilities;

import android.content.Context;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mitevan.view.BlaBlaApplication;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Countries with their dialing codes, taken from libphonenumber's regions.
 * <p>
 * Country names are string resources named "country_name_" plus the lower-case ISO code, e.g.
 * country_name_eg, so they are translated like the app's other texts (their values can be
 * generated from java.util.Locale's display names). Only regions with such a resource are listed,
 * and the name methods answer -1 for a region without one.
 */
public class CountryCode {

    private static final String NAME_RESOURCE_PREFIX = "country_name_";

    /**
     * Lower-case ISO code to {dialing code, name string resource id}, e.g. "eg" to {20, id};
     * sorted by ISO code. Filled by the first getCountryCode() once the Application exists.
     */
    public static final Map<String, int[]> countrycode = new TreeMap<>();

    /**
     * libphonenumber's shared instance, holding the metadata every method here reads.
     */
    private final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

    public static CountryCode getInstance() {
        return Loader.INSTANCE;
    }

    // The holder class is initialised by the JVM on first access, which is thread-safe.
    private static class Loader {
        static final CountryCode INSTANCE = new CountryCode();
    }

    private CountryCode() {
    }

    /**
     * The country map, see countrycode. It stays empty while the Application does not exist.
     */
    public Map<String, int[]> getCountryCode() {
        // The map itself is the lock, so two first callers can't both fill it. An empty map is
        // filled again on each call, so a call made before the Application exists is retried later
        // instead of leaving the map empty for good.
        synchronized (countrycode) {
            if (countrycode.isEmpty()) {
                fill();
            }
        }
        return countrycode;
    }

    private void fill() {
        Context context = BlaBlaApplication.getInstance();
        // Returning leaves the map empty, which the next getCountryCode treats as not yet filled.
        if (context == null) {
            return;
        }
        for (String region : phoneNumberUtil.getSupportedRegions()) {
            int nameId = getNameResource(context, region);
            if (nameId != 0) {
                // Locale.ROOT keeps the key the same under every default locale; with a Turkish
                // locale, plain toLowerCase would turn "IN" into a key with a dotless i. For
                // region "EG", when a country_name_eg resource exists, the entry is "eg" to {20,
                // id}.
                countrycode.put(region.toLowerCase(Locale.ROOT), new int[]{phoneNumberUtil.getCountryCodeForRegion(region), nameId});
            }
        }
    }

    private static int getNameResource(Context context, String region) {
        // getIdentifier answers 0 when no string resource has that name, and the callers treat 0
        // as missing.
        return context.getResources().getIdentifier(NAME_RESOURCE_PREFIX + region.toLowerCase(Locale.ROOT), "string", context.getPackageName());
    }

    /**
     * The name string resource of the region the number belongs to, or -1 when the number can't
     * be read or its country has no name resource. The number is international, with or without
     * "+" or "00", e.g. "201001234567".
     */
    public int getCountryNameByPhoneNumber(String phoneNumber) {
        return getCountryNameByISO(getCountryISOByPhoneNumber(phoneNumber));
    }

    /**
     * The name string resource of the region with this ISO code (any letter case), or -1 when
     * there is none.
     */
    public int getCountryNameByISO(String iso) {
        Context context = BlaBlaApplication.getInstance();
        // A missing Application or ISO code gives -1 at once; the "" that
        // getCountryISOByPhoneNumber answers for an unreadable number ends here.
        if (iso == null || iso.isEmpty() || context == null) {
            return -1;
        }
        int nameId = getNameResource(context, iso);
        // Resource id 0 never names a real resource, so it is turned into the -1 that callers test
        // for.
        return nameId != 0 ? nameId : -1;
    }

    /**
     * The upper-case ISO code of the main region for a dialing code, e.g. 1 gives "US" and 20
     * gives "EG"; "" for an unknown code.
     */
    public String getISO(int countryCode) {
        String region = phoneNumberUtil.getRegionCodeForCountryCode(countryCode);
        // For a dialing code it does not know, libphonenumber answers "ZZ", and for a
        // non-geographic one such as 800 it answers "001"; both become "". For 1, which several
        // regions share, the main region "US" is returned.
        return PhoneNumberUtil.REGION_CODE_FOR_NON_GEO_ENTITY.equals(region) || "ZZ".equals(region) ? "" : region;
    }

    /**
     * The upper-case ISO code of the region the international number belongs to (with or without
     * "+" or "00"); when the number is not valid for one region, the main region of its dialing
     * code. "" when the number can't be read.
     */
    public String getCountryISOByPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return "";
        }
        // Every non-digit is removed, so "+20 (100) 123-4567" becomes "201001234567"; the "+" is
        // added back before parsing.
        String digits = phoneNumber.replaceAll("[^0-9]", "");
        // A 00 international prefix is dropped, so "0020..." and "+20..." end up as the same
        // digits.
        if (digits.startsWith("00")) {
            digits = digits.substring(2);
        }
        if (digits.isEmpty()) {
            return "";
        }
        try {
            // With the "+" in front the number parses as international, so no default region is
            // needed and null is passed.
            Phonenumber.PhoneNumber number = phoneNumberUtil.parse("+" + digits, null);
            String region = phoneNumberUtil.getRegionCodeForNumber(number);
            // A number that fits no single region's patterns gets "ZZ" here; falling back to the
            // main region of its dialing code still gives a country when, say, the local part is
            // mistyped.
            if (region == null || "ZZ".equals(region) || PhoneNumberUtil.REGION_CODE_FOR_NON_GEO_ENTITY.equals(region)) {
                return getISO(number.getCountryCode());
            }
            return region;
        } catch (NumberParseException e) {
            return "";
        }
    }

    /**
     * The dialing code of the region with this ISO code (any letter case), e.g. "eg" gives 20; 0
     * for an unknown code.
     */
    public int getCountryCodeByIso(String iso) {
        if (iso == null || iso.isEmpty()) {
            return 0;
        }
        // libphonenumber keys regions by upper-case code and answers 0 for one it does not know,
        // e.g. "xx".
        return phoneNumberUtil.getCountryCodeForRegion(iso.toUpperCase(Locale.ROOT));
    }
}
