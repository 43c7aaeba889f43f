/*
 * Defines the Room database of tariff, tariff-profile, zone, allowed-super-zone and
 * customer-profile-translation tables, at version 1 with no migrations, held in one static
 * instance. All file handling goes through the CustomRoomDatabase helpers under the name
 * "Products". The callbacks object lets them clear and reopen this instance, revert to the old
 * prepacked file and keep two update stamps in the default shared preferences. openDatabase is the
 * full entry point: it refreshes the prepacked file from assets under the lock, applies any newer
 * file, then builds the instance if needed. createDatabase supplies the schema, index SQL and
 * column lists used when Room opens the prepacked copy.
 */
package cz.welnorex.jizdnirady.ids.duk.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.room.Database;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.ids.duk.models.AllowedSuperZones;
import cz.welnorex.jizdnirady.ids.duk.models.CustomerProfileTranslation;
import cz.welnorex.jizdnirady.ids.duk.models.Tariff;
import cz.welnorex.jizdnirady.ids.duk.models.TariffProfile;
import cz.welnorex.jizdnirady.ids.duk.models.Zone;

import app.dao.AllowedSuperZonesDao;
import app.dao.CustomerProfileTranslationDao;
import app.dao.TariffDao;
import app.dao.TariffProfileDao;
import app.dao.ZoneDao;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

@Database(entities = {
        AllowedSuperZones.class,
        CustomerProfileTranslation.class,
        Tariff.class,
        Zone.class,
        TariffProfile.class
}, version = 1, exportSchema = false)
public abstract class ProductsDatabase extends CustomRoomDatabase {

    // Set by createDatabase and nulled by callbacks.clearInstance after the helpers close it, so
    // the next createDatabase builds afresh.
    public static ProductsDatabase instance;
    // Created when ProductsDatabase is initialized, and its initializer calls
    // CommonApplication.getInstance(), so the application must exist by then.
    // SHARED_PREFS_DUK_LAST_DB_UPDATE holds the stamp copyFromAssetsIfNeeded compares against, and
    // the _OLD key keeps the previous one for markReverted.
    public static final DatabaseFileHandler callbacks = new DatabaseFileHandler() {

        public CommonApplication app;
        public SharedPreferences prefs;

        {
            app = CommonApplication.getInstance();
            prefs = PreferenceManager.getDefaultSharedPreferences(app.getAppContext());
        }

        @Override
        public void clearInstance() {
            ProductsDatabase.setInstance(null);
        }

        @Override
        public ProductsDatabase openDatabase(Context context) {
            // Goes through createDatabase, which reuses instance if set; applyNewerFile closes and
            // clears it first, so this builds a new one.
            return ProductsDatabase.getDatabase(context);
        }

        @Override
        public void revertFiles(Context context) {
            ProductsDatabase.revertDatabase(context);
        }

        @Override
        public void markReverted() {
            restoreOldUpdate();
        }

        // Moves the current stamp into the _OLD key and stores the new one: with X stored, writing
        // Y leaves OLD = X and current = Y. A missing current stamp counts as the build constant.
        private void writeLastUpdate(long newTimestamp) {
            long oldTimestamp = prefs.getLong("SHARED_PREFS_DUK_LAST_DB_UPDATE", 1776364893170L);
            saveUpdateTimes(newTimestamp, oldTimestamp);
        }

        // Undoes the last write: the _OLD stamp, or the constant if none is stored, becomes
        // current, and _OLD is reset to the constant.
        private void restoreOldUpdate() {
            long oldTimestamp = 1776364893170L;
            long newTimestamp = prefs.getLong("SHARED_PREFS_DUK_LAST_DB_UPDATE_OLD", oldTimestamp);
            saveUpdateTimes(newTimestamp, oldTimestamp);
        }

        private void saveUpdateTimes(long newTimestamp, long oldTimestamp) {
            // Both keys go through one editor; apply writes them asynchronously.
            prefs.edit()
                    .putLong("SHARED_PREFS_DUK_LAST_DB_UPDATE_OLD", oldTimestamp)
                    .putLong("SHARED_PREFS_DUK_LAST_DB_UPDATE", newTimestamp)
                    .apply();
        }

        @Override
        public long getLastUpdate() {
            return readLastUpdate();
        }

        @Override
        public void setLastUpdate(long timestamp) {
            writeLastUpdate(timestamp);
        }

        // Integer division by 1000; the default 1 reads as 0, below any positive build constant,
        // so an empty preference forces the asset copy.
        private long readLastUpdate() {
            return prefs.getLong("SHARED_PREFS_DUK_LAST_DB_UPDATE", 1) / 1000;
        }
    };

    // Held by refreshFromAssets during the asset check and copy, alongside the class monitor of
    // that synchronized method.
    public static final ReentrantLock lock = new ReentrantLock();


    public static void setInstance(ProductsDatabase database) {
        instance = database;
    }

