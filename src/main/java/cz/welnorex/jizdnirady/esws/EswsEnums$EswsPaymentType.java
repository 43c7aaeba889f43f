package cz.welnorex.jizdnirady.esws;

/**
 * Urcuje typ vyuzite platebni brany
 */
public class EswsEnums$EswsPaymentType {
  /**
   * Neni vybraná žádná platební grana
   */
  public static final int NONE = 0;
  /**
   * Muzo
   */
  public static final int MUZO = 1;
  /**
   * PaySec
   */
  public static final int PAYSEC = 2;
  /**
   * Plnohodnotné csob
   */
  public static final int CSOB = 3;
  /**
   * Platba24
   */
  public static final int PLATBA24 = 4;
  /**
   * PayU
   */
  public static final int PAYU = 5;
  /**
   * SporoPay
   */
  public static final int SPOROPAY = 6;
  /**
   * CSOB eAPI
   */
  public static final int CSOBeAPI = 7;
  /**
   * masterpass
   */
  public static final int MASTERPASS = 8;
  /**
   * applepay
   */
  public static final int APPLEPAY = 9;
  /**
   * googlepay
   */
  public static final int GOOGLEPAY = 10;
  /**
   * CSOB-GOOGLEPAY - forma platby
   */
  public static final int CSOB_GOOGLEPAY = 11;

  /**
   * CSOB-GOOGLEPAY_V2 - platba tokenem
   */
  public static final int CSOB_GOOGLEPAY_19 = 12;

  /**
   * CSOB-APPLEPAY_V2 - platba tokenem
   */
  public static final int CSOB_APPLEPAY_19 = 13;

  /**
   * CSOB-ONECLICK
   */
  public static final int CSOB_ONECLICK_19 = 14;
}
