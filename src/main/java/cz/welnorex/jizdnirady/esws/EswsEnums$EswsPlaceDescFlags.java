package cz.welnorex.jizdnirady.esws;

/**
 * Priznak popisu mista - písmena či čísla pro identifikaci mista (PlaceDesc)
 */
public class EswsEnums$EswsPlaceDescFlags {
  /**
   * nazev mista obsahuje i nazev vozidla
   */
  public static final int PLACENAME_CONTAINS_VEHICLENAME = 1;
}
