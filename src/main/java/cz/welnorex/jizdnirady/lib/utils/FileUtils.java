package cz.welnorex.jizdnirady.lib.utils;

import fileobjs.FileObjsStaticInfo;
import versions.ClassVersionsMap;
import versions.ClassVersionsMaps;

/**
 * Holder of the FileUtils nested classes.
 */
public class FileUtils {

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
}
