package cz.welnorex.jizdnirady.esws;

/**
 * Plain codes, not bits: 0 is CZK, 1 is EUR, and no other value is defined.
 */
public class EswsEnums$EswsCurrency {
  /**
   * česká koruna
   */
  public static final int CZK = 0;
  /**
   * europská měna
   */
  public static final int EUR = 1;
}
