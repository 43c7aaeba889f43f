package app;

import android.content.Context;

import core.AppHolder;

/** The static holder under the name the result list reads it by; see AppHolder. */
public abstract class AppStateHolder extends AppHolder {

	public AppStateHolder(Context context) {
		super(context);
	}
}
