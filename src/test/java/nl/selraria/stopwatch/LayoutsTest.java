/*
 * Inflates each layout in a table with the app theme and checks that every view id listed for it
 * is found. It then checks that every file in src/main/res/layout has a row in the table, so a new
 * layout without an entry fails the test.
 */
package nl.selraria.stopwatch;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every layout inflates with the app theme and holds each view id the code looks up in it. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /**
     * Each row begins with a layout resource, followed by the view ids the code expects inside it.
     * A one-element row, such as overview_add_item, is only checked to inflate and to be listed.
     */
    private static final int[][] LAYOUTS = {
            {R.layout.stopwatch, R.id.drawerLayoutRoot, R.id.toolbar_container, R.id.toolbar, R.id.tvToolbar,
                    R.id.etToolbar, R.id.container, R.id.drawer_container},
            {R.layout.fragment_stopwatch, R.id.btnDeleteAll, R.id.btnStart, R.id.btnReset, R.id.btnLap, R.id.btnSave,
                    R.id.rlControls, R.id.tvStopWatchRes, R.id.rvResults, R.id.StopWatchFace},
            {R.layout.fragment_stopwatch_b, R.id.btnDeleteAll, R.id.btnStart, R.id.btnReset, R.id.btnLap, R.id.btnSave,
                    R.id.rlControls, R.id.tvStopWatchRes, R.id.rvResults, R.id.StopWatchFace},
            {R.layout.plain_stopwatch, R.id.btnDeleteAll, R.id.btnStart, R.id.btnReset, R.id.btnLap, R.id.btnSave,
                    R.id.barButtons, R.id.tvStopWatchRes, R.id.rvResults, R.id.StopWatchFace},
            {R.layout.laps_list_item, R.id.rlLapItem, R.id.tvLaps, R.id.btnDelete},
            {R.layout.fragment_overview, R.id.rvOverview},
            {R.layout.overview_item, R.id.tvOverviewItemTitle, R.id.tvOverviewItemTime, R.id.btnOverviewItemStart,
                    R.id.btnOverviewItemLap, R.id.btnOverviewItemReset, R.id.btnOverviewItemMenu},
            {R.layout.overview_add_item},
            {R.layout.fragment_saved, R.id.rvSaved, R.id.tvNotFound, R.id.lpiSavedFileLoading},
            {R.layout.saved_item, R.id.tvSavedName, R.id.tvSavedPath, R.id.tvSavedDate, R.id.tvSavedContent,
                    R.id.ivSavedType},
            {R.layout.saved_item_dark, R.id.tvSavedName, R.id.tvSavedPath, R.id.tvSavedDate, R.id.tvSavedContent,
                    R.id.ivSavedType},
            {R.layout.save_layout, R.id.toolbar, R.id.lvFiles, R.id.btnSaveFile, R.id.btnAddFolder},
            {R.layout.file_list_item, R.id.ivFileIcon, R.id.tvFileName, R.id.tvFileSize, R.id.tvFileEditDate},
            {R.layout.dialog_layout, R.id.etFileName, R.id.tilFileName},
            {R.layout.listpreference_item, R.id.tvListPrefItem, R.id.rbListPrefItem, R.id.ivListPrefItem},
            {R.layout.preference_switch, R.id.switch_widget_preference},
            {R.layout.fragment_help, R.id.btnStartTutorial, R.id.tvWearAbout},
            {R.layout.fragment_debug, R.id.btnSetTime, R.id.btnDisableMenu, R.id.btnNoLaps, R.id.etSetTime,
                    R.id.etNoLaps},
            {R.layout.about, R.id.tvVersion, R.id.ivAboutStopw},
            {R.layout.about_dark, R.id.tvVersion, R.id.ivAboutStopw},
            {R.layout.tutorial_overlay, R.id.tvTutWel, R.id.tvTutDescrip, R.id.ivTut, R.id.rlTutorial,
                    R.id.llBgTutorial, R.id.btnTutNext},
    };

    @Test
    public void everyLayoutInflatesWithItsViews() {
        // Wrapping the application in AppTheme lets theme attributes referenced in the layouts
        // resolve while inflating.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        Resources res = context.getResources();
        Set<String> listed = new HashSet<>();
        for (int[] layout : LAYOUTS) {
            // The entry name plus ".xml" matches the names the layout folder lists, e.g.
            // fragment_stopwatch gives fragment_stopwatch.xml.
            listed.add(res.getResourceEntryName(layout[0]) + ".xml");
            View root = LayoutInflater.from(context).inflate(layout[0], null);
            for (int i = 1; i < layout.length; i++) {
                // The failure message names the layout and the missing id, e.g. "overview_item
                // lacks btnOverviewItemMenu".
                assertNotNull(res.getResourceEntryName(layout[0]) + " lacks " + res.getResourceEntryName(layout[i]),
                        root.findViewById(layout[i]));
            }
        }
        // Only the base layout folder is listed, so files in qualified layout folders are not
        // compared against the table.
        for (String file : new File("src/main/res/layout").list()) {
            assertTrue(file + " is not in the list", listed.contains(file));
        }
    }
}
