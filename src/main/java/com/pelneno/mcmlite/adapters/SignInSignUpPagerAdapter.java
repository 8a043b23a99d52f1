/*
 * Supplies a two-page pager: page 0 holds the sign-in fragment and page 1 the sign-up fragment.
 */
package com.pelneno.mcmlite.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelneno.mcmlite.fragments.SignInFragment;
import com.pelneno.mcmlite.fragments.SignUpFragment;

public class SignInSignUpPagerAdapter extends FragmentPagerAdapter {
    /**
     * Must match the number of cases in getItem, since the pager only asks for positions below
     * this count.
     */
    private static int NUM_ITEMS = 2;
    private Context context;

    public SignInSignUpPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a fresh fragment on each call; any position other than 0 or 1 yields null.
        switch (position) {
            case 0:
                return new SignInFragment();
            case 1:
                return new SignUpFragment();
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are the raw index, so the pages read "Tab 0" and "Tab 1".
        return "Tab " + position;
    }
}
