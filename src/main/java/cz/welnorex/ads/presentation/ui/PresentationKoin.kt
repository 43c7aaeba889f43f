package cz.welnorex.ads.presentation.ui

import org.koin.core.KoinApplication

/**
 * Holds the Koin [KoinApplication] used by presentation module.
 */
object PresentationKoin {
    /**
     * Reading this before init throws UninitializedPropertyAccessException; a later init replaces
     * it.
     */
    lateinit var koinApplication: KoinApplication

    /** Sets the application that presentation components resolve their dependencies from. */
    fun init(koinApplication: KoinApplication) {
        this.koinApplication = koinApplication
    }
}
