package shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import androidx.core.graphics.ColorUtils;

/**
 * {@link ShadowRenderer} draws corner and edge shadows using radial and linear gradients.
 */
public class ShadowRenderer {

  /**
   * These arrays are static, so all instances share them and each draw call overwrites them. Fill
   * them right before building a gradient.
   */
  public static final int[] threeStopColors = new int[3];
  public static final float[] threeStopPositions = new float[] {0f, .5f, 1f};

  public static final int[] fourStopColors = new int[4];

  /**
   * Entries 1 and 2 are rewritten on every drawCorner call.
   */
  public static final float[] fourStopPositions = new float[] {0f, 0f, .5f, 1f};

  /** Color used for the most opaque border of the shadow. */
  public int startColor;

  /** Color used for the adjacent part of the shadow border. */
  public int midColor;

  /** Color used for the fully transparent border of the shadow. */
  public int endColor;

  /** Path of the corner arc that is clipped out when drawing corner shadows. */
  public final Path arcPath = new Path();

  /** Transparent paint used to draw the arc path. */
  public final Paint arcPaint = new Paint();

  /** Paint with the shadow start color, exposed through {@link #getColorPaint()}. */
  public final Paint colorPaint = new Paint();

  /** Reusable Paint to draw RadialGradients. */
  public final Paint radialPaint;

  /** Reusable Paint to draw linearGradients. */
  public final Paint linearPaint;

  /**
   * Constructs a ShadowRenderer with opaque black as the shadow color.
   */
  public ShadowRenderer() {
    this(Color.BLACK);
  }

  /**
   * Constructs a ShadowRenderer.
   *
   * @param color an int representing the shadow color from which the start, mid and end shadow
   *              colors will be calculated
   */
  public ShadowRenderer(int color) {
    setBaseColor(color);
    arcPaint.setColor(Color.TRANSPARENT);

    radialPaint = new Paint(Paint.DITHER_FLAG);
    radialPaint.setStyle(Paint.Style.FILL);

    // Copies radialPaint's dither flag and fill style, so this line must come after setStyle.
    linearPaint = new Paint(radialPaint);
  }

  public void drawCorner(
      Canvas canvas,
      Matrix transform,
      RectF rect,
      int size,
      float angleStart,
      float angleSweep) {
    // A negative sweep selects the dual mode. Its colors run the other way, and the rect is
    // neither inset nor clipped.
    boolean drawsDual = angleSweep < 0;

    final Path arcPath = this.arcPath;
    if (drawsDual) {
      fourStopColors[0] = 0;
      fourStopColors[1] = endColor;
      fourStopColors[2] = midColor;
      fourStopColors[3] = startColor;
    } else {
      // The arc is built from the rect before it grows, so the later clip keeps the shadow out of
      // the inner corner.
      arcPath.rewind();
      arcPath.moveTo(rect.centerX(), rect.centerY());
      arcPath.arcTo(rect, angleStart, angleSweep);
      arcPath.close();

      float inset = -size;
      // This changes the caller's rect, which grows by size on every side.
      rect.inset(inset, inset);

      fourStopColors[0] = 0;
      fourStopColors[1] = startColor;
      fourStopColors[2] = midColor;
      fourStopColors[3] = endColor;
    }

    float radius = rect.width() / 2f;
    // Keeps a zero-width rect from producing a non-finite stop below.
    if (radius <= 0) {
      return;
    }

    // Example: size 10 and a width of 40 after the inset give radius 20, stop 0.5 and mid stop
    // 0.75.
    float stop0 = 1f - ((float) size / radius);
    // Controls where the fill begins, which allows variable shadow sizes.
    fourStopPositions[1] = stop0;
    // Distributes the mid points evenly between stop1 and stop3.
    fourStopPositions[2] = stop0 + (1f - stop0) / 2f;

    // Reuses radialPaint to save allocations.
    RadialGradient radialGradient =
        new RadialGradient(
            rect.centerX(),
            rect.centerY(),
            radius,
            fourStopColors,
            fourStopPositions,
            Shader.TileMode.CLAMP);
    radialPaint.setShader(radialGradient);

    canvas.save();

    canvas.concat(transform);
    // The gradient radius comes from the width only. This scale stretches it by height/width for
    // non-square rects.
    canvas.scale(1, rect.height() / rect.width());

    if (!drawsDual) {
      canvas.clipPath(arcPath, Region.Op.DIFFERENCE);
      canvas.drawPath(arcPath, arcPaint);
    }
    canvas.drawArc(rect, angleStart, angleSweep, /* useCenter= */ true, radialPaint);

    canvas.restore();
  }

  public void drawEdge(Canvas canvas, Matrix transform, RectF bounds, int size) {
    // Net effect: the top moves up by size and the bottom stays put. For example, top 0, bottom 10
    // and size 4 give -4..10. The caller's bounds are changed.
    bounds.bottom += size;
    bounds.offset(0, -size);

    // The gradient runs from endColor at the top to startColor at the bottom.
    threeStopColors[0] = endColor;
    threeStopColors[1] = midColor;
    threeStopColors[2] = startColor;

    linearPaint.setShader(
            new LinearGradient(
                    bounds.left,
                    bounds.top,
                    bounds.left,
                    bounds.bottom,
                    threeStopColors,
                    threeStopPositions,
                    Shader.TileMode.CLAMP));

    canvas.save();
    canvas.concat(transform);
    canvas.drawRect(bounds, linearPaint);
    canvas.restore();
  }

  public Paint getColorPaint() {
    return colorPaint;
  }

  public void setBaseColor(int color) {
    startColor = ColorUtils.setAlphaComponent(color, 0x44);
    midColor = ColorUtils.setAlphaComponent(color, 0x14);
    endColor = ColorUtils.setAlphaComponent(color, 0x00);
    colorPaint.setColor(startColor);
  }
}
