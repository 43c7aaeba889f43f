/*
 * Carries a price cache map through a Parcel. The constructor fills a fresh map from the parcel,
 * writeToParcel writes that same map back, and CREATOR turns parcels into instances.
 */
package cz.welnorex.jizdnirady.ext

import android.os.Parcel
import android.os.Parcelable
import cz.welnorex.jizdnirady.esws.EswsBasket

open class PriceCacheHashMapParcelable(`in`: Parcel) : Parcelable {
    @JvmField
    val priceCache: HashMap<Any?, Any?>

    init {
        this.priceCache = HashMap<Any?, Any?>()
        // Values are unmarshalled with the class loader of the basket offers info class, so any
        // custom parcelable values in the map must be loadable through it.
        `in`.readMap(priceCache, EswsBasket.EswsBasketOffersInfo::class.java.classLoader)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeMap(priceCache)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PriceCacheHashMapParcelable> =
            object : Parcelable.Creator<PriceCacheHashMapParcelable> {
                override fun createFromParcel(`in`: Parcel): PriceCacheHashMapParcelable {
                    return PriceCacheHashMapParcelable(`in`)
                }

                override fun newArray(size: Int): Array<PriceCacheHashMapParcelable?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
