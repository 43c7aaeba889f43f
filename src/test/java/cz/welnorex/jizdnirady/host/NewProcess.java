package cz.welnorex.jizdnirady.host;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import app.util.ServerTime;
import cz.welnorex.jizdnirady.common.ShortcutHelper;
import cz.welnorex.jizdnirady.service.UpdateService;

/**
 * Robolectric builds a new Application for each test but keeps the classes loaded: the app's
 * once-per-process state is cleared before the next Application starts, as in a new process.
 */
public class NewProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        ServerTime.instance = null;
        ShortcutHelper.instance = null;
        UpdateService.downloadState = null;
    }
}
