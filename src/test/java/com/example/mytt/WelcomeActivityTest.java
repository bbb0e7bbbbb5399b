/*
 * Checks the splash screen's timing under Robolectric: setup clears MyReceiver's badge count, and
 * a message delayed by 1.5 s opens LoginActivity and finishes the splash unless back has closed it
 * first. Each test first waits for that delayed message to be scheduled on the main looper, then
 * moves the looper clock forward in fixed steps.
 */
package com.example.mytt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.example.mytt.testpush.MyReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void splashOpensLoginAfterOneAndAHalfSecondsAndClearsBadge() {
        // Set to a nonzero value so that reading 0 right after setup shows the activity reset it.
        MyReceiver.HUAWEI_BADGE_COUNT = 3;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        assertEquals(0, MyReceiver.HUAWEI_BADGE_COUNT);

        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // the delayed message is queued from a helper thread
        assertTrue(TestSupport.waitFor(() -> looper.getNextScheduledTaskTime().toMillis() > 0));
        // At 1400 ms the task is still pending, so no screen may have started yet.
        looper.idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // 1400 + 100 reaches the 1500 ms delay, so the pending task runs now.
        looper.idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void backOnTheSplashOpensNoLoginLater() {
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        assertTrue(TestSupport.waitFor(() -> looper.getNextScheduledTaskTime().toMillis() > 0));
        // Back and a full destroy come before the clock moves, so the later idle shows the delayed
        // task no longer starts LoginActivity.
        c.get().onBackPressed();
        c.pause().stop().destroy();
        looper.idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }
}
