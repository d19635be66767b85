/*
 * Supplies the three contact-details pages, info, settings and interact, to a
 * FragmentPagerAdapter, reversing info and interact when AndroidUtilities.isArabic() is true. It
 * also gives the icon for each position in that same order.
 */
package com.mitevan.view;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mitevan.R;
import com.mitevan.utilities.AndroidUtilities;

public  class ContactDetailsViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Icons in the order of the pages that getItem returns; getPageIconId mirrors them as it does.
     */
    int []resources = {
            R.drawable.ic_profile_info,
            R.drawable.ic_profile_settings,
            R.drawable.ic_profile_interact,
    };

    public ContactDetailsViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // pages 0 and 2 are swapped for RTL
        if (position == 0 ) {
        if(!AndroidUtilities.isArabic())
                return ContactInfoFragment.newInstance();
            else
                return ContactInteractFragment.newInstance();

        }
            else if (position == 1 ) {
                return ContactSettingsFragment.newInstance();
        }

        else if (position == 2 ) {
        if(!AndroidUtilities.isArabic())
                return ContactInteractFragment.newInstance();
            else
                return ContactInfoFragment.newInstance();
        }

        // Positions outside 0 to 2 yield null; getCount keeps the pager within that range.
        return null;

    }
    /**
     * Example in Arabic: position 0 reads resources[2], the interact icon, matching getItem(0),
     * while settings at 1 maps to itself; a position outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getPageIconId(int position) {
        return resources[AndroidUtilities.isArabic() ? 2 - position : position];
    }
    @Override
    public int getCount() {
        return 3;
    }
}
