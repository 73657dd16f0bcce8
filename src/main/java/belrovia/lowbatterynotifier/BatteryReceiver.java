package belrovia.lowbatterynotifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.util.Log;

import java.util.Set;

public class BatteryReceiver extends BroadcastReceiver {

    //fraction of the lower boundary that the battery must recharge above before the text cycle is reset
        //ie at a lower boundary of 5%, the cycle resets at 5% + 0.3 * 5% = 6.5%
    private static double PERCENTAGE_ABOVE_LB_TO_RESET_TEXT_CYCLE = 0.3;

    @Override
    public void onReceive(Context context, Intent intent) {
        //general housekeeping
        final Notifier notifier = new Notifier(context);
        final SharedPreferences sharedPreferences = context.getSharedPreferences("example.lowbatterynotifier", Context.MODE_PRIVATE);
        // The static preferences are assigned before any SharedPreferencesMethods call, since this
        // receiver can run without MainActivity ever having been created.
        MainActivity.sharedPreferences = sharedPreferences;

        //get some battery info
        int level = intent.getIntExtra("level", 0);
        int scale = intent.getIntExtra("scale", 100);
        // Scales the raw level to 0-100. For example, level 30 of scale 200 gives 15, and integer
        // division rounds down.
        int percent = (level * 100) / scale;
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery on the charger also counts as charging, so the cycle can still reset at
        // 100%.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;


        //get data from shared preferences
        final boolean textSent = SharedPreferencesMethods.getTextSent();
        final int lowerBoundText = SharedPreferencesMethods.getLowerBound(); //low battery threshold
        // With the default lower bound of 5, this is 5 + 0.3 * 5 = 6.5.
        final double upperBoundText = SharedPreferencesMethods.getLowerBound() + PERCENTAGE_ABOVE_LB_TO_RESET_TEXT_CYCLE*SharedPreferencesMethods.getLowerBound(); //% to recharge to before resetting notification text cycle

        //check battery conditions
        if (percent <= lowerBoundText && !textSent) {
            // textSent keeps every later battery broadcast from texting again until a recharge
            // past upperBoundText clears it.
            Set<String> phonenums = notifier.getPhoneNumbers();

            //send text to all contacts
            notifier.send(phonenums);

            //create success notification
            notifier.showNotification(context, phonenums);

        } else if(percent >= upperBoundText && isCharging) {
            Log.v("BATTERYRECEIVER", String.valueOf(upperBoundText));
            SharedPreferencesMethods.setTextSent(false);  //reset cycle
        }
    }
}
