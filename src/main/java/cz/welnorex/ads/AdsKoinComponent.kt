package cz.welnorex.ads

import org.koin.core.component.KoinComponent

// Resolves dependencies from the SDK's own Koin application
interface AdsKoinComponent : KoinComponent {

    /**
     * Read on every call, so lookups use whatever koinApplication holds at that moment.
     */
    override fun getKoin() = WelnorexAds.koinApplication.koin
}
