/*
 * Extends TransformationMethodCompat with one added method that takes a boolean flag for length
 * changes.
 */
package com.mitevan.utilities.text;

public interface TransformationMethodCompat2 extends TransformationMethodCompat {
    void setLengthChangesAllowed(boolean allowLengthChanges);
}
