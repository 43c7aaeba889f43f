/*
 * Registers the three ad use cases as Koin singletons, each created once from dependencies that
 * Koin resolves by type.
 */
package cz.welnorex.ads.domain

import cz.welnorex.ads.domain.usecase.GetAdUseCase
import cz.welnorex.ads.domain.usecase.InitializeDataUseCase
import cz.welnorex.ads.domain.usecase.TrackAdVisibilityUseCase

import org.koin.dsl.module

object DomainModule {
    val domainModule = module {
        single { InitializeDataUseCase(get(), get()) }
        // Each get() needs a matching definition in a loaded module, or resolution fails when this
        // single is created.
        single { GetAdUseCase(get(), get(), get(), get(), get()) }
        single { TrackAdVisibilityUseCase(get(), get()) }
    }
}
