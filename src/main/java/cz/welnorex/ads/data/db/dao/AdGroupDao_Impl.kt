/*
 * Saves ad groups to the AdGroupLocal table and looks one up by name through Room. Inserts run as
 * a suspending call in a write transaction through an adapter built once in init. The lookup runs
 * blocking on a read-only connection and maps the single matching row. The branding flag is
 * converted between Boolean and an integer column in both directions.
 */
package cz.welnorex.ads.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import cz.welnorex.ads.data.db.entity.AdGroupLocal
import kotlin.reflect.KClass

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "LocalVariableName")
public class AdGroupDao_Impl(
  __db: RoomDatabase,
) : AdGroupDao {
  private val __db: RoomDatabase

  /**
   * Reused for every insert; INSERT OR REPLACE overwrites an existing group that has the same name
   * instead of failing.
   */
  private val __insertAdapterOfAdGroupLocal: EntityInsertAdapter<AdGroupLocal>
  init {
    this.__db = __db
    this.__insertAdapterOfAdGroupLocal = object : EntityInsertAdapter<AdGroupLocal>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `AdGroupLocal` (`name`,`ad_unit_id`,`main_ad_unit_id`,`main_position_branding`) VALUES (?,?,?,?)"

      // The two id columns are bound as NULL when absent; SQLite has no boolean type, so the
      // branding flag is written as 1 for true and 0 for false.
      protected override fun bind(statement: SQLiteStatement, entity: AdGroupLocal) {
        statement.bindText(1, entity.name)
        val _tmpAdUnitId: String? = entity.adUnitId
        if (_tmpAdUnitId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpAdUnitId)
        }
        val _tmpMainAdUnitId: String? = entity.mainAdUnitId
        if (_tmpMainAdUnitId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpMainAdUnitId)
        }
        val _tmp: Int = if (entity.mainPositionBranding) 1 else 0
        statement.bindLong(4, _tmp.toLong())
      }
    }
  }

  public override suspend fun insertAdGroup(list: List<AdGroupLocal>) {
    // Suspends the caller rather than blocking it, and writes the whole list in one transaction.
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfAdGroupLocal.insert(_connection, list)
    }
  }

  public override fun getAdGroupLocal(name: String): AdGroupLocal? {
    val _sql: String = "SELECT * FROM AdGroupLocal WHERE name = ?"
    // name is the primary key, so at most one row matches and no match returns null; the statement
    // is closed in finally even on error.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, name)
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAdUnitId: Int = getColumnIndexOrThrow(_stmt, "ad_unit_id")
        val _columnIndexOfMainAdUnitId: Int = getColumnIndexOrThrow(_stmt, "main_ad_unit_id")
        val _columnIndexOfMainPositionBranding: Int = getColumnIndexOrThrow(_stmt,
            "main_position_branding")
        val _result: AdGroupLocal?
        if (_stmt.step()) {
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAdUnitId: String?
          if (_stmt.isNull(_columnIndexOfAdUnitId)) {
            _tmpAdUnitId = null
          } else {
            _tmpAdUnitId = _stmt.getText(_columnIndexOfAdUnitId)
          }
          val _tmpMainAdUnitId: String?
          if (_stmt.isNull(_columnIndexOfMainAdUnitId)) {
            _tmpMainAdUnitId = null
          } else {
            _tmpMainAdUnitId = _stmt.getText(_columnIndexOfMainAdUnitId)
          }
          val _tmpMainPositionBranding: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfMainPositionBranding).toInt()
          // Any nonzero stored value reads as true; for example 1 and 2 both give true, and only 0
          // gives false.
          _tmpMainPositionBranding = _tmp != 0
          _result = AdGroupLocal(_tmpName, _tmpAdUnitId, _tmpMainAdUnitId, _tmpMainPositionBranding)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column is text or an integer, with the Boolean flag converted inline.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
