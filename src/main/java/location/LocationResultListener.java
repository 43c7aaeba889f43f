package location;

/**
 * Receives the answers to the location requests it made. type is LocationHelper.TYPE_FIX for a
 * fix, or LocationHelper.TYPE_FINAL when the request's time is up (the location may then be
 * invalid). Returning 0 ends the request; any other value keeps it open for further fixes.
 */
public interface LocationResultListener {

    int onLocationResult(LocationResult result, int type);
}
