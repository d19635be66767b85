/*
 * Supplies the four help pages of a pager, one fragment per page, and creates a new fragment
 * instance for each requested position.
 */
package com.mitevan.view;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mitevan.utilities.AndroidUtilities;

public class MinicallViewPagerAdapter extends FragmentPagerAdapter{

public MinicallViewPagerAdapter(FragmentManager fm) {
        super(fm);
        }

/**
 * For example, position 1 gives the stop-recording page in other languages and the reset page in
 * Arabic. Positions outside 0 to 3 return null, and a getCount of 4 keeps the pager from asking
 * for them.
 */
@Override
public Fragment getItem(int position) {
    // Pages run in reverse order for Arabic
    return
            (position==0) ?
                    (!AndroidUtilities.isArabic()) ? startRecMinicallHelpFragment.newInstance() : SendMinicallHelpFragment.newInstance() :
                    (position==1) ?(!AndroidUtilities.isArabic()) ? StopRecMinicallHelpFragment.newInstance() : ResetMinicallHelpFragment.newInstance():
                            (position==2) ?(!AndroidUtilities.isArabic()) ? ResetMinicallHelpFragment.newInstance():StopRecMinicallHelpFragment.newInstance():
                                    (position==3) ?(!AndroidUtilities.isArabic()) ? SendMinicallHelpFragment.newInstance():startRecMinicallHelpFragment.newInstance():null;


}

@Override
public int getCount() {
        return 4;
        }
}
