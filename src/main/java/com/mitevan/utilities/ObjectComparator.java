/*
 * Two nulls are equal, a null never equals a non-null, and otherwise the first value's equals
 * method decides.
 */
package com.mitevan.utilities;

/** Null-safe equality of two values, as the models compare their fields. */
public class ObjectComparator {
    public static boolean compare(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
