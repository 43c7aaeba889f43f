/*
 * The Kotpref preferences library under shrunk names, as a thin adapter over the served Kotpref
 * (com.chibatching.kotpref:kotpref): l0.c_2 = the Kotpref object (a = init with a context, b = is
 * initialised) and l0.d_2 = KotprefModel, whose delegated properties (nullableStringPref, intPref,
 * booleanPref, ...) are stored in a preferences file named after the model class, one key per
 * property name.
 */
package l0

import android.content.Context
import com.chibatching.kotpref.Kotpref
import com.chibatching.kotpref.KotprefModel

object c_2 {
    fun a(context: Context) = Kotpref.init(context)

    fun b(): Boolean = Kotpref.isInitialized
}

abstract class d_2 : KotprefModel()
