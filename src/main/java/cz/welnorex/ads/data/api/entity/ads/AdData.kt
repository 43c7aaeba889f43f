package cz.welnorex.ads.data.api.entity.ads

/**
 * An ad read from an ad page; only a valid one becomes an ad to show.
 */
abstract class AdData {
    abstract fun isValid(): Boolean
}
