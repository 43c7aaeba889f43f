/*
 * Describes a rectangle of coordinates that can be built from a map's LatLngBounds, optionally
 * widened, turned back into one, tested for containment and written to and read from the API data
 * stream. Writing and reading both handle the south-west corner first and then the north-east one.
 * Equality and hashing go by the two corner points.
 */
package cz.welnorex.jizdnirady.lib.location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.base.ApiDataIO;
import parcel.ParcelWriter;

/**
 * A latitude/longitude box given by its south-west and north-east corners. It is valid when both
 * corners are.
 */
public class LocBounds extends ApiBase.ApiParcelable {

    public final LocPoint sw;
    public final LocPoint ne;

    public LocBounds(LocPoint sw, LocPoint ne) {
        this.sw = sw;
        this.ne = ne;
    }

    public LocBounds(LatLngBounds bounds) {
        this(bounds, 0f);
    }

    /** The map's bounds grown by margin degrees on every side. */
    public LocBounds(LatLngBounds bounds, float margin) {
        // The margin is in degrees on both axes, so it covers fewer metres east-west than
        // north-south. For example, southwest (50.0, 14.0) and northeast (50.1, 14.5) with margin
        // 0.01 give (49.99, 13.99) and (50.11, 14.51).
        this(new LocPoint(bounds.southwest.latitude - margin, bounds.southwest.longitude - margin),
                new LocPoint(bounds.northeast.latitude + margin, bounds.northeast.longitude + margin));
    }

    /**
     * Reads the corners in the order that save writes them. Changing the order in either place
     * breaks every stored or parcelled box.
     */
    public static final ApiBase.ApiCreator<LocBounds> CREATOR = new ApiBase.ApiCreator<LocBounds>() {
        @Override
        public LocBounds create(ApiDataIO.ApiDataInput in) {
            LocPoint sw = in.readObject(LocPoint.CREATOR);
            LocPoint ne = in.readObject(LocPoint.CREATOR);
            return new LocBounds(sw, ne);
        }

        @Override
        public LocBounds[] newArray(int size) {
            return new LocBounds[size];
        }
    };

    @Override
    public void save(ParcelWriter writer, int flags) {
        writer.write(sw, flags);
        writer.write(ne, flags);
    }

    public boolean isValid() {
        return sw.isValid() && ne.isValid();
    }

    public LocPoint getSouthWest() {
        return sw;
    }

    public LocPoint getNorthEast() {
        return ne;
    }

    public LocPoint getCenter() {
        // Takes the plain mean of each coordinate. For example, corners (50.0, 14.0) and (50.2,
        // 14.6) give the centre (50.1, 14.3).
        return new LocPoint((sw.getLat() + ne.getLat()) / 2, (sw.getLon() + ne.getLon()) / 2);
    }

    /** Whether the point lies in the box, edges included. */
    public boolean contains(LocPoint p) {
        // An invalid point is rejected before any comparison. A point on any edge, such as one
        // with latitude equal to sw's, counts as inside.
        return p.isValid() && sw.getLat() <= p.getLat() && p.getLat() <= ne.getLat()
                && sw.getLon() <= p.getLon() && p.getLon() <= ne.getLon();
    }

    public LatLngBounds toLatLngBounds() {
        return new LatLngBounds(sw.toLatLng(), ne.toLatLng());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocBounds)) return false;
        LocBounds b = (LocBounds) o;
        // Uses LocPoint.equals, which compares with Double.compare, so two boxes whose corners are
        // both NaN are equal. This agrees with hashCode, which combines the same two corners.
        return sw.equals(b.sw) && ne.equals(b.ne);
    }

    @Override
    public int hashCode() {
        return sw.hashCode() * 31 + ne.hashCode();
    }

    @Override
    public String toString() {
        return "LocBounds(" + sw + ", " + ne + ")";
    }
}
