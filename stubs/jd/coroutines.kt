/*
 * kotlinx.coroutines under shrunk names: jd.h_2.b = launch, jd.k1_2.a = GlobalScope,
 * jd.x0_2.b() = Dispatchers.IO. Hands on to kotlinx-coroutines.
 */
package jd

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

object h_2 {
    fun b(scope: CoroutineScope, context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
        scope.launch(context, block = block)
}

object k1_2 {
    @OptIn(DelicateCoroutinesApi::class)
    val a: CoroutineScope = GlobalScope
}

object x0_2 {
    fun b(): CoroutineContext = Dispatchers.IO
}
