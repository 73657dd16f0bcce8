/*
 * Sends the low-battery text and posts a confirmation notification for BatteryReceiver.
 * getPhoneNumbers picks the recipients, either from recent SMS traffic or from the stored list.
 * send then marks the cycle as texted, so later readings stay silent until the receiver resets the
 * flag.
 */
package belrovia.lowbatterynotifier;

import android.app.NotificationManager;
import android.content.Context;
import android.provider.Telephony;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Notifier {
    Context context;

    Notifier(Context context) {
        this.context = context;
    }


    public void send(Set<String> phonenums) {
        try {
            // Any exception is printed and swallowed; if it is thrown before the flag write,
            // textSent stays false and a later reading sends again.
            SmsManager sms = SmsManager.getDefault();
            String message = SharedPreferencesMethods.getMessage();


            // With no recipients nothing is sent and textSent stays false, so each later low
            // reading checks again.
            if(phonenums.size() != 0) {
                // The message is split once, and each recipient gets the same parts as one
                // multipart text.
                ArrayList<String> parts = sms.divideMessage(message);
                for (String phonenum : phonenums) {
                    sms.sendMultipartTextMessage(phonenum, null, parts, null, null);
                }
                SharedPreferencesMethods.setTextSent(true);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }




    public void showNotification(Context context, Set<String> phonenums) {
            if (phonenums.size() > 0) {
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context)

                                .setSmallIcon(R.drawable.onepercenticonfinal)
                                .setContentTitle("Low Battery Notifier")
                                .setContentText("Contacts notified of low battery");

                // Posts under the fixed id 1, so a later notification replaces the earlier one
                // rather than stacking.
                NotificationManager mNotificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // mId allows you to update the notification later on.
                mNotificationManager.notify(1, mBuilder.build());
        }
    }

    public static final int RECENTLY_CONTACTED_MINUTES = 30;

    public Set<String> getPhoneNumbers() {
       Set<String> phonenums = new HashSet<>();

        //check if autoContacts is false or true
        //if false, use list of contacts user specified
        //if true, use list of contacts from recent texts
        if (SharedPreferencesMethods.getAutoContacts()) {
            // Auto mode takes the union of addresses seen in inbox and sent messages during the
            // last 30 minutes; the HashSet keeps a single copy of an address found in both.
            Set<String> phonenumsFromInbox = RecentContactsRetriever.getRecentSMSContacts(context, Telephony.Sms.Inbox.CONTENT_URI, "address", "body", "date", RECENTLY_CONTACTED_MINUTES);
            Set<String> phonenumsFromSent = RecentContactsRetriever.getRecentSMSContacts(context, Telephony.Sms.Sent.CONTENT_URI, "address", "body", "date", RECENTLY_CONTACTED_MINUTES);

            phonenums.addAll(phonenumsFromInbox);
            phonenums.addAll(phonenumsFromSent);
        } else {
            phonenums = SharedPreferencesMethods.getPhoneNumbers();

            //todo: make sure manually entered phone numbers are in format android expects
        }

        return phonenums;
    }
}
