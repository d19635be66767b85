// Stand-in for AndroidSwipeLayout (com.daimajia.swipe), which no registry here serves: a
// RecyclerView adapter whose rows swipe; the subclass supplies the manager methods (usually by
// handing them to a SwipeItemRecyclerMangerImpl).
package com.daimajia.swipe.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
import com.daimajia.swipe.interfaces.SwipeItemMangerInterface;

/**
 * Unlike the library, this class gives no mItemManger field and no delegating methods.
 */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements SwipeItemMangerInterface, SwipeAdapterInterface {
}
