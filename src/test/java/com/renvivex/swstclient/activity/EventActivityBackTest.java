package com.renvivex.swstclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.renvivex.swstclient.ConnectSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Back on an EventActivity screen: AVListActivity's slideDown() returns true, so Back is consumed
 * and setupContainer() runs, which leaves through goBack() with the tab and video pattern as an
 * OK result. Plain Back would leave with a cancelled result and no extras.
 */
@RunWith(RobolectricTestRunner.class)
public class EventActivityBackTest {

    @After
    public void tearDown() {
        ConnectSettings.setPinVerified(false);
    }

    @Test
    public void backOnTheMediaListReturnsTheTabAndPattern() {
        // The media list is opened from the menu, after a PIN has been verified.
        ConnectSettings.setPinVerified(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AVListActivity.class)
                .putExtra(AVListActivity.KEY_IS_VIDEO, true)
                .putExtra(AVListActivity.KEY_VIDEO_PATTERN, AVListActivity.PATTERN_LIST);
        try (ActivityController<AVListActivity> controller =
                     Robolectric.buildActivity(AVListActivity.class, intent)) {
            AVListActivity activity = controller.setup().get();
            assertFalse(activity.isFinishing());

            boolean downHandled = activity.dispatchKeyEvent(
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

            assertTrue(downHandled);
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            Intent result = shadowOf(activity).getResultIntent();
            assertTrue(result.getBooleanExtra(AVListActivity.KEY_IS_VIDEO, false));
            assertEquals(AVListActivity.PATTERN_LIST,
                    result.getIntExtra(AVListActivity.KEY_VIDEO_PATTERN, -1));
        }
    }
}
