package cz.welnorex.ads.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import cz.welnorex.ads.data.db.dao.AdDefinitionDao
import cz.welnorex.ads.data.db.dao.AdDefinitionDao_Impl
import cz.welnorex.ads.data.db.dao.AdGroupDao
import cz.welnorex.ads.data.db.dao.AdGroupDao_Impl
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST"])
public class AppDatabase_Impl : AppDatabase() {
  private val _adGroupDao: Lazy<AdGroupDao> = lazy {
    AdGroupDao_Impl(this)
  }

  private val _adDefinitionDao: Lazy<AdDefinitionDao> = lazy {
    AdDefinitionDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(3, "d313dd7f09c3eb345e465688fd34290b", "06db7e63226f2d5d55b4d0e11aa70e75") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `AdGroupLocal` (`name` TEXT NOT NULL, `ad_unit_id` TEXT, `main_ad_unit_id` TEXT, `main_position_branding` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`name`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `AdDefinitionLocal` (`area` TEXT NOT NULL, `size` TEXT, `group_name` TEXT NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`group_name`, `position`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd313dd7f09c3eb345e465688fd34290b')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `AdGroupLocal`")
        connection.execSQL("DROP TABLE IF EXISTS `AdDefinitionLocal`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsAdGroupLocal: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsAdGroupLocal.put("name", TableInfo.Column("name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdGroupLocal.put("ad_unit_id", TableInfo.Column("ad_unit_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdGroupLocal.put("main_ad_unit_id", TableInfo.Column("main_ad_unit_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdGroupLocal.put("main_position_branding", TableInfo.Column("main_position_branding", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAdGroupLocal: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAdGroupLocal: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAdGroupLocal: TableInfo = TableInfo("AdGroupLocal", _columnsAdGroupLocal, _foreignKeysAdGroupLocal, _indicesAdGroupLocal)
        val _existingAdGroupLocal: TableInfo = read(connection, "AdGroupLocal")
        if (!_infoAdGroupLocal.equals(_existingAdGroupLocal)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |AdGroupLocal(cz.welnorex.ads.data.db.entity.AdGroupLocal).
              | Expected:
              |${_infoAdGroupLocal}
              | Found:
              |${_existingAdGroupLocal}
              """.trimMargin())
        }
        val _columnsAdDefinitionLocal: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsAdDefinitionLocal.put("area", TableInfo.Column("area", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdDefinitionLocal.put("size", TableInfo.Column("size", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdDefinitionLocal.put("group_name", TableInfo.Column("group_name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdDefinitionLocal.put("position", TableInfo.Column("position", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAdDefinitionLocal: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAdDefinitionLocal: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAdDefinitionLocal: TableInfo = TableInfo("AdDefinitionLocal", _columnsAdDefinitionLocal, _foreignKeysAdDefinitionLocal, _indicesAdDefinitionLocal)
        val _existingAdDefinitionLocal: TableInfo = read(connection, "AdDefinitionLocal")
        if (!_infoAdDefinitionLocal.equals(_existingAdDefinitionLocal)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |AdDefinitionLocal(cz.welnorex.ads.data.db.entity.AdDefinitionLocal).
              | Expected:
              |${_infoAdDefinitionLocal}
              | Found:
              |${_existingAdDefinitionLocal}
              """.trimMargin())
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "AdGroupLocal", "AdDefinitionLocal")
  }

  public override fun clearAllTables() {
    super.performClear(false, "AdGroupLocal", "AdDefinitionLocal")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(AdGroupDao::class, AdGroupDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AdDefinitionDao::class, AdDefinitionDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    _autoMigrations.add(AppDatabase_AutoMigration_2_3_Impl())
    _autoMigrations.add(AppDatabase_AutoMigration_1_3_Impl())
    return _autoMigrations
  }

  public override fun adGroupDao(): AdGroupDao = _adGroupDao.value

  public override fun adDefinitionDao(): AdDefinitionDao = _adDefinitionDao.value
}
