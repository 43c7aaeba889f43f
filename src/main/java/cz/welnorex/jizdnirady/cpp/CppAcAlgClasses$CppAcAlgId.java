package cz.welnorex.jizdnirady.cpp;

import creator.IndexedParcelCreator;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$TaskException;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import util.JourneyComparator;

/**
 * Identifies an autocomplete algorithm by timetable id alone. Equality and hash use only ttId, so
 * two ids with the same ttId count as the same algorithm.
 */
public class CppAcAlgClasses$CppAcAlgId extends ApiBase$ApiParcelable implements CppCommon$ICppTtAlgId {
    public static final ParcelCreator CREATOR = new IndexedParcelCreator(20);
    private final String ttId;

    @Override
    public CppTtAlgorithm createAlg(CppContext context, CppDataFileClasses$CppDataFile dataFile) throws TaskErrors$TaskException {
        // ttId is resolved against the given data file when the algorithm is created. An unknown
        // id throws a timetable-not-found error instead of returning null.
        CppDataFileClasses$CppTtInfo ttInfo = dataFile.getTtInfo(this.ttId);
        if (ttInfo != null) {
            return new CppAcAlgClasses$CppAcAlg(this, dataFile, ttInfo.getTtInd());
        }
        throw new TaskErrors$TaskException(CppCommon$CppError.createTimetableNotFound(this.ttId));
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CppAcAlgClasses$CppAcAlgId)) {
            return false;
        }
        CppAcAlgClasses$CppAcAlgId that = (CppAcAlgClasses$CppAcAlgId) other;
        if (JourneyComparator.areEqual(this.ttId, that.ttId)) {
            return true;
        }
        return false;
    }

    public String getTtId() {
        return this.ttId;
    }

    public int hashCode() {
        return JourneyComparator.hashOf(this.ttId) + 493;
    }

    /**
     * Only ttId is written, and the reader constructor reads it back in that single step.
     */
    public void save(ParcelWriter dest, int flags) {
        dest.write(this.ttId);
    }

    public CppAcAlgClasses$CppAcAlgId(String ttId) {
        this.ttId = ttId;
    }

    public CppAcAlgClasses$CppAcAlgId(ParcelReader in) {
        this.ttId = in.readString();
    }
}
