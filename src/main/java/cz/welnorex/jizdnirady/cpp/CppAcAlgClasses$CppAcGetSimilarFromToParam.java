package cz.welnorex.jizdnirady.cpp;

import creator.IndexedParcelCreator;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.common.ProductListHolder;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$TaskException;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import util.JourneyComparator;

/**
 * Request to match the from, to and via texts against one timetable. It is immutable and
 * parcelable, and equals and hashCode cover every field, so identical requests compare equal.
 */
public class CppAcAlgClasses$CppAcGetSimilarFromToParam extends CppCommon$CppParam {
    public static final ParcelCreator CREATOR = new IndexedParcelCreator(21);
    private final CppAcAlgClasses$CppAcAlgId algId;
    private final String from;
    private final String fromCountry;
    private final String fromDistrict;
    private final boolean fromIsSuggestion;
    private final int fromListId;
    private final int searchType;
    private final String to;
    private final String toCountry;
    private final String toDistrict;
    private final boolean toIsSuggestion;
    private final int toListId;
    private final String via;

    public static String accessFrom(CppAcAlgClasses$CppAcGetSimilarFromToParam param) {
        return param.from;
    }

    public static String accessFromCountry(CppAcAlgClasses$CppAcGetSimilarFromToParam param) {
        return param.fromCountry;
    }

    public static String accessFromDistrict(CppAcAlgClasses$CppAcGetSimilarFromToParam param) {
        return param.fromDistrict;
    }

    public static int accessFromListId(CppAcAlgClasses$CppAcGetSimilarFromToParam param) {
        return param.fromListId;
    }

    public static int accessSearchType(CppAcAlgClasses$CppAcGetSimilarFromToParam param) {
        return param.searchType;
    }

    public static String accessTo(CppAcAlgClasses$CppAcGetSimilarFromToParam param) {
        return param.to;
    }

    public static String accessToCountry(CppAcAlgClasses$CppAcGetSimilarFromToParam param) {
        return param.toCountry;
    }

    public static String accessToDistrict(CppAcAlgClasses$CppAcGetSimilarFromToParam param) {
        return param.toDistrict;
    }

    public static int accessToListId(CppAcAlgClasses$CppAcGetSimilarFromToParam param) {
        return param.toListId;
    }

