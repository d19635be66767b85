/*
 * Wraps a single ImageView reference in a mutable public field.
 */
package com.mitevan.utilities.ViewHolders;

import android.widget.ImageView;

public class SeenIconViewHolder {
    public ImageView seenImageView;
}
