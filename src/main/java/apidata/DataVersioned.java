/*
 * Exposes a data version number as an int.
 */
package apidata;

public interface DataVersioned {
    int getDataVersion();
}
