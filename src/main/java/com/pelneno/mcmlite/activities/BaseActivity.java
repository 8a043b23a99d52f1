/*
 * Shared helpers for the app's activities: a version lookup for display, a payment log line,
 * keyboard dismissal and a confirmed sign-out that clears the stored session and returns to login.
 */
package com.pelneno.mcmlite.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.helper.AlertMessage;

import io.paperdb.Paper;

public class BaseActivity extends AppCompatActivity {

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Gives an empty string rather than null, so callers can format it directly.
            return "";
        }
    }

    public void logOrder(String orderId, String message) {
        Log.i("PaymentLog", "Order " + orderId + ": " + message);
    }

    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused a throwaway View stands in; being unattached, its window token is
        // null.
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void logout() {
        AlertMessage.showTwoButtonAlertWithYesListener(this, "Sign Out", getString(R.string.logout_confirmation_txt), "Yes", "No", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Paper.book().delete("access_token");
                Paper.book().delete("refresh_token");
                // All three session keys are deleted before login starts, and finishAffinity
                // closes this activity and those beneath it with the same affinity, so back cannot
                // return to signed-in screens.
                Paper.book().delete("investerModel");
                startActivity(new Intent(BaseActivity.this, LoginActivity.class));
                ActivityCompat.finishAffinity(BaseActivity.this);
            }
        });
    }
}
