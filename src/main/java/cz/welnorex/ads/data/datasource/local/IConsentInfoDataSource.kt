package cz.welnorex.ads.data.datasource.local

interface IConsentInfoDataSource {
    /** The stored IAB TCF vendor consent string. */
    fun getVendorsConsent(): String
}
