package cz.welnorex.jizdnirady.cpp;

import callback.AllowedSuperZoneDao;
import creator.IndexedParcelCreator;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.lib.location.LocPoint;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$TaskException;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import util.JourneyComparator;

/**
 * Request for autocomplete suggestions matching mask in one timetable. equals and hashCode cover
 * all eight fields, so identical requests compare equal.
 */
public class CppAcAlgClasses$CppAcGetSuggestionsParam extends CppCommon$CppParam {
    public static final ParcelCreator CREATOR = new IndexedParcelCreator(23);
    private final CppAcAlgClasses$CppAcAlgId algId;
    private final String country;
    private final String district;
    private final int listId;
    private final int maxCount;
    private final String mask;
    private final LocPoint optCurrLoc;
    private final int searchType;

    /**
     * These are the values used for searchType. CppAcMapObjectsParam repeats the same three
     * values.
     */
    public static final int SEARCH_TYPE_JOURNEYS_FROM = 0;
    public static final int SEARCH_TYPE_JOURNEYS_OTHER = 1;
    public static final int SEARCH_TYPE_DEPARTURES_FROM = 2;

    /**
     * Default value for maxCount. Nothing in this class applies it; the constructor takes maxCount
     * as given.
     */
    public static final int MAX_SUGGESTIONS_COUNT_DEFAULT = 10;

    public static String accessCountry(CppAcAlgClasses$CppAcGetSuggestionsParam param) {
        return param.country;
    }

    public static String accessDistrict(CppAcAlgClasses$CppAcGetSuggestionsParam param) {
        return param.district;
    }

    public static int accessListId(CppAcAlgClasses$CppAcGetSuggestionsParam param) {
        return param.listId;
    }

    public static String accessMask(CppAcAlgClasses$CppAcGetSuggestionsParam param) {
        return param.mask;
    }

    public static int accessMaxCount(CppAcAlgClasses$CppAcGetSuggestionsParam param) {
        return param.maxCount;
    }

    public static LocPoint accessOptCurrLoc(CppAcAlgClasses$CppAcGetSuggestionsParam param) {
        return param.optCurrLoc;
    }

    public static int accessSearchType(CppAcAlgClasses$CppAcGetSuggestionsParam param) {
        return param.searchType;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CppAcAlgClasses$CppAcGetSuggestionsParam)) {
            return false;
        }
        CppAcAlgClasses$CppAcGetSuggestionsParam that = (CppAcAlgClasses$CppAcGetSuggestionsParam) other;
        // All eight fields take part here. Keep this in step with hashCode, save and the reader
        // constructor.
        if (JourneyComparator.areEqual(this.algId, that.algId) && JourneyComparator.areEqual(this.mask, that.mask) && this.searchType == that.searchType && JourneyComparator.areEqual(this.optCurrLoc, that.optCurrLoc) && this.maxCount == that.maxCount && JourneyComparator.areEqual(this.country, that.country) && JourneyComparator.areEqual(this.district, that.district) && this.listId == that.listId) {
            return true;
        }
        return false;
    }

    public CppAcAlgClasses$CppAcAlgId getAlgId() {
        return this.algId;
    }

    public String getMask() {
        return this.mask;
    }

    public int getSearchType() {
        return this.searchType;
    }

    public LocPoint getOptCurrLoc() {
        return this.optCurrLoc;
    }

    public String getCountry() {
        return this.country;
    }

    public String getDistrict() {
        return this.district;
    }

    public int getListId() {
        return this.listId;
    }

    public int hashCode() {
        // The hash is built in two stages with the multiplier 29. This first stage covers algId,
        // mask and searchType, and the second stage adds the remaining fields.
        int hash = (com.albedor.threeds.sdk.infrastructure.b.a((JourneyComparator.hashOf(this.algId) + 493) * 29, 29, this.mask) + this.searchType) * 29;
        return com.albedor.threeds.sdk.infrastructure.b.a(com.albedor.threeds.sdk.infrastructure.b.a(((JourneyComparator.hashOf(this.optCurrLoc)
                + hash) * 29 + this.maxCount) * 29, 29, this.country), 29, this.district) + this.listId;
    }

    /**
     * This field order is the parcel format and must match the reader constructor.
     */
    public void save(ParcelWriter dest, int flags) {
        dest.write(this.algId, flags);
        dest.write(this.mask);
        dest.write(this.searchType);
        dest.write(this.optCurrLoc, flags);
        dest.write(this.maxCount);
        dest.write(this.country);
        dest.write(this.district);
        dest.write(this.listId);
    }

    public CppAcAlgClasses$CppAcGetSuggestionsParam(CppAcAlgClasses$CppAcAlgId algId, String mask, int searchType, LocPoint optCurrLoc, int maxCount, String country, String district, int listId) {
        this.algId = algId;
        this.mask = mask;
        this.searchType = searchType;
        this.optCurrLoc = optCurrLoc;
        this.maxCount = maxCount;
        this.country = country;
        this.district = district;
        this.listId = listId;
    }

    public CppAcAlgClasses$CppAcGetSuggestionsParam(ParcelReader in) {
        this.algId = (CppAcAlgClasses$CppAcAlgId) in.readObject(CppAcAlgClasses$CppAcAlgId.CREATOR);
        this.mask = in.readString();
        this.searchType = in.readInt();
        this.optCurrLoc = (LocPoint) in.readObject(LocPoint.CREATOR);
        this.maxCount = in.readInt();
        this.country = in.readString();
        this.district = in.readString();
        this.listId = in.readInt();
    }

    @Override // cz.welnorex.jizdnirady.cpp.CppCommon$CppParam
    public CppAcAlgClasses$CppAcGetSuggestionsResult createResult(CppContext context, TaskContext taskContext) throws TaskErrors$TaskException {
        AppState appState = (AppState) context;
        // Passes algId, the task context and this request to the task runner. The cast assumes the
        // runner returns a suggestions result.
        return (CppAcAlgClasses$CppAcGetSuggestionsResult) appState.getTaskRunner().runTask(this.algId, taskContext, new AllowedSuperZoneDao(this, 9));
    }

    @Override // cz.welnorex.jizdnirady.cpp.CppCommon$CppParam
    public CppAcAlgClasses$CppAcGetSuggestionsResult createErrorResult(TaskErrors$ITaskError err) {
        // An error result has a null suggestion list.
        return new CppAcAlgClasses$CppAcGetSuggestionsResult(this, err, null);
    }

    /**
     * The mask for listing all entries is a single space, not an empty string.
     */
    public static final String SEARCH_MASK_ALL = " ";

}
