package cz.welnorex.ads.data.pref

import l0.d_2

/**
 * Unset values read as null, 1, 1, null and true.
 */
object AdPrefs : d_2() {

    var siteName by nullableStringPref()

    var passbackTry by intPref(1)

    var adProvider by intPref(1)

    var serverName by nullableStringPref()

    var uniqueViewIdForPlacement by booleanPref(true)
}
