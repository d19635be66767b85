/*
 * Declares four hooks for animating a RecyclerView holder: two set up its starting state before an
 * add or remove, and two run that animation and report through a ViewPropertyAnimatorListener.
 */
package com.mitevan.view.Animation;

import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;

public interface AnimateViewHolder {
    void preAnimateAddImpl(RecyclerView.ViewHolder holder);
    void preAnimateRemoveImpl(RecyclerView.ViewHolder holder);
    void animateRemoveImpl(RecyclerView.ViewHolder holder, final ViewPropertyAnimatorListener listener);
    void animateAddImpl(RecyclerView.ViewHolder holder, final ViewPropertyAnimatorListener listener);

}
