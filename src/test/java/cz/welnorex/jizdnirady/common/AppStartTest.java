package cz.welnorex.jizdnirady.common;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import core.AppHolder;

/**
 * Starting the Android application creates the app state that every screen reaches, under each of
 * its names, and the state builds its settings database once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApplication.class)
public class AppStartTest {

	@Test
	public void applicationStartCreatesTheAppState() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof CustomApplication);
		CommonApplication state = CommonApplication.getInstance();
		assertTrue(state instanceof AppState);
		assertSame(state, AppHolder.appState);
		assertSame(state, GlobalContext.get());
		assertSame(state, AppComponent.getInstance());
		assertSame(RuntimeEnvironment.getApplication(), state.getAndroidContext());

		assertNotNull(state.getCommonDb());
		assertSame(state.getCommonDb(), state.getSettings());
		assertSame(state.getFdParamsDb(), state.getFdParamsDb());
	}
}
