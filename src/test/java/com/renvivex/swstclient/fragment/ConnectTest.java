package com.renvivex.swstclient.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import com.renvivex.screensharepro.client.R;
import com.renvivex.stubs.receiver.Receiver;
import com.renvivex.swstclient.AppRun;
import com.renvivex.swstclient.ConnectSettings;
import com.renvivex.swstclient.activity.MainActivity;
import com.renvivex.swstclient.connection.CommandClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Connecting with the PIN the receiver shows, the menu it offers, and disconnecting. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    private final Receiver receiver = new Receiver();

    @Before
    public void setUp() throws Exception {
        receiver.start();
    }

    @After
    public void tearDown() {
        receiver.stop();
    }

    @Test
    public void pinConnectsShowsTheMenuAndDisconnectButtonEndsTheLink() {
        MainActivity activity = AppRun.connect(receiver).get();
        assertEquals(1, receiver.received(1, 1).size());

        GridView menu = (GridView) activity.findViewById(R.id.screen_projection_function_gridView);
        AppRun.waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > 0, 5000);
        // media, photos, documents, camera, remote control, remote desktop
        assertEquals(6, menu.getAdapter().getCount());

        activity.findViewById(R.id.disconnect_textView).performClick();
        AppRun.waitFor(() -> !receiver.connected(), 5000);
        assertFalse(ConnectSettings.isPinVerified());
    }

    @Test
    public void pinThatDecodesToNothingShowsTheErrorAndOpensNoConnection() {
        MainActivity activity = AppRun.launch().get();
        AppRun.typePin(activity, "999999");

        TextView tips = (TextView) activity.findViewById(R.id.connect_tips_textView);
        String error = activity.getString(R.string.connect_error);
        AppRun.waitFor(() -> error.contentEquals(tips.getText()), 8000);
        assertTrue(receiver.received().isEmpty());
        assertFalse(receiver.connected());
    }
}
