package app.util;

/**
 * Values are hard-coded, so changing a flag requires a rebuild.
 */
public abstract class FeatureFlags {

  /** Nothing to reload: the values are fixed at build time. */
  public static void update() {
  }

  public static final boolean isFeatureOneEnabled() {
    return false;
  }

  public static final boolean isFeatureTwoEnabled() {
    return false;
  }

  public static final boolean isFeatureThreeEnabled() {
  	return true;
	}

}
