/*
 * Lets the user build the manual contact list. It shows the names stored in shared preferences and
 * launches the system phone picker. On a successful pick it adds the chosen name and number to the
 * stored sets and to the visible list. The names list and the adapter are fields because
 * onActivityResult must append to the same list the adapter shows and then notify it. Reads and
 * writes go through SharedPreferencesMethods, so MainActivity.sharedPreferences must already be
 * set.
 */
package belrovia.lowbatterynotifier;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Set;

public class ContactPicker extends Activity {
    /**
     * Request code passed to startActivityForResult; onActivityResult ignores results that carry
     * any other code.
     */
    public final int PICK_CONTACT = 2015;

    ArrayList<String> namesArray = new ArrayList<>();
    ContactsAdapter arrayAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_contacts);

        //populate the names array with the names in shared preferences
        Set<String> namesSet = SharedPreferencesMethods.getNames();

        //fill array w names
        if (namesSet != null) {
            for (String name : namesSet) {
                namesArray.add(name);
            }
        }

        arrayAdapter = new ContactsAdapter(namesArray, this);
        ListView contactList = findViewById(R.id.listView);
        contactList.setAdapter(arrayAdapter);


        Button addContact = findViewById(R.id.addContactbtn);
        addContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startContactPicker();
                // Clearing textSent lets the next low-battery reading text again, so a newly added
                // contact is not skipped just because a text already went out this cycle.
                SharedPreferencesMethods.setTextSent(false);
            }
        });


        Button doneBtn = findViewById(R.id.btnDone);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }
        });
    }

    public void startContactPicker() {
        Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(i, PICK_CONTACT); //fires onActivityResult
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Set<String> phoneNums = SharedPreferencesMethods.getPhoneNumbers();
        Set<String> names = SharedPreferencesMethods.getNames();

        if (requestCode == PICK_CONTACT) {
            // A cancelled pick leaves the stored sets and the list unchanged.
            if (resultCode == RESULT_OK) {
                //uri of the chosen contact
                Uri contactUri = data.getData();

                //this line brings up chosen contact
                Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);

                cursor.moveToFirst();
                // The picker URI points at a single phone row, so its first row holds both the
                // number and the contact's display name.
                final int numberColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                final int nameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

                String newNum = cursor.getString(numberColumn);
                String newName = cursor.getString(nameColumn);
                cursor.close();

                names.add(newName);
                phoneNums.add(newNum);

                SharedPreferencesMethods.setNames(names);
                SharedPreferencesMethods.setPhoneNumbers(phoneNums);


                // Besides the two separate sets, the name is also written as its own key that maps
                // to the number, which keeps the pairing the sets alone do not hold.
                SharedPreferences.Editor editor = MainActivity.sharedPreferences.edit();
                editor.putString(newName, newNum);
                editor.apply();

                namesArray.add(newName);

                arrayAdapter.notifyDataSetChanged();
            }
        }
    }
}
