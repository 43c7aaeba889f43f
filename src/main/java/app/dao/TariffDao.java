package app.dao;

import androidx.room.Dao;
import androidx.room.Query;

import cz.welnorex.jizdnirady.ids.duk.models.Tariff;

/**
 * Reads the Tariff rows of the DUK products database (ProductsDatabase); null when no row matches.
 */
@Dao
public interface TariffDao {
    @Query("SELECT * FROM `tariff` WHERE `id` = ?")
    Tariff findTariff(int id);
}
