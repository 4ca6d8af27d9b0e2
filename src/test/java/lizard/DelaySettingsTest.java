/*
 * Robolectric tests of DelaySettings, the screen that shows the lizard after a delay. Entering a
 * number and a unit sets an RTC_WAKEUP alarm whose PendingIntent starts the AntOvealay service,
 * and the choices are stored in Preference. schedule is the shared path through the screen. The
 * tests then inspect the shadow AlarmManager, the stored preferences and whether the activity
 * finishes.
 */
package lizard;

import static lizard.ShowAntTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;

/** Showing the lizard after a delay, and the alarm firing. */
@RunWith(RobolectricTestRunner.class)
public class DelaySettingsTest {
    final Application app = RuntimeEnvironment.getApplication();
    final Preference prefs = new Preference(app);
    final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** With the overlay grant, enters a number in a unit and presses the button. */
    static DelaySettings schedule(String number, int unit) {
        // Granting overlay drawing first keeps the click from sending the user to the permission
        // screen.
        ShadowSettings.setCanDrawOverlays(true);
        DelaySettings delay = Robolectric.buildActivity(DelaySettings.class).setup().get();
        delay.txttime.setText(number);
        delay.spntime.setSelection(unit);
        // Idling lets the spinner's selection callback run on the main looper before the click
        // reads the unit.
        idle();
        delay.layshowantdelay.performClick();
        return delay;
    }

    @Test
    public void showLaterSetsOneWakeUpAlarmAndClosesTheTask() {
        long before = System.currentTimeMillis();
        DelaySettings delay = schedule("5", 1);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Unit 1 is minutes: 5 gives a trigger 300000 ms after the start, with 2000 ms allowed for
        // the test's own run time.
        assertEquals(5 * 60000, alarm.getTriggerAtMs() - before, 2000);
        assertEquals(5, (int) prefs.getInteger("Text"));
        // No spinner was changed, so Speed and AntSize hold the default choices VeryFast and
        // small.
        assertEquals("VeryFast", prefs.getString("Speed"));
        assertEquals("small", prefs.getString("AntSize"));
        // A successful schedule finishes the activity.
        assertTrue(delay.isFinishing());

        // A new screen brings back the stored number and unit.
        DelaySettings again = Robolectric.buildActivity(DelaySettings.class).setup().get();
        assertEquals("5", again.txttime.getText().toString());
        assertEquals(1, again.spntime.getSelectedItemPosition());
    }

    @Test
    public void theAlarmStartsTheOverlay() throws Exception {
        schedule("1", 0);
        // Sending the alarm's PendingIntent the way AlarmManager would, then idling, must start
        // AntOvealay.
        alarms.getNextScheduledAlarm().operation.send();
        idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AntOvealay.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void delayCountsInEachUnitAndReplacesTheEarlierAlarm() {
        // Milliseconds per spinner position: seconds, minutes and hours.
        long[] unitMs = {1000, 60000, 3600000};
        for (int unit = 0; unit < unitMs.length; unit++) {
            long before = System.currentTimeMillis();
            schedule("2", unit);
            // Each schedule must replace the earlier alarm rather than add another, so exactly one
            // stays scheduled.
            assertEquals(1, alarms.getScheduledAlarms().size());
            assertEquals(2 * unitMs[unit], alarms.peekNextScheduledAlarm().getTriggerAtMs() - before, 2000);
        }
    }

    @Test
    public void emptyOrZeroNumberShowsSnackbarAndSetsNothing() {
        // Empty text and zero are both refused.
        for (String number : new String[] {"", "0"}) {
            DelaySettings delay = schedule(number, 0);
            idle();
            ArrayList<View> found = new ArrayList<>();
            // The Snackbar text is matched exactly, spelling included, so changing that string
            // breaks this test.
            delay.getWindow().getDecorView().findViewsWithText(found, "Please, Enter Valide Time",
                    View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, found.size());
            assertTrue(alarms.getScheduledAlarms().isEmpty());
            assertFalse(delay.isFinishing());
        }
    }

    @Test
    public void aRevokedGrantIsAskedForAgainAndSetsNoAlarm() {
        // Permission true records an earlier grant. Without setCanDrawOverlays the grant now reads
        // as revoked, so the click must ask for it again.
        prefs.setString("Permission", "true");
        DelaySettings delay = Robolectric.buildActivity(DelaySettings.class).setup().get();
        delay.txttime.setText("5");
        delay.layshowantdelay.performClick();
        Intent ask = shadowOf(delay).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(delay.isFinishing());
    }

    @Test
    public void choicesAreRestoredAndStored() {
        prefs.setString("AntSize", "big");
        prefs.setString("Speed", "Low");
        prefs.setString("NotificationIcon", "Hide");
        DelaySettings delay = Robolectric.buildActivity(DelaySettings.class).setup().get();
        // Stored strings map to spinner positions: big is 1 and Low is 0.
        assertEquals(1, delay.spnsizedelay.getSelectedItemPosition());
        assertEquals(0, delay.spnspeeddelay.getSelectedItemPosition());
        // NotificationIcon Hide leaves the hide box unchecked.
        assertFalse(delay.chkhidenoti.isChecked());
        assertEquals(View.VISIBLE, delay.laysounddelay.getVisibility());

        // A click on the box stores UnHide, then a click on its row stores Hide.
        ShowAntTest.assertToggles(delay, R.id.chkhidenotidelay, R.id.layhidenotidelay, "NotificationIcon",
                "UnHide", "Hide");
        ShowAntTest.assertToggles(delay, R.id.chksounddelay, R.id.laysounddelay, "Sound", "Off", "On");
    }
}
