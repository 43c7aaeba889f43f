/*
 * Draws map marker icons as bitmaps and returns Google Maps MarkerOptions that use them. The
 * constructor loads the pin drawables and paints and turns dp sizes into pixels once. createMarker
 * then composes a bitmap from a marker type and two colours and caches the resulting descriptor
 * under a MapPinKey. setAnchor places the marker so that its coloured circle sits on the map
 * position. The background drawable is reassigned on every createMarker call, and setAnchor reads
 * its size afterwards.
 */
package cz.welnorex.jizdnirady.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.annotation.Keep;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.lib.base.CustomCollections.CacheWeakRef;

import app.util.DimensionUtils;
import app.util.IconCache;

public class MapPinCache {
	public final Context context;
	/**
	 * Keyed by primary colour, secondary colour and type, so each combination is drawn into a
	 * bitmap only once.
	 */
	public final CacheWeakRef<MapPinKey, BitmapDescriptor> descriptorCache = new CacheWeakRef<>();

	/**
	 * Not final: createMarker swaps it between the normal and the default pin background before
	 * each lookup.
	 */
	public Drawable background;
	public final Drawable startPin;
	public final Drawable finishPin;
	public final Drawable transferPin;

	public final Paint fillPaint;
	public final Paint strokePaint;
	/**
	 * Radii in pixels, truncated to int. At density 2.0 they are 14, 7 and 6; at density 1.5 the
	 * 3.5 dp radius becomes 5 instead of 5.25.
	 */
	public final int primaryRadius;
	public final int secondaryRadius;
	public final int dotRadius;
	public final int greenColor;
	public final int redColor;
	public final int greyColor;

	public MapPinCache(AppComponent appComponent) {
		context = appComponent.getContext();

		Resources resources = context.getResources();

		background = IconCache.getTintableDrawable(context, R.drawable.map_pin_bg);
		startPin = IconCache.getTintableDrawable(context, R.drawable.map_pin_start);
		finishPin = IconCache.getTintableDrawable(context, R.drawable.map_pin_finish);
		transferPin = IconCache.getTintableDrawable(context, R.drawable.map_pin_transfer);

		fillPaint = new Paint();
		fillPaint.setColor(0xff000000);
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);

		strokePaint = new Paint();
		strokePaint.setColor(0xff000000);
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(DimensionUtils.dpToPx(context, 2.0f));

