package cz.welnorex.jizdnirady.esws;

/**
 * Plain status codes, not bits: compare with ==, not &. The defined values lie between 11 and 21,
 * with 12, 13 and 19 unused. They are declared out of numeric order, so TICKET_PAYED is 14 and
 * TO_RETURN is 16.
 */
public class EswsEnums$EswsTicketInfoStatus {
  /**
   * platba odvolana + ejednicka bez akcie
   */
  public static final int TICKET_NOTPAYED = 11;
  /**
   * platba vracaji
   */
  public static final int REFUND_STARTED = 15;
  /**
   * platba vracena/ejednicka pripravena ku return
   */
  public static final int RETURNED = 17;
  /**
   * refundHandle k blocku vymazan v dosledku vratky
   */
  public static final int RETURN_ERROR = 18;
  /**
   * vraceni platby probiha
   */
  public static final int REFUND_PROCESS = 20;
  /**
   * Vratka vycerpana odbitym poctem dni
   */
  public static final int REFUND_DECLINED = 21;
  /**
   * platba zaplacena
   */
  public static final int TICKET_PAYED = 14;
  /**
   * Splne vstupni podminky pro vratku = vymazeni handlu,BLC_out a ETICKET_VERSION, ticket je nastaven pro vratku
   */
  public static final int TO_RETURN = 16;
}
