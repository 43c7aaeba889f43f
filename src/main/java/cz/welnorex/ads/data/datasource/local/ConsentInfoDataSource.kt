/*
 * Returns the IAB TCF vendor consent string from shared preferences, or an empty string when none
 * is stored.
 */
package cz.welnorex.ads.data.datasource.local

import android.content.SharedPreferences

class ConsentInfoDataSource(private val preferences: SharedPreferences) :
    IConsentInfoDataSource {

    override fun getVendorsConsent(): String =
        preferences.getString("IABTCF_VendorConsents","") ?: ""

}
