/*
 * Power-of-two bit flags from 1 to 512, so any subset fits in one int by OR; for example,
 * BASIC_OFFER | CREATE_HANDLE gives 10.
 */
package cz.welnorex.jizdnirady.crws;

public class CrwsEnums$CrwsPriceDetails
{
    public final static int WHOLECONNECTION   = 1;
    public final static int BASIC_OFFER       = 2;
    public final static int COMPLETE_OFFER    = 4;
    public final static int CREATE_HANDLE     = 8;
    public final static int PROPOSE_PLACES    = 16;
    public final static int NO_PRINT_ONLY     = 32;
    public final static int ALTERNATIVE_OFFER = 64;
    public final static int ADD_FC_BASKET     = 128;
    public final static int NO_TS_INVOKE      = 256;
    public final static int BASE_OFFER_CALL   = 512;
}
