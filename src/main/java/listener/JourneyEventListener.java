package listener;

/**
 * Kept by a journey row (FjResultJourney.eventListener) for its screen.
 */
public interface JourneyEventListener {
}
