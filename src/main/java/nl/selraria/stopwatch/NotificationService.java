/*
 * Runs a foreground service that shows one ongoing notification per running stopwatch, each with
 * pause, lap and reset buttons. A NOTIFICATION intent carries start times, titles and stored-list
 * indices; buildNotifications turns these into builders, and a ticker thread rewrites each
 * notification's elapsed text once per second. Button presses come back through onStartCommand,
 * which loads the serialized stopwatch list from the cache file, changes the chosen stopwatch,
 * saves the list and rebroadcasts the action with the notification position. Notification position
 * i uses notification id i + 1 and PendingIntent request code i.
 */
package nl.selraria.stopwatch;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import app.overview.Lap;
import app.overview.TimerState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NotificationService extends Service {
    public Vibrator vibrator;
    /**
     * Vibration length in milliseconds, used only below Android Q, where predefined vibration
     * effects are not available.
     */
    public static int mVibrationDuration = 200;
    public Thread ticker;
    public Runnable updater;
    /**
     * Set from the NOTIFICATION extras and set to true in onDestroy; the ticker loop runs until it
     * becomes true.
     */
    public Boolean destroying = false;
    /**
     * Start time in wall-clock milliseconds for each shown notification; position i here matches
     * mNames[i], builders[i] and entry i of mAlRunningStopwatches.
     */
    public long[] mLStart;
    public String[] mNames;
    /**
     * Maps a notification position to the index of that stopwatch in the list stored in the cache
     * file.
     */
    public ArrayList mAlRunningStopwatches;
    public NotificationManagerCompat notificationManager;
    /**
     * Kept between builds so updateNotification can change only the text instead of rebuilding
     * actions and intents.
     */
    public NotificationCompat.Builder[] builders;
    public BroadcastReceiver dismissReceiver;
    public final String zeroTime = "00:00";
    public final int refreshInterval = 1000;

    /**
     * Listens for the DISMISS broadcast that each notification sends when swiped away, and stops
     * the service when it arrives. The filter names only DISMISS and the receiver is not exported,
     * so only broadcasts from this app with that action reach it.
     */
    public final void registerDismissNotificationReceiver() {
        dismissReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Same handling as the NOTIFICATION case in onStartCommand.
                if (action.contentEquals("nl.selraria.stopwatch.NOTIFICATION")) {
                    Bundle b = intent.getExtras();
                    if (b != null) {
                        destroying = b.getBoolean("Destroying");
                        mLStart = b.getLongArray("mLStart");
                        mNames = b.getStringArray("mNames");
                        mAlRunningStopwatches = b.getIntegerArrayList("mAlRunningStopwatches");
                        buildNotifications();
                        startTicker();
                    }
                } else if (action.contentEquals("nl.selraria.stopwatch.DISMISS")) {
                    stopSelf();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("nl.selraria.stopwatch.DISMISS");
        ContextCompat.registerReceiver(this, dismissReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Starts a new update thread only when none is alive, so repeated NOTIFICATION intents do not
     * pile up threads; a running thread picks up new mLStart and builders through the shared
     * fields.
     */
    public final void startTicker() {
        if (ticker == null || !ticker.isAlive()) {
            this.updater = new Runnable() {
                @Override
                public void run() {

                    // Rebuilds before the first update so builders matches the current mLStart.
                    buildNotifications();

                    // destroying is checked once per refreshInterval, so the thread can outlive
                    // onDestroy by up to one second.
                    while (!destroying) {
                        try {
                            // Each pass recomputes elapsed time from the start times, so late
                            // ticks do not make the shown value drift.
                            for (int i = mLStart.length - 1; i >= 0; i--) {
                                String currentTimeString = formatElapsed(mLStart[i]);
                                updateNotification(currentTimeString, i);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            Thread.sleep(refreshInterval);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

            (ticker = new Thread(updater)).start();
        }
    }

    /**
     * Cancels every posted notification and builds a fresh one for each entry of mLStart; a null
     * mLStart leaves everything as it is. The loop runs from the last position down to 0, so
     * position 0 is posted last and becomes the foreground notification with id 1.
     */
    public void buildNotifications() {
        if (mLStart == null) {
            return;
        }
        notificationManager = NotificationManagerCompat.from(getApplicationContext());
        notificationManager.cancelAll();
        builders = new NotificationCompat.Builder[mLStart.length];
        for (int i = mLStart.length - 1; i >= 0; i--) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "nl.selraria.stopwatch.STOPWATCH");
            builder.setOngoing(true);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setSmallIcon(R.drawable.ic_notification_large);
            builder.setContentTitle(mNames[i]);
            // Tapping the notification opens the activity; the other three intents come back to
            // this service and are handled in onStartCommand.
            Intent mIntent = new Intent(this, Stopwatch.class);
            Intent mStartIntent = new Intent(this, NotificationService.class);
            mStartIntent.setAction("nl.selraria.stopwatch.START");
            Intent mLapIntent = new Intent(this, NotificationService.class);
            mLapIntent.setAction("nl.selraria.stopwatch.LAP");
            Intent mResetIntent = new Intent(this, NotificationService.class);
            mResetIntent.setAction("nl.selraria.stopwatch.RESET");
            // setPackage makes the broadcast explicit to this app, which lets it reach the
            // not-exported dismiss receiver.
            Intent mDismissIntent = new Intent("nl.selraria.stopwatch.DISMISS");
            mDismissIntent.setPackage(getPackageName());
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(formatElapsed(mLStart[i]));
            builder.setContentText(formatElapsed(mLStart[i]));
            // id is the notification position, not the stored-list index; handleIntentAction maps
            // it through mAlRunningStopwatches.
            mStartIntent.putExtra("id", i);
            mLapIntent.putExtra("id", i);
            mResetIntent.putExtra("id", i);
            mIntent.putExtra("id", i);

            PendingIntent pendingStartIntent, pendingLapIntent, pendingIntent, pendingResetIntent, pendingDismissIntent;
            // Using i as the request code keeps one PendingIntent per position. Intents that
            // differ only by extras would otherwise match, and FLAG_UPDATE_CURRENT would give
            // every button the last id. Android S and later require a mutability flag, hence
            // FLAG_IMMUTABLE there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingStartIntent = PendingIntent.getService(this, i, mStartIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                pendingLapIntent = PendingIntent.getService(this, i, mLapIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                pendingResetIntent = PendingIntent.getService(this, i, mResetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                pendingDismissIntent = PendingIntent.getBroadcast(this, i, mDismissIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                pendingIntent = PendingIntent.getActivity(this, i, mIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingStartIntent = PendingIntent.getService(this, i, mStartIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                pendingLapIntent = PendingIntent.getService(this, i, mLapIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                pendingResetIntent = PendingIntent.getService(this, i, mResetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                pendingDismissIntent = PendingIntent.getBroadcast(this, i, mDismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                pendingIntent = PendingIntent.getActivity(this, i, mIntent, PendingIntent.FLAG_IMMUTABLE);
            }


            builder.addAction(2131230898, getString(R.string.stopwatch_pause), pendingStartIntent);
            builder.addAction(2131230894, getString(R.string.stopwatch_lap), pendingLapIntent).addAction(2131230895, getString(R.string.stopwatch_reset), pendingResetIntent);
            builder.setDeleteIntent(pendingDismissIntent);
            builder.setStyle(bigTextStyle);
            builder.setContentIntent(pendingIntent);
            builder.setOnlyAlertOnce(true);

            Notification notification = builder.build();
            // Stored before the permission check, so builders is filled even when nothing is
            // posted.
            builders[i] = builder;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                // Ids start at 1 because startForeground does not accept id 0; the foreground
                // notification is the same one posted for position 0.
                notificationManager.notify(i + 1, notification);
                if (i == 0) {
                    startForeground(i + 1, notification);
                }
            }
        }
    }

    /**
     * Changes only the text of an existing builder and reposts it under the same id;
     * setOnlyAlertOnce keeps the repost silent. Position i must lie within builders, which
     * buildNotifications sizes to mLStart.
     */
    public final void updateNotification(String time, int i) {
        if (builders[i] == null) return;
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(time);
        builders[i].setContentText(time);
        builders[i].setStyle(style);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            notificationManager.notify(i + 1, builders[i].build());
        }
    }


    /**
     * Example: 3,725,000 ms elapsed gives 3725 s and 62 min, which is 60 or more, so the result is
     * "01:02:05". Exactly 60 minutes gives "01:00:00".
     */
    public final String formatElapsed(long start) {
        long now = System.currentTimeMillis();
        long elapsedMillis = (now - start);
        // Whole seconds are truncated, so 59,999 ms shows as 00:59.
        long elapsedSeconds = (long) (elapsedMillis / 1000.0);
        long elapsedMinutes = (long) (elapsedSeconds / 60.0);
        elapsedSeconds = elapsedSeconds % 60;
        if (elapsedMinutes >= 60) {
            long elapsedHours = (long) (elapsedMinutes / 60.0);
            elapsedMinutes = elapsedMinutes % 60;
            return String.format("%02d:%02d:%02d", elapsedHours, elapsedMinutes, elapsedSeconds);
        } else {
            return String.format("%02d:%02d", elapsedMinutes, elapsedSeconds);
        }
    }


    public NotificationService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Channels exist only from Android O. The id matches the one each builder uses, and low
        // importance posts without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("nl.selraria.stopwatch.STOPWATCH", getResources().getString(R.string.channel_name), NotificationManager.IMPORTANCE_LOW);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        registerDismissNotificationReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the ticker loop at its next check.
        destroying = true;
        unregisterReceiver(dismissReceiver);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        // Removes the service from the foreground; true also cancels its notification.
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Fetched on every start so that vibrator is set before handleIntentAction uses it.
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // A sticky restart delivers a null intent, which is ignored here until a new NOTIFICATION
        // intent arrives.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (intent.getAction()) {
                    case "nl.selraria.stopwatch.NOTIFICATION":
                        Bundle b = intent.getExtras();
                        if (b != null) {
                            destroying = b.getBoolean("Destroying");
                            mLStart = b.getLongArray("mLStart");
                            mNames = b.getStringArray("mNames");
                            mAlRunningStopwatches = b.getIntegerArrayList("mAlRunningStopwatches");
                            buildNotifications();
                            startTicker();
                        }
                        break;
                    case "nl.selraria.stopwatch.DISMISS":
                        stopSelf();
                        break;
                    case "nl.selraria.stopwatch.START":
                    case "nl.selraria.stopwatch.LAP":
                    case "nl.selraria.stopwatch.RESET":
                        handleIntentAction(intent);
                        break;
                    default:
                        break;
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }


    // Result: [0] fastest lap, [1] slowest lap, [2]/[3] laps marked before, [4] average time
    public final int[] computeLapStats(List<Lap> lapList) {
        // Indexes [2] and [3] stay 0 when no lap was marked.
        int[] highLowSum = new int[5];
        Long low = null;
        long sum = 0L;
        Long high = null;

        int i;
        for (i = 0; i < lapList.size(); ++i) {
            if (lapList.get(i) != null) {
                Lap lap = lapList.get(i);
                if (lap.isFastest()) {
                    highLowSum[2] = i;
                }
                if (lap.isSlowest()) {
                    highLowSum[3] = i;
                }
                // Flags are cleared on every lap here; the caller then sets them again on the new
                // fastest and slowest laps.
                lap.setSlowest(false);
                lap.setFastest(false);
                long lapMillis = parseTimeToMillis(lap.getLapTime());
                sum += lapMillis;
                // Strict comparison keeps the first of equal laps. For lap times 5500 and 4200 ms,
                // low moves to index 1 and high stays at index 0.
                if (low == null || lapMillis != low & lapMillis < low) {
                    low = lapMillis;
                    highLowSum[0] = i;
                }

                if (high == null || lapMillis != high & lapMillis > high) {
                    high = lapMillis;
                    highLowSum[1] = i;
                }
            }
        }

        // Divides by the list size, counting every entry; 5500 and 4200 ms give 9700 / 2 = 4850.
        highLowSum[4] = (int) sum / lapList.size();
        return highLowSum;
    }

    /**
     * Reads four fields as hours, minutes, seconds and hundredths, or otherwise three fields as
     * minutes, seconds and hundredths; the last field is multiplied by 10. Example: 01:02:03:45
     * gives 3,600,000 + 120,000 + 3,000 + 450 = 3,723,450 ms, and 02:03:45 gives 123,450 ms.
     */
    public final long parseTimeToMillis(String timeStr) {
        String[] array = timeStr.split(":");
        if (array.length == 4) {
            int hr = Integer.parseInt(array[0]);
            int min = Integer.parseInt(array[1]);
            int sec = Integer.parseInt(array[2]);
            int ms = Integer.parseInt(array[3]);
            return hr * 3600000 + min * 60000 + sec * 1000 + ms * 10;
        }
        int min = Integer.parseInt(array[0]);
        int sec = Integer.parseInt(array[1]);
        int ms = Integer.parseInt(array[2]);
        return min * 60000 + sec * 1000 + ms * 10;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is driven only by start intents.
        return null;
    }

    /**
     * Loads the stored stopwatch list, applies the button's action to the stopwatch at the mapped
     * index and saves the list. It then broadcasts the same action with the notification position
     * so other parts of the app can follow.
     */
    public final void handleIntentAction(Intent intent) {
        ArrayList<TimerState> mLStopwatches = readStopwatches();
        if (intent.hasExtra("id") && mLStopwatches != null && mAlRunningStopwatches != null) {
            int i = (int) mAlRunningStopwatches.get(intent.getIntExtra("id", 0));
            if (Objects.equals(intent.getAction(), "nl.selraria.stopwatch.START")) {
                TimerState stopwatch = mLStopwatches.get(i);
                // START toggles the stopwatch and drops it from the running list; the
                // notifications are then rebuilt from the remaining ones.
                stopwatch.toggle();
                mAlRunningStopwatches.remove(intent.getIntExtra("id", 0));

                if (notificationManager == null) {
                    notificationManager = NotificationManagerCompat.from(getApplicationContext());
                }

                notificationManager.cancelAll();
                // Must run before buildNotifications so the rebuilt notifications use the
                // shortened arrays.
                refreshStopwatchData(mLStopwatches);
                buildNotifications();
            } else if (Objects.equals(intent.getAction(), "nl.selraria.stopwatch.LAP")) {
                TimerState stopwatch = mLStopwatches.get(i);
                if (!stopwatch.recordLap()) {
                    // When recordLap returns false, nothing is saved or broadcast.
                    return;
                }
                int[] lapStats = computeLapStats(stopwatch.getLaps());
                // computeLapStats clears all marks first, so only the new fastest and slowest laps
                // stay marked.
                stopwatch.getLaps().get(lapStats[0]).setFastest(true);
                stopwatch.getLaps().get(lapStats[1]).setSlowest(true);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    vibrator.vibrate(mVibrationDuration);
                } else {
                    vibrator.vibrate((VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK)));
                }
                Toast.makeText(getApplicationContext(), getString(R.string.notification_lap), Toast.LENGTH_SHORT).show();
            } else if (Objects.equals(intent.getAction(), "nl.selraria.stopwatch.RESET")) {
                TimerState stopwatch = mLStopwatches.get(i);
                stopwatch.reset();
                // Keeps the shown time in step with the new start time; the ticker reads mLStart
                // on its next pass.
                this.mLStart[intent.getIntExtra("id", 0)] = stopwatch.startTime;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    vibrator.vibrate(mVibrationDuration);
                } else {
                    vibrator.vibrate((VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK)));
                }
                Toast.makeText(getApplicationContext(), getString(R.string.notification_reset), Toast.LENGTH_SHORT).show();
            }

            writeStopwatches(mLStopwatches);
        }
        Intent broadCastIntent = new Intent(intent.getAction());
        broadCastIntent.putExtra("id", intent.getIntExtra("id", 0));
        sendBroadcast(broadCastIntent);
        // refreshStopwatchData sets mLStart to null after the last shown stopwatch is paused,
        // which ends the service here.
        if (this.mLStart == null) {
            stopSelf();
        }
    }

    /**
     * Rebuilds mLStart and mNames from the stored stopwatches listed in mAlRunningStopwatches.
     * When only one entry was shown, mLStart becomes null instead, so buildNotifications posts
     * nothing.
     */
    public final void refreshStopwatchData(ArrayList mLStopwatches) {
        if (mLStart.length == 1) {
            mLStart = null;
            return;
        }
        mLStart = new long[mAlRunningStopwatches.size()];
        mNames = new String[mAlRunningStopwatches.size()];
        for (int j = 0; j < mAlRunningStopwatches.size(); j++) {
            mLStart[j] = ((TimerState) mLStopwatches.get((int) mAlRunningStopwatches.get(j))).startTime;
            mNames[j] = ((TimerState) mLStopwatches.get((int) mAlRunningStopwatches.get(j))).getTitle(this);
        }
    }

    /**
     * Returns the list deserialized from stopwatchFile in the cache directory, or a new empty list
     * when the file is missing or cannot be read.
     */
    public final ArrayList readStopwatches() {
        File file = new File(getCacheDir(), "stopwatchFile");
        if (!file.exists()) {
            return new ArrayList();
        }
        try (
                FileInputStream fis = new FileInputStream(file);
                ObjectInputStream ois = new ObjectInputStream(fis)) {
            return (ArrayList<TimerState>) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<TimerState>();
        }
    }

    /**
     * Overwrites stopwatchFile with the serialized list and returns false if writing fails.
     */
    public final boolean writeStopwatches(ArrayList mLStopwatches) {
        File file = new File(getCacheDir(), "stopwatchFile");
        try (FileOutputStream fos = new FileOutputStream(file);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(mLStopwatches);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
