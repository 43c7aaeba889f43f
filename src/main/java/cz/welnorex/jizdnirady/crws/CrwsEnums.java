/*
 * Holds the numeric and string constants shared by the Crws classes: transport type codes, list
 * ids, icon ids, language and sale status codes, error codes, and bit masks that choose detail
 * levels, remark parts, vehicle flags and route point flags. Mask classes use single-bit values,
 * so several options can be ORed into one int or long and tested with &. Classes such as
 * CrwsTrType, CrwsFcs, CrwsSellStatus, CrwsLang and TtError hold plain codes that are compared
 * with ==. The static final primitives are compile-time constants, so other classes copy their
 * values in when they are compiled, and a changed value reaches those classes only after they are
 * recompiled too.
 */
package cz.welnorex.jizdnirady.crws;

import androidx.annotation.Keep;

public abstract class CrwsEnums {
    /**
     * hashLocPrefix is locPrefix with a leading '#'. Neither field is final, so an assignment
     * anywhere changes the prefix for every user.
     */
    static public String hashLocPrefix = "#loc:";
    static public String locPrefix = "loc:";
    @Keep
    public static class CrwsListId {
        /**
         * The ids are not contiguous, since 4 to 7 are not used and AIRPORT is 110, so treat them
         * as ids rather than array indexes.
         */
        static public final int NONE = 0;
        static final public int CITY = 1;
        static final public int CITYPART = 2;
        static final public int STATIONSEXT = 3;
        static final public int ADDRESS = 8;
        static final public int STATIONS = 9;
        static final public int STREET = 10;
        static final public int AIRPORT = 110;
    }

    @Keep
    public static class CrwsTrType {
        /**
         * Plain codes from 0 to 10, not bits. CrwsTransportInfo.isAir compares with 7 and
         * isTrainBusOrMetro with 1, 2 and 5, which are AIR, TRAIN, BUS and METRO here.
         */
        static final public int EMPTY = 0;
        static final public int TRAIN = 1;
        static final public int BUS = 2;
        static final public int TRAM = 3;
        static final public int TROL = 4;
        static final public int METRO = 5;
        static final public int SHIP =6;
        static final public int AIR = 7;
        static final public int TAXI = 8;
        static final public int CABLEWAY = 9;
        static final public int DRT = 10;
        /**
         * COUNT is one past the last code, DRT = 10, so an array of size COUNT has a slot for
         * every type code.
         */
        static final public int COUNT = 11;
    }

    @Keep
    public static class ACE_ICONID {
        static final public int LOCATION = 1;
        static final public int ADDRESS = 2;
        static final public int AIRPLANE = 3;
        static final public int BUS = 4;
        static final public int METRO_A = 5;
        static final public int METRO_AB = 6;
        static final public int METRO_AC = 7;
        static final public int METRO_B = 8;
        static final public int METRO_C = 9;
        static final public int POI = 10;
        static final public int SHIP = 11;
        static final public int STREET = 12;
        static final public int TOWN = 13;
        static final public int TRAIN = 14;
        static final public int TRAMVAJ = 15;
        static final public int TROLLEY = 16;
        static final public int CABLEWAY = 17;
        static final public int TOWNPART = 18;
        static final public int ZJR_STATION = 19;
        static final public int DRT = 21;
    }

