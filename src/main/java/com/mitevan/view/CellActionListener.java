/*
 * Callbacks a list cell uses to report long clicks, clicks and touches, each with the item's
 * position.
 */
package com.mitevan.view;

import android.view.View;

public interface CellActionListener {
    public boolean onLongClick(View view, int position);

    boolean listItemOnClick(View view, int position);

    boolean onTouch(View view, int position);
}
