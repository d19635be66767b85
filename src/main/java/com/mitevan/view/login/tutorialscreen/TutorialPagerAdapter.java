/*
 * Supplies the three onboarding pages of a ViewPager, inflating one layout per position. Each
 * inflated View is both added to the container and returned as the page key, so isViewFromObject
 * compares by identity and destroyItem removes that same View.
 */
package com.mitevan.view.login.tutorialscreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.mitevan.R;

public class TutorialPagerAdapter extends PagerAdapter {

    private final LayoutInflater mLayoutInflater;

    public TutorialPagerAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Fixed at three, matching the three cases in instantiateItem.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Fallback so a position outside 0 to 2 still gets a page instead of a null view.
        View view = mLayoutInflater.inflate(R.layout.onboarding_premuim_quality, container, false);

        switch (position) {
            case 0:
                view = mLayoutInflater.inflate(R.layout.onboarding_premuim_quality, container, false);
                break;
            case 1:
                view = mLayoutInflater.inflate(R.layout.onboarding_low_pricing, container, false);
                break;
            case 2:
                view = mLayoutInflater.inflate(R.layout.onboarding_instant_support, container, false);
                break;
        }

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
