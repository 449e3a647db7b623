/*
 * Covers MainActivity's own Unity-facing calls (app settings, clipboard, restart, location and new
 * intents) plus ShowGooglePlayDetail's store link. Each test launches the activity through
 * StartTest and checks what Robolectric's shadows recorded: started activities and services,
 * alarms, clipboard contents and toasts. latitude, longitude and altitude are static on
 * MainActivity and are zeroed before each test.
 */
package com.special.warship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

import com.google.firebase.messaging.MessageForwardingService;
import com.special.warship.push.ShowGooglePlayDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's own calls and the Play Store page. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Static fields persist across tests in the same run, so without this the location test
        // could see an earlier fix.
        MainActivity.latitude = 0.0;
        MainActivity.longitude = 0.0;
        MainActivity.altitude = 0.0;
    }

    @Test
    public void appSettingsOpenForThisApp() {
        MainActivity activity = StartTest.start(StartTest.launch());
        activity.StartAppSettings();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The settings page is opened for the app's own package through a package: URI.
        assertEquals("package:com.special.warship", started.getDataString());
    }

    @Test
    public void textIsCopiedToTheClipboard() {
        MainActivity activity = StartTest.start(StartTest.launch());
        activity.CopyTextToClipboard(activity, "P-123");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("P-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The clip's label is always playerId, whatever text is copied.
        assertEquals("playerId", clipboard.getPrimaryClip().getDescription().getLabel().toString());
    }

    @Test
    public void restartSetsTheRelaunchAlarmAndEnds() {
        MainActivity activity = StartTest.start(StartTest.launch());
        activity.restartApp();
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static Location fix(double lat, double lon, double alt) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(alt);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void firstGpsFixIsKeptAndUpdatesStop() {
        // Fine location is granted before launch, so the activity already holds the permission
        // when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = StartTest.start(StartTest.launch());
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        shadowOf(lm).simulateLocation(fix(31.2, 121.5, 12.0));
        // Location delivery goes through the main looper, so it is drained before the statics are
        // read.
        Unity.drain();
        assertEquals(31.2, MainActivity.latitude, 1e-9);
        assertEquals(121.5, MainActivity.longitude, 1e-9);
        assertEquals(12.0, MainActivity.altitude, 1e-9);

        shadowOf(lm).simulateLocation(fix(1.0, 2.0, 3.0));
        Unity.drain();
        // The second fix is ignored. The first fix is kept and updates stop, so 1.0 never replaces
        // 31.2.
        assertEquals(31.2, MainActivity.latitude, 1e-9);
    }

    @Test
    public void newIntentIsForwardedToFirebaseMessaging() {
        MainActivity activity = StartTest.start(StartTest.launch());
        Intent tap = new Intent().setData(Uri.parse("myapp://push/1")).putExtra("gcm.message", "hello");
        activity.onNewIntent(tap);
        // onNewIntent makes the new intent current and re-sends the push to
        // MessageForwardingService with the c2dm RECEIVE action, keeping the data URI and the
        // extras.
        assertSame(tap, activity.getIntent());
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(MessageForwardingService.class.getName(), service.getComponent().getClassName());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", service.getAction());
        assertEquals("hello", service.getStringExtra("gcm.message"));
        assertEquals("myapp://push/1", service.getDataString());
    }

    /** ShowGooglePlayDetail keeps the first context it gets; each test starts from a fresh one. */
    private MainActivity startWithStoreContext() throws Exception {
        // Clearing this private static by reflection lets this test's activity become the context,
        // so the intents Show starts are recorded on its shadow.
        java.lang.reflect.Field field = ShowGooglePlayDetail.class.getDeclaredField("infoContext");
        field.setAccessible(true);
        field.set(null, null);
        return StartTest.start(StartTest.launch());
    }

    private static void installStore(String scheme) {
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        // Registers a Play Store activity that handles VIEW for the given scheme, so intent
        // resolution can find it. With nothing registered, no store page can be started.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(store, filter);
    }

    @Test
    public void storePageOpensInThePlayStore() throws Exception {
        MainActivity activity = startWithStoreContext();
        installStore("market");
        ShowGooglePlayDetail.Show("com.example.game");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.game", started.getDataString());
        assertEquals("com.android.vending", started.getPackage());
    }

    @Test
    public void storePageFallsBackToTheWebPageThenTheToast() throws Exception {
        MainActivity activity = startWithStoreContext();
        ShowGooglePlayDetail.Show("com.example.game");
        // With no handler at all, nothing is started and a non-empty toast is shown instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);

        installStore("https");
        // With only an https handler, the web details page is opened.
        ShowGooglePlayDetail.Show("com.example.game");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
