/*
 * Stand-in for the Unity engine's player (the engine is not part of this project): its view is a
 * plain black view, and every message sent to Unity is written to logcat under the tag "Unity"
 * as object.method(message), so runs and tests can read what Unity got.
 */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer {

    public static Activity currentActivity;

    private final FrameLayout view;

    public UnityPlayer(Activity activity) {
        view = new FrameLayout(activity);
        view.setBackgroundColor(Color.BLACK);
    }

    /**
     * Only logged; Unity calls this method on that GameObject.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }

    public View getView() {
        return view;
    }

    public void quit() {
        Log.i("Unity", "player quit");
    }
}
