/* The Kotpref object under a second shrunk name, h0.c_2 (a = init, b = is initialised): hands on to l0.c_2. */
package h0

import android.content.Context

object c_2 {
    fun a(context: Context) = l0.c_2.a(context)

    fun b(): Boolean = l0.c_2.b()
}
