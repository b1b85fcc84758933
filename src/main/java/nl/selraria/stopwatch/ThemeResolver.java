/*
 * Turns stored preferences into a ThemeSettings snapshot in a single pass in the constructor. The
 * snapshot holds dark mode, the stopwatch layout and lap style, the accent style, and the toolbar
 * and status bar colors. getSettings returns that snapshot, so a later preference change is only
 * picked up by a new ThemeResolver. When dynamic colors are enabled and available, they replace
 * the stored toolbar color with a fixed pair of colors.
 */
package nl.selraria.stopwatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.android.material.color.DynamicColors;

public class ThemeResolver {
    public Context context;
    public ThemeSettings settings;

    public ThemeResolver(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String theme = prefs.getString("theme2", "1");
        this.context = context;
        // Dark is the starting value, so it stays in effect for an unknown "dark_list" value and
        // for follow-system when the night mode is undefined.
        boolean isDark = true;

        // From Android 10, a three-way setting is read: "1" dark, "2" light, "3" (the default)
        // follow the system night mode. Older versions use the boolean "dark" preference.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String darkMode = prefs.getString("dark_list", "3");
            switch (darkMode) {
                case "1":
                    isDark = true;
                    break;
                case "2":
                    isDark = false;
                    break;
                case "3":
                    // Masking uiMode keeps only the night-mode bits.
                    int currentNightMode = context.getResources().getConfiguration().uiMode
                            & Configuration.UI_MODE_NIGHT_MASK;
                    switch (currentNightMode) {
                        case Configuration.UI_MODE_NIGHT_NO:
                            isDark = false;
                            break;
                        case Configuration.UI_MODE_NIGHT_YES:
                            isDark = true;
                            break;
                    }
                    break;

            }


        } else {
            isDark = prefs.getBoolean("dark", true);

        }

        int layoutRes = R.layout.plain_stopwatch;
        int themeRes = R.style.AppTheme;
        String statusColor = "";
        boolean bottomMode = true;
        LapLayoutStyle style;
        int accentTheme = R.style.RedTheme;

        // Only "1", the default, gives the card lap style and reads "bottom" to choose between two
        // card layouts. Every other value uses the plain layout and simple laps, and bottomMode
        // stays true.
        switch (theme) {

            case "3":
            case "2":
                layoutRes = R.layout.plain_stopwatch;
                style = LapLayoutStyle.SIMPLE;
                break;
            case "1":
                style = LapLayoutStyle.CARDS;
                bottomMode = prefs.getBoolean("bottom", true);
                if (bottomMode) {
                    layoutRes = R.layout.fragment_stopwatch_b;
                } else {
                    layoutRes = R.layout.fragment_stopwatch;
                }
                break;
            default:
                style = LapLayoutStyle.SIMPLE;
        }

        if (isDark) {
            themeRes = R.style.DarkTheme;
        }
        String headerColor = "";
        // The stored color int is masked to its low 24 bits and formatted as six uppercase hex
        // digits. For example, 0xFF388E3C becomes "#388E3C", which the switch below matches
        // exactly.
        headerColor =
                String.format("#%06X", (0xFFFFFF & prefs.getInt("toolbar_color",
                        Color.parseColor("#303E9F"))));
        // With dynamic colors, the accent depends only on dark mode, and the toolbar and status
        // colors are fixed whatever color is stored.
        if (prefs.getBoolean("DynamicColors", true) && DynamicColors.isDynamicColorAvailable()) {
            accentTheme = R.style.LightTheme;
            if (isDark) {
                accentTheme = R.style.DarkTheme;
            }
            headerColor = "#3E50B4";
            statusColor = "#303E9F";
        } else {

            // Unmatched colors fall to the default branch, which resets the header to the RedTheme
            // pair. Every path therefore ends with a header color from this list.
            switch (headerColor) {
                case "#388E3C":
                    accentTheme = R.style.GreenTheme;
                    if (isDark) {
                        accentTheme = R.style.GreenTheme_Dark;
                    }
                    statusColor = "#1B5E20";
                    headerColor = "#388E3C";
                    break;
                case "#EF6C00":
                    accentTheme = R.style.OrangeTheme;
                    if (isDark) {
                        accentTheme = R.style.OrangeTheme_Dark;
                    }
                    statusColor = "#E65100";
                    break;
                case "#EAEA00":
                    accentTheme = R.style.YellowTheme;
                    if (isDark) {
                        accentTheme = R.style.YellowTheme_Dark;
                    }
                    statusColor = "#263238";
                    break;
                case "#3E50B4":
                    accentTheme = R.style.BlueTheme;
                    if (isDark) {
                        accentTheme = R.style.BlueTheme_Dark;
                    }
                    statusColor = "#303E9F";
                    break;
                case "#E51C23":
                    accentTheme = R.style.RedTheme;
                    if (isDark) {
                        accentTheme = R.style.RedTheme_Dark;
                    }
                    statusColor = "#820f00";
                    headerColor = "#E51C23";
                    break;
                case "#7B1FA2":
                    accentTheme = R.style.PurpleTheme;
                    if (isDark) {
                        accentTheme = R.style.PurpleTheme_Dark;
                    }
                    statusColor = "#6A1B9A";
                    headerColor = "#7B1FA2";
                    break;
                default:
                    accentTheme = R.style.RedTheme;
                    if (isDark) {
                        accentTheme = R.style.RedTheme_Dark;
                    }
                    statusColor = "#820f00";
                    headerColor = "#E51C23";
                    break;
            }
        }

        settings = new ThemeSettings(layoutRes, themeRes, accentTheme, style,
                headerColor, statusColor, isDark, bottomMode);

    }

    public ThemeSettings getSettings() {
        return settings;
    }

    /**
     * CARDS gives lap rows the surface-variant background in LapsAdapter; SIMPLE uses the window
     * background.
     */
    public enum LapLayoutStyle {
        CARDS, SIMPLE;
    }


    /**
     * Inner (non-static) class, so each instance keeps a reference to the ThemeResolver that built
     * it.
     */
    public class ThemeSettings {

        public int layoutRes;
        public int themeRes;
        public int accentTheme;
        /**
         * A "#" followed by six uppercase hex digits.
         */
        public String toolbarColor;
        public String statusColor;
        public boolean isDark;
        public boolean bottomMode;
        public LapLayoutStyle style;

        public ThemeSettings(int layoutRes, int themeRes, int accentTheme, LapLayoutStyle style, String toolbarColor, String statusColor, boolean isDark, boolean bottomMode) {
            this.isDark = isDark;
            this.layoutRes = layoutRes;
            this.themeRes = themeRes;
            this.toolbarColor = toolbarColor;
            this.statusColor = statusColor;
            this.style = style;
            this.accentTheme = accentTheme;
            this.bottomMode = bottomMode;
        }

        public int getLayoutRes() {

            return layoutRes;
        }

        public int getThemeRes() {
            return themeRes;
        }

        public int getAccentTheme() {
            return accentTheme;
        }
    }

}
