/*
 * Parcelable interface whose createAlg builds a CppTtAlgorithm from a context and a data file, and
 * may throw TaskException.
 */
package cz.welnorex.jizdnirady.cpp;

import cz.welnorex.jizdnirady.lib.base.ApiBase$IApiParcelable;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$TaskException;

public interface CppCommon$ICppTtAlgId extends ApiBase$IApiParcelable {
    CppTtAlgorithm createAlg(CppContext cppContext, CppDataFileClasses$CppDataFile file) throws TaskErrors$TaskException;
}
