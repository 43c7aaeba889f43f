package cz.welnorex.jizdnirady.esws;

/**
 * Priznak udavajici typ rezervace
 */
public class EswsEnums$EswsReservationType {
  /**
   * žádná
   */
  public static final int NONE = 0;
  /**
   * žádná povinná, systém rezervaci nevyžaduje či nenabízí
   */
  public static final int NO_RES = 1;
  /**
   * seat automatic rezervace - systém přiřadí seat v případě nutnosti, neposkytuje ho zákazníkovi
   */
  public static final int SEAT_AUTO = 2;
  /**
   * seat plán - systém vyžaduje rezervaci a zákazník vybírá konkrétní místo
   */
  public static final int SEAT_PLAN = 3;
}
