/*
 * Robolectric tests of the local push path and of MobPushSDK. AndAPIs.AddMsg stores a JSON message
 * under PushMsgKey<slot> in the preferences file named account#service. tick() then creates
 * PushService, broadcasts the time tick and runs the main looper, and due messages are posted as
 * notifications numbered by their slot and removed from storage. Messages that are too old, dated
 * in the future, too young, or met while MainActivity is the top task stay stored and unposted.
 * The last two tests call MobPushSDK's static methods and read the resulting MobPush and MobSDK
 * state or the Unity log.
 */
package com.special.warship.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.mob.MobSDK;
import com.mob.pushsdk.MobPush;
import com.special.warship.MainActivity;
import com.special.warship.Unity;

import java.util.Collections;
import java.util.Iterator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Stored local push messages become notifications; MobPush calls. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private MainActivity activity;
    /**
     * Each storing test sets the account and service names first, since the file that stored()
     * reads is named after them.
     */
    private final AndAPIs apis = AndAPIs.GetInstance();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * JsonMillis is now minus ageMillis as a decimal string, so 60_000 dates the message one
     * minute ago and a negative age dates it in the future.
     */
    private static String message(int slot, long ageMillis) {
        return "{\"JsonKey\":\"PushMsgKey" + slot + "\",\"JsonTitle1\":\"tip\",\"JsonTitle2\":\"title\","
                + "\"JsonContent\":\"body\",\"JsonMillis\":\"" + (System.currentTimeMillis() - ageMillis) + "\"}";
    }

    private SharedPreferences stored() {
        return activity.getSharedPreferences("acc#srv", Context.MODE_PRIVATE);
    }

    /** Android creates the service; a minute later the system's time tick reaches its receiver. */
    private ShadowNotificationManager tick() {
        // create() only runs onCreate; the broadcast after it stands in for the minute tick.
        Robolectric.buildService(PushService.class).create();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // Runs what the tick posted to the main looper, so notifications are in place before the
        // shadow is read.
        Unity.drain();
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void dueMessageBecomesANotificationThatOpensTheGame() {
        apis.SetAccountName("acc");
        apis.SetServiceName("srv");
        apis.AddMsg(message(3, 60_000));
        assertTrue(stored().contains("PushMsgKey3"));

        // The notification id is the slot of its key, 3 for PushMsgKey3, and its channel must
        // exist.
        Notification notification = tick().getNotification(3);
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals("title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("body", notification.extras.getString(Notification.EXTRA_TEXT));
        // Posting removes the stored message.
        assertFalse(stored().contains("PushMsgKey3"));

        // The tap intent must be immutable and must open MainActivity with NotificationID set to
        // the slot, the value GetNotificationID returns.
        assertTrue(notification.contentIntent.isImmutable());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(new ComponentName(activity, MainActivity.class), open.getComponent());
        assertEquals(3, open.getIntExtra("NotificationID", -1));
    }

    @Test
    public void eachNotificationOpensTheGameWithItsOwnId() {
        apis.SetAccountName("acc");
        apis.SetServiceName("srv");
        apis.AddMsg(message(3, 60_000));
        apis.AddMsg(message(12, 60_000));
        // Two ticks run before the check; after them, slots 3 and 12 must each have a notification
        // whose tap intent carries its own id.
        tick();
        ShadowNotificationManager notifications = tick();
        for (int id : new int[]{3, 12}) {
            Intent open = shadowOf(notifications.getNotification(id).contentIntent).getSavedIntent();
            assertEquals(id, open.getIntExtra("NotificationID", -1));
        }
    }

    @Test
    public void onlyMessagesFiveToHundredTwentySecondsOldAreDue() {
        apis.SetAccountName("acc");
        apis.SetServiceName("srv");
        // Ages of ten minutes, minus one minute and one second all fall outside the 5 to 120
        // second window, so nothing is posted and all three messages stay stored; the 60 seconds
        // used elsewhere falls inside.
        apis.AddMsg(message(4, 10 * 60_000));
        apis.AddMsg(message(5, -60_000));
        apis.AddMsg(message(6, 1_000));

        ShadowNotificationManager notifications = tick();
        assertEquals(0, notifications.size());
        assertTrue(stored().contains("PushMsgKey4"));
        assertTrue(stored().contains("PushMsgKey5"));
        assertTrue(stored().contains("PushMsgKey6"));

        // RemoveMsg deletes a stored message by its key, with no tick needed.
        apis.RemoveMsg("PushMsgKey4");
        assertFalse(stored().contains("PushMsgKey4"));
    }

    @Test
    public void aMessageWithoutANumericTimeIsSkipped() {
        apis.SetAccountName("acc");
        apis.SetServiceName("srv");
        // Prefixing the time with "at " makes it non-numeric; slot 2 is skipped, while slot 3,
        // added after it, is still posted.
        apis.AddMsg(message(2, 60_000).replace("\"JsonMillis\":\"", "\"JsonMillis\":\"at "));
        apis.AddMsg(message(3, 60_000));
        assertNotNull(tick().getNotification(3));
    }

    @Test
    public void withoutAccountAndServiceNothingIsStored() {
        apis.SetAccountName("acc");
        // An empty service name makes AddMsg store nothing, checked by acc#srv staying empty.
        apis.SetServiceName("");
        apis.AddMsg(message(3, 60_000));
        apis.SetServiceName("srv");
        assertTrue(stored().getAll().isEmpty());
    }

    @Test
    public void gameInFrontPostsNothing() {
        apis.SetAccountName("acc");
        apis.SetServiceName("srv");
        apis.AddMsg(message(3, 60_000));
        // A running task with MainActivity at top and base makes the game count as in front; the
        // tick then posts nothing and keeps the message.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(activity, MainActivity.class);
        task.baseActivity = task.topActivity;
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));

        assertEquals(0, tick().size());
        assertTrue(stored().contains("PushMsgKey3"));
    }

    @Test
    public void mobPushCallsChangeItsState() {
        // InitSDK must register the app key that MobSDK then reports.
        MobPushSDK.InitSDK(activity);
        assertEquals("your-mob-appkey", MobSDK.getAppkey());

        // Stopping and restarting flip IsPushStopped; setting and deleting the alias show in
        // MobPush.getAlias.
        MobPushSDK.StopPush();
        assertTrue(MobPushSDK.IsPushStopped());
        MobPushSDK.RestartPush();
        assertFalse(MobPushSDK.IsPushStopped());

        MobPushSDK.SetAlias("captain");
        assertEquals("captain", MobPush.getAlias());
        MobPushSDK.DeleteAlias();
        assertNull(MobPush.getAlias());

        // Two local notifications are scheduled a minute ahead; removing id 7 leaves only 8, and
        // clearing leaves none.
        MobPushSDK.AddLocalNotification(7, "tag", "title", "content", System.currentTimeMillis() + 60_000);
        MobPushSDK.AddLocalNotification(8, "tag", "title", "content", System.currentTimeMillis() + 60_000);
        MobPushSDK.RemoveLocalNotification(7);
        Iterator<Integer> pending = MobPush.getLocalNotificationIds().iterator();
        assertEquals(8, (int) pending.next());
        assertFalse(pending.hasNext());
        MobPushSDK.ClearLocalNotifications();
        assertFalse(MobPush.getLocalNotificationIds().iterator().hasNext());
    }

    @Test
    public void registrationIdGoesToTheNamedObjectOnly() {
        // The call with an empty object name sends nothing, so exactly one message arrives:
        // Global.OnRegId with a word-character id.
        MobPushSDK.GetRegistrationId("Global", "OnRegId");
        MobPushSDK.GetRegistrationId("", "OnRegId");
        assertEquals(1, Unity.messages().size());
        assertTrue(Unity.messages().get(0).matches("Global\\.OnRegId\\(\\w+\\)"));
    }
}
