/*
 * Sets up the SQLite storage for the products database through Room. createOpenHelper wires a
 * RoomOpenHelper whose delegate creates five tariff and zone tables with their indexes, checks an
 * existing file against the expected schema, and passes create, open and destructive-migration
 * events on to registered callbacks. createInvalidationTracker names the same five tables so
 * observers learn when they change. Each DAO getter builds one implementation bound to this
 * database on first use and caches it in a volatile field, using double-checked locking.
 * clearAllTables empties all five tables in one transaction and then compacts the file.
 */
package cz.welnorex.jizdnirady.ids.duk.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.dao.AllowedSuperZonesDao;
import app.dao.AllowedSuperZonesDaoImpl;
import app.dao.CustomerProfileTranslationDao;
import app.dao.CustomerProfileTranslationDaoImpl;
import app.dao.TariffDao;
import app.dao.TariffDaoImpl;
import app.dao.TariffProfileDao;
import app.dao.TariffProfileDaoImpl;
import app.dao.ZoneDao;
import app.dao.ZoneDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete subclass of ProductsDatabase; every DAO implementation below is constructed with this
 * instance.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ProductsDatabase_Impl extends ProductsDatabase {
  // Holds the ZoneDao instance, which getZoneDao returns; volatile so the unlocked read in the
  // getter sees a fully built object.
  public volatile ZoneDao tariffProfileDao;

  // Cache for getAllowedSuperZonesDao; null until the first call, then assigned once under the
  // instance lock.
  public volatile AllowedSuperZonesDao allowedSuperZonesDao;

  // Cache for getCustomerProfileTranslationDao, filled the same way as the other DAO fields.
  public volatile CustomerProfileTranslationDao customerProfileTranslationDao;

  // Holds the TariffDao instance, which getTariffDao returns.
  public volatile TariffDao zoneDao;

  // Holds the TariffProfileDao instance, which getTariffProfileDao returns.
  public volatile TariffProfileDao tariffDao;

  // The returned helper opens the file named in the configuration and runs the callback built here
  // when the database is created, upgraded or opened.
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) fixes the schema version at 1. The two strings after the delegate are the
    // identity hash and the legacy hash. RoomOpenHelper compares them with the hash stored in
    // room_master_table when it opens the file, so a schema change must come with new hashes.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // createAllTables runs for a new database file. IF NOT EXISTS makes each statement a no-op
        // when the object already exists. Every table and index created here must be mirrored in
        // onValidateSchema, because validation compares names, columns, nullability and indexes
        // exactly.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `allowed_super_zones` (`id` INTEGER NOT NULL, `from_super_zone_id` INTEGER NOT NULL, `to_super_zone_id` INTEGER NOT NULL, `super_zones` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_allowed_super_zones_from_super_zone_id` ON `allowed_super_zones` (`from_super_zone_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_allowed_super_zones_to_super_zone_id` ON `allowed_super_zones` (`to_super_zone_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `customer_profile_translation` (`id` INTEGER NOT NULL, `customer_profile_id` INTEGER NOT NULL, `lang` TEXT NOT NULL, `name` TEXT, `short_name` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_customer_profile_translation_customer_profile_id` ON `customer_profile_translation` (`customer_profile_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_customer_profile_translation_lang` ON `customer_profile_translation` (`lang`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tariff` (`id` INTEGER NOT NULL, `customer_profile_id` INTEGER NOT NULL, `restrict_line_type` TEXT NOT NULL, `tariff_profile_id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tariff_customer_profile_id` ON `tariff` (`customer_profile_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tariff_tariff_profile_id` ON `tariff` (`tariff_profile_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `zone` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `super_zone_id` INTEGER NOT NULL, `is_city_zone` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_zone_id` ON `zone` (`id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tariff_profile` (`id` INTEGER NOT NULL, `days` INTEGER, `end_type` INTEGER NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tariff_profile_id` ON `tariff_profile` (`id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tariff_profile_type` ON `tariff_profile` (`type`)");
        // room_master_table keeps the identity hash in a single row with a fixed id. INSERT OR
        // REPLACE overwrites that row, and its value must equal the first hash passed to
        // RoomOpenHelper below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '489eef3c31d06903e07d1187107a0d07')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the five data tables and leaves room_master_table in place. On a destructive
        // migration RoomOpenHelper follows this with createAllTables, which rewrites the hash row.
        _db.execSQL("DROP TABLE IF EXISTS `allowed_super_zones`");
        _db.execSQL("DROP TABLE IF EXISTS `customer_profile_translation`");
        _db.execSQL("DROP TABLE IF EXISTS `tariff`");
        _db.execSQL("DROP TABLE IF EXISTS `zone`");
        _db.execSQL("DROP TABLE IF EXISTS `tariff_profile`");
        // mCallbacks is null when no callbacks were registered, so every loop over it is guarded.
        // The index loop notifies callbacks in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Fires only after createAllTables has built the tables, so callbacks can seed data into
        // them.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and the invalidation tracker is initialized before user callbacks run.
        // That way, code inside an onOpen callback already sees a usable, tracked database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any full-text-search sync triggers before migrations run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing needs to be done after a migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // For each table the expected shape is built as a column map, a foreign-key set and an
        // index set, then compared with TableInfo.read of the live file. The method returns at the
        // first mismatch, so the tables after it are not checked.
        final HashMap<String, TableInfo.Column> _columnsAllowedSuperZones = new HashMap<String, TableInfo.Column>(4);
        // Column arguments are name, type affinity, notNull, primary-key position and default
        // value. Here id has position 1 and every other column has 0.
        _columnsAllowedSuperZones.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllowedSuperZones.put("from_super_zone_id", new TableInfo.Column("from_super_zone_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllowedSuperZones.put("to_super_zone_id", new TableInfo.Column("to_super_zone_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllowedSuperZones.put("super_zones", new TableInfo.Column("super_zones", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The expected foreign-key set is empty, so a live table that carries any foreign key
        // fails validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAllowedSuperZones = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAllowedSuperZones = new HashSet<TableInfo.Index>(2);
        _indicesAllowedSuperZones.add(new TableInfo.Index("index_allowed_super_zones_from_super_zone_id", false, Arrays.asList("from_super_zone_id"), Arrays.asList("ASC")));
        _indicesAllowedSuperZones.add(new TableInfo.Index("index_allowed_super_zones_to_super_zone_id", false, Arrays.asList("to_super_zone_id"), Arrays.asList("ASC")));
        final TableInfo _infoAllowedSuperZones = new TableInfo("allowed_super_zones", _columnsAllowedSuperZones, _foreignKeysAllowedSuperZones, _indicesAllowedSuperZones);
        final TableInfo _existingAllowedSuperZones = TableInfo.read(_db, "allowed_super_zones");
        if (!_infoAllowedSuperZones.equals(_existingAllowedSuperZones)) {
          // The failure message names the table and its model class, then prints the expected and
          // found descriptions so the difference can be read directly.
          return new RoomOpenHelper.ValidationResult(false, "allowed_super_zones(cz.welnorex.jizdnirady.ids.duk.models.AllowedSuperZones).\n"
                  + " Expected:\n" + _infoAllowedSuperZones + "\n"
                  + " Found:\n" + _existingAllowedSuperZones);
        }
        final HashMap<String, TableInfo.Column> _columnsCustomerProfileTranslation = new HashMap<String, TableInfo.Column>(5);
        _columnsCustomerProfileTranslation.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomerProfileTranslation.put("customer_profile_id", new TableInfo.Column("customer_profile_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomerProfileTranslation.put("lang", new TableInfo.Column("lang", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // name and short_name pass notNull false, matching their TEXT columns without NOT NULL in
        // createAllTables. lang passes true.
        _columnsCustomerProfileTranslation.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomerProfileTranslation.put("short_name", new TableInfo.Column("short_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCustomerProfileTranslation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCustomerProfileTranslation = new HashSet<TableInfo.Index>(2);
        _indicesCustomerProfileTranslation.add(new TableInfo.Index("index_customer_profile_translation_customer_profile_id", false, Arrays.asList("customer_profile_id"), Arrays.asList("ASC")));
        _indicesCustomerProfileTranslation.add(new TableInfo.Index("index_customer_profile_translation_lang", false, Arrays.asList("lang"), Arrays.asList("ASC")));
        final TableInfo _infoCustomerProfileTranslation = new TableInfo("customer_profile_translation", _columnsCustomerProfileTranslation, _foreignKeysCustomerProfileTranslation, _indicesCustomerProfileTranslation);
        final TableInfo _existingCustomerProfileTranslation = TableInfo.read(_db, "customer_profile_translation");
        if (!_infoCustomerProfileTranslation.equals(_existingCustomerProfileTranslation)) {
          return new RoomOpenHelper.ValidationResult(false, "customer_profile_translation(cz.welnorex.jizdnirady.ids.duk.models.CustomerProfileTranslation).\n"
                  + " Expected:\n" + _infoCustomerProfileTranslation + "\n"
                  + " Found:\n" + _existingCustomerProfileTranslation);
        }
        final HashMap<String, TableInfo.Column> _columnsTariff = new HashMap<String, TableInfo.Column>(4);
        _columnsTariff.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("customer_profile_id", new TableInfo.Column("customer_profile_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("restrict_line_type", new TableInfo.Column("restrict_line_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("tariff_profile_id", new TableInfo.Column("tariff_profile_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTariff = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTariff = new HashSet<TableInfo.Index>(2);
        _indicesTariff.add(new TableInfo.Index("index_tariff_customer_profile_id", false, Arrays.asList("customer_profile_id"), Arrays.asList("ASC")));
        _indicesTariff.add(new TableInfo.Index("index_tariff_tariff_profile_id", false, Arrays.asList("tariff_profile_id"), Arrays.asList("ASC")));
        final TableInfo _infoTariff = new TableInfo("tariff", _columnsTariff, _foreignKeysTariff, _indicesTariff);
        final TableInfo _existingTariff = TableInfo.read(_db, "tariff");
        if (!_infoTariff.equals(_existingTariff)) {
          return new RoomOpenHelper.ValidationResult(false, "tariff(cz.welnorex.jizdnirady.ids.duk.models.Tariff).\n"
                  + " Expected:\n" + _infoTariff + "\n"
                  + " Found:\n" + _existingTariff);
        }
        final HashMap<String, TableInfo.Column> _columnsZone = new HashMap<String, TableInfo.Column>(5);
        _columnsZone.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZone.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZone.put("super_zone_id", new TableInfo.Column("super_zone_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZone.put("is_city_zone", new TableInfo.Column("is_city_zone", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZone.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysZone = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesZone = new HashSet<TableInfo.Index>(1);
        // The zone table's only expected index is index_zone_id on id, matching the single CREATE
        // INDEX for zone above.
        _indicesZone.add(new TableInfo.Index("index_zone_id", false, Arrays.asList("id"), Arrays.asList("ASC")));
        final TableInfo _infoZone = new TableInfo("zone", _columnsZone, _foreignKeysZone, _indicesZone);
        final TableInfo _existingZone = TableInfo.read(_db, "zone");
        if (!_infoZone.equals(_existingZone)) {
          return new RoomOpenHelper.ValidationResult(false, "zone(cz.welnorex.jizdnirady.ids.duk.models.Zone).\n"
                  + " Expected:\n" + _infoZone + "\n"
                  + " Found:\n" + _existingZone);
        }
        final HashMap<String, TableInfo.Column> _columnsTariffProfile = new HashMap<String, TableInfo.Column>(4);
        _columnsTariffProfile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // days is the only nullable column in tariff_profile, matching `days` INTEGER without NOT
        // NULL.
        _columnsTariffProfile.put("days", new TableInfo.Column("days", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariffProfile.put("end_type", new TableInfo.Column("end_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariffProfile.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTariffProfile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTariffProfile = new HashSet<TableInfo.Index>(2);
        _indicesTariffProfile.add(new TableInfo.Index("index_tariff_profile_id", false, Arrays.asList("id"), Arrays.asList("ASC")));
        _indicesTariffProfile.add(new TableInfo.Index("index_tariff_profile_type", false, Arrays.asList("type"), Arrays.asList("ASC")));
        final TableInfo _infoTariffProfile = new TableInfo("tariff_profile", _columnsTariffProfile, _foreignKeysTariffProfile, _indicesTariffProfile);
        final TableInfo _existingTariffProfile = TableInfo.read(_db, "tariff_profile");
        if (!_infoTariffProfile.equals(_existingTariffProfile)) {
          return new RoomOpenHelper.ValidationResult(false, "tariff_profile(cz.welnorex.jizdnirady.ids.duk.models.TariffProfile).\n"
                  + " Expected:\n" + _infoTariffProfile + "\n"
                  + " Found:\n" + _existingTariffProfile);
        }
        // All five tables matched, so the schema is accepted with no message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "489eef3c31d06903e07d1187107a0d07", "970dcd589e32417ecfec53e6efc83b9e");
    // The helper configuration carries the context, the file name from the Room configuration and
    // the callback above. The factory from the same configuration decides which SQLite
    // implementation opens the file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty, so no shadow or view table is mapped and the tracker watches only the
    // five named tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "allowed_super_zones","customer_profile_translation","tariff","zone","tariff_profile");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because deleting every row and vacuuming can take a
    // long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five DELETEs share one transaction, so either every table is emptied or, if one
      // statement throws, none are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `allowed_super_zones`");
      _db.execSQL("DELETE FROM `customer_profile_translation`");
      _db.execSQL("DELETE FROM `tariff`");
      _db.execSQL("DELETE FROM `zone`");
      _db.execSQL("DELETE FROM `tariff_profile`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so the transaction is always closed. If
      // setTransactionSuccessful was not reached, the deletes are rolled back.
      super.endTransaction();
      // A full WAL checkpoint writes logged changes into the main file before compaction. The
      // cursor from query is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so compaction is skipped when an outer
      // transaction is still open, for example one the caller began before calling this method.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ZoneDao getZoneDao() {
    // This is the fast path: an unlocked read of the volatile field. Under the lock the field is
    // checked again, so two threads racing on the first call still share one ZoneDaoImpl.
    if (tariffProfileDao != null) {
      return tariffProfileDao;
    } else {
      synchronized(this) {
        if(tariffProfileDao == null) {
          tariffProfileDao = new ZoneDaoImpl(this);
        }
        return tariffProfileDao;
      }
    }
  }

  @Override
  public AllowedSuperZonesDao getAllowedSuperZonesDao() {
    // Same double-checked pattern: at most one AllowedSuperZonesDaoImpl is created per database
    // instance.
    if (allowedSuperZonesDao != null) {
      return allowedSuperZonesDao;
    } else {
      synchronized(this) {
        if(allowedSuperZonesDao == null) {
          allowedSuperZonesDao = new AllowedSuperZonesDaoImpl(this);
        }
        return allowedSuperZonesDao;
      }
    }
  }

  @Override
  public CustomerProfileTranslationDao getCustomerProfileTranslationDao() {
    // Same pattern for the customer profile translation DAO.
    if (customerProfileTranslationDao != null) {
      return customerProfileTranslationDao;
    } else {
      synchronized(this) {
        if(customerProfileTranslationDao == null) {
          customerProfileTranslationDao = new CustomerProfileTranslationDaoImpl(this);
        }
        return customerProfileTranslationDao;
      }
    }
  }

  @Override
  public TariffDao getTariffDao() {
    // The field named zoneDao caches the TariffDaoImpl returned here.
    if (zoneDao != null) {
      return zoneDao;
    } else {
      synchronized(this) {
        if(zoneDao == null) {
          zoneDao = new TariffDaoImpl(this);
        }
        return zoneDao;
      }
    }
  }

  @Override
  public TariffProfileDao getTariffProfileDao() {
    // The field named tariffDao caches the TariffProfileDaoImpl returned here.
    if (tariffDao != null) {
      return tariffDao;
    } else {
      synchronized(this) {
        if(tariffDao == null) {
          tariffDao = new TariffProfileDaoImpl(this);
        }
        return tariffDao;
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations are declared, so the spec map passed in is not used.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty, because no automatic migration needs a spec class.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Keyed by DAO interface. Each value comes from the implementation's static
    // getRequiredConverters, which lets Room match every DAO with the type converter instances
    // given to its builder.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ZoneDao.class, ZoneDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AllowedSuperZonesDao.class, AllowedSuperZonesDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CustomerProfileTranslationDao.class, CustomerProfileTranslationDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TariffDao.class, TariffDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TariffProfileDao.class, TariffProfileDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
