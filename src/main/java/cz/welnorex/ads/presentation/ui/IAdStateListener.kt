package cz.welnorex.ads.presentation.ui

/**
 * Told by [AdView] how its ad load ended.
 */
interface IAdStateListener {
    /** An ad is shown; [height] is the height in px the view needs for it. */
    fun onAdShown(height: Int)

    fun onAdLoadFailed()

    fun onAdMobFailed(errorCode: Int)
}
