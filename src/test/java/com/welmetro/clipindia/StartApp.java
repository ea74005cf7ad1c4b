/*
 * Builds the splash, lets its timers run, then replays the intent it started into a freshly built
 * activity and walks that activity's view tree. It fails with an exception if the splash started
 * nothing within those twenty seconds, or started an intent that names no component or no Activity
 * class.
 */
package com.welmetro.clipindia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app as a launcher would, under Robolectric: SuryaSplashActivity, carried on to the
 * screen it opens, whose texts are printed. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws ClassNotFoundException {
        Activity splash = Robolectric.buildActivity(SuryaSplashActivity.class).setup().get();
        // Twenty seconds of looper time covers the splash's timed hand-over with room to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> opened = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // Passing the intent lets the new screen read the extras the splash gave it.
        Activity screen = Robolectric.buildActivity(opened, next).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    /**
     * An invisible or gone view is skipped along with all its children. TextView is tested before
     * ViewGroup, so buttons and edit texts, which extend TextView, are printed too.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