    @Keep
    public static class CrwsTrStringType {
        /**
         * Text names that pair by field name with CrwsTrType. Being strings, they must be compared
         * with equals rather than ==.
         */
        static public final String EMPTY = "";
        static final public String TRAIN = "Train";
        static final public String BUS = "Bus";
        static final public String TRAM = "Tram";
        static final public String TROL = "Trol";
        static final public String METRO = "Metro";
        static final public String SHIP = "Ship";
        static final public String AIR = "Air";
        static final public String TAXI = "Taxi";
        static final public String CABLEWAY = "Cableway";
    }
    @Keep
    public static class CrwsRemMask {
        static final public int NONE = 0;
        /**
         * ALL is a literal number, not an expression over the flags below, so adding a new flag
         * does not change it.
         */
        static final public int ALL = 1073803775;
        static final public int LINE_NAME = 1;
        static final public int OWNER = 2;
        static final public int DATE = 4;
        static final public int INFO = 8;
        static final public int INFO_IMPORTANT = 16;
        static final public int LINE = 32;
        static final public int RESERV = 64;
        static final public int RESERV2 = 128;
        static final public int DIRECTCARS = 256;
        static final public int OWNER_WWW = 512;
        static final public int DATE_FLAGS = 1024;
        static final public int OWNER_NUM = 2048;
        static final public int EXCLUSION = 4096;
        static final public int EXCLUSION_DATA = 8192;
        static final public int EXCEPTION_DATA = 16384;
        static final public int DELAY_QUERY = 32768;
        static final public int AUX_DESC = 65536;
        static final public int AUX_DESC_FULL = 131072;
        static final public int SELL_DATA = 262144;
        static final public int IDS = 524288;
        static final public int EXCLUSION_LINE = 2097152;
        static final public int AUX_DESC_CONN = 16777216;
        static final public int OWNER_NAME = 1048576;
        static final public int RES_NUM = 4194304;
        static final public int SELL_DATA_CONN = 8388608;
        static final public int BEEPER_DATA = 1073741824;
        static final public int AUX1 = 268435456;
        /**
         * ALLINFO works out to 8 + 16 + 32 + 64 + 128 + 256 + 4096 = 4600. Because it is an
         * expression, changing one of these flags changes it too.
         */
        static final public int ALLINFO = INFO | INFO_IMPORTANT | LINE | RESERV | RESERV2 | DIRECTCARS | EXCLUSION;
    }
    @Keep
    public static class CrwsTtDetails {
        static public final long FIXED_CODES = 0x1L;
        /**
         * FIXED_CODES_DESC_EXT (0x3) already contains FIXED_CODES (0x1). A plain & test against it
         * therefore succeeds when only FIXED_CODES is set, so use (mask & 0x3) == 0x3 to require
         * both bits.
         */
        static public final long FIXED_CODES_DESC_EXT = 0x3L;
        static public final long FIXED_CODES_REDUCE = 0x80000000000000L;
        static public final long FIXED_CODES_MAX_REDUCE = 0x400000000000000L;
        static public final long REM_DATE_ALL = 0x4L;
        static public final long REM_MERGE_VARIANTS = 0x8L;
        static public final long REM_LEGEND = 0x10L;
        static public final long INFO_FILES = 0x40L;
        static public final long COOR = 0x100L;
        static public final long STANDS = 0x2000000000L;
        static public final long LINE_DIRS = 0x1000000000000L;
        static public final long ROUTE_FROMTO = 0x1000L;
        static public final long ROUTE_FULL = 0x2000L;
        static public final long ROUTE_PLAN = 0x20000000000000L;
        static public final long ROUTE_PLAN_SPLIT = 0x0200000000000000L;

        static public final long ROUTE_PPS = 0x40000000000000L;
        static public final long ROUTE_USED = 0x800L;
        static public final long ROUTE_COOR = 0x8000L;
        static public final long ROUTE_NO_STANDS = 0x0010000000000000L;
        static public final long ROUTE_CHANGE = 0x400000L;
        /**
         * The DEF_ values are precomputed combinations written as decimal literals rather than
         * built from the named flags, so editing a flag value does not update them.
         */
        static public final long DEF_CONN_TTDETAILS = 2604347222021636129L;
        static public final long DEF_ONE_CONN_TTDETAILS = 6926677514159724577L;
        static public final long LINE_IN_INFO = 0x200000000L;
        static public final long KEY_IN_STATION = 0x10000000L;
        static public final long LEGEND_ADD_NON_TT = 0x08000000L;
        public static final long DEF_FOR_MAP = 288230376153848097L;
        public static final long DEF_DEP_TABLE_TTDETAILS = 2595762647569793057L;
        public static final long DEF_DEP_TTDETAILS = 289919639404679201L;
        static public final long LEGEND_ALL = 0x02000000L;
        static public final long LEGEND_FROMTO_ONLY = 0x04000000L;
        static public final long LEGEND_SKIP_TRAIN = 0x20000000L;
        static public final long DEF_TRAINDATA_TTDETAILS = 2314991083395751971L;
        static public final long SLASH_INSERT_TYPE = 0x1000000000000000L;
        static public final long DEP_TABLE_CD = 0x800000L;
        static public final long DEP_TABLE_LIMIT_COUNT = 0x01000000L;