		float dp = context.getResources().getDisplayMetrics().density;
		primaryRadius = (int) (7.0f * dp);
		secondaryRadius = (int) (3.5f * dp);
		dotRadius = (int) (3.0f * dp);
		greenColor = resources.getColor(R.color.green_2);
		redColor = resources.getColor(R.color.red_map_pin);
		greyColor = resources.getColor(R.color.material_blue_grey_800);
	}

	public MarkerOptions createMarker(int primaryColor, int secondaryColor, int type, float z) {
		MapPinKey key = new MapPinKey(primaryColor, secondaryColor, type);
		BitmapDescriptor descriptor = descriptorCache.get(key);

		// The all-zero key is the only one that gets the normal background. It is chosen before
		// the cache check because setAnchor needs the background's size even when the descriptor
		// is cached.
		if (primaryColor == 0 && secondaryColor == 0 && type == 0)
			background = IconCache.getTintableDrawable(context, R.drawable.map_pin_bg_normal);
		else
			background = IconCache.getTintableDrawable(context, R.drawable.map_pin_bg);

		if (descriptor == null) {

			int w; // width
			int h; // height
			float cx; // center x
			float cy; // center y

			// Type 0 is a plain round pin, sized by the background and centred. Other types use
			// the start pin's size, with the centre at the middle of a background-sized square
			// placed in the bottom-left corner.
			if (type == 0) {
				w = background.getIntrinsicWidth();
				h = background.getIntrinsicHeight();
				cx = w / 2.0f;
				cy = h / 2.0f;
			} else {
				w = startPin.getIntrinsicWidth();
				h = startPin.getIntrinsicHeight();

				cx = background.getIntrinsicWidth() / 2.0f;
				// Example: with a 20x20 background and a 30x50 start pin, the centre is (10, 40).
				cy = h - background.getIntrinsicHeight() / 2.0f;
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);

			if (type == 0) {
				// Types 4, 5 and 6 leave out the background circle, and types 1, 2 and 3 draw it
				// shifted down to the bottom of the taller bitmap.
				background.draw(canvas);
			} else if (type == 4 || type == 5 || type == 6) {
			    // nekresli podkladove kolecko
                canvas.save();
                canvas.translate(0, startPin.getIntrinsicHeight() - background.getIntrinsicHeight());
                canvas.restore();
            } else {
				canvas.save();
				canvas.translate(0, startPin.getIntrinsicHeight() - background.getIntrinsicHeight());
				background.draw(canvas);
				canvas.restore();
			}

			// A primary colour of 0 or opaque white leaves the fill circle out.
			if (primaryColor != 0 && primaryColor != 0xffffffff) {
				fillPaint.setColor(primaryColor);
				canvas.drawCircle(cx, cy, primaryRadius, fillPaint);
			}

			// The outline is drawn over the fill with the 2 dp stroke, at half the fill's radius.
			if (secondaryColor != 0) {
				strokePaint.setColor(secondaryColor);
				canvas.drawCircle(cx, cy, secondaryRadius, strokePaint);
			}

			if (type != 0) {
				// Types 1 to 3 add a coloured centre dot (green, red or grey) plus the start,
				// finish or transfer pin. Types 4 to 6 draw only the matching pin.
				if (type == 1) {
					fillPaint.setColor(greenColor);
					canvas.drawCircle(cx, cy, dotRadius, fillPaint);
				}

				if (type == 1 || type == 4)
					startPin.draw(canvas);

				if (type == 2) {
					fillPaint.setColor(redColor);
					canvas.drawCircle(cx, cy, dotRadius, fillPaint);
				}

				if (type == 2 || type == 5)
					finishPin.draw(canvas);

				if (type == 3) {
					fillPaint.setColor(greyColor);
					canvas.drawCircle(cx, cy, dotRadius, fillPaint);
				}

				if (type == 3 || type == 6)
					transferPin.draw(canvas);
			}

			// The finished bitmap is wrapped and cached, so later calls with the same key skip all
			// drawing.
			descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
			descriptorCache.put(key, descriptor);
		}

		MarkerOptions options = new MarkerOptions();
		options.icon(descriptor);

		setAnchor(options, type);

		return options;
	}

	/**
	 * The anchor is a fraction of the icon size. In the 20x20 background and 30x50 pin example it
	 * is (10/30, 40/50), which is about (0.33, 0.8), the centre of the circle.
	 */
	public final void setAnchor(MarkerOptions options, int type) {
		if (type == 0) {
			options.anchor(0.5f, 0.5f);
		} else {
			float cx = background.getIntrinsicWidth() / 2.0f;
			float cy = startPin.getIntrinsicHeight() - background.getIntrinsicHeight() / 2.0f;
			options.anchor(cx / startPin.getIntrinsicWidth(), cy / startPin.getIntrinsicHeight());
		}
	}

	@Keep
	public static class MapPinKey {

		public final int primaryColor;
		public final int secondaryColor;
		public final int markerType;

		public MapPinKey(int primaryColor, int secondaryColor, int markerType) {
			this.primaryColor = primaryColor;
			this.secondaryColor = secondaryColor;
			this.markerType = markerType;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;

			if (!(o instanceof MapPinKey))
				return false;

			MapPinKey other = (MapPinKey) o;
			if (primaryColor != other.primaryColor || secondaryColor != other.secondaryColor || markerType != other.markerType)
				return false;

			return true;
		}

		@Override
		public int hashCode() {
			// Example: key (1, 2, 3) gives 17*29+1=494, then 494*29+2=14328, then
			// 14328*29+3=415515.
			int result = 17;

			result = 29 * result + primaryColor;
			result = 29 * result + secondaryColor;
			result = 29 * result + markerType;

			return result;
		}
	}
}
