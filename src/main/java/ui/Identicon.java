/*
 * Builds a square identicon bitmap from a hexadecimal hash string. createIdenticon reads single
 * hex digits at fixed positions to choose shapes, rotations and a palette slot for each tile
 * group, and it derives a hue from the last seven hex digits. buildCornerShape and buildShape each
 * produce one tile-sized Path, and drawTiled stamps that Path into a 4x4 tile grid with rotations
 * about the grid centre. hslToRgb and hueToChannel turn the hue into packed RGB without alpha, and
 * drawTiled adds the alpha when painting. Shapes marked with an inverse fill type are drawn as a
 * coloured tile with the shape cut out in white.
 */
package ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class Identicon {

    /**
     * The index is wrapped modulo 4, so hex digits 0..15 map onto four shapes; size is one tile's
     * edge, and all coordinates stay within 0..size. The circle has radius size/3 and is centred
     * in the tile.
     */
    public final Path buildCornerShape(int index, float size) {
        float half = size / 2;
        float sixth = size / 3;
        index = index % 4;

        Path path = new Path();

        // corner triangle
        if (index == 0) {
            path.moveTo(0, 0);
            path.lineTo(size, 0);
            path.lineTo(size, size);
            path.lineTo(0, 0);
        }
        // corner triangle bordered
        if (index == 1) {
            path.moveTo(0, 0);
            path.lineTo(size, 0);
            path.lineTo(size, half);
            path.lineTo(0, 0);
        }
        // corner diamond
        if (index == 2) {
            path.moveTo(half, 0);
            path.lineTo(size, half);
            path.lineTo(half, size);
            path.lineTo(0, half);
            path.lineTo(half, 0);
        }
        // circle
        if (index == 3) {
            path.addCircle(half, half, sixth, Path.Direction.CCW);
        }

        return path;
    }

    /**
     * The index is wrapped modulo 14. Shapes 5, 9, 10 and 12 set INVERSE_EVEN_ODD only as a
     * marker: drawTiled reads it, resets the path to EVEN_ODD, and paints a coloured tile with the
     * shape in white.
     */
    public final Path buildShape(int index, float size) {
        float half = size / 2;
        float sixth = size / 3;
        index = index % 14;

        Path path = new Path();

        // extruded square
        if (index == 0) {
            // For size 100 the outline runs (0,0), (100,0), (100,16), (58,100), (0,100), which
            // clips the bottom-right corner diagonally.
            float extrusionSize = size * 0.42f;

            path.moveTo(0, 0);
            path.lineTo(size, 0);
            path.lineTo(size, size - extrusionSize * 2);
            path.lineTo(size - extrusionSize, size);
            path.lineTo(0, size);
            path.lineTo(0, 0);
        }
        // triangle
        if (index == 1) {
            float outerSize = size * 0.5f;
            float triangleLength = size * 0.8f;
            path.moveTo(outerSize, 0);
            path.lineTo(size, 0);
            path.lineTo(size, triangleLength);
            path.lineTo(outerSize, 0);
        }
        // bottom right square
        if (index == 2) {
            path.addRect(sixth, sixth, size, size, Path.Direction.CCW);
        }
        // square
        if (index == 3) {
            float squareSize = size * 0.25f;
            float inner = size - size * 0.1f;
            path.addRect(squareSize, squareSize, inner, inner, Path.Direction.CCW);
        }
        // circle
        if (index == 4) {
            float radiusSize = size * 0.25f;
            float centralSize = size * 0.55f;
            path.addCircle(centralSize, centralSize, radiusSize, Path.Direction.CCW);
        }
        // hollowed triangle
        if (index == 5) {
            path.setFillType(Path.FillType.INVERSE_EVEN_ODD);

            float innerSize = size * 0.1f;
            float width = size - innerSize;
            float height = size - innerSize;
            // Places the apex midway between the left x of 4·innerSize and the right x of size −
            // innerSize; for size 100 the vertices are (40,40), (90,40) and (65,90).
            float center = innerSize * 4 + (size - innerSize * 4 - innerSize) / 2;

            path.moveTo(innerSize * 4, innerSize * 4);
            path.lineTo(width, innerSize * 4);
            path.lineTo(center, height);
            path.lineTo(innerSize * 4, innerSize * 4);
        }
        // chopped square
        if (index == 6) {
            float inner = size * 0.4f;
            float outer = size * 0.7f;
            float outer2 = size * 0.7f;

            path.moveTo(0, 0);
            path.lineTo(size, 0);
            path.lineTo(size, outer);
            path.lineTo(inner, inner);
            path.lineTo(outer2, size);
            path.lineTo(0, size);
            path.lineTo(0, 0);
        }
        // bottom right triangle
        if (index == 7) {
            path.moveTo(size, half);
            path.lineTo(size, size);
            path.lineTo(half, size);
            path.lineTo(size, half);
        }
        // square with cut corner
        if (index == 8) {
            path.moveTo(0, 0);
            path.lineTo(size, 0);
            path.lineTo(size, half);
            path.lineTo(half, size);
            path.lineTo(0, size);
            path.lineTo(0, 0);
        }
        // hollowed square
        if (index == 9) {
            path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
            float inner = size * 0.35f;
            float width = size - size * 0.14f;
            float height = size - size * 0.14f;
            path.addRect(inner, inner, width, height, Path.Direction.CCW);
        }
        // hollowed circle
        if (index == 10) {
            path.setFillType(Path.FillType.INVERSE_EVEN_ODD);

            float innerSize = size * 0.30f;
            float width = size - size * 0.12f;
            // For size 100 the circle is centred at (59,59) with radius 29, so it spans 30..88 on
            // each axis.
            float halfWidth = (width + innerSize) / 2;

            path.addCircle(halfWidth, halfWidth, (width - innerSize) / 2, Path.Direction.CCW);
        }
        // bottom right org triangle
        if (index == 11) {
            path.moveTo(size, half);
            path.lineTo(size, size);
            path.lineTo(half, size);
            path.lineTo(size, half);
        }
        // hollowed diamond
        if (index == 12) {
            path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
            // For size 100 this gives a diamond with tips (64,28), (100,64), (64,100) and (28,64),
            // centred at (64,64).
            float inner = size * 0.36f;
            float width = size - inner;
            float height = size - inner * 2;
            path.moveTo(width, height);
            path.lineTo(size, width);
            path.lineTo(width, size);
            path.lineTo(height, width);
            path.lineTo(width, height);
        }
        // quarter arc
        if (index == 13) {
            float inset = size * 0.4f;
            float expotia = size * 1.6f;
            path.moveTo(size, size);
            // addArc starts its own contour at the arc's start, so the outline is the arc from
            // (0.4·size, size) to (size, 0.4·size) plus a line to the bottom-right corner: a
            // quarter disc of radius 0.6·size.
            path.addArc(new RectF(inset, inset, expotia, expotia), 180, 90);
            path.lineTo(size, size);
        }


        return path;
    }

    /**
     * h must lie in 0..1, so (int)(6h + 0.5) picks one of the seven factors, with h = 1 picking
     * index 6. The factor pulls lightness toward 1. For example, h = 0 and l = 0.6 give a factor
     * of 0.95, and l becomes 1 − 0.95·0.4 = 0.62.
     */
    public final int adjustedColor(double h, double s, double l) {
        double[] colorMap = {0.95, 1.0, 1.0, 1.0, 0.7, 0.8, 0.8};
        double colorLightness = colorMap[(int) (6 * h + 0.5)];

        l = 1 - colorLightness * (1 - l);

        return hslToRgb(h, s, l);
    }

    // Draws the tile repeatedly, rotating it around the centre of the 4x4 grid
    public final void drawTiled(Path path, int quadrant, int rotation, int color, int size, Canvas canvas) {
        Paint paint = new Paint();

        // The fill type is reset on the caller's Path, so a Path passed in twice is drawn inverted
        // only the first time; createIdenticon builds a fresh Path for each call.
        Path.FillType fillType = path.getFillType();
        boolean invert = fillType == Path.FillType.INVERSE_EVEN_ODD;
        path.setFillType(Path.FillType.EVEN_ODD);

        quadrant %= 4;
        rotation %= 4;

        int sizeG = size;

        // Quadrant 0 draws the top-left tile four times, rotated 0, 90, 180 and 270 degrees about
        // the grid centre, which covers the four corners. Quadrants 1 and 2 draw eight edge tiles:
        // four from one offset and, from i = 4, four from the swapped offset. Quadrant 3 draws a
        // single centre tile.
        boolean xMirror = quadrant % 2 != 0;
        boolean yMirror = quadrant > 1;

        Matrix translation = new Matrix();
        Matrix rotationC = new Matrix();
        translation.setTranslate(xMirror ? sizeG : 0, yMirror ? sizeG : 0);
        // The turn about the tile's own centre is skipped for quadrant 3, whose rotation argument
        // instead selects which centre tile is drawn.
        if (!xMirror || !yMirror) {
            rotationC.setRotate(rotation * 90, sizeG / 2f, sizeG / 2f);
        }

        final int ITERATIONS = (xMirror ^ yMirror) ? 8 : xMirror ? 1 : 4;
        for (int i = 0; i < ITERATIONS; i++) {
            if (i == 4) {
                translation.setTranslate(yMirror ? sizeG : 0, xMirror ? sizeG : 0);
            }

            Matrix tileRotation = new Matrix();

            if (xMirror && yMirror) {
                // For quadrant 3 the loop index is replaced by rotation; after the single pass,
                // i++ is at least 1 and the loop ends.
                i = rotation;
            }

            // Turning in 90-degree steps about (2·size, 2·size), the centre of the 4x4 grid,
            // carries one tile position to its three symmetric counterparts; i from 4 to 7 repeats
            // the same angles.
            tileRotation.setRotate(i * 90, sizeG * 2, sizeG * 2);

            Matrix composite = new Matrix();
            composite.set(rotationC);
            // Order matters: the tile is first turned in place, then moved to its grid cell, then
            // rotated about the grid centre.
            composite.postConcat(translation);
            composite.postConcat(tileRotation);
            canvas.setMatrix(composite);

            // hslToRgb results carry no alpha, so full opacity is forced here.
            paint.setColor(color | 0xFF000000);
            if (invert) {
                canvas.drawRect(0, 0, sizeG, sizeG, paint);
                paint.setColor(0xFFFFFFFF);
            }
            canvas.drawPath(path, paint);
        }
    }

    public final int hexDigitAt(String val, int pos) {
        return Integer.parseInt(val.substring(pos, pos + 1), 16);
    }

    /**
     * HSL to RGB conversion with s and l in 0..1, returning 0xRRGGBB without alpha. Zero
     * saturation, or a non-positive q such as at l = 0, yields grey with each channel equal to
     * l·255.
     */
    public final int hslToRgb(double h, double s, double l) {
        double r, g, b;

        double q = (l < 0.5) ? (l * (1 + s)) : (l + s - l * s);
        double p = 2 * l - q;
        if (s == 0 || q <= 0) {
            int gray = (int) (l * 255) & 0xff;
            return gray | (gray << 16 | gray << 8);
        } else {
            r = hueToChannel(p, q, h + 1.0 / 3.0);
            g = hueToChannel(p, q, h);
            b = hueToChannel(p, q, h - 1.0 / 3.0);
        }

        int rr = ((int) (r * 255) & 0xff) << 16;
        int gg = ((int) (g * 255) & 0xff) << 8;
        int bb = (int) (b * 255) & 0xff;

        return rr | gg | bb;
    }

    /**
     * Wraps a hue offset once into 0..1 and maps it to one channel value: it rises from p to q
     * over the first sixth, stays at q up to one half, falls back to p by two thirds, and is p
     * after that. For example, p 0.2, q 0.8 and t 0.1 give 0.2 + 0.6·6·0.1 = 0.56.
     */
    public final double hueToChannel(double p, double q, double t2) {
        double t = t2;

        if (t < 0d) t += 1d;
        if (t > 1d) t -= 1d;
        if (t * 6d < 1d) return p + (q - p) * 6d * t;
        if (t * 2d < 1d) return q;
        if (t * 3d < 2d) return p + (q - p) * 6d * (2d / 3d - t);
        return p;
    }

    public Bitmap createIdenticon(String hash, int size) {
        int[] colors;
        // Integer division means sizes not divisible by 4 leave the rightmost and bottom pixel
        // strips unpainted; for example, size 102 gives tiles of 25 and leaves 2 pixels.
        int gridTile = size / 4;

        colors = new int[5];
        colors[0] = 0x4c4c4c;
        // The last seven hex digits divided by 0xfffffff give a hue in 0..1; the three hue-based
        // palette entries share it and differ in lightness and in whether adjustedColor rescales
        // it.
        colors[1] = adjustedColor(Long.parseLong(hash.substring(hash.length() - 7), 16) / (double) 0xfffffff, 0.5, 0.6);

        colors[2] = 0xe6e6e6;
        colors[3] = adjustedColor(Long.parseLong(hash.substring(hash.length() - 7), 16) / (double) 0xfffffff, 0.5, 0.8);

        colors[4] = hslToRgb(Long.parseLong(hash.substring(hash.length() - 7), 16) / (double) 0xfffffff, 0.5, 0.4);

        // Picks palette slots for the three drawTiled groups from hash digits 8..10, each modulo
        // 5. Once slot 0 or 4 is used, a later 0 or 4 becomes 1, and the same holds for 2 and 3.
        // For example, digits 4, 9, 2 give slots 4, 1, 2.
        List<Integer> idx = new ArrayList<Integer>();
        for (int i = 0; i < 3; i++) {
            int selectedColor = hexDigitAt(hash, 8 + i) % 5;

            if ((selectedColor == 0 || selectedColor == 4) && (idx.contains(0) || idx.contains(4))) { selectedColor = 1; }
            if ((selectedColor == 2 || selectedColor == 3) && (idx.contains(2) || idx.contains(3))) { selectedColor = 1; }

            idx.add(selectedColor);
        }

        // The hash needs at least eleven hex characters, since digits up to position 10 and the
        // last seven are parsed; a non-hex character makes parsing throw NumberFormatException.
        int cornerType = hexDigitAt(hash, 2);
        int sideType = hexDigitAt(hash, 4);
        int centerType = hexDigitAt(hash, 1);

        // Adding 2 before drawTiled's modulo 4 shifts each rotation by a half turn.
        int cornerRot = 2 + hexDigitAt(hash, 3);
        int sideRot = 2 + hexDigitAt(hash, 5);

        // The bitmap starts fully transparent, and only painted tile areas become opaque.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        bitmap.eraseColor(0);

        Canvas c = new Canvas(bitmap);

        // corners
        drawTiled(buildCornerShape(cornerType, gridTile), 1, cornerRot, colors[idx.get(0)], gridTile, c);
        // sides
        drawTiled(buildCornerShape(sideType, gridTile), 0, sideRot, colors[idx.get(1)], gridTile, c);
        // center
        drawTiled(buildShape(centerType, gridTile), 3, 0, colors[idx.get(2)], gridTile, c);
        // Four calls with rotations 0 to 3 fill all four centre tiles, because quadrant 3 draws
        // only the tile its rotation selects.
        drawTiled(buildShape(centerType, gridTile), 3, 1, colors[idx.get(2)], gridTile, c);
        drawTiled(buildShape(centerType, gridTile), 3, 2, colors[idx.get(2)], gridTile, c);
        drawTiled(buildShape(centerType, gridTile), 3, 3, colors[idx.get(2)], gridTile, c);

        return bitmap;
    }

}
