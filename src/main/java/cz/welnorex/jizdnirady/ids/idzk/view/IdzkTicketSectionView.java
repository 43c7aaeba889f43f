/*
 * Draws a ticket-style card behind a FrameLayout's children: a body in one colour with separate
 * top and bottom corner radii, optional rows of bumps along the top and bottom edges, and circles
 * centred on the corners, with the children clipped to the rounded body. Every constructor runs
 * readAttributes, which sets the defaults, applies any XML values and copies the colours into the
 * paints. dispatchDraw then paints the body, the waves and the corner circles in that order and
 * draws the children last, so each later shape covers the earlier ones where they overlap. The
 * colour and wave setters invalidate the view; sizes and flags changed through the public fields
 * apply only at the next redraw.
 */
package cz.welnorex.jizdnirady.ids.idzk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cz.welnorex.jizdnirady.R;

import app.util.DimensionUtils;

import registration.IdzkStyleables;

public class IdzkTicketSectionView extends FrameLayout {

    /**
     * The draw code reads colours only from these paints, so a colour written straight into an int
     * field has no effect until the matching setter or readAttributes copies it into its Paint.
     */
    public final Paint sectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint cutoutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint cutoutTopPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint cutoutBottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both paths are reset and rebuilt on every draw instead of being allocated per frame.
     */
    public final Path clipPath = new Path();
    public final Path wavePath = new Path();
    public final RectF bounds = new RectF();

    public int sectionBackgroundColor;
    public int cutoutColor;
    public int cutoutTopColor;
    public int cutoutBottomColor;
    public float cornerRadiusTop;
    public float cornerRadiusBottom;
    public float waveHeight;
    public float waveGap;
    public float cutoutRadius;
    public boolean waveTop = true;
    public boolean waveBottom = true;
    public boolean cutoutTop = true;
    public boolean cutoutBottom = true;
    public boolean topIndented;
    public boolean bottomIndented;
    public boolean topWaveInverted;
    public boolean bottomWaveInverted;

    public IdzkTicketSectionView(final Context context) {
        super(context);
        readAttributes(null);
    }

