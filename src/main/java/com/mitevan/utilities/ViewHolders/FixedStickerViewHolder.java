/*
 * Public field holder for a sticker row: one TextView, two ImageViews and a RelativeLayout.
 */
package com.mitevan.utilities.ViewHolders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FixedStickerViewHolder {
    public TextView memberName;
    public ImageView stickerImageView, pendingIndicator;
    public RelativeLayout messageLayout;
}
