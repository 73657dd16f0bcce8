/*
 * Static accessors over one SharedPreferences file, reached through
 * MainActivity.sharedPreferences, which must be assigned before any call. Each setter opens an
 * editor and applies it, so the in-memory value changes at once while the disk write happens in
 * the background. Getters supply defaults for keys never written: a 5% threshold, a 50% reset
 * level, false flags, a built-in message and empty sets.
 */
package belrovia.lowbatterynotifier;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class SharedPreferencesMethods {
    /**
     * Send threshold in percent, used until the seek bar stores one.
     */
    public static final int DEFAULT_SEND_AT = 5;
    public static final int DEFAULT_RESET_AT = 50;


    public static String getMessage() {
        return MainActivity.sharedPreferences.getString("message", "My phone is low on battery. I may be unreachable soon.");
    }


    public static void setMessage(String message) {
        SharedPreferences.Editor editor = MainActivity.sharedPreferences.edit();
        editor.putString("message", message);
        editor.apply();
    }


    public static void setLowerBound(int lb) {
        SharedPreferences.Editor editor = MainActivity.sharedPreferences.edit();
        editor.putInt("lowerbound", lb);
        editor.apply();
    }

    public static void setUpperBound(int ub) {
        SharedPreferences.Editor editor = MainActivity.sharedPreferences.edit();
        editor.putInt("upperbound", ub);
        editor.apply();
    }

    public static int getLowerBound() {
        return MainActivity.sharedPreferences.getInt("lowerbound", DEFAULT_SEND_AT); //default 5%
    }

    public static int getUpperBound() {
        return MainActivity.sharedPreferences.getInt("upperbound", DEFAULT_RESET_AT); //default 50%
    }

    /**
     * Returns a boxed Boolean; the key records whether the current low-battery cycle has already
     * texted.
     */
    public static Boolean getTextSent() {
        return MainActivity.sharedPreferences.getBoolean("textSent", false);
    }


    public static void setTextSent(boolean textSent) {
        SharedPreferences.Editor editor = MainActivity.sharedPreferences.edit();
        editor.putBoolean("textSent", textSent);
        editor.apply();
    }

    public static void setTextsEnabled(boolean textsEnabled) {
        SharedPreferences.Editor editor = MainActivity.sharedPreferences.edit();
        editor.putBoolean("textsEnabled", textsEnabled);
        editor.apply();
    }

    public static boolean getTextsEnabled() {
        return MainActivity.sharedPreferences.getBoolean("textsEnabled", false);
    }

    public static void setAutoContacts(boolean autoContacts) {
        SharedPreferences.Editor editor = MainActivity.sharedPreferences.edit();
        editor.putBoolean("autoContacts", autoContacts);
        editor.apply();
    }

    /**
     * False means the manual list from ContactPicker; true means recent SMS contacts.
     */
    public static boolean getAutoContacts() {
        return MainActivity.sharedPreferences.getBoolean("autoContacts", false);
    }


    public static Set<String> getPhoneNumbers() {
        // The default is a new empty set on each call, so a caller gets a usable set even before
        // any contact is saved.
        return MainActivity.sharedPreferences.getStringSet("phoneNumbers", new HashSet<String>());
    }

    public static Set<String> getNames() {
        return MainActivity.sharedPreferences.getStringSet("names", new HashSet<String>());
    }

    /**
     * Stores the given set as the complete name list; ContactPicker passes the old set plus one
     * new name.
     */
    public static void setNames(Set<String> names) {
        SharedPreferences.Editor editor = MainActivity.sharedPreferences.edit();
        editor.remove("names");
        editor.apply();
        editor.putStringSet("names", names);
        editor.apply();
    }

    public static void setPhoneNumbers(Set<String> phoneNums) {
        SharedPreferences.Editor editor = MainActivity.sharedPreferences.edit();
        editor.remove("phoneNumbers");
        editor.apply();
        editor.putStringSet("phoneNumbers", phoneNums);
        editor.apply();
    }
}
