/*
 * Robolectric tests of the event bus wired with its handler classes, an error callback and a
 * main-looper EventHandler reached through an EventListener2. They check four things: replies
 * reach subscribed listeners only once the main looper runs, ACTION_PUT and ACTION_REMOVE add and
 * drop handler classes, failures go to the error callback instead of being thrown, and a targeted
 * post answers only its own listener.
 */
package com.renvivex.config.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.renvivex.config.callback.ErrorCallback;
import com.renvivex.config.handler.EventHandler;
import com.renvivex.config.listener.EventListener;
import com.renvivex.config.listener.EventListener2;
import com.renvivex.swstclient.action.ShowActionHandler;
import com.renvivex.swstclient.event.ClassRegistrationController;
import com.renvivex.swstclient.event.NotificationHandler;
import com.renvivex.swstclient.event.UpdateDialogHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The bus as MyApplication sets it up, with a main-looper EventHandler as the UI side. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventBusTest {

    private final List<Throwable> errors = new ArrayList<>();
    private final List<Event> replies = new ArrayList<>();
    private final List<Object[]> replyArgs = new ArrayList<>();
    private final EventListener listener = new EventListener() {
        @Override
        public void onEvent(Event event, Object... args) {
            replies.add(event);
            replyArgs.add(args);
        }
    };
    private EventHandler handler;

    @Before
    public void setUp() {
        EventBus bus = EventBus.getInstance();
        // The bus is a singleton, so without this release the registrations from an earlier test
        // would still be in place.
        bus.release();
        // As MyApplication.initCoreManager.
        bus.register(UpdateDialogHandler.class);
        bus.register(ClassRegistrationController.class);
        bus.setErrorCallback(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                errors.add(error);
            }
        });
        bus.init();
        // As BaseEventActivity and BaseFragment: an EventHandler on the main looper behind an
        // EventListener2.
        handler = new EventHandler(Looper.getMainLooper());
        bus.register(new EventListener2() {
            @Override
            public void notifyEvent(Event event, Object... args) {
                handler.deliver(event, args);
            }
        });
    }

    @After
    public void tearDown() {
        handler.release();
        EventBus.getInstance().release();
    }

    @Test
    public void handlerBuiltByInitRepliesToSubscribedListenerOnMainLooper() {
        handler.subscribe(listener, UpdateDialogHandler.ACTION_SHOW_UPDATE_DIALOG);
        Event event = new Event(UpdateDialogHandler.ACTION_SHOW_UPDATE_DIALOG);
        EventBus.getInstance().post(event, "upgrade");
        // No reply yet: it is queued on the main looper and only arrives once the looper is idled
        // below.
        assertTrue(replies.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, replies.size());
        assertSame(event, replies.get(0));
        assertEquals("upgrade", replyArgs.get(0)[0]);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void putAndRemoveAddAndDropHandlerClassesOneInstanceEach() {
        handler.subscribe(listener, NotificationHandler.ACTION_CLEAR_INSIDE);
        EventBus bus = EventBus.getInstance();
        // This post comes before NotificationHandler is registered, so nothing answers it.
        bus.post(new Event(NotificationHandler.ACTION_CLEAR_INSIDE));
        bus.post(new Event(ClassRegistrationController.ACTION_PUT), NotificationHandler.class);
        // A second ACTION_PUT of the same class must not add a second instance; with two, the next
        // post would be answered twice.
        bus.post(new Event(ClassRegistrationController.ACTION_PUT), NotificationHandler.class);
        bus.post(new Event(NotificationHandler.ACTION_CLEAR_INSIDE));
        // ShowActionHandler was never put, and removing it alongside NotificationHandler must not
        // report an error.
        bus.post(new Event(ClassRegistrationController.ACTION_REMOVE), NotificationHandler.class,
                ShowActionHandler.class);
        bus.post(new Event(NotificationHandler.ACTION_CLEAR_INSIDE));
        shadowOf(Looper.getMainLooper()).idle();

        // Only the post made between the put and the remove is answered, and only once.
        assertEquals(1, replies.size());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void handlerThrowAndReflectionFailureReachErrorCallback() {
        // An argument that is not a Class makes the put fail with ClassCastException, which must
        // reach the error callback rather than the caller.
        EventBus.getInstance().post(new Event(ClassRegistrationController.ACTION_PUT), "not a class");
        // String.class passes the cast, but the reflective lookup fails with
        // NoSuchMethodException.
        EventBus.getInstance().post(new Event(ClassRegistrationController.ACTION_PUT), String.class);

        // The errors are checked without idling the looper, so they arrive synchronously and in
        // posting order.
        assertEquals(2, errors.size());
        assertTrue(errors.get(0) instanceof ClassCastException);
        assertTrue(errors.get(1) instanceof NoSuchMethodException);
    }

    @Test
    public void targetedRequestRepliesToItsListenerOnly() {
        final List<Event> targeted = new ArrayList<>();
        handler.subscribe(listener, UpdateDialogHandler.ACTION_SHOW_UPDATE_DIALOG);
        Event event = new Event(UpdateDialogHandler.ACTION_SHOW_UPDATE_DIALOG);
        // postTo sends the request with its own reply target, so the listener subscribed to the
        // same action must not see this reply.
        handler.postTo(event, new EventListener() {
            @Override
            public void onEvent(Event reply, Object... args) {
                targeted.add(reply);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, targeted.size());
        assertSame(event, targeted.get(0));
        assertTrue(replies.isEmpty());
    }
}
