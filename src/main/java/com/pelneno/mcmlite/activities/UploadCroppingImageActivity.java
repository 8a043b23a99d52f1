package com.pelneno.mcmlite.activities;

import androidx.appcompat.app.AppCompatActivity;

public class UploadCroppingImageActivity extends AppCompatActivity {
    public static boolean isLandscapeImage;
}
