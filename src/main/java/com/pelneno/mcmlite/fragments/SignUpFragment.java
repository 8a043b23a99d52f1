/*
 * On Sign up it checks the fields in order, stopping at the first failure with a snackbar. When
 * all pass, it sends the five values to LoginActivity.signIn() with the register address. The
 * other link goes back to page 0. The name, email and phone are trimmed, the passwords are sent as
 * typed, and the host has to be LoginActivity.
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
 * Sign-up form for an investor: checks the fields as the app's other forms do, then creates the
 * account, which signs it in through LoginActivity.
 */
public class SignUpFragment extends Fragment {

    private View mView;
    private EditText et_full_name, et_sign_up_email, et_phone, et_sign_up_password, et_password_con;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_sign_up, container, false);
        et_full_name = mView.findViewById(R.id.et_full_name);
        et_sign_up_email = mView.findViewById(R.id.et_sign_up_email);
        et_phone = mView.findViewById(R.id.et_phone);
        et_sign_up_password = mView.findViewById(R.id.et_sign_up_password);
        et_password_con = mView.findViewById(R.id.et_password_con);
        mView.findViewById(R.id.btn_sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("fullname", et_full_name.getText().toString().trim());
                    params.put("email", et_sign_up_email.getText().toString().trim());
                    params.put("phone", et_phone.getText().toString().trim());
                    params.put("password", et_sign_up_password.getText().toString());
                    // The confirmation is sent to the server as well as checked here.
                    params.put("password_confirmation", et_password_con.getText().toString());
                    ((LoginActivity) getActivity()).signIn("https://payments.example/api/register", params, mView);
                }
            }
        });
        mView.findViewById(R.id.tv_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginActivity) getActivity()).showPage(0);
            }
        });
        return mView;
    }

    /**
     * The name rules match the name-and-email screen: a trimmed name of "A" fails the
     * two-character minimum.
     */
    private boolean validate() {
        String name = et_full_name.getText().toString().trim();
        String email = et_sign_up_email.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        if (name.isEmpty()) {
            return showError(R.string.full_name_empty);
        }
        if (name.length() < 2) {
            return showError(R.string.fullname_min_validation);
        }
        if (email.isEmpty()) {
            return showError(R.string.email_empty);
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return showError(R.string.email_invalid);
        }
        if (phone.isEmpty()) {
            return showError(R.string.contact_no_empty);
        }
        // A phone needs at least 8 characters after trimming, with no check on which characters
        // they are: "1234567" fails, and "+1 23456" passes.
        if (phone.length() < 8) {
            return showError(R.string.contact_no_min_validation);
        }
        // Either password being empty gives the same message.
        if (et_sign_up_password.getText().toString().isEmpty() || et_password_con.getText().toString().isEmpty()) {
            return showError(R.string.password_empty);
        }
        // Compared exactly and untrimmed, so "abc " and "abc" count as a mismatch.
        if (!et_sign_up_password.getText().toString().equals(et_password_con.getText().toString())) {
            return showError(R.string.password_con_password_mismatch);
        }
        return true;
    }

    /**
     * Returns false so validate() can return it in one step.
     */
    private boolean showError(int message) {
        Snackbar.make(mView, getResources().getString(message), Snackbar.LENGTH_SHORT).show();
        return false;
    }
}
