/*
 * Joins the task-parameter and parcelable contracts into one type, adding no members.
 */
package cz.welnorex.jizdnirady.cpp;

import cz.welnorex.jizdnirady.lib.base.ApiBase$IApiParcelable;
import cz.welnorex.jizdnirady.lib.task.TaskParam;

public interface CppCommon$ICppParam extends TaskParam, ApiBase$IApiParcelable {
}
