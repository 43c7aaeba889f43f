/*
 * Loads an ad slot's HTML page with Jsoup, pulls a JSON object out of its script text and turns it
 * into an Ad. The script text picks the kind: Ads.StandardFlash leads to a Widesquare,
 * Ads.Interscroller to an Interscroller, and anything else to NoAd. Visibility URLs come from an
 * Ads.ping(...) call plus an img src in the page. Any exception or rejected field inside
 * getAdNative ends as NoAd with the requested position.
 */
package cz.welnorex.ads.data.datasource.remote

import android.webkit.URLUtil
import com.google.gson.Gson
import cz.welnorex.ads.data.api.entity.ads.AdInterScrollerData
import cz.welnorex.ads.data.api.entity.ads.AdWideSquareData
import cz.welnorex.ads.domain.datasource.ad.IWelnorexAdDataSource
import cz.welnorex.ads.domain.entity.ad.Ad
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

internal class WelnorexAdDataSource : IWelnorexAdDataSource() {
    /**
     * The greedy .* runs to the last "); on the line.
     */
    private val pingRegex = Regex("Ads.ping\\(.*\\);")
    private val fcidRegex = Regex("/FCID=.*/")
    /**
     * Used on script text with CR and LF removed, so the greedy match spans from the first { to
     * the last });. The trailing ); is then cut, so ({"a":1}); leaves {"a":1}.
     */
    private val adRegex = Regex("\\{.*(\\}\\);)")
    private fun getAdNative(params: IWelnorexAdDataSource.Params): Ad = runCatching {
        val doc = Jsoup.connect(params.url).get()
        // html() joins the contents of all script elements. Kind detection and ping extraction use
        // this raw text, while the JSON is taken from the newline-free copy.
        val ad = doc.select("script").html()
        val adCleanNewLine = ad.replace("\n", "")
        val adMatch = adCleanNewLine.replace("\r", "")
        val adValue = adRegex.find(adMatch)?.value?.removeSuffix(");")
        when {
            ad.contains("Ads.StandardFlash") -> {
                return getAdInterWideSquare(
                    data = adValue,
                    pingUrls = extractPingUrls(ad, doc),
                    sectionName = params.sectionName,
                    size = params.size,
                    params = params,
                    site = params.site
                ) ?: Ad.NoAd(params.position)
            }
            ad.contains("Ads.Interscroller") -> {
                return getAdInterScroller(
                    data = adValue,
                    pingUrls = extractPingUrls(ad, doc),
                    sectionName = params.sectionName,
                    size = params.size,
                    params = params,
                    site = params.site
                ) ?: Ad.NoAd(params.position)
            }
            else -> return Ad.NoAd(params.position)
        }
    }.getOrElse { Ad.NoAd(params.position) }

    private fun getAdInterScroller(
        data: String?, pingUrls: List<String>, sectionName: String?, size: String, params: IWelnorexAdDataSource.Params, site: String?
    ): Ad.Interscroller? {
        return if (data != null) {
            Gson().fromJson(data, AdInterScrollerData::class.java).let { apiAdInterScrollerData ->
                if (!apiAdInterScrollerData.isValid()) {
                    return@let null
                }
                // The FCID is cut out of the link. For ".../FCID=abc/x/" the greedy match is
                // "/FCID=abc/x/", and removing the prefix and everything from the next slash
                // leaves "abc". No match gives a null fcid.
                val fcidMatch = fcidRegex.find(apiAdInterScrollerData.link!!)?.value
                val fcid = fcidMatch?.removePrefix("/FCID=")?.substringBefore("/")?.removeSuffix("/")
                // A picture URL that URLUtil rejects yields null, which getAdNative turns into
                // NoAd.
                if (!URLUtil.isValidUrl(apiAdInterScrollerData.obrazek)) {
                    null
                } else Ad.Interscroller(
                    clickThroughUrl = apiAdInterScrollerData.link,
                    pictureUrl = apiAdInterScrollerData.obrazek!!,
                    area = apiAdInterScrollerData.area!!,
                    visibilityUrls = pingUrls,
                    height = apiAdInterScrollerData.vyska!!,
                    size = size,
                    sectionName = sectionName,
                    fcid = fcid,
                    position = params.position,
                    site = site
                )
            }
        } else {
            null
        }
    }

    private fun getAdInterWideSquare(
        data: String?, pingUrls: List<String>, sectionName: String?, size: String, params: IWelnorexAdDataSource.Params, site: String?
    ): Ad.Widesquare? {
        return if (data != null) {
            Gson().fromJson(data, AdWideSquareData::class.java).let { apiAdWideSquareData ->
                if (!apiAdWideSquareData.isValid() || !URLUtil.isValidUrl(apiAdWideSquareData.obrazek)) {
                    null
                } else Ad.Widesquare(
                    apiAdWideSquareData.rozmery!![0]!!,
                    apiAdWideSquareData.rozmery[1]!!,
                    apiAdWideSquareData.fcid!!,
                    apiAdWideSquareData.link!!,
                    apiAdWideSquareData.obrazek!!,
                    apiAdWideSquareData.area!!,
                    pingUrls,
                    size,
                    sectionName,
                    site,
                    params.position
                )
            }
        } else {
            null
        }
    }

    private fun extractPingUrls(ad: String, doc: Document? = null): List<String> {
        val pingList = mutableListOf<String>()
        runCatching {
            val pingValue = pingRegex.find(ad)?.value
            // Strips the wrapper, splits on spaces and drops duplicates and blanks. For example,
            // Ads.ping("u1 u2 u1"); gives [u1, u2].
            val pingUrls = pingValue?.removeSuffix("\");")?.removePrefix("Ads.ping(\"")?.split(" ")?.distinct()?.filter { it.isNotBlank() } ?: listOf()
            pingList.addAll(pingUrls)
        }
        doc?.let {
            // The img src is appended after the script URLs with no duplicate check.
            runCatching { pingList.add(it.select("img").attr("src")) }
        }
        return pingList
    }

    override suspend fun execute(params: IWelnorexAdDataSource.Params?): Ad {
        return when {
            // Without params there is no slot position, so NoAd is returned with position -1.
            params != null -> getAdNative(params)
            else -> Ad.NoAd(-1)
        }
    }
}
