/*
 * Supplies the three fixed tabs of a ViewPager, in this order: business merchants, individual
 * merchants and favourite merchants. A new fragment instance is created whenever the
 * FragmentManager asks for a position.
 */
package com.pelneno.mcmlite.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelneno.mcmlite.fragments.BusinessMerchantsGridFragment;
import com.pelneno.mcmlite.fragments.FavouriteMerchantsGridFragment;
import com.pelneno.mcmlite.fragments.IndividualMerchantsGridFragment;

public class MerchantNIndividualPagerAdapter extends FragmentPagerAdapter {
    private static int NUM_ITEMS = 3;
    private Context context;

    public MerchantNIndividualPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 2 return null; getCount keeps the pager within that range.
        switch (position) {
            case 0:
                return new BusinessMerchantsGridFragment();
            case 1:
                return new IndividualMerchantsGridFragment();
            case 2:
                return new FavouriteMerchantsGridFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are built from the index only, for example position 1 gives "Tab 1".
        return "Tab " + position;
    }
}
