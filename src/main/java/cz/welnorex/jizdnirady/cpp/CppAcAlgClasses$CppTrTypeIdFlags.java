package cz.welnorex.jizdnirady.cpp;

/**
 * One bit per transport type id, so the bits can be combined. For example, TR_TYPE_ID_100 |
 * TR_TYPE_ID_200 = 1 | 8 = 9. The highest bit is 2^24, which fits in an int.
 */
public class CppAcAlgClasses$CppTrTypeIdFlags {
    public static final int NONE = 0;
    public static final int TR_TYPE_ID_100 = 1;
    public static final int TR_TYPE_ID_152 = 2;
    public static final int TR_TYPE_ID_153 = 4;
    public static final int TR_TYPE_ID_200 = 8;
    public static final int TR_TYPE_ID_201 = 16;
    public static final int TR_TYPE_ID_202 = 32;
    public static final int TR_TYPE_ID_300 = 64;
    public static final int TR_TYPE_ID_301 = 128;
    public static final int TR_TYPE_ID_302 = 256;
    public static final int TR_TYPE_ID_303 = 512;
    public static final int TR_TYPE_ID_304 = 1024;
    public static final int TR_TYPE_ID_305 = 2048;
    public static final int TR_TYPE_ID_306 = 4096;
    public static final int TR_TYPE_ID_307 = 8192;
    public static final int TR_TYPE_ID_308 = 16384;
    public static final int TR_TYPE_ID_309 = 32768;
    public static final int TR_TYPE_ID_310 = 65536;
    public static final int TR_TYPE_ID_311 = 131072;
    public static final int TR_TYPE_ID_312 = 262144;
    public static final int TR_TYPE_ID_313 = 524288;
    public static final int TR_TYPE_ID_314 = 1048576;
    public static final int TR_TYPE_ID_315 = 2097152;
    /**
     * The bit after 315 goes to 317, so ids 316, 318 and 320 have no bit.
     */
    public static final int TR_TYPE_ID_317 = 4194304;
    public static final int TR_TYPE_ID_319 = 8388608;
    public static final int TR_TYPE_ID_321 = 16777216;

}
