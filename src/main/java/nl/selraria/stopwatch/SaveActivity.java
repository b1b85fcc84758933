/*
 * Lets the user browse folders on external storage and save the lap times passed in by the
 * launching intent as a plain-text or Excel (.xls) file. onCreate applies the theme and reads the
 * "format" preference. initViews reads the laps and total time from the intent extras, and the
 * current folder is listed once storage permission is confirmed. The save button opens a name
 * dialog, and saveFile picks the format from the typed suffix or the preference.
 * createOutputStream opens the target through MediaStore on API 29 and up, or as a plain file
 * below it, and writeTextFile or writeExcelFile fills it and closes the screen. An existing target
 * goes through an overwrite dialog, which sets the overwrite flag and calls saveFile again.
 */
package nl.selraria.stopwatch;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.overview.FileItem;
import app.overview.FileListAdapter;
import app.overview.Lap;

import androidx.core.content.ContextCompat;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * All state lives in public fields shared by the dialogs and writers, so the order of calls
 * matters: dialogView must still hold the save dialog's view when saveFile runs, and currentDir
 * must be set before any listing.
 */
public class SaveActivity extends AppCompatActivity implements View.OnClickListener {

        public RecyclerView fileList;
        /**
         * Folder currently listed. It is restored from the saved state under "currentDir" and is
         * the parent for new folders and renames, but not the save target.
         */
        public File currentDir;
        /**
         * Replaced on every populateFileList call and null until the first listing, which
         * onBackPressed checks before reading row 0.
         */
        public FileListAdapter adapter;
        public FloatingActionButton addFolderButton;
        public FloatingActionButton saveButton;
        /**
         * Each dialog field holds the latest instance so its cancel button can dismiss it; showing
         * that dialog again replaces the field.
         */
        public AlertDialog saveDialog;
        public AlertDialog overwriteDialog;
        public AlertDialog newFolderDialog;
        public AlertDialog renameDialog;
        public AlertDialog deleteDialog;
        public AlertDialog permissionDialog;
        /**
         * Raw list taken from the "LapsArray" extra; both writers cast each element to Lap.
         */
        public List laps;
        public long lapCount;
        /**
         * Total elapsed time as read from the intent; both writers add an hours field once minutes
         * reaches 60.
         */
        public long minutes;
        public long seconds;
        public long millis;
        /**
         * Shared by the save, new-folder and rename dialogs. saveFile reads the file name from
         * whatever view this holds, which is still the save dialog's view when the overwrite
         * dialog calls it again, because that dialog inflates none.
         */
        public View dialogView;
        public String fileName;
        /**
         * Set only on the pre-API-29 path of createOutputStream.
         */
        public File outputFile;
        public ThemeResolver.ThemeSettings themeSettings;
        /**
         * Set true in initViews; animateButtons does nothing while it is false.
         */
        public boolean revealEnabled;
        /**
         * Parsed from the "format" preference, default "1": 1 means .xls, 2 means .txt, and 0
         * pre-fills no suffix.
         */
        public int fileFormat;
        /**
         * Only updated below API 29; on newer versions checkStoragePermission returns true without
         * touching it.
         */
        public boolean permissionGranted;
        /**
         * One-shot flag: the overwrite dialog sets it and createOutputStream clears it once the
         * target is chosen, so each new save asks again.
         */
        public boolean overwrite=false;
        /**
         * Lets the permission dialog listeners pass the activity to requestPermissions, where this
         * would be the listener itself.
         */
        public Activity activity=this;

