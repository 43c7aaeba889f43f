/*
 * Draws a rounded ticket-card background in layers: a filled rounded shape, a left-to-right
 * progress fill, a colored stripe along the left edge, and a border stroke. Colors and sizes are
 * read from theme attributes and dimension resources once, at construction; afterwards only the
 * stripe color and the progress state change. setProgress either applies a new state at once and
 * calls invalidate, or, when progress is enabled before and after and the view is attached, starts
 * a one-second linear animator. onDraw rebuilds its shapes from the current size and fields on
 * every frame.
 */
package cz.welnorex.jizdnirady.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import cz.welnorex.jizdnirady.R;

public class TicketCardBackgroundView extends View {
    public static final int INITIAL_STATE = 0;

    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint stripePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final float cornerRadius;
    public final float stripeWidth;
    public final float borderWidth;

    /**
     * Fraction of the width covered by the progress fill, kept in 0..1 by setProgress and drawn
     * only while progressEnabled is true.
     */
    public float progress = 0f;
    public boolean progressEnabled = false;

    public final Path clipPath = new Path();
    public final RectF cardRect = new RectF();
    /**
     * Animator for the current animated progress change, or null; both setProgress branches and
     * onDetachedFromWindow cancel and clear it before doing anything else.
     */
    public ValueAnimator progressAnimator;

    public TicketCardBackgroundView(Context context) {
        this(context, null);
    }

    public TicketCardBackgroundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TicketCardBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Resolved to pixels once; the border width is also the stroke width, and half of it
        // insets the border in onDraw.
        cornerRadius = getResources().getDimension(R.dimen.ticket_card_corner_radius);
        stripeWidth = getResources().getDimension(R.dimen.ticket_card_stripe_width);
        borderWidth = getResources().getDimension(R.dimen.ticket_card_border_width);

        backgroundPaint.setStyle(Paint.Style.FILL);
        progressPaint.setStyle(Paint.Style.FILL);
        stripePaint.setStyle(Paint.Style.FILL);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        backgroundPaint.setColor(resolveThemeColor(R.attr.ticket_card_background_color));
        progressPaint.setColor(resolveThemeColor(R.attr.ticket_card_progress_color));
        stripePaint.setColor(resolveThemeColor(R.attr.ticket_card_stripe_color));
        // The border starts with the same themed color as the stripe, but setStripeColor later
        // changes only the stripe.
        borderPaint.setColor(resolveThemeColor(R.attr.ticket_card_stripe_color));
    }

    /**
     * If the attribute points at a color resource, resourceId is nonzero and the color is looked
     * up from that resource; otherwise tv.data holds the color value itself. Passing true follows
     * references through to the final value.
     */
    public final int resolveThemeColor(int attr) {
        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(attr, tv, true);
        if (tv.resourceId != 0) {
            return ContextCompat.getColor(getContext(), tv.resourceId);
        }
        return tv.data;
    }

    public void setStripeColor(int color) {
        // Repaints only when the color differs, so calling this on every card update costs nothing
        // when nothing changed.
        if (stripePaint.getColor() != color) {
            stripePaint.setColor(color);
            invalidate();
        }
    }

    public void setProgress(boolean enabled, float progress) {
        setProgress(enabled, progress, false);
    }

    public void setProgress(boolean enabled, float progress, boolean animated) {
        // Clamps to 0..1, e.g. 1.3 becomes 1 and -0.2 becomes 0.
        float value = Math.max(0f, Math.min(1f, progress));

        // Animation needs progress enabled both before and after, so a card whose progress is
        // turning on or off jumps straight to its new state; a detached view also skips the
        // animator.
        if (animated && enabled && progressEnabled && isAttachedToWindow()) {
            float from = this.progress;

            if (progressAnimator != null) {
                progressAnimator.cancel();
                progressAnimator = null;
            }
            // With no distance to animate, only a repaint is needed.
            if (from == value) {
                invalidate();
                return;
            }

            // Starts from the stored progress value and runs for one second at constant speed.
            progressAnimator = ValueAnimator.ofFloat(from, value);
            progressAnimator.setDuration(1000);
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.addUpdateListener(new com.google.android.material.search.AppAnimatorUpdateListener(this, 7));
            progressAnimator.start();
        } else {
            if (progressAnimator != null) {
                progressAnimator.cancel();
                progressAnimator = null;
            }
            // Skips the repaint when neither the enabled flag nor the clamped value changed.
            if (progressEnabled == enabled && this.progress == value) {
                return;
            }
            progressEnabled = enabled;
            this.progress = value;
            invalidate();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Stops any running progress animation so it does not keep running after the view leaves
        // the window.
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float w = getWidth();
        float h = getHeight();
        // Nothing is drawn before layout gives the view a size.
        if (w <= 0 || h <= 0) return;

        // The path is rebuilt on each draw from the current size, so a resize needs no extra
        // handling.
        cardRect.set(0, 0, w, h);
        clipPath.reset();
        clipPath.addRoundRect(cardRect, cornerRadius, cornerRadius, Path.Direction.CW);

        canvas.drawPath(clipPath, backgroundPaint);

        // Clipping to the rounded shape keeps the square-cornered progress and stripe rectangles
        // inside the corners; restoring to the saved count afterwards keeps the border from being
        // clipped.
        int save = canvas.save();
        canvas.clipPath(clipPath);

        if (progressEnabled && progress > 0f) {
            // Fill width grows with progress, e.g. width 300 at progress 0.4 fills from 0 to 120.
            canvas.drawRect(0, 0, w * progress, h, progressPaint);
        }

        canvas.drawRect(0, 0, stripeWidth, h, stripePaint);

        canvas.restoreToCount(save);

        // A stroke is centered on its path, so insetting by half its width keeps it inside the
        // view; e.g. border width 2 gives inset 1, a rect from 1 to width minus 1, and a radius
        // reduced by 1 so the border follows the filled shape's curve.
        float inset = borderWidth / 2f;
        cardRect.set(inset, inset, w - inset, h - inset);
        canvas.drawRoundRect(cardRect, cornerRadius - inset, cornerRadius - inset, borderPaint);
    }
}
