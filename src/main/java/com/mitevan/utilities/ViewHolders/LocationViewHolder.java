/*
 * Holds public references to a location row's widgets, with no logic; every field stays null until
 * assigned.
 */
package com.mitevan.utilities.ViewHolders;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;

public class LocationViewHolder {
    public RoundedImageView senderImageView;
    public ImageView locationRetry, pendingIndicator;
    public TextView memberName, messageDateTextView;
    /**
     * A second RoundedImageView field, separate from senderImageView though both share the same
     * type.
     */
    public RoundedImageView mediaBubble;
    public ProgressBar progressBar;
    public RelativeLayout locationLayout;
}
