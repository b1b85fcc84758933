/*
 * Settings screen built from preference XML. Each change is written to the default shared
 * preferences and then either pushed to the host Stopwatch activity or applied by recreating the
 * activity. onCreate loads the main preferences, drops the dynamic colors switch when the device
 * lacks dynamic color, and adds the preference_bottom entries for theme "1". It then attaches one
 * change listener per key. Keys looked up without a null check must exist in the loaded XML, while
 * DynamicColors and bottom are null-checked. Listeners that return true let the framework store
 * the value, and those returning false leave the preference unchanged.
 */
package app.overview;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.transition.TransitionInflater;
import android.util.TypedValue;
import android.view.View;

import com.google.android.material.color.DynamicColors;

import nl.selraria.stopwatch.MaterialListPreference;
import nl.selraria.stopwatch.R;
import nl.selraria.stopwatch.Stopwatch;

public class SettingsFragment extends PreferenceFragment {

    public SharedPreferences prefs;
    public Intent restartIntent;
    public MaterialListPreference themePreference;
    public boolean slideFromTop = false;

    public SettingsFragment() {
    }

    /**
     * Callable before attachment: onCreate reads slideFromTop, and an attached fragment also gets
     * the enter transition at once.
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

    /**
     * setChecked stores the value without calling the change listener, so the permission check and
     * notification update in that listener are not run.
     */
    public void enableNotificationSwitch() {
        ((SwitchPreference)findPreference("ShowNotification")).setChecked(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The main XML has to be loaded first, because every findPreference below searches the
        // loaded hierarchy.
        addPreferencesFromResource(R.xml.preferences);

        TransitionInflater inflater = TransitionInflater.from(getActivity());

        if (slideFromTop) {
            setEnterTransition(inflater.inflateTransition(R.transition.fragment_slide_in_top));
        } else {
            setEnterTransition(inflater.inflateTransition(R.transition.fragment_slide_in_bottom));
        }

        setExitTransition(inflater.inflateTransition(R.transition.fragment_fade));

        // Without dynamic color support, the DynamicColors switch is removed from its StylePrefs
        // group, so its listener further down is skipped.
        if (!DynamicColors.isDynamicColorAvailable()) {
            if (findPreference("DynamicColors") != null) {
                PreferenceGroup cat = (PreferenceGroup)findPreference("StylePrefs");
                cat.removePreference(findPreference("DynamicColors"));
            }
        }

        // The extra entries from preference_bottom, including "bottom", exist only while theme2 is
        // "1" (the default is "1"). That is why "bottom" is null-checked further down.
        if (prefs.getString("theme2", "1").contentEquals("1")) {
            addPreferencesFromResource(R.xml.preference_bottom);
        }

        // toolbar_color is editable only when dynamic colors are off or unavailable. The stored
        // flag defaults to true, so a device with dynamic color starts with it disabled.
        if (prefs.getBoolean("DynamicColors", true) && DynamicColors.isDynamicColorAvailable()) {
            findPreference("toolbar_color").setEnabled(false);
        } else {
            findPreference("toolbar_color").setEnabled(true);
        }

        // Any exception from updating the activity is printed, such as a host that is not a
        // Stopwatch, or no activity at all. The change is still accepted.
        findPreference("DisplayLap").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try {
                    ((Stopwatch)getActivity()).setDisplayLap((Boolean)newValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        findPreference("debug").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (getActivity() != null) {
                    ((Stopwatch)getActivity()).setDebugMenuVisible((Boolean)newValue);
                }
                return true;
            }
        });

        restartIntent = new Intent("nl.selraria.stopwatch.RESTART");

        themePreference = (MaterialListPreference)findPreference("theme2");

        // Any theme change recreates the activity, and returning true lets the framework store the
        // new theme2 value.
        themePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                recreateActivity();
                return true;
            }
        });



        // The value is committed explicitly before the activity is told; returning true lets the
        // framework store the same value.
        findPreference("KeepScreenOn").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean keepScreenOn = (Boolean)newValue;
                getPrefs(SettingsFragment.this).edit().putBoolean("KeepScreenOn", keepScreenOn).commit();
                if (getActivity() != null) {
                    ((Stopwatch)getActivity()).setKeepScreenOn(keepScreenOn);
                }
                return true;
            }
        });

        findPreference("ShowNotification").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean showNotification = (Boolean)newValue;
                getPrefs(SettingsFragment.this).edit().putBoolean("ShowNotification", showNotification).commit();

                // Turning the notification on takes effect only with an attached activity whose
                // checkNotificationPermission returns true. The activity's showNotification flag
                // is then set and updateNotification is called.
                if (showNotification && getActivity() != null && ((Stopwatch)getActivity()).checkNotificationPermission()) {
                    ((Stopwatch) getActivity()).showNotification = showNotification;
                    ((Stopwatch)getActivity()).updateNotification();
                } else {
                    // Turning it on without that permission, or with no activity, writes false and
                    // rejects the change. Turning it off clears the activity's flag and sends the
                    // DISMISS broadcast.
                    if (showNotification) {
                        // Stopwatch not running, so you can't switch on the notification
                        getPrefs(SettingsFragment.this).edit().putBoolean("ShowNotification", false).commit();

                        // Don't set the checkbox
                        return false;
                    } else {
                        if (getActivity() != null) {
                            ((Stopwatch)getActivity()).showNotification = showNotification;
                        }
                        // Dismiss the notification
                        Intent broadcastIntent = new Intent("nl.selraria.stopwatch.DISMISS");
                        broadcastIntent.setAction("nl.selraria.stopwatch.DISMISS");
                        // This branch needs an attached activity, since the broadcast is sent
                        // through getActivity.
                        getActivity().sendBroadcast(broadcastIntent);


                    }
                }

                return true;
            }
        });

        // API 29 and up wire the list preference dark_list, and older versions wire the switch
        // dark. Only the matching key is looked up, so only that one must exist in the XML.
        if (Build.VERSION.SDK_INT >= 29) {
            findPreference("dark_list").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Store the new value before recreating the activity
                    String untranslatedTheme = (String)newValue;
                    getPrefs(SettingsFragment.this).edit().putString("dark_list", untranslatedTheme).commit();
                    recreateActivity();
                    // Returning false stops the framework from storing or showing the value
                    // itself; the commit above is what persists it.
                    return false;
                }
            });
        } else {
            findPreference("dark").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Store the new value before recreating the activity
                    boolean theme = (boolean)newValue;
                    getPrefs(SettingsFragment.this).edit().putBoolean("dark", theme).commit();
                    recreateActivity();
                    // Same scheme as dark_list, for the boolean dark key.
                    return false;
                }
            });
        }

        findPreference("toolbar_color").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Store the new value before recreating the activity
                int color = (int)newValue;
                getPrefs(SettingsFragment.this).edit().putInt("toolbar_color", color).commit();
                recreateActivity();
                // Unlike the dark keys, this returns true, so the framework also stores the color
                // after the explicit commit.
                return true;
            }
        });

        if (findPreference("DynamicColors") != null) {
            findPreference("DynamicColors").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // Store the new value before recreating the activity
                    boolean enabled = (Boolean) newValue;



                    getPrefs(SettingsFragment.this).edit().putBoolean("DynamicColors", enabled).commit();

                    // Dynamic colors on locks toolbar_color and off unlocks it, the same rule
                    // applied at load time.
                    findPreference("toolbar_color").setEnabled(!enabled);

                    recreateActivity();
                    return true;
                }
            });
        }

        if (findPreference("bottom") != null) {
            findPreference("bottom").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean bottom = (Boolean)newValue;
                    getPrefs(SettingsFragment.this).edit().putBoolean("bottom", bottom).commit();
                    // The value is committed before recreating, and returning true also lets the
                    // framework store it.
                    recreateActivity();

                    return true;
                }
            });
        }
    }

    /**
     * Static accessor that takes the fragment explicitly. It returns the field set in onCreate, so
     * it is null before onCreate has run.
     */
    public static SharedPreferences getPrefs(SettingsFragment fragment) {
        return fragment.prefs;
    }

    public static void recreateActivityOf(SettingsFragment fragment) {
        fragment.recreateActivity();
    }

    /**
     * Needs the fragment to be attached, because the host is reached through getActivity.
     */
    public final void recreateActivity() {
        getActivity().recreate();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TypedValue typedValue = new TypedValue();
        // resolveAttribute with resolveRefs true follows references, so typedValue.data holds the
        // final background color used to paint the root view.
        getActivity().getTheme().resolveAttribute(android.R.attr.colorBackground, typedValue, true);
        view.setBackgroundColor(typedValue.data);
    }
}
