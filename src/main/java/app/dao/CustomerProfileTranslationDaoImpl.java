/*
 * Looks up one translation of a customer profile by profile id and language code, and maps the
 * first row, if any, to CustomerProfileTranslation by column name. The cursor is closed and the
 * query released in all cases.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import cz.welnorex.jizdnirady.ids.duk.models.CustomerProfileTranslation;

import java.util.Collections;
import java.util.List;

/**
 * CustomerProfileTranslationDao over the Room database, in the form Room generates for it.
 */
public final class CustomerProfileTranslationDaoImpl implements CustomerProfileTranslationDao {
    private final RoomDatabase db;

    public CustomerProfileTranslationDaoImpl(RoomDatabase db) {
        this.db = db;
    }

    @Override
    public CustomerProfileTranslation findTranslation(int customerProfileId, String lang) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM `customer_profile_translation` WHERE `customer_profile_id` = ? AND `lang` = ? LIMIT 1", 2);
        query.bindLong(1, customerProfileId);
        // A null lang is bound as SQL NULL. Since `lang` = NULL is never true in SQL, that call
        // finds no row and returns null.
        if (lang == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, lang);
        }
        db.assertNotSuspendingTransaction();
        final Cursor c = DBUtil.query(db, query, false, null);
        try {
            return c.moveToFirst() ? new CustomerProfileTranslation(c.getInt(CursorUtil.getColumnIndexOrThrow(c, "id")), c.getInt(CursorUtil.getColumnIndexOrThrow(c, "customer_profile_id")), c.getString(CursorUtil.getColumnIndexOrThrow(c, "lang")), c.getString(CursorUtil.getColumnIndexOrThrow(c, "name")), c.getString(CursorUtil.getColumnIndexOrThrow(c, "short_name"))) : null;
        } finally {
            c.close();
            // release hands the query object back to Room's pool, so it must not be used after
            // this.
            query.release();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
