/*
 * Request parameter holding one timetable id, which is written to and rebuilt from a parcel and
 * used for equality and hashing. A result comes either from handing a JourneyListener that wraps
 * this param to the core's execute, or, on failure, from wrapping an error with no agencies.
 */
package cz.welnorex.jizdnirady.cpp;

import apidata.ParcelReader;
import apidata.ParcelWriter;
import cz.welnorex.jizdnirady.cpp.ParcelableCreator;
import callbacks.JourneyListener;
import creators.ParcelCreators;
import cz.welnorex.jizdnirady.common.AppCppContext;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$TaskException;
import util.JourneyComparator;

public class CppAgencies$CppGetTtAgenciesParam extends CppCommon$CppParam {
    public static final ParcelableCreator CREATOR = new ParcelCreators(29);

    private final String ttId;

    public CppAgencies$CppGetTtAgenciesParam(String ttId) {
        this.ttId = ttId;
    }

    public CppAgencies$CppGetTtAgenciesParam(ParcelReader parcelReader) {
        // Reads the single string that save writes, so the two must stay in step.
        this.ttId = parcelReader.readString();
    }

    public static String getTtIdFrom(CppAgencies$CppGetTtAgenciesParam param) {
        return param.ttId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CppAgencies$CppGetTtAgenciesParam)) return false;
        CppAgencies$CppGetTtAgenciesParam param = (CppAgencies$CppGetTtAgenciesParam) o;
        return JourneyComparator.equal(this.ttId, param.ttId);
    }

    @Override
    public CppAgencies$CppGetTtAgenciesResult createErrorResult(TaskErrors$ITaskError taskErrors$ITaskError) {
        return new CppAgencies$CppGetTtAgenciesResult(this, taskErrors$ITaskError, null);
    }

    @Override
    public CppAgencies$CppGetTtAgenciesResult createResult(CppContext appCppContext, TaskContext taskContext) throws TaskErrors$TaskException {
        // Casts the context to AppCppContext and the returned value to CppGetTtAgenciesResult, so
        // either being of another type throws ClassCastException.
        return (CppAgencies$CppGetTtAgenciesResult) ((AppCppContext) appCppContext).getCppCore().execute(taskContext, new JourneyListener(this, 10));
    }

    public String getTtId() {
        return this.ttId;
    }

    @Override
    public int hashCode() {
        // 493 is 17 × 29, the same seed and multiplier as the other hand-written hashCodes,
        // applied to the one field; equal ids give equal hashes.
        return JourneyComparator.hashOf(this.ttId) + 493;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        parcelWriter.write(this.ttId);
    }
}
