package app.dao;

import androidx.room.Dao;
import androidx.room.Query;

import cz.welnorex.jizdnirady.ids.duk.models.TariffProfile;

/**
 * Reads the TariffProfile rows of the DUK products database (ProductsDatabase); null when no row matches.
 */
@Dao
public interface TariffProfileDao {
    @Query("SELECT * FROM `tariff_profile` WHERE `id` = ?")
    TariffProfile findTariffProfile(int id);
}
