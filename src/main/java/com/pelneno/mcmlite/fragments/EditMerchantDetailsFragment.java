package com.pelneno.mcmlite.fragments;

import androidx.fragment.app.Fragment;

public class EditMerchantDetailsFragment extends Fragment {

    public interface EditMerchantDetailsListener {
        void onFragmentInteraction(String name, String description, String phone, String address, String cover_photo);
    }
}
