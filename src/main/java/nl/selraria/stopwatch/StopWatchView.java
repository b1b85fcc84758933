/*
 * The constructor chooses bitmaps and geometry ratios from preferences. onMeasure makes the view a
 * square sized by the shorter side and records half of the longer side as an offset.
 * calculateLayout, run lazily from the first onDraw, turns the ratios into a pixel rectangle, hand
 * positions, pivots and scaled hand bitmaps. onDraw then rotates each hand by the elapsed time.
 * release nulls the bitmaps and clears the running flag, after which onDraw returns before drawing
 * anything.
 */
package nl.selraria.stopwatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import app.overview.TimerState;

/**
 * Analog stopwatch face with a minute hand and a second hand drawn as rotated bitmaps. Time comes
 * from an optional TimerState. While it counts (its paused flag), each draw schedules the next one.
 */
public class StopWatchView extends View {
    public Bitmap faceBitmap;
    public Bitmap secondHandBitmap;
    public Bitmap minuteHandBitmap;

    /**
     * Fractions of the view width for the translation applied to a hand bitmap after rotation. The
     * minute hand always uses them, and the second hand also uses them when there is no
     * counterweight.
     */
    public float minuteCenterRatioX;
    public float minuteCenterRatioY;
    /**
     * The view width divided by secondDivisor gives both hands' bitmap width, and divided by
     * minuteDivisor gives their height. For example, width 900 with face "5" gives 900/23 = 39 px
     * by 900/4.7 = 191 px.
     */
    public float secondDivisor;
    public float minuteDivisor;
    /**
     * When true, the second hand is rescaled with secondDivisorInt and secondScale, pivots at its
     * vertical middle and is placed at the separate second-hand position.
     */
    public boolean hasCounterweight;
    public float secondCenterRatioX;
    public float secondCenterRatioY;
    public int secondDivisorInt;
    public float secondScale;

    /**
     * Copied from the TimerState on each update; running decides whether onDraw schedules another
     * frame.
     */
    public long elapsedMillis;
    public boolean running;
    public TimerState timeSource;

    /**
     * Per-draw working values: elapsed time reduced modulo one hour, and the resulting hand angles
     * in degrees.
     */
    public long hourTime;
    public float secondAngle;
    public float minuteAngle;
    /**
     * Y of the rotation pivot inside the scaled second-hand bitmap. When there is no
     * counterweight, the minute hand uses it too.
     */
    public double secondPivotY;

    public Matrix secondMatrix;
    public Matrix minuteMatrix;
    public Bitmap scaledSecondHand;
    public Bitmap scaledMinuteHand;
    public int scaledSecondWidth;
    public int scaledSecondHeight;
    public Rect dstRect;

    /**
     * Read from layout attributes, both defaulting to true. When one is false, calculateLayout
     * zeroes the offset on that axis.
     */
    public boolean offsetYEnabled;
    public boolean offsetXEnabled;

    public double measuredWidth;
    public Paint paint;

    public double minuteCenterX;
    public double minuteCenterY;
    public Handler handler;
    public String themeKey;
    public ThemeResolver.ThemeSettings themeSettings;

    /**
     * onMeasure sets these to half the longer measured side. calculateLayout then subtracts half
     * the view width again along that axis.
     */
    public float offsetX;
    public float offsetY;

    public SharedPreferences prefs;

    public double secondCenterX;
    public double secondCenterY;

    /**
     * Posted by onDraw. It only invalidates, so the next onDraw reads the time again and decides
     * whether to continue.
     */
    public Runnable redrawTask;