    public IdzkTicketSectionView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public IdzkTicketSectionView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    public final void readAttributes(@Nullable final AttributeSet attrs) {
        setWillNotDraw(false);
        // Forces a software layer for this view, so the path fills and the canvas clipPath in
        // dispatchDraw are rasterised in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // All three cutout colours start from one background resource and the body from a separate
        // card resource; the size defaults are dp values passed through DimensionUtils.dpToPx.
        int defaultBackground = ContextCompat.getColor(getContext(), R.color.idzk_color_background);
        cutoutColor = defaultBackground;
        cutoutTopColor = defaultBackground;
        cutoutBottomColor = defaultBackground;
        sectionBackgroundColor = ContextCompat.getColor(getContext(), R.color.idzk_card_bg);
        cornerRadiusTop = DimensionUtils.dpToPx(getContext(), 16f);
        cornerRadiusBottom = DimensionUtils.dpToPx(getContext(), 16f);
        waveHeight = DimensionUtils.dpToPx(getContext(), 8f);
        cutoutRadius = DimensionUtils.dpToPx(getContext(), 10f);
        waveGap = DimensionUtils.dpToPx(getContext(), 4f);

        if (attrs != null) {
            // Values are read by position in the IdzkStyleables.IdzkTicketSectionView array, so
            // each index below must stay in step with that array's order; each getter keeps the
            // default set above when its attribute is absent.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, IdzkStyleables.IdzkTicketSectionView);
            sectionBackgroundColor = typedArray.getColor(0, sectionBackgroundColor);
            cutoutColor = typedArray.getColor(3, cutoutColor);
            cutoutTopColor = typedArray.getColor(5, cutoutTopColor);
            cutoutBottomColor = typedArray.getColor(4, cutoutBottomColor);
            cornerRadiusTop = typedArray.getDimension(2, cornerRadiusTop);
            cornerRadiusBottom = typedArray.getDimension(1, cornerRadiusBottom);
            waveHeight = typedArray.getDimension(6, waveHeight);
            cutoutRadius = typedArray.getDimension(9, cutoutRadius);
            waveGap = typedArray.getDimension(7, waveGap);
            waveTop = typedArray.getBoolean(16, true);
            waveBottom = typedArray.getBoolean(11, true);
            topIndented = typedArray.getBoolean(13, false);
            bottomIndented = typedArray.getBoolean(12, false);
            topWaveInverted = typedArray.getBoolean(15, false);
            bottomWaveInverted = typedArray.getBoolean(14, false);
            // The corner-circle flags default to the wave flags read just above, which is why
            // these reads come last: a section with no top wave also gets no top circles unless
            // the attribute sets them. With null attrs all four flags stay true.
            cutoutTop = typedArray.getBoolean(10, waveTop);
            cutoutBottom = typedArray.getBoolean(8, waveBottom);
            typedArray.recycle();
        }

        sectionPaint.setColor(sectionBackgroundColor);
        cutoutPaint.setColor(cutoutColor);
        cutoutTopPaint.setColor(cutoutTopColor);
        cutoutBottomPaint.setColor(cutoutBottomColor);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * While either size is zero, only the children are drawn. Otherwise the rounded body is
     * filled, the enabled waves and the corner circles are painted over its edges, and only then
     * are the children drawn inside the body's outline.
     */
    @Override
    public void dispatchDraw(final Canvas canvas) {
        if (getWidth() == 0 || getHeight() == 0) {
            super.dispatchDraw(canvas);
            return;
        }

        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        // The radii array holds x,y pairs for the top-left, top-right, bottom-right and
        // bottom-left corners, so the first four values round the top and the last four round the
        // bottom.
        clipPath.addRoundRect(bounds, new float[]{
                cornerRadiusTop, cornerRadiusTop,
                cornerRadiusTop, cornerRadiusTop,
                cornerRadiusBottom, cornerRadiusBottom,
                cornerRadiusBottom, cornerRadiusBottom},
                Path.Direction.CW);

        canvas.drawPath(clipPath, sectionPaint);

        if (waveTop) {
            drawWave(canvas, true);
        }
        if (waveBottom) {
            drawWave(canvas, false);
        }
        drawCutouts(canvas);

        // Only the children are clipped; the save and restore keep the clip from affecting
        // anything drawn after this view.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }

    // Draws a row of bumps along the top or bottom edge, between the corner cutouts.
    public final void drawWave(final Canvas canvas, final boolean top) {
        // Example with width 1000 px, radius 30, waveHeight 24 and waveGap 12: waveStep = max(5,
        // 940/48) ≈ 19.58, the local gap is max(4, 24) = 24 and startIndent = (19.58 + 24)/2 ≈
        // 21.79. The 0.62 factor gives a control offset of 14.88; a quadratic curve reaches half
        // its control offset, so each bump is about 7.4 px deep.
        float amplitude = waveHeight * 0.62f;
        float radius = cutoutRadius;
        float waveStep = Math.max(5f, (getWidth() - (radius * 2f)) / 48f);
        float waveGap = Math.max(4f, this.waveGap * 2f);
        float startIndent = waveStep + waveGap;
        startIndent = startIndent / 2f;
        boolean shouldIndent = top ? topIndented : bottomIndented;
        boolean inverted = top ? topWaveInverted : bottomWaveInverted;
        Paint paint = top ? cutoutTopPaint : cutoutBottomPaint;
        float baseline = top ? 0f : getHeight();

        // amplitude becomes the control point's y: for the top edge a positive value pulls the
        // bump into the view and an inverted negative one pushes it above the canvas; the bottom
        // edge measures the same offset from getHeight().
        if (top) {
            amplitude = inverted ? -amplitude : amplitude;
        } else {
            amplitude = inverted ? getHeight() + amplitude : getHeight() - amplitude;
        }

        wavePath.reset();
        if (top) {
            wavePath.moveTo(0f, baseline);
            wavePath.lineTo(radius, baseline);
            // With indenting, the first bump starts half a step-plus-gap past the corner, for
            // example 30 + 21.79 = 51.79, and a straight segment along the edge covers the gap.
            float x = radius + (shouldIndent ? startIndent : 0f);

            if (x > radius) {
                wavePath.lineTo(Math.min(x, getWidth() - radius), baseline);
            }

            // Each pass adds one bump of waveStep and one straight gap, both clamped to width -
            // radius, so the loop always ends and the last bump or gap may be shortened. In the
            // example, x advances about 43.58 per pass from 30, giving 22 bumps before x reaches
            // 970. If the width is no more than twice the radius, no bumps are drawn.
            while (x < getWidth() - radius) {
                float nextX = Math.min(x + waveStep, getWidth() - radius);
                float controlX = x + ((nextX - x) / 2f);
                wavePath.quadTo(controlX, amplitude, nextX, baseline);
                x = Math.min(nextX + waveGap, getWidth() - radius);
                wavePath.lineTo(x, baseline);
            }

            // Running on to the far edge and closing back along the baseline makes each filled
            // area the region between a bump and the edge, painted in that edge's cutout colour.
            wavePath.lineTo(getWidth(), baseline);
            wavePath.close();
        } else {
            // Same steps as the top branch, using the bottom baseline and the amplitude measured
            // from getHeight().
            wavePath.moveTo(0f, baseline);
            wavePath.lineTo(radius, baseline);
            float x = radius + (shouldIndent ? startIndent : 0f);

            if (x > radius) {
                wavePath.lineTo(Math.min(x, getWidth() - radius), baseline);
            }

            while (x < getWidth() - radius) {
                float nextX = Math.min(x + waveStep, getWidth() - radius);
                float controlX = x + ((nextX - x) / 2f);
                wavePath.quadTo(controlX, amplitude, nextX, baseline);
                x = Math.min(nextX + waveGap, getWidth() - radius);
                wavePath.lineTo(x, baseline);
            }

            wavePath.lineTo(getWidth(), baseline);
            wavePath.close();
        }

        canvas.drawPath(wavePath, paint);
    }

    /**
     * Each circle is centred exactly on a corner, so only a quarter of it falls inside the bounds.
     * All four use cutoutPaint, not the per-edge paints the waves use.
     */
    public final void drawCutouts(final Canvas canvas) {
        float radius = cutoutRadius;

        if (cutoutTop) {
            canvas.drawCircle(0f, 0f, radius, cutoutPaint);
            canvas.drawCircle(getWidth(), 0f, radius, cutoutPaint);
        }
        if (cutoutBottom) {
            canvas.drawCircle(0f, getHeight(), radius, cutoutPaint);
            canvas.drawCircle(getWidth(), getHeight(), radius, cutoutPaint);
        }
    }

    public void setSectionBackgroundColor(final int color) {
        sectionBackgroundColor = color;
        sectionPaint.setColor(color);
        invalidate();
    }

    public void setCutoutColor(final int color) {
        cutoutColor = color;
        cutoutPaint.setColor(color);
        invalidate();
    }

    public void setCutoutTopColor(final int color) {
        cutoutTopColor = color;
        cutoutTopPaint.setColor(color);
        invalidate();
    }

    public void setCutoutBottomColor(final int color) {
        cutoutBottomColor = color;
        cutoutBottomPaint.setColor(color);
        invalidate();
    }

    /**
     * Only the wave flag changes; cutoutTop was derived from it once in readAttributes and is not
     * updated here.
     */
    public void setWaveTop(final boolean enabled) {
        waveTop = enabled;
        invalidate();
    }

    public void setWaveBottom(final boolean enabled) {
        waveBottom = enabled;
        invalidate();
    }
}
