package cz.welnorex.jizdnirady.lib.task;

import android.os.Bundle;

/**
 * Receives a task's result on the UI thread, with the id and the bundle the task was started with.
 */
public interface TaskCallback {
    void onTaskCompleted(String taskId, TaskCommon.TaskResult result, Bundle bundle);
}
