/*
 * Hosts a three-page contact-details pager whose info, settings and interact icons act as tabs. It
 * keeps each icon's highlight and clickability, the in-sheet title and the parent
 * ContactDetailsFragment's header title in step with the page shown. Pages are indexed as the
 * adapter returns them, so in Arabic pages 0 and 2 are swapped and setSelection mirrors the index
 * back before choosing an icon. currentView holds the current page index; the icon click handlers
 * and the pager's own page listener both move it. onViewCreated must run setViewPager before
 * wiring the sliding tab layout, because setViewPager is where mViewPager is created.
 */
package com.mitevan.view;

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
import com.mitevan.utilities.ContactDetailsSlidingTabLayout;

public class ContactDetailsPagerBottomSheet extends Fragment implements ViewPager.OnPageChangeListener {

    ImageView info, interact, setting;
    ContactDetailsSlidingTabLayout tabs;
    ViewPager mViewPager;
    ContactDetailsViewPagerAdapter adapter;
    View mainView;
    TextView viewPagerTitle;
    /**
     * Set in onViewCreated from AndroidUtilities.isArabic(); decides whether the icon clicks and
     * setSelection use the mirrored page order.
     */
    boolean isArabic = false;
    /**
     * Index of the shown pager page in adapter order, so 0 is info in left-to-right order but
     * interact in Arabic.
     */
    int currentView = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_details_pager_bottom_sheet, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mainView = view;
        viewPagerTitle = (TextView) view.findViewById(R.id.viewpager_text_selected);
        info = (ImageView) view.findViewById(R.id.info_img);
        interact = (ImageView) view.findViewById(R.id.interact_img);
        setting = (ImageView) view.findViewById(R.id.setting_img);
        ((ContactDetailsFragment) getParentFragment()).headerTitle.setText(getString(R.string.viewpager_text_info));
        // Both branches highlight info; the currentView written here is replaced by setViewPager
        // below, which reads the pager's starting page (0, or 2 in Arabic).
        if(AndroidUtilities.isArabic()){
            isArabic = true;
            currentView = 0;
            setting.setBackgroundColor(0);
            interact.setBackgroundColor(0);
            info.setBackgroundColor(Color.parseColor("#d61c5c"));
        }else {
            isArabic = false;
            currentView = 2;
            setting.setBackgroundColor(0);
            interact.setBackgroundColor(0);
            info.setBackgroundColor(Color.parseColor("#d61c5c"));
        }
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps currentView toward the info page: in left-to-right order info is page 0,
                // so from 1 it goes back one and from 2 back two; in Arabic info is page 2 and the
                // steps go forward, for example from 0 adding two gives 2.
                if(!isArabic){
                    if(currentView ==1){
                        currentView--;
                    }else {
                        currentView -=2;
                    }

                }else {
                    if(currentView ==1){
                        currentView++;
                    }else {
                        currentView +=2;
                    }
                }
                viewPagerTitle.setText(getString(R.string.viewpager_text_info));
                mViewPager.setCurrentItem(currentView);
                setSelection(currentView);
            }
        });
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings is index 1 in both orders, so the pager is sent straight to 1 rather
                // than to whatever this arithmetic leaves in currentView.
                if(!isArabic){
                    if(currentView==0){
                        currentView++;
                    }else {
                        currentView--;
                    }
                }else {
                    if(currentView==0){
                        currentView--;
                    }else {
                        currentView++;
                    }
                }
                viewPagerTitle.setText(getString(R.string.setting));
                mViewPager.setCurrentItem(1);
                setSelection(1);
            }
        });
        interact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps toward the interact page, which is 2 in left-to-right order and 0 in
                // Arabic; for example from info at 0 it adds two, giving 2, and in Arabic from
                // info at 2 it subtracts two, giving 0.
                if(!isArabic){
                    if(currentView==1){
                        currentView++;
                    }else {
                        currentView +=2;
                    }
                }else {
                    if(currentView==1){
                        currentView--;
                    }else {
                        currentView -=2;
                    }
                }
                viewPagerTitle.setText(getString(R.string.contact_details_interact));
                mViewPager.setCurrentItem(currentView);
                setSelection(currentView);
            }
        });

        // Creates the adapter and mViewPager and sets currentView to the starting page, so it has
        // to come before setSelection and tabs.setViewPager.
        setViewPager(mainView);
        setSelection(currentView);
        tabs = (ContactDetailsSlidingTabLayout) view.findViewById(R.id.tabs);


        // Every tab gets the slidingTabColor indicator and a divider colour of 0, which is fully
        // transparent.
        tabs.setCustomTabColorizer(new ContactDetailsSlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.slidingTabColor);
            }

            @Override
            public int getDividerColor(int position) {
                return 0;
            }
        });
        // Page changes reported through the tab layout reach onPageSelected in this class.
        tabs.setOnPageChangeListener(this);
        tabs.setTabType(ContactDetailsSlidingTabLayout.TabType.ICON);
        tabs.setFittingChildren(true);
        tabs.setViewPager(mViewPager);

    }

    /**
     * Builds the pager on the child fragment manager and opens it on the info page: index 0 in
     * left-to-right order, index 2 in Arabic, where the adapter puts info last.
     */
    private void setViewPager(View view) {
        adapter = new ContactDetailsViewPagerAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        // A limit of 3 covers both neighbours of any of the three pages, so all page fragments
        // stay created while swiping.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(adapter);
        if(!AndroidUtilities.isArabic()){
            mViewPager.setCurrentItem(0);
        }else {
            mViewPager.setCurrentItem(2);
        }

        currentView = mViewPager.getCurrentItem();
        // Keeps currentView equal to the selected page so the icon click arithmetic starts from
        // the right index.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                setSelection(position);
                currentView =position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Takes a page index in adapter order and marks it selected: the matching icon gets the
     * highlight colour and stops being clickable, the other two are cleared and made clickable,
     * and both titles are set. Trace in Arabic: page 2 maps to 0 and highlights info, page 0 maps
     * to 2 and highlights interact.
     */
    public void setSelection(int action) {
        // in RTL the page order is mirrored, so map the page index back to the tab
        if (isArabic) {
            if (action == 2) {
                action = 0;

            } else if (action == 0) {
                action = 2;

            }else {
                // In Arabic any other index, not only 1, ends up as settings.
                action =1;
            }
        }
        switch (action) {
            case 0:
                setting.setBackgroundColor(0);
                interact.setBackgroundColor(0);
                info.setBackgroundColor(Color.parseColor("#d61c5c"));
                info.setClickable(false);
                setting.setClickable(true);
                interact.setClickable(true);
                viewPagerTitle.setText(getString(R.string.viewpager_text_info));
                ((ContactDetailsFragment)getParentFragment()).headerTitle.setText(getString(R.string.viewpager_text_info));
                break;

            case 1:
                info.setBackgroundColor(0);
                interact.setBackgroundColor(0);
                setting.setBackgroundColor(Color.parseColor("#d61c5c"));
                setting.setClickable(false);
                info.setClickable(true);
                interact.setClickable(true);
                viewPagerTitle.setText(getString(R.string.setting));
                ((ContactDetailsFragment)getParentFragment()).headerTitle.setText(getString(R.string.setting));
                break;

            case 2:
                info.setBackgroundColor(0);
                setting.setBackgroundColor(0);
                interact.setBackgroundColor(Color.parseColor("#d61c5c"));
                interact.setClickable(false);
                info.setClickable(true);
                setting.setClickable(true);
                viewPagerTitle.setText(getString(R.string.contact_details_interact));
                ((ContactDetailsFragment)getParentFragment()).headerTitle.setText(getString(R.string.contact_details_interact));
                break;
            // Outside Arabic an index other than 0 to 2 changes nothing.
            default:

                break;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Only refreshes icons and titles; currentView is kept by the pager listener set in
     * setViewPager.
     */
    @Override
    public void onPageSelected(int position) {
        setSelection(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
