/*
 * Holds the requests, results and data types of the Ac algorithm, which works on one timetable of
 * a data file through WrpAcAlg, plus static helpers that read the bit flags of its objects. A
 * CppAcAlgId names a timetable; its createAlg looks that timetable up in the data file and wraps a
 * WrpAcAlg handle in a CppAcAlg. Each of the three param classes (similar from/to, suggestions,
 * map objects) hands itself to the engine's executeAlgorithm under its algId, or builds an error
 * result with a null payload. Params, results and suggestions all travel as parcels whose save
 * method and reading constructor must keep one field order.
 */
package cz.welnorex.jizdnirady.cpp;

import callback.AllowedSuperZoneDao;
import callback.CustomerProfileTranslationDao;
import creator.IndexedParcelCreator;
import cz.welnorex.jizdnirady.common.ProductListHolder;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.location.LocBounds;
import cz.welnorex.jizdnirady.lib.location.LocPoint;
import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;
import cz.welnorex.jizdnirady.wrp.WrpAcAlg;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import util.JourneyComparator;

/**
 * Holder of the CppAcAlgClasses nested classes.
 */
public class CppAcAlgClasses {

    /**
     * Handle to an algorithm object made by WrpAcAlg for one timetable of a data file; doDispose
     * frees it through the same wrapper.
     */
    public static class CppAcAlg extends CppNatObjects.CppNatObject implements CppCommon.CppTtAlg {
        private final CppAcAlgClasses.CppAcAlgId algId;
        /**
         * The data file whose pointer the algorithm was created from, kept with the timetable
         * index so getDataFile and getTtInd can report both.
         */
        private final CppDataFileClasses.CppDataFile dataFile;
        private final int ttInd;

        @Override
        public void doDispose() {
            WrpAcAlg.dispose(getPointer());
        }

        @Override
        public CppAcAlgClasses.CppAcAlgId getAlgId() {
            return this.algId;
        }

        @Override
        public CppDataFileClasses.CppDataFile getDataFile() {
            return this.dataFile;
        }

        @Override
        public int getTtInd() {
            return this.ttInd;
        }

        public CppAcAlg(CppAcAlgClasses.CppAcAlgId algId, CppDataFileClasses.CppDataFile dataFile, int ttInd) {
            // The algorithm object is created first, from the data file's pointer and the
            // timetable index; the fields are set after.
            super(WrpAcAlg.create(dataFile.getPointer(), ttInd), true);
            this.algId = algId;
            this.dataFile = dataFile;
            this.ttInd = ttInd;
        }
    }

    /**
     * Names an algorithm by timetable id alone: equals, hashCode and the parcel all use only ttId,
     * so two ids for the same timetable act as the same key.
     */
    public static class CppAcAlgId extends ApiBase.ApiParcelable implements CppCommon.ICppTtAlgId {
        public static final ParcelCreator CREATOR = new IndexedParcelCreator(20);
        private final String ttId;

