/*
 * Opens MainActivity over saved preferences and checks that its controls show those settings and
 * write changes back. The texts switch shows or hides the other settings and starts or stops
 * BackgroundService. The seek bar stores and displays the threshold with a floor of 5, and the
 * radio buttons choose between recent contacts and the contact picker. Started and stopped
 * services and activities are read from Robolectric shadows.
 */
package belrovia.lowbatterynotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("example.lowbatterynotifier", Context.MODE_PRIVATE);

    /**
     * setup() runs the activity to its resumed, visible state, so views already hold the values
     * loaded from preferences.
     */
    private MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * True only for VISIBLE; both INVISIBLE and GONE count as hidden.
     */
    private static boolean shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void opensWithSavedSettings() {
        prefs.edit().putString("message", "Battery low").putInt("lowerbound", 20).putBoolean("textsEnabled", true).commit();
        MainActivity on = open();
        assertEquals("Battery low", ((EditText) on.findViewById(R.id.messageEditText)).getText().toString());
        assertEquals(20, ((SeekBar) on.findViewById(R.id.sendAtSeekBar)).getProgress());
        assertEquals("20%", ((TextView) on.findViewById(R.id.seekbarNumber)).getText().toString());
        assertTrue(((Switch) on.findViewById(R.id.textsEnabled)).isChecked());
        assertTrue(shown(on, R.id.messageEditText));
        // With texts on, the addsettings view is hidden and the message field is shown.
        assertFalse(shown(on, R.id.addsettings));

        prefs.edit().putBoolean("textsEnabled", false).commit();
        MainActivity off = open();
        assertFalse(((Switch) off.findViewById(R.id.textsEnabled)).isChecked());
        assertFalse(shown(off, R.id.messageEditText));
        assertFalse(shown(off, R.id.savebtn));
        // With texts off, the message field and save button are hidden and addsettings is shown.
        assertTrue(shown(off, R.id.addsettings));
    }

    @Test
    public void textsSwitchStoresFlagAndStartsOrStopsService() {
        MainActivity activity = open();
        // The first click turns the switch on from its default off state. That stores the flag,
        // shows the contact-mode radio group and starts BackgroundService.
        activity.findViewById(R.id.textsEnabled).performClick();
        assertTrue(prefs.getBoolean("textsEnabled", false));
        assertTrue(shown(activity, R.id.radiogroup));
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A second click reverses each effect, and the service is stopped rather than restarted.
        activity.findViewById(R.id.textsEnabled).performClick();
        assertFalse(prefs.getBoolean("textsEnabled", true));
        assertFalse(shown(activity, R.id.radiogroup));
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void saveStoresMessage() {
        MainActivity activity = open();
        ((EditText) activity.findViewById(R.id.messageEditText)).setText("Call me later");
        activity.findViewById(R.id.savebtn).performClick();
        assertEquals("Call me later", prefs.getString("message", null));
        // The toast text is part of the checked behaviour.
        assertEquals("Settings have been saved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thresholdIsStoredAndShownAndNeverBelowFive() {
        MainActivity activity = open();
        SeekBar seekBar = activity.findViewById(R.id.sendAtSeekBar);
        TextView number = activity.findViewById(R.id.seekbarNumber);
        // Setting progress in code fires the change listener, which stores the value and updates
        // the label.
        seekBar.setProgress(40);
        assertEquals(40, prefs.getInt("lowerbound", 0));
        assertEquals("40%", number.getText().toString());
        // 2 is raised to 5 both in the stored lowerbound and in the label.
        seekBar.setProgress(2);
        assertEquals(5, prefs.getInt("lowerbound", 0));
        assertEquals("5%", number.getText().toString());
    }

    @Test
    public void radioButtonsChooseContactMode() {
        MainActivity activity = open();
        // Auto mode stores true and opens no other screen.
        activity.findViewById(R.id.autocontacts).performClick();
        assertTrue(prefs.getBoolean("autoContacts", false));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Choosing set contacts stores false and opens ContactPicker exactly once, as the second
        // null check confirms.
        activity.findViewById(R.id.setcontacts).performClick();
        assertFalse(prefs.getBoolean("autoContacts", true));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactPicker.class.getName(), started.getComponent().getClassName());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
