/*
 * Robolectric tests that open the saved-files page from the Stopwatch drawer, answer the system
 * folder picker with a document tree of external storage, and check what the page lists and does
 * with each row. setUp writes four files into Documents/Stopwatch before the activity is built, so
 * every test starts from the same folder content. Each test calls listFolder first: it opens the
 * page, confirms the page's prompt and picks a folder, and only then reads rows or uses their
 * popup menus. Tasks run inline and their results come through the main looper, so every step that
 * changes the list ends with idle().
 */
package nl.selraria.stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.android.externalstorage.ExternalStorageProvider;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The saved-files screen over a folder picked with the folder picker: the laps files of the app
 * listed with their icons, opened, shared, renamed, deleted and reloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedFilesTest {

    /**
     * The Documents/Stopwatch folder of external storage. setUp fills it, and the rename and
     * delete tests check the disk against it directly rather than only against the list.
     */
    private File folder;
    /**
     * Kept so keepsTheListAcrossRotation can recreate the same activity and look up the rebuilt
     * page.
     */
    private ActivityController<Stopwatch> controller;
    private Stopwatch activity;

    @Before
    public void setUp() throws Exception {
        HostProviders.register();
        // The scans run as the tasks are started, their results are delivered by the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Setting tutorial2 keeps the tutorial overlay from opening at launch. SettingsJobsTest
        // clears this key to make the overlay show.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tutorial2", true).commit();
        folder = new File(Environment.getExternalStorageDirectory(), "Documents/Stopwatch");
        write("run.txt", "Total elapsed time: 00:05:00\n#1:    00:05:00    00:05:00\n");
        // A real workbook with a single string cell, so the share test can parse the shared stream
        // and read "Stopwatch" back from row 0, cell 0.
        try (HSSFWorkbook workbook = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(new File(folder, "heat.xls"))) {
            workbook.createSheet().createRow(0).createCell(0).setCellValue("Stopwatch");
            workbook.write(out);
        }
        // notes.txt and photo.png are in the same folder, but the listing expects only heat.xls
        // and run.txt, so both of these must be left out.
        write("notes.txt", "Buy a new stopwatch\n");
        write("photo.png", "PNG");
        // The activity is built after the files exist, so its first scan already sees them.
        controller = Robolectric.buildActivity(Stopwatch.class).setup();
        activity = controller.get();
        idle();
    }

    private void write(String name, String text) throws Exception {
        write(new File(folder, name), text);
    }

    private static void write(File file, String text) throws Exception {
        // Creates the parent folders first, so cardFile paths under the storage directory can be
        // written. If the folders already exist, the result is ignored.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A laps file in the folder Laps of the memory card 1234-5678, which only its folder tree reaches. */
    private static File cardFile(String name) {
        // The document id "1234-5678:Laps" given to pickFolder points at this folder under the
        // storage directory.
        return new File(Environment.getStorageDirectory(), "1234-5678/Laps/" + name);
    }

    private static void idle() {
        // Runs every queued main-looper task. Because the AsyncTask executor runs inline, this
        // also delivers the scan results to the page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the saved-files screen from the drawer and picks the folder the first time. */
    private SavedFilesFragment openSavedFiles() {
        // Passing true fires the drawer's selection listener as a tap would. The page that opens
        // is then found by its tag.
        activity.drawer.setSelection(101L, true);
        idle();
        return (SavedFilesFragment) activity.getFragmentManager().findFragmentByTag("SavedFragment");
    }

    /** The system's folder picker answering with the tree of a folder of external storage. */
    private void pickFolder(String documentId) {
        // Takes the intent the page started for a result and checks that it is the folder-tree
        // picker, not some other request.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // Builds the tree URI that the external storage provider would return for this document
        // id.
        Uri tree = DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, documentId);
        // The persistable grant flag lets the page persist its access. reloadsAndAddsAnotherFolder
        // expects one persisted permission for each tree picked.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        idle();
    }

    /** Opens the saved-files screen, taps OK on its prompt and picks the folder ("primary:Documents/Stopwatch"). */
    private SavedFilesFragment listFolder(String documentId) {
        SavedFilesFragment fragment = openSavedFiles();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEUTRAL).performClick();
        // Tapping the prompt's neutral button makes the page start the folder picker, which
        // pickFolder then answers.
        idle();
        pickFolder(documentId);
        return fragment;
    }

    /**
     * Collects the name text of each row in adapter order. If the list has no adapter yet, the
     * loop never runs and the result is an empty list.
     */
    private static List<String> names(SavedFilesFragment fragment) {
        List<String> names = new ArrayList<>();
        RecyclerView list = fragment.getView().findViewById(R.id.rvSaved);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) SaveFilesTest.row(list, i).findViewById(R.id.tvSavedName)).getText().toString());
        }
        return names;
    }

    /** Long-presses the row and taps the item of its popup menu. */
    private static void choose(SavedFilesFragment fragment, int position, int itemId) {
        // A long press opens the row's popup menu. The menu is read from the latest popup window
        // of the application.
        SaveFilesTest.row(fragment.getView().findViewById(R.id.rvSaved), position).performLongClick();
        ListView menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        MenuAdapter items = (MenuAdapter) menu.getAdapter();
        // Clicks each menu entry whose id matches itemId. If no entry matches, nothing is clicked
        // and nothing fails here; the test's later assertions catch it.
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i).getItemId() == itemId) {
                menu.performItemClick(null, i, itemId);
            }
        }
        idle();
    }

    /**
     * Depth-first search that returns the first ListView found in child order, or null when the
     * tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /**
     * Passing null text leaves the dialog's name field untouched, which is how the delete
     * confirmations are answered.
     */
    private static void answerDialog(String text, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.etFileName)).setText(text);
        }
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void listsTheLapsFilesOfThePickedFolder() {
        SavedFilesFragment fragment = listFolder("primary:Documents/Stopwatch");

        // Only the two laps files are listed, heat.xls first and run.txt second.
        assertEquals(Arrays.asList("heat.xls", "run.txt"), names(fragment));
        RecyclerView list = fragment.getView().findViewById(R.id.rvSaved);
        View xls = SaveFilesTest.row(list, 0);
        View txt = SaveFilesTest.row(list, 1);
        FloatingActionButton xlsIcon = xls.findViewById(R.id.ivSavedType);
        FloatingActionButton txtIcon = txt.findViewById(R.id.ivSavedType);
        assertEquals(activity.getColor(R.color.file_xls_color), xlsIcon.getBackgroundTintList().getDefaultColor());
        assertEquals(activity.getColor(R.color.file_txt_color), txtIcon.getBackgroundTintList().getDefaultColor());
        assertNotNull(xlsIcon.getDrawable());
        assertNotNull(txtIcon.getDrawable());
        // The path shows the primary volume as "Internal storage", followed by the folder and a
        // trailing slash.
        assertEquals("Internal storage/Documents/Stopwatch/", ((TextView) txt.findViewById(R.id.tvSavedPath)).getText().toString());

        // Tapping a row expands it. Its content view then shows the whole text of the file.
        txt.performClick();
        TextView content = SaveFilesTest.row(list, 1).findViewById(R.id.tvSavedContent);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals("Total elapsed time: 00:05:00\n#1:    00:05:00    00:05:00\n", content.getText().toString());
    }

    @Test
    public void opensAndSharesAFileThroughTheFileProvider() throws Exception {
        SavedFilesFragment fragment = listFolder("primary:Documents/Stopwatch");

        choose(fragment, 1, R.id.miOpen);
        // Open starts ACTION_VIEW on a content URI of the app's provider, with a read grant.
        // Reading that URI through the resolver returns the file's bytes.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("nl.selraria.stopwatch.provider", view.getData().getAuthority());
        assertEquals("text/plain", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = activity.getContentResolver().openInputStream(view.getData())) {
            assertEquals("Total elapsed time: 00:05:00\n#1:    00:05:00    00:05:00\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        choose(fragment, 0, R.id.miShare);
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser does, so the
        // assertions look inside it.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/vnd.ms-excel", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertEquals("Stopwatch", new HSSFWorkbook(in).getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
        }
    }

    @Test
    public void renamesAndDeletesAFile() {
        SavedFilesFragment fragment = listFolder("primary:Documents/Stopwatch");

        choose(fragment, 1, R.id.miRename);
        // The rename dialog opens with the current name already filled in.
        assertEquals("run.txt", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etFileName)).getText().toString());
        answerDialog("sprint.txt", Dialog.BUTTON_POSITIVE);
        assertTrue(new File(folder, "sprint.txt").isFile());
        assertFalse(new File(folder, "run.txt").exists());
        assertEquals(Arrays.asList("heat.xls", "sprint.txt"), names(fragment));

        choose(fragment, 0, R.id.miDelete);
        // The negative button keeps the file. Only the positive answer on the second attempt
        // deletes it.
        answerDialog(null, Dialog.BUTTON_NEGATIVE);
        assertTrue(new File(folder, "heat.xls").exists());
        choose(fragment, 0, R.id.miDelete);
        answerDialog(null, Dialog.BUTTON_POSITIVE);
        assertFalse(new File(folder, "heat.xls").exists());
        assertEquals(Arrays.asList("sprint.txt"), names(fragment));
    }

    @Test
    public void renamesAndDeletesADocumentOfTheFolderTree() throws Exception {
        // Two files on the card, written before the card folder is picked.
        write(cardFile("relay.txt"), "Total elapsed time: 00:07:00\n");
        write(cardFile("final.txt"), "Total elapsed time: 00:08:00\n");
        SavedFilesFragment fragment = listFolder("1234-5678:Laps");
        // The app's own Documents/Stopwatch files of external storage are listed with any folder.
        assertEquals(Arrays.asList("final.txt", "heat.xls", "relay.txt", "run.txt"), names(fragment));

        // In [final.txt, heat.xls, relay.txt, run.txt], position 2 is relay.txt.
        choose(fragment, 2, R.id.miRename);
        answerDialog("anchor.txt", Dialog.BUTTON_POSITIVE);
        assertTrue(cardFile("anchor.txt").isFile());
        assertFalse(cardFile("relay.txt").exists());
        assertEquals(Arrays.asList("anchor.txt", "final.txt", "heat.xls", "run.txt"), names(fragment));

        // After the rename the list is [anchor.txt, final.txt, heat.xls, run.txt], so position 1
        // is final.txt.
        choose(fragment, 1, R.id.miDelete);
        answerDialog(null, Dialog.BUTTON_POSITIVE);
        assertFalse(cardFile("final.txt").exists());
        assertEquals(Arrays.asList("anchor.txt", "heat.xls", "run.txt"), names(fragment));
    }

    @Test
    public void reloadsAndAddsAnotherFolder() throws Exception {
        SavedFilesFragment fragment = listFolder("primary:Documents/Stopwatch");
        write("lap.txt", "Total elapsed time: 00:01:00\n");

        // Reload rescans the folder and finds lap.txt, which was written after the first listing.
        shadowOf(activity).clickMenuItem(R.id.btnReload);
        idle();
        assertEquals(Arrays.asList("heat.xls", "lap.txt", "run.txt"), names(fragment));

        write(cardFile("relay.txt"), "Total elapsed time: 00:07:00\n");
        // Add folder opens the picker again. The second tree's relay.txt joins the same list.
        shadowOf(activity).clickMenuItem(R.id.btnAddDir);
        pickFolder("1234-5678:Laps");
        assertEquals(Arrays.asList("heat.xls", "lap.txt", "relay.txt", "run.txt"), names(fragment));
        // Two picks give two persisted URI permissions, one for each tree.
        assertEquals(2, activity.getContentResolver().getPersistedUriPermissions().size());
    }

    @Test
    public void keepsTheListAcrossRotation() {
        listFolder("primary:Documents/Stopwatch");

        // Recreate destroys and rebuilds the activity. The page must come back with its list and
        // with no file task pending.
        activity = controller.recreate().get();
        idle();

        SavedFilesFragment fragment = (SavedFilesFragment) activity.getFragmentManager().findFragmentByTag("SavedFragment");
        assertEquals(Arrays.asList("heat.xls", "run.txt"), names(fragment));
        assertEquals(null, fragment.filetask);
    }
}
