/*
 * Dialog button listener that only dismisses the dialog, whichever button was pressed.
 */
package nl.selraria.stopwatch;

import android.content.DialogInterface;

public class DismissDialogListener implements DialogInterface.OnClickListener {

    public DismissDialogListener(Stopwatch stopwatch) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
