/*
 * Draws an animated ripple for a host view inside a set rectangle, driven by redraw requests
 * rather than a timer. startRipple and stopRipple toggle the active flag and record start and stop
 * times. On each pass, draw uses those times to paint a background tint and up to three
 * overlapping expanding rings on a repeating 2000 ms cycle, and it posts another invalidation
 * while work remains. For one second after stopRipple, drawing goes into a layer whose width
 * depends on the elapsed stop time. When idle, setProgress instead drives a static center circle.
 */
package cz.welnorex.jizdnirady.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;

/**
 * Class which manages drawing of ripple effect on the internal canvas
 */
public final class RippleEffect {

    public final Paint paint = new Paint();
    /**
     * Reused across frames; it holds the layer rectangle during the second after stopRipple.
     */
    public final RectF layerBounds = new RectF();
    public Rect bounds = new Rect();
    public View view;
    /**
     * True between startRipple and stopRipple; both methods check it, so repeated calls don't
     * reset the recorded times.
     */
    public boolean active;
    /**
     * Center-circle radius as a fraction of half the bounds width; startRipple and stopRipple
     * reset it to 0.
     */
    public float progress;
    /**
     * Animation-clock time when the ripple started, or 0 after setProgress.
     */
    public long startTime;
    /**
     * Animation-clock time of stopRipple; it stays nonzero during the following second, and draw
     * clears it to 0 once that second has passed.
     */
    public long stopTime;
    /** Interpolator to expand the radius of the ripple from 0% to 100%.  */
    public static final Interpolator interpolator = InterpolatorFactory.create();

    /**
     * ARGB colors; the defaults are black at about 70%, 50%, 30% and 10% alpha.
     */
    public int colorStart, colorMid, colorEnd, colorFade;


    public RippleEffect(View view) {
        this.view = view;
        colorStart = 0xB3000000;
        colorMid = 0x80000000;
        colorEnd = 0x4D000000;
        colorFade = 0x1A000000;
    }


