package com.pelneno.mcmlite.activities;

import androidx.appcompat.app.AppCompatActivity;

public class UpdateNameAndEmailActivity extends AppCompatActivity {
}
