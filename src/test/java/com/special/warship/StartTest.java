/*
 * Provides shared start helpers: launch() makes an explicit intent for MainActivity on
 * Robolectric's application, and start() runs that intent through the lifecycle, and other test
 * classes use both. The tests check that the Unity view sits alone in a black FrameLayout and that
 * the helpers and screen metrics are set. They also check that a deep link's path reaches Unity
 * and that the starting intent's NotificationID is read back.
 */
package com.special.warship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Android starts MainApplication and MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * setup() runs create, start, post-create, resume and visible, so the returned activity is
     * already showing its view.
     */
    static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static Intent launch() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    @Test
    public void startWrapsUnityViewAndCreatesHelpers() {
        MainActivity activity = start(launch());

        assertTrue(activity.getApplication() instanceof MainApplication);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of the content view must be the wrapper, holding the Unity view as its
        // only child.
        FrameLayout wrapper = (FrameLayout) content.getChildAt(0);
        assertEquals(Color.BLACK, ((ColorDrawable) wrapper.getBackground()).getColor());
        assertEquals(1, wrapper.getChildCount());
        assertNotNull(activity.gpClient);
        assertNotNull(activity.photoUtil);
        assertTrue(MainActivity.screenWidth > 0 && MainActivity.screenHeight > 0);
        // dpi must equal densityDpi over 160, such as 1.0 at 160 dpi or 2.0 at 320, within 0.0001.
        assertEquals(activity.getResources().getDisplayMetrics().densityDpi / 160.0f, MainActivity.dpi, 0.0001f);
    }

    @Test
    public void deepLinkPathGoesToUnity() {
        start(launch().setData(Uri.parse("myapp://host/some/path")));

        assertEquals(1, Unity.messages("GetTheDeepLinkWeb").size());
        assertTrue(Unity.messages("GetTheDeepLinkWeb").get(0).endsWith(".GetTheDeepLinkWeb(/some/path)"));
    }

    @Test
    public void notificationIdComesFromTheStartingIntent() {
        assertEquals(7, start(launch().putExtra("NotificationID", 7)).GetNotificationID());
        // Without the extra, the id reads -1.
        assertEquals(-1, start(launch()).GetNotificationID());
    }
}
