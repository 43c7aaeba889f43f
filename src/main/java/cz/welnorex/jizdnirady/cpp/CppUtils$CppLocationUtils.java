/*
 * Converts between Java LocPoint values and native location points held by long handles, passing
 * latitude and longitude as E6 integers in both directions.
 */
package cz.welnorex.jizdnirady.cpp;

import cz.welnorex.jizdnirady.lib.location.LocPoint;
import cz.welnorex.jizdnirady.wrp.WrpCommon$WrpLocPoint;

public class CppUtils$CppLocationUtils {
    public static CppHandle createCppLocPoint(LocPoint locPoint) {
        return new CppNativeHandle(WrpCommon$WrpLocPoint.create(locPoint.getLatE6(), locPoint.getLonE6()), WrpCommon$WrpLocPoint::dispose);
    }

    public static LocPoint getLocPointFromCpp(long nativeHandle, boolean dispose) {
        // A zero handle gives LocPoint.INVALID with no native call; otherwise both coordinates are
        // copied out first, and the handle is disposed only when the caller asks.
        if (nativeHandle != 0) {
            LocPoint locPoint = new LocPoint(WrpCommon$WrpLocPoint.getLatE6(nativeHandle), WrpCommon$WrpLocPoint.getLonE6(nativeHandle));
            if (dispose) {
                WrpCommon$WrpLocPoint.dispose(nativeHandle);
            }
            return locPoint;
        }
        else {
            return LocPoint.INVALID;
        }
    }

}
