/*
 * Static wrapper that forwards Unity-facing push calls to MobSDK and MobPush. InitSDK reads the
 * app key and secret from manifest meta-data and passes them to MobSDK.init, using "" for a
 * missing key. The other methods forward start and stop, alias, registration id and local
 * notification calls. The stop-state, restart, stop and registration id methods catch Throwable
 * and only log. SetAlias, DeleteAlias and the local notification methods let exceptions through.
 * The registration id comes back asynchronously and goes to Unity with UnitySendMessage(gameObj,
 * method, id).
 */
package com.special.warship.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.mob.MobSDK;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCallback;
import com.mob.pushsdk.MobPushLocalNotification;
import com.special.warship.LogUtil;
import com.unity3d.player.UnityPlayer;

public class MobPushSDK {

    private static String TAG = "TalriTia";

    public static void InitSDK(Context context) {

        try {
            // GET_META_DATA makes the lookup fill appInfo.metaData, which the key reads below use.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            String appKey = "";
            if (appInfo.metaData.containsKey("Mob-AppKey")) {
                appKey = appInfo.metaData.getString("Mob-AppKey");
            }

            String appSecret = "";
            if (appInfo.metaData.containsKey("Mob-AppSecret")) {
                appSecret = appInfo.metaData.getString("Mob-AppSecret");
            }

            // A missing key or secret is passed to init as "".
            MobSDK.init(context, appKey, appSecret);

            // Logs the key, but only whether a secret is present, not its value.
            LogUtil.logDebug("MobPushSDK InitSDK.appKey : " + appKey + "    appSecret set : " + (appSecret != null && !appSecret.isEmpty()));

        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logDebug("MobPushSDK InitSDK error : " + e.getMessage());
        }
    }

    /*获取Push的停止状态*/
    public static boolean IsPushStopped() {
        try {
            LogUtil.logDebug("MobPushSDK IsPushStopped : " + MobPush.isPushStopped());
            // Any Throwable from MobPush makes this return true, so callers treat the push as
            // stopped.
            return MobPush.isPushStopped();
        } catch (Throwable e) {
            LogUtil.logDebug("MobPushSDK IsPushStopped error : " + e.getMessage());
            return true;
        }
    }

    /*继续接受Push推送*/
    public static void RestartPush() {
        try {
            LogUtil.logDebug("MobPushSDK RestartPush : " + MobPush.isPushStopped());
            // Restart runs only when stopped, and stop only when running, so repeated calls do
            // nothing more.
            if (IsPushStopped()) {
                MobPush.restartPush();
            }
        } catch (Throwable e) {
            LogUtil.logDebug("MobPushSDK RestartPush error : " + e.getMessage());
        }
    }

    /*停止接受Push推送。*/
    public static void StopPush() {
        try {
            LogUtil.logDebug("MobPushSDK StopPush : " + MobPush.isPushStopped());
            if (!IsPushStopped()) {
                MobPush.stopPush();
            }
        } catch (Throwable e) {
            LogUtil.logDebug("MobPushSDK StopPush error : " + e.getMessage());
        }
    }

    /*设置标签或者别名*/
    public static void SetAlias(String alias) {
        LogUtil.logDebug("MobPushSDK SetAlias : " + alias);
        MobPush.setAlias(alias);
    }

    /*删除标签或者别名*/
    public static void DeleteAlias() {
        LogUtil.logDebug("MobPushSDK deleteAlias .");
        MobPush.deleteAlias();
    }

    /*获取推送的唯一标示*/
    public static void GetRegistrationId(final String gameObj, final String method) {
        try {

            LogUtil.logDebug("11111MobPushSDK GetRegistrationId : " + gameObj + "   method : " + method);
            // The callback arrives later, so gameObj and method are final to be captured by it.
            MobPush.getRegistrationId(new MobPushCallback<String>() {
                @Override
                public void onCallback(String registrationId) {

                    try {
                        // If either Unity target name is null or empty, the id is only logged.
                        if (gameObj == null || gameObj.length() <= 0 || method == null || method.length() <= 0) {
                            LogUtil.logDebug("MobPushSDK GetRegistrationId callback error  is null : " + gameObj + "   method : " + method + "   registrationId : " + registrationId);
                        } else {
                            LogUtil.logDebug("MobPushSDK GetRegistrationId callback : " + gameObj + "   method : " + method + "   registrationId : " + registrationId);

                            // Empty ids are not sent to Unity.
                            if (!registrationId.isEmpty() && registrationId != null && !registrationId.equals("")) {
                                UnityPlayer.UnitySendMessage(gameObj, method, registrationId);
                            }

                            LogUtil.logDebug("MobPushSDK GetRegistrationId callback : " + gameObj + "   method : " + method + "   registrationId : " + registrationId);
                        }
                    } catch (Throwable e) {
                        LogUtil.logDebug("MobPushSDK callback GetRegistrationId error : " + e.getMessage());
                    }
                }
            });

        } catch (Throwable e) {
            LogUtil.logDebug("MobPushSDK GetRegistrationId error : " + e.getMessage());
        }
    }

    /*本地通知添加*/
    public static void AddLocalNotification(int notificationId, String tag, String title, String content, long unixTime) {
        // Title, content, tag and unixTime go positionally into MobPushLocalNotification.
        // notificationId is set afterwards as the same number later given to
        // RemoveLocalNotification.
        MobPushLocalNotification push = new MobPushLocalNotification(1, title, content, "", null, null, tag, unixTime, true, true, true);
        push.setNotificationId(notificationId);
        MobPush.addLocalNotification(push);
    }

    public static void RemoveLocalNotification(int notificationId) {
        // Removes by the id given in AddLocalNotification.
        MobPush.removeLocalNotification(notificationId);
    }

    public static void ClearLocalNotifications() {
        // Clears every local notification through MobPush at once, regardless of id or tag.
        MobPush.clearLocalNotifications();
    }
}
