/*
 * When run, calls onExpandComplete on the given view's listener; onToggleClick posts it 400 ms
 * after a toggle.
 */
package cz.welnorex.jizdnirady.view;

public class PostExpandRunnable implements Runnable {

	private final FjDetailTrip trip;

	public PostExpandRunnable(FjDetailTrip trip) {
		this.trip = trip;
	}

	@Override
	public void run() {
		this.trip.listener.onExpandComplete();
	}
}
