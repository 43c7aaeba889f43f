/*
 * Six consecutive status codes from 0 to 5, with EMPTY at zero; each is a single value, not a bit
 * mask.
 */
package cz.welnorex.jizdnirady.crws;

public class CrwsEnums$CrwsSellStatus
{
    public final static int EMPTY          = 0;
    public final static int E_TICKET       = 1;
    public final static int RESERVATION    = 2;
    public final static int BUY_NOW        = 3;
    public final static int BUY_FUTURE     = 4;
    public final static int E_TICKET_PRINT = 5;
}