        static public final long IDS_LINES = 0x4000000000L;
        static public final long NO_CARS = 0x40000000L;
        static public final long CONN2_SET_CHANGE = 0x00100000000000L;
        static public final long DELAY = 0x200000L;
        static public final long DELAY_ARRDEP = 0x4000000000000L;
        static public final long TRAIN_INFO_IDS_LINE = 0x2000000000000000L;
        static public final long TRTYPE_IN_ID = 0x0800000000000000L;
        static public final long TRTYPEID_STATION = 0x800000000L;
        static public final long CONN_COMBID = 0x80000000000L;
        static public final long REMARKS = 0x10000L;
        static public final long TRAIN_INFO = 0x20L ;
        static public final long TRAININFO_SKIPDUP = 0x1000000000L ;
        static public final long AUX1 = 0x4000000000000000L;
        static public final long CD_ONLY = 0x80000000L;
        static public final long RESERV = 0x80L;
        static public final long PRICE1 = 0x10000000000L;
        static public final long ST_LINES = 0x400L;
        static public final long ST_NAMES_REG_ALWAYS = 0x200L;
        static public final long PRICE2 = 0x20000000000L;
        static public final long DATE_FLAGS = 0x00100000L;
        static public final long REMARKS_SKIPDATE = 0x080000L;
        static public final long PRICES = 0x8000000000L;
        static public final long REMARKS_EXCLUSION_DATA = 0x1000000L;
        static public final long REMARKS_OWNERS = 0x40000L;
        static public final long REMARKS_DAILY = 0x20000L;
        static public final long REM_DISJOINT_VARIANTS = 0x8000000000000L;
        public static final long DELAY_CD_ONLY = 0x2000000000000L;
        public static final long DEST_CITY = 0x40000000000L;
        public static final long ZJR_ALT_DIR = 0x400000000000L;
        public static final long ZJR_DIRS = 0x400000000L;
        public static final long MERGE_ST = 0x800000000000L;
        public static final long SEARCH_LINES = 0x0100000000L;
        public static final long SKIP_CONN_HANDLE = 0x100000000000000L;
        public static final long MATCH_EXACT = 0x200000000000L;
        public static final long ROUTE_FULL_TRAIN = 0x004000L;
    }
    @Keep
    public static class CrwsTtInfoDetails {
        static final public int ITEM = 1;
        static final public int STATIONS = 2;
        static final public int LINES_ITEM = 4;
        static final public int LINES_STATION = 8;
        static final public int TRTYPEID_ITEM = 16;
        static final public int TRTYPEID_STATION = 32;
        static final public int COOR = 64;
        static final public int STCOUNT = 128;
        static final public int STATE_ITEM = 256;
        static final public int STATE_ITEM_ALWAYS = 512;
        static final public int REGION_ITEM = 1024;
        static final public int REGION_ITEM_ALWAYS = 2048;
        static final public int REGION_DELETE = 4096;
        static final public int TYPE_ITEM = 0x4000;
        /**
         * STATIONSEXT (0x40002) contains the STATIONS bit (2) plus bit 0x40000.
         */
        static final public int STATIONSEXT = 0x40002;
        static final public int LINES_BRIEF = 0x2000;
        static final public int LINES_ITEM_MHD = 0x8000;
        static final public int REGION_NEEDED = 0x10000;
        static final public int FIXED_CODES = 0x80000;
        static final public int I2 = 260565;
        /**
         * REGION_DELETE (4096) is set in I2, so clearing it gives 260565 - 4096 = 256469.
         */
        public static final int I2_WITHOUT_REGION_DELETE = I2 & (~REGION_DELETE);
        public static final int TR_CATEGORY = 0x20000;
    }

