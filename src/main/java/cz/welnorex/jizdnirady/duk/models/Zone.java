/*
 * Models a fare zone: Room stores it in table "zone", and it is serialised through ApiDataOutput
 * and rebuilt through ApiDataInput via CREATOR. save and the ApiDataInput constructor share a
 * fixed field order (id, name, superZoneId, isCityZone, deleted), so any field change must be made
 * on both sides. DukTicketInactiveView uses the id and name to label a ticket's from and to zones.
 */
package cz.welnorex.jizdnirady.duk.models;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import cz.welnorex.jizdnirady.lib.base.ApiBase;

import apidata.ApiCreator;
import apidata.ApiDataInput;
import apidata.ApiDataOutput;

@Entity(
        tableName = "zone",
        indices = {
                @Index("id")
        }
)
@Keep
public class Zone extends ApiBase.ApiParcelable {

    // Hands each ApiDataInput to the Zone(ApiDataInput) constructor.
    public static final ApiCreator CREATOR = new ApiCreator() {
        public Zone create(ApiDataInput in) {
            return new Zone(in);
        }

        public Zone[] newArray(int size) {
            return new Zone[size];
        }
    };

    @PrimaryKey
    private int id;
    @NonNull
    private String name;
    // A primitive int, so a zone without a parent zone still gets a number stored and can never be
    // null.
    @ColumnInfo(name = "super_zone_id")
    private int superZoneId;
    @ColumnInfo(name = "is_city_zone")
    private boolean isCityZone;
    // Only stored and exposed through isDeleted; this class does not act on the flag.
    private boolean deleted;

    public Zone(int id, String name, int superZoneId, boolean isCityZone, boolean deleted) {
        this.id = id;
        this.name = name;
        this.superZoneId = superZoneId;
        this.isCityZone = isCityZone;
        this.deleted = deleted;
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

    /**
     * @see Zone#id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @see Zone#name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @see Zone#superZoneId
     */
    public void setSuperZoneId(int superZoneId) {
        this.superZoneId = superZoneId;
    }

    /**
     * @see Zone#isCityZone
     */
    public void setCityZone(boolean cityZone) {
        isCityZone = cityZone;
    }

    /**
     * @see Zone#deleted
     */
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    // The read order must match save exactly, or values land in the wrong fields.
    public Zone(ApiDataInput in) {
        id = in.readInt();
        name = in.readString();
        superZoneId = in.readInt();
        isCityZone = in.readBoolean();
        deleted = in.readBoolean();
    }

    @Override
    public void save(ApiDataOutput out, int flags) {
        out.write(id);
        out.write(name);
        out.write(superZoneId);
        // The two booleans go out as the int 1 or 0, after id, name and superZoneId, and in that
        // same order.
        out.write(isCityZone ? 1 : 0);
        out.write(deleted ? 1 : 0);
    }

    // 0 means the object carries no file descriptors.
    @Override
    public int describeContents() {
        return 0;
    }
}
