/*
 * Lists this app's saved exports (.txt and .xls) found on external storage or in folders granted
 * through the storage access framework, and lets the user expand, open, share, rename or delete
 * them. setupViews either reuses a list cached in DataFragment or calls startScan. startScan runs
 * LoadFilesTask, which collects FileEntry candidates, then ParseResultTask, which keeps only files
 * whose header marks them as this app's output and builds sorted SavedFile items for FileAdapter.
 * Both tasks write the shared fields savedFiles, adapter, recyclerView, emptyText and progress.
 * File actions end in reloadFiles, which clears the cache and rescans.
 */
package nl.selraria.stopwatch;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.transition.TransitionInflater;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import androidx.appcompat.widget.PopupMenu;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

/**
 * A fragment that lists the saved files
 */
public class SavedFilesFragment extends Fragment {

    RecyclerView recyclerView;
    View dialogView;
    TextView emptyText;
    View rootView;
    /**
     * Parsed SavedFile list. It is filled from the DataFragment cache in onCreate or by
     * ParseResultTask; null means setupViews must scan or show an error.
     */
    List savedFiles;
    /**
     * Kept so startScan can skip starting a second scan and onDestroy can cancel a running one.
     */
    FileScanTask filetask;
    FileParseTask parseTask;
    LinearProgressIndicator progress;
    /**
     * Read by onCreate to choose the enter transition, so it can be set before the fragment is
     * created.
     */
    boolean enterFromTop = false;
    /**
     * Set only by updateStorageState; false until then, which steers setupViews and reloadFiles
     * away from scanning.
     */
    boolean readable;
    boolean writable;
    /**
     * Set by checkStoragePermission and by the permission and folder-picker callbacks. It decides
     * which error text is shown when storage is not readable.
     */
    boolean hasPermission;
    Context context;
    SharedPreferences prefs;
    ThemeResolver.ThemeSettings settings;
    Fragment fragment;
    FileAdapter adapter;
    /**
     * Request code matched in onActivityResult for the folder picker started from
     * checkStoragePermission or requestFolderAccess.
     */
    int folderRequestCode = 8721;
    /**
     * Looked up or added under the tag indexData, so later instances of this fragment can reuse
     * the parsed list instead of scanning again.
     */
    DataFragment dataFragment;


    /**
     * Applies the slide direction at once if the fragment already has an activity. Otherwise it
     * only stores the flag, and onCreate applies it.
     */
    public void setEnterFromTop(boolean enterFromTop) {
        if (getActivity() != null) {
            TransitionInflater transitionInflater = TransitionInflater.from(getActivity());

            if (enterFromTop) {
                setEnterTransition(transitionInflater.inflateTransition(R.transition.fragment_slide_in_top));
            } else {
                setEnterTransition(transitionInflater.inflateTransition(R.transition.fragment_slide_in_bottom));
            }
        }
        this.enterFromTop = enterFromTop;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured once here; later dialogs, resolver queries and adapters all use this activity
        // context.
        context = this.getActivity();
        fragment = this;
        TransitionInflater transitionInflater = TransitionInflater.from(this.getActivity());

        if (enterFromTop) {
            setEnterTransition(transitionInflater.inflateTransition(R.transition.fragment_slide_in_top));
        } else {
            setEnterTransition(transitionInflater.inflateTransition(R.transition.fragment_slide_in_bottom));
        }
        setExitTransition(transitionInflater.inflateTransition(R.transition.fragment_fade));

        savedFiles = null;
        FragmentManager fm = getActivity().getFragmentManager();
        dataFragment = (DataFragment) fm.findFragmentByTag("indexData");

        // create the fragment and data the first time
        if (dataFragment == null) {
            // add the fragment
            dataFragment = new DataFragment();
            // The commit runs asynchronously, so the local reference is kept and used directly
            // instead of being looked up again.
            fm.beginTransaction().add(dataFragment, "indexData").commit();
        }
        // When indexInvalid is set, the cache is skipped, savedFiles stays null and
        // setupViews rescans.
        if(!((Stopwatch)this.getActivity()).indexInvalid)
            savedFiles = dataFragment.getData();

        // The mounted state is read only when permission is already granted. Otherwise readable
        // stays false and setupViews shows the permission or error text instead of scanning.
        if(checkStoragePermission()){
            updateStorageState();
        }

    }

