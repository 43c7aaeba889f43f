/* Koin's module { } DSL under its shrunk name zf.c_2 (b = module): hands on to koin-core 4.0.0. */
package zf

import org.koin.core.module.Module
import org.koin.dsl.module

object c_2 {
    fun b(moduleDeclaration: Module.() -> Unit): Module = module(moduleDeclaration = moduleDeclaration)
}