    public static String accessVia(CppAcAlgClasses$CppAcGetSimilarFromToParam param) {
        return param.via;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CppAcAlgClasses$CppAcGetSimilarFromToParam)) {
            return false;
        }
        CppAcAlgClasses$CppAcGetSimilarFromToParam that = (CppAcAlgClasses$CppAcGetSimilarFromToParam) other;
        // All 13 fields take part here. A field added to the class must also be added to hashCode,
        // save and the reader constructor.
        if (JourneyComparator.areEqual(this.algId, that.algId) && JourneyComparator.areEqual(this.from, that.from) && JourneyComparator.areEqual(this.to, that.to) && JourneyComparator.areEqual(this.via, that.via) && this.fromIsSuggestion == that.fromIsSuggestion && this.toIsSuggestion == that.toIsSuggestion && this.searchType == that.searchType && JourneyComparator.areEqual(this.fromCountry, that.fromCountry) && JourneyComparator.areEqual(this.fromDistrict, that.fromDistrict) && this.fromListId == that.fromListId && JourneyComparator.areEqual(this.toCountry, that.toCountry) && JourneyComparator.areEqual(this.toDistrict, that.toDistrict) && this.toListId == that.toListId) {
            return true;
        }
        return false;
    }

    public CppAcAlgClasses$CppAcAlgId getAlgId() {
        return this.algId;
    }

    public String getFrom() {
        return this.from;
    }

    public String getTo() {
        return this.to;
    }

    public String getVia() {
        return this.via;
    }

    public boolean getFromIsSuggestion() {
        return this.fromIsSuggestion;
    }

    public boolean getToIsSuggestion() {
        return this.toIsSuggestion;
    }

    public int getSearchType() {
        return this.searchType;
    }

    public String getFromCountry() {
        return this.fromCountry;
    }

    public String getFromDistrict() {
        return this.fromDistrict;
    }

    public int getFromListId() {
        return this.fromListId;
    }

    public String getToCountry() {
        return this.toCountry;
    }

    public String getToDistrict() {
        return this.toDistrict;
    }

    public int getToListId() {
        return this.toListId;
    }

    public int hashCode() {
        // Combines the same fields as equals, using the multiplier 29 at each step. A true
        // fromIsSuggestion adds 2 and a true toIsSuggestion adds 3 at its step; int fields add
        // their raw value.
        return com.albedor.threeds.sdk.infrastructure.b.a(com.albedor.threeds.sdk.infrastructure.b.a((com.albedor.threeds.sdk.infrastructure.b.a(com.albedor.threeds.sdk.infrastructure.b.a((((com.albedor.threeds.sdk.infrastructure.b.a(com.albedor.threeds.sdk.infrastructure.b.a(com.albedor.threeds.sdk.infrastructure.b.a((JourneyComparator.hashOf(this.algId)
                + 493) * 29, 29, this.from), 29, this.to), 29, this.via) + (this.fromIsSuggestion ? 2 : 0)) * 29 + (this.toIsSuggestion ? 3 : 0))
                * 29 + this.searchType) * 29, 29, this.fromCountry), 29, this.fromDistrict) + this.fromListId) * 29, 29, this.toCountry), 29,
                this.toDistrict) + this.toListId;
    }

    /**
     * This field order is the parcel format. The reader constructor reads in exactly this order,
     * so the two must change together.
     */
    public void save(ParcelWriter dest, int flags) {
        dest.write(this.algId, flags);
        dest.write(this.from);
        dest.write(this.to);
        dest.write(this.via);
        dest.write(this.fromIsSuggestion);
        dest.write(this.toIsSuggestion);
        dest.write(this.searchType);
        dest.write(this.fromCountry);
        dest.write(this.fromDistrict);
        dest.write(this.fromListId);
        dest.write(this.toCountry);
        dest.write(this.toDistrict);
        dest.write(this.toListId);
    }

    public CppAcAlgClasses$CppAcGetSimilarFromToParam(CppAcAlgClasses$CppAcAlgId algId, String from, String to, String via, boolean fromIsSuggestion, boolean toIsSuggestion, int searchType, String fromCountry, String fromDistrict, int fromListId, String toCountry, String toDistrict, int toListId) {
        this.algId = algId;
        this.from = from;
        this.to = to;
        this.via = via;
        this.fromIsSuggestion = fromIsSuggestion;
        this.toIsSuggestion = toIsSuggestion;
        this.searchType = searchType;
        this.fromCountry = fromCountry;
        this.fromDistrict = fromDistrict;
        this.fromListId = fromListId;
        this.toCountry = toCountry;
        this.toDistrict = toDistrict;
        this.toListId = toListId;
    }

    /**
     * Reads the fields in the same order that save writes them. algId comes first and is read
     * through its own CREATOR.
     */
    public CppAcAlgClasses$CppAcGetSimilarFromToParam(ParcelReader in) {
        this.algId = (CppAcAlgClasses$CppAcAlgId) in.readObject(CppAcAlgClasses$CppAcAlgId.CREATOR);
        this.from = in.readString();
        this.to = in.readString();
        this.via = in.readString();
        this.fromIsSuggestion = in.readBoolean();
        this.toIsSuggestion = in.readBoolean();
        this.searchType = in.readInt();
        this.fromCountry = in.readString();
        this.fromDistrict = in.readString();
        this.fromListId = in.readInt();
        this.toCountry = in.readString();
        this.toDistrict = in.readString();
        this.toListId = in.readInt();
    }

    @Override // cz.welnorex.jizdnirady.cpp.CppCommon$CppParam
    public CppAcAlgClasses$CppAcGetSimilarFromToResult createResult(CppContext context, TaskContext taskContext) throws TaskErrors$TaskException {
        AppState appState = (AppState) context;
        // Passes algId, the task context and this request to the task runner. The cast assumes the
        // runner returns a similar-from/to result for this request.
        return (CppAcAlgClasses$CppAcGetSimilarFromToResult) appState.getTaskRunner().runTask(this.algId, taskContext, new ProductListHolder(this, 9));
    }

    @Override // cz.welnorex.jizdnirady.cpp.CppCommon$CppParam
    public CppAcAlgClasses$CppAcGetSimilarFromToResult createErrorResult(TaskErrors$ITaskError err) {
        // An error result carries no suggestions, so all three suggestion fields are null.
        return new CppAcAlgClasses$CppAcGetSimilarFromToResult(this, err, null, null, null);
    }
}
