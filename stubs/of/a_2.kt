/*
 * Koin's KoinComponent under its shrunk name of.a_2, with the shrunk accessors its callers use:
 * KoinApplication.b() = koin, Koin.c() = scopeRegistry, c().i() = rootScope, i().g(class,
 * qualifier, parameters) = get. Thin wrappers handing on to koin-core 4.0.0.
 */
package of

import org.koin.core.KoinApplication
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

interface a_2 {
    fun getKoin(): Koin

    class Application(val koinApplication: KoinApplication) {
        fun b() = Koin(koinApplication.koin)
    }

    class Koin(val koin: org.koin.core.Koin) {
        fun c() = ScopeRegistry(koin)
    }

    class ScopeRegistry(private val koin: org.koin.core.Koin) {
        @OptIn(KoinInternalApi::class)
        fun i() = Scope(koin.scopeRegistry.rootScope)
    }

    class Scope(private val scope: org.koin.core.scope.Scope) {
        fun <T> g(clazz: KClass<*>, qualifier: Qualifier?, parameters: ParametersDefinition?): T =
            scope.get(clazz, qualifier, parameters)
    }
}
