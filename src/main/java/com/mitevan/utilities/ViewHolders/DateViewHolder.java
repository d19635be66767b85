/*
 * Holds a TextView and its RelativeLayout container for a date row.
 */
package com.mitevan.utilities.ViewHolders;

import android.widget.RelativeLayout;
import android.widget.TextView;

public class DateViewHolder {
    public TextView dateBubbleText;
    public RelativeLayout dateLayout;
}
