/*
 * Exposes a single TextView through getView for implementing classes.
 */
package com.mitevan.view;

import android.widget.TextView;

public interface ConnectionStatusView {

    TextView getView();

}
