/*
 * Sends impression pings. Each non-blank URL template gets its macros filled, is requested with
 * GET and is then disconnected. A failure on one URL is swallowed, so the rest are still pinged.
 */
package cz.welnorex.ads.data.datasource.remote

import android.net.Uri
import cz.welnorex.ads.domain.datasource.ad.IImpressionsPingDataSource
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.floor

class ImpressionsPingDataSource :
    IImpressionsPingDataSource() {
    /**
     * The formatted time is URL-encoded before it replaces [timestamp]. The Z pattern yields an
     * offset such as +0100.
     */
    private val iso8061Format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
    override suspend fun execute(params: List<String>?) {
        params?.forEach {
            if (it.isNotBlank()) {
                try {
                    // randomNumber falls between 0 and 9999999. cacheBusting falls between
                    // 10000000 and 99999999, so it always has eight digits. For example, a random
                    // value of 0.5 gives 55000000.
                    val randomNumber = floor(10000000 * Math.random())
                    val timeStamp = Uri.encode(iso8061Format.format(Date()))
                    val cacheBusting = floor(10000000 + Math.random() * 90000000)
                    val url = URL(
                        it.replace("[random_number]", randomNumber.toInt().toString())
                            .replace("[timestamp]", timeStamp)
                            .replace("[cachebusting]", cacheBusting.toInt().toString())
                    )
                    val connection = url.openConnection() as HttpURLConnection
                    try {
                        connection.requestMethod = "GET"
                        val responseCode = connection.run {
                            // Reading responseCode waits for the server's reply, and the value
                            // itself is then discarded.
                            connect()
                            responseCode
                        }
                    } finally {
                        // Runs even when connecting or reading the code throws, before the outer
                        // catch handles the error.
                        connection.disconnect()
                    }
                } catch (t: Throwable) {
                    // Do nothing
                }
            }
        }
    }
}
