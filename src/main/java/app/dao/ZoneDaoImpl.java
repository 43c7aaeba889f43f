/*
 * Loads one zone by id and maps the first row, if any, to Zone by column name. The cursor is
 * closed and the query released in the finally block.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import cz.welnorex.jizdnirady.ids.duk.models.Zone;

import java.util.Collections;
import java.util.List;

/**
 * ZoneDao over the Room database, in the form Room generates for it.
 */
public final class ZoneDaoImpl implements ZoneDao {
    private final RoomDatabase db;

    public ZoneDaoImpl(RoomDatabase db) {
        this.db = db;
    }

    @Override
    public Zone findZone(Integer id) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM `zone` WHERE `id` = ?", 1);
        // A null id binds SQL NULL, which `id` = ? never matches, so the result is null.
        if (id == null) {
            query.bindNull(1);
        } else {
            query.bindLong(1, id);
        }
        db.assertNotSuspendingTransaction();
        final Cursor c = DBUtil.query(db, query, false, null);
        try {
            // is_city_zone and deleted are stored as integers: any nonzero value, for example 1,
            // becomes true, and 0 becomes false.
            return c.moveToFirst() ? new Zone(c.getInt(CursorUtil.getColumnIndexOrThrow(c, "id")), c.getString(CursorUtil.getColumnIndexOrThrow(c, "name")), c.getInt(CursorUtil.getColumnIndexOrThrow(c, "super_zone_id")), c.getInt(CursorUtil.getColumnIndexOrThrow(c, "is_city_zone")) != 0, c.getInt(CursorUtil.getColumnIndexOrThrow(c, "deleted")) != 0) : null;
        } finally {
            c.close();
            query.release();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
