/*
 * Feeds the lap list to a RecyclerView and shows each entry as one line: a padded lap number, the
 * total time and the lap time. The constructor resolves colors once from the theme and harmonizes
 * them against the row background. Each bind then tints the row drawable for the fastest lap, the
 * slowest lap or an ordinary one. Delete buttons carry their row position as a tag and pass clicks
 * to the host fragment's deleteLap. After a deletion, the host passes the new list to updateLaps,
 * which also renumbers the rows below.
 */
package nl.selraria.stopwatch;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import app.overview.Lap;

import com.google.android.material.color.MaterialColors;

import java.util.List;

public class LapsAdapter extends RecyclerView.Adapter {
    /**
     * Raw list whose elements are cast to Lap on every read, so any other element type throws
     * ClassCastException at bind time.
     */
    public List laps;
    public StopwatchFragment host;
    public View itemView;
    public Context context;
    /**
     * Each new LapViewHolder overwrites this with its TextView's default colors. Ordinary rows use
     * it to restore text that a fastest or slowest bind turned white.
     */
    public ColorStateList textTint;
    public int backgroundColor;
    public int secondaryColor;
    public int fastestColor;
    public int slowestColor;

    public LapsAdapter(Context context, StopwatchFragment frag, List laps) {
        this.laps = laps;
        this.context = context;
        this.host = frag;
        TypedValue fastest = new TypedValue();
        TypedValue background = new TypedValue();
        TypedValue secondary = new TypedValue();

        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.fastest_lap_color, fastest, true);
        theme.resolveAttribute(R.attr.colorOnSurfaceVariant, secondary, true);
        fastestColor = fastest.data;
        TypedValue slowest = new TypedValue();
        theme.resolveAttribute(R.attr.slowest_lap_color, slowest, true);
        slowestColor = slowest.data;

        // The card layout places rows on the surface-variant color; the simple layout uses the
        // window background color.
        if (((Stopwatch) frag.getActivity()).getThemeSettings().style == ThemeResolver.LapLayoutStyle.CARDS) {
            theme.resolveAttribute(R.attr.colorSurfaceVariant, background, true);
        } else {
            theme.resolveAttribute(android.R.attr.colorBackground, background, true);
        }

        backgroundColor = background.data;
        secondaryColor = secondary.data;
        // Harmonizing shifts the fastest and slowest hues toward the row background color so they
        // match the palette they are drawn on.
        fastestColor = MaterialColors.harmonize(fastestColor, backgroundColor);
        slowestColor = MaterialColors.harmonize(slowestColor, backgroundColor);


    }

    @Override
    public LapViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.laps_list_item,
                parent, false);

        // Set once per created view. deleteLap receives the button itself, and bindLap refreshes
        // the button's position tag on every bind.
        itemView.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.deleteLap(v);

            }
        });

        return new LapViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLap((LapViewHolder) holder, position);
    }

    public void bindLap(LapViewHolder h, int position) {
        h.deleteButton.setTag(position);

        String space = "";

        // Pads after the colon so the times line up. Positions 0 to 8 (#1 to #9) get six spaces, 9
        // to 98 get four, and 99 upward get two; for example, position 11 shows "#12:" followed by
        // four spaces.
        if ((position + 1) < 10) {
            space = "      ";
        } else if ((position + 1) >= 10 & (position + 1) < 100) {
            space = "    ";
        } else {
            space = "  ";
        }

        h.lapText.setText("#" + (position + 1) + ":" + space + ((Lap) laps.get(position)).getTotalTime() + "   "
                + ((Lap) laps.get(position)).getLapTime());
        // Fastest is checked first, so a lap flagged both fastest and slowest gets the fastest
        // tint. Every branch sets the tint, background, text color and icon tint, because recycled
        // holders would otherwise keep an earlier row's colors.
        if (((Lap) this.laps.get(position)).isFastest()) {
            h.background.setTint(fastestColor);
            h.container.setBackground(h.background);
            h.lapText.setTextColor(Color.WHITE);
            h.deleteButton.setImageTintList(ColorStateList.valueOf(Color.WHITE));

        } else if (((Lap) this.laps.get(position)).isSlowest()) {
            h.background.setTint(slowestColor);
            h.container.setBackground(h.background);
            h.lapText.setTextColor(Color.WHITE);
            h.deleteButton.setImageTintList(ColorStateList.valueOf(Color.WHITE));
        } else {
            h.background.setTint(backgroundColor);
            h.container.setBackground(h.background);
            h.lapText.setTextColor(textTint);
            h.deleteButton.setImageTintList(ColorStateList.valueOf(secondaryColor));
        }

    }

    public void notifyLapAdded(int position)
    {
        notifyItemInserted(position);
    }

    /**
     * Expects the list as it is after a removal at position. Signalling a range change from that
     * position lets the rows below rebind and show their new lap numbers.
     */
    public void updateLaps(int position, List laps) {
        this.laps = laps;
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, this.laps.size());
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return laps.size();
    }


    /**
     * Inner (non-static) class, so it can read the adapter's context and backgroundColor and write
     * its textTint.
     */
    public class LapViewHolder extends RecyclerView.ViewHolder {
        public TextView lapText;
        public ImageButton deleteButton;
        public RelativeLayout container;
        public Drawable background;

        public LapViewHolder(View v) {
            super(v);
            background = AppCompatResources.getDrawable(context, R.drawable.lap_speed_background);
            background.setTint(backgroundColor);
            lapText = (TextView) v.findViewById(R.id.tvLaps);
            textTint = lapText.getTextColors();
            deleteButton = (ImageButton) v.findViewById(R.id.btnDelete);
            container = (RelativeLayout) v.findViewById(R.id.rlLapItem);

            container.setBackground(background);

        }

    }
}
