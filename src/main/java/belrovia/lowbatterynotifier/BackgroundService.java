/*
 * Registers the battery receiver when the service is created and unregisters it when destroyed, so
 * battery readings reach it only while the service exists. onBind gives null, so clients can start
 * the service but never bind to it.
 */
package belrovia.lowbatterynotifier;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps a BatteryReceiver registered for battery broadcasts while texts are enabled.
 */
public class BackgroundService extends Service {
    BatteryReceiver batteryReceiver = new BatteryReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        // ACTION_BATTERY_CHANGED reaches only receivers registered at run time.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
