package cz.welnorex.jizdnirady.esws;

/**
 * Priznak udavajici, zda byl lisek aktivovan
 */
public class EswsEnums$EswsActivationStatus {
  /**
   * zda-li byl lístek aktivován
   */
  public static final int ACTIVATED = 0;
  /**
   * zda-li lístek nebyl aktivován
   */
  public static final int UNACTIVATED = 1;
}
