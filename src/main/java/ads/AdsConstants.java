/*
 * Holds one shared CsiUrlBuilder_Factory, created when the class is first loaded.
 */
package ads;

import com.google.android.gms.ads.nonagon.util.logging.csi.CsiUrlBuilder_Factory;

public abstract class AdsConstants {
    public static final CsiUrlBuilder_Factory csiUrlBuilderFactory = new CsiUrlBuilder_Factory();
}
