package cz.welnorex.jizdnirady.esws;

/**
 * Priznaky nabidky
 */
public class EswsEnums$EswsOfferFlags {
  /**
   * lze prodat pres internet
   */
  public static final int OFFER_FLAG_CAN_SELL = 1;

  /**
   * castece lze prodat pres internet
   */
  public static final int OFFER_FLAG_PARTIAL = 2;

  /**
   * pri nakupu je nutno zadat jmeno
   */
  public static final int OFFER_FLAG_REQUIRED_NAME = 4;

  /**
   * pri nakupu je nutno zadat telefon
   */
  public static final int OFFER_FLAG_REQUIRED_PHONE = 8;

  /**
   * pri nakupu je nutno zadat pohlavi
   */
  public static final int OFFER_FLAG_REQUIRED_GENDER = 64;

  /**
   * pri nakupu je nutno zadat datum narozeni
   */
  public static final int OFFER_FLAG_REQUIRED_BIRTHDATE = 128;

  /**
   * cestujei v kocarku,vozicku nebo bezi vedle, je ho nutno skutecne mit
   */
  public static final int OFFER_FLAG_ALLOW_STROLLER = 16;

  /**
   * lze pouzit kolecko, protoze kolejova vozidla jsou uzpusobena (lez vicekrat a i bez)
   */
  public static final int OFFER_FLAG_ALLOW_WHEELCHAIR = 32;

  /**
   * v PartOffer, pokud je na poslední holi a uživatel ji nevybral -> nechce peníze zpět
   */
  public static final int OFFER_FLAG_SKIPPED = 0x400;

  /**
   * Alternatic offer
   */
  public static final int ALTERNATIVE_OFFER = 0x800;

  /**
   * Offer can be returned if ticket is yet no payed and more tickets available too
   */
  public static final int CAN_ROLLBACK = 0x1000;

  /**
   * Pokud je kupující jiný než první cestující, nemá povinné jméno (předpokládá se, že je ve stejné nabídce)
   */
  public static final int OFFER_FLAG_REQUIRED_NAME_ONLY_FOR_FIRST_PASSENGER = 512;

  /**
   * musí se zadat informace o pohybu všech cestujících
   */
  public static final int OFFER_FLAG_REQUIRED_BUYER = 256;
}
