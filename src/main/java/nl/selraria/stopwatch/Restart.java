/*
 * Relaunches the Stopwatch activity with any "outState" bundle from its own launch intent plus a
 * "settings" flag, then finishes so it leaves no screen of its own.
 */
package nl.selraria.stopwatch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Restart extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent mIntent = new Intent(this, Stopwatch.class);
        if (getIntent().getExtras() != null) {
            mIntent.putExtra("outState", getIntent().getBundleExtra("outState"));
        }
        mIntent.putExtra("settings", true);
        startActivity(mIntent);
        finish();
    }
}
