/*
 * Holds public references to an unread-section row: an ImageView, a TextView and their
 * RelativeLayout.
 */
package com.mitevan.utilities.ViewHolders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UnreadSectionViewHolder {
    public ImageView unreadArrow;
    public TextView unreadMessages;
    public RelativeLayout relativeLayout;
}
