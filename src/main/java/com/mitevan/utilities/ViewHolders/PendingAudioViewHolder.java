/*
 * Holds public references to a pending audio row's widgets; unlike AudioViewHolder it has no seek
 * bar or position field.
 */
package com.mitevan.utilities.ViewHolders;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PendingAudioViewHolder {
    public ImageView recordedMessage, senderImage, retry, pendingError, mediaImage;
    public ProgressBar progressBar;
    public TextView memberName, mediaBubble, messageDate;
    public RelativeLayout pendingAydioLayout;
}
