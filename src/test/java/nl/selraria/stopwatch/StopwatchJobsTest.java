/*
 * Drives the Stopwatch activity under Robolectric the way a user would: it clicks views, drawer
 * rows, menu items and snackbar actions, then checks the TimerState objects, the visible texts and
 * the drawer rows. Each test starts from open(), which marks the tutorial as seen and builds a
 * fresh activity. The helpers idle() and settle() flush the main looper so that posted work lands
 * before the assertions. Time is faked by pass(), which shifts a TimerState's startTime back
 * instead of waiting.
 */
package nl.selraria.stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.overview.Lap;
import app.overview.TimerState;

import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/** The stopwatch jobs, driven through the Stopwatch activity as a user touches it. */
@RunWith(RobolectricTestRunner.class)
public class StopwatchJobsTest {

    /**
     * Kept beside the activity so tests can drive lifecycle steps such as pause, stop, destroy or
     * recreate; a test that restarts the app replaces it with a new controller.
     */
    ActivityController<Stopwatch> controller;
    Stopwatch activity;

    /** Starts the app as after the tutorial was seen once. */
    static ActivityController<Stopwatch> open() {
        // The preference is written with commit(), which is synchronous, before the activity is
        // built, so the first onCreate already sees tutorial2 set to true.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tutorial2", true).commit();
        // setup() runs the activity through create, start, resume and visible; the idle()
        // afterwards runs whatever those steps posted to the main looper.
        ActivityController<Stopwatch> controller = Robolectric.buildActivity(Stopwatch.class).setup();
        idle();
        return controller;
    }

    @Before
    public void launch() {
        controller = open();
        activity = controller.get();
    }

    @After
    public void close() {
        activity.visible = false;
    }

