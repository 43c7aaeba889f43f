package app.dao;

import androidx.room.Dao;
import androidx.room.Query;

import cz.welnorex.jizdnirady.ids.duk.models.AllowedSuperZones;

/**
 * Reads the AllowedSuperZones rows of the DUK products database (ProductsDatabase); null when no row matches.
 */
@Dao
public interface AllowedSuperZonesDao {
    @Query("SELECT * FROM `allowed_super_zones` WHERE `from_super_zone_id` = ? AND `to_super_zone_id` = ? LIMIT 1")
    AllowedSuperZones findAllowedSuperZones(int fromSuperZoneId, int toSuperZoneId);
}
