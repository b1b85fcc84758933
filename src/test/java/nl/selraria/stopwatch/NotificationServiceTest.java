/*
 * Drives NotificationService under Robolectric. It starts the service with the intent the activity
 * sends, reads the notifications it posts, and feeds their action intents back into onStartCommand
 * as the system would. The service keeps a ticker thread, so each start and press waits until that
 * thread sleeps before anything is checked. The tests cover a pause that reaches the app, lap and
 * reset changing the saved stopwatch, pausing one of two running stopwatches, and dismissal
 * stopping the service. setUp grants the notification permission and commits the tutorial2
 * preference; tearDown destroys whatever service a test started.
 */
package nl.selraria.stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;

import app.overview.TimerState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The ongoing notification of NotificationService and its pause, lap and reset actions.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private Application app;
    private ShadowNotificationManager notifications;
    /**
     * Set by start so tearDown can destroy the service of each test. It stays null in a test that
     * never starts one.
     */
    private ServiceController<NotificationService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The preference is committed synchronously, so it is in place before the activity or
        // service reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("tutorial2", true).commit();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    /** Starts the service with the intent and waits until its ticker has posted and sleeps. */
    private NotificationService start(Intent intent) throws InterruptedException {
        // Creates the service and delivers the intent with flags 0 and start id 1. Presses later
        // use start id 2.
        service = Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
        awaitTicker();
        return service.get();
    }

    private void awaitTicker() throws InterruptedException {
        // Polls every 10 ms for at most 500 tries, about five seconds, until the ticker is in
        // TIMED_WAITING, that is, has posted and is sleeping. If it never gets there, the loop
        // simply ends and the assertions run anyway.
        for (int i = 0; i < 500 && service.get().ticker.getState() != Thread.State.TIMED_WAITING; i++) {
            Thread.sleep(10);
        }
    }

    /** Presses the notification button at this position, as the system would start the service. */
    private void press(int notificationId, int button) throws InterruptedException {
        Notification notification = notifications.getNotification(notificationId);
        // The intent saved in the action's PendingIntent is what a tap would deliver. Passing it
        // to onStartCommand imitates pressing that button.
        Intent intent = shadowOf(notification.actions[button].actionIntent).getSavedIntent();
        service.get().onStartCommand(intent, 0, 2);
        awaitTicker();
    }

    /**
     * Builds a state that has counted for elapsed ms by toggling it on and moving its start back
     * by that amount.
     */
    private static TimerState counting(long id, long elapsed) {
        TimerState state = new TimerState(RuntimeEnvironment.getApplication(), id);
        state.toggle();
        state.startTime -= elapsed;
        return state;
    }

    /** The intent Stopwatch.updateNotification sends for the stopwatches at these indices. */
    private Intent notify(ArrayList<TimerState> stopwatches, Integer... running) {
        // Parallel arrays: starts[i] and names[i] belong to the stopwatch at list index
        // running[i], and the same indices go in mAlRunningStopwatches. With running 0 and 2,
        // entry 0 describes list index 0 and entry 1 describes list index 2.
        long[] starts = new long[running.length];
        String[] names = new String[running.length];
        for (int i = 0; i < running.length; i++) {
            starts[i] = stopwatches.get(running[i]).startTime;
            names[i] = stopwatches.get(running[i]).getTitle(app);
        }
        Bundle data = new Bundle();
        data.putLongArray("mLStart", starts);
        data.putStringArray("mNames", names);
        data.putIntegerArrayList("mAlRunningStopwatches", new ArrayList<>(Arrays.asList(running)));
        return new Intent(app, NotificationService.class).setAction("nl.selraria.stopwatch.NOTIFICATION").putExtras(data);
    }

    private ArrayList<TimerState> saved() {
        // Reads what the service has stored, so each assertion sees the stopwatches after the last
        // press.
        return service.get().readStopwatches();
    }

    @Test
    public void runningStopwatchGetsAnOngoingNotificationWhosePauseStopsItInTheApp() throws Exception {
        Stopwatch activity = Robolectric.buildActivity(Stopwatch.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.startStopwatch(activity.stopwatchIds.get(0));
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals("nl.selraria.stopwatch.NOTIFICATION", sent.getAction());

        // A real start passes the extras through a Parcel, so the service gets its own list.
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        NotificationService running = start(Intent.CREATOR.createFromParcel(parcel));
        // Notification ids count the running stopwatches from 1: the first running one is 1, and
        // in the two-stopwatch test the second running one is 2.
        Notification notification = notifications.getNotification(1);
        assertEquals(activity.getString(R.string.title_Stopwatch), notification.extras.getString(Notification.EXTRA_TITLE));
        // A stopwatch just started shows "00:00". One that has run for 65000 ms shows "01:05", as
        // minutes and seconds.
        assertEquals("00:00", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.drawable.ic_stop, notification.actions[0].getIcon().getResId());
        assertEquals(R.drawable.ic_lap, notification.actions[1].getIcon().getResId());
        assertEquals(R.drawable.ic_reset, notification.actions[2].getIcon().getResId());
        assertEquals(activity.getString(R.string.stopwatch_pause), notification.actions[0].title.toString());

        // Action 0 of notification 1 is the pause button checked just above.
        press(1, 0);

        // The saved stopwatch now has paused false, and with no stopwatch left running the service
        // has stopped itself.
        assertFalse(saved().get(0).paused);
        assertTrue(shadowOf(running).isStoppedBySelf());
        // The app learns of the pause asynchronously. The loop idles the main looper every 10 ms,
        // for about five seconds at most, until runningIndices is empty.
        for (int i = 0; i < 500 && activity.runningIndices.size() > 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(activity.getStopwatches().get(0).paused);
        assertEquals(0, activity.runningIndices.size());
    }

    @Test
    public void lapAndResetButtonsChangeTheSavedStopwatch() throws Exception {
        ArrayList<TimerState> stopwatches = new ArrayList<>(List.of(counting(7, 65000)));
        NotificationService running = start(notify(stopwatches, 0));
        // Writing the list makes it the stored state that the lap and reset buttons then change.
        running.writeStopwatches(stopwatches);
        assertEquals("01:05", notifications.getNotification(1).extras.getString(Notification.EXTRA_TEXT));

        press(1, 1);
        TimerState stopwatch = saved().get(0);
        assertEquals(1, stopwatch.getLaps().size());
        // The lap's total begins with 01:05, the faked 65 s; the real milliseconds since then come
        // after it.
        assertTrue(stopwatch.getLaps().get(0).getTotalTime().startsWith("01:05"));
        assertEquals(app.getString(R.string.notification_lap), ShadowToast.getTextOfLatestToast());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals("nl.selraria.stopwatch.LAP", broadcasts.get(broadcasts.size() - 1).getAction());

        press(1, 2);
        stopwatch = saved().get(0);
        assertEquals(0, stopwatch.getLaps().size());
        assertTrue(stopwatch.getElapsed() < 1000);
        // After reset, the service's start for entry 0 equals the stopwatch's new startTime, and
        // the service keeps running.
        assertEquals(stopwatch.startTime.longValue(), running.mLStart[0]);
        assertEquals(app.getString(R.string.notification_reset), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(running).isStoppedBySelf());
    }

    @Test
    public void pausingOneOfTwoKeepsTheOtherNotification() throws Exception {
        TimerState first = counting(1, 5000);
        first.setTitle("First");
        TimerState stopped = new TimerState(app, 2);
        TimerState third = counting(3, 9000);
        third.setTitle("Third");
        ArrayList<TimerState> stopwatches = new ArrayList<>(List.of(first, stopped, third));
        // Stopwatches 0 and 2 count and 1 stays stopped. Notification 2 therefore belongs to the
        // second running one, "Third".
        NotificationService running = start(notify(stopwatches, 0, 2));
        running.writeStopwatches(stopwatches);
        assertEquals("Third", notifications.getNotification(2).extras.getString(Notification.EXTRA_TITLE));

        press(2, 0);

        // After pausing Third, the first stopwatch still has paused true and the third has paused
        // false. Notification 2 is gone, notification 1 stays and the service keeps running.
        assertTrue(saved().get(0).paused);
        assertFalse(saved().get(2).paused);
        assertNull(notifications.getNotification(2));
        assertEquals("First", notifications.getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        assertFalse(shadowOf(running).isStoppedBySelf());
    }

    @Test
    public void dismissingTheNotificationStopsTheService() throws Exception {
        ArrayList<TimerState> stopwatches = new ArrayList<>(List.of(counting(7, 0)));
        NotificationService running = start(notify(stopwatches, 0));

        // Broadcasting the notification's delete intent imitates swiping it away. Idling delivers
        // it to the service's receiver.
        app.sendBroadcast(shadowOf(notifications.getNotification(1).deleteIntent).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(running).isStoppedBySelf());
    }
}
