/*
 * A FrameLayout that hands its drawing, its opacity and its reveal state to a CircularRevealHelper
 * built around itself. It supplies the drawContent and isContentOpaque callbacks the helper uses
 * to reach the plain FrameLayout drawing and opacity. Reveal start and end, the scrim colour, the
 * overlay drawable and the RevealInfo all go straight to the helper, which holds that state and
 * invalidates the view when a setter changes it.
 */
package app.circularreveal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CircularRevealFrameLayout extends FrameLayout implements CircularRevealWidget {

    public final CircularRevealHelper helper;

    public CircularRevealFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public CircularRevealFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        helper = new CircularRevealHelper(this);
    }

    @Override
    public void onRevealStart() {
        helper.onRevealStart();
    }

    @Override
    public void onRevealEnd() {
        helper.onRevealEnd();
    }

    @Override
    public void drawContent(Canvas canvas) {
        // Calls super.draw rather than draw, so the helper drawing the content does not re-enter
        // the overridden draw below and loop.
        super.draw(canvas);
    }

    @Override
    public boolean isContentOpaque() {
        return super.isOpaque();
    }

    @Override
    public void draw(Canvas canvas) {
        // helper is assigned only after super(context, attrs) returns, so any draw made while the
        // superclass constructor runs sees it null and falls back to plain FrameLayout drawing.
        if (helper != null) {
            helper.draw(canvas);
        } else {
            super.draw(canvas);
        }
    }

    @Nullable
    public Drawable getCircularRevealOverlayDrawable() {
        return helper.getOverlayDrawable();
    }


    @Override
    public int getCircularRevealScrimColor() {
        return helper.getScrimColor();
    }


    @Override
    @Nullable
    public RevealInfo getRevealInfo() {
        return helper.getRevealInfo();
    }


    @Override
    public boolean isOpaque() {
        // Same guard as in draw: before the helper exists, opacity comes from FrameLayout alone.
        if (helper != null) {
            return helper.isOpaque();
        } else {
            return super.isOpaque();
        }
    }

    @Override
    public void setCircularRevealOverlayDrawable(@Nullable Drawable drawable) {
        helper.setOverlayDrawable(drawable);
    }

    @Override
    public void setCircularRevealScrimColor(@ColorInt int color) {
        helper.setScrimColor(color);
    }


    @Override
    public void setRevealInfo(@Nullable RevealInfo revealInfo) {
helper.setRevealInfo(revealInfo);

    }
}
