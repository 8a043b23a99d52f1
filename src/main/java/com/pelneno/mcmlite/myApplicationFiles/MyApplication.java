/*
 * Runs once per process before any activity starts. It initializes Paper storage, which has to
 * happen before any Paper read or write, and then passes a bundled font asset to TypefaceUtil.
 */
package com.pelneno.mcmlite.myApplicationFiles;

import androidx.multidex.MultiDexApplication;

import com.pelneno.mcmlite.custom_views.TypefaceUtil;

import io.paperdb.Paper;

public class MyApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Paper.init(getApplicationContext());
        TypefaceUtil.overrideFont(getApplicationContext(), "", "fonts/montserrat_regular_0.otf");
    }

}
