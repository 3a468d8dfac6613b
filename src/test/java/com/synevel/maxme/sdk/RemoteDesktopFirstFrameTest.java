package com.synevel.maxme.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.SurfaceView;

import com.synevel.maxme.jnisdk.ConferenceConfig;
import com.synevel.maxme.jnisdk.MediaEngineJNI;
import com.synevel.maxme.shadow.ShadowConferenceManagerJNI;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.webrtc.SurfaceViewRenderer;

/**
 * The rule the desktop cast rests on, through the SDK as DesktopCastActivity calls it: once the
 * remote desktop render is added, the first frame is reported to the media event listener, later
 * and on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteDesktopFirstFrameTest {

    @Test
    public void addingTheRemoteDesktopRenderReportsTheFirstFrameOnTheMainThread() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // SpeakerController checks these; Robolectric does not grant the manifest's permissions.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT);

        MaxMeFactory.MAXME.init(app);
        final MaxConferenceService conference = MaxMeFactory.MAXME.getMaxConferenceService();
        ConferenceConfig config = new ConferenceConfig();
        config.mAudioAutoStart = false;
        config.mVideoAutoStart = false;
        assertEquals(0, conference.setConfiguration(config));
        final MaxMediaService media = MaxMeFactory.MAXME.getMaxMediaService();
        final List<Integer> firstFrames = new ArrayList<>();
        media.setOnMediaEventListener((MaxMediaService.IMediaEventListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {MaxMediaService.IMediaEventListener.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("onActiveDesktopFirstFrameRender")) {
                            assertTrue(Looper.myLooper() == Looper.getMainLooper());
                            firstFrames.add((Integer) args[0]);
                        }
                        return null;
                    }
                }));
        final SurfaceView renderer = media.createVideoRenderer(app);
        media.initVideoRendererContext((SurfaceViewRenderer) renderer, false);

        // Connect, join and add the render off the main thread, as the activity's handler thread does.
        final int[] results = new int[3];
        Thread cast = new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> server = new HashMap<>();
                server.put("url", "127.0.0.1:8020");
                server.put("name", "phone");
                results[0] = conference.connectServerWithConfig(server) ? 0 : -1;
                results[1] = conference.joinConference("2046");
                results[2] = media.addRemoteDesktopRender(renderer);
            }
        });
        cast.start();
        cast.join();
        assertEquals(0, results[0]);
        assertEquals(0, results[1]);
        assertEquals(0, results[2]);
        ShadowConferenceManagerJNI engine = Shadow.extract(MediaEngineJNI.JNI_ENGINE.conferenceManager());
        assertEquals("127.0.0.1:8020", engine.getServerConfig().get("url"));
        assertEquals("2046", engine.getConferenceId());
        int activeId = MediaEngineJNI.JNI_ENGINE.desktopShare().getActiveId();
        assertNotEquals(-1, activeId);
        assertTrue(firstFrames.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, firstFrames.size());
        assertEquals(activeId, (int) firstFrames.get(0));

        media.setOnMediaEventListener(null);
        assertEquals(0, media.removeRemoteDesktopRender());
        assertEquals(0, conference.leaveConference());
        assertEquals(-1, MediaEngineJNI.JNI_ENGINE.desktopShare().getActiveId());
        assertNull(engine.getConferenceId());
    }
}
