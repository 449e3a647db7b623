/* Stand-in for MobPush's local notification (MobPush is a push service and is not served). */
package com.mob.pushsdk;

import java.util.HashMap;

public class MobPushLocalNotification {

    private int notificationId;

    public MobPushLocalNotification(int notificationId, String title, String content, String ticker,
                                    String[] inboxStyleContent, HashMap<String, String> extras, String tag,
                                    long timestamp, boolean voice, boolean shake, boolean light) {
        this.notificationId = notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public int getNotificationId() {
        return notificationId;
    }
}
