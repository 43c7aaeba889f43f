/*
 * Declares the Room database for ad groups and ad definitions at schema version 3. Room
 * auto-migrations are registered from versions 1 and 2, and a hand-written 1-to-2 migration
 * rebuilds the AdDefinitionLocal table. The DAOs are obtained through the two abstract accessors.
 */
package cz.welnorex.ads.data.db

import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import cz.welnorex.ads.data.db.dao.AdDefinitionDao
import cz.welnorex.ads.data.db.dao.AdGroupDao
import cz.welnorex.ads.data.db.entity.AdDefinitionLocal
import cz.welnorex.ads.data.db.entity.AdGroupLocal

val MIGRATION_1_2: Migration = object : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.migrateToNewestVersion()
    }
}

/**
 * Drops and recreates AdDefinitionLocal, so its rows are lost. The new table is keyed by
 * group_name and position together.
 */
internal fun SupportSQLiteDatabase.migrateToNewestVersion() {
    execSQL(DROP_AD_DEFINITION_TABLE)
    execSQL(CREATE_AD_DEFINITION_TABLE)
}

internal const val DROP_AD_DEFINITION_TABLE = "DROP TABLE `AdDefinitionLocal`"
internal const val CREATE_AD_DEFINITION_TABLE =
    "CREATE TABLE `AdDefinitionLocal` (`area` TEXT NOT NULL, `size` TEXT, `group_name` TEXT NOT NULL, `position` INT NOT NULL, PRIMARY KEY(`group_name`, `position`))"

@Database(
    entities = [AdGroupLocal::class, AdDefinitionLocal::class],
    version = 3,
    exportSchema = true,
    autoMigrations = [
        AutoMigration(from = 2, to = 3),
        AutoMigration(from = 1, to = 3)
    ]
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun adGroupDao(): AdGroupDao
    abstract fun adDefinitionDao(): AdDefinitionDao
}
