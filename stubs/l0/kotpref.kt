/*
 * The Kotpref preferences library under shrunk names, as own code over SharedPreferences:
 * l0.c_2 = the Kotpref object (a = init with a context, b = is initialised) and l0.d_2 =
 * KotprefModel, whose delegated properties are stored in a preferences file named after the model
 * class, one key per property name.
 */
package l0

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

object c_2 {
    @Volatile
    internal var context: Context? = null

    fun a(context: Context) {
        this.context = context.applicationContext
    }

    fun b(): Boolean = context != null
}

abstract class d_2 {
    private val preferences: SharedPreferences
        get() = (c_2.context ?: throw IllegalStateException("Kotpref is not initialised"))
            .getSharedPreferences(javaClass.simpleName, Context.MODE_PRIVATE)

    protected fun nullableStringPref(default: String? = null): ReadWriteProperty<d_2, String?> =
        pref({ getString(it, default) }, { key, value -> putString(key, value) })

    protected fun intPref(default: Int = 0): ReadWriteProperty<d_2, Int> =
        pref({ getInt(it, default) }, { key, value -> putInt(key, value) })

    protected fun booleanPref(default: Boolean = false): ReadWriteProperty<d_2, Boolean> =
        pref({ getBoolean(it, default) }, { key, value -> putBoolean(key, value) })

    private fun <T> pref(
        read: SharedPreferences.(String) -> T,
        write: SharedPreferences.Editor.(String, T) -> SharedPreferences.Editor
    ) = object : ReadWriteProperty<d_2, T> {
        override fun getValue(thisRef: d_2, property: KProperty<*>): T = preferences.read(property.name)

        override fun setValue(thisRef: d_2, property: KProperty<*>, value: T) {
            preferences.edit().write(property.name, value).apply()
        }
    }
}
