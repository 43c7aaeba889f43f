/* Stand-in for an internal factory class of the Google Mobile Ads SDK: ads.AdsConstants only creates one. */
package com.google.android.gms.ads.nonagon.util.logging.csi;

public final class CsiUrlBuilder_Factory {
}
