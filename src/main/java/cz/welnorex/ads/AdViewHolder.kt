package cz.welnorex.ads

import java.util.HashMap

object AdViewHolder {
    var screenViewIdMap = HashMap<String, Int>()

    // Returns the stored random view id of the page, or a fresh random one when uniqueId is set.
    fun viewIdForScreenId(pageId: String, uniqueId: Boolean): Int {
        if (!screenViewIdMap.containsKey(pageId)) {
            // Ids fall in 0..9999999 and stay until WelnorexAds.resetScreenId removes the entry.
            screenViewIdMap[pageId] = Math.floor(Math.random() * 10000000).toInt()
        }
        // With uniqueId the stored id is still created but never returned.
        return (screenViewIdMap[pageId].takeUnless { uniqueId } ?: Math.floor(Math.random() * 10000000).toInt())
    }
}
