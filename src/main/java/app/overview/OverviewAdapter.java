/*
 * Binds a list of TimerState objects to grid tiles and reports taps to three optional listeners.
 * Each tile whose stopwatch counts redraws itself on a 30 ms loop posted on its own view. A button
 * tap goes to the button listener first and the tile redraws afterwards, so the listener has to
 * update the state before it returns. The list is not copied: getItemCount and getItem read it on
 * every call.
 */
package app.overview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.util.List;

import nl.selraria.stopwatch.R;

/**
 * The overview grid: one tile per stopwatch, followed by the add tile. The add tile's item is
 * null, so getItem returns null for the position after the last stopwatch.
 */
public class OverviewAdapter extends RecyclerView.Adapter {

    public interface OnItemButtonListener {
        void onClick(TimerState s, View view);
    }

    public interface OnItemSelectedListener {
        void onSelect(TimerState s);
    }

    public interface OnItemMenuListener {
        boolean onMenu(TimerState s, View view);
    }

    public class Item extends DefaultItemAnimator {
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleText;
        public TextView timeText;
        public MaterialButton startButton;
        public MaterialButton lapButton;
        public MaterialButton resetButton;
        public View menuButton;
        // Null on the add tile
        public TimerState item;

        // Posted again every 30 ms while the stopwatch on this tile counts (TimerState.paused).
        public Runnable updateTask = new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        };

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleText = (TextView)itemView.findViewById(R.id.tvOverviewItemTitle);
            timeText = (TextView)itemView.findViewById(R.id.tvOverviewItemTime);
            startButton = (MaterialButton)itemView.findViewById(R.id.btnOverviewItemStart);
            lapButton = (MaterialButton)itemView.findViewById(R.id.btnOverviewItemLap);
            resetButton = (MaterialButton)itemView.findViewById(R.id.btnOverviewItemReset);
            menuButton = itemView.findViewById(R.id.btnOverviewItemMenu);
            // The add tile has no buttons.
            if (startButton != null) {
                startButton.setOnClickListener(this);
                lapButton.setOnClickListener(this);
                resetButton.setOnClickListener(this);
                menuButton.setOnClickListener(this);
            }
        }

        /**
         * Removing any pending task first keeps at most one update queued per tile, even when
         * refresh runs from both a click and the loop.
         */
        public void refresh() {
            itemView.removeCallbacks(updateTask);
            if (item != null) {
                timeText.setText(item.getDisplayTime());
                bind(item.paused, startButton, lapButton, resetButton, timeText);
                if (item.paused) {
                    itemView.postDelayed(updateTask, 30L);
                }
            }
        }

        @Override
        public void onClick(View view) {
            // On the add tile item is null, so onSelect(null) reports a tap on the add tile.
            if (view == itemView) {
                if (selectedListener != null) {
                    selectedListener.onSelect(item);
                }
            } else if (view == menuButton) {
                if (menuListener != null) {
                    menuListener.onMenu(item, view);
                }
            } else if (buttonListener != null) {
                buttonListener.onClick(item, view);
                // Starting or resetting changes the item without a redraw from the caller.
                refresh();
            }
        }
    }

    public List<TimerState> items;
    public Context context;

    public OnItemButtonListener buttonListener;
    public OnItemSelectedListener selectedListener;
    public OnItemMenuListener menuListener;

    public OverviewAdapter(List<TimerState> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Positions at or past the list size map to null. With 3 stopwatches, position 3 is the add
     * tile.
     */
    public TimerState getItem(int i) {
        return i < items.size() ? items.get(i) : null;
    }

    public void setOnItemButtonListener(OnItemButtonListener listener) {
        buttonListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        selectedListener = listener;
    }

    public void setOnItemMenuListener(OnItemMenuListener listener) {
        menuListener = listener;
    }

    /**
     * running is TimerState.paused, the flag that is set while the stopwatch counts. The start
     * button pauses a counting stopwatch and starts a stopped one; only a counting one can be
     * lapped; reset works in both states. The time is dimmed while stopped.
     */
    public void bind(boolean running, MaterialButton startButton, MaterialButton lapButton, MaterialButton resetButton, TextView timeText) {
        startButton.setIconResource(running ? R.drawable.ic_stop : R.drawable.ic_start);
        startButton.setContentDescription(context.getString(running ? R.string.stopwatch_pause : R.string.stopwatch_start));
        lapButton.setEnabled(running);
        resetButton.setEnabled(true);
        timeText.setEnabled(running);
    }

    @Override
    public int getItemViewType(int i) {
        // 1 selects the add tile layout and 0 selects a stopwatch tile, matching
        // onCreateViewHolder.
        return getItem(i) == null ? 1 : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        int layoutId = type == 1 ? R.layout.overview_add_item : R.layout.overview_item;

        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // attachToRoot is false because RecyclerView adds the view itself, while the parent still
        // supplies the layout params.
        View view = inflater.inflate(layoutId, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // There is one extra position for the add tile, so an empty list still shows it.
        return items.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ViewHolder viewHolder = (ViewHolder)holder;
        // Set before refresh, which reads item. The add tile keeps a null item and gets no title
        // and no update loop.
        viewHolder.item = getItem(i);
        if (viewHolder.item != null) {
            viewHolder.titleText.setText(viewHolder.item.getTitle(context));
            viewHolder.refresh();
        }
    }
}
