/*
 * Drives SaveActivity with laps passed in its intent and checks the files it writes into
 * Documents/Stopwatch. A plain or .xls name gives a workbook, and a .txt name gives a text file.
 * An existing name brings an overwrite question, and the same name in Download is no clash. The
 * tests also browse, create, rename and delete folders in the file list, save from the stopwatch
 * screen after real laps, and share the laps as plain text through a chooser. Workbooks are read
 * back row by row with Apache POI and text files line by line.
 */
package nl.selraria.stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.overview.Lap;
import app.overview.TimerState;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Saving a stopwatch's laps as .xls and .txt into Documents/Stopwatch, and sharing them as text. */
@RunWith(RobolectricTestRunner.class)
public class SaveFilesTest {

    private File saveDir;

    @Before
    public void setUp() {
        // Providers and mounted storage must be set up before the save folder is resolved under
        // external storage.
        HostProviders.register();
        saveDir = new File(Environment.getExternalStorageDirectory(), "Documents/Stopwatch");
    }

    /** The extras a stopwatch passes: the laps, their count and the total time of 75:05.42. */
    private SaveActivity startSaveActivity(Lap... laps) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class);
        // The laps go in as a parcelable list together with their count.
        intent.putParcelableArrayListExtra("LapsArray", new ArrayList<>(Arrays.asList(laps)));
        intent.putExtra("mLaps", laps.length);
        // Minutes 75, seconds 5 and hundredths 42 make the total. Since 75 minutes is 1 h 15 min,
        // the files show it as 01:15:05:42.
        intent.putExtra("mIMinutes", 75L);
        intent.putExtra("mISeconds", 5L);
        intent.putExtra("mIMils", 42L);
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        // Idling runs the work setup posted, so the file list and dialogs are ready.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Three laps, the second fastest and the third slowest. */
    private SaveActivity startWithThreeLaps() {
        Lap fastest = new Lap("00:35:20", "00:15:10");
        // The fastest and slowest flags are set by hand. The files name these laps #2 and #3 by
        // their position in the list.
        fastest.setFastest(true);
        Lap slowest = new Lap("01:15:05:42", "01:14:30:22");
        slowest.setSlowest(true);
        return startSaveActivity(new Lap("00:20:10", "00:20:10"), fastest, slowest);
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Types into the shared file-name dialog and confirms, then idles so the work posted by the
     * confirm runs.
     */
    private static void enterName(String name) {
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.etFileName)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void saveAs(SaveActivity activity, String name) {
        activity.findViewById(R.id.btnSaveFile).performClick();
        enterName(name);
    }

    /**
     * Each row becomes its cells' strings, each followed by '|', e.g. "#1|00:20:10|00:20:10|".
     * Every cell is read as a string.
     */
    private static List<String> rows(File xls) throws Exception {
        List<String> rows = new ArrayList<>();
        try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(xls))) {
            HSSFSheet sheet = workbook.getSheetAt(0);
            for (int r = 0; r <= sheet.getLastRowNum(); r++) {
                StringBuilder row = new StringBuilder();
                sheet.getRow(r).forEach(cell -> row.append(cell.getStringCellValue()).append('|'));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** A file of the given name in Download, known to the media store. */
    private static File inDownload(String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Download");
        // Inserting a display name and the relative path Download registers the file with the
        // media store. The returned File is used to check that nothing was written there.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        return new File(Environment.getExternalStorageDirectory(), "Download/" + name);
    }

    private static List<String> lines(File txt) throws Exception {
        return Files.readAllLines(txt.toPath(), StandardCharsets.UTF_8);
    }

    /** The view of the file list's row at position, laid out as on the screen. */
    static View row(RecyclerView list, int position) {
        // Measuring and laying out the list makes it bind its rows; an unbound position has no
        // view holder to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(SaveActivity activity) {
        List<String> names = new ArrayList<>();
        // Reads one name per adapter item, each from a laid-out row.
        for (int i = 0; i < activity.adapter.getItemCount(); i++) {
            names.add(((TextView) row(activity.fileList, i).findViewById(R.id.tvFileName)).getText().toString());
        }
        return names;
    }

    private static void choose(View row, int itemId) {
        // The long press opens the row's popup menu. Its listener is then called with the chosen
        // item, as a tap would.
        row.performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    @Test
    public void savesTheLapsAsXls() throws Exception {
        SaveActivity activity = startWithThreeLaps();

        // A name without an extension is saved as race.xls.
        saveAs(activity, "race");

        List<String> expected = new ArrayList<>();
        expected.add("Stopwatch|");
        // The workbook holds a title row, the total, the fastest and slowest laps with their
        // numbers, then one row per lap in order.
        expected.add("Total elapsed time:|01:15:05:42|");
        expected.add("Fastest lap:|#2|00:15:10|00:35:20|");
        expected.add("Slowest lap:|#3|01:14:30:22|01:15:05:42|");
        expected.add("#1|00:20:10|00:20:10|");
        expected.add("#2|00:15:10|00:35:20|");
        expected.add("#3|01:14:30:22|01:15:05:42|");
        assertEquals(expected, rows(new File(saveDir, "race.xls")));
        // A successful save finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savesTheLapsAsTxt() throws Exception {
        SaveActivity activity = startWithThreeLaps();

        // A .txt name gives a text file with the workbook's rows but no title line, the fields
        // separated by four spaces.
        saveAs(activity, "race.txt");

        assertEquals(Arrays.asList(
                "Total elapsed time: 01:15:05:42",
                "Fastest lap: #2:    00:15:10    00:35:20",
                "Slowest lap: #3:    01:14:30:22    01:15:05:42",
                "#1:    00:20:10    00:20:10",
                "#2:    00:15:10    00:35:20",
                "#3:    01:14:30:22    01:15:05:42"), lines(new File(saveDir, "race.txt")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asksBeforeItOverwritesAnExistingName() throws Exception {
        saveAs(startWithThreeLaps(), "race.txt");
        File txt = new File(saveDir, "race.txt");
        List<String> first = lines(txt);
        // A second activity with one different lap tries to save under the name just used.
        SaveActivity activity = startSaveActivity(new Lap("00:10:00", "00:10:00"));

        saveAs(activity, "race.txt");
        AlertDialog question = latestDialog();
        assertEquals("A file with this name already exists. Do you want to overwrite it?",
                shadowOf(question).getMessage().toString());
        // Declining keeps the earlier contents and leaves the activity open for another try.
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first, lines(txt));
        assertFalse(activity.isFinishing());

        saveAs(activity, "race.txt");
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting replaces the contents with the one-lap version.
        assertEquals(Arrays.asList("Total elapsed time: 01:15:05:42", "#1:    00:10:00    00:10:00"), lines(txt));
        try (Cursor rows = activity.getContentResolver().query(MediaStore.Files.getContentUri("external"), null, null, null, null)) {
            // A single media store row shows the overwrite replaced the entry rather than adding a
            // second one.
            assertEquals(1, rows.getCount());
        }
    }

    @Test
    public void theSameNameInAnotherFolderIsNotOverwritten() throws Exception {
        // A race.txt in Download does not count as an existing name in the save folder. The save
        // goes through without a question and leaves that file empty.
        File other = inDownload("race.txt");
        SaveActivity activity = startWithThreeLaps();

        saveAs(activity, "race.txt");
        assertTrue(activity.isFinishing());
        assertEquals(6, lines(new File(saveDir, "race.txt")).size());
        assertEquals(0, other.length());
    }

    @Test
    public void browsesFoldersThenSavesIntoDocumentsStopwatch() throws Exception {
        SaveActivity activity = startWithThreeLaps();
        // A fresh folder lists only "...", the entry that leads to the parent folder.
        assertEquals(Arrays.asList("..."), names(activity));

        activity.findViewById(R.id.btnAddFolder).performClick();
        enterName("Races");
        assertEquals(Arrays.asList("...", "Races"), names(activity));

        // Opening "Races" enters it, and "..." then returns to saveDir.
        row(activity.fileList, 1).performClick();
        assertEquals(new File(saveDir, "Races"), activity.currentDir);
        assertEquals(Arrays.asList("..."), names(activity));
        row(activity.fileList, 0).performClick();
        assertEquals(saveDir, activity.currentDir);

        // Rename prefills the dialog with the current name, and confirming renames the folder on
        // disk.
        choose(row(activity.fileList, 1), R.id.miRename);
        assertEquals("Races", ((EditText) latestDialog().findViewById(R.id.etFileName)).getText().toString());
        enterName("Heats");
        assertTrue(new File(saveDir, "Heats").isDirectory());
        assertEquals(Arrays.asList("...", "Heats"), names(activity));

        choose(row(activity.fileList, 1), R.id.miDelete);
        // Delete asks first; confirming removes the folder and its row.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(saveDir, "Heats").exists());
        assertEquals(Arrays.asList("..."), names(activity));

        // By now currentDir is back at saveDir, and the file lands there.
        saveAs(activity, "race.txt");
        assertTrue(new File(saveDir, "race.txt").isFile());
    }

    /** The first stopwatch, started, two laps recorded, paused. */
    private static Stopwatch runTwoLaps() throws InterruptedException {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tutorial2", true).commit();
        Stopwatch activity = Robolectric.buildActivity(Stopwatch.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getFragmentManager().findFragmentById(R.id.container).getView();
        // Start, a lap after 150 ms, another lap after 250 more, then start again to stop.
        screen.findViewById(R.id.btnStart).performClick();
        // The stopwatch runs on the wall clock.
        Thread.sleep(150);
        screen.findViewById(R.id.btnLap).performClick();
        Thread.sleep(250);
        screen.findViewById(R.id.btnLap).performClick();
        screen.findViewById(R.id.btnStart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theStopwatchScreenSavesItsLaps() throws Exception {
        Stopwatch activity = runTwoLaps();
        StopwatchFragment fragment = (StopwatchFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        // A Download file with the name the screen will propose must be left untouched by its
        // save.
        File other = inDownload(fragment.timer.getTitle(activity) + ".xls");

        fragment.getView().findViewById(R.id.btnSave).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog is prefilled with the stopwatch title plus .xls, and confirming saves under
        // that name.
        String name = ((EditText) dialog.findViewById(R.id.etFileName)).getText().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(fragment.timer.getTitle(activity) + ".xls", name);
        List<Lap> laps = fragment.timer.getLaps();
        List<String> rows = rows(new File(saveDir, name));
        // Row 1 holds the total, formatted from the stopped elapsed time.
        assertEquals("Total elapsed time:|" + TimerState.formatMillis(fragment.timer.getElapsed()) + "|", rows.get(1));
        // The lap rows are the last ones, one per recorded lap, in order.
        assertEquals("#1|" + laps.get(0).getTotalTime() + "|" + laps.get(0).getLapTime() + "|", rows.get(rows.size() - 2));
        assertEquals("#2|" + laps.get(1).getTotalTime() + "|" + laps.get(1).getLapTime() + "|", rows.get(rows.size() - 1));
        assertEquals(0, other.length());
    }

    @Test
    public void sharesTheLapsAsText() throws Exception {
        Stopwatch activity = runTwoLaps();

        // The share menu item starts a chooser that wraps an ACTION_SEND intent.
        shadowOf(activity).clickMenuItem(R.id.btnShare);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        List<Lap> laps = activity.stopwatches.get(0).getLaps();
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Total elapsed time: "));
        // The shared text ends with the lap lines: the lap number and colon, then each lap's
        // getTotalTime and getLapTime values. Each field is preceded by three tabs, and each line
        // ends with a newline.
        assertTrue(text, text.endsWith("#1:\t\t\t" + laps.get(0).getTotalTime() + "\t\t\t" + laps.get(0).getLapTime()
                + "\n#2:\t\t\t" + laps.get(1).getTotalTime() + "\t\t\t" + laps.get(1).getLapTime() + "\n"));
    }
}
