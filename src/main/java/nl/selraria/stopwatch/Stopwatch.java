/*
 * Runs a screen that holds several stopwatches as TimerState objects, kept in the same order as
 * stopwatchIds and shown as drawer rows from adapter position 2 onward. Above them sit an overview
 * row and a divider; below them sit add, saved, settings, help and about rows, plus an optional
 * debug row. Drawer clicks pass through onDrawerItemClick into navigateTo, which swaps fragments
 * in R.id.container and records selectedPosition; back-stack pops are mapped back to a drawer row
 * by syncSelectionWithBackStack. Start, lap and reset requests come from fragments, local
 * broadcasts and launch intents. Each one changes a TimerState and then refreshes the fragments,
 * runningIndices, the notification service, the wake lock and the serialized cache file. A
 * background thread posts tickRunnable once a second to redraw drawer time descriptions, and
 * LapComparisonTask ranks laps off the main thread.
 */
package nl.selraria.stopwatch;

import android.Manifest;
import android.animation.Animator;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.overview.DebugFragment;
import app.overview.HelpFragment;
import app.overview.Lap;
import app.overview.OverviewFragment;
import app.overview.SettingsFragment;
import app.overview.TimerState;
import app.overview.WearTextFormatter;

import com.mikepenz.materialdrawer.widget.MiniDrawerSliderView;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.crossfader.Crossfader;
import com.mikepenz.materialdrawer.holder.ImageHolder;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.interfaces.ICrossfader;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView;
import com.mikepenz.materialize.util.UIUtils;

import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.content.pm.ShortcutInfoCompat;

import com.google.android.material.color.DynamicColors;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import androidx.core.view.ViewCompat;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

public class Stopwatch extends AppCompatActivity {

