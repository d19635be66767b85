/*
 * Builds a row of tabs from a ViewPager's adapter and keeps the row's highlight in step with the
 * pager. setViewPager clears the row, adds one clickable icon or text view per page, registers
 * this layout as the pager's page listener and marks the current page. From then on onPageSelected
 * moves the highlight, and every page callback is passed on to the listener from
 * setOnPageChangeListener. The tab type and fitting flag are read only inside setViewPager, so
 * they must be set before it; the colorizer is read at every marking.
 */
package com.mitevan.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mitevan.view.ContactDetailsViewPagerAdapter;

/**
 * The tab strip of the contact details pager: one tab a page (the page's icon where the tab type
 * is ICON and the adapter gives icons, else its title), the selected one marked with the
 * colorizer's indicator colour. A tap selects its page; the pager's page changes reach the
 * listener given with setOnPageChangeListener.
 */
public class ContactDetailsSlidingTabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {

    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    public enum TabType {
        ICON
    }

    /**
     * Read each time the highlight is marked; while it is null no tab gets a background colour.
     */
    private TabColorizer tabColorizer;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private TabType tabType;
    /**
     * With true each tab gets width 0 and weight 1, so n tabs split the strip into n equal parts;
     * with false each tab is as wide as its content.
     */
    private boolean fittingChildren;

    public ContactDetailsSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setTabType(TabType tabType) {
        this.tabType = tabType;
    }

    /** Tabs share the strip's width equally. */
    public void setFittingChildren(boolean fittingChildren) {
        this.fittingChildren = fittingChildren;
    }

    /**
     * The pager must already have its adapter, since the loop reads its count at once. Tabs are
     * made for the count at this moment, so a later change in the number of pages shows only after
     * this is called again.
     */
    public void setViewPager(final ViewPager viewPager) {
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            // Icons need both the ICON type and an adapter that gives icon ids; any other adapter
            // falls back to titles even when ICON is set.
            if (tabType == TabType.ICON && adapter instanceof ContactDetailsViewPagerAdapter) {
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(((ContactDetailsViewPagerAdapter) adapter).getPageIconId(i));
                tab = icon;
            } else {
                TextView title = new TextView(getContext());
                title.setText(adapter.getPageTitle(i));
                tab = title;
            }
            // A final copy of i, because the lambda cannot capture the changing loop variable.
            final int page = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(page));
            addView(tab, fittingChildren ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1) : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        viewPager.addOnPageChangeListener(this);
        // Adding the listener does not report the page already shown, so the first highlight is
        // set here.
        markSelected(viewPager.getCurrentItem());
    }

    /**
     * Colours exactly one tab and sets 0 on every other, which clears the previous highlight; a
     * position past the last tab, or a null colorizer, leaves none coloured.
     */
    private void markSelected(int position) {
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setBackgroundColor(i == position && tabColorizer != null ? tabColorizer.getIndicatorColor(i) : 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null)
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // The highlight moves before the outside listener runs, so that listener already sees the
        // new tab marked.
        markSelected(position);
        if (pageChangeListener != null)
            pageChangeListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null)
            pageChangeListener.onPageScrollStateChanged(state);
    }
}
