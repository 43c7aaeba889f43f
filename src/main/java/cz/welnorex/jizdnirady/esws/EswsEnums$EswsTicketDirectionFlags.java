package cz.welnorex.jizdnirady.esws;

/**
 * Priznak parametru smeru jizdy
 */
public class EswsEnums$EswsTicketDirectionFlags {
  /**
   * jizdenka na jednosmerku
   */
  public static final int TICKET_DIRECTION_FLAG_SINGLE = 0;
  /**
   * jizdenka tam
   */
  public static final int TICKET_DIRECTION_FLAG_THERE = 1;
  /**
   * jizdenka zpet
   */
  public static final int TICKET_DIRECTION_FLAG_BACK = 2;
  /**
   * oba smery dohromady
   */
  public static final int TICKET_DIRECTION_FLAG_BOTH = 3;
}
