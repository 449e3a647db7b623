package com.special.warship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Does nothing unless the owning PushService has set service.
 */
public class DataChangeReceiver extends BroadcastReceiver
{

    public PushService service;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String serviceState ="";
        if(service == null)
            serviceState = " context == null";
        else
            serviceState = "context != null";
        Log.d(PushService.TAG,  "in " + this.getClass().getSimpleName() + " on Receive" + serviceState +"    service : " + service + "   name : " + (service != null ? service.getClass().getSimpleName() : "null"));

        // With service null the broadcast is only logged.
        if(service != null)
            service.MakeNotificationForActivity();
    }
}
