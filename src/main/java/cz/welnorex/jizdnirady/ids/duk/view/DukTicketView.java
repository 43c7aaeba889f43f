/*
 * Draws a ticket-shaped card behind its child views: a filled outline with semicircular notches on
 * both side edges at the vertical centre of an anchor child (or concave bottom corners when
 * orientation is 1), an optional stroke border, an optional tinted area below the notch line and
 * an optional blurred drop shadow. The constructors read colours, sizes and the shadow radius
 * once. onDraw then rebuilds the paths through updatePath, which also re-renders the shadow
 * bitmap, so the shape follows the current size and anchor position on every draw. The anchor
 * child is looked up by id after inflation.
 */
package cz.welnorex.jizdnirady.ids.duk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import app.util.DimensionUtils;

import cz.welnorex.jizdnirady.R;

import registration.IdzkStyleables;

public class DukTicketView extends RelativeLayout {

    public final Paint fillPaint = new Paint();
    public final Paint borderPaint = new Paint();
    public final Paint dividerPaint = new Paint();
    public final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final Path outlinePath = new Path();
    public final Path dividerPath = new Path();

    /**
     * Scratch rectangle shared by leftCircleRect and rightCircleRect; each call overwrites it, so
     * a returned rect must be used before the next call.
     */
    public final RectF tmpRect = new RectF();

    public int fillColor;
    public int borderColor;
    public int borderWidth;
    // -1 means no divider
    public int dividerColor = -1;
    public int cornerRadius;
    public boolean hasBorder;
    public int orientation;

    public int anchorViewId = 0;
    /**
     * Blur radius for ScriptIntrinsicBlur, kept within 0..25 by setShadowBlurRadius; 0 disables
     * the shadow and also removes the shadow insets in updatePath.
     */
    public float shadowRadius = 0F;

    /**
     * Alpha-only blurred copy of the outline, reused by updateShadowBitmap; stays null while
     * shadowRadius is 0.
     */
    public Bitmap shadowBitmap;

    /**
     * Vertical centre of the anchor child in this view's coordinates, recomputed by updatePath;
     * the side notches and the divider line sit at this y.
     */
    public float anchorCenterY;

    public View anchorView = null;

    public DukTicketView(Context context) {
        super(context);
        readAttributes(null);
    }

    public DukTicketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public DukTicketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    /**
     * Sets a blur shadow radius (0 for no shadow)
     *
     * @param blurRadius in pixels
     */
    private void setShadowBlurRadius(float blurRadius) {
        // Scales the pixel radius so that 24dp maps to 25, the blur's upper limit, and caps it
        // there; e.g. where 24dp is 48px, a 24px request gives 24/48*25 = 12.5, while 96px would
        // give 50 and is clamped to 25.
        this.shadowRadius = Math.min(blurRadius / DimensionUtils.dpToPx(getContext(), 24) * 25, 25F);
    }

