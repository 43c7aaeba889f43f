package cz.welnorex.jizdnirady.crws;

/**
 * These are bit flags ORed into one int mask. The highest single flag is FIXED_CODES, 0x80000 (bit
 * 19).
 */
public class CrwsEnums$CrwsTtInfoDetails
{
    public final static int ITEM           = 0x1;
    public final static int LINES_ITEM     = 0x4;
    public final static int LINES_STATION  = 0x8;
    public final static int TRTYPEID_ITEM  = 0x10;      //!< taxi(typ id = 8)/zel(typ id = 1 + typ dopravce) mimo TRTYPEID_STATION
    public final static int TRTYPEID_STATION=0x20;      //!< taxi(typ id = 8)/zel(typ id = 1 + typ dopravce) jako seznam u stanice
    public final static int COOR           = 0x40;      //!< G1,G2
    public final static int STATE_ITEM     = 0x100;
    public final static int STATE_ITEM_ALWAYS=0x200;    //!< vrati i data k psanemu stavu (obvykle jen pri neprazdnem)
    public final static int REGION_ITEM    = 0x400;
    public final static int REGION_ITEM_ALWAYS=0x800;   //!< vrati i data k psane regionalite (obvykle jen pri neprazdnem)
    public final static int REGION_DELETE  = 0x1000;      //!< po zpracovani smazat regiony, ktere nejsou v dalsi odpovedi (protoze by vznikal prilis dlouhy dotaz) *
    public final static int STCOUNT        = 0x80;
    public final static int LINES_BRIEF    = 0x2000;
    public final static int TYPE_ITEM      = 0x4000;    //!< TrainInfo dodat indexovany doklad pres vyrocne tabulky (mimo stanice)
    public final static int LINES_ITEM_MHD = 0x8000;    //!< dodat dopravnciky linky u tramvaju, metra, busu
    public final static int REGION_NEEDED  = 0x10000;    // pokud je to jedina co v reqmask je, pak seznam promenne velikosti obcanek (CrwsTrainRegion)
    public final static int TR_CATEGORY    = 0x20000;    // pres CrwsTtCatDescFull + CrwsTrCatExt
    /**
     * 0x40002 is STATIONS (0x2) plus bit 0x40000, so a mask holding STATIONSEXT also tests true
     * for STATIONS.
     */
    public final static int STATIONSEXT    = 0x40002;    //stanice + obecnicka z regRIO
    public final static int STATIONS       = 0x2;
    public final static int FIXED_CODES    = 0x80000; //dedeni z reqMask, seznam
    public final static int I2             = 0x3F9D5;    //standardni(jenom) dokumentove kody (k provoznim podminkam aj.)(nepouziva se)
    /**
     * I2 has REGION_DELETE set, so clearing it turns 0x3F9D5 into 0x3E9D5. Every other bit of I2
     * is kept.
     */
    public final static int I2_WITHOUT_REGION_DELETE = (I2 & ~REGION_DELETE); //pro daily push server
}
