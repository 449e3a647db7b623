/*
 * Stand-in for the MobTech SDK's entry point (MobPush is a push service and is not served): it
 * keeps the app key it was started with.
 */
package com.mob;

import android.content.Context;

public class MobSDK {

    private static String appKey;

    public static void init(Context context, String key, String secret) {
        appKey = key;
    }

    public static String getAppkey() {
        return appKey;
    }
}
