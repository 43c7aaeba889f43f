package cz.welnorex.jizdnirady.esws;

/**
 * Bit flags, combined with |. For example, FAVORITES | HISTORY = 6. ALL is its own bit 1, not the
 * union of the others, which would be 254.
 */
public class EswsEnums$EswsPrefsToDelete {
  /**
   * vsechno ostran
   */
  public static final int ALL = 1;
  /**
   * vsechna oblibena
   */
  public static final int FAVORITES = 2;
  /**
   * vse z historie
   */
  public static final int HISTORY = 4;
  /**
   * kombinace DIRECT i COMBINED
   */
  public static final int COMBINATIONS = 8;
  /**
   * jednotlivi cestujici
   */
  public static final int PASSENGERS = 16;
  /**
   * vsechna ulozena spojeni
   */
  public static final int CONNECTIONS = 32;
  /**
   * odjezdy/prijezdy a odkazy na webdisplay
   */
  public static final int DEPARTURES = 64;
  /**
   * smazani kontextu pro dotazovaci formular a nastaveni zobrazeni tabu
   */
  public static final int ZJR = 128;
}
