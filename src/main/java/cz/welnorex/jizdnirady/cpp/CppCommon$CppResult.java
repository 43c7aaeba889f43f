/*
 * Base for the results of those params: it stores the param and the error, writes both to a parcel
 * with their type names so the reading constructor can restore them in the same order, and decides
 * whether the result may be cached.
 */
package cz.welnorex.jizdnirady.cpp;

import android.os.Parcel;

import apidata.ParcelReader;
import apidata.ParcelWriter;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import cz.welnorex.jizdnirady.lib.base.ApiBase$IApiParcelable;
import cz.welnorex.jizdnirady.lib.task.TaskCommon$TaskResult;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import cz.welnorex.jizdnirady.lib.task.TaskParam;

public abstract class CppCommon$CppResult<TParam extends CppCommon$ICppParam> extends TaskCommon$TaskResult<TParam> implements CppCommon$ICppResult {
    public CppCommon$CppResult(TaskParam param, TaskErrors$ITaskError error) {
        super(param, error);
    }

    public CppCommon$CppResult(ParcelReader parcelReader) {
        super((CppCommon$ICppParam) parcelReader.readParcelableWithName(), (TaskErrors$ITaskError) parcelReader.readParcelableWithName());
    }

    @Override
    public int describeContents() {
        return 1;
    }

    @Override
    public boolean isCacheableResult() {
        // Successful results and CppError failures are cacheable; a result carrying any other
        // error type is not.
        return isValidResult() || CppCommon$CppError.isCppError(getError());
    }

    @Override
    public void save(ParcelWriter parcelWriter, int flags) {
        // Param goes first, then error; the parcel constructor reads them in this order, and
        // subclasses append their own fields after calling super.save.
        parcelWriter.writeWithName((ApiBase$IApiParcelable) getParam(), flags);
        parcelWriter.writeWithName(getError(), flags);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ApiBase$ApiParcelable.baseWriteToParcel(this, parcel, flags);
    }
}
