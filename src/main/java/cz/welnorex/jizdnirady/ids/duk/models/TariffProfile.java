/*
 * Room entity for tariff_profile rows that describe how long a tariff stays valid: an optional day
 * count, an end-type code from the END_TYPE constants and a type string compared against
 * TYPE_SINGLE or TYPE_COUPON. The class is Parcelable, and both writeToParcel and the parcel
 * constructor use the field order id, days, endType, type.
 */
package cz.welnorex.jizdnirady.ids.duk.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Keep
@Entity(tableName = "tariff_profile",
        indices = {
                @Index(value = "id"),
                @Index(value = "type"),
        }
)
public class TariffProfile implements Parcelable {
    // Codes stored in endType; this class never reads them, so callers decide what each one means.
    public static final int END_TYPE_BY_TARIFF_UNITS = 1;

    public static final int END_TYPE_BY_DAYS_UNTIL_FOUR_CLOCK = 2;
    public static final int END_TYPE_BY_DAYS_UNTIL_MIDNIGHT = 3;

    // Values for the type column; nothing in this class checks that type holds one of them.
    public static final String TYPE_SINGLE = "single";
    public static final String TYPE_COUPON = "coupon";

    @PrimaryKey
    private int id;

    // Boxed Integer, so a profile can have no day count and Room stores it as a nullable column.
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

    public void setDays(Integer days) {
        this.days = days;
    }

    public void setEndType(int endType) {
        this.endType = endType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        // writeValue is used instead of writeInt because it writes a type tag first, so a null
        // days value survives the round trip.
        dest.writeValue(this.days);
        dest.writeInt(this.endType);
        dest.writeString(this.type);
    }

    public TariffProfile(Parcel in) {
        this.id = in.readInt();
        // readValue returns Object, hence the cast; a null written by writeToParcel reads back as
        // null.
        this.days = (Integer) in.readValue(Integer.class.getClassLoader());
        this.endType = in.readInt();
        this.type = in.readString();
    }

    // Android calls this entry point to rebuild profiles and profile arrays from a parcel.
    public static final Parcelable.Creator<TariffProfile> CREATOR = new Parcelable.Creator<TariffProfile>() {
        @Override
        public TariffProfile createFromParcel(Parcel source) {
            return new TariffProfile(source);
        }

        @Override
        public TariffProfile[] newArray(int size) {
            return new TariffProfile[size];
        }
    };
}