        /**
         * Scales a byte count to the largest 1024-based unit via floor(log1024 v). For 1536, log10
         * 1536 / log10 1024 is about 1.06, giving group 1 and 1536/1024 = 1.5, so "1.5 KB". For
         * 500 the group is 0, giving "500 B".
         */
        public static String formatSize(long v) {
            // Zero and negative sizes return early because their logarithm is not a usable group
            // index.
            if (v <= 0) return "0";
            final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
            int digitGroups = (int) (Math.log10(v) / Math.log10(1024));
            // The pattern keeps at most one decimal and drops a trailing zero, so 2048 prints as
            // "2 KB".
            return new DecimalFormat("#,##0.#").format(v / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            themeSettings = new ThemeResolver(this).getSettings();
            // The theme must be set before setContentView so the layout inflates with it; only the
            // light theme also sets the status bar colour.
            if(themeSettings.isDark) {setTheme(R.style.DarkHolo);} else {{setTheme(R.style.SaveTheme); }
                getWindow().setStatusBarColor(Color.parseColor("#cc6500"));}
            // The preference stores the format as a string, so it is parsed to the int used by
            // showSaveDialog and saveFile.
            fileFormat=Integer.parseInt((prefs.getString("format", "1")));
            setContentView(R.layout.save_layout);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // initViews reads themeSettings, so it must run after the theme lookup above; the
            // launching intent must carry the lap extras it reads.
            initViews();

            // After recreation, resume in the folder saved by onSaveInstanceState.
            if(savedInstanceState != null) {
                String path = savedInstanceState.getString("currentDir");
                currentDir = new File(path);
            }

            // Without a saved state, start in the default save dir
            if(currentDir == null) {
                // Fixed default under external storage, the same folder createOutputStream writes
                // to.
                currentDir = new File(Environment.getExternalStorageDirectory() + "/Documents/Stopwatch/");
            }

            // Create default save dir if it doesn't exist
            if(!currentDir.exists()) {
                currentDir.mkdirs();
            }

            // Lists the folder now only if permission is already held; otherwise
            // onRequestPermissionsResult lists it once the user grants.
            loadFilesWithPermission();
            // Shows the buttons at once; the layout listener set in initViews still plays the
            // reveal after they are laid out.
            addFolderButton.show();
            saveButton.show();
        }

        /**
         * Pre-fills the name field with the preferred suffix so the user types the name in front
         * of it. With format 0 the field starts empty, and a name without .txt or .xls then writes
         * nothing, since saveFile has no case for 0.
         */
        public final void showSaveDialog(){
            String filename="";
            switch(fileFormat) {
                case 0:
                    filename="";
                    break;
                case 1:
                    filename=".xls";
                    break;
                case 2:
                    filename=".txt";
                    break;

            }
            // Stored in the shared field so saveFile can read the typed name later, including when
            // the overwrite dialog calls it again.
            dialogView = LayoutInflater.from(SaveActivity.this).inflate(R.layout.dialog_layout, null);
            EditText fileNameView = (EditText)dialogView.findViewById(R.id.etFileName);
            fileNameView.setText(filename);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(getString(R.string.SaveAs));
            dialogBuilder.setView(dialogView);
            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // OK hands off to saveFile, which resolves the suffix; an existing target
                    // diverts to the overwrite dialog inside createOutputStream.
                    saveFile();
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    saveDialog.dismiss();
                }
            });
            saveDialog = dialogBuilder.create();
            saveDialog.show();

        }
        /**
         * The position is resolved against the adapter only when OK is pressed, so it must still
         * point at the same row. The item may be a file or a folder, since deleteRecursive handles
         * both.
         */
        public final void showDeleteDialog(final int position)
        {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

            dialogBuilder.setTitle(getString(R.string.DeleteFolder));
            dialogBuilder.setMessage(getString(R.string.DeleteFolderMSG));
            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    FileItem selectedItem = adapter.getItem(position);
                    File directory = new File(selectedItem.getPath());
                    // The success toast depends only on whether the top-level item itself was
                    // removed.
                    if(deleteRecursive(directory)){
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.DeleteSucces),
                                Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.ErrWrite),
                                Toast.LENGTH_LONG).show();
                    }
                    // Relist and broadcast whether or not the delete succeeded, because a partly
                    // failed recursive delete may still have removed children.
                    populateFileList(currentDir);
                    broadcastInvalidateIndex();

                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    deleteDialog.dismiss();
                }
            });
            deleteDialog = dialogBuilder.create();
            deleteDialog.show();

        }
        /**
         * Deletes children depth-first because File.delete removes a directory only when it is
         * empty. The result reflects only the top item, so a child that stays behind shows up as
         * the directory's own delete failing. A null argument returns false.
         */
        public final boolean deleteRecursive(File fileOrDirectory) {
            if (fileOrDirectory != null && fileOrDirectory.isDirectory())
                for(File child : fileOrDirectory.listFiles())
                    deleteRecursive(child);
            else if(null==fileOrDirectory)return false;

            return fileOrDirectory.delete();
        }
        public final void showNewFolderDialog(){
            dialogView = LayoutInflater.from(SaveActivity.this).inflate(R.layout.dialog_layout, null);
            final EditText fileNameView = (EditText)dialogView.findViewById(R.id.etFileName);
            fileNameView.setText("");
            fileNameView.setHint(getString(R.string.NewFolderHint));
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(getString(R.string.NewFolder));
            dialogBuilder.setView(dialogView);
            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String folderName=fileNameView.getText().toString();
                    // Creates a single folder level inside currentDir. mkdir returns false when
                    // the folder already exists or the parent is missing, which shows the write
                    // error.
                    boolean created = new File(currentDir.getAbsolutePath()+"/"+folderName).mkdir();
                    if(!created) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.ErrWrite), Toast.LENGTH_LONG).show();
                    }
                    // Relists even on failure; unlike delete and rename, no invalidate broadcast
                    // is sent for a new folder.
                    populateFileList(currentDir);

                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    newFolderDialog.dismiss();
                }
            });
            newFolderDialog = dialogBuilder.create();
            newFolderDialog.show();

        }
        public final void showOverwriteDialog(){
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(getString(R.string.FileExistsTitle));
            dialogBuilder.setMessage(getString(R.string.FileExistsMsg));
            dialogBuilder.setPositiveButton(R.string.OverWrite, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The flag must be set before saveFile so createOutputStream skips the
                    // existence prompt and reuses the existing entry or file; createOutputStream
                    // clears it again.
                    overwrite=true;
                    saveFile();
                    overwriteDialog.dismiss();
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    overwriteDialog.dismiss();
                }
            });
            overwriteDialog = dialogBuilder.create();
            overwriteDialog.show();
        }
        public final void showRenameDialog(final int position){

            final FileItem fileItem = adapter.getItem(position);
            dialogView = LayoutInflater.from(SaveActivity.this).inflate(R.layout.dialog_layout, null);
            final EditText fileNameView = (EditText)dialogView.findViewById(R.id.etFileName);
            // Starts from the current name, suffix included, so the user edits it in place.
            fileNameView.setText(fileItem.getName());
            fileNameView.setHint(getString(R.string.RenameHint));
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(getString(R.string.RenameFolder));
            dialogBuilder.setView(dialogView);
            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The new name is placed in currentDir, the folder the item was listed from;
                    // renameTo reports failure as false rather than throwing.
                    if(new File(fileItem.getPath()).renameTo(new File(currentDir+"/"+fileNameView.getText().toString()))){
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.RenameSucces)+" "+fileNameView.getText().toString(),
                                Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.ErrWrite),
                                Toast.LENGTH_LONG).show();
                    }
                    populateFileList(currentDir);
                    broadcastInvalidateIndex();

                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    renameDialog.dismiss();
                }
            });
            renameDialog = dialogBuilder.create();
            renameDialog.show();

        }

        /**
         * An explicit .txt or .xls suffix in the typed name wins over the preference. Otherwise
         * format 1 appends .xls, format 2 appends .txt, and any other format writes nothing. A
         * null stream means the overwrite dialog was shown or opening failed, so nothing is
         * written now.
         */
        public final void saveFile(){
            EditText fileNameView = (EditText)dialogView.findViewById(R.id.etFileName);
            fileName = fileNameView.getText().toString();
            if(fileName.endsWith(".txt")) {
                OutputStream outStream = createOutputStream();
                if(outStream!=null) {
                    writeTextFile(outStream);
                }
            } else if(fileName.endsWith(".xls")) {
                OutputStream outStream = createOutputStream();
                if(outStream!=null) {
                    writeExcelFile(outStream);
                }
            } else {
                // Example: "run1" typed with format 2 becomes "run1.txt" and goes to the text
                // writer.
                switch(fileFormat) {
                    case 1:
                        fileName += ".xls";
                        OutputStream outStream=createOutputStream();
                        if(outStream!=null) {
                            writeExcelFile(outStream);
                        }
                        break;
                    case 2:
                        fileName += ".txt";
                        OutputStream txtStream=createOutputStream();
                        if(txtStream!=null) {
                            writeTextFile(txtStream);
                        }
                        break;
                }
            }
        }

        /**
         * Grows each button from its centre with a circular reveal over one second, ending at a
         * radius of twice its height. createCircularReveal needs the views' measured size, which
         * is why initViews defers this call to the first layout change.
         */
        public final void animateButtons(){
            if(revealEnabled) {
                Animator addFolderButtonReveal = ViewAnimationUtils.createCircularReveal(addFolderButton,addFolderButton.getWidth()/2,addFolderButton.getHeight()/2,0,addFolderButton.getHeight()*2);
                addFolderButtonReveal.setDuration(1000);
                Animator saveButtonReveal = ViewAnimationUtils.createCircularReveal(saveButton,saveButton.getWidth()/2,saveButton.getHeight()/2,0,saveButton.getHeight()*2);
                saveButtonReveal.setDuration(1000);
                addFolderButton.show();
                saveButton.show();
                addFolderButtonReveal.start();
                saveButtonReveal.start();
            }
        }

        /**
         * Writes the display name of each external MediaStore file row to the debug log; called
         * after an Excel save.
         */
        public void logMediaFiles() {

            ContentResolver contentResolver = getContentResolver();
            Uri fileUri = MediaStore.Files.getContentUri("external");
            Cursor fileCursor = contentResolver.query(fileUri,null,null,null,null);
            contentResolver.query(
                    fileUri,
                    null,
                    MediaStore.Files.FileColumns.MIME_TYPE + "=?",
                    new String[] { MimeTypeMap.getSingleton().getMimeTypeFromExtension("xls") },
                    null
            ).close();

            fileCursor.moveToFirst();

            do {
                Log.d("debug", fileCursor.getString(fileCursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME)));
            } while (fileCursor.moveToNext());

            fileCursor.close();
        }
        /**
         * Rebuilds the adapter from scratch for the given folder: directories first, then files,
         * each group sorted on its own, with an up entry to the parent prepended. A null folder
         * leaves the current list untouched.
         */
        public void populateFileList(File directory){
            File[] dirs;
            if(directory!=null) {
                dirs = directory.listFiles();
            }else{
                return;
            }
            setTitle(getString(R.string.Saveto));
            List items = new ArrayList();
            List files = new ArrayList();
            try {
                for (File ff: dirs) {
                    Date lastModDate = new Date(ff.lastModified());
                    DateFormat formater = DateFormat.getDateTimeInstance();
                    String date_modify = formater.format(lastModDate);
                    // Folders show their entry count instead of a size; a folder that cannot be
                    // listed counts as 0.
                    if(ff.isDirectory()) {
                        File[] subFiles = ff.listFiles();
                        int count = 0;
                        if(subFiles!=null)count=subFiles.length;
                        String numItems = String.valueOf(count);
                        if(count == 0) numItems = numItems +" "+ getString(R.string.FolderItems);
                        else numItems = numItems +" "+ getString(R.string.FolderItems);
                        items.add(new FileItem(ff.getName(),numItems,date_modify,ff.getAbsolutePath(),"ic_directory",getResources().getColor(R.color.folder_color)));
                    }else{
                        // Icon name and colour are picked by suffix (.xls, .txt or anything else);
                        // showFileMenu relies on the icon name "ic_up" to recognise the up entry.
                        if(ff.getName().endsWith(".xls")){
                            files.add(new FileItem(ff.getName(),formatSize(ff.length()),date_modify,ff.getAbsolutePath(),"ic_xls",getResources().getColor(R.color.file_xls_color)));
                        }else if(ff.getName().endsWith(".txt")){
                            files.add(new FileItem(ff.getName(),formatSize(ff.length()),date_modify,ff.getAbsolutePath(),"ic_txt",getResources().getColor(R.color.file_txt_color)));
                        }else {
                            files.add(new FileItem(ff.getName(),formatSize(ff.length()),date_modify,ff.getAbsolutePath(),"ic_file",getResources().getColor(R.color.file_generic)));
                        }
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            // Uses FileItem's natural ordering; folders and files are sorted apart so folders
            // always stay above files.
            Collections.sort(items);
            Collections.sort(files);
            items.addAll(files);
            // The up entry is skipped at a folder named "sdcard" or at the file-system root.
            // onBackPressed reads row 0 as this entry, so it must stay first.
            if(!directory.getName().equalsIgnoreCase("sdcard")&directory.getParent() != null)
                items.add(0,new FileItem("...",getString(R.string.SaveDirUp),"",directory.getParent(),"ic_up",getResources().getColor(R.color.file_dir_up)));
            // A new adapter replaces the old one, so any position held by an open dialog refers to
            // the new list after this call.
            adapter = new FileListAdapter(SaveActivity.this,R.layout.file_list_item,items,SaveActivity.this);
            fileList.setAdapter(adapter);
        }

        /**
         * Opens the target for fileName, or returns null after showing the overwrite dialog when
         * the target exists and overwrite is false. It writes to Documents/Stopwatch on every
         * version, whatever folder is listed.
         */
        public OutputStream createOutputStream(){
            // From API 29 the file goes through MediaStore, with RELATIVE_PATH placing it in the
            // shared Documents/Stopwatch folder.
            if (android.os.Build.VERSION.SDK_INT >= 29) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, "Documents/Stopwatch");
                values.put(MediaStore.Files.FileColumns.OWNER_PACKAGE_NAME, getApplicationContext().getPackageName());
                // text/plain for names ending in "txt" and the Excel type for everything else,
                // matching the two suffixes saveFile produces.
                if (fileName.endsWith("txt")) {
                    values.put(MediaStore.Files.FileColumns.MIME_TYPE, "text/plain");
                } else
                    values.put(MediaStore.Files.FileColumns.MIME_TYPE, "application/vnd.ms-excel");
                ContentResolver contentResolver = getContentResolver();
                Cursor cursor;
                Uri media;
                OutputStream outStream = null;
                Uri fileUri = MediaStore.Files.getContentUri("external");
                // The match is on display name in Documents/Stopwatch, the folder written to.
                cursor = contentResolver.query(fileUri, null, "_display_name=? AND relative_path=?", new String[]{fileName, "Documents/Stopwatch/"}, null);
                boolean fileExists = cursor.getCount() > 0;
                if(fileExists&!overwrite) {
                    cursor.close();
                    showOverwriteDialog();
                    return null;
                }
                // A fresh save inserts a new row; an overwrite takes the first matching row's _ID,
                // so the same entry is rewritten instead of duplicated.
                if(!overwrite) {
                    media = contentResolver.insert(fileUri, values);
                } else {
                    cursor.moveToFirst();
                    int id= cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    media = ContentUris.withAppendedId(fileUri, id);

                }
                cursor.close();
                // Cleared before opening, so even if opening fails the next save asks about
                // overwriting again.
                overwrite=false;
                try {
                    // Mode "wt" opens for writing and truncates, so overwriting with shorter
                    // content leaves no old bytes behind.
                    outStream = getContentResolver().openOutputStream(media, "wt");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                return outStream;
            } else {
                // Below API 29 the file is written directly; the folder is created if needed, and
                // a FileNotFoundException yields null.
                File file = new File(Environment.getExternalStorageDirectory() + "/Documents/Stopwatch/");
                if (!file.exists()) {
                    file.mkdirs();
                }
                outputFile = new File(file, fileName);
                if(outputFile.exists()&!overwrite)
                {
                    showOverwriteDialog();
                    return null;
                };
                overwrite=false;
                try {
                    return new FileOutputStream(outputFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSaveFile:
                    showSaveDialog();
                    break;
                case R.id.btnAddFolder:
                    showNewFolderDialog();
                    break;
            }
        }

        /**
         * Below API 29 this checks read access first, then write. For the first missing one it
         * either shows a rationale dialog whose OK button requests it, or requests it directly,
         * and returns false so the listing waits for onRequestPermissionsResult. From API 29 it
         * returns true at once.
         */
        public final boolean checkStoragePermission() {
            if(Build.VERSION.SDK_INT<29) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        permissionDialog = new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.PermissionDialog))
                                .setMessage(getString(R.string.PermissionMessage))
                                .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        permissionDialog.cancel();
                                        // Request code 110 is the one onRequestPermissionsResult
                                        // checks.
                                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 110);
                                    }
                                })
                                .create();
                        permissionDialog.show();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 110);
                    }
                    permissionGranted = false;
                } else if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        permissionDialog = new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.PermissionDialog))
                                .setMessage(getString(R.string.PermissionMessage))
                                .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        permissionDialog.cancel();
                                        ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);
                                    }
                                })
                                .create();
                        permissionDialog.show();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);
                    }
                    permissionGranted = false;
                } else {
                    permissionGranted = true;
                }
            } else return true;
            return permissionGranted;
        }
        public final void initViews() {
            Bundle extras = getIntent().getExtras();

            laps = extras.getParcelableArrayList("LapsArray");
            // The lap count is stored as an int extra and widened to long here.
            lapCount = extras.getInt("mLaps");
            minutes = extras.getLong("mIMinutes");
            seconds = extras.getLong("mISeconds");
            millis = extras.getLong("mIMils");

            fileList = findViewById(R.id.lvFiles);
            fileList.setLayoutManager(new LinearLayoutManager(this));
            saveButton = findViewById(R.id.btnSaveFile);
            addFolderButton = findViewById(R.id.btnAddFolder);
            saveButton.setOnClickListener(this);
            addFolderButton.setOnClickListener(this);
            // Buttons start hidden and clipped to their outline so the circular reveal draws
            // within their round shape.
            revealEnabled=true;
            saveButton.setClipToOutline(true);
            saveButton.hide();
            addFolderButton.setClipToOutline(true);
            addFolderButton.hide();

            // The listener removes itself first, so the reveal plays only once, after the first
            // layout gives the button a size.
            addFolderButton.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    addFolderButton.removeOnLayoutChangeListener(this);
                    animateButtons();
                }
            });

            // Relies on themeSettings, which onCreate sets before calling initViews.
            if (themeSettings.isDark) {
                fileList.setBackgroundColor(Color.parseColor("#333333"));
            }
        }

        /**
         * Sent after deletes, renames and completed writes, but not after creating a folder; the
         * intent carries only this action and no extras.
         */
        public final void broadcastInvalidateIndex() {
            Intent i = new Intent("nl.selraria.stopwatch.INVALIDATE_INDEX");
            sendBroadcast(i);
        }

        /**
         * Returns false for the up entry so no menu appears on it, and true once the rename/delete
         * popup is shown; the row's position is passed on to the chosen dialog.
         */
        public boolean showFileMenu(View view,final int position){
            boolean result=false;
            FileItem item=adapter.getItem(position);
            if(!item.getIconName().equals("ic_up")) {
                PopupMenu popup = new PopupMenu(this, view);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.miRename:
                                showRenameDialog(position);
                                break;
                            case R.id.miDelete:
                                showDeleteDialog(position);
                                break;
                        }
                        return true;
                    }
                });
                popup.inflate(R.menu.popup_menu);
                popup.show();
                result =true;
            }
            return result;
        }

        /**
         * Lists currentDir when checkStoragePermission reports access; otherwise the list stays
         * empty until the permission callback.
         */
        public final void loadFilesWithPermission() {
            boolean permitted = checkStoragePermission();
            if (permitted) {
                populateFileList(currentDir);
            }
        }
    /**
     * Writes a total line, then the fastest and slowest laps when both are flagged, then every lap
     * as "#n:" followed by lap time and total time, separated by four spaces.
     */
    public final void writeTextFile(OutputStream outStream){
        try {
            String time;
            // Example: minutes 75, seconds 5, millis 3 give 75/60 = 1 and 75%60 = 15, so
            // "01:15:05:03"; under an hour, 5, 7 and 42 give "05:07:42".
            if (minutes < 60) {
                time = String.format("%02d:%02d:%02d", minutes,seconds , millis);
            } else time = String.format("%02d:%02d:%02d:%02d", minutes / 60, minutes % 60, seconds, millis);
            final PrintWriter writer = new PrintWriter(outStream);
            writer.println(getString(R.string.LapsTotal) + " " + time);
            String fastest = "";
            String slowest = "";
            // If several laps carry a flag, the last one wins; a lap flagged as both counts only
            // as fastest because of the else-if.
            for (int i = 0; i < laps.size(); i++) {
                if (((Lap) laps.get(i)).isFastest()) {
                    fastest = "#" + (i + 1) + ":    " + ((Lap) laps.get(i)).getLapTime() + "    " + ((Lap) laps.get(i)).getTotalTime();
                } else if (((Lap) laps.get(i)).isSlowest()) {
                    slowest = "#" + (i + 1) + ":    " + ((Lap) laps.get(i)).getLapTime() + "    " + ((Lap) laps.get(i)).getTotalTime();
                }
            }
            // Both lines appear only when a fastest and a slowest lap were both found.
            if (!fastest.contentEquals("") & !slowest.contentEquals("")) {
                writer.println(getResources().getString(R.string.fastest) + " " + fastest);
                writer.println(getResources().getString(R.string.slowest) + " " + slowest);
            }
            for (int i = 0; i < laps.size(); i++) {
                writer.println("#" + (i + 1) + ":    " + ((Lap) laps.get(i)).getLapTime() + "    " + ((Lap) laps.get(i)).getTotalTime());
            }
            // Closing the PrintWriter also closes the stream beneath it.
            writer.close();
            outStream.close();
            Toast.makeText(SaveActivity.this, getString(R.string.WriteCompl) + " " + currentDir.getAbsolutePath()+"/" + fileName, Toast.LENGTH_SHORT).show();
            broadcastInvalidateIndex();
            // finish ends the screen after a successful write; the refresh that follows runs on
            // the finishing activity.
            finish();
            populateFileList(currentDir);
        } catch(IOException ex) {
            ex.printStackTrace();
            Toast.makeText(getApplicationContext(),
                    getString(R.string.ErrWrite),
                    Toast.LENGTH_LONG).show();
        }
    }
        
    /**
     * Builds a one-sheet workbook in memory and writes it out. Row 0 holds the app name and row 1
     * the total time. Rows 2 and 3 hold the fastest and slowest laps when both exist, followed by
     * one row per lap with number, lap time and total time.
     */
    public final void writeExcelFile(OutputStream outStream){
        try {
            String time;
            // The sheet name is the app name followed by the save time in this pattern, so each
            // export gets its own sheet name.
            SimpleDateFormat fmt = new SimpleDateFormat("dd_MM-yyyy_HHmmss");
            String formatted = fmt.format(new Date());
            if(minutes<60) {
                time=String.format("%02d:%02d:%02d",minutes,seconds,millis);
            } else time = String.format("%02d:%02d:%02d:%02d",minutes/60,minutes%60,seconds,millis);
            HSSFWorkbook xlsWorkbook = new HSSFWorkbook();
            HSSFSheet xlsSheet = xlsWorkbook.createSheet(getResources().getString(R.string.app_name) + " " + formatted);
            HSSFRow xlsrow = xlsSheet.createRow(0);
            HSSFCell xlscell = xlsrow.createCell(0);
            xlscell.setCellValue(getResources().getString(R.string.app_name));
            xlsrow = xlsSheet.createRow(1);
            xlscell=xlsrow.createCell(0);
            xlscell.setCellValue(getResources().getString(R.string.LapsTotal));
            xlscell = xlsrow.createCell(1);
            xlscell.setCellValue(time);
            int fastestIndex=-1;
            int slowestIndex=-1;
            // Same selection as the text writer: the last flagged lap wins, and a lap flagged as
            // both is treated as fastest.
            for (int i = 0; i < laps.size(); i++) {
                if (((Lap) laps.get(i)).isFastest()) {
                    fastestIndex=i;
                } else if (((Lap) laps.get(i)).isSlowest()) {
                    slowestIndex=i;
                }
            }
            // Example: three laps with both extremes flagged put the lap rows at 4, 5 and 6;
            // without them the laps occupy rows 2, 3 and 4.
            int rowOffset=2;
            if(fastestIndex!=-1&slowestIndex!=-1) {
                xlsrow = xlsSheet.createRow(2);
                xlscell = xlsrow.createCell(0);
                xlscell.setCellValue(getResources().getString(R.string.fastest));
                xlscell = xlsrow.createCell(1);
                xlscell.setCellValue("#" + (fastestIndex + 1));
                xlscell = xlsrow.createCell(2);
                xlscell.setCellValue(((Lap) laps.get(fastestIndex)).getLapTime());
                xlscell = xlsrow.createCell(3);
                xlscell.setCellValue(((Lap) laps.get(fastestIndex)).getTotalTime());
                xlsrow = xlsSheet.createRow(3);
                xlscell = xlsrow.createCell(0);
                xlscell.setCellValue(getResources().getString(R.string.slowest));
                xlscell = xlsrow.createCell(1);
                xlscell.setCellValue("#" + (slowestIndex + 1));
                xlscell = xlsrow.createCell(2);
                xlscell.setCellValue(((Lap) laps.get(slowestIndex)).getLapTime());
                xlscell = xlsrow.createCell(3);
                xlscell.setCellValue(((Lap) laps.get(slowestIndex)).getTotalTime());
                rowOffset=4;
            }

            for (int i = 0; i < laps.size(); i++) {
                xlsrow = xlsSheet.createRow(i+rowOffset);
                xlscell = xlsrow.createCell(0);
                xlscell.setCellValue("#" + (i + 1));
                xlscell = xlsrow.createCell(1);
                xlscell.setCellValue(((Lap) laps.get(i)).getLapTime());
                xlscell = xlsrow.createCell(2);
                xlscell.setCellValue(((Lap) laps.get(i)).getTotalTime());
            }


            // The workbook is serialised only here, after every row has been created.
            xlsWorkbook.write(outStream);

            outStream.flush();
            outStream.close();
            // The toast names the fixed Documents/Stopwatch folder, which is where
            // createOutputStream writes on every version.
            Toast.makeText(SaveActivity.this, getString(R.string.WriteCompl) + " Documents/Stopwatch/" + fileName, Toast.LENGTH_SHORT).show();
            logMediaFiles();
            broadcastInvalidateIndex();
            finish();
        } catch(IOException ex) {
            ex.printStackTrace();
            Toast.makeText(getApplicationContext(),
                    getString(R.string.ErrWrite),
                    Toast.LENGTH_LONG).show();
        }
    }


        @Override
        public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
            if (requestCode == 110) {
                // Only the first result is checked, matching the single permission each request
                // asks for.
                if (grantResults != null && grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    permissionGranted=true;
                    // A granted read permission leads on to a write request, while the folder is
                    // listed right away without waiting for that second answer.
                    if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);
                    }
                    populateFileList(currentDir);
                }
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // Up always returns to the Stopwatch activity, clearing any activities above
                    // it if it is already in the back stack.
                    Intent upIntent = new Intent(this, Stopwatch.class);
                    upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    NavUtils.navigateUpTo(this, upIntent);
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }
        @Override
        public void onBackPressed() {
            // With no list shown yet (storage permission pending), at the storage root, in a folder
            // whose name contains "sdcard", or in a folder whose name contains the external storage
            // directory's name, back leaves the screen.
            if(adapter == null | currentDir.getName().contains("sdcard")|currentDir.getParent() == null|currentDir.getName().contains(Environment.getExternalStorageDirectory().getName())) {
                super.onBackPressed();
            } else {
                // Otherwise go up one level
                FileItem fileItem = adapter.getItem(0);
                // Row 0 is the up entry that populateFileList prepends, so its path is the parent
                // folder.
                currentDir = new File(fileItem.getPath());
                populateFileList(currentDir);
            }
        }
        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Read back at the start of onCreate, so the list reopens in the same folder.
            outState.putString("currentDir", currentDir.getAbsolutePath());
        }
    }
