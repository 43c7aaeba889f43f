/*
 * Stores ad definitions in the AdDefinitionLocal table and reads them back by group through Room.
 * Writes go through one insert adapter inside a write transaction. Each read prepares its own
 * statement on a read-only connection and closes it in finally. delete clears the whole table.
 */
package cz.welnorex.ads.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import cz.welnorex.ads.data.db.entity.AdDefinitionLocal
import kotlin.reflect.KClass

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "LocalVariableName")
public class AdDefinitionDao_Impl(
  __db: RoomDatabase,
) : AdDefinitionDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insert; its query replaces any existing row with the
   * same group_name and position key, so inserting a list again overwrites rows rather than
   * failing.
   */
  private val __insertAdapterOfAdDefinitionLocal: EntityInsertAdapter<AdDefinitionLocal>
  init {
    this.__db = __db
    this.__insertAdapterOfAdDefinitionLocal = object : EntityInsertAdapter<AdDefinitionLocal>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `AdDefinitionLocal` (`area`,`size`,`group_name`,`position`) VALUES (?,?,?,?)"

      // Binds in the fixed 1-based parameter order of the INSERT column list; size is the only
      // nullable column, so it alone needs the explicit null branch.
      protected override fun bind(statement: SQLiteStatement, entity: AdDefinitionLocal) {
        statement.bindText(1, entity.area)
        val _tmpSize: String? = entity.size
        if (_tmpSize == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpSize)
        }
        statement.bindText(3, entity.groupName)
        // position is stored as an SQLite integer, and reads narrow the long back to Int.
        statement.bindLong(4, entity.position.toLong())
      }
    }
  }

  public override fun insertAdDefinition(adDefinitions: List<AdDefinitionLocal>) {
    // The false/true flags select a writable connection inside a transaction, so a failing row
    // stops the whole list from being written.
    performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfAdDefinitionLocal.insert(_connection, adDefinitions)
    }
  }

  public override fun getAdDefinitionsCountByGroup(groupName: String): Int {
    val _sql: String = "SELECT COUNT(*) from AdDefinitionLocal WHERE group_name = ?"
    // Runs on a read-only connection without a transaction; the statement is closed in finally
    // even when binding or stepping throws.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupName)
        val _result: Int
        // COUNT(*) yields one row even when nothing matches, so an unknown group normally reads 0
        // from that row; the else branch also returns 0 if no row comes back at all.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAdDefinitionByGroupNameAndOrder(groupName: String, position: Int):
      AdDefinitionLocal? {
    // group_name plus position is the primary key, so binding both lets at most one row match, and
    // no match returns null.
    val _sql: String = "SELECT * from AdDefinitionLocal WHERE group_name = ? AND position = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupName)
        _argIndex = 2
        _stmt.bindLong(_argIndex, position.toLong())
        // Indexes are looked up by name because the query selects *; a missing column throws
        // instead of reading the wrong position.
        val _columnIndexOfArea: Int = getColumnIndexOrThrow(_stmt, "area")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfGroupName: Int = getColumnIndexOrThrow(_stmt, "group_name")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _result: AdDefinitionLocal?
        if (_stmt.step()) {
          val _tmpArea: String
          _tmpArea = _stmt.getText(_columnIndexOfArea)
          val _tmpSize: String?
          if (_stmt.isNull(_columnIndexOfSize)) {
            _tmpSize = null
          } else {
            _tmpSize = _stmt.getText(_columnIndexOfSize)
          }
          val _tmpGroupName: String
          _tmpGroupName = _stmt.getText(_columnIndexOfGroupName)
          val _tmpPosition: Int
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          _result = AdDefinitionLocal(_tmpArea, _tmpSize, _tmpGroupName, _tmpPosition)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every definition of every group in a single write transaction.
   */
  public override fun delete() {
    val _sql: String = "DELETE FROM AdDefinitionLocal"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column is plain text or integer and needs no type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
