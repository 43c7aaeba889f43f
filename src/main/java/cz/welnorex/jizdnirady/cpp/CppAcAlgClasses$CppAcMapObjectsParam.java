package cz.welnorex.jizdnirady.cpp;

import callback.CustomerProfileTranslationDao;
import creator.IndexedParcelCreator;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.lib.location.LocBounds;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$TaskException;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import util.JourneyComparator;

/**
 * Request for the objects within locBounds for one timetable and search type. equals and hashCode
 * cover all three fields.
 */
public class CppAcAlgClasses$CppAcMapObjectsParam extends CppCommon$CppParam {
    public static final ParcelCreator CREATOR = new IndexedParcelCreator(27);
    private final CppAcAlgClasses$CppAcAlgId algId;
    private final LocBounds locBounds;
    private final int searchType;

    /**
     * These repeat the searchType values of CppAcGetSuggestionsParam.
     */
    public static final int SEARCH_TYPE_JOURNEYS_FROM = 0;
    public static final int SEARCH_TYPE_JOURNEYS_OTHER = 1;
    public static final int SEARCH_TYPE_DEPARTURES_FROM = 2;

    public static LocBounds accessLocBounds(CppAcAlgClasses$CppAcMapObjectsParam param) {
        return param.locBounds;
    }

    public static int accessSearchType(CppAcAlgClasses$CppAcMapObjectsParam param) {
        return param.searchType;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CppAcAlgClasses$CppAcMapObjectsParam)) {
            return false;
        }
        CppAcAlgClasses$CppAcMapObjectsParam that = (CppAcAlgClasses$CppAcMapObjectsParam) other;
        if (JourneyComparator.areEqual(this.algId, that.algId) && this.searchType == that.searchType && JourneyComparator.areEqual(this.locBounds, that.locBounds)) {
            return true;
        }
        return false;
    }

    public CppAcAlgClasses$CppAcAlgId getAlgId() {
        return this.algId;
    }

    public LocBounds getLocBounds() {
        return this.locBounds;
    }

    public int getSearchType() {
        return this.searchType;
    }

    public int hashCode() {
        // Example: if algId hashes to 7 and searchType is 2, then ((7 + 493) * 29 + 2) * 29 =
        // 14502 * 29 = 420558. The hash of locBounds is then added to that.
        int hash = ((JourneyComparator.hashOf(this.algId) + 493) * 29 + this.searchType) * 29;
        return JourneyComparator.hashOf(this.locBounds) + hash;
    }

    /**
     * The order algId, searchType, locBounds is the parcel format. The reader constructor reads
     * the fields back in that order.
     */
    public void save(ParcelWriter dest, int flags) {
        dest.write(this.algId, flags);
        dest.write(this.searchType);
        dest.write(this.locBounds, flags);
    }

    public CppAcAlgClasses$CppAcMapObjectsParam(CppAcAlgClasses$CppAcAlgId algId, int searchType, LocBounds locBounds) {
        this.algId = algId;
        this.searchType = searchType;
        this.locBounds = locBounds;
    }

    public CppAcAlgClasses$CppAcMapObjectsParam(ParcelReader in) {
        this.algId = (CppAcAlgClasses$CppAcAlgId) in.readObject(CppAcAlgClasses$CppAcAlgId.CREATOR);
        this.searchType = in.readInt();
        this.locBounds = (LocBounds) in.readObject(LocBounds.CREATOR);
    }

    @Override // cz.welnorex.jizdnirady.cpp.CppCommon$CppParam
    public CppAcAlgClasses$CppAcMapGetObjectsResult createResult(CppContext context, TaskContext taskContext) throws TaskErrors$TaskException {
        AppState appState = (AppState) context;
        // Passes algId, the task context and this request to the task runner. The cast assumes the
        // runner returns a map-objects result.
        return (CppAcAlgClasses$CppAcMapGetObjectsResult) appState.getTaskRunner().runTask(this.algId, taskContext, new CustomerProfileTranslationDao(this, 8));
    }

    @Override // cz.welnorex.jizdnirady.cpp.CppCommon$CppParam
    public CppAcAlgClasses$CppAcMapGetObjectsResult createErrorResult(TaskErrors$ITaskError err) {
        return new CppAcAlgClasses$CppAcMapGetObjectsResult(this, err, null);
    }

    /**
     * This is the same single-space mask as in CppAcGetSuggestionsParam. None of this class's own
     * fields use it.
     */
    public static final String SEARCH_MASK_ALL = " ";

}
