/*
 * Runs a four-page help walkthrough. It first shows a description panel. Its button finishes the
 * activity, while the "show me" area builds the pager and reveals the page dots, next button and
 * close icon. currentView tracks the page, and both the pager's page listener and the next button
 * update it and the dots through setSelection. In Arabic the pages run from index 3 down to 0, so
 * the first page shown is the last index.
 */
package com.mitevan.view;

import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mitevan.R;
import com.mitevan.utilities.AndroidUtilities;

public class MiniCallHelp extends MainActivities {
    Button gotIt;
    ImageView close;
    ImageView page1, page2, page3, page4;
    RelativeLayout navigationLayout, show_me_layout, des_layout;
    Button desButton;
    public ViewPager mViewPager;
    MinicallViewPagerAdapter adapter;
    FloatingActionButton nextButton;
    /**
     * Index of the page shown, 0 to 3; it starts at 3 in Arabic and at 0 otherwise.
     */
    int currentView;
    boolean isArabic = false;

    @Override
    public int getLayoutRes() {
        // The content view is set in onCreate.
        return -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mini_call_help);

        // Arabic layouts page right-to-left, so start from the last page
        if (AndroidUtilities.isArabic()) {
            isArabic = true;
            currentView = 3;
        } else {
            isArabic = false;
            currentView = 0;
        }
        initView();
        // Nothing can be swiped until this click creates the pager.
        show_me_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setViewPager();
                des_layout.setVisibility(View.GONE);
                navigationLayout.setVisibility(View.VISIBLE);
                close.setVisibility(View.VISIBLE);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button moves one page towards the end and finishes on the final page.
                // Non-Arabic goes 0, 1, 2, 3, then finishes; Arabic goes 3, 2, 1, 0, then
                // finishes.
                if ((!isArabic && currentView < 3) || (isArabic && currentView > 0)) {
                    if (isArabic) {
                        currentView -= 1;
                    } else {
                        currentView += 1;
                    }
                    mViewPager.setCurrentItem(currentView);
                    setSelection(currentView);
                } else {
                    finish();
                }
            }
        });
        desButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initView marks page1 selected, but the Arabic walkthrough starts at index 3, so that
        // mark is removed.
        if(isArabic) {
            page1.setImageResource(R.drawable.page_unselected);
        }
        
    }

    /**
     * A new adapter is built and attached on each call. The start page matches the currentView
     * value set in onCreate.
     */
    private void setViewPager() {
        adapter = new MinicallViewPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // A limit of 4 keeps every one of the four pages alive, so swiping back does not recreate
        // them.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(adapter);
        if(AndroidUtilities.isArabic()) {
            mViewPager.setCurrentItem(3);
        } else {
            mViewPager.setCurrentItem(0);
        }
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps currentView in step with swipes, so the next button continues from the
                // page the user reached.
                setSelection(position);
                currentView = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Lights the dot for the given page and clears the other three. It also sets the next button
     * icon, but only on the pages next to the end: the final page gets the done icon and the one
     * before it gets the next icon, each for its own direction.
     */
    private void setSelection(int position) {
        switch (position) {
        case 0:
            page1.setImageResource(R.drawable.page_selected);
            page2.setImageResource(R.drawable.page_unselected);
            page3.setImageResource(R.drawable.page_unselected);
            page4.setImageResource(R.drawable.page_unselected);
            if (isArabic) {
                nextButton.setImageResource(R.drawable.done);
            } 
            break;
        case 1:
            page2.setImageResource(R.drawable.page_selected);
            page1.setImageResource(R.drawable.page_unselected);
            page3.setImageResource(R.drawable.page_unselected);
            page4.setImageResource(R.drawable.page_unselected);
            if (isArabic) {
                nextButton.setImageResource(R.drawable.next_ar);
            }
            break;
        case 2:
            page3.setImageResource(R.drawable.page_selected);
            page1.setImageResource(R.drawable.page_unselected);
            page2.setImageResource(R.drawable.page_unselected);
            page4.setImageResource(R.drawable.page_unselected);
            if (!isArabic) {
                nextButton.setImageResource(R.drawable.next);
            }
            break;
        case 3:
            page4.setImageResource(R.drawable.page_selected);
            page2.setImageResource(R.drawable.page_unselected);
            page3.setImageResource(R.drawable.page_unselected);
            page1.setImageResource(R.drawable.page_unselected);
            if (!isArabic) {
                nextButton.setImageResource(R.drawable.done);
            }
            break;

        default:
            break;
        }
    }

    private void initView() {
        page1 = (ImageView) findViewById(R.id.page1);
        page1.setImageResource(R.drawable.page_selected);
        page2 = (ImageView) findViewById(R.id.page2);
        page3 = (ImageView) findViewById(R.id.page3);
        page4 = (ImageView) findViewById(R.id.page4);
        gotIt = (Button) findViewById(R.id.got_it);
        close = (ImageView) findViewById(R.id.close);
        desButton = (Button) findViewById(R.id.desButton);
        des_layout = (RelativeLayout) findViewById(R.id.des_layout);
        show_me_layout = (RelativeLayout) findViewById(R.id.show_me_layout);
        navigationLayout = (RelativeLayout) findViewById(R.id.navigationLayout);
        nextButton = (FloatingActionButton) findViewById(R.id.nextButton);
        // The navigation row and close icon stay hidden until the "show me" area is clicked.
        navigationLayout.setVisibility(View.GONE);
        close.setVisibility(View.GONE);
    }
}
