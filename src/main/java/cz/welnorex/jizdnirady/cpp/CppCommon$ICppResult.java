/*
 * Joins the task-result and parcelable contracts and narrows getParam to return an ICppParam.
 */
package cz.welnorex.jizdnirady.cpp;

import cz.welnorex.jizdnirady.lib.base.ApiBase$IApiParcelable;
import cz.welnorex.jizdnirady.lib.task.TaskResult;

public interface CppCommon$ICppResult extends TaskResult, ApiBase$IApiParcelable {
    @Override
    CppCommon$ICppParam getParam();
}