    static void idle() {
        // Posted main-thread tasks run only when the looper is idled, so every click helper calls
        // this to let the click's follow-up work take effect before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work (the lap comparison) finish and its result reach the main thread. */
    static void settle() throws InterruptedException {
        // Twenty rounds of a 20 ms sleep followed by a looper idle give about 400 ms in all. That
        // lets work on other threads finish and post its result back, which a single idle could
        // run too early to see.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    StopwatchFragment page() {
        // Finds the page through the platform fragment manager by its container id; the cast
        // assumes the fragment shown there is a StopwatchFragment.
        return (StopwatchFragment) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    void clickDrawer(int position) {
        clickDrawer(activity, position);
    }

    static void clickDrawer(Stopwatch activity, int position) {
        // The row must already be laid out, since findViewHolderForAdapterPosition returns null
        // for a position that has no bound view holder.
        activity.drawer.getRecyclerView().findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Taps the action of the snackbar on screen. */
    static void undo(Stopwatch activity) {
        // The action is looked up in the whole window's decor view. Its text is checked against
        // the undo string first, so a wrong snackbar fails the test instead of being tapped.
        View action = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals(activity.getString(R.string.action_undo), ((TextView) action).getText().toString());
        action.performClick();
        idle();
    }

    String shownTime() {
        return ((TextView) activity.findViewById(R.id.tvStopWatchRes)).getText().toString();
    }

    /** Records a lap after each of the given times, then lets the list settle. */
    void lapsAfter(TimerState state, long... millis) throws Exception {
        // Each time shift comes before its lap click, so lap n lasts about millis[n]. For 5000,
        // 2000 and 9000 the laps are 5 s, 2 s and 9 s, plus the few milliseconds the clicks take.
        for (long m : millis) {
            pass(state, m);
            click(R.id.btnLap);
        }
        settle();
    }

    /** Moves the stopwatch's start back, as if it had counted for that long more. */
    static void pass(TimerState state, long millis) {
        // Subtracting millis from startTime adds that much at once to any elapsed time computed as
        // now minus startTime, without sleeping.
        state.startTime -= millis;
    }

    TimerState first() {
        // Reset can put a different TimerState at index 0, which is why one test fetches it again
        // after a reset instead of reusing its old reference.
        return activity.getStopwatches().get(0);
    }

    String drawerName(int position) {
        // Drawer adapter positions are offset from stopwatch indices: the tests find the first
        // stopwatch's row at position 2 and the second's at 3.
        return ((PrimaryDrawerItem) activity.drawer.getItemAdapter().getAdapterItem(position)).getName().getText(activity).toString();
    }

    String drawerTime(int position) {
        // Reads the row's description line, which the tests use to check the time shown under a
        // stopwatch's name.
        return ((PrimaryDrawerItem) activity.drawer.getItemAdapter().getAdapterItem(position)).getDescription().getText(activity).toString();
    }

    @Test
    public void startButtonStartsAndPausesAndTheDrawerRowFollows() throws Exception {
        // After the first start, the TimerState's paused flag is true while the page's view
        // reports running, so paused cannot be read as "not counting" here; runningIndices lists
        // only index 0.
        click(R.id.btnStart);
        TimerState state = first();
        assertTrue(state.paused);
        assertTrue(page().stopWatchView.running);
        assertEquals(activity.getString(R.string.stopwatch_pause), ((TextView) activity.findViewById(R.id.btnStart)).getText().toString());
        assertEquals(java.util.Collections.singletonList(0), activity.runningIndices);

        pass(state, 3000);
        // Lets the page's display thread show the time before the pause.
        settle();
        // Running the tick by hand refreshes the drawer descriptions at once; after the 3000 ms
        // shift the first row reads 00:03.
        activity.tickRunnable.run();
        assertTrue(activity.descriptionViews[0].getText().toString().startsWith("00:03"));

        click(R.id.btnStart);
        assertFalse(page().stopWatchView.running);
        long stopped = state.getElapsed();
        // The upper bound of 10000 ms leaves room for the real time spent in settle(), about 400
        // ms, and in the clicks.
        assertTrue("" + stopped, stopped >= 3000 && stopped < 10000);
        assertEquals(activity.getString(R.string.stopwatch_start), ((TextView) activity.findViewById(R.id.btnStart)).getText().toString());
        assertTrue(activity.runningIndices.isEmpty());
        assertTrue(shownTime(), shownTime().startsWith("00:03"));

        // Starting again and shifting by 2000 ms must add to the earlier total rather than restart
        // from zero, so elapsed ends at least at stopped + 2000.
        click(R.id.btnStart);
        pass(state, 2000);
        click(R.id.btnStart);
        assertTrue(state.getElapsed() >= stopped + 2000);
    }

    @Test
    public void lapsAreRecordedWithFastestAndSlowestHighlighted() throws Exception {
        click(R.id.btnStart);
        TimerState state = first();
        // Laps of about 5 s, 2 s and 9 s make index 1 the fastest and index 2 the slowest, and
        // leave index 0 as neither.
        lapsAfter(state, 5000, 2000, 9000);

        assertEquals(3, state.getLaps().size());
        assertTrue(state.getLaps().get(1).isFastest());
        assertTrue(state.getLaps().get(2).isSlowest());
        assertFalse(state.getLaps().get(0).isFastest() || state.getLaps().get(0).isSlowest());

        RecyclerView laps = activity.findViewById(R.id.rvResults);
        assertEquals(3, laps.getAdapter().getItemCount());
        TextView fastest = laps.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvLaps);
        TextView plain = laps.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvLaps);
        // The fastest lap's text is drawn white while a plain lap's is not, and its label starts
        // with #2, the one-based number of the second lap.
        assertEquals(Color.WHITE, fastest.getCurrentTextColor());
        assertNotEquals(Color.WHITE, plain.getCurrentTextColor());
        assertTrue(fastest.getText().toString().startsWith("#2:"));
    }

    @Test
    public void deletingALapJoinsItsTimeIntoTheNext() throws Exception {
        click(R.id.btnStart);
        TimerState state = first();
        lapsAfter(state, 5000, 2000, 9000);

        RecyclerView laps = activity.findViewById(R.id.rvResults);
        // Deleting the 2 s lap at index 1 merges its time into the next lap: 2 s plus 9 s gives an
        // 11 s lap, read as 00:11. That lap is the new slowest and leaves the 5 s lap the fastest.
        laps.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnDelete).performClick();
        // The comparison that marks the fastest and slowest laps runs off the main thread, so
        // settle() is used here rather than idle().
        settle();

        assertEquals(2, state.getLaps().size());
        assertEquals(2, laps.getAdapter().getItemCount());
        Lap second = state.getLaps().get(1);
        assertTrue(second.getLapTime().startsWith("00:11"));
        assertTrue(second.isSlowest());
        assertTrue(state.getLaps().get(0).isFastest());
    }

