/*
 * Singleton bridge that stores push messages and account settings, using the context inherited
 * from UaaBase. AddMsg and RemoveMsg change stored data through PushServiceDataManager. If
 * PushService.dm is set, they then ask it to refresh its list, so a live service sees the change.
 * StartPushService starts PushService only below Android 8.0. The two setters each write one
 * string to private SharedPreferences.
 */
package com.special.warship.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.special.warship.util.UaaBase;

public class AndAPIs  extends UaaBase implements KeyStrInterface {

    private static String TAG = "TalriTia";
    private static AndAPIs mInstance;

    public AndAPIs() {
    }

    public static AndAPIs GetInstance() {
        // Created on first call and reused afterwards; there is no locking.
        if (mInstance == null)
            mInstance = new AndAPIs();
        return mInstance;
    }

    public void AddMsg(String msg) {
        Log.i(TAG, " AddMsg : " + msg);
        PushServiceDataManager.AddData(context, msg);
        // When no service data manager exists yet, only the stored data changes.
        if (PushService.dm != null) {
            PushService.dm.RefreshList();
        }
    }

    public void RemoveMsg(String msg) {

        Log.i(TAG, " RemoveMsg : " + msg);

        PushServiceDataManager.RemoveData(context, msg);
        if (PushService.dm != null) {
            PushService.dm.RefreshList();
        }
    }

    public void StartPushService() {
        Log.d(PushService.TAG, "in AndAPIs StartService... Build.VERSION.SDK_INT : " + Build.VERSION.SDK_INT);
        Intent intent = new Intent();
        intent.putExtra(PushService.IntentKey, "from StartPushService");
        intent.setClass(context, PushService.class);
        try {
            // On API 26 and above the method returns before starting anything. On older releases,
            // startService failures are caught and logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return;
            } else {
                context.startService(intent);
            }

        } catch (Exception e) {
            Log.d(TAG, "onDestroy restart service error : " + e.toString());
        }
    }

    public void SetAccountName(String name) {
        SharedPreferences.Editor editor = context.getSharedPreferences("PrefenceNameAccount", Context.MODE_PRIVATE).edit();
        editor.putString("PrefenceKeyAccount", name);
        // commit writes synchronously on the calling thread; its success flag is not read.
        editor.commit();
    }

    public void SetServiceName(String name) {
        SharedPreferences.Editor editor = context.getSharedPreferences("PrefenceNameService", Context.MODE_PRIVATE).edit();
        editor.putString("PrefenceKeyService", name);
        editor.commit();
    }


}
