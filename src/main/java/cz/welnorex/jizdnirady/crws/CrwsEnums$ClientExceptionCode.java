/*
 * Holds one integer client-side error code, CONN_HANDLE_TIMEOUT, valued 1003.
 */
package cz.welnorex.jizdnirady.crws;

public class CrwsEnums$ClientExceptionCode
{
    public final static int CONN_HANDLE_TIMEOUT = 1003;
}
