package cz.welnorex.jizdnirady.crws;

public class CrwsEnums$CrwsExFunctionResult
{
    public final static int OK             = 0; //!< Planning / load successful }
    public final static int NOT_FOUND      = 1; //!< No connections / bad request }
    public final static int DATE_OUT_OF_RANGE = 2; //!< Date/connection offer out of range }
    /**
     * From here on every value is a single bit. Each group is the one before it shifted left by 5
     * bits, for example FROM_ERROR 32 << 5 = TO_ERROR 1024. TIMEOUT is 1 << 24.
     */
    public final static int FROM_TO_OVERLAP = 16;
    public final static int FROM_ERROR  = 32;
    public final static int FROM_NOT_UNIQUE = 64; //!< From station is not unique
    public final static int FROM_MISSING = 128; //!< From station is empty
    public final static int FROM_BAD    = 256;
    public final static int TO_ERROR    = 1024;
    public final static int TO_NOT_UNIQUE = 2048; //!< To station is not unique
    public final static int TO_MISSING     = 4096; //!< To station is empty
    public final static int TO_BAD         = 8192;
    public final static int VIA_ERROR     = 32768;
    public final static int VIA_NOT_UNIQUE= 65536; //!< Via station is not unique
    public final static int VIA_MISSING   =131072; //!< Via station is empty
    public final static int VIA_BAD       =262144;
    public final static int CHANGE_ERROR  =1048576;
    public final static int CHANGE_NOT_UNIQUE=2097152; //!< Change station is not unique
    public final static int CHANGE_MISSING=4194304; //!< Change station is empty
    public final static int CHANGE_BAD    =8388608;
    public final static int TIMEOUT       =16777216;
}
