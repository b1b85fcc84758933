/*
 * Dialog button listener that opens the watch app's store page on a connected wearable, then
 * dismisses the dialog and shows a toast saying the page was sent to the watch.
 */
package nl.selraria.stopwatch;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.wear.remote.interactions.RemoteActivityHelper;

import java.util.concurrent.Executors;

public class OpenWearAppListener implements DialogInterface.OnClickListener {
    private final Stopwatch stopwatch;

    public OpenWearAppListener(Stopwatch stopwatch) {
        this.stopwatch = stopwatch;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Each click creates a new single-thread executor to run the remote start.
        RemoteActivityHelper helper =
                new RemoteActivityHelper(
                        stopwatch.getApplicationContext(),
                        Executors.newSingleThreadExecutor());

        // Nothing waits on the returned future, so the dialog closes and the toast appears right
        // away.
        helper.startRemoteActivity(
                new Intent(Intent.ACTION_VIEW)
                        .addCategory(Intent.CATEGORY_BROWSABLE)
                        .setData(Uri.parse(
                                "https://play.google.com/store/apps/details?id=nl.examplesoft.stopwatch&referrer=utm_source%3Dphone_app")));
        dialog.dismiss();
        Toast.makeText(
                stopwatch.getApplicationContext(),
                stopwatch.getString(R.string.sync_app_not_installed_sent_to_wear),
                Toast.LENGTH_SHORT).show();
    }
}
