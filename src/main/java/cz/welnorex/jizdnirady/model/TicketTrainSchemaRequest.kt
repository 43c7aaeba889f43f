/*
 * Bundles a ticket id, direction flag, connection index and optional place wrapper for a train
 * seat-schema request. It parcels them in a fixed order, with a presence marker written before the
 * wrapper.
 */
package cz.welnorex.jizdnirady.model

import android.os.Parcel
import android.os.Parcelable

data class TicketTrainSchemaRequest(
    val ticketId: String,
    val isBack: Boolean,
    val connectionIndex: Int,
    val placeWrapper: TicketPlacesWrapper?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(ticketId)
        dest.writeInt(if (isBack) 1 else 0)
        dest.writeInt(connectionIndex)
        // A null wrapper writes marker 0 and nothing else. Otherwise marker 1 comes before the
        // wrapper's own expanded flag, place count and places.
        if (placeWrapper == null) {
            dest.writeInt(0)
            return
        }
        dest.writeInt(1)
        placeWrapper.writeToParcel(dest, flags)
    }

    class TicketTrainSchemaRequestCreator : Parcelable.Creator<TicketTrainSchemaRequest> {
        override fun createFromParcel(parcel: Parcel): TicketTrainSchemaRequest {
            return TicketTrainSchemaRequest(
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt().let {
                    // The marker is read first so the parcel position stays aligned; with 0, no
                    // wrapper data follows.
                    if (it == 0) null else TicketPlacesWrapper.CREATOR.createFromParcel(parcel)
                }
            )
        }

        override fun newArray(size: Int): Array<TicketTrainSchemaRequest?> {
            return arrayOfNulls(size)
        }
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TicketTrainSchemaRequest> = TicketTrainSchemaRequestCreator()
    }
}
