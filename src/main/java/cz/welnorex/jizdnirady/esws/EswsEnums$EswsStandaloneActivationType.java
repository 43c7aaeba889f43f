package cz.welnorex.jizdnirady.esws;

/**
 * The four values are separate bits 1, 2, 4 and 8, so they can be OR-ed and tested with &. For
 * example, 1 | 4 = 5.
 */
public class EswsEnums$EswsStandaloneActivationType {
  /**
   * Aktivace vybraných jízdenek, při aktivaci více jízdenek najednou – společně správný čas
   */
  public static final int AUTOMATIC_GROUPED = 1;
  /**
   * Aktivace vybraných jízdenek, při aktivaci více jízdenek najednou – individuálně správný čas
   */
  public static final int MANUAL_GROUPED = 2;
  /**
   * Aktivace vybrané jízdenky
   */
  public static final int MANUAL_INDIVIDUAL = 4;
  /**
   * Aktivace nevybrané jízdenky
   */
  public static final int AUTOMATIC_INDIVIDUAL = 8;
}
