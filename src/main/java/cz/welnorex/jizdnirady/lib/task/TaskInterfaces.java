package cz.welnorex.jizdnirady.lib.task;

import android.content.Context;
import android.os.Bundle;

public class TaskInterfaces {

    public interface ITaskContext {
        Context getAndroidContext();
    }

    /**
     * The running task as its param sees it: whether it was canceled, progress reports, and a
     * bundle the param may fill while running.
     */
    public interface ITaskExecutionContext {
        boolean isCanceled();

        void onTaskProgress(int progress, String msgKey);

        Bundle getProcessBundle();
    }

    public interface ITask extends ITaskExecutionContext {
    }

    /**
     * Runs off the UI thread. Params with the same non-empty serial execution key run one after
     * another; others run side by side. createResultUncached returns null when it saw the task
     * canceled.
     */
    public interface ITaskParam {
        String getSerialExecutionKey(TaskContext context);

        ITaskResult createResultUncached(TaskContext context, ITask task) throws TaskErrors.TaskException;

        ITaskResult createErrorResult(TaskContext context, ITask task, TaskErrors.ITaskError error);
    }

    public interface ITaskResult {
        ITaskParam getParam();

        TaskErrors.ITaskError getError();

        boolean isValidResult();

        /**
         * Whether a task started with its cache allowed may keep this result for an equal param.
         */
        boolean isCacheableResult();

        boolean canUseCachedResultNow();

        boolean isFromCache();

        void setFromCache(boolean isFromCache);
    }
}
