package cz.welnorex.jizdnirady.crws;

/**
 * These are bits of a 64-bit mask. Shifts use 1L because an int 1 << 32 wraps to 1, which would
 * make SEARCH_LINES and every higher flag collide with low bits. Bits 0 to 62 are used and bit 63
 * is not. All the values are compile-time constants, so they are inlined into reading code, and
 * that code must be recompiled after a change.
 */
public class CrwsEnums$CrwsTtDetails
{
    public final static long FIXED_CODES             = 1L;
    /**
     * This equals 3, which is FIXED_CODES plus bit 1, so a mask holding it also tests true for
     * FIXED_CODES.
     */
    public final static long FIXED_CODES_DESC_EXT    = (FIXED_CODES + 0x2);
    public final static long REM_DATE_ALL            = (1L << 2);
    public final static long REM_MERGE_VARIANTS      = (1L << 3);
    public final static long REM_LEGEND              = (1L << 4);
    public final static long TRAIN_INFO              = (1L << 5);
    public final static long INFO_FILES              = (1L << 6);
    public final static long RESERV                  = (1L << 7);
    public final static long COOR                    = (1L << 8);
    /**
     * ST_LINES is bit 10 and ST_NAMES_REG_ALWAYS is bit 9. Many flags here are listed out of bit
     * order, so check the shifts, not the positions, before picking a free bit.
     */
    public final static long ST_LINES                = (1L << 10);
    public final static long ST_NAMES_REG_ALWAYS     = (1L << 9);
    public final static long ROUTE_USED              = (1L << 11);
    public final static long ROUTE_FROMTO            = (1L << 12);
    public final static long ROUTE_FULL              = (1L << 13);
    public final static long ROUTE_FULL_TRAIN        = (1L << 14);
    public final static long ROUTE_COOR              = (1L << 15);
    public final static long REMARKS                 = (1L << 16);
    public final static long REMARKS_DAILY           = (1L << 17);
    public final static long REMARKS_OWNERS          = (1L << 18);
    public final static long REMARKS_SKIPDATE        = (1L << 19);
    public final static long DATE_FLAGS              = (1L << 20);
    public final static long DELAY                   = (1L << 21);
    public final static long DEP_TABLE_CD            = (1L << 23);
    public final static long DEP_TABLE_LIMIT_COUNT   = (1L << 24);
    public final static long KEY_IN_STATION          = (1L << 28);
    public final static long LEGEND_ALL              = (1L << 25);
    public final static long LEGEND_FROMTO_ONLY      = (1L << 26);
    public final static long LEGEND_ADD_NON_TT       = (1L << 27);
    public final static long LEGEND_SKIP_TRAIN       = (1L << 29);
    public final static long SEARCH_LINES            = (1L << 32); //!< vraceji se udaje o hledanych linkach, v poradi, ve kterem je zadal z klienta
    public final static long LINE_IN_INFO            = (1L << 33);
    public final static long ZJR_DIRS                = (1L << 34);
    public final static long IDS_LINES               = (1L << 38); //!< vraceji se udaje o ID linkach, v poradi, ve kterem je zadal z klienta
    public final static long TRAININFO_SKIPDUP       = (1L << 36); //!< nebudou se vypisovat v ValVeh prvky, ktere jsou v TrInfo / TrInfo skrz cas odjezdu a prijezdu zastavky
    public final static long CONN2_SET_CHANGE        = (1L << 44); //!< naplni se i SetChange AuxDesc (tento week vs. next week atd.)
    public final static long CONN_COMBID             = (1L << 43); //!< na spoji bude combid beziciho spoje (nemusi sedet)
    public final static long MATCH_EXACT             = (1L << 45); //!< bude se hledat z toho co je zadano, prestane default matchovani z toho co najde ve slovniku
    /**
     * This is the same bit as DEP_TABLE_LIMIT_COUNT (1L << 24), so setting either one sets both.
     */
    public final static long REMARKS_EXCLUSION_DATA  = (1L << 24); // mark podrobna (mimoradne udalosti na arrdep)
    public final static long TRTYPEID_STATION        = (1L << 35); // TrTypeId jen ve seznamech

    public final static long ROUTE_PLAN_SPLIT        = (1L << 57); //na spoji je provedena analyza planu a shoda trasy s grafem

