/*
 * Draws one vertical segment of a route line: a line from the top edge to the centre, a line from
 * the bottom edge to the centre, and a marker at the centre. Everything it draws comes from the
 * immutable SegmentStyle held in state. setState replaces that style and asks for a redraw only
 * when the new style differs in some field. onDraw reuses the same paints for every half and sets
 * colour and width just before each half is drawn. It paints the top half, then the bottom half,
 * then the marker, so the marker covers the point where the lines meet.
 */
package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.util.DimensionUtils;

public class PathSegment extends View {

    /**
     * Value object for one segment's look. topType and bottomType: 0 hides that half, 1 draws a 1
     * dp line, any other value a 2 dp line. dashStyle 1 dashes only the bottom half, 2 both
     * halves, 3 only the top half, and any other value leaves both solid. markerShape 0 is a
     * circle, 1 a triangle pointing down, 2 up, 3 right; other values draw no marker.
     */
    public static class SegmentStyle {
        public final int topType;
        public final int bottomType;

        public final int topColor;
        public final int markerColor;
        public final int bottomColor;

        public final int markerShape;
        public final int dashStyle;
        /**
         * Only its parity is used. An even value starts the dash pattern at phase 0, and an odd
         * one shifts it by half a dash-plus-gap period. A negative odd value leaves remainder -1,
         * which is also treated as odd.
         */
        public final int dashPhase;


        public SegmentStyle(int topType, int bottomType, int topColor, int markerColor, int bottomColor, int markerShape, int dashStyle, int dashPhase) {
            this.topType = topType;
            this.bottomType = bottomType;
            this.topColor = topColor;
            this.markerColor = markerColor;
            this.bottomColor = bottomColor;
            this.markerShape = markerShape;
            this.dashStyle = dashStyle;
            this.dashPhase = dashPhase;
        }

        /**
         * Compares every field, which lets setState skip the redraw when an identical style is
         * passed.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SegmentStyle that = (SegmentStyle) o;

            if (topType != that.topType) return false;
            if (bottomType != that.bottomType) return false;
            if (topColor != that.topColor) return false;
            if (markerColor != that.markerColor) return false;
            if (bottomColor != that.bottomColor) return false;
            if (markerShape != that.markerShape) return false;
            if (dashStyle != that.dashStyle) return false;
            return dashPhase == that.dashPhase;

        }

        @Override
        public int hashCode() {
            int result = topType;
            result = 31 * result + bottomType;
            result = 31 * result + topColor;
            result = 31 * result + markerColor;
            result = 31 * result + bottomColor;
            result = 31 * result + markerShape;
            result = 31 * result + dashStyle;
            result = 31 * result + dashPhase;
            return result;
        }
    }

    public final Paint topPaint = new Paint();
    /**
     * Stroke paint used for dashed halves. onDraw gives it a dash effect whenever dashStyle is
     * non-zero, and the effect stays on the paint afterwards. That does not matter, because the
     * paint is only chosen for a half that dashStyle marks as dashed.
     */
    public final Paint bottomPaint;

    public final Paint markerPaint;

    public final Path path;

    public SegmentStyle state;

    /**
     * 3.5 dp in whole pixels, for example 7 px at density 2. The triangle sizes are also derived
     * from it.
     */
    public final int markerRadius;


    public PathSegment(Context context) {
        this(context, null);
    }

    public PathSegment(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PathSegment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        topPaint.setDither(true);
        topPaint.setAntiAlias(true);
        topPaint.setStyle(Paint.Style.STROKE);

        bottomPaint = new Paint();
        bottomPaint.setDither(true);
        bottomPaint.setAntiAlias(true);
        bottomPaint.setStyle(Paint.Style.STROKE);

        markerPaint = new Paint();
        markerPaint.setDither(true);
        markerPaint.setAntiAlias(true);
        markerPaint.setStyle(Paint.Style.FILL);

        path = new Path();

        markerRadius = DimensionUtils.dpToPx(context, 3.5f);

        // Placeholder style until setState is called: both halves solid 2 dp red lines with a red
        // circle.
        this.state = new SegmentStyle(2, 2, Color.RED, Color.RED, Color.RED, 0, 0, 0);
    }

