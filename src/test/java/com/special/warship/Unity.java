package com.special.warship;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** What Unity got: the Unity stand-in logs each message as object.method(message). */
public final class Unity {

    private Unity() {
    }

    public static List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    public static List<String> messages(String method) {
        List<String> found = new ArrayList<>();
        for (String m : messages()) {
            // The dot and the parenthesis make a whole-name match, so "ShowPhoto" would not match
            // ShowPhotoFilePath.
            if (m.contains("." + method + "(")) {
                found.add(m);
            }
        }
        return found;
    }

    /** Runs what is posted to the main looper, at most a bounded number of tasks. */
    public static void drain() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The 200-task bound stops a task that keeps reposting itself from looping forever.
        for (int i = 0; i < 200 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
    }

    /** Runs the main looper until done, waiting up to 5 s for answers from other threads. */
    public static void drainUntil(BooleanSupplier done) {
        // 250 rounds of a 20 ms sleep give the 5 s limit.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            drain();
            if (!done.getAsBoolean()) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }
}
