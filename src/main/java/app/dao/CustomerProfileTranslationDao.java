package app.dao;

import androidx.room.Dao;
import androidx.room.Query;

import cz.welnorex.jizdnirady.ids.duk.models.CustomerProfileTranslation;

/**
 * Reads the CustomerProfileTranslation rows of the DUK products database (ProductsDatabase); null when no row matches.
 */
@Dao
public interface CustomerProfileTranslationDao {
    @Query("SELECT * FROM `customer_profile_translation` WHERE `customer_profile_id` = ? AND `lang` = ? LIMIT 1")
    CustomerProfileTranslation findTranslation(int customerProfileId, String lang);
}
