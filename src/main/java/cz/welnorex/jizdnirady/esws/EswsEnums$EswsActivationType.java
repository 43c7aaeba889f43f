package cz.welnorex.jizdnirady.esws;

/**
 * Priznak do EswsOfferPart, který će oznaienie konkrétního lístku
 */
public class EswsEnums$EswsActivationType {
  /**
   * lístek (IDS) bez chytré karty
   */
  public static final int IDS_NONE = -1;
  /**
   * v rámci systému lístek aktivuje závodní systém
   */
  public static final int AUTOMATIC = 0;
  /**
   * v rámci systému lístek nijak neaktivuje
   */
  public static final int MANUAL = 1;
}
