/*
 * Keeps one lazily created shared instance whose getCachedValue looks up a string in StringTable
 * on first call and keeps it for later calls.
 */
package app.util2;

import app.text.StringTable;

public class StringCache {

    public static StringCache instance;

    public String cachedValue;

    public static StringCache getInstance() {
        if (instance == null) {
            instance = new StringCache();
        }
        return instance;
    }

    public String getCachedValue() {
        if (this.cachedValue == null) {
            this.cachedValue = StringTable.decodeString(-2349796246L);
        }
        return this.cachedValue;
    }
}
