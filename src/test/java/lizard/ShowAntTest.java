/*
 * Robolectric tests of ShowAnt, the screen that shows the lizard now. Choices are restored from
 * Preference, and the overlay grant is asked for when it is missing. The show button stores Speed
 * and AntSize, starts AntOvealay and finishes the screen. open, idle and assertToggles are shared
 * with DelaySettingsTest.
 */
package lizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** Showing the lizard now. */
@RunWith(RobolectricTestRunner.class)
public class ShowAntTest {
    final Preference prefs = new Preference(RuntimeEnvironment.getApplication());

    static ShowAnt open() {
        return Robolectric.buildActivity(ShowAnt.class).setup().get();
    }

    /**
     * Runs posted work, such as spinner selection callbacks, that Robolectric leaves queued on the
     * main looper.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A click on the box stores one value, then a click on its row the other. */
    static void assertToggles(Activity activity, int box, int row, String key, String first, String second) {
        // A Preference over the activity reads what its clicks have just stored.
        Preference prefs = new Preference(activity);
        ((CheckBox) activity.findViewById(box)).performClick();
        assertEquals(first, prefs.getString(key));
        activity.findViewById(row).performClick();
        assertEquals(second, prefs.getString(key));
    }

    @Test
    public void showNowAsksForTheGrantThenStartsTheOverlayAndClosesTheTask() {
        prefs.setString("Permission", "true"); // granted on an earlier run, revoked since
        ShowAnt showAnt = open();
        showAnt.spnspeed.setSelection(1);
        showAnt.spnsize.setSelection(1);
        // Idling delivers the spinner selections, so Medium and big are stored before the click.
        idle();

        showAnt.layshowantimm.performClick();
        // Without canDrawOverlays, the click opens the system overlay settings for this package as
        // a request for a result.
        Intent ask = shadowOf(showAnt).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertEquals("package:" + showAnt.getPackageName(), ask.getDataString());
        // A cancelled result while the grant is still missing sets Permission to false and starts
        // no service.
        shadowOf(showAnt).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals("false", prefs.getString("Permission"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // Returning OK with the grant only records Permission true; the screen stays open until
        // the button is pressed again.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(showAnt).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals("true", prefs.getString("Permission"));
        assertFalse(showAnt.isFinishing());

        showAnt.layshowantimm.performClick();
        // Position 1 of each spinner gives Medium and big.
        assertEquals("Medium", prefs.getString("Speed"));
        assertEquals("big", prefs.getString("AntSize"));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AntOvealay.class.getName(), service.getComponent().getClassName());
        assertTrue(showAnt.isFinishing());
    }

    @Test
    public void restoresSavedChoicesWithDefaultsForMissingKeys() {
        ShowAnt fresh = open();
        // With no stored keys the defaults are small size, VeryFast speed and both boxes checked.
        assertTrue(fresh.rbsmall.isChecked() && fresh.rbvf.isChecked());
        assertEquals(0, fresh.spnsize.getSelectedItemPosition());
        assertEquals(3, fresh.spnspeed.getSelectedItemPosition());
        assertTrue(fresh.chkhidenoti.isChecked() && fresh.chksound.isChecked());
        assertEquals(View.VISIBLE, fresh.laysound.getVisibility());

        prefs.setString("AntSize", "big");
        prefs.setString("Speed", "Fast");
        prefs.setString("NotificationIcon", "Hide");
        prefs.setString("Sound", "Off");
        ShowAnt saved = open();
        assertTrue(saved.rbbig.isChecked() && saved.rbf.isChecked());
        assertEquals(1, saved.spnsize.getSelectedItemPosition());
        assertEquals(2, saved.spnspeed.getSelectedItemPosition());
        assertFalse(saved.chkhidenoti.isChecked() || saved.chksound.isChecked());
        // Opening the screen with Speed Fast also stores SpeedPosition 2, the spinner index it
        // restored.
        assertEquals(2, (int) prefs.getInteger("SpeedPosition"));
    }

    @Test
    public void speedAndSizeComeFromTheSavedPositions() {
        ShadowSettings.setCanDrawOverlays(true);
        ShowAnt showAnt = open();
        String[] speeds = {"Low", "Medium", "Fast", "VeryFast"};
        for (int position = 0; position < speeds.length; position++) {
            // The click derives Speed and AntSize from the stored positions: position 3 with size
            // 1 gives VeryFast and big.
            prefs.setInteger("SpeedPosition", position);
            prefs.setInteger("SizePosition", position % 2);
            showAnt.layshowantimm.performClick();
            assertEquals(speeds[position], prefs.getString("Speed"));
            assertEquals(position % 2 == 0 ? "small" : "big", prefs.getString("AntSize"));
        }
    }

    @Test
    public void boxesAndRowsStoreIconAndSoundChoices() {
        ShowAnt showAnt = open();
        // The hide box stores Hide and its row UnHide; the sound box stores Off and its row On.
        assertToggles(showAnt, R.id.chkhidenoti, R.id.layhidenoti, "NotificationIcon", "Hide", "UnHide");
        assertToggles(showAnt, R.id.chksound, R.id.laysound, "Sound", "Off", "On");
    }
}
