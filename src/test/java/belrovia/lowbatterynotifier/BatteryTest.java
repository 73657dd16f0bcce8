/*
 * Drives BackgroundService with fake battery broadcasts on Robolectric and checks the texts,
 * notification and preferences that follow. Each test writes settings to shared preferences,
 * creates the service so its receiver registers, then sends readings through battery().
 * lastTextTo() reports and clears the latest text recorded by the SMS shadow. The textSent
 * preference is the state that limits texting to once per discharge, and several tests set or read
 * it directly.
 */
package belrovia.lowbatterynotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;

import phone.InMemoryProvider;

@RunWith(RobolectricTestRunner.class)
public class BatteryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tests write settings into this preferences file and expect the service's behaviour to
     * follow them.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("example.lowbatterynotifier", Context.MODE_PRIVATE);
    /**
     * The shadow records the parameters of the last multipart text sent, which is how the tests
     * see destinations and parts.
     */
    private final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void smsService() {
        // Robolectric has no SMS service for divideMessage to ask for the subscription.
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDeepProxy(ISms.class));
    }

    /**
     * The broadcast is only queued on the main looper. idle() runs the registered receiver before
     * returning, so the assertions after each call see its effects.
     */
    private void battery(int level, int scale, int status) {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("scale", scale).putExtra(BatteryManager.EXTRA_STATUS, status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * 1 of a scale of 100 is 1%, below the 20% threshold that chosen() stores.
     */
    private void lowBattery() {
        battery(1, 100, BatteryManager.BATTERY_STATUS_DISCHARGING);
    }

    /**
     * Clearing after reading makes the next call give null unless a new text went out, so
     * assertNull proves that nothing was sent since the last check.
     */
    private String lastTextTo() {
        ShadowSmsManager.TextMultipartParams last = sms.getLastSentMultipartTextMessageParams();
        sms.clearLastSentMultipartTextMessageParams();
        return last == null ? null : last.getDestinationAddress();
    }

    /**
     * commit() writes synchronously, so the service reads these values on the next reading. With
     * no arguments the number set is empty.
     */
    private void chosen(String... numbers) {
        prefs.edit().putStringSet("phoneNumbers", new HashSet<>(Arrays.asList(numbers))).putInt("lowerbound", 20)
                .putString("message", "Low battery").commit();
    }

    /**
     * After destroy the receiver is unregistered. textSent is reset first so that a missing text
     * can only come from the unregistered receiver, not from the once-only rule.
     */
    @Test
    public void serviceHearsBatteryOnlyWhileRunning() {
        chosen("5551");
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class).create();
        lowBattery();
        assertEquals("5551", lastTextTo());

        service.destroy();
        prefs.edit().putBoolean("textSent", false).commit();
        lowBattery();
        assertNull(lastTextTo());
    }

    @Test
    public void textsOnceUntilRechargedAboveThreshold() {
        chosen("5551");
        Robolectric.buildService(BackgroundService.class).create();
        // 21% is one point above the 20% threshold, so no text is sent.
        battery(21, 100, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertNull(lastTextTo());

        // 40 of a scale of 200 is 20%, the threshold.
        battery(40, 200, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // The parameters are captured before lastTextTo clears them, so the parts can still be
        // checked.
        ShadowSmsManager.TextMultipartParams text = sms.getLastSentMultipartTextMessageParams();
        assertEquals("5551", lastTextTo());
        assertEquals(Arrays.asList("Low battery"), text.getParts());
        assertTrue(prefs.getBoolean("textSent", false));
        // The low-battery notification is looked up by id 1.
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Contacts notified of low battery", shadowOf(notification).getContentText().toString());

        // textSent is still true, so a second low reading sends nothing.
        lowBattery();
        assertNull(lastTextTo());
        // Above 1.3 x 20 = 26% the cycle resets only while charging; a full battery counts.
        battery(27, 100, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertTrue(prefs.getBoolean("textSent", false));
        // Charging at 25% is not above 26%, so the flag stays set.
        battery(25, 100, BatteryManager.BATTERY_STATUS_CHARGING);
        assertTrue(prefs.getBoolean("textSent", false));
        battery(100, 100, BatteryManager.BATTERY_STATUS_FULL);
        assertFalse(prefs.getBoolean("textSent", true));
        // A message longer than one SMS goes out in parts that together make the whole message.
        String longMessage = new String(new char[200]).replace('\0', 'a');
        prefs.edit().putString("message", longMessage).commit();
        // The full reading reset textSent, so this low reading texts again.
        lowBattery();
        text = sms.getLastSentMultipartTextMessageParams();
        assertEquals("5551", lastTextTo());
        assertTrue(text.getParts().size() > 1);
        assertEquals(longMessage, String.join("", text.getParts()));
    }

    @Test
    public void noNumbersSendsNothing() {
        // An empty number set gives no text and no notification, and textSent stays false.
        chosen();
        Robolectric.buildService(BackgroundService.class).create();
        lowBattery();
        assertNull(lastTextTo());
        assertEquals(0, shadowOf(notifications).size());
        assertFalse(prefs.getBoolean("textSent", false));
    }

    /**
     * Dates the row minutesAgo back from now, in milliseconds; 5 minutes gives now minus 300000.
     */
    private void sms(Uri box, String address, int minutesAgo) {
        ContentValues row = new ContentValues();
        row.put("address", address);
        row.put("date", System.currentTimeMillis() - minutesAgo * 60000L);
        row.put("body", "hi");
        app.getContentResolver().insert(box, row);
    }

    @Test
    public void autoModeTextsRecentContacts() {
        // Registers the stub under the authority used by the Telephony SMS URIs, so inserts and
        // the service's queries reach it.
        Robolectric.setupContentProvider(InMemoryProvider.class, "sms");
        sms(Telephony.Sms.Inbox.CONTENT_URI, "5551", 5);
        sms(Telephony.Sms.Inbox.CONTENT_URI, "5553", 45);
        sms(Telephony.Sms.Sent.CONTENT_URI, "5554", 90);
        sms(Telephony.Sms.Sent.CONTENT_URI, "5552", 20);
        // 5559 is stored as a chosen number, but with autoContacts on it must not be used.
        chosen("5559");
        prefs.edit().putBoolean("autoContacts", true).commit();
        Robolectric.buildService(BackgroundService.class).create();
        lowBattery();
        // Only 5551 (5 minutes) and 5552 (20 minutes) may be texted. The 45- and 90-minute rows
        // must fall outside the recent window. Either number may be the last one sent.
        assertTrue(Arrays.asList("5551", "5552").contains(lastTextTo()));
        assertEquals(new HashSet<>(Arrays.asList("5551", "5552")), new Notifier(app).getPhoneNumbers());
    }

    @Test
    public void bootRestartsServiceOnlyWhenTextsOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // With textsEnabled unset, boot starts no service, so getNextStartedService gives null.
        assertNull(shadowOf(app).getNextStartedService());

        prefs.edit().putBoolean("textsEnabled", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
