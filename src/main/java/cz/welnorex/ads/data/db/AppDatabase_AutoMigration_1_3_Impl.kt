package cz.welnorex.ads.data.db

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import javax.`annotation`.processing.Generated

@Generated(value = ["androidx.room.RoomProcessor"])
@SuppressWarnings(value = ["unchecked", "deprecation"])
public class AppDatabase_AutoMigration_1_3_Impl : Migration(1, 3) {
  public override fun migrate(connection: SQLiteConnection) {
    connection.execSQL("ALTER TABLE `AdGroupLocal` ADD COLUMN `main_ad_unit_id` TEXT DEFAULT NULL")
    connection.execSQL("ALTER TABLE `AdGroupLocal` ADD COLUMN `main_position_branding` INTEGER NOT NULL DEFAULT 0")
    connection.execSQL("CREATE TABLE IF NOT EXISTS `_new_AdDefinitionLocal` (`area` TEXT NOT NULL, `size` TEXT, `group_name` TEXT NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`group_name`, `position`))")
    connection.execSQL("INSERT INTO `_new_AdDefinitionLocal` (`area`,`size`,`group_name`,`position`) SELECT `area`,`size`,`group_name`,`position` FROM `AdDefinitionLocal`")
    connection.execSQL("DROP TABLE `AdDefinitionLocal`")
    connection.execSQL("ALTER TABLE `_new_AdDefinitionLocal` RENAME TO `AdDefinitionLocal`")
  }
}
