/*
 * Turns an autocomplete request into a native suggestion query on the timetable algorithm, and
 * wraps each returned object as a suggestion in a result marked ERR_OK. The request is kept as a
 * plain Object and cast only inside execute. The static converters toBounds and toSuggestion are
 * public or package-level, so CustomerProfileTranslationDao reuses toBounds.
 */
package callback;

import collect.ImmutableList;
import cz.welnorex.jizdnirady.cpp.CppAcAlgClasses;
import cz.welnorex.jizdnirady.cpp.CppCommon;
import cz.welnorex.jizdnirady.lib.location.LocBounds;
import cz.welnorex.jizdnirady.lib.location.LocPoint;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;
import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;
import cz.welnorex.jizdnirady.wrp.WrpAcAlg;

import java.util.ArrayList;

/**
 * Offline stop autocomplete of a CppAcGetSuggestionsParam, run on the timetable's algorithm
 * (new AllowedSuperZoneDao(param, 9)).
 */
public class AllowedSuperZoneDao implements CppCommon.CppTtAlgCallback<CppAcAlgClasses.CppAcGetSuggestionsResult> {
    /**
     * execute casts this to CppAcGetSuggestionsParam, so a value of another type fails only there,
     * with a ClassCastException.
     */
    private final Object param;

    public AllowedSuperZoneDao(Object param, int kind) {
        // kind numbers the call site; this class serves only one.
        this.param = param;
    }

    /**
     * An empty mask lists the stops near the location, typed NEARBY_OBJ.
     */
    @Override
    public CppAcAlgClasses.CppAcGetSuggestionsResult execute(CppCommon.CppContext context, TaskInterfaces.ITaskExecutionContext taskExecutionContext,
                                                            CppCommon.CppTtAlg ttAlg) {
        CppAcAlgClasses.CppAcGetSuggestionsParam p = (CppAcAlgClasses.CppAcGetSuggestionsParam) param;
        String mask = CppAcAlgClasses.CppAcGetSuggestionsParam.accessMask(p);
        LocPoint loc = CppAcAlgClasses.CppAcGetSuggestionsParam.accessOptCurrLoc(p);
        // A location is used only when it is present and valid; otherwise hasLoc is false and 0 is
        // passed for both coordinates.
        boolean hasLoc = loc != null && loc.isValid();
        // One type applies to every suggestion in the result: NEARBY_OBJ when the mask is empty,
        // NONE otherwise.
        int type = mask.isEmpty() ? CppAcAlgClasses.CppAcSuggestionType.NEARBY_OBJ : CppAcAlgClasses.CppAcSuggestionType.NONE;
        ArrayList<CppAcAlgClasses.CppAcSuggestion> suggestions = new ArrayList<>();
        // Suggestions keep the order in which the native query returns them.
        for (WrpAcAlg.WrpAcObject o : WrpAcAlg.getSuggestions(ttAlg.getPointer(), mask,
                CppAcAlgClasses.CppAcGetSuggestionsParam.accessSearchType(p), hasLoc, hasLoc ? loc.getLatE6() : 0,
                hasLoc ? loc.getLonE6() : 0, CppAcAlgClasses.CppAcGetSuggestionsParam.accessMaxCount(p),
                CppAcAlgClasses.CppAcGetSuggestionsParam.accessCountry(p), CppAcAlgClasses.CppAcGetSuggestionsParam.accessDistrict(p),
                CppAcAlgClasses.CppAcGetSuggestionsParam.accessListId(p)))
            suggestions.add(toSuggestion(o, type));
        // The result carries the original param p back, and its error is ERR_OK whatever the query
        // returned, including an empty list.
        return new CppAcAlgClasses.CppAcGetSuggestionsResult(p, TaskErrors.BaseError.ERR_OK, ImmutableList.copyOf(suggestions));
    }

    /**
     * Without bounds, both corners are LocPoint.INVALID, so callers always get a LocBounds object
     * and never null.
     */
    static LocBounds toBounds(WrpAcAlg.WrpAcObject o) {
        return o.hasBounds ? new LocBounds(new LocPoint(o.swLatE6, o.swLonE6), new LocPoint(o.neLatE6, o.neLonE6))
                : new LocBounds(LocPoint.INVALID, LocPoint.INVALID);
    }

    /**
     * Copies the object's fields across one to one; only the type comes from the caller.
     */
    public static CppAcAlgClasses.CppAcSuggestion toSuggestion(WrpAcAlg.WrpAcObject o, int type) {
        return new CppAcAlgClasses.CppAcSuggestion(o.name, new LocPoint(o.latE6, o.lonE6), toBounds(o), o.flags,
                o.trTypeIdFlags, type, o.listId, o.city, o.district, o.country);
    }
}
