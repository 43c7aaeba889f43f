package cz.welnorex.ads.data.db

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import javax.`annotation`.processing.Generated

@Generated(value = ["androidx.room.RoomProcessor"])
@SuppressWarnings(value = ["unchecked", "deprecation"])
public class AppDatabase_AutoMigration_2_3_Impl : Migration(2, 3) {
  public override fun migrate(connection: SQLiteConnection) {
    connection.execSQL("ALTER TABLE `AdGroupLocal` ADD COLUMN `main_ad_unit_id` TEXT DEFAULT NULL")
    connection.execSQL("ALTER TABLE `AdGroupLocal` ADD COLUMN `main_position_branding` INTEGER NOT NULL DEFAULT 0")
  }
}
