/*
 * Shows and controls one stopwatch: it fetches a TimerState from the hosting Stopwatch activity
 * using the "identifier" argument, binds the buttons, the face view and the lap list, and applies
 * start, pause, lap, reset and delete from taps or from handleAction. While both running and
 * attached are true, a background thread wakes about every 33 ms and posts updateTask to a
 * Handler, which redraws the time text. Laps can be exported as plain text or as an .xls workbook
 * built with Apache POI. From API 29 the export goes through MediaStore; before that it goes to a
 * folder on external storage, after permission, storage and file-name checks. Reset and delete
 * keep copies of the laps, and reset also keeps a copy of the timer, so an undo action on a
 * snackbar can restore them. The attached and running flags are shared by the lifecycle callbacks,
 * the tick thread and handleAction, and they decide whether the view is redrawn or only the state
 * is stored.
 */
package nl.selraria.stopwatch;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.transition.TransitionInflater;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.overview.TimerState;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

/**
 * Registered as the click listener of every button and of the face view; onClick dispatches on the
 * view id.
 */
public class StopwatchFragment extends Fragment implements View.OnClickListener {

    /**
     * Set to the hosting activity in onCreate and again in onCreateView; used for toasts,
     * broadcasts, dialogs, preferences and the content resolver.
     */
    public Context context;

    /**
     * The hosting activity, cast to Stopwatch; the timer is looked up here by identifier, and
     * saving, theme settings and lap bookkeeping go through it.
     */
    public Stopwatch stopwatch;

    public View rootView;

    public boolean viewReady;

    public RecyclerView resultsView;

    /**
     * Replaced by updateLapAdapter and refreshLapAdapter with a new adapter over timer.getLaps();
     * deleteLap, clearLaps and setColors notify it of changes.
     */
    public LapsAdapter lapAdapter;

    public StopWatchView stopWatchView;

    public Button startButton;

    public Button resetButton;

    public Button lapButton;

    public Button saveButton;

    public Button deleteButton;

    public MaterialButton startCardButton;

    public MaterialButton resetCardButton;

    public MaterialButton lapCardButton;

    public MaterialButton saveCardButton;

    public TextView timeView;

    /**
     * The inflated view of the save dialog; confirmSave reads the file name from its EditText, so
     * showSaveDialog must have run first.
     */
    public View dialogView;

    public Bundle savedState;

    /**
     * Created in onCreateView, or lazily in createTimerThread, and bound to the looper of the
     * thread that creates it; the tick thread posts updateTask here so the TextView is touched on
     * that thread.
     */
    public Handler handler;

    public boolean warnDialog;

    /**
     * The fragment's own running flag: it keeps the tick loop alive and picks the start or pause
     * label. restoreTimer and the start button copy it from timer.paused.
     */
    public boolean running;

    /**
     * The TimerState shown here; it is re-read from the activity on restore and reset, and
     * replaced by a copy on undo.
     */
    public TimerState timer;

    /**
     * Read from the fragment arguments in onCreateView and used as the key for every timer lookup,
     * save and broadcast-related call on the activity.
     */
    public long identifier;

    /**
     * Picks the enter transition in onCreate: slide in from the top when true, from the bottom
     * when false. setTransitions can set it before a context exists.
     */
    public boolean slideFromTop;

    /**
     * The theme's colorPrimary, resolved in onCreateView; showTime colours the last five
     * characters of the time with it.
     */
    public int accentColor;

    public ThemeResolver.ThemeSettings settings;

    /**
     * The most recent reset or delete snackbar; before a new one is built, a visible old one is
     * dismissed.
     */
    public Snackbar snackbar;

    /**
     * The export name; confirmSave appends an extension when none is given, and createOutputStream
     * and the success toasts read it.
     */
    public String fileName;

    public boolean storageWritable;

    /**
     * Set by the overwrite dialog so that the next createOutputStream replaces the existing file;
     * it is cleared again once a stream is attempted, so later saves ask again.
     */
    public boolean overwrite;

    /**
     * A shallow clone of the lap list taken when a reset or delete snackbar appears; undoDelete
     * puts a clone of it back and then clears it.
     */
    public ArrayList savedLaps;

    /**
     * A copy of the timer taken when the reset snackbar appears; showDeleteSnackbar clears it, so
     * undo after a delete restores only the laps.
     */
    public TimerState pendingTimer;

    public Boolean lapsCleared = Boolean.FALSE;

    /**
     * True from onCreateView or onStart until onStop or onDestroy. It ends the tick loop, and it
     * tells refreshState and handleAction to restore and store state around their work.
     */
    public boolean attached = false;

    /**
     * A new Thread is made on every start, because a Java Thread can be started only once.
     */
    public Thread timerThread;

    /**
     * Holds a copy of timer.startTime; it is updated by restoreTimer, refreshState, saveState,
     * resetStopwatch and the tick loop, so it can lag behind the timer between those calls.
     */
    public Long elapsedTime = (long) 0;

    public String storageState;

    public boolean storageMounted;

    /**
     * A snapshot of running, written by saveState.
     */
    public Boolean wasRunning = Boolean.FALSE;

    public SharedPreferences prefs;

    public boolean saveRequested = false;

    /**
     * The result of the last checkStoragePermission call, or true after a grant arrives in
     * onRequestPermissionsResult.
     */
    public boolean hasStoragePermission = false;

    /**
     * Public no-argument constructor, as the platform requires to recreate fragments; all setup
     * comes from the "identifier" argument and the lifecycle callbacks.
     */
    public StopwatchFragment() {
    }

    /**
     * Entry point of the save flow; showSaveDialog checks the storage permission before it shows
     * anything.
     */
    public final void requestSave() {
        showSaveDialog();
    }


