/*
 * Describes one tariff profile as a Room row in table "tariff_profile", indexed on id and type,
 * that can also travel between Android components as a Parcelable. The end type is a plain int,
 * meant to hold one of the END_TYPE_* codes, and type is a string, meant to hold TYPE_SINGLE or
 * TYPE_COUPON. writeToParcel and the Parcel constructor must handle the fields in the same order:
 * id, days, endType, type.
 */
package cz.welnorex.jizdnirady.duk.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * Trida reprezentujici profil tarifu
 */
@Entity(
        tableName = "tariff_profile",
        indices = {
                @Index("id"),
                @Index("type"),
        }
)
@Keep
public class TariffProfile implements Parcelable {

    // Codes meant for endType; nothing in this class checks that endType holds one of them.
    public static final int END_TYPE_BY_TARIFF_UNITS = 1;
    public static final int END_TYPE_BY_DAYS_UNTIL_FOUR_CLOCK = 2;
    public static final int END_TYPE_BY_DAYS_UNTIL_MIDNIGHT = 3;

    // DukTicketInactiveView compares a product's type to TYPE_SINGLE to decide whether to show the
    // duration in minutes or in days.
    public static final String TYPE_SINGLE = "single";
    public static final String TYPE_COUPON = "coupon";

    @PrimaryKey
    private int id;
    // Boxed Integer so that a profile can have no day count (null), unlike the primitive endType.
    private Integer days;
    @ColumnInfo(name = "end_type")
    private int endType;
    @NonNull
    private String type;

    public TariffProfile(int id, Integer days, int endType, String type) {
        this.id = id;
        this.days = days;
        this.endType = endType;
        this.type = type;
    }

    public Integer getDays() {
        return days;
    }

    public int getEndType() {
        return endType;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /**
     * @see TariffProfile#days
     */
    public void setDays(Integer days) {
        this.days = days;
    }

    /**
     * @see TariffProfile#endType
     */
    public void setEndType(int endType) {
        this.endType = endType;
    }

    /**
     * @see TariffProfile#id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @see TariffProfile#type
     */
    public void setType(String type) {
        this.type = type;
    }

    /* Parcelable part */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.id);
        // writeValue is used instead of writeInt so that a null days value survives the trip;
        // readValue in the Parcel constructor restores it.
        parcel.writeValue(this.days);
        parcel.writeInt(this.endType);
        parcel.writeString(this.type);
    }

    public static final Creator<TariffProfile> CREATOR = new Creator<TariffProfile>() {
        @Override
        public TariffProfile createFromParcel(Parcel parcel) {
            return new TariffProfile(parcel);
        }

        @Override
        public TariffProfile[] newArray(int size) {
            return new TariffProfile[size];
        }
    };

    // Reads in exactly the order writeToParcel wrote; reordering either side would shift every
    // later field.
    public TariffProfile(Parcel in) {
        id = in.readInt();
        days = (Integer) in.readValue(Integer.class.getClassLoader());
        endType = in.readInt();
        type = in.readString();
    }
}
