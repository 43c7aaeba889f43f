package app.dao;

import androidx.room.Dao;
import androidx.room.Query;

import cz.welnorex.jizdnirady.ids.duk.models.Zone;

/**
 * Reads the Zone rows of the DUK products database (ProductsDatabase); null when no row matches.
 */
@Dao
public interface ZoneDao {
    @Query("SELECT * FROM `zone` WHERE `id` = ?")
    Zone findZone(Integer id);
}
