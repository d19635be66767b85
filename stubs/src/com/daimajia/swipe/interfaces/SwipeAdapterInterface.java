// Stand-in for AndroidSwipeLayout (com.daimajia.swipe), which no registry here serves: an adapter
// names the id of the SwipeLayout inside each row.
package com.daimajia.swipe.interfaces;

/**
 * This stub lacks the library's notifyDatasetChanged().
 */
public interface SwipeAdapterInterface {
    int getSwipeLayoutResourceId(int position);
}
