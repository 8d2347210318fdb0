/*
 * Supplies three onboarding pages to a view pager, each a TourPageFragment showing one drawable.
 */
package com.zalsavik.driverapp.application;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalsavik.driverapp.R;
import com.zalsavik.driverapp.activity.TourPageFragment;

public class TourAdapter extends FragmentPagerAdapter {
    private final int NUM_ITEMS = 3;
    Fragment f1;
    Fragment f2;
    Fragment f3;

    /**
     * The three fragments are built once and getItem returns the same instances; a position
     * outside 0 to 2 yields null, which getCount keeps the pager from requesting.
     */
    public TourAdapter(FragmentManager fm) {
        super(fm);
        f1 = TourPageFragment.newInstance(R.drawable.onboard_1);
        f2 = TourPageFragment.newInstance(R.drawable.onboard_2);
        f3 = TourPageFragment.newInstance(R.drawable.onboard_3);
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) return f1;
        else if (position == 1) return f2;
        else if (position == 2) return f3;
        else return null;
    }
}
