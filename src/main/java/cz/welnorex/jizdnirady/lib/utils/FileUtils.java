package cz.welnorex.jizdnirady.lib.utils;

import android.content.Context;
import android.util.AtomicFile;

import apidata.ApiDataWriter;

import app.util.Logger;

import cz.welnorex.jizdnirady.lib.base.ApiDataIO;

import fileobjs.FileObjsStaticInfo;
import parcel.ParcelReader;
import versions.ClassVersionsMap;
import versions.ClassVersionsMaps;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;

/**
 * The app's byte storage of its databases: one file per database in the app's files directory,
 * holding the data version it was written with and then the database's values as ApiDataWriter
 * writes them.
 */
public class FileUtils {

    public static final String TAG = "FileUtils";

    /**
     * Static info whose class versions map is always empty, whatever version is asked for.
     */
    public static class FileObjsStaticInfoDiscardLegacy extends FileObjsStaticInfo
    {
      public FileObjsStaticInfoDiscardLegacy(Object any, String basePath, int objsCount)
      {
        super(any, basePath, objsCount, objsCount, objsCount, 0);
      }

      @Override
      public ClassVersionsMap createClassVersionsMap(int version)
      {
        // legacy class versions are discarded
        return ClassVersionsMaps.EMPTY;
      }
    }

    /**
     * Name and versions of one database file. Files are written with version; a file of a version
     * below minVersion or above version is not read and the database starts empty. A file of
     * legacyVersion or lower is read with the class versions that createClassVersionsMap gives
     * for its version. Loads and saves hold the owner's monitor.
     */
    public static class VersionedFileFormat {
        public final Object owner;
        public final String fileName;
        public final int version;
        public final int minVersion;
        public final int legacyVersion;

        public VersionedFileFormat(Object owner, String fileName, int version, int minVersion, int legacyVersion) {
            this.owner = owner;
            this.fileName = fileName;
            this.version = version;
            this.minVersion = minVersion;
            this.legacyVersion = legacyVersion;
        }

        /**
         * Class name to the layout version that files of dataVersion hold it in.
         */
        public Map<String, Integer> createClassVersionsMap(int dataVersion) {
            return Collections.emptyMap();
        }
    }

    /**
     * What a database does when its file is loaded or saved.
     */
    public abstract static class FileStateHandler {
        /** Sets the empty state, used when there is no readable file. */
        public abstract void reset();

        public abstract void read(ParcelReader reader);

        public abstract void write(ApiDataWriter writer);
    }

    public static File getFile(Context context, VersionedFileFormat format) {
        return new File(context.getFilesDir(), format.fileName);
    }

    /**
     * Reads the file into the handler, or resets the handler when the file is missing, of a
     * version it cannot read, or broken.
     */
    public static void load(Context context, VersionedFileFormat format, FileStateHandler handler) {
        synchronized (format.owner) {
            AtomicFile file = new AtomicFile(getFile(context, format));
            if (!file.getBaseFile().exists()) {
                handler.reset();
                return;
            }
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(file.openRead()))) {
                int dataVersion = in.readInt();
                if (dataVersion < format.minVersion || dataVersion > format.version) {
                    Logger.logDebug(TAG, format.fileName + ": data version " + dataVersion + " is not read");
                    handler.reset();
                    return;
                }
                Map<String, Integer> classVersions = dataVersion <= format.legacyVersion
                        ? format.createClassVersionsMap(dataVersion) : Collections.<String, Integer>emptyMap();
                handler.read(new ApiDataIO.ApiDataInputStreamWrp(in, dataVersion, classVersions));
            } catch (Exception e) {
                Logger.logWarning(TAG, format.fileName + ": cannot be read: " + e);
                handler.reset();
            }
        }
    }

    /**
     * Writes the handler's state as a whole new file; the old file stays until the new one is
     * complete.
     */
    public static void save(Context context, VersionedFileFormat format, FileStateHandler handler) {
        synchronized (format.owner) {
            AtomicFile file = new AtomicFile(getFile(context, format));
            FileOutputStream fos = null;
            try {
                fos = file.startWrite();
                DataOutputStream os = new DataOutputStream(new BufferedOutputStream(fos));
                os.writeInt(format.version);
                handler.write(new ApiDataIO.ApiDataOutputStreamWrp(os, format.version));
                os.flush();
                file.finishWrite(fos);
            } catch (Exception e) {
                Logger.logWarning(TAG, format.fileName + ": cannot be written: " + e);
                if (fos != null) {
                    file.failWrite(fos);
                }
            }
        }
    }
}
