/*
 * Declares two no-argument callbacks, onScrollDown and onScrollUp, for implementers to supply.
 */
package com.mitevan.utilities.FloatingActionButtonComponents.ActionButton;

public interface ScrollDirectionListener {
    void onScrollDown();

    void onScrollUp();
}
