/*
 * Checks whether the camera permission is granted and asks for it when it is not.
 */
package com.pelneno.mcmlite.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionsCheck {

    private static final int CAMERA_PERMISSION_REQUEST = 100;

    public static boolean checkCameraPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCameraPermission(Activity activity) {
        // The request is asynchronous. The result arrives in the activity's
        // onRequestPermissionsResult with request code 100.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
    }
}
