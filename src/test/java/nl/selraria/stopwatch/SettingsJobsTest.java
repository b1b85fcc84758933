/*
 * Robolectric tests that launch Stopwatch, open pages from its drawer by identifier and tap
 * preference rows as a user would. Each test checks the stored value and what the activity does
 * with it: theme and layout changes that recreate the activity, laps shown on each stopwatch, the
 * save name, the wake lock, the notification permission and service, the debug, help, tutorial and
 * about pages, and the launcher shortcut. setUp only seeds preferences, and each test calls launch
 * itself, so it can change preferences before the activity starts. Settings rows are found by
 * matching adapter items to the Preference object, and dialogs are answered through the latest
 * AlertDialog.
 */
package nl.selraria.stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import app.overview.DebugFragment;
import app.overview.HelpFragment;
import app.overview.SettingsFragment;
import app.overview.TimerState;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;


/**
 * The settings, help, about, debug and tutorial screens and the app shortcut, driven through
 * Stopwatch as a user taps them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private Application app;
    /**
     * The default shared preferences that the settings screen writes to. Tests read the stored
     * values back from here.
     */
    private SharedPreferences prefs;
    /**
     * Tests call controller.get() again after a tap, because theme changes recreate the activity
     * and replace the instance.
     */
    private ActivityController<Stopwatch> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("tutorial2", true).commit();
    }


    /**
     * setup() runs the activity through create, start and resume before the looper is idled.
     */
    private Stopwatch launch() {
        controller = Robolectric.buildActivity(Stopwatch.class).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the drawer item with this identifier and returns the page shown. */
    private <T> T open(long identifier, String tag) {
        // Passing true fires the selection listener, so the page opens as if tapped.
        controller.get().drawer.setSelection(identifier, true);
        idle();
        // Unchecked cast to the caller's type. A tag with no page gives null.
        return (T) controller.get().getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Looked up fresh on each call, because recreating the activity replaces the fragment.
     */
    private SettingsFragment settings() {
        return (SettingsFragment) controller.get().getFragmentManager().findFragmentByTag("SettingsFragment");
    }

    /** Taps the row of the preference in the settings list. */
    private void tap(String key) {
        SettingsFragment fragment = settings();
        ListView list = fragment.getView().findViewById(android.R.id.list);
        Preference preference = fragment.findPreference(key);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by identity to the Preference object. A key with no row in this
            // list ends in the AssertionError below.
            if (list.getAdapter().getItem(i) == preference) {
                // Builds the row view and passes the position as the row id, as a real tap would.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    /** Taps the row of the preference, then the given entry of the dialog it opens. */
    private void choose(String key, int entry) {
        tap(key);
        // Assumes the row has just opened a list dialog, which is now the latest dialog.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(entry, null, list), entry, entry);
        idle();
    }

    private static int checkedEntry(Dialog dialog) {
        // Position of the checked entry in a single-choice list. It shows which entry the stored
        // value maps back to.
        return ((AlertDialog) dialog).getListView().getCheckedItemPosition();
    }

    @Test
    public void dynamicColoursOffUnlocksTheThemeColourStoredAsAnIntWithItsAccent() {
        // The first instance is kept, so the test can prove that switching DynamicColors off
        // recreated the activity.
        Stopwatch first = launch();
        open(102, "SettingsFragment");
        // Dynamic colours are on by default, which keeps the colour choice locked.
        assertFalse(settings().findPreference("toolbar_color").isEnabled());
        // Turns DynamicColors off, which also unlocks toolbar_color in the new settings page.
        tap("DynamicColors");
        assertFalse(prefs.getBoolean("DynamicColors", true));
        assertTrue(controller.get() != first);
        assertTrue(settings().findPreference("toolbar_color").isEnabled());

        Stopwatch second = controller.get();
        choose("toolbar_color", 0);

        // Entry 0 is stored as the int of the parsed colour string, not as a string.
        assertEquals(Color.parseColor("#388E3C"), prefs.getInt("toolbar_color", 0));
        assertTrue(controller.get() != second);
        ThemeResolver.ThemeSettings theme = controller.get().getThemeSettings();
        assertEquals("#388E3C", theme.toolbarColor);
        // The theme settings give back the toolbar colour as a string, its paired status colour,
        // and the light or dark variant of the matching accent style.
        assertEquals("#1B5E20", theme.statusColor);
        assertEquals(theme.isDark ? R.style.GreenTheme_Dark : R.style.GreenTheme, theme.accentTheme);

        tap("toolbar_color");
        // Reopening the dialog checks entry 0, so the stored int maps back to the entry that was
        // chosen.
        assertEquals(0, checkedEntry(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void darkListChoosesDarkOrLightTheme() {
        launch();
        open(102, "SettingsFragment");
        // No preference has the key "dark". In dark_list, entry 0 stores "1" for the dark theme
        // and entry 1 stores "2" for the light theme.
        assertNull(settings().findPreference("dark"));
        choose("dark_list", 0);
        assertEquals("1", prefs.getString("dark_list", null));
        assertTrue(controller.get().getThemeSettings().isDark);
        assertEquals(R.style.DarkTheme, controller.get().getThemeSettings().getThemeRes());

        choose("dark_list", 1);
        assertEquals("2", prefs.getString("dark_list", null));
        assertFalse(controller.get().getThemeSettings().isDark);
        assertEquals(R.style.AppTheme, controller.get().getThemeSettings().getThemeRes());
    }

    @Test
    public void bottomSwitchIsOfferedWithTheDefaultCardsLayoutAndMovesTheControls() {
        launch();
        View page = controller.get().findViewById(R.id.rlControls);
        ViewGroup root = (ViewGroup) page.getParent();
        // With the default layout, the controls start as the last child of their parent.
        assertEquals(root.getChildCount() - 1, root.indexOfChild(page));

        open(102, "SettingsFragment");
        assertNotNull(settings().findPreference("bottom"));
        // "bottom" defaults to on, so this tap turns it off.
        tap("bottom");
        assertFalse(prefs.getBoolean("bottom", true));

        // Drawer position 2 shows the stopwatch page again, now with the controls placed before
        // the results list.
        controller.get().drawer.setSelectionAtPosition(2, true);
        idle();
        page = controller.get().findViewById(R.id.rlControls);
        root = (ViewGroup) page.getParent();
        assertTrue(root.indexOfChild(page) < root.indexOfChild(root.findViewById(R.id.rvResults)));

        open(102, "SettingsFragment");
        // Choosing theme entry 1 stores "2", switches to the plain layout, and removes the
        // "bottom" preference from the settings.
        choose("theme2", 1);
        assertEquals("2", prefs.getString("theme2", null));
        assertNull(settings().findPreference("bottom"));
        assertEquals(R.layout.plain_stopwatch, controller.get().getThemeSettings().getLayoutRes());
    }

    @Test
    public void displayLapSwitchReachesEveryStopwatch() {
        Stopwatch activity = launch();
        // Adds a second stopwatch, so the switch is checked on more than one.
        activity.addStopwatch(false);
        open(102, "SettingsFragment");
        tap("DisplayLap");
        assertTrue(prefs.getBoolean("DisplayLap", false));
        for (TimerState stopwatch : activity.getStopwatches()) {
            assertTrue(stopwatch.displayLap);
        }
    }

    @Test
    public void timeFormatNamesTheSavedFile() {
        Stopwatch activity = launch();
        open(102, "SettingsFragment");
        // Format entry 1 stores "2". After that, the save dialog suggests "Stopwatch.txt".
        choose("format", 1);
        assertEquals("2", prefs.getString("format", null));

        activity.drawer.setSelectionAtPosition(2, true);
        idle();
        StopwatchFragment page = (StopwatchFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        // Asks the stopwatch page to save, which opens the file-name dialog.
        page.requestSave();
        idle();
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.etFileName);
        assertEquals("Stopwatch.txt", name.getText().toString());
    }

    @Test
    public void keepScreenOnStoresItsOwnKeyAndHoldsTheWakeLock() {
        // Notifications are turned off first, to show that the KeepScreenOn switch leaves
        // ShowNotification alone.
        prefs.edit().putBoolean("ShowNotification", false).commit();
        Stopwatch activity = launch();
        // A running stopwatch, so that turning KeepScreenOn on takes a wake lock.
        activity.startStopwatch(activity.stopwatchIds.get(0));
        open(102, "SettingsFragment");

        tap("KeepScreenOn");

        assertTrue(prefs.getBoolean("KeepScreenOn", false));
        assertFalse(prefs.getBoolean("ShowNotification", true));
        assertTrue(activity.keepScreenOn);
        // The latest wake lock recorded by the shadow. The second tap must release this same lock.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        tap("KeepScreenOn");
        assertFalse(prefs.getBoolean("KeepScreenOn", true));
        assertFalse(lock.isHeld());
    }

    @Test
    public void notificationSwitchAsksForThePermissionThenStartsAndStopsTheService() {
        Stopwatch activity = launch();
        activity.startStopwatch(activity.stopwatchIds.get(0));
        open(102, "SettingsFragment");
        // The first tap turns off the switch, which is on by default. Clearing started services
        // makes the later getNextStartedService return the one that granting starts.
        tap("ShowNotification");
        assertFalse(prefs.getBoolean("ShowNotification", true));
        shadowOf(app).clearStartedServices();

        // Without the permission, switching on only requests POST_NOTIFICATIONS and leaves the
        // switch unchecked.
        tap("ShowNotification");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        assertFalse(((SwitchPreference) settings().findPreference("ShowNotification")).isChecked());

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The grant is delivered by hand. The activity then stores true, checks the switch and
        // starts the notification service.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(prefs.getBoolean("ShowNotification", false));
        assertTrue(((SwitchPreference) settings().findPreference("ShowNotification")).isChecked());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("nl.selraria.stopwatch.NOTIFICATION", started.getAction());
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());

        // Switching off sends DISMISS as the latest broadcast.
        tap("ShowNotification");
        assertFalse(prefs.getBoolean("ShowNotification", true));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals("nl.selraria.stopwatch.DISMISS", broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void debugMenuAppearsOnlyWithItsPreference() {
        Stopwatch activity = launch();
        // -1 means the drawer has no item with id 105.
        assertEquals(-1, activity.drawer.getAdapter().getPosition(105L));
        open(102, "SettingsFragment");
        tap("debug");
        assertTrue(prefs.getBoolean("debug", false));
        // The debug item comes after five items plus one for each stopwatch. With one stopwatch,
        // that is position 6.
        int position = activity.getStopwatches().size() + 5;
        assertEquals(position, activity.drawer.getAdapter().getPosition(105L));

        // The preference outlives recreation, so the item stays at the same position.
        controller.recreate();
        idle();
        assertEquals(position, controller.get().drawer.getAdapter().getPosition(105L));
        open(105, "DebugFragment");
        open(103, "HelpFragment");
        // Going back from help restores the selection to the debug item.
        controller.get().getFragmentManager().popBackStackImmediate();
        idle();
        assertEquals(position, controller.get().selectedPosition);
    }

    @Test
    public void debugScreenSetsTimeAddsALapAndHidesItself() {
        prefs.edit().putBoolean("debug", true).commit();
        Stopwatch activity = launch();
        DebugFragment debug = open(105, "DebugFragment");
        View root = debug.getView();
        ((EditText) root.findViewById(R.id.etSetTime)).setText("90000");
        // The elapsed time must be at least the value set and less than 1000 above it.
        root.findViewById(R.id.btnSetTime).performClick();
        TimerState first = activity.getStopwatches().get(0);
        assertTrue(first.getElapsed() >= 90000 && first.getElapsed() < 91000);

        ((EditText) root.findViewById(R.id.etNoLaps)).setText("1");
        root.findViewById(R.id.btnNoLaps).performClick();
        assertEquals(1, first.getLaps().size());

        // Disabling clears the "debug" preference and removes its drawer item at once.
        root.findViewById(R.id.btnDisableMenu).performClick();
        assertFalse(prefs.getBoolean("debug", true));
        assertEquals(-1, activity.drawer.getAdapter().getPosition(105L));
    }

    @Test
    public void helpShowsTheWearIconAndRestartsTheTutorial() {
        Stopwatch activity = launch();
        HelpFragment help = open(103, "HelpFragment");
        TextView wear = help.getView().findViewById(R.id.tvWearAbout);
        Spanned text = (Spanned) wear.getText();
        // Exactly one image span, placed where "wearos" starts in the text.
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(text.toString().indexOf("wearos"), text.getSpanStart(spans[0]));

        // The tutorial opens again even though tutorial2 is already true.
        help.getView().findViewById(R.id.btnStartTutorial).performClick();
        assertTrue(activity.overlayDialog.isShowing());
    }

    @Test
    public void tutorialStepsEndByAskingForTheNotificationPermission() {
        // With tutorial2 false, the overlay shows at launch.
        prefs.edit().putBoolean("tutorial2", false).commit();
        Stopwatch activity = launch();
        Dialog overlay = activity.overlayDialog;
        assertTrue(overlay.isShowing());
        TextView title = overlay.findViewById(R.id.tvTutWel);
        View next = overlay.findViewById(R.id.btnTutNext);
        assertEquals(activity.getString(R.string.TutWelcome), title.getText().toString());

        next.performClick();
        assertEquals(activity.getString(R.string.TutSync), title.getText().toString());
        next.performClick();
        assertEquals(activity.getString(R.string.tutorial_add_title), title.getText().toString());
        // The third Next ends the tutorial and stores tutorial2 as true.
        next.performClick();
        assertTrue(prefs.getBoolean("tutorial2", false));

        // The overlay closes within two seconds of posted time. After that the app requests the
        // notification permission.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(overlay.isShowing());
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void aboutShowsTheVersionInTheThemesLayout() {
        // With dark_list "1", the about page has a background. With "2", it has none.
        prefs.edit().putString("dark_list", "1").commit();
        launch();
        AboutFragment about = open(104, "AboutFragment");
        assertEquals("5.6.0 (1540)", ((TextView) about.getView().findViewById(R.id.tvVersion)).getText().toString());
        assertNotNull(about.getView().getBackground());

        prefs.edit().putString("dark_list", "2").commit();
        controller.recreate();
        idle();
        about = open(104, "AboutFragment");
        assertEquals("5.6.0 (1540)", ((TextView) about.getView().findViewById(R.id.tvVersion)).getText().toString());
        assertNull(about.getView().getBackground());
    }

    @Test
    public void shortcutStartsANewStopwatch() {
        Stopwatch activity = launch();
        List<ShortcutInfoCompat> shortcuts = ShortcutManagerCompat.getDynamicShortcuts(app);
        // Launch publishes exactly one dynamic shortcut.
        assertEquals(1, shortcuts.size());
        Intent intent = shortcuts.get(0).getIntent();
        assertEquals("nl.selraria.stopwatch.START_NEW_STOPWATCH", intent.getAction());
        activity.startStopwatch(activity.stopwatchIds.get(0));
        activity.startStopwatch(activity.stopwatchIds.get(0));
        // Full teardown, so the next build is a fresh launch with the shortcut intent.
        controller.pause().stop().destroy();

        controller = Robolectric.buildActivity(Stopwatch.class, intent).setup();
        idle();
        Stopwatch opened = controller.get();
        // The shortcut adds a second stopwatch at index 1. That stopwatch is marked paused and is
        // the first entry of runningIndices.
        assertEquals(2, opened.getStopwatches().size());
        assertTrue(opened.getStopwatches().get(1).paused);
        assertEquals(1, (int) opened.runningIndices.get(0));
        // Relaunching through the shortcut still leaves exactly one dynamic shortcut.
        assertEquals(1, ShortcutManagerCompat.getDynamicShortcuts(app).size());
    }
}
