package cz.welnorex.jizdnirady.esws;

/**
 * Priznak jazyka textovych informaci posilanych v rezimu CLEAR_TEXT
 */
public class EswsEnums$EswsLang {
  /**
   * česky
   */
  public static final int LANG_CS = 0;
  /**
   * anglicky
   */
  public static final int LANG_EN = 1;
  /**
   * německy
   */
  public static final int LANG_DE = 2;
  /**
   * slovensky
   */
  public static final int LANG_SK = 3;
}
