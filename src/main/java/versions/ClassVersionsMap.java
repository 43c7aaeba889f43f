package versions;

import java.util.HashMap;
import java.util.Map;

/**
 * Layout version per class name (Class.getName()) for reading stored data of an older data
 * version; a class it does not name is read in its current layout. See ParcelReader.getClassVersion.
 */
public class ClassVersionsMap extends HashMap<String, Integer> {

    public ClassVersionsMap() {
    }

    public ClassVersionsMap(Map<String, Integer> versions) {
        super(versions);
    }
}
