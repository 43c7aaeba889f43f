package cz.welnorex.jizdnirady.esws;

/**
 * Priznak parametru vozidla
 */
public class EswsEnums$EswsVehicleFlags {
  /**
   * v ramci kupe nelze vozidlo natacet, je treba natacet cele
   */
  public static final int NOCHANGEPLACES = 1;
  /**
   * LocPlanes orientovany po smeru jizdy, otoceni nastavuje validity na zaklade zadaneho smeru jizdy
   */
  public static final int POSITIVE_DIRECTION = 2;
  /**
   * LocPlanes orientovany pri smeru jizdy, otoceni nastavuje validity na zaklade zadaneho smeru jizdy
   */
  public static final int REVERSE_DIRECTION = 4;
}
