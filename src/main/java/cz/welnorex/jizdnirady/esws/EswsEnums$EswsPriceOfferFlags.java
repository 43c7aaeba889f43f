package cz.welnorex.jizdnirady.esws;

/**
 * Bit flags, combined with |. For example, REQUIRED_BUYER | REQUIRED_NAME = 6. Bit 64 is unused
 * here.
 */
public class EswsEnums$EswsPriceOfferFlags {
  /**
   * nabidka bez jizdenky
   */
  public static final int PRICE_OFFER_FLAG_NOTICKET = 128;

  /**
   * jizdenku je nutno vytisknout
   */
  public static final int PRICE_OFFER_FLAG_NEEDSPRINT = 1;

  /**
   * pri nakupu je nutno zadat kupujiciho
   */
  public static final int PRICE_OFFER_FLAG_REQUIRED_BUYER = 2;

  /**
   * pri nakupu je nutno zadat jmeno (napriklad i ISIC),neceho jineho,co je pro PWD,IDS neco neznameho
   */
  public static final int PRICE_OFFER_FLAG_REQUIRED_NAME = 4;

  /**
   * pri nakupu je nutno zadat telefon
   */
  public static final int PRICE_OFFER_FLAG_REQUIRED_PHONE = 8;

  /**
   * pri nakupu je nutno zadat pohlavi
   */
  public static final int PRICE_OFFER_FLAG_REQUIRED_GENDER = 16;

  /**
   * pri nakupu je nutno zadat datum narozeni
   */
  public static final int PRICE_OFFER_FLAG_REQUIRED_BIRTHDATE = 32;
}
