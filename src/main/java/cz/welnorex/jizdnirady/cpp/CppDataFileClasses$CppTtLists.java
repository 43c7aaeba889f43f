/*
 * Holds the three timetable lists built by createTtLists: primary picks, last cities and the rest.
 */
package cz.welnorex.jizdnirady.cpp;

public class CppDataFileClasses$CppTtLists {

    public CppDataFileClasses$CppTtLists(t5.i_2 ttInfosPrimary, t5.i_2 ttInfosLastCities, t5.i_2 ttInfosRest) {
        this.ttInfosPrimary = ttInfosPrimary;
        this.ttInfosLastCities = ttInfosLastCities;
        this.ttInfosRest = ttInfosRest;
    }

    public final t5.i_2 ttInfosPrimary;
    public final t5.i_2 ttInfosLastCities;
    public final t5.i_2 ttInfosRest;
}