    @Keep
    public static class CrwsExFunctionResult {
        /**
         * Apart from OK (0), every value is a single bit, so values can be combined. The ERROR,
         * NOT_UNIQUE, MISSING and BAD codes for each endpoint take four consecutive bits: FROM
         * starts at bit 5, TO at bit 10, VIA at bit 15 and CHANGE at bit 20.
         */
        static public final int OK = 0;
        static public final int NOT_FOUND = 1;
        static public final int DATE_OUT_OF_RANGE = 2;
        static public final int FROM_TO_OVERLAP = 16;
        static public final int FROM_ERROR = 32;
        static public final int FROM_NOT_UNIQUE = 64;
        static public final int FROM_MISSING = 128;
        static public final int FROM_BAD = 256;
        static public final int TO_ERROR = 1024;
        static public final int TO_NOT_UNIQUE = 2048;
        static public final int TO_MISSING = 4096;
        static public final int TO_BAD = 8192;
        static public final int VIA_ERROR = 32768;
        static public final int VIA_NOT_UNIQUE = 65536;
        static public final int VIA_MISSING = 131072;
        static public final int VIA_BAD = 262144;
        static public final int CHANGE_ERROR = 1048576;
        static public final int CHANGE_NOT_UNIQUE = 2097152;
        static public final int CHANGE_MISSING = 4194304;
        static public final int CHANGE_BAD = 8388608;
        /**
         * TIMEOUT is bit 24, just above the CHANGE group.
         */
        static public final int TIMEOUT = 16777216;
    }

    @Keep
    public static class CrwsLang {
        /**
         * Sequential language codes from 0 to 3.
         */
        final static public int LANG_CS = 0;
        final static public int LANG_EN = 1;
        final static public int LANG_DE = 2;
        final static public int LANG_SK = 3;
    }

    @Keep
    public static class CrwsPriceDetails {
        /**
         * Option bits from 1 to 512, one bit each, meant to be combined with |.
         */
        final static public int WHOLECONNECTION = 1;
        final static public int BASIC_OFFER = 2;
        final static public int COMPLETE_OFFER = 4;
        final static public int CREATE_HANDLE = 8;
        final static public int PROPOSE_PLACES = 16;
        final static public int NO_PRINT_ONLY = 32;
        final static public int ALTERNATIVE_OFFER = 64;
        final static public int ADD_FC_BASKET = 128;
        final static public int NO_TS_INVOKE = 256;
        final static public int BASE_OFFER_CALL = 512;
    }

    @Keep
    public static class CrwsSellStatus {
        /**
         * Sequential codes, so compare them with ==. E_TICKET_PRINT (5) has the same bits as
         * E_TICKET | BUY_FUTURE (1 | 4), so bit tests would mix them up.
         */
        final static public int EMPTY = 0;
        final static public int E_TICKET = 1;
        final static public int RESERVATION = 2;
        final static public int BUY_NOW = 3;
        final static public int BUY_FUTURE = 4;
        final static public int E_TICKET_PRINT = 5;
    }

    @Keep
    static public class CrwsVf {
        /**
         * Each vehicle flag is a single bit between bit 20 and bit 31 of an int.
         */
        static final public int CARS = 134217728;
        static final public int VAR = 268435456;
        static final public int INTL = 1073741824; // 0x40000000
        /**
         * INTLONLY is bit 31, which makes it Integer.MIN_VALUE and negative. Test it with (flags &
         * INTLONLY) != 0, because a check such as > 0 fails for it.
         */
        static final public int INTLONLY = -2147483648;
        static final public int LINEDIRBACK = 2097152;  //0x00200000
        static final public int LOWDECK = 1048576;
        static final public int NOLINEDIR = 4194304; //0x00400000
        public static final int RESERV = 8388608;
        public static final int HASBEDS = 33554432;
        public static final int HASONLYBEDS = 16777216;

    }

