/*
 * Stand-in for the MobPush client (MobPush is a push service and is not served). It keeps its
 * state in memory: whether push is stopped, the alias, a registration id made once and then kept,
 * and the pending local notifications by id.
 */
package com.mob.pushsdk;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class MobPush {

    private static boolean stopped;
    private static String alias;
    private static String registrationId;
    private static final Map<Integer, MobPushLocalNotification> localNotifications = new TreeMap<>();

    public static boolean isPushStopped() {
        return stopped;
    }

    public static void stopPush() {
        stopped = true;
    }

    public static void restartPush() {
        stopped = false;
    }

    public static void setAlias(String newAlias) {
        alias = newAlias;
    }

    public static void deleteAlias() {
        alias = null;
    }

    public static String getAlias() {
        return alias;
    }

    public static synchronized void getRegistrationId(MobPushCallback<String> callback) {
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onCallback(registrationId);
    }

    public static boolean addLocalNotification(MobPushLocalNotification notification) {
        localNotifications.put(notification.getNotificationId(), notification);
        return true;
    }

    public static boolean removeLocalNotification(int notificationId) {
        return localNotifications.remove(notificationId) != null;
    }

    public static boolean clearLocalNotifications() {
        localNotifications.clear();
        return true;
    }

    /** The ids of the local notifications still pending. */
    public static Iterable<Integer> getLocalNotificationIds() {
        return localNotifications.keySet();
    }
}
