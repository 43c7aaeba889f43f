/*
 * Immutable key of two colours and a marker type; equals compares all three ints and hashCode
 * mixes them, so equal keys hash alike and the object can serve as a hash-map key.
 */
package cz.welnorex.jizdnirady.common;

class MapPinCache$MapPinKey {
    public final int primaryColor;
    public final int secondaryColor;
    public final int markerType;

    public MapPinCache$MapPinKey(int primaryColor, int secondaryColor, int markerType) {
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.markerType = markerType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MapPinCache$MapPinKey)) return false;
        MapPinCache$MapPinKey key = (MapPinCache$MapPinKey) o;
        return primaryColor == key.primaryColor &&
                secondaryColor == key.secondaryColor &&
                markerType == key.markerType;
    }

    @Override
    public int hashCode() {
        // Seeds 17, then multiplies by 29 before adding each field, with int overflow wrapping:
        // for (1, 2, 3) the steps give 494, 14328, then 415515.
        int result = 17;
        result = 29 * result + primaryColor;
        result = 29 * result + secondaryColor;
        result = 29 * result + markerType;
        return result;
    }
}
