/*
 * Static helper that returns the param of the given ICppResult by calling that result's own
 * getParam.
 */
package cz.welnorex.jizdnirady.cpp;

import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;

/* compiled from: CppCommon */
public final /* synthetic */ class CppCommon$ICppResult$_CC {
    public static TaskInterfaces.ITaskParam $default$getParam(CppCommon.ICppResult _this) {
        return _this.getParam();
    }
}
