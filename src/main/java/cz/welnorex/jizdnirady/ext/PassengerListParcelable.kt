/*
 * Wraps a passenger list so it can travel through a Parcel. The constructor reads the list with
 * the passenger creator, writeToParcel writes it back as a typed list, and CREATOR rebuilds
 * instances from parcels.
 */
package cz.welnorex.jizdnirady.ext

import android.os.Parcel
import android.os.Parcelable
import cz.welnorex.jizdnirady.db.CommonDb

open class PassengerListParcelable(`in`: Parcel) : Parcelable {
    @JvmField
    val passengers: ArrayList<CommonDb.Passenger?>?

    init {
        // A list written as null reads back as null, which is why passengers stays nullable.
        passengers = `in`.createTypedArrayList(CommonDb.Passenger.CREATOR)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeTypedList(passengers)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PassengerListParcelable> =
            object : Parcelable.Creator<PassengerListParcelable> {
                override fun createFromParcel(`in`: Parcel): PassengerListParcelable {
                    return PassengerListParcelable(`in`)
                }

                override fun newArray(size: Int): Array<PassengerListParcelable?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
