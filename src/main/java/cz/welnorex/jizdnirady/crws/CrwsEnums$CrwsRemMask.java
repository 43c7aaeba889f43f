package cz.welnorex.jizdnirady.crws;

public class CrwsEnums$CrwsRemMask
{
    public final static int NONE     = 0;
    public final static int LINE_NAME= 1;
    public final static int OWNER    = 2;
    public final static int DATE     = 4;
    public final static int INFO     = 8;
    public final static int INFO_IMPORTANT = 16;
    public final static int LINE     = 32;
    public final static int RESERV   = 64;
    public final static int RESERV2  = 128;
    public final static int DIRECTCARS = 256;
    public final static int OWNER_WWW= 512;
    public final static int DATE_FLAGS     = 1024;
    public final static int OWNER_NUM      = 2048;
    public final static int EXCLUSION      = 4096; // mark ustredni
    public final static int EXCLUSION_DATA = 8192; // mark podrobna (mimoradne udalosti na arrdep)
    public final static int EXCEPTION_DATA = 16384; // zpracovane textove popisy mimoradnych udalosti (pro prehledy napr.)
    public final static int DELAY_QUERY    = 32768; // buddam vracet upresnujici zpozdeni po polozeni dotazu CRWS_QUERY_CONN (na spravne miste pro upresnene casy zacatku a konce cesty)
    public final static int AUX_DESC       = 65536; // doprovodne znaky M1, RE1, ...
    public final static int AUX_DESC_FULL  = 131072; // doprovodne znaky (s variantami), v arrdep SubstTr1
    public final static int SELL_DATA      = 262144; // prodejni udaje
    public final static int IDS            = 524288; // ostatni ID stanic (ZTM, IC, ...)
    /**
     * EXCLUSION_LINE is 1 << 21 and OWNER_NAME is 1 << 20, so the listing order does not follow
     * bit order.
     */
    public final static int EXCLUSION_LINE = 2097152; // mark jako linie
    public final static int OWNER_NAME     = 1048576; // dopravce celym jmenem
    public final static int RES_NUM        = 4194304; // cislo spoje u resx
    public final static int SELL_DATA_CONN = 8388608; // prodejni udaje i u letmych
    public final static int AUX_DESC_CONN  = 16777216; // doprovodne znaky u letmych linii

    /**
     * 1 << 30 is the highest single bit a positive int can hold.
     */
    public final static int BEEPER_DATA     = 1073741824; //!< vraceji se udaje o zvukove signalizaci
    public final static int AUX1            = 268435456; //!< vraci uz2ivatelem pripravitelne kody pro dopl2kove znaky (vyzaduje naplneni CRWS_AUX)

    /**
     * ALL is BEEPER_DATA plus every flag from LINE_NAME (1) to DELAY_QUERY (32768) except
     * OWNER_WWW, DATE_FLAGS and OWNER_NUM. AUX_DESC, every flag above it and AUX1 are not set in
     * it.
     */
    public final static int ALL     = 1073803775;
    /**
     * 4600 = 8 + 16 + 32 + 64 + 128 + 256 + 4096, that is INFO, INFO_IMPORTANT, LINE, RESERV,
     * RESERV2, DIRECTCARS and EXCLUSION.
     */
    public final static int ALLINFO = 4600;
}
