package location;

/** A screen that picks a place and takes location answers; see LocationResultListener. */
public interface LocationPickListener extends LocationResultListener {
}
