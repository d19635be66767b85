/*
 * Holds public, unassigned references to the widgets of a video or image row, with no methods.
 */
package com.mitevan.utilities.ViewHolders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.utilities.ProgressWheel;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;

public class VideoImageViewHolder {
    public RoundedImageView senderImageView;
    public ImageView retry, pendingIndicator, downloadButton;
    public TextView memberName, messageDateTextView, mediaSize;
    public RoundedImageView mediaBubble;
    /**
     * Typed as the project's ProgressWheel, not the android ProgressBar used by the audio and
     * location holders.
     */
    public ProgressWheel progressBar;
    public RelativeLayout videoImageLayout;

}
