/*
 * Models one contact detail entry (a text value plus its phone or address kind) and turns those
 * kinds into localized labels. The two enums list the kinds, and each static method walks an
 * if-else chain to the matching string resource and reads it through the given Context. The
 * adapters read value and typeAddress from each entry when binding a row and pass typeAddress to
 * getAddressString to get the row's label. A kind that matches no branch, including null, yields a
 * null label.
 */
package com.mitevan.view;

import android.content.Context;

import com.mitevan.R;

public class ContactDetails {

    /**
     * Phone-number kinds; every constant has its own branch and string resource in getValueString.
     */
    public enum Type {
        CUSTOM,
        HOME,
        MOBILE,
        WORK,
        WORK_FAX,
        HOME_FAX,
        PAGER,
        OTHER,
        CALLBACK,
        CAR,
        COMPANY_MAIN,
        ISDN,
        MAIN,
        OTHER_FAX,
        RADIO,
        TELEX,
        TTY_TDD,
        WORK_MOBILE,
        WORK_PAGER,
        ASSISTANT,
        MMS
    }

    /**
     * Address kinds; each reuses the label resource of the same-named Type constant, so HOME reads
     * R.string.home in both methods.
     */
    public enum TypeAddress {
        CUSTOM,
        HOME,
        WORK,
        OTHER
    }


    /**
     * Default null until set; getValueString returns null for null, since null matches no branch.
     */
    public ContactDetails.Type type;
    public TypeAddress typeAddress;
    /**
     * Raw text shown as the row's main line, for example a number or an address.
     */
    public String value;

    /**
     * Compares with == because enum constants are single instances, and returns the first matching
     * label, e.g. Type.WORK_FAX gives context.getString(R.string.work_fax). The context is used
     * only when a branch matches, so a null type returns null without touching it.
     */
    public static String getValueString(Type type, Context context) {
        String valueString = null;
        if (type == Type.CUSTOM) {
            valueString = context.getString(R.string.custom);
        } else if (type == Type.HOME) {
            valueString = context.getString(R.string.home);
        } else if (type == Type.MOBILE) {
            valueString = context.getString(R.string.mobile);
        } else if (type == Type.WORK) {
            valueString = context.getString(R.string.work);
        } else if (type == Type.WORK_FAX) {
            valueString = context.getString(R.string.work_fax);
        } else if (type == Type.HOME_FAX) {
            valueString = context.getString(R.string.home_fax);
        } else if (type == Type.PAGER) {
            valueString = context.getString(R.string.pager);
        } else if (type == Type.OTHER) {
            valueString = context.getString(R.string.other);
        } else if (type == Type.CALLBACK) {
            valueString = context.getString(R.string.callback);
        } else if (type == Type.CAR) {
            valueString = context.getString(R.string.car);
        } else if (type == Type.COMPANY_MAIN) {
            valueString = context.getString(R.string.company_main);
        } else if (type == Type.ISDN) {
            valueString = context.getString(R.string.isdn);
        } else if (type == Type.MAIN) {
            valueString = context.getString(R.string.main);
        } else if (type == Type.OTHER_FAX) {
            valueString = context.getString(R.string.other_fax);
        } else if (type == Type.RADIO) {
            valueString = context.getString(R.string.radio);
        } else if (type == Type.TELEX) {
            valueString = context.getString(R.string.telex);
        } else if (type == Type.TTY_TDD) {
            valueString = context.getString(R.string.tty_tdd);
        } else if (type == Type.WORK_MOBILE) {
            valueString = context.getString(R.string.work_mobile);
        } else if (type == Type.WORK_PAGER) {
            valueString = context.getString(R.string.work_pager);
        } else if (type == Type.ASSISTANT) {
            valueString = context.getString(R.string.assistant);
        } else if (type == Type.MMS) {
            valueString = context.getString(R.string.mms);
        }

        // Null here reaches callers as the label when no branch matched.
        return valueString;
    }

    /**
     * Same lookup for the four address kinds, e.g. TypeAddress.OTHER gives
     * context.getString(R.string.other). Null or unmatched input returns null.
     */
    public static String getAddressString(TypeAddress typeAddress, Context context) {
        String valueString = null;
        if (typeAddress == TypeAddress.CUSTOM) {
            valueString = context.getString(R.string.custom);
        } else if (typeAddress == TypeAddress.HOME) {
            valueString = context.getString(R.string.home);
        } else if (typeAddress == TypeAddress.WORK) {
            valueString = context.getString(R.string.work);
        } else if (typeAddress == TypeAddress.OTHER) {
            valueString = context.getString(R.string.other);
        }

        return valueString;
    }
}
