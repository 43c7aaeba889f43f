/*
 * Text names for transport types that match the CrwsTrType constants by name from EMPTY to
 * CABLEWAY; CrwsTrType also has DRT, which has no string here.
 */
package cz.welnorex.jizdnirady.crws;

public class CrwsEnums$CrwsTrStringType
{
    public final static String EMPTY     = "";
    public final static String TRAIN    = "Train";
    public final static String BUS      = "Bus";
    public final static String TRAM      = "Tram";
    public final static String TROL      = "Trol";
    public final static String METRO     = "Metro";
    public final static String SHIP      = "Ship";
    public final static String AIR      = "Air";
    public final static String TAXI      = "Taxi";
    public final static String CABLEWAY  = "Cableway";
}
