/*
 * Holds one shared ObjectCache of CmnIcon objects, plus helpers that decode a Base64 image and
 * prepare a drawable for tinting. cacheIcon stores an icon under its icon id, and getCachedIcon
 * reads entries back by LargeHash key.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import apidata.ObjectCache;
import cz.welnorex.jizdnirady.lib.base.CommonClasses.CmnIcon;
import cz.welnorex.jizdnirady.lib.base.CommonClasses.LargeHash;
import cz.welnorex.jizdnirady.lib.base.CustomCollections;

public abstract class IconCache {

  public static final ObjectCache ICON_CACHE = new CustomCollections.CacheWeakRef<>().getSynchronizedCache();

  public static void cacheIcon(CmnIcon icon, boolean imageUrlCache) {
    if (imageUrlCache) {
      throw new RuntimeException("Not implemented");
    }

    ICON_CACHE.put(icon.getIconId(), icon);
  }

  public static Bitmap decodeBase64Bitmap(String base64) {
    // Malformed Base64 makes Base64.decode throw IllegalArgumentException. Bytes that aren't an
    // image make decodeByteArray return null.
    byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
    Bitmap result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    return result;
  }

  public static Drawable getTintableDrawable(Context context, int res) {
    // mutate() gives the drawable its own state, so tinting it does not change other drawables
    // loaded from the same resource. Bounds are set to the intrinsic size, which is -1 for
    // drawables without one.
    Drawable result = context.getResources().getDrawable(res).mutate();
    int width = result.getIntrinsicWidth();
    int height = result.getIntrinsicHeight();
    result.setBounds(0, 0, width, height);
    return result;
  }

  public static CmnIcon getCachedIcon(LargeHash hash) {
    // The cast throws ClassCastException if something other than a CmnIcon was stored under that
    // key.
    CmnIcon result = (CmnIcon) ICON_CACHE.get(hash);
    return result;
  }

}