    // Builds or returns the instance without checking assets or a newer file;
    // callbacks.openDatabase uses it to reopen after a swap.
    public static ProductsDatabase getDatabase(Context context) {
        return createDatabase(context);
    }

    /**
     * The database with the products file from the app's assets copied in when it is newer than
     * the one in use.
     */
    public static ProductsDatabase openDatabase(Context context) {
        refreshFromAssets(context);
        return getUpdatedDatabase(context);
    }

    // A pending newer file is applied before building, so the returned instance comes from
    // whichever prepacked file ended up in place; createDatabase has just set instance.
    public static synchronized ProductsDatabase getUpdatedDatabase(Context context) {
        CustomRoomDatabase.applyNewerFile(context, instance, "Products", callbacks);
        createDatabase(context);
        return instance;
    }

    public abstract AllowedSuperZonesDao getAllowedSuperZonesDao();
    public abstract CustomerProfileTranslationDao getCustomerProfileTranslationDao();
    public abstract TariffDao getTariffDao();
    public abstract ZoneDao getZoneDao();
    public abstract TariffProfileDao getTariffProfileDao();

    // Returns the cached instance if set, otherwise builds and stores one. The hooks run only when
    // Room copies the prepacked file into place. Their tables must match the entities, since Room
    // checks the opened schema against them.
    public static synchronized ProductsDatabase createDatabase(Context context) {
        return instance = (ProductsDatabase) CustomRoomDatabase.buildDatabase(context, instance, ProductsDatabase.class, "Products", new Migration[0], new PrepackagedHooks() {
            @Override
            public void createSchema(SupportSQLiteDatabase database) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `allowed_super_zones` (`id` INTEGER NOT NULL, `from_super_zone_id` INTEGER NOT NULL, `to_super_zone_id` INTEGER NOT NULL, `super_zones` TEXT NOT NULL, PRIMARY KEY(`id`))");
                database.execSQL("CREATE TABLE IF NOT EXISTS `customer_profile_translation` (`id` INTEGER NOT NULL, `customer_profile_id` INTEGER NOT NULL, `lang` TEXT NOT NULL, `name` TEXT, `short_name` TEXT, PRIMARY KEY(`id`))");
                database.execSQL("CREATE TABLE IF NOT EXISTS `tariff` (`id` INTEGER NOT NULL, `customer_profile_id` INTEGER NOT NULL, `restrict_line_type` TEXT NOT NULL, `tariff_profile_id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                database.execSQL("CREATE TABLE IF NOT EXISTS `zone` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `super_zone_id` INTEGER NOT NULL, `is_city_zone` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                database.execSQL("CREATE TABLE IF NOT EXISTS `tariff_profile` (`id` INTEGER NOT NULL, `days` INTEGER, `end_type` INTEGER NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`id`))");
            }

            @Override
            public void createIndexes(SupportSQLiteDatabase database) {
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_allowed_super_zones_from_super_zone_id` ON `allowed_super_zones` (`from_super_zone_id`)");
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_allowed_super_zones_to_super_zone_id` ON `allowed_super_zones` (`to_super_zone_id`)");
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_customer_profile_translation_customer_profile_id` ON `customer_profile_translation` (`customer_profile_id`)");
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_customer_profile_translation_lang` ON `customer_profile_translation` (`lang`)");
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_tariff_customer_profile_id` ON `tariff` (`customer_profile_id`)");
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_tariff_tariff_profile_id` ON `tariff` (`tariff_profile_id`)");
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_zone_id` ON `zone` (`id`)");
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_tariff_profile_id` ON `tariff_profile` (`id`)");
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_tariff_profile_type` ON `tariff_profile` (`type`)");
            }

            @Override
            public HashMap getTableColumns() {
                HashMap<String, String> tableColumns = new HashMap<>();
                tableColumns.put("allowed_super_zones", "id, from_super_zone_id, to_super_zone_id, super_zones");
                tableColumns.put("customer_profile_translation", "id, customer_profile_id, lang, name, short_name");
                tableColumns.put("tariff", "id, customer_profile_id, restrict_line_type, tariff_profile_id");
                tableColumns.put("zone", "id, name, super_zone_id, is_city_zone, deleted");
                tableColumns.put("tariff_profile", "id, days, end_type, type");
                return tableColumns;
            }
        });
    }

    // Closes the current instance and puts the old prepacked file back under the prepacked name.
    public static synchronized void revertDatabase(Context context) {
        CustomRoomDatabase.revertToOldFile(context, instance, "Products", callbacks);
    }

    public static synchronized void refreshFromAssets(Context context) {
        // The lock is taken before the file check, so only one thread at a time can replace the
        // prepacked file.
        lock.lock();
        CustomRoomDatabase.copyFromAssetsIfNeeded(context, instance, "Products", callbacks);
        lock.unlock();
    }

}