    /**
     * Set in onDestroy when notifications are enabled, and sent to NotificationService as the
     * "Destroying" extra on the next updateNotification call.
     */
    public boolean destroying;
    /**
     * Registered in registerStopwatchReceiver and unregistered in onDestroy.
     */
    public BroadcastReceiver stopwatchReceiver;
    /**
     * Supplies the looper that delivers stopwatchReceiver callbacks, so those callbacks run off
     * the main thread; onDestroy quits it.
     */
    public HandlerThread handlerThread;
    /**
     * Runs on the main thread, posted by the tick thread from startTicker. For each running index
     * it writes the formatted time into the cached drawer description view. When the cached slot
     * is empty, it looks the row up at adapter position index + 2. A row that is not laid out
     * makes that lookup throw; the exception is printed and the slot stays empty until the attach
     * listener fills it.
     */
    public Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (runningIndices.size() > 0) {
                for (int i : runningIndices) {
                    // The length check keeps i inside the cache array, which only grows in the
                    // attach listener and in restoreRemovedStopwatch.
                    if (descriptionViews != null && descriptionViews.length > i && descriptionViews[i] != null) {
                        descriptionViews[i].setText(stopwatches.get(i).formatDisplay(true));
                    } else if (descriptionViews != null && descriptionViews.length > i) {
                        try {
                            descriptionViews[i] = ((TextView) drawer.getRecyclerView().getLayoutManager().findViewByPosition(i + 2).findViewById(R.id.material_drawer_description));
                            if (descriptionViews[i] != null) {
                                descriptionViews[i].setText(stopwatches.get(i).formatDisplay(true));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };
    /**
     * Fallback for lastStartTime in the receiver when the first stopwatch has no nonzero
     * startTime.
     */
    public Long anchorTime;
    /**
     * Holds the last StringHolder given to a drawer row as its description.
     */
    public StringHolder timeText;
    public SharedPreferences prefs;
    public String notificationText;
    public Intent serviceIntent;
    public boolean showNotification;
    public boolean running;
    public CharSequence toolbarTitle;
    /**
     * Set to true by the INVALIDATE_INDEX broadcast.
     */
    public boolean indexInvalid;
    public FragmentManager fragmentManager;
    public ICrossfader crossFader;
    public MiniDrawerSliderView miniDrawer;
    /**
     * Holds the most recent lap ranking. It is cancelled before a new one starts, on reset and on
     * destroy, so only the latest result reaches onPostExecute.
     */
    public LapComparisonTask lapTask;
    public boolean tutorialDone;
    public int tutorialStep;
    /**
     * Stays index-aligned with stopwatchIds. The entry at index i is drawn at drawer position i +
     * 2, so every insert or remove must touch both lists at the same index.
     */
    public ArrayList<TimerState> stopwatches;
    public Thread tickThread;
    public ArrayList<Long> stopwatchIds;
    public boolean dirty;
    public ThemeResolver.ThemeSettings themeConfig;
    public ThemeResolver appSettings;
    /**
     * Holds indices into stopwatches whose paused flag is true. updateRunningList rebuilds it and
     * updateRunningState edits it in place. The tick loop, the notification extras, the wake-lock
     * checks and the "id" extras of broadcasts and intents all read it; an "id" of j means
     * runningIndices.get(j).
     */
    public ArrayList<Integer> runningIndices;
    /**
     * Caches drawer description views by list index (drawer position - 2). A slot is null while
     * its row is detached, and the ticker writes only to non-null slots.
     */
    public TextView[] descriptionViews;
    public TextView toolbarTextView;
    public EditText toolbarEditText;
    /**
     * Created non-reference-counted in onCreate, so one release frees it however many times
     * acquire ran.
     */
    public PowerManager.WakeLock wakeLock;
    public OnBackPressedCallback backCallback;
    /**
     * Stays false until a stopwatch page has been committed. The first stopwatch page is committed
     * without a back-stack entry so it forms the base layer; later pages are added to the back
     * stack.
     */
    public boolean hasBackStack;
    public boolean keepScreenOn;
    /**
     * Back-stack size seen by the last listener call. A smaller new count means an entry was
     * popped.
     */
    public int backStackCount;

    /**
     * Ranks the laps of one stopwatch. The result is an int[5]: [0] index of the fastest lap, [1]
     * index of the slowest, [2] and [3] the indices that carried the fastest and slowest flags
     * before this run, and [4] the average lap time in milliseconds. Callers subclass it to
     * receive the array in onPostExecute.
     */
    public abstract static class LapComparisonTask extends AsyncTask {

        /**
         * Running extremes in milliseconds. Both start null, so the first non-null lap sets both.
         */
        public Long fastestLap;
        public Long slowestLap;

        public LapComparisonTask() {
        }

        /**
         * Converts a lap string to milliseconds. Four colon-separated parts are read as
         * h:m:s:centiseconds, and anything else as m:s:centiseconds. For example, "01:02:03:45"
         * gives 3600000 + 120000 + 3000 + 450 = 3723450, and "02:03:45" gives 120000 + 3000 + 450
         * = 123450. Fewer than three parts or a non-numeric part throws.
         */
        public final long parseTime(String timeString) {
            long result = 0;
            String[] parts = timeString.split(":");
            if (parts.length == 4) {
                result += Integer.parseInt(parts[0]) * 3600000;
                result += Integer.parseInt(parts[1]) * 60000;
                result += Integer.parseInt(parts[2]) * 1000;
                result += Integer.parseInt(parts[3]) * 10;
            } else {
                result += Integer.parseInt(parts[0]) * 60000;
                result += Integer.parseInt(parts[1]) * 1000;
                result += Integer.parseInt(parts[2]) * 10;
            }
            return result;
        }

        @Override
        public Object doInBackground(Object[] params) {
            List laps = (List) params[0];
            int[] results = new int[5];
            long sum = 0;

            for (int i = 0; i < laps.size(); i++) {
                if (laps.get(i) != null) {
                    Lap lap = (Lap) laps.get(i);

                    if (lap.isFastest()) {
                        results[2] = i;
                    }
                    if (lap.isSlowest()) {
                        results[3] = i;
                    }

                    lap.setSlowest(false);
                    lap.setFastest(false);

                    long currentLapTime = parseTime(lap.getLapTime());

                    sum += currentLapTime;

                    // The comparisons are strict, so among equal times the earliest lap keeps the
                    // fastest and slowest index. For laps 5s, 3s, 3s, 7s, index 1 is fastest and
                    // index 3 is slowest.
                    if (fastestLap == null || (currentLapTime < fastestLap & currentLapTime != fastestLap)) {
                        fastestLap = currentLapTime;
                        results[0] = i;
                    }
                    if (slowestLap == null || (currentLapTime > slowestLap & currentLapTime != slowestLap)) {
                        slowestLap = currentLapTime;
                        results[1] = i;
                    }
                }
            }
            // For the laps 5s, 3s, 3s, 7s the sum is 18000 ms over 4 laps, which gives an average
            // of 4500.
            int avg = (int) sum / laps.size();
            results[4] = avg;
            return results;
        }
    }
    /**
     * Registered as a field initializer because registerForActivityResult must run before the
     * activity reaches STARTED. The result is passed to onNotificationPermissionResult.
     */
    public ActivityResultLauncher permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
        onNotificationPermissionResult(isGranted);
    });
    public boolean visible;
    public AppCompatActivity context = this;
    /**
     * Drawer adapter position of the page on screen. It starts at 2, the first stopwatch row. It
     * is cast to int wherever it indexes the adapter or the list, with the list index being
     * selectedPosition - 2.
     */
    public long selectedPosition;
    public Long lastStartTime;
    public Toast toast;
    public Snackbar snackbar;
    public MaterialDrawerSliderView drawer;
    /**
     * Blocks a second removeStopwatch until removeDrawerItem has finished the current one.
     */
    public boolean removing;
    /**
     * Incremented on every sync and sent as "Number", so two payloads differ even when the time
     * and laps are the same.
     */
    public int stopwatchNumber;
    public Dialog overlayDialog;
    /**
     * The last stopwatch removed, kept so the snackbar's undo action can put it back.
     */
    public TimerState removedStopwatch;

    public Stopwatch() {
        this.selectedPosition = 2;

        this.lastStartTime = 0L;
        this.indexInvalid = false;
        this.tutorialStep = 0;
        this.visible = false;
        this.removing = false;
        this.dirty = false;
    }

    /**
     * Inserts the debug row at stopwatches.size() + 5, just after the second divider and before
     * settings. That is the slot setupLayout uses and the one syncSelectionWithBackStack assumes.
     * Identifier 105 sends clicks to DebugFragment in navigateTo. Removing the row is done by
     * identifier, and a failure is only printed.
     */
    public void setDebugMenuVisible(boolean show) {
        if (show) {
            TypedValue v = new TypedValue();
            this.getTheme().resolveAttribute(R.attr.colorOnSurface, v, true);

            VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_action_settings, null);
            drawable.setTint(v.data);

            PrimaryDrawerItem debugItem = new PrimaryDrawerItem();
            debugItem.setName(new StringHolder("Debug Menu"));
            debugItem.setIcon(new ImageHolder(drawable));
            debugItem.setIdentifier(105L);
            drawer.getItemAdapter().add(stopwatches.size() + 5, debugItem);
        } else {
            try {
                drawer.getItemAdapter().removeByIdentifier(105L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Applies the flag to every stopwatch. Only those whose paused flag is false are redrawn at
     * once, by running the updateTask of their fragment, which is found under the same
     * "StopWatchFragment" + id tag that navigateTo uses.
     */
    public void setDisplayLap(boolean displayLap) {
        for (int i = 0; i < stopwatches.size(); i++) {
            stopwatches.get(i).setDisplayLap(displayLap);
            if (!stopwatches.get(i).paused) {
                StopwatchFragment f = (StopwatchFragment) fragmentManager.findFragmentByTag("StopWatchFragment" + stopwatchIds.get(i));
                if (f != null) {
                    f.updateTask.run();
                }
            }
        }
    }

    /**
     * Filter 0 is CapabilityClient.FILTER_ALL, so known but unreachable nodes also count.
     * onCapabilityResult uses the answer to choose which dialog to show.
     */
    public final void checkWatchCapability() {
        Wearable.getCapabilityClient(this).getCapability("watch_app", 0).addOnCompleteListener(task -> {
            onCapabilityResult(task);
        });
    }

    /**
     * Sends the selected stopwatch (list index selectedPosition - 2) to the data layer under
     * "/selraria/stopwatch". Sending happens only when its paused flag is false and startTime is
     * nonzero; otherwise a toast explains why nothing was sent. Any toast already showing is
     * cancelled first so messages do not queue.
     */
    public final void syncToWear() {

        TimerState timer = stopwatches.get((int) selectedPosition - 2);
        if (!timer.paused && timer.startTime != null && timer.startTime != 0) {
            final PutDataMapRequest p = PutDataMapRequest.create("/selraria/stopwatch");

            new Thread(new Runnable() {
                @Override
                public void run() {

                    long currentTime = System.currentTimeMillis();
                    // This reduces to runStart - startTime. With startTime 1000, runStart 6000 and
                    // now 9000, the result is 9000 - (1000 + 3000) = 5000. handleWearUpdate sets
                    // the same two fields so that this difference equals the received "mResult".
                    long stopwatchTime = currentTime - (timer.startTime + (currentTime - timer.runStart));


                    p.getDataMap().putLong("Result", stopwatchTime);


                    stopwatchNumber += 1;
                    p.getDataMap().putLong("Number", stopwatchNumber);

                    // "Laps" holds total times and "LapTime" holds per-lap durations, in matching
                    // order, with "mLaps" as their count.
                    if (timer != null && timer.getLaps().size() != 0) {
                        String[] formattedLaps = new String[timer.getLaps().size()];
                        String[] diffLaps = new String[timer.getLaps().size()];

                        for (int i = 0; i < timer.getLaps().size(); i++) {
                            formattedLaps[i] = timer.getLaps().get(i).getTotalTime();
                            diffLaps[i] = timer.getLaps().get(i).getLapTime();
                        }

                        try {
                            p.getDataMap().putStringArray("Laps", formattedLaps);
                            p.getDataMap().putStringArray("LapTime", diffLaps);
                            p.getDataMap().putInt("mLaps", timer.getLaps().size());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    final PutDataRequest putRequest = p.asPutDataRequest();

                    // The data-item put and the toast are posted to the UI thread.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Wearable.getDataClient(getApplicationContext()).putDataItem(putRequest);

                            if (toast != null) {
                                toast.cancel();
                            }
                            toast = Toast.makeText(getApplicationContext(), getString(R.string.sync_success), Toast.LENGTH_LONG);

                            toast.show();
                        }
                    });

                }
            }).run();

        } else if (timer.paused) {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(this, getString(R.string.sync_failed_pause), Toast.LENGTH_LONG);

            toast.show();
        } else {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(this, getString(R.string.sync_failed_no_data), Toast.LENGTH_LONG);

            toast.show();
        }
    }

    public int getInvalidPosition() {
        return -2;
    }

    /**
     * Recomputes the fastest and slowest lap for the given id and pushes the result to
     * its open page and to the overview row. The id must be in stopwatchIds, since an unknown id
     * gives index -1 and throws.
     */
    public void updateLapHighlights(long id) {
        final TimerState stopwatch = stopwatches.get(stopwatchIds.indexOf(id));

        // Cancelling an AsyncTask with cancel(true) stops its onPostExecute from running, so flags
        // from an older run cannot overwrite a newer one.
        if (lapTask != null) lapTask.cancel(true);

        if (stopwatch != null && stopwatch.getLaps().size() != 0) {
            (lapTask = new LapComparisonTask() {
                // Sets the new fastest and slowest flags, saves, passes the full result array to
                // the open stopwatch page, and rebinds the overview row when that row is visible.
                // For a single lap, results[0] and results[1] are both 0, so that lap carries both
                // flags.
                public void applyLapResult(int[] results) {
                    super.onPostExecute(results);
                    try {

                        stopwatch.getLaps().get(results[0]).setFastest(true);
                        stopwatch.getLaps().get(results[1]).setSlowest(true);
                        save();


                        StopwatchFragment fragment = null;
                        OverviewFragment overviewFragment = null;
                        try {
                            fragment = (StopwatchFragment) fragmentManager.findFragmentByTag("StopWatchFragment" + stopwatch.stopwatchId);
                            overviewFragment = (OverviewFragment) fragmentManager.findFragmentByTag("OverviewFragment");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (fragment != null) {
                            fragment.setColors(results);
                        }
                        if (overviewFragment != null && overviewFragment.isVisible()) {
                            overviewFragment.refreshItem(stopwatchIds.indexOf(stopwatch.stopwatchId));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                @Override
                public void onPostExecute(Object result) {
                    applyLapResult((int[]) result);
                }
            }).execute(new List[]{stopwatch.getLaps()});


        }
    }

    /**
     * Builds the share text by inserting at the front of the builder, so steps run in reverse
     * order of the output. With two laps where both flags are set, the text reads: a total line, a
     * blank line, a fastest line, a slowest line, a blank line, "#1" and "#2" rows, and a trailing
     * newline. Each row joins the lap number, total time and lap time with three tabs.
     */
    public String buildShareText() {
        TimerState stopwatch = stopwatches.get((int) selectedPosition - 2);

        StringBuilder sb = new StringBuilder();

        // Walking from the last lap down, with each row inserted at index 0, leaves the rows in
        // ascending order.
        for (int i = stopwatch.getLaps().size() - 1; i >= 0; i--) {
            sb.insert(0, "\n");
            sb.insert(0, "#" + (i + 1) + ":\t\t\t" + stopwatch.getLaps().get(i).getTotalTime() + "\t\t\t" + stopwatch.getLaps().get(i).getLapTime());
        }

        sb.insert(0, "\n");
        sb.insert(0, "\n");

        String fastestLap = "";
        String slowestLap = "";

        // Because of the else-if, a lap flagged both fastest and slowest counts only as fastest.
        // With one lap, slowestLap stays empty and the fastest/slowest block is left out.
        for (int i = 0; i < stopwatch.getLaps().size(); i++) {
            if (stopwatch.getLaps().get(i).isFastest()) {
                fastestLap = "#" + (i + 1) + ":\t\t\t" + stopwatch.getLaps().get(i).getTotalTime() + "\t\t\t" + stopwatch.getLaps().get(i).getLapTime();
            } else if (stopwatch.getLaps().get(i).isSlowest()) {
                slowestLap = "#" + (i + 1) + ":\t\t\t" + stopwatch.getLaps().get(i).getTotalTime() + "\t\t\t" + stopwatch.getLaps().get(i).getLapTime();
            }
        }
        if (!fastestLap.contentEquals("") & !slowestLap.contentEquals("")) {
            sb.insert(0, "\n" + this.getResources().getString(R.string.slowest) + " " + slowestLap);
            sb.insert(0, "\n" + this.getResources().getString(R.string.fastest) + " " + fastestLap);
        }

        sb.insert(0, "\n");
        String totalTime = TimerState.formatMillis(stopwatch.getElapsed());


        sb.insert(0, getString(R.string.LapsTotal) + " " + totalTime);

        return sb.toString();
    }

    /**
     * Prefers the parcelable list from a saved instance state and falls back to the cache file. It
     * then rebuilds stopwatchIds from the loaded objects, so ids always match list order. It runs
     * in onCreate before setupLayout, so the drawer does not exist yet; it needs wakeLock and
     * keepScreenOn to be set already, because updateRunningList uses them.
     */
    public final void restoreStopwatches(Bundle savedInstanceState) {

        if (savedInstanceState != null) {

            if ((stopwatches = savedInstanceState.getParcelableArrayList("Stopwatch")) == null)
                stopwatches = loadStopwatches();


            // The saved drawer position is restored so setupLayout reselects the same row after
            // recreation.
            selectedPosition = savedInstanceState.getLong("selected");
        } else {
            stopwatches = loadStopwatches();
        }

        stopwatchIds = new ArrayList<>();
        for (TimerState s : stopwatches) {
            stopwatchIds.add(s.stopwatchId);
        }

        if (stopwatches.size() == 0) {
            addDefaultStopwatch();
        }

        updateRunningList();

        if (runningIndices.size() > 0) {
            startTicker();
            updateNotification();
        }
    }

    /**
     * Returns null for an id that is not in the list. It first creates a default stopwatch when
     * the list is empty, so callers never see an empty list.
     */
    public TimerState getStopwatch(long id) {
        if (stopwatches.size() == 0) {
            addDefaultStopwatch();
        }

        int index = stopwatchIds.indexOf(id);
        if (index < 0) return null;

        return stopwatches.get(index);
    }

    public ArrayList<TimerState> getStopwatches() {
        return stopwatches;
    }

    public ThemeResolver.ThemeSettings getThemeSettings() {
        return themeConfig;
    }

    public void selectStopwatch(long id) {
        int i = stopwatchIds.indexOf(id);

        // Drawer rows for stopwatches sit two positions after their list index. Passing true fires
        // the click listener, which calls navigateTo.
        drawer.setSelectionAtPosition(i + 2, true);
        if (miniDrawer != null) {
            miniDrawer.setSelection(id);
        }
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Replaces stopwatchIds with a one-element list instead of appending. Every caller in this
     * class calls it only when stopwatches is empty, so both lists end with one entry each. The id
     * is a random long.
     */
    public final void addDefaultStopwatch() {
        stopwatchIds = new ArrayList<>();
        long l = new Random().nextLong();
        stopwatchIds.add(l);
        stopwatches.add(new TimerState(this, l));
    }

    /**
     * Undo for removeStopwatch. position is the drawer position the item had, so the stopwatch
     * goes back to list index position - 2 in both lists before its drawer item is re-inserted at
     * position.
     */
    public void restoreRemovedStopwatch(int position, boolean wasSelected) {
        // Both lists are re-inserted at the same index so they stay aligned for later indexOf
        // lookups.
        stopwatches.add(position - 2, removedStopwatch);

        stopwatchIds.add(position - 2, removedStopwatch.stopwatchId);

        VectorDrawableCompat icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_notification_vector, getTheme());

        TypedValue v = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorOnSurface, v, true);

        icon.setTint(v.data);

        PrimaryDrawerItem stopwatchItem = new PrimaryDrawerItem();
        stopwatchItem.setName(new StringHolder(removedStopwatch.getTitle(this)));
        stopwatchItem.setDescription(new StringHolder(removedStopwatch.formatDisplay(true)));
        stopwatchItem.setIcon(new ImageHolder(icon));
        stopwatchItem.setSelectable(true);
        stopwatchItem.setIdentifier(removedStopwatch.stopwatchId);

        // Grows the view cache by one and leaves a null gap at position - 2 for the restored row.
        // Example: position 3, [A, C, null] gives [A, null, C, null]; the gap is filled when the
        // row is attached.
        TextView[] descriptions = new TextView[(descriptionViews.length + 1)];

        for (int j = 0; j < descriptionViews.length; j++) {
            if (j < position - 2) {
                descriptions[j] = descriptionViews[j];
            } else {
                descriptions[j + 1] = descriptionViews[j];
            }
        }
        descriptionViews = descriptions;

        drawer.getItemAdapter().add(position, stopwatchItem);

        if (miniDrawer != null) {
            miniDrawer.setDrawer(drawer);
        }

        // runningIndices holds the indices of stopwatches with the paused flag set, and every
        // index after the inserted one has shifted. When the restored entry has that flag, the
        // list is rebuilt and the notification refreshed.
        if (removedStopwatch.paused) {
            updateRunningList();
            updateNotification();
        }

        // wasSelected: the removed stopwatch was the selected page. If so it is selected again;
        // otherwise only its overview row is rebound.
        if (wasSelected) {
            drawer.setSelectionAtPosition(position, true);

            if (miniDrawer != null) {
                miniDrawer.setSelection(removedStopwatch.stopwatchId);
            }
        } else {
            if (fragmentManager == null) fragmentManager = getFragmentManager();
            OverviewFragment overviewFragment = (OverviewFragment) fragmentManager.findFragmentByTag("OverviewFragment");

            if (overviewFragment != null) {
                overviewFragment.insertItem(position - 2);
            }
        }
        save();
    }

    /**
     * Pops one fragment when the back stack has entries. Otherwise it selects the first stopwatch
     * row with firing on, so navigateTo shows that page again.
     */
    public void navigateBack() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            if (miniDrawer != null)
                miniDrawer.setSelection(this.stopwatchIds.get(0));

            drawer.setSelectionAtPosition(2, true);
        }
    }

    /**
     * A failed query or no reachable node leads to checkWatchCapability, which queries all nodes
     * to choose between the install and the unreachable dialogs. Otherwise the selected stopwatch
     * is sent.
     */
    public final void onReachableCapability(Task task) {
        if (!task.isSuccessful() || ((CapabilityInfo) task.getResult()).getNodes().isEmpty()) {
            checkWatchCapability();
        } else {
            syncToWear();
        }
    }

    public final void onCapabilityFailure(Exception exception) {
        Toast.makeText(this, getString(R.string.sync_fail_api), Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the system app-details screen for this package. It is used by the dialog shown after
     * notifications were permanently denied.
     */
    public final void openAppSettings(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Static so it can be passed as a method reference to a dialog button.
     */
    public static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Reached only after the reachable-node check failed. When no node has the capability at all,
     * it offers the install dialog. When nodes exist, they are known but not reachable, so it
     * explains that the watch is unavailable. isFinishing guards against showing a dialog on a
     * closing activity.
     */
    public final void onCapabilityResult(Task task) {
        if (!task.isSuccessful() || ((CapabilityInfo) task.getResult()).getNodes().isEmpty()) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setMessage(getString(R.string.sync_app_not_installed_message))
                    .setTitle(getString(R.string.sync_app_not_installed_title));

            builder.setPositiveButton(getString(R.string.sync_app_not_installed_open_playstore), new OpenWearAppListener(this));

            builder.setNegativeButton(R.string.cancel, new DismissDialogListener(this));

            if (!isFinishing()) {
                builder.create().show();
            }

        } else {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);

            builder.setMessage(getString(R.string.sync_device_not_available_message))
                    .setTitle(getString(R.string.sync_device_not_available_title));


            builder.setPositiveButton(R.string.ok, new DismissOnClickListener(this));
            if (!isFinishing()) {
                builder.show();
            }

        }
    }

    /**
     * commit writes the preference synchronously before the notification refresh. On a grant, the
     * settings page switch is updated when that fragment exists. On a denial with no rationale to
     * show, the system will not ask again, so NotificationBan makes checkNotificationPermission
     * offer the app settings instead of a request that would be refused silently.
     */
    public final void onNotificationPermissionResult(Boolean granted) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (granted) {
            prefs.edit().putBoolean("ShowNotification", true).commit();
            showNotification = true;
            updateNotification();
            if (getFragmentManager() != null && getFragmentManager().findFragmentByTag("SettingsFragment") != null) {
                ((SettingsFragment) getFragmentManager().findFragmentByTag("SettingsFragment")).enableNotificationSwitch();
            }
        } else {
            prefs.edit().putBoolean("ShowNotification", false).commit();
            if (!this.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                prefs.edit().putBoolean("NotificationBan", true).commit();
            }
        }
    }

    /**
     * Does nothing when no removed stopwatch is stored.
     */
    public final void onUndoRemove(final int position, final boolean selected, final View view) {
        if (removedStopwatch != null) {
            restoreRemovedStopwatch(position, selected);
        }
    }

    public final Boolean onDrawerItemClick(View view, IDrawerItem drawerItem, Integer index) {

        // The mini drawer hands its own position, which lacks the full drawer's dividers.
        navigateTo(drawer.getItemAdapter().getAdapterPosition(drawerItem.getIdentifier()), drawerItem.getIdentifier());

        // Firing is off here because navigateTo has already run; firing would call this method
        // again.
        drawer.setSelection(drawerItem.getIdentifier(), false);

        if (miniDrawer != null && drawerItem.isSelectable()) {
            miniDrawer.setSelection(drawerItem.getIdentifier());
        }

        // Returning false tells the drawer the click was not consumed, so it goes on with its own
        // handling, such as closing the drawer.
        return false;
    }

    //This method is used to update the title string of a Stopwatch
    public void updateStopwatchTitle(int position) {
        // position is a drawer adapter position, so the title comes from list index position - 2.
        // The item is set back into the adapter so the row redraws.
        PrimaryDrawerItem stopwatchItem = (PrimaryDrawerItem) drawer.getItemAdapter().getAdapterItem(position);
        stopwatchItem.setName(new StringHolder(stopwatches.get(position - 2).getTitle(this)));

        drawer.getItemAdapter().set(position, stopwatchItem);
        updateNotification();
        save();
    }

    //This method handles all switching between fragments
    public void navigateTo(long position, long id) {
        // The back callback is created once and starts disabled. When enabled, it pops immediately
        // and turns itself off once one or fewer entries remain, so the next back press falls
        // through to the default handling.
        if (backCallback == null) {
            backCallback = new OnBackPressedCallback(false) {
                @Override
                public void handleOnBackPressed() {
                    fragmentManager.popBackStackImmediate();
                    if (fragmentManager.getBackStackEntryCount() <= 1) {
                        setEnabled(false);
                    }
                }
            };
            getOnBackPressedDispatcher().addCallback(this, backCallback);
        } else if (fragmentManager.getBackStackEntryCount() >= 0 && hasBackStack) {
            backCallback.setEnabled(true);
        }

        // This local variable hides the field for the rest of the method.
        FragmentManager fragmentManager = getFragmentManager();

        //Check of we gaan naar een StopwatchFragment
        if (position >= 2 && position - 2 < stopwatches.size()) {
            // On API 27 and above, stopwatch and overview pages may show over the lock screen; the
            // other pages turn this off.
            if (Build.VERSION.SDK_INT >= 27) {
                setShowWhenLocked(true);
            }
            if (stopwatches.size() == 0) {
                addDefaultStopwatch();
            }
            // An existing fragment with the same tag is reused, so the page keeps its state
            // instead of being rebuilt.
            StopwatchFragment fragment = (StopwatchFragment) fragmentManager.findFragmentByTag("StopWatchFragment" + id);

            if (fragment == null) {
                Bundle bundle = new Bundle();
                bundle.putLong("identifier", id);

                fragment = new StopwatchFragment();
                fragment.setArguments(bundle);

                // The transition direction depends on whether the target row is above the current
                // one. Going from position 5 to position 3 passes true.
                fragment.setTransitions(position < selectedPosition);
                if (!hasBackStack) {
                    hasBackStack = true;
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, fragment, "StopWatchFragment" + id)
                            .commit();

                } else {

                    fragmentManager.beginTransaction()
                            .replace(R.id.container, fragment, "StopWatchFragment" + id)
                            .addToBackStack("StopWatchFragment" + id)
                            .commit();
                }
            } else {
                fragment.setTransitions(position < selectedPosition);

                if (!hasBackStack) {
                    hasBackStack = true;
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, fragment, "StopWatchFragment" + id)
                            .commit();

                } else {
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, fragment, "StopWatchFragment" + id)
                            .addToBackStack("StopWatchFragment" + id)
                            .commit();
                }
            }
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            toolbarTitle = stopwatches.get((int) position - 2).getTitle(this);
            updateToolbarTitle();

        }

        // After insertion, the add row's old position belongs to the new stopwatch. With two
        // stopwatches the add row is at 4; the new one is inserted at 4 and the add row moves to
        // 5. The final assignment to selectedPosition therefore still points at a stopwatch row.
        if (id == 100) {
            addStopwatch();
        }

//Check of we gaan naar het SavedFragment
        if (id == 101) {
            if (Build.VERSION.SDK_INT >= 27) {
                setShowWhenLocked(false);
            }
            SavedFilesFragment fragment = new SavedFilesFragment();
            fragment.setEnterFromTop(position < selectedPosition);
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, "SavedFragment")
                    .addToBackStack("SavedFragment")
                    .commit();
            toolbarTitle = getString(R.string.title_Saved);
            updateToolbarTitle();

        }

//Check of we gaan naar het InstellingenFragment
        if (id == 102) {

            if (Build.VERSION.SDK_INT >= 27) {
                setShowWhenLocked(false);
            }

            SettingsFragment fragment = new SettingsFragment();
            fragment.setSlideFromTop(position < selectedPosition);

            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, "SettingsFragment")
                    .addToBackStack("SettingsFragment")
                    .commit();
            toolbarTitle = getString(R.string.title_Settings);
            updateToolbarTitle();

        }

//Check of we gaan naar het HelpFragment
        if (id == 103) {

            if (Build.VERSION.SDK_INT >= 27) {
                setShowWhenLocked(false);
            }

            HelpFragment fragment = new HelpFragment();
            fragment.setSlideFromTop(position < selectedPosition);

            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, "HelpFragment")
                    .addToBackStack("HelpFragment")
                    .commit();
            toolbarTitle = getString(R.string.title_Help);

            updateToolbarTitle();

        }

//Check of we gaan naar het AboutFragment
        if (id == 104) {
            if (Build.VERSION.SDK_INT >= 27) {
                setShowWhenLocked(false);
            }

            AboutFragment fragment = new AboutFragment();
            fragment.setSlideFromTop(position < selectedPosition);

            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, "AboutFragment")
                    .addToBackStack("AboutFragment")
                    .commit();
            toolbarTitle = getString(R.string.title_About);

