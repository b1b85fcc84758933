/*
 * Debug screen that lets a tester drive the host stopwatch activity directly. onCreateView
 * inflates the layout, and bindViews wires three buttons to onClick, which picks setTime,
 * recordLaps or hiding the debug menu by view id. Both setTime and recordLaps act on the stopwatch
 * whose id is first in the activity's stopwatchIds. bindViews must run before any of them, because
 * it fills every field they read.
 */
package app.overview;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import nl.selraria.stopwatch.R;
import nl.selraria.stopwatch.Stopwatch;

public class DebugFragment extends Fragment implements View.OnClickListener {

    public EditText setTimeInput;
    public EditText noLapsInput;

    public Button setTimeButton;
    public Button disableMenuButton;
    public Button noLapsButton;

    public Stopwatch stopwatch;
    public View rootView;

    public SharedPreferences prefs;

    public DebugFragment() {
    }

    /**
     * Integer.decode also accepts prefixed input, so "010" records 8 laps and "0x10" records 16. A
     * zero or negative count records none, and text that is not a number only shows a toast.
     */
    public final void recordLaps() {
        try {
            int lapCount = Integer.decode(noLapsInput.getText().toString());
            for (int i = 0; i < lapCount; i++) {
                // Each pass uses whatever id is first in stopwatchIds at that moment. An empty
                // stopwatchIds throws IndexOutOfBoundsException, which is not caught here.
                stopwatch.recordLap((Long) stopwatch.stopwatchIds.get(0));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "This is not a valid number", Toast.LENGTH_LONG).show();
        }
    }

    public final void bindViews() {
        setTimeButton = (Button)rootView.findViewById(R.id.btnSetTime);
        disableMenuButton = (Button)rootView.findViewById(R.id.btnDisableMenu);
        noLapsButton = (Button)rootView.findViewById(R.id.btnNoLaps);
        disableMenuButton.setOnClickListener(this);
        setTimeButton.setOnClickListener(this);
        noLapsButton.setOnClickListener(this);

        setTimeInput = (EditText)rootView.findViewById(R.id.etSetTime);
        noLapsInput = (EditText)rootView.findViewById(R.id.etNoLaps);

        // The host activity must be a Stopwatch, since every action goes through this cast
        // reference.
        stopwatch = ((Stopwatch)getActivity());

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    public final void setTime() {
        try {
            // The zero restore clears the clock first, and the drawer entry is refreshed from that
            // state. The second restore sets startTime to now minus the entered milliseconds with
            // paused true, which is the counting state, so entering 60000 reads 01:00:00 and keeps
            // growing. Passing null laps keeps the existing lap list.
            long time = Long.parseLong(setTimeInput.getText().toString());
            stopwatch.getStopwatch((Long) stopwatch.stopwatchIds.get(0)).restore(0L, 0L, 0L, 0L, 0L, false, false, false, null);
            stopwatch.refreshDrawerItem((Long) stopwatch.stopwatchIds.get(0));
            stopwatch.getStopwatch((Long) stopwatch.stopwatchIds.get(0)).restore(System.currentTimeMillis() - time, 0L, 0L, 0L, 0L, false, false, true, null);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "This is not a valid number", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSetTime:
                setTime();
                break;
            case R.id.btnDisableMenu:
                // commit stores the flag synchronously before the menu is hidden and the drawer
                // selection moves to 0.
                prefs.edit().putBoolean("debug", false).commit();
                stopwatch.setDebugMenuVisible(false);
                stopwatch.drawer.setSelection(0L);
                break;
            case R.id.btnNoLaps:
                recordLaps();
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_debug, null);
        bindViews();
        return rootView;
    }


}
