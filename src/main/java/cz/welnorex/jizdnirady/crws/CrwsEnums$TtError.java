/*
 * Distinct integer error codes for timetable operations, declared in groups rather than in numeric
 * order. Together they use every value from 1 to 33 exactly once, so a new code must take 34 or
 * higher to stay unique.
 */
package cz.welnorex.jizdnirady.crws;

public class CrwsEnums$TtError
{
    public final static int LOAD              = 1;
    public final static int LOAD_EX           = 2;
    public final static int LOAD_MULTI        = 3;
    public final static int LOAD_RUNNING      = 4;
    /**
     * TOO_MANY is 32 and is listed with the load codes, although its value falls between
     * BAD_FUNC_PARAM (31) and BAD_AUX_DESC_CHANGE (33).
     */
    public final static int TOO_MANY          = 32;

    /**
     * TT_CONFIG takes 16, which fills the gap between BAD_GLOBAL_LIST_ITEM_INDEX (15) and
     * COMB_GUID_NOT_FOUND (17); the index codes below run 7, 5, 6 rather than in order.
     */
    public final static int TT_CONFIG         = 16;
    public final static int BAD_TT_INDEX      = 7;
    public final static int BAD_ST_INDEX      = 5;
    public final static int BAD_TR_INDEX      = 6;
    public final static int BAD_VIRT_LIST_INDEX = 8;
    public final static int BAD_VIRT_LIST_ITEM_INDEX = 9;
    public final static int BAD_TR_REM_INDEX    =10;
    public final static int BAD_SUBST_ID        =11;
    public final static int COMB_GUID_EXPECTED  =12;
    public final static int COMB_ID_EXPECTED    =13;
    public final static int BAD_GLOBAL_LIST_INDEX=14;
    public final static int BAD_GLOBAL_LIST_ITEM_INDEX=15;

    public final static int COMB_GUID_NOT_FOUND = 17;
    public final static int COMB_NOT_FOUND      = 18;
    public final static int BAD_DATA_FILE_HEADER= 19;
    public final static int BAD_DATA_FILE_CRC   = 20;
    public final static int CONN_HANDLE_BAD     = 21;
    public final static int CONN_HANDLE_RELEASED= 22;
    public final static int CONN_HANDLE_LOCKED  = 23;
    public final static int CONN_HANDLE_STANDARD= 24;
    public final static int CONN_HANDLE_WORKER_BAD=25; //!< connectionhdl je platne, ale nesouhlasi commid worker serveru (treba pri redukci)
    public final static int BAD_CONN_ID         = 26;
    public final static int BAD_COMB_USAGE      = 27;
    public final static int BAD_DATE            = 28;
    public final static int BAD_AUX_DESC        = 29;
    public final static int BAD_AUX_DESC2       = 30;
    public final static int BAD_FUNC_PARAM      = 31;
    public final static int BAD_AUX_DESC_CHANGE = 33;
}
