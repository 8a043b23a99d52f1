package com.pelneno.mcmlite.fragments;

import androidx.fragment.app.Fragment;

public class SignUpFragment extends Fragment {
}