    public final static long ROUTE_PPS               = (1L << 54); // posilat bloky se seznamem idx parametru CrwsRtAttrReq a CrwsRtAttrRes ( pro take_from_div_tt)
    public final static long SKIP_CONN_HANDLE        = (1L << 56); // se nebude pouzivat
    public final static long TRAIN_INFO_IDS_LINE     = (1L << 61); // u TrainInfo jen ID linky (rychlejsi)
    public final static long TRTYPE_IN_ID            = (1L << 59); // misto redukceid se posila i nazev a head linky
    public final static long STANDS                  = (1L << 37); // IDSTAND v TrInfo
    public final static long DEST_CITY               = (1L << 42);
    public final static long ZJR_ALT_DIR             = (1L << 46);
    public final static long MERGE_ST                = (1L << 47);
    public final static long LINE_DIRS               = (1L << 48);
    public final static long DELAY_CD_ONLY           = (1L << 49);
    public final static long DELAY_ARRDEP            = (1L << 50);
    public final static long REM_DISJOINT_VARIANTS   = (1L << 51);
    public final static long FIXED_CODES_REDUCE      = (1L << 55);
    public final static long FIXED_CODES_MAX_REDUCE  = (1L << 58);
    public final static long SLASH_INSERT_TYPE       = (1L << 60);
    public final static long AUX1                    = (1L << 62);
    public final static long NO_CARS                 = (1L << 30);
    public final static long CD_ONLY                 = (1L << 31);

    public final static long ROUTE_NO_STANDS         = (1L << 52); // obslouzeni cikcak / obchvatu se nebude posilat cestou nadbytecnych stanic
    public final static long ROUTE_CHANGE            = (1L << 22); // ulice + c.d. ...na veri, kam se jede prestupovat a prestup ma jsou az po <FROM>Dest))
    public final static long ROUTE_PLAN              = (1L << 53);
    public final static long PRICES                  = (1L << 39);
    public final static long PRICE1                  = (1L << 40); // UniDescIdx do TransDataArrDep o uniDescSize
    public final static long PRICE2                  = (1L << 41); // tam kde nastavene PRICE1, ale vratit ciselny obsah TransDataArrDep od offsetu
    /**
     * The low part here is 1 + 32 + 256 + 2048 + 4096 + 32768 = 39201, plus DELAY (1L << 21) and
     * FIXED_CODES_MAX_REDUCE (1L << 58).
     */
    public final static long DEF_FOR_MAP             = (FIXED_CODES | TRAIN_INFO | COOR | ROUTE_USED | ROUTE_FROMTO | ROUTE_COOR | DELAY | FIXED_CODES_MAX_REDUCE);
    // ***********************************************************
    public final static long DEF_DEP_TTDETAILS       = (FIXED_CODES | TRAIN_INFO | ROUTE_FROMTO | DELAY | NO_CARS | STANDS | IDS_LINES | DELAY_CD_ONLY | DELAY_ARRDEP | FIXED_CODES_MAX_REDUCE);
    public final static long DEF_CONN_TTDETAILS      = (FIXED_CODES | TRAIN_INFO | DELAY | ROUTE_CHANGE | MERGE_ST | DELAY_ARRDEP | ROUTE_PLAN | FIXED_CODES_MAX_REDUCE | TRAIN_INFO_IDS_LINE);
    /**
     * This uses FIXED_CODES_DESC_EXT, so FIXED_CODES is set too. Unlike the DEP and CONN defaults,
     * it has no FIXED_CODES_MAX_REDUCE.
     */
    public final static long DEF_TRAINDATA_TTDETAILS = (FIXED_CODES_DESC_EXT | TRAIN_INFO | ROUTE_FULL | STANDS | MERGE_ST | ROUTE_PLAN | TRAIN_INFO_IDS_LINE);
    public final static long DEF_DEP_TABLE_TTDETAILS = (FIXED_CODES | TRAIN_INFO | DELAY | DEP_TABLE_CD | DEP_TABLE_LIMIT_COUNT | STANDS | IDS_LINES | DELAY_CD_ONLY | DELAY_ARRDEP | FIXED_CODES_MAX_REDUCE | TRAIN_INFO_IDS_LINE);
    /**
     * This holds REMARKS_EXCLUSION_DATA, so the DEP_TABLE_LIMIT_COUNT bit is set as well.
     */
    public final static long DEF_ONE_CONN_TTDETAILS  = (FIXED_CODES | TRAIN_INFO | ROUTE_USED | ROUTE_FROMTO | REMARKS | REMARKS_OWNERS | REMARKS_SKIPDATE | DELAY | REMARKS_EXCLUSION_DATA | PRICES | MERGE_ST | ROUTE_PLAN | TRAIN_INFO_IDS_LINE | AUX1);
}
