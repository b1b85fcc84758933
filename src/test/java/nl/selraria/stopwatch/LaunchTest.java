/*
 * Launches the Stopwatch activity after registering the host providers. It lays out the window at
 * 1080 by 1920, draws it into a bitmap saved as target/screen.png, and prints every visible
 * non-empty text on it. The test then checks that the application is StopwatchApp and that the
 * container holds a StopwatchFragment.
 */
package nl.selraria.stopwatch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches the launcher activity, writes target/screen.png and prints
 * the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void startsOnTheFirstStopwatch() throws Exception {
        HostProviders.register();
        Stopwatch activity = Robolectric.buildActivity(Stopwatch.class).setup().get();
        // Running the posted main-looper work puts the first fragment in place before the window
        // is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at a fixed phone size, because drawing
        // needs a laid-out view tree.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory the test runs in.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen: " + png.getAbsolutePath());
        System.out.println("Texts: " + texts);

        assertTrue(activity.getApplication() instanceof StopwatchApp);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof StopwatchFragment);
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped together with all its
     * children, so texts on hidden screens are left out.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
