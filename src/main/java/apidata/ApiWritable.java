/*
 * Objects that write themselves to an ApiDataWriter for an apiVersion.
 */
package apidata;

public interface ApiWritable {
    void save(ApiDataWriter writer, int apiVersion);
}
