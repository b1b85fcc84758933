/*
 * Dismisses the dialog on any button click and ignores which button it was.
 */
package nl.selraria.stopwatch;

import android.content.DialogInterface;

public class DismissOnClickListener implements DialogInterface.OnClickListener {

    public DismissOnClickListener(Stopwatch stopwatch) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
