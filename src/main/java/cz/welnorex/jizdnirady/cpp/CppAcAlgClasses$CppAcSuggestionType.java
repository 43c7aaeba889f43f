package cz.welnorex.jizdnirady.cpp;

/**
 * Values for the type field of CppAcSuggestion. 0 means no particular kind.
 */
public class CppAcAlgClasses$CppAcSuggestionType {
    public static final int NONE = 0;
    public static final int LOCAL_TOWN = 1;
    public static final int NEARBY_OBJ = 2;
    public static final int LOCAL_MHD = 3;
    public static final int FAV_OR_WATCHED = 4;
    public static final int HIST = 5;

}
