/*
 * Holds public references to a contact-card row's widgets; contactImage alone is a
 * RoundedImageView, the other images are plain ImageViews.
 */
package com.mitevan.utilities.ViewHolders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;

public class VCardViewHolder {
    public ImageView senderImage, pendingIndicator;
    public RoundedImageView contactImage;
    public TextView memberName, contactName, contactNumber, vcardBubble, vcardDate;
    public RelativeLayout vcardLayout;
}
