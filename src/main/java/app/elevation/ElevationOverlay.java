package app.elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import attributes.AttributeResolver;
import app.util2.ThemeColors;
import com.google.android.material.R;

/**
 * Calculates an overlay color for a surface positioned at a certain elevation relative to the
 * background color.
 */
public class ElevationOverlay {

  /**
   * Translucency of the overlay color on elevated surfaces.
   */
  public static final int overlayAlpha = Math.round(255 * (2 /* % */ / 100f));

  public final boolean enabled;
  public final int overlayColor;
  public final int overlayAccentColor;
  public final int surfaceColor;
  public final float density;

  public ElevationOverlay(Context context) {
    this(
            AttributeResolver.resolveBoolean(context, R.attr.elevationOverlayEnabled, false),
            ThemeColors.getColor(context, R.attr.elevationOverlayColor, 0),
            ThemeColors.getColor(context, R.attr.elevationOverlayAccentColor, 0),
            ThemeColors.getColor(context, R.attr.colorSurface, 0),
            context.getResources().getDisplayMetrics().density);
  }

  public ElevationOverlay(
      boolean enabled,
      int overlayColor,
      int overlayAccentColor,
      int surfaceColor,
      float density) {
    this.enabled = enabled;
    this.overlayColor = overlayColor;
    this.overlayAccentColor = overlayAccentColor;
    this.surfaceColor = surfaceColor;
    this.density = density;
  }

  /**
   * Calculates the brightness alpha of the overlay color.
   *
   * @param elevation A dimension value representing the depth of an elevated surface.
   * @return a float value in range [0, 1]
   */
  public float calculateOverlayAlpha(float elevation) {
    // Zero or negative density would make the dp conversion meaningless, and a surface that is not
    // raised gets no overlay, so both give 0.
    if (density <= 0 || elevation <= 0) {
      return 0f;
    }
    // Elevation arrives in pixels and the curve works in dp. For example, 8 px at density 2 is 4
    // dp, and 4.5 * ln(5) + 2 ≈ 9.24, which gives an alpha of about 0.092.
    float dp = elevation / density;
    float alphaValue = (4.5f * ((float) Math.log1p(dp))) + 2;
    // Clamped so that very high elevations never exceed full opacity.
    return Math.min(alphaValue / 100f, 1f);
  }

  /**
   * Overlays the given surface color with an overlay color using opacity that represents the given
   * elevation.
   */
  public int compositeOverlay(int surfaceColor, float elevation) {
    float overlayAlphaFraction = calculateOverlayAlpha(elevation);
    int surfaceAlpha = Color.alpha(surfaceColor);
    // Blending is done on the opaque color, and the surface's own alpha is put back at the end.
    int colorWithoutAlpha = ColorUtils.setAlphaComponent(surfaceColor, 255);
    int compositeColor = ThemeColors.blendColors(colorWithoutAlpha, overlayColor, overlayAlphaFraction);
    // A 0 accent means none was resolved. The accent is layered only when some overlay was
    // applied.
    if (overlayAlphaFraction > 0.0f && overlayAccentColor != 0) {
      compositeColor =
          ThemeColors.layerColors(
              compositeColor,
              ColorUtils.setAlphaComponent(overlayAccentColor, overlayAlpha));
    }
    return ColorUtils.setAlphaComponent(compositeColor, surfaceAlpha);
  }

  /** Checks whether the overlay is enabled. */
  public boolean isEnabled() {
    return enabled;
  }

  /**
   * If the overlay is enabled and the given color is the surface color then apply an overlay that
   * corresponds to the specified {@code elevation}, otherwise return the color as is.
   */
  public int compositeOverlayIfEnabled(int surfaceColor, float elevation) {
    return (enabled && isSurfaceColor(surfaceColor))
        ? compositeOverlay(surfaceColor, elevation)
        : surfaceColor;
  }

  public final boolean isSurfaceColor(int color) {
    // Alpha of the given color is ignored, so translucent variants of the surface color still
    // match.
    return ColorUtils.setAlphaComponent(color, 255) == surfaceColor;
  }
}
