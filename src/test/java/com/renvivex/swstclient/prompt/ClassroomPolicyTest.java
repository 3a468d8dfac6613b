package com.renvivex.swstclient.prompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.renvivex.screensharepro.client.R;
import com.renvivex.stubs.receiver.Receiver;
import com.renvivex.swstclient.AppRun;
import com.renvivex.swstclient.activity.MainActivity;
import com.renvivex.swstclient.activity.PhotoListActivity;
import com.renvivex.swstclient.model.EntranceConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The receiver's classroom policies on a student phone: lock mode (approval: ControllerActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class ClassroomPolicyTest {

    private final Receiver receiver = new Receiver();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        receiver.start();
    }

    @After
    public void tearDown() {
        if (main != null && receiver.connected()) {
            main.findViewById(R.id.disconnect_textView).performClick();
            AppRun.waitFor(() -> !receiver.connected(), 5000);
        }
        receiver.stop();
        PromptManager.getInstance().setActive(false);
    }

    /** Clicks the menu entry that opens the given screen (after the menu's half-second click throttle). */
    private void clickEntry(Class<?> target) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        GridView grid = (GridView) main.findViewById(R.id.screen_projection_function_gridView);
        AppRun.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 5000);
        int i = 0;
        while (((EntranceConfig) grid.getAdapter().getItem(i)).getTargetClass() != target) {
            i++;
        }
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, grid.getAdapter().getItemId(i));
        AppRun.idle();
    }

    private static String latestToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void lockModeFromTheReceiverBlocksOpeningThePhotoEntryUntilItEnds() {
        main = AppRun.connect(receiver).get();
        receiver.command("1/118 true");
        AppRun.waitFor(() -> PromptManager.getInstance().isActive(), 5000);

        clickEntry(PhotoListActivity.class);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.lock_mode_locked_hint), latestToast());

        receiver.command("1/118 false");
        AppRun.waitFor(() -> !PromptManager.getInstance().isActive(), 5000);
        clickEntry(PhotoListActivity.class);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PhotoListActivity.class.getName(), next.getComponent().getClassName());
    }
}
