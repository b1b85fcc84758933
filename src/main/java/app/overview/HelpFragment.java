/*
 * Help screen whose enter animation slides in from the top or the bottom and whose exit fades. Its
 * button asks the host Stopwatch activity to show the tutorial. The about text comes from
 * WearTextFormatter, given the wear_about string, the token "wearos", the text's line height and
 * the sync-wear drawable.
 */
package app.overview;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nl.selraria.stopwatch.R;
import nl.selraria.stopwatch.Stopwatch;

public class HelpFragment extends Fragment {

    public boolean slideFromTop = false;

    public HelpFragment() {
    }

    /**
     * Can be called before the fragment is attached: the flag is stored either way and onCreate
     * applies it. An attached fragment also gets the new enter transition right away.
     */
    public void setSlideFromTop(boolean slide) {
        if (getActivity() != null) {
            TransitionInflater inflater = TransitionInflater.from(getActivity());


            if (slide) {
                setEnterTransition(inflater.inflateTransition(R.transition.fragment_slide_in_top));
            } else {
                setEnterTransition(inflater.inflateTransition(R.transition.fragment_slide_in_bottom));
            }
        }
        slideFromTop = slide;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        TransitionInflater inflater = TransitionInflater.from(getActivity());

        if (slideFromTop) {
            setEnterTransition(inflater.inflateTransition(R.transition.fragment_slide_in_top));
        } else {
            setEnterTransition(inflater.inflateTransition(R.transition.fragment_slide_in_bottom));
        }

        setExitTransition(inflater.inflateTransition(R.transition.fragment_fade));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_help, container, false);

        PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The host must be a Stopwatch; the cast is done once here, and the final reference is
        // captured by the click listener.
        final Stopwatch stopwatch = ((Stopwatch)getActivity());
        rootView.findViewById(R.id.btnStartTutorial).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stopwatch.showTutorial();
            }
        });
        TextView about = (TextView)rootView.findViewById(R.id.tvWearAbout);
        about.setText(
                WearTextFormatter.format(getString(R.string.wear_about), "wearos",
                        about.getLineHeight(), R.drawable.ic_sync_wear, getContext()));
        return rootView;
    }
}
