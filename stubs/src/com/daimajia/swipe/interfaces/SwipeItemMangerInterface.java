// Stand-in for AndroidSwipeLayout (com.daimajia.swipe), which no registry here serves: what a
// list's swipe manager offers (open/close rows by position, and the rows now open).
package com.daimajia.swipe.interfaces;

import com.daimajia.swipe.SwipeLayout;

import java.util.List;

/**
 * The library's interface also declares closeAllItems, getMode and setMode.
 */
public interface SwipeItemMangerInterface {
    void openItem(int position);

    void closeItem(int position);

    void closeAllExcept(SwipeLayout layout);

    List<Integer> getOpenItems();

    List<SwipeLayout> getOpenLayouts();

    void removeShownLayouts(SwipeLayout layout);

    boolean isOpen(int position);
}