    public StopWatchView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);

        // The two booleans are read by index 0 and 1 of the StopWatchView styleable. recycle in
        // finally releases the TypedArray even if a read throws.
        TypedArray a = ctx.getTheme().obtainStyledAttributes(
                attrs, R.styleable.StopWatchView, 0, 0);
        try {
            offsetXEnabled = a.getBoolean(0, true);
            offsetYEnabled = a.getBoolean(1, true);
        } finally {
            a.recycle();
        }

        // The layout editor preview skips preferences and ThemeResolver and uses fixed resources
        // and ratios. redrawTask is only created outside this branch.
        if (isInEditMode()) {
            faceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.simple);
            secondHandBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.second_handler_metal);
            minuteHandBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.simple_handle);
            minuteCenterRatioX = 0.463F;
            minuteCenterRatioY = 0.005F;
            secondDivisor = 13F;
            minuteDivisor = 1F;
            hasCounterweight = true;
            secondCenterRatioX = 0.478F;
            secondCenterRatioY = 0.226F;
            secondDivisorInt = 23;
            secondScale = 4.7F;
        } else {
            // Key "stopwatch" selects the face. Any value other than "1" to "5" falls through to
            // the last branch, which leaves hasCounterweight false and the counterweight fields at zero.
            prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            themeKey = prefs.getString("stopwatch", "5");
            themeSettings = new ThemeResolver(ctx).getSettings();
            if (themeKey.contentEquals("1")) {
                faceBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.stopwatchbg);
                secondHandBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.pointersec);
                minuteHandBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.minutes_pointer);
                minuteCenterRatioX = 0.476F;
                minuteCenterRatioY = 0.26F;
                secondDivisor = 25F;
                minuteDivisor = 3F;
                hasCounterweight = false;

            } else if (themeKey.contentEquals("2")) {
                faceBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.stopwatch_bg_red);
                secondHandBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.pointersec);
                minuteHandBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.minutes_pointer_light);
                minuteCenterRatioX = 0.476F;
                minuteCenterRatioY = 0.26F;
                secondDivisor = 25F;
                minuteDivisor = 3F;
                hasCounterweight = false;
            } else if (themeKey.contentEquals("3")) {
                faceBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.stopwatch_metal);
                secondHandBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.second_handler_metal);
                minuteHandBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.minute_handler_metal);
                minuteCenterRatioX = 0.473F;
                minuteCenterRatioY = 0.18F;
                secondDivisor = 18F;
                minuteDivisor = 3.64F;
                hasCounterweight = true;
                secondCenterRatioX = 0.445F;
                secondCenterRatioY = 0.142F;
                secondDivisorInt = 9;
                secondScale = 1.4F;
            } else if (themeKey.contentEquals("4")) {
                faceBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.stopwatch_gold);
                secondHandBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.second_handler_metal);
                minuteHandBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.minute_handler_metal);
                minuteCenterRatioX = 0.473F;
                minuteCenterRatioY = 0.18F;
                secondDivisor = 18F;
                minuteDivisor = 3.64F;
                hasCounterweight = true;
                secondCenterRatioX = 0.445F;
                secondCenterRatioY = 0.142F;
                secondDivisorInt = 9;
                secondScale = 1.4F;

            } else if (themeKey.contentEquals("5")) {
                // Face "5" is the only one that depends on dark mode: it swaps the face and
                // second-hand bitmaps, but the geometry stays the same.
                if (themeSettings.isDark) {
                    faceBitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.simple_dark);
                    secondHandBitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.simple_handle_dark);
                } else {
                    faceBitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.simple);
                    secondHandBitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.simple_handle);
                }

                minuteHandBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.minute_handler_metal);
                minuteCenterRatioX = 0.478F;
                minuteCenterRatioY = 0.226F;
                secondDivisor = 23F;
                minuteDivisor = 4.7F;
                hasCounterweight = true;
                secondCenterRatioX = 0.463F;
                secondCenterRatioY = 0.005F;
                secondDivisorInt = 13;
                secondScale = 1.0F;

            } else {
                faceBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.stopwatchbg);
                secondHandBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.pointersec);
                minuteHandBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.minutes_pointer);
                minuteCenterRatioX = 0.476F;
                minuteCenterRatioY = 0.26F;
                secondDivisor = 25F;
                minuteDivisor = 3F;
            }
            updateFromTimer();
            redrawTask = new Runnable() {
                public void run() {
                    invalidate();
                }
            };
        }

    }


    /**
     * Clears running so onDraw posts no further frames, and drops the bitmaps so onDraw returns
     * early from now on.
     */
    public void release() {

        running = false;
        secondHandBitmap = null;
        minuteHandBitmap = null;
        scaledSecondHand = null;
        scaledMinuteHand = null;
        faceBitmap = null;
    }

    /**
     * Only pauses the frame loop. updateFromTimer rewrites running from the timer on every draw,
     * so a later draw with the timer's flag set starts it again.
     */
    public void stop() {
        running = false;
    }

    /**
     * Reads the timer and forces a redraw, whereas update only reads it.
     */
    public void refresh() {
        updateFromTimer();
        invalidate();
    }

    public void update() {
        updateFromTimer();
    }

    /**
     * Without a timer, elapsedMillis and running keep their last values.
     */
    public final void updateFromTimer() {
        if (timeSource != null) {
            elapsedMillis = timeSource.getElapsed();
            running = timeSource.paused;
        }
    }

    /**
     * Derives all pixel geometry from measuredWidth and the offsets. onDraw calls it only while
     * scaledSecondHand is null, which is the first draw, so a later size change keeps the first
     * geometry.
     */
    public final void calculateLayout() {
        measuredWidth = getMeasuredWidth();
        paint = new Paint();

        // When the laid-out view is square, the face needs no shift, so both offsets are cleared.
        if (getHeight() == getWidth()) {
            offsetY = 0F;
            offsetX = 0F;
        }

        if (!offsetYEnabled) {
            offsetY = 0F;
        }

        if (!offsetXEnabled) {
            offsetX = 0F;
        }

        // Shift the face back by half its size along the axis that carries the offset
        double dstL = 0;
        double dstT = 0;
        if ((offsetX == 0F & offsetY != 0F)) {
            dstT = measuredWidth / 2;
        } else {
            if ((offsetX != 0F & offsetY == 0F)) {
                dstL = measuredWidth / 2;
                dstT = 0;

            }
        }

        // Example: onMeasure with 1000x1600 gives measuredWidth 1000, offsetY 800 and offsetX 0.
        // If layout leaves the view non-square, dstT is 500 and the face spans
        // (0,300)-(1000,1300), centred in the 1600 px height.
        dstRect = new Rect((int) (offsetX - dstL),
                (int) (offsetY - dstT),
                (int) (offsetX + measuredWidth - dstL),
                (int) (measuredWidth + offsetY - dstT));

        // The hand positions move by the same offset and shift as the face, so they stay aligned
        // with it.
        minuteCenterY = (measuredWidth * minuteCenterRatioY) + offsetY - dstT;
        minuteCenterX = (measuredWidth * minuteCenterRatioX) + offsetX - dstL;
        scaledSecondWidth = (int) (measuredWidth / secondDivisor);
        scaledSecondHeight = (int) (measuredWidth / minuteDivisor);
        // Second hand
        scaledSecondHand = Bitmap.createScaledBitmap(secondHandBitmap,
                scaledSecondWidth,
                scaledSecondHeight,
                false);

        // Minute hand
        scaledMinuteHand = Bitmap.createScaledBitmap(minuteHandBitmap,
                scaledSecondWidth,
                scaledSecondHeight,
                false);
        // Without a counterweight, the pivot sits one fifteenth of the height above the bottom;
        // for example, a 300 px hand pivots at 300 - 300/15 = 280.
        secondPivotY = scaledSecondHand.getHeight()
                - scaledSecondHand.getHeight() / 15;


        // Counterweight hands are rebuilt at their own size and pivot at the vertical middle. For
        // example, face "3" at width 900 gives 900/9 = 100 px by 900/1.4 = 642 px, with the pivot
        // at 321.
        if (hasCounterweight) {

            scaledSecondHand = Bitmap.createScaledBitmap(secondHandBitmap,
                    (int) measuredWidth / secondDivisorInt,
                    (int) (measuredWidth / secondScale),
                    false);
            secondPivotY = scaledSecondHand.getHeight() / 2;
            secondCenterY = (measuredWidth * secondCenterRatioY) + offsetY - dstT;
            secondCenterX = (measuredWidth * secondCenterRatioX) + offsetX - dstL;

        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateFromTimer();
        // A released view draws nothing and schedules no frame.
        if (secondHandBitmap == null) {
            return;
        }

        if (scaledSecondHand == null) {
            calculateLayout();
        }

        // The hands wrap every hour. At 0.006 degrees per ms the second hand turns 360 degrees per
        // minute, and at 0.0001 the minute hand turns 360 per hour; for example, 90,500 ms gives
        // 543 and 9.05 degrees.
        hourTime = elapsedMillis % 3600000L;
        secondAngle = hourTime * 0.006f;
        minuteAngle = hourTime * 0.0001f;

        if (secondMatrix == null) {
            secondMatrix = new Matrix();
        }

        // Rotates about the hand's horizontal middle at the pivot height, then moves the bitmap to
        // the hand position. setRotate resets the matrix each frame, so transforms do not
        // accumulate.
        secondMatrix.setRotate(secondAngle, scaledSecondHand.getWidth() / 2f, (float) secondPivotY);
        secondMatrix.postTranslate((float) minuteCenterX, (float) minuteCenterY);

        // In counterweight mode the same rotation is instead placed at the separate second-hand
        // position.
        if (!isInEditMode()) {
            if (hasCounterweight) {
                secondMatrix.setRotate(secondAngle, scaledSecondHand.getWidth() / 2f, (float) secondPivotY);
                secondMatrix.postTranslate((float) secondCenterX, (float) secondCenterY);
            }
        }

        if (minuteMatrix == null) {
            minuteMatrix = new Matrix();
        }

        // The default minute rotation uses the second hand's width and pivot, which match because
        // both hands were scaled to the same size. In counterweight mode, the code below replaces
        // it with the minute bitmap's own middle.
        minuteMatrix.setRotate(minuteAngle, scaledSecondHand.getWidth() / 2f, (float) secondPivotY);
        minuteMatrix.postTranslate((float) minuteCenterX, (float) minuteCenterY);
        // The face is drawn first and the minute hand before the second hand, so the second hand
        // ends up on top.
        canvas.drawBitmap(faceBitmap, null, dstRect, paint);
        if (!isInEditMode()) {
            if (hasCounterweight) {
                minuteMatrix.setRotate(minuteAngle,
                        scaledMinuteHand.getWidth() / 2f, scaledMinuteHand.getHeight() / 2);
                minuteMatrix.postTranslate((float) minuteCenterX, (float) minuteCenterY);
                canvas.drawBitmap(scaledMinuteHand, minuteMatrix, paint);
                canvas.drawBitmap(scaledSecondHand, secondMatrix, paint);
            } else {
                canvas.drawBitmap(scaledMinuteHand, minuteMatrix, paint);
                canvas.drawBitmap(scaledSecondHand, secondMatrix, paint);
            }
        } else {
            canvas.drawBitmap(scaledMinuteHand, minuteMatrix, paint);
            canvas.drawBitmap(scaledSecondHand, secondMatrix, paint);
        }

        // The Handler is created on the thread running onDraw, so redrawTask runs on that thread
        // too.
        if (handler == null) {
            handler = new Handler();
        }

        // A 30 ms delay gives about 33 frames per second. When not running, no frame is posted, so
        // the view stays still until something else invalidates it.
        if (running) {
            handler.postDelayed(redrawTask, 30L);
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originalHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (originalWidth < originalHeight) {
            offsetY = (float) originalHeight / 2;
            offsetX = 0F;
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

        } else {
            measuredWidth = MeasureSpec.getSize(heightMeasureSpec);
            offsetX = (float) originalWidth / 2;
            offsetY = 0F;
        }
        int measuredDimension = (int) measuredWidth;
        setMeasuredDimension(measuredDimension, measuredDimension);
    }

    /**
     * Until this is called, elapsedMillis stays 0 and the hands do not move.
     */
    public void setTimer(TimerState timer) {
        timeSource = timer;
    }
}
