package cz.welnorex.jizdnirady.host;

import android.view.animation.AnimationUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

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
        UpdateService.downloadState = UpdateService.DownloadAcState.IDLE;
        // the animation clock (a thread's) would keep the last test's time, later than the new clock's: a scroll
        // started in a frame would end only then and take the finger's touches
        AnimationUtils.currentAnimationTimeMillis();
        // the process's lifecycle (androidx keeps it in one static owner) starts anew, with no activity started
        LifecycleOwner process = ProcessLifecycleOwner.get();
        set(process, "mStartedCounter", 0);
        set(process, "mResumedCounter", 0);
        set(process, "mPauseSent", true);
        set(process, "mStopSent", true);
        set(process, "mRegistry", new LifecycleRegistry(process));
    }

    private static void set(Object owner, String name, Object value) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
