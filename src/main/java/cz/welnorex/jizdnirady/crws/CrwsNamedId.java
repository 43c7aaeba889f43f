/*
 * Immutable pair of a label and an int id with value equality; CrwsTransportInfo.parseItems builds
 * its items from it.
 */
package cz.welnorex.jizdnirady.crws;

public class CrwsNamedId {
    public final String label;
    public final int id;

    public CrwsNamedId(String label, int id) {
        this.label = label;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CrwsNamedId)) return false;
        CrwsNamedId that = (CrwsNamedId) o;
        if (id != that.id) return false;
        // Two null labels count as equal. hashCode uses 0 for a null label, so equal objects get
        // the same hash.
        if (label == null && that.label == null) {
            return true;
        }
        return label != null && label.equals(that.label);
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (label != null ? label.hashCode() : 0);
        return result;
    }
}
