/*
 * Runs the app by hand rather than checking anything: it builds a launcher intent, adds the
 * deeplink and notificationId system properties when given, starts MainActivity under Robolectric,
 * and prints the started component, its notification id and each message logged for Unity.
 */
package com.special.warship;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher does, inside Robolectric, and prints what it sent to Unity.
 * mvn -B test -Dtest=Start [-Ddeeplink=myapp://host/some/path] [-DnotificationId=3]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Intent intent = StartTest.launch().setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String deepLink = System.getProperty("deeplink", "");
        if (!deepLink.isEmpty()) {
            intent.setData(Uri.parse(deepLink));
        }
        String notificationId = System.getProperty("notificationId", "");
        if (!notificationId.isEmpty()) {
            // A non-numeric notificationId makes Integer.parseInt throw NumberFormatException,
            // ending the run before the activity starts.
            intent.putExtra("NotificationID", Integer.parseInt(notificationId));
        }
        MainActivity activity = StartTest.start(intent);
        System.out.println("started " + activity.getComponentName().flattenToShortString()
                + ", notification id " + activity.GetNotificationID());
        for (String message : Unity.messages()) {
            System.out.println("to Unity: " + message);
        }
    }
}