    /**
     * Returns whether storage can be read now. On Android 11 and later, any persisted tree URI
     * permission counts. Without one it shows an explanation dialog whose button opens the
     * document tree picker, and it returns false. On older versions it checks READ and then WRITE
     * external storage and requests the first missing one with code 100, after a rationale dialog
     * when the system suggests one. The answer arrives in onRequestPermissionsResult.
     */
    public boolean checkStoragePermission(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if(context.getContentResolver().getPersistedUriPermissions().size()>0){
                hasPermission = true;
            }else{
                MaterialAlertDialogBuilder save = new MaterialAlertDialogBuilder(context);

                save.setTitle(context.getResources().getString(R.string.TutStorageFrameworkTitle));
                save.setMessage(context.getResources().getString(R.string.TutStorageFramework));
                save.setNeutralButton("OK", (dialog, id) -> {
                    dialog.dismiss();
                    Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    i.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    // Suggested starting folder for the picker; EXTRA_INITIAL_URI is only a hint,
                    // and the user may pick any folder.
                    Uri initialUri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADocuments");

                    i.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
                    i.putExtra("android.content.extra.SHOW_ADVANCED", true);
                    // Started through the fragment so the result comes back to this fragment's
                    // onActivityResult with folderRequestCode.
                    fragment.startActivityForResult(i, folderRequestCode);
                });
                save.show();

                // Returns false even though the picker may grant access later; onActivityResult
                // then records the grant and starts the scan.
                return false;
            }
        } else {
            if ((ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED
                    && getActivity() != null) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    MaterialAlertDialogBuilder save = new MaterialAlertDialogBuilder(context);

                    save.setTitle(getString(R.string.PermissionDialog));
                    save.setMessage(getString(R.string.PermissionMessage));
                    save.setNeutralButton(getString(R.string.ok), (dialog, id) -> {
                        dialog.cancel();
                        if (getActivity() != null)
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                    });
                    save.show();
                }  else
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);

