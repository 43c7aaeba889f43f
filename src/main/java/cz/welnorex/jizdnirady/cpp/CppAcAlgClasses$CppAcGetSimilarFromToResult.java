package cz.welnorex.jizdnirady.cpp;

import creator.IndexedParcelCreator;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * Result of a similar-from/to request, holding one suggestion each for from, to and via. All three
 * are null when the result is an error.
 */
public class CppAcAlgClasses$CppAcGetSimilarFromToResult extends CppCommon$CppResult<CppAcAlgClasses$CppAcGetSimilarFromToParam> {
    public static final ParcelCreator CREATOR = new IndexedParcelCreator(22);
    private final CppAcAlgClasses$CppAcSuggestion fromSuggestion;
    private final CppAcAlgClasses$CppAcSuggestion toSuggestion;
    private final CppAcAlgClasses$CppAcSuggestion viaSuggestion;

    public CppAcAlgClasses$CppAcSuggestion getFromSuggestion() {
        return this.fromSuggestion;
    }

    public CppAcAlgClasses$CppAcSuggestion getToSuggestion() {
        return this.toSuggestion;
    }

    public CppAcAlgClasses$CppAcSuggestion getViaSuggestion() {
        return this.viaSuggestion;
    }

    public void save(ParcelWriter dest, int flags) {
        super.save(dest, flags);
        // Suggestions are written only for a valid result. An error result ends after the base
        // fields, and the reader constructor applies the same check.
        if (isValidResult()) {
            dest.write(this.fromSuggestion, flags);
            dest.write(this.toSuggestion, flags);
            dest.write(this.viaSuggestion, flags);
        }
    }

    public CppAcAlgClasses$CppAcGetSimilarFromToResult(CppAcAlgClasses$CppAcGetSimilarFromToParam param, TaskErrors$ITaskError err, CppAcAlgClasses$CppAcSuggestion fromSuggestion, CppAcAlgClasses$CppAcSuggestion toSuggestion, CppAcAlgClasses$CppAcSuggestion viaSuggestion) {
        super(param, err);
        this.fromSuggestion = fromSuggestion;
        this.toSuggestion = toSuggestion;
        this.viaSuggestion = viaSuggestion;
    }

    public CppAcAlgClasses$CppAcGetSimilarFromToResult(ParcelReader in) {
        super(in);
        // This must use the same validity test as save. Otherwise the reader would consume values
        // that were never written.
        if (isValidResult()) {
            this.fromSuggestion = (CppAcAlgClasses$CppAcSuggestion) in.readObject(CppAcAlgClasses$CppAcSuggestion.CREATOR);
            this.toSuggestion = (CppAcAlgClasses$CppAcSuggestion) in.readObject(CppAcAlgClasses$CppAcSuggestion.CREATOR);
            this.viaSuggestion = (CppAcAlgClasses$CppAcSuggestion) in.readObject(CppAcAlgClasses$CppAcSuggestion.CREATOR);
            return;
        }
        // The final fields still need a value on the error path, so they are set to null
        // explicitly.
        this.fromSuggestion = null;
        this.toSuggestion = null;
        this.viaSuggestion = null;
    }
}