        @Override
        public CppCommon.CppTtAlg createAlg(CppCommon.CppContext context, CppDataFileClasses.CppDataFile dataFile) throws TaskErrors.TaskException {
            // The timetable is found by id in the given data file, and its index there is what the
            // new algorithm is built for.
            CppDataFileClasses.CppTtInfo ttInfo = dataFile.getTtInfo(this.ttId);
            if (ttInfo != null) {
                return new CppAcAlgClasses.CppAcAlg(this, dataFile, ttInfo.getTtInd());
            }
            // A timetable id unknown to this data file yields a TaskException carrying a
            // timetable-not-found error instead of an algorithm.
            throw new TaskErrors.TaskException(CppCommon.CppError.createTimetableNotFound(this.ttId));
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof CppAcAlgClasses.CppAcAlgId)) {
                return false;
            }
            CppAcAlgClasses.CppAcAlgId that = (CppAcAlgClasses.CppAcAlgId) other;
            if (JourneyComparator.areEqual(this.ttId, that.ttId)) {
                return true;
            }
            return false;
        }

        public String getTtId() {
            return this.ttId;
        }

        public int hashCode() {
            // Agrees with equals, which looks only at ttId; if hashOf(ttId) is 10, the hash is
            // 503.
            return JourneyComparator.hashOf(this.ttId) + 493;
        }

        public void save(ParcelWriter dest, int flags) {
            dest.write(this.ttId);
        }

        public CppAcAlgId(String ttId) {
            this.ttId = ttId;
        }

        public CppAcAlgId(ParcelReader in) {
            this.ttId = in.readString();
        }
    }

    /**
     * Request for the matches of a journey search's from, to and via texts. Each end carries its
     * text, whether it came from a suggestion, and its country, district and list id.
     */
    public static class CppAcGetSimilarFromToParam extends CppCommon.CppParam {
        public static final ParcelCreator CREATOR = new IndexedParcelCreator(21);
        private final CppAcAlgClasses.CppAcAlgId algId;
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

        /**
         * These static accessors return the same fields as the instance getters below.
         */
        public static String accessFrom(CppAcAlgClasses.CppAcGetSimilarFromToParam param) {
            return param.from;
        }

        public static String accessFromCountry(CppAcAlgClasses.CppAcGetSimilarFromToParam param) {
            return param.fromCountry;
        }

        public static String accessFromDistrict(CppAcAlgClasses.CppAcGetSimilarFromToParam param) {
            return param.fromDistrict;
        }

        public static int accessFromListId(CppAcAlgClasses.CppAcGetSimilarFromToParam param) {
            return param.fromListId;
        }

        public static int accessSearchType(CppAcAlgClasses.CppAcGetSimilarFromToParam param) {
            return param.searchType;
        }

        public static String accessTo(CppAcAlgClasses.CppAcGetSimilarFromToParam param) {
            return param.to;
        }

        public static String accessToCountry(CppAcAlgClasses.CppAcGetSimilarFromToParam param) {
            return param.toCountry;
        }

        public static String accessToDistrict(CppAcAlgClasses.CppAcGetSimilarFromToParam param) {
            return param.toDistrict;
        }

        public static int accessToListId(CppAcAlgClasses.CppAcGetSimilarFromToParam param) {
            return param.toListId;
        }

        public static String accessVia(CppAcAlgClasses.CppAcGetSimilarFromToParam param) {
            return param.via;
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof CppAcAlgClasses.CppAcGetSimilarFromToParam)) {
                return false;
            }
            CppAcAlgClasses.CppAcGetSimilarFromToParam that = (CppAcAlgClasses.CppAcGetSimilarFromToParam) other;
            // All thirteen fields take part, so two requests that differ only in one end's list id
            // or suggestion flag are different keys.
            if (JourneyComparator.areEqual(this.algId, that.algId) && JourneyComparator.areEqual(this.from, that.from) && JourneyComparator.areEqual(this.to, that.to) && JourneyComparator.areEqual(this.via, that.via) && this.fromIsSuggestion == that.fromIsSuggestion && this.toIsSuggestion == that.toIsSuggestion && this.searchType == that.searchType && JourneyComparator.areEqual(this.fromCountry, that.fromCountry) && JourneyComparator.areEqual(this.fromDistrict, that.fromDistrict) && this.fromListId == that.fromListId && JourneyComparator.areEqual(this.toCountry, that.toCountry) && JourneyComparator.areEqual(this.toDistrict, that.toDistrict) && this.toListId == that.toListId) {
                return true;
            }
            return false;
        }

        public CppAcAlgClasses.CppAcAlgId getAlgId() {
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
            // Combines the same fields that equals compares, in the order save writes them. Object
            // fields go through DataHelpers.hashStep; int fields and flags are multiplied and
            // added inline. The from and to suggestion flags add 2 and 3 when true, so marking the
            // other end as a suggestion changes the hash.
            return com.albedor.threeds.sdk.infrastructure.DataHelpers.hashStep(com.albedor.threeds.sdk.infrastructure.DataHelpers.hashStep((com.albedor.threeds.sdk.infrastructure.DataHelpers.hashStep(com.albedor.threeds.sdk.infrastructure.DataHelpers.hashStep((((com.albedor.threeds.sdk.infrastructure.DataHelpers.hashStep(com.albedor.threeds.sdk.infrastructure.DataHelpers.hashStep(com.albedor.threeds.sdk.infrastructure.DataHelpers.hashStep((JourneyComparator.hashOf(this.algId)
                    + 493) * 29, 29, this.from), 29, this.to), 29, this.via) + (this.fromIsSuggestion ? 2 : 0)) * 29 + (this.toIsSuggestion ? 3 : 0))
                    * 29 + this.searchType) * 29, 29, this.fromCountry), 29, this.fromDistrict) + this.fromListId) * 29, 29, this.toCountry), 29,
                    this.toDistrict) + this.toListId;
        }

        public void save(ParcelWriter dest, int flags) {
            // Parcel order of the request; the reading constructor below reads in exactly this
            // order. algId is written as a nested object.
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

        public CppAcGetSimilarFromToParam(CppAcAlgClasses.CppAcAlgId algId, String from, String to, String via, boolean fromIsSuggestion, boolean toIsSuggestion, int searchType, String fromCountry, String fromDistrict, int fromListId, String toCountry, String toDistrict, int toListId) {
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

        public CppAcGetSimilarFromToParam(ParcelReader in) {
            // algId comes back through CppAcAlgId.CREATOR, then the remaining fields in save's
            // order.
            this.algId = (CppAcAlgClasses.CppAcAlgId) in.readObject(CppAcAlgClasses.CppAcAlgId.CREATOR);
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
        public CppAcAlgClasses.CppAcGetSimilarFromToResult createResult(CppCommon.CppContext context, TaskInterfaces.ITaskExecutionContext taskContext) throws TaskErrors.TaskException {
            // Runs on the engine's algorithm for algId, which returns a similar-from/to result for this request.
            return context.getCppEngine().executeAlgorithm(context, this.algId, taskContext, new ProductListHolder(this, 9));
        }

        @Override // cz.welnorex.jizdnirady.cpp.CppCommon$CppParam
        public CppAcAlgClasses.CppAcGetSimilarFromToResult createErrorResult(TaskErrors.ITaskError err) {
            // An error result carries no from, to or via suggestion.
            return new CppAcAlgClasses.CppAcGetSimilarFromToResult(this, err, null, null, null);
        }
    }

    /**
     * The match found for each of from, to and via, as the engine returns them for the request.
     */
    public static class CppAcGetSimilarFromToResult extends CppCommon.CppResult<CppAcAlgClasses.CppAcGetSimilarFromToParam> {
        public static final ParcelCreator CREATOR = new IndexedParcelCreator(22);
        private final CppAcAlgClasses.CppAcSuggestion fromSuggestion;
        private final CppAcAlgClasses.CppAcSuggestion toSuggestion;
        private final CppAcAlgClasses.CppAcSuggestion viaSuggestion;

        public CppAcAlgClasses.CppAcSuggestion getFromSuggestion() {
            return this.fromSuggestion;
        }

        public CppAcAlgClasses.CppAcSuggestion getToSuggestion() {
            return this.toSuggestion;
        }

        public CppAcAlgClasses.CppAcSuggestion getViaSuggestion() {
            return this.viaSuggestion;
        }

        public void save(ParcelWriter dest, int flags) {
            super.save(dest, flags);
            // After the common result data, the three suggestions are written only for a valid
            // result. The reading constructor applies the same test, so both sides agree on where
            // the parcel ends.
            if (isValidResult()) {
                dest.write(this.fromSuggestion, flags);
                dest.write(this.toSuggestion, flags);
                dest.write(this.viaSuggestion, flags);
            }
        }

        public CppAcGetSimilarFromToResult(CppAcAlgClasses.CppAcGetSimilarFromToParam param, TaskErrors.ITaskError err, CppAcAlgClasses.CppAcSuggestion fromSuggestion, CppAcAlgClasses.CppAcSuggestion toSuggestion, CppAcAlgClasses.CppAcSuggestion viaSuggestion) {
            super(param, err);
            this.fromSuggestion = fromSuggestion;
            this.toSuggestion = toSuggestion;
            this.viaSuggestion = viaSuggestion;
        }

        public CppAcGetSimilarFromToResult(ParcelReader in) {
            super(in);
            if (isValidResult()) {
                this.fromSuggestion = (CppAcAlgClasses.CppAcSuggestion) in.readObject(CppAcAlgClasses.CppAcSuggestion.CREATOR);
                this.toSuggestion = (CppAcAlgClasses.CppAcSuggestion) in.readObject(CppAcAlgClasses.CppAcSuggestion.CREATOR);
                this.viaSuggestion = (CppAcAlgClasses.CppAcSuggestion) in.readObject(CppAcAlgClasses.CppAcSuggestion.CREATOR);
                return;
            }
            // A result read back as invalid has all three suggestions null, just like one from
            // createErrorResult.
            this.fromSuggestion = null;
            this.toSuggestion = null;
            this.viaSuggestion = null;
        }
    }

    /**
     * Request for up to maxCount suggestions matching mask for one search type, with an optional
     * current location and a country, district and list id.
     */
    public static class CppAcGetSuggestionsParam extends CppCommon.CppParam {
        public static final ParcelCreator CREATOR = new IndexedParcelCreator(23);
        private final CppAcAlgClasses.CppAcAlgId algId;
        private final String country;
        private final String district;
        private final int listId;
        private final int maxCount;
        private final String mask;
        private final LocPoint optCurrLoc;
        private final int searchType;

        /**
         * Values for searchType.
         */
        public static final int SEARCH_TYPE_JOURNEYS_FROM = 0;
        public static final int SEARCH_TYPE_JOURNEYS_OTHER = 1;
        public static final int SEARCH_TYPE_DEPARTURES_FROM = 2;

        /**
         * A ready value for maxCount.
         */
        public static final int MAX_SUGGESTIONS_COUNT_DEFAULT = 10;

        public static String accessCountry(CppAcAlgClasses.CppAcGetSuggestionsParam param) {
            return param.country;
        }

        public static String accessDistrict(CppAcAlgClasses.CppAcGetSuggestionsParam param) {
            return param.district;
        }

        public static int accessListId(CppAcAlgClasses.CppAcGetSuggestionsParam param) {
            return param.listId;
        }

        public static String accessMask(CppAcAlgClasses.CppAcGetSuggestionsParam param) {
            return param.mask;
        }

        public static int accessMaxCount(CppAcAlgClasses.CppAcGetSuggestionsParam param) {
            return param.maxCount;
        }

        public static LocPoint accessOptCurrLoc(CppAcAlgClasses.CppAcGetSuggestionsParam param) {
            return param.optCurrLoc;
        }

        public static int accessSearchType(CppAcAlgClasses.CppAcGetSuggestionsParam param) {
            return param.searchType;
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof CppAcAlgClasses.CppAcGetSuggestionsParam)) {
                return false;
            }
            CppAcAlgClasses.CppAcGetSuggestionsParam that = (CppAcAlgClasses.CppAcGetSuggestionsParam) other;
            // optCurrLoc takes part in equality, so the same mask at another location is a
            // different request.
            if (JourneyComparator.areEqual(this.algId, that.algId) && JourneyComparator.areEqual(this.mask, that.mask) && this.searchType == that.searchType && JourneyComparator.areEqual(this.optCurrLoc, that.optCurrLoc) && this.maxCount == that.maxCount && JourneyComparator.areEqual(this.country, that.country) && JourneyComparator.areEqual(this.district, that.district) && this.listId == that.listId) {
                return true;
            }
            return false;
        }

        public CppAcAlgClasses.CppAcAlgId getAlgId() {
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
            // Combines algId, mask and searchType first; the return line then adds optCurrLoc,
            // maxCount, country, district and listId, the same fields that equals compares.
            int hash = (com.albedor.threeds.sdk.infrastructure.DataHelpers.hashStep((JourneyComparator.hashOf(this.algId) + 493) * 29, 29, this.mask) + this.searchType) * 29;
            return com.albedor.threeds.sdk.infrastructure.DataHelpers.hashStep(com.albedor.threeds.sdk.infrastructure.DataHelpers.hashStep(((JourneyComparator.hashOf(this.optCurrLoc)
                    + hash) * 29 + this.maxCount) * 29, 29, this.country), 29, this.district) + this.listId;
        }

        public void save(ParcelWriter dest, int flags) {
            dest.write(this.algId, flags);
            dest.write(this.mask);
            dest.write(this.searchType);
            // optCurrLoc is written as a nested object and read back through LocPoint.CREATOR in
            // the same position.
            dest.write(this.optCurrLoc, flags);
            dest.write(this.maxCount);
            dest.write(this.country);
            dest.write(this.district);
            dest.write(this.listId);
        }

        public CppAcGetSuggestionsParam(CppAcAlgClasses.CppAcAlgId algId, String mask, int searchType, LocPoint optCurrLoc, int maxCount, String country, String district, int listId) {
            this.algId = algId;
            this.mask = mask;
            this.searchType = searchType;
            this.optCurrLoc = optCurrLoc;
            this.maxCount = maxCount;
            this.country = country;
            this.district = district;
            this.listId = listId;
        }

        public CppAcGetSuggestionsParam(ParcelReader in) {
            this.algId = (CppAcAlgClasses.CppAcAlgId) in.readObject(CppAcAlgClasses.CppAcAlgId.CREATOR);
            this.mask = in.readString();
            this.searchType = in.readInt();
            this.optCurrLoc = (LocPoint) in.readObject(LocPoint.CREATOR);
            this.maxCount = in.readInt();
            this.country = in.readString();
            this.district = in.readString();
            this.listId = in.readInt();
        }

        @Override // cz.welnorex.jizdnirady.cpp.CppCommon$CppParam
        public CppAcAlgClasses.CppAcGetSuggestionsResult createResult(CppCommon.CppContext context, TaskInterfaces.ITaskExecutionContext taskContext) throws TaskErrors.TaskException {
            // Runs on the engine's algorithm for algId, which returns a suggestions result.
            return context.getCppEngine().executeAlgorithm(context, this.algId, taskContext, new AllowedSuperZoneDao(this, 9));
        }

        @Override // cz.welnorex.jizdnirady.cpp.CppCommon$CppParam
        public CppAcAlgClasses.CppAcGetSuggestionsResult createErrorResult(TaskErrors.ITaskError err) {
            // Error result with a null suggestion list.
            return new CppAcAlgClasses.CppAcGetSuggestionsResult(this, err, null);
        }

        public static final String SEARCH_MASK_ALL = " ";

    }

    /**
     * Suggestion list for one request; it is null when the result comes from createErrorResult or
     * is read back as invalid.
     */
    public static class CppAcGetSuggestionsResult extends CppCommon.CppResult<CppAcAlgClasses.CppAcGetSuggestionsParam> {
        public static final ParcelCreator CREATOR = new IndexedParcelCreator(24);
        private final collect.ImmutableList suggestions;

        public collect.ImmutableList getSuggestions() {
            return this.suggestions;
        }

        public void save(ParcelWriter dest, int flags) {
            super.save(dest, flags);
            if (isValidResult()) {
                dest.write(this.suggestions, flags);
            }
        }

        public CppAcGetSuggestionsResult(CppAcAlgClasses.CppAcGetSuggestionsParam param, TaskErrors.ITaskError err, collect.ImmutableList suggestions) {
            super(param, err);
            this.suggestions = suggestions;
        }

        public CppAcGetSuggestionsResult(ParcelReader in) {
            super(in);
            // Mirrors save: the list is present in the parcel only for a valid result.
            if (isValidResult()) {
                // Elements are read with CppAcSuggestion.CREATOR, so each entry comes back as a
                // CppAcSuggestion.
                this.suggestions = in.readImmutableList(CppAcAlgClasses.CppAcSuggestion.CREATOR);
            } else {
                this.suggestions = null;
            }
        }
    }

    /**
     * Objects found inside a map area for one search type; the payload is written and read under
     * the same validity test as the suggestions result.
     */
    public static class CppAcMapGetObjectsResult extends CppCommon.CppResult<CppAcAlgClasses.CppAcMapObjectsParam> {
        public static final ParcelCreator CREATOR = new IndexedParcelCreator(25);
        private final collect.ImmutableList objects;

        public collect.ImmutableList getObjects() {
            return this.objects;
        }

        public void save(ParcelWriter dest, int flags) {
            super.save(dest, flags);
            if (isValidResult()) {
                dest.write(this.objects, flags);
            }
        }

        public CppAcMapGetObjectsResult(CppAcAlgClasses.CppAcMapObjectsParam param, TaskErrors.ITaskError err, collect.ImmutableList objects) {
            super(param, err);
            this.objects = objects;
        }

        public CppAcMapGetObjectsResult(ParcelReader in) {
            super(in);
            if (isValidResult()) {
                // Read with CppAcMapObject.CREATOR, matching the element type of the list.
                this.objects = in.readImmutableList(CppAcAlgClasses.CppAcMapObject.CREATOR);
            } else {
                this.objects = null;
            }
        }
    }

    /**
     * A suggestion used as a map object, with no suggestion type of its own.
     */
    public static class CppAcMapObject extends CppAcAlgClasses.CppAcSuggestion {
        public static final ParcelCreator CREATOR = new IndexedParcelCreator(26);

        public CppAcMapObject(String name, LocPoint locPoint, LocBounds locBounds, int flags, int trTypeIdFlags, int listId, String city, String district, String country) {
            // Passes 0, CppAcSuggestionType.NONE, as the type, so isTopSuggestionType never ranks
            // a map object as a top suggestion.
            super(name, locPoint, locBounds, flags, trTypeIdFlags, 0, listId, city, district, country);
        }

        public CppAcMapObject(ParcelReader in) {
            super(in);
        }
    }

    /**
     * Request for the objects inside locBounds for one search type.
     */
    public static class CppAcMapObjectsParam extends CppCommon.CppParam {
        public static final ParcelCreator CREATOR = new IndexedParcelCreator(27);
        private final CppAcAlgClasses.CppAcAlgId algId;
        private final LocBounds locBounds;
        private final int searchType;

        public static final int SEARCH_TYPE_JOURNEYS_FROM = 0;
        public static final int SEARCH_TYPE_JOURNEYS_OTHER = 1;
        public static final int SEARCH_TYPE_DEPARTURES_FROM = 2;

        public static LocBounds accessLocBounds(CppAcAlgClasses.CppAcMapObjectsParam param) {
            return param.locBounds;
        }

        public static int accessSearchType(CppAcAlgClasses.CppAcMapObjectsParam param) {
            return param.searchType;
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof CppAcAlgClasses.CppAcMapObjectsParam)) {
                return false;
            }
            CppAcAlgClasses.CppAcMapObjectsParam that = (CppAcAlgClasses.CppAcMapObjectsParam) other;
            // All three fields must match; bounds are compared as objects through
            // JourneyComparator.
            if (JourneyComparator.areEqual(this.algId, that.algId) && this.searchType == that.searchType && JourneyComparator.areEqual(this.locBounds, that.locBounds)) {
                return true;
            }
            return false;
        }

        public CppAcAlgClasses.CppAcAlgId getAlgId() {
            return this.algId;
        }

        public LocBounds getLocBounds() {
            return this.locBounds;
        }

        public int getSearchType() {
            return this.searchType;
        }

        public int hashCode() {
            // Worked example: hashOf(algId) of 7 and searchType of 2 give (500 × 29 + 2) × 29 =
            // 420558, to which hashOf(locBounds) is then added.
            int hash = ((JourneyComparator.hashOf(this.algId) + 493) * 29 + this.searchType) * 29;
            return JourneyComparator.hashOf(this.locBounds) + hash;
        }

        public void save(ParcelWriter dest, int flags) {
            // Written in the order algId, searchType, locBounds, which the reading constructor
            // follows.
            dest.write(this.algId, flags);
            dest.write(this.searchType);
            dest.write(this.locBounds, flags);
        }

        public CppAcMapObjectsParam(CppAcAlgClasses.CppAcAlgId algId, int searchType, LocBounds locBounds) {
            this.algId = algId;
            this.searchType = searchType;
            this.locBounds = locBounds;
        }

        public CppAcMapObjectsParam(ParcelReader in) {
            this.algId = (CppAcAlgClasses.CppAcAlgId) in.readObject(CppAcAlgClasses.CppAcAlgId.CREATOR);
            this.searchType = in.readInt();
            this.locBounds = (LocBounds) in.readObject(LocBounds.CREATOR);
        }

        @Override // cz.welnorex.jizdnirady.cpp.CppCommon$CppParam
        public CppAcAlgClasses.CppAcMapGetObjectsResult createResult(CppCommon.CppContext context, TaskInterfaces.ITaskExecutionContext taskContext) throws TaskErrors.TaskException {
            // Runs on the engine's algorithm for algId, which returns a map-objects result.
            return context.getCppEngine().executeAlgorithm(context, this.algId, taskContext, new CustomerProfileTranslationDao(this, 8));
        }

        @Override // cz.welnorex.jizdnirady.cpp.CppCommon$CppParam
        public CppAcAlgClasses.CppAcMapGetObjectsResult createErrorResult(TaskErrors.ITaskError err) {
            // Error result with a null object list.
            return new CppAcAlgClasses.CppAcMapGetObjectsResult(this, err, null);
        }

        public static final String SEARCH_MASK_ALL = " ";

    }

    /**
     * A place returned by the engine, with its name, point, bounds, bit flags, type, list id, and
     * its city, district and country.
     */
    public static class CppAcSuggestion extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new IndexedParcelCreator(28);
        private final String city;
        private final String country;
        private final String district;
        private final int flags;
        private final int listId;
        private final LocBounds locBounds;
        private final LocPoint locPoint;
        private final String name;
        private final int trTypeIdFlags;
        private final int type;

        public String getName() {
            return this.name;
        }

        public LocPoint getLocPoint() {
            return this.locPoint;
        }

        public LocBounds getLocBounds() {
            return this.locBounds;
        }

        public int getFlags() {
            return this.flags;
        }

        public int getTrTypeIdFlags() {
            return this.trTypeIdFlags;
        }

        public int getType() {
            return this.type;
        }

        public int getListId() {
            return this.listId;
        }

        public String getCity() {
            return this.city;
        }

        public String getDistrict() {
            return this.district;
        }

        public String getCountry() {
            return this.country;
        }

        public boolean isFromCity() {
            // True when city has at least one character.
            return !this.city.isEmpty();
        }

        public void save(ParcelWriter dest, int flags) {
            // Parcel order: name, point, bounds, the four ints (flags, trTypeIdFlags, type,
            // listId), then city, district and country. The reading constructor must follow it.
            dest.write(this.name);
            dest.write(this.locPoint, flags);
            dest.write(this.locBounds, flags);
            dest.write(this.flags);
            dest.write(this.trTypeIdFlags);
            dest.write(this.type);
            dest.write(this.listId);
            dest.write(this.city);
            dest.write(this.district);
            dest.write(this.country);
        }

        public CppAcSuggestion(String name, LocPoint locPoint, LocBounds locBounds, int flags, int trTypeIdFlags, int type, int listId, String city, String district, String country) {
            this.name = name;
            this.locPoint = locPoint;
            this.locBounds = locBounds;
            this.flags = flags;
            this.trTypeIdFlags = trTypeIdFlags;
            this.type = type;
            this.listId = listId;
            this.city = city;
            this.district = district;
            this.country = country;
        }

        /**
         * Reads the fields in save's order; the point and the bounds come back through their own
         * creators.
         */
        public CppAcSuggestion(ParcelReader in) {
            this.name = in.readString();
            this.locPoint = (LocPoint) in.readObject(LocPoint.CREATOR);
            this.locBounds = (LocBounds) in.readObject(LocBounds.CREATOR);
            this.flags = in.readInt();
            this.trTypeIdFlags = in.readInt();
            this.type = in.readInt();
            this.listId = in.readInt();
            this.city = in.readString();
            this.district = in.readString();
            this.country = in.readString();
        }
    }

    /**
     * Values of a suggestion's type; isTopSuggestionType puts 1 to 3 above the others.
     */
    public static class CppAcSuggestionType {
        public static final int NONE = 0;
        public static final int LOCAL_TOWN = 1;
        public static final int NEARBY_OBJ = 2;
        public static final int LOCAL_MHD = 3;
        public static final int FAV_OR_WATCHED = 4;
        public static final int HIST = 5;

    }

    /**
     * Bit flags that are combined with OR. Each is a distinct power of two, so 1 | 256 = 257 means
     * a town served by train.
     */
    public static class CppObjectFlags {
        public static final int NONE = 0;
        public static final int TOWN = 1;
        public static final int STATION = 2;
        public static final int PRIORITY_OBJ = 4;
        public static final int DONT_SHOW_ON_MAP = 8;
        public static final int REGION_NEEDED = 16;
        public static final int TR_CATEGORY_TRAIN = 256;
        public static final int TR_CATEGORY_BUS = 512;
        public static final int TR_CATEGORY_MHD = 1024;

    }

    /**
     * One bit per transport type id, with bit i standing for TR_TYPE_IDS[i]. Ids 316, 318 and 320
     * have no bit, so the array and these constants must change together.
     */
    public static class CppTrTypeIdFlags {
        public static final int NONE = 0;
        public static final int TR_TYPE_ID_100 = 1;
        public static final int TR_TYPE_ID_152 = 2;
        public static final int TR_TYPE_ID_153 = 4;
        public static final int TR_TYPE_ID_200 = 8;
        public static final int TR_TYPE_ID_201 = 16;
        public static final int TR_TYPE_ID_202 = 32;
        public static final int TR_TYPE_ID_300 = 64;
        public static final int TR_TYPE_ID_301 = 128;
        public static final int TR_TYPE_ID_302 = 256;
        public static final int TR_TYPE_ID_303 = 512;
        public static final int TR_TYPE_ID_304 = 1024;
        public static final int TR_TYPE_ID_305 = 2048;
        public static final int TR_TYPE_ID_306 = 4096;
        public static final int TR_TYPE_ID_307 = 8192;
        public static final int TR_TYPE_ID_308 = 16384;
        public static final int TR_TYPE_ID_309 = 32768;
        public static final int TR_TYPE_ID_310 = 65536;
        public static final int TR_TYPE_ID_311 = 131072;
        public static final int TR_TYPE_ID_312 = 262144;
        public static final int TR_TYPE_ID_313 = 524288;
        public static final int TR_TYPE_ID_314 = 1048576;
        public static final int TR_TYPE_ID_315 = 2097152;
        public static final int TR_TYPE_ID_317 = 4194304;
        public static final int TR_TYPE_ID_319 = 8388608;
        public static final int TR_TYPE_ID_321 = 16777216;

    }

    // ---- Static helpers for the suggestion lists (added by search-screens; engine may move them). ----

    /** A suggestion's district is part of its name only when the object needs its region to be told apart. */
    public static boolean isDistrictShown(int flags) {
        // Flags of 17 (TOWN | REGION_NEEDED) give true; flags of 1 give false.
        return (flags & CppObjectFlags.REGION_NEEDED) != 0;
    }

    /** Same rule as isDistrictShown (the map screen's name for it). */
    public static boolean hasDistrict(int flags) {
        return isDistrictShown(flags);
    }

    /** Local towns, nearby objects and local city transport stay above the saved (favourite/history) matches. */
    public static boolean isTopSuggestionType(int type) {
        // Types NONE, FAV_OR_WATCHED and HIST give false.
        return type == CppAcSuggestionType.LOCAL_TOWN || type == CppAcSuggestionType.NEARBY_OBJ
                || type == CppAcSuggestionType.LOCAL_MHD;
    }

    /** The kind of object shown under its name: town, stop/station or place. */
    public static String getTypeDesc(android.content.Context context, int flags, int iconId) {
        // The bits are checked in this order, so an object that is both a town and a station is
        // described as a town; an object with neither bit is described as a place.
        if ((flags & CppObjectFlags.TOWN) != 0) {
            return context.getString(cz.welnorex.jizdnirady.R.string.ac_type_town);
        }
        if ((flags & CppObjectFlags.STATION) != 0) {
            return context.getString(cz.welnorex.jizdnirady.R.string.ac_type_station);
        }
        return context.getString(cz.welnorex.jizdnirady.R.string.ac_type_place);
    }

    /** The transport categories served at the object (train, bus, city transport), comma separated. */
    public static String getTrCategory(android.content.Context context, int flags) {
        StringBuilder sb = new StringBuilder();
        // Pairs of flag bit and string resource, in the order the names are joined.
        int[][] parts = {{CppObjectFlags.TR_CATEGORY_TRAIN, cz.welnorex.jizdnirady.R.string.ac_tr_category_train},
                {CppObjectFlags.TR_CATEGORY_BUS, cz.welnorex.jizdnirady.R.string.ac_tr_category_bus},
                {CppObjectFlags.TR_CATEGORY_MHD, cz.welnorex.jizdnirady.R.string.ac_tr_category_mhd}};
        for (int[] part : parts) {
            if ((flags & part[0]) != 0) {
                // A separator goes before every name but the first. Flags 256 | 1024 give the
                // train name, a comma and space, then the city-transport name; flags with none of
                // the three bits give an empty string.
                if (sb.length() > 0) sb.append(", ");
                sb.append(context.getString(part[1]));
            }
        }
        return sb.toString();
    }

    /**
     * Transport type ids in bit order: index i matches the CppTrTypeIdFlags constant whose value
     * is 1 << i, with 25 entries for bits 0 to 24.
     */
    private static final int[] TR_TYPE_IDS = {100, 152, 153, 200, 201, 202, 300, 301, 302, 303, 304, 305, 306, 307,
            308, 309, 310, 311, 312, 313, 314, 315, 317, 319, 321};

    /** The transport type ids whose bits (CppTrTypeIdFlags, bit i = TR_TYPE_IDS[i]) are set. */
    public static java.util.List<Integer> getTrTypeIds(int trTypeIdFlags) {
        java.util.List<Integer> ids = new java.util.ArrayList<>();
        for (int i = 0; i < TR_TYPE_IDS.length; i++) {
            // trTypeIdFlags of 5 sets bits 0 and 2 and yields [100, 153]; bits above 24 have no
            // entry and are ignored.
            if ((trTypeIdFlags & (1 << i)) != 0) ids.add(TR_TYPE_IDS[i]);
        }
        return ids;
    }
}
