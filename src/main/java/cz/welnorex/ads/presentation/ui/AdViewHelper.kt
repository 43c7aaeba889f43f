/*
 * Hands the two ad use cases to presentation code.
 */
package cz.welnorex.ads.presentation.ui

import cz.welnorex.ads.domain.usecase.GetAdUseCase
import cz.welnorex.ads.domain.usecase.TrackAdVisibilityUseCase

import org.koin.core.component.inject

/** Lazily resolves the ad use cases through [PresentationKoinComponent]. */
class AdViewHelper : PresentationKoinComponent {
    /**
     * Resolved on first read, which throws if PresentationKoin.init has not yet set the
     * application.
     */
    val getAdUseCase: GetAdUseCase by inject()
    internal val trackAdVisibilityUseCase: TrackAdVisibilityUseCase by inject()
}
