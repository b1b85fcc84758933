/*
 * Connects the file scan to the parse step in SavedFilesFragment. When the background scan
 * finishes on the main thread, it either starts a ParseResultTask on the found entries, or it
 * shows an error or "not found" message, clears the list and hides the progress bar.
 */
package nl.selraria.stopwatch;

import android.view.View;
import android.widget.Toast;

import java.util.List;

public class LoadFilesTask extends SavedFilesFragment.FileScanTask {
    public final SavedFilesFragment fragment;

    public LoadFilesTask(SavedFilesFragment fragment){
        // FileScanTask is an inner class of SavedFilesFragment, so this qualified super call
        // supplies the fragment as its enclosing instance.
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    protected void onPostExecute(List result) {
        onFilesScanned(result);
    }

    void onFilesScanned(List result) {
        // scanFiles never returns an empty list, so get(0) acts as a marker: a found first entry
        // means real matches were collected.
        if(result != null && ((SavedFilesFragment.FileEntry) result.get(0)).found){
            fragment.parseTask = new ParseResultTask(this);
            fragment.progress.setIndeterminate(true);
            fragment.parseTask.execute(result);
        }else{
            // A failed placeholder, set when the scan threw, reports a write error as a toast. A
            // plain placeholder with found false reports that nothing was found.
            if(result == null || ((SavedFilesFragment.FileEntry) result.get(0)).failed){
                Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.ErrWrite), Toast.LENGTH_LONG).show();
                fragment.emptyText.setText(fragment.getString(R.string.Err404));
                fragment.emptyText.setVisibility(View.VISIBLE);
            }else{
                Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.Err404), Toast.LENGTH_LONG).show();
                fragment.emptyText.setText(fragment.getString(R.string.Err404));
                fragment.emptyText.setVisibility(View.VISIBLE);
            }
            fragment.adapter = null;
            fragment.recyclerView.setAdapter(fragment.adapter);
            fragment.progress.hide();
            fragment.progress.setVisibilityAfterHide(View.GONE);
        }
    }
}
