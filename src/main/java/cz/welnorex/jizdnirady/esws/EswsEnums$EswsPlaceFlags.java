package cz.welnorex.jizdnirady.esws;

/**
 * Priznak technickych parametru mista
 */
public class EswsEnums$EswsPlaceFlags {
  /**
   * jiz je zablokovano
   */
  public static final int OCCUPIED = 1;
  /**
   * ztoho důvodu nelze v nejbližší době provozu použit
   */
  public static final int INV = 2;
  /**
   * je na prvni rade
   */
  public static final int FIRST_ROW = 4;
}
