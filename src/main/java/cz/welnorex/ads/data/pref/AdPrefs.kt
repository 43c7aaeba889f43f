/*
 * Persists ad settings through Kotpref delegates; the ints default to 1, the flag to true, the
 * strings to null.
 */
package cz.welnorex.ads.data.pref

import com.chibatching.kotpref.KotprefModel

object AdPrefs : KotprefModel() {

    var siteName by nullableStringPref()

    var passbackTry by intPref(1)

    var adProvider by intPref(1)

    var serverName by nullableStringPref()

    var uniqueViewIdForPlacement by booleanPref(true)
}
