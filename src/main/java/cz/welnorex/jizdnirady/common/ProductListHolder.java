/*
 * Runs inside the engine's algorithm call: execute casts the stored request, looks up its from, to
 * and via texts one after another against the same native algorithm, and wraps the three findings
 * in one result.
 */
package cz.welnorex.jizdnirady.common;

import callback.AllowedSuperZoneDao;
import cz.welnorex.jizdnirady.cpp.CppAcAlgClasses;
import cz.welnorex.jizdnirady.cpp.CppCommon;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;
import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;
import cz.welnorex.jizdnirady.wrp.WrpAcAlg;

/**
 * Resolves the from, to and via texts of a CppAcGetSimilarFromToParam to one object each in the
 * timetable, run on the timetable's algorithm (new ProductListHolder(param, 9)). A blank or
 * unknown text gives null.
 */
public class ProductListHolder implements CppCommon.CppTtAlgCallback<CppAcAlgClasses.CppAcGetSimilarFromToResult> {
    /**
     * Kept as Object and cast only in execute, so a request of another type fails there with a
     * ClassCastException rather than at construction.
     */
    private final Object param;

    public ProductListHolder(Object param, int kind) {
        // kind numbers the call site; this class serves only one.
        this.param = param;
    }

    @Override
    public CppAcAlgClasses.CppAcGetSimilarFromToResult execute(CppCommon.CppContext context, TaskInterfaces.ITaskExecutionContext taskExecutionContext,
                                                              CppCommon.CppTtAlg ttAlg) {
        CppAcAlgClasses.CppAcGetSimilarFromToParam p = (CppAcAlgClasses.CppAcGetSimilarFromToParam) param;
        long alg = ttAlg.getPointer();
        int otherType = CppAcAlgClasses.CppAcGetSuggestionsParam.SEARCH_TYPE_JOURNEYS_OTHER;
        CppAcAlgClasses.CppAcSuggestion from = similar(alg, CppAcAlgClasses.CppAcGetSimilarFromToParam.accessFrom(p),
                CppAcAlgClasses.CppAcGetSimilarFromToParam.accessSearchType(p), CppAcAlgClasses.CppAcGetSimilarFromToParam.accessFromCountry(p),
                CppAcAlgClasses.CppAcGetSimilarFromToParam.accessFromDistrict(p), CppAcAlgClasses.CppAcGetSimilarFromToParam.accessFromListId(p));
        // The destination always uses SEARCH_TYPE_JOURNEYS_OTHER, whatever search type the request
        // carries; only the origin uses the request's own type.
        CppAcAlgClasses.CppAcSuggestion to = similar(alg, CppAcAlgClasses.CppAcGetSimilarFromToParam.accessTo(p), otherType,
                CppAcAlgClasses.CppAcGetSimilarFromToParam.accessToCountry(p), CppAcAlgClasses.CppAcGetSimilarFromToParam.accessToDistrict(p),
                CppAcAlgClasses.CppAcGetSimilarFromToParam.accessToListId(p));
        // The via text gets none of the country, district or list id filters that from and to
        // pass; it uses null, null and 0 instead.
        CppAcAlgClasses.CppAcSuggestion via = similar(alg, CppAcAlgClasses.CppAcGetSimilarFromToParam.accessVia(p), otherType, null, null, 0);
        // The error is ERR_OK even when every lookup came back null.
        return new CppAcAlgClasses.CppAcGetSimilarFromToResult(p, TaskErrors.BaseError.ERR_OK, from, to, via);
    }

    private static CppAcAlgClasses.CppAcSuggestion similar(long alg, String text, int searchType, String country, String district, int listId) {
        WrpAcAlg.WrpAcObject o = WrpAcAlg.getSimilar(alg, text, searchType, country, district, listId);
        // Each hit becomes a suggestion of type NONE, whatever kind of object it is.
        return o == null ? null : AllowedSuperZoneDao.toSuggestion(o, CppAcAlgClasses.CppAcSuggestionType.NONE);
    }
}
