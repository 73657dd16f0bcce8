/*
 * Main settings screen: a switch turns low-battery texting on or off and starts or stops
 * BackgroundService to match, while the message, contact mode and send threshold are edited below
 * it. onCreate first binds the shared preferences to the static field that every
 * SharedPreferencesMethods call reads. It then looks up the views and fills them from saved
 * values, and only afterwards attaches listeners, so restoring saved state does not fire them.
 * Most settings are written the moment they change; the message text is written only when the save
 * button is pressed. Choosing set contacts opens ContactPicker.
 */
package belrovia.lowbatterynotifier;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MainActivity extends FragmentActivity {


    Switch textsEnabled;
    TextView message;
    EditText editMessage;
    RadioGroup radioButtons;
    TextView to;
    TextView sendAt;
    SeekBar sendSeek;
    TextView seekBarNumber;
    Button saveBtn;
    TextView addSettings;
    View divider1;
    View divider2;
    View divider3;
    /**
     * Shared with every other class through SharedPreferencesMethods; it is assigned here and by
     * both broadcast receivers, so preference reads work whichever entry point runs first.
     */
    public static SharedPreferences sharedPreferences;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.final_ui);
        // Must run before setUIDefaults, because its preference reads dereference this field.
        sharedPreferences = getSharedPreferences("example.lowbatterynotifier", Context.MODE_PRIVATE);

        instantiateUIElements();
        // Defaults are applied before any listener exists, so setChecked and setProgress here
        // neither start the service nor rewrite the lower bound.
        setUIDefaults();
        //check texts enabled toggle behavior
        setBehaviorBasedOnTextsEnabledOrDisabled();
        //set contacts or autocontacts? radio button behavior
        setBehaviorOfAutoContactsVsSetContacts();
        //set lower bound battery % behavior
        setBehaviorOfSendAtSeekBar();
        //set save button behavior
        setBehaviorOfClickingSaveButton();

    }


    private void setBehaviorOfClickingSaveButton() {
        //save changes button
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the message is saved here; the threshold, contact mode and switch state are
                // stored as soon as they change.
                SharedPreferencesMethods.setMessage(editMessage.getText().toString());
                Toast.makeText(MainActivity.this, "Settings have been saved.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setBehaviorOfSendAtSeekBar() {
        sendSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            // Lowest threshold, in percent, that the seek bar can store.
            int MIN_VALUE = 5;


            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: dragging to 3 shows "5%" and stores 5, so the receiver never gets a
                // threshold under 5%; dragging to 20 stores 20.
                if(progress < MIN_VALUE) {
                    //values below the minimum are clamped to the minimum
                    seekBarNumber.setText(String.valueOf(MIN_VALUE) + "%");
                    SharedPreferencesMethods.setLowerBound(MIN_VALUE);
                }

                else {
                    seekBarNumber.setText(String.valueOf(progress) + "%");
                    SharedPreferencesMethods.setLowerBound(progress);
                }
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void setBehaviorBasedOnTextsEnabledOrDisabled() {
        textsEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches save the choice before touching the service, and the saved flag is
                // what OnBootReceiver reads to restart the service after a reboot.
                if (isChecked) {
                    textsEnabled.setText("Texts enabled: ");

                    //show hidden UI
                    showOrHideUISettings(View.VISIBLE);
                    // addSettings is visible only while texting is off, the opposite of the other
                    // settings views.
                    addSettings.setVisibility(View.INVISIBLE);

                    //start background service if it isn't already running
                    SharedPreferencesMethods.setTextsEnabled(true);
                    startBatteryService();

                } else {
                    textsEnabled.setText("Texts disabled: ");

                    //hide the rest of the UI
                    showOrHideUISettings(View.INVISIBLE);
                    addSettings.setVisibility(View.VISIBLE);

                    SharedPreferencesMethods.setTextsEnabled(false);


                    //stop the background service
                    stopBatteryService();
                }
            }
        });
    }

    private void setBehaviorOfAutoContactsVsSetContacts() {

        //set default settings based on shared preferences
        Boolean autoContactsPreference = SharedPreferencesMethods.getAutoContacts();
        // The saved mode is checked before the change listener is attached, so this initial check
        // does not write the preference back.
        if(autoContactsPreference) {
            radioButtons.check(R.id.autocontacts);
        } else {
            radioButtons.check(R.id.setcontacts);
        }

        radioButtons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Stores the mode when the checked button changes; the click listeners below store it
            // too, and the set contacts click also opens the picker.
            if (checkedId == R.id.autocontacts) {
                SharedPreferencesMethods.setAutoContacts(true);

            } else if (checkedId == R.id.setcontacts) {
                SharedPreferencesMethods.setAutoContacts(false);
                // The click listener below opens the contact picker, so a click opens it once.
            }
            }
        });
        RadioButton setContacts = radioButtons.findViewById(R.id.setcontacts);
        setContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on every click, even when this button is already checked, so the contact
                // list can be reopened without switching modes.
                SharedPreferencesMethods.setAutoContacts(false);
                startContactPicker();
            }
        });

        RadioButton autoContacts = radioButtons.findViewById(R.id.autocontacts);
        autoContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesMethods.setAutoContacts(true);
            }
        });
    }

    private void startContactPicker() {
        // Opens the app's own ContactPicker screen, not the system picker; that screen launches
        // the system picker itself.
        Intent i = new Intent(getApplicationContext(), ContactPicker.class);
        startActivity(i);
    }

    private void showAutoContactsDialogFragment() {
        // Marks auto contacts mode as chosen, then shows a RecentContactsDialogFragment through
        // the framework fragment manager under a fixed tag.
        SharedPreferencesMethods.setAutoContacts(true);
        //创建类的对像。调用show方法
        DialogFragment newFragment = new RecentContactsDialogFragment();
        newFragment.show(getFragmentManager(), "blah");
    }


    private void setUIDefaults() {
        String savedMessage = SharedPreferencesMethods.getMessage();
        editMessage.setText(savedMessage);
        seekBarNumber.setText(String.valueOf(SharedPreferencesMethods.getLowerBound()) + "%");
        // The stored lower bound is applied without the 5% clamp; it already passed that clamp
        // when the seek bar set it, and its default is 5.
        sendSeek.setProgress(SharedPreferencesMethods.getLowerBound());

        //show UI for texts enabled/disabled
        boolean currentPreference = SharedPreferencesMethods.getTextsEnabled();
        textsEnabled.setChecked(currentPreference);
        // Mirrors the two branches of the switch listener, without starting or stopping the
        // service.
        if (currentPreference) {
            showSettings();
        } else {
            hideSettings();
        }
    }

    private void hideSettings() {
        textsEnabled.setText("Texts Disabled: ");
        addSettings.setVisibility(View.VISIBLE);
        showOrHideUISettings(View.INVISIBLE);


    }

    private void showSettings() {
        textsEnabled.setText("Texts Enabled: ");
        addSettings.setVisibility(View.INVISIBLE);
        showOrHideUISettings(View.VISIBLE);
    }

    private void instantiateUIElements() {
        textsEnabled = findViewById(R.id.textsEnabled);
        message = findViewById(R.id.messageTextView);
        editMessage = findViewById(R.id.messageEditText);
        radioButtons = findViewById(R.id.radiogroup);
        sendAt = findViewById(R.id.sendAt);
        sendSeek = findViewById(R.id.sendAtSeekBar);
        saveBtn = findViewById(R.id.savebtn);
        addSettings = findViewById(R.id.addsettings);
        seekBarNumber = findViewById(R.id.seekbarNumber);
        divider1 = findViewById(R.id.line1);
        divider2 = findViewById(R.id.line2);
        divider3 = findViewById(R.id.line3);
        to = findViewById(R.id.toTextView);
    }

    /////////////////////////////////////////////////////////////////////////
    ////////Methods//////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////


    public void startBatteryService() {
        Intent battery = new Intent(getApplicationContext(), BackgroundService.class);
        startService(battery);
    }

    public void stopBatteryService() {
        Intent battery = new Intent(getApplicationContext(), BackgroundService.class);
        stopService(battery);
    }

    /**
     * Returns date1 minus date2 in the given unit, truncated toward zero by TimeUnit.convert. For
     * example, 90,000 ms in MINUTES gives 1, and a later date2 gives a negative result.
     */
    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        long diffInMillies = date1.getTime() - date2.getTime();
        return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
    }

    /**
     * Sets one visibility on every settings view except the switch and addSettings, which callers
     * set separately.
     */
    public void showOrHideUISettings(int visibility) {
        message.setVisibility(visibility);
        editMessage.setVisibility(visibility);
        radioButtons.setVisibility(visibility);

        sendAt.setVisibility(visibility);
        sendSeek.setVisibility(visibility);
        seekBarNumber.setVisibility(visibility);
        saveBtn.setVisibility(visibility);

        divider1.setVisibility(visibility);
        divider2.setVisibility(visibility);
        divider3.setVisibility(visibility);
        to.setVisibility(visibility);
    }
}
