package com.pelneno.mcmlite.fragments;

/**
 * The corporate merchants in the grid of IndividualMerchantsGridFragment.
 */
public class BusinessMerchantsGridFragment extends IndividualMerchantsGridFragment {

    public BusinessMerchantsGridFragment() {
        url = "https://merchant-api.example/api/merchants";
        addressKey = "headquarters_address";
    }
}
