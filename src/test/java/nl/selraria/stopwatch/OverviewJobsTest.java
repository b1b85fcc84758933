/*
 * Tests the overview grid reached from the drawer. It shows one tile per stopwatch plus a trailing
 * add tile, and a tile opens its stopwatch. Tile buttons start, lap and reset with undo, a tile's
 * popup menu renames and deletes with undo, and the add tile appends a stopwatch. Setup comes from
 * StopwatchJobsTest.open and its helpers, which start with two stopwatches. After each test the
 * activity's visible flag is cleared.
 */
package nl.selraria.stopwatch;

import static nl.selraria.stopwatch.StopwatchJobsTest.clickDrawer;
import static nl.selraria.stopwatch.StopwatchJobsTest.idle;
import static nl.selraria.stopwatch.StopwatchJobsTest.pass;
import static nl.selraria.stopwatch.StopwatchJobsTest.undo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.overview.OverviewAdapter;
import app.overview.OverviewFragment;
import app.overview.TimerState;

import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The overview grid's jobs, reached through the drawer's first item. */
@RunWith(RobolectricTestRunner.class)
public class OverviewJobsTest {

    Stopwatch activity;
    RecyclerView grid;

    @Before
    public void openOverview() {
        activity = StopwatchJobsTest.open().get();
        // Drawer position 0 opens the overview. The stopwatches follow in order from position 2,
        // so position 3 is the second stopwatch, visited before the overview.
        clickDrawer(activity, 3);
        clickDrawer(activity, 0);
        grid = activity.findViewById(R.id.rvOverview);
    }

    @After
    public void close() {
        activity.visible = false;
    }

    OverviewAdapter.ViewHolder tile(int position) {
        // Returns null for a position that is not laid out, which is why the add test scrolls
        // before reading tile 3.
        return (OverviewAdapter.ViewHolder) grid.findViewHolderForAdapterPosition(position);
    }

    void click(View view) {
        view.performClick();
        idle();
    }

    /** Opens a tile's menu and taps the item with the given id in the popup. */
    void chooseFromMenu(int position, int item) {
        click(tile(position).menuButton);
        // The popup's content is a ListView of MenuItems. The loop clicks each entry whose id
        // matches and does nothing if none does.
        ListView list = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == item) {
                list.performItemClick(null, i, 0);
            }
        }
        idle();
    }

    @Test
    public void overviewShowsATilePerStopwatchAndOpensOne() {
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof OverviewFragment);
        assertEquals(activity.getString(R.string.overview), activity.toolbarTextView.getText().toString());
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(activity.getStopwatches().get(0).getTitle(activity), tile(0).titleText.getText().toString());
        // With two stopwatches, tile 2 is the add tile and holds no item.
        assertNull(tile(2).item);

        click(tile(1).itemView);
        StopwatchFragment page = (StopwatchFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        assertEquals((long) activity.stopwatchIds.get(1), page.identifier);
        // Opening the second stopwatch from its tile also selects drawer position 3.
        assertEquals(3, activity.selectedPosition);
    }

    @Test
    public void startLapAndResetFromATileWithUndo() {
        TimerState state = activity.getStopwatches().get(0);
        state.setTitle("Heat");
        click(tile(0).startButton);
        // Starting from a tile sets paused, adds index 0 to runningIndices and enables the lap
        // button.
        assertTrue(state.paused);
        assertTrue(activity.runningIndices.contains(0));
        assertTrue(tile(0).lapButton.isEnabled());

        // Moves the stopwatch on 4000 ms, so the lap is taken at 00:04 and the tile shows it.
        pass(state, 4000);
        click(tile(0).lapButton);
        assertEquals(1, state.getLaps().size());
        assertTrue(tile(0).timeText.getText().toString().startsWith("00:04"));

        // While counting, the start button is described as pause, and pressing it stops the
        // stopwatch.
        assertEquals(activity.getString(R.string.stopwatch_pause), tile(0).startButton.getContentDescription().toString());
        click(tile(0).startButton);
        assertFalse(state.paused);
        assertFalse(activity.runningIndices.contains(0));
        long elapsed = state.getElapsed();

        click(tile(0).resetButton);
        assertEquals(0, (long) activity.getStopwatches().get(0).getElapsed());
        assertTrue(activity.getStopwatches().get(0).getLaps().isEmpty());
        // A reset tile shows zero in the under-an-hour format, "00:00:00".
        assertEquals("00:00:00", tile(0).timeText.getText().toString());

        // Undo restores the state from before the reset: the same elapsed time, the one lap and
        // the title "Heat".
        undo(activity);
        TimerState restored = activity.getStopwatches().get(0);
        assertEquals(elapsed, (long) restored.getElapsed());
        assertEquals(1, restored.getLaps().size());
        assertEquals("Heat", tile(0).titleText.getText().toString());
    }

    @Test
    public void renameFromTheTileMenu() {
        chooseFromMenu(1, R.id.miRename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etFileName)).setText("Lane 2");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("Lane 2", activity.getStopwatches().get(1).getTitle(activity));
        assertEquals("Lane 2", tile(1).titleText.getText().toString());
        // The new name also reaches drawer position 3, the second stopwatch's entry.
        assertEquals("Lane 2", ((PrimaryDrawerItem) activity.drawer.getItemAdapter().getAdapterItem(3)).getName().getText(activity).toString());
    }

    @Test
    public void deleteFromTheTileMenuWithUndo() {
        long second = activity.stopwatchIds.get(1);
        // After the delete one stopwatch remains, so position 1 becomes the add tile.
        chooseFromMenu(1, R.id.miDelete);
        assertEquals(1, activity.getStopwatches().size());
        assertFalse(activity.stopwatchIds.contains(second));
        assertEquals(2, grid.getAdapter().getItemCount());
        assertNull(tile(1).item);

        undo(activity);
        // Undo puts the id back at index 1, in both the grid and drawer position 3.
        assertEquals(second, (long) activity.stopwatchIds.get(1));
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(second, tile(1).item.stopwatchId);
        assertEquals(second, activity.drawer.getItemAdapter().getAdapterItem(3).getIdentifier());
    }

    @Test
    public void addTileAddsAStopwatch() {
        // Clicking the add tile appends a third stopwatch. The grid grows to four tiles and the
        // overview stays open.
        click(tile(2).itemView);
        assertEquals(3, activity.getStopwatches().size());
        assertEquals(4, grid.getAdapter().getItemCount());
        // Scrolls so position 3 is laid out before tile(3) is read.
        grid.scrollToPosition(3);
        idle();
        assertEquals(activity.getStopwatches().get(2), tile(2).item);
        assertNull(tile(3).item);
        assertEquals(activity.stopwatchIds.get(2), (Long) activity.drawer.getItemAdapter().getAdapterItem(4).getIdentifier());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof OverviewFragment);
    }
}
