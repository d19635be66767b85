/*
 * Holds one ImageView and three TextViews for a message-details child row.
 */
package com.mitevan.utilities.ViewHolders;

import android.widget.ImageView;
import android.widget.TextView;

public class MessageDetailsChildViewholder {
    public ImageView childIcon;
    public TextView childName, childDate, childDateTime;

}
