package cz.welnorex.jizdnirady.model

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

/**
 * compoundText is cached on first read, so reassigning places afterwards does not change it.
 */
class TicketPlacesWrapper(
    expanded: Boolean = false,
    var places: List<TicketPlace> = ArrayList()
) : Parcelable {
    /** Some train of these places has a seat schema, so the places can be shown on it (FjResultJourney). */
    @JvmField
    var schemaEnabled = expanded

    /** The same flag under the name the schema request reads (TicketSchemaHelper). */
    var expanded: Boolean
        get() = schemaEnabled
        set(value) {
            schemaEnabled = value
        }

    // Comma-separated list of the places' compound names, built on first access

    val compoundText by lazy {
        describePlaces(this)
    }

    /**
     * Puts ", " only between names: [A, B] gives "A, B", and an empty list gives "".
     */
    fun joinPlaces(data: List<TicketPlace>) = buildString {
        data.forEach {
            if (isEmpty())
                append(it.compoundPlace)
            else append(", ").append(it.compoundPlace)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (expanded) 1 else 0)
        // The count precedes the items so that the creator knows how many TicketPlace records to
        // read back.
        dest.writeInt(places.size)
        places.forEach { it.writeToParcel(dest, flags) }
    }

    class TicketPlacesWrapperCreator : Parcelable.Creator<TicketPlacesWrapper> {
        override fun createFromParcel(parcel: Parcel): TicketPlacesWrapper {
            val expanded = parcel.readInt()
            val count = parcel.readInt()
            // The count presizes the list and bounds the loop. It must follow the expanded flag,
            // as written.
            val places = ArrayList<TicketPlace>(count).apply {
                for (i in 0 until count) add(TicketPlace.CREATOR.createFromParcel(parcel))
            }

            return TicketPlacesWrapper(expanded != 0, places)
        }

        override fun newArray(size: Int): Array<TicketPlacesWrapper?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TicketPlacesWrapper> = TicketPlacesWrapperCreator()

        @JvmStatic
        fun describePlaces(data: TicketPlacesWrapper) = data.joinPlaces(data.places.toList())
    }
}
