/*
 * Supplies the two pager pages for group details, members and settings, in reversed order when
 * AndroidUtilities.isArabic() is true, so the page order runs right to left.
 */
package com.mitevan.view.GroupDetails;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mitevan.utilities.AndroidUtilities;

public class GroupDetailsScreenAdapter extends FragmentPagerAdapter {

    public GroupDetailsScreenAdapter(FragmentManager fm) {

        super(fm);

    }

    @Override
    public Fragment getItem(int position) {

        //Returning the current tabs

        if( position == 0)
        {
            // Positions other than 0 and 1 return null; getCount limits the pager to these two.
            return !(AndroidUtilities.isArabic()) ? GroupMembersFragment.newInstance() : GroupSettingsFragment.newInstance();
        }
        else if( position == 1)
        {
            return !(AndroidUtilities.isArabic()) ? GroupSettingsFragment.newInstance() : GroupMembersFragment.newInstance();
        }

        return null;

    }



    @Override

    public int getCount() {

        //Number of Tabs

        return 2;

    }

}
