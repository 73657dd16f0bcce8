/*
 * Collects the addresses of SMS rows in a given provider table whose timestamp is within a number
 * of minutes of now.
 */
package belrovia.lowbatterynotifier;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class RecentContactsRetriever {

    public static Set<String> getRecentSMSContacts(Context context, Uri contentUri, String address, String message, String date, int minutes) {
        Set<String> contacts = new HashSet<>();

        ContentResolver cr = context.getContentResolver();
        // The projection order fixes the indexes read below: 0 is the address and 1 is the date in
        // epoch milliseconds.
        Cursor cursor = cr.query(contentUri, new String[]{address, date, message}, null, null, "date DESC"); //sort by date

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        Date currentDate = new Date();

        for(boolean noRow = !cursor.moveToFirst(); !noRow; noRow = !cursor.moveToNext()) { //error thrown here if no inbox!
            String contactAddress = cursor.getString(0);
            // The timestamp is formatted with the default pattern and parsed back, so the compared
            // time keeps only the precision that pattern shows; a row whose string fails to parse
            // is skipped.
            String sentDateStr = simpleDateFormat.format(Long.valueOf(cursor.getString(1)));

            try {
                Date sentDate = simpleDateFormat.parse(sentDateStr);
                long dateDiff = MainActivity.getDateDiff(currentDate, sentDate, TimeUnit.MINUTES);

                //if text was within time period, add to contacts
                //rows are sorted newest first, so the first older text ends the search
                if(dateDiff <= minutes) {
                    contacts.add(contactAddress);
                } else {
                    cursor.close();
                    return contacts;
                }
            } catch (ParseException ex) {
                ex.printStackTrace();
            }

        }

        cursor.close();
        return contacts;
    }
}
