/*
 * Starts PushService whenever this receiver gets a broadcast, tagging the intent with its source.
 * On Android 8.0 and later it does nothing, and a failed start is only logged.
 */
package com.special.warship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class ReStartServiceReceiver extends BroadcastReceiver {
	public static final String TAG = "ReStartServiceReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
    	Log.d(PushService.TAG, "in " + this.getClass().getSimpleName() + " on Receive");
		Intent i = new Intent(context, PushService.class);
		i.putExtra(PushService.IntentKey, "from ReStartServiceReceiver onReceive");
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				context.startService(i);
			}
		} catch (Exception e) {
			Log.d(TAG, "onDestroy restart service error : " + e.toString());
		}

    }

}
