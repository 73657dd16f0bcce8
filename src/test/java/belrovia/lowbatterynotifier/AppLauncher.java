/*
 * Finds the activity that the package manager lists as the launch entry and runs it through its
 * start sequence on Robolectric with native graphics. It then draws the window's decor view into a
 * bitmap and saves it as a PNG.
 */
package belrovia.lowbatterynotifier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app on the Robolectric host as the phone's launcher does and writes its first
 * screen to target/screen.png. Run by name: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage reads the launcher activity from the manifest and gives null
        // if none is declared, so the next line would then throw NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs create, start, postCreate and resume and makes the activity visible, so the
        // screen is drawn in its resumed state.
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which under Maven is the project folder.
        // FileOutputStream fails if target does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activityClass.getName() + "; its screen is in target/screen.png");
    }
}
