/*
 * Preference that opens a Material single-choice dialog over styled entries and stores the chosen
 * entry value as a string in the default shared preferences. The constructor reads the entry
 * arrays and the default from styled attributes. It then installs a click listener that opens the
 * dialog. The dialog preselects the stored value, read as a one-based number. A pick saves the
 * value, notifies change listeners, then closes the dialog.
 */
package nl.selraria.stopwatch;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class MaterialListPreference extends Preference {

    public CharSequence[] entries;
    public CharSequence[] entryValues;
    public String value;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public MaterialListPreference(Context context, AttributeSet attrs){
        super(context,attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.IconListPreference, 0,0);
        try{
            entries = a.getTextArray(2);
            entryValues = a.getTextArray(3);
            // The styled default is used as the fallback whenever nothing is stored yet under this
            // preference's key.
            value = a.getString(0);

        } finally {
            a.recycle();
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();

        // capture the preference tap
        setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showDialog(preference);
                return true;
            }
        });
    }

    /**
     * The stored or default string must parse as an integer, or parseInt throws. For example, a
     * stored "2" preselects index 1, the second entry, while "0" gives -1, which leaves no item
     * checked.
     */
    public final void showDialog(Preference pref) {
        MaterialAlertDialogBuilder adb = new MaterialAlertDialogBuilder(getContext());
        // add a cancel button
        adb.setNegativeButton(R.string.cancel, null);

        // default choice is the saved value minus 1 for 0 based indexing
        int savedChoice = Integer.parseInt(prefs.getString(pref.getKey(), value)) - 1;

        // create the radio button list
        adb.setSingleChoiceItems(entries, savedChoice, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index which is used for both arrays, so entries and entryValues must line up
                // position by position.
                prefsEditor.putString(MaterialListPreference.this.getKey(), (String) entryValues[which]);
                // apply queues the write in the background, and callChangeListener's result is not
                // used here, so the stored value stays whichever way the listener answers.
                prefsEditor.apply();

                callChangeListener(entryValues[which]);
                dialog.dismiss();
            }
        });
        adb.setTitle(getTitle());
        adb.show();
    }

}
