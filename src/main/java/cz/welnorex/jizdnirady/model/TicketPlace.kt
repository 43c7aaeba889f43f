/*
 * Holds one ticket place: its compound name, vehicle, seat, ticket, reserved and selected flags,
 * and index. writeToParcel flattens these field by field, and the creator reads them back in the
 * same order.
 */
package cz.welnorex.jizdnirady.model

import android.os.Parcel
import android.os.Parcelable

class TicketPlace(
    val compoundPlace: String,
    val vehicleNum: String,
    val seatNum: String,
    val ticketId: String,
    val reserved: Boolean,
    val placeIndex: Int,
    val selected: Boolean
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(compoundPlace)
        dest.writeString(vehicleNum)
        dest.writeString(seatNum)
        dest.writeString(ticketId)
        // Booleans are written as 1 or 0. The creator reads them in this exact order, so the two
        // methods must change together.
        dest.writeInt(if (reserved) 1 else 0)
        dest.writeInt(placeIndex)
        dest.writeInt(if (selected) 1 else 0)
    }

    class TicketPlaceCreator : Parcelable.Creator<TicketPlace> {
        override fun createFromParcel(parcel: Parcel): TicketPlace = TicketPlace(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readInt(),
            parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<TicketPlace?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TicketPlace> = TicketPlaceCreator()
    }
}
