/*
 * Loads one tariff by id and maps the first row, if any, to Tariff by column name. The cursor is
 * closed and the query released whether or not the mapping throws.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import cz.welnorex.jizdnirady.ids.duk.models.Tariff;

import java.util.Collections;
import java.util.List;

/**
 * TariffDao over the Room database, in the form Room generates for it.
 */
public final class TariffDaoImpl implements TariffDao {
    private final RoomDatabase db;

    public TariffDaoImpl(RoomDatabase db) {
        this.db = db;
    }

    @Override
    public Tariff findTariff(int id) {
        // The query has no LIMIT, and moveToFirst below reads only the first matching row.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM `tariff` WHERE `id` = ?", 1);
        query.bindLong(1, id);
        db.assertNotSuspendingTransaction();
        final Cursor c = DBUtil.query(db, query, false, null);
        try {
            // No row gives null; a missing column name makes getColumnIndexOrThrow throw.
            return c.moveToFirst() ? new Tariff(c.getInt(CursorUtil.getColumnIndexOrThrow(c, "id")), c.getInt(CursorUtil.getColumnIndexOrThrow(c, "customer_profile_id")), c.getString(CursorUtil.getColumnIndexOrThrow(c, "restrict_line_type")), c.getInt(CursorUtil.getColumnIndexOrThrow(c, "tariff_profile_id"))) : null;
        } finally {
            c.close();
            query.release();
        }
    }

    /**
     * No type converters are listed, as every column is read as a plain int or string.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
