/*
 * Reads one of nine autocomplete algorithm classes from a ParcelReader, the class picked by an id
 * fixed at construction. Ids 20 through 28 each map to one nested class of CppAcAlgClasses. Any
 * other id throws IllegalArgumentException, but only when readFrom runs.
 */
package creator;

import cz.welnorex.jizdnirady.cpp.CppAcAlgClasses;
import parcel.ParcelCreator;
import parcel.ParcelReader;

/**
 * Creator shared by several classes; the number a CREATOR passes picks the class to read.
 */
public class IndexedParcelCreator extends ParcelCreator<Object> {
    private final int id;

    public IndexedParcelCreator(int id) {
        this.id = id;
    }

    @Override
    public Object readFrom(ParcelReader reader) {
        // Each case hands the same reader to that class's own constructor, which reads the fields;
        // for example id 24 yields a CppAcGetSuggestionsResult.
        switch (id) {
            case 20:
                return new CppAcAlgClasses.CppAcAlgId(reader);
            case 21:
                return new CppAcAlgClasses.CppAcGetSimilarFromToParam(reader);
            case 22:
                return new CppAcAlgClasses.CppAcGetSimilarFromToResult(reader);
            case 23:
                return new CppAcAlgClasses.CppAcGetSuggestionsParam(reader);
            case 24:
                return new CppAcAlgClasses.CppAcGetSuggestionsResult(reader);
            case 25:
                return new CppAcAlgClasses.CppAcMapGetObjectsResult(reader);
            case 26:
                return new CppAcAlgClasses.CppAcMapObject(reader);
            case 27:
                return new CppAcAlgClasses.CppAcMapObjectsParam(reader);
            case 28:
                return new CppAcAlgClasses.CppAcSuggestion(reader);
            default:
                throw new IllegalArgumentException("No class for creator id " + id);
        }
    }

    @Override
    public Object[] newArray(int size) {
        // Unlike readFrom, this ignores the id and always returns a plain Object array.
        return new Object[size];
    }
}
