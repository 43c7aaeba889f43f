/*
 * Runs the one lookup query with both zone ids bound and maps the first row, if any, to
 * AllowedSuperZones by column name. It always closes the cursor and releases the query, even when
 * mapping throws.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import cz.welnorex.jizdnirady.ids.duk.models.AllowedSuperZones;

import java.util.Collections;
import java.util.List;

/**
 * AllowedSuperZonesDao over the Room database, in the form Room generates for it.
 */
public final class AllowedSuperZonesDaoImpl implements AllowedSuperZonesDao {
    private final RoomDatabase db;

    public AllowedSuperZonesDaoImpl(RoomDatabase db) {
        this.db = db;
    }

    @Override
    public AllowedSuperZones findAllowedSuperZones(int fromSuperZoneId, int toSuperZoneId) {
        // The 2 is the number of ? arguments; bind indexes start at 1.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM `allowed_super_zones` WHERE `from_super_zone_id` = ? AND `to_super_zone_id` = ? LIMIT 1", 2);
        query.bindLong(1, fromSuperZoneId);
        query.bindLong(2, toSuperZoneId);
        // Room throws here when the call comes from inside a suspending transaction.
        db.assertNotSuspendingTransaction();
        final Cursor c = DBUtil.query(db, query, false, null);
        try {
            // getColumnIndexOrThrow throws if a column name is missing from the result; no row
            // gives null.
            return c.moveToFirst() ? new AllowedSuperZones(c.getInt(CursorUtil.getColumnIndexOrThrow(c, "id")), c.getInt(CursorUtil.getColumnIndexOrThrow(c, "from_super_zone_id")), c.getInt(CursorUtil.getColumnIndexOrThrow(c, "to_super_zone_id")), c.getString(CursorUtil.getColumnIndexOrThrow(c, "super_zones"))) : null;
        } finally {
            c.close();
            query.release();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
