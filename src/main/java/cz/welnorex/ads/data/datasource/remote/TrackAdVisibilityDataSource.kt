/*
 * Sends a one-off HTTP GET that reports an ad view to a counting URL. The URL is built from the
 * params' base URL, an optional site and section, and fixed device and consent fields. execute
 * returns at once and the request runs in its own coroutine, so callers get no result and no
 * error.
 */
package cz.welnorex.ads.data.datasource.remote

import cz.welnorex.ads.domain.datasource.ad.ITrackAdVisibilityDataSource
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

internal class TrackAdVisibilityDataSource : ITrackAdVisibilityDataSource() {
    /**
     * Site and section segments are dropped when null or blank. For example, site "x" with a blank
     * section gives baseUrl + "count/site=x/oriskeywords=...".
     */
    fun buildUrl(params: ITrackAdVisibilityDataSource.Params): String = params.run {
        val siteString = if (siteName.isNullOrBlank().not()) {
            "/site=$siteName"
        } else ""
        val sectionString = if (sectionName.isNullOrBlank().not()) {
            "/section=$sectionName"
        } else ""
        return "${baseUrl}count" +
                siteString +
                sectionString +
                "/oriskeywords=consent_none/source=app/dev_display_width=1080/dev_display_height=1920/area=$area/size=$size/fcid=$fcid/dev_os=ANDROID/act=4"
    }

    override suspend fun execute(params: ITrackAdVisibilityDataSource.Params?) {
        // launch does not suspend, so execute returns before anything is sent. Null params send
        // nothing, and any exception is absorbed by runCatching.
        MainScope().launch(Dispatchers.IO) {
            runCatching {
                params?.let {
                    val url = buildUrl(params)
                    val obj = URL(url)
                    val con = obj.openConnection() as HttpURLConnection
                    try {
                        // optional default is GET
                        con.requestMethod = "GET"

                        con.connect()
                        // Reading responseCode makes the request go through; the code itself is
                        // discarded.
                        con.responseCode
                    } finally {
                        // Runs even when connect or the read throws.
                        con.disconnect()
                    }
                }
            }
        }
    }
}
