package versions;

import java.util.Collections;

/**
 * Shared class versions maps.
 */
public class ClassVersionsMaps {
    /** Names no class, so every class is read in its current layout. */
    public static final ClassVersionsMap EMPTY = new ClassVersionsMap(Collections.<String, Integer>emptyMap());
}
