package nl.selraria.stopwatch;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Single-choice dialog of named colours. The chosen colour, parsed from its entryValues string such
 * as "#388E3C", is passed to the change listener and stored as an int.
 */
public class ColorPreference extends Preference {

    public CharSequence[] entries;
    public CharSequence[] entryValues;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the IconListPreference styleable: index 1 for the labels, 2 for the colours.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.IconListPreference, 0, 0);
        try {
            entries = a.getTextArray(1);
            entryValues = a.getTextArray(2);
        } finally {
            a.recycle();
        }
    }

    @Override
    public void onClick() {
        MaterialAlertDialogBuilder adb = new MaterialAlertDialogBuilder(getContext());
        adb.setNegativeButton(R.string.cancel, null);

        int savedChoice = -1;
        for (int i = 0; i < entryValues.length; i++) {
            if (Color.parseColor(entryValues[i].toString()) == getPersistedInt(0)) {
                savedChoice = i;
            }
        }

        adb.setSingleChoiceItems(entries, savedChoice, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                int color = Color.parseColor(entryValues[which].toString());
                if (callChangeListener(color)) {
                    persistInt(color);
                }
            }
        });
        adb.setTitle(getTitle());
        adb.show();
    }
}