    public final void updatePath() {
        if (anchorView != null) {
            Rect r = new Rect();
            anchorView.getDrawingRect(r);
            // Converts the anchor's drawing rect into this layout's coordinates so its centre can
            // place the notches; a zero-height anchor falls back to the middle of this view.
            offsetDescendantRectToMyCoords(anchorView, r);
            if (r.height() > 0 && anchorView.getHeight() > 0)
                anchorCenterY = r.exactCenterY();
            else
                anchorCenterY = getHeight() / 2F;
        } else {
            anchorCenterY = getHeight() / 2F;
        }

        // Bounds leave room for the shadow: a full radius left, right and below, half a radius on
        // top, matching the half-radius downward shift of the shadow bitmap in onDraw; e.g. height
        // 200, no padding, radius 10 gives top 5 and bottom 200 - 10 - 5 = 185.
        float startLeft = getPaddingLeft() + shadowRadius;
        float startRight = getWidth() - getPaddingRight() - shadowRadius;
        float startTop = getPaddingTop() + shadowRadius / 2F;
        float startBottom = getHeight() - getPaddingBottom() - shadowRadius - shadowRadius / 2F;
        outlinePath.reset();
        outlinePath.moveTo(startLeft, startTop);
        outlinePath.lineTo(startRight, startTop);
        if (orientation == 1) {
            // Orientation 1 keeps the top straight and cuts concave quarter circles of
            // cornerRadius into both bottom corners; rightCircleRect is called with (bottom,
            // right), so its circle is centred on the bottom-right corner.
            outlinePath.arcTo(rightCircleRect(startBottom, startRight), 270, -90, false);
            outlinePath.lineTo(startRight - cornerRadius, startBottom);
            outlinePath.lineTo(startLeft + cornerRadius, startBottom);
            outlinePath.arcTo(leftCircleRect(startLeft, startBottom), 0, -90, false);
        } else {
            // Default orientation: each side edge gets a semicircular notch centred on the edge at
            // anchorCenterY, swept counter-clockwise so it curves into the ticket.
            float arcRectangleTop = anchorCenterY - cornerRadius;
            float arcRectangleBottom = anchorCenterY + cornerRadius;
            outlinePath.arcTo(startRight - cornerRadius, arcRectangleTop, startRight + cornerRadius, arcRectangleBottom, 270, -180, false);
            outlinePath.lineTo(startRight, startBottom);
            outlinePath.lineTo(startLeft, startBottom);
            outlinePath.arcTo(startLeft - cornerRadius, arcRectangleTop, startLeft + cornerRadius, arcRectangleBottom, 90, -180, false);
        }
        outlinePath.close();

        // The divider path covers the part of the ticket below the notch line, following the notch
        // arcs down to the side edges; since -1 is the colour int of opaque white, a white
        // dividerColor also means no divider.
        if (dividerColor != -1) {
            float arcRectangleTop = anchorCenterY - cornerRadius;
            float arcRectangleBottom = anchorCenterY + cornerRadius;
            dividerPath.reset();
            dividerPath.moveTo(startLeft + cornerRadius, anchorCenterY);
            dividerPath.lineTo(startRight - cornerRadius, anchorCenterY);
            dividerPath.arcTo(startRight - cornerRadius, arcRectangleTop, startRight + cornerRadius, arcRectangleBottom, 180, -90, false);
            dividerPath.lineTo(startRight, startBottom);
            dividerPath.lineTo(startLeft, startBottom);
            dividerPath.arcTo(startLeft - cornerRadius, arcRectangleTop, startLeft + cornerRadius, arcRectangleBottom, 90, -90, false);
            dividerPath.close();
        }
        updateShadowBitmap();
    }

