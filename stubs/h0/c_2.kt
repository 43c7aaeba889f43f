/* The Kotpref object under a second shrunk name, h0.c_2 (a = init, b = is initialised): a thin adapter over the served Kotpref's. */
package h0

import android.content.Context
import com.chibatching.kotpref.Kotpref

object c_2 {
    fun a(context: Context) = Kotpref.init(context)

    fun b(): Boolean = Kotpref.isInitialized
}
