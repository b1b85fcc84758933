/*
 * Shows the about screen. It inflates a dark or light layout based on the host activity's theme
 * settings and writes a fixed version string into it. The enter transition slides in from the top
 * or bottom, depending on slideFromTop. setSlideFromTop applies it at once when the fragment has
 * an activity, and onCreate applies it again from the stored flag, so a call made before the
 * fragment is attached still takes effect. The exit transition is always a fade. onCreateView must
 * run before bindViews, because bindViews reads rootView and prefs.
 */
package nl.selraria.stopwatch;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutFragment extends Fragment {

    public SharedPreferences prefs;
    public View rootView;
    public TextView versionText;
    /**
     * onCreate reads this to choose the enter transition; false, the default, slides in from the
     * bottom.
     */
    public boolean slideFromTop = false;
    public ImageView aboutImage;

    public void setSlideFromTop(boolean isFromTop) {
        if (getActivity() != null) {
            TransitionInflater inflater = TransitionInflater.from(getActivity());
            if (isFromTop) {
                setEnterTransition(inflater.inflateTransition(R.transition.fragment_slide_in_top));
            } else {
                setEnterTransition(inflater.inflateTransition(R.transition.fragment_slide_in_bottom));
            }
        }
        slideFromTop = isFromTop;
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

    public final void bindViews() {
        versionText = (TextView) rootView.findViewById(R.id.tvVersion);
        versionText.setText("5.6.0 (1540)");
        aboutImage = (ImageView) rootView.findViewById(R.id.ivAboutStopw);
        prefs.getBoolean("debug", false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Casts the host activity to Stopwatch, so this fragment only works inside that activity.
        ThemeResolver.ThemeSettings settings = ((Stopwatch) getActivity()).getThemeSettings();

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        if (settings.isDark) {
            rootView = inflater.inflate(R.layout.about_dark, container, false);
        } else {
            rootView = inflater.inflate(R.layout.about, container, false);

        }
        bindViews();
        return rootView;
    }


}
