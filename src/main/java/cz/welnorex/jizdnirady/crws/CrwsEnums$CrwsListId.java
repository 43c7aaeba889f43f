/*
 * Integer list identifiers that are neither contiguous nor in order, with ADDRESS (8) declared
 * after AIRPORT (110).
 */
package cz.welnorex.jizdnirady.crws;

public class CrwsEnums$CrwsListId
{
    public final static int NONE        = 0;
    public final static int CITY        = 1;
    public final static int CITYPART    = 2;
    public final static int STATIONSEXT = 3;
    public final static int STATIONS    = 9;
    public final static int STREET      = 10;
    public final static int AIRPORT     = 110;
    public final static int ADDRESS     = 8;
}
