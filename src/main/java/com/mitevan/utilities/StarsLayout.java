/*
 * Finds seven star images inside a container view and makes them twinkle by looping their alpha
 * between full and 0.3 forever. The constructor fills the fields, and animateStars then builds one
 * animator per star and starts them all together under one shared duration.
 */
package com.mitevan.utilities;

import android.view.View;
import android.widget.ImageView;

import com.mitevan.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class StarsLayout  {
    ImageView star1;
    ImageView star2;
    ImageView star3;
    ImageView star4;
    ImageView star5;
    ImageView star6;
    ImageView star7;
    View startsLayout;

    public StarsLayout(View startsLayout) {

        this.startsLayout =startsLayout;
        star1 = (ImageView) startsLayout.findViewById(R.id.first);
        star2 = (ImageView) this.startsLayout.findViewById(R.id.second);
        star3 = (ImageView) this.startsLayout.findViewById(R.id.third);
        star4 = (ImageView) this.startsLayout.findViewById(R.id.forth);
        star5 = (ImageView) this.startsLayout.findViewById(R.id.seventh);
        star6 = (ImageView) this.startsLayout.findViewById(R.id.ninth);
        star7 = (ImageView) this.startsLayout.findViewById(R.id.tenth);
    }

    public void animateStars() {
        try {

            // Five keyframes split each cycle into four equal steps, so with the 1200 ms duration
            // these stars dim twice, with 300 ms per step.
            ValueAnimator a_star1 = ObjectAnimator.ofFloat(star1, "alpha", 1.0f, .3f, 1.0f, .3f, 1.0f);
            ValueAnimator a_star5 = ObjectAnimator.ofFloat(star5, "alpha", 1.0f, .3f, 1.0f, .3f, 1.0f);
            ValueAnimator a_star3 = ObjectAnimator.ofFloat(star3, "alpha", 1.0f, .3f, 1.0f, .3f, 1.0f);

            // Three keyframes give two 600 ms steps, so each cycle has a single rise and fall.
            ValueAnimator a_star2 = ObjectAnimator.ofFloat(star2, "alpha", .3f, 1.0f, .3f);
            ValueAnimator a_star4 = ObjectAnimator.ofFloat(star4, "alpha", .3f, 1.0f, .3f);

            ValueAnimator a_star6 = ObjectAnimator.ofFloat(star6, "alpha", 1.0f, .3f, 1.0f);
            // Starts dim and peaks twice, in opposite phase to star1.
            ValueAnimator a_star7 = ObjectAnimator.ofFloat(star7, "alpha", .3f, 1.0f, .3f,1.0f,.3f);

            a_star1.setRepeatCount(ValueAnimator.INFINITE);
            a_star5.setRepeatCount(ValueAnimator.INFINITE);
            a_star3.setRepeatCount(ValueAnimator.INFINITE);
            a_star2.setRepeatCount(ValueAnimator.INFINITE);
            a_star4.setRepeatCount(ValueAnimator.INFINITE);
            a_star6.setRepeatCount(ValueAnimator.INFINITE);
            a_star7.setRepeatCount(ValueAnimator.INFINITE);



            AnimatorSet as = new AnimatorSet();
            as.playTogether(a_star1, a_star5, a_star2, a_star6, a_star4, a_star3, a_star7);
            // The set's duration overrides each child's own. Because every child repeats
            // infinitely, each loops independently and the set never finishes.
            as.setDuration(1200);
            as.start();

        } catch (Exception e) {
            // Any failure while building or starting the animators is only logged, leaving the
            // stars static.
            e.printStackTrace();
        }
    }

}
