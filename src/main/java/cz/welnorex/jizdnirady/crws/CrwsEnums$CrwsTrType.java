/*
 * Consecutive integer transport type codes, from EMPTY at 0 to DRT at 10.
 */
package cz.welnorex.jizdnirady.crws;

public class CrwsEnums$CrwsTrType
{
    public final static int EMPTY     = 0;
    public final static int TRAIN    = 1;
    public final static int BUS      = 2;
    public final static int TRAM      = 3;
    public final static int TROL      = 4;
    public final static int METRO     = 5;
    public final static int SHIP      = 6;
    public final static int AIR      = 7;
    public final static int TAXI      = 8;
    public final static int CABLEWAY  = 9;
    public final static int DRT       = 10;
    /**
     * The values 0 through 10 make eleven codes, so COUNT is one past the last code and an array
     * sized by COUNT can be indexed by every type.
     */
    public final static int COUNT     = 11; //pocet typu vcetne empty
}
