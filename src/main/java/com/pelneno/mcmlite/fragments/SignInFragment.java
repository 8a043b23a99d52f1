package com.pelneno.mcmlite.fragments;

import androidx.fragment.app.Fragment;

public class SignInFragment extends Fragment {
}