    @Test
    public void aLapAfterDeletingTheLastIsMeasuredFromTheLapNowLast() throws Exception {
        click(R.id.btnStart);
        TimerState state = first();
        // Records four laps of about 4.2, 1.3, 7.6 and 2.9 s; the start-button click after the
        // loop then pauses the stopwatch.
        for (long m : new long[]{4200, 1300, 7600, 2900}) {
            pass(state, m);
            click(R.id.btnLap);
        }
        click(R.id.btnStart);
        settle();

        RecyclerView laps = activity.findViewById(R.id.rvResults);
        // Deleting index 1 folds 1.3 s into the 7.6 s lap, leaving laps of 4.2, 8.9 and 2.9 s. The
        // next delete, at index 2, removes the last lap.
        laps.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnDelete).performClick();
        settle();
        laps.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btnDelete).performClick();
        settle();
        // The new lap is added with the stopwatch paused by the earlier start-button click. It
        // must be measured from the total of the lap that is now last, not from the deleted one.
        pass(state, 2000);
        click(R.id.btnLap);
        settle();

        assertEquals(3, state.getLaps().size());
        // The task object is created only to call its parseTime. The expected lap time is the
        // difference between the last two totals, formatted by TimerState.formatMillis.
        Stopwatch.LapComparisonTask times = new Stopwatch.LapComparisonTask() {};
        long lap = times.parseTime(state.getLaps().get(2).getTotalTime()) - times.parseTime(state.getLaps().get(1).getTotalTime());
        assertEquals(TimerState.formatMillis(lap), state.getLaps().get(2).getLapTime());
        assertTrue(state.getLaps().get(0).isFastest());
    }

    @Test
    public void resetClearsTheStopwatchAndUndoBringsItBack() throws Exception {
        click(R.id.btnStart);
        TimerState state = first();
        pass(state, 4000);
        click(R.id.btnLap);
        click(R.id.btnStart);
        long before = state.getElapsed();
        // The title is set after the pause so the test can later check that undo brings it back as
        // well.
        state.setTitle("Heat");

        click(R.id.btnReset);
        // first() is fetched again for each assertion because reset and undo may put a different
        // TimerState at index 0.
        assertEquals(0, (long) first().getElapsed());
        assertTrue(first().getLaps().isEmpty());
        assertEquals("00:00:00", shownTime());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rvResults)).getAdapter().getItemCount());

        // Undo restores the elapsed time from before the reset, the single lap and the title. The
        // drawer row at position 2 reads 00:04 again after the 4000 ms shift.
        undo(activity);
        assertEquals(before, (long) first().getElapsed());
        assertEquals(1, first().getLaps().size());
        assertTrue(shownTime().startsWith("00:04"));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rvResults)).getAdapter().getItemCount());
        assertEquals("Heat", first().getTitle(activity));
        assertTrue(drawerTime(2).startsWith("00:04"));
    }

    @Test
    public void undoOfDeleteAllAfterAnEarlierResetBringsBackTheLapsOnly() throws Exception {
        click(R.id.btnStart);
        TimerState state = first();
        // Nine seconds are counted and then reset with no undo, so that time must not come back in
        // the later undo.
        pass(state, 9000);
        click(R.id.btnReset);

        // After the reset, index 0 may hold a new object, so the reference is taken again before
        // laps are recorded on it.
        state = first();
        lapsAfter(state, 1000, 1000);
        click(R.id.btnStart);
        long elapsed = state.getElapsed();
        // Delete-all clears the laps. Its undo brings back the two laps and leaves elapsed as it
        // was at the pause, not the 9 s from before the reset.
        click(R.id.btnDeleteAll);
        assertTrue(first().getLaps().isEmpty());

        undo(activity);
        assertEquals(2, first().getLaps().size());
        assertEquals(elapsed, (long) first().getElapsed());
    }

    @Test
    public void addingAndRemovingAStopwatchWithUndo() {
        // With one stopwatch, size() + 2 is 3: the add row follows the stopwatch rows, which start
        // at 2. After the click the new stopwatch takes position 3 and becomes the selected one.
        int add = activity.getStopwatches().size() + 2;
        clickDrawer(add);
        assertEquals(2, activity.getStopwatches().size());
        long added = activity.stopwatchIds.get(1);
        activity.getStopwatches().get(1).setTitle("Relay");
        assertEquals(3, activity.selectedPosition);
        assertEquals(added, page().identifier);
        assertEquals(added, activity.drawer.getItemAdapter().getAdapterItem(3).getIdentifier());

        // Removing the selected second stopwatch selects position 2, the first stopwatch, and
        // drops the removed stopwatch's id from stopwatchIds.
        shadowOf(activity).clickMenuItem(R.id.btnRemoveStopwatch);
        idle();
        assertEquals(1, activity.getStopwatches().size());
        assertFalse(activity.stopwatchIds.contains(added));
        assertEquals(2, activity.selectedPosition);
        assertNotEquals(added, page().identifier);

        // Undo reinserts the stopwatch at index 1 with the same id, drawer position 3 and title,
        // and shows its page again.
        undo(activity);
        assertEquals(2, activity.getStopwatches().size());
        assertEquals(added, (long) activity.stopwatchIds.get(1));
        assertEquals(added, activity.drawer.getItemAdapter().getAdapterItem(3).getIdentifier());
        assertEquals("Relay", drawerName(3));
        assertEquals(added, page().identifier);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void theMiniDrawersAddIconSelectsTheNewStopwatch() {
        // In this layout the mini drawer's add icon is at size() + 1, one position earlier than
        // the add row of the full drawer.
        int add = activity.getStopwatches().size() + 1;
        activity.miniDrawer.getRecyclerView().findViewHolderForAdapterPosition(add).itemView.performClick();
        idle();
        assertEquals(2, activity.getStopwatches().size());
        // The mini drawer's selected item must carry the same identifier as the new stopwatch's
        // row at position 3 in the full drawer.
        assertEquals(activity.drawer.getItemAdapter().getAdapterItem(3).getIdentifier(),
                activity.miniDrawer.getSelectExtension().getSelectedItems().iterator().next().getIdentifier());

        // Renaming from the toolbar changes only the selected new stopwatch; the first one keeps
        // the default title string.
        activity.findViewById(R.id.tvToolbar).performClick();
        EditText editor = activity.findViewById(R.id.etToolbar);
        editor.setText("Lane 2");
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("Lane 2", activity.getStopwatches().get(1).getTitle(activity));
        assertEquals(activity.getString(R.string.title_Stopwatch), first().getTitle(activity));
    }

    @Test
    public void renamingFromTheToolbarTitle() {
        TextView title = activity.findViewById(R.id.tvToolbar);
        EditText editor = activity.findViewById(R.id.etToolbar);
        // Clicking the title shows the edit field. IME_ACTION_DONE then commits the text and shows
        // the title again, and the new name reaches both the TimerState and drawer row 2.
        title.performClick();
        assertEquals(View.VISIBLE, editor.getVisibility());

        editor.setText("Sprint");
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("Sprint", title.getText().toString());
        assertEquals("Sprint", first().getTitle(activity));
        assertEquals("Sprint", drawerName(2));
    }

    @Test
    public void drawerSwitchesBetweenStopwatches() {
        // Position 3 is the add row while only one stopwatch exists, so this click adds a second
        // stopwatch and selects it; the start click then acts on index 1.
        clickDrawer(3);
        first().setTitle("One");
        long firstId = activity.stopwatchIds.get(0);
        long secondId = activity.stopwatchIds.get(1);
        click(R.id.btnStart);
        assertTrue(activity.getStopwatches().get(1).paused);

        // Switching back to position 2 must show the first page with its own title and the start
        // label, since that stopwatch was never started.
        clickDrawer(2);
        assertEquals(firstId, page().identifier);
        assertEquals(2, activity.selectedPosition);
        assertEquals("One", ((TextView) activity.findViewById(R.id.tvToolbar)).getText().toString());
        assertEquals(activity.getString(R.string.stopwatch_start), ((TextView) activity.findViewById(R.id.btnStart)).getText().toString());

        // The second page still shows the pause label, so its running state survives the switch
        // between pages.
        clickDrawer(3);
        assertEquals(secondId, page().identifier);
        assertEquals(activity.getString(R.string.stopwatch_pause), ((TextView) activity.findViewById(R.id.btnStart)).getText().toString());
    }

    @Test
    public void stateIsKeptAcrossARestartThroughTheCacheFile() {
        click(R.id.btnStart);
        TimerState state = first();
        pass(state, 6000);
        click(R.id.btnLap);
        click(R.id.btnStart);
        long elapsed = state.getElapsed();
        TextView title = activity.findViewById(R.id.tvToolbar);
        title.performClick();
        EditText editor = activity.findViewById(R.id.etToolbar);
        editor.setText("Kept");
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Tearing the activity down leaves a file named stopwatchFile in the cache dir, and the
        // next activity reads the stopwatches back from it.
        controller.pause().stop().destroy();
        assertTrue(new java.io.File(activity.getCacheDir(), "stopwatchFile").exists());

        // A new controller builds a new activity in the same application, so only what was saved
        // carries over: the title, the elapsed time, the lap and the shown 00:06.
        controller = Robolectric.buildActivity(Stopwatch.class).setup();
        activity = controller.get();
        idle();
        assertEquals("Kept", first().getTitle(activity));
        assertEquals(elapsed, (long) first().getElapsed());
        assertEquals(1, first().getLaps().size());
        assertEquals("Kept", ((TextView) activity.findViewById(R.id.tvToolbar)).getText().toString());
        assertTrue(shownTime().startsWith("00:06"));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rvResults)).getAdapter().getItemCount());
    }

    @Test
    public void lapHighlightIsKeptAcrossARestart() throws Exception {
        click(R.id.btnStart);
        lapsAfter(first(), 3000);
        controller.pause().stop().destroy();

        controller = Robolectric.buildActivity(Stopwatch.class).setup();
        activity = controller.get();
        idle();
        // The only lap is marked fastest, and that mark must survive the save and the reload.
        assertTrue(first().getLaps().get(0).isFastest());
    }

    @Test
    public void stateIsKeptAcrossRotation() {
        clickDrawer(3);
        long secondId = activity.stopwatchIds.get(1);
        click(R.id.btnStart);
        pass(activity.getStopwatches().get(1), 7000);
        click(R.id.btnLap);
        // The notification switch turned off: the destroyed screen's receiver still goes.
        activity.showNotification = false;
        // The old receiver is kept so that, after recreate, the test can check it is no longer
        // registered with the application.
        BroadcastReceiver receiver = activity.stopwatchReceiver;

        // recreate() destroys this activity and builds a new one from the saved instance state;
        // the controller then hands back the new activity.
        controller.recreate();
        activity = controller.get();
        idle();
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertNotEquals(receiver, registered.broadcastReceiver);
        }
        assertEquals(2, activity.getStopwatches().size());
        assertEquals(3, activity.selectedPosition);
        assertEquals(secondId, page().identifier);
        TimerState state = activity.getStopwatches().get(1);
        // After the recreate, paused is still true, as right after the first start, and the second
        // stopwatch is still the selected one at position 3.
        assertTrue(state.paused);
        assertTrue(state.getElapsed() >= 7000);
        assertEquals(1, state.getLaps().size());
        assertEquals(activity.getString(R.string.stopwatch_pause), ((TextView) activity.findViewById(R.id.btnStart)).getText().toString());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rvResults)).getAdapter().getItemCount());
    }
}