    /**
     * Re-reads the timer from the activity and shows it as stopped. It forces running to false,
     * resets the start control, gives the face view the timer, shows the time only when startTime
     * is non-zero, and rebinds the lap list. When not attached, it first calls restoreTimer, then
     * afterwards calls saveState and unbinds the list adapter.
     */
    public void refreshState() {
        if (stopwatch != null || getActivity() != null) {
            if (!attached) {
                restoreTimer();
            }
            TimerState tempTimer = stopwatch.getStopwatch(identifier);
            timer = tempTimer;
            running = false;
            if (rootView != null) {
                // The card layout uses an icon button whose label may be empty; in that case the
                // label goes into the content description, so screen readers still announce it.
                if (settings.style == ThemeResolver.LapLayoutStyle.CARDS) {
                    startCardButton.setIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_start, null));
                    if (startCardButton.getText().length() > 0) {
                        startCardButton.setText(R.string.stopwatch_start);
                    } else {
                        startCardButton.setContentDescription(getString(R.string.stopwatch_start));
                    }
                } else {
                    startButton.setText(getString(R.string.stopwatch_start));
                }
                elapsedTime = timer.startTime;
                stopWatchView.setTimer(timer);
                stopWatchView.refresh();
                // The non-short-circuit & with != false just means that rootView is non-null and
                // elapsedTime is non-zero.
                if ((rootView != null & (elapsedTime != 0)) != false) {
                    showTime(timer.getDisplayTime());
                }
                updateLapAdapter();
            }

