/*
 * Base for the parameters of this package's tasks. The framework's environment-taking calls are
 * narrowed to two abstract methods, createResult with a CppContext and createErrorResult with just
 * the error, and parcel writing is delegated to the shared ApiParcelable routine.
 */
package cz.welnorex.jizdnirady.cpp;

import android.os.Parcel;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import cz.welnorex.jizdnirady.lib.task.TaskBaseParam;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskEnvironment;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$TaskException;

public abstract class CppCommon$CppParam extends TaskBaseParam implements CppCommon$ICppParam {
    @Override
    public int describeContents() {
        return 1;
    }

    public abstract CppCommon$ICppResult createErrorResult(TaskErrors$ITaskError error);

    @Override
    public CppCommon$ICppResult createErrorResult(TaskEnvironment environment, TaskContext context, TaskErrors$ITaskError error) {
        return createErrorResult(error);
    }

    @Override
    public CppCommon$ICppResult createResultUncached(TaskEnvironment environment, TaskContext context) throws TaskErrors$TaskException {
        // Casts the environment to CppContext, so running these params in any other environment
        // throws ClassCastException.
        return createResult((CppContext) environment, context);
    }

    public abstract CppCommon$ICppResult createResult(CppContext appCppContext, TaskContext taskContext) throws TaskErrors$TaskException;

    @Override
    public String getSerialExecutionKey(TaskEnvironment environment) {
        // A fixed string, so every subclass returns the same key whatever its fields hold.
        return "CppParam";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ApiBase$ApiParcelable.baseWriteToParcel(this, parcel, flags);
    }
}
