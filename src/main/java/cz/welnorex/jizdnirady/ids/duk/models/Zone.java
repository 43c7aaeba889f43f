/*
 * Room entity for the zone table and ApiParcelable model of one zone: a numeric id, a display
 * name, a parent zone id, a city-zone flag and a deleted flag. save and the ParcelReader
 * constructor must handle the five fields in the same order (id, name, superZoneId, isCityZone,
 * deleted), and CREATOR rebuilds zones through that constructor. The ticket card shows a zone's id
 * and name as the ticket's origin or destination.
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

@Keep
@Entity(tableName = "zone",
        indices = @Index(value = "id")
)
public class Zone extends ApiBase.ApiParcelable {

    @PrimaryKey
    private int id;

    /**
     * Room column is NOT NULL, but neither the constructor nor setName checks for null.
     */
    @NonNull
    private String name;

    /**
     * Stored as a primitive int, so it can never be null in the row.
     */
    @ColumnInfo(name = "super_zone_id")
    private int superZoneId;

    @ColumnInfo(name = "is_city_zone")
    private boolean isCityZone;

    /**
     * Kept as a flag on the row, and carried through both save and the reader constructor.
     */
    private boolean deleted;

    public Zone(int id, String name, int superZoneId, boolean isCityZone, boolean deleted) {
        this.id = id;
        this.name = name;
        this.superZoneId = superZoneId;
        this.isCityZone = isCityZone;
        this.deleted = deleted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSuperZoneId() {
        return superZoneId;
    }

    public boolean isCityZone() {
        return isCityZone;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setCityZone(boolean cityZone) {
        isCityZone = cityZone;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSuperZoneId(int superZoneId) {
        this.superZoneId = superZoneId;
    }

    @Override
    public void save(ApiDataWriter out, int flags) {
        out.write(id);
        out.write(name);
        out.write(superZoneId);
        // Booleans are written as the ints 1 and 0, and the reader constructor reads them back
        // with readBoolean, so both sides have to change together.
        out.write(isCityZone ? 1 : 0);
        out.write(deleted ? 1 : 0);
    }

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public Zone readFrom(ParcelReader in) {
            return new Zone(in);
        }

        @Override
        public Zone[] newArray(int size) {
            return new Zone[size];
        }
    };

    /**
     * Reads the fields in the order save writes them; a mismatch would shift every field read
     * after it.
     */
    public Zone(ParcelReader in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.superZoneId = in.readInt();
        this.isCityZone = in.readBoolean();
        this.deleted = in.readBoolean();
    }
}
