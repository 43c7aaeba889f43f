package cz.welnorex.jizdnirady.common;

import android.content.Context;

/** The application state as activities and the boot receiver reach it; see AppState. */
public abstract class AppRoot extends GlobalContext {

	public AppRoot(Context context) {
		super(context);
	}

	private ServiceController serviceController;

	/** Created on first use. */
	public synchronized ServiceController getServiceController() {
		if (serviceController == null)
			serviceController = new ServiceController(this);
		return serviceController;
	}
}
