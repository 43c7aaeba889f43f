package cz.welnorex.jizdnirady.crws;

/**
 * Each value is 1048576 (1 << 20) times a power of two, so the flags sit at bit 20 and above.
 * 1048576 * 2048 is 2^31, which wraps to Integer.MIN_VALUE in int arithmetic. INTLONLY is
 * therefore negative, so test it with & != 0, not > 0.
 */
public class CrwsEnums$CrwsVf
{
    public final static int LOWDECK      = 1048576;
    public final static int LINEDIRBACK  = 1048576*2;
    public final static int NOLINEDIR  = 1048576*4;        // bude prepinat strany (bude zobrazovat obvykly zp;sob psani smeru) - jiz pokud chce nejakou zpetnou linku pastorku ... nevraci hodnotu LineBack
    public final static int RESERV       = 1048576*8;
    public final static int HASBEDS      = 1048576*32;
    public final static int HASONLYBEDS  = 1048576*16;
    public final static int CARS         = 1048576*128;       // ze zahranici do tuzemska ( bude smazano, obdoba je i v obsahu CrwsTtFreeCarExt )
    public final static int INTL         = 1048576*1024; // po hranicich (seznam stanic) z tuzemska do zahrani
    public final static int INTLONLY     = 1048576*2048; // jen po hranicich (seznam stanic)
    public final static int VAR          = 1048576*256;       // jsou spoje po sobe nasledujici, jelikoz jsou ruznymi variantami. aktualne je stejny priznak nastaven v CrwsTrainRegion (ale ne toto otoceni!)
}
