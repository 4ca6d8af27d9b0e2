/*
 * Robolectric tests of how the app starts: launching the activity the manifest names as the
 * launcher, and the two buttons of the Ant menu. launch and awaitStartedActivity are shared with
 * OverlayTest. The launcher test schedules an alarm first, so it can check that opening the app
 * cancels a pending delayed show.
 */
package lizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starting the app from the launcher, and Ant's menu. Running this class is how the app is started
 * here: Robolectric hosts it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Idles the main looper until an activity is started, as Loading's background waits end. */
    static Intent awaitStartedActivity(Application app) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Sleeping lets Loading's background waits run in real time, and idling the main looper
        // runs what they post back. peek leaves the intent queued, so the final get returns it.
        // After 20 seconds the loop gives up, and get may return null.
        while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts the activity that the manifest names as the launcher, as Android does. */
    static Activity launch(Application app) throws Exception {
        // Resolves the launcher through the package manager instead of naming Loading, so the test
        // follows whatever the manifest declares.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume, as a real launch would.
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void launcherShowsSplashCancelsDelayedStartThenOpensAnt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm uses request code 3000000 with an AlarmReceive intent; the assertNull below
        // holds only if the launcher cancels a PendingIntent that matches this one.
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, PendingIntent.getBroadcast(
                app, 3000000, new Intent(app, AlarmReceive.class), PendingIntent.FLAG_UPDATE_CURRENT));

        long start = System.currentTimeMillis();
        Activity splash = launch(app);
        assertEquals(Loading.class, splash.getClass());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        Intent next = awaitStartedActivity(app);
        assertEquals(Ant.class.getName(), next.getComponent().getClassName());
        // At least 3200 ms must pass between the launch and Ant starting.
        assertTrue("four waits of 800 ms", System.currentTimeMillis() - start >= 3200);
        // Loading must finish itself, so it is not left on the stack behind Ant.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void antButtonsOpenBothSettingsScreens() {
        Ant ant = Robolectric.buildActivity(Ant.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();

        ((Button) ant.findViewById(R.id.layshowant)).performClick();
        // performClick runs the listener at once, so the started intent is already queued here.
        Intent now = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowAnt.class.getName(), now.getComponent().getClassName());
        // Building each target from its intent checks that the screen inflates and binds its
        // views.
        ShowAnt showAnt = Robolectric.buildActivity(ShowAnt.class, now).setup().get();
        assertNotNull(showAnt.layshowantimm);
        assertNotNull(showAnt.spnsize);

        ((Button) ant.findViewById(R.id.laydelaysettings)).performClick();
        Intent later = shadowOf(app).getNextStartedActivity();
        assertEquals(DelaySettings.class.getName(), later.getComponent().getClassName());
        DelaySettings delay = Robolectric.buildActivity(DelaySettings.class, later).setup().get();
        assertNotNull(delay.txttime);
        assertNotNull(delay.layshowantdelay);
    }
}
