package com.pelneno.mcmlite.fragments;

import androidx.fragment.app.Fragment;

public class BusinessMerchantsGridFragment extends Fragment {
}
