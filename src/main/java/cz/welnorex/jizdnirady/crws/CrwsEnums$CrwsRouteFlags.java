/*
 * Bit flags at powers of two from 128 to 8192; no constant here uses a bit below 128, and they
 * combine by OR.
 */
package cz.welnorex.jizdnirady.crws;

public class CrwsEnums$CrwsRouteFlags
{
    public final static int PT_SKIP       = 128;
    public final static int PT_NAD0       = 256;
    public final static int PT_NAD        = 512;
    public final static int PT_START      = 1024;
    public final static int PT_END        = 2048;
    public final static int PT_DETOUR     = 4096;
    public final static int PT_ADD        = 8192;
}
