package cz.welnorex.ads

import of.a_2

// Resolves dependencies from the SDK's own Koin application
interface AdsKoinComponent : a_2 {

    /**
     * Read on every call, so lookups use whatever koinApplication holds at that moment.
     */
    override fun getKoin() = WelnorexAds.koinApplication.b()
}
