/*
 * Holds two ImageViews and one TextView for a message-details group row.
 */
package com.mitevan.utilities.ViewHolders;

import android.widget.ImageView;
import android.widget.TextView;

public class MessageDetailsGroupViewHolder {
    public ImageView sentIcon,arrowIcon;
    public TextView deliveredText;
}
