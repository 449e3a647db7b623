/*
 * Application class whose only work is the multidex setup inherited from MultiDexApplication.
 */
package com.special.warship;

import androidx.multidex.MultiDexApplication;

public class MainApplication extends MultiDexApplication {

    private static String TAG = "TalriTia";


    private static String MainActivityName = "com.special.warship";

    @Override
    public void onCreate() {
        super.onCreate();



    }


}
