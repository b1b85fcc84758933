/*
 * RecyclerView adapter that shows a list of FileItem rows for SaveActivity and routes taps back to
 * it. onCreateViewHolder inflates a row, and FileViewHolder caches its views and click handlers;
 * onBindViewHolder then fills them through bindItem. A tap on a directory or up row points the
 * activity's currentDir at the item's path and has the activity repopulate the list. A long press
 * goes to the activity's file menu.
 */
package app.overview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.List;

import nl.selraria.stopwatch.R;
import nl.selraria.stopwatch.SaveActivity;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

public class FileListAdapter extends RecyclerView.Adapter {

    public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public FloatingActionButton icon;
        public TextView nameView;
        public TextView sizeView;
        public TextView dateView;

        public FileViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            icon = (FloatingActionButton)itemView.findViewById(R.id.ivFileIcon);
            nameView = (TextView)itemView.findViewById(R.id.tvFileName);
            sizeView = (TextView)itemView.findViewById(R.id.tvFileSize);
            dateView = (TextView)itemView.findViewById(R.id.tvFileEditDate);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time rather than at bind time, so it matches the row's
            // current place in the list. Only rows whose icon name is ic_directory or ic_up
            // navigate; other rows ignore a plain tap.
            FileItem item = getItem(getAdapterPosition());
            if (item.getIconName().equals("ic_directory") || item.getIconName().equals("ic_up")) {
                activity.currentDir = new File(item.getPath());
                activity.populateFileList(activity.currentDir);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // The result of showFileMenu becomes the long-click result, so false reports the press
            // as unhandled.
            return activity.showFileMenu(itemView, getAdapterPosition());
        }
    }

    public int displayMode;

    public Context context;

    public List items;
    public SaveActivity activity;

    public FileListAdapter(Context context, int mode, List items, SaveActivity activity) {
        this.context = context;
        displayMode = mode;
        this.items = items;
        this.activity = activity;
    }


    public FileItem getItem(int i) {
        return (FileItem)items.get(i);
    }

    public void bindItem(FileViewHolder holder, int i) {
        FileItem item = (FileItem)items.get(i);
        // A null entry leaves the holder's views as they were.
        if (item != null) {
            // With a null type argument, getIdentifier needs the "drawable/" prefix in the name to
            // find the resource. An icon name with no matching drawable yields id 0.
            String drawableName = "drawable/" + item.getIconName();
            int iconId = context.getResources().getIdentifier(drawableName, null, context.getPackageName());

            holder.icon.setImageDrawable(VectorDrawableCompat.create(context.getResources(), iconId, null));

            holder.icon.setBackgroundTintList(ColorStateList.valueOf(item.getTintColor()));
            holder.nameView.setText(item.getName());
            holder.sizeView.setText(item.getSize());
            holder.dateView.setText(item.getDate());
        }
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        int layoutId = R.layout.file_list_item;

        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Inflating against the parent with attach false applies the RecyclerView's layout
        // parameters and leaves attaching the view to RecyclerView.
        View view = inflater.inflate(layoutId, viewGroup, false);
        return new FileViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItem((FileViewHolder)holder, i);
    }
}
