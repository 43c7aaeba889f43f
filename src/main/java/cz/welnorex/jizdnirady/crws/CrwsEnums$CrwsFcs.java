/*
 * Nine consecutive integer codes from 0 to 8, with NONE at zero; unlike the power-of-two flag sets
 * here, they are plain values rather than bits.
 */
package cz.welnorex.jizdnirady.crws;

public class CrwsEnums$CrwsFcs
{
    public final static int NONE          = 0 ;
    public final static int WHEELCHAIR    = 1 ;
    public final static int CHILDREN      = 2 ;
    public final static int BIKE          = 3;
    public final static int CD            = 4;
    public final static int NOT_HISTORICAL= 5;
    public final static int CD_ONLY       = 6;
    public final static int NOT_RESERVE   = 7;
    public final static int NOT_SPECIAL   = 8;
}