            if (!attached) {
                saveState();
                if (rootView != null) {
                    resultsView.setAdapter(null);
                }
            }
        }
    }

    /**
     * Redraws the time text and the face view from the current timer, without touching the buttons
     * or the laps; without a view it does nothing visible.
     */
    public final void refreshDisplay() {
        timer.getElapsed().longValue();
        if (rootView != null) {
            showTime(timer.getDisplayTime());
            stopWatchView.setTimer(timer);
        }
    }

    /**
     * Expects at least one lap, since it announces the lap at index size - 1 and scrolls to it;
     * for example, with 3 laps it calls notifyLapAdded(2) and then scrolls to position 2.
     */
    public final void refreshLapAdapter() {
        if (resultsView.getAdapter() == null || lapAdapter == null) {
            // Together with the next check, this binds a fresh adapter whenever the list has none
            // or the field is null: the first branch covers no bound adapter with a non-null
            // field, and the second covers a null field.
            if (resultsView.getAdapter() == null && resultsView.getAdapter() != lapAdapter) {
                lapAdapter = new LapsAdapter(context, this, timer.getLaps());
                resultsView.setAdapter(lapAdapter);
            }
            if (lapAdapter == null) {
                lapAdapter = new LapsAdapter(context, this, timer.getLaps());
                resultsView.setAdapter(lapAdapter);
            }
        }
        lapAdapter.notifyLapAdded(timer.getLaps().size() - 1);
        resultsView.smoothScrollToPosition(timer.getLaps().size() - 1);
    }

    /**
     * True means the timer has just started: the label becomes pause and the start-to-stop
     * animation plays; false does the reverse. The labels follow the same
     * text-or-content-description rule as elsewhere.
     */
    public final void updateStartIcon(boolean startIcon) {
        if (startCardButton.getText().length() > 0) {
            if (startIcon) {
                startCardButton.setText(R.string.stopwatch_pause);
            } else {
                startCardButton.setText(R.string.stopwatch_start);
            }
        } else {
            if (startIcon) {
                startCardButton.setContentDescription(getString(R.string.stopwatch_pause));
            } else {
                startCardButton.setContentDescription(getString(R.string.stopwatch_start));
            }
        }

        // The animated drawables are loaded with the current theme on every call; if this throws
        // IllegalStateException, a static stop or start vector icon is set instead.
        try {
            AnimatedVectorDrawable startToStop = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.start_to_stop, context.getTheme());
            AnimatedVectorDrawable stopToStart = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.stop_to_start, context.getTheme());
            Drawable drawable = startIcon ? startToStop : stopToStart;
            startCardButton.setIcon(drawable);
            ((AnimatedVectorDrawable) drawable).start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            startCardButton.setIcon(VectorDrawableCompat.create(getResources(), startIcon ? R.drawable.ic_stop : R.drawable.ic_start, null));
        }


    }

    /**
     * Builds the export name from the dialog and picks the writer. A name ending in .txt or .xls
     * picks its own format; any other name gets the extension of the "format" preference appended,
     * so "Run" becomes "Run.xls" for "1" and "Run.txt" for "2". A null stream means nothing is
     * written: either the file exists and the overwrite dialog was shown, or opening failed.
     */
    public final void confirmSave() {
        fileName = ((EditText) dialogView.findViewById(R.id.etFileName)).getText().toString();
        // The non-short-circuit | evaluates all three tests; names that are empty or only an
        // extension are rejected with a toast.
        boolean emptyName = fileName.equals("") | fileName.equals(".txt") | fileName.equals(".xls");
        if (!emptyName) {
            if (fileName.endsWith(".txt")) {
                OutputStream os = createOutputStream();
                if (os != null) {
                    writeTxt(os);
                }
            } else if (fileName.endsWith(".xls")) {
                OutputStream os = createOutputStream();
                if (os != null) {
                    writeXls(os);
                }
            } else {
                // A stored value that is not a number throws NumberFormatException here; numeric
                // values other than 1 and 2 match no case, so nothing is written.
                switch (Integer.parseInt(prefs.getString("format", "1"))) {
                    case 1: {
                        fileName = fileName + ".xls";
                        OutputStream os = createOutputStream();
                        if (os != null) {
                            writeXls(os);
                        }
                        break;
                    }
                    case 2: {
                        fileName = fileName + ".txt";
                        OutputStream os = createOutputStream();
                        if (os != null) {
                            writeTxt(os);
                        }
                        break;
                    }
                }
            }
        } else {
            Toast.makeText(stopwatch, getString(R.string.EnterName), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the export target, or returns null. From API 29 it looks for a MediaStore files row
     * with this display name under Documents/Stopwatch/. It inserts a new row when there is none
     * and reuses the first match when overwrite is set; otherwise it shows the overwrite dialog.
     * Before API 29 it writes a file under Documents/Stopwatch on external storage.
     */
    public OutputStream createOutputStream() {
        OutputStream os = null;
        Uri uri;
        if (Build.VERSION.SDK_INT >= 29) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Documents/Stopwatch");
            values.put(MediaStore.Files.FileColumns.OWNER_PACKAGE_NAME, context.getPackageName());
            // The MIME type follows the "txt" suffix; every other name is stored as an Excel
            // sheet.
            if (fileName.endsWith("txt")) {
                values.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
            } else {
                values.put(MediaStore.MediaColumns.MIME_TYPE, "application/vnd.ms-excel");
            }

            ContentResolver resolver = context.getContentResolver();
            Uri contentUri = MediaStore.Files.getContentUri("external");
            String selection = MediaStore.Files.FileColumns.DISPLAY_NAME + "=? AND " + MediaStore.MediaColumns.RELATIVE_PATH + "=?";
            Cursor c;
            // Matches on display name in Documents/Stopwatch, so any row this query returns with
            // the name counts as existing.
            c = resolver.query(contentUri, null, selection, new String[]{fileName, "Documents/Stopwatch/"}, null);
            // A File built from the content URI path is a second existence test next to the cursor
            // count.
            File file = new File(contentUri.getPath(), fileName);
            // Go ahead when no match was found or overwrite is set; with one match and overwrite
            // false, the else branch asks the user instead.
            if (!((c.getCount() > 0) | file.exists()) | overwrite) {
                if (!overwrite) {
                    uri = resolver.insert(contentUri, values);
                } else {
                    // Reuses the _ID of the first matching row; getInt reads it as an int before
                    // it widens to long.
                    c.moveToFirst();
                    long id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                    uri = ContentUris.withAppendedId(contentUri, id);
                }
                c.close();
                // Clearing overwrite here makes the permission to replace last for this one save
                // only.
                overwrite = false;
                try {
                    // Mode "wt" truncates, so a shorter new export leaves no old bytes at the end
                    // of the file.
                    os = context.getContentResolver().openOutputStream(uri, "wt");
                } catch (FileNotFoundException e) {
                    // Open failures are logged and leave os null, so the caller writes nothing and
                    // no toast appears.
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                values.clear();
            } else {
                c.close();
                showOverwriteDialog();
            }
        } else {
            // Pre-API-29 path: the folder is created when missing, and the result of mkdirs is not
            // checked.
            File file = new File(Environment.getExternalStorageDirectory() + "/Documents/Stopwatch/");
            if (!file.exists()) {
                file.mkdirs();
            }
            Log.d("debug", fileName);
            file = new File(file, fileName);
            // An existing file without the overwrite flag opens the dialog and returns null;
            // otherwise FileOutputStream truncates any old content.
            if (file.exists() & !overwrite) {
                showOverwriteDialog();
            } else {
                overwrite = false;
                try {
                    OutputStream os2 = new FileOutputStream(file);
                    return os2;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return os;
    }

    /**
     * Writes the text export: the total line, then the fastest and slowest lines when both were
     * found, then one line per lap such as "#2:    00:05:10    00:02:40". Closing the PrintWriter
     * also closes os. PrintWriter swallows its own write errors, so the catch reports failures
     * only from the closes.
     */
    public final void writeTxt(OutputStream os) {
        try {
            String totalLapTime = TimerState.formatMillis(timer.getElapsed());
            PrintWriter pr = new PrintWriter(os);
            pr.println(getString(R.string.LapsTotal) + " " + totalLapTime);
            String fastestLap = "";
            String slowestLap = "";
            // A lap marked fastest is never also taken as slowest because of the else; when
            // several laps carry a flag, the last one wins.
            for (int i = 0; i < timer.getLaps().size(); i++) {
                if (timer.getLaps().get(i).isFastest()) {
                    fastestLap = "#" + (i + 1) + ":    " + timer.getLaps().get(i).getTotalTime() + "    " + timer.getLaps().get(i).getLapTime();
                } else {
                    if (timer.getLaps().get(i).isSlowest()) {
                        slowestLap = "#" + (i + 1) + ":    " + timer.getLaps().get(i).getTotalTime() + "    " + timer.getLaps().get(i).getLapTime();
                    }
                }
            }
            Boolean isNotEmpty = !fastestLap.contentEquals("");
            // The double negative means that both summary lines are printed only when both a
            // fastest and a slowest lap were found.
            if (!(!slowestLap.contentEquals("") & isNotEmpty)) {
            } else {
                pr.println(getResources().getString(R.string.fastest) + " " + fastestLap);
                pr.println(getResources().getString(R.string.slowest) + " " + slowestLap);
            }

            for (int i = 0; i < timer.getLaps().size(); i++) {
                pr.println("#" + (i + 1) + ":    " + timer.getLaps().get(i).getTotalTime() + "    " + timer.getLaps().get(i).getLapTime());
            }
            pr.close();
            os.close();
            Toast.makeText(context, getString(R.string.WriteCompl) + " Documents/Stopwatch/" + fileName, Toast.LENGTH_SHORT).show();
            sendInvalidateBroadcast();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, getString(R.string.ErrWrite), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a binary .xls sheet named after the app plus a dd_MM-yyyy_HHmmss timestamp. Row 0
     * holds the title and row 1 the total. Rows 2 and 3 hold the fastest and slowest laps when
     * both exist, and the laps start at howMuch. For example, with 3 laps and both flags set, the
     * laps go in rows 4 to 6; without the flags, in rows 2 to 4.
     */
    public final void writeXls(OutputStream os) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd_MM-yyyy_HHmmss");
            Date currentTime = new Date();
            String dateString = sdf.format(currentTime);
            HSSFWorkbook wb = new HSSFWorkbook();
            HSSFSheet hssfSheet = wb.createSheet(getResources().getString(R.string.app_name) + " " + dateString);
            HSSFRow row = hssfSheet.createRow(0);
            HSSFCell cell = row.createCell(0);
            cell.setCellValue(getResources().getString(R.string.app_name));
            HSSFRow rowTotal = hssfSheet.createRow(1);
            HSSFCell cellTotal = rowTotal.createCell(0);
            cellTotal.setCellValue(getResources().getString(R.string.LapsTotal));
            cellTotal = rowTotal.createCell(1);
            cellTotal.setCellValue(TimerState.formatMillis(timer.getElapsed()));
            int i = 0;
            // f and s stay -1 when no lap carries the flag; as in writeTxt, the later marked lap
            // replaces an earlier one.
            int f = -1;
            int s = -1;
            for (i = 0; i < timer.getLaps().size(); i++) {
                if (timer.getLaps().get(i).isFastest()) {
                    f = i;
                } else {
                    if (timer.getLaps().get(i).isSlowest()) {
                        s = i;
                    }
                }
            }
            int howMuch = 2;
            if ((s != -1 & f != -1)) {
                HSSFRow fastLapRow = hssfSheet.createRow(2);
                HSSFCell fastCellName = fastLapRow.createCell(0);
                fastCellName.setCellValue(getResources().getString(R.string.fastest));
                fastCellName = fastLapRow.createCell(1);
                fastCellName.setCellValue("#" + (f + 1));
                fastCellName = fastLapRow.createCell(2);
                fastCellName.setCellValue((timer.getLaps().get(f).getTotalTime()));
                fastCellName = fastLapRow.createCell(3);
                fastCellName.setCellValue((timer.getLaps().get(f).getLapTime()));
                HSSFRow slowLapRow = hssfSheet.createRow(3);
                HSSFCell slowCellName = slowLapRow.createCell(0);
                slowCellName.setCellValue(getResources().getString(R.string.slowest));
                slowCellName = slowLapRow.createCell(1);
                slowCellName.setCellValue("#" + (s + 1));
                slowCellName = slowLapRow.createCell(2);
                slowCellName.setCellValue(timer.getLaps().get(s).getTotalTime());
                slowCellName = slowLapRow.createCell(3);
                slowCellName.setCellValue((timer.getLaps().get(s).getLapTime()));
                howMuch = 4;
            }

            i = 0;
            while (i < timer.getLaps().size()) {
                HSSFRow rowa = hssfSheet.createRow(i + howMuch);
                HSSFCell cella = rowa.createCell(0);
                // The post-increment moves i on inside this statement, so the cells below use i -
                // 1; on the first pass that is row howMuch, label "#1" and lap 0.
                cella.setCellValue("#" + (i++ + 1));
                HSSFCell cellname = rowa.createCell(1);
                cellname.setCellValue(timer.getLaps().get(i - 1).getTotalTime());
                cellTotal = rowa.createCell(2);
                cellTotal.setCellValue(timer.getLaps().get(i - 1).getLapTime());
            }

            wb.write(os);
            os.flush();
            os.close();
            Toast.makeText(context, getString(R.string.WriteCompl) + " Documents/Stopwatch/" + fileName, Toast.LENGTH_SHORT).show();
            sendInvalidateBroadcast();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, getString(R.string.ErrWrite), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sorts the external storage state into three cases: mounted means readable and writable,
     * mounted read-only means readable only, and anything else means neither.
     */
    public final void checkStorageState() {
        storageState = Environment.getExternalStorageState();

        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            storageMounted = true;
            storageWritable = true;
        } else {
            if (storageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                storageWritable = false;
                storageMounted = true;
            } else {
                storageMounted = false;
                storageWritable = false;
            }
        }
    }

    /**
     * Looks up the views in the inflated layout; it needs rootView, settings, context and a
     * non-null timer, which onCreateView sets first. The card style gets MaterialButtons with
     * vector icons; the other style gets plain Buttons on a bar coloured with colorSecondary and
     * text in colorOnSecondary. Both styles share the ids and this fragment as click listener.
     */
    public final void bindViews() {
        deleteButton = rootView.findViewById(R.id.btnDeleteAll);
        deleteButton.setOnClickListener(this);
        if (settings.style == ThemeResolver.LapLayoutStyle.CARDS) {
            startCardButton = rootView.findViewById(R.id.btnStart);
            resetCardButton = rootView.findViewById(R.id.btnReset);
            lapCardButton = rootView.findViewById(R.id.btnLap);
            saveCardButton = rootView.findViewById(R.id.btnSave);

            startCardButton.setIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_start, null));
            lapCardButton.setIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_lap, null));
            resetCardButton.setIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_reset, null));
            saveCardButton.setIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_save, null));

            startCardButton.setOnClickListener(this);
            resetCardButton.setOnClickListener(this);
            lapCardButton.setOnClickListener(this);
            saveCardButton.setOnClickListener(this);
            context.getString(R.string.ScreenSize).contentEquals("xlarge");
        } else {
            startButton = rootView.findViewById(R.id.btnStart);
            resetButton = rootView.findViewById(R.id.btnReset);
            lapButton = rootView.findViewById(R.id.btnLap);
            saveButton = rootView.findViewById(R.id.btnSave);

            startButton.setOnClickListener(this);
            resetButton.setOnClickListener(this);
            lapButton.setOnClickListener(this);
            saveButton.setOnClickListener(this);

            LinearLayout llButtons = rootView.findViewById(R.id.barButtons);

            TypedValue secondaryColor = new TypedValue();
            TypedValue onSecondaryColor = new TypedValue();
            Resources.Theme theme = getActivity().getTheme();
            theme.resolveAttribute(R.attr.colorSecondary, secondaryColor, true);
            theme.resolveAttribute(R.attr.colorOnSecondary, onSecondaryColor, true);

            llButtons.setBackgroundColor(secondaryColor.data);
            startButton.setTextColor(onSecondaryColor.data);
            resetButton.setTextColor(onSecondaryColor.data);
            lapButton.setTextColor(onSecondaryColor.data);
            saveButton.setTextColor(onSecondaryColor.data);
        }

        TypedValue onSecondaryColor = new TypedValue();
        Resources.Theme theme = getActivity().getTheme();
        theme.resolveAttribute(R.attr.colorOnSecondary, onSecondaryColor, true);
        if (settings.isDark) {
            Drawable d;
            // The delete button gets the discard vector as its background, resolved against the
            // current theme.
            d = VectorDrawableCompat.create(getResources(), R.drawable.ic_action_discard, context.getTheme());
            deleteButton.setBackgroundDrawable(d);
        } else {
            Drawable d;
            d = VectorDrawableCompat.create(getResources(), R.drawable.ic_action_discard, context.getTheme());
            deleteButton.setBackgroundDrawable(d);
        }


        timeView = rootView.findViewById(R.id.tvStopWatchRes);
        TypedValue typedValue = new TypedValue();
        theme = getActivity().getTheme();
        theme.resolveAttribute(R.attr.colorOnSurfaceVariant, typedValue, true);
        timeView.setTextColor(typedValue.data);
        // "00:00:00" has eight characters, enough for the five-character span in showTime.
        showTime("00:00:00");

        resultsView = rootView.findViewById(R.id.rvResults);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        resultsView.setLayoutManager(llm);
        // The list gets a vertical LinearLayoutManager before the adapter, because a RecyclerView
        // lays out nothing without a layout manager.
        updateLapAdapter();

        stopWatchView = rootView.findViewById(R.id.StopWatchFace);
        stopWatchView.setOnClickListener(this);

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The "minimal" preference hides the face view and leaves the text time only.
        warnDialog = defaultPrefs.getBoolean("WarnDialog", true);

        if (defaultPrefs.getBoolean("minimal", false)) {
            stopWatchView.setVisibility(View.GONE);
        }
    }

    /**
     * Broadcasts the app's INVALIDATE_INDEX action after each successful export.
     */
    public final void sendInvalidateBroadcast() {
        Intent intent = new Intent("nl.selraria.stopwatch.INVALIDATE_INDEX");
        context.sendBroadcast(intent);
    }

    /**
     * Runs after a lap has been recorded in the timer. It refreshes the list, and when paused also
     * the time text, which the tick loop would otherwise update. It then saves through the
     * activity, with or without a view.
     */
    public final void lapTimer() {
        if (rootView != null) {
            refreshLapAdapter();
            if (!running) {
                showTime(timer.getDisplayTime());
            }
        }
        ((Stopwatch) getActivity()).save();
    }

    /**
     * Empties the recycled view pool before clearing the laps in place, so no holder bound to a
     * removed lap is reused. It needs resultsView and lapAdapter to exist.
     */
    public final void clearLaps() {
        resultsView.getRecycledViewPool().clear();
        timer.getLaps().clear();
        lapAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the lap whose position is in the view tag and repairs the split of the following
     * lap. For a middle lap, the next lap time becomes the next total minus the previous total:
     * deleting position 1 from totals 01:00:00, 02:30:50 and 04:00:00 gives 240000 − 60000 =
     * 180000 ms. Removing the first lap makes the next lap time equal its total. The activity then
     * recomputes the highlights, and the change is saved.
     */
    public void deleteLap(View v) {
        int position = (int) v.getTag();
        int diff = 0;
        String diffTime = "00:00:00";
        int a = 0, b = 0;
        if (position <= timer.getLaps().size() - 1) {
            if (position > 0 && position != timer.getLaps().size() - 1) {
                // Lap times are "mm:ss:cc" or "hh:mm:ss:cc"
                String prevLap = timer.getLaps().get(position - 1).getTotalTime();
                String[] fa = prevLap.split(":");
                if (fa.length == 3) {
                    // The last field is in hundredths of a second, so it is multiplied by 10 to
                    // get milliseconds; all the sums are int millisecond values.
                    int min = Integer.parseInt(fa[0]) * 1000 * 60;
                    int sec = Integer.parseInt(fa[1]) * 1000;
                    int msec = Integer.parseInt(fa[2]) * 10;
                    a = min + sec + msec;
                } else if (fa.length == 4) {
                    int h = Integer.parseInt(fa[0]) * 1000 * 60 * 60;
                    int min = Integer.parseInt(fa[1]) * 1000 * 60;
                    int sec = Integer.parseInt(fa[2]) * 1000;
                    int msec = Integer.parseInt(fa[3]) * 10;
                    a = h + min + sec + msec;
                }

                String nextLap = timer.getLaps().get(position + 1).getTotalTime();
                String[] fb = nextLap.split(":");
                if (fb.length == 3) {
                    int min = Integer.parseInt(fb[0]) * 1000 * 60;
                    int sec = Integer.parseInt(fb[1]) * 1000;
                    int msec = Integer.parseInt(fb[2]) * 10;
                    b = min + sec + msec;
                } else if (fb.length == 4) {
                    int h = Integer.parseInt(fb[0]) * 1000 * 60 * 60;
                    int min = Integer.parseInt(fb[1]) * 1000 * 60;
                    int sec = Integer.parseInt(fb[2]) * 1000;
                    int msec = Integer.parseInt(fb[3]) * 10;
                    b = h + min + sec + msec;
                }

                diff = b - a;
                diffTime = TimerState.formatMillis(diff);
                timer.getLaps().get(position + 1).setLapTime(diffTime);
            } else if (position != timer.getLaps().size() - 1) {
                // Deleting the first of several laps: the following lap now starts at zero, so its
                // lap time equals its total time.
                timer.getLaps().get(position + 1).setLapTime(timer.getLaps().get(position + 1).getTotalTime());
            } else if (position > 0 && position == timer.getLaps().size() - 1) {
                // The next lap is measured from the lap that is last now: recordLap works that
                // out from the last lap when lastLapTime is 0.
                timer.setLastLapTime(0);
            }
            timer.getLaps().get(position).isFastest();
            timer.getLaps().get(position).isSlowest();
            timer.getLaps().remove(position);
            stopwatch.updateLapHighlights(identifier);
            // An emptied list gets a fresh adapter instead of a removal notice.
            if (timer.getLaps().size() != 0) {
                lapAdapter.updateLaps(position, timer.getLaps());
            } else {
                lapAdapter = new LapsAdapter(context, this, timer.getLaps());
                resultsView.setAdapter(lapAdapter);
            }
            ((Stopwatch) getActivity()).save();
        }
    }

    /**
     * Caches the activity as both stopwatch and context and installs the transitions; because
     * slideFromTop is read here, a setTransitions call made before onCreate still takes effect.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stopwatch = (Stopwatch) getActivity();

        context = getActivity();
        TransitionInflater inflater = TransitionInflater.from(context);
        if (slideFromTop) {
            setEnterTransition(inflater.inflateTransition(R.transition.fragment_slide_in_top));
            setExitTransition(inflater.inflateTransition(R.transition.fragment_fade));
        } else {
            setEnterTransition(inflater.inflateTransition(R.transition.fragment_slide_in_bottom));
            setExitTransition(inflater.inflateTransition(R.transition.fragment_fade));
        }

    }

    /**
     * Applies the transitions at once when a context exists; the flag is stored in every case for
     * onCreate.
     */
    public void setTransitions(boolean slideFromTop) {

        if (context != null) {
            TransitionInflater inflater = TransitionInflater.from(context);
            if (slideFromTop) {
                setEnterTransition(inflater.inflateTransition(R.transition.fragment_slide_in_top));
                setExitTransition(inflater.inflateTransition(R.transition.fragment_fade));
            } else {
                setEnterTransition(inflater.inflateTransition(R.transition.fragment_slide_in_bottom));
                setExitTransition(inflater.inflateTransition(R.transition.fragment_fade));
            }
        }
        this.slideFromTop = slideFromTop;
    }

    /**
     * Needs at least four entries when lapPositions is non-null; fewer make the indexing throw.
     */
    public void setColors(int[] lapPositions) {
        if (rootView != null & lapPositions != null) {
            int newFastest = lapPositions[0];
            int newSlowest = lapPositions[1];
            int oldFastest = lapPositions[2];
            int oldSlowest = lapPositions[3];
            // All four rows are rebound, so lap rows that gain a highlight and rows that lose one
            // both redraw.
            lapAdapter.notifyItemChanged(newFastest);
            lapAdapter.notifyItemChanged(newSlowest);
            lapAdapter.notifyItemChanged(oldFastest);
            lapAdapter.notifyItemChanged(oldSlowest);
        }
    }

    /**
     * Needs arguments holding "identifier" and relies on onCreate having set stopwatch. When the
     * activity has no timer for the id, it navigates back and returns a null view; rootView stays
     * null, and the many rootView checks then skip all view work. attached is set true in both
     * cases.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        identifier = getArguments().getLong("identifier");

        context = getActivity();
        handler = new Handler();

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        settings = stopwatch.getThemeSettings();

        TypedValue primaryColor = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.colorPrimary, primaryColor, true);
        accentColor = primaryColor.data;

        timer = stopwatch.getStopwatch(identifier);
        if (timer != null) {
            rootView = inflater.inflate(settings.getLayoutRes(), container, false);
            viewReady = true;
            bindViews();
        } else {
            stopwatch.navigateBack();
        }
        attached = true;
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // attached must be true before restoreTimer, or a tick thread it starts would leave its
        // loop at once.
        attached = true;
        if (timer != null) {
            restoreTimer();
        }
    }

    /**
     * Stores the state, stops the face view, and clears running and attached; the tick loop sees
     * this within one 33 ms sleep and ends.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (timer != null) {
            saveState();
        }
        if (rootView != null) {
            stopWatchView.running = false;
        }
        running = false;
        attached = false;
    }

    /**
     * Releases the face view, logging any failure, and drops rootView, so later calls skip view
     * updates.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        attached = false;
        try {
            if (stopWatchView != null) {
                stopWatchView.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        rootView = null;
        if (savedState != null) {
            savedState = null;
        }
    }

    /**
     * Code 7208 matches the requests made in checkStoragePermission. On a grant, it asks for write
     * access if that is still missing, then reopens the save dialog, which checks again and shows
     * only when the check passes. A denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 7208:
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    hasStoragePermission = true;
                    if (ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 7208);
                    }
                    showSaveDialog();
                }
                break;
        }
    }

    /**
     * From API 29 this returns true without asking. Before that, the READ_EXTERNAL_STORAGE branch
     * comes first and the WRITE_EXTERNAL_STORAGE branch runs only once the first check passes.
     * Each missing case returns false so the caller stops, and code 7208 ties the follow-up to
     * onRequestPermissionsResult.
     */
    public final boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= 29) {
            return true;
        } else {
            if (ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.READ_EXTERNAL_STORAGE")) {
                    new MaterialAlertDialogBuilder(context)
                            .setTitle(getString(R.string.PermissionDialog))
                            .setMessage(getString(R.string.PermissionMessage))
                            .setNeutralButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 7208);
                                        }
                                    }).show();
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 7208);
                }
                hasStoragePermission = false;
            } else {
                if (ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        new MaterialAlertDialogBuilder(context)
                                .setTitle(getString(R.string.PermissionDialog))
                                .setMessage(getString(R.string.PermissionMessage))
                                .setNeutralButton(getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7208);
                                            }
                                        }).show();
                    } else {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7208);
                    }
                    hasStoragePermission = false;
                } else {
                    hasStoragePermission = true;
                }
            }
        }

        return hasStoragePermission;
    }

    /**
     * Re-syncs with the activity: it takes the timer by identifier, copies running from
     * timer.paused and points the face view at it. With a view, a running timer gets the pause
     * label and a new tick thread; a stopped timer that has started gets its time and the start
     * label. It needs the activity to still hold a timer for identifier.
     */
    public final void restoreTimer() {
        stopwatch = (Stopwatch) getActivity();
        timer = stopwatch.getStopwatch(identifier);
        running = timer.paused;
        if (stopWatchView != null) {
            stopWatchView.setTimer(timer);
        }
        elapsedTime = timer.startTime;
        if ((rootView != null & (elapsedTime != 0)) != false) {
            showTime(timer.getDisplayTime());
        }

        if (rootView != null) {
            if (running) {
                if (settings.style == ThemeResolver.LapLayoutStyle.CARDS) {
                    startCardButton.setIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_stop, null));
                    if (startCardButton.getText().length() > 0) {
                        startCardButton.setText(R.string.stopwatch_pause);
                    } else {
                        startCardButton.setContentDescription(getString(R.string.stopwatch_pause));
                    }
                } else {
                    startButton.setText(getString(R.string.stopwatch_pause));
                }
                // When called while detached, as handleAction does, this thread leaves its loop
                // straight away, because attached is false.
                createTimerThread();
                timerThread.start();
            } else if (elapsedTime != 0) {
                refreshDisplay();
                if (settings.style == ThemeResolver.LapLayoutStyle.CARDS) {
                    startCardButton.setIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_start, null));
                    if (startCardButton.getText().length() > 0) {
                        startCardButton.setText(R.string.stopwatch_start);
                    } else {
                        startCardButton.setContentDescription(getString(R.string.stopwatch_start));
                    }
                } else {
                    startButton.setText(getString(R.string.stopwatch_start));
                }
            }
            if (timer.getLaps().size() != 0) {
                updateLapAdapter();
            }
        }
    }

    /**
     * Binds a brand-new adapter over the current lap list on every call.
     */
    public final void updateLapAdapter() {
        lapAdapter = new LapsAdapter(context, this, timer.getLaps());
        resultsView.setAdapter(lapAdapter);
    }

    /**
     * Both the face view and the start button toggle the timer, then update this fragment, save,
     * tell the activity the running state changed and broadcast STARTFRAG. The face uses the
     * running flag as it stands and sends IsRun; the start button first re-reads running from
     * timer.paused.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.StopWatchFace:
                Intent startOrPauseIntent = new Intent("nl.selraria.stopwatch.STARTFRAG");
                timer.toggle();
                if (!running) {
                    startTimer();
                    ((Stopwatch) getActivity()).save();
                    ((Stopwatch) getActivity()).updateRunningState(identifier);
                    startOrPauseIntent.putExtra("IsRun", true);
                    context.sendBroadcast(startOrPauseIntent);
                } else {
                    stopTimer();
                    ((Stopwatch) getActivity()).save();
                    ((Stopwatch) getActivity()).updateRunningState(identifier);
                    startOrPauseIntent.putExtra("IsRun", false);
                    context.sendBroadcast(startOrPauseIntent);
                }
                break;

            case R.id.btnStart:
                Intent startIntent = new Intent("nl.selraria.stopwatch.STARTFRAG");
                // Read before toggle, so the StartW extra carries the start time as it was before
                // this tap.
                long fragTimer = timer.startTime;
                running = timer.paused;
                timer.toggle();
                if (!running) {
                    startTimer();
                    ((Stopwatch) getActivity()).save();
                    ((Stopwatch) getActivity()).updateRunningState(identifier);
                    startIntent.putExtra("StartW", fragTimer);
                    context.sendBroadcast(startIntent);
                } else {
                    stopTimer();
                    ((Stopwatch) getActivity()).save();
                    ((Stopwatch) getActivity()).updateRunningState(identifier);
                    startIntent.putExtra("StartW", fragTimer);
                    context.sendBroadcast(startIntent);
                }
                break;

            case R.id.btnReset:
                // The snackbar comes first so that it copies the laps and the timer before the
                // activity resets them; that copy is what undo restores.
                showResetSnackbar();
                stopwatch.resetStopwatch(identifier);
                resetStopwatch();
                Intent resetIntent = new Intent("nl.selraria.stopwatch.RESETFRAG");
                context.sendBroadcast(resetIntent);
                break;

            case R.id.btnLap:
                // The list and the broadcast change only when the activity reports that a lap was
                // recorded.
                if (stopwatch.recordLap(identifier)) {
                    lapTimer();
                    Intent lapIntent = new Intent("nl.selraria.stopwatch.LAPFRAG");
                    context.sendBroadcast(lapIntent);
                }
                break;

            case R.id.btnSave:
                saveLaps();
                break;

            case R.id.btnDeleteAll:
                // The snapshot for undo is taken before resetTimer empties the laps; resetTimer
                // saves again after clearing.
                showDeleteSnackbar();
                stopwatch.save();
                resetTimer();
                break;
        }
    }

    /**
     * Picks up the timer the activity holds after a reset, then clears the laps and redraws when a
     * view exists, and saves. elapsedTime keeps the old start time.
     */
    public final void resetStopwatch() {
        elapsedTime = timer.startTime;
        if (stopwatch != null) {
            timer = stopwatch.getStopwatch(identifier);
        }

        if (rootView != null) {
            resetTimer();
            stopWatchView.setTimer(timer);
            stopWatchView.refresh();
            showTime(timer.getDisplayTime());
        } else {
            lapsCleared = Boolean.FALSE;
        }
        ((Stopwatch) getActivity()).save();
    }

    /**
     * Clears the laps in the list and view, then saves through the activity; it needs a bound lap
     * adapter.
     */
    public final void resetTimer() {
        clearLaps();
        lapsCleared = Boolean.FALSE;
        ((Stopwatch) getActivity()).save();
    }

    /**
     * running is set before the thread starts, or its loop would exit on the first check; the face
     * view is then updated and refreshed.
     */
    public final void startTimer() {
        running = true;
        createTimerThread();
        timerThread.start();
        if (rootView != null) {
            if (settings.style == ThemeResolver.LapLayoutStyle.CARDS) {
                updateStartIcon(true);
            } else {
                startButton.setText(getString(R.string.stopwatch_pause));
            }
            stopWatchView.update();
            stopWatchView.refresh();
        }
    }

    /**
     * Clearing running ends the tick loop at its next check; the face view is stopped and redrawn.
     */
    public final void stopTimer() {
        running = false;
        if (rootView != null) {
            if (settings.style == ThemeResolver.LapLayoutStyle.CARDS) {
                updateStartIcon(false);
            } else {
                startButton.setText(getString(R.string.stopwatch_start));
            }
            stopWatchView.stop();
            stopWatchView.refresh();
        }
    }

    /**
     * Chooses on the fragment's running flag, not on the timer, so this flag must match the timer
     * before the call.
     */
    public final void toggleTimer() {
        if (!running) {
            startTimer();
        } else {
            stopTimer();
        }
    }

    /**
     * Applies "start", "reset" or "lap" from outside the screen; other strings do nothing except
     * the detached save below, and a null string throws. When detached, restoreTimer runs first so
     * the fields match the activity.
     */
    public void handleAction(String action) {
        if (!attached) {
            restoreTimer();
        }

        switch (action) {
            case "start": {
                toggleTimer();
                break;
            }

            case "reset": {
                resetStopwatch();
                break;
            }

            case "lap": {
                // A detached running timer has no tick thread, so the elapsed time is updated
                // before the lap is shown.
                if (!attached & running) {
                    timer.updateElapsed();
                }
                lapTimer();
                break;
            }

        }

        // The double negative runs the else branch only when detached and the action is not "lap";
        // it stores state and unbinds the list adapter.
        if (!(!attached & !action.equals("lap"))) {
        } else {
            saveState();
            if (rootView != null) {
                resultsView.setAdapter(null);
            }
        }

    }

    /**
     * Records running and the timer's start time in wasRunning and elapsedTime.
     */
    public final void saveState() {
        wasRunning = running;
        elapsedTime = timer.startTime;
    }

    /**
     * Restores what the last snackbar saved. After a reset, both copies exist: a copy of the timer
     * with cloned laps goes back to the activity, the drawer item is refreshed, and STARTFRAG is
     * broadcast without extras. After a delete, only the laps are put back. With nothing saved, it
     * only saves.
     */
    public final void undoDelete() {
        if (stopwatch != null) {
            stopwatch.save();
        }

        if (pendingTimer != null && savedLaps != null) {
            timer = pendingTimer.copy(context);
            // ArrayList.clone is shallow: a new list holding the same lap objects, so the timer
            // and savedLaps no longer share one list.
            timer.setLaps((ArrayList) savedLaps.clone());
            stopwatch.setStopwatch(timer, identifier);
            stopwatch.refreshDrawerItem(identifier);
            savedLaps = null;
            pendingTimer = null;
            if (rootView != null) {
                stopWatchView.setTimer(timer);
                stopWatchView.refresh();
            }
            restoreTimer();
            Intent startIntent = new Intent("nl.selraria.stopwatch.STARTFRAG");
            context.sendBroadcast(startIntent);
        } else {
            if (savedLaps != null) {
                timer.setLaps((ArrayList) savedLaps.clone());
                savedLaps = null;
                restoreTimer();
            }
        }
        ((Stopwatch) getActivity()).save();
    }

    /**
     * Without storage permission it returns at once, and the grant callback reopens it. The name
     * is prefilled with the timer title plus the extension of the "format" preference; OK leads to
     * confirmSave.
     */
    public final void showSaveDialog() {
        if (!checkStoragePermission()) {
            return;
        }
        int format = Integer.parseInt(prefs.getString("format", "1"));
        // The nested ternary maps format 1 to ".xls", 2 to ".txt" and anything else to no
        // extension.
        String extension = format != 1 ? format != 2 ? "" : ".txt" : ".xls";
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
        ((EditText) dialogView.findViewById(R.id.etFileName)).setText(timer.getTitle(context) + extension);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered);
        builder.setTitle(getString(R.string.SaveAs));
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmSave();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Confirming sets overwrite and re-runs confirmSave, which reads the name from the
     * still-inflated save dialog view.
     */
    public final void showOverwriteDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setTitle(getString(R.string.FileExistsTitle));
        builder.setMessage(getString(R.string.FileExistsMsg));
        builder.setPositiveButton(R.string.OverWrite, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                overwrite = true;
                confirmSave();
                dialog.dismiss();
            }
        })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Expects at least five characters; shorter strings make setSpan throw. The last three
     * characters are drawn at half size and the last five in the accent colour. For example,
     * "00:12:34" shrinks ":34" and colours "12:34".
     */
    public final void showTime(String time) {
        int lastIndex = time.length();
        SpannableString ss = new SpannableString(time);
        ss.setSpan(new RelativeSizeSpan(0.5f), lastIndex - 3, lastIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(accentColor), lastIndex - 5, lastIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeView.setText(ss);
    }

    /**
     * Builds, but does not start, the tick thread. Each pass sleeps 33 ms, about 30 redraws a
     * second, copies startTime and posts updateTask when a timer exists. An interrupt is only
     * logged, and the loop goes on.
     */
    public final void createTimerThread() {
        if (handler == null) {
            handler = new Handler();
        }
        final Runnable runnable;
        runnable = new Runnable() {
            @Override
            public void run() {
                // The loop re-reads both flags on every pass and ends when either is false.
                while ((running & attached)) {
                    try {
                        Thread.sleep(33);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (timer != null) {
                        elapsedTime = timer.startTime;
                        handler.post(updateTask);
                    }
                }
            }
        };
        timerThread = new Thread(runnable);
    }

    /**
     * Runs on the Handler's thread and reads the timer field when it runs, so a timer swapped in
     * by undo or reset shows at once.
     */
    public Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            showTime(timer.getDisplayTime());
        }
    };

    /**
     * Only when a view exists and the timer has started (non-null, non-zero startTime). It
     * dismisses a visible older snackbar and anchors the new one above the button bar, or above
     * the controls of a bottom card layout, since the later anchor call wins. It keeps copies of
     * the laps and the timer for undo.
     */
    public final void showResetSnackbar() {
        if (getView() != null & timer != null) {
            if (timer.startTime != null && timer.startTime != (long) 0) {
                if (snackbar != null) {
                    if (snackbar.isShown()) {
                        snackbar.dismiss();
                    }
                }
                snackbar = Snackbar.make(getView(), getString(R.string.stopwatch_reset), Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.action_undo), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                undoDelete();
                            }
                        });

                if (getActivity().findViewById(R.id.barButtons) != null) {
                    snackbar.setAnchorView(getActivity().findViewById(R.id.barButtons));
                }

                if (settings.style == ThemeResolver.LapLayoutStyle.CARDS && settings.bottomMode) {
                    snackbar.setAnchorView(getActivity().findViewById(R.id.rlControls));
                }

                snackbar.show();

                if (timer != null) {
                    savedLaps = (ArrayList) timer.getLaps().clone();
                }

                pendingTimer = timer.copy(context);
                saveState();
            }
        }
    }

    /**
     * Unlike the reset snackbar, this needs no started timer. It keeps only a copy of the laps,
     * and the anchoring follows the same order as in showResetSnackbar.
     */
    public final void showDeleteSnackbar() {
        if (snackbar != null) {
            if (snackbar.isShown()) {
                snackbar.dismiss();
            }
        }
        snackbar = Snackbar.make(getView(), getString(R.string.DeleteSucces), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.action_undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        undoDelete();
                    }
                });
        if (getActivity().findViewById(R.id.barButtons) != null) {
            snackbar.setAnchorView(getActivity().findViewById(R.id.barButtons));
        }
        if (settings.style == ThemeResolver.LapLayoutStyle.CARDS && settings.bottomMode) {
            snackbar.setAnchorView(getActivity().findViewById(R.id.rlControls));
        }

        snackbar.show();

        if (timer != null) {
            savedLaps = (ArrayList) timer.getLaps().clone();
        }
        // Only the laps come back on undo, not the timer of an earlier reset.
        pendingTimer = null;
    }

    /**
     * elapsedTime above 1 stands for a started timer; otherwise a nothing-to-save toast appears. A
     * mounted but read-only or missing storage shows the write error instead of the dialog.
     */
    public final void saveLaps() {
        if (elapsedTime > 1) {
            checkStorageState();
            if (storageWritable) {
                requestSave();
            } else {
                Toast.makeText(context, getString(R.string.ErrWrite), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, getString(R.string.NothingToSave), Toast.LENGTH_SHORT).show();
        }
    }

}
