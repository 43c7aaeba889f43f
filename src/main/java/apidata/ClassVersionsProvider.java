/*
 * Builds a ClassVersionsMap for the API version passed in.
 */
package apidata;

import versions.ClassVersionsMap;

public interface ClassVersionsProvider {
    ClassVersionsMap createClassVersionsMap(int apiVersion);
}
