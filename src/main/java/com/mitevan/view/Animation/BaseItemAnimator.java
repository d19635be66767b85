/*
 * Batches the row additions and removals that RecyclerView reports during a layout pass, and
 * starts them together in runPendingAnimations. Moves and changes are reported finished at once,
 * so RecyclerView never waits on them. Rows that are waiting sit in the two private lists until
 * they run, and the subclass tracks running rows in the protected lists. isRunning covers all four
 * lists, so the finished signal goes out only once every list is empty. endAnimation and
 * endAnimations cut either stage short and return added views to rest.
 */
package com.mitevan.view.Animation;

import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;

/**
 * An item animator whose subclasses give the add and remove animations of a row: removes run
 * first, then adds, each row prepared by preAnimateAddImpl. Moves and changes take their place at
 * once. A subclass keeps each running row in mAddAnimations or mRemoveAnimations and calls
 * dispatchFinishedWhenDone when it ends.
 */
public abstract class BaseItemAnimator extends SimpleItemAnimator {

    /**
     * Set on each added row's view animator just before animateAddImpl runs; when it is null, the
     * animator keeps whatever interpolator it already had.
     */
    protected Interpolator mInterpolator;
    protected final ArrayList<RecyclerView.ViewHolder> mAddAnimations = new ArrayList<>();
    protected final ArrayList<RecyclerView.ViewHolder> mRemoveAnimations = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();

    protected abstract void animateRemoveImpl(RecyclerView.ViewHolder holder);

    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
    }

    protected abstract void animateAddImpl(RecyclerView.ViewHolder holder);

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Any earlier pending animation of the same holder is ended first, so a holder is never
        // queued twice.
        endAnimation(holder);
        pendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        // The preparation runs now, not when the batch starts, so the row takes on its starting
        // look before the batch runs.
        preAnimateAddImpl(holder);
        pendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        // The translation RecyclerView applied for the move is cleared, so the row jumps to its
        // new place. Returning false tells RecyclerView that this call needs no
        // runPendingAnimations.
        holder.itemView.setTranslationX(0);
        holder.itemView.setTranslationY(0);
        dispatchMoveFinished(holder);
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromLeft, int fromTop, int toLeft, int toTop) {
        // The old holder is reported with oldItem true. A different new holder is reported on its
        // own, and when both are the same object only one report goes out.
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null && newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        // Removals always start before additions within the same call.
        for (RecyclerView.ViewHolder holder : pendingRemovals) {
            animateRemoveImpl(holder);
        }
        // Each list is cleared after its loop, not inside it, so the loop never changes the list
        // it walks.
        pendingRemovals.clear();
        for (RecyclerView.ViewHolder holder : pendingAdditions) {
            if (mInterpolator != null) {
                holder.itemView.animate().setInterpolator(mInterpolator);
            }
            animateAddImpl(holder);
        }
        pendingAdditions.clear();
    }

    @Override
    public void endAnimation(@NonNull RecyclerView.ViewHolder holder) {
        // Holders that are still pending were never started, so they are reported finished here.
        // An added row is also returned to rest first.
        holder.itemView.animate().cancel();
        if (pendingRemovals.remove(holder)) {
            dispatchRemoveFinished(holder);
        }
        if (pendingAdditions.remove(holder)) {
            resetView(holder);
            dispatchAddFinished(holder);
        }
        dispatchFinishedWhenDone();
    }

    @Override
    public void endAnimations() {
        // Copies are walked because endAnimation removes holders from the pending lists.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemovals)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdditions)) {
            endAnimation(holder);
        }
        // Running additions are cancelled and returned to rest; running removals are only
        // cancelled.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mAddAnimations)) {
            holder.itemView.animate().cancel();
            resetView(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mRemoveAnimations)) {
            holder.itemView.animate().cancel();
        }
        // The finished signal is sent without checking isRunning, unlike dispatchFinishedWhenDone.
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        // True while any holder is pending or tracked as running by the subclass.
        return !pendingAdditions.isEmpty() || !pendingRemovals.isEmpty() || !mAddAnimations.isEmpty() || !mRemoveAnimations.isEmpty();
    }

    /**
     * The subclass calls this as each row's animation ends; the whole-animator finish goes out
     * only when all four lists are empty.
     */
    protected void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * Returns a view to rest: fully opaque, not shifted along x, at scale 1 on both axes.
     */
    private static void resetView(RecyclerView.ViewHolder holder) {
        holder.itemView.setAlpha(1);
        holder.itemView.setTranslationX(0);
        holder.itemView.setScaleX(1);
        holder.itemView.setScaleY(1);
    }
}
