/*
 * Room entity for the tariff table that links a customer profile id (cp) and a tariff profile id
 * under a line-type restriction string, and can also be passed between Android components as a
 * Parcelable. The indexes on both profile id columns support lookups by either one. writeToParcel
 * and the parcel constructor handle the fields in one fixed order: id, cp, restrictLineType,
 * tariffProfileId.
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
@Entity(tableName = "tariff",
        indices = {
                @Index(value = "customer_profile_id"),
                @Index(value = "tariff_profile_id"),
        }
)
public class Tariff implements Parcelable {
    @PrimaryKey
    private int id;

    @ColumnInfo(name = "customer_profile_id")
    private int cp;

    // Room declares this column NOT NULL, but neither the constructor nor the setter checks for
    // null.
    @NonNull
    @ColumnInfo(name = "restrict_line_type")
    private String restrictLineType;

    @ColumnInfo(name = "tariff_profile_id")
    private int tariffProfileId;

    public Tariff(int id, int cp, String restrictLineType, int tariffProfileId) {
        this.id = id;
        this.cp = cp;
        this.restrictLineType = restrictLineType;
        this.tariffProfileId = tariffProfileId;
    }

    public int getCp() {
        return cp;
    }

    public int getId() {
        return id;
    }

    public String getRestrictLineType() {
        return restrictLineType;
    }

    public int getTariffProfileId() {
        return tariffProfileId;
    }

    public void setCp(int cp) {
        this.cp = cp;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRestrictLineType(String restrictLineType) {
        this.restrictLineType = restrictLineType;
    }

    public void setTariffProfileId(int tariffProfileId) {
        this.tariffProfileId = tariffProfileId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.cp);
        dest.writeString(this.restrictLineType);
        dest.writeInt(this.tariffProfileId);
    }

    // Must read in exactly the order writeToParcel writes, so a new field has to be added at the
    // same position in both methods.
    public Tariff(Parcel in) {
        this.id = in.readInt();
        this.cp = in.readInt();
        this.restrictLineType = in.readString();
        this.tariffProfileId = in.readInt();
    }

    // Android finds this static field by name when it rebuilds Tariff objects and arrays from a
    // parcel.
    public static final Parcelable.Creator<Tariff> CREATOR = new Parcelable.Creator<Tariff>() {
        @Override
        public Tariff createFromParcel(Parcel source) {
            return new Tariff(source);
        }

        @Override
        public Tariff[] newArray(int size) {
            return new Tariff[size];
        }
    };
}
