/*
 * Application that turns on Material dynamic colors for all activities when the device supports
 * them, and installs MultiDex when the base context is attached.
 */
package nl.selraria.stopwatch;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.google.android.material.color.DynamicColors;

public class StopwatchApp extends Application {

    public StopwatchApp() {
        DynamicColors.applyToActivitiesIfAvailable(this);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

}
