/*
 * Draws one edge shadow and one corner shadow with ShadowRenderer into a 100 by 100 bitmap.
 * Robolectric's native graphics mode is used so the pixels can be read back, and the test checks
 * both the drawn alpha and how each call moves its rectangle.
 */
package shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShadowRendererTest {

    @Test
    public void drawsEdgeAndCornerOntoBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        ShadowRenderer renderer = new ShadowRenderer(Color.BLACK);

        RectF edge = new RectF(0, 20, 100, 30);
        renderer.drawEdge(canvas, new Matrix(), edge, 10);
        // drawEdge grows the rectangle upward by the size 10, so top 20 becomes 10. Pixel (50,
        // 28), inside the band, gets alpha, while (50, 35), below it, stays clear.
        assertEquals(10, edge.top, 0f);
        assertTrue(Color.alpha(bitmap.getPixel(50, 28)) > 0);
        assertEquals(0, Color.alpha(bitmap.getPixel(50, 35)));

        RectF corner = new RectF(60, 60, 80, 80);
        renderer.drawCorner(canvas, new Matrix(), corner, 10, 0, 90);
        // drawCorner widens the rectangle by the radius 10, so left 60 becomes 50. Pixel (82, 75),
        // just outside the old rectangle, is shaded, while (60, 60) stays transparent.
        assertEquals(50, corner.left, 0f);
        assertTrue(Color.alpha(bitmap.getPixel(82, 75)) > 0);
        assertEquals(0, Color.alpha(bitmap.getPixel(60, 60)));
    }
}
