/*
 * Static steps for Robolectric's paused main looper, where posted work runs only when a test lets
 * it. Each helper that causes UI work idles the looper afterwards, so handlers have run before the
 * caller asserts. nextStarted and latestDialog read what activities and dialogs left in
 * Robolectric's shadows. exitStatusOf catches System.exit so a test can go on after a screen that
 * ends the app.
 */
package com.welmetro.clipindia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the app's tests. */
public class TestHelper {

    /**
     * Moves the looper clock forward and runs each task due by then; idleFor(2900) followed by
     * idleFor(200) runs a task posted for 3000 ms only in the second call.
     */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for background work: runs the main looper until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of a 20 ms sleep, about ten seconds, before failing; a condition
        // already true returns with no sleep. The sleep gives background threads time, and the
        // idle runs what they posted back.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Presses a dialog button, whose handler runs on the main looper. */
    public static void press(AlertDialog dialog, int which) {
        // getButton returns null for a button the dialog lacks, which fails here with a
        // NullPointerException.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the middle of the view as a finger would: the touch goes down from the window's root. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // This is the centre in window coordinates: a view at (40, 100) sized 200 by 50 is tapped
        // at (140, 125).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Sent from the root so hit-testing passes down through the parents as for a real touch,
        // reaching whatever view lies on top at that point.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each call gives the next one,
        // or null. An intent with no component is reported as "action data".
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() + " " + intent.getData() : intent.getComponent().getClassName();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Runs the step with System.exit stopped; returns the exit status asked for, or null. */
    public static Integer exitStatusOf(Runnable step) {
        // A one-element array lets the anonymous manager write the status.
        final Integer[] status = {null};
        System.setSecurityManager(new SecurityManager() {
            // Allowing every permission keeps the rest of the step working and lets
            // setSecurityManager(null) below remove this manager.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int exitStatus) {
                status[0] = exitStatus;
                // Throwing stops the exit and unwinds out of step.run.
                throw new SecurityException("exit stopped by the test");
            }
        });
        try {
            step.run();
        } catch (SecurityException e) {
            // the exit the test stopped
        } finally {
            // Runs even when the step throws something other than SecurityException.
            System.setSecurityManager(null);
        }
        // Null when the step never called System.exit.
        return status[0];
    }
}