    @Keep
    static public class CrwsFcs {
        /**
         * Plain codes from 0 to 8, not bits. BIKE (3) has the same bits as WHEELCHAIR | CHILDREN,
         * so compare with ==.
         */
        static final public int NONE = 0;
        static final public int WHEELCHAIR = 1;
        static final public int CHILDREN = 2;
        static final public int BIKE = 3;
        static final public int CD = 4;
        static final public int NOT_HISTORICAL = 5;
        static final public int CD_ONLY = 6;
        static final public int NOT_RESERVE = 7;
        static final public int NOT_SPECIAL = 8;
    }

    @Keep
    static public class CrwsRouteFlags {
        /**
         * Route point flags, each a single bit from 256 to 8192 (bits 8 to 13), so one point can
         * carry several of them.
         */
        final static public  int         PT_ADD = 8192;
        final static public  int         PT_DETOUR = 4096;
        final static public  int         PT_END = 2048;
        final static public  int         PT_NAD = 512;
        final static public  int         PT_NAD0 = 256;
        final static public  int         PT_SKIP = 128;
        final static public  int         PT_START = 1024;
    }

    @Keep
    static public class TtError {
        /**
         * Listed alphabetically rather than by value; together the values cover each number from 1
         * to 33 exactly once.
         */
        final static public  int         BAD_AUX_DESC = 29;
        final static public  int         BAD_AUX_DESC2 = 30;
        final static public  int         BAD_AUX_DESC_CHANGE = 33;
        final static public  int         BAD_COMB_USAGE = 27;
        final static public  int         BAD_CONN_ID = 26;
        final static public  int         BAD_DATA_FILE_CRC = 20;
        final static public  int         BAD_DATA_FILE_HEADER = 19;
        final static public  int         BAD_DATE = 28;
        final static public  int         BAD_FUNC_PARAM = 31;
        final static public  int         BAD_GLOBAL_LIST_INDEX = 14;
        final static public  int         BAD_GLOBAL_LIST_ITEM_INDEX = 15;
        final static public  int         BAD_ST_INDEX = 5;
        final static public  int         BAD_SUBST_ID = 11;
        final static public  int         BAD_TR_INDEX = 6;
        final static public  int         BAD_TR_REM_INDEX = 10;
        final static public  int         BAD_TT_INDEX = 7;
        final static public  int         BAD_VIRT_LIST_INDEX = 8;
        final static public  int         BAD_VIRT_LIST_ITEM_INDEX = 9;
        final static public  int         COMB_GUID_EXPECTED = 12;
        final static public  int         COMB_GUID_NOT_FOUND = 17;
        final static public  int         COMB_ID_EXPECTED = 13;
        final static public  int         COMB_NOT_FOUND = 18;
        final static public  int         CONN_HANDLE_BAD = 21;
        final static public  int         CONN_HANDLE_LOCKED = 23;
        final static public  int         CONN_HANDLE_RELEASED = 22;
        final static public  int         CONN_HANDLE_STANDARD = 24;
        final static public  int         CONN_HANDLE_WORKER_BAD = 25;
        final static public  int         LOAD = 1;
        final static public  int         LOAD_EX = 2;
        final static public  int         LOAD_MULTI = 3;
        final static public  int         LOAD_RUNNING = 4;
        final static public  int         TOO_MANY = 32;
        final static public  int         TT_CONFIG = 16;
    }

    @Keep
    static public class ClientExceptionCode
    {
        /**
         * 1003 lies outside the TtError range of 1 to 33, so the two sets of codes do not collide.
         */
        public final static int CONN_HANDLE_TIMEOUT = 1003;
    }
}
