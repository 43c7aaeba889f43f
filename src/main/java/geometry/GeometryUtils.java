/*
 * Static float helpers for array comparison, distances and interpolation; maxCornerDistance feeds
 * four distance results into max4 to find the farthest corner of a rectangle.
 */
package geometry;

public abstract class GeometryUtils {

	public static boolean isUniform(float[] values) {
		// Empty and single-element arrays count as uniform; a NaN element makes the result false,
		// since NaN never equals anything.
		if (values.length <= 1) {
			return true;
		}
		float first = values[0];
		for (int i = 1; i < values.length; i++) {
			if (values[i] != first) return false;
		}
		return true;
	}

	public static float distance(float x1, float y1, float x2, float y2) {
		return (float) Math.hypot(x2 - x1, y2 - y1);
	}

	// Largest distance from (cx, cy) to any corner of the rectangle (x0, y0)-(x1, y1)
	public static float maxCornerDistance(float cx, float cy, float x0, float y0, float x1, float y1) {
		return max4(distance(cx, cy, x0, y0), distance(cx, cy, x1, y0), distance(cx, cy, x1, y1), distance(cx, cy, x0, y1));
	}

	public static boolean canReach(float from, float to, float reach) {
		return from + reach >= to;
	}

	public static float lerp(float a, float b, float t) {
		return a * (1 - t) + b * t;
	}

	/**
	 * Comparisons are strict, so ties fall through to a later argument holding the same value.
	 */
	public static float max4(float a, float b, float c, float d) {
		if (a > b && a > c && a > d) {
			return a;
		}
		if (b > c && b > d) {
			return b;
		}
		if (c > d) {
			return c;
		}
		return d;
	}

}
