/*
 * Checks the trimmed email against Android's address pattern and that the password isn't empty,
 * showing the first failure in a snackbar. When both pass, it builds the email and password params
 * and hands them, with the root view, to LoginActivity.signIn(). The other link switches
 * LoginActivity to its page 1. The host has to be LoginActivity, since both clicks cast to it.
 */
package com.pelneno.mcmlite.fragments;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.activities.LoginActivity;

import java.util.HashMap;

/**
 * Sign-in form: checks the email and password locally, then signs in through LoginActivity.
 */
public class SignInFragment extends Fragment {

    /**
     * Kept as the snackbar anchor and passed to signIn().
     */
    private View mView;
    private EditText et_email, et_password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_sign_in, container, false);
        et_email = mView.findViewById(R.id.et_email);
        et_password = mView.findViewById(R.id.et_password);
        mView.findViewById(R.id.btn_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("email", et_email.getText().toString().trim());
                    // The password is sent as typed, spaces included; only the email is trimmed.
                    params.put("password", et_password.getText().toString());
                    ((LoginActivity) getActivity()).signIn("https://payments.example/api/login", params, mView);
                }
            }
        });
        // The matching link on the sign-up form asks for page 0.
        mView.findViewById(R.id.tv_sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginActivity) getActivity()).showPage(1);
            }
        });
        return mView;
    }

    private boolean validate() {
        String email = et_email.getText().toString().trim();
        if (email.isEmpty()) {
            return showError(R.string.email_empty);
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return showError(R.string.email_invalid);
        }
        if (et_password.getText().toString().isEmpty()) {
            return showError(R.string.password_empty);
        }
        return true;
    }

    /**
     * Returns false so each check in validate() can return it directly.
     */
    private boolean showError(int message) {
        Snackbar.make(mView, getResources().getString(message), Snackbar.LENGTH_SHORT).show();
        return false;
    }
}
