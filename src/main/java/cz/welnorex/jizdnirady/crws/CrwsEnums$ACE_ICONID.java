package cz.welnorex.jizdnirady.crws;

/**
 * Icon ids are plain codes, not bits, numbered 1 to 19 and then 21. Neither 0 nor 20 has a
 * constant, so the ids are not contiguous and cannot be used directly as array indexes.
 */
public class CrwsEnums$ACE_ICONID
{
    public static final int LOCATION = 1;        // Obecna lokace
    public static final int ADDRESS  = 2;        // adresa
    public static final int AIRPLANE = 3;        // letiste
    public static final int BUS      = 4;        // stanice bus
    public static final int METRO_A  = 5;        // stanice metro A
    public static final int METRO_AB = 6;        // stanice metro A+B
    public static final int METRO_AC = 7;        // stanice metro A+C
    public static final int METRO_B  = 8;        // stanice metro B
    public static final int METRO_C  = 9;        // stanice metro C
    public static final int POI      = 10;       // Point Of Interest
    public static final int SHIP     = 11;       // prist prizemni plavidlo
    public static final int STREET   = 12;       // ulice
    public static final int TOWN     = 13;       // obec
    public static final int TRAIN    = 14;       // dracha
    public static final int TRAMVAJ  = 15;       // tram
    public static final int TROLLEY  = 16;       // trolejbus
    public static final int CABLEWAY = 17;       // lanovka
    public static final int TOWNPART = 18;       // cast mesta
    public static final int ZJR_STATION = 19;    // zeleznicni stanice
    public static final int DRT = 21;    // (Demand Responsive Transport) bus na zavolání
}
