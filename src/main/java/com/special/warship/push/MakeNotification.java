/*
 * Builds and posts one status-bar notification from a PushData's title, content and ticker text;
 * tapping it opens the given intent's activity. The intent's "NotificationID" extra (default 1) is
 * both the PendingIntent request code and the notify id. Posting again with an id already shown
 * replaces that notification. Icons and sound are found by resource name at run time. Any
 * exception is printed and sent to Unity's "Global" object through GetSomeErrorfromAndroid.
 */
package com.special.warship.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

public class MakeNotification {


    public static final String TAG = "BattleWarshipsPushService";

    public void CreateNotificationMsg(Context context, Intent intent, PushServiceDataManager.PushData data) {
        try
        {
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // Intents without this extra all share id 1, so each one replaces the last.
            int notificationId = intent.getIntExtra("NotificationID", 1);

            // The notification id is the request code, so each notification keeps its own extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    notificationId, intent, PendingIntent.FLAG_IMMUTABLE);

            // From Android 8 on, a notification is shown only on a channel that exists.
            String channelId = "push";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Calling this for every notification is allowed, because an existing channel with
                // the same id is kept.
                nm.createNotificationChannel(new NotificationChannel(channelId, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            }

            Resources res = context.getResources();

            Log.i(TAG, "   MakeNotification ");

            String packageName = "com.special.warship";
            // getIdentifier returns 0 when the package has no resource of that name and type.
            // These lookups use the fixed package name shown, not context.getPackageName().
            int musicId = res.getIdentifier("zhandou", "raw", packageName);
            int icon_32_id = res.getIdentifier("app_whiteicon", "raw", packageName);



            Log.i(TAG, "   icon id = " + icon_32_id + "   music id = " + musicId);
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), res.getIdentifier("app_icon", "drawable", packageName));

            Notification notification = new NotificationCompat.Builder(context, channelId)
                    .setAutoCancel(true)
                    .setContentTitle(data.getTitleStr()).setContentText(data.getContentStr())
                    .setContentIntent(pendingIntent).setNumber(1)
                    .setTicker(data.getTipsStr()) // 通知首次出现在通知栏，带上升动画效果的
                    .setSmallIcon(icon_32_id).setLargeIcon(largeIcon)
                    .setWhen(System.currentTimeMillis()) // 通知产生的时间，会在通知信息里显示
                    .build();

            // FLAG_AUTO_CANCEL repeats setAutoCancel(true) on the built object, and the lights
            // flag is added the same way after build.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;// 是否开启LED灯
            // The sound is set on the built object. On Android 8.0 and above, the channel's
            // settings govern sound.
            notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + musicId);

            nm.notify(notificationId, notification); // 通知一下才会生效哦

            Log.i(TAG, "   notification.icon = " + notification.icon + "  sound = " + notification.sound);
            Log.i(PushService.TAG, "notification : " + data.getTitleStr() + "   ticker : " + data.getTipsStr());
        } catch (Exception e) {
            e.printStackTrace();
            // Failures never propagate to the caller; Unity receives the exception text instead.
            UnityPlayer.UnitySendMessage("Global", "GetSomeErrorfromAndroid", e.toString());
        }

    }
}
