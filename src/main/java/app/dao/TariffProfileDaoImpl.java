/*
 * Loads one tariff profile by id and maps the first row, if any, to TariffProfile by column name.
 * The cursor is closed and the query released even when mapping throws.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import cz.welnorex.jizdnirady.ids.duk.models.TariffProfile;

import java.util.Collections;
import java.util.List;

/**
 * TariffProfileDao over the Room database, in the form Room generates for it.
 */
public final class TariffProfileDaoImpl implements TariffProfileDao {
    private final RoomDatabase db;

    public TariffProfileDaoImpl(RoomDatabase db) {
        this.db = db;
    }

    @Override
    public TariffProfile findTariffProfile(int id) {
        // Without LIMIT, only the first row is used when several rows share an id.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM `tariff_profile` WHERE `id` = ?", 1);
        query.bindLong(1, id);
        db.assertNotSuspendingTransaction();
        final Cursor c = DBUtil.query(db, query, false, null);
        try {
            // days is checked with isNull first, so a NULL column reaches TariffProfile as a null
            // Integer rather than as a number. The other three columns are read directly.
            return c.moveToFirst() ? new TariffProfile(c.getInt(CursorUtil.getColumnIndexOrThrow(c, "id")), c.isNull(CursorUtil.getColumnIndexOrThrow(c, "days")) ? null : c.getInt(CursorUtil.getColumnIndexOrThrow(c, "days")), c.getInt(CursorUtil.getColumnIndexOrThrow(c, "end_type")), c.getString(CursorUtil.getColumnIndexOrThrow(c, "type"))) : null;
        } finally {
            c.close();
            query.release();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
