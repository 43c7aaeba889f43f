package cz.welnorex.jizdnirady.cpp;

import creator.IndexedParcelCreator;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * Suggestion list of a suggestions request. It is null when the result is an error.
 */
public class CppAcAlgClasses$CppAcGetSuggestionsResult extends CppCommon$CppResult<CppAcAlgClasses$CppAcGetSuggestionsParam> {
    public static final ParcelCreator CREATOR = new IndexedParcelCreator(24);
    private final t5.i_2 suggestions;

    public t5.i_2 getSuggestions() {
        return this.suggestions;
    }

    public void save(ParcelWriter dest, int flags) {
        super.save(dest, flags);
        // The list is written only for a valid result, and the reader constructor checks the same
        // condition.
        if (isValidResult()) {
            dest.write(this.suggestions, flags);
        }
    }

    public CppAcAlgClasses$CppAcGetSuggestionsResult(CppAcAlgClasses$CppAcGetSuggestionsParam param, TaskErrors$ITaskError err, t5.i_2 suggestions) {
        super(param, err);
        this.suggestions = suggestions;
    }

    public CppAcAlgClasses$CppAcGetSuggestionsResult(ParcelReader in) {
        super(in);
        if (isValidResult()) {
            // The list is read as an immutable list of CppAcSuggestion entries.
            this.suggestions = in.readImmutableList(CppAcAlgClasses$CppAcSuggestion.CREATOR);
        } else {
            this.suggestions = null;
        }
    }
}
