package com.special.warship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Does nothing unless the owning PushService has set con.
 */
public class DataChangeReceiver extends BroadcastReceiver
{

    public PushService con;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String str1 ="";
        if(con == null)
            str1 = " context == null";
        else
            str1 = "context != null";
        Log.d("WarshipStartPushService",  "in " + this.getClass().getSimpleName() + " on Receive" + str1 +"    con : " + con + "   name : " + (con != null ? con.getClass().getSimpleName() : "null"));

        // With con null the broadcast is only logged.
        if(con != null)
            con.MakeNotificationForActivity();
    }
}