    /**
     * Renders the outline into an alpha-only bitmap and blurs it in place. The bitmap is recreated
     * when the view size changes and is only cleared otherwise. The layout
     * editor preview skips this.
     */
    public final void updateShadowBitmap() {
        if (!isInEditMode()) {
            if (shadowRadius != 0) {
                if (shadowBitmap == null || shadowBitmap.getWidth() != getWidth() || shadowBitmap.getHeight() != getHeight()) {
                    shadowBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ALPHA_8);
                } else {
                    shadowBitmap.eraseColor(0);
                }
                // The outline is painted black at alpha 51 through SRC_IN; with a border it is
                // drawn twice, doubling the coverage for a denser shadow.
                Canvas cacheCanvas = new Canvas(shadowBitmap);
                cacheCanvas.drawPath(outlinePath, shadowPaint);
                if (hasBorder) {
                    cacheCanvas.drawPath(outlinePath, shadowPaint);
                }
                // The ALPHA_8 bitmap matches the single-byte U8 element of the blur; the result is
                // copied back into the same bitmap and every RenderScript object is destroyed
                // before returning.
                RenderScript rs = RenderScript.create(getContext());
                ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8(rs));
                Allocation tmpIn = Allocation.createFromBitmap(rs, shadowBitmap);
                Allocation tmpOut = Allocation.createTyped(rs, tmpIn.getType());
                theIntrinsic.setRadius(shadowRadius);
                theIntrinsic.setInput(tmpIn);
                theIntrinsic.forEach(tmpOut);
                tmpOut.copyTo(shadowBitmap);
                tmpIn.destroy();
                tmpOut.destroy();
                theIntrinsic.destroy();
                rs.destroy();
            }
        }
    }

    public final RectF leftCircleRect(float centerX, float centerY) {
        tmpRect.set(centerX - cornerRadius, centerY - cornerRadius, centerX + cornerRadius, centerY + cornerRadius);
        return tmpRect;
    }

    public final RectF rightCircleRect(float centerX, float centerY) {
        tmpRect.set(centerY - cornerRadius, centerX - cornerRadius, centerY + cornerRadius, centerX + cornerRadius);
        return tmpRect;
    }

    public final void readAttributes(AttributeSet attrs) {
        // A layout skips onDraw unless setWillNotDraw(false) is called; the software layer makes
        // all drawing, including the path clip, render into a software bitmap.
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        if (attrs != null) {
            // indices into IdzkStyleables.DukTicketView
            TypedArray a = getContext().obtainStyledAttributes(attrs, IdzkStyleables.DukTicketView);
            // Index mapping: 1 fill, 2 border colour, 3 border width, 4 divider colour, 6 anchor
            // id, 7 corner radius, 8 border flag, 9 orientation; defaults are white fill, 20dp
            // corners and a 4dp green border.
            fillColor = a.getColor(1, ContextCompat.getColor(getContext(), R.color.white));
            dividerColor = a.getColor(4, -1);
            cornerRadius = a.getDimensionPixelSize(7, DimensionUtils.dpToPx(getContext(), 20));
            hasBorder = a.getBoolean(8, false);
            borderWidth = a.getDimensionPixelSize(3, DimensionUtils.dpToPx(getContext(), 4));
            borderColor = a.getColor(2, ContextCompat.getColor(getContext(), R.color.duk_green));
            orientation = a.getInt(9, 0);
            anchorViewId = a.getResourceId(6, -1);
            float customShadowRadius = 0;
            // attribute 5 takes precedence over attribute 0
            if (a.hasValue(5)) {
                customShadowRadius = a.getDimension(5, 0);
            } else if (a.hasValue(0)) {
                customShadowRadius = a.getDimension(0, 0);
            }
            // A missing or non-positive radius leaves shadowRadius at 0, so no shadow is rendered.
            if (customShadowRadius > 0) {
                setShadowBlurRadius(customShadowRadius);
            }
            a.recycle();
        }
        // Runs with or without attributes: SRC_IN with black keeps only the outline's coverage,
        // and 255/5 gives alpha 51.
        shadowPaint.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN));
        shadowPaint.setAlpha(255 / 5);
        refreshPaints();
    }

    /**
     * Must run after any colour change, as setBackgroundColor does; the divider paint is left
     * untouched while dividerColor is -1.
     */
    public final void refreshPaints() {
        setupFillPaint();
        setupDividerPaint();
        setupBorderPaint();
        invalidate();
    }

    public final void setupFillPaint() {
        fillPaint.setAlpha(0);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public final void setupBorderPaint() {
        borderPaint.setAlpha(0);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public final void setupDividerPaint() {
        if (dividerColor != -1) {
            dividerPaint.setAlpha(0);
            dividerPaint.setAntiAlias(true);
            dividerPaint.setColor(dividerColor);
            dividerPaint.setStyle(Paint.Style.FILL);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        updatePath();

        // Drawn before the fill so the card covers it, shifted down by half the radius to match
        // the outline insets.
        if (shadowRadius > 0 && !isInEditMode()) {
            canvas.drawBitmap(shadowBitmap, 0, shadowRadius / 2F, null);
        }

        canvas.drawPath(outlinePath, fillPaint);
        // Clipping to the outline after filling hides the outer half of the border stroke and
        // keeps the divider fill inside the notches.
        canvas.clipPath(outlinePath);

        if (hasBorder) {
            canvas.drawPath(outlinePath, borderPaint);
        }

        if (dividerColor != -1) {
            canvas.drawPath(dividerPath, dividerPaint);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The anchor must be a descendant, found once after inflation; -1 (no attribute) leaves it
        // null, so the notches stay at mid-height.
        if (anchorViewId != -1)
            anchorView = findViewById(anchorViewId);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Invalidation triggers onDraw, which recomputes the paths and the shadow for the new
        // size.
        if (w != oldw || h != oldh) {
            invalidate();
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Redirected to the ticket fill; the view's own background is not changed.
        this.fillColor = (color);
        refreshPaints();
    }
}
