/*
 * Checks that the contact screen lists the names saved in preferences and starts a phone-contact
 * pick when asked. Each picked contact is added to the saved names and numbers, and the Done
 * button returns to the main screen. Contacts live in InMemoryProvider under the contacts
 * authority, and picks are fed back through the activity shadow's receiveResult as the system
 * would deliver them.
 */
package belrovia.lowbatterynotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import phone.InMemoryProvider;

@RunWith(RobolectricTestRunner.class)
public class ContactPickerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("example.lowbatterynotifier", Context.MODE_PRIVATE);

    /**
     * The returned URI ends in the new row's id. That is the URI a real pick returns, and the
     * stub's query answers it with that one row.
     */
    private Uri contact(String name, String number) {
        ContentValues row = new ContentValues();
        row.put(Phone.DISPLAY_NAME, name);
        row.put(Phone.NUMBER, number);
        return app.getContentResolver().insert(Phone.CONTENT_URI, row);
    }

    /**
     * Reads the rows straight from the list's adapter, so the check does not depend on drawing.
     */
    private static List<String> listed(ContactPicker picker) {
        ListAdapter adapter = ((ListView) picker.findViewById(R.id.listView)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add((String) adapter.getItem(i));
        }
        return names;
    }

    @Test
    public void choosesContacts() {
        Robolectric.setupContentProvider(InMemoryProvider.class, "com.android.contacts");
        // Ann is saved without a number, and textSent is set so the test can see it being cleared.
        prefs.edit().putStringSet("names", new HashSet<>(Arrays.asList("Ann"))).putBoolean("textSent", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        ContactPicker picker = Robolectric.buildActivity(ContactPicker.class).setup().get();
        assertEquals(Arrays.asList("Ann"), listed(picker));

        // Pressing add starts a pick for a phone entry and clears textSent, so the next low
        // battery texts the updated contacts.
        picker.findViewById(R.id.addContactbtn).performClick();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(Phone.CONTENT_URI, pick.getData());
        assertFalse(prefs.getBoolean("textSent", true));

        // A cancelled pick with null data changes nothing: one name and no numbers remain.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(1, prefs.getStringSet("names", null).size());
        assertTrue(prefs.getStringSet("phoneNumbers", new HashSet<>()).isEmpty());

        Uri bob = contact("Bob", "5551");
        Uri cy = contact("Cy", "5552");
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(bob));
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(cy));
        // Bob is picked twice, but both preferences are sets, so he appears once by name and once
        // by number.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(bob));
        assertEquals(new HashSet<>(Arrays.asList("Ann", "Bob", "Cy")), prefs.getStringSet("names", null));
        assertEquals(new HashSet<>(Arrays.asList("5551", "5552")), prefs.getStringSet("phoneNumbers", null));
        // Each name is also stored as its own key holding that contact's number.
        assertEquals("5552", prefs.getString("Cy", null));
        assertTrue(listed(picker).containsAll(Arrays.asList("Ann", "Bob", "Cy")));

        // Done must start MainActivity.
        picker.findViewById(R.id.btnDone).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }
}