            updateToolbarTitle();
        }

//Check of we gaan naar het DebugMenu
        if (id == 105) {
            if (Build.VERSION.SDK_INT >= 27) {
                setShowWhenLocked(false);
            }

            fragmentManager.beginTransaction()
                    .replace(R.id.container, new DebugFragment(), "DebugFragment")
                    .addToBackStack("DebugFragment")
                    .commit();
            toolbarTitle = "Debug Menu";

            updateToolbarTitle();
        }

        if (id == 106) {

            if (Build.VERSION.SDK_INT >= 27) {
                setShowWhenLocked(true);
            }

            OverviewFragment fragment = new OverviewFragment();
            fragment.setSlideFromTop(position < selectedPosition);

            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, "OverviewFragment")
                    .addToBackStack("OverviewFragment")
                    .commit();
            toolbarTitle = getString(R.string.overview);

            updateToolbarTitle();
        }

        // Recorded last so the transition checks above compare against the page being left.
        selectedPosition = position;
    }

    /**
     * Takes a running time sent from the watch. The last stopwatch is reused when it has never
     * started; otherwise a new one is appended and used. The stopwatch gets state flags and
     * timestamps so that runStart - startTime equals "mResult". Any laps are copied in, ranked and
     * used to set the last lap's total, then the page, running state and cache file are refreshed.
     */
    public final void handleWearUpdate(Intent intent) {
        long now = System.currentTimeMillis();
        long timer = intent.getLongExtra("mResult", 0);

        if (stopwatches.size() == 0) {
            addDefaultStopwatch();
        }
        if (stopwatches.get(stopwatches.size() - 1).startTime != null) {
            if (stopwatches.get(stopwatches.size() - 1).startTime != 0) {
                addStopwatch();
            }
        }

        TimerState stopwatch = this.stopwatches.get(this.stopwatches.size() - 1);
        stopwatch.running = true;
        stopwatch.paused = false;
        stopwatch.reset = false;

        // With now = 10000 and mResult = 4000, startTime becomes 6000 and runStart 10000. Their
        // difference is 4000, the same value syncToWear would send back.
        stopwatch.startTime = now - timer;
        stopwatch.runStart = now;


        stopwatch.updateElapsed();
        lastStartTime = now - timer;

        String[] laps = intent.getStringArrayExtra("Laps");
        String[] lapTimes = intent.getStringArrayExtra("LapSelf");

        // "LapSelf" must hold at least as many entries as "Laps", because each total time is
        // paired with the lap time at the same index.
        if (laps != null && laps.length > 0 && lapTimes != null) {

            ArrayList<Lap> lapList = new ArrayList<>();

            for (int i = 0; i < laps.length; i++) {
                lapList.add(i, new Lap(laps[i], lapTimes[i]));
            }


            stopwatch.setLaps(lapList);

            // The ranking runs asynchronously, so flags appear after this method returns.
            updateLapHighlights(stopwatch.stopwatchId);

            // The last lap's total is parsed like parseTime: "01:02:03" gives 60000 + 2000 + 30 =
            // 62030 ms, and four parts add hours.
            String[] lastTimeParts = lapList.get(stopwatch.getLaps().size() - 1).getTotalTime().split(":");
            long lastLapTime = 0;

            if (lastTimeParts.length == 3) {
                lastLapTime += Integer.parseInt(lastTimeParts[0]) * 60 * 1000;
                lastLapTime += Integer.parseInt(lastTimeParts[1]) * 1000;
                lastLapTime += Integer.parseInt(lastTimeParts[2]) * 10;
            } else if (lastTimeParts.length == 4) {
                lastLapTime += Integer.parseInt(lastTimeParts[0]) * 60 * 60 * 1000;
                lastLapTime += Integer.parseInt(lastTimeParts[1]) * 60 * 1000;
                lastLapTime += Integer.parseInt(lastTimeParts[2]) * 1000;
                lastLapTime += Integer.parseInt(lastTimeParts[3]) * 10;
            }

            stopwatch.setLastLapTime(lastLapTime);
        }

        //Update the stopwatch fragment UI on the main thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StopwatchFragment fragment = (StopwatchFragment) fragmentManager.findFragmentByTag("StopWatchFragment" + stopwatch.stopwatchId);
                if (fragment != null) {
                    fragment.refreshState();
                }
            }
        });

        //Update the running list and the drawer item of this stopwatch
        updateRunningState(stopwatch.stopwatchId);

        save();
    }

    /**
     * Handles the watch-update action and the START_NEW_STOPWATCH action sent by the dynamic
     * shortcut from createShortcut. For the shortcut, the last stopwatch is reused when it never
     * started; otherwise one is appended, and then it is toggled. An "id" extra is a notification
     * slot, an index into runningIndices, and it selects that stopwatch's drawer row.
     */
    public final void handleIntent(Intent intent) {
        if (intent == null) return;

        if (intent.getAction() != null && intent.getAction().equals("nl.selraria.stopwatch.WEAR_UPDATE")) {
            handleWearUpdate(intent);
        } else if (intent.getAction() != null && intent.getAction().equals("nl.selraria.stopwatch.START_NEW_STOPWATCH")) {
            if (stopwatches.get(this.stopwatches.size() - 1).startTime != null) {
                if (stopwatches.get(stopwatches.size() - 1).startTime != 0) {
                    addStopwatch();
                }
            }
            startStopwatch(stopwatches.get(this.stopwatches.size() - 1).stopwatchId);
        }
        if (intent.hasExtra("id") & runningIndices != null & drawer != null) {
            final int id = intent.getIntExtra("id", 0);

            // Slots past the current running list are ignored, since the list may have changed
            // after the notification was built.
            if (id < runningIndices.size()) {
                drawer.setSelectionAtPosition(runningIndices.get(id) + 2, true);

                if (miniDrawer != null) {
                    miniDrawer.setSelection(stopwatchIds.get(runningIndices.get(id)));
                }
            }
        }

    }

    //Update the list of running stopwatches
    public final void updateRunningList() {
        // Rebuilt from scratch, so indices stay correct after inserts and removals.
        runningIndices = new ArrayList<>();
        for (int i = 0; i < stopwatches.size(); i++) {
            if (stopwatches.get(i).paused) {
                runningIndices.add(i);
            }
        }
        // The screen is kept on only while the setting is on and the list is non-empty; otherwise
        // the lock is released. The same rule is repeated in onResume, updateRunningState and
        // setKeepScreenOn.
        if (keepScreenOn && runningIndices.size() > 0) {
            if (!wakeLock.isHeld()) wakeLock.acquire();
        } else {
            if (wakeLock.isHeld()) wakeLock.release();
        }
    }


    //This method removes the drawer item of a removed stopwatch at the given position in the Drawer
    public void removeDrawerItem(int position, boolean selected) {
        // The stopwatch must already be gone from both lists, which removeStopwatch does first.
        // The cache then shifts down over the removed slot: position 3 with [A, B, C] becomes [A,
        // C, null].
        descriptionViews[position - 2] = null;

        TextView[] textViews = new TextView[descriptionViews.length];
        for (int j = 0; j < descriptionViews.length - 1; j++) {
            if (j < position - 2) {
                textViews[j] = descriptionViews[j];
            } else if (j >= position - 2) {
                textViews[j] = descriptionViews[j + 1];
            }
        }
        descriptionViews = textViews;
        drawer.getItemAdapter().remove(position);

        if (miniDrawer != null) {
            miniDrawer.setDrawer(drawer);
        }

        // When the removed page was on screen and a back-stack entry exists, popping reveals the
        // previous page, and the back-stack listener then syncs the drawer. Otherwise the first
        // stopwatch becomes the base page again: hasBackStack is cleared so its commit skips the
        // back stack, and the old highlight is cleared before position 2 is selected with firing
        // on.
        if (selected && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStackImmediate();
        } else if (selected) {
            toolbarTitle = stopwatches.get(0).getTitle(this);
            final long selectedId = stopwatchIds.get(0);

            hasBackStack = false;
            drawer.getItemAdapter().getAdapterItem(drawer.getSelectedItemPosition()).setSelected(false);
            selectedPosition = 2;

            drawer.setSelectionAtPosition(2, true);

            if (miniDrawer != null && selectedId > 0) {
                miniDrawer.setSelection(selectedId);
            }

            updateToolbarTitle();
        }
        updateRunningList();

        if (showNotification) {
            updateNotification();
        }
        save();

        // Releases the guard set in removeStopwatch.
        removing = false;
    }

    //This method removes the currently selected stopwatch
    public void removeCurrentStopwatch() {
        removeStopwatch((int) selectedPosition, true);
    }

    //This method removes the stopwatch at the given position
    public void removeStopwatch(int position, boolean selected) {
        removedStopwatch = null;
        // The last remaining stopwatch is never removed, and a removal already in progress blocks
        // a new one.
        if (stopwatches.size() > 1 && !removing) {
            if (stopwatches.get(position - 2).startTime != null || stopwatches.get(position - 2).startTime != 0) {

                removedStopwatch = stopwatches.get(position - 2);

                if (snackbar != null && snackbar.isShown()) {
                    snackbar.dismiss();
                }
                // Undo passes the same drawer position and selected flag to
                // restoreRemovedStopwatch, so the entry goes back where it was.
                snackbar = Snackbar.make(findViewById(R.id.container), R.string.snackbar_stopwatch_removed, Snackbar.LENGTH_SHORT).setAction(getString(R.string.action_undo), view -> {
                    onUndoRemove(position, selected, view);
                });

                if (findViewById(R.id.barButtons) != null) {
                    snackbar.setAnchorView(findViewById(R.id.barButtons));
                }

                // In the card layout with bottom controls, the snackbar is anchored above the
                // control row so the buttons stay visible.
                if (themeConfig.style == ThemeResolver.LapLayoutStyle.CARDS && themeConfig.bottomMode) {
                    snackbar.setAnchorView(findViewById(R.id.rlControls));
                }

                snackbar.show();
            }
            removing = true;

            // Ids are removed first, then stopwatches, both at the same index, before the drawer
            // row and cache are updated.
            if (stopwatchIds.remove(position - 2) != null && stopwatches.remove(position - 2) != null) {
                removeDrawerItem(position, selected);
            }
        }
    }

    //This method closes the toolbar's EditText and opens its TextView, it also calls the hideKeyboard method
    public void closeTitleEditor() {
        if (toolbarEditText.getVisibility() == View.VISIBLE) {
            toolbarTextView.setVisibility(View.VISIBLE);
            toolbarEditText.setVisibility(View.GONE);
            hideKeyboard(toolbarEditText);
        }
    }

    //This method resets the toolbar title and closes the keyboard if it is open
    public void updateToolbarTitle() {
        getSupportActionBar();
        // Invalidating the menu makes onCreateOptionsMenu pick the menu for the new
        // selectedPosition.
        invalidateOptionsMenu();
        closeTitleEditor();
        if (toolbarTextView != null) toolbarTextView.setText(toolbarTitle);
    }

    //This method loads the stopwatches from the stopwatchFile
    public final ArrayList<TimerState> loadStopwatches() {
        // A missing file gives an empty list. Any read or deserialization failure is printed and
        // also gives an empty list, so a damaged cache starts over instead of crashing. The file
        // lives in the cache directory, which the system may clear.
        ArrayList<TimerState> stopwatches = null;
        try {
            File file = new File(getCacheDir(), "stopwatchFile");

            if (!file.exists()) {
                return new ArrayList<>();
            }
            try (FileInputStream fis = new FileInputStream(file);
                 ObjectInputStream ois = new ObjectInputStream(fis)) {

                stopwatches = (ArrayList) ois.readObject();
            }

        } catch (Exception e) {
            e.printStackTrace();
            stopwatches = new ArrayList<>();
        }

        return stopwatches;
    }

    //This method is used to save the current stopwatches
    public final boolean writeStopwatchFile() {
        // Overwrites the whole list with Java serialization on each call. Returns false on
        // failure; save ignores that result.
        try {
            File stopwatchFile = new File(this.getCacheDir(), "stopwatchFile");
            try (FileOutputStream fos = new FileOutputStream(stopwatchFile);
                 ObjectOutputStream oos = new ObjectOutputStream(fos)
            ) {

                oos.writeObject(stopwatches);

            }
            return true;

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

    }

    //This method rebuilds the drawer item of the stopwatch with the given id
    public final void refreshDrawerItem(final long id) {
        // Builds a fresh item with the current title and time and puts it at index + 2. It then
        // reselects selectedPosition without firing, because replacing the item drops its selected
        // state.
        final int index = stopwatchIds.indexOf(id);

        VectorDrawableCompat icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_notification_vector, getTheme());

        TypedValue v = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorOnSurface, v, true);
        icon.setTint(v.data);

        PrimaryDrawerItem stopwatchItem = new PrimaryDrawerItem();
        stopwatchItem.setName(new StringHolder(stopwatches.get(index).getTitle(this)));
        stopwatchItem.setDescription(new StringHolder(stopwatches.get(index).formatDisplay(true)));
        stopwatchItem.setIcon(new ImageHolder(icon));
        stopwatchItem.setSelectable(true);
        stopwatchItem.setIdentifier(stopwatches.get(index).stopwatchId);


        drawer.getItemAdapter().set(index + 2, stopwatchItem);
        drawer.setSelectionAtPosition((int) selectedPosition, false);
    }

    //This method is used to save the current stopwatches
    public Bundle saveState(Bundle outState) {

        // Written under the same keys that restoreStopwatches reads, and the cache file is
        // refreshed as well.
        outState.putLong("selected", selectedPosition);

        outState.putParcelableArrayList("Stopwatch", stopwatches);

        save();

        return outState;
    }

    public void setStopwatch(final TimerState timer, final long identifier) {
        // The id must be present; an unknown id gives index -1 and set throws.
        stopwatches.set(stopwatchIds.indexOf(identifier), timer);
    }

    public boolean recordLap(long id) {
        final TimerState stopwatch = stopwatches.get(stopwatchIds.indexOf(id));
        // The ranking is recomputed only when TimerState actually recorded a lap.
        boolean recorded = stopwatch.recordLap();
        if (recorded) {
            updateLapHighlights(id);
        }
        return recorded;
    }

    //This method handles all the theming and layout settings
    public void setupLayout() {
        // The accent style is applied before any theme attribute is resolved below, so the
        // resolved colors include it.
        getTheme().applyStyle(themeConfig.getAccentTheme(), true);

        Toolbar globalToolbar = findViewById(R.id.toolbar);
        toolbarTextView = findViewById(R.id.tvToolbar);
        toolbarEditText = findViewById(R.id.etToolbar);

        // Tapping the title opens the inline editor only when a stopwatch page is selected, since
        // only those titles can be renamed.
        toolbarTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPosition >= 2 && selectedPosition - 2 < stopwatches.size()) {
                    toolbarEditText.setVisibility(View.VISIBLE);
                    toolbarTextView.setVisibility(View.GONE);

                    toolbarEditText.setText(toolbarTextView.getText());
                    toolbarEditText.requestFocus();
                    showKeyboard(toolbarEditText);
                }
            }
        });

        toolbarEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Done, the new title is written to the TimerState, the toolbar and the drawer
                // row, then the notification is refreshed and the file saved.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    toolbarTextView.setText(toolbarEditText.getText().toString());
                    stopwatches.get((int) (selectedPosition - 2)).setTitle(toolbarEditText.getText().toString());

                    toolbarTextView.setVisibility(View.VISIBLE);
                    toolbarEditText.setVisibility(View.GONE);

                    PrimaryDrawerItem drawerItem = (PrimaryDrawerItem) drawer.getItemAdapter().getAdapterItem((int) selectedPosition);
                    drawerItem.setName(new StringHolder(toolbarEditText.getText().toString()));
                    drawer.getItemAdapter().set((int) selectedPosition, drawerItem);

                    hideKeyboard(toolbarEditText);

                    updateNotification();
                    save();

                    return true;
                }
                return false;
            }
        });
        TypedValue tv = new TypedValue();

        Resources.Theme theme = getTheme();
        theme.resolveAttribute(R.attr.colorSurface, tv, true);
        globalToolbar.setBackgroundColor(tv.data);

        setSupportActionBar(globalToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (!themeConfig.isDark) {
            ViewCompat.getWindowInsetsController(findViewById(R.id.drawer_container)).setAppearanceLightStatusBars(true);
        } else {
            ViewCompat.getWindowInsetsController(findViewById(R.id.drawer_container)).setAppearanceLightStatusBars(false);
        }

        VectorDrawableCompat overviewIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_overview, getTheme());
        VectorDrawableCompat notificationIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_notification_large, getTheme());
        VectorDrawableCompat viewListIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_view_list, getTheme());
        VectorDrawableCompat settingsIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_action_settings, getTheme());
        VectorDrawableCompat helpIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_action_help, getTheme());
        VectorDrawableCompat aboutIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_action_about, getTheme());

        TypedValue v = new TypedValue();
        theme.resolveAttribute(R.attr.colorOnSurface, v, true);

        notificationIcon.setTint(v.data);
        viewListIcon.setTint(v.data);
        settingsIcon.setTint(v.data);
        helpIcon.setTint(v.data);
        aboutIcon.setTint(v.data);
        overviewIcon.setTint(v.data);

        toolbarEditText.setTextColor(v.data);
        toolbarTextView.setTextColor(v.data);

        DrawerLayout drawerLayoutRoot = findViewById(R.id.drawerLayoutRoot);
        drawerLayoutRoot.setStatusBarBackgroundColor(tv.data);

        drawer = findViewById(R.id.drawer_container);

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayoutRoot, globalToolbar, R.string.material_drawer_open, R.string.material_drawer_close);
        drawerLayoutRoot.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        PrimaryDrawerItem overviewItem = new PrimaryDrawerItem();
        overviewItem.setName(new StringHolder(getString(R.string.overview)));
        overviewItem.setIcon(new ImageHolder(overviewIcon));
        overviewItem.setIdentifier(106L);

        // The overview row and its divider take positions 0 and 1. This is why every stopwatch row
        // sits at list index + 2.
        drawer.getItemAdapter().add(overviewItem, new DividerDrawerItem());

        //Add all stopwatches
        for (int i = 0; i < stopwatches.size(); i++) {
            timeText = new StringHolder(stopwatches.get(i).formatDisplay(true));

            PrimaryDrawerItem stopwatchItem = new PrimaryDrawerItem();
            stopwatchItem.setName(new StringHolder(stopwatches.get(i).getTitle(this)));
            stopwatchItem.setDescription(timeText);
            stopwatchItem.setIcon(new ImageHolder(notificationIcon));
            stopwatchItem.setSelectable(true);
            stopwatchItem.setIdentifier(stopwatchIds.get(i));
            drawer.getItemAdapter().add(stopwatchItem);
        }
        PrimaryDrawerItem addItem = new PrimaryDrawerItem();
        addItem.setName(new StringHolder(R.string.drawer_add_stopwatch));
        addItem.setIcon(new ImageHolder(R.drawable.ic_action_add));
        addItem.setSelectable(false);
        addItem.setIdentifier(100L);

        PrimaryDrawerItem savedFilesItem = new PrimaryDrawerItem();
        savedFilesItem.setName(new StringHolder(R.string.title_Saved));
        savedFilesItem.setIcon(new ImageHolder(viewListIcon));
        savedFilesItem.setSelectable(true);
        savedFilesItem.setIdentifier(101L);

        PrimaryDrawerItem settingsItem = new PrimaryDrawerItem();
        settingsItem.setName(new StringHolder(R.string.title_Settings));
        settingsItem.setIcon(new ImageHolder(settingsIcon));
        settingsItem.setIdentifier(102L);

        PrimaryDrawerItem helpItem = new PrimaryDrawerItem();
        helpItem.setName(new StringHolder(R.string.title_Help));
        helpItem.setIcon(new ImageHolder(helpIcon));
        helpItem.setIdentifier(103L);

        PrimaryDrawerItem aboutItem = new PrimaryDrawerItem();
        aboutItem.setName(new StringHolder(R.string.title_About));
        aboutItem.setIcon(new ImageHolder(aboutIcon));
        aboutItem.setIdentifier(104L);

        // The debug row, when enabled, goes after the second divider and pushes settings, help and
        // about down by one. syncSelectionWithBackStack adds one for the same reason.
        if (prefs.getBoolean("debug", false)) {
            VectorDrawableCompat debugIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_action_settings, null);
            debugIcon.setTint(v.data);

            PrimaryDrawerItem debugItem = new PrimaryDrawerItem();
            debugItem.setName(new StringHolder("Debug Menu"));
            debugItem.setIcon(new ImageHolder(debugIcon));
            debugItem.setIdentifier(105L);

            drawer.getItemAdapter().add(addItem, savedFilesItem, new DividerDrawerItem(), debugItem, settingsItem, helpItem, aboutItem);
        } else {
            drawer.getItemAdapter().add(addItem, savedFilesItem, new DividerDrawerItem(), settingsItem, helpItem, aboutItem);

        }

        drawer.setOnDrawerItemClickListener((view, drawerItem, i) -> onDrawerItemClick(view, drawerItem, i));

        TypedValue bgValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.colorBackground, bgValue, true);
        drawer.getRecyclerView().setBackgroundColor(bgValue.data);

        //Set layout changes and create the MiniDrawer
        if (getResources().getString(R.string.ScreenSize).equals("xlarge") && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int drawerWidth = (int) UIUtils.convertDpToPixel(320F, this);
            int miniDrawerWidth = (int) UIUtils.convertDpToPixel(72F, this);

            drawer.setCloseOnClick(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);

            miniDrawer = new MiniDrawerSliderView(this);
            miniDrawer.setDrawer(drawer);

            miniDrawer.setIncludeSecondaryDrawerItems(true);
            miniDrawer.setEnableSelectedMiniDrawerItemBackground(true);

            ((ViewGroup) this.drawer.getParent()).removeView(this.drawer);

            final Crossfader crossfader = new Crossfader()
                    .withContent(findViewById(R.id.toolbar_container))
                    .withFirst(drawer, drawerWidth)
                    .withSecond(miniDrawer, miniDrawerWidth)
                    .withGmailStyleSwipe()
                    .build();

            crossFader = new ICrossfader() {
                @Override
                public void crossfade() {
                    crossfader.crossFade();
                }

                @Override
                public boolean isCrossfaded() {
                    return crossfader.isCrossFaded();
                }
            };

            miniDrawer.setCrossFader(crossFader);

            crossfader.getCrossFadeSlidingPaneLayout().setShadowResourceRight(R.drawable.material_drawer_shadow_right);

            miniDrawer.getRecyclerView().setBackgroundColor(bgValue.data);

        }

        // Restores the selected row and then calls the click listener directly, so navigateTo
        // shows the matching page at startup and after recreation.
        drawer.setSelection(selectedPosition);

        if (miniDrawer != null) {
            miniDrawer.setSelection(drawer.getItemAdapter().getAdapterItem((int) selectedPosition).getIdentifier());
        }
        drawer.getOnDrawerItemClickListener().invoke(drawer.getRecyclerView().getLayoutManager().getChildAt((int) selectedPosition), drawer.getItemAdapter().getAdapterItem((int) selectedPosition), (int) selectedPosition);

        // Keeps descriptionViews in step with visible rows. Positions below 2 are ignored. The
        // array grows when needed: attaching position 12 with a cache of length 5 copies it to
        // length 20, and a missing array starts at position + 10. Detaching a stopwatch row clears
        // its slot so the ticker stops writing to a recycled view.
        drawer.getRecyclerView().addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                int position = drawer.getRecyclerView().getChildAdapterPosition(view);
                if (position < 2) return;
                int index = position - 2;
                boolean isStopwatch = index < stopwatches.size() & view.findViewById(R.id.material_drawer_description) != null;

                if (isStopwatch) {
                    if (descriptionViews == null || descriptionViews.length <= index) {
                        if (descriptionViews != null) {
                            descriptionViews = Arrays.copyOf(descriptionViews, position + 8);
                        } else {
                            descriptionViews = new TextView[position + 10];
                        }
                    }
                    TextView descriptionView = ((TextView) view.findViewById(R.id.material_drawer_description));

                    descriptionView.setText(stopwatches.get(index).formatDisplay(true));

                    descriptionViews[index] = descriptionView;
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                int position = drawer.getRecyclerView().getChildAdapterPosition(view);
                boolean isStopwatch = position - 2 < stopwatches.size();
                boolean hasDescription = view.findViewById(R.id.material_drawer_description) != null;
                boolean desc = isStopwatch & hasDescription & position > 1;
                if (desc) {
                    descriptionViews[position - 2] = null;
                }
            }
        });


    }

    public void resetStopwatch(long id) {
        // The pending ranking is cancelled so it cannot put flags back on laps after the reset.
        if (lapTask != null) lapTask.cancel(true);
        TimerState stopwatch = stopwatches.get(stopwatchIds.indexOf(id));
        stopwatch.reset();

        refreshDrawerItem(id);
    }

    public void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        createShortcut();

        // With ON_AFTER_RELEASE, the screen stays lit for a short time after release.
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE), "stopwatch::KeepScreenOnLock");
        wakeLock.setReferenceCounted(false);

        // Preferences and the wake lock are set up before restoreStopwatches, because
        // updateRunningList uses wakeLock and keepScreenOn.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        showNotification = prefs.getBoolean("ShowNotification", true);
        keepScreenOn = prefs.getBoolean("KeepScreenOn", false);

        restoreStopwatches(savedInstanceState);

        fragmentManager = getFragmentManager();

        // A smaller back-stack count means a pop, so the drawer highlight and title are moved to
        // the page now shown.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (backStackCount > fragmentManager.getBackStackEntryCount()) {
                    syncSelectionWithBackStack();
                }
                backStackCount = fragmentManager.getBackStackEntryCount();
            }
        });

        serviceIntent = new Intent(context, NotificationService.class);

        appSettings = new ThemeResolver(this);

        themeConfig = appSettings.getSettings();

        // Dynamic colors and the theme are applied before setContentView so the inflated views use
        // them.
        DynamicColors.applyIfAvailable(this, themeConfig.getThemeRes());

        setContentView(R.layout.stopwatch);

        setupLayout();

        tutorialDone = prefs.getBoolean("tutorial2", false);

        registerStopwatchReceiver();

        // The launch intent is handled only on a fresh start, so recreation does not replay a
        // shortcut or a watch update.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //If current fragment is a StopwatchFragment
        if (selectedPosition > 1 && selectedPosition - 2 < stopwatches.size()) {
            if (stopwatches.size() < 2) {
                this.getMenuInflater().inflate(R.menu.action_bar, menu);
            } else {
                this.getMenuInflater().inflate(R.menu.action_bar_multiple, menu);
            }
            //If current fragment is the SavedFragment
        } else if (drawer.getItemAdapter().getAdapterItem((int) selectedPosition).getIdentifier() == 101) {
            this.getMenuInflater().inflate(R.menu.saved_action_bar, menu);
        } else {
            this.getMenuInflater().inflate(R.menu.global_action_bar, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The flag set here reaches NotificationService only through a later updateNotification
        // call.
        if (showNotification) {
            this.running = false;
            this.destroying = true;
        }
        unregisterReceiver(stopwatchReceiver);
        handlerThread.quitSafely();

        if (lapTask != null) lapTask.cancel(true);
        if (overlayDialog != null && overlayDialog.isShowing()) {
            overlayDialog.dismiss();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.btnRemoveStopwatch:
                removeCurrentStopwatch();
                break;
            case R.id.btnAddDir:
                fragmentManager = getFragmentManager();

                SavedFilesFragment savedFilesFragment = (SavedFilesFragment) fragmentManager.findFragmentByTag("SavedFragment");
                if (savedFilesFragment != null)
                    savedFilesFragment.requestFolderAccess();
                break;
            case R.id.btnReload:
                fragmentManager = getFragmentManager();

                savedFilesFragment = (SavedFilesFragment) fragmentManager.findFragmentByTag("SavedFragment");
                if (savedFilesFragment != null)
                    savedFilesFragment.reloadFiles();
                break;
            case R.id.btnShare:

                // Showing over the lock screen is turned off before the share chooser opens.
                if (Build.VERSION.SDK_INT >= 27) {
                    setShowWhenLocked(false);
                }

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, buildShareText());
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_text)));
                break;
            case R.id.btnSync:
                startSync();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tutorial is shown until its last step stores "tutorial2".
        if (!this.tutorialDone) {
            showTutorial();
        }

        //Keep the screen on if needed
        if (keepScreenOn && runningIndices.size() > 0) {
            if (!wakeLock.isHeld()) wakeLock.acquire();
        } else {
            if (wakeLock.isHeld()) wakeLock.release();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // visible is set before startTicker because the tick loop stops as soon as visible is
        // false; onStop clears it, and this restarts the loop.
        visible = true;

        startTicker();

    }

    @Override
    public void onStop() {
        super.onStop();

        visible = false;

        if (wakeLock.isHeld()) wakeLock.release();
    }

    public final void registerStopwatchReceiver() {
        // onReceive runs on handlerThread, which is passed as the handler at registration, so
        // every UI and list change is posted with runOnUiThread. An "id" extra indexes
        // runningIndices, matching the order of the names sent by updateNotification.
        stopwatchReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, final Intent intent) {
                final String action = intent.getAction();

                if (stopwatches.size() == 0) {
                    addDefaultStopwatch();
                }

                // lastStartTime always follows the first stopwatch, whatever stopwatch the
                // broadcast targets.
                final TimerState stopwatch = stopwatches.get(0);

                if (stopwatch != null && stopwatch.startTime != null && stopwatch.startTime != 0) {
                    lastStartTime = stopwatch.startTime;
                } else if (anchorTime != null) {
                    lastStartTime = anchorTime;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (action.equals("nl.selraria.stopwatch.START")) {

                            if (intent.hasExtra("id") & runningIndices.size() > 0) {

                                startStopwatch(stopwatchIds.get(runningIndices.get(intent.getIntExtra("id", 0))), true);
                            }
                        } else if (action.equals("nl.selraria.stopwatch.LAP")) {

                            if (intent.hasExtra("id") & runningIndices.size() > 0) {

                                recordLap(stopwatchIds.get(runningIndices.get(intent.getIntExtra("id", 0))));

                                int index = runningIndices.get(intent.getIntExtra("id", 0));
                                StopwatchFragment fragment2 = (StopwatchFragment) fragmentManager.findFragmentByTag("StopWatchFragment" + stopwatchIds.get(runningIndices.get(intent.getIntExtra("id", 0))));
                                OverviewFragment fragment3 = (OverviewFragment) fragmentManager.findFragmentByTag("OverviewFragment");


                                if (fragment2 != null && fragment2.isVisible()) {
                                    fragment2.handleAction("lap");
                                }
                                if (fragment3 != null && fragment3.isVisible()) {
                                    fragment3.refreshItem(index);
                                }

                                save();
                            }
                        } else if (action.equals("nl.selraria.stopwatch.RESET")) {
                            if (intent.hasExtra("id") & runningIndices.size() > 0) {
                                resetStopwatch(stopwatchIds.get(runningIndices.get(intent.getIntExtra("id", 0))));

                                int index = runningIndices.get(intent.getIntExtra("id", 0));
                                StopwatchFragment fragment2 = (StopwatchFragment) fragmentManager.findFragmentByTag("StopWatchFragment" + stopwatchIds.get(runningIndices.get(intent.getIntExtra("id", 0))));
                                OverviewFragment fragment3 = (OverviewFragment) fragmentManager.findFragmentByTag("OverviewFragment");

                                if (fragment2 != null && fragment2.isVisible()) {
                                    fragment2.handleAction("reset");
                                }
                                if (fragment3 != null && fragment3.isVisible()) {
                                    fragment3.redrawItem(index);
                                }
                                notificationText = getString(R.string.NotificationTime);
                                lastStartTime = stopwatch.startTime;
                                updateNotification();

                                save();

                            }
                        } else if (action.equals("nl.selraria.stopwatch.STARTFRAG")) {
                            lastStartTime = stopwatch.startTime;
                            running = stopwatch.running;
                            updateNotification();
                        } else if (action.equals("nl.selraria.stopwatch.RESETFRAG")) {
                            notificationText = getString(R.string.NotificationTime);
                            updateNotification();
                        } else if (action.contentEquals("nl.selraria.stopwatch.INVALIDATE_INDEX")) {
                            indexInvalid = true;
                        } else if (action.contentEquals("nl.selraria.stopwatch.WEAR_UPDATE")) {

                        }
                    }
                });
            }
        };

        IntentFilter stopwatchIntentFilter = new IntentFilter();

        stopwatchIntentFilter.addAction("nl.selraria.stopwatch.START");
        stopwatchIntentFilter.addAction("nl.selraria.stopwatch.LAP");
        stopwatchIntentFilter.addAction("nl.selraria.stopwatch.RESET");
        stopwatchIntentFilter.addAction("nl.selraria.stopwatch.STARTFRAG");
        stopwatchIntentFilter.addAction("nl.selraria.stopwatch.RESETFRAG");
        stopwatchIntentFilter.addAction("nl.selraria.stopwatch.RESTOREFRAG");
        stopwatchIntentFilter.addAction("nl.selraria.stopwatch.INVALIDATE_INDEX");


        handlerThread = new HandlerThread("ht");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        Handler handler = new Handler(looper);


        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(this, stopwatchReceiver, stopwatchIntentFilter, null, handler, Context.RECEIVER_NOT_EXPORTED);

    }

    /**
     * Shows a three-step overlay that cannot be cancelled. The first two taps swap the text and
     * grow a circular reveal in a new color from the button center, with a radius equal to the
     * larger side of the background. The third tap shrinks the button over 300 ms; when that ends,
     * the background shrinks after a 500 ms delay over 300 ms, the dialog closes and the
     * notification permission is checked. The first line returns early if an overlay is already
     * showing.
     */
    public void showTutorial() {
        if (overlayDialog != null && overlayDialog.isShowing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(false);
        }

        tutorialStep = 0;

        overlayDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        overlayDialog.setCancelable(false);
        overlayDialog.setContentView(R.layout.tutorial_overlay);
        overlayDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        overlayDialog.getWindow().setStatusBarColor(Color.parseColor("#388E3C"));
        final TextView tvTitle = overlayDialog.findViewById(R.id.tvTutWel);
        final TextView tvDescrip = overlayDialog.findViewById(R.id.tvTutDescrip);
        final ImageView ivTut = overlayDialog.findViewById(R.id.ivTut);
        final RelativeLayout rlTutorial = overlayDialog.findViewById(R.id.rlTutorial);
        final LinearLayout llBgTutorial = overlayDialog.findViewById(R.id.llBgTutorial);
        final FloatingActionButton btnTutNext = overlayDialog.findViewById(R.id.btnTutNext);

        tvTitle.setText(getString(R.string.TutWelcome));
        tvDescrip.setText(WearTextFormatter.withInlineIcon(getString(R.string.TutWelDescrip), "drawer", tvDescrip.getLineHeight(), R.drawable.ic_drawer, getApplicationContext()));
        ivTut.setImageDrawable(getResources().getDrawable(R.drawable.toolbar_tip_v5));

        overlayDialog.show();

        btnTutNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tutorialStep == 0) {
                    tutorialStep++;

                    //Animate
                    int radius;
                    if (llBgTutorial.getWidth() > llBgTutorial.getHeight()) {
                        radius = llBgTutorial.getWidth();
                    } else {
                        radius = llBgTutorial.getHeight();
                    }

                    Animator reveal = ViewAnimationUtils.createCircularReveal(rlTutorial, (int) btnTutNext.getX() + btnTutNext.getWidth() / 2, (int) btnTutNext.getY() + btnTutNext.getWidth() / 2, 0, radius);
                    reveal.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            rlTutorial.setBackgroundColor(Color.parseColor("#673AB7"));
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            overlayDialog.getWindow().setStatusBarColor(Color.parseColor("#673AB7"));
                            llBgTutorial.setBackgroundColor(Color.parseColor("#673AB7"));
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    reveal.setDuration(500);


                    tvTitle.setText(getString(R.string.TutSync));
                    tvDescrip.setText(WearTextFormatter.withInlineIcon(getString(R.string.TutSyncDescrip), "wearos", tvDescrip.getLineHeight(), R.drawable.ic_sync_wear, getApplicationContext()));
                    ivTut.setImageDrawable(getResources().getDrawable(R.drawable.toolbar_tip_v5));

                    reveal.start();
                } else if (tutorialStep == 1) {
                    tutorialStep++;
                    int radius;
                    if (llBgTutorial.getWidth() > llBgTutorial.getHeight()) {
                        radius = llBgTutorial.getWidth();
                    } else {
                        radius = llBgTutorial.getHeight();
                    }


                    tvTitle.setText(getString(R.string.tutorial_add_title));
                    tvDescrip.setText(WearTextFormatter.withInlineIcon(getString(R.string.tutorial_add_stopwatches), "remove", tvDescrip.getLineHeight(), R.drawable.remove, getApplicationContext()));
                    ivTut.setImageDrawable(getResources().getDrawable(R.drawable.drawer_faded));

                    Animator reveal = ViewAnimationUtils.createCircularReveal(rlTutorial, (int) btnTutNext.getX() + btnTutNext.getWidth() / 2, (int) btnTutNext.getY() + btnTutNext.getWidth() / 2, 0, radius);
                    reveal.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            rlTutorial.setBackgroundColor(Color.parseColor("#607D8B"));
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            overlayDialog.getWindow().setStatusBarColor(Color.parseColor("#607D8B"));
                            llBgTutorial.setBackgroundColor(Color.parseColor("#607D8B"));
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    reveal.setDuration(500);

                    reveal.start();
                } else {
                    int radius;
                    if (llBgTutorial.getWidth() > llBgTutorial.getHeight()) {
                        radius = llBgTutorial.getWidth();
                    } else {
                        radius = llBgTutorial.getHeight();
                    }


                    final Animator reveal = ViewAnimationUtils.createCircularReveal(llBgTutorial, (int) btnTutNext.getX() + btnTutNext.getWidth() / 2, (int) btnTutNext.getY() + btnTutNext.getWidth() / 2, radius, 0);
                    reveal.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            llBgTutorial.setVisibility(View.INVISIBLE);
                            overlayDialog.dismiss();
                            checkNotificationPermission();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    Animator dismiss = ViewAnimationUtils.createCircularReveal(btnTutNext, btnTutNext.getWidth() / 2, btnTutNext.getWidth() / 2, btnTutNext.getWidth(), 0);
                    dismiss.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            btnTutNext.setVisibility(View.INVISIBLE);
                            reveal.start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    dismiss.setDuration(300);
                    dismiss.start();
                    // The delay is set here because this animator is started from the button
                    // animation's end callback.
                    reveal.setStartDelay(500);
                    reveal.setDuration(300);

                    // Both flags are saved when the last step begins, so closing the app
                    // mid-animation still counts as done.
                    prefs.edit().putBoolean("tracking", false).apply();
                    prefs.edit().putBoolean("tutorial2", true).apply();
                    tutorialDone = true;
                }
            }
        });
    }

    //Starts or pauses the stopwatch with the given id
    public void startStopwatch(long id) {
        startStopwatch(id, false);
    }

    //Updates the list of running stopwatches after the stopwatch with the given id was started or stopped
    public void updateRunningState(long id) {

        // Adjusts the list in place instead of rebuilding it. Integer.valueOf is needed because
        // remove(int) would remove by position, not by value.
        int index = stopwatchIds.indexOf(id);

        if (stopwatches.get(index).paused) {
            runningIndices.add(index);
        } else {
            runningIndices.remove(Integer.valueOf(index));
            refreshDrawerItem(id);
        }

        // Restarts the tick thread if it ended because nothing was running.
        startTicker();

        if (keepScreenOn && runningIndices.size() > 0) {
            if (!wakeLock.isHeld()) wakeLock.acquire();
        } else {
            if (wakeLock.isHeld()) wakeLock.release();
        }
    }

    //Starts or pauses the stopwatch with the given id
    public void startStopwatch(long id, boolean selected) {

        int index = stopwatchIds.indexOf(id);
        TimerState stopwatch = stopwatches.get(index);

        // Captures the running flag before toggle changes it.
        running = stopwatch.running;

        stopwatch.toggle();
        lastStartTime = stopwatch.startTime;
        StopwatchFragment fragment2 = (StopwatchFragment) fragmentManager.findFragmentByTag("StopWatchFragment" + id);
        OverviewFragment fragment3 = (OverviewFragment) fragmentManager.findFragmentByTag("OverviewFragment");

        if (fragment2 != null && fragment2.isVisible()) {
            fragment2.handleAction("start");
        }
        if (fragment3 != null && fragment3.isVisible()) {
            fragment3.bindItem(index);
        }

        // Saves before updating the running list and notification, so the file matches the new
        // state.
        save();
        updateRunningState(id);
        updateNotification();

    }

    public final void startTicker() {
        // Only one tick thread runs at a time. The Handler is created on the calling main thread,
        // so each post reaches tickRunnable there. The loop checks runningIndices and visible
        // every second and ends when either condition fails.
        if (tickThread == null || !tickThread.isAlive()) {
            final Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    //While there is at least one running stopwatch and the activity is visible
                    while (runningIndices.size() > 0 && visible) {
                        try {
                            //Sleep for 1 second
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        //Post a update on the main thread
                        handler.post(tickRunnable);
                    }
                }
            };
            tickThread = new Thread(runnable);
            tickThread.start();
        }
    }

    public final void startSync() {
        // Above API 25 it first checks for a reachable node with the watch app. Failures lead to
        // dialogs through onReachableCapability or a toast through onCapabilityFailure.
        if (Build.VERSION.SDK_INT > 25) {
            //Only look for reachable watches
            Task info = Wearable.getCapabilityClient(this).getCapability("watch_app", CapabilityClient.FILTER_REACHABLE);
            info.addOnCompleteListener(this::onReachableCapability);
            info.addOnFailureListener(this::onCapabilityFailure);
        } else {
            syncToWear();
        }
    }

    public void updateNotification() {

        // Runs only when the setting is on and POST_NOTIFICATIONS is granted. The start times and
        // names are built in runningIndices order, so slot i in the notification is
        // runningIndices.get(i). An empty running list sends a DISMISS broadcast instead.
        if (showNotification && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            if (runningIndices.size() > 0) {

                Intent startIntent = new Intent(this, NotificationService.class);
                startIntent.setAction("nl.selraria.stopwatch.NOTIFICATION");

                Bundle data = new Bundle();
                long[] aLStart = new long[runningIndices.size()];
                String[] mNames = new String[runningIndices.size()];
                for (int i = 0; i < runningIndices.size(); i++) {
                    aLStart[i] = stopwatches.get(runningIndices.get(i)).startTime;

                    mNames[i] = stopwatches.get(runningIndices.get(i)).getTitle(this);
                }

                data.putLongArray("mLStart", aLStart);

                data.putBoolean("Destroying", destroying);


                data.putStringArray("mNames", mNames);
                data.putIntegerArrayList("mAlRunningStopwatches", runningIndices);

                startIntent.putExtras(data);
                try {
                    // A foreground service start is used on API 26 and above. Starting a service
                    // while the app is in the background can throw IllegalStateException, which is
                    // printed here.
                    if (Build.VERSION.SDK_INT >= 26) {
                        startForegroundService(startIntent);
                    } else {
                        startService(startIntent);
                    }

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else {
                Intent dismiss = new Intent("nl.selraria.stopwatch.DISMISS");
                dismiss.setAction("nl.selraria.stopwatch.DISMISS");
                sendBroadcast(dismiss);
            }

        }
    }

    public void addStopwatch() {
        addStopwatch(true);
    }

    public void setKeepScreenOn(boolean isOn) {
        keepScreenOn = isOn;
        if (keepScreenOn && runningIndices.size() > 0) {
            if (!wakeLock.isHeld()) wakeLock.acquire();
        } else {
            if (wakeLock.isHeld()) wakeLock.release();
        }
    }

    /**
     * The new row is inserted at stopwatches.size() + 1 after the append, which is right after the
     * last stopwatch row. With two existing stopwatches, the size becomes 3 and the row goes to
     * position 4, which is list index 2 plus 2. Selecting with firing on opens its page through
     * navigateTo.
     */
    public void addStopwatch(boolean selected) {
        VectorDrawableCompat icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_notification_vector, getTheme());

        TypedValue v = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorOnSurface, v, true);
        icon.setTint(v.data);

        long newId = new Random().nextLong();

        stopwatchIds.add(newId);
        stopwatches.add(new TimerState(this, newId));

        timeText = new StringHolder("00:00");
        PrimaryDrawerItem stopwatchItem = new PrimaryDrawerItem();
        stopwatchItem.setName(new StringHolder(R.string.title_Stopwatch));
        stopwatchItem.setDescription(timeText);
        stopwatchItem.setIcon(new ImageHolder(icon));
        stopwatchItem.setSelectable(true);
        stopwatchItem.setIdentifier(newId);
        drawer.getItemAdapter().add(stopwatches.size() + 1, stopwatchItem);

        if (miniDrawer != null) {
            miniDrawer.setDrawer(drawer);
        }
        if (selected) {
            drawer.setSelectionAtPosition(stopwatches.size() + 1, true);

            if (miniDrawer != null) {
                miniDrawer.setSelection(newId);
            }
        }
        save();

    }

    public final void createShortcut() {
        // The shortcut is pushed only when there are no dynamic shortcuts. Its intent carries
        // START_NEW_STOPWATCH, which handleIntent handles.
        if (ShortcutManagerCompat.getShortcuts(this, ShortcutManagerCompat.FLAG_MATCH_DYNAMIC).size() == 0) {


            Intent openIntent = new Intent(this, Stopwatch.class);
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            openIntent.setAction("nl.selraria.stopwatch.START_NEW_STOPWATCH");
            IconCompat icon = IconCompat.createWithResource(this, R.drawable.ic_action_add_shortcut);


            ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(this, "id0")
                    .setShortLabel(getString(R.string.shortcut_short_label))
                    .setLongLabel(getString(R.string.shortcut_long_label))
                    .setIcon(icon)
                    .setIntent(openIntent)
                    .build();

            ShortcutManagerCompat.pushDynamicShortcut(getApplicationContext(), shortcut);
        }
    }

    /**
     * Maps the top back-stack entry to its drawer row using tags that match the entry names. With
     * three stopwatches and no debug row: saved is at 6, settings 8, help 9, about 10; the debug
     * row adds one to the last three. An empty back stack means the base stopwatch page at
     * position 2. An unmatched fragment gives -1, and the selection is left as it is.
     */
    public void syncSelectionWithBackStack() {
        FragmentManager fragmentManager = getFragmentManager();

        long id = 0;

        int lastOpen = 2;
        if (fragmentManager.getBackStackEntryCount() > 0) {
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName());

            if (fragment != null) {
                if (fragment instanceof StopwatchFragment) {
                    id = ((StopwatchFragment) fragment).identifier;
                    int indexOf = stopwatchIds.indexOf(id);
                    if (indexOf >= 0) {
                        toolbarTitle = stopwatches.get(indexOf).getTitle(this);
                    }
                    lastOpen = indexOf + 2;

                } else if (fragment instanceof SavedFilesFragment) {
                    toolbarTitle = getString(R.string.title_Saved);
                    lastOpen = stopwatchIds.size() + 3;
                    id = 101;

                } else if (fragment instanceof DebugFragment) {
                    toolbarTitle = "Debug Menu";
                    lastOpen = stopwatchIds.size() + 5;
                    id = 105;

                } else if (fragment instanceof SettingsFragment) {
                    toolbarTitle = getString(R.string.title_Settings);
                    lastOpen = stopwatchIds.size() + 5;
                    if (prefs.getBoolean("debug", false)) {
                        lastOpen++;
                    }
                    id = 102;

                } else if (fragment instanceof HelpFragment) {
                    toolbarTitle = getString(R.string.title_Help);
                    lastOpen = stopwatchIds.size() + 6;
                    if (prefs.getBoolean("debug", false)) {
                        lastOpen++;
                    }
                    id = 103;

                } else if (fragment instanceof AboutFragment) {

                    toolbarTitle = getString(R.string.title_About);
                    lastOpen = stopwatchIds.size() + 7;
                    if (prefs.getBoolean("debug", false)) {
                        lastOpen++;
                    }
                    id = 104;

                } else if (fragment instanceof OverviewFragment) {
                    toolbarTitle = getString(R.string.overview);
                    lastOpen = 0;
                    id = 106;
                } else {
                    lastOpen = -1;
                }
            } else {
                lastOpen = -1;
            }
        } else {
            toolbarTitle = stopwatches.get(0).getTitle(this);
            id = stopwatchIds.get(0);

        }
        if (lastOpen >= 0) {
            // The old highlight is cleared and the new row selected without firing, since the pop
            // has already shown the fragment.
            drawer.getItemAdapter().getAdapterItem(drawer.getSelectedItemPosition()).setSelected(false);
            selectedPosition = lastOpen;

            drawer.setSelectionAtPosition(lastOpen, false);

            if (miniDrawer != null && id > 0) {
                miniDrawer.setSelection(id);
            }
            updateToolbarTitle();
        }
    }

    public void save() {
        // Every change is saved by rewriting the whole cache file; the success flag is discarded.
        writeStopwatchFile();
    }

    public boolean checkNotificationPermission() {
        // Returns true when the permission is already granted or the API is below 33. Otherwise it
        // returns false and takes one of three paths: a rationale dialog that then requests, a
        // settings dialog once NotificationBan is set, or a direct request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }

            if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);

                builder.setTitle(getString(R.string.notification_permission_title));
                builder.setMessage(getString(R.string.notification_permission_description));

                builder.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                    }
                });
                builder.show();

            } else {
                if (prefs.getBoolean("NotificationBan", false)) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                    builder.setTitle(getString(R.string.notification_permission_title));
                    builder.setMessage(getString(R.string.notification_permission_ban_description));

                    builder.setPositiveButton(getString(R.string.open_settings), this::openAppSettings);
                    builder.setNegativeButton(getString(R.string.cancel), Stopwatch::cancelDialog);

                    builder.show();
                } else {
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            }
            return false;
        } else {
            return true;
        }
    }

    public void cancelLapTask() {
        // Lets fragments stop a pending ranking, for example before they change the lap list
        // themselves.
        if (lapTask != null) lapTask.cancel(true);
    }
}