    /**
     * The argument must not be null. equals(null) is false, so null would be stored and later read
     * by onDraw.
     */
    public void setState(SegmentStyle state) {
        if (!this.state.equals(state)) {
            this.state = state;
            this.invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = this.getWidth();
        float height = this.getHeight();

        float cx = width / 2;
        float cy = height / 2;

        // The dash is 3 dp long with a 2 dp gap. At density 2 that is 6 px and 4 px, and an odd
        // dashPhase then gives a phase of (6+4)/2 = 5 px in integer arithmetic.
        if (state.dashStyle != 0) {
            int len = DimensionUtils.dpToPx(getContext(), 3);
            int gap = DimensionUtils.dpToPx(getContext(), 2);
            this.bottomPaint.setPathEffect(new DashPathEffect(new float[]{len, gap}, (state.dashPhase % 2 == 0) ? 0 : (len + gap) / 2));
        }

        // Both stroke paints receive the colour and width, because dashStyle decides which of them
        // draws this half. dashStyle 2 or 3 uses the dashed one.
        if (state.topType != 0) {
            this.topPaint.setColor(state.topColor);
            this.topPaint.setStrokeWidth(DimensionUtils.dpToPx(getContext(), state.topType == 1 ? 1.0f : 2.0f));
            this.bottomPaint.setColor(state.topColor);
            this.bottomPaint.setStrokeWidth(DimensionUtils.dpToPx(getContext(), state.topType == 1 ? 1.0f : 2.0f));
            path.rewind();
            path.moveTo(cx, 0);
            path.lineTo(cx, cy);
            canvas.drawPath(path, state.dashStyle == 2 || state.dashStyle == 3 ? this.bottomPaint : this.topPaint);
        }

        // The paints are set again here because the top half left its own colour and width on
        // them. dashStyle 1 or 2 dashes this half.
        if (state.bottomType != 0) {
            this.topPaint.setColor(state.bottomColor);
            this.topPaint.setStrokeWidth(DimensionUtils.dpToPx(getContext(), state.bottomType == 1 ? 1.0f : 2.0f));
            this.bottomPaint.setColor(state.bottomColor);
            this.bottomPaint.setStrokeWidth(DimensionUtils.dpToPx(getContext(), state.bottomType == 1 ? 1.0f : 2.0f));
            path.rewind();
            path.moveTo(cx, height);
            path.lineTo(cx, cy);
            canvas.drawPath(path, state.dashStyle == 2 || state.dashStyle == 1 ? this.bottomPaint : this.topPaint);
        }

        this.markerPaint.setColor(state.markerColor);
        if (state.markerShape == 0) {
            canvas.drawCircle(cx, cy, markerRadius, this.markerPaint);
        } else if (state.markerShape == 1) {
            //down
            float a = markerRadius * 3;
            // The triangle is equilateral, with side a = 3 * markerRadius and height h = a *
            // sqrt(3) / 2. For a 7 px radius, a = 21, a2 = 10.5 and h ≈ 18.19.
            double h = a * (Math.sqrt(3) / 2);

            float a2 = a / 2;

            // The apex sits a2 below the centre and the base sits h above the apex, so the
            // triangle points down. With cy = 50 the apex is at y 60.5 and the base at (int) 42.31
            // = 42.
            float x1 = cx;
            float y1 = cy + a2;
            float x2 = ((cx + a2));
            float y2 = (int) ((cy + a2) - h);
            float x3 = ((cx - a2));
            float y3 = (int) ((cy + a2) - h);
            float x4 = cx;
            float y4 = cy + a2;

            float[] trianglePoints = {x1, y1, x2, y2, x3, y3, x4, y4};

            // The triangle is filled through drawVertices and then through an equivalent closed
            // path, both using markerPaint.
            canvas.drawVertices(Canvas.VertexMode.TRIANGLES, trianglePoints.length, trianglePoints, 0, null, 0, null, 0, null, 0, 0, this.markerPaint);

            Path triangle = new Path();
            triangle.moveTo(cx, cy + a2);
            triangle.lineTo(((cx + a2)), (int) ((cy + a2) - h));
            triangle.lineTo(((cx - a2)), (int) ((cy + a2) - h));
            triangle.lineTo(cx, cy + a2);
            canvas.drawPath(triangle, markerPaint);
        } else if (state.markerShape == 2) {
            //up
            float a = markerRadius * 3;
            double h = a * (Math.sqrt(3) / 2);

            float a2 = a / 2;

            // Mirror of the down case: the apex is a2 above the centre and the base h below it.
            // With cy = 50 the apex is at 39.5 and the base at (int) 57.69 = 57.
            float x1 = cx;
            float y1 = cy - a2;
            float x2 = ((cx + a2));
            float y2 = (int) ((cy - a2) + h);
            float x3 = ((cx - a2));
            float y3 = (int) ((cy - a2) + h);
            float x4 = cx;
            float y4 = cy - a2;

            float[] trianglePoints = {x1, y1, x2, y2, x3, y3, x4, y4};

            canvas.drawVertices(Canvas.VertexMode.TRIANGLES, trianglePoints.length, trianglePoints, 0, null, 0, null, 0, null, 0, 0, this.markerPaint);

            Path triangle = new Path();
            triangle.moveTo(cx, cy - a2);
            triangle.lineTo(((cx + a2)), (int) ((cy - a2) + h));
            triangle.lineTo(((cx - a2)), (int) ((cy - a2) + h));
            triangle.lineTo(cx, cy - a2);
            canvas.drawPath(triangle, markerPaint);
        } else if (state.markerShape == 3) {
            //right
            float a = markerRadius * 3;
            double h = a * (Math.sqrt(3) / 2);

            float a2 = a / 2;

            // The apex is a2 plus a fixed 2 px to the right of the centre, and the base is h to
            // its left and spans cy ± a2. With cx = 50 the apex is at x 62.5 and the base at (int)
            // 44.31 = 44.
            float x1 = cx + a2 + 2f;
            float y1 = cy;
            float x2 = (int) ((cx + a2 - h) + 2);
            float y2 = cy + a2;
            float x3 = (int) ((cx + a2 - h) + 2);
            float y3 = cy - a2;
            float x4 = cx + a2 + 2f;
            float y4 = cy;

            float[] trianglePoints = {x1, y1, x2, y2, x3, y3, x4, y4};

            canvas.drawVertices(Canvas.VertexMode.TRIANGLES, trianglePoints.length, trianglePoints, 0, null, 0, null, 0, null, 0, 0, this.markerPaint);


            Path triangle = new Path();
            triangle.moveTo(cx + a2 + 2, cy);
            triangle.lineTo((int) ((cx + a2 - h) + 2), cy + a2);
            triangle.lineTo((int) ((cx + a2 - h) + 2), cy - a2);
            triangle.lineTo(cx + a2 + 2, cy);
            canvas.drawPath(triangle, markerPaint);
        }
    }
}
