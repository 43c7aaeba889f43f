package cz.welnorex.jizdnirady.esws;

/**
 * Priznak udavajici o jakou prilohu se jedna
 */
public class EswsEnums$EswsAttachmentType {
  /**
   * žádná
   */
  public static final int NONE = 0;
  /**
   * QR kód
   */
  public static final int QR = 1;
  /**
   * PDF soubor
   */
  public static final int PDF = 2;
  /**
   * obecný ticket
   */
  public static final int TICKET = 3;
  /**
   * dokument uživatele
   */
  public static final int DUK = 4;
  /**
   * slevový průkaz JMK
   */
  public static final int IDSJMK = 5;
  /**
   * seniorský občanský průkaz
   */
  public static final int IDSOK = 6;
  /**
   * IDEOS Eska
   */
  public static final int IDESKA = 7;
  /**
   * eIDPK
   */
  public static final int IDPK = 9;
  /**
   * eIDZK
   */
  public static final int IDZK = 8;
}
