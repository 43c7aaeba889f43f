/*
 * Four consecutive language codes starting at zero, so each can index a four-entry array.
 */
package cz.welnorex.jizdnirady.crws;

public class CrwsEnums$CrwsLang
{
    public final static int LANG_CS = 0; // ceský
    public final static int LANG_EN = 1; // anglický
    public final static int LANG_DE = 2; // nemecký
    public final static int LANG_SK = 3; // slovenský
}
