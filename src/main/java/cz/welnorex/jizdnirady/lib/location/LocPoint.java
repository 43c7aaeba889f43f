package cz.welnorex.jizdnirady.lib.location;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.base.ApiDataIO;
import parcel.ParcelWriter;

/**
 * A geographic point in degrees. The first constructor argument is the latitude (x), the second
 * the longitude (y); the int constructor takes millionths of a degree. A point with a missing
 * coordinate (NaN, as JSON's optDouble gives for an absent value) or one out of range is not
 * valid; INVALID is such a point.
 */
public class LocPoint extends ApiBase.ApiParcelable {

    public static final LocPoint INVALID = new LocPoint(Double.NaN, Double.NaN);

    /** Metres per degree of latitude (mean earth radius 6 371 km). */
    public static final double METRES_PER_DEGREE = 6371000.0 * Math.PI / 180.0;

    public final double lat;
    public final double lon;

    public LocPoint(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public LocPoint(int latE6, int lonE6) {
        this(latE6 / 1e6, lonE6 / 1e6);
    }

    public static final ApiBase.ApiCreator<LocPoint> CREATOR = new ApiBase.ApiCreator<LocPoint>() {
        @Override
        public LocPoint create(ApiDataIO.ApiDataInput in) {
            return new LocPoint(in.readDouble(), in.readDouble());
        }

        @Override
        public LocPoint[] newArray(int size) {
            return new LocPoint[size];
        }
    };

    @Override
    public void save(ParcelWriter writer, int flags) {
        writer.write(lat);
        writer.write(lon);
    }

    /**
     * Squared distance in metres between two points given in degrees, on the plane tangent at
     * their mean latitude (good for the few tens of kilometres it is used for).
     */
    public static double getDistSquare(double lat1, double lon1, double lat2, double lon2) {
        double dy = (lat2 - lat1) * METRES_PER_DEGREE;
        double dx = (lon2 - lon1) * METRES_PER_DEGREE * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        return dx * dx + dy * dy;
    }

    public boolean isValid() {
        return Math.abs(lat) <= 90 && Math.abs(lon) <= 180;
    }

    public boolean isZero() {
        return lat == 0 && lon == 0;
    }

    public double getX() {
        return lat;
    }

    public double getY() {
        return lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLatitude() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public double getLng() {
        return lon;
    }

    public double getLongitude() {
        return lon;
    }

    public int getLatE6() {
        return (int) Math.round(lat * 1e6);
    }

    public int getLonE6() {
        return (int) Math.round(lon * 1e6);
    }

    public int getIntLat() {
        return getLatE6();
    }

    public int getIntLon() {
        return getLonE6();
    }

    /** The coordinate with six decimals and a dot, as the servers read it. */
    public String getLatString() {
        return String.format(Locale.ENGLISH, "%.06f", lat);
    }

    public String getLngString() {
        return String.format(Locale.ENGLISH, "%.06f", lon);
    }

    public LatLng toLatLng() {
        return new LatLng(lat, lon);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocPoint)) return false;
        LocPoint p = (LocPoint) o;
        return Double.compare(lat, p.lat) == 0 && Double.compare(lon, p.lon) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(lat) * 31 + Double.hashCode(lon);
    }

    @Override
    public String toString() {
        return "LocPoint(" + lat + ", " + lon + ")";
    }
}
