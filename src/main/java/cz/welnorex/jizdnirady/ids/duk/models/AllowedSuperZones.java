/*
 * Room entity stored in table allowed_super_zones, holding one row per pair of from and to
 * super-zone ids together with a string of super zones. Both ids are indexed for lookups. The
 * entity also travels through the app's own parcel format: save writes id, from id, to id and the
 * string in that order, and the ParcelReader constructor reads them back in the same order through
 * CREATOR. The two sides must therefore change together.
 */
package cz.welnorex.jizdnirady.ids.duk.models;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import cz.welnorex.jizdnirady.lib.base.ApiBase;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import parcel.ParcelReader;

@Entity(
    tableName = "allowed_super_zones",
    indices = {
        @Index("from_super_zone_id"),
        @Index("to_super_zone_id")
    }
)
@Keep
public class AllowedSuperZones extends ApiBase.ApiParcelable {

    // Hands each ParcelReader to the reading constructor and sizes typed arrays, so readers such
    // as DukTicket can rebuild this object from nested parcel data.
    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public AllowedSuperZones readFrom(ParcelReader in) {
            return new AllowedSuperZones(in);
        }

        @Override
        public AllowedSuperZones[] newArray(int size) {
            return new AllowedSuperZones[size];
        }
    };

    @PrimaryKey
    private int id;

    @ColumnInfo(name = "from_super_zone_id")
    private int fromSuperZoneId;

    @ColumnInfo(name = "to_super_zone_id")
    private int toSuperZoneId;

    @ColumnInfo(name = "super_zones")
    @NonNull
    private String superZones;


    // Takes every column value in the same order that save writes them.
    public AllowedSuperZones(int id, int fromSuperZoneId, int toSuperZoneId, @NonNull String superZones) {
        this.id = id;
        this.fromSuperZoneId = fromSuperZoneId;
        this.toSuperZoneId = toSuperZoneId;
        this.superZones = superZones;
    }

    @Override
    public int describeContents() {
        // Returns 0, so no special contents are declared.
        return 0;
    }

    public int getFromSuperZoneId() {
        return this.fromSuperZoneId;
    }

    public int getId() {
        return this.id;
    }

    @NonNull
    public String getSuperZones() {
        return this.superZones;
    }

    public int getToSuperZoneId() {
        return this.toSuperZoneId;
    }

    // The flags argument i is not used. The write order here is exactly the read order of the
    // ParcelReader constructor, so moving one write without the matching read misassigns every
    // later field.
    @Override
    public void save(ApiDataWriter output, int i) {
        output.write(this.id);
        output.write(this.fromSuperZoneId);
        output.write(this.toSuperZoneId);
        output.write(this.superZones);
    }

    public void setFromSuperZoneId(int fromSuperZoneId) {
        this.fromSuperZoneId = fromSuperZoneId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSuperZones(@NonNull String superZones) {
        this.superZones = superZones;
    }

    public void setToSuperZoneId(int toSuperZoneId) {
        this.toSuperZoneId = toSuperZoneId;
    }

    // Reads the three ints and then the string in save's order. Any new field must be appended in
    // the same position on both sides.
    public AllowedSuperZones(ParcelReader in) {
        this.id = in.readInt();
        this.fromSuperZoneId = in.readInt();
        this.toSuperZoneId = in.readInt();
        this.superZones = in.readString();

    }
}
