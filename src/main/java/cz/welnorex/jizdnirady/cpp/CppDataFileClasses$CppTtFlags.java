/*
 * Bit flags stored in a timetable entry's flags field; each constant is a distinct power of two,
 * so flags combine with OR and are tested with AND, as createTtLists does for STATIC_SELECTION.
 */
package cz.welnorex.jizdnirady.cpp;

public class CppDataFileClasses$CppTtFlags {

    /**
     * NONE means no bit is set.
     */
    public static final int NONE = 0x0000; // 0000 0000

    public static final int BARRIER_FREE_CONNS = 0x0001; // 0000 0001
    public static final int BIKE_TRANSPORT = 0x0002; // 0000 0010
    public static final int CHILDREN_TRANSPORT = 0x0004; // 0000 0100
    public static final int BOARDING_SPOTS = 0x0008; // 0000 1000
    public static final int LOW_FLOOR_CONNS = 0x0010; // 0001 0000
    public static final int USE_CURR_TOWN = 0x0020; // 0010 0000
    public static final int STATIC_SELECTION = 0x0040; // 0100 0000
    public static final int AMS = 0x0080; // 1000 0000
    public static final int IDSNUM = 0x0100; // 0001 0000 0000
    public static final int DONT_SHOW_MAP_BUTTON = 0x0200;
    public static final int USE_LOCAL_AC = 0x0400;
    public static final int NO_RESERVATION_REQUIRED = 0x0800;
}
