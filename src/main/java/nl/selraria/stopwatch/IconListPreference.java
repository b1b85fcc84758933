package nl.selraria.stopwatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

/**
 * Preference that opens a single-choice dialog of labelled rows with icons, and stores the chosen
 * entryIcons element under its key.
 */
public class IconListPreference extends Preference {

    public CharSequence[] entries;
    public CharSequence[] entryValues;
    public CharSequence[] entryIcons;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public String key;
    public String value;
    public String defaultValue;
    public Context context;
    public View cachedView;
    public IconAdapter adapter;
    public ArrayList radioButtons;
    public AlertDialog dialog;

    public IconListPreference(Context context, AttributeSet attrs){
        super(context,attrs);

        // Styleable indices: 0 is the default value, 1 the entries, 2 the entry values and 3 the
        // icon values.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.IconListPreference, 0,0);
        try{
            entries = a.getTextArray(1);
            entryValues = a.getTextArray(2);
            entryIcons = a.getTextArray(3);
            defaultValue = a.getString(0);

        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            a.recycle();
        }

        value = defaultValue;
        radioButtons = new ArrayList();
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A single editor is kept for the whole lifetime and reused for every save.
        prefsEditor = prefs.edit();

        // capture the preference tap
        setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                // display the dialog
                showListDialog();
                return true;
            }
        });
    }

    // build and display the list icon dialog
    public void showListDialog(){
        MaterialAlertDialogBuilder altdial = new MaterialAlertDialogBuilder(getContext());
        altdial.setPositiveButton(null, null);
        altdial.setNegativeButton(R.string.cancel, null);

        // set the dialog title
        altdial.setTitle(this.getSummary());

        // get the saved value from the preferences file
        key = this.getKey();
        // The value is reread on every open, so rows built below check the stored choice, falling
        // back to defaultValue when nothing is stored.
        value = prefs.getString(key, defaultValue);

        // ensure we have an equal length entry/value/icon arrays.

        if(entryValues != null && entryIcons != null
                && entryIcons.length >= entryValues.length && entries != null && entries.length >= entryValues.length ) {

            // build the adapter
            adapter = new IconAdapter(context, R.layout.listpreference_item);

            // associate the adapter withj the list and the list with the dialog
            ListView lv = new ListView(context);

            // left, top, right, bottom padding in pixels
            float density = getContext().getResources().getDisplayMetrics().density;
            // Converts dp to px, rounded to nearest. At density 1.5, 16 dp gives 24 px and 24 dp
            // gives 36 px.
            int topPx = (int) (16f*density + 0.5f);
            int sidePx = (int) (24f*density + 0.5f);
            lv.setPadding(sidePx, topPx, sidePx, sidePx);

            lv.setAdapter(adapter);
            lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            // add it to the dialog
            altdial.setView(lv);

            // add the event handler
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {

                    // do the processing and save the value in prefs if the user makes a choice.
                    dialog.dismiss();

                    // This saves the entryIcons element, which is the same array ViewHolder
                    // compares against when checking a row.
                    prefsEditor.putString(key, (String) entryIcons[position]);
                    // commit() writes synchronously, so the value is stored before the change
                    // listener runs.
                    prefsEditor.commit();

                    // The listener's return value is ignored, because the value is already saved.
                    callChangeListener(entryIcons[position]);
                }
            });

            // The dialog field is assigned before show(), so it is set before any row click can
            // reach the handler.
            dialog = altdial.create();
            dialog.show();
        }
        else {
            // Thrown on every open while any array is missing or shorter than entryValues, because
            // rows index all three arrays by position up to entryValues.length.
            throw new IllegalStateException("ListPreference requires an entryValues array which is longer or the same length as an entries array and an entryIcons array");
        }
    }

    // Item class binding data with the view to display
    public class ViewHolder {
        public RadioButton radio;
        public TextView label;
        public ImageView icon;

        /**
         * Binds one row: the label comes from entryValues, the icon from the position, and the
         * radio state from a comparison with the stored value.
         */
        public ViewHolder(View view, int position) {
            // TextVIew to store the label
            label = (TextView) view.findViewById(R.id.tvListPrefItem);

            // RadioButton to store the selection currently saved in preferences
            radio = (RadioButton) view.findViewById(R.id.rbListPrefItem);

            // ImageVIew to store the icon
            icon = (ImageView) view.findViewById(R.id.ivListPrefItem);

            // set the label text
            label.setText((CharSequence) entryValues[position]);

            // Icons come from this fixed five-entry table by position rather than from entryIcons,
            // so row positions must stay below five.
            int[] iconResIds = new int[] {R.drawable.ic_action_stop_watch,R.drawable.ic_action_repeat,
                    R.drawable.ic_action_new,R.drawable.ic_action_settings_overscan, R.drawable.ic_action_brightness_2};
            Drawable myDrawable = context.getResources()
                    .getDrawable(iconResIds[position]);
            icon.setImageDrawable(myDrawable);

            // see if we have a saved default and check the box if we do
            if(value != null) {
                // A row is checked only when the stored value matches its entryIcons element; if
                // nothing matches, every radio stays unchecked.
                if(value.contentEquals((CharSequence) entryIcons[position]))
                    radio.setChecked(true);
            }

            // keep a list of the radio buttons
            radioButtons.add(radio);
        }
    }


    // adapter over the entry arrays, one row per entry
    public class IconAdapter extends ArrayAdapter {

        public View[] itemViews;

        // constructs an array to hold the views which will be returned
        public IconAdapter(Context c, int textItemViewResourceId) {
            super(c, textItemViewResourceId);
            // One slot per entry. getView fills each slot once and then returns the same view,
            // ignoring convertView.
            itemViews = new View[entryValues.length];
        }

        // number of items
        public int getCount(){
            return entryValues.length;
        }

        // a unique id - use position
        public long getItemId(int position) {
            return position;
        }

        // no item per se - the position stands for the item
        public Object getItem(int position) {
            return position;
        }

        // populate the ListView's view at the given position and return it.
        public View getView(int position, View convertView, ViewGroup parent) {

            // cachedView is shared outer state and ends up holding the last view returned.
            cachedView = itemViews[position];

            // if cachedView is null, then we don't have a view for this position
            if(cachedView == null) {

                LayoutInflater inflater = LayoutInflater.from(context);
                // inflate - not attached to the parent
                cachedView = inflater.inflate(R.layout.listpreference_item, parent, false);

                // load the cached view with the data for this position
                ViewHolder vh = new ViewHolder(cachedView, position);

                // associate the ViewHolder with the view for this position
                cachedView.setTag(vh);

                // cache the view
                itemViews[position] = cachedView;
            }

            return cachedView;
        }
    }

}
