/*
 * Robolectric tests of the AntOvealay service. Starting it adds a window holding a
 * FieldSurfaceView and puts the service in the foreground with a notification; opening the app
 * stops it. The service does its window work on its own thread, so each step is followed by idling
 * that thread's looper, exposed as the looper field, before anything is asserted.
 */
package lizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The overlay window and its notification, and opening the app to stop it. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    final Application app = RuntimeEnvironment.getApplication();
    final Preference prefs = new Preference(app);

    /** Starts the service as Android would and lets its handler thread add the window. */
    static ServiceController<AntOvealay> start() {
        // create followed by startCommand with start id 1 are the calls Android makes when the
        // service is started.
        ServiceController<AntOvealay> controller = Robolectric.buildService(AntOvealay.class).create().startCommand(0, 1);
        // The window is added on the service's looper, not the main one, so that looper is the one
        // idled.
        shadowOf(controller.get().looper).idle();
        return controller;
    }

    @Test
    public void startAddsTheWindowAndPostsTheNotification() {
        AntOvealay overlay = start().get();
        // While running, the service stores Overlay as true; destroying it sets the value back to
        // false.
        assertEquals("true", prefs.getString("Overlay"));
        assertTrue(overlay.rlay.isAttachedToWindow());
        assertTrue(overlay.rlay.findViewById(R.id.field) instanceof FieldSurfaceView);

        // The foreground notification uses id 11, and tapping it opens Loading.
        assertEquals(11, shadowOf(overlay).getLastForegroundNotificationId());
        Notification notification = shadowOf(overlay).getLastForegroundNotification();
        assertEquals(R.drawable.icon_notification, notification.getSmallIcon().getResId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Loading.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void hiddenIconIsTransparentAtMinimumPriorityAndASecondStartReplacesTheWindowAndIt() {
        prefs.setString("NotificationIcon", "Hide");
        ServiceController<AntOvealay> controller = start();
        View first = controller.get().rlay;
        // A second start with id 2 must remove the first window and add a new one.
        controller.startCommand(0, 2);
        shadowOf(controller.get().looper).idle();
        assertFalse(first.isAttachedToWindow());
        assertTrue(controller.get().rlay.isAttachedToWindow());

        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(R.drawable.transparent_icon, notification.getSmallIcon().getResId());
        assertEquals(Notification.PRIORITY_MIN, notification.priority);
        // The notification is replaced rather than added, so the manager holds exactly one.
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void openingTheAppStopsTheOverlayThenOpensAnt() throws Exception {
        ServiceController<AntOvealay> controller = start();
        AntOvealay overlay = controller.get();
        View window = overlay.rlay;

        AppStartTest.launch(app);
        // Launching the app must stop the service first.
        Intent stop = shadowOf(app).getNextStoppedService();
        assertEquals(AntOvealay.class.getName(), stop.getComponent().getClassName());
        // A second of real time passes with no activity started: Loading holds back while the
        // service is still alive.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("Loading waits while the overlay runs", shadowOf(app).peekNextStartedActivity());

        // Destroying the service removes the window on its looper, leaves the foreground and sets
        // Overlay to false; only then does Loading go on to Ant.
        controller.destroy();
        shadowOf(overlay.looper).idle();
        assertFalse(window.isAttachedToWindow());
        assertTrue(shadowOf(overlay).isForegroundStopped());
        assertEquals("false", prefs.getString("Overlay"));
        Intent next = AppStartTest.awaitStartedActivity(app);
        assertEquals(Ant.class.getName(), next.getComponent().getClassName());

        // Calling onDestroy again must not fail. rlay is already null, so no window is removed a
        // second time.
        overlay.onDestroy();
        shadowOf(overlay.looper).idle();
        assertNull("a second removal leaves the window alone", overlay.rlay);
    }
}
