package belrovia.lowbatterynotifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Restarts BackgroundService after boot if texts were enabled when the phone shut down.
 */
public class OnBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("example.lowbatterynotifier", Context.MODE_PRIVATE);
        // This must be assigned here, since no activity has run after boot.
        MainActivity.sharedPreferences = sharedPreferences;

        //read from sharedPreferences to see if they had "texts enabled" on
        boolean currentPreference = SharedPreferencesMethods.getTextsEnabled();

        //if they had texts enabled, start the background service
        if(currentPreference) {
            Intent service = new Intent(context, BackgroundService.class);
            context.startService(service);
        }
    }
}
