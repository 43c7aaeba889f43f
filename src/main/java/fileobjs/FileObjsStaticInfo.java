package fileobjs;

import cz.welnorex.jizdnirady.lib.utils.FileUtils;

/**
 * A database file's name and versions (FileUtils.VersionedFileFormat), built with one more
 * value, kept as extra.
 */
public class FileObjsStaticInfo extends FileUtils.VersionedFileFormat {
    public final int extra;

    public FileObjsStaticInfo(Object owner, String fileName, int version, int minVersion, int legacyVersion, int extra) {
        super(owner, fileName, version, minVersion, legacyVersion);
        this.extra = extra;
    }
}
