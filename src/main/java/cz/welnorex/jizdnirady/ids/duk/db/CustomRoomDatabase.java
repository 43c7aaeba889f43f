/*
 * Static helpers that keep a Room database in step with a prepackaged SQLite file, identified by a
 * subclass name from which main, WAL, SHM, newer, incomplete, prepacked and old file names are
 * derived. When Room copies the prepacked file into place, the callback in buildDatabase moves its
 * tables aside under an "asset_" prefix, creates the schema from PrepackagedHooks, copies the rows
 * back and drops the originals. copyFromAssetsIfNeeded, applyNewerFile and revertToOldFile
 * replace, swap or restore the prepacked file. They reach the concrete database through
 * DatabaseFileHandler, and they and the other file methods are synchronized on this class.
 */
package cz.welnorex.jizdnirady.ids.duk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.util.Logger;

import ticket.util.TicketUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public abstract class CustomRoomDatabase extends RoomDatabase {

    /**
     * Lets the helpers reach the concrete database: clearInstance drops its cached instance,
     * openDatabase builds a new one, revertFiles and markReverted restore the old prepacked file
     * and its stamp, and the last-update pair feeds copyFromAssetsIfNeeded.
     */
    public interface DatabaseFileHandler {

        void clearInstance();

        RoomDatabase openDatabase(Context context);

        void revertFiles(Context context);

        void markReverted();

        long getLastUpdate();

        void setLastUpdate(long timestamp);
    }

    /**
     * Gives the callback in buildDatabase the SQL for the expected tables and indexes, and a map
     * from table name to the comma-separated column list copied out of its asset_ table.
     */
    public interface PrepackagedHooks {

        void createSchema(SupportSQLiteDatabase database);

        void createIndexes(SupportSQLiteDatabase database);

        HashMap getTableColumns();
    }

    public static class SchemaEntry {
        public String name;
        public String type;
        public String tableName;
        public String sql;
        public int hasForeignKeys;
        public int foreignKeyCount;

        public SchemaEntry(String name, String type, String tableName, String sql, int hasForeignKeys, int foreignKeyCount) {
            this.name = name;
            this.type = type;
            this.tableName = tableName;
            this.sql = sql;
            this.hasForeignKeys = hasForeignKeys;
            this.foreignKeyCount = foreignKeyCount;
        }

        public static String getName(SchemaEntry entry) {
            return entry.name;
        }

        public static String getType(SchemaEntry entry) {
            return entry.type;
        }

        public static String getSql(SchemaEntry entry) {
            return entry.sql;
        }

        public static int getForeignKeyCount(SchemaEntry entry) {
            return entry.foreignKeyCount;
        }

        public static void setForeignKeyCount(SchemaEntry entry, int count) {
            entry.foreignKeyCount = count;
        }

        public static int loadForeignKeys(SchemaEntry entry, SupportSQLiteDatabase database) {
            return entry.countForeignKeys(database);
        }

        public final int countForeignKeys(SupportSQLiteDatabase database) {
            Cursor cursor = database.query("PRAGMA foreign_key_list('" + name + "');");
            int count = cursor.getCount();
            cursor.close();
            return count;
        }
    }

    /**
     * Each name helper appends a fixed suffix, so "Products" gives "Products.sqlite" or
     * "Products.prepacked.sqlite"; callers resolve the result with Context.getDatabasePath.
     */
    public static String getDbFileName(String name) {
        return name + ".sqlite";
    }

    public static String getWalFileName(String name) {
        return name + ".sqlite-wal";
    }

    public static String getShmFileName(String name) {
        return name + ".sqlite-shm";
    }

    public static String getNewerFileName(String name) {
        return name + ".newer.sqlite";
    }

    public static String getIncompleteFileName(String name) {
        return name + ".incomplete.sqlite";
    }

    public static String getPrepackedFileName(String name) {
        return name + ".prepacked.sqlite";
    }

    public static String getOldFileName(String name) {
        return name + ".old.sqlite";
    }

    public static List readSchema(SupportSQLiteDatabase database) {
        List<SchemaEntry> definitions = new ArrayList<>();
        Cursor cursor = database.query("SELECT *,(instr(sql,'FOREIGN KEY') > 0) + (instr(sql,' REFERENCES ')> 0) AS foreign_key_flag "
                + "FROM sqlite_master WHERE lower(name) NOT LIKE 'sqlite_%' AND lower(name) NOT LIKE 'android_%'");

        while (cursor.moveToNext()) {
            SchemaEntry entry = new SchemaEntry(
                    cursor.getString(cursor.getColumnIndex("name")),
                    cursor.getString(cursor.getColumnIndex("type")),
                    cursor.getString(cursor.getColumnIndex("tbl_name")),
                    cursor.getString(cursor.getColumnIndex("sql")),
                    cursor.getInt(cursor.getColumnIndex("foreign_key_flag")),
                    0);

            if (cursor.getInt(cursor.getColumnIndex("foreign_key_flag")) > 0) {
                SchemaEntry.setForeignKeyCount(entry, SchemaEntry.loadForeignKeys(entry, database));
            }

            definitions.add(entry);
        }

        cursor.close();
        return definitions;
    }

    /**
     * Copies each table listed in tableColumns from prefix+name, in passes by foreignKeyCount from
     * 0 up to the highest table count, so tables with fewer foreign-key columns are filled first;
     * with counts 0, 1 and 2, one table is copied per pass. INSERT OR IGNORE skips rows that break
     * a constraint instead of failing. The result counts INSERT statements, one per table, not
     * rows.
     */
    public static int copyTableData(List definitions, HashMap tableColumns, String prefix, SupportSQLiteDatabase database) {
        int totalForeignKeys = 0, rowsCopied = 0;

        for (Object object : definitions) {
            SchemaEntry entry = (SchemaEntry) object;

            if (SchemaEntry.getType(entry).equals("table") && SchemaEntry.getForeignKeyCount(entry) > totalForeignKeys) {
                totalForeignKeys = SchemaEntry.getForeignKeyCount(entry);
            }
        }

        for (int i=0; i <= totalForeignKeys; i++) {
            for (Object object : definitions) {
                SchemaEntry entry = (SchemaEntry) object;

                if (SchemaEntry.getType(entry).equals("table") && SchemaEntry.getForeignKeyCount(entry) == i && tableColumns.containsKey(SchemaEntry.getName(entry))) {
                    database.execSQL("INSERT OR IGNORE INTO " + SchemaEntry.getName(entry) + " SELECT " + tableColumns.get(SchemaEntry.getName(entry)) + " FROM " + prefix + SchemaEntry.getName(entry) + ";");
                    rowsCopied += 1;
                }
            }
        }

        return rowsCopied;
    }

    /**
     * Renaming every table frees the original names for createSchema, whose CREATE TABLE IF NOT
     * EXISTS would otherwise keep the prepacked tables. Foreign keys switched on here stay on for
     * the later steps on this connection.
     */
    public static int renameTables(List definitions, String prefix, SupportSQLiteDatabase database) {
        int tablesRenamed = 0;

        database.execSQL("PRAGMA foreign_keys = ON");

        for (Object object : definitions) {
            SchemaEntry entry = (SchemaEntry) object;

            if (SchemaEntry.getType(entry).equals("table")) {
                database.execSQL("ALTER TABLE " + SchemaEntry.getName(entry) + " RENAME TO " + prefix + SchemaEntry.getName(entry));
                tablesRenamed += 1;
            }
        }

        return tablesRenamed;
    }

    /**
     * Drops every prefix+name table, copied or not, in the reverse of the copy order: highest
     * foreignKeyCount first, down to 0. Here hasForeignKeys holds that highest count, not a flag.
     */
    public static int dropTables(List definitions, String prefix, SupportSQLiteDatabase database) {
        int tablesDropped = 0, hasForeignKeys = 0;

        for (Object object : definitions) {
            SchemaEntry entry = (SchemaEntry) object;

            if (SchemaEntry.getType(entry).equals("table") && SchemaEntry.getForeignKeyCount(entry) > hasForeignKeys) {
                hasForeignKeys = SchemaEntry.getForeignKeyCount(entry);
            }
        }

        for (int i=hasForeignKeys; i >= 0; i--) {
            for (Object object : definitions) {
                SchemaEntry entry = (SchemaEntry) object;

                if (SchemaEntry.getType(entry).equals("table") && SchemaEntry.getForeignKeyCount(entry) == i) {
                    database.execSQL("DROP " + SchemaEntry.getType(entry) + " IF EXISTS " + prefix + SchemaEntry.getName(entry));
                    tablesDropped += 1;
                }
            }
        }

        return tablesDropped;
    }

    /**
     * Runs before renameTables and drops each index, view and trigger under its own name, so the
     * names createIndexes uses are free and no trigger fires while rows are copied back.
     */
    public static int dropNonTableObjects(List definitions, SupportSQLiteDatabase database) {
        int objectsDropped = 0;

        for (Object object : definitions) {
            SchemaEntry entry = (SchemaEntry) object;

            if (!SchemaEntry.getType(entry).equals("table")) {
                database.execSQL("DROP " + SchemaEntry.getType(entry) + " IF EXISTS " + SchemaEntry.getName(entry));
                objectsDropped += 1;
            }
        }

        return objectsDropped;
    }

    /**
     * Re-runs the saved CREATE TRIGGER text once the new tables exist and hold the data; dropped
     * indexes come back only through createIndexes, and dropped views are not recreated.
     */
    public static int recreateTriggers(List definitions, SupportSQLiteDatabase database) {
        int triggersRecreated = 0;

        for (Object object : definitions) {
            SchemaEntry entry = (SchemaEntry) object;

            if (SchemaEntry.getType(entry).equals("trigger")) {
                database.execSQL(SchemaEntry.getSql(entry));
                triggersRecreated += 1;
            }
        }

        return triggersRecreated;
    }

    public static synchronized boolean fileExists(File file) {
        return file != null && file.exists();
    }

    public static synchronized boolean deleteFile(File file) {
        if (fileExists(file)) {
            Logger.logDebug("Deleting file: %s", file.getName());
            return file.delete();
        }

        return false;
    }

    /**
     * Both names resolve in the database directory; returns false without renaming when oldName is
     * absent, otherwise the result of File.renameTo.
     */
    public static synchronized boolean renameFile(Context context, String oldName, String newName) {
        File oldFile = context.getDatabasePath(oldName);
        boolean result = false;

        if (fileExists(oldFile)) {
            result = oldFile.renameTo(context.getDatabasePath(newName));
        }

        Logger.logDebug("Room db", String.format("Renaming file: %s, to: %s, result: %b", oldName, newName, result));
        return result;
    }

    /**
     * Replaces the prepacked file from assets when the main file is missing or the stored stamp is
     * below the build constant. With ProductsDatabase's handler, getLastUpdate divides the stored
     * value by 1000. Nothing stored reads as 1 and gives 0, which forces the copy. Afterwards
     * 1776364893170 is stored and reads back as 1776364893, equal to the constant, so no further
     * copy follows while the main file exists.
     */
    public static synchronized void copyFromAssetsIfNeeded(Context context, RoomDatabase instance, String subClassName, DatabaseFileHandler callbacks) {
        File dataTempFile = context.getDatabasePath(getDbFileName(subClassName));
        long lastDbAsset = callbacks.getLastUpdate(), dbAssetBuild = 1776364893L;

        if (!dataTempFile.exists() || lastDbAsset < dbAssetBuild) {
            Logger.logDebug("Room db", String.format("Copy database %s from assets, exist: %b, timestamp: %d, build: %d", subClassName, dataTempFile.exists(), lastDbAsset, dbAssetBuild));
            // Every file of the previous set, newer and old included, is removed before the asset
            // copy.
            closeAndDeleteDatabase(context, instance, subClassName, callbacks);

            Logger.logDebug("copy file from assets: %s", subClassName);
            TicketUtils.copyAssetToFilesDir(context, "databases/" + getPrepackedFileName(subClassName));

            callbacks.setLastUpdate(1776364893170L);
        }
    }

    /**
     * A non-null instance comes back unchanged; otherwise Room builds one seeded from the
     * prepacked file without opening it yet. Room calls onOpenPrepackagedDatabase when it copies
     * that file into place on first open, and the schema is rebuilt from hooks there.
     */
    public static synchronized RoomDatabase buildDatabase(Context context, RoomDatabase instance, Class databaseClass, String subClassName,
            Migration[] migrations, PrepackagedHooks hooks) {
        return instance == null
                ? Room.databaseBuilder(context.getApplicationContext(), databaseClass, getDbFileName(subClassName)).addMigrations(migrations)
                .createFromFile(context.getDatabasePath(getPrepackedFileName(subClassName)), new RoomDatabase.PrepackagedDatabaseCallback() {
            @Override
            public void onOpenPrepackagedDatabase(SupportSQLiteDatabase database) {
                super.onOpenPrepackagedDatabase(database);
                // move the prepacked tables aside, recreate the schema and copy the data back
                List definitions = readSchema(database);
                dropNonTableObjects(definitions, database);
                renameTables(definitions, "asset_", database);
                hooks.createSchema(database);
                copyTableData(definitions, hooks.getTableColumns(), "asset_", database);
                // Indexes are built once over the copied data, the asset_ tables are dropped only
                // after their rows are in the new tables, and VACUUM then releases their space.
                hooks.createIndexes(database);
                dropTables(definitions, "asset_", database);
                database.execSQL("VACUUM");
                recreateTriggers(definitions, database);
            }
        }).build() : instance;
    }

    /**
     * Swaps in a newer prepacked file if one exists. Deleting the main, WAL and SHM files makes
     * Room copy the prepacked file again on the next open. The current prepacked file becomes the
     * old file and the newer one takes its name. The reopened database is then checked: the old
     * file is deleted on success, or put back through revertFiles on failure. If the first rename
     * fails, nothing more happens and the newer file stays.
     */
    public static synchronized void applyNewerFile(Context context, RoomDatabase instance, String subClassName, DatabaseFileHandler callbacks) {
        if (fileExists(context.getDatabasePath(getNewerFileName(subClassName)))) {
            Logger.logDebug("%s: New file found, doing transformation.", subClassName);
            closeDatabase(instance, callbacks);

            // remove old database files
            context.deleteDatabase(getDbFileName(subClassName));
            deleteFile(context.getDatabasePath(getWalFileName(subClassName)));
            deleteFile(context.getDatabasePath(getShmFileName(subClassName)));

            // store old prepacked database as backup
            if (renameFile(context, getPrepackedFileName(subClassName), getOldFileName(subClassName))) {

                // place newer database as new prepacked
                if (renameFile(context, getNewerFileName(subClassName), getPrepackedFileName(subClassName))) {

                    // recreate instance and test new database
                    RoomDatabase testInstance = callbacks.openDatabase(context);
                    // Opening the writable database runs the copy and schema rebuild from the new
                    // file, so a bad file shows up here as a failed check.
                    boolean testInstanceOk = isDatabaseHealthy(testInstance);

                    if (testInstanceOk) {
                        // unlink old file if everything is ok
                        deleteFile(context.getDatabasePath(getOldFileName(subClassName)));
                    } else {
                        // unlink prepacked
                        deleteFile(context.getDatabasePath(getPrepackedFileName(subClassName)));
                        // revert to old database file
                        callbacks.revertFiles(context);
                    }
                } else {
                    callbacks.revertFiles(context);
                }
            }
        }
    }

    /**
     * markReverted runs only if the old file was renamed back to the prepacked name.
     */
    public static synchronized void revertToOldFile(Context context, RoomDatabase instance, String subClassName, DatabaseFileHandler callbacks) {
        closeDatabase(instance, callbacks);
        Logger.logDebug("%s: revertToOldFile", subClassName);

        // restore old database as prepacked
        if (renameFile(context, getOldFileName(subClassName), getPrepackedFileName(subClassName))) {
            callbacks.markReverted();
            Logger.logDebug("Reverted to old database: %s", Arrays.toString(context.databaseList()));
        }
    }

    /**
     * True only for a non-null instance whose writable database opens and passes SQLite's
     * integrity check. An SQLiteException is logged and gives false, while other exceptions
     * propagate. Getting the writable database also opens a closed instance.
     */
    public static synchronized boolean isDatabaseHealthy(RoomDatabase instance) {
        if (instance != null) {
            try {
                if (!instance.isOpen()) {
                    instance.getOpenHelper().getWritableDatabase();
                }
                if (instance.getOpenHelper().getWritableDatabase() != null) {
                    return instance.getOpenHelper().getWritableDatabase().isDatabaseIntegrityOk();
                }
            } catch (SQLiteException e) {
                Logger.logError("DUK DB", "Database corrupted, revert to old should proceed...");
            }
        }

        return false;
    }

    public static synchronized void closeAndDeleteDatabase(Context context, RoomDatabase instance, String subClassName, DatabaseFileHandler callbacks) {
        Logger.logDebug("%s: closeAndDeleteDatabase", subClassName);
        closeDatabase(instance, callbacks);
        deleteDatabaseFully(context, subClassName);
    }

    /**
     * clearInstance is called only for a non-null instance, so the concrete class's next build
     * creates a new one.
     */
    public static synchronized void closeDatabase(RoomDatabase instance, DatabaseFileHandler callbacks) {
        if (instance != null) {
            instance.close();
            callbacks.clearInstance();
        }
    }

    /**
     * Removes all seven derived files; deleteFile skips any that are missing.
     */
    public static synchronized void deleteDatabaseFully(Context context, String subClassName) {
        Logger.logDebug("%s: deleteDatabaseFully", subClassName);

        // remove database
        context.deleteDatabase(getDbFileName(subClassName));
        deleteFile(context.getDatabasePath(getWalFileName(subClassName)));
        deleteFile(context.getDatabasePath(getShmFileName(subClassName)));

        // remove newer database
        deleteFile(context.getDatabasePath(getNewerFileName(subClassName)));

        // remove pre-packaged database
        deleteFile(context.getDatabasePath(getPrepackedFileName(subClassName)));

        // remove old database
        deleteFile(context.getDatabasePath(getOldFileName(subClassName)));
        deleteFile(context.getDatabasePath(getIncompleteFileName(subClassName)));
    }

}
