/*
 * Gives the base classes for task params and results, plus a param that runs a list of params
 * inside one task. A TaskResult carries its param, an error and a fromCache flag that
 * TaskRunner.createResult sets when it hands back a stored result. BatchTaskParam passes each
 * child to TaskRunner.createResult and collects the results into a BatchTaskResult. When the batch
 * gets an error, its result holds no children.
 */
package cz.welnorex.jizdnirady.lib.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaskCommon {

    public static abstract class TaskParam implements TaskInterfaces.ITaskParam {
    }

    /**
     * A param's outcome: the param and an error (ERR_OK when valid). Not cacheable unless a
     * subclass says so.
     */
    public static abstract class TaskResult<TParam extends TaskInterfaces.ITaskParam> implements TaskInterfaces.ITaskResult {
        private final TParam param;
        private final TaskErrors.ITaskError error;
        /**
         * Set only through setFromCache. A cached result is a single shared object, so once it has
         * been served from the cache its flag stays true.
         */
        private boolean fromCache;

        public TaskResult(TParam param, TaskErrors.ITaskError error) {
            this.param = param;
            this.error = error;
        }

        @Override
        public TParam getParam() {
            return param;
        }

        @Override
        public TaskErrors.ITaskError getError() {
            return error;
        }

        @Override
        public boolean isValidResult() {
            // The error must not be null. Validity depends only on whether the error says it is
            // OK.
            return error.isOk();
        }

        @Override
        public boolean isCacheableResult() {
            return false;
        }

        @Override
        public boolean canUseCachedResultNow() {
            // Returning true keeps a cached result usable until the cache evicts or clears it. A
            // subclass can override this to let a stored result expire.
            return true;
        }

        @Override
        public boolean isFromCache() {
            return fromCache;
        }

        @Override
        public void setFromCache(boolean isFromCache) {
            this.fromCache = isFromCache;
        }
    }

    /**
     * Runs its params one after another in the same task, each with the cache, and gives all
     * their results in order. It stops early only when the task is canceled.
     */
    public static class BatchTaskParam extends TaskParam {
        private final List<? extends TaskInterfaces.ITaskParam> params;

        public BatchTaskParam(List<? extends TaskInterfaces.ITaskParam> params) {
            this.params = params;
        }

        @Override
        public String getSerialExecutionKey(TaskContext context) {
            // The first child's key chooses the executor for the whole batch, and every child runs
            // on that thread whatever its own key is. An empty list gives null, so the batch runs
            // in parallel.
            return params.isEmpty() ? null : params.get(0).getSerialExecutionKey(context);
        }

        @Override
        public BatchTaskResult createResultUncached(TaskContext context, TaskInterfaces.ITask task) {
            List<TaskInterfaces.ITaskResult> results = new ArrayList<>();
            for (TaskInterfaces.ITaskParam param : params) {
                // The cache is always allowed here, even when the batch itself was started without
                // it. Each child can therefore take or store a cached result on its own.
                TaskInterfaces.ITaskResult result = TaskRunner.createResult(context, task, param, true);
                // A child that fails still returns an error result, which is added to the list.
                // Only a null result or a cancel discards the results gathered so far.
                if (result == null || task.isCanceled()) {
                    return null;
                }
                results.add(result);
            }
            // The batch reports ERR_OK even when some children hold errors, so callers must check
            // each child's result.
            return new BatchTaskResult(this, TaskErrors.BaseError.ERR_OK, results);
        }

        @Override
        public BatchTaskResult createErrorResult(TaskContext context, TaskInterfaces.ITask task, TaskErrors.ITaskError error) {
            return new BatchTaskResult(this, error, Collections.<TaskInterfaces.ITaskResult>emptyList());
        }

        @Override
        public boolean equals(Object o) {
            // equals and hashCode both go by the children list, so equal lists make equal batches
            // and keep the cache lookup consistent.
            return o instanceof BatchTaskParam && ((BatchTaskParam) o).params.equals(params);
        }

        @Override
        public int hashCode() {
            return params.hashCode();
        }
    }

    public static class BatchTaskResult extends TaskResult<BatchTaskParam> {
        private final List<TaskInterfaces.ITaskResult> results;

        public BatchTaskResult(BatchTaskParam param, TaskErrors.ITaskError error, List<TaskInterfaces.ITaskResult> results) {
            super(param, error);
            // Wraps the given list in a read-only view without copying it.
            this.results = Collections.unmodifiableList(results);
        }

        public List<TaskInterfaces.ITaskResult> getResults() {
            return results;
        }
    }
}
