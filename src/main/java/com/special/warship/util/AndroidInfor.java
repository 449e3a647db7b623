package com.special.warship.util;

import android.content.Context;

/**
 * Device information helper; MainActivity hands it its context at start.
 */
public class AndroidInfor {

    /**
     * Static and shared by every caller; it stays null until SetContext runs.
     */
    private static Context context;

    public static void SetContext(Context ctx) {
        context = ctx;
    }
}
