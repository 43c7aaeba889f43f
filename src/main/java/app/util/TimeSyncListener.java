package app.util;

/**
 * Told by ServerTime when a server Date header has set the server time.
 */
public interface TimeSyncListener {
    void onTimeSynchronized();
}
