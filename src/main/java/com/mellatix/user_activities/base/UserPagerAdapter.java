/*
 * Supplies the explore sub-tabs to a pager. Three fragments are created once in the constructor,
 * and getItem returns them by position, so every request for a position gets the same instance.
 * The page count is whatever number the caller passes in, independent of the three fragments.
 */
package com.mellatix.user_activities.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mellatix.user_activities.explore.UserExploreFilterFragment;
import com.mellatix.user_activities.explore.UserExploreMapsFragment;
import com.mellatix.user_activities.explore.UserExploreMenusFragment;

public class UserPagerAdapter extends FragmentStatePagerAdapter {
    public UserExploreMenusFragment tab1;
    public UserExploreMapsFragment tab2;
    public UserExploreFilterFragment tab3;

    private int mNumOfTabs;
    public UserPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        tab1 = new UserExploreMenusFragment();
        tab2 = new UserExploreMapsFragment();
        tab3 = new UserExploreFilterFragment();

    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return tab1;
            case 1:
                return tab2;
            case 2:
                return tab3;

            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
