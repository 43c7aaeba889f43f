package cz.welnorex.jizdnirady.esws;

/**
 * Plain codes, not bits: NONE is 0 and the other two are 1 and 2.
 */
public class EswsEnums$EswsBikesReservationType {
  /**
   * kola mozno prevazet zdarma
   */
  public static final int NO_RESERVATION = 1;
  /**
   * kola je nutno rezervovat
   */
  public static final int RESERVATION = 2;
  /**
   * prevoz kol neni umozneny
   */
  public static final int NONE = 0;
}
