/* Stand-in for the Google Mobile Ads SDK's MediaContent of a native ad. */
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

public interface MediaContent {
    Drawable getMainImage();
}