    /**
     * Draws the ripple clipped to the bounds.
     * @param canvas canvas to draw on
     */
    public void draw(Canvas canvas) {


        final int w = bounds.width();
        final int h = bounds.height();

        // x is measured from bounds.left because the canvas is translated by bounds.left below; y
        // stays absolute because there is no vertical translation. x is also the full ring radius.
        final int x = w / 2;
        final int y = bounds.top + h / 2;

        /*Total value of color transitions of a fulfilled ripple */
        float totalTransitionsRipplePart = 100.00f;

        /*Total time in milliseconds for the whole ripple animation (growing and fading)*/
        int totalRippleTimeInMilis = 2000;//2sec

        // Saved so every exit path can undo the clip and translation.
        int saveCount = canvas.save();
        canvas.clipRect(bounds);
        canvas.translate(bounds.left, 0);

        if (active || stopTime > 0) {
            long now = AnimationUtils.currentAnimationTimeMillis();
            // Position inside the current 2000 ms cycle; for example, 2500 ms after start gives
            // 500.
            long timeSinceAnimationStarted = (now - startTime) % totalRippleTimeInMilis;
            // Number of completed cycles; 2500 ms after start gives 1.
            long numberOfAnimationsTriggered = (now - startTime)/totalRippleTimeInMilis;

            // Maps the cycle position to 0..100 by dividing the elapsed ms by 20; 500 ms gives 25.
            float contentBuildUpPercentage = (float) timeSinceAnimationStarted / (totalRippleTimeInMilis / totalTransitionsRipplePart);

            boolean restoreToCount = false;
            if (!active) {
                long timeSinceRippleFaded =  (now - stopTime);
                // After 1000 ms the stop phase ends: clearing stopTime makes later draws skip this
                // branch, and nothing is drawn on this pass.
                if(timeSinceRippleFaded >=1000) {
                    stopTime = 0;
                    canvas.restoreToCount(saveCount);
                    return;
                }

                // Maps the elapsed stop time to 0..1; for example, 400 ms gives 400 / 10 / 100 =
                // 0.4.
                float fadePercentage = (float) ((now - stopTime) % 1000) / 10 / totalTransitionsRipplePart;
                // Layer half-width is x scaled by the interpolated stop fraction.
                float maxRadius = x * interpolator.getInterpolation(fadePercentage);
                layerBounds.set(x - maxRadius, bounds.top, x + maxRadius, bounds.bottom);
                // The layer is saved with alpha 0 and is popped when the canvas is restored to
                // saveCount, either in the progress block or at the end.
                canvas.saveLayerAlpha(layerBounds, 0, Canvas.ALL_SAVE_FLAG);
                restoreToCount = true;
            }

            // Through the whole first cycle the background is colorStart; later cycles step
            // through the fade, start, mid and end colors, one per quarter.
            if (numberOfAnimationsTriggered == 0) {
                canvas.drawColor(colorStart);
            } else {
                // Draw the ripple color at the current time
                if (contentBuildUpPercentage >= 0 && contentBuildUpPercentage < 25)
                    canvas.drawColor(colorFade);
                else if (contentBuildUpPercentage >= 25 && contentBuildUpPercentage <50)
                    canvas.drawColor(colorStart);
                else if (contentBuildUpPercentage >= 50 && contentBuildUpPercentage <75)
                    canvas.drawColor(colorMid);
                else
                    canvas.drawColor(colorEnd);
            }

            // Draw the 5 circles
            if (contentBuildUpPercentage >= 0 && contentBuildUpPercentage <= 25)
                drawRing(canvas, x, y, colorStart, (contentBuildUpPercentage + 25) * 2 / totalTransitionsRipplePart);
            // The ring windows overlap, so at most three rings are drawn at once; at 40, the mid
            // ring uses 0.8 and the end ring uses 0.3 before interpolation.
            if (contentBuildUpPercentage >= 0 && contentBuildUpPercentage <= 50)
                drawRing(canvas, x, y, colorMid, contentBuildUpPercentage * 2 / totalTransitionsRipplePart);
            if (contentBuildUpPercentage >= 25 && contentBuildUpPercentage <= 75)
                drawRing(canvas, x, y, colorEnd, (contentBuildUpPercentage - 25) * 2 / totalTransitionsRipplePart);
            if (contentBuildUpPercentage >= 50 && contentBuildUpPercentage <= 100)
                drawRing(canvas, x, y, colorFade, (contentBuildUpPercentage - 50) * 2 / totalTransitionsRipplePart);
            if (contentBuildUpPercentage >= 75 && contentBuildUpPercentage <= 100)
                drawRing(canvas, x, y, colorStart, (contentBuildUpPercentage - 75) * 2 / totalTransitionsRipplePart);

            // Reached only in the stop phase with a progress set. Restoring pops the layer and the
            // first save, then the same clip and translation are applied again so the center
            // circle is drawn outside the layer.
            if(progress > 0 && restoreToCount) {
                canvas.restoreToCount(saveCount);
                saveCount = canvas.save();
                canvas.clipRect(bounds);
                canvas.translate(bounds.left, 0);
                drawCenterCircle(canvas, x, y);
            }

            // Schedules the next frame; without it the animation would not advance.
            ViewCompat.postInvalidateOnAnimation(view);
        } else if (progress > 0 && progress <= 1) {
            drawCenterCircle(canvas, x, y);
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * Draws a filled circle of radius x centered at (x, y), scaled around its center by the
     * interpolated percentage, so the drawn radius is x times that value.
     */
    public final void drawRing(Canvas canvas, float x, float y, int color, float percentage) {
        paint.setColor(color);
        canvas.save();
        canvas.translate(x, y);
        float radiusScale = interpolator.getInterpolation(percentage);
        canvas.scale(radiusScale, radiusScale);
        canvas.drawCircle(0, 0, x, paint);
        canvas.restore();
    }

    /**
     * Radius is progress times half the bounds width; progress 0.5 on 200 px wide bounds gives 50
     * px.
     */
    public final void drawCenterCircle(Canvas canvas, int x, int y) {
        paint.setColor(colorStart);
        canvas.drawCircle(x, y, x * progress, paint);
    }

    /**
     * Sets draw bounds on page view
     * @param l - start X axis coordinate
     * @param t - start Y axis coordinate
     * @param r - end X axis coordinate
     * @param b - end Y axis coordinate
     */
    public void setBounds(int l, int t, int r, int b) {
        bounds.left = l;
        bounds.top = t;
        bounds.right = r;
        bounds.bottom = b;
    }

    /**
     * Sets the ripple colors
     */
    public void setColors(int colorStart, int colorMid, int colorEnd,
                          int colorFade) {
        this.colorStart = colorStart;
        this.colorMid = colorMid;
        this.colorEnd = colorEnd;
        this.colorFade = colorFade;
    }

    /**
     * Sets the ripple progress in percentage (0.0 - 1.0)
     * @param progress the progress percentage (0.0 - 1.0)
     */
    public void setProgress(float progress) {
        this.progress = progress;
        // Zeroing startTime makes the elapsed time of a running ripple count from the clock
        // origin, so its cycle count is no longer 0.
        startTime = 0;
        ViewCompat.postInvalidateOnAnimation(view);
    }

    /**
     * Starts the animation of the ripple
     */
    public void startRipple() {
        if (!active) {
            this.progress = 0;
            startTime = AnimationUtils.currentAnimationTimeMillis();
            active = true;
            // postInvalidate may be called off the UI thread; draw then requests the following
            // frames itself.
            view.postInvalidate();
        }
    }

    /**
     * Stops the ripple animation
     */
    public void stopRipple() {
        if (active) {
            this.progress = 0;
            stopTime = AnimationUtils.currentAnimationTimeMillis();
            active = false;
            view.postInvalidate();
        }
    }

}
