package cz.welnorex.jizdnirady.lib.task;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import java.time.Duration;
import java.util.function.Supplier;

/**
 * The task that the tests hand to TaskRunner.createResult when they run a param on their own thread,
 * and the wait for the app's own background work.
 */
public final class Tasks {

    private Tasks() {
    }

    public static TaskInterfaces.ITask task() {
        return new TaskInterfaces.ITask() {
            private final Bundle bundle = new Bundle();

            @Override
            public boolean isCanceled() {
                return false;
            }

            @Override
            public void onTaskProgress(int progress, String msgKey) {
            }

            @Override
            public Bundle getProcessBundle() {
                return bundle;
            }
        };
    }

    /** Lets the main thread run (task results, timers) until the condition holds, 30 s at most. */
    public static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.get() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(getMainLooper()).idle();
    }
}
