package location;

import cz.welnorex.jizdnirady.lib.location.LocPointEx;

/** One answer to a location request: the request's id and the fix (LocPointEx.INVALID for none). */
public class LocationResult {

    private final String id;
    private final LocPointEx location;

    public LocationResult(String id, LocPointEx location) {
        this.id = id;
        this.location = location;
    }

    public String getId() {
        return id;
    }

    public LocPointEx getLocation() {
        return location;
    }

    public LocPointEx getLocInfo() {
        return location;
    }

    @Override
    public String toString() {
        return "LocationResult(" + id + ", " + location + ")";
    }
}
