/*
 * Draws a host view's content, then an optional scrim rectangle over the whole view, then an
 * optional overlay drawable centred on the reveal centre, and keeps the RevealInfo for the reveal
 * circle. The host must be a View that implements RevealHost, and draw calls back into its
 * drawContent for the content. setRevealInfo stores a private copy and sets the radius to
 * Float.MAX_VALUE when it reaches the farthest-corner distance. getRevealInfo returns a fresh copy
 * and puts a computed corner distance in its radius when that copy reports isInvalid. Every setter
 * invalidates the host so the change shows on the next frame.
 */
package app.circularreveal;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import app.circularreveal.CircularRevealWidget.RevealInfo;
import geometry.GeometryUtils;

public class CircularRevealHelper {

    public final View revealHost;
    public final RevealHost host;
    public final Path clipPath;
    public final Paint bitmapPaint;
    public final Paint scrimPaint;

    public RevealInfo revealInfo;
    public Drawable overlayDrawable;

    /**
     * When true, this hides both the scrim and the overlay; the content is still drawn.
     */
    public boolean skipDrawing;

    /**
     * The argument is cast to View, so it must be both a View and a RevealHost.
     * setWillNotDraw(false) makes the view run its drawing even as a ViewGroup without a
     * background.
     */
    public CircularRevealHelper(RevealHost view) {
        this.host = view;
        this.revealHost = (View) view;
        this.revealHost.setWillNotDraw(false);
        this.clipPath = new Path();
        this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        this.scrimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A transparent scrim keeps shouldDrawScrim false until a colour with non-zero alpha is
        // set.
        this.scrimPaint.setColor(Color.TRANSPARENT);
    }

    public void onRevealStart() {

    }


    public void onRevealEnd() {

    }

    /**
     * Order matters: content first, then the scrim over it, then the overlay last so it stays
     * above the scrim.
     */
    public void draw(Canvas canvas) {
        if (isRevealing()) {
            host.drawContent(canvas);
            if (shouldDrawScrim()) {
                canvas.drawRect(0, 0, revealHost.getWidth(), revealHost.getHeight(), scrimPaint);
            }
        } else {
            host.drawContent(canvas);

            if (shouldDrawScrim()) {
                canvas.drawRect(0, 0, revealHost.getWidth(), revealHost.getHeight(), scrimPaint);
            }
        }

        drawOverlay(canvas);
    }

    public final void drawOverlay(Canvas canvas) {
        if (shouldDrawOverlay()) {
            Rect bounds = overlayDrawable.getBounds();
            // Example: overlay bounds 40x20 and a reveal centre of (100,50) give a translation of
            // (80,40), which centres bounds that start at the origin on the reveal centre. The
            // float division keeps the half-pixel for odd sizes.
            float translateX = revealInfo.centerX - bounds.width() / 2.0f;
            float translateY = revealInfo.centerY - bounds.height() / 2.0f;

            canvas.translate(translateX, translateY);
            overlayDrawable.draw(canvas);
            // Undoes the translation so any later drawing on this canvas is not shifted.
            canvas.translate(-translateX, -translateY);
        }
    }

    public Drawable getOverlayDrawable() {
        return overlayDrawable;
    }

    public int getScrimColor() {
        return scrimPaint.getColor();
    }


    /**
     * Passes the reveal centre and the host's bounds, from (0,0) to its current width and height,
     * to GeometryUtils. The result depends on the view's size at the time of the call, and both
     * sizes are zero before layout.
     */
    public final float calculateMaxRadius(RevealInfo revealInfo) {
        return GeometryUtils.maxCornerDistance(
                revealInfo.centerX, revealInfo.centerY, 0, 0, revealHost.getWidth(), revealHost.getHeight());
    }

    @Nullable
    public RevealInfo getRevealInfo() {
        if (revealInfo == null) {
            return null;
        }

        // Returns a copy, so a caller that edits the result does not change the helper's stored
        // state.
        RevealInfo revealInfo = new RevealInfo(this.revealInfo);

        if (revealInfo.isInvalid()) {
            revealInfo.radius = calculateMaxRadius(revealInfo);
        }
        return revealInfo;
    }

    public final void invalidateView() {
        revealHost.invalidate();
    }


    public boolean isOpaque() {
        return host.isContentOpaque() && !isRevealing();
    }


    public void setOverlayDrawable(Drawable overlayDrawable) {
        this.overlayDrawable = overlayDrawable;
        revealHost.invalidate();
    }

    public void setScrimColor(@ColorInt int color) {
        scrimPaint.setColor(color);
        revealHost.invalidate();
    }


    /**
     * A null argument clears the stored info. Otherwise the values are copied into a private
     * instance, so the caller's object stays separate from the helper's state.
     */
    public void setRevealInfo(RevealInfo newRevealInfo) {
        if (newRevealInfo == null) {
            revealInfo = null;
        } else {
            if (revealInfo == null) {
                revealInfo = new RevealInfo(newRevealInfo);
            } else {
                revealInfo.set(newRevealInfo);
            }

            // When GeometryUtils.canReach reports that the requested radius reaches the
            // farthest-corner distance within a tolerance of 0.0001, the stored radius becomes
            // Float.MAX_VALUE.
            if (GeometryUtils.canReach(newRevealInfo.radius, calculateMaxRadius(newRevealInfo), 0.0001f)) {
                revealInfo.radius = Float.MAX_VALUE;
            }
        }
        invalidateView();
    }

    public final boolean isRevealing() {
        // Counts as not revealing when there is no info or the info reports isInvalid; isOpaque
        // then depends only on the content.
        return !(revealInfo == null || revealInfo.isInvalid());
    }

    public final boolean shouldDrawOverlay() {
        // Also needs revealInfo, because drawOverlay centres the drawable on its centre.
        return !skipDrawing && overlayDrawable != null && revealInfo != null;
    }


    public final boolean shouldDrawScrim() {
        // Only the alpha is checked, so any fully transparent colour skips the drawRect whatever
        // its RGB values.
        return !skipDrawing && Color.alpha(scrimPaint.getColor()) != 0;
    }

    /**
     * Callbacks the helper uses to reach the host's own drawing and opacity. An implementation
     * must not route back into a draw or isOpaque that delegates to this helper, or the calls
     * would loop.
     */
    public interface RevealHost {
        /**
         * Draws the content of our View without the reveal applied.
         */
        void drawContent(@androidx.annotation.NonNull Canvas canvas);

        /**
         * Whether the content of our View is fully opaque.
         */
        boolean isContentOpaque();
    }
}
