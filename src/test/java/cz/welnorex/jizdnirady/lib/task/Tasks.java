package cz.welnorex.jizdnirady.lib.task;

import android.os.Bundle;

/** The task that the tests hand to TaskRunner.createResult when they run a param on their own thread. */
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
}
