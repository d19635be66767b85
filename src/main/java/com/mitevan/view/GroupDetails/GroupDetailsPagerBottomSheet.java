/*
 * Hosts the group-details pager with a members page and a settings page, switched by swiping or by
 * two header icons. currentView tracks the pager index, and setSelection maps it to a logical tab,
 * reversing the order when the UI language is Arabic. It then highlights the active icon, disables
 * its click and writes the tab title both here and into the parent GroupDetailsScreen's
 * headerTitle. Reaching settings by icon or by swipe is allowed only when the parent reports a
 * broadcast or its member me has role 0 or 1.
 */
package com.mitevan.view.GroupDetails;

import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.CustomViewPager;

public class GroupDetailsPagerBottomSheet extends Fragment {
    ImageView membersIcon, settingsIcon;
    GroupDetailsScreenAdapter adapter;
    TextView viewPagerTitle;
    CustomViewPager mViewPager;
    /**
     * Pager index of the shown page; onPageSelected keeps it in step and the icon clicks move it
     * by one.
     */
    int currentView=0;
    /**
     * True when page order is reversed; set in onViewCreated and read by setSelection.
     */
    boolean isArabic = false;
    View mainView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.group_details_pager_bottomsheet, null, false);
        return mainView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        this.mainView = view;
        membersIcon = (ImageView) view.findViewById(R.id.membersIcon);
        settingsIcon = (ImageView) view.findViewById(R.id.settingsIcon);
        viewPagerTitle = (TextView) view.findViewById(R.id.viewPagerTitle);

        ((GroupDetailsScreen)getParentFragment()).headerTitle.setText(getString(R.string.members));


        // The starting values set here are replaced in setViewPager by the pager's actual current
        // item; both branches begin with members highlighted.
        if (AndroidUtilities.isArabic()) {
            isArabic = true;
            currentView = 0;
            settingsIcon.setBackgroundColor(Color.TRANSPARENT);
            membersIcon.setBackgroundColor(Color.parseColor("#d61c5c"));
        }else {
            isArabic = false;
            currentView = 1;
            settingsIcon.setBackgroundColor(Color.TRANSPARENT);
            membersIcon.setBackgroundColor(Color.parseColor("#d61c5c"));
        }

        membersIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Members is reached by stepping one page toward it, from 1 down to 0 normally or
                // from 0 up to 1 in Arabic; setSelection leaves this icon clickable only while
                // settings is shown, so the step stays within 0 and 1.
                if (!isArabic) {
                    currentView--;
                }else {
                    currentView++;
                }
                viewPagerTitle.setText(R.string.members);
                ((GroupDetailsScreen)getParentFragment()).headerTitle.setText(getString(R.string.members));
                mViewPager.setCurrentItem(currentView);
                setSelection(currentView);
            }
        });

        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //only clickable for broadcasts and members with role 0 or 1
                if (((GroupDetailsScreen) getParentFragment()).isBroadcast ||
                        ((GroupDetailsScreen) getParentFragment()).me.role == 0 ||
                        ((GroupDetailsScreen) getParentFragment()).me.role == 1 ) {


                    // Same one-page step in the opposite direction, toward the settings page.
                    if (!isArabic) {
                        currentView++;
                    } else
                        currentView--;
                    viewPagerTitle.setText(R.string.setting);
                    ((GroupDetailsScreen) getParentFragment()).headerTitle.setText(getString(R.string.setting));
                    mViewPager.setCurrentItem(currentView);
                    setSelection(currentView);
                }


            }
        });

        setViewPager(mainView);
    }


    private void setViewPager(View view) {
        adapter = new GroupDetailsScreenAdapter(getChildFragmentManager());
        mViewPager = (CustomViewPager) view.findViewById(R.id.pager);
        // A limit of 2 keeps the other page alive while it is off screen.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(adapter);

        if (!AndroidUtilities.isArabic()) {
            // Non-Arabic starts at index 0 and Arabic at index 1; setSelection maps both to the
            // members tab.
            mViewPager.setCurrentItem(0);
        } else
            mViewPager.setCurrentItem(1);


        // The pager's height is forced to the full display height.
        mViewPager.getLayoutParams().height = AndroidUtilities.displaySize.y;
        currentView = mViewPager.getCurrentItem();
        setSelection(currentView);

        //paging to the settings page is only enabled for broadcasts and members with role 0 or 1
        if(((GroupDetailsScreen)getParentFragment()).isBroadcast || ((GroupDetailsScreen)getParentFragment()).me.role == 0 || ((GroupDetailsScreen)getParentFragment()).me.role == 1)
        {
            mViewPager.setPagingEnabled(true);
        }
        else
            mViewPager.setPagingEnabled(false);


        // Swipes update the icons and currentView, so a later icon click steps from the page
        // actually shown.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setSelection(position);
                currentView = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    private void setSelection(int action) {
        // pages are in reverse order for Arabic
        if (isArabic) {
            // In Arabic, index 1 becomes tab 0 (members) and index 0 becomes tab 1 (settings).
            action = action == 1 ? 0 : 1;
        }
        switch (action) {
            case 0:
                settingsIcon.setBackgroundColor(Color.TRANSPARENT);
                membersIcon.setBackgroundColor(Color.parseColor("#d61c5c"));
                // The active icon is made unclickable so its handler cannot move currentView past
                // either end.
                membersIcon.setClickable(false);
                settingsIcon.setClickable(true);
                viewPagerTitle.setText(R.string.members);
                ((GroupDetailsScreen)getParentFragment()).headerTitle.setText(getString(R.string.members));
                break;

            case 1:
                settingsIcon.setBackgroundColor(Color.parseColor("#d61c5c"));
                membersIcon.setBackgroundColor(Color.TRANSPARENT);
                settingsIcon.setClickable(false);
                membersIcon.setClickable(true);
                viewPagerTitle.setText(R.string.setting);
                ((GroupDetailsScreen)getParentFragment()).headerTitle.setText(getString(R.string.setting));
                break;
        }
    }

}
