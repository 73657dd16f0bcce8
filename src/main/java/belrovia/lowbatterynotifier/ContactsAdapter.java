/*
 * Hands the names list to ArrayAdapter, which shows each element's toString in Android's built-in
 * single-text row layout.
 */
package belrovia.lowbatterynotifier;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Lists the chosen contact names, one row a name.
 */
public class ContactsAdapter extends ArrayAdapter<String> {

    public ContactsAdapter(ArrayList<String> names, Context context) {
        super(context, android.R.layout.simple_list_item_1, names);
    }
}
