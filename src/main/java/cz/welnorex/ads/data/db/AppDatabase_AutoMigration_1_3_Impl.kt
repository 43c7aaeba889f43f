package cz.welnorex.ads.data.db

import androidx.room.migration.Migration
import androidx.sqlite.SQLite
import androidx.sqlite.SQLiteConnection
import javax.`annotation`.processing.Generated

@Generated(value = ["androidx.room.RoomProcessor"])
@SuppressWarnings(value = ["unchecked", "deprecation"])
public class AppDatabase_AutoMigration_1_3_Impl : Migration(1, 3) {
  public override fun migrate(connection: SQLiteConnection) {
    SQLite.execSQL(connection, "ALTER TABLE `AdGroupLocal` ADD COLUMN `main_ad_unit_id` TEXT DEFAULT NULL")
    SQLite.execSQL(connection, "ALTER TABLE `AdGroupLocal` ADD COLUMN `main_position_branding` INTEGER NOT NULL DEFAULT 0")
    SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `_new_AdDefinitionLocal` (`area` TEXT NOT NULL, `size` TEXT, `group_name` TEXT NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`group_name`, `position`))")
    SQLite.execSQL(connection, "INSERT INTO `_new_AdDefinitionLocal` (`area`,`size`,`group_name`,`position`) SELECT `area`,`size`,`group_name`,`position` FROM `AdDefinitionLocal`")
    SQLite.execSQL(connection, "DROP TABLE `AdDefinitionLocal`")
    SQLite.execSQL(connection, "ALTER TABLE `_new_AdDefinitionLocal` RENAME TO `AdDefinitionLocal`")
  }
}
