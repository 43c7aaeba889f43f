/*
 * Draws a diagonal ribbon across one top corner of a square view, with a rotated, single-line
 * label on it. The gravity and the layout direction together choose the corner through isMirrored.
 * updateLayout rotates and shifts the label to match, and it runs when the size, the layout
 * direction or the gravity changes. Colours arrive as resource ids and are resolved with
 * ContextCompat.getColor.
 */
package app.eldavo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

public final class EldaVoView extends FrameLayout {
    public BannerGravity gravity;

    public Paint trianglePaint;

    public TextView label;

    public float cornerSize;

    public EldaVoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * cornerSize is the band's width along each edge. Padding is one sixth of it, so a cornerSize
     * of 24px gives padding of 4. Clipping is turned off so the rotated, shifted label can draw
     * past its slot.
     */
    public final void initView(Context context) {
        cornerSize = context.getResources()
                .getDimension(EldaVoResources.debug_banner_default_height);
        setClipChildren(false);
        setClipToPadding(false);
        int padding = Math.max(0, (int) (cornerSize / 6.0f));
        setPadding(padding, padding, padding, padding);

        trianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trianglePaint.setColor(Color.RED);

        gravity = BannerGravity.START;

        label = new TextView(getContext());
        label.setTextColor(Color.BLACK);
        label.setIncludeFontPadding(false);
        label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        label.setTextSize(12);
        label.setSingleLine();
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Setting a background, even a transparent one, makes this ViewGroup run onDraw; without
        // it the band would not be painted.
        setBackgroundColor(Color.TRANSPARENT);
        setClickable(false);
        // An elevation of 30 makes it draw above sibling views in the decor view that have lower
        // elevation.
        ViewCompat.setElevation(this, 30f);
    }
    /**
     * START in LTR is not mirrored, START in RTL is mirrored, END in LTR is mirrored, and END in
     * RTL is not mirrored. When mirrored, the band runs from the top-left to the bottom-right.
     */
    public final boolean isMirrored() {
        boolean langIsRtl = isLayoutRtl();
        boolean mirrored;
        if (gravity == BannerGravity.END) {
            mirrored = !langIsRtl;
        } else {
            mirrored = langIsRtl;
        }
        return mirrored;
    }


    public final boolean isLayoutRtl() {
        return ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /**
     * color is a colour resource id, not an ARGB value.
     */
    public void setBannerColor(int color) {
        trianglePaint.setColor(ContextCompat.getColor(getContext(), color));
    }

    public final void updateLayout() {
        // Example: a cornerSize of 24 shifts the label 6px up and 6px sideways, toward the right
        // when mirrored and toward the left otherwise. The ±45° rotation lines the text up with
        // the band drawn in onDraw.
        float translation = cornerSize / 4;
        if (isMirrored()) {
            setRotation(0f);
            setTranslationX(0f);
            setTranslationY(0f);
            label.setRotation(45f);
            label.setTranslationX(translation);
            label.setTranslationY(-translation);
        } else {
            setRotation(0f);
            setTranslationX(0f);
            setTranslationY(0f);
            label.setRotation(-45f);
            label.setTranslationX(-translation);
            label.setTranslationY(-translation);
        }
        invalidate();
    }

    public void setBannerText(String text, int textColor) {
        label.setText(text);
        label.setTextColor(ContextCompat.getColor(getContext(), textColor));
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas != null) {
            // Mirrored path: (0,0), (c,0), (w,h−c), (w,h). Otherwise: (w−c,0), (w,0), (0,h),
            // (0,h−c). Each is a band of edge width c cutting off one top corner.
            Path path = new Path();
            if (isMirrored()) {
                path.moveTo(0f, 0f);
                path.lineTo(cornerSize, 0f);
                path.lineTo(getWidth(), getHeight() - cornerSize);
                path.lineTo(getWidth(), getHeight());
            } else {
                path.moveTo(getWidth() - cornerSize, 0f);
                path.lineTo(getWidth(), 0f);
                path.lineTo(0f, getHeight());
                path.lineTo(0f, getHeight() - cornerSize);
            }
            path.close();
            canvas.drawPath(path, trianglePaint);
        }
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        // The same gravity gives the opposite corner when the direction flips, so the label must
        // be laid out again.
        updateLayout();
        invalidate();
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLayout();
    }

    public void setBannerGravity(BannerGravity gravity) {
        this.gravity = gravity;
        updateLayout();
    }
}
