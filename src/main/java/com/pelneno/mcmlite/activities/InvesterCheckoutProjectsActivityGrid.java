/*
 * Hosts the investor's merchant tabs: a ViewPager fed by MerchantNIndividualPagerAdapter, with the
 * TabLayout bound to it so tabs and pages move together.
 */
package com.pelneno.mcmlite.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.adapters.MerchantNIndividualPagerAdapter;

/**
 * Investor home as grids: the business, individual and favourite merchant tabs.
 */
public class InvesterCheckoutProjectsActivityGrid extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invester_checkout_projects_grid);
        ViewPager view_pager = findViewById(R.id.view_pager);
        view_pager.setAdapter(new MerchantNIndividualPagerAdapter(getSupportFragmentManager(), this));
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(view_pager);
    }
}
