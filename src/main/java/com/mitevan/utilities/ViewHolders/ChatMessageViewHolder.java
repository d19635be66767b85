/*
 * Bundles public, mutable references to the text, image and layout widgets of one chat message
 * row, with no methods or constructor logic.
 */
package com.mitevan.utilities.ViewHolders;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;

public class ChatMessageViewHolder {
    public TextView memberName, messageBody, messageDateTextView;
    /**
     * Typed as the project's RoundedImageView rather than a plain ImageView.
     */
    public RoundedImageView senderImageView;
    public LinearLayout messageLayout;
    public ImageView pendingIndicator;
    public RelativeLayout allMessageLayout;
}
