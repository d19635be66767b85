/*
 * Animates chat rows as a RecyclerView item animator: removed rows fade out, and most added rows
 * slide in from one side while widening out of a thin sliver. preAnimateAddImpl first places an
 * animated row off to its side. animateAddImpl then runs the add in two stages, and the end of the
 * first stage starts the second through animateAddSecondStage. OUTGOING rows come from the right
 * and all other rows from the left. Rows whose content is EVENT or SECTION, or whose message has
 * showAnimation off, only fade in. Each running holder stays in the inherited mAddAnimations or
 * mRemoveAnimations list until its animation ends, and dispatchFinishedWhenDone is called after
 * that.
 */
package com.mitevan.view.Animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import com.mitevan.view.Chatting.ViewHolders.ChatViewHolder;

public class SlideInRightAnimator extends BaseItemAnimator {

	public SlideInRightAnimator() {
	}

	public SlideInRightAnimator(Interpolator interpolator) {
		mInterpolator = interpolator;
	}

	@Override
	protected void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
		final ViewPropertyAnimator animation = holder.itemView.animate();
		final View view = holder.itemView;
		// The holder stays in mRemoveAnimations from here until the fade ends.
		mRemoveAnimations.add(holder);
		animation.setDuration(getRemoveDuration()).alpha(0).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animator) {
				dispatchRemoveStarting(holder);
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// The view's ViewPropertyAnimator keeps its listener for later animate() calls on
				// the same view, so the listener is cleared first. Alpha goes back to 1 because
				// the faded view may be recycled for another row.
				animation.setListener(null);
				view.setAlpha(1);
				dispatchRemoveFinished(holder);
				mRemoveAnimations.remove(holder);
				dispatchFinishedWhenDone();
			}
		}).start();
	}

	@Override
	protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
		// Every holder is cast to ChatViewHolder, so this animator only works with ChatViewHolder
		// rows. An animated row starts 60% of the root width to its side, at 5% of its width and
		// alpha 0.2. With a 1000 px root, an OUTGOING row starts at translationX 600 and an
		// incoming row at -600.
		if((((ChatViewHolder)holder).viewHolderContent != ChatViewHolder.ViewHolderContent.EVENT)
		        && (((ChatViewHolder)holder).viewHolderContent != ChatViewHolder.ViewHolderContent.SECTION)
				&& ((ChatViewHolder)holder).xmppMessage.showAnimation) {
			if(((ChatViewHolder)holder).viewHolderDirection == ChatViewHolder.ViewHolderDirection.OUTGOING) {
				holder.itemView.setTranslationX(holder.itemView.getRootView().getWidth() * 0.6f);
				holder.itemView.setScaleX(0.05f);
				holder.itemView.setScaleY(1.0f);
				holder.itemView.setAlpha(0.2f);
			} else {
				holder.itemView.setTranslationX(-holder.itemView.getRootView().getWidth() * 0.6f);
				holder.itemView.setScaleX(0.05f);
				holder.itemView.setScaleY(1.0f);
				holder.itemView.setAlpha(0.2f);
			}
		}
	}

	@Override
	protected void animateAddImpl(final RecyclerView.ViewHolder holder) {
		// This test is the exact negation of the one in preAnimateAddImpl, so rows left untouched
		// there only get a fade to alpha 1 here.
		if((((ChatViewHolder)holder).viewHolderContent == ChatViewHolder.ViewHolderContent.EVENT)
		        || (((ChatViewHolder)holder).viewHolderContent == ChatViewHolder.ViewHolderContent.SECTION)
				|| !((ChatViewHolder)holder).xmppMessage.showAnimation) {
			final ViewPropertyAnimator animation = holder.itemView.animate();
			final View view = holder.itemView;
			mAddAnimations.add(holder);
			animation.alpha(1).setDuration(getAddDuration()).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animator) {
					dispatchAddStarting(holder);
				}

				@Override
				public void onAnimationCancel(Animator animator) {
					// A cancelled fade still leaves the row fully opaque.
					view.setAlpha(1);

				}

				@Override
				public void onAnimationEnd(Animator animator) {
					animation.setListener(null);
					dispatchAddFinished(holder);
					mAddAnimations.remove(holder);
					dispatchFinishedWhenDone();
				}
			}).start();
		} else {
			// Two stages: 100 ms to 42% of the root width, still squeezed, then 200 ms back to the
			// resting pose. The holder is tracked in mAddAnimations until the second stage ends.
			mAddAnimations.add(holder);
			// Continuing the 1000 px example, the first stage moves the row from 600 to 420 (or
			// from -600 to -420) and raises alpha from 0.2 to 0.3, keeping scaleX at 0.05.
			if(((ChatViewHolder)holder).viewHolderDirection == ChatViewHolder.ViewHolderDirection.OUTGOING) {
				holder.itemView.animate().setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						dispatchAddStarting(holder);
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// The second stage runs from the first stage's end and replaces this
						// listener on the view's animator.
						animateAddSecondStage(holder);

					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				}).translationX(holder.itemView.getRootView().getWidth() * 0.42f).scaleX(0.05f)
						.scaleY(1.0f).alpha(0.3f).setDuration(100).start();

			} else {
				holder.itemView.animate().setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						dispatchAddStarting(holder);
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						animateAddSecondStage(holder);

					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				}).translationX(-holder.itemView.getRootView().getWidth() * 0.42f).scaleX(0.05f)
						.scaleY(1.0f).
						alpha(0.3f).setDuration(100).start();

			}

		}
	}

	/**
	 * Returns the row to translationX 0, full scale and alpha 1 over 200 ms. The add is reported
	 * finished and the holder dropped from mAddAnimations only here, so the add does not count as
	 * done after the first stage.
	 */
	private void animateAddSecondStage(final RecyclerView.ViewHolder holder) {
		final ViewPropertyAnimator animation = holder.itemView.animate();
		animation.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				animation.setListener(null);
				dispatchAddFinished(holder);
				mAddAnimations.remove(holder);
				dispatchFinishedWhenDone();
			}
		}).translationX(0).scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(200).start();
	}
}
