package cz.welnorex.jizdnirady.esws;

/**
 * Priznak castecne nabidky
 */
public class EswsEnums$EswsPartOfferFlags {
  /**
   * Each flag is a single bit, so a part offer carries several at once. Combine them with | and
   * test with (flags & FLAG) != 0. For example, 1 | 1024 = 1025 means CAN_SELL together with
   * FEW_PLACES.
   */
  public static final int PART_OFFER_FLAG_CAN_SELL = 1;
  /**
   * Uplynuly-li od minuleho prepoctu cen maximalni povolene casove umezi - doporuceny default 60 minut (PriceFreshnessTime)
   * Pokud je StationFromId=0 nebo StationToId=0 - resetuje se cachovane lookUpTime a pres verejnou nabidku reseni podle aktualni DT
   */
  public static final int PART_OFFER_FLAG_DYNAMIC_PRICE = 2;
  /**
   * EnotPrint
   */
  public static final int PART_OFFER_FLAG_ENOTPRINT = 4;
  /**
   * EnotPrint data v $15
   */
  public static final int PART_OFFER_FLAG_NO_ETICKET = 16;
  /**
   * Tar chybi
   */
  public static final int PART_OFFER_FLAG_NO_TAR = 32;
  /**
   * Oznaci, ze cestujici prave nastupuje oddlouhe doby a vyprsela mu platnost lehtku
   */
  public static final int PART_OFFER_FLAG_START = 64;
  /**
   * Nabidka konci, metoda ji nasledne jiz dale neposila
   */
  public static final int PART_OFFER_FLAG_END_SALE = 128;
  /**
   * vyprodano
   */
  public static final int PART_OFFER_FLAG_SOLD_OUT = 256;
  /**
   * These six flags are consecutive single bits, 1024 (bit 10) through 32768 (bit 15). Any new
   * flag must use a bit not already taken here or elsewhere in this class.
   */
  public static final int PART_OFFER_FLAG_FEW_PLACES = 1024;
  public static final int PART_OFFER_FLAG_FEW_FREE_PLACES = 2048;
  public static final int PART_OFFER_FLAG_PLACE_NOT_FREE = 4096;
  public static final int PART_OFFER_FLAG_PLACE_NOT_FOUND = 8192;
  public static final int PART_OFFER_FLAG_FEW_PLACES_IN_COACH = 16384;
  public static final int PART_OFFER_FLAG_FEW_FREE_PLACES_IN_COACH = 32768;
  /**
   * lze naplanovat pocet minimalne o 1 vyssi nez je pocet zadany,vysledny pocet v OfferPrice - castecna rez.
   */
  public static final int PART_OFFER_FLAG_TOO_MANY_PLACES = 65536;
  /**
   * tohle (vlak,vuz) nenajdu
   */
  public static final int PART_OFFER_FLAG_VEHICLE_NOT_FOUND = 131072;
  /**
   * tohle (to natoceni v tomto voze) je kaput
   */
  public static final int PART_OFFER_FLAG_VEHICLE_NO_PLACES = 262144;
  /**
   * U cenové nabídky je obsažen cílový text pro info
   */
  public static final int PART_OFFER_FLAGS_SHOW_ERROR_INFO = 0x80000;
  /**
   * U cenové nabídky je obsažen cílový formátovaný text (XAML) pro info
   */
  public static final int PART_OFFER_FLAGS_SHOW_ERROR_INFO_FORMATTED = 0x100000;
}
