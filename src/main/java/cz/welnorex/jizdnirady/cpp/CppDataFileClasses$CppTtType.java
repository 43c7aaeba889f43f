/*
 * Integer codes for a timetable entry's type field; getLocalizedName and the fallback entry lookup
 * test against them.
 */
package cz.welnorex.jizdnirady.cpp;

public class CppDataFileClasses$CppTtType {

    public static final int TRAIN = 1;
    public static final int BUS = 2;
    public static final int TRAIN_AND_BUS = 3;
    public static final int CITY = 4;
    public static final int TRAIN_AND_BUS_AND_MHD = 5;
}
