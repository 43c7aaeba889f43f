/*
 * Applies a dark style, loaded from a raw resource, to a GoogleMap, logging instead of throwing
 * when the style cannot be parsed or found.
 */
@file:JvmName("MapStyleKt")

package app.ticket

import android.content.Context
import android.content.res.Resources
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.MapStyleOptions
import cz.welnorex.jizdnirady.R
import app.util.Logger

fun GoogleMap.applyDarkStyle(context: Context) {
    try {
        val success = this.setMapStyle(
            MapStyleOptions.loadRawResourceStyle(context, R.raw.map_dark_style)
        )
        // setMapStyle reports a style that fails to parse by returning false, not by throwing.
        if (!success) {
            Logger.logError("AcMapActivity- onMapReady", "Style parsing failed.")
        }
    } catch (e: Resources.NotFoundException) {
        Logger.logErrorWithThrowable(
            "AcMapActivity- onMapReady",
            "Can't find style. Error: ",
            e
        )
    }
}
