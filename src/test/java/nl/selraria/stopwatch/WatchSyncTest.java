/*
 * Checks the phone side of syncing with a watch. The toolbar's sync menu item sends the first
 * stopwatch only when it is paused and has data; a watch without the app gets the store dialog;
 * and a data item from the watch comes back as a WEAR_UPDATE intent that adds a new stopwatch.
 * WatchNode.connect registers a watch by name, a reachable flag and an optional watch_app entry,
 * and the tests then read the intents and data items it received. Toasts and dialogs are read
 * through Robolectric shadows.
 */
package nl.selraria.stopwatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.overview.TimerState;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.WatchNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sync with a watch through the Wear stand-in: the toolbar's sync item, the store button of the
 * "app not installed" dialog, and a stopwatch received from the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchSyncTest {
    private ActivityController<Stopwatch> controller;
    private Stopwatch activity;

    @Before
    public void setUp() {
        // No watch is connected at this point; each test connects its own before it syncs.
        controller = Robolectric.buildActivity(Stopwatch.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void tearDown() {
        // Clears the static WatchNode setup, the connected watches and the API flag, so no test
        // sees another test's watch.
        WatchNode.reset();
    }

    @Test
    public void watchWithoutTheAppGetsTheStorePage() {
        // The watch is reachable but has no watch_app entry, unlike in the other tests, so sync
        // treats the app as missing and shows the dialog.
        WatchNode watch = WatchNode.connect("watch", true);

        sync();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button sends one ACTION_VIEW intent for the store page to the watch, closes
        // the dialog and shows the "sent to wear" toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertEquals(1, watch.intents.size());
        assertEquals(Intent.ACTION_VIEW, watch.intents.get(0).getAction());
        assertTrue(watch.intents.get(0).getDataString().startsWith("https://play.google.com/store/apps/details?id="));
        assertEquals(activity.getString(R.string.sync_app_not_installed_sent_to_wear), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pausedStopwatchIsSentWithItsLaps() {
        WatchNode watch = WatchNode.connect("watch", true, "watch_app");
        click(R.id.btnStart);
        TimerState timer = activity.getStopwatches().get(0);
        // Shifting startTime by 2000 ms and then 3000 ms makes two laps of about 2 s and 3 s; the
        // last start click pauses the stopwatch so that sync is allowed.
        timer.startTime -= 2000;
        click(R.id.btnLap);
        timer.startTime -= 3000;
        click(R.id.btnLap);
        click(R.id.btnStart);

        sync();

        // The single data item at /selraria/stopwatch carries Result as the elapsed milliseconds,
        // between 5000 and 6000, Number as 1, the lap count in mLaps, and the totals and lap times
        // as parallel string arrays.
        assertEquals(1, watch.dataItems.size());
        DataItem item = watch.dataItems.get(0);
        assertEquals("/selraria/stopwatch", item.getUri().getPath());
        DataMap map = DataMapItem.fromDataItem(item).getDataMap();
        assertEquals((long) timer.getElapsed(), map.getLong("Result"));
        assertTrue(map.getLong("Result") >= 5000 && map.getLong("Result") < 6000);
        assertEquals(1, map.getLong("Number"));
        assertEquals(2, map.getInt("mLaps"));
        assertArrayEquals(new String[]{timer.getLaps().get(0).getTotalTime(), timer.getLaps().get(1).getTotalTime()},
                map.getStringArray("Laps"));
        assertArrayEquals(new String[]{timer.getLaps().get(0).getLapTime(), timer.getLaps().get(1).getLapTime()},
                map.getStringArray("LapTime"));
        assertTrue(map.getStringArray("LapTime")[1].startsWith("00:03"));
        assertEquals(activity.getString(R.string.sync_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unusedOrRunningStopwatchIsNotSent() {
        WatchNode watch = WatchNode.connect("watch", true, "watch_app");

        // An unused stopwatch gets the no-data toast and a running one gets the pause toast; in
        // neither case does anything reach the watch.
        sync();
        assertEquals(activity.getString(R.string.sync_failed_no_data), ShadowToast.getTextOfLatestToast());

        click(R.id.btnStart);
        sync();
        assertEquals(activity.getString(R.string.sync_failed_pause), ShadowToast.getTextOfLatestToast());
        assertTrue(watch.dataItems.isEmpty());
    }

    @Test
    public void stopwatchFromTheWatchIsAddedWithItsLaps() throws Exception {
        WatchNode watch = WatchNode.connect("watch", true, "watch_app");
        click(R.id.btnStart);
        // The incoming map uses its own keys: LapsArray holds the lap totals, LapSelfTime holds
        // the single lap lengths, and Result is 90250 ms.
        PutDataMapRequest request = PutDataMapRequest.create("/examplesoft/stopwatch/wear");
        request.getDataMap().putLong("Result", 90250);
        request.getDataMap().putStringArray("LapsArray", new String[]{"00:40:00", "01:30:25"});
        request.getDataMap().putStringArray("LapSelfTime", new String[]{"00:40:00", "00:50:25"});
        request.getDataMap().putInt("mLaps", 2);

        // Putting the item makes the app start an activity with the WEAR_UPDATE action; the test
        // hands that intent back through newIntent to act as its delivery.
        watch.putDataItem(activity, request.asPutDataRequest());
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("nl.selraria.stopwatch.WEAR_UPDATE", started.getAction());
        controller.newIntent(started);
        idle();

        assertEquals(2, activity.getStopwatches().size());
        TimerState timer = activity.getStopwatches().get(1);
        // After 20 ms the new stopwatch reads exactly 90250 ms, and its lastLapTime equals the
        // Result value it was sent.
        Thread.sleep(20);
        assertFalse(timer.paused);
        assertEquals(90250, (long) timer.getElapsed());
        assertEquals(2, timer.getLaps().size());
        assertEquals("01:30:25", timer.getLaps().get(1).getTotalTime());
        assertEquals("00:50:25", timer.getLaps().get(1).getLapTime());
        assertEquals(90250, timer.lastLapTime);
    }

    @Test
    public void unreachableWatchWithTheAppIsReported() {
        // Reachable is false here, so even though the watch has the app, sync shows the
        // not-available dialog and sends nothing.
        WatchNode watch = WatchNode.connect("watch", false, "watch_app");

        sync();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.sync_device_not_available_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(watch.dataItems.isEmpty());
    }

    @Test
    public void failedLookupShowsTheApiToast() {
        // With the API marked unavailable, the watch lookup fails and sync shows the API toast.
        WatchNode.setApiAvailable(false);

        sync();

        assertEquals(activity.getString(R.string.sync_fail_api), ShadowToast.getTextOfLatestToast());
    }

    private void sync() {
        // Syncs through the activity's options menu item, then idles so the resulting toast or
        // dialog is posted before the test reads it.
        shadowOf(activity).clickMenuItem(R.id.btnSync);
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
