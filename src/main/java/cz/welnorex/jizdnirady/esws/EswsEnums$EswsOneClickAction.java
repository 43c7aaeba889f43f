package cz.welnorex.jizdnirady.esws;

/**
 * Určuje, jakou akci chce zákazník vybrat ve vyskakujícím dotazu
 */
public class EswsEnums$EswsOneClickAction {
  /**
   * žádná akce
   */
  public static final int NONE = 0;
  /**
   * zapamatovat kartu pro příště
   */
  public static final int REMEMBER = 1;
  /**
   * zaplatit aktuální spojení a zároveň zapamatovat kartu pro příště
   */
  public static final int PAY_REMEMBER = 2;
  /**
   * nahradit kartu novou jednorázovou
   */
  public static final int REPLACE = 3;
  /**
   * smazat kartu, zakazuje další obslužné kódy krom None
   */
  public static final int DELETE = 4;
}
