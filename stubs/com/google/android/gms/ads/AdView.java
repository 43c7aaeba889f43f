/* Stand-in for the Google Mobile Ads SDK's AdView: the placeholder banner of BaseAdView. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