                // Stays false until onRequestPermissionsResult reports a grant.
                hasPermission = false;

            } else {
                if ((ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED
                        && getActivity() != null) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        MaterialAlertDialogBuilder save = new MaterialAlertDialogBuilder(context);

                        save.setTitle(getString(R.string.PermissionDialog));
                        save.setMessage(getString(R.string.PermissionMessage));
                        save.setNeutralButton(getString(R.string.ok), (dialog, id) -> {
                            dialog.cancel();
                            if (getActivity() != null)
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                        });
                        save.show();
                    }  else
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);

                    hasPermission = false;
                } else
                    hasPermission = true;
            }
        }
        return hasPermission;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before setupViews, which looks up every child view through it.
        rootView = inflater.inflate(R.layout.fragment_saved, container, false);

        setupViews();

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 100 is shared by the READ and WRITE requests. A grant of the first result asks for
        // WRITE if it is still missing and then scans at once, while a denial changes nothing on
        // screen.
        if (requestCode == 100)
            if(grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                hasPermission = true;
                if ((ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED)
                    this.fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                // Resets the empty text, because setupViews may have replaced it with the
                // permission error.
                emptyText.setText(getString(R.string.Err404));
                Log.d("debug", "thing");
                startScan();
            }
    }

    /**
     * Setup views and click listeners;
     */
    void setupViews(){
        recyclerView = rootView.findViewById(R.id.rvSaved);
        emptyText = rootView.findViewById(R.id.tvNotFound);
        progress = rootView.findViewById(R.id.lpiSavedFileLoading);

        // Hidden until one of the branches below decides to show it.
        emptyText.setVisibility(View.INVISIBLE);

        // get theme and theme settings
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Read later by FileAdapter to choose the dark or light item layout.
        settings = ((Stopwatch) getActivity()).getThemeSettings();

        //change span size depending on screen size and orientation
        if((getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE & getString(R.string.ScreenSize).equals("xlarge"))
                | (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE & !getString(R.string.ScreenSize).equals("small") & !getString(R.string.ScreenSize).equals("xlarge"))){
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        }else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE & getString(R.string.ScreenSize).equals("xlarge")){
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        }else{
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
        }

        // Readable storage with no cached list starts a scan. Otherwise a null list shows the
        // write error when permission exists, or the permission text when it does not. A cached
        // list is shown directly, without scanning.
        if(readable & savedFiles == null){
            startScan();
        }else if(savedFiles == null & hasPermission){
            Toast.makeText(getActivity(), getString(R.string.ErrWrite), Toast.LENGTH_LONG).show();
            emptyText.setVisibility(View.VISIBLE);
        } else if(savedFiles == null & !hasPermission){
            emptyText.setText(getString(R.string.PermissionError));
            emptyText.setVisibility(View.VISIBLE);
        }else{
            recyclerView.setAdapter(new FileAdapter(savedFiles));
            emptyText.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Start an intent to open a file
     * @param position : Position in the saved files list
     */
    void openFile(int position){
        // Each SavedFile holds either a File from the legacy scan or a DocumentFile from the tree
        // scan, and the non-null one decides where the URI comes from.
        File file = ((SavedFile) savedFiles.get(position)).getFile();
        DocumentFile df = ((SavedFile) savedFiles.get(position)).getDocument();
        Uri uri;

        if(file != null){
            // Plain files go through the app's FileProvider, with the authority built as package
            // name plus ".provider", so that a content URI rather than a file path is handed to
            // the viewer.
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        }else{
            uri = df.getUri();
        }
        // MIME type comes from the content resolver, so the chosen viewer matches the provider's
        // idea of the file type.
        String type = context.getContentResolver().getType(uri);

        Intent share = new Intent();
        share.setAction(Intent.ACTION_VIEW);
        share.setDataAndType(uri, type);
        // Lets the receiving app read the content URI for the duration of its activity.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivity(share);  //view file in external application
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, getString(R.string.NoApplicationFound), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Starts an intent to share a file
     * @param position : Position in the saved files list
     */
    void shareFile(int position){
        // Builds the URI the same way as openFile.
        File file = ((SavedFile) savedFiles.get(position)).getFile();
        DocumentFile df = ((SavedFile) savedFiles.get(position)).getDocument();
        Uri uri;
        if(file != null){
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        }else{
            uri = df.getUri();
        }
        String type = context.getContentResolver().getType(uri);

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType(type);
        // The file travels as EXTRA_STREAM, and the receiver reads it through the content URI.
        share.putExtra(Intent.EXTRA_STREAM, uri);

        try {
            // The chooser lets the user pick a target each time; no installed target ends in the
            // toast below.
            startActivity(Intent.createChooser(share, getResources().getString(R.string.share_text)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, getString(R.string.NoApplicationFound), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a confirmation dialog and deletes a file if chosen so
     * @param position: Position in the saved files list
     */
    void confirmDelete(final int position){
        MaterialAlertDialogBuilder save = new MaterialAlertDialogBuilder(context);

        save.setTitle(getString(R.string.DeleteFolder));
        save.setMessage(getString(R.string.DeleteFolderMSG));
        save.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The entry is looked up again when OK is pressed, using the position captured
                // when the popup menu opened.
                File file = ((SavedFile) savedFiles.get(position)).getFile();
                DocumentFile df = ((SavedFile) savedFiles.get(position)).getDocument();
                boolean success = deleteRecursive(file, df);

                if (success) {
                    Toast.makeText(context, getString(R.string.DeleteSucces), Toast.LENGTH_LONG).show();
                    // Dropping the adapter before the reload means the scan's result callbacks
                    // install a fresh one.
                    adapter = null;
                } else
                    Toast.makeText(context, getString(R.string.ErrWrite), Toast.LENGTH_LONG).show();

                // Reloads after both success and failure, so the list reflects what is actually on
                // storage.
                reloadFiles();
            }
        });
        save.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        save.show();
    }

    /**
     * For a plain File, children are deleted depth first, because File.delete fails on a non-empty
     * directory; only the top-level delete decides the result. A document entry is removed with a
     * single DocumentFile.delete call.
     */
    private boolean deleteRecursive(File f, DocumentFile df) {
        if(df == null){
            if (f.isDirectory())
                for (File child : f.listFiles()) {
                    deleteRecursive(child, null);
                }

            return f.delete();
        }else{
            return df.delete();
        }
    }


    /**
     * Prefills the dialog with the current name. On OK it renames inside the same parent, through
     * File.renameTo or DocumentFile.renameTo, and reloads the list only when the rename succeeded.
     */
    void showRenameDialog(int position){
        File file = ((SavedFile) savedFiles.get(position)).getFile();
        DocumentFile df = ((SavedFile) savedFiles.get(position)).getDocument();
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
        final EditText nameInput = dialogView.findViewById(R.id.etFileName);
        if(file != null){
            nameInput.setText(file.getName());
        }else{
            nameInput.setText(df.getName());
        }
        nameInput.setHint(getString(R.string.RenameHint));

        MaterialAlertDialogBuilder save = new MaterialAlertDialogBuilder(context);

        save.setTitle(getString(R.string.RenameFolder));
        save.setView(dialogView);
        save.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(df == null){
                    String newName = nameInput.getText().toString();
                    // The new File keeps the old parent directory, so only the name changes and
                    // the file never moves.
                    File newFile = new File(file.getParentFile(), newName);

                    boolean success = file.renameTo(newFile);

                    if (success) {
                        Toast.makeText(context, getString(R.string.RenameSucces) + " " + nameInput.getText().toString(), Toast.LENGTH_LONG).show();
                        adapter = null;
                        reloadFiles();
                    } else
                        Toast.makeText(context, getString(R.string.ErrWrite), Toast.LENGTH_LONG).show();
                }else{
                    String newName = nameInput.getText().toString();
                    if(df.renameTo(newName)){
                        Toast.makeText(context, getString(R.string.RenameSucces) + " " + df.getName(), Toast.LENGTH_LONG).show();
                        adapter = null;
                        reloadFiles();
                    } else
                        Toast.makeText(context, getString(R.string.ErrWrite), Toast.LENGTH_LONG).show();
                }
            }
        });
        save.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        save.show();
    }

    /**
     * Starts the same tree picker as checkStoragePermission, without the explanation dialog, and
     * the result goes to onActivityResult.
     */
    void requestFolderAccess(){
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        i.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        Uri initialUri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADocuments");

        i.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
        i.putExtra("android.content.extra.SHOW_ADVANCED", true);
        startActivityForResult(i, folderRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData){
        super.onActivityResult(requestCode, resultCode, resultData);

        // Persists read and write access to the chosen tree. The scan later lists granted trees
        // through getPersistedUriPermissions, so the grant must outlive this session.
        if(requestCode == folderRequestCode && resultCode == Activity.RESULT_OK){
            //noinspection WrongConstant
            context.getContentResolver().takePersistableUriPermission(resultData.getData(),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Setting the flag before startScan makes later reloads treat storage as permitted.
            hasPermission = true;
            startScan();
        }
    }

    /**
     * Check the storage state for read or write access
     */
    public void updateStorageState(){
        // MEDIA_MOUNTED gives read and write, MEDIA_MOUNTED_READ_ONLY gives read only, and any
        // other state gives neither.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            readable = true;
            writable = true;
        } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            readable = true;
            writable = false;
        } else {
            readable = false;
            writable = false;
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancelled AsyncTasks call onCancelled instead of onPostExecute, so the loader callbacks
        // do not touch the views of a destroyed fragment.
        if(filetask != null && filetask.getStatus() == AsyncTask.Status.RUNNING)
            filetask.cancel(true);
        if (parseTask != null && parseTask.getStatus() == AsyncTask.Status.RUNNING)
            parseTask.cancel(true);
    }

    /**
     * Marks the activity's index as valid and caches the parsed list, so the next onCreate reuses
     * it instead of scanning.
     */
    void saveListToFragment(){
        ((Stopwatch)getActivity()).indexInvalid = false;
        dataFragment.setData(savedFiles);
    }

    // START async tasks -----------------------------
    void reloadFiles(){
        // Clears the cache first, so a reload that ends in an error leaves no stale list for the
        // next onCreate.
        dataFragment.setData(null);

        if(checkStoragePermission()){
            updateStorageState();
        }

        // readable is refreshed only when the permission check passes; otherwise the value from
        // the last updateStorageState is used.
        if(readable){
            startScan();
        }else if(hasPermission){
            Toast.makeText(getActivity(), getString(R.string.ErrWrite), Toast.LENGTH_LONG).show();
            emptyText.setVisibility(View.VISIBLE);
        }else{
            emptyText.setText(getString(R.string.PermissionError));
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    private void startScan(){
        // Does nothing while a scan is still running, so a permission grant, picker result or
        // reload arriving during a scan does not start a second one.
        if(filetask == null || filetask.getStatus() != AsyncTask.Status.RUNNING){
            // On Android 11 and later the bar stays indeterminate, because the tree scan sets no
            // maximum. Older versions show determinate progress, with the maximum taken from the
            // root listing in scanFiles.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                progress.setIndeterminate(true);
            else
                progress.setIndeterminate(false);
            progress.show();
            progress.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.INVISIBLE);

            filetask = new LoadFilesTask(this);
            // The extensions become the params that scanDirectory matches against the end of each
            // file name.
            filetask.execute(".txt", ".xls");
        }
    }

    /**
     * Walks storage in the background and collects a FileEntry for every file whose name ends in
     * one of the given suffixes. doInBackground runs scanFiles, and the count of top-level entries
     * processed so far reaches the progress bar through onProgressUpdate on the main thread.
     * LoadFilesTask supplies onPostExecute.
     */
    abstract class FileScanTask extends AsyncTask<String, Integer, List> {

        /**
         * Compared by identity in scanDirectory to tell top-level entries from nested ones.
         */
        private File scanRoot;
        private List results;
        /**
         * Counts top-level entries processed so far; reset at the start of each scan.
         */
        private int filesScanned;
        private int totalFiles;

        /**
         * Returns a list that is never empty: either the matches, or a single FileEntry with found
         * false. If an exception stops the walk, a not-found entry is appended and the first entry
         * in the list is flagged failed.
         */
        List scanFiles(String... params) {
            results = new ArrayList<>();

            try {
                File outer = Environment.getExternalStorageDirectory();

                // scanRoot marks the top level; only its direct entries advance the progress count.
                scanRoot = outer;
                filesScanned = 0;

                // Each call below lists both the external storage root and one granted tree;
                // parseFiles later collapses entries that end up equal.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    totalFiles = 0;

                    // Adds up the top-level entry counts of every persisted tree. A tree that
                    // cannot be resolved throws NullPointerException, which is logged and skipped.
                    for(int i = 0; i < context.getContentResolver().getPersistedUriPermissions().size(); i++){
                        DocumentFile docDir = DocumentFile.fromTreeUri(context, context.getContentResolver().getPersistedUriPermissions().get(i).getUri());
                        try{
                            totalFiles += docDir.listFiles().length;
                        }catch(NullPointerException e){
                            e.printStackTrace();
                        }
                    }

                    for(int i = 0; i < context.getContentResolver().getPersistedUriPermissions().size(); i++) {
                        DocumentFile docDir = DocumentFile.fromTreeUri(context, context.getContentResolver().getPersistedUriPermissions().get(i).getUri());
                        try{
                            totalFiles += docDir.listFiles().length;
                        }catch(NullPointerException e){
                            e.printStackTrace();
                        }
                        scanDirectory(outer, docDir, params);
                    }
                } else{
                    // listFiles returns null for an unreadable root; the resulting exception is
                    // caught below and turns into a failed placeholder.
                    totalFiles = outer.listFiles().length;
                    progress.setMax(totalFiles);
                    scanDirectory(outer, null, params);
                }

            } catch (Exception e) {
                e.printStackTrace();
                results.add(new FileEntry(false, null));
                ((FileEntry) results.get(0)).failed = true;
            }
            if (results.size() == 0)
                results.add(new FileEntry(false, null));

            return results;
        }

        /**
         * values[0] is the running count of top-level entries, so the bar fills as the root's
         * children are processed.
         */
        void updateScanProgress(Integer... values) {
            super.onProgressUpdate(values);
            progress.setProgress(values[0]);
        }

        /**
         * Recursive walk in which either handle may be null. A directory recurses with only its
         * own kind of handle. A file is added once for each suffix its name ends with; for
         * example, "a.xls" with params ".txt" and ".xls" adds one entry.
         */
        void scanDirectory(File dir, DocumentFile docDir, String... params) {
            File[] list = null;
            DocumentFile[] docList = null;

            if(dir != null)
                list = dir.listFiles();
            if(docDir != null)
                docList = docDir.listFiles();

            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    // Only entries directly under the root advance the counter. Nested calls pass
                    // a different dir or null.
                    if(dir == scanRoot)
                        publishProgress(++filesScanned);

                    if (list[i].isDirectory()) {
                        scanDirectory(list[i], null, params);
                    }
                    else {
                        for (String extension : params)
                            if (list[i].getName().endsWith(extension))
                                results.add(new FileEntry(true, list[i]));
                    }
                }
            }
            if(docDir != null){
                for (int i = 0; i < docList.length; i++) {
                    if(dir == scanRoot)
                        publishProgress(++filesScanned);

                    if (docList[i].isDirectory()) {
                        scanDirectory(null, docList[i], params);
                    }
                    else {
                        for (String extension : params)
                            if (docList[i].getName().endsWith(extension))
                                results.add(new FileEntry(true, docList[i], docList[i].getUri(), docList[i].getName()));
                    }
                }
            }
        }

        @Override
        protected List doInBackground(String... params) {
            return scanFiles(params);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateScanProgress(values);
        }
    }

    /**
     * Second background step. It takes the scan's FileEntry list as params[0], keeps only files
     * recognised as this app's exports, and turns each into a SavedFile with its full content, a
     * display path and a formatted date.
     */
    abstract class FileParseTask extends AsyncTask<List, Integer, List> {

        List results;
        private DateFormat dateFormatter;

        /**
         * A .txt file is read line by line with a newline after each line. For an .xls file, the
         * first sheet is read row by row, with cells joined by one space in the first two rows and
         * by two tabs after that. A file that cannot be opened gives an empty string. For example,
         * row three with cells "Lap 1" and "00:05" becomes "Lap 1\t\t00:05\t\t" followed by a
         * newline.
         */
        String readContent(File file, Uri uri, String fileName){
            String content = "";
            FileInputStream fis;
            BufferedReader reader;

            try {
                // The reader is opened for both types, because it is closed unconditionally at the
                // end.
                if(uri == null)
                    reader = new BufferedReader(new FileReader(file));
                else{
                    // Content URIs have no file path, so they are opened through a read-only file
                    // descriptor from the resolver.
                    ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                    reader = new BufferedReader(new FileReader(pfd.getFileDescriptor()));
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return "";
            }

            if(fileName.endsWith(".txt")){
                String line;
                try {
                    while((line = reader.readLine()) != null){
                        line = line + "\n";

                        content += line;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else if(fileName.endsWith(".xls")){
                try {
                    if(uri == null)
                        fis = new FileInputStream(file);
                    else{
                        ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                        fis = new FileInputStream(pfd.getFileDescriptor());
                    }
                    HSSFWorkbook wb = new HSSFWorkbook(fis);
                    HSSFSheet sheet = wb.getSheetAt(0);
                    Iterator rows = sheet.iterator();

                    // i counts rows from 1, so only rows 1 and 2 use the single-space separator.
                    int i = 0;
                    while (rows.hasNext()) {
                        i++;

                        Row row = (Row) rows.next();

                        Iterator cells = row.cellIterator();
                        String line = "";

                        while (cells.hasNext()) {
                            Cell cell = (Cell) cells.next();

                            if(i > 2)
                                line += cell.getRichStringCellValue().toString()+"\t\t";
                            else
                                line += cell.getRichStringCellValue().toString()+" ";
                        }
                        line = line + "\n";

                        content+=line;
                    }
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return content;
        }

        /**
         * Uses the dateFormatter that parseFiles creates, so it only works after parseFiles has
         * started.
         */
        String formatDate(File file, DocumentFile df){
            if(file == null)
                return dateFormatter.format(new Date(df.lastModified()));
            else
                return dateFormatter.format(new Date(file.lastModified()));
        }

        /**
         * Builds the folder text shown under each name. For a document, an ID such as
         * "primary:Documents/run.txt" becomes "/primary:Documents/run.txt"; "/primary:" is
         * replaced by sdcard_name plus "/", and removing "run.txt" leaves
         * "<sdcard_name>/Documents/". For a File, the external storage root prefix is replaced by
         * sdcard_name, and the name is removed the same way.
         */
        String buildPath(File file, Uri uri){
            String path;
            if(file == null){
                Cursor c = context.getContentResolver().query(uri, null, null, null, null);
                try {
                    int columnIndex = c.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_DOCUMENT_ID);
                    c.moveToFirst();
                    File documentPath = new File("/", c.getString(columnIndex));
                    //remove beginning
                    path = documentPath.getAbsolutePath().replace("/primary:", (getString(R.string.sdcard_name) + "/"));
                    //remove End
                    path = path.replace(documentPath.getName(), "");
                    c.close();
                } catch (NullPointerException e) {
                    path = "";
                }
            }else{
                //remove first part
                path = file.getAbsolutePath().replace(Environment.getExternalStorageDirectory().getAbsolutePath(), getString(R.string.sdcard_name));
                //remove End
                path = path.replace(file.getName(), "");
            }
            return path;
        }

        /**
         * For each candidate, it checks the first line of a .txt file or the first cell of the
         * first sheet of an .xls file. A .txt is kept when that line contains the English or Dutch
         * total-time header; an .xls is kept when the cell contains the app name. Kept files are
         * then read in full through readContent, which opens them a second time.
         */
        List parseFiles(List... result) {
            results = new ArrayList<>();
            String line = null;

            // Created before the loop, because formatDate depends on it.
            dateFormatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

            try {
                for (int i = 0; i < result[0].size(); i++) {
                    File f = ((FileEntry) result[0].get(i)).getFile();
                    String fileName = ((FileEntry) result[0].get(i)).name;
                    DocumentFile df = ((FileEntry) result[0].get(i)).document;
                    BufferedReader reader;

                    // Legacy entries are tested by their File name and document entries by their
                    // stored name. The scan's placeholder has neither and is skipped.
                    if (((f != null && f.getName().endsWith(".txt")) || (fileName != null && fileName.endsWith(".txt")))) {
                        if(((FileEntry) result[0].get(i)).uri == null){
                            reader = new BufferedReader(new FileReader(f));
                        }else{
                            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(((FileEntry) result[0].get(i)).uri, "r");
                            reader = new BufferedReader(new FileReader(pfd.getFileDescriptor()));
                        }

                        line = reader.readLine();
                        String displayName = ((FileEntry) result[0].get(i)).name;

                        if (line != null){
                            boolean dutchHeader = line.contains("Totale tijd:");
                            if (line.contains("Total elapsed time:") | dutchHeader){
                                // The File constructor is used when a File exists, and the
                                // DocumentFile one otherwise; openFile and the other actions later
                                // choose between the two handles the same way.
                                if (f != null)
                                    results.add(new SavedFile(f, ((FileEntry) result[0].get(i)).uri, displayName, readContent(f, ((FileEntry) result[0].get(i)).uri, fileName), buildPath(f, ((FileEntry) result[0].get(i)).uri), formatDate(f, df), true));
                                else
                                    results.add(new SavedFile(df, ((FileEntry) result[0].get(i)).uri, displayName, readContent(f, ((FileEntry) result[0].get(i)).uri, fileName), buildPath(f, ((FileEntry) result[0].get(i)).uri), formatDate(f, df), true));
                            }
                        }

                        reader.close();
                    }
                    else if ((f != null && f.getName().endsWith(".xls") && !f.getName().endsWith(".xlsx")) || (fileName != null && fileName.endsWith(".xls") && !fileName.endsWith(".xlsx"))) {
                        FileInputStream fis;
                        if(((FileEntry) result[0].get(i)).uri == null)
                            fis = new FileInputStream(f);
                        else{
                            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(((FileEntry) result[0].get(i)).uri, "r");
                            fis = new FileInputStream(pfd.getFileDescriptor());
                        }
                        String displayName = ((FileEntry) result[0].get(i)).name;

                        try {
                            HSSFWorkbook wb = new HSSFWorkbook(fis);
                            HSSFSheet sheet = wb.getSheetAt(0);
                            Cell cell = null;
                            // An empty sheet has no row 0, so the exception is logged, cell stays
                            // null and the file is skipped.
                            try{
                                cell = sheet.getRow(0).getCell(0);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            try{
                                if (cell != null && cell.getRichStringCellValue().toString().contains(getResources().getString(R.string.app_name))) {
                                    if (f != null)
                                        results.add(new SavedFile(f, ((FileEntry) result[0].get(i)).uri, displayName, readContent(f, ((FileEntry) result[0].get(i)).uri, ((FileEntry) result[0].get(i)).name), (buildPath(f, ((FileEntry) result[0].get(i)).uri)), formatDate(f, df), true));
                                    else
                                        results.add(new SavedFile(df, ((FileEntry) result[0].get(i)).uri, displayName, readContent(f, ((FileEntry) result[0].get(i)).uri, ((FileEntry) result[0].get(i)).name), (buildPath(f, ((FileEntry) result[0].get(i)).uri)), formatDate(f, df), true));
                                }
                                wb.close();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // An empty result gets a single not-found placeholder, which ParseResultTask checks at
            // index 0. A non-empty result is sorted by lowercase name.
            if (results.size() == 0)
                results.add(new SavedFile(((DocumentFile) null), null, null, null, null, null, false));
            else
                Collections.sort(results);

            // The set relies on SavedFile.hashCode and equals, so an item with the same name and
            // path as an earlier one is dropped and the first one kept.
            Set set = new LinkedHashSet(); // To remove duplicates while keeping the sorted order
            set.addAll(results);
            results = new ArrayList<>();
            results.addAll(set);

            return results;
        }

        @Override
        protected List doInBackground(List... params) {
            return parseFiles(params);
        }

        void updateParseProgress(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateParseProgress(values);
        }
    }


    // END async tasks -------------------------------


    class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {

        /**
         * In both places that create the adapter this is the fragment's savedFiles list.
         * FileViewHolder.onClick indexes savedFiles directly, so the two must hold the same items
         * in the same order.
         */
        List files;
        View inflatedView;

        /**
         * Last item bound; it is only meaningful while bindFile runs.
         */
        SavedFile currentFile;

        FileAdapter(List list){
            this.files = list;
        }

        @Override
        public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // The item layout follows settings.isDark.
            if(settings.isDark)
                inflatedView = inflater.inflate(R.layout.saved_item_dark, parent, false);
            else
                inflatedView = inflater.inflate(R.layout.saved_item, parent, false);

            return new FileViewHolder(inflatedView);
        }

        @Override
        public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
            bindFile(holder, position);
        }

        void bindFile(FileViewHolder holder, int pos){
            currentFile = (SavedFile) files.get(pos);

            holder.nameView.setText(currentFile.getName());
            holder.pathView.setText(currentFile.getPath());
            holder.dateView.setText(currentFile.getDate());

            // The icon and its tint come from the name suffix; only .xls and .txt names set an
            // icon.
            if(currentFile.getName().endsWith(".xls")){
                holder.typeIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_xls, null));
                holder.typeIcon.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.file_xls_color)));
            }else if(currentFile.getName().endsWith(".txt")){
                holder.typeIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_txt, null));
                holder.typeIcon.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.file_txt_color)));
            }

            // The expanded state lives in the SavedFile, not the holder, so a recycled view is
            // reset: a collapsed item clears its text and hides the content view.
            if(currentFile.isExpanded())
                showContent(holder, currentFile);
            else{
                holder.contentView.setText("");
                holder.contentView.setVisibility(View.GONE);
            }
        }

        private void showContent(FileViewHolder holder, SavedFile currentFile){
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(currentFile.getContent());
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        /**
         * Holds one item's views and handles taps. A click toggles whether the content is shown,
         * and a long click opens the share, open, delete and rename menu.
         */
        class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            int position;
            String label = "";

            TextView nameView;
            TextView pathView;
            TextView dateView;
            TextView contentView;

            FloatingActionButton typeIcon;

            FileViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);

                nameView = itemView.findViewById(R.id.tvSavedName);
                pathView = itemView.findViewById(R.id.tvSavedPath);
                dateView = itemView.findViewById(R.id.tvSavedDate);
                contentView = itemView.findViewById(R.id.tvSavedContent);
                typeIcon = itemView.findViewById(R.id.ivSavedType);

            }

            @Override
            public void onClick(View v) {
                // The toggle reads the content view's current visibility rather than the model
                // flag, stores the opposite in the SavedFile, and rebinds that row so bindFile
                // applies it.
                position = getAdapterPosition();
                if(contentView.getVisibility() == View.GONE)
                    ((SavedFile) SavedFilesFragment.this.savedFiles.get(position)).setExpanded(true);
                else
                    ((SavedFile) SavedFilesFragment.this.savedFiles.get(position)).setExpanded(false);

                FileAdapter.this.notifyItemChanged(position);
            }

            @Override
            public boolean onLongClick(View v) {
                // The position is captured when the menu opens; the menu actions and their dialogs
                // use it later.
                final int position = getAdapterPosition();

                PopupMenu popup = new PopupMenu(context, v);

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch(item.getItemId()){
                            case R.id.miShare:
                                shareFile(position);
                                break;
                            case R.id.miOpen:
                                openFile(position);
                                break;
                            case R.id.miDelete:
                                confirmDelete(position);
                                break;
                            case R.id.miRename:
                                showRenameDialog(position);
                                break;
                        }
                        return false;
                    }
                });

                popup.inflate(R.menu.popup_menu);
                // The cast to MenuBuilder exposes setOptionalIconsVisible, which makes the popup
                // show icons. Each icon is then inset horizontally by 12dp converted to pixels.
                MenuBuilder menuHelper = (MenuBuilder) popup.getMenu();
                menuHelper.setOptionalIconsVisible(true);
                for(MenuItem item : menuHelper.getVisibleItems()){
                    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
                    if(item.getIcon() != null)
                        item.setIcon(new InsetDrawable(item.getIcon(), padding, 0, padding, 0));
                }

                popup.show();

                return false;
            }
        }
    }

    /**
     * Model of one parsed export shown by FileAdapter. It holds the display name, full content,
     * folder path and formatted date, plus either a File or a DocumentFile handle and its URI.
     * found false marks the empty-result placeholder. Items are ordered by lowercase name, and
     * equality compares paths.
     */
    public static class SavedFile implements Comparable {
        final boolean found;
        String name;
        String content;
        String date;
        String path;
        File file;

        DocumentFile document;
        Uri uri;

        /**
         * Set by FileViewHolder.onClick and read by bindFile, so the state survives view
         * recycling.
         */
        boolean expanded = false;

        SavedFile(File f, Uri u, String name, String content, String path, String date, boolean found){
            this.found = found;
            this.name = name;
            this.content = content;
            this.path = path;
            this.date = date;
            this.file = f;
            this.uri = u;
        }

        /**
         * A bare null first argument would match both constructors, so callers passing null cast
         * it to choose this one.
         */
        SavedFile(DocumentFile d, Uri u, String name, String content, String path, String date, boolean found){
            this.found = found;
            this.name = name;
            this.content = content;
            this.path = path;
            this.date = date;
            this.document = d;
            this.uri = u;
        }

        /**
         * A null name on this side compares as equal. The only item with a null name, the
         * placeholder, is never sorted, because sorting happens only for non-empty results.
         */
        int compareByName(SavedFile o) {
            if (getName() != null)
                return (name.toLowerCase())
                        .compareTo(
                                o.getName().toLowerCase());
            else
                return 0;
        }

        DocumentFile getDocument() {return this.document;}

        boolean isExpanded(){return this.expanded;}

        @Override
        public int compareTo(@NonNull Object o) {
            // Default ordering is by name (affects Collections.sort())
            return compareByName((SavedFile) o);
        }

        File getFile(){return this.file;}

        String getContent(){return this.content;}

        @Override
        public boolean equals(Object o) {
            if (o instanceof SavedFile) {
                SavedFile that = (SavedFile) o;
                // Two items are equal when their path strings match.
                return this.path.equals(that.path);
            }
            return false;
        }

        String getDate(){ return date;}

        String getName(){
            return this.name;
        }

        String getPath(){
            return this.path;
        }

        /**
         * A null path is replaced by an empty string before hashing name plus path, so the
         * placeholder with null fields can go into the set in parseFiles. A null name hashes as
         * the text "null".
         */
        @Override
        public int hashCode() {
            if (path == null)
                path = "";
            return (name + path).hashCode();
        }

        public void setExpanded(Boolean expanded) { this.expanded = expanded; }
    }

    /**
     * Scan result for one candidate: a File from the legacy scan, or a DocumentFile with its URI
     * and name from the tree scan. An entry with found false is the placeholder returned when
     * nothing matched, and failed also marks that the scan threw.
     */
    static class FileEntry implements Comparable{

        boolean failed = false;
        final boolean found;
        final File file;
        Uri uri;
        DocumentFile document;

        String name;

        FileEntry(boolean found, File file){
            this.found = found;
            this.file = file;
            // The placeholder has no file, so its name stays null, and parseFiles skips it on that
            // basis.
            if(file != null)
                this.name = file.getName();
        }

        FileEntry(boolean found, DocumentFile document, Uri uri, String name){
            this.found = found;
            this.file = null;
            this.document = document;
            this.name = name;
            this.uri = uri;
        }

        /**
         * Works only when this entry holds a File: a document entry throws
         * IllegalArgumentException, and the other entry must also hold a File.
         */
        int compareByName(FileEntry o) {
            String second;
            if (file != null)
                second = o.getFile().getName();
            else
                throw new IllegalArgumentException();
            return (file.getName().toLowerCase())
                    .compareTo(second.toLowerCase());
        }

        File getFile() {return file;}

        @Override
        public int compareTo(@NonNull Object o) {
            // Default ordering is by name (affects Collections.sort())
            return compareByName((FileEntry) o);
        }
    }
}
