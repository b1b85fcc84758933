/*
 * Takes the parsed SavedFile list on the main thread and stores it in the fragment. It then either
 * shows the list through a new FileAdapter and caches it in DataFragment, or clears the list and
 * shows the empty text. The progress bar is hidden in both cases.
 */
package nl.selraria.stopwatch;

import android.view.View;

import java.util.List;

public class ParseResultTask extends SavedFilesFragment.FileParseTask {
    public final LoadFilesTask task;

    public ParseResultTask(LoadFilesTask task){
        // Supplies the owning fragment as the enclosing instance of the inner FileParseTask.
        task.fragment.super();
        this.task = task;
    }

    @Override
    protected void onPostExecute(List result) {
        onFilesParsed(result);
    }

    void onFilesParsed(List result) {
        task.fragment.savedFiles = result;

        // parseFiles puts a single not-found placeholder in the list only when nothing matched, so
        // checking get(0) is enough.
        if(((SavedFilesFragment.SavedFile) task.fragment.savedFiles.get(0)).found){
            task.fragment.adapter = task.fragment.new FileAdapter(task.fragment.savedFiles);
            task.fragment.recyclerView.setAdapter(task.fragment.adapter);

            task.fragment.saveListToFragment();
            task.fragment.emptyText.setVisibility(View.INVISIBLE);
        }else{
            task.fragment.adapter = null;
            task.fragment.recyclerView.setAdapter(task.fragment.adapter);
            task.fragment.emptyText.setVisibility(View.VISIBLE);
        }

        task.fragment.progress.hide();
        task.fragment.progress.setVisibilityAfterHide(View.GONE);
    }
}
