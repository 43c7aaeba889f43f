package cz.welnorex.jizdnirady.cpp;

/**
 * Bit flags that can be combined with OR. The low bits describe the object, and the TR_CATEGORY
 * bits start at 256.
 */
public class CppAcAlgClasses$CppObjectFlags {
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
