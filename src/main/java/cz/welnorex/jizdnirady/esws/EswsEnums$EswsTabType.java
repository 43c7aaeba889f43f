package cz.welnorex.jizdnirady.esws;

/**
 * Plain codes 0 to 3, not bits. UNITED is 0 even though it is declared last.
 */
public class EswsEnums$EswsTabType {
  /**
   * spojeni
   */
  public static final int CONN = 1;
  /**
   * prijezdy/odjezdy
   */
  public static final int ARR_DEP = 2;
  /**
   * zjr
   */
  public static final int ZJR = 3;
  /**
   * sjednoceno
   */
  public static final int UNITED = 0;
}
