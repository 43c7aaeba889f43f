package cz.welnorex.jizdnirady.esws;

/**
 * Urcuje typ obrazku
 */
public class EswsEnums$EswsBgImageType {
  /**
   * podklad obrazku (maketa vznu auta)
   */
  public static final int BACKGROUND = 1;
  /**
   * volné misto
   */
  public static final int FREE = 2;
  /**
   * misto vybrane uzivatelem
   */
  public static final int SELECTED = 4;
  /**
   * misto vybrane jinym uzivatelem
   */
  public static final int OCCUPIED = 8;
}
