package cz.welnorex.ads.presentation.ui

import org.koin.core.Koin
import org.koin.core.component.KoinComponent

/**
 * Provides the [Koin] instance of the application held in [PresentationKoin].
 */
interface PresentationKoinComponent : KoinComponent {
    /**
     * Uses the held application instead of Koin's global context for every lookup.
     */
    override fun getKoin(): Koin {
        return PresentationKoin.koinApplication.koin
    }
}
