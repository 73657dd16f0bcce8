/*
 * Builds an alert whose message is read from Notifier.RECENTLY_CONTACTED_MINUTES each time the
 * dialog is created. The OK button has a null listener, so tapping it only dismisses the dialog.
 */
package belrovia.lowbatterynotifier;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Tells that texts go to whoever was texted with recently.
 */
public class RecentContactsDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage("Texts will go to everyone you texted with in the last "
                        + Notifier.RECENTLY_CONTACTED_MINUTES + " minutes.")
                .setPositiveButton("OK", null)
                .create();
    }
}
