package com.special.warship.util;

import android.content.Context;

/**
 * Holds the context that the Unity-facing helpers (AndAPIs) work with; MainActivity sets it at
 * start.
 */
public class UaaBase {

    /**
     * Static, so every subclass shares it; it stays null until initUaa runs.
     */
    protected static Context context;

    public static void initUaa(Context ctx) {
        context = ctx;
    }
}
